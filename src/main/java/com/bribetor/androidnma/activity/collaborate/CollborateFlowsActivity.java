/*
 * Shows the processing steps of one workflow as a vertical list of inflated rows, one row per flow
 * node with its handler records nested inside. onCreate reads workflowId and documentState from
 * the intent, sets up the top bar and starts LoadDataTask. The task fetches the flow list in the
 * background into the shared list field. Its onPostExecute then renders each entry on the UI
 * thread through getFlows, which colours the row by state through changeColor. If loading or
 * rendering fails, a toast is shown and the activity closes.
 */
package com.bribetor.androidnma.activity.collaborate;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bribetor.androidnma.activity.BaseActivity;
import com.bribetor.androidnma.activity.R;
import com.bribetor.androidnma.client.CollborateClient;
import com.bribetor.components.CustomProgressDialog;
import com.bribetor.util.Constants;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 流程信息页面
 */
public class CollborateFlowsActivity extends BaseActivity
{

    private LinearLayout mDocLayout;

    /**
     * Replaced wholesale in doInBackground and only read afterwards in onPostExecute, so the UI
     * thread never sees a half-filled list; the maps actually hold a nested list under FLOW_VO,
     * which is why getFlows takes a raw Map.
     */
    private List<Map<String, String>> list = new ArrayList<Map<String, String>>();

    private String mWorkflowId;

    private String mTitle;

    private String mDocumentState;

    private CollborateClient mClient;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.app_doc_flows);
        activity = this;

        mWorkflowId = getIntent().getStringExtra("workflowId");
        mDocumentState = getIntent().getStringExtra("documentState");
        // Only workflowId is required; documentState may be null and is passed on as is. The
        // return keeps initLayout and the load task from running after finish().
        if (mWorkflowId == null)
        {
            showToast(activity, "参数传递错误!", Constants.TOAST_TYPE.ALERT, 0);
            finish();
            return;
        }
        initLayout();
        // The "" argument is ignored by doInBackground; it only satisfies execute's varargs.
        new LoadDataTask().execute("");
    }

    /**
     * 
     * @Description 初始化页面
     * @return void
     */
    private void initLayout()
    {
        TextView informTopTV = (TextView) findViewById(R.id.common_top_panel_middle_tv);
        informTopTV.setText(getResources().getString(R.string.app_doc_right_look));
        findViewById(R.id.ivhand_sign).setVisibility(View.GONE);
        Button leftBtn = (Button) findViewById(R.id.common_top_panel_left_btn);
        leftBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                activity.finish();
            }
        });
        // 流程列表布局
        mDocLayout = (LinearLayout) findViewById(R.id.layout_doc);
    }

    /**
     * 
     * @Description 渲染单个流程节点信息
     * @return void
     */
    private void getFlows(Map item)
    {
        // Inflated without a parent, so the row takes its sizing from the LP_FW params given to
        // addView at the end of this method.
        RelativeLayout flowsView = (RelativeLayout) LayoutInflater.from(this).inflate(
                R.layout.app_doc_flows_item, null);
        ViewHolder holder = new ViewHolder();
        holder.name = (TextView) flowsView.findViewById(R.id.tv_name);
        holder.state = (TextView) flowsView.findViewById(R.id.tv_state);
        holder.branch = (TextView) flowsView.findViewById(R.id.tv_branch);
        holder.dealInfo = (LinearLayout) flowsView.findViewById(R.id.layout_doc);
        holder.name.setText((String) item.get("FLOW_NAME"));
        holder.state.setText((String) item.get("FLOW_STATE"));
        holder.branch.setText((String) item.get("FLOW_SPLIT_TYPE"));
        // The FLOW_VO value is a list of maps, which forces the unchecked cast. If the key is
        // missing, flowVOs is null and size() throws; that exception reaches the catch in
        // onPostExecute, which shows a toast and closes the page.
        List<Map<String, String>> flowVOs = (List<Map<String, String>>) item.get("FLOW_VO");

        // Each handler record becomes one TextView appended to the row's dealInfo layout, in list
        // order. For example, three records give three stacked blocks, each framed by horizontal
        // rules.
        for (int i = 0; i < flowVOs.size(); i++)
        {
            Map<String, String> vos = flowVOs.get(i);
            StringBuffer buffer = new StringBuffer("");
            buffer.append("<hr/>");
            // The row is built as HTML for Html.fromHtml, and the &nbsp; entities indent the first
            // label. A missing value is concatenated as the text "null".
            buffer.append("&nbsp;&nbsp&nbsp;&nbsp;办理人： " + vos.get("USER_NAME") + " <br>");
            buffer.append("办理时间：  " + vos.get("DEAL_TIME") + " <br>");
            buffer.append("办理状态： " + vos.get("DEAL_STATE") + " <br>");
            buffer.append("<hr/>");
            TextView tv = new TextView(this);
            tv.setText(Html.fromHtml(buffer.toString()));
            tv.setTextColor(getResources().getColor(R.color.black));
            holder.dealInfo.addView(tv, LP_FW);
        }
        // Styling is applied before the row is attached. FLOW_STATE must not be null here, since
        // changeColor calls equals on it.
        changeColor(flowsView, (String) item.get("FLOW_STATE"));
        mDocLayout.addView(flowsView, LP_FW);
    }

    /**
     * 
     * @Description 根据流程状态设置显示样式
     * @return void
     */
    private void changeColor(RelativeLayout view, String state)
    {
        ImageView iv = (ImageView) view.findViewById(R.id.ivround);
        LinearLayout layout = (LinearLayout) view.findViewById(R.id.layflow);
        // States are matched as exact strings. Any other value leaves the icon with the drawable
        // from the inflated layout and the row unhighlighted.
        if (state.equals("办理完"))
        {
            iv.setBackgroundResource(R.drawable.app_doc_flow_blue);
        }
        else if (state.equals("办理中"))
        {
            iv.setBackgroundResource(R.drawable.app_doc_flow_green);
            layout.setBackgroundColor(getResources().getColor(R.color.app_doc_flows_lay_bg));
            // Stops one child short of the last child of layflow. A child that is not a
            // LinearLayout holding two TextViews throws a ClassCastException. The empty catch lets
            // the loop continue with the remaining children.
            for (int i = 0; i < layout.getChildCount() - 1; i++)
            {
                try
                {
                    LinearLayout dealLayout = (LinearLayout) layout.getChildAt(i);
                    TextView tv1 = (TextView) dealLayout.getChildAt(0);
                    TextView tv2 = (TextView) dealLayout.getChildAt(1);
                    tv1.setTextColor(getResources().getColor(R.color.app_doc_flows_doing_edit_title));
                    tv2.setTextColor(getResources().getColor(R.color.app_doc_flows_doing_edit_content));
                }
                catch (Exception e)
                {

                }
            }
        }
        else if (state.equals("未办理"))
        {
            iv.setBackgroundResource(R.drawable.app_doc_flow_red);
        }

    }

    /**
     * 
     * @Description 根据流程状态获取背景颜色
     * @param state
     * @return int
     */
    private int getBgColor(String state)
    {
        // Maps the three known states to green, orange and gray, and anything else to transparent.
        // For example, "办理中" yields orange and an empty string yields transparent. A null state
        // throws on equals.
        int color = 0;
        if (state.equals("办理完"))
        {
            color = getResources().getColor(R.color.green);
        }
        else if (state.equals("办理中"))
        {
            color = getResources().getColor(R.color.orange);
        }
        else if (state.equals("未办理"))
        {
            color = getResources().getColor(R.color.gray);
        }
        else
        {
            color = getResources().getColor(R.color.transparent);
        }
        return color;
    }

    /**
     * 流程项视图
     * 
     */
    private class ViewHolder
    {
        public TextView name;

        public TextView state;

        public TextView branch;

        public LinearLayout dealInfo;
    }

    /**
     * 
     * @Description 加载数据
     */
    private class LoadDataTask extends AsyncTask<String, Integer, Boolean>
    {
        /**
         * Written on the background thread and read in onPostExecute, so a failure message travels
         * to the toast.
         */
        private String msg = "";

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            // Created on the UI thread before the background call; the client and the dialog are
            // ready when doInBackground starts.
            mClient = new CollborateClient();
            progressDialog = CustomProgressDialog.show(CollborateFlowsActivity.this, "", "数据加载中,请稍候...",
                    true);
        }

        @Override
        protected Boolean doInBackground(String... params)
        {
            boolean isInitial = false;
            try
            {
                resInfo = mClient.getFlowList(mWorkflowId,mDocumentState);
                // A success code of 0 is the only result treated as success; the flows are then
                // taken from the FLOWS entry of the response.
                if (resInfo != null && resInfo.getSuccess() == 0)
                {
                    isInitial = true;
                    list = resInfo.getList("FLOWS");
                    return true;
                }
                else
                {
                    // A null response has no message of its own, so a fixed load-failure text is
                    // used instead.
                    msg = resInfo != null ? resInfo.getMsg() : "数据加载失败！";
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
                isInitial = false;
                msg = e.getMessage();
            }
            return isInitial;
        }

        @Override
        protected void onPostExecute(Boolean result)
        {
            super.onPostExecute(result);
            try
            {
                // Rendering exceptions, such as a null FLOW_VO, fall through to the catch below
                // instead of crashing the activity.
                if (result)
                {
                    for (Map<String, String> item : list)
                    {
                        getFlows(item);
                    }
                }
                else
                {
                    showToast(activity, msg, Constants.TOAST_TYPE.INFO, 0);
                    finish();
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
                showToast(activity, e.getMessage(), Constants.TOAST_TYPE.ALERT, 0);
                finish();
            }
            finally
            {
                // Runs on success, on failure and after a rendering exception, so the loading
                // dialog never stays on screen after the task ends.
                if (progressDialog != null)
                    progressDialog.dismiss();
            }
        }
    }
}
