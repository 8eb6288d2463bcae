/*
 * Shows one report's details, fetched by ID from the launching extras, and offers the actions
 * allowed for its subType. onCreate checks the extras, then init binds the views, then
 * ReportViewAsync fetches the report into the inherited resInfo field. updateViews fills the
 * layout from resInfo and calls topLeftMenu, which sets up the top-right button for the current
 * subType. The audit, reject and delete tasks share resInfo, msg, progressDialog and the inherited
 * intent field with the rest of the screen. They report back to the caller through setResult and a
 * NOTIFY_REFRESH broadcast.
 */
package com.bribetor.androidnma.activity.report;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import com.bribetor.androidnma.activity.BaseActivity;
import com.bribetor.androidnma.activity.MainActivity;
import com.bribetor.androidnma.activity.R;
import com.bribetor.androidnma.client.ReportClient;
import com.bribetor.androidnma.domain.FileInfo;
import com.bribetor.components.CustomProgressDialog;
import com.bribetor.util.Cache;
import com.bribetor.util.Constants;
import com.bribetor.util.StringHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ReportViewActivity extends BaseActivity{
	
	/**
	 * Filled from REPORT_FILE_LIST in updateViews and only ever appended to, so each call to
	 * updateViews adds its files after any already here.
	 */
	private List<FileInfo> fileList = new ArrayList<FileInfo>();  
	
	// 报告ID
	private String reportId;
	/**
	 * Not used to choose the layout; it is passed on to the comment and edit screens and into
	 * result intents.
	 */
	private String reportType;
	// 列表类型
	private String listType;
	// 展示类型
	private String subType; 
	private String orignalType;
	/**
	 * When true, back() opens MainActivity before closing, and the edit and delete results are not
	 * sent back to the caller.
	 */
	private boolean bIfFromHome;
	
	/**
	 * Error text set by the background tasks and read by their onPostExecute to choose the toast.
	 */
	private String msg;
	
	private TextView reportTitle;
	private TextView createInfo;
	private TextView displayTime;
	private TextView pyUser;
	private TextView copyUser;
	private WebView reportContent;
	private TextView reportViewState;
	private TextView reportTarget;
	private TextView reportDetail;
	private LinearLayout reportDetailList;
	private LinearLayout layoutFile;
	private LinearLayout filesLayout;
	// 查阅位置
	private LinearLayout otherLL;
	// 汇报位置
	private LinearLayout notWriteLL;
	
	// 汇报位置
	private TextView deadTimeTextView;
	private TextView finisherTextView;
	private TextView unfinisherTextView;

	
	/**
	 * The audited and unaudited rows are made visible only when subType is "00A".
	 */
	private LinearLayout mAuditedLL;
	private TextView mAuditedTV;
	private LinearLayout mUnAuditedLL;
	private TextView mUnAuditedTV;
	
	/**
	 * Every network call on this screen goes through this client: fetch, pass, reject and delete.
	 */
	private ReportClient reportClient = new ReportClient();
	
	private List<Map<String,String>> reportDetailList1 = new ArrayList<Map<String,String>>();
	

	/**
	 * Overlay shown while the popup menu is open and hidden again by the popup's dismiss listener.
	 */
	private FrameLayout mCanversLayout;
	private PopupWindow mPopupWindow;
	private View mPopView;
	private LayoutInflater mInflater;
	private AlertDialog dialog;
	private Builder builder;
	
	/**
	 * Request code for the edit screen; onActivityResult acts only on results that carry it.
	 */
	private int REPORT_ADD = 1010;
	private Button btnAddReport;
	private Button btnEdit;
	private Button btnDelete;
	private Button btnExamine;
	private Button btnReply;
	private LinearLayout bottomLL;
	
	/** 报阅人ID，用于判断当前用户能否审核 */
	private String mPyUserId = "";

	
	/**
	 * Closes at once with a toast if there are no extras, or if reportId or subType is missing or
	 * empty. subType must be non-null because updateViews and topLeftMenu call equals on it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, so this call comes first.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);  
		setContentView(R.layout.report_view);
		activity = this;
		bundle=getIntent().getExtras();
		if(bundle == null){
			showToast(activity,"未获取到汇报信息!",Constants.TOAST_TYPE.ALERT,0);
			finish();
			return;
		}else{
			reportId = (String)bundle.get("reportId");
			listType = (String)bundle.get("listType");
			subType = (String)bundle.get("subType");
			reportType = (String)bundle.get("reportType");
			orignalType = (String)bundle.get("orignalType");
			bIfFromHome = getIntent().getBooleanExtra("bIfFromHome", false);
			// "".equals(null) is false, so a null reportId still reaches the null test and is
			// rejected.
			if("".equals(reportId) || reportId == null){
				showToast(activity,"未获取到汇报详细信息!",Constants.TOAST_TYPE.ALERT,0);
				finish();
				return;
			}else if("".equals(subType) || subType == null){
				showToast(activity,"未获取到汇报详细信息!",Constants.TOAST_TYPE.ALERT,0);
				finish();
				return;
			}
		}
		// Views must be bound before the fetch starts, because its onPostExecute calls updateViews
		// on them.
		init();
		// 获取详细信息
		new ReportViewAsync().execute("");
	}
	
	
	private void init() {
		initCommonTopBar("汇报详情");
		// The title-bar back button uses the same back() as the hardware back key, so both exits
		// behave alike.
		commonTopBackBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(final View arg0) {
					back();
			}
		});
		reportTitle = (TextView)findViewById(R.id.report_title);
		createInfo = (TextView)findViewById(R.id.create_info);
		displayTime = (TextView)findViewById(R.id.display_time);
		pyUser = (TextView)findViewById(R.id.py_user);
		copyUser = (TextView)findViewById(R.id.copy_user);
		reportContent = (WebView)findViewById(R.id.report_content);
		reportViewState =  (TextView)findViewById(R.id.report_view_state);
		reportDetailList =  (LinearLayout)findViewById(R.id.report_detail_list);
		layoutFile =  (LinearLayout)findViewById(R.id.layout_file);
		filesLayout = (LinearLayout)findViewById(R.id.layout_file_list);
		
		otherLL = (LinearLayout) findViewById(R.id.report_view_other_ll);
		notWriteLL = (LinearLayout) findViewById(R.id.report_view_not_write_ll);
		
		deadTimeTextView = (TextView) findViewById(R.id.report_view_dead_time);
		finisherTextView = (TextView) findViewById(R.id.report_view_finisher);
		unfinisherTextView = (TextView) findViewById(R.id.report_view_unfinisher);
		
		mAuditedTV = (TextView) findViewById(R.id.report_view_audited);
		mUnAuditedTV = (TextView) findViewById(R.id.report_view_unaudited);
		mAuditedLL = (LinearLayout) findViewById(R.id.report_view_audited_ll);
		mUnAuditedLL = (LinearLayout) findViewById(R.id.report_view_unaudited_ll);
	}
	

	
	/**
	 * A subType of "00E" fills only the not-submitted block (deadline, finished and unfinished
	 * users); every other subType fills the full report. Any exception is caught here and shown as
	 * a toast, and the activity stays open.
	 */
	private  void updateViews(){
		try {
			if(resInfo != null && !"".equals(resInfo)){
				if(subType.equals("00E")){
					// 未提交
					notWriteLL.setVisibility(View.VISIBLE);
					deadTimeTextView.setText(resInfo.getString("SUB_TIME"));
					finisherTextView.setText(resInfo.getString("FINISH"));
					unfinisherTextView.setText(resInfo.getString("NOT_FINISH"));
				}else{
					subType.equals("00C");
					// 报阅人
					mPyUserId = resInfo.getString("PY_USER_ID").toString();
					otherLL.setVisibility(View.VISIBLE);
					reportTitle.setText(resInfo.getString("REPORT_TITLE"));
					createInfo.setText(resInfo.getString("CREATER_NAME")+"  于"+resInfo.getString("SUB_TIME")+"提交");
					displayTime.setText(resInfo.getString("DISPLAY_TIME"));
					pyUser.setText(resInfo.getString("PY_USER"));
					copyUser.setText(resInfo.getString("COPY_USER"));
					if (subType.equals("00A")) {
						mAuditedLL.setVisibility(View.VISIBLE);
						mUnAuditedLL.setVisibility(View.VISIBLE);
						mAuditedTV.setText(resInfo.getString("AUDITED_USER"));
						mUnAuditedTV.setText(resInfo.getString("UNAUDITED_USER"));
					}
					String report_content = resInfo.getString("REPORT_CONTENT");
					if(StringHelper.isBlank(report_content)){
						reportContent.setVisibility(View.GONE);
					}else{
						// Prepended so that tables in the HTML body draw with collapsed 2px cell
						// borders.
						String data = "<style type=text/css> table{ border-collapse:collapse;}   th, td{   border: 2px solid ;} </style>";
						// Meeting and task anchors with relative links are dropped along with
						// their text. The "../../" paths are then prefixed with the OA URL, so a
						// src='../../upload/a.png' becomes getOaUrl()+"/../../upload/a.png". In
						// the replacement string each "\\." yields a plain dot.
						String value = report_content.replaceAll("<a href='../meeting.*?'>.*?</a>", "");
						value = value.replaceAll("<a href='../task.*?'>.*?</a>", "");
						value = value.replaceAll("\\.\\./\\.\\./", getOaUrl()+"/\\.\\./\\.\\./");
						data += value;
						// The base URL is null, so only paths made absolute above can be resolved.
						reportContent.loadDataWithBaseURL(null, data, "text/html", "UTF-8", null);
					}
					topLeftMenu(mPyUserId);
					List<Map<String,String>> list = resInfo.getList("REPORT_DETAIL_LIST");
					this.reportDetailList1 = list;
					// With no detail rows, the state text is shown in place of the table.
					if(list == null || list.isEmpty()){
						reportViewState.setVisibility(View.VISIBLE);
						reportDetailList.setVisibility(View.GONE);
					}else{
						reportViewState.setVisibility(View.GONE);
						reportDetailList.setVisibility(View.VISIBLE);
						// The header row uses the same item layout as the data rows, with the two
						// column titles as its text.
						LinearLayout infoHead = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.report_detail_list_item, null);
						TextView reportDetailTV = (TextView) infoHead.findViewById(R.id.report_detail);
						TextView reportTargetTV = (TextView) infoHead.findViewById(R.id.report_target);
						reportDetailTV.setText(Html.fromHtml("明细"));
						reportTargetTV.setText(Html.fromHtml("汇报目标"));
						this.reportDetailList.addView(infoHead, LP_FW);
						for (int i = 0; i < this.reportDetailList1.size(); i++) {
							// The header is already added, so the child count is at least 1 here
							// and every data row gets a separator view (LP_FW_1_H) before it.
							if (this.reportDetailList.getChildCount() > 0) {
								View topView = new View(this);
								topView.setBackgroundColor(getResources().getColor(R.color.listviewseperate));
								LP_FW_1_H.setMargins(0, 0, 0, 0);
								this.reportDetailList.addView(topView, LP_FW_1_H);
							}
							LinearLayout headLayout = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.report_detail_list_item, null);
							// These fields are overwritten on each pass, so after the loop they
							// point at the last row's views.
							this.reportDetail = (TextView) headLayout.findViewById(R.id.report_detail);
							this.reportTarget = (TextView) headLayout.findViewById(R.id.report_target);
							String info = this.reportDetailList1.get(i).get("REPORT_DETAIL");
							String target = this.reportDetailList1.get(i).get("REPORT_TARGET");
							// Html.fromHtml renders any markup in the detail and target values as
							// styled text.
							this.reportDetail.setText(Html.fromHtml(info));
							this.reportTarget.setText(Html.fromHtml(target));
							this.reportDetailList.addView(headLayout, LP_FW);
						}
					}
					// Each file map is copied key by key into a FileInfo before setFileRowView
					// renders the list.
					List<Map<String,String>> file = resInfo.getList("REPORT_FILE_LIST");
					if(file != null && file.size() > 0){
						layoutFile.setVisibility(View.VISIBLE);
						for(int i = 0;i < file.size() ; i++){
							FileInfo fileInfo = new FileInfo();
							fileInfo.setFileId(file.get(i).get("REPORT_FILE_ID"));
							fileInfo.setFileName(file.get(i).get("REPORT_FILE_TITLE"));
							fileInfo.setFileType(file.get(i).get("REPORT_FILE_TYPE"));
							fileInfo.setFileSize(file.get(i).get("REPORT_FILE_SIZE"));
							fileInfo.setaUrl(file.get(i).get("REPORT_FILE_URL"));
							fileList.add(fileInfo);
						}
					}
					if(fileList!=null && fileList.size() > 0) {
						setFileRowView(filesLayout, activity, fileList, 1);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			showToast(activity,"加载汇报详细信息失败！",Constants.TOAST_TYPE.ALERT,0);
		}
	}
	
	/**
	 * Runs only when the edit screen returns RESULT_OK with REPORT_ADD. Opened from home, the
	 * screen just closes. Otherwise it passes an updated list position back to its caller and then
	 * closes.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == RESULT_OK && requestCode == REPORT_ADD){
			if (bIfFromHome) {
				// 从未读里进来
			} else {
				// 从汇报界面进来
				reportType = getIntent().getStringExtra("reportType").toString();
				subType =  getIntent().getStringExtra("subType").toString();
				orignalType = data.getStringExtra("orignalType").toString();
				// saveState "0" maps to subType "00A"; any other value maps to "00B". listType is
				// always sent as "00A".
				if (data.getStringExtra("saveState").toString().equals("0")) {
					subType = "00A";
				} else {
					subType = "00B";
				}
				// This writes into the inherited intent field rather than a new Intent, and
				// putExtra replaces any extra with the same key.
				intent.putExtra("listType", "00A");
				intent.putExtra("reportType", reportType);
				intent.putExtra("subType", subType);
				intent.putExtra("orignalType", orignalType);
				setResult(RESULT_OK, intent);
			}
			finish();
		}
	}
	
	/**
	 * Sets up the top-right button from subType. "00A" and "00D" open the comment list. "00C"
	 * offers comment and audit in a popup, and "00B" offers edit and delete. Any other subType
	 * hides the button. It runs again after a successful audit or reject, with subType set to
	 * "00D".
	 */
	public void topLeftMenu(String pyUserId){
		if (subType.equals("00A") || subType.equals("00D")) {
			if (subType.equals("00A")) {
				 setBtnRight(R.drawable.comment_list_normal);
				 commonTopOptBtn.setOnTouchListener(new OnTouchListener() {
					
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						// Action 0 is ACTION_DOWN and 1 is ACTION_UP, so the comment list opens on
						// press-down and the icon is restored on release. Returning false leaves
						// the event unconsumed.
						if (event.getAction() == 0 ) {
							if (mPopupWindow != null) {
								mPopupWindow.dismiss();
							}
							setBtnRight(R.drawable.comment_list_pressed);
							intent = new Intent(activity, ReportCommentListActivity.class);
							bundle = new Bundle();
							bundle.putString("reportId", reportId);
							bundle.putString("listType", listType);
							bundle.putString("subType", subType);
							bundle.putString("reportType", reportType);
							bundle.putString("orignalType", reportType);
							intent.putExtras(bundle);
							startActivity(intent);
							// This screen closes once the comment list has been started.
							finish();
						} else if (event.getAction() == 1) {
							setBtnRight(R.drawable.comment_list_normal);
						}
						return false;
					}
				});
				
			} else {
				 setBtnRight(R.drawable.comment_list_normal);
				 // When this screen changes from "00C" to "00D" after an audit, the popup click
				 // listener set earlier is still attached. Clearing it stops a tap from opening
				 // the old menu as well as the comment list.
				 commonTopOptBtn.setOnClickListener(null);
				 commonTopOptBtn.setOnTouchListener(new OnTouchListener() {
					
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if (event.getAction() == 0 ) {
							if (mPopupWindow != null) {
								mPopupWindow.dismiss();
							}
							setBtnRight(R.drawable.comment_list_pressed);
							intent = new Intent(activity, ReportCommentListActivity.class);
							bundle = new Bundle();
							bundle.putString("reportId", reportId);
							bundle.putString("listType", listType);
							bundle.putString("subType", subType);
							bundle.putString("reportType", reportType);
							bundle.putString("orignalType", reportType);
							intent.putExtras(bundle);
							startActivity(intent);
							finish();
						} else if (event.getAction() == 1) {
							setBtnRight(R.drawable.comment_list_normal);
						}
						return false;
					}
				});
			}
			
		} else if (subType.equals("00C") || subType.equals("00B")) {
			// A new popup is built on every call. Passing true makes it focusable, so it takes
			// input while it is shown.
			mInflater = LayoutInflater.from(activity);
			mPopView = mInflater.inflate(R.layout.report_view_menu, null);
			mCanversLayout = (FrameLayout) findViewById(R.id.rl_canvers);
			mPopupWindow = new PopupWindow(mPopView,LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT,true);
			setBtnRight(R.drawable.skin_conversation_title_right_btn);
			// On dismiss, the overlay is hidden and the menu icon restored, whichever way the
			// popup was closed.
			mPopupWindow.setOnDismissListener(new OnDismissListener() {
				
				@Override
				public void onDismiss() {
					mCanversLayout.setVisibility(View.GONE);
					setBtnRight(R.drawable.skin_conversation_title_right_btn);
				}
			});
			commonTopOptBtn.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					setPopWindow(mPopupWindow, commonTopOptBtn);
					// Below API 11 the overlay colour is set in code before it is shown; on later
					// versions it is only made visible.
					if(Build.VERSION.SDK_INT < 11)
					{
						mCanversLayout.setBackgroundColor(getResources().getColor(R.color.common_zhezhao_color));
						mCanversLayout.setVisibility(View.VISIBLE);
					}else{
						mCanversLayout.setVisibility(View.VISIBLE);
					}
				}	
			});
			if (subType.equals("00C")) {
				// When the current SID is not a whole entry of the comma-separated PY_USER_ID
				// value, the audit icon is swapped and audit (below) runs
				// ReportExamineAsync directly instead of opening the pass/reject dialog.
				if (("," + mPyUserId + ",").indexOf("," + Cache.SID + ",") == -1) {
					mPopView.findViewById(R.id.notice_view_audit_img).setBackgroundResource(R.drawable.notice_audit_menu_img);
				}
				// "00C" hides edit and delete; the "00B" branch below hides audit and comment
				// instead.
				mPopView.findViewById(R.id.notice_view_edit).setVisibility(View.GONE);
				mPopView.findViewById(R.id.notice_view_del).setVisibility(View.GONE);
				/**
				 * 评论
				 */
				mPopView.findViewById(R.id.notice_view_comment).setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (mPopupWindow != null) {
							mPopupWindow.dismiss();
						}
						
						// Opening the comment list closes this screen, so the comment screen does
						// not return here.
						intent = new Intent(activity, ReportCommentListActivity.class);
						bundle = new Bundle();
						bundle.putString("reportId", reportId);
						bundle.putString("listType", listType);
						bundle.putString("subType", subType);
						bundle.putString("reportType", reportType);
						bundle.putString("orignalType", reportType);
						intent.putExtras(bundle);
						startActivity(intent);
						finish();
					}
				});
				/**
				 * 审核
				 */
				mPopView.findViewById(R.id.notice_view_audit).setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if (mPopupWindow != null) {
							mPopupWindow.dismiss();
						}
						// The commas stop partial matches. With PY_USER_ID "12,34" and SID "3",
						// ",12,34," has no ",3,", giving -1, so the pass task runs at once. With
						// SID "34" the entry is found and the pass/reject dialog opens.
						if (("," + mPyUserId + ",").indexOf("," + Cache.SID + ",") == -1) {
							new ReportExamineAsync().execute("");
						} else {
							audit();
						}
					}
				});
				
			} else if (subType.equals("00B")) {
				mPopView.findViewById(R.id.notice_view_audit).setVisibility(View.GONE);
				mPopView.findViewById(R.id.notice_view_comment).setVisibility(View.GONE);
				/**
				 * 修改
				 */
				mPopView.findViewById(R.id.notice_view_edit).setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if (mPopupWindow != null) {
							mPopupWindow.dismiss();
						}
						// Started for a result; the outcome is handled in onActivityResult under
						// REPORT_ADD.
						intent = new Intent(ReportViewActivity.this, ReportAddActivity.class);
						intent.putExtra("reportId", reportId);
						intent.putExtra("reportType", reportType);
						intent.putExtra("subType", subType);
						intent.putExtra("orignalType", orignalType);
						startActivityForResult(intent, REPORT_ADD);
				
					}
				});
				/**
				 * 删除
				 */
				mPopView.findViewById(R.id.notice_view_del).setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if (mPopupWindow != null) {
							mPopupWindow.dismiss();
						}
						// Deletion starts as soon as the item is tapped, with no confirmation
						// step.
						new ReportDeleteAsync().execute("");
					}
				});
			}
		} else {
			commonTopOptBtn.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Builds a pass/reject dialog by reusing the sign-edit layout with its text field and icon
	 * hidden. Submit, labelled "通过", runs ReportExamineAsync; the middle button, "不通过", runs
	 * ReportNotExamineAsync; cancel only closes the dialog. The click handlers read the dialog
	 * field when tapped, and it is assigned below before the dialog is shown.
	 */
	public void audit() {
		mInflater = LayoutInflater.from(activity);
		View view = null;
		view =mInflater.inflate(R.layout.mine_person_infor_modify_sign, null);
		TextView titleTV = (TextView) view.findViewById(R.id.alert_dialog_title_tv);
		titleTV.setText("审核");
		final EditText mUserSignET = (EditText) view.findViewById(R.id.mine_person_infor_modify_sign_et);
		mUserSignET.setVisibility(View.GONE);
		Button submitBtn = (Button) view.findViewById(R.id.mine_person_infor_modify_submit);
		submitBtn.setText("通过");
		Button cancelBtn = (Button) view.findViewById(R.id.mine_person_infor_modify_cancel);
		cancelBtn.setText("取消");
		Button middleBtn = (Button) view.findViewById(R.id.mine_person_infor_modify_middle);
		middleBtn.setVisibility(View.VISIBLE);
		middleBtn.setText("不通过");
		view.findViewById(R.id.alert_dialog_icon_iv).setVisibility(View.GONE);
		submitBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String signString = mUserSignET.getText().toString();
				new ReportExamineAsync().execute("");
				dialog.dismiss();
			}
		});
		middleBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String signString = mUserSignET.getText().toString();
				new ReportNotExamineAsync().execute("");
				dialog.dismiss();
			}
		});
		cancelBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		builder= new AlertDialog.Builder(activity);
		dialog = builder.create();
		// Zero padding on all sides, so the custom view fills the dialog frame.
		dialog.setView(view, 0, 0, 0, 0);
		dialog.show();
	}

	
	/**
	 * 详情界面
	 */
	private class ReportViewAsync extends AsyncTask<String, Integer, Boolean>{

		

		@Override
		protected void onPreExecute() {
			// The progress dialog is kept in the shared progressDialog field, which onPostExecute
			// dismisses in its finally block.
			progressDialog = CustomProgressDialog.show(activity, "", "正在加载数据,请稍候...", true);
		}

		@Override
		protected Boolean doInBackground(String... params) {
			// Cleared first, so that if the call throws, resInfo holds no older response from an
			// earlier task.
			resInfo = null;
			try {
				resInfo = reportClient.getReportView(reportId);
				// A success code of 0 is the only result counted as success; any other code keeps
				// the server's message in msg.
				if (resInfo != null && resInfo.getSuccess() == 0) {
					return true;
				} else {
					msg = resInfo.getMsg();
				}
			} catch (Exception e) {
				e.printStackTrace();
				msg = "汇报详细信息获取失败!";
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			try {
				if(result){
					updateViews();
				}else{
					// The toast text is chosen in order: msg, then resInfo's message, then a
					// default. The screen closes after any failure.
					if(StringHelper.isNotBlank(msg))
						showToast(activity,msg,Constants.TOAST_TYPE.ALERT,0);
					else if(resInfo != null && StringHelper.isNotBlank(resInfo.getMsg()))
						showToast(activity,resInfo.getMsg(),Constants.TOAST_TYPE.ALERT,2000);
					else
						showToast(activity,"获取汇报详细信息失败!",Constants.TOAST_TYPE.ALERT,0);
					finish();
				}
			} catch (Exception e) {
				e.printStackTrace();
				showToast(activity,"获取汇报详细信息失败!",Constants.TOAST_TYPE.ALERT,0);
				finish();
			}finally{
				if(progressDialog!=null){
					progressDialog.dismiss();
				}
			}
		}

	}
	
	/**
	 * 审核不通过
	 */
	private class ReportNotExamineAsync extends AsyncTask<String, Integer, Boolean>{

		@Override
		protected void onPreExecute() {
			progressDialog = CustomProgressDialog.show(activity, "", "正在审阅,请稍候...", true);
		}

		@Override
		protected Boolean doInBackground(String... params) {
			resInfo = null;
			try {
				// The reject request; its onPostExecute handles success the same way as the pass
				// task.
				resInfo = reportClient.notPass(reportId);
				if (resInfo != null && resInfo.getSuccess() == 0) {
					return true;
				} else {
					msg = resInfo.getMsg();
				}
			} catch (Exception e) {
				e.printStackTrace();
				msg = "汇报审阅失败";
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			try {
				 // On success, the caller is told to show listType "00B" / subType "00C". The
				 // unread count for "1900" is lowered by one and a refresh is broadcast. The
				 // screen stays open and rebuilds its menu as "00D", which leaves only the comment
				 // list.
				 if(result){
					 showToast(activity,"汇报审阅成功!",Constants.TOAST_TYPE.ALERT,0);
					 intent = new Intent();
					 intent.putExtra("listType", "00B");
					 intent.putExtra("subType", "00C");
					 intent.putExtra("reportType", reportType);
					 intent.putExtra("orignalType", orignalType);
					 setResult(RESULT_OK,intent);
					 // 更新未读消息数
					 refreshUnread("1900", -1);
					 sendBroadcast(new Intent("com.bribetor.nma.action.NOTIFY_REFRESH"));
					 subType = "00D";
					 topLeftMenu("");
				 } else {
					if (msg != null &&  !msg.equals("")) {
						showToast(activity,msg,Constants.TOAST_TYPE.ALERT,0);
					} else {
						showToast(activity,"汇报审阅失败!",Constants.TOAST_TYPE.ALERT,0);
					}
				 }
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				if(progressDialog!=null){
					progressDialog.dismiss();
				}
			}
		}
	}
	
	/**
	 * 汇报审阅
	 */
	private class ReportExamineAsync extends AsyncTask<String, Integer, Boolean>{

		@Override
		protected void onPreExecute() {
			progressDialog = CustomProgressDialog.show(activity, "", "正在审阅,请稍候...", true);
		}

		@Override
		protected Boolean doInBackground(String... params) {
			resInfo = null;
			try {
				// getNotExamineList is the request sent for a pass; the rest of the task mirrors
				// the reject task.
				resInfo = reportClient.getNotExamineList(reportId);
				if (resInfo != null && resInfo.getSuccess() == 0) {
					return true;
				} else {
					msg = resInfo.getMsg();
				}
			} catch (Exception e) {
				e.printStackTrace();
				msg = "汇报审阅失败";
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			try {
				 if(result){
					 showToast(activity,"汇报审阅成功!",Constants.TOAST_TYPE.ALERT,0);
					 intent = new Intent();
					 intent.putExtra("listType", "00B");
					 intent.putExtra("subType", "00C");
					 intent.putExtra("reportType", reportType);
					 intent.putExtra("orignalType", orignalType);
					 setResult(RESULT_OK,intent);
					 // 更新未读消息数  
					 refreshUnread("1900", -1);
					 sendBroadcast(new Intent("com.bribetor.nma.action.NOTIFY_REFRESH"));
					 // Setting "00D" before calling topLeftMenu changes the menu button so that it
					 // opens the comment list directly.
					 subType = "00D";
					 topLeftMenu("");
				 } else {
					if (msg != null &&  !msg.equals("")) {
						showToast(activity,msg,Constants.TOAST_TYPE.ALERT,0);
					} else {
						showToast(activity,"汇报审阅失败!",Constants.TOAST_TYPE.ALERT,0);
					}
				 }
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				if(progressDialog!=null){
					progressDialog.dismiss();
				}
			}
		}
		
	}
	
	
	/**
	 * 汇报删除
	 */
	
	private class ReportDeleteAsync extends AsyncTask<String, Integer, Boolean>{

		
		@Override
		protected void onPreExecute() {
			progressDialog = CustomProgressDialog.show(activity, "", "正在删除,请稍候...", true);
		}

		@Override
		protected Boolean doInBackground(String... params) {
			resInfo = null;
			try {
				resInfo = reportClient.delReport(reportId);
				if(resInfo != null && resInfo.getSuccess() == 0){
					return true;
				}else{
					msg = resInfo.getMsg();
				}
			} catch (Exception e) {
				e.printStackTrace();
				msg = "汇报删除失败";
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			try {
				// On success, a result for list "00A" is returned only when not opened from home.
				// A refresh is broadcast either way, then the screen closes.
				if(result){
					showToast(activity,"汇报删除成功!",Constants.TOAST_TYPE.INFO,0);
					if (!bIfFromHome) {
						intent = new Intent();
						intent.putExtra("listType", "00A");
						intent.putExtra("subType", subType);
						intent.putExtra("reportType", reportType);
						intent.putExtra("orignalType", orignalType);
						setResult(RESULT_OK,intent);
					}
					sendBroadcast(new Intent("com.bribetor.nma.action.NOTIFY_REFRESH"));
					finish();
				}else{
					if(msg != null && !msg.equals("")){
						showToast(activity,msg,Constants.TOAST_TYPE.ALERT,0);
					}else{
						showToast(activity,"汇报删除失败!",Constants.TOAST_TYPE.ALERT,0);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				if(progressDialog!=null){
					progressDialog.dismiss();
				}
			}
		}
		
	}
	
	/**
	 * Only the first back-key event (repeat count 0) is handled here and consumed; repeats and
	 * other keys go to the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0){
			back();
			return true;
		}else{
			return super.onKeyDown(keyCode, event);
		}
	}
	
	/**
	 * Posted to the handler, so it runs after the current event has been processed. When the
	 * screen was opened from home, MainActivity is started before this screen closes.
	 */
	private void back(){
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				if(bIfFromHome){
					Intent it = new Intent(ReportViewActivity.this,MainActivity.class);
					startActivity(it);
				}
				finish();
			}
		});
	}
	
	
}
