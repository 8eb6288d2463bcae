/*
 * Loads, in the background, the users for whom the current user may handle schedules, and shows
 * them in a checkable list. CalendarAgentAdapter owns the check state, and the top-right button
 * turns it into two strings for the edit screen. initLayout starts AgentUserTask, whose
 * onPostExecute builds mAdapter and only then reveals the button. edit() therefore always runs
 * with an adapter. On a confirmed choice it starts CalendarEditActivity with the checked IDs and
 * names as extras and closes this screen. The loaded list is also published to
 * CalendarHelper.agentUser.
 */
package com.bribetor.androidnma.activity.calendar;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.bribetor.androidnma.activity.BaseActivity;
import com.bribetor.androidnma.activity.R;
import com.bribetor.androidnma.adapter.CalendarAgentAdapter;
import com.bribetor.androidnma.client.CalendarClient;
import com.bribetor.components.CustomProgressDialog;
import com.bribetor.util.Constants;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CalendarAgentActivity extends BaseActivity {

    /**
     * Replaced wholesale by the response's AGENT_LIST once the load succeeds; until then it stays
     * an empty placeholder.
     */
    private List<Map<String, String>> list = new ArrayList<Map<String, String>>();

    private String mAgentUserIds;
    private String mAgentUserNames;

    private CalendarAgentAdapter mAdapter;
    private CalendarClient mClient;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉标题栏
        setContentView(R.layout.app_calendar_agent);
        activity = this;
        mClient = new CalendarClient();
        initLayout();
    }

    @Override
    protected void onDestroy() {
        if (progressDialog != null)
            progressDialog.dismiss();
        super.onDestroy();
    }

    public void initLayout() {
        //顶部panel
        final TextView toptitleTextView = (TextView) this.findViewById(R.id.common_top_panel_middle_tv);
        toptitleTextView.setText(getResources().getString(
                R.string.top_title_calendar_agent));
        commonTopOptBtn = (Button) this.findViewById(R.id.common_top_panel_right_btn);
        // Hidden until a non-empty list has been loaded, so edit() is never reachable while
        // mAdapter is still null.
        commonTopOptBtn.setVisibility(View.GONE);
        commonTopOptBtn.setBackgroundResource(R.drawable.calendar_agent_new);
        commonTopOptBtn.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        edit();
                    }
                });
        commonTopBackBtn = (Button) this.findViewById(R.id.common_top_panel_left_btn);
        commonTopBackBtn.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        finish();
                    }
                });

        listView = (ListView) findViewById(R.id.calendar_list_view);
        // The single empty string argument is ignored by doInBackground; the task reads everything
        // from mClient.
        new AgentUserTask().execute("");
    }

    private void edit() {
        // An empty string from getCheckUser means no user is checked; that case shows a toast and
        // stays on this screen.
        mAgentUserIds = mAdapter.getCheckUser();
        mAgentUserNames = mAdapter.getCheckUserName();
        if (mAgentUserIds.equals("")) {
            showToast(activity, "请选择要委托日程的用户!", Constants.TOAST_TYPE.INFO, 0);
        } else {

            intent = new Intent(this, CalendarEditActivity.class);
            intent.putExtra("MANDATORY_ID", mAgentUserIds);
            intent.putExtra("MANDATORY_NAME", mAgentUserNames);
            startActivity(intent);
            // Finishing here means Back from the edit screen does not return to this picker.
            finish();
        }
    }

    /**
     * 查询可以代理日程的用户
     */
    private class AgentUserTask extends
            AsyncTask<String, Integer, Boolean> {
        /**
         * Message shown by onPostExecute when the load fails: the server's message, a fixed text
         * when there is no response, or the exception message.
         */
        private String msg = "";

        protected void onPreExecute() {
            super.onPreExecute();
            // Stored in the shared progressDialog field so that both onPostExecute and onDestroy
            // can dismiss it.
            progressDialog = CustomProgressDialog.show(activity, "", "数据加载中,请稍候...", true);
        }

        @Override
        protected Boolean doInBackground(String... params) {
            try {
                // A success code of 0 is the only outcome treated as success; resInfo is kept in
                // the shared field for onPostExecute to read.
                resInfo = mClient.getAgentUser();
                if (resInfo != null
                        && resInfo.getSuccess() == 0) {
                    return true;
                } else if (resInfo != null) {
                    msg = resInfo.getMsg();
                } else {
                    msg = "数据加载失败,请稍后重试!";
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
                    list = resInfo
                            .getList("AGENT_LIST");

                    // Published to the shared static even when it is null or empty, replacing
                    // whatever list was there before.
                    CalendarHelper.agentUser = list;

                    if (list != null && list.size() > 0) {
                        mAdapter = new CalendarAgentAdapter(CalendarAgentActivity.this, list);
                        listView.setAdapter(mAdapter);
                        commonTopOptBtn.setVisibility(View.VISIBLE);
                    }
                } else {
                    showToast(activity, msg, Constants.TOAST_TYPE.INFO, 0);
                }
            } catch (Exception e) {
                e.printStackTrace();
                showToast(activity, e.getMessage(), Constants.TOAST_TYPE.ALERT, 0);
            } finally {
                // Dismissed on every path, including a failure or an exception while building the
                // adapter.
                if (progressDialog != null)
                    progressDialog.dismiss();
            }
        }
    }

}
