/*
 * Shows a paged list of comments for the report whose id arrives in the launching intent's extras.
 * Each load runs getCmtListAsync, which calls ReportClient.getCommentList(id, page) off the UI
 * thread and then fills the list that backs the adapter. A pull from the top reloads page 1 and
 * replaces the rows; a pull from the bottom asks for the next page and appends it. The refresh
 * listener, onActivityResult and the task share pageNum, mPullOrUp and resInfo, so mPullOrUp and
 * pageNum must be set before each task starts.
 */
package com.bribetor.androidnma.activity.report;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.bribetor.androidnma.activity.BaseActivity;
import com.bribetor.androidnma.activity.R;
import com.bribetor.androidnma.adapter.ReportCommentListAdapter;
import com.bribetor.androidnma.client.ReportClient;
import com.bribetor.components.CustomProgressDialog;
import com.bribetor.util.Constants;
import com.bribetor.util.StringHelper;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ReportCommentListActivity extends BaseActivity{//报送-评论列表

	public static final int REPORT_COMMENT_LIST = 1;
	private int TOTAL_PAGE = 0;
	/**
	 * id is the report whose comments are listed; msg holds a load error to show after a failed
	 * background call.
	 */
	private String id,msg;
	private ReportClient client = new ReportClient();
	private Button topBtnBack,topBtnOpt;
	private ReportCommentListAdapter adapter;
	private List<Map<String,String>> list = new ArrayList<Map<String,String>>();
	private String reportType = "";
	/**
	 * The task reads this to choose the page it requests and whether it appends or replaces rows.
	 */
	private String mPullOrUp = "00A";//当前下拉或上拉动作标识，00A：下拉，00B：上拉
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);	//隐藏虚拟键盘
		setContentView(R.layout.report_comment_list);
		activity = this;
		bundle = getIntent().getExtras();
		id = (String)bundle.get("reportId");
		reportType = (String)bundle.get("subType");
		// Without a report id no request can be made, so the screen closes at once.
		if(StringHelper.isBlank(id)){
			this.showToast(ReportCommentListActivity.this.activity, "参数传递错误!", Constants.TOAST_TYPE.ALERT, 0);
			finish();
		}else{
			this.init();
			// The string argument is not read by doInBackground; paging comes from the fields.
			new getCmtListAsync().execute(new String[]{""});
		}
	}
	
	public void init(){
		this.initCommonTopBar("评论列表");
		// For subtype "00A" the add-comment button is hidden.
		if(reportType.equals("00A"))
			commonTopOptBtn.setVisibility(View.GONE);
		
		mPullToRefreshListView = (PullToRefreshListView)findViewById(R.id.pull_to_refresh_listview);
		mListViewNoDataLL  = (LinearLayout)findViewById(R.id.listview_nodata);
		mPullToRefreshListView.setEmptyView(mListViewNoDataLL);
		mListViewNoDataLL.setVisibility(View.GONE);
		// Both pull directions start enabled; onPostExecute narrows this to top-only once the
		// server reports no next page.
		mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		
		adapter = new ReportCommentListAdapter(activity, list);
		mPullToRefreshListView.setAdapter(adapter);
		
		String pullLabel = "上拉加载更多...";
        ILoadingLayout startLabels = mPullToRefreshListView.getLoadingLayoutProxy(true, false);
        ILoadingLayout endLabels = mPullToRefreshListView.getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel(pullLabel);
        startLabels.setPullLabel("下拉刷新...");
        
        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
                        | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                // Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // Only a pull from the top resets the page to 1. A pull from the bottom keeps
                // pageNum, and the task advances it on success.
                if(mPullToRefreshListView.getCurrentMode().name().equals("PULL_FROM_START")){
                	mPullOrUp = "00A";
                	pageNum = "1";
                }else{
                	mPullOrUp = "00B";
                }
				new getCmtListAsync().execute();
			}
        });
        
        // Unlike the system back key, this button also opens ReportViewActivity with the same
        // extras before closing.
        commonTopBackBtn.setOnClickListener(new View.OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			intent = new Intent(activity,ReportViewActivity.class);
    			intent.putExtras(bundle);
    			startActivity(intent);
    			setResult(Activity.RESULT_CANCELED);
    			finish();
    		}
    	});
      
        commonTopOptBtn.setBackgroundResource(R.drawable.notice_comment_add_normal);
	    commonTopOptBtn.setOnTouchListener(
				new View.OnTouchListener() {
					public boolean onTouch(View v, MotionEvent event) {
						// The add screen opens on press rather than release. Returning false
						// leaves the event unconsumed, so the ACTION_UP branch still restores the
						// normal image.
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							commonTopOptBtn.setBackgroundResource(R.drawable.notice_comment_add_pressed);
							intent = new Intent(activity,ReportCommentAddActivity.class);
							intent.putExtra("id",id);
							startActivityForResult(intent, REPORT_COMMENT_LIST);
						}else if(event.getAction() == MotionEvent.ACTION_UP){
							commonTopOptBtn.setBackgroundResource(R.drawable.notice_comment_add_normal);
						}
						return false;
					}
				});
	}
	
	@Override
	public void onBackPressed() {
		// Only reports cancellation; no other screen is opened.
		setResult(Activity.RESULT_CANCELED);
		finish();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A RESULT_OK from the add screen means a comment was posted, so paging is reset and the
		// list is emptied before page 1 is fetched again.
		if(resultCode==RESULT_OK && requestCode == REPORT_COMMENT_LIST){
			TOTAL_PAGE = 0;
			pageNextNum = "";
			pageNum = "1";
			mPullOrUp = "00A";
			list.clear();
			if(adapter!=null){
				adapter.notifyDataSetChanged();
			}
			new getCmtListAsync().execute(new String[]{""});
		}
	}
	
	public class getCmtListAsync extends AsyncTask<String,Integer,Boolean>{
		@Override
		protected void onPreExecute() {	//在执行后台任务前调用
			mListViewNoDataLL.setVisibility(View.GONE); 
			// The dialog is only created while the field is null; this class never sets it back to
			// null.
			if(progressDialog==null)
				progressDialog = CustomProgressDialog.show(activity, "", "正在加载数据，请稍候...", true);
		}
		@Override
		protected Boolean doInBackground(String... params) {
			try {
				// On a pull-up the next page is requested, for example "2" after "1"; pageNum
				// takes that value only when the request succeeds.
				String page = pageNum;
				if(mPullOrUp.equals("00B"))
					page = String.valueOf(Integer.parseInt(pageNum)+1);
				resInfo = client.getCommentList(id,page);
				// A success code of 0 is the only case treated as a good response; any other code
				// or a null reply returns false with msg untouched.
				if(resInfo!=null && resInfo.getSuccess()==0){
					pageNum = page;
					return true;
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Only an exception sets msg; otherwise onPostExecute falls back to the generic
				// failure toast.
				msg = "数据加载失败!";
			}
			return false;
		}
		@Override
		protected void onPostExecute(Boolean result) {	//在执行完后台任务后调用
			try{
				if(result){
					List<Map<String,String>> commonList = resInfo.getList("COMMON_LIST");
					pageNextNum = resInfo.getString("NEXT_PAGE");
					// An empty NEXT_PAGE means the last page was reached, so pulling up is
					// switched off until a later response reports another page.
					if(pageNextNum.equals(""))
						mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
					else
						mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
					
					// An empty result on page 1 shows the no-data toast. On later pages, an empty
					// result adds nothing.
					if(null!=commonList && (commonList.size()!=0 || !pageNum.equals("1"))){
						// pageNum already holds the page just loaded (raised in the background task).
						if(!mPullOrUp.equals("00B"))
							pageNum = "1";
						
						// A load from the top replaces the rows; a pull from the end appends to them.
						if(!mPullOrUp.equals("00B"))
							list.clear();
						for(Map<String,String> map: commonList){
							list.add(map);
						}
						adapter.notifyDataSetChanged();
					}else{
						ReportCommentListActivity.this.showToast(ReportCommentListActivity.this.activity, "评论暂无数据!", Constants.TOAST_TYPE.ALERT, 0);
					}
				}else{
					// msg is shown when a request threw; a server-side failure gets the generic
					// message.
					if(StringHelper.isNotBlank(msg))
						ReportCommentListActivity.this.showToast(activity, msg, Constants.TOAST_TYPE.ALERT, 0);
					else
						ReportCommentListActivity.this.showToast(ReportCommentListActivity.this.activity, "获取评论列表失败!", Constants.TOAST_TYPE.ALERT, 0);
				}
			}catch(Exception e){
				e.printStackTrace();
				// An exception here also covers a missing COMMON_LIST or NEXT_PAGE value in the
				// response.
				ReportCommentListActivity.this.showToast(ReportCommentListActivity.this.activity, "获取评论列表失败!", Constants.TOAST_TYPE.ALERT, 0);
			}finally{
				if(progressDialog!=null)
					progressDialog.dismiss();
				// The no-data view is shown whenever no rows remain, whatever the result, because
				// onPreExecute hid it.
				if(list.size()==0){
					mListViewNoDataLL.setVisibility(View.VISIBLE);
				}
				// This stops the pull indicator on success and failure alike; without it the list
				// would stay in its refreshing state.
				mPullToRefreshListView.onRefreshComplete();
			}
		}
	}
}
