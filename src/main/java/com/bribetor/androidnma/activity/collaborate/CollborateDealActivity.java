/*
 * Loads one collaboration work item from the server, builds its form from a JSON field list, and
 * lets the user attach or delete files, add sign opinions and handwritten signatures, then submit,
 * roll back or leave. onCreate checks the intent extras and starts DocDetailTask, which fills the
 * workflow fields. Its onPostExecute calls updateUI, which builds the widgets through initDocField
 * and setDynamicWidget and collects the value widgets in mWidgetList. A tap on confirm goes
 * through submit. That either runs DocDealTask(0) after a dialog or opens a selection screen,
 * whose result in onActivityResult runs DocDealTask(1). A successful submit adjusts the unread
 * counts in Cache and reopens the list screen. mFileList, mTempObjectIds, mDeleteFileList,
 * mSignImage and the workflow strings are shared by all these steps, so submit only works after
 * the detail has loaded.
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
import com.bribetor.androidnma.activity.MainActivity;
import com.bribetor.androidnma.activity.R;
import com.bribetor.androidnma.activity.doc.DocIdeaDialogActivity;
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
import com.bribetor.util.Constants;
import com.bribetor.util.FileHelper;
import com.bribetor.util.StringHelper;
import com.bribetor.util.TimeHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.codehaus.jackson.map.ObjectMapper;

/**
 * 协同列表详情应用活动类
 */

public class CollborateDealActivity extends BaseActivity {

    /**
     * Tag used for the Log calls that report failures to delete the handwritten-sign folder.
     */
    private static final String TAG = "com.bribetor.androidnma.activity";

    /**
     * Container for the dynamic field widgets, looked up in initDocField just before the fields
     * are added.
     */
    private LinearLayout mFieldsLayout;

    /**
     * Holds one row per attachment and is registered for the context menu, so performLongClick on
     * it opens either the rollback menu or the attach menu, depending on mIsBackDisplay.
     */
    private LinearLayout mFilesLayout;

    /**
     * These three views point to the most recently inflated attachment row and are overwritten by
     * each loadAttach call; each delete icon carries its own FileInfo in its tag.
     */
    private ImageView mFileIconImageView;

    private TextView mFileNameTv;

    private ImageView mFileDeleteBtn;

    private Button mTmpBtn;

    /**
     * Set from DOCUMENT_STATE in the detail response and passed to the flows screen.
     */
    private String mDocumentState;

    /**
     * Jackson mapper created in onCreate; it parses DOC_JSON and DOC_ACTIVITY and serializes the
     * sign list, the sign messages and the submitted field values.
     */
    private ObjectMapper op;

    /**
     * Raw DOC_DETAIL map from the server. updateUI reads IS_ROLL_BACK from it directly, and a
     * successful submit replaces it.
     */
    private Map mDocDetail;

    /**
     * Server client for the detail, submitDirect and submitSelect calls; created only when the
     * required extras are present.
     */
    private CollborateClient mClient;

    /**
     * Compared with "true" in updateUI: when it matches, attachments are shown as deletable rows
     * through loadAttach; otherwise they go through setFileRowView.
     */
    private String mStartState;

    /**
     * JSON text of a list of step maps. It is read from DOC_ACTIVITY, replaced by the selection
     * screen's result or rebuilt by getDocActivity, sent by submitSelect, and parsed after a
     * successful submit to find the next handlers.
     */
    private String mDocActivity;

    // 用户
    private List<Map<String, String>> mSnameList;

    // 字段值
    private List<Map<String, String>> ls;

    // 上下文菜单类型：回退选择或添加附件
    private int mIsBackDisplay;

    /**
     * From the bIfFromHome extra (default false). When true, finishing goes back to MainActivity,
     * and no result is set and no list screen is refreshed.
     */
    private boolean mBIfFromHome;

    // ----以下变量是从上级页面传递过来的参数----//

    private String mTaskId;// 任务ID

    /**
     * Taken from the extra but overwritten with DOC_ID once the detail loads; later calls use the
     * server value.
     */
    private String mDocId;// 文档ID

    private String mDocTitleInfo;// 文档标题

    /**
     * Key into Cache.COL_MAP for the per-kind pending count. It is also passed to the submit calls
     * and to the list screens as DOCUMENT_TEM_TYPE.
     */
    private String mCollborateKind;// 协同种类

    private String mDocType;// 文档类型

    /**
     * Shown as the page title and passed on to the rollback and list screens.
     */
    private String mTemName;// 公文类型名称

    // ----以下变量是从详情中获取,是BPM工作流的流程决定----//

    private String mIsDoing;// 文档正在被办理，即被锁定

    /**
     * Holds the text "true" or "false". When it is "true", the confirm button opens the rollback
     * menu instead of submitting. The menu choice or a cancelled selection screen can change it,
     * and its value is sent with the submit.
     */
    private String mIsBeBack;// 是否为回退状态，如果为true则代表是回退，由回退按钮触发过来，false为继续，由打开可签批按钮触发过来

    /**
     * Becomes true when DOC_MODIFY has entries, and stays null until DocDetailTask succeeds.
     * submit and getDealMessage unbox it, so both rely on the detail having loaded.
     */
    private Boolean mIsSign;// 是否签批意见

    /**
     * Must be non-null when submit runs; the text "true" makes getSubmitType choose the
     * selection-screen path.
     */
    private String mIsSelect;// 是否可选择

    /**
     * Sent unchanged with both submit variants.
     */
    private String mIsEmptyParti;// 是否可空参选

    /**
     * Passed to the selection screen as splitType.
     */
    private String mSplitType;// 拆分方式，流转方式

    /**
     * Stored from the detail, while updateUI reads IS_ROLL_BACK from mDocDetail itself to decide
     * whether the rollback button shows.
     */
    private String mIsRollBack;// 回退是否可按照流程步骤进行回退

    /**
     * Passed unchanged, together with mWoId, to submitDirect and submitSelect.
     */
    private String mTemplateId;// 模板ID

    private String mWoId;

    /**
     * Sent to the flows, rollback and selection screens and with each submit.
     */
    private String mWorkflowId;

    private String mTaskName;

    /**
     * Copy of IS_BEBACK taken at load time and passed to the selection screen, so later changes to
     * mIsBeBack do not alter it.
     */
    private String mChooseState;// 流转时按钮选择状态

    /**
     * Starts as "-1" and is replaced by IS_EXIST_DOC; if the server also returns "-1", updateUI
     * reports a missing record and finishes.
     */
    private String mIsExistDoc;// 判断页面传過來的记录是否存在

    /**
     * Request codes for startActivityForResult. REQUEST_CODE_ROLLBACK and REQUEST_CODE_FILE are
     * also stored in mIsBackDisplay to choose which context menu to build.
     */
    private static final int REQUEST_CODE_SIGN = 1001;

    private static final int REQUEST_CODE_SEL_USER = 1002;

    private static final int REQUEST_CODE_SEL_CONTACT = 1003;

    private static final int REQUEST_CODE_ROLLBACK = 1004;

    private static final int REQUEST_CODE_FILE = 1005;

    private TextView mCollTopTitleView;

    private String mFormId;

    // -------控件类型常量-------//
    public final String WIDGET_TYPE_TITLE = "title";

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
     * A field of this type controls the attach button instead of adding a widget.
     */
    public final String FILE = "file";

    public final int DATE_TYPE_DATE = 0;

    public final int DATE_TYPE_TIME = 1;

    // -------------------//

    private List<View> mWidgetList = new ArrayList<View>();

    /**
     * Path returned by the sign screen in its "path" extra.
     */
    private String mFilePath;

    /**
     * Map from a signature name to its Base64 content, taken from the sign screen's result or
     * rebuilt from the sign folder in submit.
     */
    private Map<String, String> mSignImageMap;

    /**
     * Signatures joined as "(name):data" pieces separated by "#" with newlines removed, e.g.
     * {p1:"QUJD"} becomes "(p1):QUJD". A non-empty value also makes leave() ask before deleting
     * the sign folder.
     */
    private String mSignImage;

    /**
     * JSON array of the sign messages with non-empty content, built by getDealMessage just before
     * submitting.
     */
    private String mDealMessage;

    private StringBuffer mSignImageBuffer = new StringBuffer();

    /**
     * Field ID to the date text a picker opens with. It is seeded from the field value or the
     * current time, and updated by each pick.
     */
    private HashMap<String, String> mDateMap = new HashMap<String, String>();

    private int mButtonNum = 0;

    /**
     * Defaults to "0" when the detail has no RELATION_STATE, and is passed to the selection
     * screen.
     */
    private String mRelationState = "0";

    /**
     * STEP_ID from the detail, sent with each submit.
     */
    private String mStepId;
    /**
     * Set to "GONE" by a FILE field whose value is neither MODIFY nor READONLY. updateUI runs
     * initDocField before it handles the attachments, so this flag is set before it is checked.
     */
    private String mFileRowViewVisible = "";

    /**
     * Attachments removed on screen. They are deleted on the server only when DocDealTask runs, so
     * leaving without submitting keeps them there.
     */
    private List<FileInfo> mDeleteFileList = new ArrayList<FileInfo>();   //存放删除的附件信息

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature has to be requested before setContentView, or Android rejects it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.app_collborate_deal);
        activity = this;
        // 获取传送的数据
        mTaskId = getIntent().getStringExtra("taskId");
        mDocId = getIntent().getStringExtra("docId");
        mDocTitleInfo = getIntent().getStringExtra("docTitle");
        mCollborateKind = getIntent().getStringExtra("docKind");
        mDocType = getIntent().getStringExtra("docType");
        mTemName = getIntent().getStringExtra("TEM_TYPE_NAME");
        mBIfFromHome = getIntent().getBooleanExtra("bIfFromHome", false);
        // Marks the record as missing until the detail response supplies IS_EXIST_DOC.
        mIsExistDoc = "-1";
        // Task ID, doc ID and kind are all required; without any of them the screen shows a toast
        // and closes without loading.
        if (!StringHelper.isBlank(mTaskId) && !StringHelper.isBlank(mDocId) && !StringHelper.isBlank(mCollborateKind)) {
            op = new ObjectMapper();
            mClient = new CollborateClient();
            mHasSign = false;

            // 初始化对象
            activity = this;
            // Clears the static contact selections and sign messages left by earlier screens, so
            // they cannot leak into getDocActivity or getDealMessage for this item.
            Cache.conUnitSel.clear();
            if (CollborateSignActivity.mSignList != null)
                CollborateSignActivity.mSignList.clear();
            // 初始化布局
            initLayout();
            // 初始化按钮
            initPopMenuBtn();
            // 异步获取详情
            DocDetailTask task = new DocDetailTask();
            // The string argument is not read by doInBackground; the task uses the activity's
            // fields.
            task.execute("");
        } else {
            showToast(activity, "参数传递错误!", Constants.TOAST_TYPE.ALERT, 0);
            finish();
        }

        Button btnBack = (Button) findViewById(R.id.ivback);
        // The back button shares leave() with the system back key, so both show the same prompts.
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                leave();
            }
        });

    }

    @Override
    public void onBackPressed() {
        // Routing the back key through leave() keeps uploads from this session from being left
        // behind without a prompt.
        leave();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void leave() {

        String info = "";
        // The loop overwrites info on each pass, so only the text of the last EditText in
        // mWidgetList decides whether the form counts as edited.
        for (View view : mWidgetList) {
            Map<String, String> map = new HashMap<String, String>();
            if (view instanceof EditText) {
                info = ((EditText) view).getText().toString();
            }
        }
        // A prompt appears when that text is non-empty or any attachment exists, and mFileList
        // counts server attachments too. With neither, a handwritten signature triggers the second
        // prompt, and otherwise the screen just closes.
        if (!("".equals(info) && mFileList.size() <= 0)) {
            // 填写了信息或有附件时，提示是否离开
            final AlertDialog dialog = new AlertDialog(this);
            dialog.setTitle("提示").setIcon(R.drawable.common_tips)
                    .setMsg("您确定要离开编辑页面吗?").setLeftBtnText("确定")
                    .setRightBtnText("取消")
                    .setLeftBtnListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            // Deletes the attachments uploaded during this visit on the server
                            // before closing, so abandoned uploads are not kept.
                            deleteFileInfo(mTempObjectIds);
                            finish();
                        }
                    }).setRightBtnListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        } else if (!TextUtils.isEmpty(mSignImage)) {
            // 有签批手写时，提示是否要删除手写签批
            final AlertDialog dialog = new AlertDialog(this);
            dialog.setTitle("提示").setIcon(R.drawable.common_tips)
                    .setMsg("您确定要删除手写签批吗?").setLeftBtnText("确定")
                    .setRightBtnText("取消")
                    .setLeftBtnListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            try {
                                // Removes the whole FileHelper.SIGN_PATH folder, not just this
                                // item's subfolder. A failure is logged and the screen still
                                // closes.
                                File file = new File(FileHelper.SIGN_PATH);
                                if (file.exists()) {
                                    FileHelper.deleteDir(file);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                Log.d(TAG, "审批手写签批文件夹删除失败！");
                            }
                            dialog.dismiss();
                            deleteFileInfo(mTempObjectIds);
                            finish();
                        }
                    }).setRightBtnListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        } else {
            // Nothing was entered, so the screen closes at once after removing this visit's
            // uploads.
            deleteFileInfo(mTempObjectIds);
            finish();
        }
    }

    /**
     * 删除临时附件信息
     *
     * @param mTempObjectIds
     */
    private void deleteFileInfo(String mTempObjectIds) {
        // Exceptions are swallowed, so a failed delete never stops the screen from closing.
        try {
            if (mTempObjectIds.length() > 0 && !"".equals(mTempObjectIds)) {
                // The IDs are stored with a trailing comma, e.g. "a,b,". Java's split drops the
                // trailing empty piece, so this yields ["a","b"] and two delete calls.
                String arr[] = mTempObjectIds.split(",");
                for (int i = 0; i < arr.length; i++) {
                    FileClient client = new FileClient();
                    client.deleteFile(arr[i], "1");// 删除附件
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化布局
     */
    private void initLayout() {
        ((TextView) findViewById(R.id.common_top_panel_middle_tv))
                .setText(mTemName);
        // 初始化附件容器
        mFilesLayout = (LinearLayout) findViewById(R.id.layout_file_list);
        // 协同主题栏标题

        mCollTopTitleView = (TextView) findViewById(R.id.tvtitle);
        // 设置附件容器菜单
        registerForContextMenu(mFilesLayout);
    }

    /**
     * 数据加载完毕，刷新界面
     */
    private void updateUI() {
        // An empty detail map means nothing usable came back, so the screen closes before any
        // widget is built.
        if (mDocDetail.isEmpty()) {
            showToast(activity, "获取内容出错！", Constants.TOAST_TYPE.ALERT, 0);
            finish();
            return;
        }
        // IS_EXIST_DOC equal to "-1" means the server has no such record.
        if ("-1".equals(mIsExistDoc)) {
            showToast(activity, "记录不存在！", Constants.TOAST_TYPE.ALERT, 0);
            finish();
            return;
        }
        // 更新状态
        initDocField();
        // 设置协同主题栏标题
        mCollTopTitleView.setText(mDocTitleInfo);
        // 添加文档附件
        List<FileInfo> list = mFileList;
        // The list holds the DOC_FILE entries parsed in DocDetailTask, so it is filled before
        // updateUI runs.
        if (list != null && list.size() > 0) {
            // In this mode the file type is taken from the name, e.g. "report.pdf" gives ".pdf". A
            // name without a dot makes substring throw, which ends in onPostExecute's catch, a
            // toast and finish.
            if ("true".equals(mStartState)) {
                for (FileInfo mFileInfo : mFileList) {
                    mFileInfo.setFileType(mFileInfo.getFileName().substring(
                            mFileInfo.getFileName().lastIndexOf("."),
                            mFileInfo.getFileName().length()));
                    loadAttach(mFileInfo);
                }
            } else {
                // Read-only rows go through the inherited setFileRowView. The FILE field's flag
                // then decides whether the container stays visible.
                setFileRowView(mFilesLayout, this, mFileList, 1);
                if (mFileRowViewVisible.equals("GONE")) {
                    mFilesLayout.setVisibility(View.GONE);
                } else {
                    mFilesLayout.setVisibility(View.VISIBLE);
                }
            }
        }

        // IS_ROLL_BACK must be present in the detail; the value "1" shows the rollback button and
        // anything else hides it.
        boolean isRollBack = mDocDetail.get("IS_ROLL_BACK").equals("1");
        findViewById(R.id.btn_rollback).setVisibility(
                isRollBack ? View.VISIBLE : View.GONE);
        // Without opinion entries there is nothing to sign, so the sign button is hidden.
        if (mSignList == null || mSignList.size() == 0) {
            findViewById(R.id.btn_sign).setVisibility(View.GONE);
        }

        mRightLinearLayout = (LinearLayout) findViewById(R.id.app_doc_right_popupwindow_ll);
        mTopbarLinearLayout = (LinearLayout) findViewById(R.id.layout_toolbar);

        // The show animation moves the toolbar up from one own-height below into place, and the
        // hide animation moves it back down; each lasts 400 ms.
        showaction = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        showaction.setDuration(400);
        hideaction = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 1.0f);
        hideaction.setDuration(400);

        // Starts true because the toolbar is visible at first; each tap on the right bar flips it
        // and plays the matching animation.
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
     * Created in updateUI and used only by the toggle listener set up there.
     */
    Animation showaction;
    Animation hideaction;
    Boolean menushowed;
    private LinearLayout mRightLinearLayout;
    private LinearLayout mTopbarLinearLayout;

    /**
     * 初始化文档内容
     */
    private void initDocField() {
        // Fields are added here, after the detail has loaded, so the layout matches the server's
        // field list.
        mFieldsLayout = (LinearLayout) findViewById(R.id.layout_doc);
        try {
            // LP_FW is shared layout params, so these 10-unit margins also apply to every
            // attachment row added later with it.
            LP_FW.topMargin = 10;
            LP_FW.bottomMargin = 10;
            // One call per field in server order. The whole loop sits in one try, so an exception
            // in any field stops the fields after it.
            for (Map<String, String> field : mFieldList) {
                setDynamicWidget(field, this, mFieldsLayout);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 按钮点击事件
     */
    public void forClick(View view) {
        switch (view.getId()) {
            case R.id.btn_option:
                viewOptions();
                break;
            case R.id.btn_flows:
                viewFlows();
                break;
            case R.id.btn_ok:
                // In rollback state the confirm button opens the rollback context menu instead of
                // submitting. mIsBackDisplay must be set before performLongClick, since
                // onCreateContextMenu reads it.
                if ("true".equals(mIsBeBack)) {
                    mIsBackDisplay = REQUEST_CODE_ROLLBACK;
                    mFilesLayout.performLongClick();
                } else {
                    // 提交时判断是否已签批
                    submit();
                }
                break;
            case R.id.btn_sign:
                signOption(false);
                break;
            case R.id.btn_attach:
                // Choosing the attach menu works the same way: the mode is set first, then the
                // long click opens the menu.
                mIsBackDisplay = REQUEST_CODE_FILE;
                mFilesLayout.performLongClick();
                break;
            case R.id.btn_rollback:
                rollBack();
                break;
            default:
                break;
        }
    }

    private void viewOptions() {
        // Opens the opinions screen with the doc ID, doc type and the VIEW_HAND_WEB value from the
        // detail.
        intent = new Intent(this, CollborateOptionActivity.class);
        intent.putExtra("docId", mDocId);
        intent.putExtra("docType", mDocType);
        intent.putExtra("handWriteWeb", mHandWriteWeb);
        startActivity(intent);
    }

    private void viewFlows() {
        // Opens the flow history screen for this workflow.
        intent = new Intent(this, CollborateFlowsActivity.class);
        intent.putExtra("workflowId", mWorkflowId);
        intent.putExtra("documentState", mDocumentState);

        startActivity(intent);
    }

    /**
     * 签批处理
     */
    private void signOption(boolean opinionState) {
        try {
            intent = new Intent(this, CollborateSignActivity.class);
            // The opinion list is sent as JSON text. Any exception is swallowed, so the sign
            // screen then just does not open.
            String signList = op.writeValueAsString(mSignList);
            intent.putExtra("signList", signList);
            intent.putExtra("bundle", bundle);
            intent.putExtra("docId", mDocId);
            intent.putExtra("taskId", mTaskId);

            // The result is handled under REQUEST_CODE_SIGN in onActivityResult, which continues
            // with rollback or submit.
            startActivityForResult(intent, REQUEST_CODE_SIGN);
        } catch (Exception e) {
        }
    }

    private void rollBack() {
        // Opens the rollback screen; a RESULT_OK reply lowers the counts and closes this screen in
        // onActivityResult.
        intent = new Intent(this, CollborateRollbackActivity.class);
        intent.putExtra("docId", mDocId);
        intent.putExtra("taskId", mTaskId);
        intent.putExtra("workflowId", mWorkflowId);
        intent.putExtra("docTitle", mDocTitleInfo);
        intent.putExtra("temName", mTemName);
        intent.putExtra("collborateKind", mCollborateKind);
        startActivityForResult(intent, REQUEST_CODE_ROLLBACK);
    }

    /**
     * 提交
     */
    private void submit() {

        // A fresh empty map is made on every call, so the signatures are rebuilt from the files in
        // this task's sign folder each time.
        mSignImageMap = new HashMap<String, String>();
        if (mSignImageMap.size() != 0) {
            mHasSign = true;
        } else {
            // 签批路径中有文件，则需要对文件进行base64编码，作为参数传递到手写签批平台
            try {
                // Folder layout: external storage, then nmafiles/sign/<taskId>/.
                String path = Environment.getExternalStorageDirectory()
                        + File.separator + "nmafiles"
                        + File.separator + "sign"
                        + File.separator + mTaskId + File.separator;
                File file = new File(path);
                // listFiles returns null when the folder does not exist. The loop then throws, the
                // empty catch swallows it, and the map stays empty.
                File[] files = file.listFiles();
                for (File signFile : files) {
                    // The key is the file name up to its first dot, so "p1.png" gives "p1"; the
                    // value is the file's Base64 content.
                    mSignImageMap.put(signFile.getName().substring(0,
                            signFile.getName().indexOf(".")), FileHelper
                            .encodeBase64File(signFile));
                }

            } catch (Exception e) {
            }
            if (mSignImageMap.size() > 0) {
                Set<Map.Entry<String, String>> signSet = mSignImageMap.entrySet();
                mSignImageBuffer = new StringBuffer();

                for (Map.Entry<String, String> entry : signSet) {
                    mSignImageBuffer.append("(" + entry.getKey() + ")");
                    mSignImageBuffer.append(":");
                    mSignImageBuffer.append(entry.getValue());
                    mSignImageBuffer.append("#");
                }
                mSignImage = mSignImageBuffer.toString();
                // Drops the final "#" and strips newlines, which Base64 encoders may add for line
                // wrapping, e.g. "(p1):QUJD#" becomes "(p1):QUJD".
                mSignImage = mSignImage.substring(0, mSignImage.length() - 1)
                        .replaceAll("\n", "");
                mHasSign = true;
            }
        }
        // When opinions are required and no signature exists, the sign screen opens. Its OK result
        // calls submit again.
        if (mIsSign && !mHasSign) {
            showToast(activity, "请您先填写签批意见!", Constants.TOAST_TYPE.INFO, 0);
            signOption(true);
            return;
        }
        // 判断文档是否已被办理
        if (!StringHelper.isBlank(mIsDoing)) {
            showToast(activity, "用户" + mIsDoing + "正在办理该记录!", Constants.TOAST_TYPE.INFO, 0);
            return;
        }
        // 获取处理意见
        mDealMessage = getDealMessage();
        /* 首先判断是否拆分 */
        int submitType = getSubmitType();
        // Type 0 submits directly after a confirmation. Type 1 opens the step-and-user selection
        // screen, whose result starts DocDealTask(1).
        switch (submitType) {
            case 0:// 支路无拆分
                final AlertDialog dialog = new AlertDialog(this);
                dialog.setTitle("提示").setIcon(R.drawable.common_tips)
                        .setMsg("您确定要提交办理到下一环节吗？").setLeftBtnText("确定")
                        .setRightBtnText("取消")
                        .setLeftBtnListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                // Argument 0 makes DocDealTask call submitDirect instead of
                                // submitSelect.
                                new DocDealTask().execute(0);

                            }
                        }).setRightBtnListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                break;
            case 1:// 选择(走流程)
                // The selection screen gets the workflow state it needs. Its reply is handled
                // under REQUEST_CODE_SEL_USER: OK submits, -2 closes, and a cancel may update
                // mIsBeBack.
                intent = new Intent(this, CollborateDealSelectActivity.class);
                intent.putExtra("docId", mDocId);
                intent.putExtra("taskId", mTaskId);
                intent.putExtra("workflowId", mWorkflowId);
                intent.putExtra("isBack", mIsBeBack);
                intent.putExtra("splitType", mSplitType);
                intent.putExtra("chooseState", mChooseState);
                intent.putExtra("relationState", mRelationState);
                startActivityForResult(intent, REQUEST_CODE_SEL_USER);
                break;
            case 2:// 选择（不走流程）
                // This variant only passes a title; on OK, getDocActivity rebuilds mDocActivity
                // from the contacts cached in Cache before submitting.
                intent = new Intent(this, CollborateDealSelectActivity.class);
                intent.putExtra("title", "选择下一环节办理人");
                startActivityForResult(intent, REQUEST_CODE_SEL_CONTACT);
                break;
        }

    }

    /**
     * 根据后台接口返回的值判断是否为拆分状态
     *
     * @return
     */
    private int getSubmitType() {
        // mIsSelect must be non-null; the text "true" gives 1 and any other value gives 0.
        if (mIsSelect.equals("true")) {
            return 1;
        }
        return 0;
    }

    private String getDealMessage() {
        // Without required opinions an empty string is sent.
        if (mIsSign) {

            try {
                List<CollborateSignActivity.SignMsg> mSignRetList = new ArrayList<CollborateSignActivity.SignMsg>();
                // Reads the static message list filled by the sign screen and keeps only entries
                // whose msgContent is not blank.
                for (CollborateSignActivity.SignMsg msg : CollborateSignActivity.mSignList) {
                    if (!StringHelper.isBlank(msg.msgContent)) {
                        mSignRetList.add(msg);
                    }
                }
                // A JSON array, or "[]" when every message was blank; a serialization error gives
                // "".
                return op.writeValueAsString(mSignRetList);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("nma_log", "获取用户签批意见出错!");
                return "";
            }
        }
        return "";
    }

    /**
     * 选择流程时设置未知字段用于调用接口
     */
    private void getDocActivity() {
        try {
            // Parses mDocActivity as a list of maps and edits only its first entry; an empty or
            // null value throws and is logged, leaving mDocActivity unchanged.
            List<Map> ls = op.readValue(mDocActivity, List.class);
            Map newMap = ls.get(0);
            List<User> userList = new ArrayList<User>();

            // 所选择的用户
            if (!Cache.conUnitSel.isEmpty()) {
                // Unit selections are passed to getUserIdAndNameByDeptId per contact; only the
                // person selections below are added to userList here.
                for (Map.Entry<String, LinkedHashMap<String, Contact>> entry : Cache.conUnitSel
                        .entrySet()) {
                    String unitId = entry.getKey();
                    for (Map.Entry<String, Contact> e : entry.getValue()
                            .entrySet()) {
                        Contact con = e.getValue();
                        getUserIdAndNameByDeptId(unitId, con.getDeptCode());

                    }
                }
            }

            if (!Cache.conPersonSel.isEmpty()) {
                for (LinkedHashMap<String, Contact> map : Cache.conPersonSel
                        .values()) {
                    for (Map.Entry<String, Contact> entry : map.entrySet()) {
                        Contact contact = entry.getValue();
                        // For a selected person, the contact's dept ID and dept name are used as
                        // the user's ID and name.
                        String operId = contact.getDeptId();
                        String operName = contact.getDeptName();
                        userList.add(new User(operId, operName));
                    }
                }
            }

            // The first step's userList is replaced, and the list is cut down to that single step
            // before being written back as JSON.
            newMap.put("userList", userList);
            ls.clear();// 将之前的数据清除
            ls.add(newMap);
            mDocActivity = op.writeValueAsString(ls);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("nma_log", "getDocActivity 出错：" + e.getMessage());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        switch (requestCode) {
            // The sign screen's result: the returned map is joined into mSignImage in the same
            // "(name):data" format that submit builds.
            case REQUEST_CODE_SIGN:// 调用手写签批平台获取值后返回
                if (resultCode == RESULT_OK) {
                    Bundle bundle = intent.getExtras();
                    mFilePath = bundle.getString("path");
                    mSignImageMap = (Map<String, String>) bundle
                            .getSerializable("signImageMap");
                    if (mSignImageMap != null) {
                        Set<Map.Entry<String, String>> signSet = mSignImageMap
                                .entrySet();
                        mSignImageBuffer = new StringBuffer();
                        for (Map.Entry<String, String> entry : signSet) {
                            mSignImageBuffer.append("(" + entry.getKey()
                                    + ")");
                            mSignImageBuffer.append(":");
                            mSignImageBuffer.append(entry.getValue());
                            mSignImageBuffer.append("#");
                        }
                        mSignImage = mSignImageBuffer.toString();
                        mSignImage = mSignImage.substring(0,
                                mSignImage.length() - 1).replaceAll("\n",
                                "");
                    }

                    // Set even when no map came back, so reaching OK on the sign screen counts as
                    // signed.
                    mHasSign = true;// 判断是否手写签名的一个标志
                    // 回退状态时弹出回退选择菜单
                    if ("true".equals(mIsBeBack)) {
                        mIsBackDisplay = REQUEST_CODE_ROLLBACK;
                        mFilesLayout.performLongClick();
                    } else {
                        submit();
                    }

                }
                break;
            case REQUEST_CODE_SEL_USER:
                if (resultCode == RESULT_OK) {
                    // The selection screen returns the chosen steps and users as JSON, and
                    // argument 1 sends them through submitSelect.
                    mDocActivity = intent.getStringExtra("docActivity");
                    new DocDealTask().execute(1);
                } else if (resultCode == -2) {
                    if (!mBIfFromHome) {
                        setResult(RESULT_OK);
                    }
                    CollborateDealActivity.this.finish();
                }
                // 取消选择时更新回退状态
                if (resultCode == RESULT_CANCELED && intent != null) {
                    // A cancelled selection can still return a new back state, which the next
                    // submit uses.
                    mIsBeBack = intent.getStringExtra("chooseState");
                }
                break;
            case REQUEST_CODE_SEL_CONTACT:
                if (resultCode == RESULT_OK) {
                    // Rebuilds mDocActivity from the cached contacts before submitting with
                    // argument 1.
                    getDocActivity();
                    new DocDealTask().execute(1);
                }
                break;
            case REQUEST_CODE_ROLLBACK:
                if (resultCode == RESULT_OK) {
                    // After a rollback the item leaves the pending list, so the unread count drops
                    // by one.
                    refreshUnread("1600", -1);// 减少1个待办记录
                    if (Cache.COL_MAP.containsKey(mCollborateKind)) {
                        String countStr = Cache.COL_MAP.get(mCollborateKind).toString();
                        // Same clamp as after a submit: a stored "0" stays 0 rather than -1. The
                        // stored value must be numeric text.
                        int count = Integer.parseInt(countStr) - 1;
                        count = count >= 0 ? count : 0;
                        Cache.COL_MAP.put(mCollborateKind, count);
                    }
                    // Tells other screens to reload their counts.
                    sendBroadcast(new Intent("com.bribetor.nma.action.NOTIFY_REFRESH"));

                    // Outside the home flow, the old list screen is closed through its static
                    // reference and a fresh one opens on the sent-items type.
                    if (!mBIfFromHome) {
                        setResult(RESULT_OK);
                        if (CollborateListActivity.COL_LIST_ACTIVITY != null) {
                            CollborateListActivity.COL_LIST_ACTIVITY.finish();
                        }
                        CollborateListActivity.COL_LIST_ACTIVITY = null;
                        CollborateListActivity.B_IF_FRESH = true;
                        Intent listIntent = new Intent();
                        listIntent.putExtra("DOCUMENT_TEM_TYPE",
                                mCollborateKind);
                        listIntent.putExtra("TEM_TYPE_NAME",
                                mTemName);
                        listIntent.putExtra("DOC_TYPE",
                                Constants.DOC_TYPE_SENDED);

                        listIntent.setClass(activity,
                                CollborateListActivity.class);
                        activity.startActivity(listIntent);
                    }
                    CollborateDealActivity.this.finish();
                }
                break;
            case REQUEST_CODE_FILE:
                if (resultCode == RESULT_OK) {
                    // The last uploaded ID is kept for the submit calls. The new file is shown
                    // right away, and its ID is added to mTempObjectIds with a trailing comma so
                    // leave() can delete it if the user abandons the item.
                    mObjectId = intent.getStringExtra("objectId");
                    FileInfo fileInfo = (FileInfo) intent
                            .getSerializableExtra("fileInfo");
                    mFileList.add(fileInfo);
                    loadAttach(fileInfo);
                    mTempObjectIds += fileInfo.getFileId() + ",";
                }
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    private Drawable dateIcon;

    /**
     * Loads the icon once. Bounds are set because setCompoundDrawables draws a drawable only when
     * its bounds are set.
     */
    private Drawable getDateIcon() {
        if (dateIcon == null) {
            dateIcon = getResources().getDrawable(R.drawable.meeting_apply_date);
            dateIcon.setBounds(0, 0, dateIcon.getMinimumWidth(), dateIcon.getMinimumHeight());
        }
        return dateIcon;
    }

    /**
     * 初始化按钮
     */
    private void initPopMenuBtn() {

        // 处理意见
        mIdeaDispLayout = (LinearLayout) findViewById(R.id.btn_option);
        ImageView mOpenImage = (ImageView) findViewById(R.id.opt_image);

        // Tapping the opinions area opens the same screen as the option button.
        mIdeaDispLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                viewOptions();
            }
        });
    }

    private LinearLayout mIdeaDispLayout;

    private String mHandWriteWeb;

    private void handWriteIdea() {
        // Opens the handwriting dialog with the VIEW_HAND_WEB value from the detail.
        intent = new Intent(this, DocIdeaDialogActivity.class);
        intent.putExtra("handWriteWeb", mHandWriteWeb);
        startActivity(intent);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        // The menu depends on which button set mIsBackDisplay. The last item of each menu has no
        // handler and only closes the menu, and with neither mode set the menu stays empty.
        if (mIsBackDisplay == REQUEST_CODE_ROLLBACK) {
            menu.add(0, 1, 1, "按流程步骤");
            menu.add(0, 2, 2, "提交回退人");
            menu.add(0, 3, 3, "取消");
        } else if (mIsBackDisplay == REQUEST_CODE_FILE) {
            menu.add(0, 1, 1, "手机拍照");
            menu.add(0, 2, 1, "本机相册");
            menu.add(0, 3, 2, "选择本地文件");
            menu.add(0, 4, 3, "取消");
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {

        // Item 1 sets the back state to "false", meaning follow the workflow steps, and item 2
        // sets "true", meaning return to the person who rolled it back; both then run submit.
        if (mIsBackDisplay == REQUEST_CODE_ROLLBACK) {
            switch (item.getItemId()) {
                case 1:// 按流程步骤回退
                    mIsBeBack = "false";
                    this.submit();
                    break;
                case 2:// 提交回退人
                    mIsBeBack = "true";
                    this.submit();
                    break;
            }

        } else if (mIsBackDisplay == REQUEST_CODE_FILE) {
            // Camera, album and local file all open the upload screen; the item ID becomes
            // operType, and the doc ID is used as the owner.
            switch (item.getItemId()) {
                case 1:// 手机拍照
                case 2:// 本机相册
                case 3:// 选择本地文件
                    intent = new Intent(activity, FileUploadActivity.class);
                    intent.putExtra("operType", item.getItemId());
                    intent.putExtra("objectId", mDocId);
                    intent.putExtra("uploadType", 1);
                    startActivityForResult(intent, REQUEST_CODE_FILE);
                    break;
            }
        }
        return super.onContextItemSelected(item);
    }

    // 加载附件
    private void loadAttach(final FileInfo fileInfo) {

        // Each call inflates a new row, adds it to mFilesLayout and makes the container visible,
        // even if a FILE field had hidden it.
        LinearLayout fileView = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.app_list_item_file_edit, null);
        mFileIconImageView = (ImageView) fileView.findViewById(R.id.iv_icon);
        // The icon is chosen from the extension stored in the file type.
        int type = AndroidHelper.getTypePic(fileInfo.getFileType());
        mFileIconImageView.setBackgroundResource(type);

        mFileNameTv = (TextView) fileView.findViewById(R.id.tv_title);

        mFileDeleteBtn = (ImageView) fileView.findViewById(R.id.iv_delete);
        String fileName = fileInfo.getFileName() + "(" + fileInfo.getFileSize() + ")";
        // The label is "name(size)". It goes through Html.fromHtml, so markup in a file name is
        // rendered, not shown as text.
        mFileNameTv.setText(Html.fromHtml(fileName));
        // The tag lets confirmDelete find which file a delete icon belongs to.
        mFileDeleteBtn.setTag(fileInfo);
        mFileDeleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDelete(v);
            }
        });
        mFilesLayout.addView(fileView, LP_FW);
        mFilesLayout.setVisibility(View.VISIBLE);
    }

    // 删除附件确认
    private void confirmDelete(final View view) {
        // Reads the FileInfo stored on the tapped delete icon.
        final FileInfo file = (FileInfo) view.getTag();
        final AlertDialog dialog = new AlertDialog(this);
        dialog.setTitle("提示").setIcon(R.drawable.common_tips)
                .setMsg("您确定要删除该文件(" + file.getFileName().toString() + ")吗？")
                .setLeftBtnText("确定").setRightBtnText("取消")
                .setLeftBtnListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        try {
                            // The row disappears now, but the server delete waits in
                            // mDeleteFileList until the next successful DocDealTask run starts.
                            removeAttach(file, v);

                            mDeleteFileList.add(file);

                            showToast(activity, "附件删除成功",
                                    Constants.TOAST_TYPE.INFO, 0);
                        } catch (Exception e) {
                            e.printStackTrace();
                            showToast(activity,
                                    "附件删除失败" + e.getMessage(),
                                    Constants.TOAST_TYPE.ALERT, 0);
                        } finally {
                            dialog.dismiss();
                        }
                    }
                }).setRightBtnListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    // 删除附件
    private void removeAttach(final FileInfo file, View view) {
        try {
            if (mFileList != null) {
                if (mFileList.size() > 0) {
                    // Removes by List.remove, matching with FileInfo's equals.
                    mFileList.remove(file);
                }
            }
            if (mFileList != null) {
                int s = mFileList.size();
            }
            // Removes the delete icon's parent view, which is expected to be the inflated row
            // itself.
            mFilesLayout.removeView((View) view.getParent());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void setDynamicWidget(Map<String, String> fieldMap, final Context context,
                          LinearLayout parentLayout) {
        // Each field map supplies ID, NAME, VALUE, RIGHT and TYPE. RIGHT and TYPE must be non-null
        // because equals is called on them.
        final String fieldId = fieldMap.get("ID");
        String fieldName = fieldMap.get("NAME");
        String fieldValue = fieldMap.get("VALUE");
        String fieldRight = fieldMap.get("RIGHT");
        String fieldType = fieldMap.get("TYPE");

        // READONLY disables the value widget and HIDDEN sets its visibility to GONE; any other
        // RIGHT leaves it editable.
        boolean isReadOnly = fieldRight.equals("READONLY");
        boolean isHidden = fieldRight.equals("HIDDEN");

        // A checkbox shows its own text as its label, so it gets no separate name view.
        if (!fieldType.equals(WIDGET_TYPE_CHECKBOX)) {//去掉CHECKBOX的TEXTVIEW

            TextView fieldNameView = new TextView(context);
            fieldNameView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            fieldNameView.setTextAppearance(context, android.R.style.TextAppearance_Medium);
            fieldNameView.setTextColor(context.getResources().getColor(R.color.app_doc_title_col));
            fieldNameView.setText(fieldName);
            if (isHidden) {
                fieldNameView.setVisibility(View.GONE);// 隐藏
            }
            // A title field adds only a styled heading and returns early, so it never enters
            // mWidgetList and is not submitted.
            if (fieldType.equals(WIDGET_TYPE_TITLE)) {
                fieldNameView.setTextAppearance(this,
                        R.style.common_edit_title);
                parentLayout.addView(fieldNameView, LP_FW);
                return;// 标题不用设置字段
            }
            parentLayout.addView(fieldNameView, LP_FW);
        }

        // Input and textarea fields become EditTexts tagged with the field ID, which is how
        // DocDealTask pairs values with fields.
        if (fieldType.equals(WIDGET_TYPE_INPUT) || fieldType.equals(WIDGET_TYPE_TEXTAREA)) {
            EditText fieldValueView = new EditText(context);
            fieldValueView.setTag(fieldId);
            fieldValueView.setGravity(Gravity.CENTER_VERTICAL);
            if (!TextUtils.isEmpty(fieldValue)) {
                fieldValueView.setText(fieldValue);
            }
            if (fieldType.equals(WIDGET_TYPE_TEXTAREA)) {
                // A textarea shows at least five lines, with text starting at the top.
                fieldValueView.setMinLines(5);
                fieldValueView.setGravity(Gravity.TOP);
            }
            if (isHidden) {
                fieldValueView.setVisibility(View.GONE);// 隐藏
            }
            fieldValueView.setTextColor(context.getResources().getColor(R.color.app_doc_info_col));
            fieldValueView
                    .setBackgroundResource(R.drawable.common_edittext_change);
            if (fieldType.equals(WIDGET_TYPE_INPUT)) {
                // setHeight takes pixels, so single-line inputs are 65 px high on every screen
                // density.
                fieldValueView.setHeight(65);
            }
            if (isReadOnly) {
                fieldValueView.setEnabled(false);
            }
            parentLayout.addView(fieldValueView, LP_FW);
            mWidgetList.add(fieldValueView);

        } else if (fieldType.equals(WIDGET_TYPE_SELECT)) {
            Spinner fieldValueView = new Spinner(context);
            fieldValueView.setTag(fieldId);
            // The options come from VALUE split on commas, e.g. "A,B,C" gives three entries with A
            // selected. The selected text is submitted, not the whole list.
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                    R.layout.simple_spinner_new_item_sn,
                    fieldValue.split(",")) {
            };

            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            fieldValueView.setAdapter(adapter);
            fieldValueView.setBackgroundResource(R.drawable.common_edittext_change);
            fieldValueView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> parent, View selectedView,
                                           int position, long id) {
                    // 设置被选中的样式
                    TextView tv = (TextView) selectedView;
                    // Restyles the selected item view, which assumes the item layout's root is a
                    // TextView.
                    tv.setTextSize(18);
                    tv.setTextColor(context.getResources().getColor(R.color.app_doc_info_col));
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
            if (isHidden) {
                fieldValueView.setVisibility(View.GONE);
            }
            if (isReadOnly) {
                // A read-only spinner gets a half-transparent background and is disabled.
                fieldValueView.setBackgroundColor(getResources().getColor(
                        R.color.halftransparent));
                fieldValueView.setEnabled(false);
            }
            parentLayout.addView(fieldValueView, LP_FW);
            mWidgetList.add(fieldValueView);

        } else if (fieldType.equals(WIDGET_TYPE_CHECKBOX)) {
            CheckBox fieldValueView = new CheckBox(this);
            fieldValueView.setTag(fieldId);
            fieldValueView.setText(fieldName);
            fieldValueView.setEnabled(!isReadOnly);
            fieldValueView.setGravity(Gravity.CENTER_VERTICAL);
            fieldValueView.setButtonDrawable(R.drawable.common_checkbox_selector);
            fieldValueView.setTextColor(getResources().getColor(R.color.black));

            if (!TextUtils.isEmpty(fieldValue)) {
                // Only "1" starts checked. On submit a checked box sends "1" and an unchecked one
                // sends "".
                if (fieldValue.equals("1")) {
                    fieldValueView.setChecked(true);
                }
            }

            parentLayout.addView(fieldValueView, LP_FW);
            mWidgetList.add(fieldValueView);
            if (isHidden) {
                fieldValueView.setVisibility(View.GONE);
            }
        } else if (fieldType.equals(WIDGET_TYPE_DATE)
                || fieldType.equals(WIDGET_TYPE_DATEH)
                || fieldType.equals(WIDGET_TYPE_DATEM)
                || fieldType.equals(WIDGET_TYPE_TIME)) {
            // Date and time fields use a Button whose text is the value DocDealTask submits.
            final Button fieldValueView = new Button(context);
            fieldValueView.setTag(fieldId);
            fieldValueView.setCompoundDrawables(null, null, getDateIcon(), null);
            fieldValueView.setBackgroundResource(R.drawable.common_edittext_change);
            fieldValueView.setMaxHeight((int) getResources().getDimension(R.dimen.edit_height));
            if (!TextUtils.isEmpty(fieldValue)) {
                fieldValueView.setText(fieldValue);
                // Without a value the picker defaults to the current time, but the button text
                // stays empty until the user picks.
                mDateMap.put(fieldId, fieldValue);
            } else {
                mDateMap.put(fieldId, TimeHelper.getCurrentTime());
            }
            // 日期选择模式：时、分类型分别为2、3，其余为1
            int type = 1;
            if (fieldType.equals(WIDGET_TYPE_DATEH)) {
                type = 2;
            } else if (fieldType.equals(WIDGET_TYPE_DATEM)) {
                type = 3;
            }
            // Copied into a final local so the click listener can use it.
            final int dateMode = type;
            fieldValueView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Calendar calendar = Calendar.getInstance();
                    Calendar calendarEnd = Calendar.getInstance();
                    DateTimePickerDialog dialog = new DateTimePickerDialog(
                            context, dateMode,
                            new DateTimePickerDialog.OnDateTimeSetListener() {
                                @Override
                                public void onDateSet(String dateStr,
                                                      int year, int monthOfYear,
                                                      int dayOfMonth, int hourOfDay,
                                                      int minute) {
                                    // A pick updates both the map, so the next picker opens at it,
                                    // and the button text that gets submitted.
                                    mDateMap.put(fieldId, dateStr);
                                    fieldValueView.setText(dateStr);
                                }
                            });
                    String date = mDateMap.get(fieldId);
                    dialog.setDefaultValue(date);
                    dialog.show();
                }
            });
            if (isHidden) {
                fieldValueView.setVisibility(View.GONE);
            }
            if (isReadOnly) {
                fieldValueView.setBackgroundColor(getResources().getColor(
                        R.color.halftransparent));
                fieldValueView.setEnabled(false);
            }
            parentLayout.addView(fieldValueView, LP_FW);
            mWidgetList.add(fieldValueView);

        } else if (fieldType.equals(FILE)) {
            // MODIFY shows the attach button and READONLY hides it. Any other value also hides it
            // and sets the flag that makes updateUI hide the read-only attachment rows.
            if (fieldValue.equals("MODIFY")) {
                findViewById(R.id.btn_attach).setVisibility(View.VISIBLE);
            } else if (fieldValue.equals("READONLY")) {
                findViewById(R.id.btn_attach).setVisibility(View.GONE);
            } else {
                mFileRowViewVisible = "GONE";//显示和隐藏暂用此字符串表示
                findViewById(R.id.btn_attach).setVisibility(View.GONE);
            }
        }

    }

    /**
     * Replaced in DocDetailTask by the parsed DOC_JSON list.
     */
    private List<Map<String, String>> mFieldList = new ArrayList<Map<String, String>>();// 字段列表

    /**
     * Opinion entries from DOC_MODIFY. A non-empty list makes signing required and keeps the sign
     * button visible.
     */
    private List<Map<String, String>> mSignList = new ArrayList<Map<String, String>>();// 意见列表

    /**
     * Server attachments plus files uploaded during this visit; leave() treats any entry as
     * unsaved work.
     */
    private List<FileInfo> mFileList = new ArrayList<FileInfo>();// 附件列表
    private String mTempObjectIds = "";// 临时附件的ID

    /**
     * ID of the most recent upload, sent with each submit; it stays "" when nothing was uploaded.
     */
    private String mObjectId = "";// 附件ID

    /**
     * Set to false in onCreate and to true once a signature is found or returned; submit unboxes
     * it.
     */
    private Boolean mHasSign;

    /**
     * COLLABORATE_LEVEL from the detail, sent with each submit.
     */
    private String mLevel = "";// 紧急程度

    /**
     * @Description: 查询详情信息
     */
    private class DocDetailTask extends AsyncTask<String, Integer, Boolean> {
        /**
         * Failure text shown by onPostExecute: the server's message, a default, or the exception
         * message.
         */
        private String msg = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The shared progress dialog stays up until onPostExecute dismisses it in its finally
            // block.
            progressDialog = CustomProgressDialog.show(activity, "",
                    "数据加载中,请稍候...", true);
        }

        @Override
        protected Boolean doInBackground(String... params) {
            try {
                // A success code of 0 means the detail is usable; any other code or a null
                // response shows the message and closes the screen.
                resInfo = mClient.getDetail(mTaskId, mDocId, mDocType);
                if (resInfo != null
                        && resInfo.getSuccess() == 0) {
                    mDocDetail = resInfo.getMap("DOC_DETAIL");

                    // A missing RELATION_STATE falls back to "0".
                    mRelationState = mDocDetail.get("RELATION_STATE") == null ? "0" : mDocDetail.get("RELATION_STATE").toString();

                    String doc_json = resInfo.getString("DOC_JSON");
                    // DOC_JSON is a JSON array of field maps that initDocField turns into widgets.
                    List lf = op.readValue(doc_json, List.class);
                    mFieldList = lf;
                    mSignList = resInfo.getList("DOC_MODIFY");
                    List<Map<String, String>> fileList = resInfo
                            .getList("DOC_FILE");
                    // Each DOC_FILE entry becomes a FileInfo appended to mFileList, which already
                    // holds nothing at first load.
                    if (fileList != null && fileList.size() > 0) {
                        for (int i = 0; i < fileList.size(); i++) {
                            FileInfo mFileInfo = new FileInfo();
                            mFileInfo.setFileId(fileList.get(i).get(
                                    "DOC_FILE_ID"));
                            mFileInfo.setFileName(fileList.get(i).get(
                                    "DOC_FILE_NAME"));
                            mFileInfo.setFileType(fileList.get(i).get(
                                    "DOC_FILE_TYPE"));
                            mFileInfo.setFileSize(fileList.get(i).get(
                                    "DOC_FILE_SIZE"));
                            mFileInfo.setaUrl(fileList.get(i).get("DOC_FILE_URL"));
                            mFileList.add(mFileInfo);
                        }
                    }
                    mDocActivity = (String) mDocDetail.get("DOC_ACTIVITY");
                    // Opinions are required exactly when DOC_MODIFY is non-empty.
                    mIsSign = (mSignList == null || mSignList.size() == 0) ? false
                            : true;// 是否需要签批
                    mIsDoing = (String) mDocDetail.get("IS_GETING");// 文档是否正在被办理，即被锁定
                    mIsBeBack = (String) mDocDetail.get("IS_BEBACK");// 是否为回退状态，如果为true则代表是回退，由回退按钮触发过来，false为继续，由打开可签批按钮触发过来
                    mIsSelect = (String) mDocDetail.get("IS_SELECT");// 是否可选择
                    mIsEmptyParti = (String) mDocDetail.get("IS_EMPTY_PARTI");// 是否可空参选
                    mWorkflowId = (String) mDocDetail.get("WORKFLOW_ID");
                    mSplitType = (String) mDocDetail.get("SPLIT_TYPE");// 拆分方式
                    mIsRollBack = (String) mDocDetail.get("IS_ROLL_BACK");// 回退是否可按照流程步骤进行回退
                    // The server's task and doc IDs replace the ones from the intent and are used
                    // by every later call.
                    mTaskId = (String) mDocDetail.get("TASK_ID");
                    mStepId = (String) mDocDetail.get("STEP_ID");
                    mTaskName = (String) mDocDetail.get("TASK_NAME");
                    mDocId = (String) mDocDetail.get("DOC_ID");
                    mIsExistDoc = (String) mDocDetail.get("IS_EXIST_DOC");
                    mFormId = (String) mDocDetail.get("FORM_ID");
                    mDocumentState = resInfo.getString("DOCUMENT_STATE");
                    // 流转时，按钮选择的状态
                    mChooseState = mIsBeBack;
                    mHandWriteWeb = resInfo.getString("VIEW_HAND_WEB");
                    mLevel = resInfo.getString("COLLABORATE_LEVEL");// 紧急程度
                    return true;
                } else {
                    // A null response falls back to a fixed error message.
                    msg = resInfo != null ? resInfo.getMsg() : "获取内容出错！";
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
                // Runs on the UI thread: success builds the screen, and failure shows the message,
                // goes home when opened from there, and closes.
                if (result) {
                    updateUI();
                } else {
                    showToast(activity, msg, Constants.TOAST_TYPE.INFO, 0);
                    if (mBIfFromHome) {
                        startActivity(new Intent(CollborateDealActivity.this,
                                MainActivity.class));// 进入首页
                    }
                    CollborateDealActivity.this.finish();
                }
            } catch (Exception e) {
                e.printStackTrace();
                showToast(activity, e.getMessage(), Constants.TOAST_TYPE.ALERT, 0);
                CollborateDealActivity.this.finish();
            } finally {
                // Dismissed on every path, including exceptions thrown by updateUI.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }
        }
    }

    /**
     * @Description: 提交任务
     */
    private class DocDealTask extends AsyncTask<Integer, Integer, Boolean> {
        /**
         * Failure or success text from the server, shown as a toast after the call.
         */
        private String msg = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Blocks the screen while the submit runs.
            progressDialog = CustomProgressDialog.show(activity, "",
                    "办理中,请稍候...", true);
        }

        @Override
        protected Boolean doInBackground(Integer... params) {
            try {

                List<Map<String, String>> retList = new ArrayList<Map<String, String>>();

                // Builds one {ID, VALUE} map per value widget, in the order the widgets were
                // created.
                for (View fieldView : mWidgetList) {
                    // 取值失败的字段跳过
                    try {
                        Map<String, String> map = new HashMap<String, String>();
                        // A widget without a tag throws here; the inner catch skips that field and
                        // the rest are still collected.
                        String fieldId = fieldView.getTag().toString();
                        String fieldValue = "";
                        TextView valueView;
                        // EditText, Button and CheckBox are all TextView subclasses, and CheckBox
                        // is also a Button. The later checks therefore overwrite earlier ones, and
                        // a checkbox ends with "1" or "". A Spinner is not a TextView and only its
                        // own check applies.
                        if (fieldView instanceof TextView) {
                            valueView = (TextView) fieldView;
                            fieldValue = valueView.getText().toString();
                        }
                        if (fieldView instanceof EditText) {
                            valueView = (EditText) fieldView;
                            fieldValue = ((EditText) valueView).getText().toString();
                        }
                        if (fieldView instanceof Button) {
                            valueView = (Button) fieldView;
                            fieldValue = ((Button) valueView).getText().toString();
                        }
                        if (fieldView instanceof Spinner) {
                            fieldValue = ((Spinner) fieldView).getSelectedItem().toString();
                        }

                        if (fieldView instanceof CheckBox) {
                            valueView = (CheckBox) fieldView;
                            fieldValue = ((CheckBox) valueView).isChecked() ? "1" : "";
                        }
                        map.put("ID", fieldId);
                        // Angle brackets are stripped before sending, e.g. "a<b>" becomes "ab".
                        if (fieldValue.indexOf("<") != -1 || fieldValue.indexOf(">") != -1) {
                            fieldValue = fieldValue.replace("<", "").replace(">", "");
                        }
                        map.put("VALUE", fieldValue);
                        retList.add(map);
                    } catch (Exception e) {
                    }
                }

                //删除附件调用接口
                FileClient fc = new FileClient();
                // Deletes queued on screen run before the submit; if one throws, the outer catch
                // aborts the whole submit.
                for (FileInfo fi : mDeleteFileList) {
                    fc.deleteFile(fi.getFileId(), "1");
                }

                // 字段Map转换成String类型
                String mLinkDialogName = op.writeValueAsString(retList);
                // 0 means a direct submit with no step choice; any other value sends the chosen
                // steps in mDocActivity through submitSelect.
                if (params[0] == 0) {// 不拆分走此流程
                    resInfo = mClient.submitDirect(mDocId, mWorkflowId,
                            mTaskId, mIsBeBack, mIsEmptyParti, mDealMessage,
                            mLinkDialogName, mTemplateId, mWoId, mCollborateKind, mFormId, mDocTitleInfo, mObjectId, mSignImage, mLevel, mStepId);
                } else {// 拆分走此流程
                    resInfo = mClient.submitSelect(mDocId, mWorkflowId, mTaskId,
                            mIsBeBack, mIsEmptyParti, mDealMessage, mDocActivity,
                            mLinkDialogName, mTemplateId, mWoId, mCollborateKind, mFormId, mDocTitleInfo, mObjectId, mSignImage, mLevel, mStepId);
                }
                if (resInfo != null
                        && resInfo.getSuccess() == 0) {
                    // The new detail replaces the old one, and the server's message becomes the
                    // toast.
                    mDocDetail = resInfo.getMap("DOC_DETAIL");
                    msg = resInfo.getMsg();
                    return true;
                } else {
                    msg = resInfo != null ? resInfo.getMsg() : "审批失败";
                    return false;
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
                if (result) {

                    if (mBIfFromHome) {
                        startActivity(new Intent(CollborateDealActivity.this,
                                MainActivity.class));// 进入首页
                    }
                    // An empty step list gives a start index of -1, so the loop below is skipped
                    // and the count drops by one.
                    mSnameList = jsonToList(mDocActivity);
                    int mSnameListSize = mSnameList.size() - 1;
                    String OPER_CODE = "";
                    // Scan from the last entry backwards and take the first one that has a
                    // "userList", and collects its users' ids.
                    for (int i = mSnameListSize; i > -1; i--) {
                        Object users = mSnameList.get(i).get("userList");
                        if (users == null) {
                            continue;
                        }
                        for (Object user : (List) users) {
                            // IDs u1 and u2 give ",u1,u2,". The commas around each ID make the
                            // check below an exact match, so ",u1," does not match inside ",u10,".
                            OPER_CODE += "," + ((Map) user).get("id");
                        }
                        OPER_CODE += ",";
                        break;
                    }
                    // If the current user is among the next handlers, the item stays pending and
                    // the count is unchanged; otherwise it drops by one.
                    int unreadCount = (OPER_CODE.contains("," + Cache.SID + ",")) ? 0 : -1;
                    refreshUnread("1600", unreadCount);
                    if (Cache.COL_MAP.containsKey(mCollborateKind)) {
                        String countStr = Cache.COL_MAP.get(mCollborateKind)
                                .toString();
                        // The stored count must be numeric text, and the result is clamped at 0.
                        int count = Integer.parseInt(countStr) + unreadCount;
                        count = count >= 0 ? count : 0;
                        Cache.COL_MAP.put(mCollborateKind, count);
                    }
                    showToast(activity, msg, Constants.TOAST_TYPE.INFO, 0);
                    if (!mBIfFromHome) {
                        setResult(RESULT_OK);
                        // Refreshes whichever list screen is still open: the kind list if its
                        // static reference is set, otherwise the all-items list.
                        if (CollborateListActivity.COL_LIST_ACTIVITY != null) {
                            CollborateListActivity.COL_LIST_ACTIVITY.finish();
                            CollborateListActivity.COL_LIST_ACTIVITY = null;
                            CollborateListActivity.B_IF_FRESH = true;
                            Intent intent = new Intent();
                            intent.putExtra("DOCUMENT_TEM_TYPE",
                                    mCollborateKind);
                            intent.putExtra("TEM_TYPE_NAME",
                                    mTemName);
                            intent.putExtra("DOC_TYPE",
                                    Constants.DOC_TYPE_SENDED);
                            intent.putExtra("bIfFresh", true);
                            intent.setClass(activity,
                                    CollborateListActivity.class);
                            activity.startActivity(intent);
                        } else {
                            if (CollborateAllListActivity.COL_ALL_LIST_ACTIVITY != null) {
                                CollborateAllListActivity.COL_ALL_LIST_ACTIVITY
                                        .finish();
                            }
                            CollborateAllListActivity.COL_ALL_LIST_ACTIVITY = null;
                            Intent intent = new Intent();
                            intent.putExtra("DOCUMENT_TEM_TYPE",
                                    mCollborateKind);
                            intent.putExtra("TEM_TYPE_NAME",
                                    mTemName);
                            intent.putExtra("DOC_TYPE",
                                    Constants.DOC_TYPE_SENDED);
                            intent.putExtra("bIfFresh", true);
                            intent.setClass(activity,
                                    CollborateAllListActivity.class);
                            activity.startActivity(intent);
                        }

                    }
                    // Other screens reload their counts when this broadcast arrives.
                    sendBroadcast(new Intent("com.bribetor.nma.action.NOTIFY_REFRESH"));
                    // finish does not stop this method, so the sign-folder cleanup below still
                    // runs.
                    CollborateDealActivity.this.finish();
                    try {
                        // 审批完成后，删除审批手写签批文件
                        String path = FileHelper.SIGN_PATH;
                        File file = new File(path);
                        if (file.exists()) {
                            FileHelper.deleteDir(file);
                        }
                    } catch (Exception e) {

                        Log.i(TAG, "审批手写签批文件夹删除失败");
                    }
                } else {
                    // An empty message falls back to a default failure text, and the screen closes
                    // anyway, so the user has to reopen the item to retry.
                    if (msg.equals("")) {
                        msg = "审批失败";
                    }
                    showToast(activity, msg, Constants.TOAST_TYPE.INFO,
                            0);
                    CollborateDealActivity.this.finish();
                }

            } catch (Exception e) {
                e.printStackTrace();
                showToast(activity, e.getMessage(), Constants.TOAST_TYPE.ALERT,
                        0);
                CollborateDealActivity.this.finish();
            } finally {
                // Dismissed on every path, including exceptions in the success handling.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }
        }

    }

}
