/*
 * Drafts a new collaboration record. onCreate reads the template kind from the launching intent,
 * clears shared selection state and the signature folder, then CollborateAddTask loads the
 * template through CollborateClient.newAdd and copies the record's ids and flags into fields.
 * updateUI then builds one view per template field through setDynamicWidget, and each submittable
 * widget is kept in mWidgetList. submit reads those widgets back into ID/VALUE maps, gathers
 * signature images, and either confirms a direct submit or opens the next-step picker.
 * onActivityResult routes the sign, picker and upload results, and DocDealTask sends everything to
 * the client and, on success, updates unread counts and reopens the list screen.
 */
package com.bribetor.androidnma.activity.collaborate;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.bribetor.androidnma.activity.BaseActivity;
import com.bribetor.androidnma.activity.R;
import com.bribetor.androidnma.activity.contact.ConDeptSelActivity;
import com.bribetor.androidnma.activity.doc.User;
import com.bribetor.androidnma.activity.file.FileUploadActivity;
import com.bribetor.androidnma.client.CollborateClient;
import com.bribetor.androidnma.client.FileClient;
import com.bribetor.androidnma.domain.Contact;
import com.bribetor.androidnma.domain.FileInfo;
import com.bribetor.components.AlertDialog;
import com.bribetor.components.CustomProgressDialog;
import com.bribetor.components.timepicker.DateTimePickerDialog;
import com.bribetor.util.AndroidHelper;
import com.bribetor.util.Cache;
import com.bribetor.util.CompleteQuit;
import com.bribetor.util.Constants;
import com.bribetor.util.DensityUtils;
import com.bribetor.util.FileHelper;
import com.bribetor.util.StringHelper;
import com.bribetor.util.TimeHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.codehaus.jackson.map.ObjectMapper;

/**
 * All draft state lives in fields that CollborateAddTask fills and that submit and DocDealTask
 * read, so those fields stay null until the load task has succeeded.
 */
public class CollborateAddActivity extends BaseActivity {

	// 协同起草
	// 附件的ObjectId
	private String mObjectId = "";
	// 附件添加请求码
	private final int REQUEST_CODE_FILE = 1005;
	// 编辑类型常量------模板信息
	public final String WIDGET_TYPE_TITLE = "title";
	/**
	 * A field whose TYPE matches none of the branches in setDynamicWidget, such as "text", gets
	 * only its name label and adds nothing to mWidgetList, so it is never submitted.
	 */
	public final String WIDGET_TYPE_LABEL = "text";
	public final String WIDGET_TYPE_INPUT = "input";
	public final String WIDGET_TYPE_TEXTAREA = "textarea";
	public final String WIDGET_TYPE_DATE = "date";
	public final String WIDGET_TYPE_DATEH = "dateH";
	public final String WIDGET_TYPE_DATEM = "dateM";
	public final String WIDGET_TYPE_TIME = "time";
	public final String WIDGET_TYPE_SELECT = "select";
	public final String WIDGET_TYPE_CHECKBOX = "checkbox";

	/**
	 * Created once by getDateIcon and shared by every date button.
	 */
	private Drawable dateIcon;
	
	// 协同客户端
	private CollborateClient mClient;
	// 界面
	private EditText mCollTopTitleEt;
	// 附件
	private ImageView mFileIconImageView;
	private TextView mFileNameTv;
	private ImageView mFileDeleteBtn;
	private LinearLayout mFilesLayout;
	private LinearLayout mFieldsLayout;
	private LinearLayout mRightLinearLayout;
	private LinearLayout mTopbarLinearLayout;
	// JSON转换器
	private ObjectMapper op;

	// 参数
	private String mCollborateKind;// 协同起草类型
	private String mCollborateTitle;// 协同起草标题
	private String mSignImage;// 签批图片
	/**
	 * Maps a signature key to Base64 image text. It is filled from the sign screen's result or, in
	 * submit, from files on disk, and then flattened into mSignImage.
	 */
	private Map<String, String> mSignImageMap;
	// 签批请求码
	private final int REQUEST_CODE_SIGN = 1001;
	/**
	 * Result of CollborateDealSelectActivity: OK starts DocDealTask with the chosen step, and -2
	 * closes this screen.
	 */
	private final int REQUEST_CODE_SEL_USER = 1002;
	/**
	 * Result of ConDeptSelActivity: OK rebuilds mDocActivity from the Cache selections before
	 * submitting.
	 */
	private final int REQUEST_CODE_SEL_CONTACT = 1003;
	private final int REQUEST_CODE_ROLLBACK = 1004;

	public final int DATE_TYPE_DATE = 0;
	public final int DATE_TYPE_TIME = 1;

	private String mDealMessage;
	/**
	 * True while the toolbar is visible. The right-hand button flips it and uses it to choose the
	 * show or hide animation.
	 */
	Boolean menushowed;
	Animation showaction;
	Animation hideaction;

	// 公文相关字段内容
	private Map mDocDetail;
	/**
	 * Attachments added in this session. leave() treats a non-empty list as unsaved work, and
	 * removeAttach takes entries out after a server delete.
	 */
	private List<FileInfo> mFileList = new ArrayList<FileInfo>();// 附件列表
	// 获取解析用列表
	private List<Map<String, String>> mFieldList = new ArrayList<Map<String, String>>();
	/**
	 * DOC_MODIFY entries from the load. A non-empty list sets mIsSign and keeps the sign button
	 * visible.
	 */
	private List<Map<String, String>> mSignList = new ArrayList<Map<String, String>>();
	// 编辑类控件列表
	private List<View> mWidgetList = new ArrayList<View>();
	//日期控件使用
	private HashMap<String,String> mDateMap = new HashMap<String,String>();
	/**
	 * Record identifiers and flags copied from DOC_DETAIL by CollborateAddTask and passed back
	 * unchanged to submitDirect or submitSelect.
	 */
	private String mDocId;
	private String mWorkflowId;
	private String mTaskId;
	private String mStepId;
	private String mTaskName;
	private String mIsDoing;
	/**
	 * Holds the template JSON after the load; submit then replaces it with the ID/VALUE list of
	 * the current widget values.
	 */
	private String mDocJson;
	private String mDocEditTitle;
	private String mIsRollBack;
	private String mIsBeBack;
	private String mIsSelect;
	private String mTemplateId;
	private String mWoId;
	private String mFormId;
	private String mDocTitle;
	/**
	 * Whether a signature is required. When true, submit stops until mHasSign is true, and
	 * getDealMessage serializes the typed opinions.
	 */
	private Boolean mIsSign;
	private Boolean mHasSign;
	private String mIsEmptyParti;
	private String mSplitType;
	/**
	 * Next-step description as JSON. It starts from DOC_DETAIL, is replaced by the picker's
	 * docActivity or rewritten by getDocActivity, and is parsed again after a successful submit to
	 * find the next handlers.
	 */
	private String mDocActivity;
	// 关联状态
	private String mRelationState = "0";
	
	private List<Map<String,String>> mSnameList; // 当前环节处理人
	
	/**
	 * Rebuilt on each flattening, in submit and in the sign result, so entries from an earlier
	 * round are not carried over.
	 */
	private StringBuffer mSignImageBuffer = new StringBuffer(); //意见

	private String mFilePath;
	/**
	 * From DOCUMENT_STATE in the load response; it is only passed on to the flows screen.
	 */
	private String mDocumentState;

	/**
	 * Urgency code sent with the submit, "1", "2" or "3", taken from the spinner text in submit.
	 * It stays empty if no spinner text matches.
	 */
	private String mLevel = "";

	private String mFileRowViewVisible = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android rejects window features requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		CompleteQuit.getInstance().pushActivity(this);
		setContentView(R.layout.app_collborate_add);

		activity = this;
		// 获取传递上来的参数
		mCollborateKind = getIntent().getStringExtra("DOCUMENT_TEM_TYPE");
		mCollborateTitle = getIntent().getStringExtra("TEM_TYPE_NAME");

		// A blank kind shows an error and finishes.
		if (StringHelper.isBlank(mCollborateKind)) {
			showToast(activity, "参数传递错误!", Constants.TOAST_TYPE.ALERT, 0);
			finish();
			return;
		}
		
		// Clears the department picks and the static sign list so that choices from an earlier
		// draft don't reach getDocActivity or getDealMessage.
		Cache.conUnitSel.clear();
		if(CollborateSignActivity.mSignList != null){
			CollborateSignActivity.mSignList.clear();
		}

		initCommonTopBar(mCollborateTitle);

		activity = this;

		// 构造JSON串辅助器
		op = new ObjectMapper();
		// 构造协同客户端
		mClient = new CollborateClient();
		// No signature yet. Only the sign result or signature files found in submit set this to
		// true.
		mHasSign = false;
		
		// Removes any leftover signature folder before loading. A failed delete is only logged and
		// the screen still opens.
		try {
			File file = new File(FileHelper.SIGN_PATH);
			if (file.exists()) {
				FileHelper.deleteDir(file);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.d("com.bribetor.androidnma.activity", "审批手写签批文件夹删除失败！");
		}

		// The containers are looked up before the load task starts, because updateUI and
		// setDynamicWidget add children to them.
		initLayout();
		// 开始执行异步线程（加载数据）
		new CollborateAddTask().execute("");
	}

	/**
	 * Overrides the base top bar so that the back button goes through leave() and its confirmation
	 * instead of closing at once.
	 */
	@Override
	protected void initCommonTopBar(String title) {
		commonTopTitleTV = (TextView) findViewById(R.id.common_top_panel_middle_tv);
		if (commonTopTitleTV != null) {
			commonTopTitleTV.setText(title);
		}
		commonTopBackBtn = (Button) findViewById(R.id.common_top_panel_left_btn);
		commonTopBackBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				leave();
			}
		});
	}

	/**
	 * Registering the attachment list for the context menu lets its long press, which the attach
	 * button also triggers, open the upload choices.
	 */
	private void initLayout() {
		// 正文部分
		mFieldsLayout = (LinearLayout) findViewById(R.id.layout_doc);
		// 附件部分
		mFilesLayout = (LinearLayout) findViewById(R.id.layout_file_list);
		// 标题
		mCollTopTitleEt = (EditText) findViewById(R.id.coll_toptitle);
		// 将该布局加入ContextMeu所管理的视图中
		registerForContextMenu(mFilesLayout);
	}

	/**
	 * The back key takes the same confirmation path as the top-bar back button.
	 */
	@Override
	public void onBackPressed() {
		leave();
	}
	
	/**
	 * The loop keeps overwriting obj, so only the text of the last EditText in mWidgetList decides
	 * whether typed content counts as unsaved.
	 */
	private void leave(){
		String obj = "";
		
		for (View viewWidget : mWidgetList) {
			Map<String, String> fieldMap = new HashMap<String, String>();
			if (viewWidget instanceof EditText) {
				obj = ((EditText) viewWidget).getText().toString();
			}
		}
		
		// Example: last text field empty and no attachments give flag true, so no discard prompt
		// is shown.
		boolean flag = "".equals(obj) && mFileList.size() <= 0;
		
		if(! flag){
			final AlertDialog alert = new AlertDialog(CollborateAddActivity.this);
			alert.setTitle("提示").setIcon(R.drawable.common_tips)
					.setMsg("您确定要离开编辑页面吗?").setLeftBtnText("确定")
					.setRightBtnText("取消")
					.setLeftBtnListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							alert.dismiss();
							CollborateAddActivity.this.finish();
						}
					}).setRightBtnListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							alert.dismiss();
						}
					});
		} else {
			 // With nothing typed but a handwritten signature present, asks before deleting the
			 // signature folder and closing. With neither, it closes at once.
			 if(!TextUtils.isEmpty(mSignImage)){
				 final AlertDialog alert = new AlertDialog(CollborateAddActivity.this);
					alert.setTitle("提示").setIcon(R.drawable.common_tips)
					.setMsg("您确定要删除手写签批吗?").setLeftBtnText("确定")
					.setRightBtnText("取消")
					.setLeftBtnListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							try {
								File file = new File(FileHelper.SIGN_PATH);
								if (file.exists()) {
									FileHelper.deleteDir(file);
								}
							} catch (Exception e) {
								e.printStackTrace();
								Log.d("com.bribetor.androidnma.activity", "审批手写签批文件夹删除失败！");
							}
							alert.dismiss();
							CollborateAddActivity.this.finish();
						}
					}).setRightBtnListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							alert.dismiss();
						}
					});
				} else {
					finish();
				}
		}
	}

	/**
	 * 动态创建布局，附件布局
	 */
	private void updateUI() {
		// mDocDetail is non-null here, because the load task reads from it before reporting
		// success. An empty map leaves nothing to draw, so the screen closes.
		if (mDocDetail.isEmpty()) {
			showToast(activity, "获取内容出错！", Constants.TOAST_TYPE.ALERT, 0);
			finish();
			return;
		}
		initDocField();

		mCollTopTitleEt.setText(mDocTitle); // 标题
		mCollTopTitleEt.setFocusable(true);// 设置文本框可编辑
		// 加入标题字数限制
		mCollTopTitleEt.addTextChangedListener(new CheckEditText(20,
				mCollTopTitleEt, activity));
		// Attachments already on the loaded record are drawn by the base class's setFileRowView.
		if (mFileList != null && mFileList.size() > 0) {
			setFileRowView(mFilesLayout, CollborateAddActivity.this, mFileList, 1);
			mFilesLayout.setVisibility(View.VISIBLE);
		}
		// Without DOC_MODIFY entries there is nothing to sign, so the sign button is hidden.
		if (mSignList == null || mSignList.size() == 0) {
			findViewById(R.id.btn_sign).setVisibility(View.GONE);
		}

		mRightLinearLayout = (LinearLayout) findViewById(R.id.app_doc_right_popupwindow_ll);
		mTopbarLinearLayout = (LinearLayout) findViewById(R.id.layout_toolbar);
		// The show animation slides the toolbar up from one full height below its place. The hide
		// animation slides it down by its own height. Each lasts 400 ms.
		showaction = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		showaction.setDuration(400);
		hideaction = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 1.0f);
		hideaction.setDuration(400);
		// The toolbar starts visible, so the first tap hides it.
		menushowed = true;
		mRightLinearLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (menushowed) {
					menushowed = false;
					mRightLinearLayout
							.setBackgroundResource(R.drawable.app_doc_right_bar_selected);
					mTopbarLinearLayout.startAnimation(hideaction);
					mTopbarLinearLayout.setVisibility(View.GONE);
				} else {
					menushowed = true;
					mTopbarLinearLayout.startAnimation(showaction);
					mRightLinearLayout
							.setBackgroundResource(R.drawable.app_doc_right_bar_pressed_selected);
					mTopbarLinearLayout.setVisibility(View.VISIBLE);
				}
			}
		});

	}

	/**
	 * 初始化界面
	 */
	private void initDocField() {
		mFieldsLayout = (LinearLayout) findViewById(R.id.layout_doc);
		try {
			// LP_FW is a shared layout-params object, so these 10-pixel margins also apply to
			// every later view added with it, including the attachment rows from loadAttach.
			LP_FW.topMargin = 10;
			LP_FW.bottomMargin = 10;
			// Fields are added in list order, so the injected urgency select at index 0 appears
			// first. An exception in one field stops the rest from being drawn.
			for (Map<String, String> map : mFieldList) {
				setDynamicWidget(map, this, mFieldsLayout);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Dispatches toolbar taps by view id. The attach button reuses the long press of the
	 * attachment list to open the menu registered in initLayout.
	 */
	public void forClick(View view) {
		switch (view.getId()) {
		case R.id.btn_flows:
			viewFlows();
			break;
		case R.id.btn_attach:
			mFilesLayout.performLongClick();
			break;
		case R.id.btn_sign:
			signOption(false);
			break;
		case R.id.btn_ok:
			submit();
			break;
		}
	}

	/**
	 * mWorkflowId and mDocumentState are null until the load task has succeeded.
	 */
	private void viewFlows() {
		intent = new Intent(CollborateAddActivity.this, CollborateFlowsActivity.class);
		intent.putExtra("workflowId", mWorkflowId);
		intent.putExtra("documentState", mDocumentState);
		startActivity(intent);
	}

	/**
	 * Sends DOC_MODIFY to the sign screen as JSON. When that screen returns result code 1,
	 * onActivityResult calls submit again. A serialization error is swallowed and no screen opens.
	 */
	private void signOption(boolean flag) {
		try {
			intent = new Intent(CollborateAddActivity.this, CollborateSignActivity.class);
			String str = op.writeValueAsString(mSignList);
			intent.putExtra("signList", str);
			intent.putExtra("isSubmit", flag);
			startActivityForResult(intent, REQUEST_CODE_SIGN);
		} catch (Exception e) {

		}
	}
	
	/**
	 * Returns 1 only when IS_SELECT is exactly the string "true", and 0 otherwise. mIsSelect must
	 * be non-null, because equals is called on it.
	 */
	private int getSubmitType(){
		int type = 0;
		if (mIsSelect.equals("true")) {
			type = 1;
		}
		return type;
	}

	/**
	 * Builds one {ID, VALUE} map per widget in mWidgetList, in creation order. The ID is the
	 * widget's tag, which setDynamicWidget sets to the template field ID.
	 */
	private void  submit(){
		List<Map<String, String>> fieldValue = new ArrayList<Map<String, String>>();
		for (View viewWidget : mWidgetList) {
			Map<String, String> fieldMap = new HashMap<String, String>();
			String tag = viewWidget.getTag().toString();// id
			String value = "";
			// EditText, Button and CheckBox are all TextView subclasses, so the later checks
			// overwrite the text read here. A checkbox therefore ends up as "1" or empty, not its
			// label.
			if (viewWidget instanceof TextView) {
				value = ((TextView) viewWidget).getText().toString();
			}

			if (viewWidget instanceof EditText) {
				value = ((EditText) viewWidget).getText().toString();
			}

			if (viewWidget instanceof Button) {
				value = ((Button) viewWidget).getText().toString();
			}

			// Spinner text maps to mLevel: "普通" gives 1, "紧急" gives 2, "特急" gives 3. Every spinner
			// is checked, so the last matching one decides.
			if (viewWidget instanceof Spinner) {
				value = ((Spinner) viewWidget).getSelectedItem().toString();
				if (!TextUtils.isEmpty(value) && value.equals("普通")) {
					mLevel = "1";
				} else if (value.equals("紧急")) {
					mLevel = "2";
				} else if (value.equals("特急")) {
					mLevel = "3";
				}
			}

			if (viewWidget instanceof CheckBox) {
				if (((CheckBox) viewWidget).isChecked()) {
					value = "1";
				} else {
					value = "";
				}
			}

			fieldMap.put("ID", tag);
			// Angle brackets are stripped from every value before sending. Example: "a<b>c"
			// becomes "abc".
			if (value.indexOf("<") != -1 || value.indexOf(">") != -1) {
				value = value.replace("<", "").replace(">", "");
			}
			fieldMap.put("VALUE", value);
			fieldValue.add(fieldMap);
		}

		// If serialization fails, mDocJson keeps the template JSON from the load.
		try {
			mDocJson = op.writeValueAsString(fieldValue);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// The map is recreated empty, so signatures are read from the nmafiles/sign/<taskId>
		// folder under external storage.
		mSignImageMap = new HashMap<String,String>();
		if(mSignImageMap.size() != 0){
			mHasSign = true;
		} else {
			try {
				File path = new File(Environment.getExternalStorageDirectory()
						+ File.separator + "nmafiles" + File.separator + "sign" + File.separator + mTaskId + File.separator);
				File[] signFiles = path.listFiles();
				for (File file : signFiles) {
					// Each file's name up to its first dot becomes the key and its Base64 content
					// the value. A missing folder makes listFiles return null, the loop fails, the
					// error is swallowed, and the map stays empty.
					mSignImageMap.put(file.getName().substring(0,file.getName().indexOf(".")),FileHelper.encodeBase64File(file));
				}
			} catch (Exception e) {
			}

			if (mSignImageMap.size() > 0) {
				mSignImageBuffer = new StringBuffer();
				Set<Map.Entry<String, String>> signSet = mSignImageMap.entrySet();

				for (Map.Entry<String, String> item : signSet) {
					// Entries are joined as (key):value# in map iteration order. Example: keys a
					// and b give "(a):X#(b):Y", with the final # cut off and newlines removed from
					// the Base64 text.
					mSignImageBuffer.append("(" + item.getKey() + ")");
					mSignImageBuffer.append(":");
					mSignImageBuffer.append(item.getValue());
					mSignImageBuffer.append("#");
				}

				String strImage = mSignImageBuffer.toString();
				mSignImage = strImage.substring(0, strImage.length() - 1);

				mSignImage = mSignImage.replaceAll("\n", "");
				mHasSign = true;
			}
		}
		
		// A required but missing signature stops the submit and opens the sign screen in submit
		// mode.
		if (mIsSign && !mHasSign) {
			showToast(activity, "请您先填写签批意见!", Constants.TOAST_TYPE.INFO, 0);
			signOption(true);
			return;
		}

		// IS_GETING holds the name of a user already handling the record. The submit stops and
		// shows that name.
		if (!StringHelper.isBlank(mIsDoing)) {
			showToast(activity, "用户" + mIsDoing + "正在办理此记录!", Constants.TOAST_TYPE.INFO, 0);
			return;
		}

		// The message is computed before the branch so that DocDealTask has it on either path.
		mDealMessage = getDealMessage();
		int type = getSubmitType();
		// Case 1 waits for the picker result in onActivityResult before DocDealTask runs. Case 0
		// submits after the user confirms.
		switch (type) {
		case 1:
			// 跳转至人环节
			intent = new Intent(CollborateAddActivity.this, CollborateDealSelectActivity.class);
			intent.putExtra("docId", mDocId);
			intent.putExtra("taskId", mTaskId);
			intent.putExtra("workflowId", mWorkflowId);
			intent.putExtra("isBack", false);
			intent.putExtra("splitType", mSplitType);
			intent.putExtra("relationState", mRelationState);
			startActivityForResult(intent, REQUEST_CODE_SEL_USER);
			break;
		case 2:
			// 跳转至部门选择
			intent = new Intent(CollborateAddActivity.this, ConDeptSelActivity.class);
			intent.putExtra("title", "选择下一环节办理人");
			startActivityForResult(intent, REQUEST_CODE_SEL_CONTACT);
			break;
		case 0:
			// 直接提交
			final AlertDialog alert = new AlertDialog(CollborateAddActivity.this);
			alert.setTitle("提示").setIcon(R.drawable.common_tips)
					.setMsg("您确定要将审批提交办理到下一环节吗？").setLeftBtnText("确定")
					.setRightBtnText("取消")
					.setLeftBtnListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Argument 0 makes DocDealTask call submitDirect instead of
							// submitSelect.
							new DocDealTask().execute(0);
						}
					}).setRightBtnListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							alert.dismiss();
						}
					});
			break;
		}
	}

	/**
	 * When signing is required, serializes only the entries in CollborateSignActivity's static
	 * list whose text is not blank. Example: three entries with one blank give a two-item JSON
	 * array. Otherwise, or on error, it returns an empty string.
	 */
	private String getDealMessage() {
		String dealMessage = "";
		if (mIsSign) {
			try {
				List<CollborateSignActivity.SignMsg> signList = new ArrayList<CollborateSignActivity.SignMsg>();
				for (CollborateSignActivity.SignMsg signMsg : CollborateSignActivity.mSignList) {
					if (!StringHelper.isBlank(signMsg.msgContent)) {
						signList.add(signMsg);
					}
				}
				dealMessage = op.writeValueAsString(signList);
			} catch (Exception e) {
				e.printStackTrace();
				Log.e("nma_log", "获取用户签批意见出错!");
			}
		}
		return dealMessage;
	}

	/**
	 * Item ids 1 to 3 are also sent to FileUploadActivity as operType. Id 4 has no case and only
	 * closes the menu.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// 分组0分组1唯一Id，排序
		menu.add(0, 1, 1, "手机拍照");
		menu.add(0, 2, 1, "本机相册");
		menu.add(0, 3, 2, "选择本地文件");
		menu.add(0, 4, 3, "取消");
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 1:// 选手机拍照
		case 2:// 选本机相册
		case 3:// 选本地文件
			// The upload is tied to this record by mDocId and the fixed app code "1600", the same
			// code DocDealTask passes to refreshUnread.
			intent = new Intent(activity, FileUploadActivity.class);
			intent.putExtra("operType", item.getItemId());
			intent.putExtra("objectId", mDocId);
			intent.putExtra("uploadType", 1);
			intent.putExtra("appCode", "1600");
			startActivityForResult(intent, REQUEST_CODE_FILE);
			break;
		}
		return super.onContextItemSelected(item);
	}

	/**
	 * Inflates one attachment row, stores the FileInfo in the delete icon's tag for confirmDelete,
	 * and appends the row. The m-prefixed view fields always point at the newest row.
	 */
	private void loadAttach(FileInfo fileInfo) {
		LinearLayout attachFileLinearLayout = (LinearLayout) LayoutInflater
				.from(activity).inflate(R.layout.app_list_item_file_edit, null);
		mFileIconImageView = (ImageView) attachFileLinearLayout
				.findViewById(R.id.iv_icon);
		mFileIconImageView.setBackgroundResource(AndroidHelper
				.getTypePic(fileInfo.getFileType()));
		mFileNameTv = (TextView) attachFileLinearLayout
				.findViewById(R.id.tv_title);
		mFileDeleteBtn = (ImageView) attachFileLinearLayout
				.findViewById(R.id.iv_delete);

		String str;
		str = fileInfo.getFileName() + "(" + fileInfo.getFileSize() + ")";
		// Name and size go through Html.fromHtml, so markup in a file name is interpreted rather
		// than shown as typed.
		mFileNameTv.setText(Html.fromHtml(str));

		mFileDeleteBtn.setTag(fileInfo);
		mFileDeleteBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				confirmDelete(v);
			}
		});

		mFilesLayout.addView(attachFileLinearLayout, LP_FW);
		mFilesLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * After confirmation, DeleteAttachTask deletes the file on the server by file id. Only a
	 * success code of 0 in resInfo removes the list entry and row. A task error is rethrown into
	 * the catch so that one failure toast appears.
	 */
	private void confirmDelete(final View v) {
		final FileInfo file = (FileInfo)v.getTag();
		final AlertDialog alert = new AlertDialog(CollborateAddActivity.this);
		alert.setTitle("提示").setIcon(R.drawable.common_tips)
				.setMsg("您确定要删除该文件(" + file.getFileName().toString() + ")吗？")
				.setLeftBtnText("确定").setRightBtnText("取消")
				.setLeftBtnListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						new DeleteAttachTask() {
							@Override
							protected void onPostExecute(Exception error) {
								try {
									if (error != null) {
										throw error;
									}
									if (resInfo != null && resInfo.getSuccess() == 0) {
										removeAttach(file, v);
										showToast(activity, "附件删除成功",
												Constants.TOAST_TYPE.INFO, 0);
									} else {
										showToast(activity, resInfo != null ? resInfo.getMsg() : "附件删除失败",
												Constants.TOAST_TYPE.INFO, 0);
									}
								} catch (Exception e) {
									e.printStackTrace();
									showToast(activity, "附件删除失败" + e.getMessage(),
											Constants.TOAST_TYPE.ALERT, 0);
								}
							}
						}.execute(file.getFileId());
						// The dialog closes at once; the row goes later, when the task reports
						// back.
						alert.dismiss();
					}
				}).setRightBtnListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						alert.dismiss();
					}
				});

	}

	/**
	 * Removes the entry by FileInfo equality and the row as the delete icon's direct parent view.
	 */
	private void removeAttach(FileInfo delFileInfo, View v) {
		try {
			if (mFileList != null && mFileList.size() > 0) {
				mFileList.remove(delFileInfo);
			}
			if (mFileList != null) {
				mFileList.size();
			}
			mFilesLayout.removeView((View) v.getParent());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 动态添加视图
	 */
	@SuppressWarnings("rawtypes")
	void setDynamicWidget(final Map<String, String> map, final Context context,
			LinearLayout mFieldsLayout) {
		final String id;
		String name = "";
		final String value;
		String RIGHT = "";
		String type = "";

		// Reads the template keys ID, NAME, VALUE, RIGHT and TYPE. RIGHT and TYPE must be present,
		// because equals is called on them.
		id = map.get("ID");
		name = map.get("NAME");
		value = map.get("VALUE");
		RIGHT = map.get("RIGHT");
		type = map.get("TYPE");
		// READONLY disables the widget and HIDDEN sets it to GONE; any other RIGHT, such as
		// MODIFY, leaves it editable. A hidden widget is still added to mWidgetList, so it is
		// still submitted.
		final boolean readOnly = RIGHT.equals("READONLY");
		final boolean hidden = RIGHT.equals("HIDDEN");

		// A checkbox shows its name as its own text, so only the other types get a separate label
		// above the widget.
		if (!type.equals("checkbox")) {
			TextView textView = new TextView(context);
			textView.setGravity(Gravity.CENTER_VERTICAL
					| Gravity.LEFT);
			textView.setTextAppearance(context, android.R.style.TextAppearance_Medium);
			textView.setTextColor(context.getResources().getColor(R.color.app_doc_title_col));
			textView.setText(name);
			if (hidden) {
				textView.setVisibility(View.GONE);
			}
			// A title field adds only its label to the layout and no widget to mWidgetList, so it
			// is not submitted.
			if (type.equals(WIDGET_TYPE_TITLE)) {
				textView.setTextAppearance(this, R.style.common_edit_title);
				mFieldsLayout.addView(textView, LP_FW);
				return;
			} else {
				mFieldsLayout.addView(textView, LP_FW);
			}
		}

		// A textarea gets at least five lines with top gravity. An input gets a fixed 43 dp
		// height.
		if (type.equals(WIDGET_TYPE_INPUT) || type.equals(WIDGET_TYPE_TEXTAREA)) {
			EditText editText = new EditText(context);
			editText.setTag(id);
			editText.setGravity(Gravity.CENTER_VERTICAL);
			if (!TextUtils.isEmpty(value)) {
				editText.setText(value);
			}
			if (type.equals(WIDGET_TYPE_TEXTAREA)) {
				editText.setMinLines(5);
				editText.setGravity(Gravity.TOP);
			}
			if (hidden) {
				editText.setVisibility(View.GONE);
			}
			editText.setTextColor(context.getResources().getColor(R.color.app_doc_info_col));
			editText.setBackgroundResource(R.drawable.common_edittext_change);
			if (type.equals(WIDGET_TYPE_INPUT)) {
				editText.setHeight(DensityUtils.dip2px(activity, 43));
			}
			if (readOnly)
				editText.setEnabled(false);
			mFieldsLayout.addView(editText, LP_FW);
			mWidgetList.add(editText);
		} else if (type.equals(WIDGET_TYPE_SELECT)) {
			Spinner spinner = new Spinner(context);
			spinner.setTag(id);
			// Options come from VALUE split on commas, with the first option selected. Example:
			// "普通,紧急,特急" gives three items with "普通" selected.
			String sArray[] = value.split(",");
			ArrayAdapter<String> _Adapter = new ArrayAdapter<String>(
					CollborateAddActivity.this,
					R.layout.simple_spinner_new_item_sn, sArray) {
			};

			_Adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinner.setAdapter(_Adapter);
			spinner.setBackgroundResource(R.drawable.common_edittext_change);
			// Restyles the view of the selected item after every selection.
			spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {
					TextView tv = (TextView) view;
					tv.setTextSize(18);
					tv.setTextColor(context.getResources().getColor(
							R.color.app_doc_info_col));
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});

			if (hidden) {
				spinner.setVisibility(View.GONE);
			}

			if (readOnly) {
				spinner.setBackgroundColor(CollborateAddActivity.this
						.getResources().getColor(R.color.halftransparent));
				spinner.setEnabled(false);
			}

			mFieldsLayout.addView(spinner, LP_FW);
			mWidgetList.add(spinner);

		} else if (type.equals(WIDGET_TYPE_CHECKBOX)) {
			CheckBox checkBox = new CheckBox(CollborateAddActivity.this);
			checkBox.setTag(id);
			checkBox.setText(name);
			checkBox.setEnabled(!readOnly);
			checkBox.setGravity(Gravity.CENTER_VERTICAL);
			checkBox.setButtonDrawable(R.drawable.common_checkbox_selector);
			checkBox.setTextColor(CollborateAddActivity.this.getResources()
					.getColor(R.color.black));
			// Only a VALUE of exactly "1" starts checked, which matches the "1"-or-empty value
			// that submit sends back.
			if (!TextUtils.isEmpty(value) && value.equals("1")) {
				checkBox.setChecked(true);
			}
			mFieldsLayout.addView(checkBox, LP_FW);
			mWidgetList.add(checkBox);
			if (hidden) {
				checkBox.setVisibility(View.GONE);
			}
		} else if (type.equals(WIDGET_TYPE_DATE) || type.equals(WIDGET_TYPE_DATEH)
				|| type.equals(WIDGET_TYPE_DATEM) || type.equals(WIDGET_TYPE_TIME)) {
			final Button btn = new Button(context);
			btn.setTag(id);
			btn.setCompoundDrawables(null, null, getDateIcon(), null);
			btn.setBackgroundResource(R.drawable.common_edittext_change);
			btn.setMaxHeight((int) getResources().getDimension(
					R.dimen.edit_height));
			
			// mDateMap keeps each date field's current value as the picker default. An empty VALUE
			// seeds it with the current time but leaves the button text empty, so submit sends an
			// empty value until the user picks.
			if (!TextUtils.isEmpty(value)) {
				btn.setText(value);
				mDateMap.put(id, value);
			} else {
				mDateMap.put(id, TimeHelper.getCurrentTime());
			}

			// 创建日期时间选择控件
			final int dateMode;
			// Picker mode per type: time gives 1, dateH 2, dateM 3, and plain date also 1.
			if (type.equals(WIDGET_TYPE_TIME)) {
				dateMode = 1;
			} else if (type.equals(WIDGET_TYPE_DATEH)) {
				dateMode = 2;
			} else if (type.equals(WIDGET_TYPE_DATEM)) {
				dateMode = 3;
			} else {
				dateMode = 1;
			}
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 获取当前时间
					Calendar calendar = Calendar.getInstance();
					Calendar minDate = Calendar.getInstance();
					DateTimePickerDialog picker = new DateTimePickerDialog(
							context, dateMode, new DateTimePickerDialog.OnDateTimeSetListener() {

								@Override
								public void onDateSet(String dateTimeStr, int year,
										int month, int day, int hour, int min) {
									// A pick updates both the default for the next opening and the
									// button text that submit reads.
									mDateMap.put(id, dateTimeStr);
									btn.setText(dateTimeStr);
								}
							});
					picker.setDefaultValue(mDateMap.get(id));
					picker.show();
				}

			});

			if (hidden) {
				btn.setVisibility(View.GONE);
			}

			if (readOnly) {
				btn.setBackgroundColor(CollborateAddActivity.this.getResources()
						.getColor(R.color.halftransparent));
				btn.setEnabled(false);
			}
			mFieldsLayout.addView(btn, LP_FW);
			mWidgetList.add(btn);

		} else if (type.equals("file")) {
			// A file field adds no widget. It only shows the attach button when VALUE is MODIFY
			// and hides it for any other VALUE.
			if (value.equals("MODIFY")) {
				findViewById(R.id.btn_attach).setVisibility(View.VISIBLE);
			} else if (value.equals("READONLY")) {
				findViewById(R.id.btn_attach).setVisibility(View.GONE);
			} else {
				findViewById(R.id.btn_attach).setVisibility(View.GONE);
			}
		}
	}

	@SuppressWarnings("rawtypes")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Bundle bundle;
		switch (requestCode) {
		// Result code 1 or RESULT_OK stores the returned map and flattens it the same way submit
		// does. Code 1 also resubmits at once.
		case REQUEST_CODE_SIGN:
			if (resultCode == RESULT_OK || resultCode == 1) {
				bundle = data.getExtras();
				mFilePath = bundle.getString("path");
				mSignImageMap = (Map<String, String>) bundle.getSerializable("signImageMap");
				if (mSignImageMap != null) {
					Set<Map.Entry<String, String>> signSet = mSignImageMap.entrySet();
					mSignImageBuffer = new StringBuffer();

					for (Map.Entry<String, String> item : signSet) {
						mSignImageBuffer.append("(" + item.getKey() + ")");
						mSignImageBuffer.append(":");
						mSignImageBuffer.append(item.getValue());
						mSignImageBuffer.append("#");
					}

					String tmpString = mSignImageBuffer.toString();
					mSignImage = tmpString.substring(0, tmpString.length() - 1);
					mSignImage = mSignImage.replaceAll("\n", "");
				}
				// Set even when no image map came back. submit never resets it, so this result
				// alone passes the signature check.
				mHasSign = true;
				if (resultCode == 1)
					submit();
			}
			break;
		case REQUEST_CODE_SEL_USER:
			if (resultCode == RESULT_OK) {
				mDocActivity = data.getStringExtra("docActivity");
				new DocDealTask().execute(1);
			} else if (resultCode == -2) {
				setResult(RESULT_OK);
				finish();
			}
			break;
		case REQUEST_CODE_SEL_CONTACT:
			if (resultCode == RESULT_OK) {
				getDocActivity();
				new DocDealTask().execute(1);
			}
			break;
		case REQUEST_CODE_ROLLBACK:
			if (resultCode == RESULT_OK) {
				setResult(RESULT_OK);
				finish();
			}
			break;
		// Each upload appends to mFileList and draws its row. mObjectId keeps only the last
		// returned object id.
		case REQUEST_CODE_FILE:// 添加附件
			if (resultCode == RESULT_OK) {
				mObjectId = data.getStringExtra("objectId");
				FileInfo fileInfo = (FileInfo) data.getSerializableExtra("fileInfo");
				mFileList.add(fileInfo);
				loadAttach(fileInfo);
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Rewrites mDocActivity so that only its first step remains, with a userList built from each
	 * contact's dept id and dept name in Cache.conPersonSel. Department picks go to
	 * getUserIdAndNameByDeptId for each member. Any failure, including an empty step list, is only
	 * logged and leaves mDocActivity unchanged.
	 */
	private void getDocActivity() {
		try {
			List<Map<String, Object>> step = op.readValue(mDocActivity,
					List.class);
			Map<String, Object> step0 = step.get(0);
			List<User> users = new ArrayList<User>();
			if (!Cache.conUnitSel.isEmpty()) {// 部门
				for (Iterator iterator2 = Cache.conUnitSel.entrySet()
						.iterator(); iterator2.hasNext();) {
					Map.Entry<String, LinkedHashMap<String, Contact>> mEntry = (Map.Entry<String, LinkedHashMap<String, Contact>>) iterator2
							.next();
					String dept_code = mEntry.getKey(); // 部门code
					Map<String, Contact> conMapDept = mEntry.getValue();// 部门下的成员
					for (Map.Entry<String, Contact> deptEntry : conMapDept
							.entrySet()) {
						getUserIdAndNameByDeptId(dept_code, deptEntry
								.getValue().getDeptCode());
					}
				}
			}
			if (!Cache.conPersonSel.isEmpty()) {// 人员
				for (Iterator iterator = Cache.conPersonSel.entrySet()
						.iterator(); iterator.hasNext();) {
					Map.Entry<String, LinkedHashMap<String, Contact>> mEntry = (Map.Entry<String, LinkedHashMap<String, Contact>>) iterator
							.next();
					Map<String, Contact> conMap = mEntry.getValue();
					for (Map.Entry<String, Contact> deptEntry : conMap
							.entrySet()) {
						String dept_id = deptEntry.getValue().getDeptId();
						String dept_name = deptEntry.getValue().getDeptName();
						users.add(new User(dept_id, dept_name));
					}
				}
			}
			step0.put("userList", users);
			step.clear();
			step.add(step0);
			mDocActivity = op.writeValueAsString(step);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("nma_log", "getDocActivity 出错：" + e.getMessage());
		}
	}

	/**
	 * Sets the bounds to the icon's minimum size once, because setCompoundDrawables draws a
	 * drawable only with bounds already set.
	 */
	private Drawable getDateIcon() {
		if (dateIcon == null) {
			dateIcon = getResources().getDrawable(R.drawable.meeting_apply_date);
			dateIcon.setBounds(0, 0, dateIcon.getMinimumWidth(), dateIcon.getMinimumHeight());
		}
		return dateIcon;
	}
	
	/**
	 * 异步线程，进行协同的提交办理
	 */
	private class DocDealTask extends AsyncTask<Integer, Integer, Boolean> {
		/**
		 * Toast text shown after the task, taken from the server response or the exception.
		 */
		private String msg = "";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = CustomProgressDialog.show(activity, "",
					"办理中,请稍候...", true);
		}

		@Override
		protected Boolean doInBackground(Integer... params) {
			boolean success = true;
			try {
				// Reads the title from the background thread and sends it as the edited document
				// title.
				mDocEditTitle = mCollTopTitleEt.getText().toString();
				// Argument 0 calls submitDirect. Any other value calls submitSelect, which also
				// sends mDocActivity with the chosen next-step users.
				if (params[0] == 0) {// 直接提交
					resInfo = mClient.submitDirect(mDocId, mWorkflowId,
							mTaskId, mIsBeBack, mIsEmptyParti, mDealMessage,
							mDocJson, mTemplateId, mWoId, mCollborateKind,
							mFormId, mDocEditTitle, "", mSignImage,mLevel,mStepId);
				} else {// 选择环节
					resInfo = mClient.submitSelect(mDocId, mWorkflowId, mTaskId,
							mIsBeBack, mIsEmptyParti, mDealMessage,
							mDocActivity, mDocJson, mTemplateId, mWoId,
							mCollborateKind, mFormId, mDocEditTitle, "",
							mSignImage,mLevel,mStepId);
				}
				// A success code of 0 means success. Anything else, or no response at all, fails
				// with the server message or a default text.
				if (resInfo == null
						|| resInfo.getSuccess() != 0) {
					success = false;
					msg = resInfo != null ? resInfo.getMsg() : "审批失败";
				} else {
					mDocDetail = resInfo.getMap("DOC_DETAIL");
					msg = resInfo.getMsg();
				}
			} catch (Exception e) {
				e.printStackTrace();
				success = false;
				msg = e.getMessage();
			}
			return success;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			try {
				if (result) {
					
					// Parses mDocActivity to find the next handlers. After a direct submit it
					// still holds the value loaded from DOC_DETAIL.
					mSnameList = jsonToList(mDocActivity);// 下个环节办理人列表
					
					//刷新红点 开始		
					String subNames = "";
					int count = 0 ;
					// Scans steps from last to first and stops at the first step with a userList,
					// building ",id1,id2,". Example: ids 7 and 12 give ",7,12,", which contains
					// ",12," but not ",1,".
					for(int i = mSnameList.size() - 1; i > -1; i--){
						Object users = mSnameList.get(i).get("userList");
						if(users != null){
							for (Object user : (List) users) {
								subNames += "," + ((Map) user).get("id");
							}
							subNames += ",";
							break;
						}
					}
					// If one of that list's ids is the current user's SID, the new record lands in
					// this user's own queue, so the unread count grows by one.
					if (subNames.contains("," + Cache.SID + ",")){
						count = 1 ;
					}
					// Passes the 0-or-1 change to the base refresh for app code "1600".
					refreshUnread("1600",count);
					// 更新该类型的未读数
					if (Cache.COL_MAP.containsKey(mCollborateKind)) {
						int unreadStatus = Integer.parseInt(Cache.COL_MAP
								.get(mCollborateKind).toString()) + count;
						if (unreadStatus < 0)
							unreadStatus = 0;
						Cache.COL_MAP.put(mCollborateKind, unreadStatus);
					} else {
						if (count > 0) {
							Cache.COL_MAP.put(mCollborateKind, 1);
						}
					}
					//刷新红点 结束
					
					showToast(activity, msg, Constants.TOAST_TYPE.INFO, 0);
					// 先关闭协同列表界面
					CollborateListActivity.COL_LIST_ACTIVITY.finish();
					// The list screen is closed and its static reference cleared, then reopened on
					// the sent tab with the refresh flag.
					CollborateListActivity.COL_LIST_ACTIVITY = null;
					
					Intent intent = new Intent();
					intent.putExtra("DOCUMENT_TEM_TYPE", mCollborateKind);
					intent.putExtra("TEM_TYPE_NAME", mCollborateTitle);
					intent.putExtra("DOC_TYPE", Constants.DOC_TYPE_SENDED);
					intent.putExtra("bIfFresh", true);
					intent.setClass(activity, CollborateListActivity.class);
					startActivity(intent);
					
					//通知主页刷新
					sendBroadcast(new Intent("com.bribetor.nma.action.NOTIFY_REFRESH"));
					
					// The signature folder is removed only after a successful submit. On failure
					// the screen closes and the files stay.
					CollborateAddActivity.this.finish();
					try {
						File file = new File(FileHelper.SIGN_PATH);
						if (file.exists()) {
							FileHelper.deleteDir(file);
						}
					} catch (Exception e) {
						Log.i("com.bribetor.androidnma.activity", "审批手写签批文件夹删除失败");
					}
				} else {
					showToast(activity, msg, Constants.TOAST_TYPE.INFO, 0);
					finish();
				}
			} catch (Exception e) {
				e.printStackTrace();
				showToast(activity, e.getMessage(), Constants.TOAST_TYPE.ALERT, 0);
				finish();
			} finally {
				// Dismisses the progress dialog on every path, including an exception.
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
			}
		}
	}

	/**
	 * 异步线程，加载协同起草数据
	 */
	private class CollborateAddTask extends AsyncTask<String, Integer, Boolean> {
		/**
		 * Toast text shown when the load fails.
		 */
		private String msg = "";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = CustomProgressDialog.show(activity, "",
					"数据加载中,请稍候...", true);
		}

		@Override
		protected Boolean doInBackground(String... params) {
			boolean success = true;
			try {
				// Loads with the kind from the intent. Once the load succeeds, mCollborateKind is
				// replaced by DOC_DETAIL's TEM_TYPE.
				resInfo = mClient.newAdd(mCollborateKind);
				if (resInfo == null || resInfo.getSuccess() != 0) {
					msg = resInfo != null ? resInfo.getMsg() : "获取内容出错！";
					return false;
				}
				mDocDetail = resInfo.getMap("DOC_DETAIL");
				// RELATION_STATE defaults to "0" when absent and is forwarded to the step picker.
				mRelationState = mDocDetail.get("RELATION_STATE") == null ? "0" : mDocDetail.get("RELATION_STATE").toString();
				mDocJson = resInfo.getString("DOC_JSON");
				List<Map<String, String>> mLists = op.readValue(mDocJson, List.class);
				
				List<Map<String, String>> newLists = new ArrayList<Map<String, String>>();
				// 增加紧急程度字段
				Map<String,String> level = new HashMap<String,String>();
				level.put("RIGHT", "MODIFY");
				level.put("NAME", "紧急程度");
				level.put("DESC", "0");
				level.put("VALUE", "普通,紧急,特急");
				level.put("ID", "紧急程度");
				level.put("TYPE", "select");
				newLists.add(level);
				for(int i = 0; i < mLists.size();i++){
					newLists.add(mLists.get(i));
				}
				mFieldList = newLists;
				
				mSignList = resInfo.getList("DOC_MODIFY");
				mDocActivity = (String) mDocDetail.get("DOC_ACTIVITY");
				// Any DOC_MODIFY entry makes a signature required before submit.
				mIsSign = (mSignList != null && mSignList.size() > 0) ? true
						: false;
				mIsDoing = (String) mDocDetail.get("IS_GETING");
				mDocId = (String) mDocDetail.get("DOC_ID");
				mWorkflowId = (String) mDocDetail.get("WORKFLOW_ID");
				mTaskId = (String) mDocDetail.get("TASK_ID");
				mStepId = (String) mDocDetail.get("STEP_ID");
				mTaskName = (String) mDocDetail.get("TASK_NAME");
				mTemplateId = (String) mDocDetail.get("TEMPLATE_ID");
				mWoId = (String) mDocDetail.get("WO_ID");
				mFormId = (String) mDocDetail.get("FORM_ID");
				mDocTitle = (String) mDocDetail.get("DOC_TITLE");
				mIsRollBack = (String) mDocDetail.get("IS_ROLL_BACK");
				mIsBeBack = (String) mDocDetail.get("IS_BEBACK");
				mIsSelect = (String) mDocDetail.get("IS_SELECT");
				mIsEmptyParti = (String) mDocDetail.get("IS_EMPTY_PARTI");
				mSplitType = (String) mDocDetail.get("SPLIT_TYPE");
				mCollborateKind = (String) mDocDetail.get("TEM_TYPE");
				mDocumentState = resInfo.getString("DOCUMENT_STATE");
				success = true;
			} catch (Exception e) {
				msg = e.getMessage();
				e.printStackTrace();
				success = false;
			}
			return success;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);

			try {
				// Building the views happens here because onPostExecute runs on the main thread.
				if (result) {
					// 动态创建视图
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
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
			}
		}
	}

}
