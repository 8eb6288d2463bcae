/*
 * Shows calendar entries in one of two modes, both computed locally from Cache.calendarList by
 * CalendarClient. Date mode, from the "date" extra, has a dated header and previous/next/today
 * navigation. Search mode, from the "search" extra, lists entries matching a keyword. The field
 * list is the adapter's backing data, so every refresh mutates it in place. Opening an entry
 * starts CalendarViewActivity with the row position. When it returns RESULT_OK while
 * CalendarHelper.DATA_CHANGED is set, switchDay(0) drops that row. The sync button pulls remote
 * data and then refreshes whichever mode is active.
 */
package com.bribetor.androidnma.activity.calendar;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.bribetor.androidnma.activity.BaseActivity;
import com.bribetor.androidnma.activity.R;
import com.bribetor.androidnma.client.CalendarClient;
import com.bribetor.androidnma.db.CalendarDBHelper;
import com.bribetor.components.AlertDialog;
import com.bribetor.components.CustomProgressDialog;
import com.bribetor.util.Cache;
import com.bribetor.util.Constants;
import com.bribetor.util.StringHelper;
import com.bribetor.util.TimeHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 日程列表
 *
 */
public class CalendarListActivity extends BaseActivity {

    /**
     * Must stay the same instance after initLayout, because the SimpleAdapter keeps a reference to
     * it; refreshes use clear/addAll/remove rather than reassignment.
     */
    private List<Map> list = new ArrayList<Map>();

    private String date;
    private String searchKey;
    private int id;
    private int index;
    private String calendarId;
    /**
     * Row index of the entry last opened for viewing; -1 means no row is pending removal.
     */
    private int pos = -1;
    private String getAll = "0";
    private TextView displayText;
    private SimpleAdapter adapter;
    private CalendarClient client;
    private CalendarDBHelper dbHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉标题栏
        setContentView(R.layout.app_calendar_list);
        activity = this;
        date = getIntent().getStringExtra("date");
        searchKey = getIntent().getStringExtra("search");

        // At least one of the two extras is needed to choose a mode.
        if (StringHelper.isBlank(date) && StringHelper.isBlank(searchKey)) {
            showToast(activity, "参数传递错误!", Constants.TOAST_TYPE.ALERT, 0);
            finish();
        }

        client = new CalendarClient();
        dbHelper = new CalendarDBHelper(this);
        initLayout();
    }

    @Override
    protected void onDestroy() {
        if (progressDialog != null)
            progressDialog.dismiss();
        super.onDestroy();
    }

    public void initLayout() {
        // 顶部panel
        final TextView toptitleTextView = (TextView) this.findViewById(R.id.common_top_panel_middle_tv);
        toptitleTextView.setText(getResources().getString(R.string.top_title_calendar));

        // Today navigation only makes sense in date mode.
        findViewById(R.id.btn_today).setVisibility(StringHelper.isBlank(date) ? View.GONE : View.VISIBLE);
        findViewById(R.id.btn_agent).setVisibility(CalendarHelper.CAN_AGENT ? View.VISIBLE : View.GONE);

        if (!StringHelper.isBlank(date)) {
            // Date mode is also the only place displayText is assigned, so a null displayText
            // later identifies search mode.
            list = CalendarClient.calcScheduleByDate(date, Cache.calendarList);
            displayText = (TextView) findViewById(R.id.tv_month);
            displayText.setText(TimeHelper.formatDate(date, "yyyy年MM月dd日"));
            findViewById(R.id.layout_display).setVisibility(View.VISIBLE);
        } else {
            list = CalendarClient.searchByKeyWord(searchKey, Cache.calendarList);
        }

        listView = (ListView) findViewById(R.id.calendar_list_view);
        // CONTENT feeds both the title and the content views. Item maps need the keys ICON,
        // CONTENT and STARTTIME.
        adapter = new SimpleAdapter(this, (List) list, R.layout.app_calendar_list_item,
                new String[]{"ICON", "CONTENT", "CONTENT", "STARTTIME"}, new int[]{
                R.id.iv_icon, R.id.tv_title, R.id.tv_content, R.id.tv_time});
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(onItemClickListener);
        // An empty result still leaves the adapter attached, so later refreshes can fill the same
        // list.
        if (list.isEmpty()) {
            showToast(activity, "无查询结果", Constants.TOAST_TYPE.INFO, 0);
        }

    }

    /**
     * 日程点击
     */
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                long arg3) {
            // The click position is used directly as the list index. It is remembered in pos so a
            // later return from the view screen can remove this row.
            if (!list.isEmpty()) {
                Map map = list.get(arg2);
                pos = arg2;
                view((String) map.get("CALENDAR_ID"));
            }
        }
    };

    /**
     * 日程长按删除
     */
    private AdapterView.OnItemLongClickListener onItemLongClickListerer = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
                                       int arg2, long arg3) {
            if (!list.isEmpty()) {
                index = arg2;
                Map<String, Object> select = list.get(arg2);
                final AlertDialog dialog = new AlertDialog(CalendarListActivity.this);
                // The cast requires the ID value to be an Integer, or it throws
                // ClassCastException.
                id = (Integer) select.get("ID");
                calendarId = (String) select.get("CALENDAR_ID");
                dialog.setTitle("删除确认").setIcon(R.drawable.common_tips)
                        .setMsg("您确认要删除该日程吗？").setLeftBtnText("确定")
                        .setRightBtnText("取消").setLeftBtnListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new deleteRemoteTask().execute("");
                    }
                }).setRightBtnListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
            }
            return false;
        }

    };

    /**
     * Dispatches on the clicked view's id. The previous/next arrows shift the date by one day in
     * each direction.
     */
    public void forClick(View view) {
        if (view.getId() == R.id.btn_sync) {
            new SyncRemoteTask().execute("");
        } else if (view.getId() == R.id.btn_agent) {
            intent = new Intent(this, CalendarAgentActivity.class);
            startActivity(intent);
        } else if (view.getId() == R.id.btn_today) {
            today();
        } else if (view.getId() == R.id.btn_add) {
            add();
        } else if (view.getId() == R.id.iv_pre_month) {
            switchDay(-1);
        } else if (view.getId() == R.id.iv_next_month) {
            switchDay(1);
        }
    }

    /**
     * Moves by period days whenever period is non-zero. A period of 0 reloads the same day while
     * DATA_CHANGED is false; otherwise the date is kept and the row at pos, if any, is removed once.
     */
    private void switchDay(int period) {
        if (!CalendarHelper.DATA_CHANGED || period != 0) {
            date = TimeHelper.addDay(date, period);
            displayText.setText(TimeHelper.formatDate(date, "yyyy年MM月dd日"));

            // The local list shadows the field. Results are copied into the adapter-bound field
            // rather than assigned to it.
            List<Map> list = CalendarClient.calcScheduleByDate(date, Cache.calendarList);
            this.list.clear();
            // Notifying after the clear makes a day with no entries show an empty list instead of
            // the previous day's rows.
            adapter.notifyDataSetChanged();
            if (list != null && list.size() > 0) {
                this.list.addAll(list);
                adapter.notifyDataSetChanged();
            }
        } else {
            if (pos > -1) {
                this.list.remove(pos);
                // Reset so that a second call cannot remove another row at the same index.
                pos = -1;
            }
            adapter.notifyDataSetChanged();
        }
    }

    private void add() {
        intent = new Intent(this, CalendarEditActivity.class);
        // In search mode there is no date, so the new entry defaults to today; that date then also
        // becomes this screen's date.
        if (StringHelper.isBlank(date)) {
            date = TimeHelper.getCurrentDate();
        }
        intent.putExtra("date", TimeHelper.formatDate(date, "yyyy-MM-dd"));
        // Request code 1 routes the result back to onActivityResult, which reacts only when
        // DATA_CHANGED is set.
        startActivityForResult(intent, 1);
    }

    private void view(String calendarId) {
        intent = new Intent(this, CalendarViewActivity.class);
        intent.putExtra("calendarId", calendarId);
        // Sent so the view screen can hand the same position back in its result.
        intent.putExtra("pos", pos);
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onActivityResult(int arg0, int arg1, Intent data) {
        // Both the OK result and the shared DATA_CHANGED flag are required. A missing "pos" extra
        // yields -1, so switchDay(0) removes nothing.
        if (arg1 == RESULT_OK && CalendarHelper.DATA_CHANGED) {
            pos = data.getIntExtra("pos", -1);
            switchDay(0);
        }
    }

    /**
     * Unlike switchDay, always reloads from the cache, regardless of DATA_CHANGED.
     */
    private void today() {
        date = TimeHelper.getCurrentDate();
        displayText.setText(TimeHelper.formatDate(date, "yyyy年MM月dd日"));
        List<Map> list = CalendarClient.calcScheduleByDate(date, Cache.calendarList);
        this.list.clear();
        if (list != null && list.size() > 0) {
            this.list.addAll(list);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * 删除日程
     */
    private void deleteLocal(int id) {
        try {
            // Set before the database delete, so the flag stays set even if a later step throws.
            CalendarHelper.DATA_CHANGED = true;
            dbHelper.delete(id);
            // index must be the row chosen in the long-click handler, matching the record whose ID
            // was deleted.
            list.remove(index);
            adapter.notifyDataSetChanged();

            showToast(activity, "删除日程成功！", Constants.TOAST_TYPE.INFO, 0);

            //刷新未读数
            refreshUnread("2700", -1);
        } catch (Exception e) {
            e.printStackTrace();
            showToast(activity, e.getMessage(), Constants.TOAST_TYPE.ALERT, 0);
        }
    }

    /**
     * 同步远程服务器日程
     */
    private class SyncRemoteTask extends AsyncTask<String, Integer, Boolean> {

        private String msg = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = CustomProgressDialog.show(activity, "", "正在同步日程数据,请稍候...", true);
        }

        @Override
        protected Boolean doInBackground(String... args) {
            try {
                // The activity is passed in as the context for the client's sync work; a success
                // code of 0 is the only success.
                resInfo = client.syncCalendar(CalendarListActivity.this);
                if (resInfo != null
                        && resInfo.getSuccess() == 0) {
                    return true;
                } else {
                    // A null response gets a fixed message; otherwise the server's own message is
                    // shown.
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
                if (result) {
                    showToast(activity, "同步日程数据成功!", Constants.TOAST_TYPE.INFO, 0);
                    // In date mode this follows switchDay's rules; in search mode the search is
                    // run again.
                    if (displayText != null) {
                        switchDay(0);
                    } else {
                        List<Map> found = CalendarClient.searchByKeyWord(searchKey, Cache.calendarList);
                        list.clear();
                        if (found != null) {
                            list.addAll(found);
                        }
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    showToast(activity, msg, Constants.TOAST_TYPE.INFO, 0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Dismissed whether the sync or the refresh succeeded or threw.
                if (progressDialog != null)
                    progressDialog.dismiss();
            }
        }
    }

    private class deleteRemoteTask extends
            AsyncTask<String, Integer, Boolean> {
        private String msg = "";

        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = CustomProgressDialog.show(activity, "", "正在删除数据,请稍候...", true);
        }

        @Override
        protected Boolean doInBackground(String... params) {
            try {
                // Deletes by the CALENDAR_ID captured in the long-click handler, not by the local
                // ID.
                resInfo = client.delete(calendarId);
                if (resInfo != null
                        && resInfo.getSuccess() == 0) {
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
                if (result) {
                    // On success only the shared flag is set; this task removes no row and does
                    // not refresh the adapter.
                    CalendarHelper.DATA_CHANGED = true;
                } else {
                    showToast(activity, msg, Constants.TOAST_TYPE.INFO, 0);
                }
            } catch (Exception e) {
                e.printStackTrace();
                showToast(activity, e.getMessage(), Constants.TOAST_TYPE.ALERT, 0);
            } finally {
                // Dismissed on every path, including when showing the toast throws.
                if (progressDialog != null)
                    progressDialog.dismiss();
            }
        }
    }
}
