/*
 * Shows a paged list of collaboration documents for one of three document types, with tab
 * switching, title search and pull-to-refresh. Each load runs LoadDataTask, which calls
 * CollborateClient.getList with the current type, search title and pageNum, then appends rows to
 * mcolList or replaces them, on the UI thread. updateUI then moves pageNum to the server's
 * NEXT_PAGE value, so pulling up fetches the following page. Pulling down, searching or switching
 * tabs resets pageNum to "1" and replaces the list. Pull-up is turned off once no next page is
 * reported.
 */
package com.bribetor.androidnma.activity.collaborate;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bribetor.androidnma.activity.BaseActivity;
import com.bribetor.androidnma.activity.R;
import com.bribetor.androidnma.adapter.ColAllListAdapter;
import com.bribetor.androidnma.client.CollborateClient;
import com.bribetor.components.CustomProgressDialog;
import com.bribetor.util.Constants;
import com.bribetor.util.Constants.TOAST_TYPE;
import com.bribetor.util.StringHelper;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CollborateAllListActivity extends BaseActivity {
	
	/**
	 * Points at the instance whose initLayout ran last, so other code can reach it; onDestroy
	 * nulls it only while it still refers to the instance being destroyed.
	 */
	public static Activity COL_ALL_LIST_ACTIVITY;
	
	/**
	 * mDocType selects which list getList returns and is changed only by switchList and
	 * initLayout.
	 */
	private String mDocKind,mDocType,mSearchTitle;
	/**
	 * The adapter is built over this same list object, so it is cleared and appended in place
	 * rather than replaced.
	 */
	private List<Map<String,String>> mcolList = new ArrayList<Map<String,String>>();
	private CollborateClient mClient;
	private ColAllListAdapter mAllListAdapter;
	private EditText mSearchEditText;
	private TextView mSearchTV;
	private ImageButton mSearchClearIB;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_collaborate_all_list);
		// Keeps the keyboard hidden on entry even though the screen has a search field.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN); 
		mClient = new CollborateClient();
		activity=this;
		initLayout();
		// 办理后重新打开时显示已办列表
		if (Constants.DOC_TYPE_SENDED.equals(getIntent().getStringExtra("DOC_TYPE"))) {
			// switchList already starts a load through reload, so returning here avoids a second,
			// parallel request.
			switchList(1);
			return;
		}
		// Argument 0 means append: the task keeps the existing rows and adds the fetched page.
		new LoadDataTask().execute(0); 
	}
	
	@Override
	protected void onDestroy() {
		// A newer instance may already have replaced the static reference, and clearing it
		// unconditionally would null out that live instance.
		if (COL_ALL_LIST_ACTIVITY == this) {
			COL_ALL_LIST_ACTIVITY = null;
		}
		super.onDestroy();
	}
	
	/**
	 * Only the very first load and the first load after a tab switch show the blocking dialog;
	 * onPreExecute resets the flag, so searches, refreshes and load-more rely on the list's own
	 * header and footer.
	 */
	private boolean isDisplayLoadding = true;// 判断是否要显示loadding调用LoadDataTask
	
	/**
	 * Runs getList off the UI thread. onPostExecute then fills mcolList and updates the
	 * adapter and the pull mode.
	 */
	private class LoadDataTask extends AsyncTask<Integer, Integer, Boolean> {
		private String msg = "";
		/**
		 * Set only on a successful fetch, so a failed refresh leaves the existing rows on screen.
		 */
		private boolean clearList = false;
		/**
		 * Filled on the background thread and merged into mcolList only in onPostExecute, so the
		 * adapter's list is touched only on the UI thread.
		 */
		private List<Map<String,String>> pageList = new ArrayList<Map<String,String>>();
		protected void onPreExecute() {
			super.onPreExecute();
			mListViewNoDataLL.setVisibility(View.GONE);
			if (isDisplayLoadding) {// 显示loadding
				// Dismisses a dialog left by an earlier task before showing a new one, so two
				// dialogs never stack.
				if(progressDialog != null){
					progressDialog.dismiss();
				}
				progressDialog = CustomProgressDialog.show(CollborateAllListActivity.this, "",
						"数据加载中,请稍候...", true);
				isDisplayLoadding =  false;
			}
		};
		@Override
		protected Boolean doInBackground(Integer... params) {
			try {
				// getList receives an empty string rather than null when no search has been made.
				if (mSearchTitle==null) {
					mSearchTitle = "";
				}
				// pageNum is the page requested; updateUI advances it after each successful load.
				resInfo = mClient.getList("", mDocType, mSearchTitle, pageNum);
				if(resInfo!=null && resInfo.getSuccess() == 0){
					//如果是刷新，先清空之前数据
					clearList = params[0] == -1;
					// Stored for updateUI and for the pull-mode choice in onPostExecute; an empty
					// value means there is no further page.
					pageNextNum = resInfo.getString("NEXT_PAGE");
					pageList.addAll(resInfo.getList("DOC_LIST"));
				}else{
					// A null response and a server failure both end here, and onPostExecute shows
					// the message.
					msg = resInfo != null ? resInfo.getMsg() : "数据加载失败";
					return false;
				}
			} catch (Exception e) {
				e.printStackTrace();
				msg = e.getMessage();
				return false;
			}
			return true;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			try {
				if(result){
					if(clearList){
						mcolList.clear();
					}
					// For a refresh (argument -1) the old rows are dropped first, so page 1
					// replaces them instead of duplicating them.
					mcolList.addAll(pageList);
					//广播刷新应用视图
	            	Intent intent = new Intent("com.bribetor.REFRESH_APP_VIEW");
	            	// Notifies any receiver registered for this action that document data may have
	            	// changed.
	            	sendBroadcast(intent);
					updateUI();
				}else{
					// A message containing a colon is shown from after its first colon and the
					// screen then closes: "x:y" shows "y" and finishes, while "y" alone is only
					// toasted.
					if(msg.contains(":")){
						msg = msg.substring(msg.indexOf(":")+1,msg.length());
						showToast(activity, msg, TOAST_TYPE.INFO, 0);
						finish();
					}else{
						showToast(activity, msg, TOAST_TYPE.INFO, 0);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				showToast(activity, e.getMessage(), TOAST_TYPE.ALERT, 0);
			} finally {
				// Runs on every outcome, so the pull header never stays spinning and the dialog is
				// always closed.
				mPullToRefreshListView.onRefreshComplete();
				if(progressDialog != null){
					progressDialog.dismiss();
				}
				// The empty view appears only once loading is over, since onPreExecute hides it
				// while a request is in flight.
				if (mcolList.size() < 1) {
					mListViewNoDataLL.setVisibility(View.VISIBLE);
				}
				//如果下一页为空，将最小刷新模式设置为PULL_FROM_START
				if(pageNextNum.equals("")){
					// With no next page, pull-up is disabled so load-more cannot request a page
					// that does not exist; any reported page re-enables both directions.
					mPullToRefreshListView.setMode(Mode.PULL_FROM_START);
				}else{
					mPullToRefreshListView.setMode(Mode.BOTH);
				}
			}
		}
	}
	
	private void initLayout(){
		// 初始化标题
		this.initTitle();
		mSearchEditText = (EditText) this.findViewById(R.id.common_search_et);
		// Shows the search and clear buttons only while the field has text; emptying the field
		// hides them again.
		mSearchEditText.addTextChangedListener(new TextWatcher() {
			
			// Text after the latest edit, recorded in onTextChanged, which TextWatcher calls
			// before afterTextChanged.
			CharSequence lastText;

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				lastText = s;
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				if (lastText.length() == 0) {
					mSearchTV.setVisibility(View.GONE);
					mSearchClearIB.setVisibility(View.GONE);
				}else{
					if (mSearchTV.getVisibility()==View.GONE) {
						mSearchTV.setVisibility(View.VISIBLE);
						mSearchClearIB.setVisibility(View.VISIBLE);
					}
				}
			}
		});
		// Assigned after the watcher is registered, which is enough because the watcher fires only
		// on later edits.
		mSearchTV = (TextView) this.findViewById(R.id.common_search_tv);
		mSearchTV.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mSearchEditText.getText().toString().trim().equals("")) {
					showToast(activity, "请输入查询内容!", TOAST_TYPE.INFO, 0);
				}else{
					// The adapter exists whenever the list has rows, because rows are added in the
					// same step that builds it.
					if (mcolList.size()>0) {
						mcolList.clear();
						mAllListAdapter.notifyDataSetChanged();
					}
					mSearchTitle = mSearchEditText.getText().toString().trim();
					// Restarting at page 1 makes updateUI build a fresh adapter, and the -1
					// argument drops any rows that arrive in between.
					pageNum = "1";
					new LoadDataTask().execute(-1); 
					InputMethodManager imm = (InputMethodManager) mSearchEditText.getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
		});
		mSearchClearIB = (ImageButton) this.findViewById(R.id.common_search_clear_ib);
		mSearchClearIB.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing resets only the filter; the list stays as it is until the next search,
				// refresh or tab switch.
				mSearchTitle = "";
				mSearchEditText.setText("");
			}
		});
		//公文类型
		mDocType = Constants.DOC_TYPE_PADDING;
		
        // 获取需要下拉刷新的listview
        mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_to_refresh_listview);
        //设置下拉和上拉刷新
        mPullToRefreshListView.setMode(Mode.BOTH);
        //设置上拉加载更多的label
        ILoadingLayout label = mPullToRefreshListView.getLoadingLayoutProxy(true, false);
        // Separate proxies are needed because the start and end loading layouts carry different
        // labels.
        ILoadingLayout label2 = mPullToRefreshListView.getLoadingLayoutProxy(false, true);
        label2.setPullLabel("上拉加载更多...");
        label.setPullLabel("下拉刷新...");
        // 为listview加载无数据时的视图
		mListViewNoDataLL = (LinearLayout) findViewById(R.id.listview_nodata);
		// The library shows this view when the adapter is empty; it is hidden straight away so it
		// does not appear before the first load finishes.
		mPullToRefreshListView.setEmptyView(mListViewNoDataLL);
		//加载时不显示无数据的view
		mListViewNoDataLL.setVisibility(View.GONE);
        // 设置下拉刷新监听器
        mPullToRefreshListView.setOnRefreshListener(new OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // The last-updated label shows when this pull began, as an abbreviated date and
                // time.
                String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE| DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                //判断是刷新还是加载更多
                if(mPullToRefreshListView.getCurrentMode().name().equals("PULL_FROM_START")){
                	//下拉刷新
                	pageNum="1";
                	// Refresh restarts at page 1 and replaces the rows; the load-more branch keeps
                	// pageNum, which updateUI has already moved to the next page.
                	new LoadDataTask().execute(-1);  
                }else{
                	//上拉加载更多
                	new LoadDataTask().execute(0); 
                }
            }
        });
		
        COL_ALL_LIST_ACTIVITY = this;
	}
	
	
	
	/**
	 * Wires the top bar: the left button closes the screen and the right one opens
	 * CollborateMainActivity. reload calls this again, which resets the right button's drawable
	 * and replaces both listeners.
	 */
	private void initTitle() {
		// 返回按钮
		commonTopBackBtn = (Button) findViewById(R.id.common_top_panel_left_btn);
		commonTopBackBtn.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		
		// 列表筛选按钮
		commonTopOptBtn = (Button) findViewById(R.id.common_top_panel_right_btn);
		commonTopOptBtn.setBackgroundResource(R.drawable.col_kind_normal);
		
		commonTopOptBtn.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				switch (action) {
				// The other screen opens on press, not on release, while the pressed drawable
				// shows; release and every other action restore the normal drawable.
				case MotionEvent.ACTION_DOWN: {
					commonTopOptBtn.setBackgroundResource(R.drawable.col_kind_press);
					Intent intent = new Intent();
					intent.setClass(activity, CollborateMainActivity.class);
					startActivity(intent);
					break;
				}
				case MotionEvent.ACTION_UP: {
					commonTopOptBtn.setBackgroundResource(R.drawable.col_kind_normal);
					break;
				}
				default: 
					commonTopOptBtn.setBackgroundResource(R.drawable.col_kind_normal);
					break;
				}
				// Returning false leaves each touch event to the button's own handling.
				return false;
			}
		});
	}
	
	/**
	 * Page "1" means a fresh list, so a new adapter is attached; later pages only notify the
	 * existing one. This check must run before pageNum is advanced below.
	 */
	private void updateUI(){
		if(pageNum.equals("1")){
			mAllListAdapter=new ColAllListAdapter(CollborateAllListActivity.this,mcolList,mDocKind,mDocType);
			mPullToRefreshListView.setAdapter(mAllListAdapter);
		}else{
			mAllListAdapter.notifyDataSetChanged();
		}
		//更新下一页页数
		if(!StringHelper.isBlank(pageNextNum)){
			// With pageNum "1" and NEXT_PAGE "2", the adapter is built and pageNum becomes "2". A
			// blank next page leaves pageNum unchanged, and the start-only pull mode stops any
			// further load-more.
			pageNum = pageNextNum;
		}
	}
	
	
	/**
	 * 公共点击事件
	 */
	public void forClick(View v) {
		// Maps the three tab buttons to switchList indexes 0, 1 and 2; any other view id is
		// ignored.
		switch (v.getId()) {
		case R.id.btn_padding:
			switchList(0);
			break;
		case R.id.btn_sended:
			switchList(1);
			break;
		case R.id.btn_end:
			switchList(2);
			break;
		default:
			break;
		}
	}
	
	/**
	 * 重新加载页面数据
	 */
	private void reload() {
		
		// Callers set pageNum to "1" first, so this -1 load replaces the list and updateUI
		// rebuilds the adapter.
		initTitle();
		new LoadDataTask().execute(-1);
		
	}
	
	
	/**
	 * 切换列表数据
	 * 
	 * @param type
	 *            0:待办 1：已办 2：办结
	 */
	private void switchList(int type) {
		// Sets mDocType and highlights the chosen tab; an index outside 0 to 2 changes neither but
		// still resets and reloads below.
		switch (type) {
			//待办
			case 0:{
				mDocType = Constants.DOC_TYPE_PADDING;
				findViewById(R.id.btn_padding).setBackgroundResource(R.drawable.common_btn_left_pressed);
				findViewById(R.id.btn_sended).setBackgroundResource(R.drawable.common_btn_middle_normal);
				findViewById(R.id.btn_end).setBackgroundResource(R.drawable.common_btn_right_normal);
				((Button)findViewById(R.id.btn_padding)).setTextColor(getResources().getColor(R.color.white));
				((Button)findViewById(R.id.btn_sended)).setTextColor(getResources().getColor(R.color.app_doc_top_col));
				((Button)findViewById(R.id.btn_end)).setTextColor(getResources().getColor(R.color.app_doc_top_col));
				break;
			}
			//已办
			case 1:{
				mDocType = Constants.DOC_TYPE_SENDED;
				findViewById(R.id.btn_padding).setBackgroundResource(R.drawable.common_btn_left_normal);
				findViewById(R.id.btn_sended).setBackgroundResource(R.drawable.common_btn_middle_pressed);
				findViewById(R.id.btn_end).setBackgroundResource(R.drawable.common_btn_right_normal);
				((Button)findViewById(R.id.btn_padding)).setTextColor(getResources().getColor(R.color.app_doc_top_col));
				((Button)findViewById(R.id.btn_sended)).setTextColor(getResources().getColor(R.color.white));
				((Button)findViewById(R.id.btn_end)).setTextColor(getResources().getColor(R.color.app_doc_top_col));
				break;
			}
			//办结
			case 2:{
				mDocType = Constants.DOC_TYPE_END;
				findViewById(R.id.btn_padding).setBackgroundResource(R.drawable.common_btn_left_normal);
				findViewById(R.id.btn_sended).setBackgroundResource(R.drawable.common_btn_middle_normal);
				findViewById(R.id.btn_end).setBackgroundResource(R.drawable.common_btn_right_pressed);
				((Button)findViewById(R.id.btn_padding)).setTextColor(getResources().getColor(R.color.app_doc_top_col));
				((Button)findViewById(R.id.btn_sended)).setTextColor(getResources().getColor(R.color.app_doc_top_col));
				((Button)findViewById(R.id.btn_end)).setTextColor((getResources().getColor(R.color.white)));
				break;
			}
		}
		// The tab being switched to loads behind the progress dialog.
		isDisplayLoadding = true;// 加载网络数据中的标记为true再做加载
		// A tab switch drops any search filter, and emptying the field also hides the search and
		// clear buttons through the text watcher.
		mSearchEditText.setText("");
		mSearchTitle = "";
		//切换tab的时候清空之前数据
		if (mcolList.size()>0) {
			// The old tab's rows are cleared and redrawn away before the request, so they are not
			// shown while the new tab loads.
			mcolList.clear();
			mAllListAdapter.notifyDataSetChanged();
		}
		pageNum = "1";
		reload();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 1 with RESULT_OK reloads from page 1; any other result keeps the
		// current list.
		switch (requestCode) { 
		case 1:
			if (resultCode==RESULT_OK) {
				pageNum = "1";
				reload();
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * listview监听对象
	 */
	private OnScrollListener scrollListener = new OnScrollListener() {
		// Passes scroll state to the adapter for lazy loading; when scrolling stops, the adapter
		// is asked to load the rows on screen.
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (scrollState == SCROLL_STATE_IDLE) {// 滚动结束
				// Passes the first visible index and first plus visible count: 4 visible rows from
				// index 6 passes 6 and 10.
				mAllListAdapter.onLazyLoad(mFirstCount, mVisibleCount+mFirstCount);
				mAllListAdapter.setFirstLoad(true);
			}
			// The first-load flag stays true after scrolling stops and is cleared only when the
			// user starts a touch scroll.
			if (mAllListAdapter.isFirstLoad() && scrollState == SCROLL_STATE_TOUCH_SCROLL) {
				mAllListAdapter.setFirstLoad(false);
			}
			mAllListAdapter.setScrollState(scrollState);
		}

		private int mFirstCount = 0;// first visible item index
		private int mVisibleCount = 0;// visible item count

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// Cached here because onScrollStateChanged receives no position information.
			mFirstCount = firstVisibleItem;
			mVisibleCount = visibleItemCount;
		}
	};
}
