/*
 * Shows one official document read-only: onCreate takes the task, document, kind and type ids and
 * display strings from the launching Intent, and ends the screen unless the four ids are
 * non-blank. It then starts DocDetailTask, which calls DocClient.getDetail off the main thread and
 * fills mDocDetail, mFieldList, mFileList and mHandWriteWeb. onPostExecute hands those to
 * updateUI, which draws the field rows and attachments, hides the sign/rollback/ok buttons and
 * wires a toolbar toggle. The content, flows and opinion buttons open other activities, passing
 * the same ids.
 */
package com.bribetor.androidnma.activity.doc;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bribetor.androidnma.activity.BaseActivity;
import com.bribetor.androidnma.activity.R;
import com.bribetor.androidnma.activity.file.FileDownloadActivity;
import com.bribetor.androidnma.client.DocClient;
import com.bribetor.androidnma.domain.FileInfo;
import com.bribetor.components.CustomProgressDialog;
import com.bribetor.util.Constants;
import com.bribetor.util.StringHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DocViewActivity extends BaseActivity {
    private String mTaskId;
    private String mDocId;
    private String mDocTitle;
    private String mDocKind;
    private String mDocType;
    private String mHandWriteWeb;
    
    /**
     * Filled from the response's DOC_DETAIL map; the keys read are IS_CONTENT, CONTENT_URL,
     * CONTENT_ID and CONTENT_TYPE, and it stays null until the task succeeds.
     */
    private Map mDocDetail;
    /**
     * Replaced whole by the DOC_FIELD list; each entry carries DOC_FIELD_NAME, DOC_FIELD_VALUE and
     * DOC_FIELD_RIGHT.
     */
    private List<Map<String, String>> mFieldList = new ArrayList<Map<String, String>>();
    /**
     * Gains one FileInfo per DOC_FILE entry, appended on the background thread.
     */
    private List<FileInfo> mFileList = new ArrayList<FileInfo>();
    private DocClient mClient;
    
    private List<Map<String, String>> mDoc_modify;
	private LinearLayout mFilesLayout;
	private LinearLayout mFieldsLayout;
	private LinearLayout mIdeaDispLayout;
	private LinearLayout mRightLinearLayout;
	private LinearLayout mTopbarLinearLayout;
	private TextView tvusername;
	private String mTime;
	private String mUsername;
	private boolean mBIfFromHome;
	private boolean mHasContent;
	/**
	 * Set to "GONE" by initDocField when the ATTACHMENT field's right is HIDDEN, and read by
	 * updateUI right after, so initDocField must run first.
	 */
	private String mFileRowViewVisible = "";
	Animation showaction;
	Animation hideaction;
	/**
	 * True while the toolbar is shown; updateUI sets it to true before the toggle listener can
	 * run.
	 */
	Boolean menushowed;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView adds content.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.app_doc_hand_sign_doc_detail);
		activity = this;
		// Runs after setContentView because it looks up btn_option in the inflated layout.
		initPopMenuBtn();
		mTaskId = getIntent().getStringExtra("taskId");
		mDocId = getIntent().getStringExtra("docId");
		mDocTitle = getIntent().getStringExtra("docTitle");
		mDocKind = getIntent().getStringExtra("docKind");
		mDocType = getIntent().getStringExtra("docType");
		mBIfFromHome = getIntent().getBooleanExtra("bIfFromHome",false);
		mUsername = getIntent().getStringExtra("username");
		mTime = getIntent().getStringExtra("time");
		// All four ids are passed to getDetail; title, username and time are only displayed and
		// may be empty.
		if (!StringHelper.isBlank(mTaskId) && !StringHelper.isBlank(mDocId)
				&& !StringHelper.isBlank(mDocKind) && !StringHelper.isBlank(mDocType)) {
			mClient = new DocClient();
			initLayout();
			new DocDetailTask().execute("");
		} else {
			showToast(activity, "参数传递错误!", Constants.TOAST_TYPE.ALERT, 0);
			finish();
		} 
	}

	private void initLayout() {
	    TextView titleView = (TextView) this.findViewById(R.id.common_top_panel_middle_tv);
	    // DOC_KIND_IN gives the "view received document" title, and any other kind gives "view
	    // sent document".
	    titleView.setText(mDocKind.equals(Constants.DOC_KIND_IN)?"收文查看":"发文查看");
	    TextView titleTV = (TextView)this.findViewById(R.id.tvtitle);
	    titleTV.setText(mDocTitle);
	    tvusername = (TextView)this.findViewById(R.id.tvusername);
	    tvusername.setText(mUsername);
	    TextView timeview =(TextView)this.findViewById(R.id.tvtime);
	    timeview.setText(mTime);
	    Button backTV = (Button) this.findViewById(R.id.ivback);
		backTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.finish();
			}
		});
	    mFieldsLayout = (LinearLayout) findViewById(R.id.layout_doc);
	    mFilesLayout = (LinearLayout) findViewById(R.id.layout_file_list);
	    mIdeaDispLayout = (LinearLayout) findViewById(R.id.btn_option);
	}
	
	private void updateUI() {
        // An empty detail map shows an error toast and closes the screen instead of rendering.
        if (mDocDetail.isEmpty()) {
            showToast(activity, "获取公文内容出错！", Constants.TOAST_TYPE.INFO, 0);
            finish();
        } else {
            initDocField();
            // The attachment area is filled only when at least one file arrived; otherwise its
            // visibility is left as the layout sets it.
            if (mFileList != null && mFileList.size() > 0) {
                setFileRowView(mFilesLayout, this, mFileList, 1);
                if (mFileRowViewVisible.equals("GONE")) {
                	mFilesLayout.setVisibility(View.GONE);
                } else {
                	mFilesLayout.setVisibility(View.VISIBLE);
                }
            }
            // Only the string "1" counts as having body content. A missing IS_CONTENT key throws
            // here, and onPostExecute's catch turns that into a toast and finish.
            mHasContent = mDocDetail.get("IS_CONTENT").equals("1");
            findViewById(R.id.btn_rollback).setVisibility(View.GONE);
            findViewById(R.id.btn_sign).setVisibility(View.GONE);
            findViewById(R.id.btn_ok).setVisibility(View.GONE);
            //头像右侧浮动菜单按钮
        	mRightLinearLayout = (LinearLayout)findViewById(R.id.app_doc_right_popupwindow_ll);
        	mTopbarLinearLayout = (LinearLayout)findViewById(R.id.layout_toolbar);
        	//显示动画
            showaction=new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,Animation.RELATIVE_TO_SELF, 0.0f,Animation.RELATIVE_TO_SELF, 1.0f,Animation.RELATIVE_TO_SELF, 0.0f);
            showaction.setDuration(400);
            //隐藏动画
            hideaction=new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,Animation.RELATIVE_TO_SELF, 0.0f,Animation.RELATIVE_TO_SELF, 0.0f,Animation.RELATIVE_TO_SELF, 1.0f);
            hideaction.setDuration(400);
            menushowed = true;
            mRightLinearLayout.setOnClickListener(new View.OnClickListener()
            {
            	@Override
				public void onClick(View v) 
            	{
            		// The first tap hides the toolbar, because menushowed starts true; each tap
            		// also swaps the right bar's background drawable.
            		if(menushowed)
            		{
            			menushowed = false;
            			mRightLinearLayout.setBackgroundResource(R.drawable.app_doc_right_bar_selected);
            			mTopbarLinearLayout.startAnimation(hideaction);
            			mTopbarLinearLayout.setVisibility(View.GONE);
            		}else
            		{
            			menushowed = true;
            			mTopbarLinearLayout.startAnimation(showaction);
            			mRightLinearLayout.setBackgroundResource(R.drawable.app_doc_right_bar_pressed_selected);
            			mTopbarLinearLayout.setVisibility(View.VISIBLE);
            		}
					
				}	
            });
        }
    }

     private void initDocField() {
        // One-pixel-high, full-width divider with a 2 px margin on each side.
        LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(
        		LinearLayout.LayoutParams.FILL_PARENT, 1);
        lineParams.setMargins(2, 2, 2, 2);
        for (int i = 0; i < mFieldList.size(); i++) {
        	Map<String, String> fieldMap = mFieldList.get(i);
        	String name = fieldMap.get("DOC_FIELD_NAME");
        	// The ATTACHMENT entry is never drawn as a row; it only decides attachment visibility,
        	// and if it appears more than once the last one wins.
        	if (name != null && name.equals("ATTACHMENT")) {
            	String value = fieldMap.get("DOC_FIELD_RIGHT");
            	if (value != null && value.equals("HIDDEN")) {
            		mFileRowViewVisible = "GONE";
            	} else {
            		mFileRowViewVisible = "";
            	}
            	continue;
        	} else {
            	// Blank names are skipped, and for received documents the "signer" and "document
            	// category" rows are also dropped.
            	if (StringHelper.isBlank(name) 
            		|| mDocKind.equals(Constants.DOC_KIND_IN) && (name.equals("签收人") || name.equals("公文种类")) ) {
        			continue;
        		}
            	if (fieldMap.get("DOC_FIELD_RIGHT") != null && fieldMap.get("DOC_FIELD_RIGHT").toString().equals("HIDDEN")) {
            		continue;
            	}
            	String value = fieldMap.get("DOC_FIELD_VALUE");
	            LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(this)
	                .inflate(R.layout.app_doc_fields, null);
	            linearLayout.setMinimumHeight((int)getResources().getDimension(R.dimen.edit_height));
	            TextView labelView = (TextView) linearLayout.findViewById(R.id.tv_label);
	            labelView.setText(name);
	            TextView valueView = (TextView) linearLayout.findViewById(R.id.tv_title);
	            valueView.setText(value);
	            mFieldsLayout.addView(linearLayout, LP_FW);
	            // The divider test uses the raw index, so skipped entries still count. With three
	            // entries where the last is HIDDEN, row 1 still gets a divider below it.
	            if (i < mFieldList.size()-1) {
	                View lineView = new View(this);
	                lineView.setBackgroundColor(getResources().getColor(R.color.listviewseperate));
	                lineView.setLayoutParams(lineParams);
	                mFieldsLayout.addView(lineView);
	            }
        	}
    	}
    	mFieldsLayout.setVisibility(View.VISIBLE);
    }
    
    /**
     * Dispatches on the clicked view's id; ids other than btn_content and btn_flows do nothing.
     */
    public void forClick(View v) {
    	int id = v.getId();
    	switch (id) {
    	case R.id.btn_content:
    		viewContent();
    		break;
    	case R.id.btn_flows:
    		viewFlows();
    		break;
    	}
    }
    
	private void viewContent() {
		// mHasContent stays false until updateUI sets it from IS_CONTENT.
		if (!mHasContent) {
			showToast(activity, "暂无正文", Constants.TOAST_TYPE.INFO, 0);
		} else {
			String url = (String) mDocDetail.get("CONTENT_URL");
    		if (TextUtils.isEmpty(url)) {
    			showToast(activity, "地址为空或null", Constants.TOAST_TYPE.INFO, 0);
    		} else {
	            Intent intent = new Intent(activity, FileDownloadActivity.class);
        		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	            intent.putExtra("fileId", (String)mDocDetail.get("CONTENT_ID"));
	            // The file name is CONTENT_ID and CONTENT_TYPE joined with no separator.
	            intent.putExtra("fileName", ((String)mDocDetail.get("CONTENT_ID") + (String)mDocDetail.get("CONTENT_TYPE")));
	            intent.putExtra("isOpen", true);
	            intent.putExtra("downloadType", 1);
	            intent.putExtra("url", url);
	            startActivity(intent);
    		}
		}
	}
	
	private void viewOptions() {
		// mHandWriteWeb is null if this is tapped before DocDetailTask has stored VIEW_HAND_WEB.
		this.intent = new Intent(this, DocOptionActivity.class);
		intent.putExtra("docId", mDocId);
		intent.putExtra("docKind", mDocKind);
		intent.putExtra("docType", mDocType);
		intent.putExtra("handWriteWeb", mHandWriteWeb);
		startActivity(this.intent);
	}
	
	private void viewFlows() {
		this.intent = new Intent(this, DocFlowsActivity.class);
		intent.putExtra("docId", mDocId);
		intent.putExtra("docKind", mDocKind);
		intent.putExtra("docType", mDocType);
		startActivity(this.intent);
	}
	
	//意见按钮点击事件
	private void initPopMenuBtn() 
    {
    	mIdeaDispLayout = (LinearLayout)findViewById(R.id.btn_option);
    	ImageView opt_image = (ImageView)findViewById(R.id.opt_image);
    	mIdeaDispLayout.setOnClickListener(new View.OnClickListener()
        {
			@Override
			public void onClick(View arg0) 
			{
				viewOptions();
			}     	
        });
    }
	
	private void handWriteIdea() {
		this.intent = new Intent(this, DocIdeaDialogActivity.class);
		intent.putExtra("handWriteWeb", mHandWriteWeb);
		startActivity(this.intent);
	}
	
	private class DocDetailTask extends AsyncTask<String, Integer, Boolean> {
		/**
		 * Holds the error text shown by onPostExecute when doInBackground returns false.
		 */
		private String msg = "";
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog goes into the inherited progressDialog field and is dismissed in
			// onPostExecute's finally block.
			progressDialog = CustomProgressDialog.show(DocViewActivity.this, "",
					"数据加载中,请稍候...", true);
		}

		@Override
		protected Boolean doInBackground(String... params) {
			try {
				// Only a success code of 0 counts as success; any other code, or a null response,
				// takes the failure branch.
				resInfo = mClient.getDetail(mTaskId, mDocId, mDocKind, mDocType);
				if (resInfo != null && resInfo.getSuccess() == 0) {
					mDocDetail = resInfo.getMap("DOC_DETAIL");
					mHandWriteWeb = resInfo.getString("VIEW_HAND_WEB");
					mFieldList = resInfo.getList("DOC_FIELD");
					List<Map<String, String>> files = resInfo.getList("DOC_FILE");
					if (files != null && files.size() > 0) {
						for (int i=0; i<files.size(); i++) {
							FileInfo fileInfo = new FileInfo();
							fileInfo.setFileId(files.get(i).get("DOC_FILE_ID"));
							fileInfo.setFileName(files.get(i).get("DOC_FILE_NAME"));
							fileInfo.setFileType(files.get(i).get("DOC_FILE_TYPE"));
							fileInfo.setFileSize(files.get(i).get("DOC_FILE_SIZE"));
							fileInfo.setaUrl(files.get(i).get("DOC_FILE_URL")); 
							mFileList.add(fileInfo);
						}
					}
					return true;
				} else {
					// A null response gets a fixed "error fetching document content" message;
					// otherwise the server's message is shown.
					msg = resInfo != null ? resInfo.getMsg() : "获取公文内容出错！";
				}
			} catch (Exception e) {
				e.printStackTrace();
				// The exception message may itself be null, and it is then passed to the toast as
				// is.
				msg = e.getMessage();
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			try {
				// updateUI runs here on the main thread, after all background writes to the shared
				// fields are done.
				if (result) {
					updateUI();
				} else {
					showToast(activity, msg, Constants.TOAST_TYPE.INFO, 0);
					finish();
				}
			} catch (Exception e) {
				e.printStackTrace();
				showToast(activity, e.getMessage(), Constants.TOAST_TYPE.ALERT, 0);
				finish();
			} finally {
				// The finally block dismisses the dialog on success, on failure and on error,
				// before the activity finishes.
				if (progressDialog != null)
					progressDialog.dismiss();
			}
		}

	}

}
