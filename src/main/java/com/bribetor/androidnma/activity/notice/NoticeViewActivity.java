/*
 * Shows one notice's detail and lets the user comment on it or audit it. onCreate checks the
 * intent extras and the login session, then binds the views in initView and starts NoticeViewAsy.
 * That task fetches the detail through NoticeClient, renders the HTML body in a WebView, lists
 * attachments, and finally calls topRightMenu, which builds the top-right button from the comment
 * and audit rights the response returned. Comments go through submitCommentAsync. Audits go from
 * the audit dialog through save or nOSave into SaveAsync. The tasks share the inherited resInfo
 * and progressDialog fields, so each task overwrites what the previous one left there.
 */
package com.bribetor.androidnma.activity.notice;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bribetor.androidnma.activity.BaseActivity;
import com.bribetor.androidnma.activity.MainActivity;
import com.bribetor.androidnma.activity.R;
import com.bribetor.androidnma.client.NoticeClient;
import com.bribetor.androidnma.domain.FileInfo;
import com.bribetor.androidnma.service.AppWidgetService;
import com.bribetor.components.CustomProgressDialog;
import com.bribetor.components.popmenu.PopMenu;
import com.bribetor.util.Cache;
import com.bribetor.util.Constants;
import com.bribetor.util.StringHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 功能说明：公告详细界面
 */
public class NoticeViewActivity extends BaseActivity{
	private TextView noticeTitle;
    private TextView noticeDate;
    private TextView noticeAuditTit;
    private TextView noticeAuditCon;
    private WebView noticeContent;
    private TextView noticeIssue;
    private TextView noticeRange;
    private ScrollView noticeLayout;
    private LinearLayout fileView;
    private LinearLayout fileContains;
    /**
     * Filled only by NoticeViewAsy from INFO_FILE_LIST; entries are appended and never removed
     * here.
     */
    private List<FileInfo> fileList = new ArrayList<FileInfo>();
    private String noticeId;
    private NoticeClient client;
    /**
     * Falls back to a default title in initView when the extra is blank.
     */
    private String titleName = "";
    private TextView clickTimes;
    /**
     * When true, back launches MainActivity instead of returning a result; the widget entry path
     * forces it to true.
     */
    private boolean bIfBackToMain;
    /**
     * Only when this is true is the "postion" extra read; otherwise postion stays -1.
     */
    private boolean bIfFromHome;        
	private String state="";
	private LinearLayout bottomLL;
	private EditText bottomEditText;
	private Button bottomButton;
	private boolean unReadFlag;// 是否未读标记
	private AlertDialog.Builder builder;
	private AlertDialog dialog;
	/**
	 * Read from AUDIT_RIGHT; topRightMenu offers auditing only for "1", and SaveAsync sets it to
	 * "0" after a successful audit so the menu is rebuilt without it.
	 */
	private String strAllAudit; // 是否为审核角色
	/**
	 * Read from ALLOW_COMMENT; "1" shows the comment bar and the comment menu entry.
	 */
	private String allowCommont;// 是否允许评论
	private String mAuditContent;// 审核意见
	/**
	 * "1" when set by save, "2" when set by nOSave; sent to submitAudit together with
	 * mAuditContent.
	 */
	private String mAuditState;// 审核状态
	/**
	 * Set only when submitting a comment throws; onPostExecute shows it in place of the generic
	 * failure text.
	 */
	private String msg;
	/**
	 * Notice body HTML after the style and image-path rewrites in NoticeViewAsy.
	 */
	String content;
	
	/**
	 * Menu entries rebuilt by each topRightMenu call; its size decides whether the button acts
	 * directly (1), opens a popup (2) or is hidden (0).
	 */
	private List ls=new ArrayList();
	private String mTypeId;
	/**
	 * Sent with the REFRESH_OFFICE_LIST broadcast; -1 unless the screen was opened from home with
	 * a position.
	 */
	private int postion=-1;
	private String count;
	/**
	 * Blank for the normal entry; any non-blank value takes the widget path, and "widget" also
	 * sends the user to MainActivity when loading fails.
	 */
	private String from;
	/**
	 * Handed back as "currentPos" in the result so the list screen can restore its position.
	 */
	private int mCurrentTypePos = 0;
	
	/**
	 * Two entry paths. The normal path needs a noticeId; when no session id is cached, it proceeds
	 * only if assignCacheData returns true. The widget path skips the noticeId check but requires
	 * an existing session.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Must run before setContentView, because Android rejects window features requested after
		// content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.nitice_view);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);   //始终隐藏软键盘
        // The inherited activity field is the context used by the toasts, dialogs and async tasks
        // below.
        activity = NoticeViewActivity.this;
        noticeId = getIntent().getStringExtra("noticeId");
        titleName = getIntent().getStringExtra("titleName");
        mTypeId = getIntent().getStringExtra("typeId");
        bIfBackToMain = getIntent().getBooleanExtra("bIfFromHome", false);
        bIfFromHome = getIntent().getBooleanExtra("bIfFromHome", false);
        mCurrentTypePos = getIntent().getIntExtra("currentPos", 0);//为了传递给通用列表界面定位
        if(bIfFromHome){
        	postion = getIntent().getIntExtra("postion", -1);
        }
        unReadFlag = getIntent().getBooleanExtra("unReadFlag", false);
        state = getIntent().getStringExtra("state");
        from = getIntent().getStringExtra("from");
        // Looked up before initView so topRightMenu can configure it once the detail is loaded.
        commonTopOptBtn = (Button) findViewById(R.id.common_top_panel_right_btn);
		
		if(StringHelper.isBlank(from)){
			if (noticeId == null || noticeId.equals("")) {
				showToast(activity, "参数传递错误!", Constants.TOAST_TYPE.ALERT, 0);
				finish();
				// Returning stops initView and the load from touching views on a finishing
				// activity.
				return;
			}

			if (StringHelper.isBlank(Cache.SESSION_ID)) {
				if (assignCacheData()) {
					initView();
					new NoticeViewAsy().execute("");
				} else {
					showToast(activity, "您还没有登录!", Constants.TOAST_TYPE.ALERT, 0);
					finish();
				}
			} else {
				initView();
				new NoticeViewAsy().execute("");
			}
		}else {// 从Widget快捷方式入口过来
			if (!StringHelper.isBlank(Cache.SESSION_ID)) {
				bIfBackToMain = true;// 返回键是否返回主页
				initView();
				new NoticeViewAsy().execute("");
			} else {
				showToast(activity, "您还没有登录!", Constants.TOAST_TYPE.ALERT, 0);
				finish();
			}
		
		}
		
	}
	
	/**
	 * Mirrors the top back button: either opens MainActivity, or returns RESULT_OK with currentPos
	 * to the caller.
	 */
	@Override
    public void onBackPressed() {
        if (bIfBackToMain) {
        	 if (bIfBackToMain) {
                 this.intent = new Intent(activity, MainActivity.class);
                 startActivity(this.intent);
                 finish();
             }else{
            	 finish();
        	} 
		}else{
            this.intent =new Intent();
            this.intent.putExtra("currentPos", mCurrentTypePos);//为了给通用列表界定位
            setResult(RESULT_OK, this.intent);
            finish();
        }
    }
	/**
	 * Must run before NoticeViewAsy, since its onPostExecute writes into every view bound here.
	 */
	private void initView() {
		
		if (StringHelper.isBlank(titleName)) {
			titleName = "公告详情";
		}
		initCommonTopBar(titleName);
		
    	noticeTitle = (TextView) findViewById(R.id.noitce_view_title);
    	noticeTitle.setMovementMethod(ScrollingMovementMethod.getInstance());// 使文本框可以滚动
    	noticeDate = (TextView) findViewById(R.id.notice_view_date_content);
    	noticeAuditTit = (TextView) findViewById(R.id.notice_view_audit_title);
    	noticeAuditCon = (TextView) findViewById(R.id.notice_view_audit_content);
        noticeContent = (WebView) findViewById(R.id.notice_view_content);
        // The notice body is HTML shown in this WebView, so scripts inside it are allowed to run.
        noticeContent.getSettings().setJavaScriptEnabled(true);  //支持JS
        noticeIssue = (TextView) findViewById(R.id.notice_view_issue_content);
        noticeRange = (TextView) findViewById(R.id.notice_view_range_content);
        fileView = (LinearLayout) findViewById(R.id.file_view);
        fileContains = (LinearLayout) findViewById(R.id.file_contains);
        clickTimes = (TextView) findViewById(R.id.notice_view_click_time);
        bottomLL = (LinearLayout) findViewById(R.id.nitice_view_bottom_ll);
        bottomEditText = (EditText) findViewById(R.id.nitice_view_bottom_edt);
        bottomButton = (Button) findViewById(R.id.nitice_view_bottom_btn);
        bottomButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// This local shadows the msg field; submitCommentAsync re-reads and trims the edit
				// text itself.
				String msg = bottomEditText.getText().toString().trim();
				if(StringHelper.isBlank(msg)){
					showToast(activity, "请输入评论内容!", Constants.TOAST_TYPE.ALERT, 0);
					return;
				}
				// Angle brackets are rejected and the first one is selected so the user can see
				// it; for "a<b" the selection covers index 1 to 2.
				if(msg.indexOf("<")>-1){
					showToast(activity, "请不要输入特殊字符!", Constants.TOAST_TYPE.ALERT, 0);
					bottomEditText.setSelection(msg.indexOf("<"), msg.indexOf("<")+1);
					return;
				}
				if(msg.indexOf(">")>-1){
					showToast(activity, "请不要输入特殊字符!", Constants.TOAST_TYPE.ALERT, 0);
					bottomEditText.setSelection(msg.indexOf(">"), msg.indexOf(">")+1);
					return;
				}
				// Submission starts only after the blank and bracket checks pass.
				new submitCommentAsync().execute("");
			}
		});
        
    	commonTopBackBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bIfBackToMain) {
                    intent = new Intent(activity, MainActivity.class);
                    startActivity(intent);
                } else {
                	intent = new Intent();
                    intent.putExtra("currentPos", mCurrentTypePos);//为了给通用列表界定位
                    setResult(RESULT_OK, intent);
                }
                finish();
            }
        });
	}
	/**
	 * 标题长度不一致样式变化
	 * @param content
	 */
	private void noticeTile(String content){
		// Titles longer than 30 characters get a fixed height of 100 pixels; titles of 30
		// characters or fewer keep the layout height.
		if(content.length()>30){
			noticeTitle.setHeight(100);
		}
	}
	/**
	 * These popup fields are created only when the menu has more than one entry.
	 */
	private PopupWindow mPopupWindow;
	private View mPopView;
	private FrameLayout mCanversLayout;
	private LayoutInflater mInflater;
	/**
	 * Rebuilds the menu from allowCommont and strAllAudit. It runs after the detail loads and
	 * again after a successful audit, so both fields must already hold the server's values.
	 */
	public void topRightMenu(){
		ls=new ArrayList();
		if(StringHelper.isNotBlank(allowCommont)&&allowCommont.equals("1")){
			ls.add(new PopMenu(2, "    评论", R.drawable.comment_list_pressed));
		}
		if(StringHelper.isNotBlank(strAllAudit)&&strAllAudit.equals("1")){
          ls.add(new PopMenu(3, "    审核", R.drawable.comment_list_pressed));
		}
		
		// With one entry, allowCommont is checked again to tell whether it is the comment entry or
		// the audit entry.
		if(ls.size()==1){
			if(StringHelper.isNotBlank(allowCommont)&&allowCommont.equals("1")){
				commonTopOptBtn.setBackgroundResource(R.drawable.comment_list_normal);
				commonTopOptBtn.setOnTouchListener(new OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						// Acts on ACTION_DOWN and swaps in the pressed image, restoring it on
						// ACTION_UP; returning false lets the button's own touch handling run too.
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							// Closes a popup that an earlier multi-entry build may have left open.
							if(mPopupWindow != null)
								mPopupWindow.dismiss();
							v.setBackgroundResource(R.drawable.comment_list_pressed);
							Intent intent = new Intent();
						    intent.setClass(activity, NoticeCommentListActivity.class);
						    intent.putExtra("noticeId", noticeId);
						    startActivity(intent);

						} else if (event.getAction() == MotionEvent.ACTION_UP) {
							v.setBackgroundResource(R.drawable.comment_list_normal);
						}
						return false;
					}
				});
			}else {
				commonTopOptBtn.setBackgroundResource(R.drawable.audit_top_normal);
				commonTopOptBtn.setOnTouchListener(new OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							v.setBackgroundResource(R.drawable.audit_top_pressed);
							// Opens the audit dialog as soon as the finger touches the button.
							audit();
						} else if (event.getAction() == MotionEvent.ACTION_UP) {
							v.setBackgroundResource(R.drawable.audit_top_normal);
						}
						return false;
					}
				});
			}
		}else if(ls.size()>1){
			// 初始化PopupWindow
            mInflater = LayoutInflater.from(activity);
            mPopView = mInflater.inflate(R.layout.notice_view_menu, null);
            mCanversLayout = (FrameLayout) findViewById(R.id.rl_canvers);

            // The final true makes the popup focusable.
            mPopupWindow = new PopupWindow(mPopView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
            setBtnRight(R.drawable.skin_conversation_title_right_btn);
    		// Every way of dismissing the popup hides the dim overlay and restores the button
    		// image.
    		mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
    			public void onDismiss() {
    				mCanversLayout.setVisibility(View.GONE);
    				setBtnRight(R.drawable.skin_conversation_title_right_btn);
    			}
    		});
    		commonTopOptBtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// On SDK versions below 11 the overlay gets its dim color set explicitly
					// before it is shown; newer versions only make it visible.
					setPopWindow(mPopupWindow, commonTopOptBtn);
					if (Build.VERSION.SDK_INT < 11 ){
						mCanversLayout.setBackgroundColor(getResources().getColor(R.color.common_zhezhao_color));
						mCanversLayout.setVisibility(View.VISIBLE);
					}else {
						mCanversLayout.setVisibility(View.VISIBLE);
					}
				}
			});
    		
            // Each popup item closes the popup and hides the overlay before it acts.
            mPopView.findViewById(R.id.notice_view_comment).setOnClickListener(new OnClickListener() {
    			
    			@Override
    			public void onClick(View v) {
    				mPopupWindow.dismiss();
    				mCanversLayout.setVisibility(View.GONE);
    				Intent intent = new Intent();
    				intent.setClass(activity, NoticeCommentListActivity.class);
    				intent.putExtra("noticeId", noticeId);
    				startActivity(intent);
    			}
    		});
            
    		mPopView.findViewById(R.id.notice_view_audit).setOnClickListener(new OnClickListener() {
    			@Override
    			public void onClick(View v) {
    				mPopupWindow.dismiss();
    				mCanversLayout.setVisibility(View.GONE);
    				
    				audit();
    			}
    		});
            
		}else {
			// Hides the button when the user has neither comment nor audit rights.
			commonTopOptBtn.setVisibility(View.GONE);
		}

	}
	/*提交审核意见*/
    private class SaveAsync extends AsyncTask<String,Integer,Boolean> {
        /**
         * progressDialog is a shared field, so any dialog still open is closed before a new one
         * replaces it.
         */
        @Override
        protected void onPreExecute() {
            if(progressDialog != null){progressDialog.dismiss();}
            progressDialog = CustomProgressDialog.show(activity, "", "正在保存意见，请稍候...",false);
        }

        @Override
        protected Boolean doInBackground(String... params) {
            NoticeClient client = null;
            try {
                client = new NoticeClient();
                // The server reply lands in the shared resInfo; a success code of 0 counts as
                // saved.
                resInfo = client.submitAudit(noticeId, mAuditContent,mAuditState);
                if (resInfo != null && resInfo.getSuccess() == 0) 
                {
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
                // A null resInfo tells onPostExecute that the call threw.
                resInfo = null;// 提示在onPostExecute(界面线程)中显示
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            try{
                // On success, the submitted opinion is shown in the audit section right away,
                // without reloading.
                if (result) 
                {
                	noticeAuditTit.setVisibility(View.VISIBLE);
					noticeAuditCon.setVisibility(View.VISIBLE);
					noticeAuditCon.setText(mAuditContent);
					
					// Otherwise the audit right is cleared and the menu rebuilt. The old click
					// listener is removed because the single-entry mode uses a touch listener, and
					// the popup listener would otherwise still fire; with comment and audit both
					// "1", ls goes from 2 entries to 1 and the button becomes a direct comment
					// button.
					if(ls.size()<2&&strAllAudit.equals("0")&&allowCommont.equals("0")){
						commonTopOptBtn.setVisibility(View.GONE);
					}else {
						strAllAudit = "0";
						commonTopOptBtn.setOnClickListener(null);
						topRightMenu();
					}
                	
                    
                    showToast(activity,"审核成功！",Constants.TOAST_TYPE.INFO, 0);
                } else if (resInfo == null) {
                    showToast(activity,"审核失败!",Constants.TOAST_TYPE.ALERT, 0);
                }
            }catch (Exception e){
            	e.printStackTrace();
                showToast(activity,"审核失败!",Constants.TOAST_TYPE.ALERT, 0);
            }
            finally{
                // Closing the dialog in finally covers success, failure and exception alike.
                if(progressDialog != null)
                    progressDialog.dismiss();
            }
            

        }
    }
	/**
	 * Approves the notice: empty input, checked without trimming, becomes the default approval
	 * text, and the state is "1".
	 */
	public void save(String mAuditContent2) {
		mAuditContent = mAuditContent2.equals("")?"审核通过！":mAuditContent2;
		mAuditState = "1";
		new SaveAsync().execute("");
		
	}
	/**
	 * Rejects the notice: empty input becomes the default rejection text, and the state is "2".
	 */
	public void nOSave(String mAuditContent2) {
		mAuditContent = mAuditContent2.equals("")?"审核不通过！":mAuditContent2;
		mAuditState = "2";
		new SaveAsync().execute("");
		
	}
	/**
	 * Reuses a sign-edit layout as the audit form, relabelling its buttons as pass, reject and
	 * cancel. The listeners read the dialog field only when clicked, so they can be attached
	 * before the dialog is created below.
	 */
	public void audit() {
		mInflater = LayoutInflater.from(activity);
        View view = mInflater.inflate(R.layout.mine_person_infor_modify_sign, null);
        TextView  view_title = (TextView) view.findViewById(R.id.alert_dialog_title_tv);
        view_title.setText("审核意见");
        final EditText mUserSignET = (EditText) view.findViewById(R.id.mine_person_infor_modify_sign_et);
        mUserSignET.setHint("");
        
        Button mUserDoneBtn = (Button) view.findViewById(R.id.mine_person_infor_modify_submit);
        mUserDoneBtn.setText("通过");
        Button mUserCancelBtn = (Button) view.findViewById(R.id.mine_person_infor_modify_cancel);
        mUserCancelBtn.setText("取消");
        Button mUserNODoneBtn = (Button) view.findViewById(R.id.mine_person_infor_modify_middle);
        mUserNODoneBtn.setVisibility(View.VISIBLE);
        mUserNODoneBtn.setText("不通过");
        
		mUserDoneBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String mAuditContent2 = mUserSignET.getText().toString();
				save(mAuditContent2);
				// SaveAsync is already started, so closing the dialog does not cancel the save.
				dialog.dismiss();
			}
		});
		mUserNODoneBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String mAuditContent2 = mUserSignET.getText().toString();
				nOSave(mAuditContent2);
				dialog.dismiss();
			}
		});
		mUserCancelBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		builder = new AlertDialog.Builder(activity);
		dialog = builder.create();
		// Zero spacing lets the custom layout fill the dialog.
		dialog.setView(view, 0, 0, 0, 0);
		dialog.show();
	}
	/**
	 * Loads the notice detail and fills the screen, then notifies list screens, the widget service
	 * and the unread counters.
	 */
	private class NoticeViewAsy extends AsyncTask<String, Integer, Boolean> {

		@Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = CustomProgressDialog.show(activity, "", "正在获取公告详情,请稍候...");

        }
        @Override
        protected Boolean doInBackground(String... noticeIdString) {
            
            // Replaces the shared client field on every load.
            client = new NoticeClient();
            try {
                resInfo = client.noticeView(noticeId);
                // The refresh broadcast for an unread notice goes out before the reply is checked,
                // so it is sent even when the server reports failure.
                if (unReadFlag) {
                    sendBroadcast(new Intent("com.bribetor.nma.action.NOTIFY_REFRESH"));
                }else{
                	if(state!=null)
						if(state.equals("未读")){
						
						}
				}
                // Returns true whenever the call did not throw; onPostExecute uses getSuccess to
                // separate server failures.
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            try {
                if (result) {
                	// After any call that completed, list screens are told to refresh (with
                	// postion) and the widget service is started.
                	Intent intent=new Intent("com.bribetor.REFRESH_OFFICE_LIST");
                	intent.putExtra("postion",postion);
                	sendBroadcast(intent);
                	startService(new Intent(getApplicationContext(), AppWidgetService.class));
                    if (unReadFlag) {
                        
                    	// A num of -1 lowers the unread count for this notice's type.
                    	Intent unreadIntent = new Intent("com.bribetor.REFRESH_TYPE_UNREAD");
                    	unreadIntent.putExtra("num", -1);
                    	unreadIntent.putExtra("typeId", mTypeId);
                    	sendBroadcast(unreadIntent);
                    	
                    }
                    //加载详情
                    if (resInfo != null && resInfo.getSuccess() == 0) {
                        noticeTitle.setText(resInfo.getString("BULLETIN_TITLE"));
                        noticeDate.setText(resInfo.getString("SEND_TIME"));
                        String strState = resInfo.getString("AUDIT_STATE");
                        allowCommont = resInfo.getString("ALLOW_COMMENT");
                        strAllAudit = resInfo.getString("AUDIT_RIGHT");
                
						content = resInfo.getString("BULLENIN_CONTENT");
						
						// replaceAll takes a regex; both the double-quoted and single-quoted forms
						// of a 0px line height become 20px.
						content = content.replaceAll("style=\"line-height: 0px;\"",
								"style=\"line-height: 20px;\"");
						content = content.replaceAll("style='line-height: 0px;'",
								"style='line-height: 20px;'");
		
						// Relative image paths starting with "../../" get the OA base URL in
						// front; for example src="../../a.png" becomes src="<base>/../../a.png",
						// because the escaped dots in the replacement come out as plain dots.
						content = content.replaceAll("src=\"\\.\\./\\.\\./", "src=\""
								+ getOaUrl() + "/\\.\\./\\.\\./");
	
						// Prepends CSS that draws collapsed 2px borders on tables and cells.
						content = "<style type=text/css> table{ border-collapse:collapse;}   th, td{   border: 2px solid ;} </style>"
								+ content;
						// Loaded with no base URL, which is why image paths were made absolute
						// above.
						noticeContent.loadDataWithBaseURL(null, content,
								"text/html", "UTF-8", null);
						noticeContent.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
						noticeContent.setVisibility(View.VISIBLE);
                        noticeIssue.setText(resInfo.getString("SEND_PERSON"));
                        noticeRange.setText(resInfo.getString("SCOPE_STATE"));
                        clickTimes.setText(resInfo.getString("CLICK_NUM"));
                        // Each attachment row becomes a FileInfo appended to fileList.
                        List<Map<String, String>> list = resInfo.getList("INFO_FILE_LIST");
                        if(list!=null&&list.size()>0){
                        	for (int i = 0; i < list.size(); i++) {
        						FileInfo loaderFileInfo = new FileInfo();
        						loaderFileInfo.setFileId(list.get(i).get("INFO_FILE_ID"));
        						loaderFileInfo.setFileName(list.get(i).get("INFO_FILE_TITLE"));
        						loaderFileInfo.setFileType(list.get(i).get("INFO_FILE_TITLE"));
        						loaderFileInfo.setFileSize(list.get(i).get("INFO_FILE_SIZE"));
        						loaderFileInfo.setaUrl(list.get(i).get("INFO_FILE_URL"));
        						fileList.add(loaderFileInfo);
        					}
                        }
                          //设置附件
                        if(fileList != null && fileList.size() > 0){
                            fileView.setVisibility(View.VISIBLE);
                            
                            //设置附件列表
                            setFileRowView(fileContains,activity,fileList,1);
                        }
                        // A non-empty AUDIT_STATE reveals the audit section and shows that value.
                        if (strState != null && !strState.equals("")) {
                            noticeAuditTit.setVisibility(View.VISIBLE);
							noticeAuditCon.setVisibility(View.VISIBLE);
							noticeAuditCon.setText(resInfo.getString("AUDIT_STATE"));
                        }
                        // The comment input bar is shown only when comments are allowed.
                        if (StringHelper.isNotBlank(allowCommont) && allowCommont.equals("1")) {
							bottomLL.setVisibility(View.VISIBLE);
						}else{
							bottomLL.setVisibility(View.GONE);
						}
                    } else {
                        // Only the text after the first colon is kept; for example "E01:not found"
                        // becomes "not found".
                        String msg = resInfo != null ? resInfo.getMsg() : "获取公告详情失败！";
						if (msg.contains(":")) {
							msg = msg.substring(msg.indexOf(":") + 1,msg.length());
						}
                        showToast(activity, msg, Constants.TOAST_TYPE.ALERT, 0);
                    }
                    // Runs on both the success and server-failure branches; on a failed first load
                    // both rights are still null, so the button is hidden.
                    topRightMenu();

                } else {
                	showToast(activity, "获取公告详情失败！", Constants.TOAST_TYPE.ALERT, 0);
                	// For the widget entry, a failed load also opens MainActivity; this screen
                	// itself is not finished here.
                	if(StringHelper.isNotBlank(from)&&from.equals("widget")){
						startActivity(new Intent(NoticeViewActivity.this, MainActivity.class));// 启动主页面
					}
                 }
            } catch(Exception e) {
            	// An exception while filling the screen gets the same widget fallback as a failed
            	// load.
            	if(StringHelper.isNotBlank(from)&&from.equals("widget")){
					startActivity(new Intent(NoticeViewActivity.this, MainActivity.class));// 启动主页面
				}
                e.printStackTrace();
            }
            finally {
                if(progressDialog != null){
                    progressDialog.dismiss();
                }
            }
               
        }

    }
	/**
	 * Posts the typed comment and disables the send button until the request ends, which blocks
	 * double submission.
	 */
	class submitCommentAsync extends AsyncTask<String, Integer, Boolean> {
		@Override
        protected void onPreExecute() {
			bottomButton.setEnabled(false);
        }
        @Override
        protected Boolean doInBackground(String... noticeIdString) {
            
        	client = new NoticeClient();
            try {
                // The text is read and trimmed again here, so it matches what the click handler
                // validated.
                resInfo = client.addComment(noticeId, bottomEditText.getText().toString().trim());
                if (resInfo != null && resInfo.getSuccess() == 0) {
                	return true;
				}
            } catch (Exception e) {
                e.printStackTrace();
                // Only an exception sets msg; a server-reported failure falls back to the generic
                // text.
                msg = "提交评论失败!";
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            try {
                if (result) {
                    showToast(activity, "发表评论成功!", Constants.TOAST_TYPE.INFO, 0);
                    // The input is cleared only after a successful post, so failed text can be
                    // resent.
                    bottomEditText.setText("");
                } else {
                	if(StringHelper.isNotBlank(msg)){
                		showToast(activity, msg, Constants.TOAST_TYPE.ALERT, 0);
                	}else{
                		showToast(activity, "提交评论失败!", Constants.TOAST_TYPE.ALERT, 0);
                	}
                }
            } catch(Exception e) {
                showToast(activity, "提交评论失败!", Constants.TOAST_TYPE.ALERT, 0);
            }finally{
            	// Re-enabled in finally so the button works again after any outcome.
            	bottomButton.setEnabled(true);
            }
               
        }

    }
}
