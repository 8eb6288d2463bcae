/*
 * Shows a month calendar with the selected day's schedule list beneath it, and lets the user jump
 * to a day, switch months, and add, view, delete or sync schedules. initLayout wires the views and
 * seeds the list from Cache.calendarList, restoring it from saved cache params when it is empty.
 * Day taps, the date picker, month switching and the today button all end in reloadList, which
 * rebuilds the list adapter. Other screens are started for result with request code 1, and on
 * return the static DATA_CHANGED flag decides whether SyncRemoteTask runs and brings the screen
 * back to today.
 */
package com.bribetor.androidnma.activity.calendar;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.bribetor.androidnma.activity.BaseActivity;
import com.bribetor.androidnma.activity.R;
import com.bribetor.androidnma.client.CalendarClient;
import com.bribetor.components.CustomProgressDialog;
import com.bribetor.components.calendar.CalendarCell;
import com.bribetor.components.calendar.CalendarLayout;
import com.bribetor.components.calendar.CalendarView;
import com.bribetor.util.Cache;
import com.bribetor.util.Constants;
import com.bribetor.util.TimeHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Registers itself with the calendar widgets in initLayout, so month changes and day taps call
 * back into this class.
 */
public class CalendarActivity extends BaseActivity implements
		CalendarView.OnMonthChangeListener, CalendarLayout.OnDayClickListener {

	private CalendarView mView;
	private CalendarLayout mCalendarLayout;
	private TextView mDisplayYearText;
	private TextView mDisplayMonthText;

	/**
	 * Tapping this area opens the date picker through pickData.
	 */
	private LinearLayout mChooseLayout;

	/** 底部弹出式菜单 **/
	private PopupWindow mPopupWindow;
	/** 弹出式菜单浮现图层 **/
	private FrameLayout mCanversLayout;
	/** 弹出式菜单的视图对象 **/
	private View mPopView;
	private LayoutInflater mInflater;

	// 选择日期
	private int mYear;
	/**
	 * Holds the 1-based month from the calendar view; pickData subtracts one before handing it to
	 * DatePickerDialog, which counts months from 0.
	 */
	private int mMonth;
	private int mDay;

	/**
	 * Set by day taps, the date picker and month switches; add() passes it to the edit screen and
	 * reloadView reloads it.
	 */
	private String date;// 当前日期,格式yyyy-MM-dd

	/** 日程列表 **/
	private List<Map> list = new ArrayList<Map>();
	/**
	 * Visible only while the list has at least one item.
	 */
	private View mSeperatorLine;
	private SimpleAdapter mAdapter;

	/** 客户端 **/
	private CalendarClient client;

	/**
	 * id, calendarId and index are filled by the long-press listener before its delete dialog
	 * opens; DeleteRemoteTask reads calendarId.
	 */
	private int id;// 日程主键id
	private String calendarId;// 日程id
	private int index;// 当前操作日程项

	/**
	 * Read once from the launching intent's BifFresh extra, defaulting to false.
	 */
	private boolean BifFresh = false;// 判断此activity是否对外界数据有更新，如有则更新

	/**
	 * 初始化
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because a window feature cannot be requested once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.app_calendar_main);
		// The inherited activity reference is what reloadList and both tasks pass to showToast.
		this.activity = this;

		// 初始化客户端
		client = new CalendarClient();

		// 启动同步远程日程数据,加上同步按钮的功能
		BifFresh = getIntent().getBooleanExtra("BifFresh", false);
		// The sync starts after initLayout, which may swap Cache.calendarList for the saved list
		// while the sync fills the old one.
		initLayout();// 初始化布局
		if (BifFresh) {// 如果有更新，必定刷新
			// The string argument is ignored by SyncRemoteTask.doInBackground.
			new SyncRemoteTask().execute("");
		}
	}

	@Override
	protected void onDestroy() {
		// Closes any progress dialog a task left open so it does not outlive the activity's
		// window.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		// CalendarHelper.schedules is static and outlives this activity, so it is emptied on exit.
		CalendarHelper.schedules.clear();
		super.onDestroy();
	}

	/**
	 * 日历行变化回调
	 */
	@Override
	public void onMonthChanged() {
		// Called after the view moves to another month; the header shows the view's year and month
		// as returned.
		mDisplayYearText.setText(String.valueOf(mView.getYear()));
		mDisplayMonthText.setText(String.valueOf(mView.getMonth()));

	}

	/**
	 * 天数OnClick回调
	 * 
	 * @param palom
	 *            true 表示是历史日程表 false表示选择改天日期
	 */
	@Override
	public void onDayClick(final boolean palom) {
		// Any exception from the cell or the date helpers is only logged, so a failed tap leaves
		// the screen unchanged.
		try {
			// The touched cell is read from the view rather than passed in; a null cell ends the
			// handler with nothing done.
			CalendarCell selectCell = mView.getmTouchedCell();
			if (selectCell != null) {
				if (palom) {// 历史界面调整
					Intent intent = new Intent(CalendarActivity.this,
							CalendarListActivity.class);
					String mon = "";
					String day = "";
					// Pads to two digits so the extra matches yyyy-MM-dd; for example month 3 and
					// day 7 become "03" and "07".
					if (selectCell.getMonth() < 10) {// 根据（1..9）添0（01..09）格式处理
						mon = "0" + selectCell.getMonth();
					} else {
						mon = String.valueOf(selectCell.getMonth());
					}
					if (selectCell.getDayOfMonth() < 10) {// 根据（1..9）添0（01..09）格式处理
						day = "0" + selectCell.getDayOfMonth();
					} else {
						day = String.valueOf(selectCell.getDayOfMonth());
					}
					intent.putExtra(
							"date",
							selectCell.getYear() + "-" + mon + "-"
									+ day);
					// Request code 1 is shared by every screen started here, and onActivityResult
					// does not check it.
					startActivityForResult(intent, 1);
				} else {// 内嵌界面调整
					// Cell months go to parseDate without adjustment, unlike the picker's 0-based
					// month.
					Long timeToDay = TimeHelper.parseDate(selectCell.getYear(),
							selectCell.getMonth(), selectCell.getDayOfMonth()).getTime();
					date = TimeHelper.getDateFormatForString(timeToDay,
							"yyyy-MM-dd");
					// This branch stays on this screen and only swaps the list below the calendar.
					reloadList(date);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// 在日历界面选择指定日期
	public void pickData() {
		// Seeds the picker with the view's current date; the month is reduced by one below because
		// DatePickerDialog months run 0 to 11.
		mYear = mView.getYear();
		mMonth = mView.getMonth();
		mDay = mView.getDay();
		new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onDateSet(DatePicker datePicker, int year,
					int monthOfYear, int dayOfMonth) {

				// Years outside 2000–2035 are rejected with a dialog, leaving the calendar and the
				// list untouched.
				if (year >= 2000 && year <= 2035) {

					// toSameDay receives the 0-based picker month while parseDate gets it plus
					// one; picking March gives monthOfYear 2, so toSameDay gets 2 and parseDate
					// gets 3.
					mCalendarLayout.toSameDay(year, monthOfYear, dayOfMonth);
					Long timeToDay = TimeHelper.parseDate(year,
							monthOfYear + 1, dayOfMonth).getTime();
					date = TimeHelper.getDateFormatForString(timeToDay,
							"yyyy-MM-dd");

					reloadList(date);
				} else {
					new AlertDialog.Builder(CalendarActivity.this)
							.setTitle("错误日期")
							.setMessage("跳转日期范围(2000/1/1-2035/12/31)")
							.setPositiveButton("确认", null).show();
				}
			}
		}, mYear, mMonth - 1, mDay).show();
	}

	/***
	 * 初始化布局
	 */
	public void initLayout() {
		// 标题
		initCommonTopBar(getResources().getString(
				R.string.top_title_calendar));

		// 今天按钮绑定点击事件
		findViewById(R.id.btn_today).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Jumps the calendar and the list to today; the date field itself is not
						// changed here.
						mCalendarLayout.toToday();
						reloadList(TimeHelper.getCurrentDate());
					}
				});
		// 设置右侧操作按钮图标
		if (CalendarHelper.CAN_AGENT == false) {
			// Without agent rights the right button adds a schedule directly, so it shows the add
			// icon.
			this.setBtnRight(R.drawable.calendar_add);
		} else {
			this.setBtnRight(R.drawable.skin_conversation_title_right_btn);
		}

		// 弹出式按钮的视图对象
		mInflater = LayoutInflater.from(this);
		mPopView = mInflater.inflate(R.layout.app_calendar_view_bottom, null);
		View child_agent = mPopView.findViewById(R.id.btn_agent);
		// When CAN_AGENT is false the agent button is hidden; INVISIBLE still keeps its space in
		// the popup layout.
		child_agent
				.setVisibility(CalendarHelper.CAN_AGENT == true ? View.VISIBLE
						: View.INVISIBLE);// 代理中移除代理设置
		// 可视化的弹出式菜单浮现图层
		mCanversLayout = (FrameLayout) findViewById(R.id.rl_canvers);
		// 弹出菜单宽度填满父容器，高度自适应内容
		mPopupWindow = new PopupWindow(mPopView, ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);

		// Every dismissal hides the overlay layer and puts back the right button's icon.
		mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				mCanversLayout.setVisibility(View.GONE);
				setBtnRight(R.drawable.skin_conversation_title_right_btn);
			}
		});
		// 右侧操作按钮绑定点击事件
		commonTopOptBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (CalendarHelper.CAN_AGENT == true) {
					// With agent rights the button opens the popup menu and shows the overlay
					// layer; otherwise it goes straight to add().
					setPopWindow(mPopupWindow, commonTopOptBtn);

					// Below API 11 the overlay's background color is set from code before it is
					// shown; newer versions only make it visible.
					if (Build.VERSION.SDK_INT < 11) {
						mCanversLayout
								.setBackgroundColor(getResources().getColor(
										R.color.common_zhezhao_color));
						mCanversLayout.setVisibility(View.VISIBLE);
					} else {
						mCanversLayout.setVisibility(View.VISIBLE);
					}
				} else {
					add();
				}
			}
		});
		// 左侧返回按钮绑定点击事件
		commonTopBackBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CalendarActivity.this.finish();
			}
		});

		mCalendarLayout = (CalendarLayout) findViewById(R.id.calendar_view);
		mView = mCalendarLayout.getMainView();

		// These registrations are what drive onMonthChanged and onDayClick.
		mView.setMonthChangeListener(this);
		mCalendarLayout.setDayClickListener(this);

		mDisplayYearText = (TextView) findViewById(R.id.tv_year);
		mDisplayMonthText = (TextView) findViewById(R.id.tv_month);
		mDisplayYearText.setText(String.valueOf(mView.getYear()));
		mDisplayMonthText.setText(String.valueOf(mView.getMonth()));

		mChooseLayout = (LinearLayout) findViewById(R.id.app_calendar_choose_date);
		mChooseLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pickData();
			}
		});
		// If the in-memory schedule list is empty, it is restored from the JSON saved under
		// CALENDAR_LIST; the list, restored or not, is then saved back, so an empty list is stored
		// when nothing was saved.
		Map map = getCacheParams();
		if(Cache.calendarList.size()==0){
			map = getCacheParams();
			if(map.get(Constants.CALENDAR_LIST)!=null){
				Cache.calendarList = jsonToListMap(map.get(Constants.CALENDAR_LIST).toString());
			}
		}
		map.put(Constants.CALENDAR_LIST, listToJsonMap(Cache.calendarList));
		this.savaCacheParams(map);

		// 日刻列表数据
		date = TimeHelper.getCurrentDate();
		// Only this first list comes from calcScheduleByDate over the cached list; later reloads
		// go through queryByDayList.
		list = CalendarClient.calcScheduleByDate(date, Cache.calendarList);

		mSeperatorLine = findViewById(R.id.list_speperator_view);
		listView = (ListView) findViewById(R.id.calendar_list_view);
		if (list.size() > 0) {
			mSeperatorLine.setVisibility(View.VISIBLE);
		} else {
			mSeperatorLine.setVisibility(View.GONE);
		}
		/** 装配此对象 **/
		mAdapter = new SimpleAdapter(this, (List) list, R.layout.app_calendar_list_item,
				new String[] { "ICON", "CONTENT" }, new int[] { R.id.iv_icon,
						R.id.tv_title });
		// Each row maps the ICON and CONTENT keys of its map to the icon and title views.
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(onItemClickListener);

	}

	/**
	 * 点击事件
	 * 
	 * @param view
	 */
	public void forClick(View view) {
		// 同步按钮
		if (view.getId() == R.id.btn_sync) {
			new SyncRemoteTask().execute("");
		} else if (view.getId() == R.id.btn_agent) {// 代理设置
			// The agent screen also comes back through onActivityResult with request code 1.
			intent = new Intent(CalendarActivity.this, CalendarAgentActivity.class);
			startActivityForResult(intent, 1);
		} else if (view.getId() == R.id.btn_today) {
			mCalendarLayout.toToday();
			reloadList(TimeHelper.getCurrentDate());
		} else if (view.getId() == R.id.btn_add) {// 增加日程
			add();
		} else if (view.getId() == R.id.iv_pre_month) {// 上一月
			// Month switches animate first and reload the list after a delay; see switchMonth.
			switchMonth(-1, view);
		} else if (view.getId() == R.id.iv_next_month) {// 下一月
			switchMonth(1, view);
		}

		// 弹出窗口存在则关闭
		if (mPopupWindow != null) {
			mPopupWindow.dismiss();
		}

		// The popup and overlay only appear with agent rights, so only then are the overlay and
		// icon reset.
		if (CalendarHelper.CAN_AGENT == true) {
			mCanversLayout.setVisibility(View.GONE);
			setBtnRight(R.drawable.skin_conversation_title_right_btn);
		}
	}

	/**
	 * 左右切换年月
	 * 
	 * @param i
	 *            -1 上一月，其他值 下一月
	 * @param view
	 */
	private void switchMonth(int i, View view) {
		if (i == -1) {
			// 日历界面向左切换
			findViewById(R.id.iv_pre_month).setEnabled(false);
			// Both arrows are disabled so a second tap cannot start another switch before the 700
			// ms callback enables them again.
			findViewById(R.id.iv_next_month).setEnabled(false);
			mCalendarLayout.toPreMonth();
			// Created on the main thread, the Handler runs the delayed block on the UI thread.
			Handler h = new Handler();
			h.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (CalendarHelper.CAN_AGENT == false) {
						setBtnRight(R.drawable.calendar_add);
					} else {
						setBtnRight(R.drawable.skin_conversation_title_right_btn);
					}
					findViewById(R.id.iv_pre_month).setEnabled(true);
					findViewById(R.id.iv_next_month).setEnabled(true);
					// Reads the view's date after the 700 ms delay, so the list follows the month
					// now shown.
					Long timeToDay = TimeHelper.parseDate(mView.getYear(),
							mView.getMonth(), mView.getDay()).getTime();
					date = TimeHelper.getDateFormatForString(timeToDay,
							"yyyy-MM-dd");
					reloadList(date);
				}
			}, 700);
		} else {
			// 日历界面向右切换
			findViewById(R.id.iv_pre_month).setEnabled(false);
			findViewById(R.id.iv_next_month).setEnabled(false);
			// Same steps as the branch above, with toNextMonth.
			mCalendarLayout.toNextMonth();
			Handler h = new Handler();
			h.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (CalendarHelper.CAN_AGENT == false) {
						setBtnRight(R.drawable.calendar_add);
					} else {
						setBtnRight(R.drawable.skin_conversation_title_right_btn);
					}
					findViewById(R.id.iv_pre_month).setEnabled(true);
					findViewById(R.id.iv_next_month).setEnabled(true);
					Long timeToDay = TimeHelper.parseDate(mView.getYear(),
							mView.getMonth(), mView.getDay()).getTime();
					date = TimeHelper.getDateFormatForString(timeToDay,
							"yyyy-MM-dd");
					reloadList(date);
				}
			}, 700);
		}
	}

	/***
	 * 重新加载列表
	 * 
	 * @param date
	 */
	private void reloadList(String date) {
		// The old list is cleared first; if the query throws, the field still points to this
		// now-empty list, so an empty list with no separator is shown.
		list.clear();
		try {
			// The date parameter shadows the field, and the field is not updated here.
			list = CalendarClient.queryByDayList(date);
		} catch (Exception e) {
			e.printStackTrace();
			showToast(activity, "查询指定日期日程出错!", Constants.TOAST_TYPE.ALERT, 0);
		}
		try {
			if (list.size() > 0) {
				mSeperatorLine.setVisibility(View.VISIBLE);
			} else {
				mSeperatorLine.setVisibility(View.GONE);
			}
			// A new adapter is built on each reload because the list field may now refer to a
			// different object from the one the old adapter holds.
			mAdapter = new SimpleAdapter(this, (List) list,
					R.layout.app_calendar_list_item, new String[] { "ICON",
							"CONTENT" }, new int[] { R.id.iv_icon,
							R.id.tv_title });
			listView.setAdapter(mAdapter);
			listView.setOnItemClickListener(onItemClickListener);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/***
	 * 重新加载视图
	 */
	private void reloadView() {
		// Clears the cached schedules, redraws the calendar on its current day with the month made
		// 0-based for toSameDay, and reloads the list for the date field.
		CalendarHelper.schedules.clear();
		mCalendarLayout.toSameDay(mView.getYear(), mView.getMonth() - 1,
				mView.getDay());
		reloadList(date);
	}

	/***
	 * 新建日程
	 */
	private void add() {
		// The edit screen opens on the date field, which holds today until a day tap, picker date
		// or month change sets it.
		intent = new Intent(this, CalendarEditActivity.class);
		intent.putExtra("date", date);
		startActivityForResult(intent, 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// 数据发生过变化
		if (CalendarHelper.DATA_CHANGED == true) {
			Cache.calendarList.clear();
			new SyncRemoteTask().execute("");
			// The flag is reset as soon as the task has started, on the main thread, not when the
			// sync finishes.
			CalendarHelper.DATA_CHANGED = false;// 重置
		}

	}

	/**
	 * 查看日程
	 * 
	 * @param calendarId
	 */
	private void view(String calendarId) {
		intent = new Intent(this, CalendarViewActivity.class);
		intent.putExtra("calendarId", calendarId);
		// Passes the schedule id together with a fixed pos of 1; this screen also returns through
		// onActivityResult.
		intent.putExtra("pos", 1);
		startActivityForResult(intent, 1);
	}

	/**
	 * 日刻项点击事件
	 */
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int index,
				long id) {
			// Skips clicks while the list is empty; the position indexes the list field, the same
			// list the current adapter was built on.
			if (list.isEmpty() == false) {
				Map item = list.get(index);
				String calendarId = (String) item.get("CALENDAR_ID");// 日程id
				view(calendarId);
			}
		}
	};

	// 长按处理删除事件
	private AdapterView.OnItemLongClickListener onItemLongClickListerer = new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int index, long id) {
			if (list.isEmpty() == false) {
				// Stores the row's index, ID and CALENDAR_ID in fields for the delete task; ID
				// must be an Integer in the row map or the cast fails.
				CalendarActivity.this.index = index;
				Map item = list.get(index);
				CalendarActivity.this.id = (Integer) item.get("ID");
				CalendarActivity.this.calendarId = (String) item.get(
						"CALENDAR_ID");
				new AlertDialog.Builder(CalendarActivity.this)
						.setTitle("删除确认")
						.setMessage("您确认要删除该日程吗？")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface di,
											int i) {
										new DeleteRemoteTask().execute("");
									}
								}).setNegativeButton("取消", null).show();
			}
			// Returning false leaves the long press unconsumed.
			return false;
		}
	};

	/***
	 * 异步同步
	 * 
	 */
	private class SyncRemoteTask extends AsyncTask<String, Integer, Boolean> {
		/**
		 * Carries the failure text from doInBackground to onPostExecute; it is left empty on
		 * success.
		 */
		private String msg = "";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Stores the dialog in the shared progressDialog field, which onPostExecute and
			// onDestroy dismiss.
			progressDialog = CustomProgressDialog.show(CalendarActivity.this,
					"", "数据同步中,请稍候...", true);
		}

		@Override
		protected Boolean doInBackground(String... params) {
			try {
				// Runs on the background thread; a null response falls back to a fixed message,
				// and on an exception its message, which may be null, is shown instead.
				resInfo = client.syncCalendar(CalendarActivity.this);
				// 结果不为空且成功码为0
				if (resInfo != null && resInfo.getSuccess() == 0) {
					return true;
				} else {
					msg = resInfo == null ? "数据同步失败!" : resInfo.getMsg();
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
				// 重新加载日历列表
				if (result == true) {
					// Clears cached schedules so the calendar redraws from the synced data, then
					// sets the agent button from CAN_AGENT's current value.
					CalendarHelper.schedules.clear();// 更新界面样式
					mPopView.findViewById(R.id.btn_agent).setVisibility(CalendarHelper.CAN_AGENT == true ? View.VISIBLE : View.INVISIBLE);
					// After a successful sync the screen always returns to today, whatever day was
					// selected.
					mCalendarLayout.toToday();
					reloadList(TimeHelper.getCurrentDate());
				} else {
					showToast(activity, msg, Constants.TOAST_TYPE.INFO, 0);
				}
			} catch (Exception e) {
				e.printStackTrace();
				showToast(activity, e.getMessage(), Constants.TOAST_TYPE.ALERT,
						0);
			} finally {
				// Dismissed in finally so the dialog closes even if the reload throws.
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
			}
		}
	}

	/***
	 * 异步删除
	 * 
	 */
	private class DeleteRemoteTask extends AsyncTask<String, Integer, Boolean> {
		private String msg = "";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = CustomProgressDialog.show(CalendarActivity.this,
					"", "数据删除中,请稍候...", true);
		}

		@Override
		protected Boolean doInBackground(String... params) {
			try {
				// Deletes the schedule whose calendarId the long-press listener stored; success
				// follows the same null check and code-0 rule as the sync.
				resInfo = client.delete(calendarId);
				// 结果不为空且成功码为0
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
				// Both outcomes show msg as an info toast.
				if (result == true) {
					showToast(activity, msg, Constants.TOAST_TYPE.INFO, 0);
				} else {
					showToast(activity, msg, Constants.TOAST_TYPE.INFO, 0);
				}
			} catch (Exception e) {
				e.printStackTrace();
				showToast(activity, e.getMessage(), Constants.TOAST_TYPE.ALERT,
						0);
			} finally {
				// As in the sync task, the finally block closes the dialog whatever the outcome.
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
			}
		}
	}

}
