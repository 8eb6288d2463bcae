/*
 * Collects the fields of a meeting request (theme, content, room, date, start and end times,
 * attendees, host, recorder, reminders and attachments), checks them, and sends them through
 * MeetingClient.meetEdit. When the screen opens, a room-list task runs. If the bIfEdit extra is
 * set, that task then starts a second task that fills the form from an existing meeting. The three
 * person pickers hand their picks back through the shared Cache maps. InitSelPerson turns those
 * picks into comma-joined name and id strings. Attachments are uploaded in FileUploadActivity, and
 * each one is shown as a row in a LinearLayout. The submit task turns the checkbox state into
 * reminder codes and returns the meeting's week and date to the caller.
 */
package com.bribetor.androidnma.activity.meeting;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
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
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.bribetor.androidnma.activity.BaseActivity;
import com.bribetor.androidnma.activity.R;
import com.bribetor.androidnma.activity.contact.ConDeptSelActivity;
import com.bribetor.androidnma.activity.file.FileUploadActivity;
import com.bribetor.androidnma.client.FileClient;
import com.bribetor.androidnma.client.MeetingClient;
import com.bribetor.androidnma.domain.Contact;
import com.bribetor.androidnma.domain.FileInfo;
import com.bribetor.components.AlertDialog;
import com.bribetor.components.CustomProgressDialog;
import com.bribetor.components.crouton.Style;
import com.bribetor.components.timepicker.DateTimePickerDialog;
import com.bribetor.util.AndroidHelper;
import com.bribetor.util.Cache;
import com.bribetor.util.Constants;
import com.bribetor.util.StringHelper;
import com.bribetor.util.TimeHelper;

import im.yixin.sdk.util.StringUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Every field below is shared between the UI listeners and the AsyncTask inner classes. Listeners
 * run on the main thread. setSurface runs inside doInBackground and writes the name and id strings
 * that the submit task later reads.
 */
public class MeetingApplyActivity extends BaseActivity {

	/**
	 * Request codes for startActivityForResult. onActivityResult switches on them, so each one
	 * must stay distinct, including from the literal 2349 handled there.
	 */
	private static final int REQUEST_CODE_FILE = 111;
	private static final int REQUEST_CODE_HOST_USER = 1;
	private static final int REQUEST_CODE_JOIN_USER = 0;
	private static final int REQUEST_CODE_RECORD_USER = 2;

	private Button btnOk; // 申请提交按钮

	// 输入框
	private EditText applyRoomView; // 会议室
	private Spinner applyRoomSpinner;
	private ImageButton roomBtnView;// 会议室选择按钮
	private EditText meetingThemeView; // 会议主题
	private EditText meetinContentView; // 会议内容
	private EditText meetingHostView; // 会议主持人
	private ImageButton meetingHostButton; // 会议主持人按钮
	private EditText meetingStartDateView; // 会议开始日期
	private ImageButton meetingStartDateBtnView; // 会议开始日期按钮
	private Button meetingStartTimeView; // 会议开始时间
	private EditText meetingJionNamesView; // 会议参加人
	private Button meetingEndTimeView;// 会议结束时间
	private EditText meetingRecord; // 会议记录人
	private ImageButton meetingRecordButton; // 会议记录人按钮

	private ImageButton meetingJionBtn; // 会议参加人选择按钮

	private ScrollView scrollView;

	// 附件
	private LinearLayout filesLayout;

	private String meetingId = "";

	private Boolean bIfEdit;// 是否编辑标志
	private Boolean bIfSearch;// 是否查找标志
	private String search; // 关键字查询

	private MeetingClient client = new MeetingClient();

	private boolean bIfFromCon;
	private String userId;
	private boolean bIfDept;// 是否部门标志
	private String code;// 人员编码
	private String orgId;
	private String userName;

	/**
	 * Read from the launching intent, then overwritten from the server response after a successful
	 * submit and returned in the result intent.
	 */
	private int isWeek; // 会议类型列表中选中的类型
	private String isDate; // 日历中选中的日期
	private int isTaday; // 是否为今天

	// 用来保存选中的内部联系人(在实际应用中可根据业务需要自行设置保存方法与用名)
	// 参加人
	private Map<String, LinkedHashMap<String, Contact>> conUnitSel = new HashMap<String, LinkedHashMap<String, Contact>>();
	/**
	 * Each of these maps goes from an org or unit id to its picked contacts, kept in insertion
	 * order. Each role (attendee, host, recorder) has its own pair, so the three pickers can share
	 * Cache without mixing their selections.
	 */
	private Map<String, LinkedHashMap<String, Contact>> conPerSel = new HashMap<String, LinkedHashMap<String, Contact>>();
	// 主持人
	private Map<String, LinkedHashMap<String, Contact>> conUnitHostSel = new HashMap<String, LinkedHashMap<String, Contact>>();
	private Map<String, LinkedHashMap<String, Contact>> conPerHostSel = new HashMap<String, LinkedHashMap<String, Contact>>();
	// 会议记录人
	private Map<String, LinkedHashMap<String, Contact>> conUnitRecordSel = new HashMap<String, LinkedHashMap<String, Contact>>();
	private Map<String, LinkedHashMap<String, Contact>> conPerRecordSel = new HashMap<String, LinkedHashMap<String, Contact>>();

	// 附件列表
	private List<FileInfo> fileList = new ArrayList<FileInfo>();
	/**
	 * Returned by the upload screen and passed back to it, so every later attachment joins the
	 * same object. Cleared when the last attachment is removed, and submitted with the meeting.
	 */
	private String objectId = "";// 附件上传用参数

	// 您登记会议界面填写区域输入数据
	private String theme;// 会议主题
	private String content;// 会议内容
	private String registrantId;// 会议主持人iDS
	/**
	 * Tracks the host field's text. hostNames holds the name produced by the picker, so the two
	 * differ when the user types a host by hand.
	 */
	private String registrant = "";// 会议主持人
	private String record = "";// 会议记录人
	private String recordId = ""; // 记录人
	private String room = "";// 会议室
	private String date;// 会议时间
	/**
	 * Display names and ids of attendees as comma-separated lists. Only setSurface (type 1) and
	 * the edit load set them. An empty names value blocks submission.
	 */
	private String names = "";// 会议参加人
	private String nameIds = ""; // 会议参加人id
	private String hostNames = "";// 会议主持人
	private String hostNameIds = ""; // 会议主持人id
	private String recordNames = "";// 会议记录人
	private String recordNameIds = ""; // 会议记录人id
	// 会议开始，结束时间
	private String meetStartTime;
	private String meetEndTime;
	private String meetStartDate;

	private int[] location;

	/**
	 * These patterns give zero-padded, fixed-width strings. That is why plain String.compareTo can
	 * order the dates and times during validation.
	 */
	private SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
	private SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");

	/* 会议室返回 */
	private String[] roomId;
	private String[] roomName;

	// 会议申请-选项
	private EditText messageEditText;
	private String messageString;

	// 选项
	private CheckBox messageCheckBox, smsCheckBox;
	public String smsCheck; // 提醒时间
	private CheckBox smsCheckBoxOne, smsCheckBoxTwo, smsCheckBoxThree;

	// 选项值
	private String isSmsSend = "10", isMessageSendString = "01";

	/**
	 * Reminder codes. isSmsSend is "10" when SMS is on and "00" when off, and isMessageSendString
	 * is "01" or "00". Slots 0 to 2 of this array hold "10", "20" or "30" when the matching
	 * reminder-time box is checked, and "" otherwise.
	 */
	private String[] messageSend = { "10", "", "" };

	/**
	 * Counts the children (rows and separators) currently in filesLayout. Each new child takes the
	 * current value as its tag.
	 */
	private int pos;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.meeting_apply);
		// The activity reference is set before the rights check because the denial toast uses it.
		// Access is refused only when Cache.RIGHTS is non-blank and lacks "1300". A blank RIGHTS
		// string lets the user through.
		activity = this;
		//权限判断
		if(StringHelper.isNotBlank(Cache.RIGHTS) && !Cache.RIGHTS.contains("1300")){
			showToast(activity, "您没有申请会议的权限!", Constants.TOAST_TYPE.ALERT, 1);
			this.finish();
			return;
		}
		
		// The search flag and keyword are only stored here. They are echoed back to the caller
		// after a successful submit so that it can restore its list state.
		bIfEdit = this.getIntent().getBooleanExtra("bIfEdit", false);
		meetingId = this.getIntent().getStringExtra("meetingId");
		isWeek = this.getIntent().getIntExtra("isWeek", -1);
		isDate = this.getIntent().getStringExtra("isDate");
		isTaday = this.getIntent().getIntExtra("isTaday", -1);

		bIfSearch = this.getIntent().getBooleanExtra("ifSearch", false);

		if (bIfSearch) {
			search = this.getIntent().getStringExtra("search");
		}

		bIfFromCon = this.getIntent().getBooleanExtra("ifFromCon", false);

		// The views must be bound before anything below writes to them: the contact prefill, the
		// default values, and the async tasks' onPostExecute.
		initView();

		if (bIfFromCon) {
			userId = this.getIntent().getStringExtra("userId");
			bIfDept = this.getIntent().getBooleanExtra("bIfDept", false);
			userName = this.getIntent().getStringExtra("name");

			code = this.getIntent().getStringExtra("code");

			orgId = this.getIntent().getStringExtra("orgId");

			getJoiner(bIfDept, orgId, code, userId, userName, "");
		}

		initDefaultValue();
		
		// Two tasks run here. The first builds the attendee text from whatever Cache already
		// holds. The second loads the rooms and, in edit mode, chains the meeting-detail load,
		// because that load looks up the room index in roomId.
		new InitSelPerson().execute("join");
		new InitParasAsy().execute("");  //加载会议室信息

	}

	/**
	 * 设置默认值
	 */
	private void initDefaultValue() {
		// By default the date is today, and both start and end times are the current HH:mm. Unless
		// the user changes them, submitting unchanged fails the "start must be after now" check
		// for today.
		date = TimeHelper.getCurrentDate();
		this.meetingStartDateView.setText(date);
		this.meetingStartTimeView.setText(TimeHelper.getCurrentTime().substring(
				11, 16)); // 默认开始时间
		this.meetingEndTimeView.setText(TimeHelper.getCurrentTime().substring(
				11, 16)); // 默认结束时间
	}

	private void initView() {
		this.initCommonTopBar("会议申请");

		// The right-hand top button is hidden. The left one acts as back and goes through back(),
		// which decides whether to confirm before leaving.
		Button button = (Button) findViewById(R.id.common_top_panel_right_btn);
		button.setVisibility(View.GONE);
		button = (Button) findViewById(R.id.common_top_panel_left_btn);
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 判断是否需要提示离开
				if (!back()) {
					// Reached only when back() returned false, that is, when theme and content are
					// both blank. The shared selections are cleared so the next screen that uses
					// Cache starts empty.
					Cache.conUnitSel.clear();
					Cache.conPersonSel.clear();
					finish();
				}
			}
		});

		scrollView = (ScrollView) this.findViewById(R.id.meeting_scroll_view);
		// 输入框初始化
		applyRoomSpinner = (Spinner) this.findViewById(R.id.meeting_choose_room);
		applyRoomView = (EditText) this.findViewById(R.id.meeting_choose_text);
		// Tapping the room text opens the spinner with the shown room preselected. Until the room
		// list has loaded, roomName is null and the tap does nothing.
		applyRoomView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (MeetingApplyActivity.this.roomName == null) {
					return;
				}
				// The index is found by display name. When the text matches no room, for example
				// while it is still empty, indexOf returns -1.
				int pos = Arrays.asList(MeetingApplyActivity.this.roomName)
						.indexOf(MeetingApplyActivity.this.applyRoomView
								.getText().toString());
				MeetingApplyActivity.this.applyRoomSpinner.setSelection(pos,
						true);
				MeetingApplyActivity.this.applyRoomSpinner.performClick();
				MeetingApplyActivity.this.applyRoomSpinner.performClick();
			}
		});
		roomBtnView = (ImageButton) this.findViewById(R.id.meeting_choose_btn);// 会议室
		meetingThemeView = (EditText) this.findViewById(R.id.meeting_title);// 会议主题
		meetinContentView = (EditText) this.findViewById(R.id.meeting_content); // 会议内容
		meetinContentView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MeetingApplyActivity.this.content = MeetingApplyActivity.this.meetinContentView
						.getText().toString();
			}
		});
		meetingHostView = (EditText) this.findViewById(R.id.meeting_host); // 会议主持人
		meetingStartDateView = (EditText) this.findViewById(R.id.meeting_date_start_text);// 会议开始日期
		meetingStartDateBtnView = (ImageButton) this.findViewById(R.id.meeting_date_start_btn);// 会议开始日期按钮
		meetingStartTimeView = (Button) this.findViewById(R.id.meeting_start_time);// 会议开始时间
		meetingEndTimeView = (Button) this.findViewById(R.id.meeting_end_time);// 会议结束时间
		meetingJionNamesView = (EditText) this.findViewById(R.id.meeting_jion_names);// 内部联系人变量
		meetingJionNamesView.setCursorVisible(false);// 设置光标不可见
		meetingJionNamesView.setInputType(InputType.TYPE_NULL);// 输入类型
		meetingRecord = (EditText) this.findViewById(R.id.meeting_record);
		meetingJionBtn = (ImageButton) this.findViewById(R.id.meeting_jion_btn);

		// 附件
		filesLayout = (LinearLayout) this.findViewById(R.id.meeting_file_names);
		this.registerForContextMenu(filesLayout);

		filesOutLL = (LinearLayout) this
				.findViewById(R.id.meeting_apply_file_ll);

		// 输入框单击日期选择
		meetingStartDateView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				DateTimePickerDialog dateDialog = new DateTimePickerDialog(
						activity, 5,
						new DateTimePickerDialog.OnDateTimeSetListener() {
							@Override
							public void onDateSet(String dateTime, int year,
									int month, int day, int hour, int minute) {
								meetingStartDateView.setText(dateTime);

							}
						});
				dateDialog.setDefaultValue(df.format(new Date()));

				dateDialog.show();

			}

		});

		// 日期按钮单击
		meetingStartDateBtnView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				meetingStartDateView.performClick();
			}
		});

		roomBtnView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (MeetingApplyActivity.this.roomName == null) {
					return;
				}
				int pos = Arrays.asList(MeetingApplyActivity.this.roomName)
						.indexOf(MeetingApplyActivity.this.applyRoomView
								.getText().toString());
				MeetingApplyActivity.this.applyRoomSpinner.setSelection(pos,
						true);
				MeetingApplyActivity.this.applyRoomSpinner.performClick();
			}
		});

		// 日期输入框
		meetingStartDateView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				DateTimePickerDialog dateDialog = new DateTimePickerDialog(
						activity, 1,
						new DateTimePickerDialog.OnDateTimeSetListener() {
							@Override
							public void onDateSet(String dateTime, int year,
									int month, int day, int hour, int minute) {
								meetingStartDateView.setText(dateTime);

							}
						});

				// The picker opens on today's date, in the same yyyy-MM-dd format that the submit
				// check compares with TimeHelper.getCurrentDate().
				dateDialog.setDefaultValue(df.format(new Date()));

				dateDialog.show();
			}
		});

		// 会议开始时间
		meetingStartTimeView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				DateTimePickerDialog dateDialog = new DateTimePickerDialog(
						activity, 6,
						new DateTimePickerDialog.OnDateTimeSetListener() {
							@Override
							public void onDateSet(String dateTime, int year,
									int month, int day, int hour, int minute) {
								meetStartTime = dateTime;
								meetingStartTimeView.setText(dateTime);

							}
						});

				// The dialog reopens on the last time picked. Before any pick it uses the current
				// time, formatted as HH:mm.
				dateDialog.setDefaultValue(StringHelper
						.isBlank(meetStartTime) ? sdf.format(new Date())
						: meetStartTime);

				dateDialog.show();

			}
		});

		// 会议结束时间
		meetingEndTimeView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DateTimePickerDialog dateDialog = new DateTimePickerDialog(
						activity, 6,
						new DateTimePickerDialog.OnDateTimeSetListener() {
							@Override
							public void onDateSet(String dateTime, int year,
									int month, int day, int hour, int minute) {
								meetEndTime = dateTime;
								meetingEndTimeView.setText(meetEndTime);

							}
						});

				dateDialog.setDefaultValue(StringHelper.isBlank(meetEndTime) ? sdf
						.format(new Date()) : meetEndTime);

				dateDialog.show();
			}
		});

		// 点击选择人
		meetingJionNamesView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// 选择单位、条线内部联系人
				copyMapData(MeetingApplyActivity.this.conUnitSel,
						Cache.conUnitSel, false);
				// Before the picker opens, the local attendee selection and Cache.conUnitSel are
				// passed to copyMapData, and the current attendee id list goes to
				// addUserToCacheByUserId. The picker's result comes back through Cache and is read
				// in setSurface.
				addUserToCacheByUserId(nameIds);
				intent = new Intent(activity, ConDeptSelActivity.class);

				// Multi-unit choice is offered only when some menu entry has type "1300" and unit
				// "1". The loop stops at the first such entry.
				for (Map<String, String> menu : Cache.MENU_LIST) {
					if (menu.get("type").equals("1300") && menu.get("unit").equals("1")) {
						intent.putExtra("bIfChooseMutiUnit", true);
						break;
					}
				}

				activity.startActivityForResult(intent, REQUEST_CODE_JOIN_USER);
			}
		});

		meetingJionBtn = (ImageButton) this.findViewById(R.id.meeting_jion_btn);
		meetingJionBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				meetingJionNamesView.performClick();
			}
		});

		// 主持人
		meetingHostView.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// 监听输入框数据是否更改（数据为内部联系人选择后带出的数据）
				if (!TextUtils.isEmpty(hostNames)
						&& !meetingHostView.getText().toString()
								.equals(hostNames)) {
					// 当数据改变清空选择的内部人员用户ID
					conUnitHostSel.clear();
					conPerHostSel.clear();
					hostNameIds = ""; // 主持人ID
					hostNames = ""; // 主持人
				}
				// If the text no longer matches the name the picker set, the picked host maps and
				// ids above are dropped. A hand-typed host is then submitted with an empty
				// hostNameIds. In every case, registrant mirrors the field.
				registrant = meetingHostView.getText().toString();
			}

			@Override
			public void afterTextChanged(Editable s) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}
		});
		meetingHostButton = (ImageButton) this
				.findViewById(R.id.meeting_host_btn);
		meetingHostButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {// 选择单位、条线内部联系人
				// Unlike the attendee button, this button passes both unit and person maps, in
				// local-then-Cache order. setSurface later calls copyMapData with the arguments
				// reversed and true as the last argument.
				copyMapData(conUnitHostSel, Cache.conUnitSel, false);
				copyMapData(MeetingApplyActivity.this.conPerHostSel,
						Cache.conPersonSel, false);
				intent = new Intent(activity, ConDeptSelActivity.class);

				activity.startActivityForResult(intent,
						REQUEST_CODE_HOST_USER);
			}
		});
		// 记录人
		meetingRecordButton = (ImageButton) this
				.findViewById(R.id.meeting_record_btn);
		meetingRecordButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {// 选择单位、条线内部联系人
				copyMapData(conUnitRecordSel, Cache.conUnitSel, false);
				copyMapData(conPerRecordSel, Cache.conPersonSel, false);
				intent = new Intent(activity, ConDeptSelActivity.class);

				activity.startActivityForResult(intent,
						REQUEST_CODE_RECORD_USER);
			}
		});
		meetingRecord.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// 监听输入框数据是否更改（数据为内部联系人选择后带出的数据）
				if (!TextUtils.isEmpty(recordNames)
						&& !meetingRecord.getText().toString()
								.equals(recordNames)) {
					// 当数据改变清空选择的内部人员用户ID
					conUnitRecordSel.clear();
					conPerRecordSel.clear();
					recordNameIds = ""; // 记录人
					recordNames = ""; // 记录人
				}
				// Same rule as for the host: editing a picked recorder name clears recordNames and
				// recordNameIds. record always follows the text.
				record = meetingRecord.getText().toString();
			}

			@Override
			public void afterTextChanged(Editable s) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}
		});

		// 底部提交按钮
		btnOk = (Button) findViewById(R.id.meeting_submit);
		btnOk.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// Every value is read fresh from the views on each tap. The checks below form one
				// else-if chain, so only the first failing rule is reported. It scrolls to its
				// field and shows a crouton anchored to that field's frame.
				theme = meetingThemeView.getText().toString().trim();
				content = meetinContentView.getText().toString();
				registrant = meetingHostView.getText().toString();
				record = meetingRecord.getText().toString();
				meetStartDate = meetingStartDateView.getText().toString(); // 开始日期
				meetStartTime = meetingStartTimeView.getText().toString(); // 开始时间
				meetEndTime = meetingEndTimeView.getText().toString(); // 结束时间
				// Characters 11 to 15 of the current time string, compared below with the HH:mm
				// start time shown on the button.
				String currentTime = TimeHelper.getCurrentTime()
						.substring(11, 16);
				String currentDate = TimeHelper.getCurrentDate();

				// 校验会议主题不能为空
				if (StringHelper.isBlank(theme)) {
					if (meetingThemeView.isFocusable())
					{
						meetinContentView.requestFocus();
					}
					scrollTo(meetingThemeView);
					showCrouton(
							createCrouton(activity, "会议主题不能为空!",
									Style.ALERT, R.id.meeting_title_fl), 1000);
					return;
				} else if (theme.indexOf("<") > -1) {
					if (meetingThemeView.isFocusable()) {
						meetinContentView.requestFocus();
					}
					scrollTo(meetingThemeView);
					// Selects the offending character so the user can see it. Only the first
					// occurrence is highlighted. Theme, content, host and recorder are each
					// checked for both '<' and '>'.
					meetingThemeView.setSelection(theme.indexOf("<"),
							theme.indexOf("<") + 1);
					showCrouton(
							createCrouton(activity, "请不要输入非法字符!",
									Style.ALERT, R.id.meeting_title_fl), 1000);
					return;
				} else if (theme.indexOf(">") > -1) {
					if (meetingThemeView.isFocusable()) {
						meetinContentView.requestFocus();
					}
					scrollTo(meetingThemeView);
					meetingThemeView.setSelection(theme.indexOf(">"),
							theme.indexOf(">") + 1);
					showCrouton(
							createCrouton(activity, "请不要输入非法字符!",
									Style.ALERT, R.id.meeting_title_fl), 1000);
					return;
				} else if (!content.equals("") && content.indexOf("<") > -1) {
					if (meetinContentView.isFocusable()) {
						meetingThemeView.requestFocus();
					}
					scrollTo(meetinContentView);
					meetinContentView.setSelection(content.indexOf("<"),
							content.indexOf("<") + 1);
					showCrouton(
							createCrouton(activity, "请不要输入非法字符!",
									Style.ALERT, R.id.meeting_content_fl), 1000);
					return;
				} else if (!content.equals("") && content.indexOf(">") > -1) {
					if (meetinContentView.isFocusable()) {
						meetingThemeView.requestFocus();
					}
					scrollTo(meetinContentView);
					meetinContentView.setSelection(content.indexOf(">"),
							content.indexOf(">") + 1);
					showCrouton(
							createCrouton(activity, "请不要输入非法字符!",
									Style.ALERT, R.id.meeting_content_fl), 1000);
					return;
				} else if (!registrant.equals("")
						&& registrant.indexOf("<") > -1) {
					if (meetingHostView.isFocusable()) {
						meetingThemeView.requestFocus();
					}
					scrollTo(meetingHostView);
					meetingHostView.setSelection(registrant.indexOf("<"),
							registrant.indexOf("<") + 1);
					showCrouton(
							createCrouton(activity, "请不要输入非法字符!",
									Style.ALERT, R.id.meeting_host_fl), 1000);
					return;
				} else if (!registrant.equals("")
						&& registrant.indexOf(">") > -1) {
					if (meetingHostView.isFocusable()) {
						meetingThemeView.requestFocus();
					}
					scrollTo(meetingHostView);
					meetingHostView.setSelection(registrant.indexOf(">"),
							registrant.indexOf(">") + 1);
					showCrouton(
							createCrouton(activity, "请不要输入非法字符!",
									Style.ALERT, R.id.meeting_host_fl), 1000);
					return;
				} else if (room.equals("")) {
					scrollTo(applyRoomView);
					showCrouton(
							createCrouton(activity, "请选择会议室!", Style.ALERT,
									R.id.meeting_choose_text_fl), 1000);
					return;
				} else if (meetStartDate.equals("")) { // 开始日期不填
					if (meetingStartDateView.isFocusable()) {
						meetingStartTimeView.requestFocus();
					}
					scrollTo(meetingStartDateView);
					showCrouton(createCrouton(activity, "会议开始日期不能为空!",
							Style.ALERT, R.id.meeting_date_start_text_fl), 1000);
					return;
				} else if (meetStartDate.compareTo(currentDate) < 0) { // 判段开始日期
																		// 与当前日期
					if (meetingStartDateView.isFocusable()) {
						meetingStartTimeView.requestFocus();
					}
					// The string comparison works because both dates are yyyy-MM-dd. For example,
					// "2019-03-05" compared with "2019-03-06" is below zero, so the start date is
					// rejected as earlier than today.
					scrollTo(meetingStartDateView);
					showCrouton(createCrouton(activity, "会议开始日期不能早于今天!",
							Style.ALERT, R.id.meeting_date_start_text_fl), 1000);
					return;
				} else if (meetStartTime.equals("")) { // 开始时间不填写
					scrollTo(meetingStartTimeView);
					showCrouton(
							createCrouton(activity, "会议开始时间不能为空!", Style.ALERT,
									R.id.meeting_start_time_fl), 1000);
					return;
				} else if (meetStartDate.compareTo(currentDate) == 0
						&& currentTime.compareTo(meetStartTime) >= 0) { // 开始时间
																		// 小于当前时间
					if (meetingStartTimeView.isFocused()) {
						meetingStartTimeView.requestFocus();
					}
					// This applies only when the meeting is today. With now at "14:30", a start of
					// "14:30" or "09:00" is rejected and "15:00" passes.
					scrollTo(meetingStartTimeView);
					showCrouton(
							createCrouton(activity, "会议开始时间不能早于、等于现在时间!",
									Style.ALERT, R.id.meeting_start_time_fl),
							1000);
					return;
				} else if (meetEndTime.equals("")) { // 结束时间不填写
					scrollTo(meetingEndTimeView);
					showCrouton(
							createCrouton(activity, "会议结束时间不能为空!", Style.ALERT,
									R.id.meeting_start_time_fl), 1000);
					return;
				} else if (theme.length() > 32) { // 判段主题长度
					if (meetingThemeView.isFocusable()) {
						meetinContentView.requestFocus();
					}
					scrollTo(meetingThemeView);
					showCrouton(
							createCrouton(activity, "会议主题长度不能大于32个字符!",
									Style.ALERT, R.id.meeting_title_fl), 1000);
					return;
				} else if (content.length() > 128) { // 判段内容长度
					if (meetinContentView.isFocusable()) {
						meetingThemeView.requestFocus();
					}
					scrollTo(meetinContentView);
					showCrouton(
							createCrouton(activity, "会议内容长度不能大于128个字符!",
									Style.ALERT, R.id.meeting_content_fl), 1000);
					return;
				} else if (registrant.length() > 16) { // 判段人名长度
					if (meetingHostView.isFocusable()) {
						meetingThemeView.requestFocus();
					}
					scrollTo(meetingHostView);
					showCrouton(
							createCrouton(activity, "会议主持人长度不能大于16个字符!",
									Style.ALERT, R.id.meeting_host_fl), 1000);
					return;
				} else if (record.length() > 16) {
					if (meetingRecord.isFocusable()) {
						meetingThemeView.requestFocus();
					}
					scrollTo(meetingRecord);
					showCrouton(
							createCrouton(activity, "会议记录人长度不能大于16个字符!",
									Style.ALERT, R.id.meeting_record_fl), 1000);
					return;
				} else if (!record.equals("") && record.indexOf(">") > -1) {
					if (meetingRecord.isFocusable()) {
						meetingThemeView.requestFocus();
					}
					scrollTo(meetingRecord);
					meetingRecord.setSelection(record.indexOf(">"),
							record.indexOf(">") + 1);
					showCrouton(
							createCrouton(activity, "请不要输入非法字符!",
									Style.ALERT, R.id.meeting_record_fl), 1000);
					return;
				} else if (!record.equals("") && record.indexOf("<") > -1) {
					if (meetingRecord.isFocusable()) {
						meetingThemeView.requestFocus();
					}
					scrollTo(meetingRecord);
					meetingRecord.setSelection(record.indexOf("<"),
							record.indexOf("<") + 1);
					showCrouton(
							createCrouton(activity, "请不要输入非法字符!",
									Style.ALERT, R.id.meeting_record_fl), 1000);
					return;
				} else { // 可选变量判空
					try {

						// Only here are end and start compared. For example, "09:00" to "08:30" is
						// rejected. An end equal to the start passes.
						if (meetStartTime
								.compareTo(meetEndTime) > 0) {
							meetingEndTimeView.requestFocus();
							scrollTo(meetingStartTimeView);
							showCrouton(
									createCrouton(activity, "结束时间不能早于开始时间！",
											Style.ALERT,
											R.id.meeting_start_time_fl), 1000);
							return;
						} else if (names.length() == 0) {
							meetingJionNamesView.requestFocus();
							scrollTo(meetingJionNamesView);
							showCrouton(
									createCrouton(activity, "会议参加人不能为空！",
											Style.ALERT,
											R.id.meeting_jion_names_fl), 1000);
							return;
						} else if (TextUtils.isEmpty(registrant)) {
							meetingHostView.requestFocus();
							scrollTo(meetingHostView);
							showCrouton(
									createCrouton(activity, "会议主持人不能为空！",
											Style.ALERT, R.id.meeting_host_fl),
									1000);
							return;
						}

						// 内容为空，使用主题填充
						if (StringHelper.isBlank(content.trim())) {
							// Content is optional. When it is blank, the theme is sent in its
							// place.
							content = theme;
						}
						// All checks have passed. The submit task reads the fields set above plus
						// the reminder, room and id fields.
						new submitAsy().execute("");
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
		/**
		 * 短信提醒选项
		 */

		smsCheckBox = (CheckBox) findViewById(R.id.meeting_send_sms);
		smsCheckBox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {

						// These listeners fire only when the checked state actually changes. That
						// includes the setChecked calls made while an existing meeting is loaded,
						// which is how the stored reminder state reaches these fields.
						if (isChecked) {
							isSmsSend = "10";
						} else {
							isSmsSend = "00";
						}
					}
				});

		/**
		 * 消息提醒选项
		 */

		messageCheckBox = (CheckBox) findViewById(R.id.meeting_send_message);
		messageCheckBox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {

						if (isChecked) {
							isMessageSendString = "01";
						} else {
							isMessageSendString = "00";
						}
					}
				});
		/**
		 * 提醒时间选项一
		 */

		smsCheckBoxOne = (CheckBox) findViewById(R.id.meeting_send_one);
		
		smsCheckBoxOne
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {

						if (isChecked) {
							// Each of the three boxes owns one slot, so unchecking clears only its
							// own code.
							messageSend[0] = "10";
						} else {
							messageSend[0] = "";
						}
					}
				});
		/**
		 * 提醒时间选项二
		 */
		smsCheckBoxTwo = (CheckBox) findViewById(R.id.meeting_send_two);
		smsCheckBoxTwo
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							messageSend[1] = "20";
						} else {
							messageSend[1] = "";
						}

					}
				});

		/**
		 * 提醒时间选项三
		 */
		smsCheckBoxThree = (CheckBox) findViewById(R.id.meeting_send_three);
		smsCheckBoxThree
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							messageSend[2] = "30";
						} else {
							messageSend[2] = "";
						}

					}
				});

	}

	/**
	 * 滚动到指定控件并使其获得焦点
	 */
	private void scrollTo(View view) {
		// Converts the view's screen position into the scroll view's content coordinates. For
		// example, a view at screen y 900, a scroll view at screen y 100 and scrollY 200 give
		// 1000.
		location = new int[2];
		view.getLocationOnScreen(location);
		int[] origin = new int[2];
		scrollView.getLocationOnScreen(origin);
		location[0] = location[0] - origin[0] + scrollView.getScrollX();
		location[1] = location[1] - origin[1] + scrollView.getScrollY();
		// For the start-time button, the view scrolls to the top instead of to the button.
		if (view.getId() == R.id.meeting_start_time) {
			location[1] = 0;
		}
		scrollView.scrollTo(location[0], location[1]);
		view.requestFocus();
	}

	public void forClick(View view) {

		// The attachment button long-clicks filesLayout. filesLayout was registered for a context
		// menu in initView, so this opens the attachment menu.
		if (view.getId() == R.id.meeting_files_btn) {
			filesLayout.performLongClick();
		}

	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// Items 1 to 3 each open the upload screen. Their item id is sent as operType, so these
		// ids must match what FileUploadActivity expects. Item 4 only closes the menu.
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
			// 根据item的ID(传递被选择的值)，处理点击事件
			intent = new Intent(activity, FileUploadActivity.class);
			// The current objectId is passed along so the new upload joins earlier attachments.
			// The upload screen's answer arrives under REQUEST_CODE_FILE.
			intent.putExtra("operType", item.getItemId());
			intent.putExtra("objectId", objectId);
			intent.putExtra("uploadType", 1);
			intent.putExtra("appCode", "1300");
			this.startActivityForResult(intent, REQUEST_CODE_FILE);
			break;
		case 4:
			break;
		default:
			break;
		}
		return super.onContextItemSelected(item);
	}

	private ImageView fileIconImageView;

	private ImageView fileDeleteBtn;

	private TextView fileNameTv;

	private LinearLayout filesOutLL;

	/**
	 * 有附件时加载附件布局进根布局
	 */
	private void loadAttach(FileInfo fileInfo) {
		try {
			// 如果filesLayout中有子布局，加载一个分割线View
			if (filesLayout.getChildCount() > 0) {
				// Every row after the first gets a divider placed before it, so the children
				// alternate row, divider, row. removeAttach depends on this layout.
				View view = new View(MeetingApplyActivity.this);
				view.setBackgroundColor(getResources().getColor(
						R.color.listviewseperate));
				LP_FW_1_H.setMargins(0, 10, 0, 10);
				view.setTag(pos++ + "");
				filesLayout.addView(view, LP_FW_1_H);
			}

			LinearLayout fileContent = (LinearLayout) LayoutInflater.from(
					activity).inflate(R.layout.list_item_file_edit, null);
			fileIconImageView = (ImageView) fileContent
					.findViewById(R.id.iv_icon);
			// In edit mode the icon comes from the file name's extension: "report.pdf" gives
			// ".pdf", and a name with no dot gets the unknown-type icon. For new uploads the
			// fileType field is used.
			if (this.bIfEdit) {
				if (fileInfo.getFileName().lastIndexOf(".") < 0) {
					fileIconImageView
							.setBackgroundResource(R.drawable.common_file_type_unknow__icon);
				} else
					fileIconImageView.setBackgroundResource(AndroidHelper
							.getTypePic(fileInfo.getFileName().substring(
									fileInfo.getFileName().lastIndexOf("."))));
			} else {
				fileIconImageView.setBackgroundResource(AndroidHelper
						.getTypePic(fileInfo.getFileType()));
			}
			fileNameTv = (TextView) fileContent.findViewById(R.id.tv_title);
			fileDeleteBtn = (ImageView) fileContent
					.findViewById(R.id.iv_delete);
			// The label is name followed by size in brackets. It is passed through Html.fromHtml,
			// so any markup in the name is rendered rather than shown literally.
			final String html = fileInfo.getFileName() + "("
					+ fileInfo.getFileSize() + ")";
			fileNameTv.setText(Html.fromHtml(html));
			// The delete button carries its FileInfo. confirmDelete and removeAttach read it back
			// from the tag.
			fileDeleteBtn.setTag(fileInfo);
			fileDeleteBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					confirmDelete(v);
				}

			});
			fileContent.setTag(pos++ + "");
			filesLayout.addView(fileContent, LP_FW);
			filesLayout.setVisibility(View.VISIBLE);
			filesOutLL.setVisibility(View.VISIBLE);
			// Scrolls using filesLayout's raw screen position. This is unlike scrollTo, which
			// converts to content coordinates.
			location = new int[2];
			filesLayout.getLocationOnScreen(location);
			scrollView.scrollTo(location[0], location[1]);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 确定是否要删除附件
	 */
	private void confirmDelete(final View v) {
		// The FileInfo comes from the delete button's tag, set in loadAttach.
		final FileInfo fileInfo = (FileInfo) v.getTag();
		final AlertDialog dialog = new AlertDialog(this);
		dialog.setTitle("提示").setIcon(R.drawable.common_tips)
				.setMsg("您确定要删除该文件(" + fileInfo.getFileName().toString() + ")吗？")
				.setLeftBtnText("确定").setRightBtnText("取消")
				.setLeftBtnListener(new View.OnClickListener() {
					public void onClick(View view) {
						// The server delete runs with the file id. The row is removed from the
						// form only when the response reports success 0. Any other response shows
						// its message, and an error shows a generic failure.
						new DeleteAttachTask() {
							@Override
							protected void onPostExecute(Exception error) {
								try {
									if (error != null) {
										showToast(activity, "删除附件失败!", Constants.TOAST_TYPE.INFO, 1);
									} else if (resInfo != null
											&& resInfo.getSuccess() == 0) {
										removeAttach(fileInfo, v);
										showToast(activity, "删除附件成功!",
												Constants.TOAST_TYPE.INFO, 1);
									} else {
										showToast(activity, resInfo.getMsg(),
												Constants.TOAST_TYPE.INFO, 1);

									}
								} catch (Exception e) {
									e.printStackTrace();
									showToast(activity, "删除附件失败!", Constants.TOAST_TYPE.INFO, 1);
								}
							}
						}.execute(fileInfo.getFileId());
						// The dialog closes as soon as the task starts. The result arrives later
						// as a toast.
						dialog.dismiss();
					}
				}).setRightBtnListener(new View.OnClickListener() {
					public void onClick(View view) {
						dialog.dismiss();
					}
				});
	}

	private void removeAttach(FileInfo fileInfo, View v) {
		try {

			if (filesLayout.getChildCount() > 1) {
				// 移除selectedContainer中对应的view（先移除分割线View，再移除选择Layout）
				int index = filesLayout.indexOfChild((View) v.getParent());
				// Removes the divider next to the row being deleted. For children [row0, div,
				// row1], deleting row1 (index 2) removes index 1, and deleting row0 (index 0) also
				// removes index 1. No divider exists when only one row is left.
				filesLayout.removeView(filesLayout.getChildAt(index > 0 ? index - 1
						: 1));

				// selectedContainer中子view的总个数-1
				pos--;
			}
			if (fileList != null && fileList.size() > 0) {
				fileList.remove(fileInfo);
			}
			// Once no attachment is left, objectId is reset so the next upload starts a new
			// object, and the attachment area is hidden.
			if (fileList != null && fileList.size() == 0) {
				objectId = "";// 清除
				filesLayout.setVisibility(View.GONE);
				filesOutLL.setVisibility(View.GONE);
			}
			// The delete button's direct parent must be the row added to filesLayout, or the wrong
			// view is removed. pos drops once for the row and once more if a divider was removed.
			filesLayout.removeView((View) v.getParent());
			// selectedContainer中子view的总个数-1
			pos--;
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {

		case REQUEST_CODE_JOIN_USER: // 参会人
			// On a confirmed pick, the local attendee maps are emptied and rebuilt from Cache by
			// InitSelPerson. A cancelled pick keeps the previous attendees.
			if (RESULT_OK == resultCode) {
				this.conUnitSel.clear();
				this.conPerSel.clear();
				new InitSelPerson().execute("join");
			}
			break;
		case REQUEST_CODE_HOST_USER: // 主持人
			if (RESULT_OK == resultCode) {

				/* 设置收信人 */
				this.conUnitHostSel.clear();
				this.conPerHostSel.clear();
				// Clearing registrant makes InitSelPerson show the newly picked hostNames instead
				// of the old typed text. The recorder case below does the same with record.
				registrant = "";
				new InitSelPerson().execute("host");
			}
			break;
		case REQUEST_CODE_RECORD_USER: // 记录人
			if (RESULT_OK == resultCode) {
				/* 设置收信人 */
				this.conUnitRecordSel.clear();
				this.conPerRecordSel.clear();
				record = "";
				new InitSelPerson().execute("record");
			}
			break;
		case REQUEST_CODE_FILE:
			if (RESULT_OK == resultCode) {
				// The upload screen returns the objectId it used, which may be new, together with
				// the uploaded file. The file is added to fileList and shown as a row.
				objectId = data.getStringExtra("objectId");
				FileInfo fileInfo = (FileInfo) data
						.getSerializableExtra("fileInfo");
				fileList.add(fileInfo);
				loadAttach(fileInfo);
			}
			break;

		case 2349: // 会议申请-选项
			if (resultCode == RESULT_OK) {
				messageString = data.getStringExtra("opt");
				if (messageString.equals("00Y")) {
					messageEditText.setText("是");
					messageString = "00Y";
				} else if (messageString.equals("00N")) {
					messageEditText.setText("否");
					messageString = "00N";
				}
				scrollTo(messageEditText);
			} else if (resultCode == RESULT_CANCELED) {
				scrollTo(messageEditText);
			}
			break;

		}
	}

	/**
	 * 默认显示申请人，以及相同人员
	 */
	private String setSurface(int type, StringBuffer ids, StringBuffer users) {
		String tip = "";
		// For each contact inside each selected unit, getUserIdAndNameByDeptId is called with the
		// unit key and the contact's department code. This happens before any role-specific
		// handling.
		if (!Cache.conUnitSel.isEmpty()) {
			for (Map.Entry<String, LinkedHashMap<String, Contact>> unitSel : Cache.conUnitSel
					.entrySet()) {
				String key = unitSel.getKey();// 获得单位id
				LinkedHashMap<String, Contact> conMap = unitSel.getValue();
				for (Map.Entry<String, Contact> conActInfo : conMap
						.entrySet()) {
					// 根据部分id 获取相应用户的信息
					Contact con = conActInfo.getValue();
					getUserIdAndNameByDeptId(key, con.getDeptCode());
				}
			}
		}
		// 主持人、记录人只能选择一个
		if (type == 2 || type == 3) {
			// Counts every picked person across all units in Cache. A host or recorder allows at
			// most one, and returning a non-empty message stops InitSelPerson from updating the
			// field.
			int totalUser = 0;
			for (Map.Entry<String, LinkedHashMap<String, Contact>> perSel : Cache.conPersonSel
					.entrySet()) {
				totalUser += perSel.getValue().size();
			}
			if (totalUser > 1 && type == 2) {
				return "只能选择一个主持人";
			} else if (totalUser > 1 && type == 3) {
				return "只能选择一个记录人";
			} else if (!TextUtils.isEmpty(registrant) && totalUser == 1
					&& !TextUtils.isEmpty(hostNames)
					&& !registrant.equals(hostNames)) {
				// One person was picked, but the field holds a typed name that differs from the
				// previously picked one. This is treated as a second person and refused.
				return "只能选择一个主持人";
			} else if (!TextUtils.isEmpty(record) && totalUser == 1
					&& !TextUtils.isEmpty(recordNames)
					&& !record.equals(recordNames)) {
				return "只能选择一个记录人";
			}
		}
		switch (type) {
		case 1:
			// Cache is passed first here, which reverses the order used when the picker opened.
			// The attendee strings are then built from conPerSel.
			copyMapData(Cache.conUnitSel, conUnitSel, true);
			copyMapData(Cache.conPersonSel, conPerSel, true);
			if (!conPerSel.isEmpty()) {
				for (Map.Entry<String, LinkedHashMap<String, Contact>> perSel : conPerSel
						.entrySet()) {
					String key = perSel.getKey();
					// 获取map
					LinkedHashMap<String, Contact> perMap = perSel.getValue();

					// 遍历单位，获取联系人信息
					for (Map.Entry<String, Contact> entry : perMap
							.entrySet()) {
						// Contacts under the user's own org id are added plainly. Contacts under
						// another unit key get "ACCOUNTUSER_" before the id and the unit name in
						// 【】 before the display name.
						if (key.equals(Cache.ORG_ID)) { // 若为个人
							users.append(entry.getValue().getDeptId())
									.append(",");
							ids.append(entry.getValue().getDeptName())
									.append(",");
						} else { // 若为单位
							users.append("ACCOUNTUSER_").append(
									entry.getValue().getDeptId()).append(",");
							ids.append("【" + getOrgNameByDeptId(key) + "】").append(
									entry.getValue().getDeptName()).append(",");
						}
					}
				}
			}
			// conPerSel不为空退出循环时将用户ID赋值为Names及NameIds
			if (!conPerSel.isEmpty()) {
				// Each entry was appended with a trailing comma, so the text after the last comma
				// is cut. For example, "Li,Wang," becomes "Li,Wang". With no picks, both strings
				// are reset to "".
				names = ids.toString();
				nameIds = users.toString();

				// 删除多添加的,
				names = names.substring(0, names.lastIndexOf(","));
				nameIds = nameIds.substring(0, nameIds.lastIndexOf(","));
			} else {
				names = "";
				nameIds = "";
			}
			break;
		case 2:
			copyMapData(Cache.conUnitSel, conUnitHostSel, true);
			copyMapData(Cache.conPersonSel, conPerHostSel, true);
			if (!conPerHostSel.isEmpty()) {
				for (Map.Entry<String, LinkedHashMap<String, Contact>> perSel : conPerHostSel
						.entrySet()) {
					String key = perSel.getKey();
					// 获取map
					LinkedHashMap<String, Contact> perMap = perSel.getValue();

					// 遍历单位，获取联系人信息
					for (Map.Entry<String, Contact> entry : perMap
							.entrySet()) {
						users.append(entry.getValue().getDeptId()).append(",");
						ids.append(entry.getValue().getDeptName()).append(",");
					}
				}
			}

			if (!conPerHostSel.isEmpty()) {
				hostNames = ids.toString(); // 主持人名称
				hostNameIds = users.toString();// 联系人ID

				// 删除多添加的,
				hostNames = hostNames.substring(0, hostNames.lastIndexOf(","));
				hostNameIds = hostNameIds.substring(0,
						hostNameIds.lastIndexOf(",")); // ID
			} else {
				hostNames = "";
				hostNameIds = "";
			}
			break;
		case 3:
			copyMapData(Cache.conUnitSel, conUnitRecordSel, true);
			copyMapData(Cache.conPersonSel, conPerRecordSel, true);
			if (!conPerRecordSel.isEmpty()) {
				for (Map.Entry<String, LinkedHashMap<String, Contact>> perSel : this.conPerRecordSel
						.entrySet()) {
					String key = perSel.getKey();
					// 获取map
					LinkedHashMap<String, Contact> perMap = perSel.getValue();

					// 遍历单位，获取联系人信息
					for (Map.Entry<String, Contact> entry : perMap
							.entrySet()) {
						users.append(entry.getValue().getDeptId()).append(",");
						ids.append(entry.getValue().getDeptName()).append(",");
					}
				}
			}

			if (!conPerRecordSel.isEmpty()) {
				recordNames = ids.toString();
				recordNameIds = users.toString();// 联系人ID

				// 删除多添加的,
				recordNames = recordNames.substring(0,
						recordNames.lastIndexOf(",")); // 名称
				recordNameIds = recordNameIds.substring(0,
						recordNameIds.lastIndexOf(",")); // ID
			} else {
				recordNames = "";
				recordNameIds = "";
			}
			break;
		}

		return tip;
	}

	/**
	 * Returns false when theme and content are both blank, and the caller then finishes at once.
	 * Otherwise it shows a confirm dialog and returns true. Leaving is then handled by the
	 * dialog's button.
	 */
	private Boolean back() {
		if (meetingThemeView.getText().toString().trim().equals("")
				&& meetinContentView.getText().toString().trim().equals(""))
		{
			// A new empty map replaces Cache.conUnitSel here. The caller then clears
			// Cache.conUnitSel and Cache.conPersonSel as well.
			Cache.conUnitSel = new HashMap<String, LinkedHashMap<String, Contact>>(); // 设置缓存为空
			return false;
		}

		final AlertDialog dialog = new AlertDialog(this);
		dialog.setTitle("提示").setIcon(R.drawable.common_tips)
				.setMsg("离开后您填写的数据将会丢弃，您确定要离开吗?").setLeftBtnText("离开")
				.setRightBtnText("取消").setLeftBtnListener(new View.OnClickListener() {
					public void onClick(View view) {
						dialog.dismiss();
						Cache.conUnitSel.clear();
						Cache.conPersonSel.clear();
						finish();
					}
				}).setRightBtnListener(new View.OnClickListener() {
					public void onClick(View view) {
						dialog.dismiss();
					}
				});
		// True only means a dialog is showing. Whether the user leaves is decided by the dialog's
		// left button.
		return true;
	}

	/**
	 * 根据选中的联系人设置参会人、主持人或记录人
	 */
	private class InitSelPerson extends AsyncTask<String, Integer, Boolean> {
		/**
		 * Set from the first parameter: "join" gives 1, "host" gives 2, "record" gives 3. Any
		 * other value leaves 0, and setSurface then builds nothing.
		 */
		private int type;
		StringBuffer ids;// 人员名称
		StringBuffer users;// 人员Ids
		String res;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Fresh buffers for each run, so that setSurface's comma-joined output does not grow
			// across runs.
			ids = new StringBuffer();
			users = new StringBuffer();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			try {

				if (params[0].equals("join")) {
					type = 1;
				} else if (params[0].equals("host")) {
					type = 2;
				} else if (params[0].equals("record")) {
					type = 3;
				}

				// setSurface runs on the background thread and writes names, hostNames or
				// recordNames directly. A non-blank return is a user message, and onPostExecute
				// shows it as a toast instead of filling the field.
				res = setSurface(type, ids, users);
				if (StringUtil.isNotBlank(res)) {
					return false;
				} else {
					return true;
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (result) {
				switch (type) {
				case 1:
					meetingJionNamesView.setText(names);
					break;
				case 2:
					// The field shows the picked name unless the user typed a different one.
					// Because onActivityResult blanks registrant first, a fresh pick always shows
					// hostNames. The TextWatcher then keeps the ids, since the text matches.
					if (hostNames.equals(registrant)) {
						meetingHostView.setText(hostNames);
					} else if (!TextUtils.isEmpty(registrant)) {
						meetingHostView.setText(registrant);
					} else {
						meetingHostView.setText(hostNames);
					}
					break;
				case 3:
					if (recordNames.equals(record)) {
						meetingRecord.setText(recordNames);
					} else if (!TextUtils.isEmpty(record)) {
						meetingRecord.setText(record);
					} else {
						meetingRecord.setText(recordNames);
					}
					break;
				}
			} else {
				if (StringUtil.isNotBlank(res)) {
					showToast(activity, res, Constants.TOAST_TYPE.INFO, 1);
				}
			}
		}
	}

	/**
	 * 获取会议详情用于编辑
	 */
	private class MeetViewAsync extends
			AsyncTask<String, Integer, Boolean> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = CustomProgressDialog.show(activity, "",
					"正在获取会议详情,请稍候...");
		}

		@Override
		protected Boolean doInBackground(String... params) {
			try {

				// Loads the meeting by meetingId. Only a success code of 0 fills the form.
				resInfo = client.getMeetView(meetingId);
				if (resInfo != null && resInfo.getSuccess() == 0) {
					return true;
				} else {
					return false;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			try {
				super.onPostExecute(result);
				if (result) {
					meetingThemeView.setText(resInfo.getString("MEET_TITLE"));
					meetinContentView.setText(resInfo.getString("MEET_CONTENT"));
					meetingHostView.setText(resInfo.getString("MEET_PERSON"));// 会议主持人
					meetingRecord
							.setText(resInfo.getString("MEET_RECORDER"));
					applyRoomView.setText(resInfo.getString("M_ROOM_NAME"));

					meetingStartDateView.setText(resInfo.getString("MEET_DATE"));
					meetingJionNamesView.setText(resInfo
							.getString("MEET_USERS"));
					meetStartTime = resInfo.getString("MEET_START_TIME");
					meetEndTime = resInfo.getString("MEET_END_TIME");
					meetingStartTimeView.setText(meetStartTime);
					meetingEndTimeView.setText(meetEndTime);

					room = resInfo.getString("M_ROOM_CODE");
					// This relies on roomId already being loaded, which is why InitParasAsy starts
					// this task only after the room list succeeds.
					applyRoomSpinner.setSelection(Arrays.asList(roomId).indexOf(room));
					names = resInfo.getString("MEET_USERS"); // 会议用户名称
					nameIds = resInfo.getString("MEET_USERIDS"); // 会议用户id
					objectId = resInfo.getString("OBJECT_ID");

					// 如果附件存在加载附件
					List<Map<String, String>> fileDetailList = resInfo
							.getList("MEET_FILE_LIST");
					// Each stored attachment is turned into a FileInfo and added to fileList.
					// loadAttach then shows it, with its icon taken from the title's extension
					// because bIfEdit is true here.
					if (fileDetailList != null && fileDetailList.size() > 0) {
						for (int i = 0; i < fileDetailList.size(); i++) {
							FileInfo fileInfo = new FileInfo();
							fileInfo.setFileId(fileDetailList.get(i).get(
									"MEET_FILE_ID"));
							fileInfo.setFileName(fileDetailList.get(i).get(
									"MEET_FILE_TITLE"));
							fileInfo.setFileType(fileDetailList.get(i).get(
									"MEET_FILE_TYPE"));
							fileInfo.setFileSize(fileDetailList.get(i).get(
									"MEET_FILE_SIZE"));
							fileInfo.setaUrl(fileDetailList.get(i).get(
									"MEET_FILE_URL"));
							fileList.add(fileInfo);
							loadAttach(fileInfo);
						}
					}
					// 主持人
					hostNameIds = resInfo.getString("HOSTER_ID") == null ? ""
							: resInfo.getString("HOSTER_ID");
					hostNames = resInfo.getString("MEET_PERSON");
					// The stored host is added as a single person under the user's own org id.
					// setSurface and the pickers then treat it like a picked contact, with
					// hostNames matching the field text.
					if (conPerHostSel.get(Cache.ORG_ID) == null) {
						Map<String, Contact> tempEntry = new LinkedHashMap<String, Contact>();
						tempEntry.put(
								hostNameIds,
								new Contact(1, Cache.ORG_ID, hostNameIds,
										"", hostNames, ""));
						conPerHostSel.put(Cache.ORG_ID,
								(LinkedHashMap<String, Contact>) tempEntry);
					} else {
						conPerHostSel.get(Cache.ORG_ID).put(
								hostNameIds,
								new Contact(1, Cache.ORG_ID, hostNameIds,
										"", hostNames, ""));
					}
					// 记录人
					recordId = resInfo.getString("RECORDER_ID") == null ? ""
							: resInfo.getString("RECORDER_ID");
					// Same seeding as for the host. The stored recorder id becomes recordNameIds,
					// so resubmitting without changes keeps it.
					recordNames = resInfo.getString("MEET_RECORDER"); // 会议记录员
					recordNameIds = recordId;
					if (conPerRecordSel.get(Cache.ORG_ID) == null) {
						Map<String, Contact> tempEntry = new LinkedHashMap<String, Contact>();
						tempEntry.put(
								recordId,
								new Contact(1, Cache.ORG_ID, recordId,
										"", recordNames, ""));
						conPerRecordSel.put(Cache.ORG_ID,
								(LinkedHashMap<String, Contact>) tempEntry);
					}
					
					
					
					// Maps the stored state to the two boxes: "10" is SMS only, "01" is message
					// only, "00" is neither, and any other non-empty value checks both. The
					// setChecked calls fire the listeners, which overwrite isSmsSend and
					// isMessageSendString when a box changes.
					isSmsSend = resInfo.getString("REMIND_STATE") == null ? "": resInfo.getString("REMIND_STATE");
					if(isSmsSend.equals("10")){
						smsCheckBox.setChecked(true);
						messageCheckBox.setChecked(false);
					}else if(isSmsSend.equals("01")){
						smsCheckBox.setChecked(false);
						messageCheckBox.setChecked(true);
					}else if(isSmsSend.equals("00")){
						smsCheckBox.setChecked(false);
						messageCheckBox.setChecked(false);
					}else{
						smsCheckBox.setChecked(true);
						messageCheckBox.setChecked(true);
					}
					
					
					
					// 短信提醒
					if (isSmsSend.equals("")) {
						// An empty or missing state falls into the "both" branch above, so it is
						// reset to neither here.
						smsCheckBox.setChecked(false);
						messageCheckBox.setChecked(false);
					}

					// Each reminder-time box is checked when its code appears anywhere in the
					// stored string. For example, "10,30" checks the first and third boxes.
					smsCheck = resInfo.getString("REMIND_TIME") == null ? ""
							: resInfo.getString("REMIND_TIME");
					if (smsCheck.contains("10")) {
						smsCheckBoxOne.setChecked(true);
					} else {
						smsCheckBoxOne.setChecked(false);
					}

					if (smsCheck.contains("20")) {
						smsCheckBoxTwo.setChecked(true);
					} else {
						smsCheckBoxTwo.setChecked(false);
					}

					if (smsCheck.contains("30")) {
						smsCheckBoxThree.setChecked(true);
					} else {
						smsCheckBoxThree.setChecked(false);
					}

					// 判断是否为空
					if (smsCheck.equals("")) {
						smsCheckBoxOne.setChecked(false);
						smsCheckBoxTwo.setChecked(false);
						smsCheckBoxThree.setChecked(false);
					}

				} else {
					// The server's message is preferred. The default text is used only when msg is
					// still blank from earlier.
					if (resInfo != null && StringUtil.isNotBlank(resInfo.getMsg())) {
						msg = resInfo.getMsg();
					} else if (StringHelper.isBlank(msg)) {
						msg = "获取会议详情失败!";
					}
					showToast(activity, msg, Constants.TOAST_TYPE.INFO, 1);
				}
			} catch (Exception e) {
				e.printStackTrace();
				showToast(activity, "获取会议详情失败!", Constants.TOAST_TYPE.INFO, 1);
			} finally {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
			}
		}
	}

	/**
	 * 获取会议室列表
	 */
	private class InitParasAsy extends
			AsyncTask<String, Integer, Boolean> {
		@Override
		protected void onPreExecute() {
			progressDialog = CustomProgressDialog.show(MeetingApplyActivity.this, "",
					"正在获取会议室信息,请稍候...");
		}

		@Override
		protected Boolean doInBackground(String... params) {
			try {
				resInfo = client.getRoomList();
				if (resInfo != null && resInfo.getSuccess() == 0) {
					return true;
				} else {
					return false;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			try {
				super.onPostExecute(result);
				if (result) {
					List<Map<String, String>> roomListData = resInfo
							.getList("ROOM_LIST");

					// 赋值会议室
					if (roomListData != null && roomListData.size() > 0) {
						// Two parallel arrays: the spinner position indexes both. An empty or
						// missing list leaves them null, and the room taps then do nothing.
						roomId = new String[roomListData.size()];
						roomName = new String[roomListData.size()];
						for (int i = 0; i < roomListData.size(); i++) {
							String id = roomListData.get(i).get("M_ROOM_ID");
							String name = roomListData.get(i).get(
									"M_ROOM_NAME");
							roomId[i] = id;
							roomName[i] = name;

						}

						// Only the room names are shown. The chosen position is turned back into
						// an id through roomId.
						ArrayAdapter<String> adapter = new ArrayAdapter<String>(
								activity,
								android.R.layout.simple_spinner_item, roomName) {

						};
						adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
						applyRoomSpinner.setAdapter(adapter);
						applyRoomSpinner
								.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

									@Override
									public void onItemSelected(
											AdapterView<?> parent, View v,
											int pos, long id) {
										// The selection sets both the submitted room id and the
										// text shown in the form.
										room = roomId[pos];
										applyRoomView.setText(roomName[pos]);
									}

									@Override
									public void onNothingSelected(
											AdapterView<?> parent) {
										// With nothing selected, the first room is used.
										room = roomId[0];
										applyRoomView.setText(roomName[0]);
									}
								});
					}

				} else {
					if (resInfo != null && StringUtil.isNotBlank(resInfo.getMsg())) {
						msg = resInfo.getMsg();
					} else if (StringHelper.isBlank(msg)) {
						msg = "获取会议室出错!";
					}
					showToast(activity, msg, Constants.TOAST_TYPE.INFO, 1);					
				}

			} catch (Exception e) {
				e.printStackTrace();
				showToast(activity, "获取会议室出错!", Constants.TOAST_TYPE.INFO, 1);
				// Any error while filling rooms closes the screen. bIfEdit is cleared first so the
				// finally block below does not start the detail load.
				MeetingApplyActivity.this.bIfEdit = false;
				MeetingApplyActivity.this.activity.finish();
			} finally {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				// 根据是否需要编辑状态，切换为编辑状态
				if (result && resInfo != null && resInfo.getSuccess() == 0
						&& bIfEdit) {
					// The edit load is chained here, after a successful room load, so roomId
					// exists when MeetViewAsync selects the stored room.
					new MeetViewAsync().execute("");
				}
			}
		}

	}

	/**
	 * 提交到服务器申请会议
	 */
	private class submitAsy extends
			AsyncTask<String, Integer, Boolean> {
		@Override
		protected void onPreExecute() {
			progressDialog = CustomProgressDialog.show(MeetingApplyActivity.this, "",
					"正在申请会议，请稍候...");
		}

		@Override
		protected Boolean doInBackground(String... params) {
			try {

				// 短信、消息提醒状态合并
				String remindState = isSmsSend;
				// Merges the two switches into one two-digit state: SMS on and message on give
				// "11", and SMS off and message off give "00". "11" and "01" are accepted as well
				// as "10" and "00", because the edit load can put raw stored codes into isSmsSend.
				if ((isSmsSend.equals("10") || isSmsSend.equals("11"))
						&& isMessageSendString.equals("01")) {
					remindState = "11";
				} else if ((isSmsSend.equals("00") || isSmsSend.equals("01"))
						&& isMessageSendString.equals("00")) {
					remindState = "00";
				} else if ((isSmsSend.equals("00") || isSmsSend.equals("01"))
						&& isMessageSendString.equals("01")) {
					remindState = "01";
				} else if ((isSmsSend.equals("10") || isSmsSend.equals("11"))
						&& isMessageSendString.equals("00")) {
					remindState = "10";
				}

			
				// 提醒时间处理
				String smsString = "";
				// Joins the non-empty reminder codes with commas and drops the final comma. For
				// example, {"10","","30"} gives "10,30", and three empty slots give "".
				for (int i = 0; i < messageSend.length; i++) {
					if (!TextUtils.isEmpty(messageSend[i])) {
						smsString = smsString + messageSend[i] + ",";
					} else {
						continue;
					}
				}
				if (!TextUtils.isEmpty(smsString)) {
					smsString = smsString.substring(0,
							smsString.length() - 1);
				}

				// Times are sent with seconds added, so "09:30" becomes "09:30:00". The
				// empty-string arguments are sent as they are.
				resInfo = client.meetEdit(meetingId, theme, content,
						registrant, record, room, "", meetStartDate, "",
						meetStartTime + ":00", meetEndTime + ":00",
						nameIds, names, "", objectId, messageString,hostNameIds,recordNameIds,remindState,smsString);
						
				if (resInfo != null && resInfo.getSuccess() == 0)
					return true;
				else {
					return false;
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
					showToast(activity, "申请会议成功!", Constants.TOAST_TYPE.INFO, 1);
					Cache.conUnitSel.clear();
					Cache.conPersonSel.clear();
					intent = new Intent();
					// The response's NUM and MEET_DATE are returned to the caller, with isTaday
					// reset to -1. Integer.parseInt throws on a missing or non-numeric NUM, and
					// the catch below then reports failure even though the server accepted the
					// meeting.
					MeetingApplyActivity.this.isWeek = Integer
							.parseInt(resInfo.getString("NUM"));
					MeetingApplyActivity.this.isDate = resInfo
							.getString("MEET_DATE");
					MeetingApplyActivity.this.isTaday = -1;

					intent.putExtra("isWeek", isWeek);
					intent.putExtra("isDate", isDate);
					intent.putExtra("isTaday", isTaday);
					intent.putExtra("ifSearch", bIfSearch);
					intent.putExtra("search", search == null ? "" : search);
					MeetingApplyActivity.this.setResult(RESULT_OK, intent);
					if (bIfEdit) {
						// Only meetings dated today change the count for "1300". For an edit, the
						// value passed is 0 if the current user's SID is among the attendee ids
						// and -1 otherwise. For a new meeting it is 1 or 0.
						if (TimeHelper.compareToDate(meetStartDate,
								TimeHelper.getCurrentDate(), "yyyy-MM-dd") == 0) {
							if (Arrays.asList(nameIds.split(",")).contains(Cache.SID)) {
								refreshUnread("1300", 0);
							} else {
								refreshUnread("1300", -1);
							}
						}
					} else {
						if (TimeHelper.compareToDate(meetStartDate,
								TimeHelper.getCurrentDate(), "yyyy-MM-dd") == 0) {
							if (Arrays.asList(nameIds.split(",")).contains(Cache.SID)) {
								refreshUnread("1300", 1);
							} else {
								refreshUnread("1300", 0);
							}
						}
					}
					// A refresh broadcast goes out before the screen closes, so that receivers can
					// reload.
					MeetingApplyActivity.this
							.sendBroadcast(new Intent(
									"com.bribetor.nma.action.NOTIFY_REFRESH"));
					MeetingApplyActivity.this.activity.finish();
				} else {
					// Failure handling is the same as in the other tasks: the server message if
					// present, otherwise a default text, shown as a toast.
					if (resInfo != null && StringUtil.isNotBlank(resInfo.getMsg())) {
						msg = resInfo.getMsg();
					} else if (StringHelper.isBlank(msg)) {
						msg = "申请会议失败!";
					}
					showToast(activity, msg, Constants.TOAST_TYPE.INFO, 1);
				}
			} catch (Exception e) {
				e.printStackTrace();
				showToast(activity, "申请会议失败!", Constants.TOAST_TYPE.INFO, 1);
			} finally {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
			}
		}
	}
}
