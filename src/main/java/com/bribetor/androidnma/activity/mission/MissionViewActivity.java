/*
 * Shows one task's details and the actions the current user may take on it. onCreate checks the
 * id, type code and state passed in, and GainMissionViewAsync then fetches the detail, fills the
 * views and decides whether this user may submit progress. It then calls updateProgressUI,
 * controlSeekBar and initPopMenuBtn in that order, since each reads what the step before it set.
 * Items in the two bottom pop-up menus open other screens or start background tasks that submit
 * progress, accept, revoke or delete the task, or upload and remove attachments. These tasks share
 * the inherited resInfo and progressDialog fields and the msg field, and they report back through
 * toasts, result intents and broadcasts.
 */
package com.bribetor.androidnma.activity.mission;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.bribetor.androidnma.activity.BaseActivity;
import com.bribetor.androidnma.activity.MainActivity;
import com.bribetor.androidnma.activity.NmaApplication;
import com.bribetor.androidnma.activity.R;
import com.bribetor.androidnma.activity.file.FileUploadActivity;
import com.bribetor.androidnma.client.FileClient;
import com.bribetor.androidnma.client.MissionClient;
import com.bribetor.androidnma.domain.FileInfo;
import com.bribetor.androidnma.domain.SubMissionUser;
import com.bribetor.components.CustomProgressDialog;
import com.bribetor.components.popmenu.OnPopMenuClickListener;
import com.bribetor.components.popmenu.PopMenu;
import com.bribetor.components.popmenu.PopMenuWindow;
import com.bribetor.util.AndroidHelper;
import com.bribetor.util.Cache;
import com.bribetor.util.Constants;
import com.bribetor.util.StringHelper;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;

/**
 * Extends BaseActivity and relies on fields it inherits, such as activity, intent, resInfo,
 * progressDialog and the common top-bar buttons. Every background task below writes its response
 * into the same resInfo. So once another task has run, resInfo no longer holds the detail that
 * updateProgressUI and controlSeekBar read, until the next fetch replaces it.
 */
public class MissionViewActivity extends BaseActivity {

    /** 任务编辑请求码 */
    protected static final int REQUEST_MISSION_ADD = 0x100;
    /** 分解任务请求码 */
    public static final int REQUEST_SPLIT = 130;
    /**
     * Type code from the launching intent, such as "00A" or "00G". Almost every visibility and
     * menu decision below branches on it. GainMissionViewAsync sends it to the server only when it
     * equals "00H".
     */
    private String type;
    /**
     * Holds the intent extra at first, with "进行中" rewritten to "1". It is replaced by the server's
     * MISSION_STATE after each successful fetch, so later menu checks compare against the server
     * value.
     */
    private String missionState;
    private String ifSplit;
    private String id = "";
    /**
     * Passed unchanged to the editor that the sub-task edit button opens.
     */
    private String parentId = "";
    private MissionClient client = new MissionClient();

    private TextView topNameTextView;
    private TextView titleTextView;
    private TextView contentTextView;
    private TextView createrTextView;
    private TextView priorityTextView;
    private TextView startTimeTextView;
    private TextView endTimeTextView;
    private TextView finishTimeTextView;
    private TextView checkerTextView;
    private TextView sharerTextView;
    private TextView executerTextView;
    private TextView modifyTextView;
    private TextView rollbackReasonTextView;
    private TextView finishTimeTitleTextView;

    private LinearLayout mRollbackLL;
    private LinearLayout mChargeLL;
    private LinearLayout mModifyLL;
    private TextView chargeTextView;
    private View lineView;

    private LinearLayout attachAllLL;
    private LinearLayout attachFileLL;
    private ScrollView scrollView;

    private SeekBar processSeekBar;
    private TextView processTextView;
    private EditText processEditText;
    private ImageButton locateImageButton;
    private TextView locateTextView;
    private LinearLayout locateLL;
    private LinearLayout bottomLL;

    private LinearLayout editButton;//子任务是发起人自己时显示的按钮
    private Button topBtnBack;
    private LinearLayout attachAllLLProgress;
    private LinearLayout bottomLeftLL;
    private LinearLayout bottomRightLL;
    private Button bottomLeftButton;
    private Button bottomRightButton;
    private ImageView bottomLeftImageView;
    private ImageView bottomRightImageView;

    private LayoutInflater inflater;

    /**
     * Lower limit for the seek bar. controlSeekBar sets it from PERCENTAGE, and it rises to the
     * submitted value after a submit below 100. It stays -1 until the first fetch succeeds.
     */
    private int curProgress = -1;
    /** 从首页进入 */
    private boolean bIfFromHome = false;
    private String subMissionFinished;

    /**
     * Attachment list. The detail fetch clears it and refills it from MISSION_FILE_LIST, an upload
     * appends to it, and removeAttach removes the deleted entry.
     */
    private List<FileInfo> fileList = new ArrayList<FileInfo>();
    private int[] location;
    /**
     * Percentage picked on the seek bar. 0 means the bar was not moved since the load or the last
     * submit, and the submit item rejects 0 as well as a value equal to curProgress.
     */
    private int changedPercent = 0;
    /**
     * Trimmed text of processEditText. It is read each time a right-menu item is tapped and is
     * what SubmitPregressAsync sends.
     */
    private String progerssDes;
    /**
     * Set after a successful progress submit. back() then returns RESULT_OK with type "00A"
     * instead of RESULT_CANCELED.
     */
    private boolean subChanged = false;
    /**
     * Computed in the fetch callback from the executor ids, the head ids and Cache.SID. It decides
     * whether the seek bar is editable and whether type "00A" gets a right menu.
     */
    private boolean bCanSubmitProgress = false;
    private AlertDialog.Builder builder;
    /**
     * One builder and dialog pair serves both the GPS prompt and the revocation form. Their click
     * handlers read the field when clicked, so they act on whichever dialog was created last.
     */
    private AlertDialog dialog;

    /** 执行者id */
    public String executeId;
    /** 负责人id */
    public String chargeId;
    /**
     * Head user name from HEAD_USER_NAME. The charge row appears only when it is non-empty.
     */
    private String chargePerson;

    private String phoneTypeStr;
    private String submitTypeStr;
    private Button editBtn;
    /** 是否查看子任务 */
    private boolean subFrom = false;
    private boolean mainMission = false;
    /**
     * Taken from the application object in init rather than created here. getPosition shows a
     * failure toast when it is null.
     */
    private LocationClient mLocationClient;
    /**
     * API level parsed from Build.VERSION.SDK. Below 14 the bottom-button icons get explicit 30 by
     * 30 bounds. From 14 up they use their intrinsic bounds.
     */
    private int sysVersion;
    /**
     * "1" or "0", sent with a revocation. It starts as "1" and changes only when the checkbox in
     * the revoke dialog is toggled.
     */
    private String smsSend = "1";
    /**
     * Read from the intent only when the screen is opened from the home screen, and -1 otherwise.
     * It is sent in the REFRESH_OFFICE_LIST broadcast after every successful fetch.
     */
    private int postion = -1 ;// 点击的位置

    /**
     * Reads the launch extras, builds the views and starts the only data load. No view is filled
     * until GainMissionViewAsync succeeds.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mission_view);
        activity = this;
        // Build.VERSION.SDK is a string, so it is parsed to an int once and kept for the icon
        // branches in the menu handlers.
        sysVersion = Integer.parseInt(Build.VERSION.SDK);// 系统SDK版本号

        parentId = getIntent().getStringExtra("parentId");
        id = getIntent().getStringExtra("id");
        type = getIntent().getStringExtra("type");
        subFrom = getIntent().getBooleanExtra("subFrom", false);
        missionState = getIntent().getStringExtra("missionState");
        bIfFromHome = getIntent().getBooleanExtra("bIfFromHome", false);
        if(bIfFromHome){
            postion = getIntent().getIntExtra("postion", -1);
        }

        // Rewrites the display text "进行中" to the code "1" so the later state checks, which compare
        // against "1", also accept a caller that passed the text form. This line calls equals on
        // missionState before the blank check further down.
        if(missionState.equals("进行中")) {
    	    missionState = "1";
    	}

        // init runs before the parameter check because the check's failure path only toasts and
        // finishes. init itself reads type and missionState in its delete-button branch.
        init();

        // If id, type or missionState is blank, the screen closes with a toast and nothing is
        // fetched. Otherwise the detail fetch starts.
        if (StringHelper.isBlank(id) || StringHelper.isBlank(type) || StringHelper.isBlank(missionState)) {
            showToast(activity, "参数传递错误!", Constants.TOAST_TYPE.INFO, 1);
            finish();
        } else {
            new GainMissionViewAsync().execute("");
        }
    }

    /**
     * Applied each time a fix is requested: no cached result, full address, bd09ll coordinates, a
     * 500 ms scan interval and GPS first. getPosition calls it after start() and before
     * requestLocation().
     */
    private void initLocationClientOption() {
        LocationClientOption option = new LocationClientOption();
        option.disableCache(true);
        option.setAddrType("all");
        option.setCoorType("bd09ll");// 设置返回的定位结果坐标系
        option.setProdName("nma");
        option.setScanSpan(500);// 设置发起定位请求的间隔
        option.setOpenGps(true);// 设置是否使用gps
        option.setPriority(LocationClientOption.GpsFirst);
        mLocationClient.setLocOption(option);
    }

    /**
     * Looks up the views and attaches their listeners. The parts of the layout that depend only on
     * subFrom are fixed here. The parts that depend on the fetched state are fixed later in the
     * fetch callback and initPopMenuBtn.
     */
    private void init() {
        if (subFrom) {
            initCommonTopBar("子任务详情");
        } else {
            initCommonTopBar("任务详情");
            // The top-right delete button appears only for a top-level task of type "00G" whose
            // state, as passed in, is the text "已撤销". This check runs before any fetch, so it sees
            // the intent's value, not the server's.
            if (type.equals("00G") && !subFrom && missionState.equals("已撤销")) {// 刚好是在已撤销的状态
                commonTopOptBtn.setVisibility(Button.VISIBLE);
                setBtnRight(R.drawable.app_calendar_delete_bt_normal);
                // The image changes to its pressed form on touch down and back on touch up, and
                // the confirmation opens on touch up. Returning false leaves the touch unconsumed.
                commonTopOptBtn.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN: {
                                setBtnRight(R.drawable.app_calendar_delete_bt_normal_pressed);
                                break;
                            }
                            case MotionEvent.ACTION_UP: {
                                setBtnRight(R.drawable.app_calendar_delete_bt_normal);
                                final com.bribetor.components.AlertDialog dialog = new com.bribetor.components.AlertDialog(MissionViewActivity.this);
                                dialog.setTitle("提示").setIcon(R.drawable.common_tips)
                                        .setMsg("您确定要删除该条任务吗?")
                                        .setLeftBtnText("确定").setRightBtnText("取消")
                                        .setLeftBtnListener(new OnClickListener() {
                                            @Override
                                            public void onClick(View v) { // 确定
                                                // Confirming starts DeleteMissionAsync, which closes
                                                // this screen with RESULT_OK when the server reports
                                                // success.
                                                new DeleteMissionAsync().execute("");
                                                dialog.dismiss();
                                            }
                                        }).setRightBtnListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                    }
                                });
                                break;
                            }
                        }
                        return false;
                    }
                });
            }
        }
        inflater = LayoutInflater.from(activity);

        scrollView = (ScrollView) this.findViewById(R.id.mission_view_sv);
        topBtnBack = (Button) this.findViewById(R.id.top_btn_back);
        topNameTextView = (TextView) this.findViewById(R.id.mission_view_top_name);
        titleTextView = (TextView) this.findViewById(R.id.mission_view_title);
        contentTextView = (TextView) this.findViewById(R.id.mission_view_content);
        priorityTextView = (TextView) this.findViewById(R.id.mission_view_priority);
        startTimeTextView = (TextView) this.findViewById(R.id.mission_view_start_time);
        endTimeTextView = (TextView) this.findViewById(R.id.mission_view_end_time);
        finishTimeTitleTextView = (TextView) this.findViewById(R.id.mission_view_complete_time_title);
        finishTimeTextView = (TextView) this.findViewById(R.id.mission_view_complete_time);
        createrTextView = (TextView) this.findViewById(R.id.mission_view_create_user);
        checkerTextView = (TextView) this.findViewById(R.id.mission_view_acceptor);
        executerTextView = (TextView) this.findViewById(R.id.mission_view_executor);
        mChargeLL = (LinearLayout) this.findViewById(R.id.mission_view_charge_ll);
        chargeTextView = (TextView) this.findViewById(R.id.mission_view_charge);
        sharerTextView = (TextView) this.findViewById(R.id.mission_view_sharing);
        mModifyLL = (LinearLayout) this.findViewById(R.id.mission_view_modify_ll);
        mModifyLL.setVisibility(View.GONE);
        modifyTextView = (TextView) this.findViewById(R.id.mission_view_modify);
        lineView = this.findViewById(R.id.mission_view_line);
        mRollbackLL = (LinearLayout) this.findViewById(R.id.mission_view_rollback_ll);
        rollbackReasonTextView = (TextView) this.findViewById(R.id.mission_view_rollback_reason);

        attachAllLLProgress = (LinearLayout) this.findViewById(R.id.mission_view_file_names);
        // Registering the attachment container for a context menu lets the upload item in the
        // right menu open the source picker by calling performLongClick on it.
        registerForContextMenu(attachAllLLProgress);
        attachAllLL = (LinearLayout) this.findViewById(R.id.mission_view_attach_ll);
        attachAllLL.setVisibility(View.GONE);
        attachFileLL = (LinearLayout) this.findViewById(R.id.mission_view_file);

        // The location client belongs to the application object, so options set in
        // initLocationClientOption carry over between screens that use it.
        mLocationClient = ((NmaApplication) getApplication()).mLocationClient;
        locateLL = (LinearLayout) this.findViewById(R.id.mission_view_locate_ll);
        locateImageButton = (ImageButton) this.findViewById(R.id.mission_view_locate_btn);
        locateImageButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With the GPS provider on, locating starts at once. Otherwise a custom dialog
                // offers two choices. The button held in gpsSettingBtn starts locating anyway and
                // closes the dialog. The button held in gpsCancelBtn opens the system location
                // settings with request code 888, and the return from those settings starts
                // locating in onActivityResult.
                if (GPSIfOpened()) {
                    getPosition();
                } else {
                    LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                    final View gpsView = inflater.inflate(R.layout.mission_view_gps, null);
                    Button gpsSettingBtn = (Button) gpsView.findViewById(R.id.gps_manager_attendance_search_search);
                    Button gpsCancelBtn = (Button) gpsView.findViewById(R.id.gps_manager_attendance_search_cancel);

                    gpsSettingBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getPosition();
                            dialog.dismiss();
                        }
                    });

                    gpsCancelBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent mIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            startActivityForResult(mIntent, 888);

                            dialog.dismiss();
                        }
                    });
                    // The dialog is built after its button handlers exist. The handlers read the
                    // dialog field only when clicked, so they reach this instance.
                    builder = new AlertDialog.Builder(activity);
                    dialog = builder.create();
                    dialog.setView(gpsView, 0, 0, 0, 0);
                    dialog.show();
                }
            }
        });

        // The application object holds this label in mTv while the screen is open. Both exit paths
        // set mTv back to null and clear locationStr before finishing.
        locateTextView = (TextView) this.findViewById(R.id.mission_view_locate_show);
        ((NmaApplication) getApplication()).mTv = locateTextView;
        locateTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the location text does the same as tapping the locate button.
                locateImageButton.performClick();
            }
        });
        processTextView = (TextView) this.findViewById(R.id.mission_view_progress_txt);
        processSeekBar = (SeekBar) this.findViewById(R.id.mission_view_progress_seekbar);
        processEditText = (EditText) this.findViewById(R.id.mission_view_progress_declare);

        editButton = (LinearLayout) this.findViewById(R.id.mission_view_bottom_sub_edit);
        editBtn = (Button) this.findViewById(R.id.mission_view_bottom_sub_edit_btn);

        bottomLL = (LinearLayout) this.findViewById(R.id.mission_view_bottom_ll);
        // A sub-task view is read-only here: the bottom bar, progress label, rollback row and
        // locate row are hidden. initPopMenuBtn later leaves the bottom bar alone when subFrom is
        // set.
        if (subFrom) {
            bottomLL.setVisibility(View.GONE);
            processTextView.setVisibility(View.GONE);
            mRollbackLL.setVisibility(View.GONE);
            locateLL.setVisibility(View.GONE);
        }

        bottomLeftLL = (LinearLayout) this.findViewById(R.id.mission_view_bottom_ll_left);
        // The wrapping layouts forward taps to their buttons so the whole cell responds. The
        // button fields are read at click time, after the lookups below have assigned them.
        bottomLeftLL.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomLeftButton.performClick();
            }
        });
        bottomLeftButton = (Button) this.findViewById(R.id.mission_view_bottom_view_btn);
        bottomLeftImageView = (ImageView) this.findViewById(R.id.mission_view_bottom_view_img);
        bottomRightLL = (LinearLayout) this.findViewById(R.id.mission_view_bottom_ll_right);
        bottomRightLL.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomRightButton.performClick();
            }
        });
        bottomRightButton = (Button) this.findViewById(R.id.mission_view_bottom_oper_btn);
        bottomRightImageView = (ImageView) this.findViewById(R.id.mission_view_bottom_oper_img);

        // Sets a result in the same way as back(), except that an unchanged task gets
        // RESULT_CANCELED with no extras. It then calls finish and also back(), which sets the
        // result again and, when opened from the home screen, starts MainActivity.
        commonTopBackBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!bIfFromHome) {
                    if (subChanged) {
                        intent = new Intent();
                        intent.putExtra("type", "00A");
                        intent.putExtra("missionState", missionState);
                        setResult(RESULT_OK, intent);
                    } else {
                        setResult(RESULT_CANCELED);
                    }
                }

                ((NmaApplication) getApplication()).mTv = null;
                ((NmaApplication) getApplication()).locationStr = "";
                finish();
                back();
            }
        });
        // Opens the editor for this sub-task without waiting for a result, so this screen is not
        // refreshed when the editor closes.
        editBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, MissionAddActivity.class);
                intent.putExtra("parentId", parentId);
                intent.putExtra("id", id);
                intent.putExtra("type", type);
                intent.putExtra("missionState", missionState);
                startActivity(intent);
            }
        });
    }

    /**
     * Starts the shared client, reapplies the options, requests one fix and shows a waiting text
     * in the label. No result is read here. SubmitPregressAsync later reads locationStr from the
     * application object along with this label's text.
     */
    private void getPosition() {
        if (mLocationClient != null) {
            mLocationClient.start();
            initLocationClientOption();
            mLocationClient.requestLocation();
            locateTextView.setText("正在定位,请稍候...");
        } else {
            showToast(activity, "定位发起失败!", Constants.TOAST_TYPE.INFO, 1);
        }
    }

    /**
     * Routes the system back action through back() so the caller always receives this screen's
     * result.
     */
    @Override
    public void onBackPressed() {
        back();
    }

    /**
     * Sets what the caller receives. After a submitted progress it is RESULT_OK with type "00A".
     * Otherwise it is RESULT_CANCELED carrying the current type and state. When opened from the
     * home screen no result is set and MainActivity starts instead. In every case the
     * application's location state is cleared before finishing.
     */
    private void back() {
        if (!bIfFromHome) {
            if (subChanged) {
                intent = new Intent();
                intent.putExtra("type", "00A");
                intent.putExtra("missionState", missionState);
                setResult(RESULT_OK, intent);
            } else {
                intent = new Intent();
                intent.putExtra("type", type);
                intent.putExtra("missionState", missionState);
                setResult(RESULT_CANCELED, intent);
            }
        } else {
            startActivity(new Intent(this, MainActivity.class));
        }
        ((NmaApplication) getApplication()).mTv = null;
        ((NmaApplication) getApplication()).locationStr = "";
        finish();
    }

    /**
     * Request 888 retries locating whatever the result code, because the settings screen gives no
     * useful result. The other requests act only on RESULT_OK.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 888) {// 返回位置设置页面的回调
            getPosition();
        }
        if (resultCode == RESULT_OK) {
            // Passes the editor's new type and state on to this screen's caller and then closes.
            // Outside the home-screen path it reads data without a null check.
            if (requestCode == REQUEST_SPLIT) {
                if (!bIfFromHome) {
                    intent = new Intent();
                    type = data.getStringExtra("type");
                    missionState = data.getStringExtra("missionState");
                    intent.putExtra("type", type);
                    intent.putExtra("missionState", missionState);
                    setResult(RESULT_OK, intent);
                }
                finish();
            } else if (requestCode == REQUEST_CODE_FILE) {
                // 上传附件返回
                attachAllLLProgress.setVisibility(View.VISIBLE);
                // The upload returns the object id it was attached under. objectId takes that
                // value, so the next progress submit sends it. The returned FileInfo is kept and
                // shown as a new row.
                objectId = data.getStringExtra("objectId");
                FileInfo info = (FileInfo) data.getSerializableExtra("fileInfo");
                fileList.add(info);
                loadAttach(info);
            } else if (requestCode == REQUEST_MISSION_ADD) {// 任务编辑返回的信息
                // A returned parentId only marks this screen's result as RESULT_OK. Without one,
                // the detail is fetched again so the edited values show.
                if (data != null) {
                    String parentId = data.getStringExtra("parentId"); // 得到父任务ID
                    if (StringHelper.isNotBlank(parentId)) {
                        setResult(RESULT_OK);
                    } else {
                        new GainMissionViewAsync().execute("");
                    }
                }
            }
        }
    }

    /**
     * Next tag value for the attachment container. loadAttach adds one for each separator and one
     * for each row, and removeAttach takes one off for each view it removes.
     */
    private int pos = 0;

    /**
     * Request code for FileUploadActivity, whose reply is handled in onActivityResult.
     */
    private final int REQUEST_CODE_FILE = 235423;

    /**
     * Appends one uploaded file as a row with a delete icon. A separator goes in front of it when
     * the container already has children, so separators and rows alternate, starting and ending
     * with a row. The method then scrolls toward the new row. Any exception is printed and stops
     * the method wherever it happened.
     */
    private void loadAttach(FileInfo info) {
        try {
            if (attachAllLLProgress.getChildCount() > 0) {// 已有附件时先加分割线
                View child = new View(this);
                child.setBackgroundColor(getResources().getColor(R.color.listviewseperate));
                // 这里是附件分割线的设置
                LP_FW_1_H.setMargins(0, 10, 0, 10);
                // Separator and attachment rows share one counter, so each child's tag equals its
                // index at insertion time. With three files the tags are "0" (file), "1"
                // (separator), "2" (file), "3" (separator), "4" (file). removeAttach reads the
                // row's current index instead.
                child.setTag(pos++ + "");
                // The margins are set on the shared LP_FW_1_H object each time a separator is
                // added.
                attachAllLLProgress.addView(child, LP_FW_1_H);
            }
            LinearLayout attach = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.list_item_file_edit, null);
            ImageView icon = (ImageView) attach.findViewById(R.id.iv_icon);
            // The extension passed to getTypePic keeps the dot, so "report.pdf" gives ".pdf". A
            // name with no dot makes lastIndexOf return -1 and substring throw, and the catch
            // below then leaves the row unadded.
            icon.setBackgroundResource(AndroidHelper.getTypePic(info.getFileName().substring(info.getFileName().lastIndexOf("."))));
            TextView title = (TextView) attach.findViewById(R.id.tv_title);
            final ImageView iv_delete = (ImageView) attach.findViewById(R.id.iv_delete);
            title.setText(Html.fromHtml(info.getFileName() + "" + "(" + info.getFileSize() + ")"));
            // The FileInfo rides on the delete icon's tag, which is how confirmDelete and
            // removeAttach know which file the tap refers to.
            iv_delete.setTag(info);
            iv_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmDelete(v);
                }
            });
            attach.setTag(pos++ + "");
            attachAllLLProgress.addView(attach, LP_FW);

            attachAllLLProgress.setVisibility(View.VISIBLE);

            // Reads the new row's screen position and scrolls the ScrollView to those coordinates.
            attach.getLocationOnScreen(location = new int[2]);
            scrollView.scrollTo(location[0], location[1]);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks before deleting one attachment. On confirm, DeleteAttachTask runs with the file id in
     * the background, and its callback removes the row and the separator next to it only when
     * resInfo reports success 0.
     */
    private void confirmDelete(final View v) {
        final FileInfo file = (FileInfo) v.getTag();
        final com.bribetor.components.AlertDialog dialog = new com.bribetor.components.AlertDialog(this);
        dialog.setTitle("提示").setIcon(R.drawable.common_tips)
                .setMsg("您确定要删除该文件(" + file.getFileName().toString() + ")吗？")
                .setLeftBtnText("确认").setRightBtnText("取消").isCancelable(true)
                .isCancelableOnTouchOutside(true).setLeftBtnListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                new DeleteAttachTask() {
                    @Override
                    protected void onPostExecute(Exception error) {
                        try {
                            // On an exception from the task the method toasts and returns before
                            // dismiss, so the confirmation stays open.
                            if (error != null) {
                                showToast(activity, "删除附件失败!", Constants.TOAST_TYPE.INFO, 1);
                                return;
                            }
                            // Success 0 removes the row. Any other response shows the server
                            // message, or a default when resInfo is null. The dialog is dismissed
                            // in both cases.
                            if (resInfo != null && resInfo.getSuccess() == 0) {
                                removeAttach(file, v);
                                showToast(activity, "删除附件成功!", Constants.TOAST_TYPE.INFO, 1);
                            } else {
                                showToast(activity, resInfo != null ? resInfo.getMsg() : "删除附件失败!", Constants.TOAST_TYPE.INFO, 1);
                            }
                            dialog.dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                            showToast(activity, "删除附件失败!", Constants.TOAST_TYPE.INFO, 1);
                        }
                    }
                }.execute(file.getFileId());
            }
        }).setRightBtnListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Removes one attachment row along with the separator beside it, so rows and separators keep
     * alternating. The view passed in is the delete icon, and its parent is the row.
     */
    private void removeAttach(FileInfo info, View v) {
        try {
            // A single child is a lone row with no separator, so only the row itself is removed
            // below.
            if (attachAllLLProgress.getChildCount() > 1) {
                // posAttach is the current index of the row being removed. A row at an index
                // greater than 0 loses the separator just before it (index 2 removes child 1). The
                // first row loses the separator after it, at index 1. pos is decremented once for
                // the separator and once for the row.
                int posAttach = attachAllLLProgress.indexOfChild((View) v.getParent());
                // For example, with children file, separator, file, separator, file, removing the
                // file at index 2 removes the separator at index 1. Removing the file at index 0
                // removes the separator at index 1 instead.
                attachAllLLProgress.removeView(attachAllLLProgress.getChildAt(posAttach > 0 ? posAttach - 1 : 1));
                pos--;
            }
            // Drops the same FileInfo object from the list. Removal goes by equals, so it finds
            // the entry that loadAttach added under this tag.
            if (fileList != null && fileList.size() > 0) {
                fileList.remove(info);
            }
            // 如果已经清空
            if (attachAllLLProgress.getChildCount() == 1) {
                // A single remaining child is the row being removed, so the list is about to be
                // empty. objectId goes back to the task id and the container is hidden.
                objectId = id;
                // 将整个附件列表全部隐藏
                attachAllLLProgress.setVisibility(View.GONE);
            }
            // The row is removed by reference, so the separator removal above, which shifts the
            // indexes, has no effect on which view goes.
            attachAllLLProgress.removeView(((View) v.getParent()));
            pos--;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Makes the progress area read-only or editable and writes the percentage label. Types "00B",
     * "00C", "00D" and "00G", and any sub-task view, get a visible but disabled seek bar. Type
     * "00A" gets an enabled bar, the description field and the locate row, but only when the user
     * may submit. In any other case the visibility set by the layout and by init stays as it is.
     */
    private void updateProgressUI() {
        if (((type.equals("00B") || type.equals("00C") || type
                .equals("00D")) || type.equals("00G")) || subFrom) {
            processTextView.setVisibility(View.VISIBLE);
            processSeekBar.setVisibility(View.VISIBLE);
            processSeekBar.setEnabled(false);
        } else if (bCanSubmitProgress && ((type.equals("00A")
                || type.equals("00G") && missionState.equals("1")) || subFrom)) {
            processTextView.setVisibility(View.VISIBLE);
            processSeekBar.setVisibility(View.VISIBLE);
            processSeekBar.setEnabled(true);
            processEditText.setVisibility(View.VISIBLE);
            locateLL.setVisibility(View.VISIBLE);
        }
        // PERCENTAGE null or empty shows "0%". A value of "45" shows "45%".
        processTextView.setText("当前进度：");
        processTextView.append((!(resInfo.getString("PERCENTAGE") == null) && !(resInfo.getString("PERCENTAGE")
                .equals(""))) ? resInfo.getString("PERCENTAGE") + "%" : "0%");
    }

    /**
     * Sets the bar position and the lower limit curProgress from PERCENTAGE. A non-numeric value
     * makes Integer.parseInt throw, and the fetch callback's catch then shows a failure toast and
     * skips initPopMenuBtn.
     */
    private void controlSeekBar() {
        String percentageStr = (!(resInfo.getString("PERCENTAGE") == null)
                && !(resInfo.getString("PERCENTAGE").equals(""))) ? resInfo.getString("PERCENTAGE") : "0";
        int percentage = Integer.parseInt(percentageStr);
        curProgress = percentage;
        processSeekBar.setProgress(percentage);
        // The listener is attached only when updateProgressUI enabled the bar, so on read-only
        // views changedPercent stays 0.
        if (processSeekBar.isEnabled()) {
            processSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Progress can only rise. With curProgress 40, dragging to 30 puts the bar
                    // back at 40 and the label shows 40%. Dragging to 55 records 55 in
                    // changedPercent and shows 55%.
                    if (progress < curProgress) {
                        seekBar.setProgress(curProgress);
                        processTextView.setText("当前进度：");
                        processTextView.append(curProgress + "%");
                    } else {
                        changedPercent = progress;
                        processTextView.setText("当前进度：");
                        processTextView.append(changedPercent + "%");
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });
        }
    }

    /**
     * Item lists for the left and right pop-up menus. initPopMenuBtn clears and rebuilds both
     * after every successful fetch.
     */
    private List ls1 = new ArrayList();
    private List ls2 = new ArrayList();

    /**
     * Builds the two bottom menus from type, missionState, subFrom and bCanSubmitProgress.
     * leftMenuFlag decides whether the left button gets a listener, and bIfHasRight decides
     * whether the right one does. bIfHasRight also moves the left menu from centre to left
     * alignment. Each ls2 item's id selects a case in listener2, so a new item needs a matching
     * case.
     */
    private void initPopMenuBtn() {
        ls1.clear();
        ls2.clear();

        boolean bIfHasRight = true;
        Integer leftMenuFlag = 0;
        // For "00A", "00C" and "00G" outside a sub-task view, the left menu lists progress
        // submissions and sub-tasks, and the right cell starts hidden until a type branch below
        // shows it.
        if (type.equals("00A") || type.equals("00C")
                || type.equals("00G")) {
            leftMenuFlag = 1;
            if (!subFrom) {
                bottomLL.setVisibility(View.VISIBLE);
                bottomLeftLL.setVisibility(View.VISIBLE);
                bottomRightLL.setVisibility(View.GONE);
                ls1.add(new PopMenu(1, "进度提交列表", R.drawable.icon_ecp_input));
                ls1.add(new PopMenu(2, "子任务列表", R.drawable.icon_ecp_unit_person));

                // For "00A" the right menu exists only for a user who may submit. It offers submit
                // progress (1) and upload (6), and the right cell stays hidden in state "4".
                if (type.equals("00A")) {
                    if (bCanSubmitProgress) {
                        if (!missionState.equals("4")) {
                            bottomRightLL.setVisibility(View.VISIBLE);
                        }
                        ls2.add(new PopMenu(1, "提  交  进  度", R.drawable.icon_ecp_unit_person));
                        ls2.add(new PopMenu(Integer.valueOf(6), "上  传  附  件", R.drawable.icon_ecp_unit_person));
                    } else {
                        bIfHasRight = false;
                    }
                } else if (type.equals("00C")) {
                    if (!missionState.equals("3")) {
                        if (!missionState.equals("4")) {
                            bottomRightLL.setVisibility(View.VISIBLE);
                        }
                        ls2.add(new PopMenu(Integer.valueOf(3), "验  收  通  过", R.drawable.icon_ecp_unit_person));
                        ls2.add(new PopMenu(Integer.valueOf(4), "验  收  不  通  过", R.drawable.icon_ecp_unit_person));
                    } else {
                        bottomLL.setVisibility(View.VISIBLE);
                        bottomLeftLL.setVisibility(View.VISIBLE);
                        bottomRightLL.setVisibility(View.GONE);
                        bIfHasRight = false;
                    }
                } else if (type.equals("00G")) {
                    if (missionState.equals("1")) {
                        bottomRightLL.setVisibility(View.VISIBLE);
                        ls2.add(new PopMenu(5, "撤  销  任  务", R.drawable.icon_ecp_unit_person));
                        ls2.add(new PopMenu(7, "编  辑   任  务", R.drawable.icon_ecp_unit_person));
                    } else {
                        bottomLL.setVisibility(View.VISIBLE);
                        bottomLeftLL.setVisibility(View.VISIBLE);
                        bottomRightLL.setVisibility(View.GONE);
                        bIfHasRight = false;
                    }
                } else {
                    bIfHasRight = false;
                }
            } else {
                bIfHasRight = false;
            }

        } else if (type.equals("00B") || type.equals("00D")
                || type.equals("00G")) {
            // "00B" and "00D" get the left menu alone, and only outside a sub-task view.
            if (!subFrom) {
                bottomLL.setVisibility(View.VISIBLE);
                bottomLeftLL.setVisibility(View.VISIBLE);
                bottomRightLL.setVisibility(View.GONE);
                ls1.add(new PopMenu(1, "进度提交列表", R.drawable.icon_ecp_input));
                ls1.add(new PopMenu(2, "子任务列表", R.drawable.icon_ecp_unit_person));
                leftMenuFlag = 1;
            }
            bIfHasRight = false;

        } else if (missionState.equals("4")) {
            if (!subFrom) {
                bottomLL.setVisibility(View.GONE);
                topNameTextView.setVisibility(View.GONE);
            }
            bIfHasRight = false;
            bottomLL.setVisibility(View.GONE);
            topNameTextView.setVisibility(View.GONE);
        } else {
            bIfHasRight = false;
        }

        if (leftMenuFlag != 0) {
            // The right-menu flag is copied into a final local because the anonymous click handler
            // below needs it.
            final boolean bIf = bIfHasRight;
            // 左弹出框事件
            final OnPopMenuClickListener listener1 = new OnPopMenuClickListener() {
                @Override
                public void onClick(View view, Object item) {
                    // Case 1 reuses the inherited intent field. Case 2 builds a local Intent that
                    // also passes type, state and the submit right to the sub-task list.
                    switch (((PopMenu) item).getId()) {
                        case 1:// 进度提交列表
                            intent = new Intent(activity, MissionInEvidenceActivity.class);
                            intent.putExtra("id", id);
                            startActivity(intent);
                            break;
                        case 2:// 子任务
                            Intent intent = new Intent(activity, MissionSubMissionListActivity.class);
                            intent.putExtra("id", id);
                            intent.putExtra("type", type);
                            intent.putExtra("missionState", missionState);
                            intent.putExtra("bCanSubmitProgress", bCanSubmitProgress);
                            startActivity(intent);
                            break;
                    }
                }
            };

            // 图片改变接口
            final ImageChangeInterface imageChangeInterface = new ImageChangeInterface() {
                // Puts back the normal icon and arrow that the click handler below swaps for their
                // pressed forms. PopMenuWindow receives it as a callback.
                @Override
                public void changeImage() {
                    if (sysVersion < 14) {
                        Drawable drawable = getResources().getDrawable(R.drawable.common_bottom_view_normal);
                        drawable.setBounds(0, 0, 30, 30);
                        bottomLeftButton.setCompoundDrawables(null, drawable, null, null);
                    } else {
                        bottomLeftButton.setCompoundDrawablesWithIntrinsicBounds(null,
                                getResources().getDrawable(R.drawable.common_bottom_view_normal), null, null);
                    }
                    bottomLeftImageView.setBackgroundResource(R.drawable.common_r_p_normal);
                }
            };
            // 监听
            bottomLeftButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final PopMenuWindow popMenu = new PopMenuWindow(v, ls1, listener1, "topleft", imageChangeInterface);
                    // When there is also a right menu, the left pop-up anchors to the left.
                    // Otherwise it is centred along the bottom.
                    popMenu.showAtLocationOwn(v, bIf ? (Gravity.LEFT | Gravity.BOTTOM) : (Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM),
                            5, v.getHeight());

                    // Below API 14 the drawable gets explicit 30 by 30 bounds before
                    // setCompoundDrawables. From 14 up, setCompoundDrawablesWithIntrinsicBounds
                    // sizes it.
                    if (sysVersion < 14) {
                        Drawable drawable = getResources().getDrawable(R.drawable.common_bottom_view_pressed);
                        drawable.setBounds(0, 0, 30, 30);
                        bottomLeftButton.setCompoundDrawables(null, drawable, null, null);
                    } else {
                        bottomLeftButton.setCompoundDrawablesWithIntrinsicBounds(null,
                                getResources().getDrawable(R.drawable.common_bottom_view_pressed), null, null);
                    }
                    bottomLeftImageView.setBackgroundResource(R.drawable.common_r_p_pressed);
                }
            });

            bottomLeftImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    bottomLeftButton.performClick();
                }
            });
        }

        // The right menu is wired only when bIfHasRight survived the type checks above.
        if (bIfHasRight) {
            // 右弹出框事件
            final OnPopMenuClickListener listener2 = new OnPopMenuClickListener() {
                @Override
                public void onClick(View view, Object item) {
                    // The description is read on every item tap, so SubmitPregressAsync sends the
                    // text as it was at the moment of the tap.
                    progerssDes = processEditText.getText().toString().trim();
                    final PopMenu pm = (PopMenu) item;
                    switch (pm.getId()) {
                        case 1:// 提交进度
                            // 0 means the bar was not moved, and a value equal to curProgress
                            // means no change. With a limit of 40, a move to 70 and a non-blank
                            // description, the submit starts at once. A move to 100 asks for
                            // confirmation first.
                            if (changedPercent == 0 || changedPercent == curProgress) {
                                showToast(activity, "请更改进度后提交!", Constants.TOAST_TYPE.INFO, 1);
                            } else {
                                if (StringHelper.isBlank(progerssDes)) {
                                    showToast(activity, "请添加进度描述后提交!", Constants.TOAST_TYPE.INFO, 1);
                                } else {
                                    // Reaching 100% asks for confirmation before submitting. On
                                    // success, SubmitPregressAsync closes the screen instead of
                                    // resetting the form.
                                    if (changedPercent == 100) {
                                        final com.bribetor.components.AlertDialog dialog = new com.bribetor.components.AlertDialog(activity);


                                        dialog.setTitle("提示").setMsg("该任务进度提交到100%时,它的所有的子任务进度都会达到100%,你确认要继续吗?")
                                                .setLeftBtnText("确定").setRightBtnText("取消")
                                                .setLeftBtnListener(new android.view.View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        new SubmitPregressAsync().execute("");
                                                        dialog.dismiss();
                                                    }
                                                }).setRightBtnListener(new android.view.View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) { // 取消
                                                dialog.dismiss();
                                            }
                                        });

                                    } else {
                                        new SubmitPregressAsync().execute("");
                                    }
                                }
                            }
                            break;
                        case 2: {
                            Intent intent = new Intent(activity, MissionAddActivity.class);
                            intent.putExtra("id", id);
                            intent.putExtra("type", type);
                            intent.putExtra("missionState", missionState);
                            startActivityForResult(intent, REQUEST_SPLIT);
                            break;
                        }
                        // checkResult carries "00D" for a pass and "00E" for a fail into
                        // CheckingPassAsync, which reads the field when it runs.
                        case 3:// 验收通过
                            checkResult = "00D";
                            new CheckingPassAsync().execute();
                            break;
                        case 4:// 验收不通过
                            checkResult = "00E";
                            new CheckingPassAsync().execute();
                            break;
                        case 5:// 任务撤销
                            // Revocation is offered only in state "1". The dialog built here holds
                            // a reason field, an SMS checkbox and two buttons that control the
                            // dialog themselves.
                            if (missionState.equals("1")) {
                                final EditText editText;
                                View view1 = inflater.inflate(R.layout.mission_view_cancel, null);

                                editText = (EditText) view1.findViewById(R.id.mission_cancel_edit);

                                // 判断是否要发送短信提醒
                                CheckBox cb = (CheckBox) view1.findViewById(R.id.mission_cancel_sms);
                                // Changes smsSend only when the box is toggled. If it is never
                                // touched, the default "1" is sent.
                                cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                    @Override
                                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                        if (isChecked) {// 是选择发送短信的状态
                                            smsSend = "1";
                                        } else {
                                            smsSend = "0";
                                        }
                                    }
                                });

                                Button btnOk = (Button) view1.findViewById(R.id.mission_cancel_undo_btn);
                                btnOk.setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // A blank reason shows a toast and, by reflection, sets
                                        // the private mShowing field found on the dialog class's
                                        // superclass to false. The task does not start and the
                                        // dialog stays open.
                                        if ("".equals(editText.getText().toString().trim())) {
                                            try {
                                                showToast(activity, "请输入撤销理由!", Constants.TOAST_TYPE.INFO, 1);
                                                Field field = dialog.getClass().getSuperclass()
                                                        .getDeclaredField("mShowing");
                                                field.setAccessible(true);
                                                field.set(dialog, false);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        } else {
                                            // A non-blank reason starts CancleMissionAsync with
                                            // the trimmed text. The dialog is not dismissed here.
                                            // The task finishes the whole screen on success.
                                            new CancleMissionAsync().execute(editText.getText().toString().trim());
                                        }
                                    }
                                });

                                Button btnCancel = (Button) view1.findViewById(R.id.mission_cancel_cancel_btn);
                                btnCancel.setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {// 不撤销任务时
                                        // Sets mShowing back to true by reflection before dismiss,
                                        // undoing any change the OK handler made to the flag.
                                        try {
                                            Field field = dialog.getClass().getSuperclass()
                                                    .getDeclaredField("mShowing");
                                            field.setAccessible(true);
                                            field.set(dialog, true);
                                            dialog.dismiss();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                    }
                                });

                                // The form dialog is created after its handlers. The handlers
                                // reach it through the dialog field, which holds this instance at
                                // click time.
                                builder = new AlertDialog.Builder(activity);
                                dialog = builder.create();
                                dialog.setView(view1, 0, 0, 0, 0);
                                dialog.show();
                            } else {
                                showToast(activity, "只有未完成的任务才可以撤销!", Constants.TOAST_TYPE.INFO, 1);
                            }
                            break;
                        case 6:// 上传附件
                            // The long click opens the context menu registered on the attachment
                            // container in init, which offers the upload sources.
                            attachAllLLProgress.performLongClick();
                            break;
                        case 7:// 任务编辑
                            // Editing starts with BifEdit set and waits for the editor's reply
                            // under REQUEST_MISSION_ADD.
                            if (missionState.equals("1")) {
                                Intent intent = new Intent(activity, MissionAddActivity.class);
                                intent.putExtra("id", id);
                                intent.putExtra("BifEdit", true);
                                intent.putExtra("type", type);
                                intent.putExtra("missionState", missionState);
                                startActivityForResult(intent, REQUEST_MISSION_ADD);
                            } else {
                                showToast(activity, "只有未完成的任务才可以编辑!", Constants.TOAST_TYPE.INFO, 1);
                            }
                            break;
                    }
                }
            };

            // 图片改变接口
            final ImageChangeInterface imageChangeInterface = new ImageChangeInterface() {
                @Override
                public void changeImage() {
                    // Same version split as the left button, for the right button's normal icon.
                    if (sysVersion < 14) {
                        Drawable drawable = getResources().getDrawable(R.drawable.common_bottom_oper_normal);
                        drawable.setBounds(0, 0, 30, 30);
                        bottomRightButton.setCompoundDrawables(null, drawable, null, null);
                    } else {
                        bottomRightButton.setCompoundDrawablesWithIntrinsicBounds(null,
                                getResources().getDrawable(R.drawable.common_bottom_oper_normal), null, null);
                    }
                    bottomRightImageView.setBackgroundResource(R.drawable.common_r_p_normal);
                }
            };

            // 监听
            bottomRightButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final PopMenuWindow popMenu = new PopMenuWindow(v, ls2, listener2, "topleft", imageChangeInterface);
                    // The right pop-up always anchors to the bottom right.
                    popMenu.showAtLocationOwn(v, Gravity.RIGHT | Gravity.BOTTOM, 5,
                            v.getHeight());

                    if (sysVersion < 14) {
                        Drawable drawable = getResources().getDrawable(R.drawable.common_bottom_oper_pressed);
                        drawable.setBounds(0, 0, 30, 30);
                        bottomRightButton.setCompoundDrawables(null, drawable, null, null);
                    } else {
                        bottomRightButton.setCompoundDrawablesWithIntrinsicBounds(null,
                                getResources().getDrawable(R.drawable.common_bottom_oper_pressed), null, null);
                    }
                    bottomRightImageView.setBackgroundResource(R.drawable.common_r_p_pressed);
                }
            });

            bottomRightImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    bottomRightButton.performClick();
                }
            });
        }
    }

    /**
     * Items 1 to 3 pick the upload source, and their ids are passed on as operType. Item 4 has no
     * case in onContextItemSelected, so choosing it does nothing.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.add(0, 1, 1, "手机拍照");
        menu.add(0, 2, 1, "本机相册");
        menu.add(0, 3, 2, "选择本地文件");
        menu.add(0, 4, 3, "取消");
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 1:
            case 2:
            case 3:
                // Starts the upload with operType 1 to 3, objectId as the target, appCode "1700"
                // and uploadType 1. The reply arrives in onActivityResult under REQUEST_CODE_FILE.
                intent = new Intent(activity, FileUploadActivity.class);
                intent.putExtra("operType", item.getItemId()); // 1-手机拍照;2-本机相册;3-选择本地文件夹
                intent.putExtra("objectId", objectId);
                intent.putExtra("appCode", "1700");
                intent.putExtra("uploadType", 1);// 上传类型为1
                // Sets this screen's own result code to 987654 before the upload starts. back(),
                // or any other later result, replaces it.
                setResult(987654);
                startActivityForResult(intent, REQUEST_CODE_FILE);
                break;
            default:
                break;
        }
        return super.onContextItemSelected(item);
    }

    /**
     * Target id for uploads and progress submits. It is MISSION_ID after a fetch and the returned
     * id after an upload. It goes back to id after a submit below 100, or when every attachment
     * row has been removed.
     */
    private String objectId;

    /**
     * With bIfArray true the text is read as a JSON object into a Map. With false it is read as a
     * JSON array of SubMissionUser, which is how the fetch callback uses it. A parse or mapping
     * error is printed and the method returns null.
     */
    private Object parseUserJson(String jsonStr, boolean bIfArray) {
        ObjectMapper objectMapper = new ObjectMapper();
        Map<String, String> map = null;
        List<SubMissionUser> subMissionUsers = null;
        try {
            if (bIfArray) {
                map = objectMapper.readValue(jsonStr, Map.class);
            } else {
                subMissionUsers = objectMapper.readValue(jsonStr, new TypeReference<List<SubMissionUser>>() {
                });
            }
        } catch (JsonParseException e) {
            e.printStackTrace();
        } catch (JsonMappingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bIfArray ? map : subMissionUsers;
    }

    /**
     * 判断GPS是否开启
     *
     * @return true 表示开启
     */
    private boolean GPSIfOpened() {
        // Only the GPS provider counts here. Network-based location being enabled still leads to
        // the GPS prompt.
        LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 删除任务
     */
    private class DeleteMissionAsync extends AsyncTask<String, Integer, Boolean> {

        @Override
        protected Boolean doInBackground(String... params) {
            // resInfo and msg are cleared first so that values from an earlier task cannot decide
            // this result.
            resInfo = null;
            msg = "";
            try {
                resInfo = client.delMission(id);
                if (resInfo != null && (resInfo.getSuccess() == 0)) {// 删除成功
                    return true;
                } else {
                    if (resInfo != null) {
                        msg = resInfo.getMsg();
                    }
                    // An empty server message falls back to a default text. If getMsg returns
                    // null, equals throws, and the catch sets the exception text instead.
                    if (msg.equals("")) {
                        msg = "任务删除失败!";
                    }
                    return false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                msg = "删除失败!";
                return false;
            }
        }

        @Override
        protected void onPreExecute() {
            // This progress dialog is created cancelable. The revocation, acceptance and submit
            // dialogs are not.
            progressDialog = CustomProgressDialog.show(activity, "", "正在删除任务,请稍候...", true);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            try {
                // On success the caller receives RESULT_OK with the current type and state, and
                // the screen closes.
                if (result) {
                    showToast(activity, "删除任务成功!", Constants.TOAST_TYPE.INFO, 1);
                    Intent intent = new Intent();
                    intent.putExtra("type", type);
                    intent.putExtra("missionState", missionState);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    if (resInfo == null) {
                        showToast(activity, msg, Constants.TOAST_TYPE.INFO, 1);
                    } else {
                        showToast(activity, msg, Constants.TOAST_TYPE.INFO, 1);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                showToast(activity, "删除任务失败!", Constants.TOAST_TYPE.INFO, 1);
            } finally {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }
        }
    }

    /**
     * 撤销任务
     *
     */
    private class CancleMissionAsync extends AsyncTask<String, Integer, Boolean> {

        @Override
        protected Boolean doInBackground(String... params) {
            msg = "";
            try {
                // Sends the task id, the reason, an empty third argument and smsSend.
                resInfo = client.cancleMission(id, params[0], "", smsSend);
                if (resInfo != null && (resInfo.getSuccess() == 0)) {// 撤销成功
                    return true;
                } else {
                    return false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                msg = "任务撤销失败!";
                return false;
            }
        }

        @Override
        protected void onPreExecute() {
            progressDialog = CustomProgressDialog.show(activity, "", "正在撤销任务,请稍候...", false);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            try {
                // On success the result type is "00G", except when opened from the home screen. A
                // NOTIFY_REFRESH broadcast is sent and the screen closes.
                if (result) {
                    showToast(activity, "任务撤销成功!", Constants.TOAST_TYPE.INFO, 1);
                    if (!bIfFromHome) {
                        intent = new Intent();
                        intent.putExtra("type", "00G");
                        intent.putExtra("missionState", missionState);
                        setResult(RESULT_OK, intent);
                    }
                    // 发送广播刷新首页
                    sendBroadcast(new Intent("com.bribetor.nma.action.NOTIFY_REFRESH"));

                    finish();
                } else {
                    // Message priority is the task's own exception text, then the server message,
                    // then a default. The acceptance, fetch and submit tasks use the same order.
                    if (StringHelper.isNotBlank(msg)) {
                        showToast(activity, msg, Constants.TOAST_TYPE.INFO, 1);
                    } else if (resInfo != null && StringHelper.isNotBlank(resInfo.getMsg())) {
                        showToast(activity, resInfo.getMsg(), Constants.TOAST_TYPE.INFO, 1);
                    } else {
                        showToast(activity, "任务撤销失败!", Constants.TOAST_TYPE.INFO, 1);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                showToast(activity, "任务撤销失败!", Constants.TOAST_TYPE.INFO, 1);
            } finally {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }
        }
    }

    /**
     * Error text shared by the tasks. A task sets it to empty at the start and to a fixed text
     * when its request throws. onPostExecute prefers it over resInfo's message.
     */
    private String msg;

    /**
     * 获取任务详情
     */
    private class GainMissionViewAsync extends AsyncTask<String, Integer, Boolean> {

        @Override
        protected Boolean doInBackground(String... params) {
            msg = "";
            try {
                // The type is sent only when it is "00H". Every other type sends an empty string
                // in that place.
                resInfo = client.getMissionView(id, "", "", type.equals("00H") ? type : "");
                if (resInfo != null && (resInfo.getSuccess() == 0)) {// SUCCESS:0-表示成功
                    return true;
                } else {
                    return false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }

        @Override
        protected void onPreExecute() {
            progressDialog = CustomProgressDialog.show(activity, "", "正在获取数据,请稍候...", true);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            try {
                if (result) {
                    // 刷新任务列表,即更新任务状态
                    Intent intent = new Intent("com.bribetor.REFRESH_OFFICE_LIST");
                    intent.putExtra("postion", postion);
                    sendBroadcast(intent);
                    String createUserIdValue = "";
                    // The creator id is kept to decide below whether the sub-task edit button
                    // shows.
                    String createUserId = resInfo.getString("CREATE_USER_ID");
                    if (createUserId != null) {
                        createUserIdValue = resInfo.getString("CREATE_USER_ID");
                    }
                    // objectId starts as the server's MISSION_ID, which uploads and the first
                    // progress submit target.
                    objectId = resInfo.getString("MISSION_ID") == null ? "" : resInfo.getString("MISSION_ID");
                    titleTextView.setText(resInfo.getString("MISSION_TITLE") == null ? "" : resInfo
                            .getString("MISSION_TITLE"));
                    contentTextView.setText(StringHelper.ToDBC(resInfo.getString("MISSION_CONTENT") == null ? ""
                            : resInfo.getString("MISSION_CONTENT")));

                    String priorityStr = "";

                    if (resInfo.getString("PRIORITY") == null) {
                        priorityStr = "";
                    } else {
                        priorityStr = resInfo.getString("PRIORITY");
                    }

                    // Priority "0", "1" and "2" become high, medium and low. Any other value
                    // leaves the text view unchanged.
                    if (priorityStr.equals("0")) {
                        priorityTextView.setText("高");
                    } else if (priorityStr.equals("1")) {
                        priorityTextView.setText("中");
                    } else if (priorityStr.equals("2")) {
                        priorityTextView.setText("低");
                    }
                    startTimeTextView.setText(resInfo.getString("START_TIME") == null ? "" : resInfo
                            .getString("START_TIME"));
                    endTimeTextView.setText(resInfo.getString("END_TIME") == null ? "" : resInfo.getString("END_TIME"));
                    finishTimeTextView.setText(resInfo.getString("COMPLETE_TIME") == null ? "" : resInfo
                            .getString("COMPLETE_TIME"));
                    createrTextView.setText(resInfo.getString("CREATE_USER_NAME") == null ? "" : resInfo
                            .getString("CREATE_USER_NAME"));
                    checkerTextView.setText(resInfo.getString("CHECK_USER_NAME") == null ? "" : resInfo
                            .getString("CHECK_USER_NAME"));
                    executerTextView.setText(resInfo.getString("EXECUTE_USER_NAMES") == null ? "" : resInfo
                            .getString("EXECUTE_USER_NAMES"));
                    // executeId first holds the raw EXECUTE_USER_IDS value. It is replaced just
                    // below when that value is not blank.
                    executeId = resInfo.getString("EXECUTE_USER_IDS") == null ? ""
                            : resInfo.getString("EXECUTE_USER_IDS");// 执行人id
                    String user = "";// 临时变量
                    user = resInfo.getString("EXECUTE_USER_IDS") == null ? "" : resInfo.getString("EXECUTE_USER_IDS"); // 执行人id,字符型json数组
                    // The value is parsed as a JSON array of users, and executeId becomes their
                    // ids joined by commas, with the trailing comma cut off. Two users with ids u1
                    // and u2 give "u1,u2".
                    if (StringHelper.isNotBlank(user)) {
                        List<SubMissionUser> users = (List<SubMissionUser>) parseUserJson(user, false);
                        StringBuilder executeIdStr = new StringBuilder("");
                        StringBuilder executeNameStr = new StringBuilder("");
                        for(SubMissionUser subMissionUser : users) {
                            executeIdStr.append(subMissionUser.getId()).append(",");
                            executeNameStr.append(subMissionUser.getName()).append(",");
                        }
                        executeId = executeIdStr.toString().substring(0, executeIdStr.toString().length() - 1);
                    }
                    sharerTextView.setText(resInfo.getString("SHARE_USER_NAMES") == null ? "" : resInfo
                            .getString("SHARE_USER_NAMES"));
                    modifyTextView.setText(resInfo.getString("EXECUTE_USER_NAMES"));
                    chargePerson = (resInfo.getString("HEAD_USER_NAME") == null ? "" : resInfo
                            .getString("HEAD_USER_NAME"));

                    user = "";// 临时变量
                    user = resInfo.getString("HEAD_USER_ID") == null ? "" : resInfo.getString("HEAD_USER_ID");

                    // Head ids are joined in the same way. If any of them equals Cache.SID,
                    // chargeId narrows to that single id. For example, "h1,h2" with Cache.SID
                    // equal to h2 becomes "h2". With no match, chargeId keeps the whole list.
                    if (StringHelper.isNotBlank(user)) {
                        List<SubMissionUser> users = (List<SubMissionUser>) parseUserJson(user, false);
                        StringBuilder headUserIdStr = new StringBuilder("");
                        StringBuilder headUserNameStr = new StringBuilder("");
                        for(SubMissionUser subMissionUser : users) {
                            headUserIdStr.append(subMissionUser.getId()).append(",");
                            headUserNameStr.append(subMissionUser.getName()).append(",");
                        }
                        chargeId = (headUserIdStr.toString().substring(0, headUserIdStr.toString().length() - 1) == null ? ""
                                : headUserIdStr.toString().substring(0, headUserIdStr.toString().length() - 1));
                        String[] str = chargeId.split(",");
                        for (int i = 0; i < str.length; i++) {
                            if (str[i].equals(Cache.SID)) {
                                chargeId = str[i];
                            }
                        }
                    }
                    // The submit right depends on the executor count. A single executor may submit
                    // when executeId equals Cache.SID, an exact id match. With several executors
                    // the right goes to whoever matches
                    // chargeId. For example, "u1,u2" splits into two entries, so chargeId decides.
                    String executeIdArr[] = executeId.split(",");

                    // The loop runs exactly once, because it is reached only when the split
                    // produced one entry.
                    if (executeIdArr.length == 1) {// 只有一个执行者
                        for (int i = 0; i < executeIdArr.length; i++) {
                            if (executeId.equals(Cache.SID)) {// 确认是本人
                                bCanSubmitProgress = true;
                            }
                        }
                    } else {// 多个执行人时
                        // chargeId holds a single id, or a comma list when Cache.SID was not
                        // found; only an exact match grants the right.
                        if (chargeId != null && chargeId.equals(Cache.SID)) {// 是负责人
                            bCanSubmitProgress = true;
                        } else {
                            bCanSubmitProgress = false;
                        }
                    }

                    // The charge row stays hidden when no head name came back.
                    if (!TextUtils.isEmpty(chargePerson)) {
                        mChargeLL.setVisibility(View.VISIBLE);
                        chargeTextView.setText(chargePerson);
                    }

                    // The edit button shows only on a sub-task view of type "00A" whose creator id
                    // equals Cache.SID. Every other view hides it.
                    if (subFrom && type.equals("00A")) {// 子任务且创建人是自己时显示编辑按钮
                        if (StringHelper.isNotBlank(createUserIdValue)
                                && createUserIdValue.equals(Cache.SID)) {
                            editButton.setVisibility(View.VISIBLE);
                        } else {
                            editButton.setVisibility(View.GONE);
                        }
                    } else {
                        editButton.setVisibility(View.GONE);
                    }
                    // The server's state replaces the intent value from here on, so initPopMenuBtn
                    // and later result intents use it.
                    missionState = resInfo.getString("MISSION_STATE");
                    finishTimeTextView.setText(resInfo.getString("COMPLETE_TIME") == null ? "" : resInfo
                            .getString("COMPLETE_TIME"));
                    // State "4" shows the cancel reason and hides the right menu cell.
                    if (missionState.equals("4")) {
                        mRollbackLL.setVisibility(View.VISIBLE);
                        rollbackReasonTextView.setText(resInfo.getString("CANCEL_CAUSE") != null ? resInfo
                                .getString("CANCEL_CAUSE") : "");
                        bottomRightLL.setVisibility(View.GONE);
                    }
                    // 00H类型时显示修改时间
                    if (type.equals("00H")) {
                        // 隐藏掉回退原因
                        mRollbackLL.setVisibility(View.GONE);
                        // For "00H" the rollback row is hidden and the completion-time label reads
                        // as a modification time.
                        finishTimeTitleTextView.setText("修改时间:");
                    }

                    // 得到附件列表
                    List<Map<String, String>> fileLists = (List<Map<String, String>>) resInfo
                            .getList("MISSION_FILE_LIST");

                    // The list is rebuilt from scratch, so a refetch after editing does not
                    // duplicate entries. Each server map's MISSION_FILE_ID, MISSION_FILE_TITLE,
                    // MISSION_FILE_SIZE, MISSION_FILE_TYPE and MISSION_FILE_URL become one
                    // FileInfo.
                    fileList.clear();

                    if (fileLists != null && fileLists.size() > 0) {
                        attachAllLL.setVisibility(View.VISIBLE);
                        for (int i = 0, len = fileLists.size(); i < len; i++) {
                            FileInfo info = new FileInfo();
                            info.setFileId(fileLists.get(i).get("MISSION_FILE_ID"));
                            info.setFileName(fileLists.get(i).get("MISSION_FILE_TITLE"));
                            info.setFileSize(fileLists.get(i).get("MISSION_FILE_SIZE"));
                            info.setFileType(fileLists.get(i).get("MISSION_FILE_TYPE"));
                            info.setaUrl(fileLists.get(i).get("MISSION_FILE_URL"));
                            fileList.add(info);
                        }
                    }
                    // The read-only file area is emptied before it is redrawn, and it is hidden
                    // when there are no files. Rows uploaded on this screen live in
                    // attachAllLLProgress instead.
                    attachFileLL.removeAllViews();
                    if (fileList != null && fileList.size() > 0) {
                        setFileRowView(attachFileLL, activity, fileList, 1);
                        attachFileLL.setVisibility(View.VISIBLE);
                    } else {
                        attachFileLL.setVisibility(View.GONE);
                    }
                    // The order matters. updateProgressUI enables the bar, controlSeekBar attaches
                    // its listener only to an enabled bar, and initPopMenuBtn reads the final
                    // bCanSubmitProgress and missionState.
                    updateProgressUI();
                    controlSeekBar();
                    initPopMenuBtn();
                } else {
                    if (StringHelper.isNotBlank(msg)) {
                        showToast(activity, msg, Constants.TOAST_TYPE.INFO, 1);
                    } else if (resInfo != null && StringHelper.isNotBlank(resInfo.getMsg())) {
                        showToast(activity, resInfo.getMsg(), Constants.TOAST_TYPE.INFO, 1);
                    } else {
                        showToast(activity, "数据获取失败!", Constants.TOAST_TYPE.INFO, 1);
                    }
                    // A failed fetch closes the screen, because it has nothing to show.
                    finish();
                }
            } catch (Exception e) {
                // An exception while filling the views shows a toast but keeps the screen open,
                // with whatever had been filled so far.
                showToast(activity, "数据获取失败!", Constants.TOAST_TYPE.INFO, 1);
            } finally {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }
        }
    }

    /**
     * 任务验收
     */
    public class CheckingPassAsync extends AsyncTask<String, Integer, Boolean> {

        @Override
        protected Boolean doInBackground(String... params) {
            msg = "";
            try {
                // Sends checkResult, set by the pass or fail menu item, together with the task id.
                resInfo = client.checkingPass(id, checkResult);
                if (resInfo != null && (resInfo.getSuccess() == 0)) {
                    return true;
                } else {
                    return false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                msg = "任务验收失败!";
                return false;
            }
        }

        @Override
        protected void onPreExecute() {
            progressDialog = CustomProgressDialog.show(activity, "", "数据处理中,请稍候...", false);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            try {
                // On success the result type is "00C", unless opened from home. A NOTIFY_REFRESH
                // broadcast is sent and the screen closes.
                if (result) {
                    showToast(activity, "任务验收成功!", Constants.TOAST_TYPE.INFO, 1);
                    if (!bIfFromHome) {
                        intent = new Intent();
                        intent.putExtra("type", "00C");
                        intent.putExtra("missionState", missionState);
                        setResult(RESULT_OK, intent);
                    }
                    // 发送广播刷新首页
                    sendBroadcast(new Intent("com.bribetor.nma.action.NOTIFY_REFRESH"));
                    finish();
                } else {
                    if (StringHelper.isNotBlank(msg)) {
                        showToast(activity, msg, Constants.TOAST_TYPE.INFO, 1);
                    } else if (resInfo != null && StringHelper.isNotBlank(resInfo.getMsg())) {
                        showToast(activity, resInfo.getMsg(), Constants.TOAST_TYPE.INFO, 1);
                    } else {
                        showToast(activity, "任务验收失败!", Constants.TOAST_TYPE.INFO, 1);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                showToast(activity, "任务验收失败!", Constants.TOAST_TYPE.INFO, 1);
            } finally {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }
        }
    }

    /**
     * Sends one progress report. It starts only from the submit menu item, after the checks there,
     * and reads changedPercent, progerssDes and objectId when it runs.
     */
    public class SubmitPregressAsync extends AsyncTask<String, Integer, Boolean> {

        @Override
        protected void onPreExecute() {
            progressDialog = CustomProgressDialog.show(activity, "", "进度提交中,请稍候...", false);
        }

        @Override
        protected Boolean doInBackground(String... params) {
            resInfo = null;
            msg = "";
            try {
                // objectId here is either MISSION_ID from the detail fetch or the id returned by
                // the last upload. It is set back to the task id after a successful submit below.
                resInfo = client.submitProgress(objectId, changedPercent, progerssDes,
                        StringHelper.isBlank(((NmaApplication) getApplication()).locationStr) ? "" : locateTextView
                                .getText().toString(), StringHelper.isBlank(((NmaApplication) getApplication()).locationStr) ? ""
                                : ((NmaApplication) getApplication()).locationStr);
                // When the application's locationStr is blank, both location arguments are sent
                // empty. Otherwise the label's current text and locationStr are sent.
                if (resInfo != null && (resInfo.getSuccess() == 0)) {
                    return true;
                } else {
                    return false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                msg = "进度提交失败!";
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            try {
                if (result) {
                    showToast(activity, "进度提交成功!", Constants.TOAST_TYPE.INFO, 1);
                    // Marks the task as changed, so back() returns RESULT_OK with type "00A" even
                    // if the user leaves without another action.
                    subChanged = true;
                    // At 100% the screen returns its result and closes. Below 100% the form is
                    // reset for the next entry: the floor rises to the new value, the description,
                    // location and attachment rows are cleared, and changedPercent returns to 0.
                    // For example, after submitting 60 from 30 the floor is 60, and resubmitting
                    // without moving the slider is rejected.
                    if (changedPercent == 100) {
                        // At 100% the caller gets RESULT_OK with type "00A" unless opened from
                        // home. Unread counts for app code "1700" are refreshed, NOTIFY_REFRESH is
                        // broadcast and the screen closes.
                        if (!bIfFromHome) {
                            intent = new Intent();
                            intent.putExtra("type", "00A");
                            intent.putExtra("missionState", missionState);
                            setResult(RESULT_OK, intent);
                        }
                        // 发送广播更新未读数
                        refreshUnread("1700", RESULT_OK);
                        // 发送广播刷新首页
                        sendBroadcast(new Intent("com.bribetor.nma.action.NOTIFY_REFRESH"));
                        finish();
                    } else {
                        // 刷新进度UI
                        curProgress = changedPercent;
                        // The new value becomes the lower limit. Moving the bar below it snaps
                        // back, and leaving it there is rejected by the submit check.
                        processSeekBar.setProgress(curProgress);
                        processEditText.setText("");
                        locateTextView.setText("请点击进行定位");
                        ((NmaApplication) getApplication()).locationStr = "";// 清掉定位信息
                        // Uploaded rows belong to the report just sent, so objectId returns to the
                        // task id and the upload rows are cleared. fileList keeps its entries.
                        objectId = id;
                        attachAllLLProgress.removeAllViews();
                        attachAllLLProgress.setVisibility(View.GONE);
                        // Resetting to 0 makes the submit item refuse a second report until the
                        // bar is moved again.
                        changedPercent = 0;
                        sendBroadcast(new Intent("com.bribetor.nma.action.NOTIFY_REFRESH"));

                    }
                } else {
                    if (StringHelper.isNotBlank(msg)) {
                        showToast(activity, msg, Constants.TOAST_TYPE.INFO, 1);
                    } else if (resInfo != null && StringHelper.isNotBlank(resInfo.getMsg())) {
                        showToast(activity, resInfo.getMsg(), Constants.TOAST_TYPE.INFO, 1);
                    } else {
                        showToast(activity, "进度提交失败!", Constants.TOAST_TYPE.INFO, 1);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                showToast(activity, "进度提交失败!", Constants.TOAST_TYPE.INFO, 1);
            } finally {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }
        }

    }

    /**
     * "00D" or "00E", written by the acceptance items just before CheckingPassAsync starts.
     */
    private String checkResult = "";

    // 点击系统返回按钮时退出当前页面事件
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first key-down of a back press is handled, and repeats fall through to the
        // superclass. Returning true consumes the key, so onBackPressed is not reached through
        // this path.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            back();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
