/*
 * Shows shake check records in two modes, switched by a pair of top buttons: a monthly list of
 * daily rows, and a day timeline of single records with time and address. The mode string
 * strGetDataType and the two search-date strings decide which ShakeClient call GetPersonSignAsync
 * makes and which of its two rendering paths runs afterwards. Every reload goes through a new
 * GetPersonSignAsync: bottomBtnPressed switches mode, the search dialog and date picker change the
 * date, and pull-to-refresh repeats the current query. Tapping a monthly row opens that day's
 * timeline, and Back from there returns to the monthly list.
 */
package com.bribetor.androidnma.activity.shake;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.DatePickerDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bribetor.androidnma.activity.BaseActivity;
import com.bribetor.androidnma.activity.R;
import com.bribetor.androidnma.adapter.AttendenceAdapter;
import com.bribetor.androidnma.client.ShakeClient;
import com.bribetor.components.CustomProgressDialog;
import com.bribetor.util.Constants;
import com.bribetor.util.StringHelper;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Uses fields not declared here (activity, resInfo, progressDialog, pageNextNum,
 * mPullToRefreshListView, mListViewNoDataLL), which come from BaseActivity; GetPersonSignAsync
 * reads or writes several of them as shared state.
 */
public class ShakeToSignListActivity extends BaseActivity {

	private TextView detailTimeTextView;
	private TextView detailTimeTextView222;
	/** 摇一摇 中间横线 */
	public TextView app_shake_middle_line_ll;
	/** 摇到数据 横列 */
	public LinearLayout shake_desc_LL;
	/** 摇到注释 虚线 */
	public TextView shake_desc_lin_view;
	/** 摇到月份 */
	public TextView shake_month;
	/** 摇到 天 */
	public TextView shake_day;
	/** 摇到 时间 */
	public TextView shake_time;
	/** 摇到 地址 */
	public TextView shake_location;
	/** 摇一摇 列表小圆点 */
	public LinearLayout shake_LL;
	/** 摇一摇 竖线 */
	private TextView shake_verticalTv;
	/** 签到列表区域 */
	private LinearLayout shakeRefresh;
	/** 摇一摇记录容器 */
	private LinearLayout shakeSub;
	/** 摇一摇 无数据显示 */
	private LinearLayout shake_sign_nodata;
	/** 摇一摇记录滚动区域 */
	private ScrollView scrollView;
	/**
	 * Container made visible only in the timeline mode and hidden in the monthly mode, alongside
	 * scrollView.
	 */
	private FrameLayout mFrameLayout;
	/** 签到 */
	private Button btSign;
	/** 考勤 */
	private Button btAddtendace;
	/** 查询框标题 */
	private TextView titleTextView;
	/**
	 * Date field of the search dialog, bound again each time the dialog is built, so
	 * updateEditText only has a target after the dialog has been opened at least once.
	 */
	private EditText searchDateEditText;
	private ImageView mStateImageView;
	private TextView detailTypeTextView;
	private TextView detailDesTextView;
	private String msg;
	private AttendenceAdapter attendenceAdapter;
	private ImageButton searchDateImageButton;
	private Button topBtnOpt;
	private Button searchButton2;
	/**
	 * Rows currently shown, shared by both modes: SIGN_DATE and the four M_/A_ keys for the
	 * monthly adapter, or INFO_TIME and INFO_ADDRESS for the timeline; cleared before each mode
	 * switch or search so old rows are not shown under the new mode.
	 */
	private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	/**
	 * Month format for searchSignDate; with a four-digit year, plain string comparison of two such
	 * strings matches calendar order, which the search check depends on.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM");
	/**
	 * Day format for searchAttendanceDate, for checking typed dates and for parsing SIGN_DATE in
	 * dayForWeek.
	 */
	private SimpleDateFormat format =new SimpleDateFormat("yyyy-MM-dd");
	private ShakeClient client = new ShakeClient();
	/**
	 * Search dialog currently shown; the search button dismisses it only when the chosen date is
	 * not in the future.
	 */
	private AlertDialog dialog;
	private Builder builder;
	/** 处理时间 */
	private String searchSignDate;
	/**
	 * Day sent to getSignList in the timeline mode; bottomBtnPressed(1) resets it to today unless
	 * a monthly row supplied it.
	 */
	private String searchAttendanceDate;
	/** 传递值 */
	private String strGetDataType = "attendance";
	/** 标识 */
	private Boolean bifFormSignList = false;
	/** 打气筒 */
	private LayoutInflater inflater;
	/**
	 * Raw rows of the last successful response; its size decides in onPostExecute whether the
	 * no-data view is attached to the pull-to-refresh list.
	 */
	List<Map<String, String>> listResult = new ArrayList<Map<String, String>>();
	/*** 用于判断考勤和签到按钮状态 */
	private boolean isAddance = false;
	/** 用于判断是否从签到行点击进入 */
	private boolean isfromAddtence = false;
	/** 用于判断是否重新刷新显示Loadding框 */
	private boolean isDisplayLoadding = false;
	/**
	 * Holds the date picked in the picker; setDate resets it to now before each picker opens.
	 */
	Calendar calendar;
	/**
	 * Latest date picker dialog; CustomerDatePickerDialog sets this field's title rather than its
	 * own.
	 */
	DatePickerDialog mDialog;
	
	/**
	 * 时间 监听
	 */
	private OnClickListener clickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			setDate();
		}
	};

	// 设置日期的回调方法
	DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker datePicker, int year, int month,
				int dayOfMonth) {
			// 在TextView中显示日期
			calendar.set(Calendar.YEAR, year);
			calendar.set(Calendar.MONTH, month);
			calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			// Copies the picked date into the search date and text field that match the current
			// mode.
			updateEditText();
		}

	};

	/**
	 * 获取签到/考勤数据
	 */
	private class GetPersonSignAsync extends AsyncTask<String, Integer, Boolean> {

		@Override
		protected void onPreExecute() {
			// Runs on the calling thread before the background work, so the no-data view must
			// already be looked up when execute is called.
			mListViewNoDataLL.setVisibility(View.GONE);
			// The loading dialog appears only when a search or mode switch has set this flag; the
			// flag is then cleared, so a later pull-to-refresh runs without it.
			if (isDisplayLoadding) {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				progressDialog = CustomProgressDialog.show(activity, "", "正在获取数据,请稍候...", true);
				isDisplayLoadding = false;
			}
		}

		@Override
		protected Boolean doInBackground(String... params) {
			try {
				// The mode string picks the call: "sign" fetches getShakeList by month, anything
				// else fetches getSignList by day.
				if (strGetDataType.equals("sign")) {
					resInfo = client.getShakeList(searchSignDate);
				} else {
					resInfo = client.getSignList(searchAttendanceDate);
				}
				// A response counts as success only when getSuccess() is 0; otherwise false leads
				// onPostExecute to the failure toast.
				if (resInfo == null || resInfo.getSuccess() != 0) {// 获取数据失败
					return false;
				}
			} catch (Exception e) {
				e.printStackTrace();
				msg = "获取个人签到数据失败!";
				return false;
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			try {
				if (result) {
					// Monthly mode: shows the pull-to-refresh list and hides the timeline scroll
					// area, vertical line, no-data view and frame.
					if (strGetDataType.equals("sign")) {
						scrollView.setVisibility(View.GONE);
						shake_verticalTv.setVisibility(View.GONE);
						shake_sign_nodata.setVisibility(View.GONE);
						shakeRefresh.setVisibility(View.VISIBLE);
						mPullToRefreshListView.setVisibility(View.VISIBLE);
						mFrameLayout.setVisibility(View.GONE);
						listResult = resInfo.getList("SHAKETOSIGN_LIST");
						list.clear();
						for (Map<String, String> m : listResult) {
							Map<String, Object> map = new HashMap<String, Object>();
							GregorianCalendar gc = new GregorianCalendar();
							// A missing SIGN_DATE becomes an empty string, which format.parse in
							// dayForWeek rejects, sending the whole batch to the catch block
							// below.
							String sighDate = m.get("SIGN_DATE") == null ? ""
									: m.get("SIGN_DATE").toString();
							// The label puts the date first, then two spaces and the weekday, so
							// the row click can recover the date with substring(0, 10).
							map.put("SIGN_DATE", sighDate + "  "
									+ dayForWeek(sighDate));
							map.put("M_SIGNESC_IN", m.get("M_SIGNESC_IN"));
							map.put("M_SIGNESC_OUT", m.get("M_SIGNESC_OUT"));
							map.put("A_SIGNESC_IN", m.get("A_SIGNESC_IN"));
							map.put("A_SIGNESC_OUT", m.get("A_SIGNESC_OUT"));
							list.add(map);
						}
						// A new adapter is built on every load instead of reusing the old one.
						attendenceAdapter = new AttendenceAdapter(activity, list);
						mPullToRefreshListView.setAdapter(attendenceAdapter);
					}else {
						// Timeline mode: the old monthly adapter is told the shared list is now
						// empty before the list is refilled with timeline rows, and the scroll
						// area replaces the pull-to-refresh list.
						list.clear();
						if (attendenceAdapter != null) {
							attendenceAdapter.notifyDataSetChanged();
						}
						shakeRefresh.setVisibility(View.GONE);
						scrollView.setVisibility(View.VISIBLE);
						shake_verticalTv.setVisibility(View.VISIBLE);
						mPullToRefreshListView.setVisibility(View.GONE);
						mFrameLayout.setVisibility(View.VISIBLE);
						listResult = resInfo.getList("SHAKETOINFO_LIST");
						for (Map<String, String> m : listResult) {
							Map<String, Object> map = new HashMap<String, Object>();
							map.put("INFO_TIME", m.get("INFO_TIME"));
							map.put("INFO_ADDRESS", m.get("INFO_ADDRESS"));		
							list.add(map);
						}
						updateUI();
					}				
				} else {
					// Covers a false result, whether from a non-zero success code or an exception
					// in the call.
					showToast(activity, "获取数据失败!", Constants.TOAST_TYPE.INFO, 0);
				}
			} catch (Exception e) {
				e.printStackTrace();
				showToast(activity, "获取数据失败!", Constants.TOAST_TYPE.INFO, 0);
			} finally {
				// Runs on success and failure alike, so the loading dialog and the refresh spinner
				// are released in both cases.
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				mPullToRefreshListView.onRefreshComplete();
				// An empty response attaches the no-data view as the list's empty view.
				if (listResult.size() < 1) {
					mPullToRefreshListView.setEmptyView(mListViewNoDataLL);
				}
				// An empty pageNextNum limits the list to pulling from the top; any other value
				// also allows pulling from the bottom.
				if (pageNextNum.equals("")) {
					mPullToRefreshListView.setMode(Mode.PULL_FROM_START);
				} else {
					mPullToRefreshListView.setMode(Mode.BOTH);
				}
			}
		}

		// 处理摇一摇的结果
		private void updateUI() {
			// Rebuilds the timeline from scratch each time, so rows from the previous load never
			// remain.
			shakeSub.removeAllViews();
			if (list.size() > 0) {
				// Draws list.size() + 1 rows: row 0 is a header with the month and day of the
				// first record, and each row i after it shows record i - 1; with three records,
				// four rows are added.
				for (int i = 0; i < list.size() + 1; i++) {
					View dstView = inflater.inflate(R.layout.shake_sign_fllows,
							null);
					// These public fields are overwritten for every inflated row, so afterwards
					// they point into the last row added.
					shake_LL = (LinearLayout) dstView
							.findViewById(R.id.shake_ll);
					shake_month = (TextView) dstView
							.findViewById(R.id.shake_month);
					shake_day = (TextView) dstView.findViewById(R.id.shake_day);
					shake_time = (TextView) dstView
							.findViewById(R.id.shake_time);
					shake_location = (TextView) dstView
							.findViewById(R.id.shake_location);
					shake_desc_LL = (LinearLayout) dstView
							.findViewById(R.id.shake_desc_ll);
					shake_desc_lin_view = (TextView) dstView
							.findViewById(R.id.shake_desc_lin_view);
					app_shake_middle_line_ll = (TextView) dstView
							.findViewById(R.id.app_shake_middle_line_ll);
					shake_sign_nodata.setVisibility(View.GONE);
					if (i == 0) {
						// Reads INFO_TIME as starting with a yyyy-MM-dd date: characters 0 to 6
						// give year and month, 8 and 9 the day.
						String time = list.get(i).get("INFO_TIME")
								.toString().substring(0, 7);
						String timeDay = list.get(i).get("INFO_TIME")
								.toString().substring(8, 10);
						shake_LL.setVisibility(View.VISIBLE);
						shake_month.setText(time);
						shake_day.setText(timeDay);
						// The header shows only the dot and date; description, dotted line and
						// middle line are hidden.
						shake_desc_LL.setVisibility(View.GONE);
						shake_desc_lin_view.setVisibility(View.GONE);
						app_shake_middle_line_ll.setVisibility(View.GONE);
						shakeSub.addView(dstView);
					} else {
						String time = list.get(i - 1).get("INFO_TIME").toString()
								.substring(0, 7);
						String timeDay = list.get(i - 1).get("INFO_TIME")
								.toString().substring(8, 10);
						// Everything from index 10 on, the part after the date, is shown as the
						// time, including any separator that follows the date.
						String timeMinute = list.get(i - 1).get("INFO_TIME")
								.toString().substring(10,
										list.get(i - 1).get("INFO_TIME").toString().length());
						shake_month.setText(time);
						shake_day.setText(timeDay);
						shake_time.setText(timeMinute);
						shake_location.setText(list.get(i - 1).get("INFO_ADDRESS")
								.toString());
						shake_desc_LL.setVisibility(View.VISIBLE);
						shake_desc_lin_view.setVisibility(View.VISIBLE);

						shakeSub.addView(dstView);
					}
				}
			} else {
				// No records: hide the vertical line and show the no-data view.
				list.clear();
				shake_verticalTv.setVisibility(View.GONE);
				shake_sign_nodata.setVisibility(View.VISIBLE);
			}
		}
		
		/*
		* 根据日期取得星期几
		*/
		public String dayForWeek(String pTime) throws Exception {
			// Uses the default calendar, so the weekday follows the device time zone; throws if
			// pTime does not parse as yyyy-MM-dd.
			Calendar c = Calendar.getInstance();
			c.setTime(format.parse(pTime));
			int dayForWeek = 0;
			// Calendar numbers Sunday 1 and Monday 2; this maps them to Monday 1 through Sunday 7,
			// so a DAY_OF_WEEK of 4 becomes 3 and gives the third label.
			if (c.get(Calendar.DAY_OF_WEEK) == 1) {
				dayForWeek = 7;
			} else {
				dayForWeek = c.get(Calendar.DAY_OF_WEEK) - 1;
			}
			switch (dayForWeek) {
				case 1:
					return "星期一";
				case 2:
					return "星期二";
				case 3:
					return "星期三";
				case 4:
					return "星期四";
				case 5:
					return "星期五";
				case 6:
					return "星期六";
				case 7:
					return "星期日";
			}
			// Reached only for a value outside 1 to 7, which the mapping above does not produce.
			return "星期一";
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.shake_to_sign_list_layout);
		activity = this;
		// An intent extra can ask for the loading dialog on the first load.
		isDisplayLoadding = this.getIntent().getBooleanExtra("isDisplayLoadding", false);
		// Both list views must be found before init, since init starts the first load and
		// onPreExecute touches the no-data view at once.
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_to_refresh_listview);
		mListViewNoDataLL = (LinearLayout) findViewById(R.id.listview_nodata);
		init();
		final ILoadingLayout startLabels = mPullToRefreshListView
				.getLoadingLayoutProxy(true, false);
		final ILoadingLayout endLabels = mPullToRefreshListView
				.getLoadingLayoutProxy(false, true);
		// The end proxy gets the bottom-pull text and the start proxy the top-pull text.
		endLabels.setPullLabel("上拉刷新...");
		startLabels.setPullLabel("松手刷新...");
		mPullToRefreshListView
				.setOnRefreshListener(new OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						String label = DateUtils.formatDateTime(
								getApplicationContext(),
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
								label);
						// A pull repeats the current mode's query with the stored date.
						new GetPersonSignAsync().execute("");
					}
				});
		
		mPullToRefreshListView
			    .setOnItemClickListener(new AdapterView.OnItemClickListener() {
			        @Override
			        public void onItemClick(AdapterView<?> parent, View view,
			        						int position, long id) {
			        	// Rows open a day only in the monthly mode, the only mode that sets
			        	// isAddance.
			        	if(isAddance){
			            		// position - 1 treats list position 1 as the first entry of list.
			            		if(StringHelper.isNotBlank(list.get(position - 1).get("SIGN_DATE").toString())){
			            			// The first ten characters of the label are the yyyy-MM-dd
			            			// date, which becomes the timeline's day; isfromAddtence stops
			            			// bottomBtnPressed(1) from resetting it to today.
			            			searchAttendanceDate = list.get(position - 1).get("SIGN_DATE").toString().toString().substring(0,10);
			            			isfromAddtence = true;
			            		}
			            		// Marks the timeline as opened from the monthly list so Back
			            		// returns there with the same month.
			            		bifFormSignList = true;
			            		isAddance = false;
			            		bottomBtnPressed(1);
			        	}
			        }
			    });
	}

	/**
	 * 初始化控件函数
	 */
	private void init() {

		shakeSub = (LinearLayout) findViewById(R.id.shake_sub_linerLayout);
		shakeRefresh = (LinearLayout) findViewById(R.id.shake_list_middle);
		scrollView = (ScrollView) findViewById(R.id.shake_scroll);
		shake_verticalTv = (TextView) findViewById(R.id.app_shake_vertical_ll);
		shake_sign_nodata = (LinearLayout) findViewById(R.id.shake_nodata);
		mFrameLayout = (FrameLayout) findViewById(R.id.shake_fl);

		((Button) findViewById(R.id.common_top_two_panel_top_left_btn)).setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		calendar = Calendar.getInstance(Locale.CHINA);
		// Both queries start from now: the current month for the monthly mode and today for the
		// timeline.
		searchSignDate = sdf.format(new Date());
		searchAttendanceDate  = format.format(new Date());

		inflater = LayoutInflater.from(activity);

		topBtnOpt = (Button) findViewById(R.id.common_top_panel_right_btn);
		topBtnOpt.setVisibility(View.VISIBLE);
		topBtnOpt.setBackgroundResource(R.drawable.common_search_icon);
		topBtnOpt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				View moreIndexDialog = inflater.inflate(
						R.layout.shake_to_sign_search_layout, null);
				titleTextView = (TextView) moreIndexDialog
						.findViewById(R.id.shake_to_sign_search_title);
				TextView searchTimeTextView = (TextView) moreIndexDialog
						.findViewById(R.id.shake_to_sign_search_time);
				titleTextView.setText("签到查询");

				// 设置时间框
				searchDateEditText = (EditText) moreIndexDialog
						.findViewById(R.id.shake_to_sign_search_date);
				// Fills the dialog with the current month or today according to the mode, not with
				// the last searched value.
				if(strGetDataType.equals("sign")){
					searchTimeTextView.setText("查询月份:");
					searchDateEditText.setText(sdf.format(new Date()));
				}else{
					searchTimeTextView.setText("查询日期:");
					searchDateEditText.setText(format.format(new Date()));
				}
				
				searchDateEditText.setOnClickListener(clickListener);
				searchDateImageButton = (ImageButton) moreIndexDialog
						.findViewById(R.id.shake_to_sign_search_btn);
				searchDateImageButton.setOnClickListener(clickListener);
				searchButton2 = (Button) moreIndexDialog
						.findViewById(R.id.shake_to_sign_search);// 搜索函数
				searchButton2.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The typed month is stored first and then compared as a string with the
						// current month; a later month is refused with a toast and the dialog
						// stays open.
						if (strGetDataType.equals("sign")) {
							searchSignDate = searchDateEditText.getText()
									.toString();
							if (searchSignDate.compareTo(sdf.format(new Date())) > 0) {
								showToast(activity, "开始日期不能大于当前月份!",
										Constants.TOAST_TYPE.INFO, 0);
							} else {
								dialog.dismiss();
								list.clear();
								if (attendenceAdapter != null) {
									attendenceAdapter.notifyDataSetChanged();
								}
								isDisplayLoadding = true;
								new GetPersonSignAsync().execute("");
							}
						} else {
							// Day search: the text must parse as yyyy-MM-dd before it replaces
							// searchAttendanceDate; a parse failure returns early with the dialog
							// still open.
							String inputDate = searchDateEditText.getText()
									.toString();
							try {
								format.parse(inputDate);
							} catch (ParseException e1) {
								e1.printStackTrace();
								showToast(activity, "日期格式不正确!", Constants.TOAST_TYPE.INFO, 0);
								return;
							}
							searchAttendanceDate = inputDate;
							// String comparison of two yyyy-MM-dd values orders them by date, so
							// any day after today is refused.
							if (searchAttendanceDate.compareTo(format.format(new Date())) > 0) {
								showToast(activity, "开始日期不能大于当前日期!",Constants.TOAST_TYPE.INFO, 0);
							} else {
								dialog.dismiss();
								list.clear();
								isDisplayLoadding = true;
								new GetPersonSignAsync().execute("");
							}
						}

					}

				});

				// A fresh dialog is built on every tap and stored in dialog, so the search button
				// dismisses the one now shown.
				builder = new AlertDialog.Builder(activity);
				dialog = builder.create();
				dialog.setView(moreIndexDialog, 0, 0, 0, 0);
				dialog.show();
			}
		});
		// The first load runs in the timeline mode with today's date, since strGetDataType starts
		// as "attendance".
		new GetPersonSignAsync().execute("");

		btSign = (Button) findViewById(R.id.common_top_two_panel_left_btn);
		btAddtendace = (Button) findViewById(R.id.common_top_two_panel_right_btn);
		btSign.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				bottomBtnPressed(1);
			}
		});
		btAddtendace.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				bottomBtnPressed(2);
			}
		});
		// Starting state: left button styled as pressed, matching the timeline mode of the first
		// load.
		isAddance = false;
		btSign.setBackgroundResource(R.drawable.common_btn_left_pressed);
		btAddtendace.setBackgroundResource(R.drawable.common_btn_right_normal);
		btSign.setTextColor(getResources().getColor(R.color.white));
		btAddtendace.setTextColor(getResources().getColor(R.color.option_text_color));
		btSign.setText("我的签到");
		btAddtendace.setText("我的考勤");
	}
	
	// ----------------------内部调用方法-----------------------------------//

		/**
		 * 对功能导航栏的按钮响应
		 */
		private void bottomBtnPressed(int buttonId) {
			// Every switch shows the loading dialog for its load.
			isDisplayLoadding = true;
			if (buttonId == 1) {
				isAddance = false;
				btSign.setBackgroundResource(R.drawable.common_btn_left_pressed);
				btAddtendace.setBackgroundResource(R.drawable.common_btn_right_normal);
				btSign.setTextColor(getResources().getColor(R.color.white));
				btAddtendace.setTextColor(getResources().getColor(R.color.option_text_color));
				btSign.setText("我的签到");
				btAddtendace.setText("我的考勤");
				// The left button selects the "attendance" mode, which loads the day timeline.
				strGetDataType = "attendance";
				list.clear();
				// Keeps a day chosen from a monthly row, otherwise returns the timeline to today;
				// the flag is used up here.
				if (!isfromAddtence) {
					searchAttendanceDate = format.format(new Date());
				}
				isfromAddtence = false;
				// Hides the monthly list at once so its rows are not visible while the timeline
				// loads.
				mPullToRefreshListView.setVisibility(View.GONE);
				new GetPersonSignAsync().execute("");
			} else if (buttonId == 2) {
				isAddance = true;
				btSign.setBackgroundResource(R.drawable.common_btn_left_normal);
				btAddtendace.setBackgroundResource(R.drawable.common_btn_right_pressed);
				btSign.setTextColor(getResources().getColor(R.color.option_text_color));
				btAddtendace.setTextColor(getResources().getColor(R.color.white));
				btSign.setText("我的签到");
				btAddtendace.setText("我的考勤");
				// The right button selects the "sign" mode, which loads the monthly list and
				// enables row clicks.
				strGetDataType = "sign";
				list.clear();
				if (attendenceAdapter != null) {
					attendenceAdapter.notifyDataSetChanged();
				}
				// Coming back from a day opened through a monthly row keeps the month searched
				// before, instead of resetting to the current month.
				if (!bifFormSignList) {
					searchSignDate = sdf.format(new Date());
				}

				new GetPersonSignAsync().execute("");
				// The return trip is done, so Back will close the screen from now on.
				bifFormSignList = false;
			}
		}
		
		/**
		 * 返回键
		 */
		@Override
		public void onBackPressed() {
			// Back from a timeline opened by a monthly row returns to the monthly list; otherwise
			// it closes the screen.
			if (bifFormSignList) {
				bottomBtnPressed(2);
			} else {
				activity.finish();
			}

		}

	/**
	 * 以当前系统时间弹出日期选择框
	 */
	private void setDate() {
		// The picker always opens on today, not on the value in the text field.
		calendar = Calendar.getInstance(Locale.CHINA);
		// 帮跟当前时间创建一个DatePickerDialog对象
		mDialog = new CustomerDatePickerDialog(this, dateSetListener,
				calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH));
		mDialog.show();
		// Monthly mode hides the third child of the picker's first inner layout, which the comment
		// calls the day container, so only year and month remain; this depends on the platform's
		// internal picker layout and is skipped if no DatePicker is found.
		if(strGetDataType.equals("sign")){
			// 通过自己的解析器找到DatePicker的day容器
			DatePicker dp = findDatePicker((ViewGroup) mDialog.getWindow()
					.getDecorView());
			if (dp != null) {
				((ViewGroup) ((ViewGroup) dp.getChildAt(0)).getChildAt(0))
						.getChildAt(2).setVisibility(View.GONE);
			}
			// Calendar months start at 0, so 1 is added for the title.
			mDialog.setTitle(calendar.get(Calendar.YEAR) + "年"
					+ (calendar.get(Calendar.MONTH) + 1) + "月");
		}
	}

	/**
	 * 自定义一个DatePickerDialog以用于解决只能显示月份
	 * 
	 */
	class CustomerDatePickerDialog extends DatePickerDialog {
		/**
		 * Adds only the month-title update; the parent keeps the date handling.
		 */
		public CustomerDatePickerDialog(Context context,
				OnDateSetListener callBack, int year, int monthOfYear,
				int dayOfMonth) {
			super(context, callBack, year, monthOfYear, dayOfMonth);
		}

		@Override
		public void onDateChanged(DatePicker view, int year, int month,
				int day) {
			super.onDateChanged(view, year, month, day);
			// Keeps the title in step with the picker in monthly mode, using the same +1 month
			// shift as setDate.
			if(strGetDataType.equals("sign")){
				mDialog.setTitle(year + "年" + (month + 1) + "月");
			}
		}

	}

	/**
	 * 更新时间显示
	 */
	private void updateEditText() {
		// Writes the formatted date into the search date for the mode as well as the text field;
		// the search button reads the field again before querying.
		if(strGetDataType.equals("sign")){
			searchSignDate = sdf.format(calendar.getTime());
			searchDateEditText.setText(searchSignDate);
		}else{
			searchAttendanceDate = format.format(calendar.getTime());
			searchDateEditText.setText(searchAttendanceDate);
		}
		
	}

	/**
	 * 递归查找视图中的DatePicker日期控件
	 * @param group
	 * @return DatePicker
	 */
	private DatePicker findDatePicker(ViewGroup group) {
		// Depth-first search of the view tree; returns the first DatePicker met, or null for a
		// null group or when none is found.
		if (group != null) {
			for (int i = 0, j = group.getChildCount(); i < j; i++) {
				View child = group.getChildAt(i);
				if (child instanceof DatePicker) {
					return (DatePicker) child;
				} else if (child instanceof ViewGroup) {
					DatePicker result = findDatePicker((ViewGroup) child);
					if (result != null)
						return result;
				}
			}
		}
		return null;
	}
}
