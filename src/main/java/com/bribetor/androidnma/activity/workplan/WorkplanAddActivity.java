/*
 * Shows a form for creating a work plan, or for editing one when the launching intent carries a
 * workplanId, and submits it through WorkplanClient. init binds the views and listeners.
 * setTypeStringByplanType then fills the period choices for the chosen plan type, and in edit mode
 * WorkplanEditAsync loads the saved plan into the same widgets. Contact pickers, sub-plan detail
 * screens and file uploads run as child activities, and onActivityResult folds their results into
 * shared fields such as checkerIds, sharerIds, subWorkplanList and fileList. saveWorkplan
 * validates the widgets and copies them into fields, serializes the details and only then starts
 * WorkplanSaveAsync, whose background call reads those same fields.
 */
package com.bribetor.androidnma.activity.workplan;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.bribetor.androidnma.activity.BaseActivity;
import com.bribetor.androidnma.activity.R;
import com.bribetor.androidnma.activity.contact.ConDeptSelActivity;
import com.bribetor.androidnma.activity.file.FileUploadActivity;
import com.bribetor.androidnma.client.FileClient;
import com.bribetor.androidnma.client.WorkplanClient;
import com.bribetor.androidnma.domain.Contact;
import com.bribetor.androidnma.domain.FileInfo;
import com.bribetor.androidnma.domain.SubWorkplan;
import com.bribetor.components.AlertDialog;
import com.bribetor.components.CustomProgressDialog;
import com.bribetor.components.crouton.Style;
import com.bribetor.util.AndroidHelper;
import com.bribetor.util.Cache;
import com.bribetor.util.Constants.TOAST_TYPE;
import com.bribetor.util.StringHelper;
import com.bribetor.util.TimeHelper;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

/**
 * 新建计划
 */
public class WorkplanAddActivity extends BaseActivity {

    /**
     * Shows the chosen plan type as text. Taps on it and on typeImageButton are passed on to
     * workplanTypeSpinner, which does the actual choosing.
     */
    private EditText workplanType;
    private ImageButton typeImageButton;
    /**
     * Period text for plan types 0 to 4. Day plans fill it from a date picker and the other types
     * from workplanDisplaySpinner. Its trimmed text becomes timeValue when the plan is saved.
     */
    private TextView workplanDisplay;
    private ImageButton displaytimeImageButton;
    /**
     * Row holding the period text. It is visible for types 0 to 4 and hidden for type 5, which
     * shows the start and end date rows instead.
     */
    private LinearLayout workplanDisplayInfo;
    private EditText workplanTitle;
    /**
     * Shows the reviewer names (checkerNames). saveWorkplan refuses to save while its text is
     * empty.
     */
    private EditText pyUser;
    private ImageButton checkerImageButton;
    /**
     * Shows the copy recipient names (sharerNames). InitSelPerson writes them here after a contact
     * pick.
     */
    private EditText pyCopyUser;
    private ImageButton copyerImageButton;
    private EditText workplanContent;
    private Spinner workplanTypeSpinner;
    private Spinner workplanDisplaySpinner;
    /**
     * A blank value means a new plan. A non-blank value picks the edit title, triggers
     * WorkplanEditAsync and is passed to addPlan. A result from the not-written-plan screen
     * replaces it.
     */
    private String workplanId;
    private String workplanTitleVal;
    private String workplanContentVal;
    /**
     * Each position matches a planType code: position 0 is "0" (日计划) and position 5 is "5" (其他计划).
     * The type spinner listener compares String.valueOf(position) with planType, so the order must
     * stay aligned with those codes.
     */
    private String[] workplanTypeArr = { "日计划", "周计划", "月计划", "季计划", "年计划",
            "其他计划" };
    /**
     * Plan type code "0" to "5", stored as a string. setTypeStringByplanType branches on it, and
     * it is sent with the plan and returned to the caller.
     */
    private String planType;
    private String planTypeDef;
    /**
     * Period value sent to the server. For types 0 to 4 it is the period text. For type 5
     * saveWorkplan rewrites it as start + "至" + end.
     */
    private String timeValue;
    /**
     * Default period recorded whenever the choices are built. cancleWorkplan compares the current
     * period with it to decide whether a new plan was changed.
     */
    private String timeValueDef;
    private String pyUserVal;
    private Map<String, Contact> checkerSel = new LinkedHashMap<String, Contact>();
    /**
     * Per-department copies of Cache.conUnitSel and Cache.conPersonSel made after a reviewer pick.
     * InitSelPerson builds checkerIds and checkerNames from checkerPerSel.
     */
    private Map<String, LinkedHashMap<String, Contact>> checkerUnitSel = new HashMap<String, LinkedHashMap<String, Contact>>();
    private Map<String, LinkedHashMap<String, Contact>> checkerPerSel = new HashMap<String, LinkedHashMap<String, Contact>>();
    /**
     * Comma-separated reviewer ids. Ids from Cache.ORG_ID are stored as-is and others get the
     * prefix "ACCOUNTUSER_". It starts as "" so the split in saveWorkplan works before any pick.
     */
    private String checkerIds = "";
    private String checkerNames;
    private String pyCopyUserVal;
    private Map<String, Contact> pyCopySel = new LinkedHashMap<String, Contact>();
    /**
     * Per-department copies of the cached selection made after a copy-recipient pick.
     * InitSelPerson reads copyPerSel. A not-written-plan result clears both maps.
     */
    private Map<String, LinkedHashMap<String, Contact>> copyUnitSel = new HashMap<String, LinkedHashMap<String, Contact>>();
    private Map<String, LinkedHashMap<String, Contact>> copyPerSel = new HashMap<String, LinkedHashMap<String, Contact>>();
    /**
     * Comma-separated copy recipient ids, built the same way as checkerIds. saveWorkplan checks it
     * against checkerIds only when it is not blank.
     */
    private String sharerIds = "";
    private String sharerNames;
    /**
     * Container for the sub-plan detail rows. addSubWorkplanUI appends to it, and the delete
     * dialogs and onActivityResult look up rows in it by view id.
     */
    private LinearLayout workplanAddSub;
    private ImageView workplanAddSubAdd;
    /**
     * JSON string arrays built by saveWorkplan from subWorkplanList, where index i of details and
     * index i of targets belong to the same detail. When the list is empty they are not rewritten
     * and keep any earlier value.
     */
    private String details;
    private String targets;
    private LinearLayout workplanSatrtTimeInfo;
    private LinearLayout workplanEndTimeInfo;
    /**
     * Start and end date fields, used only for type 5. For other types they stay hidden, but
     * saveWorkplan still reads them first.
     */
    private EditText workplanStartTime;
    private ImageButton starttimeImageButton;
    private EditText workplanEndTime;
    private ImageButton endtimeImageButton;
    private String startTime;
    private String endTime;
    /**
     * Counter bumped once for each detail row added and never lowered. It gives each row its
     * container id and position tag, and its title and delete icon ids are offset from it.
     */
    private int subWorkplanId = 0;
    /**
     * Details in the order they are held. Opening a detail for editing removes its entry, and the
     * edit result adds it back at the end, so the order sent to the server can differ from the
     * order on screen.
     */
    private List<SubWorkplan> subWorkplanList = new ArrayList<SubWorkplan>();
    /**
     * Request codes that onActivityResult uses to tell apart the contact pickers, the detail
     * editor and the file upload.
     */
    private final int REQUEST_SUB_PLAN_EDIT = 2546341;
    private final int REQUEST_CHECKER = 2929329;
    private final int REQUEST_SUB_PLAN_ADD = 2465431;
    private final int REQUEST_PYCOPY = 2465423;
    private WorkplanClient workplanClient = new WorkplanClient();
    /**
     * Period options for types 2, 3 and 4 and the week type, from WorkplanClient. Each map holds
     * one key, the period text, with value "start end". Entry 0's key is the default choice, and
     * entries from 1 on fill the spinner.
     */
    private List<Map<String, String>> dataList = new ArrayList<Map<String, String>>();
    private LayoutInflater inflater;
    private Button workplanAddDrafts;
    private Button workplanAddSave;
    private String subType;
    private String orignalType;
    private CheckBox messageCheckBox;

    /**
     * These point at the views of the file row added last. Each row's own delete button carries
     * its FileInfo as a tag, so deleting never relies on these fields.
     */
    private ImageView fileDeleteBtn;
    private ImageView fileIconImageView;
    private TextView fileNameTv;
    /**
     * Id of the attachment group returned by FileUploadActivity. It is passed back on each further
     * upload and sent with the plan, and removeAttach resets it to "" once the last file is gone.
     */
    private String objectId = "";
    private final int REQUEST_CODE_FILE = 11111;
    /**
     * Number of views added to filesLayout. Each new view takes it as its tag.
     */
    private int pos = 0;
    private LinearLayout filesLayout;
    /**
     * Attachments that are shown, in the order added. Each has one row in filesLayout.
     */
    private List<FileInfo> fileList = new ArrayList<FileInfo>();
    /**
     * Period text from a loaded plan. setTypeStringByplanType uses it once when the period field
     * is empty and then clears it.
     */
    private String workplanDisplay_val;
    private String msg;
    /**
     * Formats dates picked in the date pickers. Zero-padded yyyy-MM-dd strings sort in date order,
     * which the compareTo check in saveWorkplan relies on.
     */
    private SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
    private int[] location;
    
    /**
     * The bottom save button sets "00A" and the top bar button sets "00B". On success "00A" shows
     * the send-success toast and may refresh the unread count, and any other value shows the
     * draft-saved toast.
     */
    private String saveState="00A";
    private ScrollView scrollView;
    private TextView WorkplanAddAttach;
    /**
     * Page requested by getNotWritePlan. nextPageNo keeps the NEXT_PAGE value from the last
     * response.
     */
    private String pageNo="1";
    private String nextPageNo = "";
    /**
     * Items collected by getNotWritePlan, each a map with "show" for the label and "id" for the
     * plan id.
     */
    private List<Map<String, String>> list = new ArrayList<Map<String, String>>();
    private TextView notWriteTextView;
    private final int REQUEST_NOT_WRITE = 328473;
    
    /**
     * Set when a plan chosen from the not-written-plan screen was loaded. WorkplanEditAsync then
     * disables the period, type and reviewer controls.
     */
    private boolean bIfNotWrite = false;//是否是未写计划
    
    private CheckBox smsCheckBox;//手机短信提醒
    /**
     * Cleared while WorkplanEditAsync fills the widgets, so the type spinner listener does not
     * rebuild the period choices mid-load. It is set back to true afterwards.
     */
    private boolean bIfSwitch = true;//控制选择器初始化文件是否进行赋值

    /**
     * "1" or "0" flags kept in step with smsCheckBox and messageCheckBox and sent with addPlan.
     * Both start as "1".
     */
    private String smsSend ="1";//是否发送短信
    private String isMessageSend = "1";//是否发送系统信息
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView, so this call
        // must stay first.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.workplan_add);
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // The activity field inherited from BaseActivity. Listeners, dialogs and async tasks use
        // it as their context.
        activity = this;
        workplanId = getIntent().getStringExtra("workplanId");
        // Defaults to "0" (day plan) when the extra is missing. The blank check below also covers
        // an extra that is present but empty.
        planType = getIntent().getStringExtra("planType") == null ? "0" : getIntent().getStringExtra("planType");//计划类型
        subType = getIntent().getStringExtra("subType");//主列表父类型
        orignalType = getIntent().getStringExtra("orignalType");//原始的父类型
        if(StringHelper.isBlank(planType)){
            planType = "0";
        }
        if (workplanId != null && !workplanId.equals("")) {
            initCommonTopBar("编辑计划");
        } else {
            initCommonTopBar("新建计划");
        }
        // init needs workplanId and planType from the intent, so it runs after they are read.
        init();
    }

    /**
     * 初始化
     */
    private void init() {
        // Kept so addSubWorkplanUI can inflate detail rows.
        inflater = LayoutInflater.from(activity);
        workplanType = (EditText) findViewById(R.id.workplan_type);
        typeImageButton = (ImageButton) findViewById(R.id.workplan_add_type_img);
        workplanDisplay = (TextView) findViewById(R.id.workplan_display_time);
        displaytimeImageButton = (ImageButton) findViewById(R.id.workplan_add_display_time_img);
        workplanDisplayInfo = (LinearLayout) findViewById(R.id.workplan_display_info);
        workplanTitle = (EditText) findViewById(R.id.workplan_title);
        pyUser = (EditText) findViewById(R.id.py_user);
        checkerImageButton = (ImageButton) findViewById(R.id.workplan_add_checker_img);
        pyCopyUser = (EditText) findViewById(R.id.py_copy_user);
        copyerImageButton = (ImageButton) findViewById(R.id.workplan_add_copyer_img);
        workplanContent = (EditText) findViewById(R.id.workplan_content);
        workplanTypeSpinner = (Spinner) findViewById(R.id.workplan_type_spinner);
        workplanDisplaySpinner = (Spinner) findViewById(R.id.workplan_display_spinner);
        workplanAddSub = (LinearLayout) findViewById(R.id.workplan_add_sub_whole_ll);
        workplanAddSubAdd = (ImageView) findViewById(R.id.workplan_add_sub_add);
        workplanStartTime = (EditText) findViewById(R.id.workplan_start_time);
        starttimeImageButton = (ImageButton) findViewById(R.id.workplan_add_starttime_img);
        workplanEndTime = (EditText) findViewById(R.id.workplan_end_time);
        endtimeImageButton = (ImageButton) findViewById(R.id.workplan_add_endtime_img);
        workplanSatrtTimeInfo = (LinearLayout) findViewById(R.id.workplan_start_time_info);
        scrollView = (ScrollView) findViewById(R.id.workplan_add_scrollView);
        workplanEndTimeInfo = (LinearLayout) findViewById(R.id.workplan_end_time_info);
        filesLayout = (LinearLayout) findViewById(R.id.workplan_file_list);
        // A long click on filesLayout opens the attachment menu built in onCreateContextMenu. The
        // 添加附件 label reaches it by forwarding a long click.
        registerForContextMenu(filesLayout);
        WorkplanAddAttach = (TextView) findViewById(R.id.workplan_add_attach);//添加附件
       
        workplanAddSave = (Button) findViewById(R.id.report_add_save);
        notWriteTextView = (TextView) findViewById(R.id.workplan_add_not_write_txt);
        
        messageCheckBox = (CheckBox) findViewById(R.id.workplan_add_send_message);
        // Keeps isMessageSend in step with the checkbox. A setChecked call from WorkplanEditAsync
        // also triggers this listener when the state changes.
        messageCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    isMessageSend = "1";
                }else{
                    isMessageSend = "0";
                }
            }
        });
        smsCheckBox = (CheckBox) findViewById(R.id.workplan_sms);
        smsCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    smsSend = "1";
                }else{
                    smsSend = "0";
                }
            }
        });
        // The top back arrow goes through the same leave check as the hardware back key.
        commonTopBackBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                cancleWorkplan();
            }
        });

        // 保存计划
        setBtnRight(R.drawable.r_p_save_normal);
        // The save runs on ACTION_DOWN with saveState "00B", and the icon switches to pressed and
        // back on ACTION_UP. Returning false leaves the touch event unconsumed.
        commonTopOptBtn.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    setBtnRight(R.drawable.r_p_save_pressed);
                    saveState = "00B";
                    saveWorkplan();
                    break;
                case MotionEvent.ACTION_UP:
                    setBtnRight(R.drawable.r_p_save_normal);
                    break;
                }
                return false;
            }
        });

        // Saves with saveState "00A". WorkplanSaveAsync treats that as a send.
        workplanAddSave.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                saveState = "00A";
                saveWorkplan();
            }
        });
        
        // Passes the current checkerIds to the inherited addUserToCacheByUserId before opening the
        // picker. Multi-unit choice is allowed when Cache.MENU_LIST holds an entry with type
        // "1800" and unit "1", and the scan stops at the first such entry.
        pyUser.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                addUserToCacheByUserId(checkerIds);
                intent = new Intent(activity, ConDeptSelActivity.class);
                boolean bIfMulti = false;
                for(Map<String, String> map:Cache.MENU_LIST){
                	 if (map.get("type").equals("1800")) {
                		 if (map.get("unit").equals("1")) {
                    	    bIfMulti = true;
                    	    break;
                       }
                   }
                }
                if(bIfMulti){
                	 intent.putExtra("bIfChooseMutiUnit", true);
                }
                // The result comes back as REQUEST_CHECKER in onActivityResult.
                activity.startActivityForResult(intent, REQUEST_CHECKER);
            }
        });

        checkerImageButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                pyUser.performClick();
            }
        });

        // Same picker flow as the reviewer field, but seeded with sharerIds. Its result comes back
        // as REQUEST_PYCOPY.
        pyCopyUser.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                addUserToCacheByUserId(sharerIds);
                intent = new Intent(activity, ConDeptSelActivity.class);
                boolean bIfMulti = false;
                for(Map<String, String> map:Cache.MENU_LIST){
                	 if (map.get("type").equals("1800")) {
                		 if (map.get("unit").equals("1")) {
                    	    bIfMulti = true;
                    	    break;
                       }
                   }
                }
                if(bIfMulti){
                	 intent.putExtra("bIfChooseMutiUnit", true);
                }
                activity.startActivityForResult(intent, REQUEST_PYCOPY);
            }

        });

        copyerImageButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                pyCopyUser.performClick();
            }
        });

        // Opens the detail editor for an empty SubWorkplan with llId -100 and bIfAdd true. The
        // returned detail is added by the REQUEST_SUB_PLAN_ADD branch.
        workplanAddSubAdd.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                SubWorkplan subWorkplan = new SubWorkplan();
                intent = new Intent(activity,
                        WorkplanAddPlanDetailActivity.class);
                bundle = new Bundle();
                bundle.putSerializable("subWorkplan", subWorkplan);
                bundle.putInt("llId", -100);
                bundle.putBoolean("bIfAdd", true);
                intent.putExtras(bundle);
                startActivityForResult(intent, REQUEST_SUB_PLAN_ADD);
            }
        });
        
        // Turns a plain tap on the label into a long click on filesLayout, which opens the
        // registered context menu.
        WorkplanAddAttach.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View arg0) {
                filesLayout.performLongClick();
            }
        });

        workplanType.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                workplanTypeSpinner.performClick();
            }
        });

        typeImageButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                workplanTypeSpinner.performClick();
            }
        });

        // The period text opens the period spinner. setTypeStringByplanType and
        // setSpinnerClickListenter later replace this listener: a date picker for day plans and
        // the spinner for the other types.
        workplanDisplay.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                workplanDisplaySpinner.performClick();
            }
        });

        // Goes through workplanDisplay rather than a fixed target, so the icon follows whichever
        // period listener is installed at the time.
        displaytimeImageButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                workplanDisplay.performClick();
            }
        });

        // Adapter over workplanTypeArr, so the spinner position equals the planType code.
        ArrayAdapter<String> adp = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, workplanTypeArr) {
        };
        adp.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        workplanTypeSpinner.setAdapter(adp);
        // A new plan builds its period choices now, from the intent's type. In edit mode this
        // waits for WorkplanEditAsync, which calls setTypeStringByplanType with the loaded type.
        if(StringHelper.isBlank(workplanId)){
                setTypeStringByplanType(planType);
        }
        workplanTypeSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view,
                    int position, long id) {
                String type = (String) adapterView.getItemAtPosition(position);
                // A selection that only confirms the current type keeps the period already shown.
                if (String.valueOf(position).equals(planType)) {
                    return;
                }
                 // Reached only for a real type change. Each branch sets planType before calling
                 // setTypeStringByplanType, so that method's setSelection for the same position
                 // hits the early return above instead of looping.
                 workplanDisplayInfo.setVisibility(View.VISIBLE);
                 workplanSatrtTimeInfo.setVisibility(View.GONE);
                 workplanEndTimeInfo.setVisibility(View.GONE);
                if (type.equals("日计划")) {
                    workplanType.setText("日计划");
                    // Clearing the period makes setTypeStringByplanType treat it as empty and fall
                    // back to the new type's default period. While bIfSwitch is false the rebuild
                    // is skipped, because WorkplanEditAsync calls it itself.
                    workplanDisplay.setText("");
                    planType = "0";
                    if (bIfSwitch) {   
                        setTypeStringByplanType(planType);
                    }
                } else if (type.equals("周计划")) { 
                    workplanType.setText("周计划");
                    workplanDisplay.setText("");
                    planType = "1";
                    if (bIfSwitch) {   
                        setTypeStringByplanType(planType);
                    }
                } else if (type.equals("月计划")) {  
                    workplanType.setText("月计划");
                    planType = "2";
                    workplanDisplay.setText("");
                    if (bIfSwitch) {
                        setTypeStringByplanType(planType);
                    }
                } else if (type.equals("季计划")) {  
                    workplanType.setText("季计划");
                    planType = "3";
                    workplanDisplay.setText("");
                    if (bIfSwitch) {
                        setTypeStringByplanType(planType);
                    }
                } else if (type.equals("年计划")) {  
                    workplanType.setText("年计划");
                    planType = "4";
                    workplanDisplay.setText("");
                    if (bIfSwitch) {
                        setTypeStringByplanType(planType);
                    }
                } else if (type.equals("其他计划")) {  
                    workplanType.setText("其他计划");
                    planType = "5";
                    workplanDisplayInfo.setVisibility(View.GONE);
                    workplanSatrtTimeInfo.setVisibility(View.VISIBLE);
                    workplanEndTimeInfo.setVisibility(View.VISIBLE);
                    if (bIfSwitch) {
                        setTypeStringByplanType(planType);
                    }
                    // These run after setTypeStringByplanType, which may have kept earlier dates.
                    // So a switch to 其他计划 made from the spinner always ends with today's date in
                    // both fields.
                    workplanStartTime.setText(TimeHelper.getCurrentDate());
                    workplanEndTime.setText(TimeHelper.getCurrentDate());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        
        // Edit mode loads the saved plan in the background. The form is already built, so the load
        // only fills it in.
        if (StringHelper.isNotBlank(workplanId)) {
        	new WorkplanEditAsync().execute("");
        }
    }
    
    /**
     * 取消添加计划
     */
    private void cancleWorkplan() {
    	// Reads the same fields saveWorkplan reads. The period is compared with timeValueDef, the
    	// default the period choices were built with.
    	workplanTitleVal = workplanTitle.getText().toString().trim();
        workplanContentVal = workplanContent.getText().toString().trim();
        timeValue = workplanDisplay.getText().toString().trim();
        pyUserVal = pyUser.getText().toString().trim();
        pyCopyUserVal = pyCopyUser.getText().toString().trim();
        List<SubWorkplan> sp = subWorkplanList;
    	// An existing plan always asks before leaving, and so does a new plan once anything was
    	// entered. An untouched new plan (all fields empty, no details, the default period) closes.
    	if ((workplanId != null && !workplanId.equals("")) || !(workplanTitleVal.equals("") && workplanContentVal.equals("")
    			&& timeValue.equals(timeValueDef) && pyUserVal.equals("") && pyCopyUserVal.equals("") && (sp == null || sp.isEmpty()))) {
	    	// 提示对话框
	    	final AlertDialog dialog = new AlertDialog(activity);
	    	// The left button (确定) dismisses the dialog and finishes without saving. The right
	    	// button (取消) only dismisses it, so the user stays on the form.
	    	dialog.setTitle("提示")
	    	.setMsg("离开后您填写的数据将会丢弃，您确定要离开吗?")
	    	.setLeftBtnText("确定").setRightBtnText("取消")
	    	.setLeftBtnListener(new OnClickListener() {
	    		public void onClick(View view) {
	    			dialog.dismiss();
	    			finish();
	    		}
	    	})
	    	.setRightBtnListener(new OnClickListener() {
	    		public void onClick(View v) {
	    			dialog.dismiss();
	    		}
	    	});
    	} else {
    		finish();
    	}
    }

    /**
     * 保存计划
     */
    private void saveWorkplan() {

	    // All values are read into fields first, because WorkplanSaveAsync reads those fields on
	    // its background thread.
	    workplanTitleVal = workplanTitle.getText().toString().trim();
	    workplanContentVal = workplanContent.getText().toString().trim();
	    timeValue = workplanDisplay.getText().toString().trim();
	    pyUserVal = pyUser.getText().toString().trim();
	    pyCopyUserVal = pyCopyUser.getText().toString().trim();
	    startTime = workplanStartTime.getText().toString().trim();
	    endTime = workplanEndTime.getText().toString().trim();
	    List<SubWorkplan> sp = subWorkplanList;
	    
	    // Checks run in this order: title, reviewer, content. The first failure shows its message
	    // and returns before any request is made.
	    if (workplanTitleVal.equals("")) {
	        workplanTitle.requestFocus();
	        showCrouton(createCrouton(activity, "请输入计划标题!", Style.ALERT,
	                R.id.notice_publish_type_ed_fl1), 1000);
	        return;
	    }
	    
	    if (pyUserVal.equals("")) {
	        showToast(activity, "计划批阅人不能为空！", TOAST_TYPE.INFO, 0);
	        return;
	    }
	    
	    if (workplanContentVal.equals("")) {
	        workplanContent.requestFocus();
	        showCrouton(createCrouton(activity, "请输入计划内容！", Style.ALERT,
	                R.id.notice_publish_type_ed_fl2), 1000);
	        return;
	    }

	    // Types 0 to 4 derive their dates from dataList. A map value "S E" keyed by the period
	    // text splits at the first space into startTime "S" and endTime "E". When no key matches,
	    // the values read from the hidden date fields stay as they are.
	    if (workplanSatrtTimeInfo.getVisibility() == View.GONE) {
	        if (dataList != null && !dataList.isEmpty()) {
	            String data_date = "";
	            for (Map<String, String> dateMap : dataList) {
	                if (dateMap.get(timeValue) != null) {
	                    data_date = dateMap.get(timeValue);
	                    break;
	                }
	            }
	            if (data_date != null && !data_date.equals("")) {
	                startTime = data_date.substring(0, data_date.indexOf(" "));
	                endTime = data_date.substring(data_date.indexOf(" ") + 1);
	            }
	        } else {
	            // With no period list loaded, both dates become today's date.
	            startTime = TimeHelper.getCurrentDate();
	            endTime = TimeHelper.getCurrentDate();
	        }
	    } else {
	        // For type 5 the order check runs only when both dates are filled in. Because of the
	        // yyyy-MM-dd format, string order is date order.
	        if (!(startTime.equals("") || endTime.equals(""))) {
	            if (startTime.compareTo(endTime) > 0) {
	                showToast(activity, "开始时间不能大于结束时间！", TOAST_TYPE.INFO, 0);
	                return;
	            }
	        }
	        // Type 5 has no period text, so its period is built from the two dates joined by "至".
	        timeValue = startTime + "至" + endTime;
	    }
	
	    // 提交判断
	    boolean b = false;

	    // 批阅人跟抄送人不能相等
	    if (StringHelper.isNotBlank(sharerIds)) {
	        // Any id found in both lists sets b. For example, checkerIds "a,b" with sharerIds
	        // "b,c" match on "b", so the save is refused with a toast.
	        String[] cki = checkerIds.split(",");
	        for (int i = 0; i < cki.length; i++) {
	            String[] shi = sharerIds.split(",");
	            for (int k = 0; k < shi.length; k++) {
	                if (cki[i].equals(shi[k])) {
	                    b = true;
	                    break;
	                }
	            }
	        }
	    }
	    if (b) {
	        showToast(activity, "计划批阅人不能与抄送人重复！", TOAST_TYPE.INFO, 0);
	        return;
	    }
	
	    List<String> detailList = new ArrayList<String>();
	    ObjectMapper objectMapper = new ObjectMapper();
	
	    // Builds two arrays in list order and serializes each with Jackson as a JSON string array.
	    // For example, two details give details ["d1","d2"] and targets ["t1","t2"]. A
	    // serialization failure is only printed and leaves the earlier values in place.
	    if (sp != null && !sp.isEmpty()) {
	        int i = 0;
	        String[] detailArray = new String[sp.size()];
	        String[] targetArray = new String[sp.size()];
	        for (SubWorkplan subWorkplan : sp) {
	            Map<String, String> map = new HashMap<String, String>();
	            detailArray[i] = subWorkplan.getWorkplanDetail();
	            targetArray[i] = subWorkplan.getWorkplanTarget();
	            i++;
	        }
	        try {
	            details = objectMapper.writeValueAsString(detailArray);
	            targets = objectMapper.writeValueAsString(targetArray);
	        } catch (JsonGenerationException e) {
	            e.printStackTrace();
	        } catch (JsonMappingException e) {
	            e.printStackTrace();
	        } catch (IOException e) {
	            e.printStackTrace();
	        }
	    }
	    // Runs last, after every field the background addPlan call reads has been set above.
	    new WorkplanSaveAsync().execute("");
    }

    /**
     * 根据计划类型 刷新可供选择的日期
     * 
     * @param planType
     */
    public void setTypeStringByplanType(String planType) {
        // Shows the period row by default. Only the type-5 branch switches to the date rows.
        workplanDisplayInfo.setVisibility(View.VISIBLE);
        workplanSatrtTimeInfo.setVisibility(View.GONE);
        workplanEndTimeInfo.setVisibility(View.GONE);
        
        // Takes a snapshot of the current texts so the choices rebuilt for the type keep a period
        // or dates already entered.
        String timeValue_temp = workplanDisplay.getText().toString().trim();
        String startTime_temp = workplanStartTime.getText().toString().trim();
        String endTime_temp = workplanEndTime.getText().toString().trim();
        
        // A loaded plan's period is used once, and only when the field is empty. It is then
        // cleared so later type changes fall back to each type's default.
        if(workplanDisplay_val != null && workplanDisplay_val.length() > 0 && timeValue_temp.equals("")){
            timeValue_temp = workplanDisplay_val;
            workplanDisplay_val = "";
        }
        // A day plan defaults to today and records that as timeValueDef. Tapping the period opens
        // a date picker that starts on the shown date, or on today when the text is blank.
        if (planType.equals("0")) {
            workplanType.setText("日计划");
            if(timeValue_temp.equals("")){
                final String now = TimeHelper.getCurrentDate();
                timeValueDef = now;
                workplanDisplay.setText(now);
            }
            workplanDisplay.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    final Calendar cal = Calendar.getInstance();
                    if(StringHelper.isNotBlank(workplanDisplay.getText().toString())){
                        cal.setTime(TimeHelper.convertDateTime("yyyy-MM-dd", workplanDisplay.getText().toString()));
                    }
                    DatePickerDialog dialog = new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
                        // DatePicker months start at 0, the same as Calendar.MONTH, so monthOfYear
                        // is set directly before df formats the date.
                        public void onDateSet(DatePicker view, final int year, final int monthOfYear, final int dayOfMonth) {
                            cal.set(Calendar.YEAR, year);
                            cal.set(Calendar.MONTH, monthOfYear);
                            cal.set(Calendar.DATE, dayOfMonth);
                            workplanDisplay.setText(df.format(cal.getTime()));
                        }
                    }, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
                    dialog.show();
            
                }
            });

       } else if (planType.equals("1")) {
            // setSelection keeps the type spinner in step when this is called from the edit load.
            // The selection listener returns early because planType already matches.
            workplanType.setText("周计划");
            workplanTypeSpinner.setSelection(1, true);
            dataList = workplanClient.getWeek();
            if(timeValue_temp.equals("")){
                // An empty period takes the key of entry 0 in the fetched list as its default.
                // Otherwise the existing text is kept.
                String time = dataList.get(0).keySet().iterator().next();
                setSpinnerClickListenter(time, dataList);
            }else{
                setSpinnerClickListenter(timeValue_temp, dataList);
            }
        } 
       else if (planType.equals("2")) {
            workplanType.setText("月计划");
            workplanTypeSpinner.setSelection(2, true);
            dataList = workplanClient.getMonth();
            if(timeValue_temp.equals("")){
                String time = dataList.get(0).keySet().iterator().next();
                setSpinnerClickListenter(time, dataList);
            }else{
                setSpinnerClickListenter(timeValue_temp, dataList);
            }
        } else if (planType.equals("3")) {
            workplanType.setText("季计划");
            workplanTypeSpinner.setSelection(3, true);
            dataList = workplanClient.getQuarter();
            if(timeValue_temp.equals("")){
                String time = dataList.get(0).keySet().iterator().next();
                setSpinnerClickListenter(time, dataList);
            }else{
                setSpinnerClickListenter(timeValue_temp, dataList);
            }
        } else if (planType.equals("4")) {
            workplanType.setText("年计划");
            workplanTypeSpinner.setSelection(4, true);
            dataList = workplanClient.getYear();
            if(timeValue_temp.equals("")){
                String time = dataList.get(0).keySet().iterator().next();
                setSpinnerClickListenter(time, dataList);
            }else{
                setSpinnerClickListenter(timeValue_temp, dataList);
            }
        } else if (planType.equals("5")) {
            // Type 5 keeps start and end dates that are already filled in and defaults empty ones
            // to today. It then installs date pickers on both fields and their icons.
            workplanType.setText("其他计划");
            workplanTypeSpinner.setSelection(5, true);
            workplanDisplayInfo.setVisibility(View.GONE);
            workplanSatrtTimeInfo.setVisibility(View.VISIBLE);
            workplanEndTimeInfo.setVisibility(View.VISIBLE);
            if(startTime_temp.equals("")){
                workplanStartTime.setText(TimeHelper.getCurrentDate());
            }else{
                // For an other-type plan with dates already filled in, those dates are kept.
                workplanStartTime.setText(startTime_temp);
            }
            if(endTime_temp.equals("")){
                workplanEndTime.setText(TimeHelper.getCurrentDate());                
            }else{
                workplanEndTime.setText(endTime_temp);
            }
            
            workplanStartTime.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    final Calendar cal = Calendar.getInstance();
                    // The picker starts from the date parsed from the field's yyyy-MM-dd text.
                    cal.setTime(TimeHelper.convertDateTime("yyyy-MM-dd", workplanStartTime.getText().toString()));
                    DatePickerDialog dialog = new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
                        public void onDateSet(DatePicker view, final int year, final int monthOfYear, final int dayOfMonth) {
                            cal.set(Calendar.YEAR, year);
                            cal.set(Calendar.MONTH, monthOfYear);
                            cal.set(Calendar.DATE, dayOfMonth);
                            workplanStartTime.setText(df.format(cal.getTime()));
                        }
                    }, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
                    dialog.show();
                }
            });
            starttimeImageButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    workplanStartTime.performClick();
                }
            });

            workplanEndTime.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    final Calendar cal = Calendar.getInstance();
                    cal.setTime(TimeHelper.convertDateTime("yyyy-MM-dd", workplanEndTime.getText().toString()));
                    DatePickerDialog dialog = new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
                        public void onDateSet(DatePicker view, final int year, final int monthOfYear, final int dayOfMonth) {
                            cal.set(Calendar.YEAR, year);
                            cal.set(Calendar.MONTH, monthOfYear);
                            cal.set(Calendar.DATE, dayOfMonth);
                            workplanEndTime.setText(df.format(cal.getTime()));
                        }
                    }, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
                    dialog.show();
                    
                }
            });
            
            endtimeImageButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    workplanEndTime.performClick();
                }
            });
        }
    }

    /**
     * 为Spinner选项 设置点击事件
     * 
     * @param text
     * @param values
     */
    private void setSpinnerClickListenter(final String text,
            final List<Map<String, String>> values) {

        workplanDisplay.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                workplanDisplaySpinner.performClick();
            }
        });
        // values must hold at least one map, because entry 0 is left out of the array.
        String[] spinnerArr = new String[values.size() - 1];
        int defaultSel = 0;
        for (int i = 1; i < values.size(); i++) {
            spinnerArr[i - 1] = values.get(i).keySet().iterator().next();
            if (text != null && text.equals(spinnerArr[i - 1])) {
                defaultSel = i - 1;
            }
        }
        
        // The text passed in becomes the default that cancleWorkplan compares against.
        this.timeValueDef = text;
        ArrayAdapter<String> adp = new ArrayAdapter<String>(this,
                R.layout.workplan_add_spinner_item, spinnerArr) {
        };
        adp.setDropDownViewResource(R.layout.workplan_add_spinner_dropdown_item);
        workplanDisplaySpinner.setAdapter(adp);
        workplanDisplaySpinner.setSelection(defaultSel, true);
        // The field shows the text passed in, even when that text is entry 0's key, which is not a
        // spinner item.
        workplanDisplay.setText(text);
        workplanDisplaySpinner
                .setOnItemSelectedListener(new OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView,
                            View view, int position, long id) {

                        String type = (String) adapterView
                                .getItemAtPosition(position);
                        // Picking a spinner item copies its text into the period field, which
                        // saveWorkplan reads.
                        workplanDisplay.setText(type);

                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {
                        workplanDisplay.setText((String) adapterView
                                .getItemAtPosition(0));
                    }
                });
    }

    /**
     * 添加计划细分
     * 
     * @param subWorkplan
     */
    private void addSubWorkplanUI(final SubWorkplan subWorkplan) {    
        // Each detail gets its own inflated row. Its title, delete icon and container are linked
        // through view ids and tags so later results can find them again.
        final View workplanDetailView = inflater.inflate(R.layout.workplan_add_detail_title, null);
        final LinearLayout llPlanDetail = (LinearLayout) workplanDetailView.findViewById(R.id.workplan_add_sub_plan_ll);
        final TextView tvDetailTitle = (TextView) workplanDetailView.findViewById(R.id.workplan_add_detail_title_txt);
        tvDetailTitle.setText("点击编辑计划明细信息");
        // An incomplete detail gets a second line. The span runs from the "(" to the end, which
        // colours that part dark red and sets its size to 20.
        if (!WorkplanAddPlanDetailActivity.isFull(subWorkplan)) {
            tvDetailTitle.append("\n");
            tvDetailTitle.append("(该计划明细未填写完整)");
            String words = tvDetailTitle.getText().toString();
            SpannableStringBuilder style = new SpannableStringBuilder(words);
            style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.darkred)),words.indexOf("("), words.length(),Spannable.SPAN_EXCLUSIVE_INCLUSIVE);// 设置指定位置文字的颜色
            style.setSpan(new AbsoluteSizeSpan(20),words.indexOf("("), words.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // set size
            tvDetailTitle.setText(style);
        }
        // For example, the first row gets counter 1: container id 1, title id 1 + 35578 + 34179 =
        // 69758, and delete icon id 1 + 35578 + 42180 = 77759.
        subWorkplanId = subWorkplanId + 1;
        tvDetailTitle.setId(subWorkplanId + 35578 + 34179);
        // Removes the detail from subWorkplanList before opening the editor. A
        // REQUEST_SUB_PLAN_EDIT result, whether OK or canceled with data, adds it back, and llId
        // is the row's position tag, equal to its container id.
        tvDetailTitle.setOnClickListener(new OnClickListener(){      
            @Override
            public void onClick(View view) {
                SubWorkplan sw = (SubWorkplan) view.getTag(R.id.KEY_SUB_PLAN_DOMAIN);
                subWorkplanList.remove(sw);
                intent = new Intent(activity, WorkplanAddPlanDetailActivity.class);
                bundle = new Bundle();
                bundle.putSerializable("subWorkplan", sw);
                bundle.putInt("llId", Integer.parseInt(view.getTag(R.id.KEY_SUB_PLAN_POS).toString()));
                bundle.putBoolean("bIfAdd", false); 
                intent.putExtras(bundle);
                startActivityForResult(intent, REQUEST_SUB_PLAN_EDIT);
            }          
        });
        
        final ImageView ivDetailDelete = (ImageView) workplanDetailView.findViewById(R.id.workplan_add_detail_title_img);
        ivDetailDelete.setId(subWorkplanId + 35578 + 42180);
        // After confirmation, removes the detail and the whole inflated row. The row is kept as a
        // tag on the icon.
        ivDetailDelete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View arg0) {
                final AlertDialog dialog = new AlertDialog(activity);
                dialog.setTitle("提示")
                .setMsg("您确认要删除该计划明细吗?")
                .setLeftBtnText("删除").setRightBtnText("取消")
                .isCancelable(true)
                .isCancelableOnTouchOutside(true)
                .setLeftBtnListener(new OnClickListener() {
                    public void onClick(View view) {
                        try{
                            SubWorkplan swp = (SubWorkplan) arg0.getTag(R.id.KEY_SUB_PLAN_DOMAIN);
                            subWorkplanList.remove(swp);
                            workplanAddSub.removeView((View) arg0.getTag(R.id.KEY_SUB_PLAN_VIEW));
                            dialog.dismiss();
                        }catch(Exception e){
                            e.printStackTrace();
                        }
                    }
                })
                .setRightBtnListener(new OnClickListener() {
                        public void onClick(View v) {
                                dialog.dismiss();
                        }
                });
            }
        });
        
        // The title keeps its detail, its delete icon's id and its position. onActivityResult
        // follows this chain from the container id back to these views.
        tvDetailTitle.setTag(R.id.KEY_SUB_PLAN_DOMAIN, subWorkplan);
        tvDetailTitle.setTag(R.id.KEY_SUB_PLAN_IMAGEVIEW_ID, subWorkplanId + 35578 + 42180);
        tvDetailTitle.setTag(R.id.KEY_SUB_PLAN_POS, subWorkplanId);
        
        llPlanDetail.setTag(R.id.KEY_SUB_PLAN_TITLE_ID, tvDetailTitle.getId());
        llPlanDetail.setTag(R.id.KEY_SUB_PLAN_DOMAIN, subWorkplan);
        // The container's id is the plain counter, so findViewById(llId) on workplanAddSub finds
        // it.
        llPlanDetail.setId(subWorkplanId);
        
        workplanDetailView.setTag(R.id.KEY_SUB_PLAN_DOMAIN, subWorkplan);
        workplanDetailView.setTag(R.id.KEY_SUB_PLAN_TITLE_ID, tvDetailTitle.getId());
        ivDetailDelete.setTag(R.id.KEY_SUB_PLAN_VIEW, workplanDetailView);
        ivDetailDelete.setTag(R.id.KEY_SUB_PLAN_DOMAIN, subWorkplan);
        
        // The row is added to the screen and its detail to the list together, so the two stay in
        // step.
        workplanAddSub.addView(workplanDetailView);
        subWorkplanList.add(subWorkplan);
    }
    
    /*
     * （非 Javadoc）
     * @see
     * android.app.Activity#onCreateContextMenu(android.view.ContextMenu,
     * android.view.View,
     * android.view.ContextMenu.ContextMenuInfo)
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
            ContextMenu.ContextMenuInfo menuInfo) {
        // Items 1 to 3 are passed on as operType to FileUploadActivity. Item 4 (取消) is not handled
        // in onContextItemSelected, so it just closes the menu.
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.add(Menu.NONE, 1, 1, "手机拍照");
        menu.add(Menu.NONE, 2, 1, "本机相册");
        menu.add(Menu.NONE, 3, 2, "选择本地文件");
        menu.add(Menu.NONE, 4, 3, "取消");
    }

    
    /*
     * （非 Javadoc）
     * @see
     * android.app.Activity#onContextItemSelected(android.view.MenuItem)
     */
    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case 1: 
            case 2:
            case 3:
                // Each upload sends the current objectId, so files join the same attachment group.
                // The result returns as REQUEST_CODE_FILE.
                intent = new Intent(activity, FileUploadActivity.class);
                intent.putExtra("operType", item.getItemId());
                intent.putExtra("objectId", objectId);
                intent.putExtra("uploadType", 1);
                intent.putExtra("appCode", "1800");
                startActivityForResult(intent, REQUEST_CODE_FILE);
                break;
        }
        return super.onContextItemSelected(item);
    }

    /**
     * 加载附件
     * @param fi
     */
    private void loadAttach(FileInfo fi)
    {
        try
        {
            // A divider goes before every file row except the first. pos numbers each added view
            // in order: after three files the tags are row 0, divider 1, row 2, divider 3, row 4.
            if (filesLayout.getChildCount() > 0)
            {
                View divider = new View(this);
                // LP_FW_1_H is inherited layout params. The same object is given 5 px top and
                // bottom margins before each divider is added.
                LP_FW_1_H.setMargins(0, 5, 0, 5);
                divider.setTag("" + pos++);
                filesLayout.addView(divider, LP_FW_1_H);
            }
            LinearLayout view = (LinearLayout) LayoutInflater.from(activity)
                    .inflate(R.layout.list_item_file_edit, null);

            // The icon comes from the text after the last ".". A name with no "." makes
            // substring(-1) throw, which the catch below prints, so no row is added.
            fileIconImageView = (ImageView) view.findViewById(R.id.iv_icon);
            fileIconImageView.setBackgroundResource(AndroidHelper.getTypePic(fi
                    .getFileName().substring(fi.getFileName().lastIndexOf("."))));
            fileNameTv = (TextView) view.findViewById(R.id.tv_title);
            fileDeleteBtn = (ImageView) view.findViewById(R.id.iv_delete);

            String html = fi.getFileName()
                    + " <font color='#245ebe'>(" + fi.getFileSize()
                    + ")</span>";
            fileNameTv.setText(Html.fromHtml(html));
            // The delete button carries its FileInfo, which confirmDelete and removeAttach read
            // back.
            fileDeleteBtn.setTag(fi);
            fileDeleteBtn.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v)
                {
                    confirmDelete(v);
                }
            });
            view.setTag("" + pos++);
            filesLayout.addView(view, LP_FW);
            filesLayout.setVisibility(View.VISIBLE);
            findViewById(R.id.attach_ll).setVisibility(View.VISIBLE);
            // Scrolls the form to the on-screen position of the newly added row.
            int[] location = new int[2];
            view.getLocationOnScreen(location);
            scrollView.scrollTo(location[0], location[1]);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void confirmDelete(final View v)
    {
        // The FileInfo comes from the tag that loadAttach set on the delete button.
        final FileInfo fi = (FileInfo) v.getTag();
        final AlertDialog dialog = new AlertDialog(activity);
        dialog.setTitle("提示").setIcon(R.drawable.icon_attachment)
                .setMsg("您确定要删除该文件(" + fi.getFileName().toString() + ")吗？")
                .setLeftBtnText("确定").setRightBtnText("取消")
                .setLeftBtnListener(new OnClickListener()
                {

                    public void onClick(View view)
                    {
                        // Deletes on the server by file id. The local row is removed only when the
                        // response reports success 0.
                        new DeleteAttachTask()
                        {
                            @Override
                            protected void onPostExecute(Exception error)
                            {
                                try
                                {
                                    if (error != null)
                                    {
                                        // Rethrows the task's error so the catch below shows it in
                                        // the failure toast.
                                        throw error;
                                    }
                                    if (resInfo != null && resInfo.getSuccess() == 0)
                                    {

                                        removeAttach(fi, v);
                                        showToast(activity, "删除附件成功!", TOAST_TYPE.INFO, 0);
                                    }
                                    else
                                    {
                                        showToast(activity, resInfo != null ? resInfo.getMsg() : "删除附件失败!",
                                                TOAST_TYPE.ALERT, 0);
                                    }
                                }
                                catch (Exception e)
                                {
                                    e.printStackTrace();
                                    showToast(activity, "删除附件失败!" + e.getMessage(),
                                            TOAST_TYPE.INFO, 0);
                                }
                            }
                        }.execute(fi.getFileId());
                        // The dialog closes right after the task starts, without waiting for the
                        // result.
                        dialog.dismiss();
                    }
                }).setRightBtnListener(new OnClickListener()
                {
                    public void onClick(View v)
                    {
                        dialog.dismiss();
                    }
                });
    }

    private void removeAttach(FileInfo fi,View v)
    {
        try
        {
            // Children alternate file row, divider, file row, so a row's child index locates its
            // divider. The divider before the row (index - 1) goes with it; for the first row it is
            // the divider after it, at index 1. With rows at 0, 2 and 4, deleting the row at 2
            // removes child 1 and then the row. pos drops by one for each view removed. A single
            // remaining row has no divider to remove.
            if (filesLayout.getChildCount() > 1)
            {
                // v is the delete button, so its parent is the file row.
                int index = filesLayout.indexOfChild((View) v.getParent());
                filesLayout
                        .removeView(filesLayout.getChildAt(index > 0 ? index - 1
                                : 1));
                pos--;
            }
            // Removes the entry from fileList. Once no files are left, objectId is cleared so the
            // next upload starts a new group, and the attachment area is hidden.
            if (fileList != null && fileList.size() > 0)
            {
                fileList.remove(fi);
            }
            if (fileList != null && fileList.size() == 0)
            {
                objectId = "";
                filesLayout.setVisibility(View.GONE);
                findViewById(R.id.attach_ll).setVisibility(View.GONE);
            }
            // The row itself is removed last, after any divider.
            filesLayout.removeView((View) v.getParent());
            pos--;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    
    /**
     * The back key never finishes directly. It always goes through the leave check.
     */
    @Override
    public void onBackPressed() {
        cancleWorkplan();
    }

    /**
     * 返回处理
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK and RESULT_CANCELED are handled. Any other result code is ignored.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
            case REQUEST_CHECKER:
                // Passes each contact's dept code and its department key from the cached unit
                // selection to the inherited getUserIdAndNameByDeptId. Then it copies the cached
                // selections into the reviewer maps and builds ids and names off the main thread.
                if (!Cache.conUnitSel.isEmpty()) {
                    for (Map.Entry<String, LinkedHashMap<String, Contact>> conInfo : Cache.conUnitSel
                            .entrySet()) {
                        String deptId = conInfo.getKey();
                        for (Map.Entry<String, Contact> con : conInfo.getValue()
                                .entrySet()) {
                            getUserIdAndNameByDeptId(deptId,
                                    con.getValue().getDeptCode());
                        }
                    }
                }
                copyMapData(Cache.conUnitSel, checkerUnitSel, true);
                copyMapData(Cache.conPersonSel, checkerPerSel, true);
                new InitSelPerson().execute("checker");
                break;
            case REQUEST_PYCOPY:
                // Same steps as the reviewer case, but into the copy-recipient maps and fields.
                if (!Cache.conUnitSel.isEmpty()) {
                    for (Map.Entry<String, LinkedHashMap<String, Contact>> conInfo : Cache.conUnitSel
                            .entrySet()) {
                        String deptId = conInfo.getKey();
                        for (Map.Entry<String, Contact> con : conInfo.getValue()
                                .entrySet()) {
                            getUserIdAndNameByDeptId(deptId,
                                    con.getValue().getDeptCode());
                        }
                    }
                }
                copyMapData(Cache.conUnitSel, copyUnitSel, true);
                copyMapData(Cache.conPersonSel, copyPerSel, true);
                new InitSelPerson().execute("pyCopy");
                break;
            case REQUEST_SUB_PLAN_ADD:
                // The editor's new detail is displayed and appended to subWorkplanList.
                SubWorkplan subWorkplanNew = (SubWorkplan) data.getExtras()
                        .get("subWorkplan");
                addSubWorkplanUI(subWorkplanNew);
                break;
            case REQUEST_SUB_PLAN_EDIT:
                SubWorkplan subWorkplan = (SubWorkplan) data.getExtras().get(
                        "subWorkplan");
                // Adds back the detail that the title click removed. The row is then found through
                // llId, the title id tag and the delete icon id tag, and each view gets the edited
                // detail.
                subWorkplanList.add(subWorkplan);

                int llId = data.getExtras().getInt("llId");
                LinearLayout planDetailLL = (LinearLayout) workplanAddSub.findViewById(llId);
                planDetailLL.setTag(R.id.KEY_SUB_PLAN_DOMAIN, subWorkplan);
                TextView tvPlanDetailTitle = (TextView) workplanAddSub.findViewById(Integer.parseInt(planDetailLL.getTag(R.id.KEY_SUB_PLAN_TITLE_ID).toString()));
                tvPlanDetailTitle.setTag(R.id.KEY_SUB_PLAN_DOMAIN, subWorkplan);
                ImageView iv = (ImageView) workplanAddSub.findViewById(Integer.parseInt(tvPlanDetailTitle.getTag(R.id.KEY_SUB_PLAN_IMAGEVIEW_ID).toString()));
                iv.setTag(R.id.KEY_SUB_PLAN_DOMAIN, subWorkplan);
                tvPlanDetailTitle.setText("点击编辑计划明细信息");
                // Here completeness comes from the detail's own getbIfProperty flag, and the red
                // suffix is rebuilt as in addSubWorkplanUI.
                if(!subWorkplan.getbIfProperty()){
                    tvPlanDetailTitle.append("\n");
                    tvPlanDetailTitle.append("(该计划明细未填写完整)");
                    String words = tvPlanDetailTitle.getText().toString();
                    SpannableStringBuilder style = new SpannableStringBuilder(words);
                    style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.darkred)),words.indexOf("("), words.length(),Spannable.SPAN_EXCLUSIVE_INCLUSIVE);// 设置指定位置文字的颜色
                    style.setSpan(new AbsoluteSizeSpan(20),words.indexOf("("), words.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // set size
                    tvPlanDetailTitle.setText(style);
                }
                final String title = tvPlanDetailTitle.getText().toString().trim();
                // Replaces the delete listener so the dialog text includes the current suffix. An
                // incomplete detail reads "您确认要删除该计划明细(该计划明细未填写完整)吗?", and a complete one has no
                // bracket part.
                iv.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(final View arg0) {
                        final AlertDialog dialog = new AlertDialog(activity);
                        dialog.setTitle("提示")
                        .setMsg("您确认要删除该计划明细"+((title.contains("(")) ?title.substring(title.indexOf("(")) : "")+"吗?")
                        .setLeftBtnText("删除").setRightBtnText("取消")
                        .isCancelable(true)
                        .isCancelableOnTouchOutside(true)
                        .setLeftBtnListener(new OnClickListener() {
                            public void onClick(View view) {
                                try{
                                    SubWorkplan swp = (SubWorkplan) arg0.getTag(R.id.KEY_SUB_PLAN_DOMAIN);
                                    subWorkplanList.remove(swp);
                                    workplanAddSub.removeView((View) arg0.getTag(R.id.KEY_SUB_PLAN_VIEW));
                                    dialog.dismiss();
                                }catch(Exception e){
                                    e.printStackTrace();
                                }
                            }
                        })
                        .setRightBtnListener(new OnClickListener() {
                                public void onClick(View v) {
                                        dialog.dismiss();
                                }
                        });
                    }
                });
                break;
            // Holds the same value as REQUEST_NOT_WRITE. It loads the chosen plan as the one being
            // edited, locks its fields through bIfNotWrite and clears any cached or copy-recipient
            // selection before reloading.
            case 328473://返回未写计划
                workplanId = data.getStringExtra("id");
                notWriteTextView.setVisibility(View.GONE);
                bIfNotWrite = true;
                Cache.conUnitSel.clear();
                Cache.conPersonSel.clear();
                copyUnitSel.clear();
                copyPerSel.clear();
                pyCopyUser.setText("");
                new WorkplanEditAsync().execute("");
                break;
            case REQUEST_CODE_FILE:
                // A finished upload returns the group objectId and the new file, which is appended
                // to fileList and rendered.
                filesLayout.setVisibility(View.VISIBLE);
                findViewById(R.id.attach_ll).setVisibility(View.VISIBLE);
                objectId = data.getStringExtra("objectId");
                FileInfo tempInfo = (FileInfo) data
                        .getSerializableExtra("fileInfo");
                fileList.add(tempInfo);
                loadAttach(tempInfo);
                break;
            }
        } else if (resultCode == RESULT_CANCELED) {
            // A canceled edit returns the unchanged detail with bIfAdd false. It is added back and
            // its tags restored, while the title text is left alone. A canceled add removed
            // nothing, so nothing is restored.
            if (requestCode == REQUEST_SUB_PLAN_EDIT && data != null && data.getExtras() != null) {
                if(!data.getExtras().getBoolean("bIfAdd")){
                    SubWorkplan subWorkplan = (SubWorkplan) data.getExtras().get("subWorkplan");
                    subWorkplanList.add(subWorkplan);
                    int llId = data.getExtras().getInt("llId");
                    LinearLayout planDetailLL = (LinearLayout) workplanAddSub.findViewById(llId);
                    planDetailLL.setTag(R.id.KEY_SUB_PLAN_DOMAIN, subWorkplan);
                    TextView tvPlanDetailTitle = (TextView) workplanAddSub.findViewById(Integer.parseInt(planDetailLL.getTag(R.id.KEY_SUB_PLAN_TITLE_ID).toString()));
                    tvPlanDetailTitle.setTag(R.id.KEY_SUB_PLAN_DOMAIN, subWorkplan);
                    ImageView iv = (ImageView) workplanAddSub.findViewById(Integer.parseInt(tvPlanDetailTitle.getTag(R.id.KEY_SUB_PLAN_IMAGEVIEW_ID).toString()));
                    iv.setTag(R.id.KEY_SUB_PLAN_DOMAIN, subWorkplan);
                }
            }
        }
    }
    
    /**
     * Fetches the page pageNo of plans the user has been asked to write. On success it appends
     * each one to list and shows notWriteTextView.
     */
    private class getNotWritePlan extends AsyncTask<String, Integer, Boolean> {
        
        @Override
        protected void onPreExecute() {
            progressDialog = CustomProgressDialog.show(
                    activity, "", "正在获取未写计划,请稍候...", false); 
        }

        @Override
        protected Boolean doInBackground(String... params) {
            try { 
                resInfo = workplanClient.getNotWriteList(pageNo);
                if (resInfo != null && resInfo.getSuccess() == 0) {
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
                msg = "获取未写计划失败!";
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            try {
                if (result) {
                    // REPORT_LIST holds the plans and NEXT_PAGE the following page number.
                    List<Map<String, String>> notWriteList = resInfo.getList("REPORT_LIST");
                    nextPageNo = resInfo.getString("NEXT_PAGE");
                    if (notWriteList != null && notWriteList.size() > 0) {
                        pageNo = String.valueOf(Integer.parseInt(pageNum)+1);
                        for ( Map<String, String> pwp : notWriteList) {
                            // The label joins the plan title with its requester, for example "T
                            // (R要求你写的计划)" for title T and requester R.
                            final String show = pwp.get("PLAN_TITLE") + "  (" + pwp.get("RULE_CREATER") + "要求你写的计划)";
                            Map<String, String> item = new HashMap<String, String>();
                            item.put("show", show);
                            item.put("id", pwp.get("PLAN_ID").toString());
                            list.add(item);
                        }
                        notWriteTextView.setVisibility(View.VISIBLE);               
                        notWriteTextView.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View view) {
                            }
                        });
                    } else {
                        showToast(activity, "您没有未写计划!", TOAST_TYPE.INFO, 0);                
                    }
                } else {
                    // Messages are chosen in this order: the exception message, then the server's
                    // message, then a generic failure text.
                    if (StringHelper.isNotBlank(msg)) {
                        showToast(activity, msg, TOAST_TYPE.INFO, 0);                
                    } else {
                        if (resInfo != null && StringHelper.isNotBlank(resInfo.getMsg())) {
                            showToast(activity, resInfo.getMsg(), TOAST_TYPE.INFO, 0);
                        } else {
                            showToast(activity, "获取未写计划失败!", TOAST_TYPE.INFO, 0);
                        }
                    }    
                }
            } catch(Exception ex) {
                ex.printStackTrace();
                showToast(activity, "获取未写计划失败!", TOAST_TYPE.INFO, 0);
            } finally {
                if(progressDialog != null){
                    progressDialog.dismiss();
                }
            }
        }
    }
    
    
    /**
     * 保存计划
     *
     */
    private class WorkplanSaveAsync extends AsyncTask<String, Integer, Boolean> {

            @Override
            protected void onPreExecute() {
                progressDialog = CustomProgressDialog.show(
                        activity, "", "正在保存数据,请稍候...", true);
            }

            @Override
            protected Boolean doInBackground(String... param) {
                // Cleared first so a failure never reads the previous response.
                resInfo = null;
                try {
                    // Every argument is a field set by saveWorkplan or by an earlier pick or load,
                    // and none is read from the widgets here.
                    resInfo = workplanClient.addPlan(workplanId,
                            workplanTitleVal, planType, saveState, timeValue,
                            startTime, endTime, checkerIds, checkerNames,
                            sharerIds, sharerNames, workplanContentVal,
                            details, targets, objectId, smsSend, isMessageSend);
                    if (resInfo != null && resInfo.getSuccess() == 0) {
                        return true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    msg = "计划保存失败！";
                }
                return false;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                try {
                    if (result) {
                        // A send (00A) also refreshes the unread count for "1800" when Cache.SID
                        // is among the reviewer ids.
                        if(saveState.equals("00A")){
                            showToast(activity, "发送计划成功!", TOAST_TYPE.ALERT, 0);
                           //调用新消息处理接口
                            if(Arrays.asList(checkerIds.split(",")).contains(Cache.SID)){
                            	refreshUnread("1800", 1);   //刷新未读条数
                            }
                        } else {
                            showToast(activity, "暂存计划成功!", TOAST_TYPE.INFO, 0);
                        }
                        // Returns the type, subType, saveState and orignalType to the caller,
                        // sends the refresh broadcast and closes the screen.
                        intent = new Intent();
                        intent.putExtra("listType", "00A");
                        intent.putExtra("planType", planType);
                        intent.putExtra("subType", subType);
                        intent.putExtra("saveState", saveState);
                        intent.putExtra("orignalType", orignalType);
                        setResult(RESULT_OK, intent);                            
                        sendBroadcast(new Intent("com.bribetor.nma.action.NOTIFY_REFRESH"));
                        finish();
                    } else {
                        if (StringHelper.isNotBlank(msg)) {
                            showToast(activity, msg, TOAST_TYPE.ALERT, 0);
                        } else if (resInfo != null && StringHelper.isNotBlank(resInfo.getMsg())) {
                            showToast(activity, resInfo.getMsg(), TOAST_TYPE.INFO, 0);
                        } else {
                            showToast(activity, "提交失败！", TOAST_TYPE.INFO, 0);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showToast(activity, "提交失败！", TOAST_TYPE.INFO, 0);
                } finally {
                    if(progressDialog != null){
                        progressDialog.dismiss();
                    }
                }
            }
    }

    
    /**
     * 根据已保存的计划id，编辑计划
     * 
     */
    private class WorkplanEditAsync extends AsyncTask<String, Integer, Boolean> {

            @Override
            protected void onPreExecute() {
                progressDialog = CustomProgressDialog.show(
                        activity, "", "正在加载数据,请稍候...", true);
            }

            @Override
            protected Boolean doInBackground(String... param) {
                resInfo = null;
                boolean success = true;
                try {
                    // Loads the plan for workplanId. A null response or a success other than 0
                    // marks the load as failed.
                    resInfo = workplanClient.getPlanView(workplanId, "00A");
                    if (resInfo == null || resInfo.getSuccess() != 0) {
                        success = false;
                        msg = resInfo.getMsg();
                    }
                } catch (Exception e) {
                    msg = "读取计划信息失败";
                    success = false;
                }
                return success;
            }

            @Override
            protected void onPostExecute(Boolean b) {
                try {
                    if (b) {                     
                        if (resInfo != null && !resInfo.equals("")) {     
                            // Reviewer and copy ids and names are restored from the response, so a
                            // save that makes no new pick sends the same people again.
                            checkerIds = resInfo.getString("PY_USER_ID")
                                    .toString();
                            checkerNames = resInfo.getString("PY_USER")
                                    .toString();
                            sharerIds = resInfo.getString("COPY_USER_ID")
                                    .toString();
                            sharerNames = resInfo.getString("COPY_USER")
                                    .toString();
                            planType = resInfo.getString("PLAN_TYPE");
                            workplanDisplay.setText(resInfo
                                    .getString("DISPLAY_TIME"));
                            // Also kept in workplanDisplay_val, so setTypeStringByplanType keeps
                            // the loaded period if the field is blank when the choices are
                            // rebuilt.
                            workplanDisplay_val = resInfo.getString("DISPLAY_TIME");
                            workplanTitle.setText(resInfo.getString("PLAN_TITLE"));
                            workplanStartTime.setText(resInfo
                                    .getString("START_TIME"));
                            workplanEndTime.setText(resInfo.getString("END_TIME"));
                            objectId = resInfo.getString("OBJECT_ID");
                            workplanContent.setText(StringHelper
                                    .dealHtml(resInfo.getString("PLAN_CONTENT")));
                            // Turning bIfSwitch off stops the type spinner listener from
                            // rebuilding the period choices while the loaded values go in.
                            bIfSwitch = false;
                            // A plan taken from the not-written-plan screen keeps its period, type
                            // and reviewers fixed. Detaching the type listener stops any later
                            // type change.
                            if (bIfNotWrite) {
                                workplanDisplay.setEnabled(false);
                                workplanStartTime.setEnabled(false);
                                starttimeImageButton.setEnabled(false);
                                workplanEndTime.setEnabled(false);
                                endtimeImageButton.setEnabled(false);
                                pyUser.setEnabled(false);
                                checkerImageButton.setEnabled(false);
                                workplanTypeSpinner.setEnabled(false);
                                workplanType.setEnabled(false);
                                typeImageButton.setEnabled(false);
                                displaytimeImageButton.setEnabled(false);
                                workplanAddDrafts.setVisibility(View.GONE);
                                workplanTypeSpinner.setOnItemSelectedListener(null);
                            }
                            // Rebuilds the period choices for the loaded type, keeping the loaded
                            // period and dates.
                            setTypeStringByplanType(planType);
                            
                            String py_user, py_user_id, copy_user, copy_user_id;
                            py_user = resInfo.getString("PY_USER");
                            py_user_id = resInfo.getString("PY_USER_ID");
                            pyUser.setText(py_user);

                            copy_user = resInfo.getString("COPY_USER");
                            copy_user_id = resInfo.getString("COPY_USER_ID");
                            pyCopyUser.setText(copy_user);

                            // Detail ids start at 34233, because i is incremented before each use.
                            // Each loaded detail goes through addSubWorkplanUI, the same as one
                            // added by hand.
                            int i = 34232;

                            for (Map<String, String> subDetail : (List<Map<String, String>>) resInfo
                                    .getList("PLAN_DETAIL_LIST")) {
                                SubWorkplan subWorkplanNew = new SubWorkplan();
                                subWorkplanNew.setWorkplanDetail(subDetail
                                        .get("PLAN_DETAIL"));
                                subWorkplanNew.setWorkplanTarget(subDetail
                                        .get("PLAN_TARGET"));
                                // A loaded detail counts as complete only when both its detail and
                                // its target are non-blank.
                                if (StringHelper.isNotBlank(subDetail.get("PLAN_DETAIL"))
                                        && StringHelper.isNotBlank(subDetail.get("PLAN_TARGET"))) {
                                    subWorkplanNew.setbIfProperty(true);
                                } else {
                                    subWorkplanNew.setbIfProperty(false);
                                }
                                i++;
                                subWorkplanNew.setId(i + "");
                                addSubWorkplanUI(subWorkplanNew);
                            }
                            bIfSwitch = true;
                        }
                        
                        // The SMS box is checked only for "1", while the message box is unchecked
                        // only for "0". Any other message flag leaves it checked.
                        smsSend = resInfo.getString("SMS_FLAG");
                        if(smsSend.equals("1")){
                            smsCheckBox.setChecked(true);
                        }else{
                            smsCheckBox.setChecked(false);
                        }
                        isMessageSend = resInfo.getString("MSG_FLAG");
                        if(isMessageSend.equals("0")){
                            messageCheckBox.setChecked(false);
                        }else{
                            messageCheckBox.setChecked(true);
                        }
                        // Each server attachment becomes a FileInfo in fileList and a row in
                        // filesLayout.
                        List<Map<String, String>> fileList2 = resInfo.getList("PLAN_FILE_LIST");
                        if (fileList2 != null && fileList2.size() > 0) {
                            for (int j = 0; j < fileList2.size(); j++) {
                                FileInfo attaItme = new FileInfo();
                                attaItme.setFileId(fileList2.get(j).get("PLAN_FILE_ID"));
                                attaItme.setFileName(fileList2.get(j).get("PLAN_FILE_TITLE"));
                                attaItme.setFileType(fileList2.get(j).get("PLAN_FILE_TYPE"));
                                attaItme.setFileSize(fileList2.get(j).get("PLAN_FILE_SIZE"));
                                fileList.add(attaItme);
                                loadAttach(attaItme);
                            }
                        }
                        
                    } else {
                        if (msg != null && !msg.equals("")) {
                            showToast(activity, msg, TOAST_TYPE.INFO, 0);
                        } else {
                            showToast(activity, "获取计划信息失败！", TOAST_TYPE.INFO, 0);
                        }
                    }
                } catch (Exception e) {
                    // An exception while filling the form is only printed, and no toast is shown.
                    e.printStackTrace();
                } finally {
                    if(progressDialog != null){
                        progressDialog.dismiss();
                    }
                }
            }
    }

    private class InitSelPerson extends AsyncTask<String, Integer, Boolean> {

        /**
         * Per-run buffers. onPreExecute creates them fresh, so each run starts empty.
         */
        StringBuffer ids, users;
        String names, nameIds;
        Map<String, LinkedHashMap<String, Contact>> conMap;
        LinkedHashMap<String, Contact> map =  null;
        String sign;
        
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ids = new StringBuffer();
            users = new StringBuffer();
        }

        @Override
        protected Boolean doInBackground(String... param) {
            try {

                // "checker" reads checkerPerSel and "pyCopy" reads copyPerSel. Any other sign
                // leaves conMap null, and the exception handler returns false.
                sign = param[0];
                if (sign.equals("checker")) {
                    conMap = checkerPerSel;
                } else if (sign.equals("pyCopy")) {
                    conMap = copyPerSel;
                }
                if (!conMap.isEmpty()) {
                    for (Map.Entry<String, LinkedHashMap<String, Contact>> conPerson : conMap.entrySet()) {
                        for (Map.Entry<String, Contact> con : conPerson.getValue().entrySet()) {
                            String deptId = conPerson.getKey();
                            // Contacts under Cache.ORG_ID keep their plain id and name. Others get
                            // the "ACCOUNTUSER_" prefix and their organization name in 【】. For
                            // example, one contact of each gives nameIds "u1,ACCOUNTUSER_u2" and
                            // names "A,【org】B".
                            if (deptId.equals(Cache.ORG_ID)) {
                                ids.append(con.getValue().getDeptId()).append(",");
                                users.append(con.getValue().getDeptName()).append(",");
                            } else {
                                ids.append("ACCOUNTUSER_").append(con.getValue().getDeptId()).append(",");
                                users.append("【"
                                        + getOrgNameByDeptId(deptId) + "】").append(con.getValue().getDeptName()).append(",");
                            }
                        }
                    }
                    names = users.toString();
                    nameIds = ids.toString();
                    // Cuts off the trailing comma after the last entry. An empty selection gives
                    // "" for both, which clears the field.
                    names = names.substring(0, names.lastIndexOf(","));
                    nameIds = nameIds.substring(0, nameIds.lastIndexOf(","));
                } else {
                    names = "";
                    nameIds = "";
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean boo) {
            super.onPostExecute(boo);

            // On failure nothing is updated, so the earlier ids and names stay.
            if (boo) {                    
                if (sign.equals("checker")) {
                    checkerNames = names;
                    checkerIds = nameIds;
                    pyUser.setText(checkerNames);
                } else if (sign.equals("pyCopy")) {
                    sharerNames = names;
                    sharerIds = nameIds;
                    pyCopyUser.setText(sharerNames);
                }
                map = null;
            }
        }
    }

}
