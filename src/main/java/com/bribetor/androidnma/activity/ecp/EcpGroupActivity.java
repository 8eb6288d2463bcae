/*
 * Shows the conference-call groups fetched through EcpClient.getGroup and returns the ones the
 * user checks. onCreate builds the top bar, reads how many participants are already chosen, and
 * starts AsyncGroupList. That task loads CONFERENCE_GROUP_LIST into groupList on a background
 * thread and binds it to the list through EcpGroupAdapter. The right top button returns the
 * adapter's checked entries as "groupList" with RESULT_OK only when at least one is checked and
 * the total stays within 25.
 */
package com.bribetor.androidnma.activity.ecp;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.bribetor.androidnma.activity.BaseActivity;
import com.bribetor.androidnma.activity.R;
import com.bribetor.androidnma.adapter.EcpGroupAdapter;
import com.bribetor.androidnma.client.EcpClient;
import com.bribetor.components.CustomProgressDialog;
import com.bribetor.util.Constants;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class EcpGroupActivity extends BaseActivity {

    private EcpClient client;
    private List<Map<String, Object>> groupList;

    private Button topBtnBack,topBtnFin;
    private ListView listView;
    private EcpGroupAdapter adapter;
    /**
     * Number of participants the caller already has, from the "size" extra (0 if absent); it is
     * added to the checked count for the 25 limit.
     */
    private int size;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.app_ecp_group_list);
        activity = this;

        client = new EcpClient();
        initLayout();

        size = this.getIntent().getIntExtra("size", 0);
        (new AsyncGroupList()).execute("");
    }

    private void initLayout(){
        TextView topTVMid = (TextView) this.findViewById(R.id.common_top_panel_middle_tv);
        topTVMid.setText("电话会议群组");
        topBtnBack = (Button) this.findViewById(R.id.common_top_panel_left_btn);
        topBtnBack.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                activity.finish();
            }
        });

        topBtnFin = (Button) this.findViewById(R.id.common_top_panel_right_btn);
        topBtnFin.setBackgroundResource(R.drawable.icon_ecp_unit_person);
        topBtnFin.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                // the adapter only exists once the group list has loaded
                List<Map<String, Object>> checkUUsers = adapter != null ? adapter.getCheckUser() : null;
                if(checkUUsers!=null && checkUUsers.size()>0){
                    // For example, size 20 with 6 checked entries gives 26 and is refused; with 5
                    // checked it gives 25 and is accepted.
                    if((size+checkUUsers.size())>25){
                        showToast(activity, "电话会议参会人员不能超过25人!", Constants.TOAST_TYPE.INFO, 0);
                    }else{
                        intent = new Intent();
                        // The cast to ArrayList selects the Serializable overload of putExtra.
                        intent.putExtra("groupList", (ArrayList) checkUUsers);
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    }
                }else{
                    showToast(activity, "请选择群组！", Constants.TOAST_TYPE.INFO, 0);
                }
            }
        });

        listView = (ListView) this.findViewById(R.id.ecp_group_list);
    }

    //获取 所有群组
    private class AsyncGroupList extends AsyncTask<String, Integer, Boolean> {
        private String msg = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = CustomProgressDialog.show(activity, "",
                    "正在获取电话会议群组，请稍候...", true);
        }

        @Override
        protected Boolean doInBackground(String... params) {
            try {
                // The response goes into the inherited resInfo field; the call runs off the UI
                // thread.
                resInfo = client.getGroup();
                if (resInfo != null && resInfo.getSuccess() == 0) {
                    groupList = resInfo.getList3("CONFERENCE_GROUP_LIST");
                    return true;
                } else{
                    msg = resInfo.getMsg();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A non-zero success code or any exception ends here, and onPostExecute then shows a
            // fixed failure toast.
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            try {
                if(result){
                    // The adapter exists only after a successful load; until then the right button
                    // finds it null and asks the user to pick a group.
                    adapter = new EcpGroupAdapter(activity, groupList);
                    listView.setAdapter(adapter);
                }else{
                    showToast(activity, "获取数据失败！", Constants.TOAST_TYPE.ALERT, 0);
                }
            }catch(Exception e){
                e.printStackTrace();
            }finally{
                // Closes the dialog whatever the outcome, including when binding the list throws.
                if(progressDialog != null) {
                    progressDialog.dismiss();
                }
            }
        }
    }
}
