/*
 * Shows the comments of one notice in a pull-to-refresh list, loaded page by page through
 * NoticeClient. onCreate needs a non-blank "noticeId" extra, then sets up the views and starts a
 * first load. Pulling from the top reloads page 1 and replaces the rows, while pulling from the
 * bottom fetches the page named by the last reply's NEXT_PAGE and appends it. The top-right button
 * opens NoticeCommentAddActivity, which uses the static activity2 to close this screen after
 * posting.
 */
package com.bribetor.androidnma.activity.notice;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.bribetor.androidnma.activity.BaseActivity;
import com.bribetor.androidnma.activity.R;
import com.bribetor.androidnma.adapter.NoticeCommontAdapter;
import com.bribetor.androidnma.client.NoticeClient;
import com.bribetor.components.CustomProgressDialog;
import com.bribetor.util.Constants;
import com.bribetor.util.StringHelper;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * usage : 评论列表
 */
public class NoticeCommentListActivity extends BaseActivity {
	/**
	 * Holds the live list screen so NoticeCommentAddActivity can close it after posting. It is
	 * cleared in onDestroy if it still holds that screen.
	 */
	public static NoticeCommentListActivity activity2;
	
    /**
     * Rows backing the adapter; getCommentAsync changes this same list in place and then notifies
     * the adapter, so the list object must not be replaced.
     */
    private List<Map<String, String>> list = new ArrayList<Map<String, String>>() ;
    
	private NoticeCommontAdapter adapter;
	private NoticeClient client = new NoticeClient();
	
	private String msg;
	//分页相关
	private String mPullOrUp = "00A";//获取列表的方式
	/**
	 * doInBackground recomputes this before every request, so the first load asks for page 1, not
	 * 2.
	 */
	private int mPageNo = 2;//下一页码

	private String noticeId;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
    	setContentView(R.layout.notice_comment_list);
    	
    	// Set before the noticeId check, so even a screen that finishes at once is briefly the one
    	// NoticeCommentAddActivity would close.
    	activity2 = this;
    	activity = this;
        Intent intent = getIntent();
        noticeId = intent.getStringExtra("noticeId");
        if(StringHelper.isBlank(noticeId)){
        	this.showToast(NoticeCommentListActivity.this.activity, "参数传递错误!", Constants.TOAST_TYPE.INFO,0);
    		finish();
        }else{
            //初始化
            this.init();
    		//执行获取评论
    		new getCommentAsync().execute("");
        }
    }
    
    private void init() {
    	//初始化top bar
    	initCommonTopBar("评论列表");
    	commonTopOptBtn.setBackgroundResource(R.drawable.notice_comment_add_normal);
    	// A touch listener swaps the pressed and normal drawables; the add screen opens on
    	// ACTION_DOWN, not on release.
    	commonTopOptBtn.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					commonTopOptBtn.setBackgroundResource(R.drawable.notice_comment_add_pressed);
					//跳转添加评论页面
					intent = new Intent(NoticeCommentListActivity.this.activity,NoticeCommentAddActivity.class);
					intent.putExtra("noticeId", noticeId);// 通知Id
					startActivity(intent);
				}else if(event.getAction() == MotionEvent.ACTION_UP){
					commonTopOptBtn.setBackgroundResource(R.drawable.notice_comment_add_normal);
				}
				// Returning false leaves the event unconsumed, so the view's own touch handling
				// still runs.
				return false;
			}
		});
    	//获取列表相关控件
		mPullToRefreshListView = (PullToRefreshListView)findViewById(R.id.pull_to_refresh_listview);
		mListViewNoDataLL = (LinearLayout)findViewById(R.id.listview_nodata);
		mPullToRefreshListView.setEmptyView(mListViewNoDataLL);
		mListViewNoDataLL.setVisibility(View.GONE);
		// BOTH allows refresh and load-more at first; onPostExecute narrows this to
		// PULL_FROM_START once a reply reports no next page.
		mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		adapter = new NoticeCommontAdapter(activity,list);
		mPullToRefreshListView.setAdapter(adapter);
		
		//上拉下拉提示
		ILoadingLayout startLabels = mPullToRefreshListView.getLoadingLayoutProxy(true, false); // 下拉
		ILoadingLayout endLabels = mPullToRefreshListView.getLoadingLayoutProxy(false, true); // 上拉
		endLabels.setPullLabel("上拉加载更多...");
		startLabels.setPullLabel("下拉刷新...");
		
		//下拉刷新、上拉加载
		mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			public void onRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Stamps the loading header with the current date and time, abbreviated, as the
				// last-updated label.
				String label = DateUtils.formatDateTime(getApplicationContext(),System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// The mode name tells which end was pulled: the top gives a refresh from page 1,
				// anything else gives a load-more.
				if(mPullToRefreshListView.getCurrentMode().name().equals("PULL_FROM_START")){
					mPullOrUp = "00A";
					mPageNo = 1;
				}else{
					mPullOrUp = "00B";
				}
				new getCommentAsync().execute();
			}
		});
    }
    
    @Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the static reference so the destroyed screen is not kept reachable, unless it
		// already points to a newer list.
		if (activity2 == this) {
			activity2 = null;
		}
	}

	/**
	 * Fetches one page of comments for noticeId; mPullOrUp and pageNextNum decide which page is
	 * asked for and whether rows are replaced or appended, and this task also updates them.
	 */
	class getCommentAsync extends AsyncTask<String, Integer, Boolean> {
		@Override
		protected void onPreExecute() {
			// The no-data view is hidden while loading and shown again in onPostExecute only if
			// the list is still empty.
			mListViewNoDataLL.setVisibility(View.GONE);
			// A dialog is created only when the field is null; this class dismisses it afterwards
			// but never clears the field.
			if(progressDialog== null){
				progressDialog= CustomProgressDialog.show(activity, "", "正在获取数据,请稍候...", true);
			}
		}

		@Override
		protected Boolean doInBackground(String... params) {
			try {
				if(mPullOrUp.equals("00B")){
					// A load-more asks the page NEXT_PAGE of the previous reply named.
					mPageNo = pageNextNum.equals("")?1:Integer.parseInt(pageNextNum);
				}else{
					mPageNo = 1;
				}
				// 获取评论列表数据
				resInfo = client.getComment(noticeId,String.valueOf(mPageNo));
				// Only success code 0 counts; any other code or a null reply returns false without
				// setting msg.
				if (resInfo != null && resInfo.getSuccess() == 0) {
					return true;
				}
			} catch (Exception e) {
				e.printStackTrace();
				msg = "获取评论列表失败!";
			}
			return false;
		}
		

		@Override
		protected void onPostExecute(Boolean result) {
			try {
				if (result) {
					if(mPullOrUp.equals("00B")){
						// This increment is overwritten by the next doInBackground, which
						// recomputes mPageNo from pageNextNum.
						mPageNo=mPageNo+1;
					}
					List<Map<String, String>> tempList = resInfo.getList("COMMON_LIST");
					// Saved for the next load-more; an empty value means there is no further page,
					// so pulling from the end is switched off.
					pageNextNum = resInfo.getString("NEXT_PAGE");
					if(pageNextNum.equals("")){
						mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
					}else{
						mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
					}
					// A refresh replaces the rows, a load-more appends to them. An empty reply
					// while pageNum is "1" keeps the current rows.
					if (tempList != null && !(tempList.size() == 0 && pageNum.equals("1"))) {
						//清空list
						if (mPullOrUp.equals("00A")) list.clear();
						//列表数据
						for (Map<String, String> map : tempList) {
							    list.add(map);
						}
						// Notified once after all rows are added, so the list redraws a single
						// time.
						adapter.notifyDataSetChanged();
					}
				}else if (StringHelper.isNotBlank(msg)) {
					showToast(NoticeCommentListActivity.this.activity,msg, Constants.TOAST_TYPE.INFO, 0);
				}else{
					showToast(NoticeCommentListActivity.this.activity,"获取评论列表失败!", Constants.TOAST_TYPE.ALERT,0);
				}
			} catch (Exception e) {
				e.printStackTrace();
				showToast(NoticeCommentListActivity.this.activity,"获取评论列表失败!", Constants.TOAST_TYPE.ALERT,0);
			} finally {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				// Runs even after a failure, so a failed first load still shows the no-data view.
				if(list.size() == 0){
					mListViewNoDataLL.setVisibility(View.VISIBLE);
				}
				// 刷新停止
				if (mPullToRefreshListView != null) {
					// Ends the pull started by the user; without this call the header or footer
					// would stay in its loading state.
					mPullToRefreshListView.onRefreshComplete();
				}
			}
		}
	}
}
