/*
 * Lets the user write a comment on one notice and post it. The notice id arrives in the "noticeId"
 * intent extra, and without it the screen shows a toast and closes. forClick checks the text, then
 * submitCommentAsync sends it through NoticeClient off the main thread. On success it closes any
 * open comment list through NoticeCommentListActivity.activity2, opens a fresh list for the same
 * notice and closes itself.
 */
package com.bribetor.androidnma.activity.notice;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import com.bribetor.androidnma.activity.BaseActivity;
import com.bribetor.androidnma.activity.R;
import com.bribetor.androidnma.client.NoticeClient;
import com.bribetor.components.CustomProgressDialog;
import com.bribetor.components.crouton.Style;
import com.bribetor.ioop.bcs.agreement.pojo.ResponseObject;
import com.bribetor.util.Constants;
import com.bribetor.util.StringHelper;

/**
 * usage : 添加评论
 */
public class NoticeCommentAddActivity extends BaseActivity {
	
	private EditText contentEditText;
	
	private NoticeClient client;
	private String noticeId;
	private String msg="";
	private ResponseObject resInfo;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
    	setContentView(R.layout.notice_comment_add);
    	
    	// The shared top bar's right button has no use on this screen, so it is hidden.
    	View normalBtn = findViewById(R.id.common_top_panel_right_btn);
    	normalBtn.setVisibility(View.GONE);
    	
        Intent intent = getIntent();
        noticeId = intent.getStringExtra("noticeId");
        // Blank covers both a missing extra and an empty string; on that path finish() runs before
        // contentEditText is looked up.
        if(StringHelper.isBlank(noticeId)){
        	this.showToast(NoticeCommentAddActivity.this.activity, "参数传递错误!", Constants.TOAST_TYPE.ALERT,0);
    		finish();
        }else{
        	activity = this;
        	
        	contentEditText = (EditText)this.findViewById(R.id.notice_comment_add_msg);
        	//初始化top bar
        	initCommonTopBar("添加评论");
        }
    }

    /**
     * Only the add button reacts. The text is trimmed, so "  hi  " is checked as "hi" and
     * whitespace-only input counts as blank.
     */
    public void forClick(View view){
		if(view.getId() == R.id.notice_comment_add_btn){
			String content = contentEditText.getText().toString().trim();
			if(StringHelper.isBlank(content)){
				showCrouton(createCrouton(activity, "请输入评论内容!", Style.ALERT, R.id.notice_comment_add_msg_fl),1000);
				return;
			}
			
			//判断非法字符
			if(content.indexOf("<") > -1){
				// Selects the first '<' so the user sees which character was rejected; for "a<b"
				// the selection runs from 1 to 2.
				this.contentEditText.setSelection(content.indexOf("<"), content.indexOf("<") + 1);
				showCrouton(createCrouton(activity, "请不要输入特殊字符!", Style.ALERT, R.id.notice_comment_add_msg_fl),1000);
				return;
			}
			// '<' is checked first, so text with both brackets only reports the '<'.
			if(content.indexOf(">") > -1){
				this.contentEditText.setSelection(content.indexOf(">"), content.indexOf(">") + 1);
				showCrouton(createCrouton(activity, "请不要输入特殊字符!", Style.ALERT, R.id.notice_comment_add_msg_fl),1000);
				return;
			}
			//提交评论
			new submitCommentAsync().execute("");
		}
	}
    
    /**
     * Posts the comment and returns true only when a reply came back with success code 0.
     */
    class submitCommentAsync extends AsyncTask<String, Integer, Boolean> {
		@Override
		protected void onPreExecute() {
			progressDialog = CustomProgressDialog.show(activity, "", "正在提交评论，请稍候...");
		}

		@Override
		protected Boolean doInBackground(String... params) {
			client = new NoticeClient();
			try {
				// Reads the field again rather than reusing the text checked in forClick, trimmed
				// the same way.
				resInfo = client.addComment(noticeId,contentEditText.getText().toString().trim());
				if (resInfo != null&& resInfo.getSuccess() == 0) {
					return true;
				}
			} catch (Exception e) {
				e.printStackTrace();
				// msg is only set when the call throws and is never cleared, so a reply with a
				// nonzero code reaches the generic toast unless an earlier attempt threw.
				msg = "提交评论失败!";
			}
			
			return false;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			try{
				if(result){
					//刷新评论列表
					if(NoticeCommentListActivity.activity2 != null){
						NoticeCommentListActivity.activity2.finish();
						NoticeCommentListActivity.activity2 = null;
					}
					intent = new Intent(NoticeCommentAddActivity.this,NoticeCommentListActivity.class);
					intent.putExtra("noticeId", noticeId);// 通知Id
		    		startActivity(intent);
					activity.finish();
				}else if(StringHelper.isNotBlank(msg)){
					showToast(activity,msg,Constants.TOAST_TYPE.ALERT,0);
				}else{
					showToast(activity,"提交评论失败!",Constants.TOAST_TYPE.ALERT,0);
				}
			}catch(Exception e){
				e.printStackTrace();
				showToast(activity,"提交评论失败!",Constants.TOAST_TYPE.ALERT,0);
			}finally{
				// Runs on every path, including a thrown exception, so the dialog opened in
				// onPreExecute gets dismissed.
				if(progressDialog!=null){
					progressDialog.dismiss();
				}
			}
		}
    }
}
