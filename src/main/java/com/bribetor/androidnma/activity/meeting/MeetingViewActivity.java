/*
 * Shows one meeting's details, lets the current user accept or decline it, and lets users with
 * permission edit or delete it. onCreate reads the launch extras and checks them unless the caller
 * is the home screen, a search or a named source, then builds the views and starts MeetViewAsync.
 * That task fills the views and decides whether the edit, delete and reply controls are shown. The
 * reply handlers add the user to the on-screen list first, and MeetingCheckAsync removes the name
 * again if the server rejects it. The three tasks share the client, the inherited resInfo, msg and
 * progressDialog fields, and the ifConfirm and notAddReason fields.
 */
package com.bribetor.androidnma.activity.meeting;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bribetor.androidnma.activity.BaseActivity;
import com.bribetor.androidnma.activity.MainActivity;
import com.bribetor.androidnma.activity.R;
import com.bribetor.androidnma.client.MeetingClient;
import com.bribetor.androidnma.domain.FileInfo;
import com.bribetor.components.AlertDialog;
import com.bribetor.components.CustomProgressDialog;
import com.bribetor.components.crouton.Style;
import com.bribetor.util.Cache;
import com.bribetor.util.Constants;
import com.bribetor.util.StringHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 会议查看
 */
public class MeetingViewActivity extends BaseActivity {
    /**
     * Replaced by a new instance in onCreate before the first detail load. All three background
     * tasks call the server through whichever instance is current.
     */
    private MeetingClient client = new MeetingClient();
    /**
     * When true, the search text is handed back in result intents so the calling list can run its
     * query again.
     */
    private Boolean bIfSearch;
    private String search;
    private TextView meetTheme;
    private TextView meetDate;
    private TextView meetTime;
    private TextView meetRoom;
    private TextView meetApply;
    private TextView meetHost;
    private TextView meetRecord;
    private TextView meetPeople;
    private TextView meetContent;
    /**
     * Sent with every request, while meetId is the number read from the detail response.
     */
    private String meetingId;  //会议主键ID
    private String meetId;  //会议编号ID
    private String ifConfirm;  //是否确认
    private String notAddReason;  //不参加理由
    private String peopleAddShow;  //参加人员
    private String peopleNotAddShow;  //不参加人员
    private EditText peopleNotAddEditText;
    private LinearLayout peopleNotAddLL;
    private TextView peopleAddTV;
    private TextView peopleNotAddTV;
    private TextView peopleAddTextView;
    private TextView peopleNotAddTextView;
    /**
     * Set from the IS_DELETE value in the detail response and used only to show or hide the edit
     * and delete buttons.
     */
    private Boolean bIfHasPower = false;
    /**
     * True when the detail response has IS_CONFIRM equal to "no", and only then are the accept and
     * decline controls made visible.
     */
    private Boolean bIfHasChecked = false;
    private int isWeek;
    private String isDate;
    private int isTaday;
    /**
     * Static, so they outlive this activity. They are set only after a successful delete when the
     * screen was opened neither from home nor from a search, and S_DELETED_ID gets meetId rather
     * than meetingId.
     */
    public static Boolean B_IF_DELETE = false;//是否更新列表
    public static String S_DELETED_ID = "";//要删除的项主键
    private LinearLayout attachDownloadLL;
    private String meetRoomId;
    private List<FileInfo> fileList = new ArrayList<FileInfo>();
    private LinearLayout filesLayout;
    /**
     * Request code for the edit screen. onActivityResult acts only on this code when combined with
     * RESULT_OK.
     */
    private final int REQ_MEET_UPDATE = 913834;
    private String from;
    private boolean bIfFromHome;
    private Button mDelBtn;
    private Button mEditBtn;
    /**
     * List position of the item, read only when opened from home and otherwise left at -1. The
     * delete refresh broadcast carries it.
     */
    private int postion = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.meeting_view);
        activity = this;
        isWeek = this.getIntent().getIntExtra("isWeek", -1);
        // isDate is defaulted to an empty string, so it is never null afterwards, while the int
        // extras fall back to -1.
        isDate = this.getIntent().getStringExtra("isDate") == null ? "" : this.getIntent().getStringExtra("isDate");
        isTaday = this.getIntent().getIntExtra("isTaday", -1);
        meetingId = this.getIntent().getStringExtra("meetingId");
        bIfSearch = this.getIntent().getBooleanExtra("ifSearch", false);
        search = this.getIntent().getStringExtra("search");
        bIfFromHome = this.getIntent().getBooleanExtra("bIfFromHome", false);
        from = this.getIntent().getStringExtra("from");
        if (bIfFromHome) {
            postion = this.getIntent().getIntExtra("postion", -1);
        }

        // The launch is only checked when no source is given and the caller is neither home nor
        // search. Because isDate is never null here, the launch is rejected when isTaday is -1 or
        // meetingId is null or empty; the return then skips initView, so no request is sent.
        if (StringHelper.isBlank(from)) {
            if (bIfFromHome || bIfSearch) {
                // 来自首页或检索
            } else {
                if (isDate == null || isTaday == -1
                        || (meetingId == null || meetingId.equals(""))) {
                    showToast(activity, "参数传递错误!",
                            Constants.TOAST_TYPE.ALERT, 1);
                    setResult(RESULT_CANCELED);
                    activity.finish();
                    return;
                }
            }
        }
        // initView must run before the task starts, because its onPostExecute writes into the
        // views looked up there.
        initView();
        //获取会议详细信息
        client = new MeetingClient();
        new MeetViewAsync().execute("");
    }

    private void initView() {
        initCommonTopBar("会议查看");
        ((Button) findViewById(R.id.common_top_panel_left_btn))
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {

                        // A launch from home reports RESULT_OK before leaving, while other callers
                        // get whatever result was set earlier.
                        if (bIfFromHome) {
                            setResult(RESULT_OK);
                        }
                        back();
                    }
                });

        // The attachment section stays hidden until a detail load finds at least one file.
        this.attachDownloadLL = ((LinearLayout) findViewById(R.id.meeting_view_file_out_ll));
        this.attachDownloadLL.setVisibility(View.GONE);

        meetTheme = (TextView) findViewById(R.id.meeting_view_theme);
        meetDate = (TextView) findViewById(R.id.meeting_view_date);
        meetTime = (TextView) findViewById(R.id.meeting_view_time);
        meetRoom = (TextView) findViewById(R.id.meeting_view_room);
        meetApply = (TextView) findViewById(R.id.meeting_view_apply);
        meetHost = (TextView) findViewById(R.id.meeting_view_host);
        meetRecord = (TextView) findViewById(R.id.meeting_view_record);
        meetPeople = (TextView) findViewById(R.id.meeting_view_joiner);
        meetContent = (TextView) findViewById(R.id.meeting_view_content);

        // Kept hidden until the detail response grants delete permission.
        mDelBtn = ((Button) findViewById(R.id.common_top_panel_right_btn));
        mDelBtn.setBackgroundResource(R.drawable.common_top_del);
        mDelBtn.setVisibility(View.GONE);
        mDelBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The left button confirms the delete and the right one only closes the dialog.
                final AlertDialog dialog = new AlertDialog(activity);
                dialog.setTitle("删除确认")
                        .setIcon(R.drawable.common_tips)
                        .setMsg("您确认要删除会议吗?")
                        .setLeftBtnText("删除")
                        .setRightBtnText("取消")
                        .setLeftBtnListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View arg0) {
                                // The task shows its own progress dialog, so this confirmation
                                // dialog can be closed straight away.
                                new MeetDelAsync().execute("");
                                dialog.dismiss();
                            }
                        }).setRightBtnListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        dialog.dismiss();
                    }
                });
            }
        });

        mEditBtn = (Button) this.findViewById(R.id.meeting_view_edit_btn);
        mEditBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Passes the list context extras on together with bIfEdit, so that when the edit
                // screen returns, the result can be passed back to this screen's caller.
                intent = new Intent(activity, MeetingApplyActivity.class);
                intent.putExtra("meetingId", meetingId);
                intent.putExtra("bIfEdit", true);
                intent.putExtra("isWeek", isWeek);
                intent.putExtra("isDate", isDate);
                intent.putExtra("isTaday", isTaday);
                intent.putExtra("ifSearch", bIfSearch);
                intent.putExtra("search", search);

                startActivityForResult(intent, REQ_MEET_UPDATE);
            }
        });
        filesLayout = ((LinearLayout) findViewById(R.id.meeting_view_file_ll));

        //加入按钮
        peopleAddTV = (TextView) findViewById(R.id.meeting_view_joined_tv);
        // Accept handler: it records reply "1" with an empty reason and appends the user name,
        // with a comma when the list already has names. For example, "A,B" becomes "A,B,Me" and an
        // empty list becomes "Me". Both reply controls are hidden before submitting, so no second
        // reply can be sent while one is pending.
        peopleAddTV.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                ifConfirm = "1";
                notAddReason = "";
                if (!peopleAddTextView.getText().toString().trim().equals("")) {
                    peopleAddTextView.append(",");
                }
                peopleAddTextView.append(Cache.USER_NAME);
                peopleAddTV.setVisibility(View.GONE);
                peopleNotAddLL.setVisibility(View.GONE);
                new MeetingCheckAsync().execute("");
            }
        });
        //不加入按钮
        peopleAddTextView = (TextView) findViewById(R.id.meeting_view_joined);
        peopleNotAddTV = (TextView) findViewById(R.id.meeting_view_unjoin_tv);
        peopleNotAddTV.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Decline handler: an empty reason, or a reason containing "<" or ">", is refused
                // with a crouton shown inside the reason field's frame, and nothing is sent.
                String peopleNotAdd = peopleNotAddEditText.getText().toString().trim();
                if (peopleNotAdd.equals("")) {
                    // Moving focus off the field first makes the following requestFocus a real
                    // focus change, even if the field already had focus.
                    if (peopleNotAddEditText.isFocused()) {
                        peopleAddTV.requestFocus();
                    }
                    peopleNotAddEditText.requestFocus();
                    showCrouton(
                            createCrouton(activity,
                                    "请输入不参加的理由",
                                    Style.ALERT, R.id.meeting_view_unjoin_et_fl),
                            1000);
                } else if (peopleNotAdd.indexOf("<") > -1) {
                    if (peopleNotAddEditText.isFocused()) {
                        peopleAddTV.requestFocus();
                    }
                    peopleNotAddEditText.requestFocus();
                    // Selects only the first offending character. For "late<x" the selection runs
                    // from index 4 to 5.
                    peopleNotAddEditText.setSelection(peopleNotAdd.indexOf("<"), peopleNotAdd.indexOf("<") + 1);
                    showCrouton(
                            createCrouton(activity,
                                    "请不要输入特殊字符",
                                    Style.ALERT, R.id.meeting_view_unjoin_et_fl),
                            1000);
                } else if (peopleNotAdd.indexOf(">") > -1) {
                    if (peopleNotAddEditText.isFocused()) {
                        peopleAddTV.requestFocus();
                    }
                    peopleNotAddEditText.requestFocus();
                    peopleNotAddEditText.setSelection(peopleNotAdd.indexOf(">"), peopleNotAdd.indexOf(">") + 1);
                    showCrouton(
                            createCrouton(activity,
                                    "请不要输入特殊字符",
                                    Style.ALERT, R.id.meeting_view_unjoin_et_fl),
                            1000);
                } else {
                    // The reason is kept in notAddReason for the submit call and for the rollback.
                    // The entry shown is "name(reason)", for example "Me(busy)".
                    ifConfirm = "2";
                    notAddReason = peopleNotAdd;
                    String notAddName = Cache.USER_NAME + "(" + peopleNotAdd + ")";
                    if (!peopleNotAddTextView.getText().toString().trim().equals("")) {
                        peopleNotAddTextView.append(",");
                    }
                    peopleNotAddTextView.append(notAddName);
                    peopleAddTV.setVisibility(View.GONE);
                    peopleNotAddLL.setVisibility(View.GONE);
                    new MeetingCheckAsync().execute("");
                }
            }
        });
        // These views are looked up after the listeners that use them are created, which works
        // because the listeners read the fields only when clicked.
        peopleNotAddEditText = (EditText) findViewById(R.id.meeting_view_unjoin_et);
        peopleNotAddLL = (LinearLayout) findViewById(R.id.meeting_view_unjoin_ll);
        peopleNotAddTextView = (TextView) findViewById(R.id.meeting_view_unjoin);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful return from the edit screen is handled. The search text is added back
        // for search launches, the result is passed on unless opened from home, and this screen
        // closes so the caller shows the updated data.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQ_MEET_UPDATE) {
                //查询条件要带出
                if (bIfSearch) {
                    data.putExtra("search", search);
                }

                if (!bIfFromHome) {
                    setResult(RESULT_OK, data);
                }

                activity.finish();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 提交参加或不参加的回执
     */
    private class MeetingCheckAsync extends AsyncTask<String, Integer, Boolean> {

        @Override
        protected Boolean doInBackground(String... arg0) {
            try {
                // Success means the response has code 0. Any other code, a null response or an
                // exception gives false.
                resInfo = client.checkMeeting(meetingId, ifConfirm, notAddReason);
                if (resInfo != null) {
                    if (resInfo.getSuccess() == 0) {
                        return true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            try {
                // On success the name added by the click handler stays and the reply controls stay
                // hidden.
                if (result) {
                } else {
                    // The server's message is used first. Otherwise a message left in the shared
                    // msg field is kept, and only if that is blank is the default retry text used.
                    if (resInfo != null && StringHelper.isNotBlank(resInfo.getMsg())) {
                        msg = resInfo.getMsg();
                    } else if (StringHelper.isBlank(msg)) {
                        msg = "提交失败,请重试!";
                    }
                    showToast(activity, msg, Constants.TOAST_TYPE.ALERT, 1);
                    // The reply controls are shown again so the user can retry.
                    peopleAddTV.setVisibility(View.VISIBLE);
                    peopleNotAddLL.setVisibility(View.VISIBLE);
                    //提交失败，删除拼接的姓名
                    if (ifConfirm.equals("1")) {
                        String peopleAdd = peopleAddTextView.getText().toString();
                        // Cuts at the last comma to undo the append. For example, "A,B,Me" becomes
                        // "A,B", and a lone "Me" with no comma becomes an empty string.
                        peopleAdd = peopleAdd.substring(0, peopleAdd.lastIndexOf(",") > -1 ? peopleAdd.lastIndexOf(",") : 0);
                        peopleAddTextView.setText(peopleAdd);
                    } else if (ifConfirm.equals("2")) {
                        String peopleNotAdd = peopleNotAddTextView.getText().toString();
                        // Same rollback for the non-attendee list. The appended entry has the form
                        // "name(reason)", so cutting at the comma before that entry removes it. A
                        // lone entry with no preceding comma clears the text.
                        String notAddName = Cache.USER_NAME + "(" + notAddReason + ")";
                        // For example, "A(x),Me(busy)" finds ",Me(busy)" at index 4 and leaves
                        // "A(x)".
                        int cut = peopleNotAdd.lastIndexOf("," + notAddName);
                        peopleNotAdd = peopleNotAdd.substring(0, cut > -1 ? cut : 0);
                        peopleNotAddTextView.setText(peopleNotAdd);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // On an exception only the toast appears, and the reply controls and list text are
                // left as they were.
                showToast(activity, "提交失败,请重试!", Constants.TOAST_TYPE.ALERT, 1);
            }
        }
    }


    /**
     * 删除会议，发广播通知刷新列表
     */
    private class MeetDelAsync extends AsyncTask<String, Integer, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is stored in the shared progressDialog field and closed in the finally
            // block of onPostExecute.
            progressDialog = CustomProgressDialog.show(activity, "",
                    "正在删除会议,请稍候..");
        }

        @Override
        protected Boolean doInBackground(String... arg0) {
            try {
                // As with the other tasks, only response code 0 counts as success.
                resInfo = client.meetDelete(meetingId);

                if (resInfo != null) {
                    if (resInfo.getSuccess() == 0) {
                        return true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            try {
                if (!result) {
                    // The early return still runs the finally block, so the progress dialog is
                    // closed on failure too.
                    showToast(activity, resInfo != null && StringHelper.isNotBlank(resInfo.getMsg()) ? resInfo.getMsg() : "删除会议失败!", Constants.TOAST_TYPE.ALERT, 1);
                    return;
                }
                // The broadcast carries postion, which is -1 unless the screen was opened from
                // home.
                Intent refreshIntent = new Intent("com.bribetor.REFRESH_OFFICE_LIST");
                refreshIntent.putExtra("postion", postion);
                sendBroadcast(refreshIntent);

                showToast(activity, "删除会议成功！", Constants.TOAST_TYPE.INFO, 1);
                //是否返回带检索条件之前的列表
                if (!bIfFromHome) {
                    if (bIfSearch) {
                        Intent datIntent = new Intent();
                        datIntent.putExtra("search", search);
                        setResult(RESULT_OK, datIntent);
                    } else {
                        S_DELETED_ID = meetId;
                        B_IF_DELETE = true;
                    }
                }
                //刷新标题栏未读消息数量
                refreshUnread("1300", -1);
                Intent intentRefresh = new Intent("com.bribetor.nma.action.NOTIFY_REFRESH");//刷新列表，广播消息
                sendBroadcast(intentRefresh);
                // Closes the screen after both broadcasts have been sent.
                activity.finish();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                progressDialog.dismiss();
                // The finally block runs on every path. When the delete response carries code 1,
                // the detail is loaded again.
                if (resInfo != null && resInfo.getSuccess() == 1) {
                    new MeetViewAsync().execute("");
                }
            }


        }
    }


    /**
     * 会议详情
     */
    private class MeetViewAsync extends AsyncTask<String, Integer, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Stored in the same progressDialog field the delete task uses.
            progressDialog = CustomProgressDialog.show(activity, "",
                    "正在获取会议详情,请稍候...");
        }

        @Override
        protected Boolean doInBackground(String... arg0) {
            try {
                // Loads by the primary key meetingId, and the reply and delete requests use the
                // same key.
                resInfo = client.getMeetView(meetingId);
                if (resInfo != null) {
                    if (resInfo.getSuccess() == 0) {
                        return true;
                    }
                }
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
                    meetTheme.setText(resInfo.getString("MEET_TITLE"));
                    meetDate.setText(resInfo.getString("MEET_DATE"));
                    // The time is shown as start and end joined by a tilde, for example "09:00  ~
                    // 10:00".
                    meetTime.setText(resInfo.getString("MEET_START_TIME") + "  ~  "
                            + resInfo.getString("MEET_END_TIME"));
                    meetRoom.setText(resInfo.getString("M_ROOM_NAME"));
                    meetApply.setText(resInfo.getString("APPLY_NAME"));
                    meetHost.setText(resInfo.getString("MEET_PERSON"));
                    meetRecord.setText(resInfo.getString("MEET_RECORDER"));
                    meetPeople.setText(resInfo.getString("MEET_USERS"));
                    meetContent.setText(resInfo.getString("MEET_CONTENT"));
                    // Kept for the delete path, which stores it in S_DELETED_ID.
                    meetId = resInfo.getString("MEETING_ID");
                    meetRoomId = resInfo.getString("M_ROOM_CODE");
                    // Permission is granted only when the value is exactly "ok".
                    bIfHasPower = (resInfo.getString("IS_DELETE").equals("ok"));
                    peopleAddShow = resInfo.getString("MEET_CONFIRM_NAMES");
                    peopleNotAddShow = resInfo.getString("MEET_NO_CONFIRM_NAMES");
                    // Sets the server's attendee lists, replacing any names the reply handlers
                    // added earlier.
                    peopleAddTextView.setText(peopleAddShow);
                    peopleNotAddTextView.setText(peopleNotAddShow);
                    bIfHasChecked = (resInfo.getString("IS_CONFIRM").equals("no"));
                    // The reply controls are never hidden here, so a reload keeps any visibility
                    // set earlier.
                    if (bIfHasChecked) {
                        peopleAddTV.setVisibility(View.VISIBLE);
                        peopleNotAddLL.setVisibility(View.VISIBLE);
                    }

                    fileList.clear();
                    filesLayout.removeAllViews();
                    List<Map<String, String>> meetFiles = resInfo.getList("MEET_FILE_LIST");
                    // The attachment section is shown only for a non-empty list, and each map
                    // entry becomes one FileInfo.
                    if (meetFiles != null && meetFiles.size() > 0) {
                        attachDownloadLL.setVisibility(View.VISIBLE);
                        for (int j = 0; j < meetFiles.size(); j++) {
                            FileInfo file = new FileInfo();
                            file.setFileId(meetFiles.get(j).get("MEET_FILE_ID"));
                            file.setFileName(meetFiles.get(j).get("MEET_FILE_TITLE"));
                            file.setFileType(meetFiles.get(j).get("MEET_FILE_TYPE"));
                            file.setFileSize(meetFiles.get(j).get("MEET_FILE_SIZE"));
                            file.setaUrl(meetFiles.get(j).get("MEET_FILE_URL"));
                            fileList.add(file);
                        }
                    }
                    // Files are added to the field fileList, which is cleared with the rendered
                    // rows at the start of each detail load, so only the latest entries are shown.
                    if (fileList != null && fileList.size() > 0) {
                        setFileRowView(filesLayout, activity, fileList, 1);
                    }

                    // Edit and delete are shown or hidden together, based on the one permission
                    // flag.
                    if (bIfHasPower) {
                        mEditBtn.setVisibility(View.VISIBLE);
                        mDelBtn.setVisibility(View.VISIBLE);
                    } else {
                        mEditBtn.setVisibility(View.GONE);
                        mDelBtn.setVisibility(View.GONE);
                    }
                } else {
                    // Same message order as the reply task, ending with a default load-failure
                    // text.
                    if (resInfo != null && StringHelper.isNotBlank(resInfo.getMsg())) {
                        msg = resInfo.getMsg();
                    } else if (StringHelper.isBlank(msg)) {
                        msg = "获取会议详情失败!";
                    }
                    showToast(activity, msg, Constants.TOAST_TYPE.ALERT, 1);
                    // A widget launch has nothing to show without details, so the screen closes
                    // after the toast.
                    if (StringHelper.isNotBlank(from) && from.equals("widget")) {
                        finish();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                showToast(activity, "获取会议详情失败!", Constants.TOAST_TYPE.ALERT, 1);
                if (StringHelper.isNotBlank(from) && from.equals("widget")) {
                    finish();
                }
            } finally {
                // The null check guards the case where no dialog was stored before this finally
                // block runs.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }

        }
    }

    @Override
    public void onBackPressed() {
        // The system back key takes the same path as the top bar's left button.
        back();
    }

    private void back() {
        // Posted through the inherited handler. Widget and home launches open MainActivity before
        // this screen finishes, while all other launches just finish.
        handler.post(new Runnable() {

            @Override
            public void run() {
                if (StringHelper.isNotBlank(from) && from.equals("widget")) {
                    startActivity(new Intent(MeetingViewActivity.this, MainActivity.class));
                } else if (bIfFromHome) {
                    startActivity(new Intent(MeetingViewActivity.this, MainActivity.class));
                }
                finish();
            }
        });
    }
}
