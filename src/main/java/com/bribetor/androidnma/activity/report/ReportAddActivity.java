/*
 * Lets a user create a new work report or edit an existing one, then submit it or keep it as a
 * draft through ReportClient. onCreate reads the intent extras and init wires the views; the type
 * spinner drives setTypeStringByReportType, which turns the period input into a date picker
 * (daily), a period spinner filled from ReportClient lists (weekly to yearly) or start and end
 * date pickers (other). Checkers and copy recipients are picked in ConDeptSelActivity, which hands
 * its choice back through the shared Cache selection maps, and InitSelPerson turns those maps into
 * comma-separated ids and names. Attachments come back from FileUploadActivity and detail entries
 * from ReportAddDetailActivity, all arriving in onActivityResult keyed by request code. saveReport
 * validates the form, derives the period bounds and runs WorkplanSaveAsync, while ReportEditAsync
 * fills the form first whenever a reportId is present.
 */
package com.bribetor.androidnma.activity.report;

import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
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
import android.widget.CompoundButton.OnCheckedChangeListener;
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
import com.bribetor.androidnma.client.ReportClient;
import com.bribetor.androidnma.domain.Contact;
import com.bribetor.androidnma.domain.FileInfo;
import com.bribetor.androidnma.domain.SubReport;
import com.bribetor.components.AlertDialog;
import com.bribetor.components.CustomProgressDialog;
import com.bribetor.components.crouton.Style;
import com.bribetor.util.AndroidHelper;
import com.bribetor.util.Cache;
import com.bribetor.util.Constants;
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
import java.util.Map.Entry;

import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

/**
 * 汇报新建
 * 
 */
public class ReportAddActivity extends BaseActivity {

	private LayoutInflater inflater;
	private Spinner reportTypeSpinner, reportDisplaySpinner;

	private EditText reportType, reportTitle, pyUser, pyCopyUser,
			reportContent, reportStartTime, reportEndTime;
	private TextView reportDisplay;
	private ImageButton typeImageButton, displaytimeImageButton, checkerImageButton,
			copyerImageButton, starttimeImageButton, endtimeImageButton;
	private Button reportAddSave, reportAddDrafts;
	private ImageView reportAddSubAdd;
	private TextView reportAddAttach;
	private ScrollView scrollView;
	private LinearLayout mAttacheLL;
	private LinearLayout reportDisplayInfo, reportSatrtTimeInfo, reportEndTimeInfo,
			reportAddSub, filesLayout;

	/**
	 * The array index doubles as the type code kept in strReportType, so position 0 is code "0"
	 * and position 5 is code "5"; the type spinner uses the same order, which
	 * setTypeStringByReportType relies on when it calls setSelection with the code's number.
	 */
	private String[] reportTypeArr = { "日汇报", "周汇报", "月汇报", "季汇报", "年汇报", "其他汇报" };
	/**
	 * strReportType holds the current type code "0" to "5" as a string. smsSend and isMessageSend
	 * are "1" or "0" flags sent with the report; they start at "1" and follow the two checkboxes
	 * afterwards.
	 */
	private String strReportType, orignalType, subType, reportDetailListVal,
			smsSend = "1", isMessageSend = "1";

	/**
	 * Snapshots of the form taken by saveReport, and partly by cancleReport, just before they
	 * check it; WorkplanSaveAsync reads them on its worker thread, so they must be filled before
	 * it is executed.
	 */
	private String reportTitleVal, reportContentVal, timeValue, pyUserVal,
			pyCopyUserVal, startTime, endTime;

	/**
	 * timeValueDef is the default period text last put on screen, compared in cancleReport to spot
	 * an untouched form. reportDisplay_val carries the loaded DISPLAY_TIME into
	 * setTypeStringByReportType and is emptied after one use. loadedStartTime and loadedEndTime
	 * keep the loaded bounds for the other type.
	 */
	private String timeValueDef, reportDisplay_val, loadedStartTime, loadedEndTime;
	private String msg;
	private CheckBox smsCheckBox, messageCheckBox;

	private Map<String, Contact> checkerSel = new HashMap<String, Contact>();
	/**
	 * Checker selection grouped by organisation or unit id, then by contact id; InitSelPerson
	 * walks checkerPerSel to build checkerIds and checkerNames, and ReportEditAsync seeds it from
	 * the loaded report.
	 */
	private Map<String, LinkedHashMap<String, Contact>> checkerUnitSel = new HashMap<String, LinkedHashMap<String, Contact>>();
	private Map<String, LinkedHashMap<String, Contact>> checkerPerSel = new HashMap<String, LinkedHashMap<String, Contact>>();
	/**
	 * Comma-separated checker ids sent to the server; ids of contacts outside Cache.ORG_ID carry
	 * an "ACCOUNTUSER_" prefix added in InitSelPerson. saveReport also compares them against
	 * sharerIds.
	 */
	private String checkerIds = "";
	private String checkerNames;
	private Map<String, Contact> pyCopySel = new HashMap<String, Contact>();
	/**
	 * Copy recipient selection in the same shape as the checker maps, read by InitSelPerson when
	 * it runs with "pyCopy".
	 */
	private Map<String, LinkedHashMap<String, Contact>> copyUnitSel = new HashMap<String, LinkedHashMap<String, Contact>>();
	private Map<String, LinkedHashMap<String, Contact>> copyPerSel = new HashMap<String, LinkedHashMap<String, Contact>>();
	private String sharerIds = "";
	private String sharerNames;

	/**
	 * Counter raised once per detail row added; its value becomes the row layout's view id and the
	 * "llId" sent to the detail editor, and onActivityResult finds the row again through it.
	 */
	private int subReportId = 0;
	/**
	 * Detail entries currently on screen; an entry is taken out while it is being edited and put
	 * back when the editor returns.
	 */
	private List<SubReport> subReportList = new ArrayList<SubReport>();

	/**
	 * Request codes passed to startActivityForResult; onActivityResult switches on them, so each
	 * must differ from the others.
	 */
	private final int REQUEST_SUB_REPORT_EDIT = 2546341;
	private final int REQUEST_CHECKER = 2929329;
	private final int REQUEST_SUB_REPORT_ADD = 2465431;
	private final int REQUEST_PYCOPY = 2465423;
	private ReportClient reportClient = new ReportClient();
	/**
	 * Period list for the current type. Each map's first key is the label shown to the user, and
	 * saveReport reads that key's value as "start end" split at the first space; element 0
	 * supplies the default label and is left out of the spinner.
	 */
	private List<Map<String, String>> dataList = new ArrayList<Map<String, String>>();
	private String objectId = "";// 文件系统objectId 用于文件上传
	private final int REQUEST_CODE_FILE = 11111;
	private TextView fileNameTv;
	private ImageView fileDeleteBtn;
	private ImageView fileIconImageView;

	/**
	 * Running count used to tag children of filesLayout; every file row and every separator takes
	 * the next value, and removeAttach gives one back per removed child.
	 */
	private int pos = 0;
	/**
	 * Attachments currently shown; when it empties, removeAttach clears objectId and hides the
	 * attachment area.
	 */
	private List<FileInfo> fileList = new ArrayList<FileInfo>();
	private String reportId = "";
	private SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * "0" submits the report and "1" stores it as a draft; the top button sets "1" and the bottom
	 * save button sets "0" just before saveReport.
	 */
	private String saveState = "0";
	/**
	 * Paging state and collected rows for getNotWritePlan; each row map holds a "show" caption and
	 * the report "id".
	 */
	private String pageNo = "1";
	private String nextPageNo = "";
	private List<Map<String, String>> list = new ArrayList<Map<String, String>>();
	private TextView notWriteTextView;
	private final int REQUEST_NOT_WRITE = 328473;
	/**
	 * Becomes true once a report is picked from the not-written list, after which ReportEditAsync
	 * disables the type, period and checker controls.
	 */
	private boolean bIfNotWrite = false;
	/**
	 * While false, choices in the type spinner still update the type text and code but skip
	 * setTypeStringByReportType; ReportEditAsync holds it false while it fills the form and sets
	 * it back to true at the end.
	 */
	private boolean bIfSwitch = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title feature has to be requested before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.report_add);
		// Keeps the soft keyboard closed when the screen opens.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		activity = this;
		// 获得参数
		reportId = getIntent().getStringExtra("reportId");
		// A missing "reportType" extra falls back to "0", the daily type.
		strReportType = getIntent().getStringExtra("reportType") == null ? "0": getIntent().getStringExtra("reportType");
		subType = getIntent().getStringExtra("subType");
		orignalType = getIntent().getStringExtra("orignalType");
		// Because of the fallback above this only fires for an extra that is present but blank;
		// finish() does not end this method, so the top bar and init() still run before the screen
		// closes.
		if (StringHelper.isBlank(strReportType)) { // 异常判断
			showToast(activity, "参数传递错误！", Constants.TOAST_TYPE.ALERT, 0);
			finish();
		}
		// A non-blank reportId puts the screen in edit mode; init() then starts ReportEditAsync
		// for it.
		if (StringHelper.isNotBlank(reportId)) {
			initCommonTopBar("编辑汇报");
		} else {
			initCommonTopBar("新建汇报");
		}
		init();
	}

	private void init() {
		// Kept for addSubReportUI, which inflates one row per detail entry.
		inflater = LayoutInflater.from(activity);
		reportType = (EditText) findViewById(R.id.report_type);
		typeImageButton = (ImageButton) findViewById(R.id.report_add_type_img);
		reportDisplay = (TextView) findViewById(R.id.report_display_time);
		reportDisplayInfo = (LinearLayout) findViewById(R.id.report_display_info);
		displaytimeImageButton = (ImageButton) findViewById(R.id.report_add_display_time_img);
		reportTitle = (EditText) findViewById(R.id.report_title);
		pyUser = (EditText) findViewById(R.id.py_user);
		pyCopyUser = (EditText) findViewById(R.id.py_copy_user);
		checkerImageButton = (ImageButton) findViewById(R.id.report_add_checker_img);
		copyerImageButton = (ImageButton) findViewById(R.id.report_add_copyer_img);
		reportContent = (EditText) findViewById(R.id.report_content);

		reportTypeSpinner = (Spinner) findViewById(R.id.report_type_spinner);
		reportDisplaySpinner = (Spinner) findViewById(R.id.report_display_spinner);

		reportStartTime = (EditText) findViewById(R.id.report_start_time);
		starttimeImageButton = (ImageButton) findViewById(R.id.report_add_starttime_img);
		reportEndTime = (EditText) findViewById(R.id.report_end_time);
		endtimeImageButton = (ImageButton) findViewById(R.id.report_add_endtime_img);

		reportSatrtTimeInfo = (LinearLayout) findViewById(R.id.report_start_time_info);

		scrollView = (ScrollView) findViewById(R.id.report_add_scrollView);

		reportEndTimeInfo = (LinearLayout) findViewById(R.id.report_end_time_info);
		
		
		filesLayout = (LinearLayout) findViewById(R.id.report_file_list);
		mAttacheLL = (LinearLayout) findViewById(R.id.attach_ll);
		// Long-pressing filesLayout opens the attachment menu built in onCreateContextMenu; the
		// attach label triggers the same menu through performLongClick.
		registerForContextMenu(filesLayout);
		
		reportAddAttach = (TextView) findViewById(R.id.report_add_attach);

		reportAddSave = (Button) findViewById(R.id.report_add_save);
		commonTopOptBtn.setBackgroundResource(R.drawable.r_p_save_normal);
		// Saving as a draft starts on ACTION_DOWN rather than on a click, swapping in the pressed
		// background at the same time; returning false leaves the event to the view's own
		// handling, and ACTION_UP restores the normal background.
		commonTopOptBtn.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					commonTopOptBtn
							.setBackgroundResource(R.drawable.mail_top_right_save_pressed);
					saveState = "1";
					saveReport();
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					v.setBackgroundResource(R.drawable.r_p_save_normal);
				}
				return false;
			}
		});
		messageCheckBox = (CheckBox) findViewById(R.id.report_add_send_message);
		// Checked maps to "1" and unchecked to "0"; ReportEditAsync sets the box from the loaded
		// MSG_FLAG, which runs this listener again.
		messageCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					isMessageSend = "1";
				} else {
					isMessageSend = "0";
				}

			}
		});

		smsCheckBox = (CheckBox) findViewById(R.id.report_sms);
		// Same mapping for the SMS flag, loaded from SMS_FLAG when editing.
		smsCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					smsSend = "1";
				} else {
					smsSend = "0";
				}

			}
		});
		// 退出汇报新建
		commonTopBackBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
					// The top bar's back button goes through the same leave check as the hardware
					// back key.
					cancleReport();

			}
		});

		// 保存汇报
		reportAddSave.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The bottom button submits, so saveState is set to "0" before the checks run.
				saveState = "0";
				saveReport();
			}
		});

		pyUser.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The current checker ids are passed to addUserToCacheByUserId before the selector
				// opens; the selector's answer comes back through Cache.conUnitSel and
				// Cache.conPersonSel under REQUEST_CHECKER.
				addUserToCacheByUserId(checkerIds);
				intent = new Intent(activity, ConDeptSelActivity.class);
				// Multi-unit choice is allowed only when Cache.MENU_LIST holds an entry whose
				// "type" is "1900" and whose "unit" is "1"; every entry is expected to carry both
				// keys, since the equals calls run on the looked-up values.
				for (Map<String, String> menu : Cache.MENU_LIST) {
					if (menu.get("type").equals("1900")
							&& menu.get("unit").equals("1")) {
						intent.putExtra("bIfChooseMutiUnit", true);
						break;
					}
				}
				activity.startActivityForResult(intent, REQUEST_CHECKER);

			}
		});
		checkerImageButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The image button reuses the field's handler so both open the selector the same
				// way.
				pyUser.performClick();

			}
		});
		pyCopyUser.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same flow as the checker field, but for copy recipients, answered under
				// REQUEST_PYCOPY.
				addUserToCacheByUserId(sharerIds);
				intent = new Intent(activity, ConDeptSelActivity.class);
				for (Map<String, String> menu : Cache.MENU_LIST) {
					if (menu.get("type").equals("1900")
							&& menu.get("unit").equals("1")) {
						intent.putExtra("bIfChooseMutiUnit", true);
						break;
					}
				}
				activity.startActivityForResult(intent, REQUEST_PYCOPY);
			}
		});
		copyerImageButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				pyCopyUser.performClick();

			}
		});
		reportAddAttach.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens the context menu registered on filesLayout.
				filesLayout.performLongClick();

			}
		});
		// 汇报类型选择spinner
		reportType.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The type field and its image button only open the type spinner; the spinner's
				// listener below writes the chosen type back.
				reportTypeSpinner.performClick();

			}
		});
		typeImageButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				reportTypeSpinner.performClick();

			}
		});
		reportDisplay.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Initial handler; setTypeStringByReportType later replaces it with a date picker
				// for the daily type, and setSpinnerClickListenter sets it back to opening the
				// period spinner for the weekly to yearly types.
				reportDisplaySpinner.performClick();

			}
		});
		displaytimeImageButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Goes through reportDisplay so it follows whichever handler is set on it at the
				// time.
				reportDisplay.performClick();

			}
		});
		// 汇报类型
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, reportTypeArr) {
		};
		// Standard platform layouts for the type list, whose items are the six entries of
		// reportTypeArr.
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		reportTypeSpinner.setAdapter(adapter);

		if (StringHelper.isBlank(reportId)) {
			// For a new report the form is set up right away from the type passed in; in edit mode
			// that waits until ReportEditAsync knows the stored type.
			setTypeStringByReportType(strReportType);
		}
		reportTypeSpinner
				.setOnItemSelectedListener(new OnItemSelectedListener() {

					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						// Every choice first shows the period row and hides the start and end
						// rows, then sets the text and code and blanks the period text so
						// setTypeStringByReportType fills in the type's default. For instance
						// choosing the second entry sets code "1" and shows the first label from
						// ReportClient.getWeek() as the default period.
						String value = (String) parent
								.getItemAtPosition(position);
						reportDisplayInfo.setVisibility(View.VISIBLE);
						reportSatrtTimeInfo.setVisibility(View.GONE);
						reportEndTimeInfo.setVisibility(View.GONE);
						if (value.equals(reportTypeArr[0])) {// 日汇报
							reportType.setText(reportTypeArr[0]);
							reportDisplay.setText("");
							strReportType = "0";// 日汇报
							if (bIfSwitch) {
								setTypeStringByReportType(strReportType);
							}
						} else if (value.equals(reportTypeArr[1])) {// 周汇报
							reportType.setText(reportTypeArr[1]);
							reportDisplay.setText("");
							strReportType = "1";// 周汇报
							if (bIfSwitch) {
								setTypeStringByReportType(strReportType);
							}
						} else if (value.equals(reportTypeArr[2])) {// 月汇报
							reportType.setText(reportTypeArr[2]);
							strReportType = "2";// 月汇报
							reportDisplay.setText("");
							if (bIfSwitch) {
								setTypeStringByReportType(strReportType);
							}
						} else if (value.equals(reportTypeArr[3])) {// 季汇报
							reportType.setText(reportTypeArr[3]);
							strReportType = "3";// 季汇报
							reportDisplay.setText("");
							if (bIfSwitch) {
								setTypeStringByReportType(strReportType);
							}
						} else if (value.equals(reportTypeArr[4])) {// 年汇报
							reportType.setText(reportTypeArr[4]);
							strReportType = "4";// 年汇报
							reportDisplay.setText("");
							if (bIfSwitch) {
								setTypeStringByReportType(strReportType);
							}
						} else if (value.equals(reportTypeArr[5])) {// 其他汇报
							reportType.setText(reportTypeArr[5]);
							strReportType = "5";
							// The other type is the one exception: it swaps to the start and end
							// date rows and keeps the period text.
							reportDisplayInfo.setVisibility(View.GONE);
							reportSatrtTimeInfo.setVisibility(View.VISIBLE);
							reportEndTimeInfo.setVisibility(View.VISIBLE);
							if (bIfSwitch) {
								setTypeStringByReportType(strReportType);
							}
						}

					}

					public void onNothingSelected(AdapterView<?> parent) {

					}
				});
		if (StringHelper.isNotBlank(reportId)) {
			// Loads the stored report into the form; its onPostExecute sets the type, the period
			// controls and the recipients.
			new ReportEditAsync().execute("");
		}

	}

	private void cancleReport() {
		// Reads the fields again so the comparison below sees what is on screen now.
		reportTitleVal = reportTitle.getText().toString().trim();
		reportContentVal = reportContent.getText().toString().trim();
		timeValue = reportDisplay.getText().toString().trim();
		pyUserVal = pyUser.getText().toString().trim();
		pyCopyUserVal = pyCopyUser.getText().toString().trim();
		// In edit mode the code goes straight to the confirmation dialog, with no check of what
		// changed.
		if(reportId != null && !reportId.equals("")){//编辑状态
			final AlertDialog dialog = new AlertDialog(activity);
	        dialog.setTitle("提示").setIcon(R.drawable.common_tips)
	                .setMsg("离开后您填写的数据将会丢弃，您确定要离开吗?")
	                .setLeftBtnText("确定").setRightBtnText("取消")
	                .setLeftBtnListener(
	                        new OnClickListener() {
	                            @Override
	                            public void onClick(View v) {
	                                dialog.dismiss();
	                                finish();
	                            }
	                        }).setRightBtnListener(new OnClickListener() {
	                    @Override
	                    public void onClick(View v) {
	                        dialog.dismiss();
	                    }
	                });
		}else if (reportTitleVal.equals("") && reportContentVal.equals("")
				&& timeValue.equals(timeValueDef) && pyUserVal.equals("")
				&& pyCopyUserVal.equals("")) {
			// A new report closes without a dialog only when title, content and both recipient
			// fields are empty and the period text still equals the default last placed by
			// setTypeStringByReportType or setSpinnerClickListenter. Example: opening a daily
			// report and touching nothing leaves today's date in both, so back closes at once.
			finish();
		} else {
			final AlertDialog dialog = new AlertDialog(activity);
		        dialog.setTitle("提示").setIcon(R.drawable.common_tips)
		                .setMsg("离开后您填写的数据将会丢弃，您确定要离开吗?")
		                .setLeftBtnText("确定").setRightBtnText("取消")
		                .setLeftBtnListener(
		                        new OnClickListener() {
		                            @Override
		                            public void onClick(View v) {
		                                dialog.dismiss();
		                                finish();
		                            }
		                        }).setRightBtnListener(new OnClickListener() {
		                    @Override
		                    public void onClick(View v) {
		                        dialog.dismiss();
		                    }
		                });
		
		}
		
	}

	private void saveReport() {
		// 校验
		reportTitleVal = reportTitle.getText().toString().trim();
		reportContentVal = reportContent.getText().toString().trim();
		timeValue = reportDisplay.getText().toString().trim();
		pyUserVal = pyUser.getText().toString().trim();
		pyCopyUserVal = pyCopyUser.getText().toString().trim();
		startTime = reportStartTime.getText().toString().trim();
		endTime = reportEndTime.getText().toString().trim();
		// Daily reports use today's date for both bounds; the block below replaces them only if
		// dataList has an entry under the period text.
		if (strReportType.equals("0")) {
			startTime = endTime = TimeHelper.getCurrentDate();
		}
		// Local name for the same list object, not a copy.
		List<SubReport> subReportList = this.subReportList;
		// Checks run in order title, checker, content; the first failure shows a message under
		// that field and stops the save.
		if (reportTitleVal.equals("")) {
			reportTitle.requestFocus();
			showCrouton(
					createCrouton(activity, "请输入汇报主题!", Style.ALERT,
							R.id.report_title_fl), 1000);

			return;
		}
		if (pyUserVal.equals("")) {
			showCrouton(
					createCrouton(activity, "汇报审核人不能为空！", Style.ALERT,
							R.id.py_user_fl), 1000);
			return;
		}

		if (reportContentVal.equals("")) {
			reportContent.requestFocus();
			showCrouton(
					createCrouton(activity, "请输入汇报内容！", Style.ALERT,
							R.id.report_content_fl), 1000);
			return;
		}
		// Hidden start and end rows mean a period type, so the period label is looked up in
		// dataList to find its bounds.
		if (reportSatrtTimeInfo.getVisibility() == View.GONE) {
			if (dataList != null && !dataList.isEmpty()) {
				String strTime = "";
				for (Map<String, String> detailMap : dataList) {
					if (detailMap.get(timeValue) != null
							&& !detailMap.get(timeValue).equals("")) {
						strTime = detailMap.get(timeValue);
						break;
					}
				}
				// No entry found: both bounds fall back to today's date. If dataList is empty, the
				// bounds set above are kept.
				if (strTime == null || strTime.equals("")) {
					startTime = TimeHelper.getCurrentDate();
					endTime = TimeHelper.getCurrentDate();
				} else {
					// The stored value is expected to hold the two bounds separated by a space;
					// for a value "d1 d2" start becomes "d1" and end becomes "d2".
					startTime = strTime.substring(0, strTime.indexOf(" "));
					endTime = strTime.substring(strTime.indexOf(" ") + 1);
				}
			}
		} else {
			if (!startTime.equals("") && !endTime.equals("")) {
				// Both dates are "yyyy-MM-dd" strings, so comparing them as text orders them by
				// date; an empty bound skips the check.
				if (startTime.compareTo(endTime) > 0) {
					showToast(activity, "开始时间不能大于结束时间！",
							Constants.TOAST_TYPE.ALERT, 0);
					return;
				}
			}
			// For the other type the period text sent is built from the two bounds joined by "至".
			timeValue = startTime + "至" + endTime;
		}
		if (StringHelper.isNotBlank(sharerIds)) {
			boolean isConflict = false;
			// A clash exists when any checker id equals any copy id; for example "a,b" against
			// "b,c" clashes on "b". The break leaves only the inner loop, which does not change
			// the outcome.
			String[] idsArr = checkerIds.split(",");
			for (String pyId : idsArr) {
				String[] copyIdsArr = sharerIds.split(",");
				for (String copyId : copyIdsArr) {
					if (pyId.equals(copyId)) {
						isConflict = true;
						break;
					}
				}
			}
			if (isConflict) {
				showToast(activity, "汇报审核人不能与抄送人重复！",
						Constants.TOAST_TYPE.INFO, 0);
				return;
			}
		}
		// Each detail becomes a JSON object with REPORT_DETAIL and REPORT_TARGET, and the list
		// becomes a JSON array. With no details, reportDetailListVal keeps whatever it held, null
		// on a first save; a serialisation error is only printed and the save continues.
		List<Map<String, String>> reportDetailList = new ArrayList<Map<String, String>>();
		ObjectMapper mapper = new ObjectMapper();
		if (subReportList != null && !subReportList.isEmpty()) {
			for (SubReport subReport : subReportList) {
				Map<String, String> reportDetailMap = new HashMap<String, String>();
				reportDetailMap.put("REPORT_DETAIL",
						subReport.getReportDetail());
				reportDetailMap.put("REPORT_TARGET",
						subReport.getReportTarget());
				reportDetailList.add(reportDetailMap);
			}

			try {
				reportDetailListVal = mapper
						.writeValueAsString(reportDetailList);
			} catch (JsonGenerationException e) {
				e.printStackTrace();
			} catch (JsonMappingException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		// Runs the request with the fields captured above.
		new WorkplanSaveAsync().execute("");
	}

	/**
	 * <p>
	 * Title: setTypeStringByReportType
	 * </p>
	 * <p>
	 * Description: 根据汇报类型显示时间的样式
	 * </p>
	 * 
	 * @param type
	 *            void
	 */
	public void setTypeStringByReportType(String type) {
		// Starts from the period-row layout; only type "5" switches to the start and end rows
		// below.
		reportDisplayInfo.setVisibility(View.VISIBLE);
		reportSatrtTimeInfo.setVisibility(View.GONE);
		reportEndTimeInfo.setVisibility(View.GONE);
		String disPlayTime = reportDisplay.getText().toString().trim();
		String start = reportStartTime.getText().toString().trim();
		String end = reportEndTime.getText().toString().trim();
		// A loaded DISPLAY_TIME wins over the defaults the first time the period text is empty,
		// then is cleared so later type changes fall back to the defaults.
		if (reportDisplay_val != null && reportDisplay_val.length() > 0
				&& disPlayTime.equals("")) {
			disPlayTime = reportDisplay_val;
			reportDisplay_val = "";

		}
		// Daily: an empty period becomes today's date, which also becomes the default compared by
		// cancleReport, and tapping the period opens a date picker.
		if (type.equals("0")) {
			reportType.setText(reportTypeArr[0]);
			if (disPlayTime.equals("")) {
				timeValueDef = TimeHelper.getCurrentDate();
				disPlayTime = timeValueDef;
			}
			reportDisplay.setText(disPlayTime);
			reportDisplay.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Calendar cal = Calendar.getInstance();
					// The picker opens on the shown date when there is one, otherwise on the
					// current date; the text is parsed as "yyyy-MM-dd", the same pattern df writes
					// back.
					if (StringHelper.isNotBlank(reportDisplay.getText()
							.toString())) {
						cal.setTime(TimeHelper.convertDateTime("yyyy-MM-dd",
								reportDisplay.getText().toString()));
					}
					DatePickerDialog dateDialog = new DatePickerDialog(activity,
							new OnDateSetListener() {
								/* params：view：组件参数 ，year：年，monthOfYear：月，dayOfMonth：日 */
								@Override
								public void onDateSet(DatePicker view,
										int year, int monthOfYear, int dayOfMonth) {
									cal.set(Calendar.YEAR, year);
									// DatePicker months are zero-based like Calendar.MONTH, so the
									// value is set as is.
									cal.set(Calendar.MONTH, monthOfYear);
									cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
									reportDisplay.setText(df.format(cal
											.getTime()));
								}
							},
							cal.get(Calendar.YEAR),
							cal.get(Calendar.MONTH),
							cal.get(Calendar.DAY_OF_MONTH));
					dateDialog.show();

				}
			});
		} else if (type.equals("1")) {// 周汇报
			reportType.setText(reportTypeArr[1]);
			// Keeps the type spinner on the matching entry; if this changes its position, the
			// spinner's listener may run as well, which is why that listener checks bIfSwitch.
			reportTypeSpinner.setSelection(1, true);
			// Replaces dataList with the weekly periods; with no period shown yet, the first key
			// of element 0 becomes the default.
			dataList = reportClient.getWeek();
			if (disPlayTime.equals("")) {
				disPlayTime = dataList.get(0).keySet().iterator().next();
			}
			// Builds the period spinner from the remaining elements and shows disPlayTime.
			setSpinnerClickListenter(disPlayTime, dataList);
		} else if (type.equals("2")) {// 月汇报
			reportType.setText(reportTypeArr[2]);
			reportTypeSpinner.setSelection(2, true);
			// The monthly, quarterly and yearly branches follow the weekly one, differing only in
			// which ReportClient list fills dataList.
			dataList = reportClient.getMonth();
			if (disPlayTime.equals("")) {
				disPlayTime = dataList.get(0).keySet().iterator().next();
			}
			setSpinnerClickListenter(disPlayTime, dataList);
		} else if (type.equals("3")) {// 季汇报
			reportType.setText(reportTypeArr[3]);
			reportTypeSpinner.setSelection(3, true);
			dataList = reportClient.getQuarter();
			if (disPlayTime.equals("")) {
				disPlayTime = dataList.get(0).keySet().iterator().next();
			}
			setSpinnerClickListenter(disPlayTime, dataList);
		} else if (type.equals("4")) {// 年汇报
			reportType.setText(reportTypeArr[4]);
			reportTypeSpinner.setSelection(4, true);
			dataList = reportClient.getYear();
			if (disPlayTime.equals("")) {
				disPlayTime = dataList.get(0).keySet().iterator().next();
			}
			setSpinnerClickListenter(disPlayTime, dataList);
		} else if (type.equals("5")) {// 其他汇报
			reportType.setText(reportTypeArr[5]);
			reportTypeSpinner.setSelection(5, true);
			// Other: hides the period row and shows the two date rows.
			reportDisplayInfo.setVisibility(View.GONE);
			reportSatrtTimeInfo.setVisibility(View.VISIBLE);
			reportEndTimeInfo.setVisibility(View.VISIBLE);
			// An empty bound becomes today; a filled bound is reset to the loaded value only in
			// edit mode, otherwise what the user picked stays.
			if (start.equals("")) {
				reportStartTime.setText(TimeHelper.getCurrentDate());
			} else {
				if (StringHelper.isNotBlank(reportId)) {
					reportStartTime.setText(loadedStartTime);
				}

			}
			if (end.equals("")) {
				reportEndTime.setText(TimeHelper.getCurrentDate());
			} else {
				if (StringHelper.isNotBlank(reportId)) {
					reportEndTime.setText(loadedEndTime);
				}
			}
			reportStartTime.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Calendar cal = Calendar.getInstance();
					// The field holds a date here, because the lines above fill it when empty.
					cal.setTime(TimeHelper.convertDateTime("yyyy-MM-dd",
							reportStartTime.getText().toString()));
					DatePickerDialog dateDialog = new DatePickerDialog(activity,
							new OnDateSetListener() {
						
								@Override
								public void onDateSet(DatePicker view,
										int year, int monthOfYear, int dayOfMonth) {
									cal.set(Calendar.YEAR, year);
									cal.set(Calendar.MONTH, monthOfYear);
									cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
									reportStartTime.setText(df.format(cal
											.getTime()));
								}
							},
							cal.get(Calendar.YEAR),
							cal.get(Calendar.MONTH),
							cal.get(Calendar.DAY_OF_MONTH));
					dateDialog.show();

				}
			});

			starttimeImageButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The image button opens the same picker as the start field.
					reportStartTime.performClick();

				}
			});

			reportEndTime.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Calendar cal = Calendar.getInstance();
					cal.setTime(TimeHelper.convertDateTime("yyyy-MM-dd",
							reportEndTime.getText().toString()));
					DatePickerDialog dateDialog = new DatePickerDialog(activity,
							new OnDateSetListener() {
						
								@Override
								public void onDateSet(DatePicker view,
										int year, int monthOfYear, int dayOfMonth) {
									cal.set(Calendar.YEAR, year);
									cal.set(Calendar.MONTH, monthOfYear);
									cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
									reportEndTime.setText(df.format(cal
											.getTime()));
								}

							},
							cal.get(Calendar.YEAR),
							cal.get(Calendar.MONTH),
							cal.get(Calendar.DAY_OF_MONTH));
					dateDialog.show();

				}
			});

			endtimeImageButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The image button opens the same picker as the end field.
					reportEndTime.performClick();

				}
			});
		}
	}

	/**
	 * <p>
	 * Title: setSpinnerClickListenter
	 * </p>
	 * <p>
	 * Description: spinner点击事件注册增加
	 * </p>
	 * void
	 */
	private void setSpinnerClickListenter(String str,
			final List<Map<String, String>> dataList) {
		// Tapping the period text now opens the period spinner, replacing the daily date picker
		// handler.
		reportDisplay.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				reportDisplaySpinner.performClick();

			}
		});
		int selectIndex = 0;
		// Items come from elements 1 to size-1, each element's first key; element 0 is left out.
		// For four maps keyed K0 to K3 the items are K1, K2, K3, and str equal to K2 gives index
		// 1. dataList must have at least one element, since an empty list gives a negative array
		// size.
		final String[] objArr = new String[dataList.size() - 1];
		for (int i = 1; i < dataList.size(); i++) {
			objArr[i - 1] = dataList.get(i).keySet().iterator().next();
			// With no match the index stays 0, the first item.
			if (str != null && str.equals(objArr[i - 1])) {
				selectIndex = i - 1;
			}
		}
		// Whatever is shown now is the default cancleReport compares against.
		timeValueDef = str;
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				R.layout.report_add_spinner_item, objArr) {
		};
		adapter.setDropDownViewResource(R.layout.report_add_spinner_dropdown_item);
		reportDisplaySpinner.setAdapter(adapter);
		reportDisplaySpinner.setSelection(selectIndex, true);
		// The text is set to str directly, so a label not among the items, such as element 0's
		// key, still shows.
		reportDisplay.setText(str);
		reportDisplaySpinner
				.setOnItemSelectedListener(new OnItemSelectedListener() {

					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						String value = (String) parent
								.getItemAtPosition(position);
						// Each pick copies the item's label into the visible text, which
						// saveReport later looks up in dataList.
						reportDisplay.setText(value);
					}

					public void onNothingSelected(AdapterView<?> parent) {
						// With nothing chosen the first item is shown.
						String value = (String) parent.getItemAtPosition(0);
						reportDisplay.setText(value);

					}
				});
	}

	/**
	 * <p>
	 * Title: addSubReportUI
	 * </p>
	 * <p>
	 * Description: 新增汇报明细布局
	 * </p>
	 * 
	 * @param subReport
	 *            void
	 */
	private void addSubReportUI(final SubReport subReport) {
		// Inflated with no parent; it is attached to reportAddSub at the end of this method.
		View subpv = inflater.inflate(R.layout.report_add_detail_title, null);
		LinearLayout subLayout = (LinearLayout) subpv
				.findViewById(R.id.report_add_sub_report_ll);
		TextView titleTv = (TextView) subpv
				.findViewById(R.id.report_add_detail_title_txt);
		titleTv.setText("点击编辑汇报明细信息");
		// Entries that ReportAddDetailActivity.isFull rejects get a second line; from its "(" to
		// the end it is drawn in dark red at 20 pixels.
		if (!ReportAddDetailActivity.isFull(subReport)) {
			titleTv.append("\n");
			titleTv.append("(该汇报明细未填写完整)");
			String titleStr = titleTv.getText().toString();
			SpannableStringBuilder style = new SpannableStringBuilder(titleStr);
			style.setSpan(new ForegroundColorSpan(getResources().getColor(
					R.color.darkred)), titleStr.indexOf("("), titleStr.length(),
					Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			style.setSpan(new AbsoluteSizeSpan(20), titleStr.indexOf("("),
					titleStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			titleTv.setText(style);
		}

		// The counter is raised here, so the row layout, title and delete image ids all derive
		// from the same new value; onActivityResult finds them later through findViewById.
		titleTv.setId(++subReportId + 69757);
		titleTv.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The entry comes from the tag, which onActivityResult replaces after each edit,
				// so the click opens the latest object.
				final SubReport srd = (SubReport) v.getTag(R.id.KEY_SUB_PLAN_DOMAIN);

				// The entry is taken out of the list before editing; the result handler adds the
				// returned object back on OK, and on cancel when bIfAdd comes back false.
				subReportList.remove(srd);
				intent = new Intent(ReportAddActivity.this, ReportAddDetailActivity.class);
				bundle = new Bundle();
				bundle.putSerializable("subReport", srd);
				// "llId" is the row layout's id, stored under KEY_SUB_PLAN_POS, so the result
				// handler can find the row.
				bundle.putInt("llId", Integer.parseInt(v.getTag(R.id.KEY_SUB_PLAN_POS).toString()));
				bundle.putBoolean("bIfAdd", false);
				intent.putExtras(bundle);
				startActivityForResult(intent, REQUEST_SUB_REPORT_EDIT);
			}
		});
		ImageView deleteImageView = (ImageView) subpv.findViewById(R.id.report_add_detail_title_img);

		deleteImageView.setId(subReportId + 77758);
		deleteImageView.setOnClickListener(new OnClickListener() {
			public void onClick(final View v) {
				final AlertDialog dialog = new AlertDialog(ReportAddActivity.this.activity);
				dialog.setTitle("提示").setMsg("您确认要删除该汇报明细吗??").setLeftBtnText("确定").setRightBtnText("取消").setLeftBtnListener(
						new OnClickListener() {
							@Override
							public void onClick(View view) {
								try {
									// Both the entry and the whole inflated row come from the
									// delete image's tags; a failure is printed and the dialog
									// still closes.
									subReportList.remove((SubReport) v.getTag(R.id.KEY_SUB_PLAN_DOMAIN));
								    reportAddSub.removeView((View) v.getTag(R.id.KEY_SUB_PLAN_VIEW));
								} catch (Exception e) {
									e.printStackTrace();
								}
								dialog.dismiss();
							}
						}).setRightBtnListener(new OnClickListener() {
							@Override
							public void onClick(View view) {
								dialog.dismiss();
							}
						});
		       
			}
		});
		// Tag map: the title holds the entry, the delete image's id and the row id; the row layout
		// holds the title's id and the entry; the delete image holds the inflated view and the
		// entry. onActivityResult walks row, then title, then delete image through these ids.
		titleTv.setTag(R.id.KEY_SUB_PLAN_DOMAIN, subReport);
		titleTv.setTag(R.id.KEY_SUB_PLAN_IMAGEVIEW_ID,deleteImageView.getId());
		titleTv.setTag(R.id.KEY_SUB_PLAN_POS, subReportId);
		subLayout.setTag(R.id.KEY_SUB_PLAN_TITLE_ID, titleTv.getId());
		subLayout.setTag(R.id.KEY_SUB_PLAN_DOMAIN, subReport);
		subLayout.setId(subReportId);
		subpv.setTag(R.id.KEY_SUB_PLAN_DOMAIN, subReport);
		subpv.setTag(R.id.KEY_SUB_PLAN_TITLE_ID, titleTv.getId());
		deleteImageView.setTag(R.id.KEY_SUB_PLAN_VIEW, subpv);
		deleteImageView.setTag(R.id.KEY_SUB_PLAN_DOMAIN, subReport);
		reportAddSub.addView(subpv);
		// The entry joins the list only after its row is on screen, so new entries appear in the
		// list in the same order as their rows.
		this.subReportList.add(subReport);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenuInfo menuInfo) {
		// Four choices, camera, gallery, local file and cancel, with item ids Menu.FIRST to
		// Menu.FIRST + 3.
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.add(Menu.NONE, Menu.FIRST, 1, "手机拍照");
		menu.add(Menu.NONE, Menu.FIRST + 1, 1, "本机相册");
		menu.add(Menu.NONE, Menu.FIRST + 2, 2, "选择本地文件");
		menu.add(Menu.NONE, Menu.FIRST + 3, 3, "取消");
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// The first three ids fall through to one branch, and the chosen id travels as "operType"
		// so the upload screen knows the source; cancel has no case. objectId from an earlier
		// upload or the loaded report is passed along and stays empty until one of those sets it.
		String appCode = "1900";
		switch (item.getItemId()) {
		case Menu.FIRST:

		case Menu.FIRST + 1:

		case Menu.FIRST + 2:
			intent = new Intent(activity, FileUploadActivity.class);
			intent.putExtra("operType", item.getItemId());
			intent.putExtra("objectId", objectId);
			intent.putExtra("uploadType", 1);
			intent.putExtra("appCode", appCode);
			startActivityForResult(intent, REQUEST_CODE_FILE);
			break;
		}
		return super.onContextItemSelected(item);
	}

	private void loadAttach(FileInfo info) {
		try {
			// Rows after the first get a separator View above them, so children alternate row,
			// separator, row; removeAttach depends on this pattern.
			if (filesLayout.getChildCount() > 0) {// 判断是否需要添加分隔线
				View linelay = new View(this);
				LP_FW_1_H.setMargins(0, 5, 0, 5);
				// The separator and the row each take the next pos value as a string tag.
				linelay.setTag(pos++ + "");
				filesLayout.addView(linelay, LP_FW_1_H);
			}
			LinearLayout fileLy = (LinearLayout) LayoutInflater.from(activity)
					.inflate(R.layout.list_item_file_edit, null);
			fileIconImageView = (ImageView) fileLy.findViewById(R.id.iv_icon);
			// 设置文件扩展名类型图标
			fileIconImageView.setBackgroundResource(AndroidHelper
					.getTypePic(info
							.getFileName()
							.substring(
									info.getFileName().lastIndexOf("."))));
			fileNameTv = (TextView) fileLy.findViewById(R.id.tv_title);
			fileDeleteBtn = (ImageView) fileLy.findViewById(R.id.iv_delete);
			// The name is followed by the size in blue, rendered through Html.fromHtml.
			String str = info.getFileName() + " <font color='#245ebe'>("
					+ info.getFileSize()
					+ ")</span>";
			fileNameTv.setText(Html.fromHtml(str));
			// The FileInfo rides on the delete image so confirmDelete can read the file id and
			// name.
			fileDeleteBtn.setTag(info);// 设置文件ID
			fileDeleteBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					confirmDelete(v);
				}
			});
			fileLy.setTag(pos++ + "");
			filesLayout.addView(fileLy, LP_FW);
			filesLayout.setVisibility(View.VISIBLE);

			mAttacheLL.setVisibility(View.VISIBLE);
			int[] location = new int[2];
			// Scrolls toward the screen position read from the new row.
			fileLy.getLocationOnScreen(location);
			scrollView.scrollTo(location[0], location[1]);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void confirmDelete(final View v) {
		final FileInfo file = (FileInfo) v.getTag();
		final AlertDialog dialog = new AlertDialog(activity);
		dialog.setTitle("提示")
				.setMsg(
						"您确定要删除该文件(" + file.getFileName().toString() + ")吗？")
				.setLeftBtnText("确定").setRightBtnText("取消")
				.setLeftBtnListener(new OnClickListener() {
					@Override
					public void onClick(View _v) {
						// The server delete runs in DeleteAttachTask with the file id; the view is
						// removed only when resInfo reports success code 0.
						new DeleteAttachTask() {
							@Override
							protected void onPostExecute(Exception error) {
								try {
									if (error != null) {
										// A task error is rethrown so it reaches the same failure
										// message as other exceptions.
										throw error;
									}
									if (resInfo != null
											&& resInfo.getSuccess() == 0) {
										removeAttach(file, v);// 删除当前附件视图
										showToast(activity, "删除附件成功!",
												Constants.TOAST_TYPE.INFO, 0);
									} else {
										// A server message is preferred over the generic text.
										showToast(activity, resInfo != null ? resInfo.getMsg() : "删除附件失败!",
												Constants.TOAST_TYPE.ALERT, 0);
									}
								} catch (Exception e) {
									e.printStackTrace();
									showToast(activity, "删除附件失败!" + e.getMessage(),
											Constants.TOAST_TYPE.INFO, 0);
								}
							}
						}.execute(file.getFileId());
						// The dialog closes as soon as the task starts, not when it finishes.
						dialog.dismiss();
					}
				}).setRightBtnListener(new OnClickListener() {
					@Override
					public void onClick(View _v) {
						dialog.dismiss();
					}
				});
	}

	private void removeAttach(FileInfo file, View v) {
		try {
			// With a single child there is no separator to take out.
			if (filesLayout.getChildCount() > 1) {
				View ll = (View) v.getParent();
				int tag = filesLayout.indexOfChild(ll);
				// Children of filesLayout alternate between file rows and separator Views, and
				// tag is the row's current child index. With three files the indexes
				// run 0 (row), 1 (line), 2 (row), 3 (line), 4 (row). Deleting the row at index 2
				// removes child 1, the line above it. The first row, tag 0, has no line above it,
				// so child 1, the line below it, is removed instead. When only one child is left,
				// there is no separator to remove.
				filesLayout.removeView(filesLayout.getChildAt(((tag > 0) ? (tag - 1)
						: 1)));// 因为有分隔线，所以在删除时需要删除两个
				// One pos value back for the separator.
				pos--;
			}
			if (fileList != null && fileList.size() > 0) {
				fileList.remove(file);
			}
			// After the last file goes, objectId is cleared and the area hidden, so the next
			// upload is sent with an empty objectId.
			if (fileList != null && fileList.size() == 0) {
				objectId = "";
				filesLayout.setVisibility(View.GONE);
				mAttacheLL.setVisibility(View.GONE);
			}
			// The row is the delete image's parent; this removes it and gives back its pos value.
			filesLayout.removeView((View) v.getParent());
			pos--;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The hardware back key uses the same leave check as the top bar button instead of closing at
	 * once.
	 */
	@Override
	public void onBackPressed() {
		
			// 调用Cancle取消方法
			cancleReport();

	};

	/**
	 * 处理子页面返回的结果
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK and RESULT_CANCELED are handled; other result codes do nothing here.
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CHECKER:
				// Each selected unit is expanded through getUserIdAndNameByDeptId with the unit id
				// and its department code before the selections are copied.
				if (!Cache.conUnitSel.isEmpty()) {
					for (Entry<String, LinkedHashMap<String, Contact>> entry1 : Cache.conUnitSel
							.entrySet()) {
						String unidId = entry1.getKey();
						LinkedHashMap<String, Contact> map1 = entry1.getValue();
						for (Entry<String, Contact> entry2 : map1.entrySet()) {
							getUserIdAndNameByDeptId(unidId,
									entry2.getValue().getDeptCode());
						}
					}
				}
				// Copies the selector's shared Cache choice into the checker maps; InitSelPerson
				// then rebuilds checkerIds and checkerNames off the UI thread and writes them to
				// the field.
				copyMapData(Cache.conUnitSel, checkerUnitSel, true);
				copyMapData(Cache.conPersonSel, checkerPerSel, true);
				new InitSelPerson().execute("checker");
				break;
			case REQUEST_SUB_REPORT_ADD:
				SubReport subReport = (SubReport) data.getExtras().get(
						"subReport");
				// A new detail entry gets a row and joins subReportList.
				addSubReportUI(subReport);
				break;
			case REQUEST_SUB_REPORT_EDIT:
				SubReport subReportEdit = (SubReport) data.getExtras().get(
						"subReport");
				// The edited entry takes the place of the one removed when the row was clicked.
				subReportList.add(subReportEdit);
				int llId = data.getExtras().getInt("llId");
				// Row by llId, then title by the id on the row's tag, then delete image by the id
				// on the title's tag; all three tags are moved to the new object.
				LinearLayout llEdit = (LinearLayout) reportAddSub
						.findViewById(llId);
				llEdit.setTag(R.id.KEY_SUB_PLAN_DOMAIN, subReportEdit);
				TextView titleEdit = (TextView) reportAddSub.findViewById(Integer
						.parseInt(llEdit.getTag(R.id.KEY_SUB_PLAN_TITLE_ID)
								.toString()));
				titleEdit.setTag(R.id.KEY_SUB_PLAN_DOMAIN, subReportEdit);
				ImageView imageVew = (ImageView) reportAddSub.findViewById(Integer
						.parseInt(titleEdit
								.getTag(R.id.KEY_SUB_PLAN_IMAGEVIEW_ID)
								.toString()));
				imageVew.setTag(R.id.KEY_SUB_PLAN_DOMAIN, subReportEdit);
				titleEdit.setText("点击编辑汇报明细信息");
				// Here completeness comes from getbIfProperty; the red span runs from just after
				// "(" to just before the last character, while the size span covers the whole
				// parenthesis.
				if (!subReportEdit.getbIfProperty()) {
					titleEdit.append("\n");
					titleEdit.append("(该汇报明细未填写完整)");
					String titleStr = titleEdit.getText().toString();
					SpannableStringBuilder style = new SpannableStringBuilder(
							titleStr);
					style.setSpan(new ForegroundColorSpan(getResources()
							.getColor(R.color.darkred)),
							titleStr.indexOf("(") + 1, titleStr.length() - 1,
							Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
					style.setSpan(new AbsoluteSizeSpan(20),
							titleStr.indexOf("("), titleStr.length(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					titleEdit.setText(style);
				}
				titleEdit.getText().toString().trim();


				imageVew.setOnClickListener(new OnClickListener() {
					public void onClick(final View v) {
						
					}
				});
				break;
			case REQUEST_PYCOPY:
				if (!Cache.conUnitSel.isEmpty()) {
					for (Entry<String, LinkedHashMap<String, Contact>> entry1 : Cache.conUnitSel
							.entrySet()) {
						String unidId = entry1.getKey();
						LinkedHashMap<String, Contact> map1 = entry1.getValue();
						for (Entry<String, Contact> entry2 : map1.entrySet()) {
							getUserIdAndNameByDeptId(unidId,
									entry2.getValue().getDeptCode());
						}
					}
				}
				// Same as the checker case, for copy recipients.
				copyMapData(Cache.conUnitSel, copyUnitSel, true);
				copyMapData(Cache.conPersonSel, copyPerSel, true);
				new InitSelPerson().execute("pyCopy");
				break;
			case REQUEST_CODE_FILE:
				// The returned objectId replaces the current one and the new file is added to
				// fileList before its row is drawn.
				filesLayout.setVisibility(View.VISIBLE);
				objectId = data.getStringExtra("objectId");
				FileInfo fileInfo = (FileInfo) data
						.getSerializableExtra("fileInfo");
				fileList.add(fileInfo);
				loadAttach(fileInfo);
				break;
			case REQUEST_NOT_WRITE:
				// Switches the screen to the chosen not-written report: selections and the copy
				// field are cleared, bIfNotWrite makes ReportEditAsync lock the type, period and
				// checker controls, and the report is loaded again.
				reportId = data.getStringExtra("id");
				notWriteTextView.setVisibility(View.GONE);
				bIfNotWrite = true;
				Cache.conUnitSel.clear();
				Cache.conPersonSel.clear();
				checkerUnitSel.clear();
				checkerPerSel.clear();
				copyUnitSel.clear();
				copyPerSel.clear();
				pyCopyUser.setText("");
				new ReportEditAsync().execute("");
				break;
			}
		} else if (resultCode == RESULT_CANCELED) {
			switch (requestCode) {
			case REQUEST_SUB_REPORT_EDIT:
				// A cancelled edit of an existing entry returns the original object, which goes
				// back into the list and onto the row's tags so later clicks still find it; a
				// cancelled add has nothing to restore.
				boolean bIfAdd = data.getExtras().getBoolean("bIfAdd");
				if (!bIfAdd) {
					SubReport subReportEdit = (SubReport) data.getExtras()
							.get("subReport");
					subReportList.add(subReportEdit);
					int llId = data.getExtras().getInt("llId");
					LinearLayout llEdit = (LinearLayout) reportAddSub
							.findViewById(llId);
					llEdit.setTag(R.id.KEY_SUB_PLAN_DOMAIN, subReportEdit);
					TextView titleEdit = (TextView) reportAddSub.findViewById(Integer
							.parseInt(llEdit.getTag(R.id.KEY_SUB_PLAN_TITLE_ID)
									.toString()));
					titleEdit.setTag(R.id.KEY_SUB_PLAN_DOMAIN, subReportEdit);//titleEdit的TAG绑定BEAN
					ImageView imageVew = (ImageView) reportAddSub
							.findViewById(Integer.parseInt(titleEdit.getTag(
									R.id.KEY_SUB_PLAN_IMAGEVIEW_ID)
									.toString()));
					imageVew.setTag(R.id.KEY_SUB_PLAN_DOMAIN, subReportEdit);
				}
				break;
			}
		}
	}

	/**
	 * <p>
	 * Title: InitSelPerson
	 * </p>
	 * <p>
	 * Description: 选择人员指定的回调函数
	 * </p>
	 * ClassName: InitSelPerson
	 */
	private class InitSelPerson extends AsyncTask<String, Integer, Boolean> {
		/**
		 * Results built on the worker thread and read in onPostExecute; sign is "checker" or
		 * "pyCopy" and picks both the source map and the target field.
		 */
		String names;
		String nameIds;
		StringBuffer ids;
		StringBuffer users;
		String sign;
		Map<String, Contact> map = null;
		Map<String, LinkedHashMap<String, Contact>> conMap;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Fresh buffers per run, so each execution rebuilds the whole list rather than
			// appending to the last one.
			ids = new StringBuffer();
			users = new StringBuffer();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			try {
				sign = params[0];
				// Any other sign leaves conMap null, and the isEmpty call fails into the catch,
				// returning false.
				if (sign.equals("checker")) {
					conMap = checkerPerSel;
				} else if (sign.equals("pyCopy")) {
					conMap = copyPerSel;
				}
				if (!conMap.isEmpty()) {
					for (Entry<String, LinkedHashMap<String, Contact>> entry : conMap
							.entrySet()) {
						LinkedHashMap<String, Contact> map1 = entry.getValue();
						for (@SuppressWarnings("rawtypes")
						Entry entry1 : map1.entrySet()) {
							String deptId = entry.getKey();
							// Contacts under Cache.ORG_ID keep their plain id and name; others get
							// "ACCOUNTUSER_" before the id and the organisation name in 【】 before
							// the name. Example: ORG_ID holding ids 7 and 9 named X and Y gives
							// "7,9" and "X,Y".
							if (deptId.equals(Cache.ORG_ID)) {
								ids.append(((Contact) entry1.getValue())
										.getDeptId()).append(",");
								users.append(
										((Contact) entry1.getValue())
												.getDeptName()).append(",");
							} else {
								ids.append("ACCOUNTUSER_")
										.append(((Contact) entry1.getValue())
												.getDeptId()).append(",");
								users.append(
										"【"
												+ getOrgNameByDeptId(deptId)
												+ "】")
										.append(((Contact) entry1.getValue())
												.getDeptName()).append(",");
							}
						}
					}
					names = users.toString();
					nameIds = ids.toString();
					// Strips the trailing comma. If the outer map is non-empty but every inner map
					// is empty, lastIndexOf returns -1, substring throws and the run returns
					// false, leaving the previous ids in place.
					names = names.substring(0, names.lastIndexOf(","));
					nameIds = nameIds.substring(0, nameIds.lastIndexOf(","));
				} else {
					names = "";
					nameIds = "";
				}
				return true;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean b) {
			super.onPostExecute(b);
			// On failure the field and ids keep their previous values.
			if (b) {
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

	private class WorkplanSaveAsync extends
			AsyncTask<String, Integer, Boolean> {

		protected void onPreExecute() {
			progressDialog = CustomProgressDialog.show(activity, "",
					"正在保存数据,请稍候...", true);
		}

		@Override
		protected Boolean doInBackground(String... params) {
			// resInfo is shared with the other tasks, so it is reset before the call so that an
			// earlier response is not read as this one.
			resInfo = null;
			try {
				// All values come from the fields set in saveReport; reportId is empty or null for
				// a new report and set when editing.
				resInfo = reportClient.addReport(reportId, reportTitleVal,
						strReportType, saveState, timeValue, startTime,
						endTime, checkerIds, checkerNames, sharerIds,
						sharerNames, reportContentVal, reportDetailListVal,
						objectId, smsSend, isMessageSend);
				// Success requires a response with success code 0; any other code, or no response,
				// counts as failure.
				if (resInfo == null
						|| resInfo.getSuccess() != 0) {
					return false;
				}
				return true;
			} catch (Exception e) {
				e.printStackTrace();
				// Only an exception sets msg; a server refusal leaves its message in resInfo.
				msg = "汇报保存失败！";
				return false;
			}
		}

		protected void onPostExecute(Boolean success) {
			try {
				if (success) {
					// 更新未读消息数
					if (saveState.equals("0")) {
						// A submitted report is announced as sent; when the current user's SID is
						// among the checker ids, refreshUnread("1900", 1) is called as well.
						showToast(activity, "发送汇报成功!",
								Constants.TOAST_TYPE.INFO, 0);
						if (Arrays.asList(checkerIds.split(",")).contains(Cache.SID)) {
							refreshUnread(
									"1900", 1);
						}
					} else {
						showToast(activity, "暂存汇报成功!",
								Constants.TOAST_TYPE.INFO, 0);
					}

					// The caller receives list type "00A", the type codes and saveState, and a
					// refresh broadcast goes out before the screen closes.
					intent = new Intent();
					intent.putExtra("listType", "00A");
					intent.putExtra("reportType", strReportType);
					intent.putExtra("subType", subType);
					intent.putExtra("saveState", saveState);
					intent.putExtra("orignalType", orignalType);
					setResult(RESULT_OK, intent);
					ReportAddActivity.this.sendBroadcast(new Intent(
							"com.bribetor.nma.action.NOTIFY_REFRESH"));
					finish();
				} else {
					// Failure text priority: msg, then the server message, then a generic one.
					if (StringHelper.isNotBlank(msg)) {
						showToast(activity, msg, Constants.TOAST_TYPE.ALERT, 0);
					} else if (resInfo != null
							&& StringHelper.isNotBlank(resInfo.getMsg())) {
						showToast(activity, resInfo.getMsg(),
								Constants.TOAST_TYPE.ALERT, 0);
					} else {
						showToast(activity, "提交失败!",
								Constants.TOAST_TYPE.ALERT, 0);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				showToast(activity, "提交失败!", Constants.TOAST_TYPE.ALERT, 0);
			} finally {
				// The progress dialog closes in every outcome, including exceptions thrown while
				// handling the result.
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
			}
		}
	}

	private class ReportEditAsync extends AsyncTask<String, Integer, Boolean> {

		protected void onPreExecute() {
			progressDialog = CustomProgressDialog.show(activity, "",
					"正在加载数据,请稍候...", true);
		}

		@Override
		protected Boolean doInBackground(String... params) {
			resInfo = null;
			try {
				// Loads the report named by reportId, with the same success rule as the save task.
				resInfo = reportClient.getReportView(reportId);
				if (resInfo == null
						|| resInfo.getSuccess() != 0) {
					return false;
				}
				return true;
			} catch (Exception e) {
				e.printStackTrace();
				msg = "读取汇报信息失败";
				return false;
			}
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(Boolean success) {

			try {
				if (success) {
					if (resInfo != null && !resInfo.equals("")) {
						// Ids and names are taken as stored, so a save without a new selection
						// sends them unchanged.
						checkerIds = resInfo.getString("PY_USER_ID").toString();
						sharerIds = resInfo.getString("COPY_USER_ID") 
								.toString();
						sharerNames = resInfo.getString("COPY_USER") 
								.toString();
						strReportType = resInfo.getString("REPORT_TYPE").toString();
						checkerNames = resInfo.getString("PY_USER")
								.toString();
						reportDisplay.setText(resInfo.getString("DISPLAY_TIME"));
						// Kept so setTypeStringByReportType shows the stored period rather than
						// the type's default when the field is empty.
						reportDisplay_val = resInfo.getString("DISPLAY_TIME");
						reportTitle.setText(resInfo.getString("REPORT_TITLE"));
						loadedStartTime = resInfo.getString("START_TIME");
						loadedEndTime = resInfo.getString("END_TIME");
						reportStartTime.setText(loadedStartTime);
						reportEndTime.setText(loadedEndTime);
						reportContent.setText(Html.fromHtml(resInfo
								.getString("REPORT_CONTENT")));
						// Type spinner events during filling must not reset the fields just
						// loaded, so the listener skips setTypeStringByReportType until the end of
						// this block.
						bIfSwitch = false;
						if (bIfNotWrite) {
							// In not-written mode the type, period and checker controls are locked
							// and the type spinner's listener removed, so only the other fields
							// can change.
							reportDisplay.setEnabled(false);
							reportStartTime.setEnabled(false);
							starttimeImageButton.setEnabled(false);
							reportEndTime.setEnabled(false);
							endtimeImageButton.setEnabled(false);
							pyUser.setEnabled(false);
							checkerImageButton.setEnabled(false);
							reportTypeSpinner.setEnabled(false);
							reportType.setEnabled(false);
							typeImageButton.setEnabled(false);
							displaytimeImageButton.setEnabled(false);
							reportAddDrafts.setVisibility(View.GONE);
							reportTypeSpinner.setOnItemSelectedListener(null);
						}
						// Applies the loaded type, which also selects its spinner entry and fills
						// the period controls.
						setTypeStringByReportType(strReportType);
						// 审核人
						String pyUsers = resInfo.getString("PY_USER");
						// Checker ids and names are paired by index and stored under Cache.ORG_ID,
						// so InitSelPerson would later rebuild them without prefixes. For ids
						// "7,9" and names "X,Y" the map becomes ORG_ID to {7: X, 9: Y}; fewer
						// names than ids would throw and end in the failure path below.
						String[] pyUserIds = resInfo
								.getString("PY_USER_ID").split(",");
						String[] pyUserNames = pyUsers.split(",");
						checkerPerSel.clear();
						for (int i = 0; i < pyUserIds.length; i++) {
							if (checkerPerSel.get(Cache.ORG_ID) == null) {
								LinkedHashMap<String, Contact> conList = new LinkedHashMap<String, Contact>();
								conList.put(pyUserIds[i],
										new Contact(1,
												Cache.ORG_ID, pyUserIds[i],
												"", pyUserNames[i], ""));
								checkerPerSel.put(Cache.ORG_ID, conList);
							} else {
								checkerPerSel.get(Cache.ORG_ID)
										.put(pyUserIds[i],
												new Contact(
														1,
														Cache.ORG_ID,
														pyUserIds[i], "",
														pyUserNames[i], ""));
							}
						}
						pyUser.setText(pyUsers);

						// 抄送人
						String copyUsers = resInfo
								.getString("COPY_USER");
						// Copy recipients are rebuilt the same way, only when the stored names are
						// non-blank; otherwise copyPerSel stays empty and the field is left as it
						// is.
						String copyUserIds = resInfo
								.getString("COPY_USER_ID");
						copyPerSel.clear();
						if (StringHelper.isNotBlank(copyUsers)) {
							String[] copyIds = copyUserIds
									.split(",");
							String[] copyNames = copyUsers.split(",");
							for (int i = 0; i < copyIds.length; i++) {
								if (copyPerSel.get(Cache.ORG_ID) == null) {
									LinkedHashMap<String, Contact> conList = new LinkedHashMap<String, Contact>();
									conList.put(copyIds[i], new Contact(
											1,
											Cache.ORG_ID, copyIds[i], "",
											copyNames[i], ""));
									copyPerSel.put(Cache.ORG_ID, conList);
								} else {
									copyPerSel.get(Cache.ORG_ID).put(
											copyIds[i],
											new Contact(
													1,
													Cache.ORG_ID, copyIds[i], "",
													copyNames[i], ""));
								}
							}
							pyCopyUser.setText(copyUsers);
						}
						// SMS_FLAG
						smsSend = resInfo.getString("SMS_FLAG");
						if (smsSend.equals("1")) {

							smsCheckBox.setChecked(true);
						} else {
							smsCheckBox.setChecked(false);
						}
						// MSG_FLAG
						isMessageSend = resInfo.getString("MSG_FLAG");
						if (isMessageSend
								.equals("0")) {
							messageCheckBox.setChecked(false);
						} else {
							messageCheckBox.setChecked(true);
						}
						// The stored objectId is kept so new uploads and the save use the same
						// value.
						objectId = resInfo.getString("OBJECT_ID");
						List<Map<String, String>> fileList = resInfo
								.getList("REPORT_FILE_LIST");
						if (fileList != null && fileList.size() > 0) {
							// Each stored file becomes a FileInfo in the activity's list, which
							// the local variable shadows, and gets a row.
							for (int i = 0; i < fileList.size(); i++) {
								FileInfo fileInfo = new FileInfo();
								fileInfo.setFileId(fileList.get(i).get("REPORT_FILE_ID"));
								fileInfo.setFileName(fileList.get(i).get("REPORT_FILE_TITLE"));
								fileInfo.setFileType(fileList.get(i).get("REPORT_FILE_TYPE"));
								fileInfo.setFileSize(fileList.get(i).get("REPORT_FILE_SIZE"));
								fileInfo.setaUrl(fileList.get(i).get("REPORT_FILE_URL"));
								ReportAddActivity.this.fileList.add(fileInfo);
								loadAttach(fileInfo);
							}
						}
						bIfSwitch = true;
					}

				} else {
					if (StringHelper.isNotBlank(msg)) {
						showToast(activity, msg, Constants.TOAST_TYPE.ALERT, 0);
					} else if (resInfo != null
							&& StringHelper.isNotBlank(resInfo.getMsg())) {
						showToast(activity, resInfo.getMsg(),
								Constants.TOAST_TYPE.ALERT, 0);
					} else {
						showToast(activity, "获取汇报信息失败！",
								Constants.TOAST_TYPE.ALERT, 0);
					}
					// Without the stored report the form cannot be edited, so every failure closes
					// the screen.
					finish();
				}

			} catch (Exception e) {
				e.printStackTrace();
				showToast(activity, "获取汇报信息失败！", Constants.TOAST_TYPE.ALERT,
						0);
				finish();
			} finally {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
			}
		}
	}

	private class getNotWritePlan extends
			AsyncTask<String, Integer, Boolean> {

		protected void onPreExecute() {
			progressDialog = CustomProgressDialog.show(activity, "",
					"正在获取未写汇报,请稍候...", false);
		}

		@Override
		protected Boolean doInBackground(String... params) {
			try {
				// Asks for the page in pageNo of reports the user has not written yet.
				resInfo = reportClient.getNotWriteList(pageNo);
				if (resInfo == null
						|| resInfo.getSuccess() != 0) {
					return false;
				}
				return true;
			} catch (Exception e) {
				e.printStackTrace();
				msg = "获取未写汇报失败!";
				return false;
			}
		}

		protected void onPostExecute(Boolean success) {
			try {
				if (success) {
					List<Map<String, String>> notWriteList = resInfo
							.getList("REPORT_LIST");
					// NEXT_PAGE is kept for the next request.
					nextPageNo = resInfo.getString("NEXT_PAGE");
					if (notWriteList != null && notWriteList.size() > 0) {
						pageNo = String.valueOf(Integer.parseInt(pageNum) + 1);
						for (Map<String, String> notWrite : notWriteList) {
							// Each caption is the title followed by who requested it, and the row
							// keeps the report id that the REQUEST_NOT_WRITE result later returns.
							String showTxt = notWrite.get("REPORT_TITLE")
									+ "" + "  (" + notWrite.get("RULE_CREATER")
									+ "要求你写的汇报)";
							Map<String, String> map = new HashMap<String, String>();
							map.put("show", showTxt);
							map.put("id", notWrite.get("REPORT_ID").toString());
							list.add(map);
						}

					} else {
						showToast(activity, "您没有未写汇报!",
								Constants.TOAST_TYPE.INFO, 0);
						// An empty page shows a notice; the finally block still closes the
						// progress dialog despite the return.
						return;
					}

				} else {
					if (StringHelper.isNotBlank(msg)) {
						showToast(activity, msg, Constants.TOAST_TYPE.ALERT, 0);
					} else if (resInfo != null
							&& StringHelper.isNotBlank(resInfo.getMsg())) {
						showToast(activity, resInfo.getMsg(),
								Constants.TOAST_TYPE.ALERT, 0);
					} else {
						showToast(activity, "获取未写汇报失败!",
								Constants.TOAST_TYPE.ALERT, 0);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				showToast(activity, "获取未写汇报失败!", Constants.TOAST_TYPE.ALERT,
						0);
			} finally {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
			}
		}
	}

}
