/*
 * Stores locally saved login accounts in the SQLite table login_info, one row per user name. Each
 * row holds the password, the save-password and auto-login flags as text, and the last login time.
 * insertOrUpdate is the write path: it scans queryAllUserName for an exact name match, then either
 * calls update or inserts a new row in a transaction. Readers look rows up by user name, and
 * getPwdIfChecked packs the two flags into a short code. Every method catches its own exceptions,
 * prints them and returns a fallback value (false, an empty list, "-1", null or -1) instead of
 * throwing.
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

/**
 *
 * @ClassName: LoginInfoDBHelper
 * @Description: 用于创建和管理本地保存的登录账号的数据库
 *
 */
public class LoginInfoDBHelper extends SQLiteOpenHelper {

    //创建对象时的数据库版本号
    public static final int LOGIN_INFO_DB_VERSION = 1;

    /**
     * The version is passed through to SQLiteOpenHelper. A stored version lower than it triggers
     * onUpgrade, which discards the saved accounts.
     */
    public LoginInfoDBHelper(Context context, String dbName, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, dbName, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // SQLite fills in _id because inserts omit it. user_name is not unique in the schema, so
        // only insertOrUpdate keeps one row per name. login_time is text, so queryAllUserName
        // sorts it as strings, and times need one fixed-width format to sort by date.
        String sql = "CREATE TABLE login_info(_id INTEGER  PRIMARY KEY,user_name VARCHAR(256) NOT NULL,"
                + " user_pwd VARCHAR(256),save_pwd VARCHAR(8),auto_login VARCHAR(8),login_time VARCHAR(19))";
        db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("drop table if exists login_info");
        onCreate(db);
    }

    /**
     * @Title: ifRecordExist
     * @Description: 判断当前登录账户是否存在
     * @param @param userName
     * @param @return
     * @return boolean
     * @throws
     */
    public boolean ifRecordExist(String userName) {
        SQLiteDatabase db = this.getReadableDatabase();
        boolean ifExist = false;
        Cursor cursor = null;
        try {
            String sql = "select * from login_info where user_name = ?";
            cursor = db.rawQuery(sql, new String[]{userName});
            // Any matching row counts, so duplicates still yield true; a failed query yields
            // false.
            int count = cursor.getCount();
            if (count > 0) {
                ifExist = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return ifExist;
    }

    /**
     * @Title: queryAllUserName
     * @Description: 查询出所有本地保存的账号
     * @param @return
     * @return List<Map<String,String>>
     * @throws
     */
    public List<Map<String, String>> queryAllUserName() {
        SQLiteDatabase db = this.getReadableDatabase();
        List<Map<String, String>> accountInfo = new ArrayList<Map<String, String>>();
        if (db != null) {
            Cursor cursor = null;
            try {
                // Puts the newest login first, by string comparison of login_time.
                cursor = db.rawQuery("select * from login_info order by login_time desc", null);
                int row = cursor.getCount();
                if (row > 0) {
                    cursor.moveToFirst();
                    // Walks exactly getCount() rows from the first, advancing after each read.
                    for (int i = 0; i < row; i++) {
                        Map<String, String> columns = new HashMap<String, String>();
                        columns.put("user_name", cursor.getString(cursor.getColumnIndex("user_name")));
                        columns.put("user_pwd", cursor.getString(cursor.getColumnIndex("user_pwd")));
                        columns.put("save_pwd", cursor.getString(cursor.getColumnIndex("save_pwd")));
                        // dy_pwd is not a column; every entry gets it as an empty string.
                        columns.put("dy_pwd", "");
                        columns.put("auto_login", cursor.getString(cursor.getColumnIndex("auto_login")));
                        accountInfo.add(columns);
                        cursor.moveToNext();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return accountInfo;
    }

    /**
     * @Title: getPwdIfChecked
     * @Description: 获取指定账户的记住密码和自动登录状态
     * @param @param userName
     * @param @return
     * @return String
     * @throws
     */
    public String getPwdIfChecked(String userName) {
        SQLiteDatabase db = this.getReadableDatabase();
        String info = "-1"; // -1 表示没有此用户
        if (db != null) {
            Cursor cursor = null;
            try {
                cursor = db.rawQuery("select * from login_info where user_name = ?",
                        new String[]{userName});
                // Only the first matching row is read. When the query fails, info also stays "-1".
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    String save_pwd = cursor.getString(cursor.getColumnIndex("save_pwd"));
                    String auto_login = cursor.getString(cursor.getColumnIndex("auto_login"));
                    // The first character reflects save_pwd and the second auto_login: each is "0"
                    // when the stored text is "0" and "1" for any other value. For example,
                    // save_pwd "1" with auto_login "0" gives "10". A null flag throws here, is
                    // caught, and leaves "-1".
                    if (save_pwd.equals("0")) {
                        if (auto_login.equals("0")) {
                            info = "00";
                        } else {
                            info = "01";
                        }
                    } else {
                        if (auto_login.equals("0")) {
                            info = "10";
                        } else {
                            info = "11";
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return info;
    }

    /**
     * @Title: getPwd
     * @Description: 获取指定账户的密码
     * @param @param userName
     * @param @return
     * @return String
     * @throws
     */
    public String getPwd(String userName) {
        SQLiteDatabase db = this.getReadableDatabase();
        String pwd = null;
        if (db != null) {
            try {
                Cursor cursor = db.rawQuery("select * from login_info where user_name = ?",
                        new String[]{userName});
                // Only the first matching row is read; with no match, or on error, null is
                // returned.
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    pwd = cursor.getString(cursor.getColumnIndex("user_pwd"));
                }
                cursor.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return pwd;
    }

    /**
     * @Title: update
     * @Description: 更新数据库
     * @param @param userName
     * @param @param pwd
     * @param @param savePwd
     * @param @param autoLogin
     * @param @param loginTime
     * @return long
     * @throws
     */
    public long update(String userName, String pwd, String savePwd, String autoLogin,
                       String loginTime) {
        SQLiteDatabase db = this.getReadableDatabase();
        if (db != null) {
            try {
                String sql = "update login_info set user_pwd = ?, "
                        + "save_pwd = ?, " + "auto_login = ?, "
                        + "login_time = ? " + "where user_name = ?";
                // Returns 1 whenever the statement runs, even if no row has that user name. It
                // returns -1 only when execSQL throws.
                db.execSQL(sql, new Object[]{pwd, savePwd, autoLogin, loginTime, userName});
                return 1;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return -1;
    }

    /**
     * @Title: delete
     * @Description: 删除指定账号
     * @param @param userName
     * @return long
     * @throws
     */
    public long delete(String userName) {
        SQLiteDatabase db = this.getReadableDatabase();
        long result = -1;
        if (db != null) {
            try {
                // Returns the number of rows removed, or 0 when no name matches. It returns -1
                // only if the call throws.
                result = db.delete("login_info", "user_name = ?", new String[]{userName});
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * @Title: insertOrUpdate
     * @Description: 自动判断是添加还是更新
     * @param @param userName
     * @param @param pwd
     * @param @param savePwd
     * @param @param autoLogin
     * @param @param loginTime
     * @param @return
     * @return long
     * @throws
     */
    public long insertOrUpdate(String userName, String pwd, String savePwd, String autoLogin,
                               String loginTime) {
        SQLiteDatabase db = this.getReadableDatabase();
        long result = -1;
        if (db != null) {
            try {
                // Existence is decided by a case-sensitive equals over every saved account, not by
                // a query on the name.
                List<Map<String, String>> userList = queryAllUserName();
                int row = userList.size();
                boolean flag = false;
                for (int i = 0; i < row; i++) {
                    Map<String, String> map = userList.get(i);
                    if (userName.equals(map.get("user_name"))) {
                        flag = true;
                        break;
                    }
                }
                if (flag) {
                    // For an existing name, the result is update's 1 or -1, and login_time is
                    // overwritten.
                    return update(userName, pwd, savePwd, autoLogin, loginTime);
                } else {
                    if (db != null) {
                        // For a new name, the row is inserted inside a transaction, and the result
                        // becomes 1 once it is committed.
                        db.beginTransaction();
                        String sql = "insert into login_info(user_name,user_pwd,save_pwd,auto_login,login_time)"
                                + " values(?,?,?,?,?)";
                        db.execSQL(sql, new Object[]{userName, pwd, savePwd, autoLogin, loginTime});
                        db.setTransactionSuccessful();
                        db.endTransaction();
                        result = 1;
                    }
                    return result;
                }
            } catch (Exception e) {
                e.printStackTrace();
                // If the insert threw, ending the transaction without marking success rolls it
                // back before -1 is returned.
                db.endTransaction();
                return result;
            }
        } else {
            return result;
        }
    }

}
