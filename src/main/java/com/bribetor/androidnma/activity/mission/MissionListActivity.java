/*
 * Shows a paged, pull-to-refresh list of missions for one category at a time, and lets the user
 * switch category, search, open or create a mission, and batch-delete saved missions. onCreate
 * builds the widgets in init, then initTop styles the header for the current mType and starts
 * GainMissionAsync for page one. Pull gestures, the search button, category clicks routed through
 * forClick, and returning child screens all reset or advance the shared paging fields before a new
 * load. The inherited pageNum, pageNextNum, resInfo, msg and progressDialog fields are shared
 * between the async tasks and these handlers, so loads and deletes rely on running one at a time
 * on the UI thread.
 */
package com.bribetor.androidnma.activity.mission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;
import android.widget.Toast;

import com.bribetor.androidnma.activity.BaseActivity;
import com.bribetor.androidnma.activity.R;
import com.bribetor.androidnma.adapter.MissionListAdapter;
import com.bribetor.androidnma.client.MissionClient;
import com.bribetor.androidnma.domain.MissionListInfo;
import com.bribetor.components.AlertDialog;
import com.bribetor.components.CustomProgressDialog;
import com.bribetor.util.Constants.TOAST_TYPE;
import com.bribetor.util.StringHelper;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * ClassName: MissionListActivity <br/>
 * Description:任务列表activity <br/>
 */

public class MissionListActivity extends BaseActivity{
    //判断是第几类
    private String mType = "00A";//00A:进行中任务;00B:已完成任务;00C:我验收的;00D:共享任务;00E:暂存任务;00G:我分配的
    /**
     * Read only in GainMissionAsync.onPostExecute: "00A" makes the next successful load replace
     * mList, "00B" makes it append. It keeps its last value until another pull gesture changes it.
     */
    private String mPullOrUp = "00A";//00A:下拉刷新;00B:上拉加载更多
    /**
     * Re-created on every successful load, so checkAll, reverse and notifyDataSetChanged always
     * act on the adapter currently bound to the list.
     */
    private MissionListAdapter mAdapter;//为ListView增添数据
    private LinearLayout mTopMyLL;//头部我的任务(进行中任务/已完成任务)
    private Button mTopUnfinishBtn;//头部进行中任务按钮
    private Button mTopFinishedBtn;//头部已完成任务按钮

    private FrameLayout mCanversLayout;//主布局背景
    private PopupWindow mPopupWindow;//弹出选项
    private View mPopView;
    private ImageView mDelIV;//暂存任务popwindow中出现的删除按钮

    /**
     * Incremented once per load attempt in doInBackground and reset to 0 wherever pageNum is reset
     * to "1".
     */
    private int TOTAL_PAGE = 0;//已加载页数
    private MissionClient mClient = new MissionClient();
    /**
     * Single backing list shared by every adapter instance; loads clear or append to it, and
     * deletes remove from it by position.
     */
    private ArrayList<MissionListInfo> mList = new ArrayList<MissionListInfo>();
    /**
     * Whether checkbox selection mode is on; newly loaded items copy it into bIfShow, so pages
     * appended during selection also show checkboxes.
     */
    private boolean mIsShow = false;
    /**
     * One-shot flag: set before reloads started by initTop or search, and cleared by onPreExecute
     * once the progress dialog is shown, so pull gestures load without a dialog.
     */
    private boolean mIsShowLoading;
    private LinearLayout mBottomDelLL;

    /**
     * Filled only when delete is pressed, mapping each checked mission id to its index in mList at
     * that moment; DeleteMissionAsync uses these indexes to remove rows.
     */
    private Map<String,Integer> mPosMap;//保存待删除任务在list中的位置
    /**
     * Comma-separated ids reported as deleted: all of mIds on full success, or the server's
     * TASK_DELETED_IDS on partial failure.
     */
    private String mDelSuccessIds;//删除多个任务成功后保存其id
    /**
     * Built with a trailing comma, e.g. "a,b,"; String.split drops the trailing empty element, so
     * it splits into two ids.
     */
    private String mIds;//删除的任务id
    /**
     * Category state passed on to the add screen; forClick sets "1" for in-progress, "2" for
     * finished and "0" for saved, and other categories keep the previous value.
     */
    private String mState;

    private EditText searchText;//输入框
    private ImageButton searchClear;//搜索框旁边清除按钮
    private TextView searchOk;//搜索确定按钮
    private String searchStr;

    /**
     * All three request codes are handled alike on RESULT_OK in onActivityResult; only
     * REQUEST_VIEW is also handled on RESULT_CANCELED.
     */
    public static final int REQUEST_UPDATE = 765432;
    public static final int REQUEST_ADD = 876543;
    public static final int REQUEST_VIEW=987654;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mission_list);
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Assigned before init because the adapter, popup view and dialogs built there all use
        // activity as their context.
        activity = this;
        // init must run before initTop, which reads mDelIV, mBottomDelLL and the header buttons
        // that init looks up.
        init();
        initTop();
    }

    /**
     * init:初始化组件. <br/>
     */

    private void init(){
        initCommonTopBar("");
        // When the launching intent carries no extras the screen opens on in-progress missions
        // with state "1".
        mType = getIntent().getStringExtra("type") == null ? "00A" : getIntent().getStringExtra("type");
        mState= getIntent().getStringExtra("missionState")==null?"1":getIntent().getStringExtra("missionState");

        mTopMyLL = (LinearLayout)findViewById(R.id.mission_list_top_my_ll);
        mTopFinishedBtn = (Button)findViewById(R.id.mission_list_top_finished_btn);
        mTopUnfinishBtn = (Button)findViewById(R.id.mission_list_top_unfinished_btn);
        mPullToRefreshListView = (PullToRefreshListView)findViewById(R.id.pull_to_refresh_listview);
        //获取列表无数据置空布局
        mListViewNoDataLL = (LinearLayout)findViewById(R.id.listview_nodata);

        // Starts with both gestures enabled; each finished load narrows this to pull-from-start
        // only when the server returns no next page.
        mPullToRefreshListView.setMode(Mode.BOTH);
        mPullToRefreshListView.setEmptyView(mListViewNoDataLL);
        //设置上拉、下拉时的提示文字
        ILoadingLayout startLabels = mPullToRefreshListView.getLoadingLayoutProxy(true,false);
        ILoadingLayout endLabels = mPullToRefreshListView.getLoadingLayoutProxy(false,true);
        endLabels.setPullLabel("上拉刷新...");// 刚上拉时显示的提示
        startLabels.setPullLabel("松手刷新...");// 刚下拉时显示的提示

        mAdapter = new MissionListAdapter(activity,mList);
        mPullToRefreshListView.setAdapter(mAdapter);
        mPullToRefreshListView.setOnRefreshListener(new OnRefreshListener<ListView>(){
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(
                        getApplicationContext(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);
                // Update the LastUpdatedLabel
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // Pulling down restarts from page one and clears pageNextNum; pulling up keeps
                // pageNum, which the previous successful load already advanced to the next page.
                if(mPullToRefreshListView.getCurrentMode().name().equals(Mode.PULL_FROM_START.name())){
                    mPullOrUp = "00A";
                    TOTAL_PAGE = 0;
                    pageNum = "1";
                    pageNextNum="";
                } else {
                    mPullOrUp = "00B";
                }
                // mIsShowLoading is not set here, so gesture-driven loads show only the pull
                // indicator and no progress dialog.
                new GainMissionAsync().execute();
            }
        });
        //列表项点击事件
        mPullToRefreshListView.setOnItemClickListener(new OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                try {
                    MissionListInfo info = mList.get(position-1);//去除list顶部占位条
                    // In selection mode a tap only toggles the row's checkbox; otherwise it opens
                    // the mission.
                    if (info.isbIfShow()){
                        info.setbIfChecked(!info.isbIfChecked());
                        mAdapter.notifyDataSetChanged();
                    }else {
                        // Missions in the not-started state open in the add/edit screen under
                        // REQUEST_UPDATE; all others open in the view screen under REQUEST_VIEW.
                        if(info.getState().equals("未开始")){
                            intent = new Intent(activity,MissionAddActivity.class);
                        }else{
                            intent = new Intent(activity,MissionViewActivity.class);
                        }
                        //传递信息
                        intent.putExtra("id", info.getId());
                        // The child screen receives the current category so it can return it in
                        // its result, and onActivityResult reloads that category.
                        intent.putExtra("type", mType);
                        intent.putExtra("missionState", info.getState());
                        intent.putExtra("mainMission", true);
                        if(info.getState().equals("未开始")){
                            startActivityForResult(intent,MissionListActivity.REQUEST_UPDATE);
                        }else{
                            startActivityForResult(intent,MissionListActivity.REQUEST_VIEW);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        mCanversLayout = (FrameLayout)findViewById(R.id.mission_list_canvers);
        mPopView = View.inflate(activity, R.layout.mission_list_pop, null);
        // Created focusable, so the popup takes touch and key focus and is dismissed by touches
        // outside it, which fires the dismiss listener below.
        mPopupWindow = new PopupWindow(mPopView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
        setBtnRight(R.drawable.skin_conversation_title_right_btn);
        // Every way the popup closes hides the dimming overlay and restores the top-right button
        // icon.
        mPopupWindow.setOnDismissListener(new OnDismissListener(){
            @Override
            public void onDismiss() {
                setBtnRight(R.drawable.skin_conversation_title_right_btn);
                mCanversLayout.setVisibility(View.GONE);
            }
        });

        mDelIV = (ImageView) mPopView.findViewById(R.id.mission_list_pop_del_iv);
        //弹出窗口操作
        commonTopOptBtn.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v) {
                setPopWindow(mPopupWindow,commonTopOptBtn);
                // Below Honeycomb the overlay color is set from resources before the overlay is
                // shown; on later versions the overlay is only made visible.
                if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB){
                    mCanversLayout.setBackgroundColor(getResources().getColor(R.color.common_zhezhao_color));
                    mCanversLayout.setVisibility(View.VISIBLE);
                }else{
                    mCanversLayout.setVisibility(View.VISIBLE);
                }
            }
        });
        //批量删除按钮，全选，反选
        mBottomDelLL = (LinearLayout)findViewById(R.id.common_bottom_del_ll);

        searchText = (EditText)findViewById(R.id.common_search_et);
        // Shows the search confirm button only while the field has text; searchOk is assigned
        // further down, but before any typing can fire this watcher.
        searchText.addTextChangedListener(new TextWatcher(){
            CharSequence tmp;
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                tmp = s;
            }
            @Override
            public void afterTextChanged(Editable s) {
                if(tmp.length() == 0){
                    searchOk.setVisibility(View.GONE);
                }else{
                    if(searchOk.getVisibility() == View.GONE){
                        searchOk.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        searchOk = (TextView)findViewById(R.id.common_search_tv);
        searchOk.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v) {
                // Trimmed, so input made only of spaces counts as empty and shows the alert
                // instead of searching.
                searchStr = searchText.getText().toString().trim();
                if(searchStr.equals("")){
                    showToast(activity,"请输入查询条件!",TOAST_TYPE.ALERT,Toast.LENGTH_LONG);
                }else{
                    InputMethodManager manager = ((InputMethodManager)searchText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE));
                    manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                    // A new search restarts paging at page one with a progress dialog; searchStr
                    // stays set and is sent with later page loads until a category switch or the
                    // clear button resets it.
                    TOTAL_PAGE = 0;
                    pageNum="1";
                    pageNextNum="";
                    mIsShowLoading = true;
                    new GainMissionAsync().execute("");
                }
            }
        });

        searchClear = (ImageButton)findViewById(R.id.common_search_clear_ib);
        searchClear.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v) {
                // Only empties the field and searchStr; the current list is kept until the next
                // load.
                searchStr = "";
                searchText.setText(searchStr);
            }
        });
    }

    /**
     * forClick:顶部、弹出窗口和底部按钮点击事件. <br/>
     */
    public void forClick(View v){
        // Works in two passes: the first switch maps the clicked view to an action group (1 switch
        // category, 2 new mission, 3 toggle selection, 4 bottom bar) and updates mType/mState, and
        // the second performs the action.
        int part = 0;
        switch(v.getId()){
            case R.id.mission_list_pop_my_ll:
            case R.id.mission_list_top_unfinished_btn:
                mType = "00A";
                mState = "1";
                part = 1;
                break;
            case R.id.mission_list_top_finished_btn:
                mType = "00B";
                mState = "2";
                part = 1;
                break;
            case R.id.mission_list_pop_new_ll:
                part = 2;
                break;
            case R.id.mission_list_pop_save_ll:
                mType = "00E";
                mState="0";
                part = 1;
                break;
            // The check, assign and share categories leave mState unchanged.
            case R.id.mission_list_pop_check_ll:
                mType = "00C";
                part = 1;
                break;
            case R.id.mission_list_pop_assign_ll:
                mType = "00G";
                part = 1;
                break;
            case R.id.mission_list_pop_share_ll:
                mType = "00D";
                part = 1;
                break;
            case R.id.mission_list_pop_del_ll:
                part = 3;
                break;
            case R.id.common_bottom_del_reverse:
            case R.id.common_bottom_del_all:
            case R.id.common_bottom_del_cancel:
            case R.id.common_bottom_del_del:
                part = 4;
                break;
            // Any other view id reloads the current category as a category switch.
            default:
                part = 1;
                break;
        }

        switch(part){
            case 1:
                searchStr = "";
                searchText.setText(searchStr);
                // Selection mode and the bottom bar stay as they are when switching to saved
                // missions; any other category turns selection mode off.
                if(mType.equals("00E")){
                    mDelIV.setVisibility(View.VISIBLE);
                }else{
                    mIsShow = false;
                    mDelIV.setVisibility(View.INVISIBLE);
                    mBottomDelLL.setVisibility(View.GONE);
                }
                mPopupWindow.dismiss();
                // initTop restyles the header and reloads page one for the new mType.
                initTop();
                break;
            case 2://新建任务点击
                mPopupWindow.dismiss();
                intent = new Intent(activity,MissionAddActivity.class);
                intent.putExtra("type", mType);
                intent.putExtra("missionState", mState);
                intent.putExtra("bIfShowTop", true);
                startActivityForResult(intent,MissionListActivity.REQUEST_ADD);
                break;
            case 3://删除任务,列表中出现勾选框
                mPopupWindow.dismiss();
                // The delete icon is visible only for saved missions (00E), so selection mode can
                // only be toggled there; when the list is empty it is never turned on.
                if(mDelIV.getVisibility()!=View.INVISIBLE){
                    if(mBottomDelLL.getVisibility() == View.VISIBLE){
                        mBottomDelLL.setVisibility(View.GONE);
                        if(mList.size() > 0){
                            for(MissionListInfo item : mList){
                                item.setbIfShow(false);
                            }
                            mIsShow = false;
                        }
                    }else {
                        if(mList.size() > 0){
                            for(MissionListInfo item : mList){
                                item.setbIfShow(true);
                            }
                            mBottomDelLL.setVisibility(View.VISIBLE);
                            mIsShow = true;
                        }
                    }
                    mAdapter.notifyDataSetChanged();
                }
                break;
            // These four buttons live in mBottomDelLL, which is only visible in selection mode.
            case 4://底部全选、反选、删除和取消点击
                switch(v.getId()){
                    case R.id.common_bottom_del_all:
                        if(mList.size() > 0){//全选
                            mAdapter.checkAll();
                        }
                        break;
                    case R.id.common_bottom_del_cancel:
                        try{
                            for(MissionListInfo item : mList){
                                item.setbIfShow(false);
                                item.setbIfChecked(false);
                            }
                            mAdapter.notifyDataSetChanged();
                            mIsShow = false;
                            mBottomDelLL.setVisibility(View.GONE);
                        }catch(Exception e){
                            e.printStackTrace();
                            mIsShow = false;
                            mBottomDelLL.setVisibility(View.GONE);
                        }
                        break;
                    case R.id.common_bottom_del_del:
                        mIds = "";
                        // Positions are recorded in ascending order, so removing them in id order
                        // stays consistent when each later index is shifted.
                        mPosMap = new HashMap<String,Integer>();
                        for(int i=0,len=mList.size();i<len;i++){
                            if(mList.get(i).isbIfChecked()){
                                mPosMap.put(mList.get(i).getId(), i);
                                mIds += mList.get(i).getId() + ",";
                            }
                        }
                        // Nothing is sent to the server unless at least one row is checked; the
                        // request starts only after the user confirms in the dialog.
                        if(mPosMap.size()>0){
                            final AlertDialog dialog = new AlertDialog(activity);
                            dialog.setTitle("任务删除确认").setIcon(R.drawable.common_tips)
                                    .setMsg("你确认要删除吗?")
                                    .setLeftBtnText("确定").setRightBtnText("取消")
                                    .setLeftBtnListener(new OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            new DeleteMissionAsync().execute("");
                                            dialog.dismiss();
                                        }
                                    })
                                    .setRightBtnListener(new OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            dialog.dismiss();
                                        }
                                    });
                        }else{
                            showToast(activity,"请选择要删除的任务!",TOAST_TYPE.INFO,Toast.LENGTH_LONG);
                        }
                        break;
                    case R.id.common_bottom_del_reverse://反选
                        if(mList.size() > 0){
                            // Inverts every row's checked flag through the adapter; skipped on an
                            // empty list.
                            mAdapter.reverse();
                        }
                        break;
                }
                break;
        }

    }

    /**
     * initTop:初始化顶部. <br/>
     */
    @SuppressWarnings("deprecation")
    private void initTop(){
        // Hidden first so that only the saved-missions branch below shows it again.
        mDelIV.setVisibility(View.INVISIBLE);
        // "00A" and "00B" share the two-button header, with the pressed drawable marking the
        // active tab; the other categories hide it and show a text title.
        if(mType.equals("00A")){
            mTopMyLL.setVisibility(View.VISIBLE);
            commonTopTitleTV.setVisibility(View.GONE);

            mTopUnfinishBtn.setBackgroundResource(R.drawable.common_btn_left_pressed);
            mTopUnfinishBtn.setTextColor(getResources().getColor(R.color.white));
            mTopFinishedBtn.setBackgroundResource(R.drawable.common_btn_right_normal);
            mTopFinishedBtn.setTextColor(getResources().getColor(R.color.option_text_color));

            //底部编辑状态出现隐藏 判断
            mBottomDelLL.setVisibility(View.GONE);
        }else if(mType.equals("00B")){
            mTopMyLL.setVisibility(View.VISIBLE);
            commonTopTitleTV.setVisibility(View.GONE);

            mTopUnfinishBtn.setBackgroundResource(R.drawable.common_btn_left_normal);
            mTopUnfinishBtn.setTextColor(getResources().getColor(R.color.option_text_color));
            mTopFinishedBtn.setBackgroundResource(R.drawable.common_btn_right_pressed);
            mTopFinishedBtn.setTextColor(getResources().getColor(R.color.white));

            //底部编辑状态出现隐藏 判断
            mBottomDelLL.setVisibility(View.GONE);
        }else {
            mTopMyLL.setVisibility(View.GONE);
            commonTopTitleTV.setVisibility(View.VISIBLE);
            if(mType.equals("00C")){//我验收的
                commonTopTitleTV.setText("我验收的");
                //底部编辑状态出现隐藏 判断
                mBottomDelLL.setVisibility(View.GONE);
            }else if(mType.equals("00D")){//共享任务
                commonTopTitleTV.setText("共享任务");
                //底部编辑状态出现隐藏 判断
                mBottomDelLL.setVisibility(View.GONE);
            }else if(mType.equals("00E")){//暂存任务
                mDelIV.setVisibility(View.VISIBLE);
                commonTopTitleTV.setText("暂存任务");
            }else if(mType.equals("00G")){//我分配的
                commonTopTitleTV.setText("我分配的");
                //底部编辑状态出现隐藏 判断
                mBottomDelLL.setVisibility(View.GONE);
            }
        }
        //加载信息
        mIsShowLoading = true;
        // Every header change restarts paging at page one with a progress dialog.
        TOTAL_PAGE = 0;
        pageNum = "1";
        pageNextNum="";
        new GainMissionAsync().execute("");
    }

    /**
     * GainMissionAsync:获取主页任务列表. <br/>
     */
    private class GainMissionAsync extends AsyncTask<String,Integer,Boolean>{
        @Override
        protected void onPreExecute(){
            mListViewNoDataLL.setVisibility(View.GONE);
            if(mIsShowLoading){
                progressDialog = CustomProgressDialog.show(activity, "", "正在加载数据,请稍候...",true);
                mIsShowLoading = false;
            }
        }

        @Override
        protected Boolean doInBackground(String... params){
            TOTAL_PAGE += 1;
            try{
                // mType, searchStr and pageNum are read on the background thread, so handlers must
                // not change them while a load is running.
                resInfo = mClient.getMissionList(mType,searchStr,pageNum);
                // A success code of 0 means the call succeeded; any other code, a null response or
                // an exception returns false with msg left for onPostExecute.
                if(resInfo != null && resInfo.getSuccess() == 0){
                    return true;
                }
            }catch(Exception e){
                e.printStackTrace();
                msg = "数据加载失败!";
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result){
            try{
                if(result){
                    List<Map<String,String>> data = resInfo.getList("MISSION_LIST");
                    // An empty NEXT_PAGE marks the last page; the finally block then disables
                    // pull-up loading.
                    pageNextNum = resInfo.getString("NEXT_PAGE");
                    // pageNum advances only after a successful load, e.g. "1" becomes "2", so a
                    // failed pull-up retries the same page.
                    pageNum = String.valueOf(Integer.parseInt(pageNum) + 1);
                    //判断下拉刷新,清空List集合
                    if(mPullOrUp.equals("00A")){
                        mList.clear();
                    }
                    //添加
                    for(Map<String,String> map : data){
                        String taskId = map.get("TASK_ID");
                        String taskTitle = map.get("TASK_TITLE");
                        String percentage = map.get("PERCENTAGE");
                        // A blank percentage becomes "0" so the progress display always receives a
                        // number string.
                        if(StringHelper.isBlank(percentage)){
                            percentage = "0";
                        }
                        String priority = map.get("PRIORITY");
                        String missionState = map.get("MISSION_STATE");
                        String startTime = map.get("START_TIME");
                        String endTime = map.get("END_TIME");

                        MissionListInfo info = new MissionListInfo();
                        info.setId(taskId);
                        info.setTitle(taskTitle);
                        info.setProcess(percentage);
                        info.setPriority(priority);
                        info.setState(missionState);
                        info.setStartTime(startTime);
                        info.setEndTime(endTime);
                        info.setbIfShow(mIsShow);

                        mList.add(info);
                    }
                    // A new adapter is bound over the same mList, and mAdapter is updated so later
                    // selection actions reach the adapter on screen.
                    mAdapter = new MissionListAdapter(activity,mList);
                    mPullToRefreshListView.setAdapter(mAdapter);

                }else{
                    // The server's message takes precedence, then any message set by the
                    // background exception, then a generic failure text.
                    if(resInfo!=null&&StringHelper.isNotBlank(resInfo.getMsg())){
                        msg = resInfo.getMsg();
                    }else if(StringHelper.isBlank(msg)){
                        msg = "获取列表失败!";
                    }
                    showToast(activity,msg,TOAST_TYPE.ALERT,Toast.LENGTH_LONG);
                }
            }catch(Exception e){
                e.printStackTrace();
                showToast(activity,"获取列表失败!",TOAST_TYPE.ALERT,Toast.LENGTH_LONG);
            }finally{
                if(progressDialog != null){
                    progressDialog.dismiss();
                }
                // Runs in finally so the pull indicator is always released, even when parsing the
                // response throws.
                mPullToRefreshListView.onRefreshComplete();
                if(pageNextNum.equals("")){
                    mPullToRefreshListView.setMode(Mode.PULL_FROM_START);
                }else{
                    mPullToRefreshListView.setMode(Mode.BOTH);
                }

                // The empty-data layout hidden in onPreExecute is shown again only when the list
                // ends up empty.
                if(mList.size()<1){
                    mListViewNoDataLL.setVisibility(View.VISIBLE);
                }
            }
        }
    }


    /**
     * DeleteMissionAsync:删除任务. <br/>
     */
    private class DeleteMissionAsync extends AsyncTask<String,Integer,Boolean>{
        @Override
        protected void onPreExecute() {
            progressDialog = CustomProgressDialog.show(activity, "", "正在提交数据,请稍候...", true);
        }

        @Override
        protected Boolean doInBackground(String... params) {
            // Cleared first so a response or message left from an earlier load cannot be mistaken
            // for this delete's result.
            resInfo = null;
            msg = "";
            try {
                resInfo = mClient.delMission(mIds);
                if(resInfo != null && resInfo.getSuccess() == 0){
                    // On full success every requested id is treated as deleted.
                    mDelSuccessIds = mIds;
                    return true;
                }else{
                    if(resInfo!=null){
                        msg = resInfo.getMsg();
                    }
                    // A failed response without a message gets a generic text; one with a message
                    // is treated as a partial deletion and reads the deleted ids from
                    // TASK_DELETED_IDS.
                    if(msg.equals("")){
                        msg = "任务删除失败!";
                    }else{
                        mDelSuccessIds = resInfo.getString("TASK_DELETED_IDS");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                msg = "删除失败!";
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            String[] taskIds = null;
            try{
                if(result){
                    // Each removal shifts later rows up by one, so del is subtracted: for checked
                    // positions 2 and 5, index 2 is removed, then index 5-1=4.
                    taskIds = mDelSuccessIds.split(",");
                    int del = 0;
                    for(String taskId : taskIds){
                        int pos = mPosMap.get(taskId);
                        mList.remove(pos-del);
                        del++;
                    }
                    mAdapter.notifyDataSetChanged();
                    showToast(activity,"删除任务成功!",TOAST_TYPE.INFO,Toast.LENGTH_LONG);
                }else{
                    if(resInfo == null){
                        showToast(activity,msg,TOAST_TYPE.INFO,Toast.LENGTH_LONG);
                    }else{
                        taskIds = mDelSuccessIds.split(",");
                        for(String taskId : taskIds){
                            mList.remove(mPosMap.get(taskId));
                        }
                        mAdapter.notifyDataSetChanged();
                        // Reports how many were selected against how many the server deleted, e.g.
                        // 3 selected with one id returned gives totals 3 and 1.
                        msg = "总共删除任务 "+mPosMap.size()+" 条，成功删除任务 "+ taskIds.length + " 条";
                        showToast(activity,msg,TOAST_TYPE.INFO,Toast.LENGTH_LONG);
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
                showToast(activity,"删除任务成功!",TOAST_TYPE.INFO,Toast.LENGTH_LONG);
            }finally {
                if(progressDialog != null){
                    progressDialog.dismiss();
                }
                //触发暂存任务点击以重新加载列表
                if ((taskIds != null)&&taskIds.length>0){
                    // Clicks the saved-missions row of a freshly inflated popup layout, so the
                    // visible popup stays closed; it depends on that layout's click handler
                    // reaching forClick to reload the saved list.
                    View mPopView1 = View.inflate(activity, R.layout.mission_list_pop, null);
                    LinearLayout mSavePop = (LinearLayout) mPopView1.findViewById(R.id.mission_list_pop_save_ll);
                    mSavePop.performClick();
                }
            }

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode== Activity.RESULT_OK) {
            // The child screen's result chooses which category to show; initTop then reloads page
            // one of it.
            if(requestCode==this.REQUEST_UPDATE||requestCode==this.REQUEST_ADD||requestCode==this.REQUEST_VIEW){
                this.mType=data.getStringExtra("type");
                this.mState=data.getStringExtra("missionState");
                initTop();
            }
        }else if(resultCode==Activity.RESULT_CANCELED){
            if(requestCode==this.REQUEST_VIEW){
                // A cancelled view screen reloads only when it returned data; otherwise the
                // current list stays.
                if (data != null) {
                    this.mType=data.getStringExtra("type");
                    this.mState=data.getStringExtra("missionState");
                    initTop();
                }
            }
        }
    }

}
