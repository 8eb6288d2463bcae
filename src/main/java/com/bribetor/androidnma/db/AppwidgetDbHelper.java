/*
 * Keeps to-do entries in a single SQLite table, need_doings, where each row is grouped by its
 * taketime value. getCount counts the rows for one taketime, and getData pages through the same
 * rows four at a time. insert adds one row inside a transaction, and delete empties the table.
 * Failures are printed and turned into 0, an empty list or no change rather than thrown.
 */
package com.bribetor.androidnma.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppwidgetDbHelper extends SQLiteOpenHelper{

	public AppwidgetDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
		// The schema version is fixed at 1.
		super(context, name, null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// All columns are text, so the time ordering in getData is string order. Because _id is
		// the primary key, a second insert with the same id fails.
		String sql = "CREATE TABLE need_doings (_id  VARCHAR(128)  PRIMARY KEY,model VARCHAR(32),"
			+ "title VARCHAR(256) NOT NULL,send VARCHAR(128) NOT NULL ,time VARCHAR(256),taketime VARCHAR(8),extfield  VARCHAR(32))";
		db.execSQL(sql); 
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Dropping the table first discards every stored row; onCreate then rebuilds it empty.
			db.execSQL("drop table if exists need_doings");  
	        onCreate(db);
	}
	
	/**
	 * @Title: getCount 
	 * @Description: 获取某日期下的待办文章数量
	 * @param @param takeTime
	 * @param @return 
	 * @return long
	 * @throws
	 */
	public long getCount(String takeTime){
		SQLiteDatabase db = this.getReadableDatabase();
		long count = 0;
		if (db != null) {
			try{
				// count(*) always yields one row, so moveToFirst fails only on an error. Any
				// exception leaves the count at 0.
				Cursor cursor = db.rawQuery("select count(*) from need_doings where taketime = ? ", new String[]{takeTime});
				if(cursor.moveToFirst()) 
                {  
					count = cursor.getLong(0);          
                }    
				cursor.close();
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		return count;
	}
	
	public List<Map<String, String>> getData(String offset,String taketime){
		SQLiteDatabase db = this.getReadableDatabase();
		List<Map<String, String>> result = new ArrayList<Map<String,String>>();
		try {
			if (db != null) {
				// The offset is bound as a string. Each call returns at most 4 rows ordered by
				// time, so offset "4" yields the fifth to eighth rows of that taketime. The _id
				// column comes back under the key "id", and taketime is not copied.
				Cursor cursor = db.rawQuery("select * from need_doings  where taketime = ?  order by time asc limit 4 offset ? ", new String[]{taketime,offset});
				while (cursor.moveToNext()) {
					Map<String, String> columns = new HashMap<String, String>();
					columns.put("id", cursor.getString(cursor.getColumnIndex("_id")));
					columns.put("model", cursor.getString(cursor.getColumnIndex("model")));
					columns.put("title", cursor.getString(cursor.getColumnIndex("title")));
					columns.put("send", cursor.getString(cursor.getColumnIndex("send")));
					columns.put("time", cursor.getString(cursor.getColumnIndex("time")));
					columns.put("extfield", cursor.getString(cursor.getColumnIndex("extfield")));
					result.add(columns);
				}
				cursor.close();
				db.close();
			}
			db.close();
		} catch (Exception e) {
			db.close();
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * A duplicate _id or a null title or send makes execSQL throw. The catch then ends the
	 * transaction without marking it successful, so no row is written.
	 */
	public void insert(String id,String model,String title,String send,String time,String taketime,String extfield,String field){
		SQLiteDatabase db = this.getWritableDatabase();
		try {
			db.beginTransaction();
			if(db != null) {
				if(db != null){
					String sql = "insert into need_doings(_id,model,title,send,time,taketime,extfield) values(?,?,?,?,?,?,?)";
					db.execSQL(sql, new Object[]{id,model,title,send,time,taketime,extfield});
					db.setTransactionSuccessful();
					db.endTransaction();
					db.close();
				}
			}
		} catch (Exception e) {
			db.endTransaction();
			db.close();
			e.printStackTrace();
		}
	}
	
	public void delete(){
		SQLiteDatabase db = this.getReadableDatabase();
		try {
			db.beginTransaction();
			// Removes every row regardless of taketime. Unlike getData and insert, this leaves the
			// database open.
			String sql = "delete from need_doings";
			db.execSQL(sql);
			db.setTransactionSuccessful();
			db.endTransaction();
		}catch (Exception e) {
			e.printStackTrace();
			db.endTransaction();
		}
	}
}
