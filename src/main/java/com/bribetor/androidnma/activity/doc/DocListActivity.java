/*
 * Shows one kind of document, named by the DOC_KIND extra, as a paged list under three tabs:
 * pending, sent and finished. onCreate styles the tabs and starts a LoadDataTask, which fetches a
 * page through DocClient off the UI thread and then puts its rows into mList. mList is shared with
 * the SimpleAdapter that updateUI builds, and updateUI also moves pageNum on to the server's next
 * page. Switching tabs, the search button, pull-down and a good result from the deal screen all
 * restart at page 1 in replace mode; pull-up appends the following page. A tap on a pending row
 * opens DocDealActivity for a result, and a tap on any other row opens DocViewActivity.
 */
package com.bribetor.androidnma.activity.doc;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.KeyEvent;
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
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.bribetor.androidnma.activity.BaseActivity;
import com.bribetor.androidnma.activity.R;
import com.bribetor.androidnma.client.DocClient;
import com.bribetor.components.CustomProgressDialog;
import com.bribetor.util.Cache;
import com.bribetor.util.Constants;
import com.bribetor.util.FileHelper;
import com.bribetor.util.StringHelper;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Fields used here without being declared are inherited from BaseActivity: activity, intent,
 * commonTopBackBtn, pageNum, pageNextNum, resInfo, progressDialog, mPullToRefreshListView and
 * mListViewNoDataLL.
 */
public class DocListActivity extends BaseActivity {
    private String mDocKind;                           //收文、发文
    private String mDocType;                           //待批件、已发挡、已完结
    /**
     * Sent with every page request, so paging and refreshing keep the current filter until reload
     * or the clear button empties it.
     */
    private String mSerachTitle = "";                //搜索关键词
    private String mTitle;                             //标题
    /**
     * Static handle to the open list screen, set in initLayout and cleared by the top back button
     * or the back key.
     */
    public static Activity COL_LIST_ACTIVITY = null;
    private EditText searchEditText;
    private ImageButton searchIB;
    private TextView searchTV;
    private List mTmp;
    /**
     * The adapter is bound to this list object itself, so it is only cleared and refilled, never
     * reassigned; a new list would leave the adapter showing the old rows.
     */
    private List<Map<String, String>> mList = new ArrayList<>();

    private SimpleAdapter mAdapter;
    private DocClient mClient;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Keeps the keyboard closed when the screen opens, even though the search field is on
        // screen.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.app_doc_list);
        activity = this;
        mDocKind = this.getIntent().getStringExtra("DOC_KIND");
        // The list opens on the DOC_TYPE tab it is given (DocDealActivity reopens it on the sent tab), else on the
        // pending list; the tab styling in initLayout follows.
        mDocType = StringHelper.isBlank(getIntent().getStringExtra("DOC_TYPE")) ? Constants.DOC_TYPE_PADDING : getIntent().getStringExtra("DOC_TYPE");
        // Without a document kind no request can be built, so the screen finishes; mClient stays
        // null and no load starts.
        if (StringHelper.isBlank(mDocKind)) {
            showToast(DocListActivity.this.activity, "参数传递错误!", Constants.TOAST_TYPE.ALERT, Toast.LENGTH_SHORT);
            this.finish();
        } else {
            mClient = new DocClient();
            initLayout();
            // The first load passes 0 (append), which gives the same result as a replace because
            // mList starts empty.
            new LoadDataTask().execute(0);
        }
    }

    /**
     * 初始化页面组件
     */
    private void initLayout() {
        commonTopBackBtn = (Button) this.findViewById(R.id.common_top_panel_left_btn);
        this.initSearchBar();
        if (Constants.DOC_TYPE_PADDING.equals(mDocType)) {
            mDocType = Constants.DOC_TYPE_PADDING;
            findViewById(R.id.btn_padding).setBackgroundResource(R.drawable.common_btn_left_pressed);
            findViewById(R.id.btn_sended).setBackgroundResource(R.drawable.common_btn_middle_normal);
            findViewById(R.id.btn_end).setBackgroundResource(R.drawable.common_btn_right_normal);
            ((Button) findViewById(R.id.btn_padding)).setTextColor(this.getResources().getColor(R.color.white));
            ((Button) findViewById(R.id.btn_sended)).setTextColor(this.getResources().getColor(R.color.app_doc_top_col));
            ((Button) findViewById(R.id.btn_end)).setTextColor(this.getResources().getColor(R.color.app_doc_top_col));
        } else if (Constants.DOC_TYPE_END.equals(mDocType)) {
            findViewById(R.id.btn_padding).setBackgroundResource(R.drawable.common_btn_left_normal);
            findViewById(R.id.btn_sended).setBackgroundResource(R.drawable.common_btn_middle_normal);
            findViewById(R.id.btn_end).setBackgroundResource(R.drawable.common_btn_right_pressed);
            ((Button) findViewById(R.id.btn_padding)).setTextColor(this.getResources().getColor(R.color.app_doc_top_col));
            ((Button) findViewById(R.id.btn_sended)).setTextColor(this.getResources().getColor(R.color.app_doc_top_col));
            ((Button) findViewById(R.id.btn_end)).setTextColor(this.getResources().getColor(R.color.white));
        } else {
            // Any type other than pending or finished, including an unknown one, is forced to
            // sent, so later requests and open() use sent.
            mDocType = Constants.DOC_TYPE_SENDED;
            findViewById(R.id.btn_padding).setBackgroundResource(R.drawable.common_btn_left_normal);
            findViewById(R.id.btn_sended).setBackgroundResource(R.drawable.common_btn_middle_pressed);
            findViewById(R.id.btn_end).setBackgroundResource(R.drawable.common_btn_right_normal);
            ((Button) findViewById(R.id.btn_padding)).setTextColor(this.getResources().getColor(R.color.app_doc_top_col));
            ((Button) findViewById(R.id.btn_sended)).setTextColor(this.getResources().getColor(R.color.white));
            ((Button) findViewById(R.id.btn_end)).setTextColor(this.getResources().getColor(R.color.app_doc_top_col));
        }

        //listview
        mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_to_refresh_listview);
        // BOTH allows pull-down to refresh and pull-up to fetch the next page; LoadDataTask later
        // narrows this to pull-down only when there is no next page.
        mPullToRefreshListView.setMode(com.handmark.pulltorefresh.library.PullToRefreshBase.Mode.BOTH);
        mPullToRefreshListView.setOnItemClickListener(onItemClickListener);
        // The first proxy labels only the top header and the second only the bottom footer, so
        // each pull direction gets its own text.
        ILoadingLayout startLabels = mPullToRefreshListView.getLoadingLayoutProxy(true, false);
        ILoadingLayout endLabels = mPullToRefreshListView.getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel("上拉加载更多...");
        startLabels.setPullLabel("下拉刷新...");
        mListViewNoDataLL = (LinearLayout) findViewById(R.id.listview_nodata);
        mPullToRefreshListView.setEmptyView(mListViewNoDataLL);
        // Hidden at first so the no-data view does not flash before the first load ends;
        // LoadDataTask shows it when mList is still empty.
        mListViewNoDataLL.setVisibility(View.GONE);
        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // Pull-down restarts at page 1 and replaces the rows.
                if (mPullToRefreshListView.getCurrentMode().name().equals("PULL_FROM_START")) {
                    pageNum = "1";
                    new LoadDataTask().execute(-1);
                } else {
                    // Pull-up asks for pageNum, which updateUI has already moved to the next page,
                    // and appends that page.
                    new LoadDataTask().execute(0);
                }
            }
        });
        COL_LIST_ACTIVITY = DocListActivity.this;
        commonTopBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DocListActivity.COL_LIST_ACTIVITY = null;
                DocListActivity.this.finish();
            }
        });
    }

    /**
     * 初始化搜索条功能
     */
    private void initSearchBar() {
        searchEditText = (EditText) this.findViewById(R.id.common_search_et);
        searchEditText.addTextChangedListener(new TextWatcher() {
            // onTextChanged captures the text and afterTextChanged reads it; the framework always
            // calls onTextChanged first, so text is set by then.
            CharSequence text;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                text = s;
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The search and clear buttons show only while the field holds text; emptying it,
                // including through the clear button, hides both.
                if (text.length() != 0) {
                    if (searchTV.getVisibility() == View.GONE) {
                        searchTV.setVisibility(View.VISIBLE);
                        searchIB.setVisibility(View.VISIBLE);
                    }
                } else {
                    searchTV.setVisibility(View.GONE);
                    searchIB.setVisibility(View.GONE);
                }
            }
        });
        // Assigned after the watcher is added; the watcher only touches these views on later
        // edits, once they are set.
        searchTV = (TextView) this.findViewById(R.id.common_search_tv);
        searchTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (searchEditText.getText().toString().trim().equals("")) {
                    showToast(activity, "请输入查询内容!", Constants.TOAST_TYPE.INFO, Toast.LENGTH_SHORT);
                } else {
                    mSerachTitle = searchEditText.getText().toString().trim();
                    DocListActivity.this.pageNum = "1";
                    // Old rows are cleared and redrawn at once, so they vanish before the new
                    // results arrive; mAdapter is still null until a first load has succeeded.
                    mList.clear();
                    if (mAdapter != null)
                        mAdapter.notifyDataSetChanged();
                    new LoadDataTask().execute(-1);
                    InputMethodManager m = (InputMethodManager) searchEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    // Closes the keyboard using the window of whichever view has focus.
                    m.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        });
        searchIB = (ImageButton) this.findViewById(R.id.common_search_clear_ib);
        searchIB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing only empties the keyword and the field and does not reload, so the
                // filtered rows stay until the next page 1 load.
                mSerachTitle = "";
                searchEditText.setText("");
            }
        });
    }

    /**
     * Restarts the current keyword at page 1; unlike the search button it does not check mAdapter,
     * so it needs a load to have built the adapter first.
     */
    private void search() {
        this.pageNum = "1";
        mList.clear();
        mAdapter.notifyDataSetChanged();
        new LoadDataTask().execute(-1);
    }

    /**
     * 列表项点击监听器
     */
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            try {
                // Before any document opens, the sign folder under nmafiles on external storage is
                // deleted; a missing folder or a failed delete is only logged, and the document
                // still opens.
                File file = new File(Environment.getExternalStorageDirectory() + File.separator + "nmafiles" + File.separator
                        + "sign");
                if (file.exists())
                    FileHelper.deleteDir(file);
                else
                    Log.i("com.bribetor.androidnma.activity", "手写签批文件夹不在");
            } catch (Exception e) {
                Log.i("com.bribetor.androidnma.activity", "手写签批文件夹删除失败");
            }
            try {
                // List positions count the pull-to-refresh header row, so position 1 maps to mList
                // index 0; a missing row or bad value ends up in the empty catch and opens
                // nothing.
                Map item = mList.get(position - 1);
                String docId = (String) item.get("DOC_ID");
                String taskId = (String) item.get("TASK_ID");
                String docTitle = (String) item.get("DOC_TITLE");
                String docSender = (String) item.get("DOC_SENDER");
                String docDate = (String) item.get("DOC_DATE");
                open(docId, docTitle, taskId, docSender, docDate);
            } catch (Exception e) {
            }
        }
    };

    /**
     * 滚动监听器
     */
    private AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                // Once scrolling stops with the last row visible, the next page loads, but only if
                // the server reported one.
                if (view.getLastVisiblePosition() == view.getCount() - 1) {
                    if (!StringHelper.isBlank(pageNextNum))
                        new LoadDataTask().execute(0);
                }
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        }
    };

    /**
     * Page 1 builds a new adapter, and later pages only notify the existing one. For example, a
     * first load with NEXT_PAGE "2" binds the adapter and sets pageNum to "2". A pull-up then
     * appends page 2 and moves pageNum to the new NEXT_PAGE. When NEXT_PAGE is blank, pageNum
     * stays where it is.
     */
    private void updateUI() {
        if (pageNum.equals("1")) {
            // The two branches differ only in the row layout; both bind the same four keys to the
            // same four views.
            if (mDocKind.equals(Constants.DOC_KIND_OUT)) {
                mAdapter = new SimpleAdapter(
                        this,
                        mList,
                        R.layout.app_list_item_simple_icon,
                        new String[]{"DOC_TITLE", "DOC_SENDER", "DOC_DATE", "DOC_DEPT"},
                        new int[]{R.id.tvTitle, R.id.tvUserName, R.id.tvTime, R.id.tvdept}
                );
            } else {
                mAdapter = new SimpleAdapter(
                        this,
                        mList,
                        R.layout.app_list_item_simple_receive_doc,
                        new String[]{"DOC_TITLE", "DOC_SENDER", "DOC_DATE", "DOC_DEPT"},
                        new int[]{R.id.tvTitle, R.id.tvUserName, R.id.tvTime, R.id.tvdept}
                );
            }
            mPullToRefreshListView.setAdapter(mAdapter);
        } else {
            (mAdapter).notifyDataSetChanged();
        }
        if (!StringHelper.isBlank(pageNextNum))
            this.pageNum = pageNextNum;
    }

    private void reload() {
        // Setting the field to "" also fires the watcher, which hides the search and clear
        // buttons.
        searchEditText.setText("");
        mSerachTitle = "";
        // Rows are not cleared here; LoadDataTask replaces them only after a successful response,
        // so a failed reload keeps the old list.
        this.pageNum = "1";
        new LoadDataTask().execute(-1);
    }

    /**
     * 打开公文
     *
     * @param docId     公文ID
     * @param docTitle  公文标题
     * @param taskId    任务ID
     * @param docSender 发送人
     * @param docDate   公文日期
     */
    private void open(String docId, String docTitle, String taskId, String docSender, String docDate) {
        // The intent is stored in the inherited field and carries the row values together with the
        // current kind and tab.
        this.intent = new Intent();
        this.intent.putExtra("taskId", taskId);
        this.intent.putExtra("docId", docId);
        this.intent.putExtra("docTitle", docTitle);
        this.intent.putExtra("docKind", mDocKind);
        this.intent.putExtra("docType", mDocType);
        this.intent.putExtra("username", docSender);
        this.intent.putExtra("time", docDate);
        // Only pending documents open for handling, with request code 1, which onActivityResult
        // checks; the other tabs open read-only, with no result.
        if (mDocType.equals(Constants.DOC_TYPE_PADDING)) {
            this.intent.setClass(this, DocDealActivity.class);
            startActivityForResult(this.intent, 1);
        } else {
            this.intent.setClass(this, DocViewActivity.class);
            startActivity(this.intent);
        }
    }

    /**
     * 切换待办、已办和已完结
     *
     * @param id 被点击的控件
     */
    public void forClick(View id) {
        // Maps the three tab buttons to switchList codes 1 to 3; any other view id is ignored.
        switch (id.getId()) {
            case R.id.btn_padding:
                switchList(1);
                break;
            case R.id.btn_sended:
                switchList(2);
                break;
            case R.id.btn_end:
                switchList(3);
                break;
        }
    }

    /**
     * 切换列表
     *
     * @param type 待办、已办和已完结
     */
    private void switchList(int type) {
        // Each case sets mDocType and gives the chosen tab the pressed background and white text,
        // matching the styling done in initLayout.
        switch (type) {
            case 1:
                mDocType = Constants.DOC_TYPE_PADDING;
                findViewById(R.id.btn_padding).setBackgroundResource(R.drawable.common_btn_left_pressed);
                findViewById(R.id.btn_sended).setBackgroundResource(R.drawable.common_btn_middle_normal);
                findViewById(R.id.btn_end).setBackgroundResource(R.drawable.common_btn_right_normal);
                ((Button) findViewById(R.id.btn_padding)).setTextColor(this.getResources().getColor(R.color.white));
                ((Button) findViewById(R.id.btn_sended)).setTextColor(this.getResources().getColor(R.color.app_doc_top_col));
                ((Button) findViewById(R.id.btn_end)).setTextColor(this.getResources().getColor(R.color.app_doc_top_col));
                break;
            case 2:
                mDocType = Constants.DOC_TYPE_SENDED;
                findViewById(R.id.btn_padding).setBackgroundResource(R.drawable.common_btn_left_normal);
                findViewById(R.id.btn_sended).setBackgroundResource(R.drawable.common_btn_middle_pressed);
                findViewById(R.id.btn_end).setBackgroundResource(R.drawable.common_btn_right_normal);
                ((Button) findViewById(R.id.btn_padding)).setTextColor(this.getResources().getColor(R.color.app_doc_top_col));
                ((Button) findViewById(R.id.btn_sended)).setTextColor(this.getResources().getColor(R.color.white));
                ((Button) findViewById(R.id.btn_end)).setTextColor(this.getResources().getColor(R.color.app_doc_top_col));
                break;
            case 3:
                mDocType = Constants.DOC_TYPE_END;
                findViewById(R.id.btn_padding).setBackgroundResource(R.drawable.common_btn_left_normal);
                findViewById(R.id.btn_sended).setBackgroundResource(R.drawable.common_btn_middle_normal);
                findViewById(R.id.btn_end).setBackgroundResource(R.drawable.common_btn_right_pressed);
                ((Button) findViewById(R.id.btn_padding)).setTextColor(this.getResources().getColor(R.color.app_doc_top_col));
                ((Button) findViewById(R.id.btn_sended)).setTextColor(this.getResources().getColor(R.color.app_doc_top_col));
                ((Button) findViewById(R.id.btn_end)).setTextColor(this.getResources().getColor(R.color.white));
                break;
        }
        // Reloads even when the tab was already selected, and this also drops any search keyword.
        reload();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful handling in DocDealActivity changes what the tabs hold, so the list
        // restarts at page 1 without the keyword.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            this.reload();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back event clears the static handle, not key repeats; returning super
        // still lets the default back action finish the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            COL_LIST_ACTIVITY = null;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 加载公文列表，参数为 -1 时先清空已有数据
     */
    private class LoadDataTask extends AsyncTask<Integer, Integer, Boolean> {
        /**
         * The failure text shown in the toast: the server's message, a fallback, or the exception
         * message.
         */
        private String msg = "";
        /**
         * Set in the background from the task argument and read on the UI thread, so mList is
         * changed only on the UI thread.
         */
        private boolean mReplace;
        private List mRows;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mListViewNoDataLL.setVisibility(View.GONE);
            // The progress dialog appears only for page 1 loads; appending a page relies on the
            // pull footer instead.
            if (pageNum.equals("1"))
                progressDialog = CustomProgressDialog.show(DocListActivity.this, "", "数据加载中,请稍候...", true);
        }

        @Override
        protected Boolean doInBackground(Integer... params) {
            try {
                // The request uses the shared pageNum, mDocType and keyword as they are when the
                // background work starts.
                resInfo = mClient.getList(mDocKind, mDocType, mSerachTitle, pageNum);
                // A success code of 0 marks a good response; anything else, or a null response,
                // counts as a failure.
                if (resInfo != null && resInfo.getSuccess() == 0) {
                    // -1 replaces the rows and 0 appends the next page. The rows are applied
                    // on the UI thread after a successful response, so a failed refresh keeps
                    // the rows already shown.
                    mReplace = params[0] == -1;
                    // Stored in the shared field, where updateUI, the finally block and the
                    // failure branch all read it.
                    pageNextNum = resInfo.getString("NEXT_PAGE");
                    mRows = resInfo.getList("DOC_LIST");
                    return true;
                } else {
                    msg = resInfo != null ? resInfo.getMsg() : "数据加载失败！";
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
                    if (mReplace)
                        mList.clear();
                    mList.addAll(mRows);
                    // Every row in mList, not only the new ones, gets DOC_DEPT set to the cached
                    // organisation name, the value shown in the dept view.
                    for (Map item : mList) {
                        item.put("DOC_DEPT", Cache.ORG_DISPLAY_NAME);
                    }
                    // Tells other parts of the app, through this broadcast action, that the
                    // document lists have changed.
                    Intent intent = new Intent("com.bribetor.REFRESH_APP_VIEW");
                    DocListActivity.this.sendBroadcast(intent);
                    // Must follow the mList update, because updateUI binds or notifies the adapter
                    // over the current rows and then moves pageNum forward.
                    updateUI();
                } else {
                    // Rows kept from before still continue at the page after them.
                    if (!mList.isEmpty() && !StringHelper.isBlank(pageNextNum))
                        pageNum = pageNextNum;
                    showToast(activity, msg, Constants.TOAST_TYPE.INFO, Toast.LENGTH_SHORT);
                }
                // Ends the pull animation on both success and failure; if this is not called, the
                // header or footer stays in its loading state.
                mPullToRefreshListView.onRefreshComplete();
            } catch (Exception e) {
                e.printStackTrace();
                showToast(activity, e.getMessage(), Constants.TOAST_TYPE.ALERT, Toast.LENGTH_SHORT);
            } finally {
                // Also covers the exception path, so the dialog never stays open after a load.
                if (progressDialog != null)
                    progressDialog.dismiss();
                // The no-data view is shown only when nothing is listed at all, so a failed page
                // append keeps its rows visible.
                if (mList.size() == 0)
                    mListViewNoDataLL.setVisibility(View.VISIBLE);
                // A blank next page turns off pull-up and leaves only pull-down; any other value
                // turns pull-up back on.
                if (pageNextNum.equals(""))
                    mPullToRefreshListView.setMode(com.handmark.pulltorefresh.library.PullToRefreshBase.Mode.PULL_FROM_START);
                else
                    mPullToRefreshListView.setMode(com.handmark.pulltorefresh.library.PullToRefreshBase.Mode.BOTH);
            }
        }
    }
}
