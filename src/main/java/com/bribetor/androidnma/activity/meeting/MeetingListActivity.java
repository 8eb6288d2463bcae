/*
 * Shows a strip of seven day cells above a pull-to-refresh list of meetings. Both reload from the
 * meeting client whenever the week, the selected day, the tab or a returning screen changes. Every
 * reload goes through getListAsync with a snapshot of three shared values: the week offset isWeek,
 * the selected date isDate and the highlighted day position isTaday, plus the request type set by
 * the two top tabs. The task fills the day cells through initWeek, copies the meetings of the day
 * the response flags as today into mAllList, highlights that day with switchWeekBg and rebinds the
 * adapter. The detail, apply and search screens receive the same three values and, on RESULT_OK,
 * return them so the list reloads at the same place. onResume drops a meeting the detail screen
 * reports as deleted.
 */
package com.bribetor.androidnma.activity.meeting;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bribetor.androidnma.activity.BaseActivity;
import com.bribetor.androidnma.activity.R;
import com.bribetor.androidnma.adapter.MeetingListAdapter;
import com.bribetor.androidnma.client.MeetingClient;
import com.bribetor.components.CustomProgressDialog;
import com.bribetor.util.Constants;
import com.bribetor.util.StringHelper;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Screen state lives in plain fields. isDate and resInfo are also written in the background step
 * of getListAsync. The week offset, selected date and day position pass between screens as intent
 * extras named isWeek, isDate and isTaday.
 */
public class MeetingListActivity extends BaseActivity {
    private TextView searchOk;
    private EditText searchText;
    private ImageView mMondayPromptIV;// 标识星期一是否有会议的图标
    private ImageView mTuesdayPromptIV;// 标识星期二是否有会议的图标
    private ImageView mWednesdayPromptIV;// 标识星期三是否有会议的图标
    private ImageView mThursdayPromptIV;// 标识星期四是否有会议的图标
    private ImageView mFridayPromptIV;// 标识星期五是否有会议的图标
    private ImageView mSaturdayPromptIV;// 标识星期六是否有会议的图标
    private ImageView mSundayPromptIV;// 标识星期日是否有会议的图标
    private RelativeLayout mMondayLL;// 星期一显示布局
    private RelativeLayout mTuesdayLL;// 星期二显示布局
    private RelativeLayout mWednesdayLL;// 星期三显示布局
    private RelativeLayout mThursdayLL;// 星期四显示布局
    private RelativeLayout mFridayLL;// 星期五显示布局
    private RelativeLayout mSaturdayLL;// 星期六显示布局
    private RelativeLayout mSundayLL;// 星期日显示布局
    private TextView mMondayLabelTV;// 星期一标识
    private TextView mTuesdayLabelTV;// 星期二标识
    private TextView mWednesdayLabelTV;// 星期三标识
    private TextView mThursdayLabelTV;// 星期四标识
    private TextView mFridayLabelTV;// 星期五标识
    private TextView mSaturdayLabelTV;// 星期六标识
    private TextView mSundayLabelTV;// 星期日标识
    private TextView mMondayTextTV;// 星期一日期
    private TextView mTuesdayTextTV;// 星期二日期
    private TextView mWednesdayTextTV;// 星期三日期
    private TextView mThursdayTextTV;// 星期四日期
    private TextView mFridayTextTV;// 星期五日期
    private TextView mSaturdayTextTV;// 星期六日期
    private TextView mSundayTextTV;// 星期日日期

    private TextView mLastWeakTV;// 前一周按钮
    private TextView mNextWeakTV;// 后一周按钮
    private TextView mThisWeakTV;// 本周按钮

    private TextView mApplyTV;// 申请会议

    /**
     * Replaced by a new adapter after each successful load; onResume notifies whichever adapter is
     * current at that moment.
     */
    private MeetingListAdapter mAdapter; // 会议数据适配器
    /**
     * Switched only by forClick and onCreate; changeTopBtn derives the request type from it.
     */
    private boolean mIsMyMeeting = true; // 是否显示我参与的会议
    private boolean mIsShowLoading = true; // 是否显示加载框
    /**
     * Changed by the week buttons and restored from returning screens. The previous-week button
     * adds one and the next-week button subtracts one, and nothing bounds it in either direction.
     * It is sent to the server as a decimal string.
     */
    private int isWeek = 0; // 相对本周的周偏移量
    /**
     * Rewritten by each successful load to the position, 0 to 6, of the day flagged IS_TODAY. A
     * returning screen without the extra sets it to -1, which no case of switchWeekBg matches.
     */
    private int isTaday = 0;// 今天在一周中的位置
    /**
     * Cleared at the start of every request's background step and set again from the response, so
     * it holds a meaningful date only between loads or after a day click.
     */
    private String isDate = ""; // 选中的日期
    /**
     * Shared with the adapter. The same list object is cleared and refilled after each load and
     * has an entry removed in onResume, so it must not be swapped for a new list.
     */
    private List<Map<String, String>> mAllList = new ArrayList<Map<String, String>>(); // 会议列表
    private MeetingClient mClient = new MeetingClient();

    /**
     * All three request codes are told apart only in onActivityResult, where each leads to the
     * same state restore and reload.
     */
    private final int REQ_MEET_VIEW = 324984; // 查看详细返回
    private final int REQ_MEET_ADD = 329823; // 申请会议返回
    private final int REQ_MEET_SEARCH = 329813; // 搜索返回
    /**
     * Read by doInBackground on the worker thread when each request runs; changeTopBtn is the only
     * method that rewrites it.
     */
    private String type = "00B"; // 获取会议的方式 00B:我参与的会议 /00A:待审批会议列表

    /**
     * 按钮点击事件
     *
     * @param v
     */
    public void forClick(View v) {
        // b records whether the tab actually changes. Tapping the tab that is already active sets
        // it false, so no reload happens. Any other view id reaching this method leaves it true
        // and reloads with the current tab.
        boolean b = true;

        switch (v.getId()) {
            case R.id.common_top_two_panel_left_btn: // 我参与的会议
                if (!mIsMyMeeting) {
                    mIsMyMeeting = true;
                } else {
                    b = false;
                }
                break;
            case R.id.common_top_two_panel_right_btn: // 待审批会议
                if (mIsMyMeeting) {
                    mIsMyMeeting = false;
                } else {
                    b = false;
                }
                break;
        }
        // changeTopBtn runs before the task starts because it rewrites the type field that
        // doInBackground reads. The flag makes onPreExecute show the progress dialog for this
        // load.
        if (b) {
            mIsShowLoading = true;
            changeTopBtn();
            // The request carries the current week offset, date and day position, so switching
            // tabs stays on the same week and day.
            new getListAsync(String.valueOf(isWeek), isDate, String.valueOf(isTaday)).execute();
        }
    }

    /**
     * 初始化
     */
    private void init() {

        // 返回
        Button back = (Button) findViewById(R.id.common_top_two_panel_top_left_btn);
        back.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                finish();
            }
        });
        // 我参与的会议
        changeTopBtn();

        // 1.标识星期一是否有会议的图标
        mMondayPromptIV = (ImageView) findViewById(R.id.meeting_list_monday_prompt);
        // 2.标识星期二是否有会议的图标
        mTuesdayPromptIV = (ImageView) findViewById(R.id.meeting_list_tuesday_prompt);
        // 3.标识星期三是否有会议的图标
        mWednesdayPromptIV = (ImageView) findViewById(R.id.meeting_list_wednesday_prompt);
        // 4.标识星期四是否有会议的图标
        mThursdayPromptIV = (ImageView) findViewById(R.id.meeting_list_thursday_prompt);
        // 5.标识星期五是否有会议的图标
        mFridayPromptIV = (ImageView) findViewById(R.id.meeting_list_friday_prompt);
        // 6.标识星期六是否有会议的图标
        mSaturdayPromptIV = (ImageView) findViewById(R.id.meeting_list_saturday_prompt);
        // 7.标识星期日是否有会议的图标
        mSundayPromptIV = (ImageView) findViewById(R.id.meeting_list_sunday_prompt);

        // 8.星期一显示布局
        mMondayLL = (RelativeLayout) findViewById(R.id.meeting_list_monday_layout);
        // 9.星期二显示布局
        mTuesdayLL = (RelativeLayout) findViewById(R.id.meeting_list_tuesday_layout);
        // 10.星期三显示布局
        mWednesdayLL = (RelativeLayout) findViewById(R.id.meeting_list_wednesday_layout);
        // 11.星期四显示布局
        mThursdayLL = (RelativeLayout) findViewById(R.id.meeting_list_thursday_layout);
        // 12.星期五显示布局
        mFridayLL = (RelativeLayout) findViewById(R.id.meeting_list_friday_layout);
        // 13.星期六显示布局
        mSaturdayLL = (RelativeLayout) findViewById(R.id.meeting_list_saturday_layout);
        // 14.星期日显示布局
        mSundayLL = (RelativeLayout) findViewById(R.id.meeting_list_sunday_layout);

        // All seven day cells share one listener, which reads the day's data from the tag initWeek
        // stores on the cell. A cell clicked before the first successful load has no tag, and the
        // listener's catch then shows the failure toast.
        mMondayLL.setOnClickListener(weekOnClickListener);
        mTuesdayLL.setOnClickListener(weekOnClickListener);
        mWednesdayLL.setOnClickListener(weekOnClickListener);
        mThursdayLL.setOnClickListener(weekOnClickListener);
        mFridayLL.setOnClickListener(weekOnClickListener);
        mSaturdayLL.setOnClickListener(weekOnClickListener);
        mSundayLL.setOnClickListener(weekOnClickListener);

        // 15.星期一标识
        mMondayLabelTV = (TextView) findViewById(R.id.meeting_list_monday_label);
        // 16.星期二标识
        mTuesdayLabelTV = (TextView) findViewById(R.id.meeting_list_tuesday_label);
        // 17.星期三标识
        mWednesdayLabelTV = (TextView) findViewById(R.id.meeting_list_wednesday_label);
        // 18.星期四标识
        mThursdayLabelTV = (TextView) findViewById(R.id.meeting_list_thursday_label);
        // 19.星期五标识
        mFridayLabelTV = (TextView) findViewById(R.id.meeting_list_friday_label);
        // 20.星期六标识
        mSaturdayLabelTV = (TextView) findViewById(R.id.meeting_list_saturday_label);
        // 21.星期日标识
        mSundayLabelTV = (TextView) findViewById(R.id.meeting_list_sunday_label);

        // 22.星期一日期
        mMondayTextTV = (TextView) findViewById(R.id.meeting_list_monday_text);
        // 23.星期二日期
        mTuesdayTextTV = (TextView) findViewById(R.id.meeting_list_tuesday_text);
        // 24.星期三日期
        mWednesdayTextTV = (TextView) findViewById(R.id.meeting_list_wednesday_text);
        // 25.星期四日期
        mThursdayTextTV = (TextView) findViewById(R.id.meeting_list_thursday_text);
        // 26.星期五日期
        mFridayTextTV = (TextView) findViewById(R.id.meeting_list_friday_text);
        // 27.星期六日期
        mSaturdayTextTV = (TextView) findViewById(R.id.meeting_list_saturday_text);
        // 28.星期日日期
        mSundayTextTV = (TextView) findViewById(R.id.meeting_list_sunday_text);

        // 29. 会议列表
        mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_to_refresh_listview);

        // The no-data layout is registered as the list's empty view but starts hidden.
        // onPreExecute hides it again before each load, and onPostExecute shows it when no
        // meetings remain.
        mListViewNoDataLL = (LinearLayout) findViewById(R.id.listview_nodata);
        // 绑定Listview
        mPullToRefreshListView.setEmptyView(mListViewNoDataLL);
        mListViewNoDataLL.setVisibility(View.GONE);
        // This first adapter wraps the shared mAllList; each successful load builds a fresh
        // adapter over the same list.
        mAdapter = new MeetingListAdapter(activity, mAllList);
        mPullToRefreshListView.setAdapter(mAdapter);

        // 列表点击事件
        mPullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // 获取当前点的项的Map
                @SuppressWarnings("unchecked")
                Map<String, String> MapTmp = (Map<String, String>) adapterView
                        .getItemAtPosition(position);
                // 获取会议ID
                String MEETING_ID = MapTmp.get("MEETING_ID");

                // The week offset, date and day position travel with the meeting id. If the detail
                // screen returns them with RESULT_OK, onActivityResult reloads that same week and
                // day.
                intent = new Intent(activity, MeetingViewActivity.class);
                intent.putExtra("meetingId", MEETING_ID);
                intent.putExtra("isWeek", isWeek);
                intent.putExtra("isDate", isDate);
                intent.putExtra("isTaday", isTaday);
                // 跳转会议界面
                startActivityForResult(intent, REQ_MEET_VIEW);

            }
        });

        // 刷新事件
        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-to-refresh leaves mIsShowLoading as it is, so normally no progress dialog
                // appears. The list's own indicator is stopped by onRefreshComplete in the finally
                // block of onPostExecute.
                String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                // 更新最新刷新时间显示
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // 点击刷新
                new getListAsync(String.valueOf(isWeek), isDate, String.valueOf(isTaday)).execute();
            }
        });

        // 30.前一周按钮
        mLastWeakTV = (TextView) findViewById(R.id.meeting_list_pre_week);
        mLastWeakTV.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                mIsShowLoading = true;
                // Adds one to the offset and reloads with the current date and day position. The
                // next-week button moves the same offset the other way, so pressing each once
                // returns to the starting week.
                isWeek++;
                new getListAsync(String.valueOf(isWeek), isDate, String.valueOf(isTaday)).execute();
            }
        });

        // 31. 下一周按钮
        mNextWeakTV = (TextView) findViewById(R.id.meeting_list_next_week);
        mNextWeakTV.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                mIsShowLoading = true;
                // Subtracts one from the offset; the date and day position sent are those left by
                // the last load or day click.
                isWeek--;
                new getListAsync(String.valueOf(isWeek), isDate, String.valueOf(isTaday)).execute();
            }
        });

        // 32. 本周按钮
        mThisWeakTV = (TextView) findViewById(R.id.meeting_list_this_week);
        mThisWeakTV.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Resets both the week offset and the day position to 0 but keeps isDate. The
                // request still carries the date last set by a load or a day click.
                mIsShowLoading = true;
                isWeek = 0;
                isTaday = 0;
                new getListAsync(String.valueOf(isWeek), isDate, String.valueOf(isTaday)).execute();
            }
        });

        // 33. 申请会议按钮
        mApplyTV = (TextView) findViewById(R.id.meeting_list_apply);
        mApplyTV.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // 跳转会议申请界面
                intent = new Intent(activity, MeetingApplyActivity.class);
                intent.putExtra("isWeek", isWeek);
                intent.putExtra("isDate", isDate);
                intent.putExtra("isTaday", isTaday);
                startActivityForResult(intent, REQ_MEET_ADD);

            }
        });

        // 搜索按钮
        searchText = (EditText) findViewById(R.id.common_search_et);
        // The watcher only toggles the search trigger: it hides the trigger when the box becomes
        // empty and shows it again once text appears.
        searchText.addTextChangedListener(new TextWatcher() {
            CharSequence tmp;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // onTextChanged runs before afterTextChanged for the same edit, so tmp is already
                // set when afterTextChanged reads its length.
                tmp = s;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (tmp.length() == 0) {
                    searchOk.setVisibility(View.GONE);
                } else if (searchOk.getVisibility() == View.GONE) {
                    searchOk.setVisibility(View.VISIBLE);
                }
            }

        });
        // searchOk is looked up after the watcher is attached. This works because the watcher only
        // runs on later edits, by which time the field is set.
        searchOk = (TextView) findViewById(R.id.common_search_tv);
        searchOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // An empty query only shows a toast. Otherwise the search screen gets the text,
                // the active tab as a boolean (true for the participant tab) and the week state,
                // so it can hand the state back.
                if (searchText.getText().toString().equals("")) {
                    showToast(activity, "请输入查询条件!", Constants.TOAST_TYPE.ALERT, 1);
                } else {
                    intent = new Intent(activity, MeetingSearchActivity.class);
                    intent.putExtra("SEARCH", searchText.getText().toString());
                    intent.putExtra("typeSearch", mIsMyMeeting);
                    intent.putExtra("isWeek", isWeek);
                    intent.putExtra("isDate", isDate);
                    intent.putExtra("isTaday", isTaday);
                    activity.startActivityForResult(intent, REQ_MEET_SEARCH);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK from the detail, search or apply screens restores state and reloads. A
        // missing isWeek falls back to 0, a missing isTaday to -1, and a missing isDate gives
        // null, which is passed on as the date.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQ_MEET_VIEW || requestCode == REQ_MEET_SEARCH
                    || requestCode == REQ_MEET_ADD) {
                // The returned values replace the local state before the reload, so the list comes
                // back on whatever week and date the other screen reports.
                isWeek = data.getIntExtra("isWeek", 0);
                isDate = data.getStringExtra("isDate");
                // With the -1 default, the request sends "-1" as the day position, and
                // switchWeekBg highlights nothing unless the response flags a day as today.
                isTaday = data.getIntExtra("isTaday", -1);
                new getListAsync(String.valueOf(isWeek), isDate, String.valueOf(isTaday)).execute();
            }
        }
        // The superclass call runs for every result, including those not handled above.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 切换日期方法
     *
     * @param days
     * @param index
     */
    private void initWeek(Map<String, Object> days, int index, boolean i) {
        // Fills one of the seven day cells, chosen by index 0 (Monday) to 6 (Sunday); any other
        // index leaves every cell untouched. The cell shows the date string without its first five
        // characters and keeps days as its tag for the click listener. It shows its prompt icon
        // when i is true. A date shorter than five characters makes substring throw, which the
        // catch in onPostExecute handles.
        switch (index) {
            case 0:
                // Only this cell's date text, tag and icon are set; the highlight colours are left
                // to switchWeekBg.
                this.mMondayTextTV.setText(((String) days.get("date")).substring(5));
                mMondayLL.setTag(days);
                if (i) {
                    mMondayPromptIV.setVisibility(View.VISIBLE);
                } else {
                    mMondayPromptIV.setVisibility(View.GONE);
                }
                break;
            case 1:
                mTuesdayTextTV.setText(((String) days.get("date")).substring(5));
                mTuesdayLL.setTag(days);
                if (i) {
                    mTuesdayPromptIV.setVisibility(View.VISIBLE);
                } else {
                    mTuesdayPromptIV.setVisibility(View.GONE);
                }
                break;
            case 2:
                mWednesdayTextTV.setText(((String) days.get("date")).substring(5));
                mWednesdayLL.setTag(days);
                if (i) {
                    mWednesdayPromptIV.setVisibility(View.VISIBLE);
                } else {
                    mWednesdayPromptIV.setVisibility(View.GONE);
                }
                break;
            case 3:
                mThursdayTextTV.setText(((String) days.get("date")).substring(5));
                mThursdayLL.setTag(days);
                if (i) {
                    mThursdayPromptIV.setVisibility(View.VISIBLE);
                } else {
                    mThursdayPromptIV.setVisibility(View.GONE);
                }
                break;
            case 4:
                mFridayTextTV.setText(((String) days.get("date")).substring(5));
                mFridayLL.setTag(days);
                if (i) {
                    mFridayPromptIV.setVisibility(View.VISIBLE);
                } else {
                    mFridayPromptIV.setVisibility(View.GONE);
                }
                break;
            case 5:
                mSaturdayTextTV.setText(((String) days.get("date")).substring(5));
                mSaturdayLL.setTag(days);
                if (i) {
                    mSaturdayPromptIV.setVisibility(View.VISIBLE);
                } else {
                    mSaturdayPromptIV.setVisibility(View.GONE);
                }
                break;
            case 6:
                mSundayTextTV.setText(((String) days.get("date")).substring(5));
                mSundayLL.setTag(days);
                if (i) {
                    mSundayPromptIV.setVisibility(View.VISIBLE);
                } else {
                    mSundayPromptIV.setVisibility(View.GONE);
                }
                break;
        }
    }

    /**
     * 切换日期样式
     */
    private void switchWeekBg(int i) {
        // Highlights the cell at position i (0 Monday to 6 Sunday) with the selected background
        // and white text, and resets the other six to a white background with the main title
        // colour. Every case sets all seven cells, so the result does not depend on the previous
        // highlight. A value outside 0 to 6, such as the -1 restored by onActivityResult, changes
        // nothing.
        switch (i) {
            // Example: with i of 0, Monday gets the selected background and white date and label
            // text, while Tuesday to Sunday are reset.
            case 0:
                mMondayLL.setBackgroundColor(getResources().getColor(
                        R.color.meeting_list_selected_bg));
                mMondayTextTV.setTextColor(mMondayTextTV.getResources().getColor(R.color.white));
                mMondayLabelTV.setTextColor(mMondayLabelTV.getResources().getColor(R.color.white));
                mTuesdayLL.setBackgroundColor(getResources().getColor(R.color.white));
                mTuesdayTextTV.setTextColor(mTuesdayTextTV.getResources().getColor(
                        R.color.meeting_list_main_title));
                mTuesdayLabelTV.setTextColor(mTuesdayLabelTV.getResources().getColor(
                        R.color.meeting_list_main_title));
                mWednesdayLL.setBackgroundColor(getResources().getColor(R.color.white));
                mWednesdayTextTV.setTextColor(mWednesdayTextTV.getResources().getColor(
                        R.color.meeting_list_main_title));
                mWednesdayLabelTV.setTextColor(mWednesdayLabelTV.getResources().getColor(
                        R.color.meeting_list_main_title));
                mThursdayLL.setBackgroundColor(getResources().getColor(R.color.white));
                mThursdayTextTV.setTextColor(mThursdayTextTV.getResources().getColor(
                        R.color.meeting_list_main_title));
                mThursdayLabelTV.setTextColor(mThursdayLabelTV.getResources().getColor(
                        R.color.meeting_list_main_title));
                mFridayLL.setBackgroundColor(getResources().getColor(R.color.white));
                mFridayTextTV.setTextColor(mFridayTextTV.getResources().getColor(
                        R.color.meeting_list_main_title));
                mFridayLabelTV.setTextColor(mFridayLabelTV.getResources().getColor(
                        R.color.meeting_list_main_title));
                mSaturdayLL.setBackgroundColor(getResources().getColor(R.color.white));
                mSaturdayTextTV.setTextColor(mSaturdayTextTV.getResources().getColor(
                        R.color.meeting_list_main_title));
                mSaturdayLabelTV.setTextColor(mSaturdayLabelTV.getResources().getColor(
                        R.color.meeting_list_main_title));
                mSundayLL.setBackgroundColor(getResources().getColor(R.color.white));
                mSundayTextTV.setTextColor(mSundayTextTV.getResources().getColor(
                        R.color.meeting_list_main_title));
                mSundayLabelTV.setTextColor(mSundayLabelTV.getResources().getColor(
                        R.color.meeting_list_main_title));
                break;
            case 1:
                mMondayLL.setBackgroundColor(getResources().getColor(R.color.white));
                mMondayTextTV.setTextColor(mMondayTextTV.getResources().getColor(
                        R.color.meeting_list_main_title));
                mMondayLabelTV.setTextColor(mMondayLabelTV.getResources().getColor(
                        R.color.meeting_list_main_title));
                mTuesdayLL.setBackgroundColor(getResources().getColor(
                        R.color.meeting_list_selected_bg));
                mTuesdayTextTV.setTextColor(mTuesdayTextTV.getResources().getColor(R.color.white));
                mTuesdayLabelTV.setTextColor(mTuesdayLabelTV.getResources().getColor(R.color.white));
                mWednesdayLL.setBackgroundColor(getResources().getColor(R.color.white));
                mWednesdayTextTV.setTextColor(mWednesdayTextTV.getResources().getColor(
                        R.color.meeting_list_main_title));
                mWednesdayLabelTV.setTextColor(mWednesdayLabelTV.getResources().getColor(
                        R.color.meeting_list_main_title));
                mThursdayLL.setBackgroundColor(getResources().getColor(R.color.white));
                mThursdayTextTV.setTextColor(mThursdayTextTV.getResources().getColor(
                        R.color.meeting_list_main_title));
                mThursdayLabelTV.setTextColor(mThursdayLabelTV.getResources().getColor(
                        R.color.meeting_list_main_title));
                mFridayLL.setBackgroundColor(getResources().getColor(R.color.white));
                mFridayTextTV.setTextColor(mFridayTextTV.getResources().getColor(
                        R.color.meeting_list_main_title));
                mFridayLabelTV.setTextColor(mFridayLabelTV.getResources().getColor(
                        R.color.meeting_list_main_title));
                mSaturdayLL.setBackgroundColor(getResources().getColor(R.color.white));
                mSaturdayTextTV.setTextColor(mSaturdayTextTV.getResources().getColor(
                        R.color.meeting_list_main_title));
                mSaturdayLabelTV.setTextColor(mSaturdayLabelTV.getResources().getColor(
                        R.color.meeting_list_main_title));
                mSundayLL.setBackgroundColor(getResources().getColor(R.color.white));
                mSundayTextTV.setTextColor(mSundayTextTV.getResources().getColor(
                        R.color.meeting_list_main_title));
                mSundayLabelTV.setTextColor(mSundayLabelTV.getResources().getColor(
                        R.color.meeting_list_main_title));
                break;
            case 2:
                mMondayLL.setBackgroundColor(getResources().getColor(R.color.white));
                mMondayTextTV.setTextColor(mMondayTextTV.getResources().getColor(
                        R.color.meeting_list_main_title));
                mMondayLabelTV.setTextColor(mMondayLabelTV.getResources().getColor(
                        R.color.meeting_list_main_title));
                mTuesdayLL.setBackgroundColor(getResources().getColor(R.color.white));
                mTuesdayTextTV.setTextColor(mTuesdayTextTV.getResources().getColor(
                        R.color.meeting_list_main_title));
                mTuesdayLabelTV.setTextColor(mTuesdayLabelTV.getResources().getColor(
                        R.color.meeting_list_main_title));
                mWednesdayLL.setBackgroundColor(getResources().getColor(
                        R.color.meeting_list_selected_bg));
                mWednesdayTextTV.setTextColor(mWednesdayTextTV.getResources().getColor(R.color.white));
                mWednesdayLabelTV.setTextColor(mWednesdayLabelTV.getResources().getColor(R.color.white));
                mThursdayLL.setBackgroundColor(getResources().getColor(R.color.white));
                mThursdayTextTV.setTextColor(mThursdayTextTV.getResources().getColor(
                        R.color.meeting_list_main_title));
                mThursdayLabelTV.setTextColor(mThursdayLabelTV.getResources().getColor(
                        R.color.meeting_list_main_title));
                mFridayLL.setBackgroundColor(getResources().getColor(R.color.white));
                mFridayTextTV.setTextColor(mFridayTextTV.getResources().getColor(
                        R.color.meeting_list_main_title));
                mFridayLabelTV.setTextColor(mFridayLabelTV.getResources().getColor(
                        R.color.meeting_list_main_title));
                mSaturdayLL.setBackgroundColor(getResources().getColor(R.color.white));
                mSaturdayTextTV.setTextColor(mSaturdayTextTV.getResources().getColor(
                        R.color.meeting_list_main_title));
                mSaturdayLabelTV.setTextColor(mSaturdayLabelTV.getResources().getColor(
                        R.color.meeting_list_main_title));
                mSundayLL.setBackgroundColor(getResources().getColor(R.color.white));
                mSundayTextTV.setTextColor(mSundayTextTV.getResources().getColor(
                        R.color.meeting_list_main_title));
                mSundayLabelTV.setTextColor(mSundayLabelTV.getResources().getColor(
                        R.color.meeting_list_main_title));
                break;
            case 3:
                mMondayLL.setBackgroundColor(getResources().getColor(R.color.white));
                mMondayTextTV.setTextColor(mMondayTextTV.getResources().getColor(
                        R.color.meeting_list_main_title));
                mMondayLabelTV.setTextColor(mMondayLabelTV.getResources().getColor(
                        R.color.meeting_list_main_title));
                mTuesdayLL.setBackgroundColor(getResources().getColor(R.color.white));
                mTuesdayTextTV.setTextColor(mTuesdayTextTV.getResources().getColor(
                        R.color.meeting_list_main_title));
                mTuesdayLabelTV.setTextColor(mTuesdayLabelTV.getResources().getColor(
                        R.color.meeting_list_main_title));
                mWednesdayLL.setBackgroundColor(getResources().getColor(R.color.white));
                mWednesdayTextTV.setTextColor(mWednesdayTextTV.getResources().getColor(
                        R.color.meeting_list_main_title));
                mWednesdayLabelTV.setTextColor(mWednesdayLabelTV.getResources().getColor(
                        R.color.meeting_list_main_title));
                mThursdayLL.setBackgroundColor(getResources().getColor(
                        R.color.meeting_list_selected_bg));
                mThursdayTextTV.setTextColor(mThursdayTextTV.getResources().getColor(R.color.white));
                mThursdayLabelTV.setTextColor(mThursdayLabelTV.getResources().getColor(R.color.white));
                mFridayLL.setBackgroundColor(getResources().getColor(R.color.white));
                mFridayTextTV.setTextColor(mFridayTextTV.getResources().getColor(
                        R.color.meeting_list_main_title));
                mFridayLabelTV.setTextColor(mFridayLabelTV.getResources().getColor(
                        R.color.meeting_list_main_title));
                mSaturdayLL.setBackgroundColor(getResources().getColor(R.color.white));
                mSaturdayTextTV.setTextColor(mSaturdayTextTV.getResources().getColor(
                        R.color.meeting_list_main_title));
                mSaturdayLabelTV.setTextColor(mSaturdayLabelTV.getResources().getColor(
                        R.color.meeting_list_main_title));
                mSundayLL.setBackgroundColor(getResources().getColor(R.color.white));
                mSundayTextTV.setTextColor(mSundayTextTV.getResources().getColor(
                        R.color.meeting_list_main_title));
                mSundayLabelTV.setTextColor(mSundayLabelTV.getResources().getColor(
                        R.color.meeting_list_main_title));
                break;
            case 4:
                mMondayLL.setBackgroundColor(getResources().getColor(R.color.white));
                mMondayTextTV.setTextColor(mMondayTextTV.getResources().getColor(
                        R.color.meeting_list_main_title));
                mMondayLabelTV.setTextColor(mMondayLabelTV.getResources().getColor(
                        R.color.meeting_list_main_title));
                mTuesdayLL.setBackgroundColor(getResources().getColor(R.color.white));
                mTuesdayTextTV.setTextColor(mTuesdayTextTV.getResources().getColor(
                        R.color.meeting_list_main_title));
                mTuesdayLabelTV.setTextColor(mTuesdayLabelTV.getResources().getColor(
                        R.color.meeting_list_main_title));
                mWednesdayLL.setBackgroundColor(getResources().getColor(R.color.white));
                mWednesdayTextTV.setTextColor(mWednesdayTextTV.getResources().getColor(
                        R.color.meeting_list_main_title));
                mWednesdayLabelTV.setTextColor(mWednesdayLabelTV.getResources().getColor(
                        R.color.meeting_list_main_title));
                mThursdayLL.setBackgroundColor(getResources().getColor(R.color.white));
                mThursdayTextTV.setTextColor(mThursdayTextTV.getResources().getColor(
                        R.color.meeting_list_main_title));
                mThursdayLabelTV.setTextColor(mThursdayLabelTV.getResources().getColor(
                        R.color.meeting_list_main_title));
                mFridayLL.setBackgroundColor(getResources().getColor(
                        R.color.meeting_list_selected_bg));
                mFridayTextTV.setTextColor(mFridayTextTV.getResources().getColor(R.color.white));
                mFridayLabelTV.setTextColor(mFridayLabelTV.getResources().getColor(R.color.white));
                mSaturdayLL.setBackgroundColor(getResources().getColor(R.color.white));
                mSaturdayTextTV.setTextColor(mSaturdayTextTV.getResources().getColor(
                        R.color.meeting_list_main_title));
                mSaturdayLabelTV.setTextColor(mSaturdayLabelTV.getResources().getColor(
                        R.color.meeting_list_main_title));
                mSundayLL.setBackgroundColor(getResources().getColor(R.color.white));
                mSundayTextTV.setTextColor(mSundayTextTV.getResources().getColor(
                        R.color.meeting_list_main_title));
                mSundayLabelTV.setTextColor(mSundayLabelTV.getResources().getColor(
                        R.color.meeting_list_main_title));
                break;
            case 5:
                mMondayLL.setBackgroundColor(getResources().getColor(R.color.white));
                mMondayTextTV.setTextColor(mMondayTextTV.getResources().getColor(
                        R.color.meeting_list_main_title));
                mMondayLabelTV.setTextColor(mMondayLabelTV.getResources().getColor(
                        R.color.meeting_list_main_title));
                mTuesdayLL.setBackgroundColor(getResources().getColor(R.color.white));
                mTuesdayTextTV.setTextColor(mTuesdayTextTV.getResources().getColor(
                        R.color.meeting_list_main_title));
                mTuesdayLabelTV.setTextColor(mTuesdayLabelTV.getResources().getColor(
                        R.color.meeting_list_main_title));
                mWednesdayLL.setBackgroundColor(getResources().getColor(R.color.white));
                mWednesdayTextTV.setTextColor(mWednesdayTextTV.getResources().getColor(
                        R.color.meeting_list_main_title));
                mWednesdayLabelTV.setTextColor(mWednesdayLabelTV.getResources().getColor(
                        R.color.meeting_list_main_title));
                mThursdayLL.setBackgroundColor(getResources().getColor(R.color.white));
                mThursdayTextTV.setTextColor(mThursdayTextTV.getResources().getColor(
                        R.color.meeting_list_main_title));
                mThursdayLabelTV.setTextColor(mThursdayLabelTV.getResources().getColor(
                        R.color.meeting_list_main_title));
                mFridayLL.setBackgroundColor(getResources().getColor(R.color.white));
                mFridayTextTV.setTextColor(mFridayTextTV.getResources().getColor(
                        R.color.meeting_list_main_title));
                mFridayLabelTV.setTextColor(mFridayLabelTV.getResources().getColor(
                        R.color.meeting_list_main_title));
                mSaturdayLL.setBackgroundColor(getResources().getColor(
                        R.color.meeting_list_selected_bg));
                mSaturdayTextTV.setTextColor(mSaturdayTextTV.getResources().getColor(R.color.white));
                mSaturdayLabelTV.setTextColor(mSaturdayLabelTV.getResources()
                        .getColor(R.color.white));
                mSundayLL.setBackgroundColor(getResources().getColor(R.color.white));
                mSundayTextTV.setTextColor(mSundayTextTV.getResources().getColor(
                        R.color.meeting_list_main_title));
                mSundayLabelTV.setTextColor(mSundayLabelTV.getResources().getColor(
                        R.color.meeting_list_main_title));
                break;
            case 6:
                mMondayLL.setBackgroundColor(getResources().getColor(R.color.white));
                mMondayTextTV.setTextColor(mMondayTextTV.getResources().getColor(
                        R.color.meeting_list_main_title));
                mMondayLabelTV.setTextColor(mMondayLabelTV.getResources().getColor(
                        R.color.meeting_list_main_title));
                mTuesdayLL.setBackgroundColor(getResources().getColor(R.color.white));
                mTuesdayTextTV.setTextColor(mTuesdayTextTV.getResources().getColor(
                        R.color.meeting_list_main_title));
                mTuesdayLabelTV.setTextColor(mTuesdayLabelTV.getResources().getColor(
                        R.color.meeting_list_main_title));
                mWednesdayLL.setBackgroundColor(getResources().getColor(R.color.white));
                mWednesdayTextTV.setTextColor(mWednesdayTextTV.getResources().getColor(
                        R.color.meeting_list_main_title));
                mWednesdayLabelTV.setTextColor(mWednesdayLabelTV.getResources().getColor(
                        R.color.meeting_list_main_title));
                mThursdayLL.setBackgroundColor(getResources().getColor(R.color.white));
                mThursdayTextTV.setTextColor(mThursdayTextTV.getResources().getColor(
                        R.color.meeting_list_main_title));
                mThursdayLabelTV.setTextColor(mThursdayLabelTV.getResources().getColor(
                        R.color.meeting_list_main_title));
                mFridayLL.setBackgroundColor(getResources().getColor(R.color.white));
                mFridayTextTV.setTextColor(mFridayTextTV.getResources().getColor(
                        R.color.meeting_list_main_title));
                mFridayLabelTV.setTextColor(mFridayLabelTV.getResources().getColor(
                        R.color.meeting_list_main_title));
                mSaturdayLL.setBackgroundColor(getResources().getColor(R.color.white));
                mSaturdayTextTV.setTextColor(mSaturdayTextTV.getResources().getColor(
                        R.color.meeting_list_main_title));
                mSaturdayLabelTV.setTextColor(mSaturdayLabelTV.getResources().getColor(
                        R.color.meeting_list_main_title));
                mSundayLL.setBackgroundColor(getResources().getColor(
                        R.color.meeting_list_selected_bg));
                mSundayTextTV.setTextColor(mSundayTextTV.getResources().getColor(R.color.white));
                mSundayLabelTV.setTextColor(mSundayLabelTV.getResources().getColor(R.color.white));
                break;
        }
    }

    /**
     * 切换的顶部按钮
     */
    private void changeTopBtn() {
        // Keeps the request type in step with the active tab: the approval tab selects 00A and the
        // participant tab 00B. The pressed drawable and white text mark the active button. init
        // calls it once so the buttons match the default tab before the first load.
        if (!mIsMyMeeting) {
            type = "00A";
            findViewById(R.id.common_top_two_panel_left_btn).setBackgroundResource(
                    R.drawable.common_btn_left_normal);
            findViewById(R.id.common_top_two_panel_right_btn).setBackgroundResource(
                    R.drawable.common_btn_right_pressed);
            ((Button) findViewById(R.id.common_top_two_panel_left_btn)).setTextColor(getResources()
                    .getColor(R.color.app_doc_top_col));
            ((Button) findViewById(R.id.common_top_two_panel_right_btn)).setTextColor(getResources()
                    .getColor(R.color.white));
        } else {
            type = "00B";
            findViewById(R.id.common_top_two_panel_left_btn).setBackgroundResource(
                    R.drawable.common_btn_left_pressed);
            findViewById(R.id.common_top_two_panel_right_btn).setBackgroundResource(
                    R.drawable.common_btn_right_normal);
            ((Button) findViewById(R.id.common_top_two_panel_left_btn)).setTextColor(getResources()
                    .getColor(R.color.white));
            ((Button) findViewById(R.id.common_top_two_panel_right_btn)).setTextColor(getResources()
                    .getColor(R.color.app_doc_top_col));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.meeting_list);
        // The keyboard stays hidden when the screen opens, even though the search box is on it.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        activity = this;
        init();
        // This local int shadows the String field type, so it only decides whether to reselect the
        // participant tab. changeTopBtn then writes the field the request uses. Selecting that tab
        // matches the field's initial value.
        int type = getIntent().getIntExtra("type", -1);
        if (type != -1) {
            if (type == 2) {
                // 待参与会议和待审批会议 切换
                mIsMyMeeting = true;
                changeTopBtn();
            }
        }
        // The first load runs with offset 0, an empty date and position 0. It shows the progress
        // dialog because mIsShowLoading starts true.
        new getListAsync(String.valueOf(isWeek), isDate, String.valueOf(isTaday)).execute();
    }

    /**
     * 选择日期监听
     */
    private android.view.View.OnClickListener weekOnClickListener = new android.view.View.OnClickListener() {

        @SuppressWarnings("unchecked")
        @Override
        public void onClick(View v) {

            try {
                // The tag is the map initWeek built with the keys week and date; only date is used
                // here.
                Map<String, Object> days = (Map<String, Object>) v.getTag();
                isDate = (String) days.get("date");
                // The highlight goes to the current isTaday position, not to the clicked cell.
                // After the load, onPostExecute moves it to the day the response flags as today.
                switchWeekBg(isTaday);
                mIsShowLoading = true;
                // The reload sends the clicked date with the unchanged week offset and day
                // position.
                new getListAsync(String.valueOf(isWeek), isDate, String.valueOf(isTaday)).execute();
            } catch (Exception e) {
                // A cell without a tag ends here with the failure toast instead of a reload.
                e.printStackTrace();
                showToast(activity, "获取会议列表失败!", Constants.TOAST_TYPE.ALERT, 1);
            }
        }
    };

    /**
     * 异步获取数据
     *
     */
    private class getListAsync extends AsyncTask<String, Integer, Boolean> {

        /**
         * Snapshots of the state taken when the task is created. Later changes to the fields,
         * including the clearing of isDate in doInBackground, do not affect this request.
         */
        private String week, date, taday;

        @SuppressWarnings("unused")
        public getListAsync(String week, String date, String taday) {
            this.week = week;
            this.date = date;
            this.taday = taday;
        }

        @Override
        protected void onPreExecute() {
            //设置没有数据的View不显示
            mListViewNoDataLL.setVisibility(View.GONE);

            // The flag is consumed here, so only the first load after a button sets it shows the
            // dialog. Refreshes and returns from other screens reload without it unless the flag
            // is still set.
            if (mIsShowLoading) {
                progressDialog = CustomProgressDialog.show(activity, "", "正在获取会议列表,请稍候...");
                mIsShowLoading = false;
            }
        }

        @Override
        protected Boolean doInBackground(String... arg0) {
            // Runs on the worker thread. The field is cleared before the request, while the
            // request itself uses the date snapshot. onPostExecute sets it again only if some day
            // is flagged as today.
            isDate = "";
            try {
                // The type field is read at this moment, so it reflects the tab active when the
                // task runs. The result is kept in resInfo for onPostExecute.
                resInfo = mClient.getMeetList(week, date, taday,type);
                // A success code of 0 is the only case treated as success. A null result, any
                // other code or an exception from the client returns false.
                if (resInfo != null && (resInfo.getSuccess() == 0)) {

                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void onPostExecute(Boolean result) {

            try {
                if (result) {
                    //发送刷新应用视图的广播
                    Intent intent1 = new Intent("com.bribetor.REFRESH_APP_VIEW");
                    // The broadcast is sent before the list is rebuilt, so it goes out even if
                    // parsing the response below fails.
                    MeetingListActivity.this.sendBroadcast(intent1);

                    // Clearing first means a response with no day flagged as today leaves the list
                    // empty and shows the no-data layout.
                    mAllList.clear();
                    // The data must be a map with one entry per day, whose values are maps
                    // carrying WEEK_DAY, MEET_DATE, HAS_MEET, IS_TODAY and MEET_LIST. A different
                    // shape throws and is caught below.
                    Map<String, Object> resutlt = (Map<String, Object>) resInfo.getData();
                    Iterator<String> it = resutlt.keySet().iterator();
                    int index = 0;
                    // Day positions follow the iteration order of the data map's keys, so the
                    // cells line up Monday to Sunday only if the map yields its days in that
                    // order. An eighth or later day is counted but matches no initWeek case.
                    // HAS_MEET is parsed as an integer, and any value above 0 shows the cell's
                    // prompt icon. A missing or non-numeric value throws and ends in the catch
                    // below with the failure toast.
                    while (it.hasNext()) {
                        // 1.获得某一天的数据
                        Map<String, Object> days = (Map<String, Object>) resutlt.get(it.next());
                        // 2.实例化map
                        Map<String, Object> map = new HashMap<String, Object>();
                        // 3.将这天的星期放到map中
                        map.put("week", days.get("WEEK_DAY"));
                        // 4.将这天的日期放到map中
                        map.put("date", days.get("MEET_DATE"));
                        // 5.切换日期方法
                        initWeek(map, index, Integer.parseInt(days.get("HAS_MEET").toString()) > 0 ? true
                                : false);
                        // 6. 判断这天是否是今天
                        String meetList_isToday = (String) days.get("IS_TODAY");

                        // Only a day whose IS_TODAY string equals true contributes meetings and
                        // sets isTaday and isDate. If several days carry the flag, all their
                        // meetings are added and the last one's position and date win.
                        if (meetList_isToday != null && meetList_isToday.equals("true")) {
                            // Example: if the flagged day is the third key, isTaday becomes 2 and
                            // switchWeekBg later highlights the Wednesday cell.
                            isTaday = index;

                            List<Map<String, String>> tmp = (List<Map<String, String>>) days
                                    .get("MEET_LIST");

                            // 6.1传递会议列表
                            if (tmp == null || tmp.size() == 0) {
                                tmp = new ArrayList<Map<String, String>>();
                            } else {
                                // Meetings are appended to the shared list rather than replacing
                                // it, so the adapter keeps working on the same object.
                                mAllList.addAll(tmp);
                            }
                            isDate = (String) days.get("MEET_DATE");
                        }
                        // index advances for every day, including any that match no cell.
                        index++;
                    }

                    // 7.切换日期样式
                    switchWeekBg(isTaday);
                    // 8.没有会议时显示无数据布局
                    if (mAllList.size() < 1) {
                        mListViewNoDataLL.setVisibility(View.VISIBLE);
                    }
                    // A new adapter over the same list is set instead of notifying the old one,
                    // which also rebinds a list that was emptied above.
                    mAdapter = new MeetingListAdapter(activity, mAllList);
                    mPullToRefreshListView.setAdapter(mAdapter);
                } else {
                    // 防止返回数据异常，增加校验信息
                    if (resInfo != null && StringHelper.isNotBlank(resInfo.getMsg())) {
                        // The server's message is preferred. If it is blank, a message left from
                        // an earlier failure is reused, and the default text is used only when
                        // none exists.
                        msg = resInfo.getMsg();
                    } else if (StringHelper.isBlank(msg)) {
                        msg = "获取列表失败!";
                    }
                    // Only a toast is shown on failure; the list and the day cells keep what the
                    // previous load showed.
                    showToast(activity, msg, Constants.TOAST_TYPE.ALERT, 1);
                }
            } catch (Exception e) {
                // Parsing errors after a successful request land here. The day cells may already
                // be partly updated by initWeek at that point.
                e.printStackTrace();
                showToast(activity, "获取会议列表失败!", Constants.TOAST_TYPE.ALERT, 1);
            } finally {
                // The finally block runs after success, failure and parsing errors alike, so the
                // dialog closes, the empty view matches the list and the pull indicator stops in
                // every case.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }

                // On failure mAllList keeps its previous entries, so the old meetings stay listed
                // and the no-data layout appears only if that list was already empty.
                if (mAllList.size() < 1) {
                    mListViewNoDataLL.setVisibility(View.VISIBLE);
                }

                // Stops the pull-to-refresh indicator; this runs for button-triggered loads as
                // well as pulls.
                mPullToRefreshListView.onRefreshComplete();
            }
        }
    }

    @Override
    protected void onResume() {
        // Handles a deletion reported through static fields of MeetingViewActivity. It removes the
        // meeting locally, reloads, then clears the fields so the same deletion is not handled
        // twice.
        super.onResume();
        //首先判断从会议详情界面是否删除数据
        if (MeetingViewActivity.B_IF_DELETE) {
            Iterator<Map<String, String>> sListIterator = mAllList.iterator();
            int k = 0;
            // k counts the items passed before the match, and next() inside the condition advances
            // the iterator. Example: in a list of three with the deleted id second, the loop stops
            // after two calls with k at 1; with no match, k ends equal to the size. Each item
            // checked must carry a MEETING_ID, since equals is called on it.
            while (sListIterator.hasNext() && !sListIterator.next().get("MEETING_ID").equals(MeetingViewActivity.S_DELETED_ID)) {
                k++;
            }
            // 找到被删除的会议时才从列表中去除
            if (k < mAllList.size()) {
                mAllList.remove(k);
            }
            // The reload runs with the current state, so the same week and date are fetched again
            // after the local removal.
            new getListAsync(String.valueOf(isWeek), isDate, String.valueOf(isTaday)).execute();
            // notifyDataSetChanged shows the removal at once on the current adapter. The reload
            // started above replaces that adapter when it finishes.
            mAdapter.notifyDataSetChanged();
            // Clearing the static fields means this block is skipped on later resumes until they
            // are set again.
            MeetingViewActivity.B_IF_DELETE = false;
            MeetingViewActivity.S_DELETED_ID = "";
        }
    }
}
