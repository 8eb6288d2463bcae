/*
 * Each start of this service reads the saved login settings, fetches the widget item list from the
 * server in the background, and rewrites the local widget database with the items that come back.
 * onStartCommand also sends a TAKE_NEED_THINGS broadcast, and the task sends another one once the
 * database has been rewritten. The fields sid, orgId and resInfo carry data between the task's
 * steps. onPreExecute runs on the UI thread and sets sid and orgId first. doInBackground then uses
 * them for the request and stores the reply in resInfo, and onPostExecute reads that reply to fill
 * the table.
 */
package com.bribetor.androidnma.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import com.bribetor.androidnma.client.AppWidgetClient;
import com.bribetor.androidnma.db.AppwidgetDbHelper;
import com.bribetor.ioop.bcs.agreement.pojo.ResponseObject;
import com.bribetor.util.Cache;
import com.bribetor.util.Constants;
import com.bribetor.util.StringHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 查询小工具列表service
 */
public class AppWidgetService extends Service {
	private AppWidgetClient appWidgetClient;
	/**
	 * Used to stamp every inserted row with the current day in year/month/day form.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
	Map<String, String> map;
	protected ResponseObject resInfo = null;
	/**
	 * sid and orgId start empty and keep their last values when the settings hold no entries, so a
	 * later run can reuse an earlier login.
	 */
	private String sid = "";
	private String orgId = "";
	private String active = "";
	public static String TAKE_NEED_THINGS = "com.bribetor.components.widget.TAKE_NEED_THINGS";
	private Intent intent = new Intent();
	private Timer timer;
	private TimerTask timerTask;
	private AppwidgetDbHelper appwidgetDbHelper;
	private getAppwidgetAsy dataAsy = new getAppwidgetAsy();
	
	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public int onStartCommand(final Intent intent, int flags, int startId) {
		
		//active标志判断是否完全启动
		try{
			// A null intent (as on a system restart) throws here; the exception is caught, and
			// active then keeps the value from an earlier start.
			active= intent.getStringExtra("active");
		}catch(Exception e){
			Log.e("appwidget", "参数为空");
		}
		// With active set, receivers first get a broadcast carrying "refresh" and the fetch starts
		// after it; otherwise the fetch starts first and a plain broadcast follows.
		if(StringHelper.isNotBlank(active)){
			sendBroadcast(new Intent(TAKE_NEED_THINGS).putExtra("active", "refresh"));
			new getAppwidgetAsy().execute("");
		}else{
			new getAppwidgetAsy().execute("");
			sendBroadcast(new Intent(TAKE_NEED_THINGS));
		}
		
		return super.onStartCommand(intent, flags, startId);
	}

	private HashMap<String, String> getMenu(String Name) {
		// getAll returns every key of the named preferences file, so an empty map means nothing
		// has been saved yet.
		SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences(Name, Context.MODE_PRIVATE);
		HashMap<String, String> items = (HashMap<String, String>) sharedPreferences.getAll();
		return items;
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}
	private class getAppwidgetAsy extends AsyncTask<String, Integer, Boolean> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				map = getMenu("NMA_SETTING");
			} catch (Exception e) {
				Toast.makeText(getApplicationContext(), "您是首次使用，请先登录客户端！", 4000).show();
				e.printStackTrace();
			}
			// Cache is overwritten only with non-blank values, so an empty entry does not clear a
			// login stored earlier.
			if (map != null && map.size() != 0) {
				sid = map.get("sid");
				orgId = map.get(Constants.ORG_ID);
				if (StringHelper.isNotBlank(sid)) {
					Cache.SID = sid;
				}
				if (StringHelper.isNotBlank(orgId)) {
					Cache.ORG_ID = orgId;
				}
			}
		}

		@Override
		protected Boolean doInBackground(String... params) {
			// Any failure here returns false, which makes onPostExecute leave the existing
			// database rows untouched.
			try {
				appWidgetClient = new AppWidgetClient();
				resInfo = appWidgetClient.getAppWidgetList(sid, orgId);
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean ifSuccess) {
			super.onPostExecute(ifSuccess);
			try {
				if (ifSuccess) {
					// A success code of 0 is the only reply treated as valid.
					if (resInfo != null && resInfo.getSuccess() == 0) {
						if (appwidgetDbHelper == null) {
							appwidgetDbHelper = new AppwidgetDbHelper(getApplicationContext(), "appwidget.db", null);
						}
						
						List<Map<String, String>> listMaps = AppWidgetService.this.resInfo.getList("WIDGETLIST");
						// Old rows are deleted before inserting, so the table holds only the
						// latest list.
						appwidgetDbHelper.delete();
						for (int i = 0; i < listMaps.size(); i++) {
							Map<String, String> tempMap = listMaps.get(i);
							String title = tempMap.get("title") ;
							try {
								// Blank titles are skipped, and single quotes become spaces, e.g.
								// "Bob's task" is stored as "Bob s task".
								if(StringHelper.isBlank(title))continue;
								if(title.contains("'")){
									title = title.replace("'", " ");
								}
							} catch (Exception e) {}
							appwidgetDbHelper.insert(tempMap.get("id"), tempMap.get("type"), title, tempMap.get("issuer"), tempMap.get("time"), dateFormat.format(new Date()), tempMap.get("taskId"), "t");
						}
						appwidgetDbHelper.close();

						// Sent after the database is closed, so receivers read the newly written
						// rows.
						sendBroadcast(new Intent(TAKE_NEED_THINGS));
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
