/*
 * Shows a paged, searchable list of collaboration documents of one template kind, split into three
 * tabs (pending, sent, finished) held in mDocType. onCreate reads the kind, tab and refresh flag
 * from the launching Intent, builds the layout and starts a LoadDataTask. Every later load also
 * goes through that task: pull-down, pull-up, scroll to bottom, search, tab switch and return from
 * the deal screen. The task fetches one page with CollborateClient.getList in the background, then
 * on the UI thread replaces or extends mList, which ColListAdapter displays. Paging state lives in
 * pageNum and pageNextNum: pageNum "1" means a new adapter is built, and a blank pageNextNum means
 * there are no more pages.
 */
package com.bribetor.androidnma.activity.collaborate;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bribetor.androidnma.activity.BaseActivity;
import com.bribetor.androidnma.activity.R;
import com.bribetor.androidnma.adapter.ColListAdapter;
import com.bribetor.androidnma.client.CollborateClient;
import com.bribetor.components.CustomProgressDialog;
import com.bribetor.util.Constants;
import com.bribetor.util.StringHelper;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CollborateListActivity extends BaseActivity {
    private TextView searchTV;
    private ImageButton searchIB;
    private EditText searchEditText;
    private CollborateClient mClient;
    /**
     * Static reference to the open instance; set at the end of initLayout and reset to null by
     * both back paths.
     */
    public static Activity COL_LIST_ACTIVITY = null;
    private String mDocKind;
    private String mDocType;
    /**
     * Search text passed to getList; the empty string means no filter. Only the search button
     * makes it non-empty, and reload resets it.
     */
    private String mSerachTitle = "";
    private ColListAdapter mAdapter;
    private Button mAddButton;
    private String mDocRight;
    private String mCollborateTitle;
    /**
     * DOC_TYPE value from the latest loaded response; add() opens the new-form screen only when it
     * equals "frm".
     */
    private String mIsAddCollborate;
    private String mTitle;

    /**
     * Rows shown by the adapter, each a map of response fields such as DOC_ID, TASK_ID, DOC_TITLE
     * and DOC_EXT. The adapter is built on this same list object, so it is cleared and refilled in
     * place rather than reassigned.
     */
    private List<Map<String, String>> mList = new ArrayList<Map<String, String>>();
    private List tmp ;

    /**
     * Read from the launching Intent's bIfFresh extra; if either this or the static B_IF_FRESH is
     * true, leaving the screen restarts the main screen.
     */
    private boolean bIfFresh;
    public  static boolean B_IF_FRESH=false;

    /**
     * Opens an item only when its DOC_EXT is "frm". Any other value shows a toast whose wording
     * depends on the tab: handle for pending, view otherwise. The item is looked up by position in
     * mList, and exceptions are swallowed.
     */
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            try {
                Map itemSelected = mList.get(position);//根据索引获取所选项Map
                String model = (String) itemSelected.get("DOC_EXT");
                if("frm".equals(model)){//根据后台返回的值判断所选项是否是移动端格式  是的话
                    String docId = (String) itemSelected.get("DOC_ID");
                    String taskId = (String) itemSelected.get("TASK_ID");
                    String docTitle = (String) itemSelected.get("DOC_TITLE");
                    open(docId, taskId,docTitle);
                } else {
                    if (mDocType.equals(Constants.DOC_TYPE_PADDING)) {
                        showToast(activity, "该审批不是表单格式,请从PC端办理",Constants.TOAST_TYPE.ALERT,0);
                    } else {
                        showToast(activity, "该审批不是表单格式,请从PC端查看",Constants.TOAST_TYPE.ALERT,0);
                    }
                }
            } catch (Exception e) {
            }
        }

    };

    /*
   * 滚动监听作用:用作分页
   */
    private AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

            // Fires once scrolling stops with the last row visible. Another page is fetched only
            // while pageNextNum is non-blank, and argument 0 makes the task append rather than
            // replace.
            if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1) {

                if (!StringHelper.isBlank(pageNextNum)) {
                    new LoadDataTask().execute(0);
                }
            }
        }
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);// 隐藏输入框

        setContentView(R.layout.app_collaborate_list);

        mDocKind = this.getIntent().getStringExtra("DOCUMENT_TEM_TYPE");
        // A missing or blank DOC_TYPE extra defaults to the pending tab.
        mDocType = StringHelper.isBlank(this.getIntent().getStringExtra("DOC_TYPE")) ? Constants.DOC_TYPE_PADDING : this.getIntent().getStringExtra("DOC_TYPE");
        mCollborateTitle = this.getIntent().getStringExtra("TEM_TYPE_NAME");
        bIfFresh =  this.getIntent().getBooleanExtra("bIfFresh", false);

        // 如果文件模板类型为空
        if (StringHelper.isBlank(mDocKind)) {
            // Without a template kind no list can be requested, so the screen closes before the
            // client is created or the layout is initialised.
            showToast(activity, "参数传递错误!",Constants.TOAST_TYPE.ALERT,0);
            finish();
            return;
        }
        mClient = new CollborateClient();

        // Must be set before initLayout and the first load, because the toasts in the listeners
        // and in the task use it.
        this.activity = this;//初始化共有activity
        initLayout();

        // 加载数据
        new CollborateListActivity.LoadDataTask().execute(0);
    }

    private void initLayout(){
        this.initTitle();//引入公共标题
        initSearchBar(); //初始化头部上方搜索框
        // Only pending gets its own styling here; any other value, including the finished tab, is
        // forced to sent and highlights the middle button.
        if (Constants.DOC_TYPE_PADDING.equals(mDocType)) {
            mDocType = Constants.DOC_TYPE_PADDING;
            findViewById(R.id.btn_padding) .setBackgroundResource(R.drawable.common_btn_left_pressed);
            findViewById(R.id.btn_sended).setBackgroundResource(R.drawable.common_btn_middle_normal);
            findViewById(R.id.btn_end).setBackgroundResource(R.drawable.common_btn_right_normal);
            ((Button)findViewById(R.id.btn_padding)).setTextColor(this.getResources().getColor(R.color.white));
            ((Button)findViewById(R.id.btn_sended)).setTextColor(this.getResources().getColor(R.color.app_doc_top_col));
            ((Button)findViewById(R.id.btn_end)).setTextColor(this.getResources().getColor(R.color.app_doc_top_col));

        } else {
            mDocType = Constants.DOC_TYPE_SENDED;

            findViewById(R.id.btn_padding).setBackgroundResource(R.drawable.common_btn_left_normal);
            findViewById(R.id.btn_sended).setBackgroundResource(R.drawable.common_btn_middle_pressed);
            findViewById(R.id.btn_end).setBackgroundResource(R.drawable.common_btn_right_normal);
            ((Button)findViewById(R.id.btn_padding)).setTextColor(this.getResources().getColor(R.color.app_doc_top_col));
            ((Button)findViewById(R.id.btn_sended)).setTextColor(this.getResources().getColor(R.color.white));
            ((Button)findViewById(R.id.btn_end)).setTextColor(this.getResources().getColor(R.color.app_doc_top_col));
        }

        mPullToRefreshListView = (PullToRefreshListView) this.findViewById(R.id.pull_to_refresh_listview);
        // BOTH allows pull-down refresh and pull-up paging; the task narrows this to
        // PULL_FROM_START once no next page is reported.
        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        ILoadingLayout startLabels = mPullToRefreshListView.getLoadingLayoutProxy(true, false);
        ILoadingLayout endLabels = mPullToRefreshListView.getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel("上拉加载更多...");
        startLabels.setPullLabel("下拉刷新...");

        mListViewNoDataLL = (LinearLayout) findViewById(R.id.listview_nodata);
        // The no-data view is registered as the list's empty view but stays hidden until a load
        // finishes with an empty list.
        mPullToRefreshListView.setEmptyView(mListViewNoDataLL);
        mListViewNoDataLL.setVisibility(View.GONE);

        // 下拉刷新事件监听
        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {

                String updateTime = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(updateTime);

                // Pull-down restarts at page 1 and passes -1 so the task replaces mList. Pull-up
                // passes 0 to append the page in pageNum, which updateUI already advanced after
                // the previous load.
                if (mPullToRefreshListView.getCurrentMode().name().equals(PullToRefreshBase.Mode.PULL_FROM_START.name())) {
                    pageNum = "1";
                    new CollborateListActivity.LoadDataTask().execute(-1);
                } else {
                    new CollborateListActivity.LoadDataTask().execute(0); // 分页刷新
                }
            }
        });

        COL_LIST_ACTIVITY = this;

    }
    //返回时如需刷新，则重新打开主页面
    @Override
    public void onBackPressed() {
        COL_LIST_ACTIVITY = null;
        // The main screen is restarted only when a refresh was requested and its static reference
        // is still set; otherwise the list just finishes.
        if((CollborateListActivity.B_IF_FRESH||bIfFresh) && CollborateMainActivity.MAIN_ACTIVITY!=null) {
            CollborateMainActivity.MAIN_ACTIVITY.finish();
            CollborateMainActivity.MAIN_ACTIVITY = null;
            this.intent = new Intent(activity, CollborateMainActivity.class);
            this.startActivity(intent);// 跳转到新窗口
        }
        this.finish();


    }
    private void initTitle() {
        // 返回按钮事件
        commonTopBackBtn = (Button) this.findViewById(R.id.common_top_panel_left_btn);
        commonTopBackBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                COL_LIST_ACTIVITY = null;
                // Same steps as onBackPressed, run for the top-left back button.
                if((CollborateListActivity.B_IF_FRESH|| bIfFresh) && CollborateMainActivity.MAIN_ACTIVITY!=null) {
                    CollborateMainActivity.MAIN_ACTIVITY.finish();
                    CollborateMainActivity.MAIN_ACTIVITY = null;
                    CollborateListActivity.this.intent = new Intent(activity, CollborateMainActivity.class);
                    CollborateListActivity.this.startActivity(intent);// 跳转到新窗口
                }
                CollborateListActivity.this.finish();
            }
        });
        // 设置新增公文
        commonTopOptBtn = (Button) this.findViewById(R.id.common_top_panel_right_btn);
        commonTopOptBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                add();

            }
        });
    }

    private void initSearchBar() {
        //设置搜索输入框
        searchEditText = (EditText) findViewById(R.id.common_search_et);
        //监听输入框输入内容变化
        searchEditText.addTextChangedListener(new TextWatcher() {
            CharSequence tmp;
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                tmp = s;
            }
            @Override
            public void afterTextChanged(Editable s) {
                // tmp holds the text captured in onTextChanged, which runs before
                // afterTextChanged; empty text hides both the search and clear buttons.
                if (tmp.length() == 0) {//输入内容长度为0时搜索按钮和删除按钮消失
                    searchTV.setVisibility(View.GONE);
                    searchIB.setVisibility(View.GONE);
                } else {
                    if (searchTV.getVisibility() == View.GONE) {//输入不为空 搜索按钮删除按钮出现
                        searchTV.setVisibility(View.VISIBLE);
                        searchIB.setVisibility(View.VISIBLE);
                    }
                }
            }

        });
        //按钮搜索
        searchTV = (TextView) findViewById(R.id.common_search_tv);
        searchTV.setOnClickListener(new View.OnClickListener() {//设置搜索按钮的响应事件 该响应事件是点击按钮搜索
            public void onClick(View v) {
                //如果输入为空.给出提示内容为空
                if (searchEditText.getText().toString().trim().equals("")) {
                    showToast(activity, "请输入查询内容!",Constants.TOAST_TYPE.INFO,0);
                } else {//输入不为空 刷新查询
                    // The search restarts at page 1 and empties the list and adapter at once, so
                    // old rows vanish before results arrive; -1 makes the task replace the list.
                    mSerachTitle = searchEditText.getText().toString().trim();
                    pageNum = "1";
                    mList.clear();
                    if (mAdapter != null) {
                        mAdapter.notifyDataSetChanged();
                    }
                    new CollborateListActivity.LoadDataTask().execute(-1);
                    //隐藏软键盘
                    InputMethodManager imm = (InputMethodManager) searchEditText.getContext()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    // Closes the soft keyboard using the window token of the currently focused
                    // view.
                    imm.hideSoftInputFromWindow(
                            CollborateListActivity.this.getCurrentFocus().getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        });
        //清除输入框文字按钮
        searchIB = (ImageButton) findViewById(R.id.common_search_clear_ib);
        searchIB.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Clearing the text fires the TextWatcher, which hides both buttons; mSerachTitle
                // keeps its old value until the next search or reload.
                searchEditText.setText("");
            }
        });
    }

    /*
    * 异步获取数据
    */
    private class LoadDataTask extends AsyncTask<Integer, Integer, Boolean> {
        /**
         * Error text shown by onPostExecute; it stays empty when the call fails without a message.
         */
        private String msg = "";
        /**
         * True when the task was started with -1, meaning mList is replaced instead of appended
         * to.
         */
        private boolean mReplace;
        /**
         * Page fetched in the background and kept apart from mList, so mList itself is only
         * changed on the UI thread.
         */
        private List<Map<String, String>> mPage;
        protected void onPreExecute() {
            super.onPreExecute();
            mListViewNoDataLL.setVisibility(View.GONE);
            // The progress dialog appears only for first-page loads; paging loads show only the
            // pull-to-refresh indicator.
            if (pageNum.equals("1")) {
                progressDialog = CustomProgressDialog.show(
                        CollborateListActivity.this, "", "数据加载中,请稍候...", true);
            }
        }

        @Override
        protected Boolean doInBackground(Integer... integers) {
            try {
                // Runs off the UI thread; the request uses the current kind, tab, search text and
                // page number.
                resInfo = mClient.getList(mDocKind, mDocType, mSerachTitle, pageNum);
                mIsAddCollborate = resInfo.getString("DOC_TYPE");
                // A getSuccess() value of 0 counts as success; anything else carries its message
                // to onPostExecute.
                if (resInfo != null && resInfo.getSuccess() == 0) {
                    mReplace = integers[0] == -1;
                    // NEXT_PAGE becomes the page to load next; blank means this page was the last.
                    pageNextNum = resInfo.getString("NEXT_PAGE");

                    List<Map<String, String>> doclist = resInfo.getList("DOC_LIST");
                    mPage = new ArrayList<Map<String, String>>(doclist);
                    // A NEW_RIGHT value of "no" makes updateUI hide the add button.
                    mDocRight = resInfo.getString("NEW_RIGHT");
                    return true;
                } else {
                    msg = resInfo.getMsg();
                }
            } catch (Exception e) {
                e.printStackTrace();
                msg = e.getMessage();
            }
            return false;
        }

        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            try {
                if (result) {
                    // The old rows are dropped here rather than before the request, so they stay
                    // visible while loading, except after a search, which clears first.
                    if (mReplace) {
                        mList.clear();
                    }
                    mList.addAll(mPage);
                    /**
                     * 发出广播
                     */
                    Intent it = new Intent("com.bribetor.REFRESH_APP_VIEW");
                    sendBroadcast(it);
                    // 更新界面数据
                    updateUI();
                } else {
                    // When the message contains a colon, only the text after the first colon is
                    // shown and the screen closes; for example "abc:def" shows "def". A non-blank
                    // message without a colon is shown and the list stays open.
                    if(msg != null && msg.contains(":")) {
                        msg = msg.substring(msg.indexOf(":") + 1, msg.length());
                        showToast(activity, msg,Constants.TOAST_TYPE.INFO,0);
                        finish();
                    } else if (!StringHelper.isBlank(msg)) {
                        showToast(activity, msg,Constants.TOAST_TYPE.INFO,0);
                    }
                }
                // Ends the pull indicator after both successful and failed loads.
                mPullToRefreshListView.onRefreshComplete();// 刷新完成
            } catch (Exception e) {
                e.printStackTrace();
                showToast(activity, e.getMessage(),Constants.TOAST_TYPE.ALERT,0);
            } finally {
                // The finally block runs for every outcome. It dismisses the dialog, shows the
                // no-data view when mList is empty, and sets the pull mode from pageNextNum.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                int listSize = mList.size();
                if(listSize < 1){
                    mListViewNoDataLL.setVisibility(View.VISIBLE);
                }
                // Example: NEXT_PAGE "3" keeps BOTH, so a pull-up loads page 3; NEXT_PAGE ""
                // leaves only pull-down.
                if(pageNextNum.equals("")){
                    mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                }else{
                    mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
                }
            }
        }
    }


    //更新 界面UI
    private void updateUI() {
        //如果无新增权限，则新增图标隐藏
        if (!TextUtils.isEmpty(mDocRight) && mDocRight.equals("no")) {
            ((Button) findViewById(R.id.common_top_panel_right_btn)).setVisibility(View.GONE);
        }

        // 界面更新
        if (pageNum.equals("1")) {
            // Page 1 builds a new adapter over mList, which is also how a tab switch hands the new
            // mDocType to the adapter; later pages only notify the existing adapter.
            mAdapter = new ColListAdapter(this, mList, mDocKind, mDocType, mCollborateTitle);
            mPullToRefreshListView.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }

        if (!StringHelper.isBlank(pageNextNum)) {
            // Advancing pageNum here makes the next pull-up or scroll fetch the following page.
            // For example, after page 1 with NEXT_PAGE "2", pageNum becomes "2". On the last page
            // pageNum keeps its value.
            pageNum = pageNextNum;
        }
        int listSize = mList.size();
        if(listSize < 1) {
            return;
        }


    }

    //重置搜索条件并刷新列表
    private void reload() {
        // Clears the search box and filter, restarts at page 1 and replaces the list; initTitle
        // runs again, re-attaching both title-button listeners.
        searchEditText.setText("");
        mSerachTitle = "";
        pageNum = "1";
        this.initTitle();

        new CollborateListActivity.LoadDataTask().execute(-1);
    }

    //新增
    private void add() {
        // mIsAddCollborate comes from the last loaded response, so until a load completes the add
        // button only shows the toast.
        if ("frm".equals(mIsAddCollborate)) {
            intent = new Intent();
            intent.putExtra("DOCUMENT_TEM_TYPE", this.mDocKind);
            intent.putExtra("TEM_TYPE_NAME", this.getIntent().getStringExtra("TEM_TYPE_NAME"));
            intent.setClass(this, CollborateAddActivity.class);
            this.startActivity(intent);
        } else {
            showToast(activity, "该审批不是表单格式,请从PC端新增",Constants.TOAST_TYPE.ALERT,0);
        }
    }

    //公文详情
    private void open(String docId, String taskId, String docTitle) {
        // The extras carry the item and the current tab. Pending items open CollborateDealActivity
        // with request code 1 so onActivityResult can reload, while sent and finished items open
        // CollborateViewActivity without a result.
        intent = new Intent();
        intent.putExtra("taskId", taskId);
        intent.putExtra("docId", docId);
        intent.putExtra("docKind", this.mDocKind);
        intent.putExtra("docType", this.mDocType);
        intent.putExtra("docTitle", docTitle);
        intent.putExtra("TEM_TYPE_NAME", this.getIntent().getStringExtra("TEM_TYPE_NAME"));
        if (mDocType.equals(Constants.DOC_TYPE_PADDING)) {
            //待办
            intent.setClass(this, CollborateDealActivity.class);
            startActivityForResult(intent,1);
        } else {
            //已发、办结
            intent.setClass(this, CollborateViewActivity.class);
            this.startActivity(intent);
        }

    }


    /**
     * Maps each tab button's id to a switchList index; any other view id does nothing.
     */
    public void forClick(View view) {
        switch (view.getId()) {
            case R.id.btn_padding:
                switchList(0);
                break;
            case R.id.btn_sended:
                switchList(1);
                break;
            case R.id.btn_end:
                switchList(2);
                break;
        }

    }

    /**
     * Sets mDocType and highlights the chosen button with a pressed background and white text
     * while the others revert; an index outside 0 to 2 only reloads.
     */
    private void switchList(int index) {
        switch (index) {
            case 0: //待办
                mDocType = Constants.DOC_TYPE_PADDING;
                findViewById(R.id.btn_padding) .setBackgroundResource(R.drawable.common_btn_left_pressed);
                findViewById(R.id.btn_sended).setBackgroundResource(R.drawable.common_btn_middle_normal);
                findViewById(R.id.btn_end).setBackgroundResource(R.drawable.common_btn_right_normal);
                ((Button)findViewById(R.id.btn_padding)).setTextColor(this.getResources().getColor(R.color.white));
                ((Button)findViewById(R.id.btn_sended)).setTextColor(this.getResources().getColor(R.color.app_doc_top_col));
                ((Button)findViewById(R.id.btn_end)).setTextColor(this.getResources().getColor(R.color.app_doc_top_col));
                break;
            case 1: //已发
                mDocType = Constants.DOC_TYPE_SENDED;

                findViewById(R.id.btn_padding).setBackgroundResource(R.drawable.common_btn_left_normal);
                findViewById(R.id.btn_sended).setBackgroundResource(R.drawable.common_btn_middle_pressed);
                findViewById(R.id.btn_end).setBackgroundResource(R.drawable.common_btn_right_normal);
                ((Button)findViewById(R.id.btn_padding)).setTextColor(this.getResources().getColor(R.color.app_doc_top_col));
                ((Button)findViewById(R.id.btn_sended)).setTextColor(this.getResources().getColor(R.color.white));
                ((Button)findViewById(R.id.btn_end)).setTextColor(this.getResources().getColor(R.color.app_doc_top_col));

                break;
            case 2: //办结
                mDocType = Constants.DOC_TYPE_END;

                findViewById(R.id.btn_padding).setBackgroundResource(R.drawable.common_btn_left_normal);
                findViewById(R.id.btn_sended).setBackgroundResource(R.drawable.common_btn_middle_normal);
                findViewById(R.id.btn_end).setBackgroundResource(R.drawable.common_btn_right_pressed);
                ((Button)findViewById(R.id.btn_padding)).setTextColor(this.getResources().getColor(R.color.app_doc_top_col));
                ((Button)findViewById(R.id.btn_sended)).setTextColor(this.getResources().getColor(R.color.app_doc_top_col));
                ((Button)findViewById(R.id.btn_end)).setTextColor(this.getResources().getColor(R.color.white));

                break;

        }
        reload();
    }

    /*
     回调函数
   */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // 请求标识
        switch (requestCode) {
            // Request code 1 is used by open() for pending items; RESULT_OK from that screen
            // reloads the list from page 1 with the search cleared.
            case 1:
                if (resultCode == Activity.RESULT_OK) {
                    reload();
                }
                break;
            default:
        }
    }
}
