/*
 * Shows one received document fetched by docId, docType and docKind, and lets the user sign or
 * refuse it when its state allows. onCreate reads the launching Intent and builds the layout, then
 * starts DocExInDetailTask. When that task succeeds, updateUI builds the field rows and the file
 * list and hides the sign and refuse buttons unless singState is "00B". Signing runs
 * DocExInSignerTask; refusing opens a reason dialog whose submit goes through save to RefuseAsync.
 * Both tasks share singState, resInfo and progressDialog with the activity, and set singState to
 * "00C" when the server reports success.
 */
package com.bribetor.androidnma.activity.docexin;

import android.app.AlertDialog;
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
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bribetor.androidnma.activity.BaseActivity;
import com.bribetor.androidnma.activity.MainActivity;
import com.bribetor.androidnma.activity.R;
import com.bribetor.androidnma.activity.file.FileDownloadActivity;
import com.bribetor.androidnma.client.DocExInCilent;
import com.bribetor.androidnma.domain.FileInfo;
import com.bribetor.components.CustomProgressDialog;
import com.bribetor.util.Constants;
import com.bribetor.util.StringHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DocExInViewActivity extends BaseActivity {


    private String docId;
    private String sendId;
    private String docTitle;
    private String docType;
    private String docKind;
    private LinearLayout fieldsLayout;
    private LinearLayout filesLayout;
    /**
     * fieldList is replaced as a whole by the detail task, while fileList keeps its instance and
     * gets one FileInfo appended per DOC_FILE entry.
     */
    private List<Map<String, String>> fieldList = new ArrayList<Map<String, String>>();
    private List<FileInfo> fileList = new ArrayList<FileInfo>();
    /**
     * Raw map from the DOC_DETAIL response entry; the code reads IS_CONTENT, CONTENT_URL,
     * CONTENT_ID and CONTENT_TYPE from it.
     */
    private Map docExInDetail;

    private boolean hasContent;
    private boolean canSinger;
    /**
     * Holds either "GONE" or ""; initDocReadField sets it from the ATTACHMENT field entry and
     * updateUI reads it to show or hide filesLayout.
     */
    private String fileRowViewVisible = "";

    private Button btnBack;
    private boolean bIfFromHome;
    /**
     * Only "00B" allows signing or refusing; the sign and refuse tasks write "00C" after a
     * confirmed success.
     */
    private String singState;
    private String mUsername;
    private String mTime;
    private DocExInCilent client;

    private AlertDialog.Builder builder;
    private AlertDialog dialog;
    private LayoutInflater mInflater;

    /**
     * Written by save on the UI thread before RefuseAsync starts, then read by its doInBackground
     * as the refusal reason.
     */
    private String mAuditContent;

    private LinearLayout mRightLinearLayout;
    private LinearLayout mTopbarLinearLayout;
    Animation showaction;
    Animation hideaction;
    /**
     * True while the top toolbar is meant to be shown; each tap on mRightLinearLayout flips it and
     * runs the matching animation.
     */
    Boolean menushowed;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, or the window has already been set
        // up.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.app_doc_ex_in_hand_sign_doc_detail);

        activity = this;
        docId = getIntent().getStringExtra("docId");
        sendId = getIntent().getStringExtra("sendId");
        docTitle = getIntent().getStringExtra("docTitle");
        docType = getIntent().getStringExtra("docType");
        docKind = getIntent().getStringExtra("docKind");
        singState = getIntent().getStringExtra("singState");
        mUsername = getIntent().getStringExtra("username");
        mTime = getIntent().getStringExtra("time");
        bIfFromHome = getIntent().getBooleanExtra("bIfFromHome", false);
        // Only these four extras are checked; when one is blank the screen closes right away, and
        // no client, layout or network task is set up.
        if (StringHelper.isBlank(docId) || StringHelper.isBlank(docKind) || StringHelper.isBlank(sendId) || StringHelper.isBlank(docType)) {
            showToast(activity, "参数传递错误!", Constants.TOAST_TYPE.ALERT, 0);
            finish();
        } else {
            client = new DocExInCilent();
            // initLayout runs before the detail task starts, so fieldsLayout and filesLayout are
            // already set when updateUI uses them after the load.
            initLayout();
            // 获取公文详情
            new DocExInDetailTask().execute();
        }
    }


    private void initLayout() {
        ((TextView) findViewById(R.id.common_top_panel_middle_tv)).setText("收文查看");
        ((TextView) findViewById(R.id.tvtitle)).setText(docTitle);
        ((TextView) findViewById(R.id.tvusername)).setText(mUsername);
        ((TextView) findViewById(R.id.tvtime)).setText(mTime);
        btnBack = (Button) findViewById(R.id.ivback);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                back();
            }
        });
        fieldsLayout = (LinearLayout) findViewById(R.id.layout_doc);
        filesLayout = (LinearLayout) findViewById(R.id.layout_file_list);


        mRightLinearLayout = (LinearLayout) findViewById(R.id.app_doc_right_popupwindow_ll);
        mTopbarLinearLayout = (LinearLayout) findViewById(R.id.layout_toolbar);

        //创建从下往上进入的动画
        showaction = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        // showaction moves the view from a Y offset of 1.0 times its own height to 0, so the
        // toolbar slides up from one full height below over 400 ms; hideaction runs the same path
        // in reverse.
        showaction.setDuration(400);
        //创建从上往下退出的动画
        hideaction = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f);
        hideaction.setDuration(400);
        // Starts as true, so the first tap on the right bar hides the toolbar.
        menushowed = true;
        mRightLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (menushowed) {
                    menushowed = false;
                    //设置选择背景
                    mRightLinearLayout.setBackgroundResource(R.drawable.app_doc_right_bar_selected);
                    // The animation starts before the view is set to GONE, so the slide out still
                    // plays.
                    mTopbarLinearLayout.startAnimation(hideaction);
                    mTopbarLinearLayout.setVisibility(View.GONE);
                } else {
                    menushowed = true;
                    // Here the animation also starts first, and the view is then made VISIBLE so
                    // the slide in can be seen.
                    mTopbarLinearLayout.startAnimation(showaction);
                    mRightLinearLayout.setBackgroundResource(R.drawable.app_doc_right_bar_pressed_selected);
                    mTopbarLinearLayout.setVisibility(View.VISIBLE);
                }
            }
        });
    }


    @Override
    public void onBackPressed() {
        // setResult has to run before super.onBackPressed finishes the activity, or RESULT_OK
        // would not reach the caller.
        setResult(RESULT_OK);
        super.onBackPressed();
        // performClick goes through back(), which posts a runnable that may also start
        // MainActivity when bIfFromHome is set.
        btnBack.performClick();
    }


    public void updateUI() {
        // Reached only after the detail task succeeded, so docExInDetail holds whatever DOC_DETAIL
        // held; an empty map closes the screen with an error toast.
        if (docExInDetail.isEmpty()) {
            showToast(activity, "获取公文内容出错！", Constants.TOAST_TYPE.ALERT, 0);
            finish();
        } else {
            // This must run before the file check below, because it sets fileRowViewVisible from
            // the ATTACHMENT field.
            initDocReadField();
            // With no files, filesLayout visibility is left as the layout defines it.
            if (fileList != null && fileList.size() > 0) {
                setFileRowView(filesLayout, DocExInViewActivity.this, fileList, 1);
                if (fileRowViewVisible.equals("GONE")) {
                    filesLayout.setVisibility(View.GONE);
                } else {
                    filesLayout.setVisibility(View.VISIBLE);
                }
            }

            // Any IS_CONTENT value other than "1" means viewContent reports that there is no body
            // text.
            hasContent = docExInDetail.get("IS_CONTENT").equals("1");
            // "00B" is the only state that offers sign and refuse. Both tasks set singState to
            // "00C" on success, so a second attempt is stopped by the checks in singerDoc and
            // save, even though the buttons stay visible.
            canSinger = singState.equals("00B");

            if (!canSinger) {
                findViewById(R.id.btn_singer).setVisibility(View.GONE);
                findViewById(R.id.btn_refuse).setVisibility(View.GONE);
            }
        }
    }


    /**
     * Sends clicks on the three action buttons by view id; any other id does nothing.
     */
    public void forClick(View view) {
        switch (view.getId()) {
            case R.id.btn_content:
                viewContent();
                break;
            case R.id.btn_singer:
                singerDoc();
                break;
            case R.id.btn_refuse:
                refuseDoc();
                break;
        }
    }

    /**
     * @Description: 查看正文
     */
    private void viewContent() {
        // The body is only opened when hasContent was set in updateUI and CONTENT_URL is
        // non-empty.
        if (!hasContent) {
            showToast(DocExInViewActivity.this, "暂无正文", Constants.TOAST_TYPE.ALERT, 0);
        } else {
            String url = (String) docExInDetail.get("CONTENT_URL");
            if (TextUtils.isEmpty(url)) {
                showToast(DocExInViewActivity.this, "地址为空或null", Constants.TOAST_TYPE.INFO, 0);
            } else {
                Intent intent = new Intent(
                        DocExInViewActivity.this,
                        FileDownloadActivity.class);
                // FLAG_ACTIVITY_NEW_TASK is added to this start request.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("fileId",
                        (String) docExInDetail.get("CONTENT_ID"));
                // The name is CONTENT_ID and CONTENT_TYPE joined with no separator, so an id "12"
                // and a type ".pdf" give "12.pdf".
                intent.putExtra("fileName", (String) docExInDetail
                        .get("CONTENT_ID") + (String) docExInDetail.get("CONTENT_TYPE"));
                intent.putExtra("isOpen", true);
                intent.putExtra("downloadType", 1);
                intent.putExtra("url", url);
                startActivity(intent);
            }
        }
    }


    /**
     * @Description: 签收
     */
    private void singerDoc() {
        // Guards a repeat tap after a successful sign, since the sign button stays visible once
        // singState becomes "00C".
        if (!singState.equals("00B")) {
            showToast(DocExInViewActivity.this, "该公文已经签收", Constants.TOAST_TYPE.ALERT, 0);
        } else {
            new DocExInSignerTask().execute();
        }
    }


    /**
     * @Description: 拒签
     */
    private void refuseDoc() {
        // 获得LayoutInflater实例
        mInflater = LayoutInflater.from(DocExInViewActivity.this);
        // 解析意见编辑框布局文件
        View mEventView = mInflater.inflate(R.layout.mine_person_infor_modify_sign, null);
        // 设置标题
        ((TextView) mEventView.findViewById(R.id.alert_dialog_title_tv)).setText("拒签意见");

        // Declared final so the submit listener below can read the typed reason when it is
        // clicked.
        final EditText mUserSignET = (EditText) mEventView.findViewById(R.id.mine_person_infor_modify_sign_et);
        mUserSignET.setHint("");

        Button button = (Button) mEventView.findViewById(R.id.mine_person_infor_modify_submit);
        button.setText("拒签");
        Button buttoCancel = (Button) mEventView.findViewById(R.id.mine_person_infor_modify_cancel);
        buttoCancel.setText("取消");
        // 确定
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String signStr = mUserSignET.getText().toString();
                // save checks singState before anything is sent, so the dialog is dismissed even
                // when the refusal is rejected locally.
                save(signStr);
                dialog.dismiss();
            }
        });
        // 取消
        buttoCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // 创建AlertDialog对话框
        builder = new AlertDialog.Builder(DocExInViewActivity.this);
        // The listeners above read the dialog field when they are clicked, and it is assigned here
        // before the dialog is shown, so they always dismiss this dialog.
        dialog = builder.create();
        // 显示
        dialog.setView(mEventView, 0, 0, 0, 0);
        dialog.show();
    }


    public void save(String signStr) {
        // Same state guard as singerDoc; the message tells the user the document is already signed
        // and cannot be refused.
        if (!singState.equals("00B")) {
            showToast(DocExInViewActivity.this, "该公文已经签收,不能拒签", Constants.TOAST_TYPE.ALERT, 0);
        } else {
            // 当内容为空，填入默认理由
            if (signStr.equals("")) {
                // An empty reason becomes this fixed default text, so the server never gets a
                // blank reason; whitespace-only text is sent as typed.
                mAuditContent = "客户未添加拒签理由！";
            } else {
                mAuditContent = signStr;
            }

            // 保存意见
            new RefuseAsync().execute("");
        }
    }



    private class RefuseAsync extends
            AsyncTask<String, Integer, Boolean> {

        @Override
        protected void onPreExecute() {
            // Any dialog left open by an earlier task is closed first, so only one progress dialog
            // stays on screen.
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            progressDialog = CustomProgressDialog.show(activity, "", "正在保存意见，请稍候...", false);
        }

        @Override
        protected Boolean doInBackground(String... params) {
            try {
                // The call uses docId and the reason saved in mAuditContent.
                resInfo = client.Refuse(docId, mAuditContent);
                // getSuccess() == 0 only means the request went through; onPostExecute then judges
                // the refusal by IS_SUCESS.
                if (resInfo != null && resInfo.getSuccess() == 0) {
                    return true;
                }
                // doInBackground runs off the UI thread, so the toast has to be posted with
                // runOnUiThread.
                runOnUiThread(new Runnable() {
                    public void run() {
                        showToast(activity, "公文拒签失败!", Constants.TOAST_TYPE.ALERT, 0);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                runOnUiThread(new Runnable() {
                    public void run() {
                        showToast(activity, "公文拒签失败!", Constants.TOAST_TYPE.ALERT, 0);
                    }
                });
            }
            // Reached after a failed response or an exception; onPostExecute then only closes the
            // progress dialog, because the toast was already shown.
            return false;
        }


        @Override
        protected void onPostExecute(Boolean result) {
            try {
                if (result) {
                    // singState becomes "00C" only when IS_SUCESS reports success, so a reported
                    // refusal failure still allows signing or refusing again on this screen.
                    // If IS_SUCESS is missing, the equals call throws, and the catch shows
                    // "拒签失败!". The progress dialog is still closed in finally.
                    String IS_SUCESS = resInfo.getString("IS_SUCESS");
                    if (IS_SUCESS.equals("1")) {
                        singState = "00C";
                        showToast(activity, "公文拒签成功！", Constants.TOAST_TYPE.INFO, 0);
                        // After a successful refusal the screen closes, whereas a successful sign
                        // leaves it open.
                        DocExInViewActivity.this.finish();
                    } else {
                        showToast(activity, "公文拒签失败！", Constants.TOAST_TYPE.INFO, 0);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                showToast(activity, "拒签失败!", Constants.TOAST_TYPE.ALERT, 0);
            } finally {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }
        }
    }




    /**
     * Signs the document by docId and turns the result into a toast text in msg.
     */
    private class DocExInSignerTask extends AsyncTask<String, Integer, Boolean> {
        private String msg = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = CustomProgressDialog.show(DocExInViewActivity.this, "", "数据加载中,请稍候...", true);
        }

        @Override
        protected Boolean doInBackground(String... params) {
            try {
                // resInfo is overwritten here, so it then holds the sign response rather than the
                // detail response.
                resInfo = client.signDoc(docId);
                // Unlike the refusal, the sign result is decided here. msg carries the text to
                // onPostExecute; on an exception it carries the exception message.
                if (resInfo != null && resInfo.getSuccess() == 0) {
                    String IS_SUCESS = resInfo.getString("IS_SUCESS");
                    if (IS_SUCESS.equals("1")) {
                        msg = "公文签收成功";
                        return true;
                    } else {
                        msg = "公文签收失败";
                        return false;
                    }
                } else {
                    msg = "公文签收失败";
                    return false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                // An exception's message can be null, and the toast then receives null as its
                // text.
                msg = e.getMessage();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            try {
                if (result) {
                    // Setting "00C" makes later taps on sign or refuse stop at the state checks in
                    // singerDoc and save.
                    singState = "00C";
                    showToast(activity, msg, Constants.TOAST_TYPE.INFO, 0);
                } else {
                    showToast(activity, msg, Constants.TOAST_TYPE.INFO, 0);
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
     * @ClassName: DocExInDetailTask
     * @Description: 获取公文详情
     */
    private class DocExInDetailTask extends AsyncTask<String, Integer, Boolean> {
        /**
         * Carries the server's message, a fixed error text or the exception message to
         * onPostExecute when loading fails.
         */
        private String msg = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = CustomProgressDialog.show(DocExInViewActivity.this, "", "数据加载中,请稍候...", true);
        }

        @Override
        protected Boolean doInBackground(String... params) {
            try {
                // docType and docKind are passed with docId, the same values onCreate required to
                // be non-blank.
                resInfo = client.getDetail(docId, docType, docKind);
                if (resInfo != null && resInfo.getSuccess() == 0) {
                    // These assignments run on the background thread; the UI reads them only after
                    // onPostExecute calls updateUI.
                    docExInDetail = resInfo.getMap("DOC_DETAIL");
                    fieldList = resInfo.getList("DOC_FIELD");
                    List<Map<String, String>> tempFileList = resInfo.getList("DOC_FILE");
                    if (tempFileList != null && tempFileList.size() > 0) {
                        FileInfo file;
                        // Each DOC_FILE row becomes one FileInfo; a key missing from a row leaves
                        // that property null.
                        for (int i = 0; i < tempFileList.size(); i++) {
                            file = new FileInfo();
                            file.setFileId(tempFileList.get(i).get("DOC_FILE_ID"));
                            file.setFileName(tempFileList.get(i).get("DOC_FILE_NAME"));
                            file.setFileType(tempFileList.get(i).get("DOC_FILE_TYPE"));
                            file.setFileSize(tempFileList.get(i).get("DOC_FILE_SIZE"));
                            file.setaUrl(tempFileList.get(i).get("DOC_FILE_URL"));
                            fileList.add(file);
                        }
                    }
                    return true;
                } else {
                    // A null response gets the fixed error text, while a response that is not
                    // successful uses its own message.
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
                if (result) {
                    // If updateUI throws, for example on a missing key, the catch shows the
                    // exception text and the screen stays open.
                    updateUI();
                } else {
                    showToast(activity, msg, Constants.TOAST_TYPE.INFO, 0);
                    // A failed load always closes the screen after the toast, since there is
                    // nothing to show.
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
     * @Description: 初始化收文阅读页面字段区域
     * @return: void
     */
    private void initDocReadField() {
        // Each separator is a full-width strip 2 pixels high with 2-pixel margins on every side.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 2);
        params.setMargins(2, 2, 2, 2);
        for (int i = 0; i < fieldList.size(); i++) {
            Map<String, String> field = fieldList.get(i);
            String fieldName = field.get("DOC_FIELD_NAME");
            // The ATTACHMENT entry never becomes a row; it only decides whether the file list is
            // hidden, and if it appears more than once the last one wins.
            if (fieldName != null && fieldName.equals("ATTACHMENT")) {
                String hidden = field.get("DOC_FIELD_RIGHT");
                if (hidden != null && hidden.equals("HIDDEN")) {
                    fileRowViewVisible = "GONE";
                } else {
                    fileRowViewVisible = "";
                }
            } else if (!StringHelper.isBlank(fieldName)) {
                // When docKind equals Constants.DOC_TYPE, the 签收人 and 公文种类 fields are left out;
                // for any other kind every named field is a candidate.
                if (!docKind.equals(Constants.DOC_TYPE)
                        || !(fieldName.equals("签收人") || fieldName.equals("公文种类"))) {
                    // Fields marked HIDDEN are skipped, including the separator after them.
                    if (field.get("DOC_FIELD_RIGHT") != null && field.get("DOC_FIELD_RIGHT").toString().equals("HIDDEN")) {
                        continue;
                    }
                    String fieldValue = field.get("DOC_FIELD_VALUE");

                    // 字段标签
                    LinearLayout fieldView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.app_doc_fields, null);
                    // Each row gets at least the edit_height dimension, so an empty value still
                    // has a full-height row.
                    fieldView.setMinimumHeight((int) getResources().getDimension(R.dimen.edit_height));
                    TextView labelView = (TextView) fieldView.findViewById(R.id.tv_label);
                    labelView.setText(fieldName);
                    TextView fieldvalueView = (TextView) fieldView.findViewById(R.id.tv_title);
                    fieldvalueView.setText(fieldValue);
                    fieldsLayout.addView(fieldView, LP_FW);
                    // 最后一个字段不需要分隔线
                    if (i < fieldList.size() - 1) {
                        View seperate = new View(this);
                        seperate.setBackgroundColor(getResources().getColor(R.color.listviewseperate));
                        seperate.setLayoutParams(params);
                        fieldsLayout.addView(seperate);
                    }
                }
            }
        }
        // The fields area is made visible even when no rows were added.
        fieldsLayout.setVisibility(View.VISIBLE);
    }


    /**
     * @Description: 退出返回键处理
     */
    private void back() {
        // Finishing is posted through handler instead of done directly, so it runs after the
        // current click or back event completes.
        handler.post(new Runnable() {
            public void run() {
                // When opened from the home screen, MainActivity is started before this screen
                // closes, so the user goes back there.
                if (bIfFromHome) {
                    startActivity(new Intent(DocExInViewActivity.this,
                            MainActivity.class));
                }
                setResult(RESULT_OK);
                finish();
            }
        });
    }

}
