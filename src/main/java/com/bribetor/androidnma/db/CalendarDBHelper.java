/*
 * Stores calendar entries in a local SQLite table, PERSONAL_CALENDAR, and answers calendar views
 * from it. Each write or read opens a connection into the shared db field and closes it in its
 * finally block, so no handle stays open between calls. Month and day queries first pick candidate
 * rows with string comparisons on START_TIME and END_TIME. They then hand those rows, as maps
 * keyed STARTTIME, ENDTIME and REMIND_STATUS, to calcScheduleByMonth or calcScheduleByDate, which
 * expand daily, weekly and monthly repeats into concrete dates. Writes store Cache.SID as USER_ID,
 * and the month, date, keyword and count queries filter on it.
 */
package com.bribetor.androidnma.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.bribetor.androidnma.activity.R;
import com.bribetor.util.Cache;
import com.bribetor.util.LogUtils;
import com.bribetor.util.StringHelper;
import com.bribetor.util.TimeHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CalendarDBHelper extends SQLiteOpenHelper {
	private final String LOGTAG = LogUtils.makeLogTag(CalendarDBHelper.class);
	/**
	 * Joined with the "nma_log" prefix in the constructor, this gives the database file name
	 * "nma_log_CALENDAR.db".
	 */
	private final static String DB_NAME = "_CALENDAR.db";
	
	/**
	 * START_TIME and END_TIME are 19-character "yyyy-MM-dd HH:mm:ss" strings. The range queries
	 * and the date helpers compare and slice them as text, so for fixed-width values text order is
	 * time order.
	 */
	public static final String sql = "CREATE TABLE PERSONAL_CALENDAR "+
									 "([ID] INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,"+
									 "[CALENDAR_ID] VARCHAR(32) NOT NULL,"+
									 "[USER_ID]  VARCHAR(32),"+
									 "[TITLE]  VARCHAR(128),"+
									 "[CATEGORY_ID]  VARCHAR(32),"+
									 "[CATEGORY_NAME]  VARCHAR(32),"+
									 "[CONTENT] VARCHAR(256),"+
									 "[IMPORT]  Integer,"+
									 "[START_TIME]  VARCHAR(19),"+
									 "[END_TIME]  VARCHAR(19),"+
									 "[REMIND_TIME]  Integer,"+
									 "[REMIND_TYPE]  VARCHAR(32),"+
									 "[FLAG] Integer );";
	/**
	 * The twelve placeholders are bound by position, so every argument array passed with this
	 * statement must follow this column order, ending with USER_ID, CALENDAR_ID and FLAG.
	 */
	public static final String insertSql = "insert into PERSONAL_CALENDAR (TITLE,CATEGORY_ID,"+
										  "CATEGORY_NAME,CONTENT,IMPORT,START_TIME,END_TIME,"+
										  "REMIND_TIME,REMIND_TYPE,USER_ID,CALENDAR_ID,FLAG)"+
										  " values (?,?,?,?,?,?,?,?,?,?,?,?)";
	/**
	 * Same column order as insertSql, plus a thirteenth placeholder for the row ID in the where
	 * clause.
	 */
	public static final String updateSql = "update PERSONAL_CALENDAR set TITLE = ?,CATEGORY_ID = ?,CATEGORY_NAME = ?,CONTENT = ?,IMPORT = ?,START_TIME = ?,END_TIME = ?" +
										 ",REMIND_TIME = ?,REMIND_TYPE = ?,USER_ID = ?,CALENDAR_ID = ?,FLAG = ?  where id = ?";
	/**
	 * Each public method reassigns this field and closes it before returning. isExist instead
	 * receives the handle as a parameter, so it can run inside syncSchedule's open transaction.
	 */
	private SQLiteDatabase db;

	
	public CalendarDBHelper(Context context) {
		// Schema version 5. Raising it triggers onUpgrade, which discards all stored entries.
		super(context, "nma_log" + DB_NAME, null, 5);
		
	}
    
	@Override
    public void onCreate(SQLiteDatabase db) {
    	db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops the table and rebuilds it empty, with no data migration.
        db.execSQL("DROP TABLE IF EXISTS PERSONAL_CALENDAR");
        onCreate(db);
    }
    
    //添加
    public void insert(String title,String typeId,String typeName,String content,String startTime,String endTime,Integer importVal,String isRepeat,Integer isNeed,String calendarId) throws Exception{
    	try{    	
    		db = this.getWritableDatabase();
    		// Positional mapping: importVal goes to IMPORT, isNeed to REMIND_TIME, isRepeat to
    		// REMIND_TYPE, and the current Cache.SID to USER_ID. FLAG is always written as 1.
    		db.execSQL(insertSql,new Object[]{title,typeId,typeName,content,importVal,startTime,endTime,isNeed,isRepeat,Cache.SID,calendarId,1});
    	}catch(Exception e){
    		e.printStackTrace();
    		Log.d(LOGTAG, "新增日程出错："+e.getMessage());
    		// Only the message text is carried into the rethrown exception, and the connection is
    		// still closed by finally.
    		throw new Exception("新增日程出错："+e.getMessage());
    	}finally{
    		if(db!=null){
    			db.close();
    		}
    	}
    }
   //修改
    public void edit(int iD,String title,String typeId,String typeName,String content,String startTime,String endTime,Integer importVal,String isRepeat,int isNeed,String calendarId) throws Exception{
    	try{
    		db = this.getWritableDatabase();
    		// Same order as insert, with iD last for the where clause. USER_ID is overwritten with
    		// the current Cache.SID on every edit.
    		Object[] objects = new Object[]{title,typeId,typeName,content,importVal,startTime,endTime,isNeed,isRepeat,Cache.SID,calendarId,1,iD};
    		db.execSQL(updateSql,objects);
    	}catch(Exception e){
    		e.printStackTrace();
    		Log.d(LOGTAG, "编辑日程出错："+e.getMessage());
    		throw new Exception("编辑日程出错："+e.getMessage());
    	}finally{
    		if(db!=null){
    			db.close();
    		}
    	}
    }
    
    public void invalid(int id){
    	try{
    		db = this.getWritableDatabase();
    		// FLAG is set from false, in contrast with the 1 that insert, edit and syncSchedule
    		// write. Errors here are only logged, not rethrown.
    		Object[] objects = new Object[]{false,id};
    		db.execSQL("update PERSONAL_CALENDAR set FLAG = ? where ID = ?",objects);
        }catch(Exception e){
        	e.printStackTrace();
        	Log.d(LOGTAG, "设置日程无效出错："+e.getMessage());
        }finally{
        	if(db!=null){
    			db.close();
    		}
        }
    }
    
	public void delete(int id)throws Exception{
    	try{
    		db = this.getWritableDatabase();
    		// id is an int, so concatenating it can only produce a numeric literal.
    		db.execSQL("delete from PERSONAL_CALENDAR where ID = "+id);
    	}catch(Exception e){
    		e.printStackTrace();
    		Log.d(LOGTAG, "删除日程出错："+e.getMessage());
    		throw new Exception("删除日程出错："+e.getMessage());
    	}finally{
    		if(db!=null){
    			db.close();
    		}
    	}
    }
    
    /**
     * Returns an empty map when no row has this ID, and null only if an exception happens before
     * the map is created. USER_ID and FLAG are not copied, and no Cache.SID filter is applied.
     */
    public Map queryByID(int id){
    	String sql="select * from PERSONAL_CALENDAR where id = "+id;
    	Cursor cursor =null;
    	Map map = null;
    	try{
    		db=this.getReadableDatabase();
    		cursor=db.rawQuery(sql, null);
    		map = new HashMap();
    		// ID is the primary key, so at most one row matches and moveToLast simply reads it.
    		if(cursor.moveToLast()){
    			map.put("ID", cursor.getInt(cursor.getColumnIndex("ID")));
    			map.put("CALENDAR_ID", cursor.getString(cursor.getColumnIndex("CALENDAR_ID"))); 
    			map.put("CATEGORY_ID", cursor.getString(cursor.getColumnIndex("CATEGORY_ID")));
    			map.put("CATEGORY_NAME", cursor.getString(cursor.getColumnIndex("CATEGORY_NAME")));
    			map.put("TITLE", cursor.getString(cursor.getColumnIndex("TITLE")));
    			map.put("CONTENT", cursor.getString(cursor.getColumnIndex("CONTENT")));
    			map.put("IMPORT", cursor.getInt(cursor.getColumnIndex("IMPORT")));
    			map.put("START_TIME", cursor.getString(cursor.getColumnIndex("START_TIME")));
    			map.put("END_TIME", cursor.getString(cursor.getColumnIndex("END_TIME")));
    			map.put("REMIND_TIME", cursor.getInt(cursor.getColumnIndex("REMIND_TIME")));
    			map.put("REMIND_TYPE", cursor.getString(cursor.getColumnIndex("REMIND_TYPE")));
    		}
    		cursor.close();
        }catch(Exception e){
        	e.printStackTrace();
        	Log.d(LOGTAG, "指定ID"+"查询日程出错："+e.getMessage());
        }finally{
        	if(db!=null){
    			db.close();
    		}
        }
        return map;
    }
    
    /**
     * CALENDAR_ID has no unique constraint, so several rows can match. moveToLast makes the last
     * row returned by the query win.
     */
    public Map queryByID(String calendarId){
    	String sql="select * from PERSONAL_CALENDAR where calendar_id=?";
    	Cursor cursor =null;
    	Map map = null;
    	try{
    		db=this.getReadableDatabase();
    		cursor=db.rawQuery(sql, new String[]{String.valueOf(calendarId)});
    		map = new HashMap();
    		if(cursor.moveToLast()){
    			map.put("ID", cursor.getInt(cursor.getColumnIndex("ID")));
    			map.put("CALENDAR_ID", cursor.getString(cursor.getColumnIndex("CALENDAR_ID"))); 
    			map.put("CATEGORY_ID", cursor.getString(cursor.getColumnIndex("CATEGORY_ID")));
    			map.put("CATEGORY_NAME", cursor.getString(cursor.getColumnIndex("CATEGORY_NAME")));
    			map.put("TITLE", cursor.getString(cursor.getColumnIndex("TITLE")));
    			map.put("CONTENT", cursor.getString(cursor.getColumnIndex("CONTENT")));
    			map.put("IMPORT", cursor.getInt(cursor.getColumnIndex("IMPORT")));
    			map.put("START_TIME", cursor.getString(cursor.getColumnIndex("START_TIME")));
    			map.put("END_TIME", cursor.getString(cursor.getColumnIndex("END_TIME")));
    			map.put("REMIND_TIME", cursor.getInt(cursor.getColumnIndex("REMIND_TIME")));
    			map.put("REMIND_TYPE", cursor.getString(cursor.getColumnIndex("REMIND_TYPE")));
    		}
    		cursor.close();
        }catch(Exception e){
        	e.printStackTrace();
        	Log.d(LOGTAG, "指定ID"+"查询日程出错："+e.getMessage());
        }finally{
        	if(db!=null){
    			db.close();
    		}
        }
        return map;
    }
    
    //查询指定月的日程信息
    public Set<String> queryByMonth(String month){
    	// month must be "yyyy-MM". It is split on "-" to get year and month, and a missing part or
    	// non-number throws before the try block.
    	int maxDay = TimeHelper.getMaxDayByYearMonth(Integer.parseInt(month.split("-")[0]), Integer.parseInt(month.split("-")[1]));
    	String startMonth = month + "-01 23:59:59";
    	// For "2024-02" with maxDay 29, the bounds are "2024-02-01 23:59:59" and "2024-02-29
    	// 00:00:00". The first clause therefore selects entries spanning the whole month, and the
    	// LIKE clauses add entries that start or end inside it.
    	String endMonth = month + "-"+maxDay+" 00:00:00";
    	// Inside the parentheses, AND binds tighter than OR, so the condition reads (spans the
    	// month) or (starts in month) or (ends in month).
    	String sql="select * from PERSONAL_CALENDAR  where USER_ID = '"+Cache.SID+"' and " +
    			"(START_TIME <= '"+startMonth+"' and END_TIME>= '"+endMonth+"' " +
    					"or START_TIME like '"+month+"%' or END_TIME like '"+month+"%' ) order by START_TIME asc";
    	Cursor cursor =null;
    	List<Map> list = new ArrayList<Map>();
    	Set<String> set = new HashSet<String>();
    	try{
    		db=this.getReadableDatabase();
    		cursor=db.rawQuery(sql, null);
    		
    		while(cursor.moveToNext()){
    			Map map = new HashMap();
    			map.put("STARTTIME", cursor.getString(cursor.getColumnIndex("START_TIME")));
    			map.put("ENDTIME", cursor.getString(cursor.getColumnIndex("END_TIME")));
    			map.put("REMIND_STATUS", cursor.getString(cursor.getColumnIndex("REMIND_TYPE")));
    			list.add(map);
    		}
    		cursor.close();
        }catch(Exception e){
        	e.printStackTrace();
        	Log.d(LOGTAG, "查询指定月的日程信息出错："+e.getMessage());
        }finally{
        	if(db!=null){
        		db.close();
    		}
        	// This runs in finally, so the repeat expansion happens even after a query error and
        	// then works on whatever rows were collected, possibly none.
        	set = calcScheduleByMonth(month, list);
        }
        return set;
   }
    
    /**
     * date must be "yyyy-MM-dd". The rows selected either cover the whole day or start on it, and
     * calcScheduleByDate then narrows them to entries that actually fall on this date.
     */
    public List<Map> queryByDate(String date){
    	String startTime = date + " 23:59:59";
    	String endTime = date + " 00:00:00";
    	String sql="select * from PERSONAL_CALENDAR  where USER_ID = '"+Cache.SID+"' and " +
    			"(START_TIME <= '"+startTime+"' and END_TIME>= '"+endTime+"' " +
    					"or START_TIME like '"+date+"%' ) order by START_TIME asc";
    	Cursor cursor =null;
    	List<Map> list = new ArrayList<Map>();
    	try{
    		db=this.getReadableDatabase();
    		cursor=db.rawQuery(sql, null);
    		Map map = null;
    		while(cursor.moveToNext()){
    			map = new HashMap();
    			map.put("ID", cursor.getInt(cursor.getColumnIndex("ID")));
    			map.put("CALENDAR_ID", cursor.getString(cursor.getColumnIndex("CALENDAR_ID"))); 
    			map.put("TITLE", cursor.getString(cursor.getColumnIndex("TITLE")));
    			map.put("CONTENT", cursor.getString(cursor.getColumnIndex("CONTENT")));
    			map.put("IMPORT", cursor.getInt(cursor.getColumnIndex("IMPORT")));
    			map.put("START_TIME", cursor.getString(cursor.getColumnIndex("START_TIME")));
    			map.put("END_TIME", cursor.getString(cursor.getColumnIndex("END_TIME")));
    			map.put("REMIND_TIME", cursor.getInt(cursor.getColumnIndex("REMIND_TIME")));
    			map.put("REMIND_TYPE", cursor.getString(cursor.getColumnIndex("REMIND_TYPE")));
    			// REMIND_STATUS, STARTTIME and ENDTIME duplicate existing values under the key
    			// names that calcScheduleByDate reads.
    			map.put("REMIND_STATUS", cursor.getString(cursor.getColumnIndex("REMIND_TYPE")));
    			map.put("STARTTIME", cursor.getString(cursor.getColumnIndex("START_TIME")));
    			map.put("ENDTIME", cursor.getString(cursor.getColumnIndex("END_TIME")));
    			map.put("ICON", R.drawable.app_icon_ring);
    			list.add(map);
    		}
    		cursor.close();
        }catch(Exception e){
        	e.printStackTrace();
        	Log.d(LOGTAG, "查询指定月的日程信息出错："+e.getMessage());
        }finally{
        	if(db!=null){
        		db.close();
    		}
        	list = calcScheduleByDate(date, list);
        }
        return list;
   }
    
   public List<Map> queryByKeyWord(String keyWord){
    	 String sql="select * from PERSONAL_CALENDAR where USER_ID = '"+Cache.SID+"' and " +
    	 					"( TITLE like ?  or CONTENT like ? ) ORDER BY START_TIME asc";
    	// The keyword is bound through placeholders, but any % or _ it contains still acts as a
    	// LIKE wildcard.
    	String likeKeyWord = "%"+keyWord+"%";
    	Cursor cursor =null;
    	List<Map> list = new ArrayList<Map>();
    	try{
    		db=this.getReadableDatabase();
    		cursor=db.rawQuery(sql, new String[]{likeKeyWord, likeKeyWord});
    		Map map = null;
    		while(cursor.moveToNext()){
    			map = new HashMap();
    			// Column 0 is ID because it is the first column in the CREATE TABLE statement and
    			// the query selects *.
    			map.put("ID", cursor.getInt(0));
    			map.put("CALENDAR_ID", cursor.getString(cursor.getColumnIndex("CALENDAR_ID"))); 
    			map.put("CATEGORY_ID", cursor.getString(cursor.getColumnIndex("CATEGORY_ID")));
    			map.put("CATEGORY_NAME", cursor.getString(cursor.getColumnIndex("CATEGORY_NAME")));
    			map.put("TITLE", cursor.getString(cursor.getColumnIndex("TITLE")));
    			map.put("CONTENT", cursor.getString(cursor.getColumnIndex("CONTENT")));
    			map.put("IMPORT", cursor.getInt(cursor.getColumnIndex("IMPORT")));
    			map.put("START_TIME", cursor.getString(cursor.getColumnIndex("START_TIME")));
    			map.put("END_TIME", cursor.getString(cursor.getColumnIndex("END_TIME")));
    			map.put("REMIND_TIME", cursor.getInt(cursor.getColumnIndex("REMIND_TIME")));
    			map.put("REMIND_TYPE", cursor.getString(cursor.getColumnIndex("REMIND_TYPE")));
    			map.put("ICON", R.drawable.app_icon_ring);
    			list.add(map);
    		}
    		cursor.close();
        }catch(Exception e){
        	e.printStackTrace();
        	Log.d(LOGTAG, "查询指定关键字的日程信息："+e.getMessage());
        }finally{
        	if(db!=null){
    			db.close();
    		}
        }
        return list;
   }
    
    // Returns the comma-separated CALENDAR_IDs that were processed successfully
    public String syncSchedule(List<Map<String,String>> list_schedule)throws Exception{
    	String failCalendarId = "";
		try
		{
			db= this.getWritableDatabase();
			// All items share one transaction, committed by setTransactionSuccessful even when
			// some items fail. Each failure is caught per item, so only that item's changes are
			// skipped.
			db.beginTransaction();
			for (Map<String, String> scheduleMap : list_schedule)
			{
				try
				{
					String calendarId = scheduleMap.get("CALENDAR_ID");
					String deleteFlag = scheduleMap.get("STATE");
					// STATE "2" deletes every row with this CALENDAR_ID and still counts the ID as
					// processed.
					if(deleteFlag != null && deleteFlag.equals("2")){
						db.execSQL( "delete from PERSONAL_CALENDAR where CALENDAR_ID = ?",new Object[]{calendarId});
						failCalendarId = failCalendarId + calendarId + ",";
						continue;
					}
					// Incoming keys differ from column names: CONTENT fills TITLE, REMARKS fills
					// CONTENT, TYPE_ID and TYPE_NAME fill the category columns.
					String title = scheduleMap.get("CONTENT");
					String categoryId = scheduleMap .get("TYPE_ID");
					String categoryName = scheduleMap.get("TYPE_NAME");
					String content = scheduleMap.get("REMARKS");
					String startTime = scheduleMap.get("STARTTIME");
					String endTime = scheduleMap.get("ENDTIME");
					String remindStatus = scheduleMap.get("REMIND_STATUS")==null?"":scheduleMap.get("REMIND_STATUS");
					int weight = StringHelper.isNotBlank(scheduleMap.get("IMPORT")) ? Integer.parseInt(scheduleMap.get("IMPORT")):0;
					// Unlike IMPORT, REMIND_TIME is only checked for null. A blank value makes
					// parseInt throw, and the item is skipped without its ID being appended.
					int remind = scheduleMap.get("REMIND_TIME")!=null? Integer.parseInt(scheduleMap.get("REMIND_TIME")):0;
					// Passes the open db so the existence check runs on the same connection inside
					// the transaction. Existing rows are updated by CALENDAR_ID, and new ones are
					// inserted with FLAG 1.
					if(isExist(calendarId,db)){
						db.execSQL( "update PERSONAL_CALENDAR set TITLE = ?,CATEGORY_ID = ?,CATEGORY_NAME = ?,CONTENT = ?,IMPORT = ?,START_TIME = ?,END_TIME = ? ,REMIND_TIME = ?,REMIND_TYPE = ?, USER_ID = ?,FLAG = ? where CALENDAR_ID = ?",new Object[]{title,categoryId,categoryName,content,weight,startTime,endTime,remind,remindStatus,Cache.SID,1,calendarId});
					}else{
						db.execSQL( insertSql,new Object[]{title,categoryId,categoryName,content,weight,startTime,endTime,remind,remindStatus,Cache.SID,calendarId,1});
					}
					// The result gets a trailing comma, for example "a1,b2,". An empty list, or a
					// failure to open the database, returns "".
					failCalendarId = failCalendarId + calendarId + ",";
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			db.setTransactionSuccessful();
			db.endTransaction();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally{
			if (db != null)
				db.close();
		}
		return failCalendarId;
    }
    
    /**
     * Returns "1" if the current Cache.SID has at least one stored entry, otherwise "0". Errors
     * are logged and also yield "0", and finally closes the connection even on the early return.
     */
    public String syncAll(){
    	String sql = "select count(ID) from PERSONAL_CALENDAR where USER_ID  = '"+Cache.SID+"'";
    	Cursor cursor = null;
    	int scheduleCount = 0;
    	try{
    		db = this.getReadableDatabase();
    		cursor = db.rawQuery(sql, null);
    		if(cursor.moveToLast()){
    			scheduleCount = cursor.getInt(0);
    		}
    		cursor.close();
    		if(scheduleCount> 0 )
    			return "1";
    	}catch(Exception e){
    		Log.d(LOGTAG, "判断是否需要同步所有日程出错："+e.getMessage());
    	}finally{
    		db.close();
    	}
    	return "0";
    }
    
    /**
     * Does not close db, because the caller owns it. Any query error is logged and reported as
     * false, which makes syncSchedule take the insert path.
     */
    private boolean isExist(String calendarId,SQLiteDatabase db){
    	String sql = "select count(ID) from PERSONAL_CALENDAR where CALENDAR_ID  = ?";
    	Cursor cursor = null;
    	int accout = 0;
    	try{
    		cursor = db.rawQuery(sql, new String[]{String.valueOf(calendarId)});
    		if(cursor.moveToLast()){
    			accout = cursor.getInt(0);
    		}
    		cursor.close();
    		if(accout > 0)
    			return true;
    	}catch(Exception e){
    			Log.d(LOGTAG, "判断日程是否已存在出错："+e.getMessage());
    	}
    	return false;
    }
    //----------数据处理方法----------------------------------------------------------------------
    @SuppressWarnings("unchecked")
	public Set<String> calcScheduleByMonth(String month,List<Map> list){
    	Set<String> set = new HashSet<String>();
    	SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
    	try{
    		for (Map map : list) {
    			Date date = null;
    			String remindStatus = (String) map.get("REMIND_STATUS");
    			String startTime = (String) map.get("STARTTIME");
    			String endTime = (String) map.get("ENDTIME");
    			int addDay = 0;//0:不需要增加日期,1:按天增加,7:按周增加
    			Date sDate = TimeHelper.convertToDate(startTime.substring(0, 10));
    			Date eDate = TimeHelper.convertToDate(endTime.substring(0, 10));
    			// The window runs from day 01 to a date built as day 31 of the requested month.
    			// Monthly entries override it further down; daily and weekly entries use it as is.
    			Date mSDate = TimeHelper.convertToDate(month.substring(0, 7)+"-01");
    			Date mEDate = TimeHelper.convertToDate(month.substring(0, 7)+"-31");
    			// An empty REMIND_STATUS means a one-off entry, marked only on its start date.
    			// This requires month to be exactly "yyyy-MM" to equal the seven-character prefix.
    			if(remindStatus.equals("")){
    				if(startTime.substring(0, 7).equals(month)){
	    				set.add(startTime.substring(0, 10));
	    			}
    			}else if(remindStatus.equals("2")){//按月提醒
	    			// Months before the start's month or after the end's month get no mark.
	    			if(month.compareTo(startTime.substring(0, 7)) < 0 || month.compareTo(endTime.substring(0, 7)) > 0){
	    				continue;
	    			}
	    			// In the end month, the repeat day must not be past the end day. For a start
	    			// of "2024-01-20" and an end of "2024-03-15", month "2024-03" gives 03-20
	    			// after 03-15, so no mark is added.
	    			if(month.equals(endTime.substring(0, 7))){
	    				mSDate = TimeHelper.convertToDate(month+"-"+startTime.substring(8, 10));
	    				mEDate = TimeHelper.convertToDate(month+"-"+endTime.substring(8, 10));
	    				if(mSDate.after(mEDate)){//判断开始日期是否在结束日期之后 
	    					continue;
	    				}
	    			}
	    			// substring(7, 10) keeps only the day. Month "2024-03" with start "2024-01-20
	    			// 09:00:00" adds "2024-03-20", like the plain dates added by the
	    			// other branches.
	    			set.add(month + startTime.substring(7, 10));
    			}else if(remindStatus.equals("0")){//按天提醒
    				// Daily and weekly repeats start stepping from the start date. Any other
    				// status leaves addDay at 0, so the entry adds nothing.
    				addDay = 1;
    				date = sDate;
    			}else if(remindStatus.equals("1")){//按周提醒
    				addDay = 7;
    				date = sDate;
    			}
    			if(addDay>0){
    				// Steps from the start date to the end date inclusive, keeping dates inside
    				// the month window. Weekly from 2024-02-25 to 2024-03-20 visits 02-25, 03-03,
    				// 03-10 and 03-17, so month "2024-03" gets the last three.
    				while(date.before(eDate) || date.equals(eDate)){
    					if( ((date.after(mSDate) || date.equals(mSDate)) && (date.before(eDate) || date.equals(eDate))) &&(date.before(mEDate) || date.equals(mEDate))){
    						set.add(sf.format(date));
    					}
    					date = addDay(date, addDay);
    				}
    			}
    		}
    	} catch (Exception e) {
    		e.printStackTrace();
    		Log.d(LOGTAG, "计算重复日程出错："+e.getMessage());
    	}
    	return set;
    }
    @SuppressWarnings("unchecked")
	public List<Map> calcScheduleByDate(String dateStr,List<Map> list){
    	List<Map> scheduleList = new ArrayList<Map>();
    	SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
    	try{
    		for (Map map : list) {
    			Date date = null;
    			String remindStatus = (String) map.get("REMIND_STATUS");
    			String startTime = (String) map.get("STARTTIME");
    			String endTime = (String) map.get("ENDTIME");
    			int addDay = 0;//0:不需要增加日期,1:按天增加,7:按周增加
    			Date sDate = TimeHelper.convertToDate(startTime.substring(0, 10));
    			Date eDate = TimeHelper.convertToDate(endTime.substring(0, 10));
    			Date mSDate = TimeHelper.convertToDate(dateStr.substring(0, 7)+"-01");
    			Date mEDate = TimeHelper.convertToDate(dateStr.substring(0, 7)+"-31");
    			if(remindStatus.equals("")){
    				// A one-off entry matches only when the first ten characters of its start time
    				// equal dateStr.
    				if(startTime.substring(0, 10).equals(dateStr)){
	    				map.put("STARTTIME", startTime);
	    				map.put("ICON", R.drawable.app_icon_ring);
    					scheduleList.add(map);
	    			}
    			}else if(remindStatus.equals("2")){//按月提醒
    				// Monthly entries match on day-of-month, on days from their start date to
    				// their end date.
    				if(dateStr.substring(8, 10).equals(startTime.substring(8, 10)) && dateStr.compareTo(startTime.substring(0, 10)) >= 0 && dateStr.compareTo(endTime.substring(0, 10)) <= 0){
    	    			map.put("STARTTIME", startTime);
    	    			map.put("ICON", R.drawable.app_icon_ring);
    					scheduleList.add(map);
    				}
    			}else if(remindStatus.equals("0")){//按天提醒
    				addDay = 1;
    				date = sDate;
    			}else if(remindStatus.equals("1")){//按周提醒
    				addDay = 7;
    				date = sDate;
    			}
    			if(addDay>0 ){
    				// Walks from the start date, one step at a time, and stops at the first step
    				// equal to dateStr. Daily from 2024-03-01 to 2024-03-05 matches 2024-03-03 on
    				// the third step, so each entry is added at most once.
    				while(date.before(eDate) || date.equals(eDate)){
    					if(((date.after(mSDate) || date.equals(mSDate)) && (date.before(eDate) || date.equals(eDate))) &&(date.before(mEDate)|| date.equals(mEDate) )
    							&& sf.format(date).equals(dateStr)){
    	    				map.put("STARTTIME", startTime);
    	    				map.put("ICON", R.drawable.app_icon_ring);
    	    				scheduleList.add(map);
    						break;
    					}
    					date = addDay(date, addDay);
    				}
    			}
    		}
    	} catch (Exception e) {
    		e.printStackTrace();
    		Log.d(LOGTAG, "计算重复日程出错："+e.getMessage());
    	}
    	return scheduleList;
    }
    
    /**
     * Calendar.add rolls over month and year boundaries. In the default time zone, 2024-02-28 plus
     * 7 gives 2024-03-06, because 2024 has a February 29.
     */
    private Date addDay(Date date,int day) {     	
		Calendar ca = Calendar.getInstance();
		ca.setTime(date);
		ca.add(Calendar.DATE,day);
		return ca.getTime();
	}
    
}
