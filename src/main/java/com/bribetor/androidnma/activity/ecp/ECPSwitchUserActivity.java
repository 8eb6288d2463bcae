/*
 * Lets the user switch the conference-call account to one of the organisation numbers listed with
 * commas in Cache.ECP_ORG_PHONE or to the personal number in Cache.ECP_USER_PHONE, with one button
 * per number. Each click stores the chosen number in account and sets ifOrgAccount, then starts a
 * new SwitchUserAsync, which reads those two fields, so they must be set before execute. The task
 * calls EcpClient.switchUser on a background thread. On success it records the choice in
 * Cache.ECP_ORG_OR_USER, then either opens the next screen (when launched with ifStep2) or returns
 * RESULT_OK to the caller, and finishes. On failure it shows the server's message or a fixed
 * fallback.
 */
package com.bribetor.androidnma.activity.ecp;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bribetor.androidnma.activity.BaseActivity;
import com.bribetor.androidnma.activity.R;
import com.bribetor.androidnma.client.EcpClient;
import com.bribetor.components.AlertDialog;
import com.bribetor.components.CustomProgressDialog;
import com.bribetor.util.Cache;
import com.bribetor.util.Constants;
import com.bribetor.util.StringHelper;

public class ECPSwitchUserActivity extends BaseActivity {

    private EcpClient client;
    private String account;
    private String msg;
    /**
     * Set by each click handler just before the task runs; it picks the "ORG_" prefix in the cache
     * and where the user goes next after success.
     */
    private boolean ifOrgAccount=false;
    /**
     * When true, success opens the next activity instead of handing a result back to the caller.
     */
    private boolean ifStep2 = false;
    private LinearLayout userLL,unitLL,dynamicLL,mUnitNumLL;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.app_ecp_switch_user);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // Defaults to false when the launching intent carries no "ifStep2" extra.
        ifStep2 = this.getIntent().getBooleanExtra("ifStep2", false);

        // The inherited activity field is what the listeners, dialogs and toasts below use as
        // their context.
        this.activity = ECPSwitchUserActivity.this;

        init();
    }

    private void init(){
        TextView tv = (TextView) findViewById(R.id.common_top_panel_middle_tv);
        tv.setText(getResources().getString(R.string.ecp_apply_metting_title));

        Button mLeftBtn = (Button) this.findViewById(R.id.common_top_panel_left_btn);
        mLeftBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });

        //初始化变量
        msg="";
        client = new EcpClient();
        account = "";

        userLL = (LinearLayout) this.findViewById(R.id.ecp_switch_user_ll);    //个人
        unitLL = (LinearLayout) this.findViewById(R.id.ecp_switch_unit_ll);    //单位（分组）
        dynamicLL = (LinearLayout) this.findViewById(R.id.ecp_switch_dynamic);
        mUnitNumLL = (LinearLayout) this.findViewById(R.id.ecp_switch_groupnum);

        // A blank cached number hides the matching section, so only account kinds that exist are
        // offered.
        if(StringHelper.isBlank(Cache.ECP_USER_PHONE)){
            userLL.setVisibility(View.GONE);
        }
        if(StringHelper.isBlank(Cache.ECP_ORG_PHONE)){
            unitLL.setVisibility(View.GONE);
        }

        String[] strs  = Cache.ECP_ORG_PHONE.split(",");
        LinearLayout.LayoutParams params= new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
        // Margins in LayoutParams are in pixels; this one params object is shared by every
        // organisation button.
        params.topMargin = 15;
        for(String str : strs){
            Button groupBT = new Button(this);
            groupBT.setBackgroundResource(R.drawable.common_blue_btn);
            groupBT.setText(str);
            groupBT.setTextAppearance(this,android.R.style.TextAppearance_Medium);
            groupBT.setTextColor(getResources().getColor(R.color.white));
            groupBT.setGravity(Gravity.CENTER);
            groupBT.setPadding(10,20,10,20);
            // The tag carries the number so the click handler can tell which account was pressed
            // without a separate lookup.
            groupBT.setTag(str);
            groupBT.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    String acc = v.getTag().toString();
                    account = acc;
                    // A fresh task is created per click because an AsyncTask instance can be
                    // executed only once.
                    ifOrgAccount = true;
                    (new SwitchUserAsync()).execute();
                }
            });
            dynamicLL.addView(groupBT,params);
        }

        final String phoneNum = Cache.ECP_USER_PHONE;
        Button groupBT = new Button(this);
        groupBT.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        groupBT.setBackgroundResource(R.drawable.common_blue_btn);
        groupBT.setText(phoneNum);
        groupBT.setTextAppearance(this,android.R.style.TextAppearance_Medium);
        groupBT.setTextColor(getResources().getColor(R.color.white));
        groupBT.setGravity(Gravity.CENTER);
        groupBT.setPadding(10,20,10,20);
        groupBT.setTag(phoneNum);
        groupBT.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String str = v.getTag().toString();
                account = str;

                // With no cached ECP token, the switch to the personal account waits for
                // confirmation in a dialog; only the left button starts it.
                if(StringHelper.isBlank(Cache.ECP_TOKEN)) {
                    final AlertDialog alert = new AlertDialog(activity);
                    alert.setTitle("提示")
                            .setIcon(R.drawable.common_tips)
                            .setMsg("您电话会议的个人账号如果没有激活，需要激活才能使用电话会议功能，是否继续切换个人帐号?")
                            .setLeftBtnText("确定")
                            .setRightBtnText("取消")
                            .setLeftBtnListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The flag is set only on confirm, so cancelling leaves the
                                    // previous choice's flag untouched.
                                    ifOrgAccount = false;
                                    (new SwitchUserAsync()).execute();
                                    alert.dismiss();
                                }
                            })
                            .setRightBtnListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    alert.dismiss();
                                }
                            });
                }else{
                    ifOrgAccount = false;
                    (new SwitchUserAsync()).execute();
                }
            }
        });

        mUnitNumLL.addView(groupBT);
    }

    /**
     * Builds a blank spacer view that is full width and margin_space_15 tall.
     */
    private View getView(){
        View view = new View(this);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,(int) getResources().getDimension(R.dimen.margin_space_15));
        view.setLayoutParams(params);
        return view;
    }

    /**
     * Reports true only when the server answers with success code 0; every other outcome leaves a
     * message in msg and reports false.
     */
    private class SwitchUserAsync extends AsyncTask<String, Integer, Boolean> {

        @Override
        protected void onPreExecute() {
            progressDialog = CustomProgressDialog.show(activity, "",
                    "正在切换协同通信账号，请稍候...");
        }

        @Override
        protected Boolean doInBackground(String... params) {
            try{
                // The response is kept in the inherited resInfo field; the request runs off the UI
                // thread.
                resInfo = client.switchUser(account);
                if(resInfo!=null &&resInfo.getSuccess() == 0){
                    return true;
                }else{
                    if(resInfo!=null){
                        msg = resInfo.getMsg();
                    }else{
                        msg = "切换协同通信账号失败!";
                    }
                    return false;
                }

            }catch(Exception e){
                // An exception falls through to the final return false with the fallback message.
                msg = "切换协同通信账号失败!";
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            try{
                if(result){
                    intent = new Intent();

                    //修改全局变量
                    if(ifOrgAccount){
                        // For example, switching to organisation number "B" stores "ORG_B"; a
                        // personal switch stores just "USER".
                        Cache.ECP_ORG_OR_USER = "ORG_"+account;
                    }else{
                        Cache.ECP_ORG_OR_USER = "USER";
                    }

                    // In the step-2 flow a personal account goes to the activation-plan screen and
                    // an organisation account goes on to step 2 of applying for a meeting.
                    if(ifStep2){
                        if(!ifOrgAccount){
                            intent.setClass(activity, ECPActivatePlanActivity.class);
						}else{
							intent.setClass(activity, ECPApplyMeetingStep2Activity.class);
						}
                        startActivity(intent);
                    }else{
                        // A personal account without a token returns RESULT_OK with no extra;
                        // otherwise the chosen number is returned under "phone".
                        if(!ifOrgAccount && StringHelper.isBlank(Cache.ECP_TOKEN)){
                            setResult(Activity.RESULT_OK, intent);
                        }else{
                            intent.putExtra("phone", account);
                            setResult(Activity.RESULT_OK, intent);
                        }
                    }

                    // Finishes in both the step-2 and the result-returning paths.
                    activity.finish();
                }else{
                    // The server's message can be null or empty, in which case the fixed failure
                    // text is shown instead.
                    if(msg!=null&&!msg.equals("")){
                        showToast(activity, msg, Constants.TOAST_TYPE.INFO, 0);
                    }else{
                        showToast(activity, "切换协同通信账号失败!", Constants.TOAST_TYPE.INFO, 0);
                    }
                }
            }catch(Exception e){
                e.printStackTrace();
                showToast(activity, "切换协同通信账号失败!", Constants.TOAST_TYPE.ALERT, 0);
            }finally{
                // Runs for success, failure and exceptions alike, so the dialog opened in
                // onPreExecute is always closed.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }

        }
    };
}
