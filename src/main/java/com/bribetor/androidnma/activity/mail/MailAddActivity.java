package com.bribetor.androidnma.activity.mail;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.bribetor.androidnma.activity.BaseActivity;
import com.bribetor.androidnma.activity.R;
import com.bribetor.androidnma.activity.contact.ConDeptSelActivity;
import com.bribetor.androidnma.activity.file.FileDownloadActivity;
import com.bribetor.androidnma.activity.file.FileUploadActivity;
import com.bribetor.androidnma.client.FileClient;
import com.bribetor.androidnma.client.MailClient;
import com.bribetor.androidnma.domain.Contact;
import com.bribetor.androidnma.domain.FileInfo;
import com.bribetor.components.AlertDialog;
import com.bribetor.components.CustomProgressDialog;
import com.bribetor.components.crouton.Style;
import com.bribetor.util.AndroidHelper;
import com.bribetor.util.Cache;
import com.bribetor.util.Constants;
import com.bribetor.util.StringHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 新增邮件页面
 */
public class MailAddActivity extends BaseActivity {
    // 消息提示
    private String msg = "";
    // 邮件Id(回复时不为空)
    private String mailId = "";
    // 附件Id
    private String objectId = "";
    // 邮件主题
    private String title = "";
    // 邮件内容
    private String content = "";
    // 主送人
    private String mainSendIds = "";
    // 初始主送人
    private String orignalIds = "";
    // 主送人(显示)
    private String mainRevicer = "";
    // 抄送人
    private String copySendIds = "";
    // 抄送人（显示）
    private String copyRevicer = "";
    // 初始抄送人
    private String orignalCopyIds = "";
    // 是否来自通讯录
    private boolean bIfFromCon;
    // 是否来自部门选择（单位，组织）
    private boolean bIfDept;
    // 发件人ID
    private String sendUserId = "";
    // 通讯录传入的选择信息
    private String orgId;
    /**
     * userId, userName and code are read from the intent only when the screen is opened from the
     * contact book, and are passed unchanged to getJoiner together with bIfDept and orgId.
     */
    private String userId;
    private String userName;
    private String code;
    // 是否短信通知
    private String isSmsSend = "1";
    // 是否消息（推送）通知
    private String isMessageSend = "1";
    // 附件是否有变化
    private Boolean attachChanged = false;
    // 附件列表
    private List<FileInfo> fileList = new ArrayList<FileInfo>();
    // 主送人请求码
    private final int REQUEST_CODE_MAIN = 1001;
    // 抄送人请求码
    private final int REQUEST_CODE_COPY = 1002;
    // 操作请求码
    private final int REQUEST_CODE_OPTION = 1003;
    // 文件请求码
    private final int REQUEST_CODE_FILE = 1005;
    /**
     * fileNameTv, fileIcon and fileDeleteBtn are reassigned on every loadAttach call, so they
     * refer to the most recently added row only; click listeners find their FileInfo through the
     * view's tag instead.
     */
    private TextView fileNameTv;
    private ImageView fileIcon;
    private ImageView fileDeleteBtn;
    private EditText titleEt;
    private EditText contentEt;
    /**
     * The recipient fields show display names only; the ids that are actually sent are kept in
     * mainSendIds and copySendIds.
     */
    private EditText mainSendET;
    private EditText copySendET;
    private CheckBox smsCheckBox;
    private CheckBox messageCheckBox;
    private ScrollView scrollView;
    /**
     * Written by scrollTo with the target's position converted to scroll offsets.
     */
    private int[] location;
    // 保存到草稿箱
    private Boolean bIfSaveDraft = false;
    /**
     * Mail fields by key (MAIL_TITLE, MAIL_CONTENT, ADDRESSER and so on); first taken from the
     * intent's "mail" extra and replaced by the server copy when MailDetailTask succeeds.
     */
    private Map mail;
    /**
     * File ids that MailSaveTask joins with commas and sends as the attachment list; loadAttach
     * adds to it and confirmDelete removes from it.
     */
    private List<String> filesIdList;
    // 发送类型(1:普通发送,2:转发;4:草稿箱发送,3:回复)
    private int optType;
    // 布局扩充器
    private LayoutInflater mInflater;
    /**
     * Holds the attachment rows and the thin separator views between them, in the order they were
     * added.
     */
    private LinearLayout filesLayout;
    /**
     * Tag counter for children of filesLayout: loadAttach raises it once per added separator or
     * row and removeAttach lowers it once per removed view, so it follows the child count.
     * Example: two attachments add row, separator, row, leaving pos at 3.
     */
    private int pos = 0;
    // 邮件发送步骤
    private String mailStep = "3";
    // 是否保存
    private String isSave = "1";
    // 是否回执
    private String isReceipt = "0";
    // 邮件类型(301:发送,302/303:保存)
    private String mailType;
    /**
     * From the "mailbox" extra; MailDetailTask passes it to getMailView, and when it is non-empty
     * and not "CN", save empties mailId before saving.
     */
    private String mailBox;
    // 邮件操作类
    private MailClient mailClient = new MailClient();

    /**
     * The order of steps matters: the shared recipient maps are reset before initLayout and
     * initDefaultValue, because the reply-all and contact-book paths write into them, and
     * initLayout must find the views before initDefaultValue writes text into them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView, which Android enforces by
        // throwing otherwise.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.bundle = this.getIntent().getExtras();
        this.setContentView(R.layout.mail_add);
        // Keeps the soft keyboard closed when the form opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // 页面初始化
        activity = this;
        // 获取要加载的邮件主键
        mailId = this.getIntent().getStringExtra("mailId");
        mailBox = this.getIntent().getStringExtra("mailbox");
        // 判断操作功能
        optType = this.getIntent().getIntExtra("opt", 1);
        // 文件集合
        filesIdList = new ArrayList<String>();
        // 转发编辑
        if (optType == 2) {
            // Forwarding empties mailId, so the detail load below is skipped and the forwarded
            // copy has no id; its content comes only from the intent's mail map.
            objectId = "";
            mailId = "";
        }
        // 获取参数
        this.bundle = this.getIntent().getExtras();
        if (this.bundle != null) {
            // Cast to a raw Map; when there is no bundle, mail stays null and initDefaultValue
            // takes its new-mail branch.
            mail = (Map) this.bundle.getSerializable("mail");
        }
        // 是否来自通讯录
        bIfFromCon = this.getIntent().getBooleanExtra("ifFromCon", false);
        // 选择人员的全局变量初始化
        MailClient.mainSendUnitSel = new HashMap<String, LinkedHashMap<String, Contact>>();
        MailClient.mainSendPerSel = new HashMap<String, LinkedHashMap<String, Contact>>();
        MailClient.copySendUnitSel = new HashMap<String, LinkedHashMap<String, Contact>>();
        MailClient.copySendPerSel = new HashMap<String, LinkedHashMap<String, Contact>>();
        // 界面初始化个性布局
        this.initLayout();
        // 来自通讯录
        if (bIfFromCon) {
            // 通讯录传入的参数
            userId = this.getIntent().getStringExtra("userId");
            bIfDept = this.getIntent().getBooleanExtra("bIfDept", false);
            userName = this.getIntent().getStringExtra("name");
            orgId = this.getIntent().getStringExtra("orgId");
            code = this.getIntent().getStringExtra("code");
            // getJoiner runs before initDefaultValue, so whatever it leaves in the Cache selection
            // maps is read by the new-mail branch there when no mail map was passed.
            this.getJoiner(bIfDept, orgId, code, userId, userName, "");
        }
        // 默认值
        this.initDefaultValue();
        // 邮件ID不为空，查找邮件
        if (mailId != null && !mailId.equals("")) {
            // Reached only while mailId is non-empty, for example for drafts and for modes 1, 4
            // and 7. Modes 3, 5 and 6 empty it in initDefaultValue when a mail map was passed, and
            // forwarding emptied it above. On success the task overwrites what initDefaultValue
            // filled in.
            MailDetailTask task = new MailDetailTask();
            task.execute("");
        }
    }

    /**
     * Empties the four MailClient recipient maps and the two Cache selection maps that this screen
     * filled while it was open.
     */
    @Override
    protected void onDestroy() {
        // 清空选择人员的全局变量
        MailClient.mainSendUnitSel.clear();
        MailClient.mainSendPerSel.clear();
        MailClient.copySendUnitSel.clear();
        MailClient.copySendPerSel.clear();

        Cache.conUnitSel.clear();
        Cache.conPersonSel.clear();
        super.onDestroy();
    }

    /**
     * Mode to title: 3 reply, 2 forward, 4 draft box, 6 reply all, 5 reply with original; 1, 7 and
     * any other value get the new-mail title.
     */
    private void initTitle() {
        switch (optType) {
            case 3:
                this.initCommonTopBar(this.getResources().getString(R.string.top_title_mail_add_reply));
                break;
            case 2:
                this.initCommonTopBar(this.getResources().getString(R.string.top_title_mail_add_resend));
                break;
            case 4:
                this.initCommonTopBar(this.getResources().getString(R.string.top_title_mail_add_sendbox));
                break;
            case 6:
                this.initCommonTopBar("回复所有人");
                break;
            case 5:
                this.initCommonTopBar("带原文回复");
                break;
            default:
                this.initCommonTopBar(this.getResources().getString(R.string.top_title_mail_add_new));
                break;
        }
    }

    /**
     * Must run before initDefaultValue and updateUI, which write into the views found here.
     */
    private void initLayout() {
        // 初始化标题
        this.initTitle();
        // 获取扩充器
        mInflater = LayoutInflater.from(this);
        // 返回事件
        commonTopBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                leave();
            }
        });
        titleEt = (EditText) this.findViewById(R.id.mail_add_title);
        contentEt = (EditText) this.findViewById(R.id.mail_add_content);
        mainSendET = (EditText) this.findViewById(R.id.mail_add_main_receiver);
        copySendET = (EditText) this.findViewById(R.id.mail_add_copy_receiver);
        smsCheckBox = (CheckBox) this.findViewById(R.id.mail_add_send_sms);
        // Keeps isSmsSend at "1" or "0"; MailDetailTask unchecks the box when the loaded mail has
        // "0", which fires this listener if the state changes.
        smsCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // 是短信发送
                    isSmsSend = "1";
                } else {
                    // 非短信发送
                    isSmsSend = "0";
                }
            }
        });
        // Same "1"/"0" bookkeeping for push messages, sent to saveMail as isMessageSend.
        messageCheckBox = (CheckBox) this.findViewById(R.id.mail_add_send_message);
        messageCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // 是消息发送
                    isMessageSend = "1";
                } else {
                    // 非消息发送
                    isMessageSend = "0";
                }
            }
        });

        // 返回事件
        commonTopBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                leave();
            }
        });

        mainSendET.setCursorVisible(false);
        // TYPE_NULL with a hidden cursor stops typing into the recipient fields, so recipients
        // change through the picker and the ids and displayed names stay in step.
        mainSendET.setInputType(InputType.TYPE_NULL);
        copySendET.setCursorVisible(false);
        copySendET.setInputType(InputType.TYPE_NULL);
        filesLayout = (LinearLayout) this.findViewById(R.id.layout_file_list);
        // A long press on the file list, which the upload button also triggers through
        // performLongClick, opens the menu built in onCreateContextMenu.
        this.registerForContextMenu(filesLayout);
        scrollView = (ScrollView) this.findViewById(R.id.mail_add_sv);

    }

    /**
     * Prefills the form from the mail map according to optType; with no mail map it builds the
     * main recipients from the contact-book selection in Cache instead.
     */
    private void initDefaultValue() {
        // 如果邮件信息不为空
        if (mail != null) {
            title = (String) mail.get("MAIL_TITLE");
            content = (String) mail.get("MAIL_CONTENT");

            switch (optType) {
                // 转发
                case 2:
                    title = "转发：" + title;
                    // The leading break together with setSelection(0) leaves the cursor on an
                    // empty line above the quoted text.
                    content = "<br/>" + content;
                    contentEt.setText(Html.fromHtml(content));
                    contentEt.requestFocus();
                    contentEt.setSelection(0);
                    // 转发带入附件
                    if (MailClient.fileList != null && MailClient.fileList.size() > 0) {
                        // Assigns the shared MailClient.fileList itself rather than a copy, so
                        // adding or deleting attachments here changes that same list; loadAttach
                        // also records each file id in filesIdList so the files go out with the
                        // save.
                        fileList = MailClient.fileList;
                        for (int i = 0; i < fileList.size(); i++) {
                            this.loadAttach(fileList.get(i));
                        }
                    }
                    break;
                // 回复
                case 3:
                    title = "回复：" + title;
                    // A plain reply addresses only the original sender and carries no body or
                    // attachments; emptying mailId stops onCreate from running the detail load.
                    mainSendIds = (String) mail.get("ADDRESSER");
                    mainRevicer = (String) mail.get("SEND_USER_NAME");
                    mainSendET.setText(mainRevicer);
                    mailId = "";
                    break;
                // 带原文回复
                case 5:
                    title = "回复：" + title;
                    content = "<br/>" + content;
                    contentEt.setText(Html.fromHtml(content));
                    contentEt.requestFocus();
                    contentEt.setSelection(0);

                    // Same recipient setup as a plain reply, plus the quoted body and the original
                    // attachments.
                    mainSendIds = (String) mail.get("ADDRESSER");
                    mainRevicer = (String) mail.get("SEND_USER_NAME");
                    mainSendET.setText(mainRevicer);
                    mailId = "";
                    // 带入附件
                    if (MailClient.fileList != null && MailClient.fileList.size() > 0) {
                        fileList = MailClient.fileList;
                        for (int i = 0; i < fileList.size(); i++) {
                            this.loadAttach(fileList.get(i));
                        }
                    }
                    break;
                case 6:
                    // Reply all keeps the quoted body, every original main and copy recipient, the
                    // sender, the current user and the attachments.
                    content = "<br/>" + content;
                    contentEt.setText(Html.fromHtml(content));
                    contentEt.requestFocus();
                    contentEt.setSelection(0);

                    title = "回复：" + title;
                    sendUserId = (String) mail.get("ADDRESSER");
                    mainSendIds = (String) mail.get("ADDRESSEE");
                    mainRevicer = (String) mail.get("ADDR_TEXT");
                    copySendIds = (String) mail.get("COPY_PERSON");
                    copyRevicer = (String) mail.get("COPY_TEXT");
                    // Reply-all adds the original sender and the current user (Cache.SID) to the
                    // main list. Each must match a whole entry of the comma list.
                    if (("," + mainSendIds + ",").indexOf("," + sendUserId + ",") < 0) {
                        // Example: mainSendIds "a,b", sender "c" and Cache.SID "b": ",a,b," lacks
                        // ",c," so the list becomes "a,b,c"; it already holds ",b," so nothing
                        // more is added. Wrapping both sides in commas keeps "b" from matching
                        // inside "ab".
                        mainSendIds = mainSendIds + "," + sendUserId;
                    }
                    if (("," + mainSendIds + ",").indexOf("," + Cache.SID + ",") < 0) {
                        mainSendIds = mainSendIds + "," + Cache.SID;
                    }
                    //回复所有人，补选人员
                    Cache.conUnitSel.clear();
                    // The Cache selection maps are emptied before addUserToCacheByUserId gets the
                    // full main list, and both are then paired with the MailClient main maps
                    // through copyMapData; InitSelPerson(true) later rewrites mainSendIds and
                    // mainRevicer from MailClient.mainSendPerSel.
                    Cache.conPersonSel.clear();
                    //把全部主送人放入缓存中
                    this.addUserToCacheByUserId(mainSendIds);
                    this.copyMapData(Cache.conUnitSel, MailClient.mainSendUnitSel, true);
                    this.copyMapData(Cache.conPersonSel, MailClient.mainSendPerSel, false);
                    new InitSelPerson().execute(true);
                    if (!TextUtils.isEmpty(copySendIds)) {
                        // Copy recipients already on the main list are dropped. Example:
                        // COPY_PERSON "b,d" with the main list "a,b,c" leaves "d,". This string
                        // only feeds addUserToCacheByUserId; InitSelPerson(false) rebuilds
                        // copySendIds. When every copy id is dropped, copySendIds is emptied and
                        // the copy maps are not touched.
                        String[] copyArray = copySendIds.split(",");
                        String copysendids = "";
                        for (String copySend : copyArray) {
                            if (("," + mainSendIds + ",").indexOf("," + copySend + ",") < 0) {
                                copysendids += copySend + ",";
                            }
                        }
                        if (!TextUtils.isEmpty(copysendids)) {
                            Cache.conPersonSel.clear();
                            this.addUserToCacheByUserId(copysendids);
                            this.copyMapData(Cache.conPersonSel, MailClient.copySendPerSel, true);
                            new InitSelPerson().execute(false);
                        } else {
                            copySendIds = "";
                        }
                    }

                    // Empty id so the detail load is skipped, as in the other reply modes.
                    mailId = "";
                    // 带入附件
                    if (MailClient.fileList != null && MailClient.fileList.size() > 0) {
                        fileList = MailClient.fileList;
                        for (int i = 0; i < fileList.size(); i++) {
                            this.loadAttach(fileList.get(i));
                        }
                    }

                    break;
                case 7:
                    // Mode 7 quotes the title, body and attachments but sets no recipients and
                    // keeps mailId, so onCreate still runs the detail load afterwards.
                    title = "回复：" + title;
                    content = "<br/>" + content;
                    contentEt.setText(Html.fromHtml(content));
                    contentEt.requestFocus();
                    contentEt.setSelection(0);
                    // 带入附件
                    if (MailClient.fileList != null && MailClient.fileList.size() > 0) {
                        fileList = MailClient.fileList;
                        for (int i = 0; i < fileList.size(); i++) {
                            this.loadAttach(fileList.get(i));
                        }
                    }
                    break;
            }

            // Runs for every mode, so modes 1 and 4 show the passed title without a prefix.
            titleEt.setText(title);
        } else {// 邮件信息为空
            // New mail: for each selected unit and department, getUserIdAndNameByDeptId is called
            // with the unit id and the department code.
            if (!Cache.conUnitSel.isEmpty()) {
                for (Map.Entry<String, LinkedHashMap<String, Contact>> entryType : Cache.conUnitSel.entrySet()) {
                    String unitId = entryType.getKey();
                    LinkedHashMap<String, Contact> deptList = entryType.getValue();
                    for (Map.Entry<String, Contact> entryUser : deptList.entrySet()) {
                        // 部门下的人员查询
                        Contact con = entryUser.getValue();
                        // 获取用户Id和用户名
                        this.getUserIdAndNameByDeptId(unitId, con.getDeptCode());
                    }
                }
            }

            // Builds the main list from MailClient.mainSendPerSel after pairing it with Cache,
            // taking each contact's dept id and dept name as id and name. Example: contacts "u1"
            // and "u2" give "u1,u2,"; the trailing comma stays here, and save's blank check
            // removes commas before testing.
            if (!Cache.conPersonSel.isEmpty()) {
                mainSendIds = "";
                mainRevicer = "";
                this.copyMapData(Cache.conUnitSel, MailClient.mainSendUnitSel, true);
                this.copyMapData(Cache.conPersonSel, MailClient.mainSendPerSel, true);
                StringBuffer ids = new StringBuffer("");
                StringBuffer names = new StringBuffer("");
                for (Map.Entry<String, LinkedHashMap<String, Contact>> entryType : MailClient.mainSendPerSel.entrySet()) {
                    LinkedHashMap<String, Contact> userList = entryType.getValue();
                    for (Map.Entry<String, Contact> entryUser : userList.entrySet()) {
                        // 部门下的人员查询
                        Contact con = entryUser.getValue();
                        ids.append(con.getDeptId()).append(",");
                        names.append(con.getDeptName()).append(",");
                    }
                }
                mainSendIds = ids.toString();
                mainRevicer = names.toString();
                mainSendET.setText(mainRevicer);
            }
        }
    }

    // 更新界面
    private void updateUI() {
        // Called from MailDetailTask once the mail has loaded; every FileInfo in fileList goes
        // through loadAttach, which adds a row for each.
        if (mail != null) {
            try {
                titleEt.setText(title);
                contentEt.setText(Html.fromHtml(content));
                mainSendET.setText(mainRevicer);
                copySendET.setText(copyRevicer);
                if (fileList != null && fileList.size() > 0) {
                    for (FileInfo fi : fileList) {
                        this.loadAttach(fi);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Handles the option, save, send and upload buttons by view id; bIfSaveDraft is set before
     * save because the empty-title prompt and MailSaveTask's result handling both read it.
     */
    public void forClick(View button) {
        switch (button.getId()) {
            // 选项
            case R.id.mail_add_btn_option:
                this.mailOption();
                break;
            // 保存
            case R.id.mail_add_btn_save:
                bIfSaveDraft = true;
                // 保存草稿
                this.save(false);
                break;
            // 发送
            case R.id.mail_add_btn_send:
                bIfSaveDraft = false;
                // 发送邮件
                this.save(true);
                break;
            // 上传附件
            case R.id.mail_add_btn_upload:
                // Long-clicking filesLayout opens its context menu, registered in initLayout, with
                // the upload sources.
                filesLayout.performLongClick();
                break;
        }
    }

    // 邮件选项
    private void mailOption() {
        // Passes the current isSave, isReceipt and mailStep so the option screen starts from them;
        // its answer is applied in onActivityResult under REQUEST_CODE_OPTION.
        this.intent = new Intent(this, MailAddOptionActivity.class);
        this.intent.putExtra("isSave", isSave);
        this.intent.putExtra("isReceipt", isReceipt);
        this.intent.putExtra("mailStep", mailStep);
        this.startActivityForResult(this.intent, REQUEST_CODE_OPTION);

    }

    // 选择主送人
    public void mainSend(View target) {
        // 选择人员的全局变量初始化
        Cache.conUnitSel.clear();
        // Prepares the picker from the current main selection: Cache is emptied, the unit
        // selection is paired through copyMapData, and addUserToCacheByUserId gets mainSendIds;
        // onActivityResult reads the picker's choice back from Cache.
        Cache.conPersonSel.clear();
        this.copyMapData(MailClient.mainSendUnitSel, Cache.conUnitSel, false);
        // 把全部主送人放入缓存中
        this.addUserToCacheByUserId(mainSendIds);
        this.intent = new Intent(this, ConDeptSelActivity.class);
        // bIfChooseMutiUnit is set when any MENU_LIST entry has type "1000" and unit "1", and the
        // loop stops at the first match. Each entry is expected to carry both keys, since a
        // missing one makes equals throw a NullPointerException.
        for (Map<String, String> module : Cache.MENU_LIST) {
            if (module.get("type").equals("1000") && module.get("unit").equals("1")) {
                this.intent.putExtra("bIfChooseMutiUnit", true);
                break;
            }
        }
        this.startActivityForResult(this.intent, REQUEST_CODE_MAIN);
    }

    // 选择抄送人
    public void copySend(View target) {
        // 清空全局变量
        Cache.conUnitSel.clear();
        // Same preparation as mainSend but from the copy maps and copySendIds, answered under
        // REQUEST_CODE_COPY.
        Cache.conPersonSel.clear();
        this.copyMapData(MailClient.copySendUnitSel, Cache.conUnitSel, false);
        // 把全部抄送人放入缓存中
        this.addUserToCacheByUserId(copySendIds);
        this.intent = new Intent(this, ConDeptSelActivity.class);
        for (Map<String, String> module : Cache.MENU_LIST) {
            if (module.get("type").equals("1000") && module.get("unit").equals("1")) {
                this.intent.putExtra("bIfChooseMutiUnit", true);
                break;
            }
        }
        this.startActivityForResult(this.intent, REQUEST_CODE_COPY);
    }

    /**
     * 保存或发送邮件
     * @param submit true:发送，false：保存草稿
     */
    private void save(final boolean submit) {
        // Fields are read and trimmed first, so the checks and MailSaveTask use the text without
        // outer spaces; the checks run in order and the first failure returns.
        this.title = titleEt.getText().toString().trim();
        this.content = contentEt.getText().toString().trim();
        // 判断邮件主送人
        if (submit && (StringHelper.isBlank(mainSendIds)
                || StringHelper.isBlank(mainSendIds.replaceAll(",", "")))) {
            // 弹出错误提示
            copySendET.requestFocus();
            // Reached when sending with no main recipient; a mainSendIds made only of commas, such
            // as ",,", counts as empty. A draft may have no recipients at all. The field is
            // focused and scrolled into view before the alert appears over R.id.mail_mainsend_fl.
            mainSendET.requestFocus();
            scrollTo(mainSendET);
            this.showCrouton(this.createCrouton(activity, "请选择邮件主送人!", Style.ALERT, R.id.mail_mainsend_fl), 1000);
            return;
        }
        // 邮件标题长度
        if (title == null || title.equals("")) {
            // An empty title does not block: a dialog worded for save or send by bIfSaveDraft asks
            // to continue, and its confirm button repeats the mailType and mailId steps below
            // before starting MailSaveTask; this method returns at once either way.
            final AlertDialog dialog = new AlertDialog(this);
            dialog.setTitle("提示").setIcon(R.drawable.common_tips)
                    .setMsg("没有填写主题,确定要" + (bIfSaveDraft ? "保存吗?" : "发送吗?"))
                    .setLeftBtnText("确定")
                    .setRightBtnText("取消")
                    .setLeftBtnListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Same mode-to-mailType rule as the one applied after validation.
                            mailType = submit ? "301" : (optType == 4 ? "303" : "302");
                            // 发送操作，清空邮件id
                            if (submit) {
                                mailId = "";
                            }
                            // 非CN邮箱，清空邮件id
                            if (!TextUtils.isEmpty(mailBox) && !mailBox.equals("CN")) {
                                // A mailbox other than "CN" always saves with no id, even for a
                                // draft.
                                mailId = "";
                            }
                            MailSaveTask task = new MailSaveTask();
                            task.execute("");
                            dialog.dismiss();
                        }
                    }).setRightBtnListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            return;
        } else if (title.length() > 128) {
            // Titles over 128 characters are refused with an error on the title field and nothing
            // is saved.
            contentEt.requestFocus();
            titleEt.requestFocus();
            titleEt.setError("邮件主题过长!");
            return;
        } else if (title.indexOf("<") != -1) {
            //弹出错误提示
            contentEt.requestFocus();
            titleEt.requestFocus();
            // Selects the first "<" so the user sees which character is refused; for "a<b" the
            // selection runs from 1 to 2. ">" is handled the same way, but only when no "<" is
            // present.
            titleEt.setSelection(title.indexOf("<"), title.indexOf("<") + 1);
            titleEt.setError("请不要输入非法字符!");
            return;
        } else if (title.indexOf(">") != -1) {
            //弹出错误提示
            contentEt.requestFocus();
            titleEt.requestFocus();
            titleEt.setSelection(title.indexOf(">"), title.indexOf(">") + 1);
            titleEt.setError("请不要输入非法字符!");
            return;
        }
        // mailType is set on every save or send. 301 sends, 303 saves a mail opened from the draft
        // box (optType 4), and 302 saves anything else.
        mailType = submit ? "301" : (optType == 4 ? "303" : "302");
        // 发送操作，清空邮件id
        if (submit) {
            // A send always goes out with an empty mail id, so a draft that is sent reaches
            // saveMail with no id.
            mailId = "";
        }
        // 非CN邮箱，清空邮件id
        if (!TextUtils.isEmpty(mailBox) && !mailBox.equals("CN")) {
            mailId = "";
        }
        // The task reads title, content, the recipient ids, the options, mailType, mailId and
        // filesIdList from the fields when it runs.
        MailSaveTask task = new MailSaveTask();
        // 发送请求，获取数据
        task.execute("");
    }

    /**
     * 滚动到指定view
     */
    private void scrollTo(final View target) {
        // Converts the target's screen position into the scroll view's content coordinates: the
        // offset from the scroll view's own screen position plus the current scroll. Example:
        // target at y 900, scroll view top at 200 and scrolled by 300 gives 1000.
        target.getLocationOnScreen(location = new int[2]);
        int[] origin = new int[2];
        scrollView.getLocationOnScreen(origin);
        location[0] = location[0] - origin[0] + scrollView.getScrollX();
        location[1] = location[1] - origin[1] + scrollView.getScrollY();
        // When the target is the scroll view itself, the vertical offset is reset to 0 so it
        // scrolls to the top.
        if (target.getId() == R.id.mail_add_sv) {
            location[1] = 0;
        }
        scrollView.scrollTo(location[0], location[1]);
        target.requestFocus();
    }

    /**
     * 系统返回事件
     */
    public void onBackPressed() {
        this.leave();
    }

    // 返回到邮件列表页面
    private void leave() {
        // 没有改动时直接退出
        boolean result = true;
        // If the last attempt was a send (mailType 301), any non-empty field counts as unsaved
        // data. Otherwise the stored values are compared with the current fields and with the
        // original main and copy lists.
        if ("301".equals(mailType)) {
            // Example: a failed send leaves mailType "301" with a non-empty title, so leaving asks
            // first; with mailType "301" and every field empty it closes without asking.
            if (!"".equals(title) || !"".equals(content) || !"".equals(mainSendIds)
                    || !"".equals(copySendIds) || fileList.size() > 0) {
                result = false;
            }
        } else {
            // For a new mail, title is "" while the field holds what was typed, so typing "Hi"
            // into the title makes the comparison differ and the dialog appears. The body is
            // compared as plain text because the stored content is HTML while the field holds
            // rendered text.
            if (!mainSendET.getText().toString().trim().equals(this.mainRevicer)
                    || !this.orignalIds.equals(this.mainSendIds)
                    || !this.orignalCopyIds.equals(this.copySendIds)
                    || !this.title.equals(titleEt.getText().toString().trim())
                    || !Html.fromHtml(this.content).toString().trim().equals(contentEt.getText().toString().trim())
                    || attachChanged) {
                result = false;
            }
        }
        if (result) {
            this.finish();
        } else {
            final AlertDialog dialog = new AlertDialog(activity);
            dialog.setTitle("提示").setIcon(R.drawable.common_tips)
                    .setMsg("离开后您填写的数据将会丢弃，您确定要离开吗?")
                    .setLeftBtnText("确定")
                    .setRightBtnText("取消")
                    .setLeftBtnListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            finish();
                        }
                    }).setRightBtnListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }
    }

    /**
     * 上下文菜单创建
     */
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Items 1 to 3 are upload sources whose ids are passed on as operType; item 4 leads to no
        // action.
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.add(0, 1, 1, "手机拍照");
        menu.add(0, 2, 1, "本机相册");
        menu.add(0, 3, 2, "选择本地文件");
        menu.add(0, 4, 3, "取消");
    }

    /**
     * 上下文菜单单击事件
     */
    public boolean onContextItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 1:
            case 2:
            case 3:
                // 上传文件
                this.intent = new Intent(this, FileUploadActivity.class);
                // operType tells FileUploadActivity which menu item was picked; objectId is the
                // value returned by the last upload, or empty before the first upload and after
                // the last attachment is removed.
                this.intent.putExtra("operType", item.getItemId());
                this.intent.putExtra("objectId", objectId);
                // 获取附件类型
                this.intent.putExtra("uploadType", 1);
                this.intent.putExtra("appCode", "1000");
                this.startActivityForResult(this.intent, REQUEST_CODE_FILE);
                break;
            default:
        }
        return super.onContextItemSelected(item);
    }

    /**
     * 页面返回事件
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK, such as backing out of the picker, leaves recipients,
        // options and attachments as they were.
        if (resultCode != RESULT_OK) // 此处的 RESULT_OK 是系统自定义得一个常量
        {
            return;
        } else if (requestCode == REQUEST_CODE_MAIN)// 主送人
        {
            // The old main list is discarded before rebuilding; if the picker returns no people,
            // InitSelPerson(true) reports -1 and clears the main maps and field.
            mainSendIds = "";
            mainRevicer = "";
            if (!Cache.conUnitSel.isEmpty()) {
                for (Map.Entry<String, LinkedHashMap<String, Contact>> entryType : Cache.conUnitSel.entrySet()) {
                    String unitId = entryType.getKey();
                    LinkedHashMap<String, Contact> deptList = entryType.getValue();
                    for (Map.Entry<String, Contact> entryUser : deptList.entrySet()) {
                        // 部门下的人员查询
                        Contact con = entryUser.getValue();
                        // 根据组织ID,部门ID找员用户名和ID
                        this.getUserIdAndNameByDeptId(unitId, con.getDeptCode());
                    }
                }
            }
            this.copyMapData(Cache.conUnitSel, MailClient.mainSendUnitSel, true);
            this.copyMapData(Cache.conPersonSel, MailClient.mainSendPerSel, true);
            new InitSelPerson().execute(true);
        } else if (requestCode == REQUEST_CODE_COPY)// 抄送人
        {
            // Same steps as the main branch, ending with InitSelPerson(false) for the copy list.
            copySendIds = "";
            copyRevicer = "";
            if (!Cache.conUnitSel.isEmpty()) {
                for (Map.Entry<String, LinkedHashMap<String, Contact>> entryType : Cache.conUnitSel.entrySet()) {
                    String unitId = entryType.getKey();
                    LinkedHashMap<String, Contact> deptList = entryType.getValue();
                    for (Map.Entry<String, Contact> entryUser : deptList.entrySet()) {
                        // 部门下的人员查询
                        Contact con = entryUser.getValue();
                        // 根据组织ID,部门ID找员用户名和ID
                        this.getUserIdAndNameByDeptId(unitId, con.getDeptCode());
                    }
                }
            }
            this.copyMapData(Cache.conUnitSel, MailClient.copySendUnitSel, true);
            this.copyMapData(Cache.conPersonSel, MailClient.copySendPerSel, true);
            new InitSelPerson().execute(false);
        } else if (requestCode == REQUEST_CODE_OPTION) {
            // 获取是否保存
            isSave = data.getStringExtra("isSave");
            // 是否回执
            isReceipt = data.getStringExtra("isReceipt");
            // 流程
            mailStep = data.getStringExtra("mailStep");
        } else if (requestCode == REQUEST_CODE_FILE) {
            // 获取附件Id
            objectId = data.getStringExtra("objectId");
            // 添加附件
            FileInfo fi = (FileInfo) data.getSerializableExtra("fileInfo");
            // The new file is added to fileList and shown by loadAttach, which also puts its id in
            // filesIdList; the objectId returned by the upload replaces the old one and is used
            // for the next upload and on save.
            fileList.add(fi);
            // After a send attempt, attachment changes are not flagged, because leave then checks
            // fileList.size directly.
            if (!"301".equals(mailType)) {
                attachChanged = true;
            }
            this.loadAttach(fi);
        }
    }

    // 加载附件
    private void loadAttach(FileInfo fi) {
        // Every row after the first gets a separator in front of it; the shared LP_FW_1_H params
        // get 10-pixel top and bottom margins each time.
        if (filesLayout.getChildCount() > 0) {
            View line = new View(this);
            line.setBackgroundColor(this.getResources().getColor(R.color.listviewseperate));
            LP_FW_1_H.setMargins(0, 10, 0, 10);
            line.setTag(pos++ + "");
            filesLayout.addView(line, LP_FW_1_H);
        }
        // Registers the id for MailSaveTask; it leaves the list again only through confirmDelete.
        filesIdList.add(fi.getFileId());
        LinearLayout view = (LinearLayout) mInflater.inflate(R.layout.list_item_file_edit, null);
        fileIcon = (ImageView) view.findViewById(R.id.iv_icon);
        fileNameTv = (TextView) view.findViewById(R.id.tv_title);
        fileNameTv.setTag(fi);
        fileNameTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping a file name does nothing unless the mail is being forwarded or mailId is
                // non-empty.
                if (optType == 2 || !TextUtils.isEmpty(mailId)) {
                    final FileInfo fi = (FileInfo) v.getTag();
                    // A size of exactly "0.00KB" or a name with no dot is treated as damaged or of
                    // unknown type, and only a toast is shown.
                    if (fi.getFileSize().equals("0.00KB") || fi.getFileName().lastIndexOf(".") == -1) {
                        Toast.makeText(MailAddActivity.this, "该文件已损坏，或未知类型文件！", Toast.LENGTH_LONG).show();
                    } else {
                        new Intent(MailAddActivity.this, FileDownloadActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        final AlertDialog dialog = new AlertDialog(MailAddActivity.this);
                        dialog.setTitle("提示")
                                .setIcon(R.drawable.common_tips)
                                .setMsg("请选择文件操作类型：")
                                .setLeftBtnText("打开")
                                .setMiddleBtnText("下载")
                                .setRightBtnText("取消")
                                .setLeftBtnListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                        // The open and download buttons start FileDownloadActivity
                                        // with the same extras and differ only in isOpen, which is
                                        // true here and false for the middle button.
                                        Intent intent = new Intent(MailAddActivity.this, FileDownloadActivity.class);
                                        intent.putExtra("url", fi.getaUrl());
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        intent.putExtra("fileId", fi.getFileId());
                                        intent.putExtra("fileName", fi.getFileName());
                                        intent.putExtra("isOpen", true);
                                        intent.putExtra("downloadType", fi.getFileType());// 设置下载文件的类型
                                        startActivity(intent);
                                    }
                                }).setMiddleBtnListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                Intent intent = new Intent(MailAddActivity.this, FileDownloadActivity.class);
                                intent.putExtra("url", fi.getaUrl());
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.putExtra("fileId", fi.getFileId());
                                intent.putExtra("fileName", fi.getFileName());
                                intent.putExtra("isOpen", false);
                                intent.putExtra("downloadType", fi.getFileType());
                                startActivity(intent);
                            }
                        }).setRightBtnListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                    }
                }
            }
        });
        fileDeleteBtn = (ImageView) view.findViewById(R.id.iv_delete);
        // 文件名称
        String fileName = fi.getFileName() + "(" + fi.getFileSize() + ")";
        // Name and size appear as "name(size)" through Html.fromHtml, for example "a.pdf(12KB)".
        fileNameTv.setText(Html.fromHtml(fileName));
        fileDeleteBtn.setTag(fi);
        fileDeleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDelete(v);
            }
        });
        // The icon is chosen by the lower-cased extension, including its dot, taken from the last
        // dot on; "Report.PDF" gives ".pdf". Names with no dot keep the layout's default icon.
        if (fi.getFileName().lastIndexOf(".") != -1) {
            int fileIconId = AndroidHelper.getTypePic(fi.getFileName()
                    .substring(fi.getFileName().lastIndexOf("."), fi.getFileName().length()).toLowerCase());
            fileIcon.setBackgroundResource(fileIconId);
        }
        // The row takes the next pos value as its tag, after any separator has taken the one
        // before.
        view.setTag(pos++ + "");
        filesLayout.addView(view, LP_FW);
        filesLayout.setVisibility(View.VISIBLE);

        //帮助上下居中定位用
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        scrollView.scrollTo(location[0], location[1]);
    }

    /**
     * 删除前进行确认
     */
    private void confirmDelete(final View delBtn) {
        // The FileInfo comes from the delete button's tag, which loadAttach set.
        final FileInfo file = (FileInfo) delBtn.getTag();
        final AlertDialog dialog = new AlertDialog(activity);
        dialog.setTitle("提示")
                .setIcon(R.drawable.common_tips)
                .setMsg("您确定要删除该文件(" + file.getFileName().toString() + ")吗？")
                .setLeftBtnText("确定")
                .setRightBtnText("取消")
                .setLeftBtnListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            FileClient client = new FileClient();
                            String uuId = file.getFileId();
                            // isSetState "1" is passed unchanged to deleteFile.
                            String isSetState = "1";

                            // Outside forward and reply-with-attachment modes (2, 5, 6, 7), the
                            // file is first deleted on the server, and the row is removed only if
                            // the server reports success 0. In those modes, the row is removed
                            // locally with no server call.
                            if (optType != 2 && optType != 5 && optType != 6 && optType != 7) {
                                // 删除文件. The request runs in the background, off the UI thread.
                                new AsyncTask<String, Integer, Boolean>() {
                                    // If the request throws, a failure toast appears; if the
                                    // response's success is not 0, the row stays and no message is
                                    // shown.
                                    @Override
                                    protected Boolean doInBackground(String... params) {
                                        try {
                                            resInfo = client.deleteFile(uuId, isSetState);
                                            return true;
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        return false;
                                    }

                                    @Override
                                    protected void onPostExecute(Boolean result) {
                                        if (!result) {
                                            showToast(activity, "删除附件失败!", Constants.TOAST_TYPE.INFO, 0);
                                        } else if (resInfo != null && resInfo.getSuccess() == 0) {
                                            // 删除成功
                                            removeAttach(file, delBtn);
                                            showToast(activity, "删除附件成功!", Constants.TOAST_TYPE.INFO, 0);
                                            // The id leaves filesIdList only after the server
                                            // reports success, so a file whose delete failed is
                                            // still listed for the next save.
                                            if (filesIdList.contains(uuId)) {
                                                filesIdList.remove(uuId);
                                            }
                                        }
                                    }
                                }.execute("");
                            } else {
                                removeAttach(file, delBtn);
                                showToast(activity, "删除附件成功!", Constants.TOAST_TYPE.INFO, 0);
                                if (filesIdList.contains(uuId)) {
                                    filesIdList.remove(uuId);
                                } else {
                                    // In the local branch, a file id not found in filesIdList
                                    // shows the message of the last response held in resInfo.
                                    showToast(activity, resInfo.getMsg(), Constants.TOAST_TYPE.INFO, 0);
                                }
                            }
                            // attachChanged is set as soon as the user confirms, before the
                            // background delete finishes, and is not set after a send attempt.
                            if (!"301".equals(mailType)) {
                                attachChanged = true;
                            }
                            dialog.dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                            showToast(activity, "删除附件失败!", Constants.TOAST_TYPE.INFO, 0);
                        }
                    }
                }).setRightBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    //移除附件对象
    private void removeAttach(FileInfo fi, View delBtn) {
        // The row is the delete button's parent, which has to be a direct child of filesLayout for
        // indexOfChild and removeView to find it.
        try {
            // 移除线条
            if (filesLayout.getChildCount() > 1) {
                // Each attachment row after the first has a separator placed before it. Rows and
                // separators both take a pos value as their tag when added. For example, with a
                // row at child 0, a separator at child 1 and a row at child 2, deleting either row
                // removes child 1. That child is the separator before a later row, or the
                // separator after the first row.
                int current = filesLayout.indexOfChild((View) delBtn.getParent());
                filesLayout.removeView(
                        filesLayout.getChildAt(current > 0 ? current - 1 : 1));
                // One pos decrement per removed view keeps pos in line with the child count;
                // deleting one of two rows takes it from 3 to 1.
                pos--;
            }
            // 从列表中移除对象
            if (fileList != null && fileList.size() > 0) {
                fileList.remove(fi);
            }
            //若全部删除完附件，需要将objectId设置为空
            if (fileList != null && fileList.size() == 0) {
                // With the last attachment gone, objectId is emptied so the next upload starts
                // without one, and the list is hidden.
                objectId = "";
                filesLayout.setVisibility(View.GONE);
            }
            //移除附件对象
            filesLayout.removeView((View) delBtn.getParent());
            pos--;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化选择人员缓存中，并且把组织ID，部门Id，前台显示任码等找出
     */
    private class InitSelPerson extends AsyncTask<Boolean, Integer, Integer> {
        /**
         * Created in onPreExecute and appended to in doInBackground; each task instance has its
         * own pair, so the main and copy runs that reply-all starts together do not mix.
         */
        StringBuffer ids;
        StringBuffer names;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ids = new StringBuffer();
            names = new StringBuffer();
        }

        @Override
        protected Integer doInBackground(Boolean... params) {
            int flag = 0;
            try {
                // true rebuilds the main list from MailClient.mainSendPerSel and false the copy
                // list from MailClient.copySendPerSel. The result code drives onPostExecute: 1 or
                // 2 for a filled list, -1 or -2 for an empty one, and 0 after a caught exception,
                // which changes nothing.
                if (params[0]) {
                    boolean hasData = false;
                    // 主送人
                    if (!MailClient.mainSendPerSel.isEmpty()) {
                        Iterator<Map.Entry<String, LinkedHashMap<String, Contact>>> it = MailClient.mainSendPerSel.entrySet().iterator();
                        while (it.hasNext()) {
                            Map.Entry<String, LinkedHashMap<String, Contact>> entryType = it.next();
                            // 组织ID
                            String unitId = entryType.getKey();
                            // 部门
                            LinkedHashMap<String, Contact> deptList = entryType.getValue();
                            for (Map.Entry<String, Contact> entryUser : deptList.entrySet()) {
                                // 部门下的人员查询
                                Contact con = entryUser.getValue();
                                // Contacts under Cache.ORG_ID keep their plain id and name; others
                                // are prefixed. Example: ORG_ID "o1" with contact "u1"/"Li" and
                                // unit "o2" with "u2"/"Wang", where getOrgNameByDeptId("o2")
                                // returns "X", give ids "u1,ACCOUNTUSER_u2," and names
                                // "Li,【X】Wang,".
                                if (unitId.equals(Cache.ORG_ID)) {
                                    ids.append(con.getDeptId()).append(",");
                                    names.append(con.getDeptName()).append(",");
                                } else {
                                    ids.append("ACCOUNTUSER_").append(con.getDeptId()).append(",");
                                    names.append("【" + getOrgNameByDeptId(unitId) + "】").append(con.getDeptName()).append(",");
                                }
                                // hasData is set only once a contact has been appended, so a
                                // selection without people leads to -1.
                                hasData = true;
                            }
                        }
                    }
                    if (hasData) {
                        //去掉最后的逗号
                        mainSendIds = ids.toString();
                        mainRevicer = names.toString();
                        // Cuts at the last comma to drop the trailing one, so "u1,u2," becomes
                        // "u1,u2". These fields are written on the background thread and shown by
                        // onPostExecute.
                        mainSendIds = mainSendIds.substring(0, mainSendIds.lastIndexOf(","));
                        mainRevicer = mainRevicer.substring(0, mainRevicer.lastIndexOf(","));

                        flag = 1;
                    } else {
                        flag = -1;
                    }
                } else {
                    boolean hasData = false;
                    // 抄送人
                    if (!MailClient.copySendPerSel.isEmpty()) {
                        for (Map.Entry<String, LinkedHashMap<String, Contact>> entryType : MailClient.copySendPerSel.entrySet()) {
                            // 组织ID
                            String unitId = entryType.getKey();
                            // 部门
                            LinkedHashMap<String, Contact> deptList = entryType.getValue();
                            for (Map.Entry<String, Contact> entryUser : deptList.entrySet()) {
                                // 部门下的人员查询
                                Contact con = entryUser.getValue();
                                if (unitId.equals(Cache.ORG_ID)) {
                                    ids.append(con.getDeptId()).append(",");
                                    names.append(con.getDeptName()).append(",");
                                } else {
                                    ids.append("ACCOUNTUSER_").append(con.getDeptId()).append(",");
                                    names.append("【" + getOrgNameByDeptId(unitId) + "】").append(con.getDeptName()).append(",");
                                }
                            }
                        }
                        // Set whenever the copy map has any unit entry, whether or not that entry
                        // holds contacts.
                        hasData = true;
                    }
                    if (hasData) {
                        copySendIds = ids.toString();
                        copyRevicer = names.toString();
                        //去掉最后的逗号
                        copySendIds = copySendIds.substring(0, copySendIds.lastIndexOf(","));
                        copyRevicer = copyRevicer.substring(0, copyRevicer.lastIndexOf(","));
                        flag = 2;
                    } else {
                        flag = -2;
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return flag;
        }

        @Override
        protected void onPostExecute(Integer integer) {
            super.onPostExecute(integer);
            switch (integer) {
                // An empty result clears the ids, the display names, both shared maps for that
                // list and the text field, so a later save sends no recipients of that kind.
                case -2://抄送人为空
                    copySendIds = "";
                    copyRevicer = "";
                    MailClient.copySendUnitSel.clear();
                    MailClient.copySendPerSel.clear();
                    copySendET.setText("");
                    break;
                case -1://主送人为空
                    mainSendIds = "";
                    mainRevicer = "";
                    MailClient.mainSendUnitSel.clear();
                    MailClient.mainSendPerSel.clear();
                    mainSendET.setText("");
                    break;
                // setError(null) removes any error left on the field.
                case 1://主送人有设置
                    mainSendET.setText(mainRevicer);
                    mainSendET.setError(null);
                    break;
                case 2://抄送人有设置
                    copySendET.setText(copyRevicer);
                    copySendET.setError(null);
                    break;
            }
        }
    }

    /**
     * 邮件数据加载类<br>
     * doInBackground:发送请求，获取数据.
     */
    private class MailDetailTask extends AsyncTask<String, Integer, Boolean> {
        @Override
        protected void onPreExecute() {
            // Dismissed in the finally block of onPostExecute whatever the outcome.
            progressDialog = CustomProgressDialog.show(
                    MailAddActivity.this,
                    "",
                    "正在加载数据,请稍候...", true);
        }

        @Override
        protected Boolean doInBackground(String... params) {
            try {
                // A success code of 0 means the mail came back; mail then holds the server copy in
                // place of the intent's map.
                resInfo = mailClient.getMailView(mailId, mailBox);
                if (resInfo != null && resInfo.getSuccess() == 0) {
                    // 解析并执行
                    mail = resInfo.getData();
                    return true;
                }
                // msg holds the server's message, a fixed fallback when there was no response, or
                // the exception text; onPostExecute shows it and closes the screen.
                msg = resInfo != null ? resInfo.getMsg() : "获取数据失败";
            } catch (Exception e) {
                msg = e.getMessage();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // 判断获取信息是否正确
            try {
                if (result) {
                    // Every field is replaced from the server copy, options included; orignalIds
                    // and orignalCopyIds record the loaded lists for the comparison in leave.
                    title = (String) mail.get("MAIL_TITLE");
                    content = (String) mail.get("MAIL_CONTENT");
                    mainSendIds = (String) mail.get("ADDRESSEE");
                    // 把初始主送一份备份
                    orignalIds = mainSendIds;
                    mainRevicer = (String) mail.get("ADDR_TEXT");
                    copySendIds = (String) mail.get("COPY_PERSON");
                    copyRevicer = (String) mail.get("COPY_TEXT");
                    mailStep = (String) mail.get("MAIL_STEP");
                    isReceipt = (String) mail.get("IS_RECEIPT");
                    isSmsSend = (String) mail.get("IS_SMS_SEND");
                    isMessageSend = (String) mail.get("IS_PUSH_MESSAGE");
                    // The boxes are only ever unchecked here; any value other than "0" leaves them
                    // as they are. A missing IS_SMS_SEND or IS_PUSH_MESSAGE makes equals throw,
                    // which the catch below turns into a toast.
                    if (isSmsSend.equals("0")) {
                        smsCheckBox.setChecked(false);
                    }
                    if (isMessageSend.equals("0")) {
                        messageCheckBox.setChecked(false);
                    }

                    // Trailing comma trimmed, so "a,b," becomes "a,b".
                    if (mainSendIds.endsWith(",")) {
                        mainSendIds = mainSendIds.substring(0, mainSendIds.length() - 1);
                    }
                    if (copySendIds.endsWith(",")) {
                        copySendIds = copySendIds.substring(0, copySendIds.length() - 1);
                    }
                    orignalCopyIds = copySendIds;

                    // 获取文件列表
                    List<Map<String, String>> files = resInfo.getList("MAIL_FILE_LIST");
                    // Each MAIL_FILE_LIST entry becomes a FileInfo appended to fileList; updateUI
                    // then passes each one to loadAttach, which registers its id in filesIdList.
                    if (files != null && files.size() > 0) {
                        for (int i = 0; i < files.size(); i++) {
                            FileInfo fi = new FileInfo();
                            // 文件id
                            fi.setFileId(files.get(i).get("MAIL_FILE_ID"));
                            // 文件名称
                            fi.setFileName(files.get(i).get("MAIL_FILE_TITLE"));
                            // 文件类型
                            fi.setFileType(files.get(i).get("MAIL_FILE_TYPE"));
                            fi.setFileSize(files.get(i).get("MAIL_FILE_SIZE"));
                            fi.setaUrl(files.get(i).get("MAIL_FILE_URL"));
                            fileList.add(fi);
                        }
                    }
                    // 更新界面
                    updateUI();
                } else {
                    showToast(activity, msg, Constants.TOAST_TYPE.INFO, 0);
                    // A failed load closes the screen after the toast.
                    finish();
                }
            } catch (Exception e) {
                e.printStackTrace();
                showToast(activity, e.getMessage(), Constants.TOAST_TYPE.INFO, 0);
            } finally {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }
        }
    }

    /**
     * 邮件保存发送类.<br>
     * doInBackground:发送请求，获取数据.
     */
    private class MailSaveTask extends AsyncTask<String, Integer, Boolean> {
        // 这个方法执行后台操作的时候,是在UI线程上执行,一般可以用来显示ProgressDialog,来提示用户耐心等待
        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before doInBackground and is dismissed in the finally block of
            // onPostExecute.
            progressDialog = CustomProgressDialog.show(MailAddActivity.this, "",
                    "正在提交数据,请稍候...");
        }

        @Override
        protected Boolean doInBackground(String... params) {
            try {
                // Example: filesIdList ["f1","f2"] gives "f1,f2"; an empty list gives "".
                String fileIds = "";
                // 处理列表
                for (int i = 0; i < filesIdList.size(); i++) {
                    fileIds += filesIdList.get(i) + ",";
                }
                if (fileIds.length() > 0) {
                    fileIds = fileIds.substring(0, fileIds.length() - 1);
                }
                // 处理特殊符号
                content = StringHelper.dealSpecial(content);
                // 替换不间断空格
                content = content.replaceAll("\\u00A0", "&nbsp;");
                // content is rewritten in the field itself: dealSpecial first, then non-breaking
                // spaces become "&nbsp;" entities, so after this runs the field holds the form
                // that was sent.
                resInfo = mailClient.saveMail(mailId, objectId, mainSendIds, copySendIds, mailStep, title, content, isSave, mailType, isReceipt, fileIds, isSmsSend, isMessageSend);
                if (resInfo != null && resInfo.getSuccess() == 0) {
                    return true;
                }
                msg = resInfo != null ? resInfo.getMsg() : "提交失败！";
                // A message starting with ": " loses only its colon, so ": error" becomes "
                // error".
                if (msg.startsWith(": ")) {
                    msg = msg.substring(1);
                }
            } catch (Exception e) {
                msg = e.getMessage();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // 判断保存是否成功
            try {
                // On success a toast names send or save by mailType; a draft returns an intent
                // with saveDraft true, a send refreshes the unread count for "1000" when the
                // current user is a recipient, and the screen then broadcasts NOTIFY_REFRESH and
                // closes.
                if (result) {
                    msg = mailType.equals("301") ? "发送成功！" : "保存成功！";
                    showToast(activity, msg, Constants.TOAST_TYPE.INFO, 0);
                    // 保存草稿
                    if (bIfSaveDraft) {
                        intent = new Intent();
                        intent.putExtra("saveDraft", true);
                        setResult(RESULT_OK, intent);
                    } else {
                        // The unread count is refreshed only when the current user's id is a
                        // whole entry of either recipient list.
                        if (("," + mainSendIds + ",").indexOf("," + Cache.SID + ",") >= 0
                                || ("," + copySendIds + ",").indexOf("," + Cache.SID + ",") >= 0) {
                            // 发送一条广播，刷新未阅读数
                            refreshUnread("1000", 1);
                        }
                    }
                    // Sets the result again, carrying the saveDraft intent for drafts and no data
                    // for sends.
                    setResult(RESULT_OK, bIfSaveDraft ? intent : null);
                    sendBroadcast(new Intent("com.bribetor.nma.action.NOTIFY_REFRESH"));
                    finish();
                } else {
                    // On failure the screen stays open with the message so the user can try again,
                    // and the result is still RESULT_OK.
                    setResult(RESULT_OK);
                    showToast(activity, msg, Constants.TOAST_TYPE.INFO, 0);
                }
            } catch (Exception e) {
                // An exception while handling the result is shown as a toast; the progress dialog
                // is still dismissed in the finally block.
                showToast(activity, e.getMessage(), Constants.TOAST_TYPE.INFO, 0);
            } finally {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }
        }

    }

}
