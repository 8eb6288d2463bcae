/*
 * Shows one calendar entry fetched from the server and lets the user edit or delete it. onCreate
 * reads the entry id from the launching intent, then initLayout wires the buttons and starts
 * CalViewTask. That task fills the shared string fields in the background, and initData copies
 * them into the views on the UI thread. Editing goes through CalendarEditActivity and comes back
 * via onActivityResult, which overwrites the same fields and re-renders. Deleting calls the server
 * first, then removes the entry from Cache and broadcasts a refresh.
 */
package com.bribetor.androidnma.activity.calendar;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bribetor.androidnma.activity.BaseActivity;
import com.bribetor.androidnma.activity.MainActivity;
import com.bribetor.androidnma.activity.R;
import com.bribetor.androidnma.client.CalendarClient;
import com.bribetor.androidnma.db.CalendarDBHelper;
import com.bribetor.components.AlertDialog;
import com.bribetor.components.CustomProgressDialog;
import com.bribetor.util.Cache;
import com.bribetor.util.Constants;
import com.bribetor.util.StringHelper;

import java.util.Map;

public class CalendarViewActivity extends BaseActivity {
	/*
	 * requestCode
	 */
	private static final int TRANSFER = 1;
	private TextView titleTv;
	private TextView contentTv;
	private TextView categoryTextView;
	private Button editButton;
	private TextView startTimeTv;
	private TextView endDateTv;
	private TextView endTimeTv;
	private TextView importTv;
	private TextView remindTypeTv;
	private TextView remindTimeTv;

	/**
	 * Key of the shown entry; a null value at startup ends the activity before any request is
	 * made.
	 */
	private String calendarId;
	private String startTime;
	private String endTime;
	private String isImport;
	private String remindType;
	private String remindTime;
	private String content;

	private CalendarClient client;
	private CalendarDBHelper dbHelper;

	/**
	 * Set from the edit screen's result; when true, the back-button listener in initLayout returns
	 * RESULT_OK and broadcasts a refresh.
	 */
	private boolean edit = false;

	private int id;
	/**
	 * List position from the caller, default -1; returned as "pos" after a delete so the caller
	 * knows which row went away.
	 */
	private int pos;
	private LinearLayout categoryLL;
	private View categoryView;
	private String categoryName;
	private String categoryId;
	
	/**
	 * True when opened from the home screen; then results are not set and leaving starts
	 * MainActivity instead.
	 */
	private boolean bIfFromHome;
	private String cId;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 去掉标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.app_calendar_view);
		activity = this;

		id = getIntent().getIntExtra("ID", -1);
		pos = getIntent().getIntExtra("pos", -1);
		bIfFromHome = getIntent().getBooleanExtra("bIfFromHome", false);
		// 获取参数
		calendarId = getIntent().getStringExtra("calendarId");

		// Without an id nothing can be fetched, so the client and helper are not created and
		// initLayout is skipped.
		if (calendarId == null) {
			showToast(activity, "参数传递错误!",Constants.TOAST_TYPE.ALERT,0 );
			finish();
		} else {

			client = new CalendarClient();
			dbHelper = new CalendarDBHelper(this);

			initLayout();
		}
		findViewById(R.id.common_top_panel_left_btn).setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				back();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A task may still be showing its progress dialog when the activity dies, so it is
		// dismissed here.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void initLayout() {
		// 更改标题
		TextView titleTextView = (TextView) findViewById(R.id.common_top_panel_middle_tv);
		titleTextView.setText(getResources().getString(
				R.string.top_title_calendar_view));

		commonTopOptBtn = (Button) findViewById(R.id.common_top_panel_right_btn);

		commonTopOptBtn.setBackgroundResource(R.drawable.common_top_del);

		commonTopOptBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				delete();
			}
		});

		titleTv = (TextView) findViewById(R.id.tv_title);
		contentTv = (TextView) findViewById(R.id.tv_content);

		categoryTextView = (TextView) findViewById(R.id.tv_category);
		categoryLL = (LinearLayout) findViewById(R.id.calendar_view_category_ll);
		categoryView = findViewById(R.id.calendar_view_category_view);

		editButton = (Button) findViewById(R.id.btn_edit);
		startTimeTv = (TextView) findViewById(R.id.tv_startTime);
		endTimeTv = (TextView) findViewById(R.id.tv_endTime);
		importTv = (TextView) findViewById(R.id.tv_isImport);
		remindTypeTv = (TextView) findViewById(R.id.tv_remindType);
		remindTimeTv = (TextView) findViewById(R.id.tv_remindTime);
		
		Button backBtn = (Button) findViewById(R.id.common_top_panel_left_btn);
		backBtn.setOnClickListener(new OnClickListener() {
		
			@Override
			public void onClick(View v) {
				if(!bIfFromHome){
					setResult(RESULT_CANCELED);
				}
				if (edit) {
					CalendarViewActivity.this.setResult(RESULT_OK);
					// 发送刷新广播
					Intent intent = new Intent(
							"com.bribetor.nma.action.NOTIFY_REFRESH");
					CalendarViewActivity.this.sendBroadcast(intent);
				}
				finish();
			}
		});

		// The empty string argument is ignored; CalViewTask reads calendarId from the activity
		// field.
		new CalViewTask().execute("");
	}

	/**
	 * Must run on the UI thread after the fields are loaded, from CalViewTask.onPostExecute or
	 * onActivityResult.
	 */
	private void initData() {


		try

		{
			if (calendarId != null) {
				// 查看日程内容
				editButton.setVisibility(View.VISIBLE);

				titleTv.setText(content);
				startTimeTv.setText(startTime);
				endTimeTv.setText(endTime);
				// Only the exact string "1" counts as important; a null isImport throws here and
				// falls into the catch, which closes the screen.
				importTv.setText(isImport.equals("1") ? "重要" : "一般");
				remindTypeTv.setText(getRemindType(remindType));
				remindTimeTv.setText(getRemindTime(remindTime));
				if(!StringHelper.isBlank(remindType)){
					findViewById(R.id.layout_end_date).setVisibility(View.VISIBLE);
				}else{
					findViewById(R.id.layout_end_date).setVisibility(View.VISIBLE);
				}
			} else {
				showToast(activity, "该日程还没有同步过,请手动同步后查看!",Constants.TOAST_TYPE.ALERT,0);
				finish();
			}
		} catch (Exception e) {
			showToast(activity, "日程类型出错!", Constants.TOAST_TYPE.ALERT,0);
			finish();
		}
	}

	public void forClick(View view) {
		if (view.getId() == R.id.btn_edit) {// 编辑
			// The edit screen gets the current values as extras and reports changes back through
			// onActivityResult under request code TRANSFER.
			intent = new Intent(this, CalendarEditActivity.class);
			intent.putExtra("bIfEdit", true);
			intent.putExtra("calendarId", calendarId);
			intent.putExtra("remindStatus", remindType);
			// isImport must be a numeric string here. Integer.parseInt throws
			// NumberFormatException otherwise. A non-numeric remindTime is left out of the extras.
			try {
				intent.putExtra("remindTime", Integer.parseInt(remindTime));
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			intent.putExtra("isImport", Integer.parseInt(isImport));
			intent.putExtra("content", content);
			intent.putExtra("startTime", startTime);
			intent.putExtra("endTime", endTime);
			startActivityForResult(intent, TRANSFER);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled edits leave the fields and views as they were.
		if (resultCode == RESULT_OK && requestCode == TRANSFER) {
			Bundle bundle = data.getExtras();
			calendarId = bundle.getString("calendarId");
			remindType = bundle.getString("remindType");
			remindTime = bundle.getString("remindTime");
			isImport = bundle.getString("isImport");
			content = bundle.getString("content");
			startTime = bundle.getString("startTime");
			endTime = bundle.getString("endTime");
			edit = bundle.getBoolean("edit");

			// Re-renders from the edited values without a new server request.
			initData();
		}
	}

	/**
	 * 获取提醒类型的显示文字
	 */
	private String getRemindType(String value) {
		// Starts at 0, so a value not found in the array shows the first text entry. The value and
		// text arrays are read as parallel lists: a match at values[2] returns text[2].
		int index = 0;
		String[] values = getResources().getStringArray(R.array.remind_type_value);
		for (int i = 0; i < values.length; i++) {
			// value is dereferenced here, so a null remind type throws; initData's catch then
			// closes the screen.
			if (value.equals(values[i])) {
				index = i;
				break;
			}
		}
		return getResources().getStringArray(R.array.remind_type_text)[index];
	}

	/**
	 * 获取提醒时间的显示文字
	 */
	private String getRemindTime(String value) {
		int index = 0;
		String[] values = getResources().getStringArray(R.array.remind_time_value);
		for (int i = 0; i < values.length; i++) {
			// String.valueOf turns null into "null", so a missing remind time falls back to index
			// 0 instead of throwing.
			if (String.valueOf(value).equals(values[i])) {
				index = i;
				break;
			}
		}
		return getResources().getStringArray(R.array.remind_time_text)[index];
	}

	private void delete() {
		final AlertDialog dialog = new AlertDialog(this);
		// The left button confirms and starts the remote delete; the right button only closes the
		// dialog.
		dialog.setTitle("提示").setIcon(R.drawable.common_tips)
				.setMsg("您确定要删除本条日程吗？")
				.setLeftBtnText("确定").setRightBtnText("取消").setLeftBtnListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						new deleteRemoteTask().execute("");
						dialog.dismiss();
					}
				}).setRightBtnListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
	}

	@Override
	public void onBackPressed() {
		if(!bIfFromHome){
			setResult(RESULT_CANCELED);
		}
		finish();
	}

	/**
	 * 删除本地数据
	 */
	private void deleteLocal(int id) {
		try {
			// 删除cache中数据
			if(Cache.calendarList !=null && Cache.calendarList.size()>0){
				for(int i=0;i<Cache.calendarList.size();i++){
					if(((Map) Cache.calendarList.get(i)).get("CALENDAR_ID").equals(calendarId)){
						Cache.calendarList.remove(i);
					}
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			showToast(activity, e.getMessage(),Constants.TOAST_TYPE.ALERT,0);
		} finally {
			if(!bIfFromHome){
				intent = new Intent();
				intent.putExtra("pos", pos);
				// A non-home caller gets RESULT_OK with the list position to drop.
				setResult(RESULT_OK, intent);
				finish();
			}else{
				back();
				finish();
			}
		}

	}
	
    private void back() {
		// Posted to the handler so it runs on the UI thread after the current event finishes; from
		// home it opens MainActivity before finishing.
		handler.post(new Runnable() {
			public void run() {
				if(bIfFromHome){
					Intent it = new Intent(CalendarViewActivity.this,MainActivity.class);
					startActivity(it);
				}
				finish();
			}
		});
	}

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A repeat count of 0 reacts only to the first back event of a press, and returning true
        // consumes the key.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            back();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    
	// 远程删除
	private class deleteRemoteTask extends AsyncTask<String, Integer, Boolean> {
		private String msg = "";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = CustomProgressDialog.show(CalendarViewActivity.this, "", "正在删除数据,请稍候...", true);
		}

		@Override
		protected Boolean doInBackground(String... params) {
			try {
				// A success code of 0 means the server deleted the entry; otherwise the server's
				// message, or a default when there is no response, is kept for the toast.
				resInfo = client.delete(calendarId);
				if (resInfo != null && resInfo.getSuccess() == 0) {
					return true;
				} else {
					msg = resInfo == null ? "数据删除失败!" : resInfo.getMsg();
				}
			} catch (Exception e) {
				e.printStackTrace();
				msg = e.getMessage();
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			try {
				// Local cleanup happens only after the server confirms, so a failed request leaves
				// the cache and screen unchanged.
				if (result) {
					deleteLocal(id);
					msg = resInfo.getMsg();
					// The server's message is shown when present; an empty one is replaced by a
					// default success text.
					msg = ("".equals(msg) ? "日程删除成功！" : msg);
					showToast(activity, msg,Constants.TOAST_TYPE.INFO,0);
					// 刷新首页
					CalendarHelper.DATA_CHANGED = true;
					refreshUnread("2700", -1);
					
					Intent intent = new Intent("com.bribetor.nma.action.NOTIFY_REFRESH");
					CalendarViewActivity.this.sendBroadcast(intent); 
					
					CalendarViewActivity.this.finish();
				} else {
					showToast(activity, msg,Constants.TOAST_TYPE.INFO,0);
				}
			} catch (Exception e) {
				e.printStackTrace();
				showToast(activity, e.getMessage(),Constants.TOAST_TYPE.ALERT,0);
			} finally {

				// The dialog is dismissed in finally, so it closes on success, failure or
				// exception.
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
			}
		}
	}

	/**
	 * Raw detail map from the last successful fetch; its values are copied into the string fields.
	 */
	private Map<String, String> calDetail;

	// 获取日程详情
	private class CalViewTask extends AsyncTask<String, Integer, Boolean> {
		private String msg = "";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = CustomProgressDialog.show(CalendarViewActivity.this, "", "正在获取详情,请稍候...",
					true);
		}

		@Override
		protected Boolean doInBackground(String... params) {
			try {
				// Writes the shared fields from the background thread; they are only read in
				// onPostExecute, after this method returns.
				resInfo = client.getView(calendarId);
				if (resInfo != null && resInfo.getSuccess() == 0) {
					calDetail = resInfo.getMap("CALENDAR");
					calendarId = calDetail.get("CALENDAR_ID");
					content = calDetail.get("CONTENT");
					startTime = calDetail.get("STARTTIME");
					endTime = calDetail.get("ENDTIME");
					isImport = calDetail.get("IMPORT");
					remindType = calDetail.get("REMIND_STATUS");
					remindTime = calDetail.get("REMIND_TIME");
					return true;
				} else {
					msg = resInfo == null ? "数据加载失败!" : resInfo.getMsg();
				}
			} catch (Exception e) {
				e.printStackTrace();
				msg = e.getMessage();
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);

			try {

				if (result) {
					initData();
				} else {
					// msg stays empty when the request threw an exception without a message, so
					// the server response's message is used instead.
					if ("".equals(msg)) {
						msg = resInfo.getMsg();
					}
					showToast(activity, msg,Constants.TOAST_TYPE.ALERT,0);
				}
			} catch (Exception e) {
				e.printStackTrace();
				showToast(activity, e.getMessage(),Constants.TOAST_TYPE.ALERT,0);
			} finally {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
			}
		}
	}

}
