/*
 * Shows a paged, pull-to-refresh list of work plans filtered by three string codes. listType and
 * subType come from two bottom pop-up menus, and planType comes from a row of radio buttons kept
 * in step with a ViewPager of pre-inflated pages. Choosing a button moves the indicator and the
 * pager, and getListView points the shared list and no-data views at that page's widgets.
 * updataLayout then resets paging and starts GetWorkplanListAsync, which fetches one page through
 * WorkplanClient off the main thread and fills workplanList on the main thread. The paging fields
 * pageNum, pageNextNum, mPullOrUp and TOTAL_PAGE are shared by the refresh listener, the task and
 * the reset paths, and results from the view and add screens move the pager back to the category
 * they report.
 */
package com.bribetor.androidnma.activity.workplan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bribetor.androidnma.activity.BaseActivity;
import com.bribetor.androidnma.activity.R;
import com.bribetor.androidnma.activity.mission.ImageChangeInterface;
import com.bribetor.androidnma.adapter.WorkplanListAdapter;
import com.bribetor.androidnma.client.WorkplanClient;
import com.bribetor.androidnma.domain.WorkplanListInfo;
import com.bribetor.components.CustomProgressDialog;
import com.bribetor.components.popmenu.OnPopMenuClickListener;
import com.bribetor.components.popmenu.PopMenu;
import com.bribetor.components.popmenu.PopMenuWindow;
import com.bribetor.ioop.bcs.agreement.pojo.ResponseObject;
import com.bribetor.util.Constants;
import com.bribetor.util.StringHelper;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Radio changes are handled by the activity itself, which iniListener registers as the RadioGroup
 * listener.
 */
public class WorkplanListActivity extends BaseActivity implements
		RadioGroup.OnCheckedChangeListener {

	/**
	 * First filter sent to getPlanList; it defaults to "00A", the left menu sets "00A" and the
	 * right menu sets "00B".
	 */
	private String listType;// 列表类别
	/**
	 * Second filter; the values 00A to 00E choose the title shown by updataLayout, and each loaded
	 * row is stamped with the value.
	 */
	private String subType;// 子类别
	/**
	 * Keyword sent with every load; only search sets it, and clearnSearch empties it, so any
	 * reload through updataLayout drops the keyword.
	 */
	private String searchWord = "";// 查询关键字
	/**
	 * Counts requests since search or updataLayout last set it to 0; doInBackground raises it
	 * before each request, so 1 marks the first response of a fresh list.
	 */
	private int TOTAL_PAGE = 0;

	private WorkplanClient workplanClient = new WorkplanClient();
	/**
	 * The adapter is built over this same list, so clearing it and calling notifyDataSetChanged
	 * empties the screen at once.
	 */
	private List<WorkplanListInfo> workplanList = new ArrayList<WorkplanListInfo>();
	private ListView listView;
	/**
	 * Rebuilt on the first load and on pull-down loads, and only notified on pull-up loads.
	 */
	private WorkplanListAdapter adapter;
	/**
	 * Request code for the plan view screen, matched in onActivityResult.
	 */
	private int WORKPLAN_VIEW = 1008;
	/**
	 * Request code for the add screen, matched in onActivityResult.
	 */
	private int WORKPLAN_ADD = 1011;
	private ImageView bottomLeftImageView; // 底部左侧下拉按钮
	private LinearLayout bottomLeftLL; // 底部左侧下拉按钮
	private TextView bottomLeftTV; // 底部左侧下拉按钮
	private ImageView bottomRightImageView; // 底部右侧下拉按钮
	private LinearLayout bottomRightLL; // 底部右侧下拉按钮
	private TextView bottomRightTV; // 底部右侧下拉按钮
	private boolean bIfRefreshDraft = false;
	private String saveState = "";
	private ImageButton searchClean;
	private TextView btnStartSearch;
	private EditText searchEdit;
	private ImageButton searchImageBtn;
	private Button topBtnOpt;
	private String msg;
	/**
	 * When true, the next load shows a progress dialog and clears the flag; onPageSelected sets it
	 * again, while pull-to-refresh loads leave it false and run without the dialog.
	 */
	private boolean isDisplayLoadding = true;

	/**
	 * Category sent to the server: "" is the all category, and "0" to "5" belong to radio buttons
	 * 2 to 7. Radio button N also matches pager page N.
	 */
	private String planType;// 计划类别
	/**
	 * Category reported back by the view or add screen; onActivityResult restyles the radio button
	 * only when it equals planType.
	 */
	private String orignalType;// 跳转前的计划类别
	// RadioGroup
	private RadioGroup mRadioGroup;
	private RadioButton mRadioButton1;
	private RadioButton mRadioButton2;
	private RadioButton mRadioButton3;
	private RadioButton mRadioButton4;
	private RadioButton mRadioButton5;
	private RadioButton mRadioButton6;
	private RadioButton mRadioButton7;

	/**
	 * Indicator image that is slid under the checked radio button.
	 */
	private ImageView mImageView;
	/**
	 * Scrollable row holding the radio buttons, scrolled after each change so the checked one
	 * stays in view.
	 */
	private HorizontalScrollView mHorizontalScrollView;

	// ViewPager
	private ViewPager mViewPager;
	/**
	 * Nine pages: index 0 and 8 hold the same empty layout and serve as edges that onPageSelected
	 * redirects away from, and pages 1 to 7 each hold one list.
	 */
	private ArrayList<View> mViews;

	/**
	 * Offset of the indicator before the current change; onCheckedChanged animates from it to the
	 * new button's dimension and then stores the new offset.
	 */
	private float mCurrentCheckedRadioLeft;// 当前单选按钮的x坐标
	/**
	 * Load direction: "00A" for a first load or a pull from the top, and "00B" for a pull from the
	 * bottom that appends the next page.
	 */
	private String mPullOrUp = "00A";// 上拉或下拉，默认为下拉
	/**
	 * API level parsed from Build.VERSION.SDK; below 14 the bottom icons get explicit 30 by 30
	 * bounds instead of their intrinsic size.
	 */
	int sysVersion;

	/**
	 * Order matters here. iniListener must register the RadioGroup listener, and iniVariable must
	 * build mViews and the pager adapter, before mRadioButton2 is checked. That check runs
	 * onCheckedChanged, which reads mViews, moves the pager and starts the first load, for the day
	 * category.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature has to be requested before setContentView, or Android rejects it.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE); // 设置为无标题
		this.setContentView(R.layout.workplan_list);
		// Keeps the keyboard closed on entry even though the search box is on screen.
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		activity = this;

		sysVersion = Integer.parseInt(Build.VERSION.SDK); // 获取API版本

		/**
		 * 初始化整个布局
		 */
		this.init();

		/**
		 * 注册监听事件
		 */
		this.iniListener();

		/**
		 * 给变量赋值
		 */
		this.iniVariable();

		// 默认为当日计划
		mRadioButton2.setChecked(true);
		// Page 2 is the day page that matches the button just checked.
		mViewPager.setCurrentItem(2);

		// Seeds the indicator offset from the checked day button, so the next slide starts from
		// there.
		mCurrentCheckedRadioLeft = getCurrentCheckedRadioLeft();
	}

	/**
	 * 初始化布局文件
	 */
	private void init() {

		// Starts with the sent title, and updataLayout replaces it from subType on every reload.
		this.initCommonTopBar("已发送");

		// Missing extras fall back to listType and subType "00A" and planType "", the all
		// category; onCreate then switches planType to the day category by checking its button.
		listType = getIntent().getStringExtra("listType") == null ? "00A"
				: getIntent().getStringExtra("listType");
		subType = getIntent().getStringExtra("subType") == null ? "00A"
				: getIntent().getStringExtra("subType");
		planType = getIntent().getStringExtra("planType") == null ? ""
				: getIntent().getStringExtra("planType");

		bottomLeftImageView = (ImageView) this
				.findViewById(R.id.workplan_list_bottom_left_img);
		bottomLeftLL = (LinearLayout) this
				.findViewById(R.id.workplan_list_bottom_left_ll);
		bottomLeftTV = (TextView) this
				.findViewById(R.id.workplan_list_bottom_left_btn);

		bottomRightImageView = (ImageView) this
				.findViewById(R.id.workplan_list_bottom_right_img);
		bottomRightLL = (LinearLayout) this
				.findViewById(R.id.workplan_list_bottom_right_ll);
		bottomRightTV = (TextView) this
				.findViewById(R.id.workplan_list_bottom_right_btn);

		// RadioGroup
		mRadioGroup = (RadioGroup) this.findViewById(R.id.radioGroup);
		mRadioButton1 = (RadioButton) this
				.findViewById(R.id.workplan_list_txt_all);
		mRadioButton2 = (RadioButton) this
				.findViewById(R.id.workplan_list_txt_day);
		mRadioButton3 = (RadioButton) this
				.findViewById(R.id.workplan_list_txt_week);
		mRadioButton4 = (RadioButton) this
				.findViewById(R.id.workplan_list_txt_month);
		mRadioButton5 = (RadioButton) this
				.findViewById(R.id.workplan_list_txt_ji);
		mRadioButton6 = (RadioButton) this
				.findViewById(R.id.workplan_list_txt_year);
		mRadioButton7 = (RadioButton) this
				.findViewById(R.id.workplan_list_txt_other);
		mImageView = (ImageView) this.findViewById(R.id.img1);
		mHorizontalScrollView = (HorizontalScrollView) this
				.findViewById(R.id.workplan_list_horizontalscrollview);

		mViewPager = (ViewPager) findViewById(R.id.pager);

		// The top-right button is used to add a new plan.
		commonTopOptBtn.setVisibility(View.VISIBLE);
		setBtnRight(R.drawable.report_add_normal);
		// On press the icon turns pressed, and WorkplanAddActivity opens with an empty plan id and
		// the current planType as both planType and orignalType. On release the normal icon
		// returns. Returning false leaves the event to the button's own touch handling.
		commonTopOptBtn.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				switch (action) {
				case MotionEvent.ACTION_DOWN:
					setBtnRight(R.drawable.report_add_pressed);
					intent = new Intent(WorkplanListActivity.this,
							WorkplanAddActivity.class);
					intent.putExtra("workplanId", "");
					intent.putExtra("planType", planType);
					intent.putExtra("subType", "");
					intent.putExtra("orignalType", planType);
					startActivityForResult(intent, WORKPLAN_ADD);
					break;
				case MotionEvent.ACTION_UP:
					setBtnRight(R.drawable.report_add_normal);
					break;
				}
				return false;
			}

		});

		searchEdit = (EditText) this.findViewById(R.id.common_search_et);
		searchEdit.setHint("请输入计划标题");
		searchClean = (ImageButton) this
				.findViewById(R.id.common_search_clear_ib);
		btnStartSearch = (TextView) this.findViewById(R.id.common_search_tv);
		searchClean.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				clearnSearch();
			}
		});

		btnStartSearch.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				search();
			}
		});

		// The search and clear buttons are shown only while the box holds text, so emptying it in
		// clearnSearch hides both again.
		searchEdit.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			public void afterTextChanged(Editable s) {
				int len = s.length();
				if (len == 0) {
					btnStartSearch.setVisibility(View.GONE);
					searchClean.setVisibility(View.GONE);
				} else {
					btnStartSearch.setVisibility(View.VISIBLE);
					searchClean.setVisibility(View.VISIBLE);
				}
			}
		});

		// Both bottom menus are wired before updateBottomUI draws their starting icons.
		this.initLeftPopMenuBtn();
		this.initRightPopMenuBtn();
		
		// Type 0 sets both bottom buttons to their normal icons.
		this.updateBottomUI(0);
	}

	/**
	 * 查询工作计划数据
	 */
	private void search() {
		// A blank keyword only shows a toast. Otherwise the keyboard is hidden and the list and
		// paging are reset, then one load runs with the new searchWord.
		searchWord = searchEdit.getText().toString().trim();
		if (StringHelper.isBlank(searchWord)) {
			this.showToast(activity, "请输入查询关键字!", Constants.TOAST_TYPE.INFO,
					0);
		} else {
			InputMethodManager imm = (InputMethodManager) searchEdit
					.getContext().getSystemService(
							Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
			// With no rows, TOTAL_PAGE 0, pageNum "1", mPullOrUp "00A" and pageNextNum "", the
			// task treats the response as a new first page and builds a new adapter for it.
			workplanList.clear();
			if (null != adapter) {
				adapter.notifyDataSetChanged();
			}
			TOTAL_PAGE = 0;
			pageNum = "1";
			mPullOrUp = "00A";
			pageNextNum = "";
			new GetWorkplanListAsync().execute("");
		}
	}

	/**
	 * Empties the box, which also hides the search buttons through the text watcher, and clears
	 * the keyword that later loads would send.
	 */
	public void clearnSearch() {
		searchEdit.setText("");
		searchWord = "";
	}

	/**
	 * 初始化变量
	 */
	private void iniVariable() {
		// 当前视图数据源
		mViews = new ArrayList<View>();
		// Page order must match the radio buttons, because page N from 1 to 7 is the list for
		// button N. onCheckedChanged reads it through mViews.get(N), and onPageSelected relies on
		// the same numbering.
		mViews.add(getLayoutInflater().inflate(R.layout.workplan_null, null));
		mViews.add(getLayoutInflater().inflate(R.layout.workplan_all, null));
		mViews.add(getLayoutInflater().inflate(R.layout.workplan_day, null));
		mViews.add(getLayoutInflater().inflate(R.layout.workplan_week, null));
		mViews.add(getLayoutInflater().inflate(R.layout.workplan_month, null));
		mViews.add(getLayoutInflater().inflate(R.layout.workplan_ji, null));
		mViews.add(getLayoutInflater().inflate(R.layout.workplan_year, null));
		mViews.add(getLayoutInflater().inflate(R.layout.workplan_other, null));
		mViews.add(getLayoutInflater().inflate(R.layout.workplan_null, null));
		// The adapter serves these same View objects, so a page's list keeps its widgets between
		// visits.
		mViewPager.setAdapter(new MyPagerAdapter());
	}

	/**
	 * 
	 * 函数介绍：点击单选按钮，改变字体颜色
	 * 
	 * @param int
	 *            type 选中按钮
	 * @return 无返回值
	 */
	public void setRadioButtonTextColor(int type) {
		// Resets all seven buttons to grey text and unchecked, then makes only the button numbered
		// type (1 to 7) blue and checked. Any other type leaves none checked, and
		// getCurrentCheckedRadioLeft then returns 0.
		mRadioButton1.setTextColor(Color.rgb(84, 85, 87));
		mRadioButton2.setTextColor(Color.rgb(84, 85, 87));
		mRadioButton3.setTextColor(Color.rgb(84, 85, 87));
		mRadioButton4.setTextColor(Color.rgb(84, 85, 87));
		mRadioButton5.setTextColor(Color.rgb(84, 85, 87));
		mRadioButton6.setTextColor(Color.rgb(84, 85, 87));
		mRadioButton7.setTextColor(Color.rgb(84, 85, 87));
		mRadioButton1.setChecked(false);
		mRadioButton2.setChecked(false);
		mRadioButton3.setChecked(false);
		mRadioButton4.setChecked(false);
		mRadioButton5.setChecked(false);
		mRadioButton6.setChecked(false);
		mRadioButton7.setChecked(false);
		switch (type) {
		case 1:
			mRadioButton1.setTextColor(Color.rgb(2, 94, 165));
			mRadioButton1.setChecked(true);
			break;
		case 2:
			mRadioButton2.setTextColor(Color.rgb(2, 94, 165));
			mRadioButton2.setChecked(true);
			break;
		case 3:
			mRadioButton3.setTextColor(Color.rgb(2, 94, 165));
			mRadioButton3.setChecked(true);
			break;
		case 4:
			mRadioButton4.setTextColor(Color.rgb(2, 94, 165));
			mRadioButton4.setChecked(true);
			break;
		case 5:
			mRadioButton5.setTextColor(Color.rgb(2, 94, 165));
			mRadioButton5.setChecked(true);
			break;
		case 6:
			mRadioButton6.setTextColor(Color.rgb(2, 94, 165));
			mRadioButton6.setChecked(true);
			break;
		case 7:
			mRadioButton7.setTextColor(Color.rgb(2, 94, 165));
			mRadioButton7.setChecked(true);
			break;
		default:
			break;
		}
	}

	/**
	 * Every branch handles one button the same way: slide the indicator to that button's rdo
	 * dimension, show pager page N, set planType, bind and load that page's list through
	 * getListView, then restyle the buttons. An id outside the seven changes only the offset and
	 * the scroll below.
	 */
	@Override
	public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
		TranslateAnimation animation;
		// Fill-after keeps the indicator at its end position once the 80 ms slide ends, because
		// the image view itself is not moved.
		AnimationSet animationSet = new AnimationSet(true);
		Log.i("zj", "checkedid=" + checkedId);
		if (checkedId == R.id.workplan_list_txt_all) {
			// 图片位移动画
			animation = new TranslateAnimation(mCurrentCheckedRadioLeft,
					getResources().getDimension(R.dimen.rdo1), 0f, 0f);
			animationSet.addAnimation(animation);
			animationSet.setFillBefore(false);
			animationSet.setFillAfter(true);
			animationSet.setDuration(80);
			
			mImageView.startAnimation(animationSet);
			mViewPager.setCurrentItem(1);
			// planType must be set before getListView, because its updataLayout sends planType to
			// the server.
			planType = "";
			getListView(mViews.get(1));
			setRadioButtonTextColor(1);
		} else if (checkedId == R.id.workplan_list_txt_day) {
			animation = new TranslateAnimation(mCurrentCheckedRadioLeft,
					getResources().getDimension(R.dimen.rdo2), 0f, 0f);
			animationSet.addAnimation(animation);
			animationSet.setFillBefore(false);
			animationSet.setFillAfter(true);
			animationSet.setDuration(80);
			mImageView.startAnimation(animationSet);
			mViewPager.setCurrentItem(2);
			planType = "0";
			getListView(mViews.get(2));
			setRadioButtonTextColor(2);
		} else if (checkedId == R.id.workplan_list_txt_week) {
			animation = new TranslateAnimation(mCurrentCheckedRadioLeft,
					getResources().getDimension(R.dimen.rdo3), 0f, 0f);
			animationSet.addAnimation(animation);
			animationSet.setFillBefore(false);
			animationSet.setFillAfter(true);
			animationSet.setDuration(80);
			mImageView.startAnimation(animationSet);
			mViewPager.setCurrentItem(3);
			planType = "1";
			getListView(mViews.get(3));
			setRadioButtonTextColor(3);
		} else if (checkedId == R.id.workplan_list_txt_month) {
			animation = new TranslateAnimation(mCurrentCheckedRadioLeft,
					getResources().getDimension(R.dimen.rdo4), 0f, 0f);
			animationSet.addAnimation(animation);
			animationSet.setFillBefore(false);
			animationSet.setFillAfter(true);
			animationSet.setDuration(80);
			mImageView.startAnimation(animationSet);
			mViewPager.setCurrentItem(4);
			planType = "2";
			getListView(mViews.get(4));
			setRadioButtonTextColor(4);
		} else if (checkedId == R.id.workplan_list_txt_ji) {
			animation = new TranslateAnimation(mCurrentCheckedRadioLeft,
					getResources().getDimension(R.dimen.rdo5), 0f, 0f);
			animationSet.addAnimation(animation);
			animationSet.setFillBefore(false);
			animationSet.setFillAfter(true);
			animationSet.setDuration(80);
			mImageView.startAnimation(animationSet);
			mViewPager.setCurrentItem(5);
			planType = "3";
			getListView(mViews.get(5));
			setRadioButtonTextColor(5);
		} else if (checkedId == R.id.workplan_list_txt_year) {
			animation = new TranslateAnimation(mCurrentCheckedRadioLeft,
					getResources().getDimension(R.dimen.rdo6), 0f, 0f);
			animationSet.addAnimation(animation);
			animationSet.setFillBefore(false);
			animationSet.setFillAfter(true);
			animationSet.setDuration(80);
			mImageView.startAnimation(animationSet);
			mViewPager.setCurrentItem(6);
			planType = "4";
			getListView(mViews.get(6));
			setRadioButtonTextColor(6);
		} else if (checkedId == R.id.workplan_list_txt_other) {
			animation = new TranslateAnimation(mCurrentCheckedRadioLeft,
					getResources().getDimension(R.dimen.rdo7), 0f, 0f);
			animationSet.addAnimation(animation);
			animationSet.setFillBefore(false);
			animationSet.setFillAfter(true);
			animationSet.setDuration(80);
			mImageView.startAnimation(animationSet);
			mViewPager.setCurrentItem(7);
			planType = "5";
			getListView(mViews.get(7));
			setRadioButtonTextColor(7);
		}
		// Read after setRadioButtonTextColor has checked the new button, so it returns that
		// button's offset.
		mCurrentCheckedRadioLeft = getCurrentCheckedRadioLeft();

		// 水平滚动条位置
		Log.i("zj", "getCurrentCheckedRadioLeft="
				+ getCurrentCheckedRadioLeft());
		Log.i("zj",
				"getDimension=" + getResources().getDimension(R.dimen.rdo2));
		// Scrolls the button row to the checked offset minus the rdo2 offset. For example, offsets
		// of 300 and 60 pixels scroll to x 240, and the day button itself scrolls to x 0.
		mHorizontalScrollView.smoothScrollTo((int) mCurrentCheckedRadioLeft
				- (int) getResources().getDimension(R.dimen.rdo2), 0);
	}

	// 刷新页面
	private boolean updataLayout() {
		// Reloads the current category from page one. It empties the rows, sets TOTAL_PAGE to 0,
		// pageNum to "1" and mPullOrUp to "00A", drops the keyword, sets the title from subType
		// and starts one load. A null filter skips the reload, the result is true in every case,
		// and pageNextNum keeps its previous value.
		if (null == planType || null == listType || null == subType) {
			return true;
		}
		workplanList.clear();
		if (null != adapter) {
			adapter.notifyDataSetChanged();
		}
		TOTAL_PAGE = 0;
		pageNum = "1";
		mPullOrUp = "00A";

		clearnSearch();
		// A subType other than 00A to 00E leaves the title empty.
		String topTitle = "";
		if (subType.equals("00A")) {// 已发送
			topTitle = "已发送";
		} else if (subType.equals("00B")) {// 草稿箱
			topTitle = "草稿箱";
		} else if (subType.equals("00C")) {// 未审计划
			topTitle = "未审计划";
		} else if (subType.equals("00D")) {// 已审计划
			topTitle = "已审计划";
		} else if (subType.equals("00E")) {// 未提交计划
			topTitle = "未提交计划";
		}
		this.commonTopTitleTV.setText(topTitle);
		new GetWorkplanListAsync().execute("");
		return true;
	}

	/**
	 * 初始化每个Layout的ListView
	 * 
	 * @param view
	 */
	private void getListView(View view) {
		// Points the shared mPullToRefreshListView and mListViewNoDataLL at the given page's
		// widgets, wires the refresh and item-click listeners, and then reloads through
		// updataLayout. A null view returns early. A planType outside "" and "0" to "5" keeps
		// whichever list was bound before.
		if (view == null) {
			return;
		}
		if (null != planType && planType.equals("")) {// 全部
			mPullToRefreshListView = (PullToRefreshListView) view
					.findViewById(R.id.pull_to_refresh_listview);
			mListViewNoDataLL = (LinearLayout) view
					.findViewById(R.id.listview_nodata);
			// The no-data view starts hidden and is set as the empty view; onPostExecute shows it
			// when no rows remain.
			mListViewNoDataLL.setVisibility(View.GONE);
			mPullToRefreshListView.setEmptyView(mListViewNoDataLL);
		} else if (null != planType && planType.equals("0")) {// 日
			mPullToRefreshListView = (PullToRefreshListView) view
					.findViewById(R.id.pull_to_refresh_listview);
			mListViewNoDataLL = (LinearLayout) view
					.findViewById(R.id.listview_nodata);
			mListViewNoDataLL.setVisibility(View.GONE);
			mPullToRefreshListView.setEmptyView(mListViewNoDataLL);
		} else if (null != planType && planType.equals("1")) {// 周
			mPullToRefreshListView = (PullToRefreshListView) view
					.findViewById(R.id.pull_to_refresh_listview);
			mListViewNoDataLL = (LinearLayout) view
					.findViewById(R.id.listview_nodata);
			mListViewNoDataLL.setVisibility(View.GONE);
			mPullToRefreshListView.setEmptyView(mListViewNoDataLL);
		} else if (null != planType && planType.equals("2")) {// 月
			mPullToRefreshListView = (PullToRefreshListView) view
					.findViewById(R.id.pull_to_refresh_listview);
			mListViewNoDataLL = (LinearLayout) view
					.findViewById(R.id.listview_nodata);
			mListViewNoDataLL.setVisibility(View.GONE);
			mPullToRefreshListView.setEmptyView(mListViewNoDataLL);
		} else if (null != planType && planType.equals("3")) {// 季
			mPullToRefreshListView = (PullToRefreshListView) view
					.findViewById(R.id.pull_to_refresh_listview);
			mListViewNoDataLL = (LinearLayout) view
					.findViewById(R.id.listview_nodata);
			mListViewNoDataLL.setVisibility(View.GONE);
			mPullToRefreshListView.setEmptyView(mListViewNoDataLL);
		} else if (null != planType && planType.equals("4")) {// 年
			mPullToRefreshListView = (PullToRefreshListView) view
					.findViewById(R.id.pull_to_refresh_listview);
			mListViewNoDataLL = (LinearLayout) view
					.findViewById(R.id.listview_nodata);
			mListViewNoDataLL.setVisibility(View.GONE);
			mPullToRefreshListView.setEmptyView(mListViewNoDataLL);
		} else if (null != planType && planType.equals("5")) {// 其他
			mPullToRefreshListView = (PullToRefreshListView) view
					.findViewById(R.id.pull_to_refresh_listview);
			mListViewNoDataLL = (LinearLayout) view
					.findViewById(R.id.listview_nodata);
			mListViewNoDataLL.setVisibility(View.GONE);
			mPullToRefreshListView.setEmptyView(mListViewNoDataLL);
		}

		// BOTH allows a pull from the top and from the bottom; onPostExecute narrows it to the top
		// only once NEXT_PAGE comes back empty.
		mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);

		// 设置PullRefreshListView下拉刷新和上拉加载时的提示
		ILoadingLayout startLabels = mPullToRefreshListView
				.getLoadingLayoutProxy(true, false);
		ILoadingLayout endLabels = mPullToRefreshListView
				.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel("上拉加载更多...");// 刚上拉时，显示的提示
		startLabels.setPullLabel("下拉刷新...");// 刚下拉时，显示的提示

		mPullToRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// 更新显示的label
						String label = DateUtils.formatDateTime(
								getApplicationContext(),
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
								label);

						// A pull from the top reloads page one. Any other mode marks a pull-up,
						// and for that pull-up doInBackground keeps pageNum only while a next page
						// was reported.
						if (mPullToRefreshListView.getCurrentMode().name()
								.equals("PULL_FROM_START")) {
							mPullOrUp = "00A";// 下拉
							pageNum = "1";
						} else {
							mPullOrUp = "00B";// 上拉
						}

						// Do work to refresh the list here.
						new GetWorkplanListAsync().execute();
					}
				});

		mPullToRefreshListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					// position runs one ahead of workplanList, so position 1 opens the first row;
					// a row without a plan id opens nothing.
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// 查看计划详情
						String workplanId = workplanList.get(position - 1)
								.getPlanId();
						if (null != workplanId && !workplanId.equals("")) {
							getWorkplanView(workplanId);
						}
					}
				});

		// The reload runs after the listeners are attached, so its result fills this page's list.
		this.updataLayout();
	}

	/**
	 * 
	 * 函数介绍：打开计划查看页面
	 * 
	 * @param workplanId
	 *            计划id
	 */
	private void getWorkplanView(String workplanId) {
		// Opens the view screen for one plan and passes the filters so its result can carry them
		// back to onActivityResult; planType is sent both as planType and as orignalType.
		if (null != workplanId && !workplanId.equals("")) {
			// 获取表单view
			intent = new Intent(this, WorkplanViewActivity.class);
			bundle = new Bundle();
			bundle.putString("workplanId", workplanId);
			bundle.putString("listType", listType);
			bundle.putString("subType", subType);
			bundle.putString("planType", planType);
			bundle.putString("orignalType", planType);
			intent.putExtras(bundle);
			startActivityForResult(intent, WORKPLAN_VIEW);
		}
	}

	/**
	 * 
	 * 函数介绍：获得当前单选按钮的x坐标
	 * 
	 * @param 无参数
	 * @return currentCheckedRadioLeft 当前单选按钮的x坐标
	 */
	private float getCurrentCheckedRadioLeft() {
		// Returns the rdo dimension of the first checked button, checked in order 1 to 7, or 0
		// when none is checked.
		if (mRadioButton1.isChecked()) {
			Log.i("zj", "currentCheckedRadioLeft=" + getResources()
					.getDimension(R.dimen.rdo1));
			return getResources().getDimension(R.dimen.rdo1);
		} else if (mRadioButton2.isChecked()) {
			Log.i("zj", "currentCheckedRadioLeft=" + getResources()
					.getDimension(R.dimen.rdo2));
			return getResources().getDimension(R.dimen.rdo2);
		} else if (mRadioButton3.isChecked()) {
			Log.i("zj", "currentCheckedRadioLeft=" + getResources()
					.getDimension(R.dimen.rdo3));
			return getResources().getDimension(R.dimen.rdo3);
		} else if (mRadioButton4.isChecked()) {
			Log.i("zj", "currentCheckedRadioLeft=" + getResources()
					.getDimension(R.dimen.rdo4));
			return getResources().getDimension(R.dimen.rdo4);
		} else if (mRadioButton5.isChecked()) {
			Log.i("zj", "currentCheckedRadioLeft=" + getResources()
					.getDimension(R.dimen.rdo5));
			return getResources().getDimension(R.dimen.rdo5);
		} else if (mRadioButton6.isChecked()) {
			Log.i("zj", "currentCheckedRadioLeft=" + getResources()
					.getDimension(R.dimen.rdo6));
			return getResources().getDimension(R.dimen.rdo6);
		} else if (mRadioButton7.isChecked()) {
			Log.i("zj", "currentCheckedRadioLeft=" + getResources()
					.getDimension(R.dimen.rdo7));
			return getResources().getDimension(R.dimen.rdo7);
		}
		return 0;
	}

	/**
	 * 注册监听事件
	 */
	private void iniListener() {
		// RadioGroup
		mRadioGroup.setOnCheckedChangeListener(this);
		// ViewPager
		mViewPager.setOnPageChangeListener(new MyPagerOnPageChangeListener());
	}

	/*
	 * 初始化底部信息
	 * 类型 0：进入页面初始化，其他值根据数值改变底部图片
	 */
	private void updateBottomUI(int type) {
		// Type 0 sets both bottom buttons to their normal icons, type 1 shows the right one
		// pressed, and other values change nothing. The only call in this class passes 0.
		switch (type) {
		case 0:
			// setCompoundDrawables draws with the bounds already set on the drawable, so this path
			// sets 30 by 30 pixels; the other path sizes the drawable from its intrinsic bounds.
			if (sysVersion < 14) {
				Drawable leftDrawable = getResources().getDrawable(
						R.drawable.r_p_bottom_right_normal);
				leftDrawable.setBounds(0, 0, 30, 30);
				bottomLeftTV.setCompoundDrawables(null, leftDrawable, null,
						null);

				Drawable rightDrawable = getResources().getDrawable(
						R.drawable.r_p_bottom_left_normal);
				rightDrawable.setBounds(0, 0, 30, 30);
				bottomRightTV.setCompoundDrawables(null, rightDrawable, null,
						null);
			} else {
				bottomLeftTV.setCompoundDrawablesWithIntrinsicBounds(
						null,
						getResources().getDrawable(
								R.drawable.r_p_bottom_right_normal), null, null);
				bottomRightTV.setCompoundDrawablesWithIntrinsicBounds(
						null,
						getResources().getDrawable(
								R.drawable.r_p_bottom_left_normal), null, null);
			}

			break;
		case 1:
			if (sysVersion < 14) {
				getResources().getDrawable(R.drawable.r_p_bottom_right_normal)
						.setBounds(0, 0, 30, 30);
				bottomLeftTV.setCompoundDrawables(
						null,
						getResources().getDrawable(
								R.drawable.r_p_bottom_right_normal), null,
						null);
				Drawable rightDrawable = getResources().getDrawable(
						R.drawable.r_p_bottom_left_pressed);
				rightDrawable.setBounds(0, 0, 30, 30);
				bottomRightTV.setCompoundDrawables(null, rightDrawable, null,
						null);
			} else {
				bottomLeftTV.setCompoundDrawablesWithIntrinsicBounds(
						null,
						getResources().getDrawable(
								R.drawable.r_p_bottom_right_normal), null, null);
				bottomRightTV
						.setCompoundDrawablesWithIntrinsicBounds(
								null,
								getResources().getDrawable(
										R.drawable.r_p_bottom_left_pressed),
								null, null);
			}
			break;
		}
	}

	/**
	 * 底部左侧下拉按钮
	 */
	private void initLeftPopMenuBtn() {
		// Each tap builds a new two-item menu, 1 for sent and 2 for drafts, anchored to the
		// button, then switches the button and its arrow image to pressed;
		// leftImageChangeInterface switches them back.
		bottomLeftTV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				List<PopMenu> list = new ArrayList<PopMenu>();

				list.add(new PopMenu(Integer.valueOf(1), "已　发　送",
						Integer.valueOf(R.drawable.report_send_normal)));
				list.add(new PopMenu(Integer.valueOf(2), "草　稿　箱",
						Integer.valueOf(R.drawable.r_p_dra_normal)));
				PopMenuWindow pmw = new PopMenuWindow(v, list,
						leftMenuClickListener, "topleft",
						leftImageChangeInterface);

				pmw.showAtLocationOwn(v, Gravity.BOTTOM | Gravity.LEFT, 5,
						v.getHeight() + 5);

				if (sysVersion < 14) {
					Drawable leftDrawable = getResources().getDrawable(
							R.drawable.r_p_bottom_right_pressed);
					leftDrawable.setBounds(0, 0, 30, 30);
					bottomLeftTV.setCompoundDrawables(null, leftDrawable, null,
							null);
				} else {
					bottomLeftTV
							.setCompoundDrawablesWithIntrinsicBounds(
									null,
									getResources().getDrawable(
											R.drawable.r_p_bottom_right_pressed),
									null, null);
				}
				bottomLeftImageView
						.setBackgroundResource(R.drawable.common_r_p_pressed);

			}
		});
		// The arrow image forwards taps to the text button, so both open the same menu.
		bottomLeftImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				bottomLeftTV.performClick();
			}
		});
	}

	/**
	 * 工作计划过滤弹出菜单点击监听
	 */
	private OnPopMenuClickListener leftMenuClickListener = new OnPopMenuClickListener() {

		@Override
		public void onClick(View anchorView, Object object) {
			// Both items set listType "00A" and hide the all button. If the all category is
			// current, checking the day button reloads through onCheckedChanged; otherwise
			// updataLayout reloads the current category with the new subType.
			PopMenu menu = (PopMenu) object;

			listType = "00A";
			switch ((Integer) menu.getId()) {
			case 1:// 已发送
				subType = "00A";
				mRadioButton1.setVisibility(View.GONE);

				// planType "" is the all category, whose button was just hidden, so the list moves
				// to the day category "0" that matches the button about to be checked.
				if (planType.equals("")) {
					planType = "0";
					mRadioButton2.setChecked(true);
				} else {
					updataLayout();
				}

				break;
			case 2:// 草稿箱
				subType = "00B";
				mRadioButton1.setVisibility(View.GONE);

				if (planType.equals("")) {
					planType = "0";
					mRadioButton2.setChecked(true);
				} else {
					updataLayout();
				}

				break;

			}
		}
	};

	/**
	 * 按键图标切换接口(左侧菜单)
	 */
	private ImageChangeInterface leftImageChangeInterface = new ImageChangeInterface() {

		// Passed to PopMenuWindow; restores the normal left icon and arrow background that the
		// button's onClick set to pressed.
		@Override
		public void changeImage() {
			if (sysVersion < 14) {
				Drawable leftDrawable = getResources().getDrawable(
						R.drawable.r_p_bottom_right_normal);
				leftDrawable.setBounds(0, 0, 30, 30);
				bottomLeftTV.setCompoundDrawables(null, leftDrawable, null,
						null);
			} else {
				bottomLeftTV
						.setCompoundDrawablesWithIntrinsicBounds(
								null,
								getResources().getDrawable(
										R.drawable.r_p_bottom_right_normal),
								null, null);
			}
			bottomLeftImageView
					.setBackgroundResource(R.drawable.common_r_p_normal);
		}
	};

	/**
	 * 底部右侧下拉按钮
	 */
	private void initRightPopMenuBtn() {
		// Works like the left menu with three items: 1 not reviewed, 2 reviewed and 3 not
		// submitted, anchored at the bottom right.
		bottomRightTV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				List<PopMenu> list = new ArrayList<PopMenu>();
				list.add(new PopMenu(Integer.valueOf(1), "未 审 计 划",
						Integer.valueOf(R.drawable.report_unaudit_normal)));
				list.add(new PopMenu(Integer.valueOf(2), "已 审 计 划",
						Integer.valueOf(R.drawable.report_audited_norma)));
				list.add(new PopMenu(Integer.valueOf(3), "未提交计划",
						Integer.valueOf(R.drawable.report_unaudit_normal)));
				PopMenuWindow pmw = new PopMenuWindow(v, list,
						rightMenuClickListener, "topleft",
						rightImageChangeInterface);
				pmw.showAtLocationOwn(v, Gravity.BOTTOM | Gravity.RIGHT, 5,
						v.getHeight() + 5);

				if (sysVersion < 14) {
					Drawable rightDrawable = getResources().getDrawable(
							R.drawable.r_p_bottom_left_pressed);
					rightDrawable.setBounds(0, 0, 30, 30);
					bottomRightTV.setCompoundDrawables(null, rightDrawable,
							null, null);
				} else {
					bottomRightTV
							.setCompoundDrawablesWithIntrinsicBounds(
									null,
									getResources().getDrawable(
											R.drawable.r_p_bottom_left_pressed),
									null, null);
				}
				bottomRightImageView
						.setBackgroundResource(R.drawable.common_r_p_pressed);

			}
		});
		// The arrow image forwards taps to the text button, so both open the same menu.
		bottomRightImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				bottomRightTV.performClick();
			}
		});
	}

	/**
	 * 审核计划过滤弹出菜单点击监听(右侧菜单)
	 */
	private OnPopMenuClickListener rightMenuClickListener = new OnPopMenuClickListener() {

		@Override
		public void onClick(View anchorView, Object object) {
			// Every item sets listType "00B". Items 1 and 2 set subType 00C or 00D, show the all
			// button and reload at once. Item 3 sets 00E and behaves like the left menu, leaving
			// the all category for day.
			PopMenu menu = (PopMenu) object;

			listType = "00B";
			switch ((Integer) menu.getId()) {
			case 1:// 未审计划
				subType = "00C";
				mRadioButton1.setVisibility(View.VISIBLE);
				updataLayout();
				break;
			case 2:// 已审计划
				subType = "00D";
				mRadioButton1.setVisibility(View.VISIBLE);
				updataLayout();
				break;
			case 3:// 未提交计划
				// updataLayout later sets this same title for subType 00E.
				commonTopTitleTV.setText("未提交计划");
				subType = "00E";
				mRadioButton1.setVisibility(View.GONE);
				if (planType.equals("")) {
					planType = "0";
					mRadioButton2.setChecked(true);
				} else {
					updataLayout();
				}
				break;
			}
		}
	};

	/**
	 * 按键图标切换接口(右侧菜单)
	 */
	private ImageChangeInterface rightImageChangeInterface = new ImageChangeInterface() {

		// Passed to PopMenuWindow; restores the normal right icon and arrow background that the
		// button's onClick set to pressed.
		@Override
		public void changeImage() {
			if (sysVersion < 14) {
				Drawable rightDrawable = getResources().getDrawable(
						R.drawable.r_p_bottom_left_normal);
				rightDrawable.setBounds(0, 0, 30, 30);
				bottomRightTV
						.setCompoundDrawables(null, rightDrawable, null, null);
			} else {
				bottomRightTV
						.setCompoundDrawablesWithIntrinsicBounds(
								null,
								getResources().getDrawable(
										R.drawable.r_p_bottom_left_normal),
								null, null);
			}
			bottomRightImageView
					.setBackgroundResource(R.drawable.common_r_p_normal);
		}
	};

	/**
	 * 获取工作计划列表
	 */
	private class GetWorkplanListAsync extends
			AsyncTask<String, Integer, Boolean> {

		// This load's own reply and failure text: a load started meanwhile must not replace them
		// before onPostExecute reads them.
		private ResponseObject resInfo;
		private String msg;

		/**
		 * Runs on the main thread before the request. It hides the no-data view and, only when
		 * isDisplayLoadding is set, closes any earlier dialog and shows a new one.
		 */
		protected void onPreExecute() {
			mListViewNoDataLL.setVisibility(View.GONE);
			if (isDisplayLoadding) {
				// 正在获取数据
				if (null != progressDialog) {
					progressDialog.dismiss();
				}
				progressDialog = CustomProgressDialog.show(activity, "",
						"正在获取数据,请稍候...", true);
				isDisplayLoadding = false;
			}
		}

		/**
		 * Runs off the main thread. A first load or pull-down asks for page "1", and a pull-up
		 * asks for the pageNum left by the last success, or "1" when pageNextNum is empty. For
		 * example, after a first load that left pageNum "2" and pageNextNum "2", a pull-up asks
		 * for page 2. The result is true only when a response exists and its success code is 0.
		 */
		protected Boolean doInBackground(String... strs) {
			TOTAL_PAGE++;
			// 向服务端发起请求
			resInfo = null;
			msg = null;
			try {
				if (mPullOrUp.equals("00B")) {// 上拉
					if (pageNextNum.equals("")) {// 最后一页数据
						pageNum = "1";
					}
				} else {
					pageNum = "1";
				}
				resInfo = workplanClient.getPlanList(listType, subType,
						planType, searchWord, pageNum);
				if (resInfo == null) {
					return false;
				} else if (resInfo.getSuccess() == 0) {// 成功
					return true;
				}
				return false;
			} catch (Exception e) {
				e.printStackTrace();
				// msg is only assigned when the request throws. It is cleared at the start of each
				// request, so a null response or a non-zero success code leaves it empty.
				msg = "获取列表失败！";
				return false;
			}
		}

		// 后执行
		protected void onPostExecute(Boolean result) {
			// Runs on the main thread with the value from doInBackground, and reads the resInfo
			// and msg this task stored.
			super.onPostExecute(result);

			try {
				if (result) {

					// Every successful load sends the REFRESH_APP_VIEW broadcast before the rows
					// are read.
					Intent broadIntent = new Intent(
							"com.bribetor.REFRESH_APP_VIEW");
					WorkplanListActivity.this.sendBroadcast(broadIntent);

					// The rows come back as maps under PLAN_LIST, and the page after them under
					// NEXT_PAGE.
					List<Map<String, String>> list = resInfo
							.getList("PLAN_LIST");
					pageNextNum = resInfo.getString("NEXT_PAGE");
					// After a successful response, pageNum stays the page just loaded for a pull-up
					// and is "1" otherwise. It is then raised by one below if rows came back. Example:
					// a pull-down whose response has NEXT_PAGE "2" and some rows leaves
					// pageNextNum "2" and pageNum "2".
					if (!mPullOrUp.equals("00B")) {
						pageNum = "1";
					}
					/**
					 * 初始化分页时设置分页信息
					 */
					if (pageNextNum.equals("")) {// 最后一页数据
						// An empty NEXT_PAGE marks the last page, so pulling from the bottom stays
						// off until a later response reports a next page.
						mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
					} else {
						mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
					}
					// A null list, or an empty one while pageNum is "1", counts as no data: the
					// rows are cleared and the no-data view is shown. An empty list on a later
					// pull-up page takes the other branch, raises pageNum and adds no rows.
					if (list == null
							|| (list.size() == 0 && pageNum.equals("1"))) {
						// 提示无数据
						if (StringHelper.isNotBlank(searchWord)) {
							mListViewNoDataLL.setVisibility(View.VISIBLE);
						} else {
							mListViewNoDataLL.setVisibility(View.VISIBLE);
						}
						// 清空老数据
						workplanList.clear();
						if (StringHelper.isNotBlank("")) {
							showToast(activity, "", Constants.TOAST_TYPE.INFO,
									0);
						}
					} else {

						pageNum = String.valueOf(Integer.parseInt(pageNum) + 1);

						// 清空老数据 (a pull-up appends the next page)
						if (!mPullOrUp.equals("00B")) {
							workplanList.clear();
						}

						// Every field is copied from the row map by key. PY_COUNT and PY_READ_COUNT go through
						// String.valueOf, so a missing key becomes the text "null".
						for (Map<String, String> map : list) {
							WorkplanListInfo workplanListInfo = new WorkplanListInfo();
							workplanListInfo.setPlanId(map.get("PLAN_ID"));
							workplanListInfo.setPlanTitle(map.get("PLAN_TITLE"));
							workplanListInfo.setPlanType(map.get("PLAN_TYPE"));
							workplanListInfo.setCreaterName(map
									.get("CREATER_NAME"));
							workplanListInfo.setDeadLine(map.get("DEAD_LINE"));
							workplanListInfo.setNotSubCount(map
									.get("NOT_SUB_COUNT"));
							workplanListInfo.setPyCount(String.valueOf(map
									.get("PY_COUNT")));// 评阅数量
							workplanListInfo.setPyReadCount(String.valueOf(map
									.get("PY_READ_COUNT")));// 已阅数量
							workplanListInfo.setSubTime(map.get("SUB_TIME"));
							workplanListInfo.setSubCount(map.get("SUB_COUNT"));
							workplanListInfo.setSubType(subType);
							workplanList.add(workplanListInfo);
						}

						// TOTAL_PAGE is 1 only on the first request after search or updataLayout
						// reset it to 0. So each category switch builds a fresh adapter and
						// attaches it to the list view just chosen in getListView. Pull-down
						// loads also build a fresh adapter, and pull-up loads only notify the
						// existing adapter.
						if (TOTAL_PAGE == 1 || !mPullOrUp.equals("00B")) {
							adapter = new WorkplanListAdapter(activity,
									workplanList);
							mPullToRefreshListView.setAdapter(adapter);
						} else {
							adapter.notifyDataSetChanged();
						}
					}
				} else {
					// 失败
					if ((null != msg) && !msg.equals("")) {
						// Failure text is chosen in order: the message from a thrown request, then
						// the server's own msg, then a fixed text.
						showToast(activity, msg, Constants.TOAST_TYPE.INFO, 0);
					} else if ((null != resInfo)
							&& StringHelper.isNotBlank(resInfo.getMsg())) {
						showToast(activity, resInfo.getMsg(),
								Constants.TOAST_TYPE.INFO, 0);
					} else {
						showToast(activity, "获取数据失败！",
								Constants.TOAST_TYPE.INFO, 0);
					}
				}
			} catch (Exception e) {
				// Any exception while reading the response or building rows ends in the generic
				// failure toast, and rows already added stay in workplanList.
				e.printStackTrace();
				showToast(activity, "获取数据失败！", Constants.TOAST_TYPE.INFO, 0);
			} finally {
				// Runs after success, failure or an exception. It closes the dialog, shows the
				// no-data view whenever workplanList is empty, and ends the refresh animation so
				// the list accepts the next pull.
				if (null != progressDialog) {
					progressDialog.dismiss();
				}
				if (workplanList.size() == 0)
					mListViewNoDataLL.setVisibility(View.VISIBLE);

				if (mPullToRefreshListView != null) {
					mPullToRefreshListView.onRefreshComplete();
				}
			}
		}
	}

	/**
	 * Only RESULT_OK is handled. Both request codes read the filters the child screen returns and
	 * move the pager to the page for the returned planType: "" goes to page 1 and "0" to "5" go to
	 * pages 2 to 7. Any other planType moves nothing, and a page change runs onPageSelected, which
	 * clicks the matching button.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == WORKPLAN_VIEW) {
				listType = data.getStringExtra("listType");
				subType = data.getStringExtra("subType");
				planType = data.getStringExtra("planType");
				orignalType = data.getStringExtra("orignalType");
				// A missing saveState becomes "" here, unlike the add branch, which reads it as
				// given.
				saveState = data.getStringExtra("saveState") == null ? ""
						: data.getStringExtra("saveState");
				bIfRefreshDraft = true;

				if (planType.equals("")) {
					mViewPager.setCurrentItem(1);
					// The button is restyled and checked only when the child reports the same
					// category it was opened with.
					if (orignalType.equals(planType)) { // 如果之前的视图列表为当前类型
						setRadioButtonTextColor(1);
					}
				} else if (planType.equals("0")) {
					mViewPager.setCurrentItem(2);
					if (orignalType.equals(planType)) { // 如果之前的视图列表为当前类型
						setRadioButtonTextColor(2);
					}
				} else if (planType.equals("1")) {
					mViewPager.setCurrentItem(3);
					if (orignalType.equals(planType)) { // 如果之前的视图列表为当前类型
						setRadioButtonTextColor(3);
					}
				} else if (planType.equals("2")) {
					mViewPager.setCurrentItem(4);
					if (orignalType.equals(planType)) { // 如果之前的视图列表为当前类型
						setRadioButtonTextColor(4);
					}
				} else if (planType.equals("3")) {
					mViewPager.setCurrentItem(5);
					if (orignalType.equals(planType)) { // 如果之前的视图列表为当前类型
						setRadioButtonTextColor(5);
					}
				} else if (planType.equals("4")) {
					mViewPager.setCurrentItem(6);
					if (orignalType.equals(planType)) { // 如果之前的视图列表为当前类型
						setRadioButtonTextColor(6);
					}
				} else if (planType.equals("5")) {
					mViewPager.setCurrentItem(7);
					if (orignalType.equals(planType)) { // 如果之前的视图列表为当前类型
						setRadioButtonTextColor(7);
					}
				}

			} else if (requestCode == WORKPLAN_ADD) {
				listType = data.getStringExtra("listType");
				subType = data.getStringExtra("subType");
				planType = data.getStringExtra("planType");
				orignalType = data.getStringExtra("orignalType");
				saveState = data.getStringExtra("saveState");
				// A saveState of "00A" files the new plan under sent, and any other value files it
				// under drafts; this overrides the subType the add screen returned.
				if (saveState.equals("00A")) {
					subType = "00A";
				} else {
					subType = "00B";
				}

				if (planType.equals("")) {
					mViewPager.setCurrentItem(1);
					if (orignalType.equals(planType)) { // 如果之前的视图列表为当前类型
						setRadioButtonTextColor(1);
					}
				} else if (planType.equals("0")) {
					mViewPager.setCurrentItem(2);
					if (orignalType.equals(planType)) { // 如果之前的视图列表为当前类型
						setRadioButtonTextColor(2);
					}
				} else if (planType.equals("1")) {
					mViewPager.setCurrentItem(3);
					if (orignalType.equals(planType)) { // 如果之前的视图列表为当前类型
						setRadioButtonTextColor(3);
					}
				} else if (planType.equals("2")) {
					mViewPager.setCurrentItem(4);
					if (orignalType.equals(planType)) { // 如果之前的视图列表为当前类型
						setRadioButtonTextColor(4);
					}
				} else if (planType.equals("3")) {
					mViewPager.setCurrentItem(5);
					if (orignalType.equals(planType)) { // 如果之前的视图列表为当前类型
						setRadioButtonTextColor(5);
					}
				} else if (planType.equals("4")) {
					mViewPager.setCurrentItem(6);
					if (orignalType.equals(planType)) { // 如果之前的视图列表为当前类型
						setRadioButtonTextColor(6);
					}
				} else if (planType.equals("5")) {
					mViewPager.setCurrentItem(7);
					if (orignalType.equals(planType)) { // 如果之前的视图列表为当前类型
						setRadioButtonTextColor(7);
					}
				}

			}
		}
	}

	/*************************************
	 * ViewPager Adapter
	 * 
	 ************************************/
	private class MyPagerAdapter extends PagerAdapter {

		@Override
		public void finishUpdate(View v) {

		}

		@Override
		public int getCount() {
			// One page per prebuilt view, nine in all.
			return mViews.size();
		}

		/**
		 * Adds the prebuilt view to the pager and returns that same view as the page key, which
		 * isViewFromObject compares by identity.
		 */
		@Override
		public Object instantiateItem(View v, int index) {
			((ViewPager) v).addView(mViews.get(index));
			return mViews.get(index);
		}

		@Override
		public boolean isViewFromObject(View v, Object arg1) {
			return v == arg1;
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {

		}

		/**
		 * No pager state is saved, so restoreState has nothing to read back.
		 */
		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View v) {

		}

		/**
		 * Removes the view from the pager but keeps it in mViews, so instantiateItem can add the
		 * same view later.
		 */
		@Override
		public void destroyItem(View v, int index, Object obj) {
			((ViewPager) v).removeView(mViews.get(index));
		}

	}

	/***********************************
	 * ViewPager OnPageChangeListener Handler: 继承OnPageChangeListener，用于事件处理
	 **********************************/
	private class MyPagerOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		/**
		 * Reached when the user swipes or code calls setCurrentItem. Page 0 redirects to page 1
		 * when the all button is visible and to page 2 otherwise, and page 8 redirects to page 7.
		 * Page 1 stays only for subTypes 00C and 00D and otherwise redirects to page 2. Pages 2 to
		 * 7 click their radio button so onCheckedChanged loads that category, and they set
		 * isDisplayLoadding so that load shows the dialog.
		 */
		@Override
		public void onPageSelected(int index) {
			if (index == 0) {
				if (mRadioButton1.getVisibility() == View.GONE) {// 全部不显示时，切换到日计划
					mViewPager.setCurrentItem(2);
				} else {
					mViewPager.setCurrentItem(1);
				}
			} else if (index == 1) {
				isDisplayLoadding = true;
				if (subType.equals("00C") || subType.equals("00D")) {
					mRadioButton1.performClick();
				} else {
					mViewPager.setCurrentItem(2);
				}
			} else if (index == 2) {
				isDisplayLoadding = true;
				mRadioButton2.performClick();
			} else if (index == 3) {
				isDisplayLoadding = true;
				mRadioButton3.performClick();
			} else if (index == 4) {
				isDisplayLoadding = true;
				mRadioButton4.performClick();
			} else if (index == 5) {
				isDisplayLoadding = true;
				mRadioButton5.performClick();
			} else if (index == 6) {
				isDisplayLoadding = true;
				mRadioButton6.performClick();
			} else if (index == 7) {
				isDisplayLoadding = true;
				mRadioButton7.performClick();
			} else if (index == 8) {
				isDisplayLoadding = true;
				mViewPager.setCurrentItem(7);
			}
		}

	}

	private void updateViews() {

	}

}
