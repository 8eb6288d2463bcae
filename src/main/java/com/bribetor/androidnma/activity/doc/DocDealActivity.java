/*
 * Shows one official document's task and lets the user handle it: sign, roll back, or submit it to
 * the next workflow step. onCreate checks the intent extras, clears the static selection caches
 * and runs DocDetailTask; its result fills the fields, flags and file list that updateUI renders.
 * Submitting goes through submit(), which either asks the user to sign first or picks a path: a
 * confirm dialog, or a handler picker started for a result. The path then ends in DocDealTask,
 * which sends the stored flags, opinion JSON and sign image string to DocClient. Child screens
 * return through onActivityResult, which resumes the submit flow or closes this screen.
 */
package com.bribetor.androidnma.activity.doc;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bribetor.androidnma.activity.BaseActivity;
import com.bribetor.androidnma.activity.MainActivity;
import com.bribetor.androidnma.activity.R;
import com.bribetor.androidnma.activity.contact.ConDeptSelActivity;
import com.bribetor.androidnma.activity.file.FileDownloadActivity;
import com.bribetor.androidnma.client.DocClient;
import com.bribetor.androidnma.domain.Contact;
import com.bribetor.androidnma.domain.FileInfo;
import com.bribetor.androidnma.service.AppWidgetService;
import com.bribetor.components.AlertDialog;
import com.bribetor.components.CustomProgressDialog;
import com.bribetor.util.Cache;
import com.bribetor.util.Constants;
import com.bribetor.util.FileHelper;
import com.bribetor.util.StringHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.codehaus.jackson.map.ObjectMapper;

/**
 * @ClassName: DocDealActivity 
 * @Description: 公文办理类
 *
 */
public class DocDealActivity extends BaseActivity {
	
	// 公文参数
	private String mDocId, mDocKind, mDocTitle, mDocType, mTaskId, mDocActivity, mFilePath;
	/**
	 * Status flags copied as raw strings from DOC_DETAIL by DocDetailTask; mIsBeBack is later
	 * overwritten by the context menu and by the handler picker's cancel result.
	 */
	private String mIsDoing, mIsBeBack, mIsSelect, mIsEmptyParti, mSignImage, mDealMessage, mSplitType;
	// 是否需要签批、是否已签批
	private Boolean mIsSign, mHasSign;
	
	// 密批调用参数
	private String mWorkflowId, mHandWriteWeb;
	// 选择状态，取自IS_BEBACK
	private String mChooseState;
	// 公文列表进入公文详情Activity标识
	private boolean mBIfFromHome;
	private String mUsername, mTime;
	private String mFrom;
	
	private LinearLayout mFieldsLayout, mFilesLayout;
	
	private TextView tvusername;
	private Button mBtnBack;
	// 公文详情
	private Map mDocDetail;
	
	private boolean mHasContent;
	private ObjectMapper mOp;
	
	private DocClient mClient;
	
	//存放公文详细各个字段信息
	private List<Map<String, String>> mFieldList = new ArrayList<Map<String, String>>();
	//存放修改信息
	private List<Map<String, String>> mSignList = new ArrayList<Map<String, String>>();
	private List<FileInfo> mFileList = new ArrayList<FileInfo>();

	// 页面请求码
	private final int REQUEST_CODE_SIGN = 1001, REQUEST_CODE_SEL_USER = 1002,
			REQUEST_CODE_SEL_CONTACT = 1003, REQUEST_CODE_ROLLBACK = 1004;
	
	// 是否手写签批
	private boolean mBIfHandSign = false;
	
	// 批量签批图片base64信息
	private Map<String, String> mSignImageMap;
	
	/**
	 * Holds the "(name):base64#..." text built from mSignImageMap before the trailing '#' is cut
	 * off into mSignImage.
	 */
	private StringBuffer mSignImageBuffer = new StringBuffer();
	
	private int mButtonNum = 0;
	private LinearLayout mIdeaDispLayout;
	private LinearLayout mTopbarLinearLayout;
	private LinearLayout mRightLinearLayout;
	private String mFileRowViewVisible = "";
	/**
	 * Slide animations for the bottom toolbar; menushowed tracks whether the toolbar is currently
	 * shown.
	 */
	Animation showaction,hideaction;
	Boolean menushowed;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.app_doc_hand_sign_doc_detail);
		
		activity = this;
		mTaskId = getIntent().getStringExtra("taskId");
		mDocId = getIntent().getStringExtra("docId");
		mDocTitle = getIntent().getStringExtra("docTitle");
		mDocKind = getIntent().getStringExtra("docKind");
		mDocType = getIntent().getStringExtra("docType");
		mBIfFromHome = getIntent().getBooleanExtra("bIfFromHome", false);
		mFrom = getIntent().getStringExtra("from");
		mUsername = getIntent().getStringExtra("username");
		mTime = getIntent().getStringExtra("time");
		
		// An empty "from" extra means a normal list entry, so all four ids must be present. A
		// non-empty one skips that check and is treated as entry from home.
		if(StringHelper.isBlank(mFrom)){
			// 参数校验
			if (StringHelper.isBlank(mTaskId) || StringHelper.isBlank(mDocId)
					|| StringHelper.isBlank(mDocKind)
					|| StringHelper.isBlank(mDocType)) {
				// finish() only schedules the close, so onCreate simply falls through without
				// loading anything.
				showToast(activity, "参数传递错误!",
						Constants.TOAST_TYPE.ALERT, 0);
				finish();
			} else {
				mOp = new ObjectMapper();
				mClient = new DocClient();
				mHasSign = false;

				activity = this;
				// The unit and person selections and the sign list are static and shared with
				// other screens, so leftovers from an earlier document are cleared before this one
				// loads.
				Cache.conUnitSel.clear();
				Cache.conPersonSel.clear();
				if (DocSignActivity.mSignList != null) {
					DocSignActivity.mSignList.clear();
				}
				initLayout();
                initPopMenuBtn();
				// The detail load must finish before the buttons can work, because submit and
				// rollback read the fields it sets.
				new DocDetailTask().execute("");
			}
		}else{
			// Entry from a widget or similar source is handled like entry from home, so a finished
			// task leads to MainActivity instead of a list refresh.
			mBIfFromHome = true;
			mOp = new ObjectMapper();
			mClient = new DocClient();
			mHasSign = false;

			activity = this;
			Cache.conUnitSel.clear();
			Cache.conPersonSel.clear();
			if (DocSignActivity.mSignList != null) {
				DocSignActivity.mSignList.clear();
			}
			initLayout();
            initPopMenuBtn();
			new DocDetailTask().execute("");
		}
		
		
	}

	@Override
	protected void onDestroy(){
		super.onDestroy();
	}
	
	/**
	 * Fills the header from intent extras. The title text depends on whether mDocKind is the
	 * incoming kind.
	 */
	private void initLayout() {
		TextView tvTitle = (TextView) findViewById(R.id.common_top_panel_middle_tv);
		tvTitle.setText(mDocKind.equals(Constants.DOC_KIND_IN) ? "收文查看" : "发文查看");
		
		tvTitle = (TextView)findViewById(R.id.tvtitle);
		tvTitle.setText(mDocTitle);
		
		tvusername = (TextView)findViewById(R.id.tvusername);
		tvusername.setText(mUsername);
		
		tvTitle = (TextView)findViewById(R.id.tvtime);
		tvTitle.setText(mTime);
		
		Button btnBack = (Button) findViewById(R.id.ivback);
		btnBack.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				activity.finish();
			}
			
		});
		
		mFieldsLayout = (LinearLayout) findViewById(R.id.layout_doc);
		mFilesLayout = (LinearLayout) findViewById(R.id.layout_file_list);
		// The file list's context menu is the submit-mode chooser; it is opened by a programmatic
		// long click whenever the task is in rollback state.
		registerForContextMenu(mFilesLayout);
		
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // Menu.FIRST submits along the normal flow steps and FIRST+1 submits back to the person
        // who rolled it back. FIRST+2 (cancel) falls through the switch and does nothing.
        menu.add(0, Menu.FIRST, Menu.FIRST, "按流程步骤");
		menu.add(0, Menu.FIRST + 1, Menu.FIRST + 1, "提交回退人");
		menu.add(0, Menu.FIRST + 2, Menu.FIRST + 2, "取消");
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		
			case Menu.FIRST:
			{
				// mIsBeBack is sent to the server as the text "true" or "false", so it is set
				// before submit() reads it.
				mIsBeBack = "false";
				submit();
				break;
			}
			case Menu.FIRST + 1:
			{
				mIsBeBack = "true";
				submit();
				break;
			}
			
		}
		return super.onContextItemSelected(item);
	}
	
	//Update UI
	private void updateUI(){
		// Called only after a successful detail load. An empty DOC_DETAIL map counts as a load
		// error and closes the screen.
		if(mDocDetail.isEmpty()){
			showToast(activity, "获取公文内容出错！",
					Constants.TOAST_TYPE.ALERT, 0);
			finish();
			return ;
		}
		//Document Fields
		initDocField();
		
		//File attatchments
		if(mFileList != null && mFileList.size() > 0){
			setFileRowView(mFilesLayout, this, mFileList, 1);
			if(mFileRowViewVisible.equals("GONE")){
				mFilesLayout.setVisibility(View.GONE);
			}else{
				mFilesLayout.setVisibility(View.VISIBLE);
			}
			
		}
		
		// IS_CONTENT and IS_ROLL_BACK are compared to "1"; any other value means no body text or
		// no rollback button.
		mHasContent = mDocDetail.get("IS_CONTENT").equals("1") ? true : false;
		
		//是否可回退
		Boolean isRollBack = mDocDetail.get("IS_ROLL_BACK").equals("1") ? true : false;
		if(isRollBack){
			findViewById(R.id.btn_rollback).setVisibility(View.VISIBLE);
		}else{
			findViewById(R.id.btn_rollback).setVisibility(View.GONE);
		}
		
		//是否有签批信息
		if(mSignList == null || mSignList.size() == 0){
			findViewById(R.id.btn_sign).setVisibility(View.GONE);
		}
		//Document Detail Buttons
		
	     mRightLinearLayout = (LinearLayout)findViewById(R.id.app_doc_right_popupwindow_ll);
	     mTopbarLinearLayout = (LinearLayout)findViewById(R.id.layout_toolbar);
	     // Show slides the toolbar up from one of its own heights below; hide slides it down by
	     // the same amount, each over 400 ms.
	     showaction = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF,0,TranslateAnimation.RELATIVE_TO_SELF,0,TranslateAnimation.RELATIVE_TO_SELF,1,TranslateAnimation.RELATIVE_TO_SELF,0);
	     showaction.setDuration(400);
	     hideaction = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF,0,TranslateAnimation.RELATIVE_TO_SELF,0,TranslateAnimation.RELATIVE_TO_SELF,0,TranslateAnimation.RELATIVE_TO_SELF,1);
	     hideaction.setDuration(400);
	     
	     menushowed = true;
	     mRightLinearLayout.setOnClickListener(new View.OnClickListener()
	     {

		     @Override
		     public void onClick(View v)
		     {
		    	  // Toggles the toolbar. menushowed starts true because the toolbar is visible
		    	  // when the page first renders.
		    	  if(menushowed){
	    	    	   menushowed = false;
	    	    	   mRightLinearLayout.setBackgroundResource(R.drawable.app_doc_right_bar_selected);
	    	    	   mTopbarLinearLayout.startAnimation(hideaction);
	    	    	   mTopbarLinearLayout.setVisibility(View.GONE);
	    	       }else{
	    	           menushowed = true;
	    	           mTopbarLinearLayout.startAnimation(showaction);
	    	           mRightLinearLayout.setBackgroundResource(R.drawable.app_doc_right_bar_pressed_selected);
	    	           mTopbarLinearLayout.setVisibility(View.VISIBLE);
	    	       }
		    };
	     });   
	}
	
	/**
	 * Inflates one label/value row per field in mFieldList, in list order, with a 1-pixel divider
	 * line between rows.
	 */
	private void initDocField() {
		
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 1);
        layoutParams.setMargins(2, 2, 2, 2);
		
		for (int i = 0; i < mFieldList.size(); i++) {

			Map<String, String> mapLoop = mFieldList.get(i);

			String fieldName = mapLoop.get("DOC_FIELD_NAME");
			
			// ATTACHMENT is a pseudo-field. It draws no row, but its HIDDEN right hides the whole
			// attachment list in updateUI.
			if(fieldName != null && fieldName.equals("ATTACHMENT")){
				String DOC_FIELD_RIGHT = mapLoop.get("DOC_FIELD_RIGHT");
				if(DOC_FIELD_RIGHT != null && DOC_FIELD_RIGHT.equals("HIDDEN")){
					mFileRowViewVisible = "GONE";
				}else{
					mFileRowViewVisible = "";
				}
				continue;
			}
			
			if (StringHelper.isBlank(fieldName))
				continue;
			// 收文表单隐藏“签收人”和“公文种类”字段
			if (mDocKind.equals(Constants.DOC_KIND_IN)
					&& (fieldName.equals("签收人") || fieldName.equals("公文种类"))) {
				continue;
			}
			if(mapLoop.get("DOC_FIELD_RIGHT")!=null&&mapLoop.get("DOC_FIELD_RIGHT").toString().equals("HIDDEN")){
			    continue;
			}
			String fieldValue = mapLoop.get("DOC_FIELD_VALUE");
			LinearLayout layoutItem = (LinearLayout)LayoutInflater.from(this)
					.inflate(R.layout.app_doc_fields, null);
			layoutItem.setMinimumHeight((int) getResources().getDimension(R.dimen.edit_height));
			TextView tv5 = (TextView) layoutItem.findViewById(R.id.tv_label);
			tv5.setText(fieldName);
			TextView tv6 = (TextView) layoutItem.findViewById(R.id.tv_title);
			tv6.setText(fieldValue);
			mFieldsLayout.addView(layoutItem, LP_FW);
			
			// A divider follows each drawn row whose index is not the last in mFieldList; skipped
			// entries still count toward that index.
			if(i < mFieldList.size() - 1)
			{
				View line = new View(this);
				
				line.setBackgroundColor(getResources().getColor(R.color.listviewseperate));
				line.setLayoutParams(layoutParams);
				mFieldsLayout.addView(line);

			}
			
		}
		
		mFieldsLayout.setVisibility(View.VISIBLE);
		
	}
	
	/**
	 * Click dispatcher keyed on view id for the content, flow, sign, rollback and OK buttons.
	 */
	public void forClick(View v) {
		switch (v.getId()) {
		
		case R.id.btn_content:
			viewContent();
			break;
			
		case R.id.btn_flows:
			viewFlows();
			break;
			
		case R.id.btn_sign:
			signOption();
			break;
		
		case R.id.btn_rollback:
			rollBack();
			break;
			
		case R.id.btn_ok:{
			// In rollback state the user must first choose between normal flow and returning to
			// the rollback person, so the context menu opens instead of submitting.
			if("true".equals(mIsBeBack)){
				mFilesLayout.performLongClick();
			}
			else{
				submit();
			}			
			break;
		}
			
		}
	}
	
	//--------------------------------------- 点击事件 ---------------------------------------
	//查看正文
	private void viewContent(){
		// Needs both IS_CONTENT set and a non-empty CONTENT_URL. The download name joins
		// CONTENT_ID and CONTENT_TYPE with no separator.
		if (!mHasContent) {
			showToast(activity, "暂无正文",
					Constants.TOAST_TYPE.INFO, 0);
		} else {
			String url = (String) mDocDetail.get("CONTENT_URL");
			
			if(TextUtils.isEmpty(url)){
				showToast(activity, "地址为空或null",
						Constants.TOAST_TYPE.INFO, 0);
			}else {
				Intent intent = new Intent(activity, FileDownloadActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("fileId", (String) mDocDetail.get("CONTENT_ID"));
				intent.putExtra("fileName", (String) mDocDetail.get("CONTENT_ID") + (String) mDocDetail.get("CONTENT_TYPE"));
				intent.putExtra("isOpen", true);
				intent.putExtra("downloadType", 1);
				intent.putExtra("url", url);
				startActivity(intent);
			}
			
		}
	}
	
	// 查看意见
	private void viewOptions() {
		
		intent = new Intent(this, DocOptionActivity.class);
		intent.putExtra("docId", mDocId);
		intent.putExtra("docKind", mDocKind);
		intent.putExtra("docType", mDocType);
		intent.putExtra("handWriteWeb", mHandWriteWeb);
		
		startActivity(intent);
	}
	
	//查看流程步骤
	private void viewFlows(){
		
		intent = new Intent(this, DocFlowsActivity.class);
		intent.putExtra("docId", mDocId);
		intent.putExtra("docKind", mDocKind);
		intent.putExtra("docType", mDocType);
		
		startActivity(intent);
	}
	
	//签批对话框
	private void signOption() {
		// The sign list travels as a Jackson JSON string. If serialization throws, the exception
		// is swallowed and no sign screen opens.
		try {
			intent = new Intent(this, DocSignActivity.class);
			//signList
			String mListSerial = mOp.writeValueAsString(mSignList);
			intent.putExtra("signList", mListSerial);
			intent.putExtra("docId", mDocId);
			intent.putExtra("taskId", mTaskId);
			intent.putExtra("docKind", mDocKind);
			intent.putExtra("docType", mDocType);
			startActivityForResult(intent, REQUEST_CODE_SIGN);
		} catch (Exception e) {
			
		}

	}
	
	//回退功能
	private void rollBack(){
		// The result comes back in onActivityResult under REQUEST_CODE_ROLLBACK.
		intent = new Intent(this, DocRollbackActivity.class);
		intent.putExtra("docId", mDocId);
		intent.putExtra("docKind", mDocKind);
		intent.putExtra("taskId", mTaskId);
		intent.putExtra("workflowId", mWorkflowId);
		intent.putExtra("docTitle", mDocTitle);
		startActivityForResult(intent, REQUEST_CODE_ROLLBACK);
	}

    //提交功能
	private void submit() {
		//check if signed
		DocDealActivity.this.mSignImageMap = new HashMap<String, String>();

		if (DocDealActivity.this.mSignImageMap.size() != 0) {
			DocDealActivity.this.mHasSign = true;
		} else {
			try {
				// Each file under external storage nmafiles/sign/<taskId>/ becomes one entry keyed
				// by its name up to the first dot, for example "a.png" gives key "a". A missing
				// directory or a name without a dot throws, and the catch keeps whatever entries
				// were read.
				File fp = new File(Environment.getExternalStorageDirectory()
						+ File.separator + "nmafiles" + File.separator + "sign"
						+ File.separator + mTaskId + File.separator);
				File[] files = fp.listFiles();
				for (File f : files) {
					String fileName = f.getName().substring(0,
							f.getName().indexOf("."));
					DocDealActivity.this.mSignImageMap.put(fileName,
							FileHelper.encodeBase64File(f));
				}

			} catch (Exception e) {
			}
			if (DocDealActivity.this.mSignImageMap.size() > 0) {
				mSignImageBuffer = new StringBuffer();
				Set set = DocDealActivity.this.mSignImageMap.entrySet();
				for (Iterator it = set.iterator(); it.hasNext();) {
					Map.Entry entry = (Map.Entry) it.next();
					// Each entry is written as "(key):base64#". Two images a=X and b=Y give
					// "(a):X#(b):Y" once the final '#' is cut and newlines are removed.
					mSignImageBuffer.append("(" + (String) entry.getKey() + ")");
					mSignImageBuffer.append(":");
					mSignImageBuffer.append(((String) entry.getValue()));
					mSignImageBuffer.append("#");
				}
				String str = mSignImageBuffer.toString();
				mSignImage = (str.substring(0, str.length() - 1)).replaceAll(
						"\n", "");
				DocDealActivity.this.mHasSign = true;
			}

		}
		// mIsSign is true when the detail returned sign entries. Submitting without any sign image
		// redirects to the sign screen, whose result calls submit() again.
		if (mIsSign && !mHasSign) {
			showToast(activity, "请您先填写签批意见!",
					Constants.TOAST_TYPE.INFO, 0);

			// 手写签批跳转
			signOption();

		} else {

			// IS_GETING holds the name of a user already handling the document. In that case the
			// local sign directory is deleted and nothing is submitted.
			if (!StringHelper.isBlank(mIsDoing)) {
				try {
					FileHelper.deleteDir(new File(mFilePath));
				} catch (Exception e) {
					e.printStackTrace();
				}
				showToast(activity, "用户" + mIsDoing + "正在办理本公文!",
						Constants.TOAST_TYPE.INFO, 0);
				return;
			}
			// 直接办理，获取签批意见
			mDealMessage = getDealMessage();

			switch (getSubmitType()) {
			case 0:
				// 直接点击“提交办理处理到下一环节”按钮
				AlertDialog alertBox = new AlertDialog(this);
				alertBox.setTitle("提示")
						.setIcon(R.drawable.common_tips)
						.setMsg("您确定要将公文提交办理到下一环节吗？")
						.setLeftBtnText("确定")
						.setRightBtnText("取消")
						.setLeftBtnListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Type 0 submits directly with no handler list.
								new DocDealTask().execute(0);
							}
						})
						.setRightBtnListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								alertBox.dismiss();
							}
						});
				break;

			case 1:
				// 直接点击“选择办理处理到下一环节”按钮 , 进入部门选择列表界面
				intent = new Intent(this, DocDealSelectActivity.class);
				intent.putExtra("docId", mDocId);
				intent.putExtra("taskId", mTaskId);
				intent.putExtra("workflowId", mWorkflowId);
				// 是否回退
				intent.putExtra("isBack", mIsBeBack);
				intent.putExtra("chooseState", mChooseState);
				intent.putExtra("splitType", mSplitType);
				intent.putExtra("filePath", mFilePath);
				intent.putExtra("mDocKind", mDocKind);
				startActivityForResult(intent, REQUEST_CODE_SEL_USER);
				break;

			case 2:
				// 进入表单人员选择列表界面
				intent = new Intent(this, ConDeptSelActivity.class);
				intent.putExtra("title", "选择下一环节办理人");
				startActivityForResult(intent, REQUEST_CODE_SEL_CONTACT);
				break;
			default:
				break;
			}
		}
	}
	
	//获取用户签批意见
	private String getDealMessage(){
		//有签批信息
		if(mIsSign){
			try {
				List<DocSignActivity.SignMsg> signList = new ArrayList<DocSignActivity.SignMsg>();
                 for(DocSignActivity.SignMsg sMsg:DocSignActivity.mSignList)
                 {
                      if(!StringHelper.isBlank(sMsg.msgContent))
                      {
                    	  signList.add(sMsg);
                      }
                 }
				String msgSerial = mOp.writeValueAsString(signList);
				return msgSerial;
			} catch (Exception e) {
				e.printStackTrace();
				Log.e("nma_log", "获取用户签批意见出错!");
				return "";
			}
			
		}
		return "";
	}
	
	/**
	 * Only IS_SELECT text "true" yields 1, the handler picker path; any other value yields 0,
	 * direct submit.
	 */
	private int getSubmitType(){
		return mIsSelect.equals("true") ? 1 : 0;
	}
	
	//获取公文流转信息
	private void getDocActivity(){
		try {
			List<Map<String, Object>> activityList = mOp.readValue(mDocActivity,
					List.class);
			Map<String, Object> activityMap = activityList.get(0);

			List<User> userList = new ArrayList<User>();

			// 表单单位选择
			if (!Cache.conUnitSel.isEmpty()) {
				Iterator<Map.Entry<String, LinkedHashMap<String, Contact>>> it = Cache.conUnitSel
						.entrySet().iterator();
				while (it.hasNext()) {
					Map.Entry<String, LinkedHashMap<String, Contact>> deptEntry = it.next();
					String deptId = deptEntry.getKey();
					Iterator<Map.Entry<String, Contact>> contactIt = deptEntry.getValue().entrySet().iterator();
					while(contactIt.hasNext()){
						Map.Entry<String, Contact> contactEntry = contactIt.next();
						// Unit selections go through getUserIdAndNameByDeptId for each selected
						// contact.
						getUserIdAndNameByDeptId(deptId, contactEntry.getValue().getDeptCode());
					}
					
				}

			}

			// 表单人员选择
			if (!Cache.conPersonSel.isEmpty()) {
				Iterator<Map.Entry<String, LinkedHashMap<String, Contact>>> it = Cache.conPersonSel
						.entrySet().iterator();
				while (it.hasNext()) {
					Map.Entry<String, LinkedHashMap<String, Contact>> personEntry = it.next();
					Iterator<Map.Entry<String, Contact>> contactIt = personEntry.getValue().entrySet().iterator();
					while(contactIt.hasNext()){
						Map.Entry<String, Contact> contactEntry = contactIt.next();
						// For person selections the contact's dept id and dept name fields carry
						// the user id and name.
						String userId = contactEntry.getValue().getDeptId();
						String username = contactEntry.getValue().getDeptName();
						userList.add(new User(userId, username));	
					}
					
				}
			}
			
			activityMap.put("userList", userList);
			//覆盖activity
			activityList.clear();
			activityList.add(activityMap);
			mDocActivity = mOp.writeValueAsString(activityList);

		} catch (Exception e) {
			e.printStackTrace();
			Log.e("nma_log", "getDocActivity 出错："+ e.getMessage());
			
		}

	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		// 签批返回
		case REQUEST_CODE_SIGN:{
			if (resultCode == RESULT_OK) {
				
				// The sign screen returns the local directory of its images, which is later
				// deleted after a successful submit or when another user is handling the document.
				Bundle extras = data.getExtras();
				this.mFilePath = extras.getString("path");
				//签批签名信息
				this.mSignImageMap = (Map<String, String>) extras
						.getSerializable("signImageMap");
				if (this.mSignImageMap != null) {
					Set set = DocDealActivity.this.mSignImageMap.entrySet();
					mSignImageBuffer = new StringBuffer();
					for (Iterator it = set.iterator(); it.hasNext();) {
						Map.Entry entry = (Map.Entry) it.next();
						
						mSignImageBuffer.append("(" + (String) entry.getKey() + ")");
						mSignImageBuffer.append(":");
						mSignImageBuffer.append(((String) entry.getValue()));
						mSignImageBuffer.append("#");
					}
					String str = mSignImageBuffer.toString();
					// Same "(key):base64" encoding as in submit(); submit() below still rescans
					// the sign directory and may rebuild mSignImage.
					mSignImage = (str.substring(0, str.length() - 1)).replaceAll("\n", "");
				}
				// Marks signing done even when no image map came back, so the next submit() passes
				// the sign check.
				mHasSign = true;
				
				// 回退状态下弹出提交方式菜单
				if("true".equals(mIsBeBack)){
					mFilesLayout.performLongClick();
				}				
				else{
					submit();
				}
				
			}
			
			break;
		}
			
		case REQUEST_CODE_SEL_USER:{
			
			if (resultCode == RESULT_OK) {
				// 办理人
				mDocActivity = data.getStringExtra("docActivity");

				// 选人后提交
				( new DocDealTask()).execute(1);

			} else if(resultCode == -2){
				if(!mBIfFromHome){
					setResult(RESULT_OK);
				}

				// 通知提醒刷新
				Intent intentNotify = new Intent("com.bribetor.nma.action.NOTIFY_REFRESH");
				sendBroadcast(intentNotify); 
				
				finish();
			} 
			// 取消返回时更新回退状态
			if(resultCode == RESULT_CANCELED)
			{
				if(data!=null)
				{
					mIsBeBack = data.getStringExtra("chooseState");	
				}
			}
			
		}
			break;
		case REQUEST_CODE_SEL_CONTACT:{
			
			if (resultCode == RESULT_OK) {
				
				// Merges the cached contact selections into mDocActivity before the select-type
				// submit reads it.
				getDocActivity();
				new DocDealTask().execute(1);
			}

		}
		
			break;
		case REQUEST_CODE_ROLLBACK:{
			if (resultCode == RESULT_OK) {
				//通知更新
				if (mDocKind.equals("00I")) {
					refreshUnread("1501", -1);
				} else if (mDocKind.equals("00U")) {
					refreshUnread("1502", -1);
				}
				
				// 通知提醒刷新
				Intent intentNotify = new Intent("com.bribetor.nma.action.NOTIFY_REFRESH");
				sendBroadcast(intentNotify); 
				
				// When opened from a list, the old list activity held in the static field is
				// finished and a fresh list of sent documents is opened, so it shows the new
				// state.
				if(!this.mBIfFromHome){
					setResult(RESULT_OK);
					if (DocListActivity.COL_LIST_ACTIVITY != null)
						DocListActivity.COL_LIST_ACTIVITY.finish();
					DocListActivity.COL_LIST_ACTIVITY = null;
					// 重新打开公文列表
					Intent listIntent = new Intent();
					listIntent.putExtra("DOC_TYPE", Constants.DOC_TYPE_SENDED);
					listIntent.putExtra("DOC_KIND", mDocKind);
					listIntent.setClass(this.activity, DocListActivity.class);
					this.activity.startActivity(listIntent);
				}
				
				finish();
			}
		}
		
			break;
		default:
			break;
		}

	}
	
	
	/**
	 * Wires the opinion panel to open the opinion viewer.
	 */
	private void initPopMenuBtn() {
        mIdeaDispLayout = (LinearLayout) findViewById(R.id.btn_option);
        ImageView mSignImageView = (ImageView) findViewById(R.id.opt_image);
        mIdeaDispLayout.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                viewOptions();
            }
        });
       
    };
	
    /**
     * Opens the hand-writing opinion dialog with the web address from VIEW_HAND_WEB.
     */
    private void handWriteIdea(){
        intent = new Intent(this, DocIdeaDialogActivity.class);
        intent.putExtra("handWriteWeb", mHandWriteWeb);
        startActivity(intent);
    }
    
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press is handled and consumed; repeats from a held key go to the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			back();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	private void back() {
		// Posted to the handler, so the widget check and finish run on a later pass of the main
		// message loop.
		handler.post(new Runnable() {

			@Override
			public void run() {
				// 小部件跳转主页
				if (StringHelper.isNotBlank(mFrom) && mFrom.equals("widget")) {
					startActivity(new Intent(DocDealActivity.this, MainActivity.class));
				}
				finish();
			}
		});
	}

	
	/**
	 * Sends the handling request off the UI thread. Parameter 0 calls submitDirect and any other
	 * value calls submitSelect with mDocActivity.
	 */
	private class DocDealTask extends AsyncTask<Integer, Integer, Boolean>{
		
		private String msg = "";
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			progressDialog = CustomProgressDialog.show(activity, "", "公文办理中,请稍候...", true);
		}

		@Override
		protected Boolean doInBackground(Integer... params) {
			try {
				if (params[0].intValue() == 0) {//直接提交到下一环节
					resInfo = mClient.submitDirect(mDocId, mDocKind, mWorkflowId, mTaskId, mIsBeBack, mIsEmptyParti, mDealMessage, mSignImage);	
				} else {//有选人情况下提交
					resInfo = mClient.submitSelect(mDocId, mDocKind, mWorkflowId, mTaskId, mIsBeBack, mIsEmptyParti, mDealMessage, mDocActivity, mSignImage);
				}

				// A success code of 0 is the only success; a null response gives the default
				// failure message.
				if (resInfo != null && resInfo.getSuccess() == 0) {
					mDocDetail = (Map<String, String>) resInfo.getMap("DOC_DETAIL");
					msg = resInfo.getMsg();
					return true;
				} else {
					msg = resInfo != null ? resInfo.getMsg() : "公文办理失败";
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
				if(result){// 根据返回信息判断是否提交成功
					// 启动小部件服务
					startService(new Intent(getApplicationContext(),
                            AppWidgetService.class));
					// An empty server message is replaced by a default success text.
					if("".equals(msg)){
						msg = "公文办理成功";
					}

					try {
						// Deletes the local sign images only after the server has accepted the
						// submission.
						FileHelper.deleteDir(new File(mFilePath));
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					if(mDocKind.equals("00I")){
						refreshUnread("1501", -1);
					}else if(mDocKind.equals("00U")){
						refreshUnread("1502", -1);
					}
					
					showToast(activity, msg, Constants.TOAST_TYPE.INFO, 0);
					
					// 通知提醒刷新
					Intent intentNotify = new Intent("com.bribetor.nma.action.NOTIFY_REFRESH");
					sendBroadcast(intentNotify); 
					
					// Mirrors the rollback result: list callers get RESULT_OK and a freshly opened
					// sent-document list.
					if(!mBIfFromHome){
						setResult(RESULT_OK);
						if (DocListActivity.COL_LIST_ACTIVITY != null)
							DocListActivity.COL_LIST_ACTIVITY.finish();
						DocListActivity.COL_LIST_ACTIVITY = null;
						// 重新打开公文列表
						Intent listIntent = new Intent();
						listIntent.putExtra("DOC_TYPE", Constants.DOC_TYPE_SENDED);
						listIntent.putExtra("DOC_KIND", mDocKind);
						listIntent.setClass(activity, DocListActivity.class);
						activity.startActivity(listIntent);
					}
			   
					// 从首页进入时跳转主页
					if(mBIfFromHome){
						startActivity(new Intent().setClass(activity, MainActivity.class));
					}
					else{
						finish();
					}
				
				}else{
					
					if(msg.equals("")){
						msg = "公文办理失败";
					}
					
					showToast(activity, msg, Constants.TOAST_TYPE.INFO, 0);
					
					// 从首页进入时跳转主页
					if(mBIfFromHome){
						startActivity(new Intent().setClass(activity, MainActivity.class));
					}
					else{
						finish();
					}
				}
				
			} catch (Exception e) {
				e.printStackTrace();
				showToast(activity, e.getMessage(), Constants.TOAST_TYPE.ALERT, 0);
				
				// 从首页进入时跳转主页
				if(mBIfFromHome){
					startActivity(new Intent().setClass(activity, MainActivity.class));
				}
				else{
					finish();
				}
			}finally{
				// Runs on every outcome, so the progress dialog shown in onPreExecute is always
				// dismissed.
				if(progressDialog!=null){
					progressDialog.dismiss();
				}
			}
		}
		
	}
	
	
	/**
	 * Loads the document detail once, from onCreate, and fills the shared fields that updateUI and
	 * submit read.
	 */
	private class DocDetailTask extends AsyncTask<String, Integer, Boolean>{
		
		private String msg = "";
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			progressDialog = CustomProgressDialog.show(activity, "", "数据加载中,请稍候...", true);
		}

		@Override
		protected Boolean doInBackground(String... params) {
			try {
				resInfo = mClient.getDetail(mTaskId, mDocId, mDocKind, mDocType);
				
				if (resInfo != null && resInfo.getSuccess() == 0) {
					
					mDocDetail = (Map<String, String>) resInfo.getMap("DOC_DETAIL");
					// DOC_FIELD drives the form rows, and DOC_MODIFY becomes mSignList, which
					// decides whether signing is required.
					mFieldList = (List<Map<String, String>>) resInfo.getList("DOC_FIELD");
					mSignList = (List<Map<String, String>>) resInfo.getList("DOC_MODIFY");
					List<Map<String, String>> files = (List<Map<String, String>>) resInfo.getList("DOC_FILE");
					
					if(files != null && files.size() > 0){
						FileInfo fileInfo;
						for(int i = 0; i < files.size(); i++){
							fileInfo = new FileInfo();
							fileInfo.setFileId(files.get(i).get("DOC_FILE_ID"));
							fileInfo.setFileName(files.get(i).get("DOC_FILE_NAME"));
							fileInfo.setFileType(files.get(i).get("DOC_FILE_TYPE"));
							fileInfo.setFileSize(files.get(i).get("DOC_FILE_SIZE"));
							fileInfo.setaUrl(files.get(i).get("DOC_FILE_URL"));
							// Entries are appended to mFileList, which starts empty, so one run
							// yields exactly one FileInfo per DOC_FILE entry.
							mFileList.add(fileInfo);
						}
						
					}
					
					mDocActivity = (String) mDocDetail.get("DOC_ACTIVITY");
					
					// 是否有签批信息
					mIsSign = mSignList != null && mSignList.size() > 0 ? true : false;
					mIsDoing = (String) mDocDetail.get("IS_GETING");
					mIsBeBack = (String) mDocDetail.get("IS_BEBACK");
					mIsSelect = (String) mDocDetail.get("IS_SELECT");
					mIsEmptyParti = (String) mDocDetail.get("IS_EMPTY_PARTI");
					
					mWorkflowId = (String) mDocDetail.get("WORKFLOW_ID");

					mSplitType = (String) mDocDetail.get("SPLIT_TYPE");
					mHandWriteWeb = resInfo.getString("VIEW_HAND_WEB");
					// mChooseState keeps the original IS_BEBACK value and is passed to the handler
					// picker, while mIsBeBack may change later.
					mChooseState = mIsBeBack;
					return true;
					
				} else {
					msg = resInfo != null ? resInfo.getMsg() : "获取公文内容出错！";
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
				if(result){
					// 更新UI
					updateUI();
				} else {
					//如果从首页进入公文办理页面，直接提示已办理，不要提示服务器响应错误
					if(mBIfFromHome && msg.equals("服务器响应错误!") || msg.equals("此公文已办理！")){
						msg = "该公文已办理或撤销";
						setResult(RESULT_OK);
					}
					showToast(activity, msg, Constants.TOAST_TYPE.INFO, 0);
					// A widget entry also counts as from home, so both checks can start
					// MainActivity before the screen closes.
					if (StringHelper.isNotBlank(mFrom) && mFrom.equals("widget")) {
						startActivity(new Intent(DocDealActivity.this, MainActivity.class));
					}
					if(mBIfFromHome){
						startActivity(new Intent(DocDealActivity.this, MainActivity.class));
					}
					finish();
				}
			} catch (Exception e) {
				e.printStackTrace();
				showToast(activity, e.getMessage(), Constants.TOAST_TYPE.ALERT, 0);
				if (StringHelper.isNotBlank(mFrom) && mFrom.equals("widget")) {
					startActivity(new Intent(DocDealActivity.this, MainActivity.class));
				}
				finish();
				
			}finally{
				if(progressDialog!=null){
					progressDialog.dismiss();
				}
			}
		}
		
	}
	
	
	
}
