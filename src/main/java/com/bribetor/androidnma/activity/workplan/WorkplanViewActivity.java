/*
 * Shows one work plan and the actions its state allows. onCreate checks the launch extras. init
 * binds the views and starts WorkplanViewAsync. Its onPostExecute calls updateViews, which fills
 * the screen from the response and then calls topRightMenu to attach the top-right action. Each
 * action runs as its own AsyncTask. The tasks share the resInfo, msg, progressDialog and intent
 * fields, and judge success by getSuccess() == 0. Cancel, audit and delete pass the list and type
 * values back through setResult and send the NOTIFY_REFRESH broadcast before finishing, except
 * that cancel and delete skip setResult when the screen was opened from home.
 */
package com.bribetor.androidnma.activity.workplan;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bribetor.androidnma.activity.BaseActivity;
import com.bribetor.androidnma.activity.MainActivity;
import com.bribetor.androidnma.activity.R;
import com.bribetor.androidnma.client.WorkplanClient;
import com.bribetor.androidnma.domain.FileInfo;
import com.bribetor.components.AlertDialog;
import com.bribetor.components.CustomProgressDialog;
import com.bribetor.util.Constants;
import com.bribetor.util.StringHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Uses members it does not declare here: activity, bundle, intent, resInfo, progressDialog,
 * handler, the top-bar buttons, the LP_FW layout params, and helpers such as showToast,
 * setBtnRight, setPopWindow, setFileRowView, getOaUrl and refreshUnread.
 */
public class WorkplanViewActivity extends BaseActivity
{
    private TextView workplanTitle;
    private TextView createInfo; 

    private TextView displayTime;

    /**
     * These three views are filled only when subType is 00E, inside notWriteLL.
     */
    private TextView unfinisherTextView;
    private TextView finisherTextView;
    private TextView deadTimeTextView;
    
    /**
     * pyUser and copyUser show the PY_USER and COPY_USER strings from the response as they are.
     */
    private TextView pyUser;
    private TextView copyUser;
    /**
     * The audited and unaudited rows start hidden and are made visible only for subType 00A.
     */
    private TextView mAuditedTV;
    private TextView mUnAuditedTV;
    private LinearLayout mAuditedLL;
    private LinearLayout mUnAuditedLL;

    /**
     * Reassigned for every inflated detail row, so after updateViews these point at the last row
     * added.
     */
    private TextView planDetail;
    private TextView planTarget;

    /**
     * Read from the launch extras. subType picks the load endpoint, which layout part is shown,
     * and which top-right action is attached; onActivityResult can overwrite it.
     */
    private String planType;
    private String subType;
    private String workplanId;
    /**
     * Set by a background task when it fails: to a fixed text in a catch block, or to the server
     * message in the audit and delete tasks. onPostExecute shows it before any other text.
     */
    private String msg;
    private String orignalType;
    
    /**
     * Shows PLAN_CONTENT as HTML; it is hidden when that content is blank.
     */
    private WebView workplanContent;
    private TextView workplanViewState;

 
    
    // 选项菜单页面
    private LayoutInflater mInflater;
    /**
     * mPopView, mPopupWindow and mCanversLayout are created only in the popup branches of
     * topRightMenu and stay null otherwise.
     */
    private View mPopView;
    private PopupWindow mPopupWindow;
    private LinearLayout layoutFile;
    private LinearLayout filesLayout;
    private LinearLayout workplanDetailList;

    /**
     * updateViews appends every PLAN_FILE_LIST entry here before the rows are drawn into
     * filesLayout.
     */
    private List<FileInfo> fileList = new ArrayList<FileInfo>();

    private FrameLayout mCanversLayout;

    private Button btnReply;
    private Button btnEdit;
    private Button btnAddReport;
    private Button btnDelete;
    private Button btnExamine;
    private LinearLayout bottomLL;
    private LinearLayout otherLL;
    private LinearLayout notWriteLL;
    
    /**
     * Makes the network calls; it is used only from doInBackground, off the UI thread.
     */
    private WorkplanClient workplanClient = new WorkplanClient();
    
    private List<Map<String, String>> planDetailList = new ArrayList<Map<String, String>>();

    /**
     * Request code for the edit screen launched from the 00B popup; onActivityResult acts only on
     * this code.
     */
    private int WORKPLAN_ADD = 1009;
    /**
     * Overwritten from the editor's result and sent back unchanged by CancelPlanAsync.
     */
    private String saveState = "00A";

    private String mPyUserId = "";

    /**
     * Kept as a string. In the 00A case, any non-null value other than "false" turns on the popup
     * with the cancel entry.
     */
    private String mCancelRight = "false";

    /**
     * Second argument to getPlanView; the default applies only through the catch in onCreate.
     */
    private String inType = "00A";

    /**
     * When true, back() opens MainActivity before finishing, and cancel, delete and edit skip
     * setResult.
     */
    private boolean bIfFromHome;

    /**
     * Returned unchanged to the caller by CancelPlanAsync.
     */
    private String listType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView; requesting a window feature after the content is set
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.workplan_view);
        activity = this;
        // A missing extras bundle, an empty or absent workplanId, or a missing subType each end
        // the screen with the same toast. The return stops init from running.
        bundle = this.getIntent().getExtras();
        if(bundle == null) {
            showToast(activity, "未获取到计划详细信息!", Constants.TOAST_TYPE.INFO, 0);
            finish();
            return;
        } else {
            // bundle.get returns Object. A non-String value here throws ClassCastException, which
            // is not caught.
            workplanId = (String) bundle.get("workplanId");
            listType = (String) bundle.get("listType");
            subType = (String) bundle.get("subType");
            planType = (String) bundle.get("planType");
            orignalType = (String) bundle.get("orignalType");
            // The cast throws only when the extra holds a non-String value, and the catch then
            // sets 00A. A missing key yields null.
            try {
            	inType = (String) bundle.get("inType");
			} catch (Exception e) {
				inType = "00A";
			}
            bIfFromHome = getIntent().getBooleanExtra("bIfFromHome", false);
            // Later code calls subType.equals without null checks, so this guard keeps those calls
            // from throwing.
            if(workplanId == null || workplanId.equals(""))  {
                showToast(activity, "未获取到计划详细信息!", Constants.TOAST_TYPE.INFO, 0);
                finish();
                return;
            } else {
                if(subType == null || subType.equals("")) {
                    showToast(activity, "未获取到计划详细信息!", Constants.TOAST_TYPE.INFO, 0);
                    finish();
                    return;
                }
            }
        }
        
        initCommonTopBar("计划详情");
		
        // Reached only after all checks pass, so the background load never starts for an
        // incomplete request.
        init();
    }

    private void init() 
    {
        workplanTitle = (TextView) findViewById(R.id.workplan_title);
        createInfo = (TextView) findViewById(R.id.create_info);
        displayTime = (TextView) findViewById(R.id.display_time);

        pyUser = (TextView) findViewById(R.id.py_user);
        copyUser = (TextView) findViewById(R.id.copy_user);
        workplanContent = (WebView) findViewById(R.id.workplan_content);
        workplanViewState = (TextView) findViewById(R.id.workplan_view_state);
        workplanDetailList = (LinearLayout) findViewById(R.id.workplan_detail_list);
        layoutFile = (LinearLayout) findViewById(R.id.layout_file);
        filesLayout = (LinearLayout) findViewById(R.id.layout_file_list);

        otherLL = (LinearLayout) findViewById(R.id.workplan_view_other_ll);
        notWriteLL = (LinearLayout) findViewById(R.id.workplan_view_not_write_ll);
        deadTimeTextView = (TextView) findViewById(R.id.workplan_view_dead_time);
        finisherTextView = (TextView) findViewById(R.id.workplan_view_finisher);
        unfinisherTextView = (TextView) findViewById(R.id.workplan_view_unfinisher);

        // The on-screen back button and the hardware back key both go through back(), so the
        // MainActivity jump for home launches applies to both.
        commonTopBackBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                back();
            }
        });
        mAuditedTV = (TextView) findViewById(R.id.plan_view_audited);
        mUnAuditedTV = (TextView) findViewById(R.id.plan_view_unaudited);
        mAuditedLL = (LinearLayout) findViewById(R.id.plan_view_audited_ll);
        mUnAuditedLL = (LinearLayout) findViewById(R.id.plan_view_unaudited_ll);
        // Started only after every view is bound, because onPostExecute calls updateViews, which
        // writes to these fields. The "" argument is ignored by doInBackground.
        new WorkplanViewAsync().execute("");
    };

    /***
     * 页面主要更新的内容
     */
    private void updateViews()
    {
        // Any exception is printed and the rest of the rendering is skipped, so some views may
        // stay empty while the screen remains open.
        try
        {
            if(resInfo==null || resInfo.equals("")){
                return;
            }
            // For 00E only the not-written block is filled. topRightMenu is never called, so no
            // top-right action is attached.
            if(subType.equals("00E"))
            {
                notWriteLL.setVisibility(View.VISIBLE);
                deadTimeTextView.setText(resInfo.getString("SUB_TIME"));
                finisherTextView.setText(resInfo.getString("FINISH"));
                unfinisherTextView.setText(resInfo.getString("NOT_FINISH"));
            }else{
                otherLL.setVisibility(View.VISIBLE);
                workplanTitle.setText(resInfo.getString("PLAN_TITLE"));
                // Joins CREATER_NAME, two spaces and 于, then SUB_TIME and 提交 into one line.
                createInfo.setText(resInfo.getString("CREATER_NAME") + "  于" + resInfo.getString("SUB_TIME") + "提交");
                displayTime.setText(resInfo.getString("DISPLAY_TIME"));

                pyUser.setText(resInfo.getString("PY_USER"));
                copyUser.setText(resInfo.getString("COPY_USER"));
                // CANCLE_RIGHT is read for both 00A and 00C, but only the 00A branch of
                // topRightMenu reads mCancelRight.
                if (subType.equals("00A"))
                {
                    mAuditedLL.setVisibility(View.VISIBLE);
                    mUnAuditedLL.setVisibility(View.VISIBLE);
                    mAuditedTV.setText(resInfo.getString("AUDITED_USER"));
                    mUnAuditedTV.setText(resInfo.getString("UNAUDITED_USER"));
                    mCancelRight = resInfo.getString("CANCLE_RIGHT");
                }
                if (subType.equals("00C"))
                {
                    mCancelRight = resInfo.getString("CANCLE_RIGHT");
                }
                // Must run after mCancelRight is set above; called earlier, it would always see
                // the default "false" and never offer cancel.
                topRightMenu();

                String workplanConStr = resInfo.getString("PLAN_CONTENT");
                // Blank content hides the WebView instead of loading an empty page.
                if (StringHelper.isBlank(workplanConStr))
                {
                    workplanContent.setVisibility(View.GONE);
                } else
                {
                    // Adds a style block that collapses table borders. Removes whole anchor
                    // elements, including their text, whose href begins with ../meeting or
                    // ../task; the lazy .*? stops at the first closing quote and the first </a>.
                    // Then puts getOaUrl() + "/" before every "../../". For example,
                    // src='../../x.png' becomes src='<oaUrl>/../../x.png'. In the replacement
                    // string, \. stands for a literal dot.
                    workplanConStr = "<style type=text/css> table{ border-collapse:collapse;}   th, td{   border: 2px solid ;} </style>"+workplanConStr.replaceAll("<a href='../meeting.*?'>.*?</a>", "").replaceAll("<a href='../task.*?'>.*?</a>", "")
                            .replaceAll("\\.\\./\\.\\./", getOaUrl() + "/\\.\\./\\.\\./");
                    // With a null base URL, relative links cannot resolve, which is why the ../../
                    // paths were made absolute above.
                    workplanContent.loadDataWithBaseURL(null, workplanConStr, "text/html", "UTF-8", null);
                }
                
                // Non-empty list: hide the empty-state text and show the list. An empty or null
                // list does the reverse.
                planDetailList = resInfo.getList("PLAN_DETAIL_LIST");
                if(planDetailList!=null && !planDetailList.isEmpty())
                {
                	workplanViewState.setVisibility(View.GONE);
                	workplanDetailList.setVisibility(View.VISIBLE);
                	LinearLayout.LayoutParams lParams = null;
                    // The header row uses the same item layout as the data rows, with fixed
                    // labels.
                    View view = LayoutInflater.from(activity).inflate(R.layout.workplan_detail_list_item, null);
                    planDetail = (TextView) view.findViewById(R.id.plan_detail);
                    planTarget = (TextView) view.findViewById(R.id.plan_target);
 
                    planDetail.setText(Html.fromHtml("明细"));
                    planTarget.setText(Html.fromHtml("计划目标"));
                    workplanDetailList.addView(view, LP_FW);
                	
                    // The header is already added, so getChildCount() > 0 holds on every pass and
                    // a separator goes before each row. For two entries the children are header,
                    // line, row, line, row: five views.
                    for(int i = 0; i < planDetailList.size(); i++)
                    {
                        if (workplanDetailList.getChildCount() > 0)
                        {
                            View lineView = new View(this);
                            lineView.setBackgroundColor(this.getResources().getColor(R.color.listviewseperate));
                            // lParams points at the shared LP_FW_1_H object, so setMargins changes
                            // that object itself.
                            lParams = LP_FW_1_H;
                            lParams.setMargins(0, 0, 0, 0);
                            workplanDetailList.addView(lineView, lParams);
                        }
                    	View workplanDetailView = LayoutInflater.from(activity).inflate(R.layout.workplan_detail_list_item, null);
                    	planDetail = (TextView) workplanDetailView.findViewById(R.id.plan_detail); 
                        planTarget = (TextView) workplanDetailView.findViewById(R.id.plan_target);
                        // Each entry is a map read by the PLAN_DETAIL and PLAN_TARGET keys, and
                        // both values are parsed as HTML.
                        String planDetailStr = planDetailList.get(i).get("PLAN_DETAIL");
                        String planTargetStr = planDetailList.get(i).get("PLAN_TARGET");
                        planDetail.setText(Html.fromHtml(planDetailStr));
                        planTarget.setText(Html.fromHtml(planTargetStr));
                        workplanDetailList.addView(workplanDetailView, LP_FW);
                    }
                }else{
                	workplanViewState.setVisibility(View.VISIBLE);
                	workplanDetailList.setVisibility(View.GONE);
                }
    
                // Each file map becomes a FileInfo. The keys PLAN_FILE_ID, PLAN_FILE_TITLE,
                // PLAN_FILE_TYPE, PLAN_FILE_SIZE and PLAN_FILE_URL fill the id, name, type, size
                // and URL in that order.
                List<Map<String, String>> list = resInfo.getList("PLAN_FILE_LIST");
                if (list != null && list.size() > 0)
                {
                    layoutFile.setVisibility(View.VISIBLE);
    
                    // 组装到fileList中
                    for (int i = 0; i < list.size(); i++)
                    {
                        FileInfo fileInfo = new FileInfo();
                        fileInfo.setFileId(list.get(i).get("PLAN_FILE_ID"));
                        fileInfo.setFileName(list.get(i).get("PLAN_FILE_TITLE"));
                        fileInfo.setFileType(list.get(i).get("PLAN_FILE_TYPE"));
                        fileInfo.setFileSize(list.get(i).get("PLAN_FILE_SIZE"));
                        fileInfo.setaUrl(list.get(i).get("PLAN_FILE_URL"));
                        fileList.add(fileInfo);
                    }
    
                }
                // fileList is created at construction, so only its size decides whether file rows
                // are drawn.
                if (fileList != null && fileList.size() > 0)
                {
                    setFileRowView(filesLayout, activity, fileList, 1);
                }
            }

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Handles the return from the edit screen opened in the 00B branch of topRightMenu. Other
     * request codes and results other than RESULT_OK change nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK)
        {
            if (requestCode == WORKPLAN_ADD)
            {
                if (!bIfFromHome)
                {
                    // Calling toString on getStringExtra throws if the editor left any of these
                    // four extras out.
                    String note = data.getStringExtra("planType").toString();
                    planType = note;
                    note = data.getStringExtra("subType").toString();
                    subType = note;
                    note = data.getStringExtra("saveState").toString();
                    saveState = note;
                    note = data.getStringExtra("orignalType").toString();
                    orignalType = note;
                    // The new subType follows saveState alone: 00A stays 00A, and any other value
                    // becomes 00B. The editor's subType is therefore overwritten.
                    if (saveState.equals("00A"))
                    {
                        subType = "00A";
                    } else
                    {
                        subType = "00B";
                    }
    
                    // intent still holds the Intent built in the edit click handler, so the result
                    // reuses that object. Its workplanId extra is kept and the other extras are
                    // overwritten.
                    intent.putExtra("listType", "00A");
                    intent.putExtra("planType", planType);
                    intent.putExtra("subType", subType);
                    intent.putExtra("orignalType", orignalType);
                    setResult(RESULT_OK, intent);
                }
                // Runs after every successful edit, whatever the home flag, so the caller reloads
                // rather than this screen.
                finish();
            }
        }
    };

    /**
     * 设置顶部右边按钮选项菜单
     */
    public void topRightMenu()
    {
        // Menu rules. "00A" with cancel right opens a popup with "generate report" and "cancel".
        // "00A" without it generates the report directly. "00C" audits directly. "00B" opens a
        // popup with "edit" and "delete". Any other type (the audited "00D") opens the comment list.
        if (subType.equals("00A") || subType.equals("00C"))
        {
            // Each branch puts a listener on commonTopOptBtn. Popup branches use click listeners;
            // direct actions use touch listeners.
            if (subType.equals("00A"))
            {
                if (mCancelRight != null && !mCancelRight.equals("false"))
                {
                    mInflater = LayoutInflater.from(activity);
                    mPopView = mInflater.inflate(R.layout.workplan_view_menu_cancel, null);
                    mCanversLayout = (FrameLayout) findViewById(R.id.rl_canvers);
                    // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height. The final true
                    // makes the popup focusable.
                    mPopupWindow = new PopupWindow(mPopView, -1, -2, true);
                    setBtnRight(R.drawable.skin_conversation_title_right_btn);
                    // 关闭popupWindow事件
                    mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener()
                    {
                        // Closing the popup by any path hides the overlay and restores the normal
                        // button icon.
                        public void onDismiss()
                        {
                            mCanversLayout.setVisibility(View.GONE);
                            setBtnRight(R.drawable.skin_conversation_title_right_btn);
                        }
                    });

                    commonTopOptBtn.setOnClickListener(new View.OnClickListener()
                    {

                        @Override
                        public void onClick(View v)
                        {
                            // Hands the popup and the anchor button to setPopWindow, then shows
                            // the overlay. Before Honeycomb the overlay colour is also set from
                            // code.
                            setPopWindow(mPopupWindow, commonTopOptBtn);
                            // 显示遮罩层
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
                            {
                                mCanversLayout.setBackgroundColor(getResources().getColor(R.color.common_zhezhao_color));
                                mCanversLayout.setVisibility(View.VISIBLE);
                            } else
                            {
                                mCanversLayout.setVisibility(View.VISIBLE);
                            }
                        }
                    });

                    // 生成汇报项下面的点击事件
                    mPopView.findViewById(R.id.notice_view_edit).setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            if (mPopupWindow != null)
                            {
                                mPopupWindow.dismiss();
                            }
                            // The popup is dismissed first, so its dismiss listener resets the
                            // overlay before the task's progress dialog appears.
                            new CreateReportAsync().execute("");
                        }
                    });
                    // 撤销项下面的点击事件
                    mPopView.findViewById(R.id.notice_view_del).setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            if (mPopupWindow != null)
                            {
                                mPopupWindow.dismiss();
                            }
                            new CancelPlanAsync().execute("");

                        }
                    });
                } else
                {
                    setBtnRight(R.drawable.report_add_normal);
                    commonTopOptBtn.setOnTouchListener(new View.OnTouchListener()
                    {
                        @Override
                        public boolean onTouch(View v, MotionEvent event)
                        {
                            // The action fires on ACTION_DOWN, and ACTION_UP only swaps the icon
                            // back. Returning false does not consume the event.
                            if (event.getAction() == MotionEvent.ACTION_DOWN)
                            {
                                // mPopupWindow is built only in the popup branches, so here it is
                                // normally null and the check avoids calling dismiss on null.
                                if (mPopupWindow != null)
                                {
                                    mPopupWindow.dismiss();
                                }
                                setBtnRight(R.drawable.report_add_pressed);
                                new CreateReportAsync().execute("");
                            } else if (event.getAction() == MotionEvent.ACTION_UP)
                            {
                                setBtnRight(R.drawable.report_add_normal);
                            }
                            return false;
                        }
                    });
                }
            } else if (subType.equals("00C"))
            {
                setBtnRight(R.drawable.audit_normal);
                commonTopOptBtn.setOnTouchListener(new View.OnTouchListener()
                {
                    @Override
                    public boolean onTouch(View v, MotionEvent event)
                    {
                        if (event.getAction() == MotionEvent.ACTION_DOWN)
                        {
                            if (mPopupWindow != null)
                            {
                                mPopupWindow.dismiss();
                            }
                            setBtnRight(R.drawable.audit_pressed);
                            // Starts the audit on press. On success, WorkplanExamineAsync closes
                            // the screen.
                            new WorkplanExamineAsync().execute("");
                        } else if (event.getAction() == MotionEvent.ACTION_UP)
                        {
                            setBtnRight(R.drawable.audit_normal);
                        }
                        return false;
                    }
                });
            }
        } else if (subType.equals("00B"))
        {
            mInflater = LayoutInflater.from(activity);
            mPopView = mInflater.inflate(R.layout.workplan_view_menu, null);
            mCanversLayout = (FrameLayout) findViewById(R.id.rl_canvers);
            mPopupWindow = new PopupWindow(mPopView, -1, -2, true);
            setBtnRight(R.drawable.skin_conversation_title_right_btn);
            // 关闭popupWindow事件
            mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener()
            {
                public void onDismiss()
                {
                    mCanversLayout.setVisibility(View.GONE);
                    setBtnRight(R.drawable.skin_conversation_title_right_btn);
                }
            });

            commonTopOptBtn.setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                    setPopWindow(mPopupWindow, commonTopOptBtn);
                    // 显示遮罩层
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
                    {
                        mCanversLayout.setBackgroundColor(getResources().getColor(R.color.common_zhezhao_color));
                        mCanversLayout.setVisibility(View.VISIBLE);
                    } else
                    {
                        mCanversLayout.setVisibility(View.VISIBLE);
                    }
                }
            });

            // 编辑项下面的点击事件
            mPopView.findViewById(R.id.notice_view_edit).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (mPopupWindow != null)
                    {
                        mPopupWindow.dismiss();
                    }
                    // Stored in the intent field, which onActivityResult later reuses as the
                    // result Intent.
                    intent = new Intent(WorkplanViewActivity.this, WorkplanAddActivity.class);
                    intent.putExtra("workplanId", workplanId);
                    intent.putExtra("planType", planType);
                    intent.putExtra("subType", subType);
                    intent.putExtra("orignalType", orignalType);
                    startActivityForResult(intent, WORKPLAN_ADD);
                }
            });
            // 删除项下面的点击事件
            mPopView.findViewById(R.id.notice_view_del).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (mPopupWindow != null)
                    {
                        mPopupWindow.dismiss();
                    }

                    // Only the left 确定 button starts the delete; the right 取消 button just closes
                    // the dialog.
                    AlertDialog dialog = new AlertDialog(activity);
                    dialog.setTitle("提示").setMsg("确定要删除当前的计划吗？").setLeftBtnText("确定").setRightBtnText("取消").setLeftBtnListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            new WorkplanDeleteAsync().execute("");
                            dialog.dismiss();
                        }
                    }).setRightBtnListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            dialog.dismiss();
                        }
                    });
                }
            });
        } else
        {
            // Covers every subType not handled above, so a new type gets the comment-list button
            // unless a branch is added for it.
            setBtnRight(R.drawable.comment_list_normal);
            commonTopOptBtn.setOnTouchListener(new View.OnTouchListener()
            {
                @Override
                public boolean onTouch(View v, MotionEvent event)
                {
                    if (event.getAction() == MotionEvent.ACTION_DOWN)
                    {
                        setBtnRight(R.drawable.comment_list_pressed);
                        // The comment list gets the plan id under the key "id", not "workplanId".
                        intent = new Intent(activity, WorkplanCommentListActivity.class);
                        intent.putExtra("id", workplanId);
                        startActivity(intent);
                    } else if (event.getAction() == MotionEvent.ACTION_UP)
                    {
                        setBtnRight(R.drawable.comment_list_normal);
                    }
                    return false;
                }
            });
        }
    }
    
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event is taken (repeat count 0); it returns true so the default
		// finish does not also run. Held-key repeats go to super.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			back();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

    private void back()
    {
        // Posted to handler, so the exit runs after the current input event has finished being
        // handled.
        handler.post(new Runnable()
        {
            public void run()
            {
                if (bIfFromHome)
                {
                    // Opened before finish(), so a screen launched from home returns to
                    // MainActivity.
                    startActivity(new Intent(WorkplanViewActivity.this, MainActivity.class));
                }
                finish();
            }
        });
    }

    /***
     * 撤销计划
     */
    private class CancelPlanAsync extends AsyncTask<String, Integer, Boolean>
    {

        @Override
        protected void onPreExecute()
        {
            progressDialog = CustomProgressDialog.show(activity, "", "正在撤销,请稍候...", true);
        }

        @Override
        protected Boolean doInBackground(String... param)
        {
            // Cleared first, so a stale response from an earlier task cannot be read as this one's
            // result.
            resInfo = null;
            try
            {
                resInfo = workplanClient.cancelPlan(workplanId);
                if (resInfo != null && resInfo.getSuccess() == 0)
                {
                    return true;
                }
            } catch (Exception e)
            {
                e.printStackTrace();
                msg = "撤销失败!";
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result)
        {
            try
            {
                if (result)
                {
                    showToast(activity, "计划撤销成功！", Constants.TOAST_TYPE.INFO, 0);
                    if (!bIfFromHome)
                    {
                        intent = new Intent();
                        intent.putExtra("listType", listType);
                        intent.putExtra("subType", subType);
                        intent.putExtra("planType", planType);
                        intent.putExtra("saveState", saveState);
                        intent.putExtra("orignalType", orignalType);
                        setResult(RESULT_OK, intent);
                    }
                    // NOTIFY_REFRESH is sent for home launches too, so listeners reload even when
                    // no result is set.
                    sendBroadcast(new Intent("com.bribetor.nma.action.NOTIFY_REFRESH"));// 通知刷新
                    finish();
                } else
                {
                    // Failure text order: msg from an exception first, then the server's message,
                    // then a fixed text.
                    if (StringHelper.isNotBlank(msg))
                    {
                        showToast(activity, msg, Constants.TOAST_TYPE.INFO, 2000);
                    } else
                    {
                        if (resInfo != null && StringHelper.isNotBlank(resInfo.getMsg()))
                        {
                            showToast(activity, resInfo.getMsg(), Constants.TOAST_TYPE.INFO, 0);
                        } else
                        {
                            showToast(activity, "计划撤销失败!", Constants.TOAST_TYPE.INFO, 0);
                        }
                    }

                }
            } catch (Exception e)
            {
                e.printStackTrace();
                showToast(activity, "计划撤销失败!", Constants.TOAST_TYPE.INFO, 0);
            } finally
            {
                // progressDialog is shared by every task and dismissed in finally on each path,
                // including exceptions while handling the result.
                if (progressDialog != null)
                {
                    progressDialog.dismiss();
                }
            }
        }

    }

    /***
     * 生成汇报
     */
    private class CreateReportAsync extends AsyncTask<String, Integer, Boolean>
    {

        @Override
        protected void onPreExecute()
        {
            progressDialog = CustomProgressDialog.show(activity, "", "正在生成汇报,请稍候...", true);
        }

        @Override
        protected Boolean doInBackground(String... param)
        {
            resInfo = null;
            try
            {
                resInfo = workplanClient.createReport(workplanId);
                if (resInfo != null && resInfo.getSuccess() == 0)
                {
                    return true;
                }
            } catch (Exception e)
            {
                e.printStackTrace();
                msg = "生成汇报失败!";
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result)
        {
            try
            {
                if (result)
                {
                    showToast(activity, "汇报创建成功,请在汇报草稿箱中查看!", Constants.TOAST_TYPE.INFO, 0);
                } else
                {
                    if (StringHelper.isNotBlank(msg))
                    {
                        showToast(activity, msg, Constants.TOAST_TYPE.INFO, 2000);
                    } else
                    {
                        if (resInfo != null && StringHelper.isNotBlank(resInfo.getMsg()))
                        {
                            showToast(activity, resInfo.getMsg(), Constants.TOAST_TYPE.INFO, 0);
                        } else
                        {
                            showToast(activity, "生成汇报失败!", Constants.TOAST_TYPE.INFO, 0);
                        }
                    }

                }
            } catch (Exception e)
            {
                e.printStackTrace();
                showToast(activity, "生成汇报失败!", Constants.TOAST_TYPE.INFO, 0);
            } finally
            {
                if (progressDialog != null)
                {
                    progressDialog.dismiss();
                }
            }
        }

    }

    /**
     * Loads the plan. Success renders it through updateViews; any failure shows a message and
     * closes the screen, since there is nothing to show.
     */
    private class WorkplanViewAsync extends AsyncTask<String, Integer, Boolean>
    {
        @Override
        protected void onPreExecute()
        {
            progressDialog = CustomProgressDialog.show(activity, "", "正在加载数据,请稍候...", true);
        }

        @Override
        protected Boolean doInBackground(String... param)
        {
            resInfo = null;
            try
            {
                // 00E uses the not-written endpoint with only the id; every other subType uses
                // getPlanView with inType.
                if(subType.equals("00E")){
                	resInfo = workplanClient.getNotWritePlanView(workplanId);
                }
                else {
                	resInfo = workplanClient.getPlanView(workplanId, inType);
                }
                // A response counts as success only when it is non-null and getSuccess() returns
                // 0; any other code falls through to false.
                if (resInfo != null && resInfo.getSuccess() == 0)
                {
                    return true;
                }
            } catch (Exception e)
            {
                e.printStackTrace();
                msg = "数据加载失败!";
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result)
        {
            try
            {
                if (result)
                {
                    updateViews();
                } else
                {
                    if (StringHelper.isNotBlank(msg))
                    {
                        showToast(activity, msg, Constants.TOAST_TYPE.INFO, 0);
                    } else
                    {
                        if (resInfo != null && StringHelper.isNotBlank(resInfo.getMsg()))
                        {
                            showToast(activity, resInfo.getMsg(), Constants.TOAST_TYPE.INFO, 0);
                        } else
                        {
                            showToast(activity, "数据加载失败!", Constants.TOAST_TYPE.INFO, 0);
                        }
                    }
                    // Called on every failure path, so a failed load always closes the screen.
                    finish();
                }
            } catch (Exception e)
            {
                e.printStackTrace();
                showToast(activity, "数据加载失败!", Constants.TOAST_TYPE.INFO, 0);
                finish();
            } finally
            {
                if (progressDialog != null)
                {
                    progressDialog.dismiss();
                }
            }
        }
    }

    /***
     * 计划查看的审核功能
     */
    private class WorkplanExamineAsync extends AsyncTask<String, Integer, Boolean>
    {

        @Override
        protected void onPreExecute()
        {
            progressDialog = CustomProgressDialog.show(activity, "", "正在审核,请稍候...", true);
        }

        @Override
        protected Boolean doInBackground(String... param)
        {
            resInfo = null;
            try
            {
                resInfo = workplanClient.getExaminePlanView(workplanId);
                if (resInfo != null && resInfo.getSuccess() == 0)
                {
                    return true;
                } else
                {
                    // If the client returned null, getMsg throws here, and the catch then sets the
                    // fixed failure text.
                    msg = resInfo.getMsg();
                }
            } catch (Exception e)
            {
                msg = "计划审核失败";
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result)
        {
            try
            {
                if (result)
                {
                    showToast(activity, "计划审核成功!", Constants.TOAST_TYPE.INFO, 0);
                    intent = new Intent();
                    intent.putExtra("listType", "00B");
                    intent.putExtra("subType", "00C");
                    intent.putExtra("planType", planType);
                    intent.putExtra("saveState", "00C");
                    intent.putExtra("orignalType", orignalType);
                    setResult(RESULT_OK, intent);
                    refreshUnread("1800", -1);
                    sendBroadcast(new Intent("com.bribetor.nma.action.NOTIFY_REFRESH"));// 通知刷新
                    finish();
                } else
                {
                    // Only msg is checked here. The server message was already copied into msg in
                    // doInBackground, so no separate resInfo check is needed.
                    if (msg != null && !msg.equals(""))
                    {
                        showToast(activity, msg, Constants.TOAST_TYPE.INFO, 0);
                    } else
                    {
                        showToast(activity, "计划审核失败!", Constants.TOAST_TYPE.INFO, 0);
                    }
                }
            } catch (Exception e)
            {
                e.printStackTrace();
            } finally
            {
                if (progressDialog != null)
                {
                    progressDialog.dismiss();
                }
            }
        }

    }

    /***
     * 计划的删除功能
     */
    private class WorkplanDeleteAsync extends AsyncTask<String, Integer, Boolean>
    {
        @Override
        protected void onPreExecute()
        {
            progressDialog = CustomProgressDialog.show(activity, "", "正在删除,请稍候...", true);
        }

        @Override
        protected Boolean doInBackground(String... param)
        {
            resInfo = null;
            try
            {
                resInfo = workplanClient.delPlan(workplanId);
                if (resInfo != null && resInfo.getSuccess() == 0)
                {
                    return true;
                } else
                {
                    // As in the audit task, a null response makes getMsg throw, and the catch
                    // supplies the fixed text.
                    msg = resInfo.getMsg();
                }
            } catch (Exception e)
            {
                msg = "计划删除失败";
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result)
        {
            try
            {
                if (result)
                {
                    // Home launches skip setResult but still broadcast and finish, so back() is
                    // not used and MainActivity is not opened here.
                    if (!bIfFromHome)
                    {
                        intent = new Intent();
                        intent.putExtra("listType", "00A");
                        intent.putExtra("subType", "00B");
                        intent.putExtra("planType", planType);
                        intent.putExtra("saveState", "00B");
                        intent.putExtra("orignalType", orignalType);
                        setResult(RESULT_OK, intent);
                    }
                    sendBroadcast(new Intent("com.bribetor.nma.action.NOTIFY_REFRESH"));// 通知刷新
                    finish();
                } else
                {
                    if (msg != null && !msg.equals(""))
                    {
                        showToast(activity, msg, Constants.TOAST_TYPE.INFO, 0);
                    } else
                    {
                        showToast(activity, "计划删除失败!", Constants.TOAST_TYPE.INFO, 0);
                    }
                }
            } catch (Exception e)
            {
                e.printStackTrace();
            } finally
            {
                if (progressDialog != null)
                {
                    progressDialog.dismiss();
                }
            }
        }
    }
}
