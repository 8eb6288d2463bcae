/*
 * Runs the form for creating or editing a task: it reads launch extras, wires the widgets, loads
 * an existing task in the background, gathers executers, a checker and sharers through a contact
 * selector, manages attachments, and submits the whole form in one client call. onCreate picks a
 * mode from the "id" and "missionState" extras and calls init, and when an id is present
 * GetViewAsync fills the form from MissionClient. Picker results come back through
 * onActivityResult via the shared Cache.conUnitSel and Cache.conPersonSel maps. InitSelPerson
 * turns those maps into comma-joined id and name strings held in fields. checkBeforeSubmit
 * validates those fields and then AssignAndSaveDraftAsync sends them, with operation type "0" from
 * the bottom button and "1" from the top save button.
 */
package com.bribetor.androidnma.activity.mission;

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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.bribetor.androidnma.activity.BaseActivity;
import com.bribetor.androidnma.activity.R;
import com.bribetor.androidnma.activity.contact.ConDeptSelActivity;
import com.bribetor.androidnma.activity.file.FileUploadActivity;
import com.bribetor.androidnma.client.FileClient;
import com.bribetor.androidnma.client.MissionClient;
import com.bribetor.androidnma.domain.Contact;
import com.bribetor.androidnma.domain.FileInfo;
import com.bribetor.androidnma.domain.SubMissionUser;
import com.bribetor.components.AlertDialog;
import com.bribetor.components.CustomProgressDialog;
import com.bribetor.components.crouton.Style;
import com.bribetor.components.timepicker.DateTimePickerDialog;
import com.bribetor.util.AndroidHelper;
import com.bribetor.util.Cache;
import com.bribetor.util.Constants;
import com.bribetor.util.StringHelper;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;

/**
 * Widgets and form state are all instance fields, because the listeners, inner async tasks and
 * validation all read and write the same values instead of passing them as parameters.
 */
public class MissionAddActivity extends BaseActivity {
	private EditText mTitleET, mStartDateET, mEndDateET, mDescribeET,
			mChargeOptET, mExecuterET, mCheckerET, mSharerET;
	private RadioButton mHighRB, mMiddleRB, mLowRB, mShareAllRB, mShareNoRB,
			mShareAssignRB;
	private RadioGroup mShareRangRG, mLevelRG;
	private ImageButton mChargeOptIB, mStartDateIB, mEndDateIB, mExecuterIB,
			mCheckerIB, mSharerIB;
	private Spinner mChargeSpinner;
	private Button mAttachUploadBtn,mAddBtn;
	private LinearLayout mAttachLL,mChargeLL,mShareLL,mExecuterLL;
	private CheckBox mSmsCB;
	/**
	 * After onCreate, mState is "0" (not started), "1" (in progress), "00C" (new task) or the
	 * passed value left unchanged; mSaveType holds the "0" or "1" chosen by checkBeforeSubmit.
	 */
	private String mType,mState,mTitle,mStartTime,mEndTime,mIns,mSaveType,mCurTime;
	private String mId = "";// 任务ID
	private String[] mChargeIds,mChargeNames;
	/**
	 * Each names string is comma-joined in the same order as the matching ids string, so index i
	 * of one split matches index i of the other.
	 */
	private String mExecuterNames,mCheckerNames,mSharerNames;

	private ScrollView mScrollView;
	private boolean mIsEditMission;
	private TextView mTopTV;
	/**
	 * mIsEdit becomes true only in the not-started edit branch of onCreate; mIsSub comes from the
	 * "BifSub" extra.
	 */
	private boolean mIsSub = false,mIsEdit = false;
	/**
	 * Scratch coordinates shared by scrollTo and loadAttach; each call allocates a fresh array
	 * before filling it.
	 */
	private int[] mLocation;
	private String mParentId = "";
	/**
	 * Formats today as yyyy-MM-dd only, with no time part; it serves as the picker default and as
	 * the lower bound for the start time.
	 */
	private SimpleDateFormat mDf = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * Priority code: "0" high, "1" middle, "2" low; it starts at low until the radio group or the
	 * loaded task changes it.
	 */
	private String mPriority = "2";
	
	/**
	 * Each selection map is keyed by organisation or department id and maps person id to Contact;
	 * entries under Cache.ORG_ID count as the user's own organisation, while InitSelPerson
	 * prefixes ids from any other key.
	 */
	private Map<String,LinkedHashMap<String,Contact>> mConExecuterUnitSel = new HashMap<String, LinkedHashMap<String,Contact>>();
	private Map<String,LinkedHashMap<String,Contact>> mConExecuterPerSel = new HashMap<String, LinkedHashMap<String,Contact>>();
	private Map<String,LinkedHashMap<String,Contact>> mConCheckerPerSel = new HashMap<String, LinkedHashMap<String,Contact>>();
	private Map<String,LinkedHashMap<String,Contact>> mConSharerUnitSel = new HashMap<String, LinkedHashMap<String,Contact>>();
	private Map<String,LinkedHashMap<String,Contact>> mConSharerPerSel = new HashMap<String, LinkedHashMap<String,Contact>>();
	
	/**
	 * Request codes let onActivityResult tell the three contact pickers and the file upload apart.
	 */
	private final int REQUEST_EXECUTER = 235126;
	private final int REQUEST_CHECKER = 438763;
	private final int REQUEST_SHARER = 342873;
	private final int REQUEST_SUB_MISSION_EDIT = 254634;
	private final int REQUEST_CODE_FILE = 235234;
	
	/**
	 * mCheckerIds starts empty; for a new task init sets it to Cache.SID so the current user is
	 * the default checker.
	 */
	private String mCheckerIds = "", mChargeName = "";

	/**
	 * mIsShare is "0" for no sharing, "1" for everyone and "2" for named sharers; mSmsSend starts
	 * at "1" and then follows the SMS checkbox.
	 */
	public String mIsShare = "0",mSmsSend = "1",mSharerIds = "";
	private String mObjectId = "";
	/**
	 * mIsAttachs switches to "1" once an upload returns a non-empty object id, and it is sent as
	 * the isAttachs argument.
	 */
	public String mIsAttachs = "0";
	private String mExecuterIds = "";// 任务执行人ID
	/**
	 * mChargeId and mChargeName are filled from the charge spinner only when there is more than
	 * one executer; otherwise they stay empty or are reset.
	 */
	private String mChargeId = "";// 任务负责人ID

	private MissionClient mClient = new MissionClient();

	/**
	 * Running counter for the string tags of attachment rows and separators; it goes up for each
	 * added view and down for each removed one.
	 */
	private int mPos = 0;
	/**
	 * Holds attachments both from the loaded task and from uploads made on this screen;
	 * removeAttach takes entries out again.
	 */
	private List<FileInfo> mFileList = new ArrayList<FileInfo>();

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mission_add);
		activity = this;

		// Launch extras: "parentId" is set for sub-tasks, "id" for an existing task, and "type"
		// and "missionState" are both required by the check below.
		mParentId = getIntent().getStringExtra("parentId");
		mId = getIntent().getStringExtra("id");
		mType = getIntent().getStringExtra("type");
		mState = getIntent().getStringExtra("missionState");
		mIsEditMission = getIntent().getBooleanExtra("BifEdit", false);
		mIsSub = getIntent().getBooleanExtra("BifSub", false);
		
		
		
		//判断有无点击窗口必要的参数值传过来
		if (StringHelper.isBlank(mType) || StringHelper.isBlank(mState)) {
			showToast(activity, "参数传递错误!", Constants.TOAST_TYPE.INFO, 1);
			// finish only schedules the close, so nothing else runs here: the else block is
			// skipped and init is never reached.
			finish();
		} else {
			// An id means an existing task, and its state text or code chooses the mode; with no
			// id the screen creates a new task.
			if (StringHelper.isNotBlank(mId)) {
				// A not-started task is fully editable: it is normalised to "0", gets the top save
				// button and, unlike an in-progress task, gets date picker listeners on the image
				// buttons.
				if (mState.equals("未开始") || mState.equals("0")) {
					mState = "0";
					initCommonTopBar("任务修改");
					commonTopOptBtn.setBackgroundResource(R.drawable.mail_top_right_save_normal);
					commonTopOptBtn.setVisibility(View.VISIBLE);
					init();
					// 编辑、初始化时间触发器
					mIsEdit = true;
					mStartDateIB.setOnClickListener(startDateClickListener);
					mEndDateIB.setOnClickListener(endDateClickListener);
				} else if (mState.equals("进行中") || mState.equals("1")) {
					mState = "1";
					initCommonTopBar("任务编辑");
					init();
					// 共享人允许修改
					mSharerET.setEnabled(true);
					mSharerIB.setEnabled(true);
				} else if (mIsEditMission || mState.equals("1")) {
					initCommonTopBar("任务修改");
					commonTopOptBtn.setBackgroundResource(R.drawable.mail_top_right_save_normal);
					commonTopOptBtn.setVisibility(View.VISIBLE);
				}
				// The load runs in the background and its onPostExecute runs on the UI thread
				// after onCreate returns, so the widgets found by init are in place before the
				// result is applied.
				new GetViewAsync().execute("");

			} else {
				// 任务新增
				initCommonTopBar("任务新增");
				commonTopOptBtn.setBackgroundResource(R.drawable.mail_top_right_save_normal);
				commonTopOptBtn.setVisibility(View.VISIBLE);
				init();
				// 赋予状态默认值
				mId = "";
				// "00C" marks an unsaved new task; backPrompt tests for it to decide whether to
				// compare the form with its defaults.
				mState = "00C";
				mStartDateIB.setOnClickListener(startDateClickListener);
				mEndDateIB.setOnClickListener(endDateClickListener);
			}
			// Runs for every mode that passed the extras check; the modes that already called init
			// run it again, which finds the same views and replaces the click listeners set the
			// first time.
			init();
		}
	}
	/**
	 * 初始化
	 */
	private void init() {
		// The top back button and the hardware back key both go through backPrompt, so leaving the
		// screen always takes the same path.
		commonTopBackBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				backPrompt();
			}
		});
		// 初始化ScrollView、TextView
		mScrollView = (ScrollView) this.findViewById(R.id.mission_add_scrollview);
		mTopTV = (TextView) this.findViewById(R.id.mission_add_top_txt);
		
		
		// 初始化EditText
		mTitleET = (EditText) this.findViewById(R.id.mission_add_title);
		// 设置开始时间(点击编辑框强制弹出时间编辑框)
		mStartDateET = (EditText) this.findViewById(R.id.mission_add_start_date);
		mStartDateET.setOnClickListener(startDateClickListener);
		mStartDateIB = (ImageButton) this.findViewById(R.id.mission_add_start_btn);
		// 设置结束时间(点击编辑框强制弹出时间编辑框)
		mEndDateET = (EditText) this.findViewById(R.id.mission_add_end_date);
		mEndDateET.setOnClickListener(endDateClickListener);
		mEndDateIB = (ImageButton) this.findViewById(R.id.mission_add_end_btn);
		// 定义任务紧急程度
		mLevelRG = (RadioGroup) this.findViewById(R.id.mission_add_level_group);
		// The listener is set before the radio buttons are looked up, but it only fires on a later
		// check change, when the fields below are already assigned.
		mLevelRG.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
							public void onCheckedChanged(RadioGroup arg0, int id) {
								switch (id) {
								// 高程度
								case R.id.mission_add_level_high:
									// Each case stores the priority code and highlights only the
									// chosen button's text.
									mPriority = "0";
									mHighRB.setTextColor(getResources().getColor(R.color.nma_main_title_bg));
									mMiddleRB.setTextColor(getResources().getColor(R.color.list_content));
									mLowRB.setTextColor(getResources().getColor(R.color.list_content));
									break;
								// 中程度
								case R.id.mission_add_level_middle:
									mPriority = "1";
									mHighRB.setTextColor(getResources().getColor(R.color.list_content));
									mMiddleRB.setTextColor(getResources().getColor(R.color.nma_main_title_bg));
									mLowRB.setTextColor(getResources().getColor(R.color.list_content));
									break;
								// 低程度 默认
								case R.id.mission_add_level_low:
									mPriority = "2";
									mHighRB.setTextColor(getResources().getColor(R.color.list_content));
									mMiddleRB.setTextColor(getResources().getColor(R.color.list_content));
									mLowRB.setTextColor(getResources().getColor(R.color.nma_main_title_bg));
									break;
								}
							}
						});

		mHighRB = (RadioButton) this.findViewById(R.id.mission_add_level_high);
		mMiddleRB = (RadioButton) this.findViewById(R.id.mission_add_level_middle);
		mLowRB = (RadioButton) this.findViewById(R.id.mission_add_level_low);
		
		mDescribeET = (EditText) this.findViewById(R.id.mission_add_describe);
		// 任务负责人的布局
		// 只有一个任务执行人 不显示
		mChargeLL = (LinearLayout) this.findViewById(R.id.mission_charge_linearLayout);
		mChargeSpinner = (Spinner) this.findViewById(R.id.charge_range_spinner);
		mChargeOptET = (EditText) this.findViewById(R.id.mission_charge);
		// Tapping the charge text or its image button opens the charge spinner's dropdown.
		mChargeOptET.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				mChargeSpinner.performClick();
			}
		});
		mChargeOptIB = (ImageButton) this.findViewById(R.id.charge_btn);
		mChargeOptIB.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				mChargeOptET.performClick();
			}
		});
		
		
		// 执行人
		mExecuterLL = (LinearLayout) this.findViewById(R.id.mission_add_executer_ll);
		mExecuterET = (EditText) this.findViewById(R.id.mission_add_executer);
		mExecuterET.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// The Cache selection maps are global, so they are cleared and then filled through
				// copyMapData and addUserToCacheByUserId from the current executer choice before
				// the picker opens.
				Cache.conUnitSel.clear();
				Cache.conPersonSel.clear();
				copyMapData(mConExecuterUnitSel, Cache.conUnitSel, false);
				addUserToCacheByUserId(mExecuterIds);
				intent = new Intent(activity,ConDeptSelActivity.class);
				// Multi-unit selection is allowed only when Cache.MENU_LIST holds an entry with
				// type "1700" and unit "1"; the loop stops at the first match.
				for(Map<String,String> m : Cache.MENU_LIST){
					if(m.get("type").equals("1700") && m.get("unit").equals("1")){
						intent.putExtra("bIfChooseMutiUnit", true);
						break;
					}
				}
				activity.startActivityForResult(intent, REQUEST_EXECUTER);
			}
		});
		mExecuterIB = (ImageButton) this.findViewById(R.id.mission_add_executer_btn);
		mExecuterIB.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				mExecuterET.performClick();
			}
		});
		// 验收人
		mCheckerET = (EditText) this.findViewById(R.id.mission_add_checker);
		mCheckerET.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Cache.conUnitSel.clear();
				Cache.conPersonSel.clear();
				// Unlike the executer picker, the checker picker is given no unit selection, only
				// the current checker ids.
				addUserToCacheByUserId(mCheckerIds);
				intent = new Intent(activity,ConDeptSelActivity.class);
				for(Map<String,String> m : Cache.MENU_LIST){
					if(m.get("type").equals("1700") && m.get("unit").equals("1")){
						intent.putExtra("bIfChooseMutiUnit", true);
						break;
					}
				}
				activity.startActivityForResult(intent, REQUEST_CHECKER);
			}
		});
		mCheckerIB = (ImageButton) this.findViewById(R.id.mission_add_checker_btn);
		mCheckerIB.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				mCheckerET.performClick();
			}
		});
		// A new task defaults the checker to the current user and records it in mConCheckerPerSel
		// under Cache.ORG_ID, so backPrompt's default check and later selections see it.
		if (TextUtils.isEmpty(mId)) {
			mCheckerET.setText(Cache.USER_NAME);
			mCheckerNames = Cache.USER_NAME;
			mCheckerIds = Cache.SID;
			LinkedHashMap<String, Contact> conMap = new LinkedHashMap<String, Contact>();
			conMap.put(mCheckerIds, new Contact(1, Cache.ORG_ID, mCheckerIds, "", mCheckerNames, ""));
			mConCheckerPerSel.put(Cache.ORG_ID, conMap);
		}

		// 共享范围
		mShareLL = (LinearLayout) this.findViewById(R.id.mission_add_sharer_linearLayout);
		mShareRangRG = (RadioGroup) this.findViewById(R.id.mission_add_share_to_group);
		// Choosing "everyone" or "none" hides the sharer row and clears mConSharerPerSel but
		// leaves mSharerIds and mSharerNames as they were; choosing "assign" shows the row, which
		// makes a sharer required when assigning.
		mShareRangRG.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
							public void onCheckedChanged(RadioGroup arg0,int id) {
								switch (id) {
								// 共享给所有人
								case R.id.mission_add_share_to_all:
									mIsShare = "1";
									mShareAllRB.setTextColor(getResources().getColor(R.color.nma_main_title_bg));
									mShareNoRB.setTextColor(getResources().getColor(R.color.list_content));
									mShareAssignRB.setTextColor(getResources().getColor(R.color.list_content));
									// 隐藏共享人布局
									mShareLL.setVisibility(View.GONE);
									mConSharerPerSel.clear();
									break;
								// 共享给指定的人
								case R.id.mission_add_share_to_assign:
									mIsShare = "2";
									mShareAllRB.setTextColor(getResources().getColor(R.color.list_content));
									mShareNoRB.setTextColor(getResources().getColor(R.color.list_content));
									mShareAssignRB.setTextColor(getResources().getColor(R.color.nma_main_title_bg));
									// 指定共享人的布局显示
									mShareLL.setVisibility(View.VISIBLE);
									break;
								// 不共享 默认值
								case R.id.mission_add_share_to_no:
									mIsShare = "0";
									mShareAllRB.setTextColor(getResources().getColor(R.color.list_content));
									mShareNoRB.setTextColor(getResources().getColor(R.color.nma_main_title_bg));
									mShareAssignRB.setTextColor(getResources().getColor(R.color.list_content));
									// 隐藏共享人布局
									mShareLL.setVisibility(View.GONE);
									mConSharerPerSel.clear();
									break;
								}

							}
						});
		
		mShareAllRB = (RadioButton) this.findViewById(R.id.mission_add_share_to_all);
		mShareNoRB = (RadioButton) this.findViewById(R.id.mission_add_share_to_no);
		mShareAssignRB = (RadioButton) this.findViewById(R.id.mission_add_share_to_assign);
		
		
		
		
		// 共享人
		mSharerET = (EditText) this.findViewById(R.id.mission_add_sharer);
		// The sharer field has no cursor and no keyboard input type, so a tap only opens the
		// contact picker.
		mSharerET.setCursorVisible(false);//禁止编辑
		mSharerET.setInputType(InputType.TYPE_NULL);
		mSharerET.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Cache.conUnitSel.clear();
				Cache.conPersonSel.clear();
				addUserToCacheByUserId(mSharerIds);
				intent = new Intent(activity,ConDeptSelActivity.class);
				for(Map<String,String> m : Cache.MENU_LIST){
					if(m.get("type").equals("1700") && m.get("unit").equals("1")){
						intent.putExtra("bIfChooseMutiUnit", true);
						break;
					}
				}
				activity.startActivityForResult(intent, REQUEST_SHARER);
			}
		});
		mSharerIB = (ImageButton) this.findViewById(R.id.mission_add_sharer_btn);
		mSharerIB.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				mSharerET.performClick();
			}
		});
		// 短信提醒是否发送
		mSmsCB = (CheckBox) this.findViewById(R.id.mission_sms);
		// mSmsSend mirrors the checkbox: "1" when checked, "0" when not.
		mSmsCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					public void onCheckedChanged(CompoundButton arg0,boolean isChecked) {
						if (isChecked) {
							mSmsSend = "1";// 短信通知
						} else {
							mSmsSend = "0";
						}
					}
				});
		// 附件
		mAttachLL = (LinearLayout) this.findViewById(R.id.mission_add_file_names);
		mAttachUploadBtn = (Button) this.findViewById(R.id.mission_add_upload_btn);
		// 注册上下文菜单
		registerForContextMenu(mAttachLL);
		mAttachUploadBtn.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						mAttachLL.performLongClick();
					}
				});
		mAddBtn = (Button) this.findViewById(R.id.mission_add_bottom_submit);
		// The bottom button submits with "0", which AssignAndSaveDraftAsync treats as assign.
		mAddBtn.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						checkBeforeSubmit("0");
					}
				});
		
		// 隐藏保存按钮
		if (mState.equals("1") && mIsSub) 
			commonTopOptBtn.setVisibility(View.INVISIBLE);

		// 顶部保存按钮响应事件
		if (commonTopOptBtn.getVisibility() == View.VISIBLE) {
			commonTopOptBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					checkBeforeSubmit("1");
				}
			});
		}
	}

	/**
	 * 添加执行人,验收人,共享人到缓存
	 */
	private void createContact(String personSign, String personIds,
			String personNames) {
		// Builds an id-to-Contact map from two parallel comma lists, all under Cache.ORG_ID; for
		// example ids "a,b" with names "X,Y" give {a: X, b: Y}. personSign "1", "2" or "3" stores
		// the map as the executer, checker or sharer selection, and any other sign drops it. A
		// names list shorter than the ids list throws ArrayIndexOutOfBoundsException.
		LinkedHashMap<String, Contact> conMap = new LinkedHashMap<String, Contact>();
		String[] ids = personIds.split(",");
		String[] names = personNames.split(",");
		for (int i = 0; i < ids.length; i++) {
			conMap.put(ids[i], new Contact(1,Cache.ORG_ID, ids[i], "", names[i], ""));
		}
		if (personSign.equals("1")) {
			mConExecuterPerSel.put(Cache.ORG_ID, conMap);
		} else if (personSign.equals("2")) {
			mConCheckerPerSel.put(Cache.ORG_ID, conMap);
		} else if (personSign.equals("3")) {
			mConSharerPerSel.put(Cache.ORG_ID, conMap);
		}
	}
	/**
	 *解析JSON
	 */
	private Object parseUserJson(String json,boolean isMap){
		// Returns either a Map or a List of SubMissionUser, depending on isMap; on any parse
		// failure it prints the trace and returns null, and GetViewAsync's callers then fail in
		// their loop and land in its catch block.
		List<SubMissionUser> userList = null;
		Map<String, Object> map = null;
		ObjectMapper mapper = new ObjectMapper();
		try {
			if(isMap){
				map = mapper.readValue(json,Map.class);
			}else{
				userList = mapper.readValue(json, new TypeReference<List<SubMissionUser>>(){});
			}
		} catch (JsonParseException e) {
			e.printStackTrace();
		} catch (JsonMappingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return isMap ? map : userList;
	}

	/**
	 * scrollview 滚动到指定位置
	 */
	private void scrollTo(View view) {
		// Converts the view's screen position into ScrollView content coordinates: its own screen
		// position minus the ScrollView's screen position plus the current scroll. For example, a
		// view at screen y 900 with the ScrollView top at 200 and scrolled by 300 gives a target
		// of 1000.
		mLocation = new int[2];
		// 滚动ScrollView到指定位置（目的是显示提示效果）
		view.getLocationOnScreen(mLocation);
		int[] origin = new int[2];
		mScrollView.getLocationOnScreen(origin);
		mLocation[0] = mLocation[0] - origin[0] + mScrollView.getScrollX();
		mLocation[1] = mLocation[1] - origin[1] + mScrollView.getScrollY();
		
		// A view with the id meeting_start_time scrolls to the very top instead.
		if(view.getId() == R.id.meeting_start_time){
			mLocation[1] = 0;
		}
		mScrollView.scrollTo(mLocation[0], mLocation[1]);
		view.requestFocus();
	}

	/**
	 * 开始时间触发器
	 */
	private View.OnClickListener startDateClickListener = new View.OnClickListener() {
		// Opens the picker at the current start time with seconds added, or at today's date when
		// none is set yet.
		public void onClick(View v) {
			DateTimePickerDialog dtpDialog = new DateTimePickerDialog(
					MissionAddActivity.this.activity, 5,
					new DateTimePickerDialog.OnDateTimeSetListener() {
						@Override
						public void onDateSet(String tag, int year, int month,
								int day, int hour, int minute) {
							// The picker tag is kept without seconds; the field shows it with
							// ":00", and checkBeforeSubmit later reads that full text back into
							// mStartTime.
							mStartTime = tag;
							mStartDateET.setText(mStartTime + ":00");
						}
					});
			dtpDialog
					.setDefaultValue(StringHelper.isBlank(mStartTime) ? mDf
							.format(new Date()) : mStartTime + ":00");
			dtpDialog.show();
		}
	};
	/**
	 * 结束时间触发器
	 */
	private View.OnClickListener endDateClickListener = new View.OnClickListener() {
		// Mirrors the start picker for the end time, with the same default and the same ":00"
		// suffix.
		public void onClick(View v) {
			DateTimePickerDialog dtpDialog = new DateTimePickerDialog(
					MissionAddActivity.this.activity, 5,
					new DateTimePickerDialog.OnDateTimeSetListener() {
						@Override
						public void onDateSet(String tag, int year, int month,
								int day, int hour, int minute) {
							mEndTime = tag;
							mEndDateET.setText(mEndTime + ":00");
						}
					});
			dtpDialog.setDefaultValue(StringHelper.isBlank(mEndTime) ? mDf
					.format(new Date()) : mEndTime + ":00");
			dtpDialog.show();
		}
	};
	
	/**
	 *在分配和暂存到草稿前检查是否满足条件 
	 */
	private void checkBeforeSubmit(String actionType){
		//获取当前时间
		mCurTime = mDf.format(new Date());
		// Runs the checks in order and stops at the first failure, which scrolls to the field and
		// shows a crouton; only when every check passes does it record the save type and start the
		// submit task. The start and end times are re-read from the fields, so they now include
		// seconds.
		mTitle = mTitleET.getText().toString().trim();
		mStartTime = mStartDateET.getText().toString();
		mEndTime = mEndDateET.getText().toString();
		mIns = mDescribeET.getText().toString().trim();
		int executerLength = mExecuterIds.length();
		// 进行中的任务保存时不校验标题
		if((actionType.equals("0") || !mState.equals("1")) && StringHelper.isBlank(mTitle)){
			if(mTitleET.isFocusable()){
				mStartDateET.requestFocus();
			}
			scrollTo(mTitleET);
			showCrouton(createCrouton(activity, "请输入任务标题!", Style.ALERT, R.id.mission_add_title_fl),1000);
		}else if((actionType.equals("0") || !mState.equals("1")) && !mTitle.matches("[\\u0391-\\uFFE5\\w]+")){
			if(mTitleET.isFocusable()){
				mStartDateET.requestFocus();
			}
			scrollTo(mTitleET);
			showCrouton(createCrouton(activity, "标题只能输入英文,数字或者下划线!", Style.ALERT, R.id.mission_add_title_fl),1000);
		}else if(!mState.equals("1") && StringHelper.isBlank(mStartTime)){
			if(mStartDateET.isFocusable()){
				mTitleET.requestFocus();
			}
			scrollTo(mStartDateET);
			showCrouton(createCrouton(activity, "请选择开始时间!", Style.ALERT, R.id.mission_add_start_date_fl),1000);
		}else if(!mState.equals("1") && mCurTime.compareTo(mStartTime) > 0){
			if(mStartDateET.isFocusable()){
				mTitleET.requestFocus();
			}
			scrollTo(mStartDateET);
			showCrouton(createCrouton(activity, "开始时间早于当前时间!", Style.ALERT, R.id.mission_add_start_date_fl),1000);
		}else if(!mState.equals("1") && StringHelper.isBlank(mEndTime)){
			if(mEndDateET.isFocusable()){
				mTitleET.requestFocus();
			}
			scrollTo(mEndDateET);
			showCrouton(createCrouton(activity, "请选择要完成时间!", Style.ALERT, R.id.mission_add_end_date_fl),1000);
		}else if(!mState.equals("1") && mStartTime.compareToIgnoreCase(mEndTime) > 0){
			if(mStartDateET.isFocusable()){
				mTitleET.requestFocus();
			}
			scrollTo(mStartDateET);
			showCrouton(createCrouton(activity, "结束时间不能早于开始时间!", Style.ALERT, R.id.mission_add_start_date_fl),1000);
		}else if(executerLength == 0){
			if(mExecuterET.isFocusable()){
				mTitleET.requestFocus();
			}
			scrollTo(mExecuterET);
			showCrouton(createCrouton(activity, "请至少选择一个执行人!", Style.ALERT, R.id.mission_add_executer_fl),1000);
		}else if(mCheckerIds.split(",").length < 1){
			if(mCheckerET.isFocusable()){
				mCheckerET.requestFocus();
			}
			scrollTo(mCheckerET);
			showCrouton(createCrouton(activity, "请选择一个验收人!", Style.ALERT, R.id.mission_add_checker_fl),1000);
		}else if(actionType.equals("0") && mShareLL.getVisibility() == View.VISIBLE && mSharerIds.equals("")){
			if(mSharerET.isFocusable()){
				mSharerET.requestFocus();
			}
			scrollTo(mSharerET);
			showCrouton(createCrouton(activity, "请选择共享人!", Style.ALERT, R.id.mission_add_sharer_fl),1000);
		}else{
			// mSaveType is read by AssignAndSaveDraftAsync both for its labels and as the
			// operation type argument.
			mSaveType = actionType;
			new AssignAndSaveDraftAsync().execute("");
		}
	}
	
	/**
	 * 选择执行人、验收人、共享人回调
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK is handled; a cancelled picker or upload leaves every selection as it
		// was.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_EXECUTER:// 任务执行人
				// Before copying, getUserIdAndNameByDeptId is called for every contact under every
				// selected unit.
				if (!Cache.conUnitSel.isEmpty()) {
					for (Map.Entry<String, LinkedHashMap<String, Contact>> entry : Cache.conUnitSel.entrySet()) {
						String deptId = entry.getKey();
						LinkedHashMap<String, Contact> perSel = entry.getValue();
						for (Map.Entry<String, Contact> e : perSel.entrySet()) {
							// 根据人员的部门ID获取人员信息
							getUserIdAndNameByDeptId(deptId, e.getValue().getDeptCode());
						}
					}
				}
				// 将缓存内人员加入到执行人中
				copyMapData(Cache.conUnitSel, mConExecuterUnitSel, true);
				// Unit and person picks are copied into the executer maps, but InitSelPerson
				// builds the id and name strings from mConExecuterPerSel alone.
				copyMapData(Cache.conPersonSel, mConExecuterPerSel, true);
				new InitSelPerson().execute("executer");

				break;
			case REQUEST_CHECKER:// 任务验收人
				if (!Cache.conUnitSel.isEmpty()) {
					for (Map.Entry<String, LinkedHashMap<String, Contact>> entry : Cache.conUnitSel.entrySet()) {
						String deptId = entry.getKey();
						LinkedHashMap<String, Contact> perSel = entry.getValue();
						for (Map.Entry<String, Contact> e : perSel.entrySet()) {
							// 根据人员的部门ID获取人员信息
							getUserIdAndNameByDeptId(deptId, e.getValue().getDeptCode());
						}
					}
				}
				// The unit selection is dropped after expansion, so only the person selection
				// decides the checker.
				Cache.conUnitSel.clear();

				// Counts the picked persons across all units: more than one gives a warning and
				// stores nothing, exactly one replaces the checker, and none leaves the old
				// checker in place.
				int tempSize = 0;
				for (Map.Entry<String, LinkedHashMap<String, Contact>> entry : Cache.conPersonSel.entrySet()) {
					tempSize += entry.getValue().size();
				}
				if(tempSize > 1){
					showToast(activity, "只能选择一个验收人!", Constants.TOAST_TYPE.INFO, 1);
				}else if(tempSize == 1){
					copyMapData(Cache.conPersonSel, mConCheckerPerSel, true);
					new InitSelPerson().execute("checker");
				}
				break;
			case REQUEST_SHARER:// 任务共享人
				if (!Cache.conUnitSel.isEmpty()) {
					for (Map.Entry<String, LinkedHashMap<String, Contact>> entry : Cache.conUnitSel.entrySet()) {
						String deptId = entry.getKey();
						LinkedHashMap<String, Contact> perSel = entry.getValue();
						for (Map.Entry<String, Contact> e : perSel.entrySet()) {
							// 根据人员的部门ID获取人员信息
							getUserIdAndNameByDeptId(deptId, e.getValue().getDeptCode());
						}
					}
				}
				// Sharer picks are copied like executer picks and then rebuilt into strings from
				// mConSharerPerSel.
				copyMapData(Cache.conUnitSel, mConSharerUnitSel, true);
				copyMapData(Cache.conPersonSel, mConSharerPerSel, true);

				new InitSelPerson().execute("sharer");

				break;
			case REQUEST_CODE_FILE:// 文件上传
				// The upload screen's objectId replaces mObjectId, so later uploads and the submit
				// use it; a non-empty value marks the task as having attachments.
				mAttachLL.setVisibility(View.VISIBLE);
				mObjectId = data.getStringExtra("objectId");
				if(!TextUtils.isEmpty(mObjectId)){
					mIsAttachs = "1";
				}
				FileInfo fileInfo = (FileInfo) data
						.getSerializableExtra("fileInfo");
				mFileList.add(fileInfo);
				loadAttach(fileInfo);
				break;
			}
		}
	}

	/**
	 * 记录选中的组织机构名称 和IDs
	 */
	private class InitSelPerson extends AsyncTask<String, Integer, Boolean> {
		 /**
		  * The buffers are created in onPreExecute on the UI thread and filled in doInBackground,
		  * and the finished strings are applied in onPostExecute.
		  */
		 StringBuffer ids,users;
		String sign, names, nameIds;
		Map<String, LinkedHashMap<String, Contact>> conSel = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			ids = new StringBuffer();
			users = new StringBuffer();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			boolean result = true;
			try {
				sign = params[0];
				
				// The sign selects which selection map to read; an unknown sign leaves conSel
				// null, the null access is caught and result becomes false, so nothing is updated.
				if(sign.equals("executer")){
					conSel = mConExecuterPerSel;
				}else if(sign.equals("checker")){
					conSel = mConCheckerPerSel;
				}else if(sign.equals("sharer")){
					conSel = mConSharerPerSel;
				}
				
				if(!conSel.isEmpty()){
					for(Map.Entry<String, LinkedHashMap<String,Contact>> entry : conSel.entrySet()){
						String deptId = entry.getKey();
						for(Map.Entry<String, Contact> m_entry : entry.getValue().entrySet()){
							// Contacts under the user's own organisation add their plain id and
							// name; any other key adds "ACCOUNTUSER_" before the id and the
							// bracketed organisation name before the name. For example, u1 "A" at
							// home plus u2 "B" from another unit give ids "u1,ACCOUNTUSER_u2" and
							// names "A,【org】B".
							if(deptId.equals(Cache.ORG_ID)){
								ids.append(m_entry.getValue().getDeptId()).append(",");
								users.append(m_entry.getValue().getDeptName()).append(",");
							}else{
								ids.append("ACCOUNTUSER_").append(m_entry.getValue().getDeptId()).append(",");
								users.append("【"+getOrgNameByDeptId(deptId)+"】").append(m_entry.getValue().getDeptName()).append(",");
							}
						}
					}
					
					names = users.toString();
					nameIds = ids.toString();
					// Cuts off the trailing comma; if the outer map has keys but every inner map
					// is empty, lastIndexOf returns -1, substring throws, and the task reports
					// false.
					names = names.substring(0, names.lastIndexOf(","));
					nameIds = nameIds.substring(0, nameIds.lastIndexOf(","));
				}else{
					names = "";
					nameIds = "";
				}
			} catch (Exception e) {
				e.printStackTrace();
				result = false;
			}
			return result;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if(result){
				// One executer hides the charge row; several fill the spinner with the names, and
				// each selection takes the id at the same index as the charge.
				if(sign.equals("executer")){
					mExecuterNames = names;
					mExecuterIds = nameIds;
					if (StringHelper.isNotBlank(nameIds)) {
						final String[] arr_executer_ids = nameIds.split(",");
						final String[] arr_executer_names = names.split(",");
						if (arr_executer_ids.length == 1) {
							mExecuterET.setText(mExecuterNames);
							mChargeLL.setVisibility(View.GONE);//隐藏负责人布局
						}
						// 执行人的数量 > 1 的提示
						else {
							mExecuterET.setText(mExecuterNames);
							mChargeLL.setVisibility(View.VISIBLE);
							ArrayAdapter<String> adapter = new ArrayAdapter<String>(
									MissionAddActivity.this,
									android.R.layout.simple_spinner_item,
									arr_executer_names) {
							};
							// 设置下拉菜单样式。
							adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
							// 将Adapter加入到Spinner里
							mChargeSpinner.setAdapter(adapter);

							// 选中项转到时的事件处理
							mChargeSpinner
									.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
										public void onItemSelected(
												AdapterView<?> parent, View v,
												int position, long id) {
											mChargeId = arr_executer_ids[position];
											mChargeOptET.setText(arr_executer_names[position]);
											mChargeName = arr_executer_names[position];
										}

										public void onNothingSelected(
												AdapterView<?> arg0) {
											mChargeId = arr_executer_ids[0];
											mChargeOptET.setText(arr_executer_names[0]);
											mChargeName = arr_executer_names[0];
										}
									});
						}
					} else {
						// With no executers the charge choice is cleared, so an earlier charge id
						// is not sent.
						mChargeLL.setVisibility(View.GONE);// 隐藏负责人布局
						mChargeId = "";
						mChargeName = "";
						mExecuterET.setText(names);
					}
				}else if(sign.equals("checker")){
					// If the rebuilt checker names hold more than one entry, the selection maps
					// are cleared and mCheckerIds and mCheckerNames keep their previous values.
					if(names.split(",").length > 1){
						showToast(activity, "只能选择一个验收人!", Constants.TOAST_TYPE.INFO, 1);
						mConCheckerPerSel.clear();
						Cache.conPersonSel.clear();
					}else{
						mCheckerNames =names;
						mCheckerIds = nameIds;
						mCheckerET.setText(mCheckerNames);
					}
				}else if(sign.equals("sharer")){
					mSharerNames = names;
					mSharerIds = nameIds;
					mSharerET.setText(mSharerNames);
				}
			}
		}
	}

	/**
	 * 获取任务详细信息
	 */
	private class GetViewAsync extends AsyncTask<String, Integer, Boolean> {
		@Override
		protected void onPreExecute() {
			// progressDialog is shared with AssignAndSaveDraftAsync and is dismissed in the
			// finally block of onPostExecute.
			progressDialog = CustomProgressDialog.show(activity, "", "正在获取数据,请稍候...", false);
		}

		@Override
		protected Boolean doInBackground(String... params) {
			boolean result = true;
			try {
				// resInfo and msg are inherited fields that onPostExecute reads after this method
				// returns.
				resInfo = null;
				msg = "";
				// 初始化数据
				resInfo = mClient.getMissionView(mId, "show", "y", "");
				// A success code other than 0, or no response, counts as failure; msg stays empty
				// so onPostExecute can prefer the server's message.
				if (resInfo == null || resInfo.getSuccess() != 0) {//如果执行失败
					result = false;
				}
			} catch (Exception e) {
				e.printStackTrace();
				result = false;
				msg = "数据获取失败!";
			}
			return result;
		}

		protected void onPostExecute(Boolean result) {
			try {
				if (result) {
					// The loaded task id becomes the object id, so new uploads attach to this
					// task.
					mObjectId = resInfo.getString("MISSION_ID");
					// 任务标题
					mTitleET.setText(resInfo.getString("MISSION_TITLE"));
					// 开始时间
					mStartTime = resInfo.getString("START_TIME");
					mStartDateET.setText(mStartTime);
					if (mState.equals("1")) {
						mStartDateET.setEnabled(true);
					}
					// 结束时间
					mEndTime = resInfo.getString("END_TIME");
					mEndDateET.setText(mEndTime);
					if (mState.equals("1")) {
						mEndDateET.setEnabled(true);
					}
					// 优先级别
					mPriority = resInfo.getString("PRIORITY");
					// Checking a radio fires the group listener, which sets mPriority and the
					// colours again; an unknown code leaves no radio checked and keeps the code as
					// received.
					if (mPriority.equals("0")) {
						mHighRB.setChecked(true);
						mPriority = "0";
					} else if (mPriority.equals("1")) {
						mMiddleRB.setChecked(true);
						mPriority = "1";
					} else if (mPriority.equals("2")) {
						mLowRB.setChecked(true);
						mPriority = "2";
					}

					if (mState.equals("1")) {
						mHighRB.setEnabled(true);
						mMiddleRB.setEnabled(true);
						mLowRB.setEnabled(true);
					}
					// 任务说明
					mDescribeET.setText(resInfo.getString("MISSION_CONTENT"));
					if (mState.equals("1")) {
						mDescribeET.setEnabled(true);
					}
					//任务执行人 
					String executeUserJson = resInfo.getString("EXECUTE_USER_IDS");
					// Turns the JSON user list into comma-joined ids and names; an empty list "[]"
					// leaves the builders empty, substring(0, -1) throws, and the catch shows a
					// failure toast and closes the screen.
					if(StringHelper.isNotBlank(executeUserJson)){
						List<SubMissionUser> userList_execute = (List<SubMissionUser>) parseUserJson(executeUserJson, false);
						StringBuilder ids_executer = new StringBuilder(""),names_executer = new StringBuilder("");
						for(SubMissionUser subUser : userList_execute){
							ids_executer.append(subUser.getId()).append(",");
							names_executer.append(subUser.getName()).append(",");
						}
						mExecuterIds = ids_executer.toString().substring(0, ids_executer.toString().length() - 1);
						mExecuterNames = names_executer.toString().substring(0, names_executer.toString().length() - 1);
						mExecuterET.setText(mExecuterNames);
						//任务负责人
						final String[] arr_id = mExecuterIds.split(",");
						final String[] arr_name = mExecuterNames.split(",");
						
						// With several executers the spinner opens on the entry whose name equals
						// HEAD_USER_NAME (the last match if names repeat); with one executer
						// mChargeId stays empty.
						if(arr_id.length > 1){
							// 任务负责人 (显示)
							mChargeLL.setVisibility(View.VISIBLE);
							mChargeName = resInfo.getString("HEAD_USER_NAME");
							mChargeOptET.setText(mChargeName);
							ArrayAdapter<String> adapter = new ArrayAdapter<String>(MissionAddActivity.this,android.R.layout.simple_spinner_item,arr_name) {};
							// 设置下拉菜单样式。
							adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
							// 将Adapter加入到Spinner里
							mChargeSpinner.setAdapter(adapter);
							// 初始化选择器当前显示
							for(int i = 0;i< arr_name.length; i++){
								if(arr_name[i].equals(mChargeName)){
									mChargeSpinner.setSelection(i);
									mChargeId = arr_id[i];
								}
							}
							// 选中项转到时的事件处理
							mChargeSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
												public void onItemSelected(AdapterView<?> arg0,
														View arg1, int arg2, long arg3) {
													mChargeId = arr_id[arg2];
													mChargeOptET.setText(arr_name[arg2]);
													mChargeName = arr_name[arg2];
												}

												public void onNothingSelected(AdapterView<?> arg0) {
													mChargeId = arr_id[0];
													mChargeOptET.setText(arr_name[0]);
													mChargeName = arr_name[0];
												}
											});
						}
					}

					// 验收人(显示)
					String checkUserJson = resInfo.getString("CHECK_USER_ID");
					// A task with no stored checker falls back to the current user, as a new task
					// does.
					if(StringHelper.isNotBlank(checkUserJson)){
						List<SubMissionUser> userList_check = (List<SubMissionUser>) parseUserJson(checkUserJson, false);
						StringBuilder ids_check = new StringBuilder(""),names_check = new StringBuilder("");
						for(SubMissionUser subUser : userList_check){
							ids_check.append(subUser.getId()).append(",");
							names_check.append(subUser.getName()).append(",");
						}
						mCheckerIds = ids_check.toString().substring(0, ids_check.toString().length() - 1);
						mCheckerNames = names_check.toString().substring(0, names_check.toString().length() - 1);
						mCheckerET.setText(mCheckerNames);
					}else{
						mCheckerET.setText(Cache.USER_NAME);
						mCheckerNames = Cache.USER_NAME;
						mCheckerIds = Cache.SID;
					}

					mIsShare = resInfo.getString("IS_SHARE");
					// Checking a share radio runs the share listener, which also sets the sharer
					// row's visibility; mode "2" with a blank sharer list leaves the assign radio
					// unchecked.
					if (mIsShare.equals("0")) {
						mShareNoRB.setChecked(true);
					} else if (mIsShare.equals("1")) {
						mShareAllRB.setChecked(true);
					} else if (mIsShare.equals("2")) {
						String shareUserJson =resInfo.getString("SHARE_USER_IDS");
						if(StringHelper.isNotBlank(shareUserJson)){
							List<SubMissionUser> userList_share = (List<SubMissionUser>) parseUserJson(shareUserJson, false);
							StringBuilder ids_share = new StringBuilder(""),names_share = new StringBuilder("");
							for(SubMissionUser subUser : userList_share){
								ids_share.append(subUser.getId()).append(",");
								names_share.append(subUser.getName()).append(",");
							}
							mSharerIds = ids_share.toString().substring(0, ids_share.toString().length() - 1);
							mSharerNames = names_share.toString().substring(0, names_share.toString().length() - 1);
							mSharerET.setText(mSharerNames);
							mShareLL.setVisibility(View.VISIBLE);
							mShareAssignRB.setChecked(true);
						}
					}

					// 是否发送短信
					mSmsSend = resInfo.getString("SMS_FLAG");
					// Any SMS flag other than "1" unchecks the box, and the box listener then sets
					// mSmsSend to "0".
					if (mSmsSend.equals("1")) {
						mSmsCB.setChecked(true);
					} else {
						mSmsCB.setChecked(false);
					}
					// 附件信息
					List<Map<String, String>> fileList = (List<Map<String, String>>)resInfo.getList("MISSION_FILE_LIST");
					// Server files are appended to mFileList before rendering, and every entry in
					// the list is drawn, including any added earlier on this screen.
					if(fileList != null && fileList.size() > 0){
						for(int i = 0;i < fileList.size(); i++){
							FileInfo fileInfo= new FileInfo();
							fileInfo.setFileId(fileList.get(i).get("MISSION_FILE_ID"));
							fileInfo.setFileName(fileList.get(i).get("MISSION_FILE_TITLE"));
							fileInfo.setFileType(fileList.get(i).get("MISSION_FILE_TYPE"));
							fileInfo.setFileSize(fileList.get(i).get("MISSION_FILE_SIZE"));
							fileInfo.setaUrl(fileList.get(i).get("MISSION_FILE_URL"));
							mFileList.add(fileInfo);
						}
					}
					if(mFileList != null && mFileList.size() > 0) {
						for (FileInfo fileInfo : mFileList) {
							loadAttach(fileInfo);
						}
					}
				} else {
					// Failure message order: the server's message, then a message set by the
					// background catch, then the default text; the screen closes in every failure
					// case.
					if (resInfo != null
							&& StringHelper.isNotBlank(resInfo.getMsg())) {
						msg = resInfo.getMsg();
					} else if (StringHelper.isBlank(msg)) {
						msg = "数据获取失败!";
					}
					showToast(activity, msg, Constants.TOAST_TYPE.ALERT, 1);
					finish();
				}
			} catch (Exception e) {
				e.printStackTrace();
				showToast(activity, "数据获取失败!", Constants.TOAST_TYPE.INFO, 1);
				finish();
			}finally{
				if (progressDialog != null) {progressDialog.dismiss();}
			}
		}
	}
	
	private class AssignAndSaveDraftAsync extends AsyncTask<String, Integer, Boolean> {
		@Override
		protected void onPreExecute() {
			// mSaveType "1" is labelled as saving; any other value is labelled as assigning.
			String loadText = mSaveType.equals("1") ? "正在保存任务,请稍候..." : "正在分配任务,请稍候...";
			progressDialog = CustomProgressDialog.show(activity, "", loadText, false);
		}

		@Override
		protected Boolean doInBackground(String... params) {
			boolean result = true;
			// Angle brackets in the description are replaced with full-width forms before sending.
			try {
                //处理文本内容中的一些特殊符号
                mIns = mIns.replaceAll("<", "＜").replaceAll(">", "＞");

				// 分配、查询任务方法
                // 进行中的任务以mId为主键更新
				if(mState.equals("1")){
					// An in-progress task is updated under its own id; otherwise the object id
					// from loading or uploading is used, or "" when there is none.
					mObjectId = mId;
				} else {
					mObjectId = TextUtils.isEmpty(mObjectId) ? "" : mObjectId;
				}

				msg = "";
				resInfo = null;
				// Arguments follow the labelled order. Each time gets ":00" and is cut to 19
				// characters: a full "yyyy-MM-dd HH:mm:ss" (19 characters, 22 with the suffix)
				// loses the suffix, while "yyyy-MM-dd HH:mm" gains its seconds; text shorter than
				// 16 characters makes substring throw, which counts as failure.
				resInfo = mClient.assignOrSaveDraft(
/*taskId*/				TextUtils.isEmpty(mObjectId) ?	"" : mObjectId,
/*title*/				mTitle,
/*content*/				mIns,
/*executeUserIds*/		mExecuterIds,
/*executeUserNames*/	mExecuterNames,
/*executeUserId*/		mChargeId,
/*executeUserName*/		mChargeName,
/*checkUserId*/			mCheckerIds,
/*checkUserNames*/		mCheckerNames,
/*shareUserIds*/		mSharerIds,
/*shareUserNames*/		mSharerNames,
/*taskStartTime*/		(mStartTime + ":00").substring(0, 19),
/*taskEndTime*/		    (mEndTime + ":00").substring(0, 19),
/*priority*/			mPriority,
/*operType*/			String.valueOf(mSaveType),//0 分配，1保存
/*sharerScope*/			mIsShare,
/*isAttachs*/			mIsAttachs,
/*parentTaskId*/		TextUtils.isEmpty(mParentId)?"" : mParentId,
/*smsFlag*/				mSmsSend);

				// As in the load task, only a success code of 0 counts as done.
				if(resInfo == null || resInfo.getSuccess() != 0){
					result = false;
				}
			} catch (Exception e) {
				e.printStackTrace();
				result = false;
				msg = mSaveType.equals("1") ? "保存任务失败!" : "分配任务失败!";
			}

			return result;
		}

		protected void onPostExecute(Boolean result) {
			try {
				if (result) {
					String msgSuccess = "";
					intent = new Intent();
					// A save returns type "00E" and an assign returns "00G", together with the
					// current mState, in the result intent.
					if (mSaveType.equals("1")) {
						mType = "00E";
						msgSuccess = "保存任务成功!";
					} else {
						mType = "00G";
						msgSuccess = "分配任务成功!";
						
						// Assigning an existing top-level task adds its id, an empty parentId and
						// subFrom false to the result.
						if(TextUtils.isEmpty(mParentId) && !mId.equals("")){
							intent.putExtra("id", mId);
							intent.putExtra("parentId", mParentId);
							intent.putExtra("subFrom", false);
						}else if(!TextUtils.isEmpty(mParentId)&& mId.equals("") ){
							Intent subIntent = new Intent(activity, MissionSubMissionListActivity.class);
							subIntent.putExtra("id", mParentId);
							subIntent.putExtra("subFrom", true);
							subIntent.putExtra("parentId", mParentId);
						}
						
						// The unread count for "1700" is refreshed when the current user's id
						// is one of the executer ids.
						if(Arrays.asList(mExecuterIds.split(",")).contains(Cache.SID)){
							refreshUnread("1700", 1);
						}
					}
					showToast(activity, msgSuccess, Constants.TOAST_TYPE.INFO, 1);
					intent.putExtra("type", mType);
					intent.putExtra("missionState", mState);
					// On success the caller gets RESULT_OK, a refresh broadcast goes out, and the
					// screen closes.
					setResult(RESULT_OK, intent);
					// 通知列表刷新
					sendBroadcast(new Intent("com.bribetor.nma.action.NOTIFY_REFRESH"));
					finish();
				} else {
					// Failure message order: a message set by the background catch, then the
					// server's message, then the default text for the action.
					if (StringHelper.isNotBlank(msg)) {
						showToast(activity, msg, Constants.TOAST_TYPE.INFO, 1);
					} else if (resInfo != null&& StringHelper.isNotBlank(resInfo.getMsg())) {
						showToast(activity, resInfo.getMsg(), Constants.TOAST_TYPE.INFO, 1);
					} else {
						showToast(activity, mSaveType.equals("1") ? "保存任务失败!" : "分配任务失败!", Constants.TOAST_TYPE.INFO, 1);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				showToast(activity, !mSaveType.equals("1") ? "分配任务失败!" : "保存任务失败!",Constants.TOAST_TYPE.INFO, 1);
			} finally {
				if (progressDialog != null) {progressDialog.dismiss();}
			}
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// Items 1 to 3 start an upload with that item id as the operation type; item 4 only closes
		// the menu.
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
			// The upload screen gets the current object id, so files attach to the loaded task or
			// to the object from an earlier upload.
			intent = new Intent(activity, FileUploadActivity.class);
			intent.putExtra("operType", item.getItemId());
			intent.putExtra("objectId", mObjectId);
			intent.putExtra("appCode", "1700");
			intent.putExtra("uploadType",1);
			// Sets this activity's own pending result code before launching the upload screen.
			setResult(987654);
			startActivityForResult(intent, REQUEST_CODE_FILE);
			break;
		}
		return super.onContextItemSelected(item);
	}
	
	/**
	 * 加载存在的附件
	 */
	private void loadAttach(FileInfo fileInfo) {
		try {
			// 已有附件时先添加分隔线
			if (mAttachLL.getChildCount() > 0) {
				View lineView = new View(this);
				lineView.setBackgroundColor(getResources().getColor(R.color.listviewseperate));
				// LP_FW_1_H is inherited and shared; its margins are set again each time before a
				// separator is added.
				LP_FW_1_H.setMargins(0, 10, 0, 10);
				// Separators take a tag from mPos too. removeAttach finds the neighbouring
				// separator by child index, not by tag.
				lineView.setTag(mPos++ + "");
				mAttachLL.addView(lineView, LP_FW_1_H);
			}
			// Each row is inflated from list_item_file_edit, and its delete icon carries the
			// FileInfo as its tag for confirmDelete.
			LinearLayout item = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.list_item_file_edit, null);
			ImageView iv_icon = (ImageView) item.findViewById(R.id.iv_icon);
			if(mIsEdit){
				// The type icon comes from the extension after the last "."; a name with no dot
				// makes substring throw, and the catch skips the row after any separator has
				// already been added.
				iv_icon.setBackgroundResource(AndroidHelper.getTypePic(fileInfo.getFileName().substring(fileInfo.getFileName().lastIndexOf("."))));
			}else{
				iv_icon.setBackgroundResource(AndroidHelper.getTypePic(fileInfo.getFileName().substring(fileInfo.getFileName().lastIndexOf("."))));
			}
			TextView tv_title = (TextView) item.findViewById(R.id.tv_title);
			ImageView iv_delete = (ImageView) item.findViewById(R.id.iv_delete);
			// The title shows the file name with its size in parentheses, passed through
			// Html.fromHtml.
			tv_title.setText(Html.fromHtml(fileInfo.getFileName() + "(" + fileInfo.getFileSize() + ")"));
			iv_delete.setTag(fileInfo);
			iv_delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					confirmDelete(v);
				}
			});
			item.setTag(mPos++ + "");
			mAttachLL.addView(item, LP_FW);
			mAttachLL.setVisibility(View.VISIBLE);
			// Scrolls to the new row's current screen position so the added attachment comes into
			// view.
			item.getLocationOnScreen(mLocation = new int[2]);
			mScrollView.scrollTo(mLocation[0], mLocation[1]);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 删除附件时提示
	 */
	private void confirmDelete(View v){
		// v is the delete icon; its tag is the row's FileInfo and its parent is the row removed on
		// success.
		final FileInfo finalFileInfo = (FileInfo) v.getTag();
		final View finalView = v;
		final AlertDialog dialog = new AlertDialog(activity);
		dialog.setTitle("提示")
				.setIcon(R.drawable.common_tips)
				.setMsg("您确定要删除该文件("+ finalFileInfo.getFileName().toString() +")吗？")
				.setLeftBtnText("删除")
				.setRightBtnText("取消")
				.setLeftBtnListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Deletes the file by id in the background; only a success code of 0
						// removes the row and closes the dialog, while a failure shows a toast and
						// leaves the dialog open.
						new DeleteAttachTask() {
							@Override
							protected void onPostExecute(Exception error) {
								try {
									if (error != null) {
										showToast(activity, "删除附件失败!", Constants.TOAST_TYPE.INFO, 1);
									} else if (resInfo != null && resInfo.getSuccess() == 0) {
										removeAttach(finalFileInfo,finalView);
										showToast(activity, "删除附件成功!", Constants.TOAST_TYPE.INFO, 1);
										dialog.dismiss();
									} else {
										showToast(activity, resInfo.getMsg(), Constants.TOAST_TYPE.INFO, 1);
									}
								} catch (Exception e) {
									e.printStackTrace();
									showToast(activity, "删除附件失败!", Constants.TOAST_TYPE.INFO, 1);
								}
							}
						}.execute(finalFileInfo.getFileId());
					}
				})
				.setRightBtnListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
	}
	
	/**
	 * 删除未提交的附件
	 * 
	 * @param fileInfo
	 */
	private void removeAttach(FileInfo fileInfo,View finalView) {
		try {
			//删除附件后隐藏线性布局
			if (mAttachLL.getChildCount() > 1) {
				// Each attachment row and each separator carries a string tag taken from mPos when
				// it was added. Deleting the row at current child index id removes the
				// separator before it (id - 1), or for the first row (id 0) the separator after it
				// at index 1. For example, rows at 0 and 2 with a separator at 1: deleting row 2
				// removes child 1 and then row 2.
				int id = mAttachLL.indexOfChild((View) finalView.getParent());
				mAttachLL.removeView(mAttachLL.getChildAt(id > 0 ? id - 1 : 1));
				// Balances the counter for the removed separator.
				mPos--;
			}
			if (mFileList != null && mFileList.size() > 0) {
				// The FileInfo is removed by object equality; rows drawn from server data hold
				// their own FileInfo objects.
				mFileList.remove(fileInfo);
			}
			if (mFileList != null && mFileList.size() == 0) {
				// With no files left, the object id goes back to the task's own id ("" for a new one).
				mObjectId = mId;
				mAttachLL.setVisibility(View.GONE);
			}
			// The row is removed by reference, so the index shift from removing the separator does
			// not matter.
			mAttachLL.removeView((View) finalView.getParent());
			mPos--;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 返回键监听器
	 */
	@Override
	public void onBackPressed() {
		backPrompt();
	}
	// 返回提示
	private void backPrompt() {
		// Only a new task ("00C") compares the form with its defaults; every other mode always
		// asks before leaving.
		if (mState.equals("00C")) {
			//判断是否进行过输入
			boolean isChange = !(!StringHelper.isNotBlank(mTitleET.getText().toString().trim())
								&& !StringHelper.isNotBlank(mStartDateET.getText().toString().trim())
								&& !StringHelper.isNotBlank(mEndDateET.getText().toString().trim())
								&& !StringHelper.isNotBlank(mDescribeET.getText().toString().trim())
								&& !StringHelper.isNotBlank(mExecuterET.getText().toString().trim())
								&& !StringHelper.isBlank(mCheckerET.getText().toString().trim())
								&& mCheckerIds.equals(Cache.SID)
								&& !StringHelper.isNotBlank(mSharerET.getText().toString().trim())
								&& mLowRB.isChecked());
			// isChange is false only when the form still holds its defaults: every text field
			// empty except the checker, the checker equal to the current user, and low priority
			// checked. An untouched new form therefore closes at once.
			if(isChange){
				showDialog();
			}else{
				finish();
			}
		} else {
			showDialog();
		}
	}
	//显示返回提示
	private void showDialog(){
		final AlertDialog dialog = new AlertDialog(activity);
		dialog.setTitle("提示")
				.setMsg("信息尚未保存,您确定要离开吗?")
				.setLeftBtnText("确定")
				.setRightBtnText("取消")
				.setLeftBtnListener(new View.OnClickListener() {
					public void onClick(View view) {
						// Confirming leaves with RESULT_CANCELED and discards unsaved input;
						// cancelling only closes the dialog.
						setResult(RESULT_CANCELED);
						dialog.dismiss();
						activity.finish();
					}
				})
				.setRightBtnListener(new View.OnClickListener() {
					public void onClick(View view) {
						dialog.dismiss();
					}
				});
	}
}
