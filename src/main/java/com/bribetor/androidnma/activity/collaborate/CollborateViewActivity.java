/*
 * Shows one collaborative-office document read-only: onCreate checks the intent extras, then
 * DocDetailTask fetches the document in the background and fills shared fields with the field
 * definitions, attachment list and workflow data. When the fetch succeeds, updateUI builds one
 * widget per field through setDynamicWidget, shows the attachments, hides the action buttons and
 * wires a toggle that slides the toolbar in and out. Other buttons open the option, flow and
 * handwriting screens, passing values taken from the fetched response, so they depend on
 * DocDetailTask having finished.
 */
package com.bribetor.androidnma.activity.collaborate;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.bribetor.androidnma.activity.BaseActivity;
import com.bribetor.androidnma.activity.R;
import com.bribetor.androidnma.activity.doc.DocIdeaDialogActivity;
import com.bribetor.androidnma.client.CollborateClient;
import com.bribetor.androidnma.domain.FileInfo;
import com.bribetor.components.CustomProgressDialog;
import com.bribetor.components.popmenu.OnPopMenuClickListener;
import com.bribetor.components.popmenu.PopMenu;
import com.bribetor.components.timepicker.DateTimePickerDialog;
import com.bribetor.util.Constants;
import com.bribetor.util.StringHelper;
import com.bribetor.util.TimeHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;

/**
 * 协同办公查看界面
 */
public class CollborateViewActivity extends BaseActivity{

	/**
	 * Created only when the intent extras pass validation; DocDetailTask uses it for the network
	 * call.
	 */
	private CollborateClient mClient;
	/**
	 * Button whose text onCreateDialog reads as the starting value and overwrites with the picked
	 * date or time.
	 */
	private Button tmpBtn;
	/**
	 * Created lazily by onCreateDialog and reused by later dialogs.
	 */
	private Calendar calendar;

	/**
	 * Cached by getDateIcon so every date button shares one drawable.
	 */
	private Drawable dateIcon;

	private LinearLayout mIdeaDispLayout;
	private LinearLayout mFilesLayout;
	private LinearLayout mFieldsLayout;
	private LinearLayout mRightLinearLayout;
	private LinearLayout mTopbarLinearLayout;
	/**
	 * Toolbar slide animations and its visibility flag, all set in updateUI; menushowed true means
	 * the toolbar is showing.
	 */
	Animation showaction;
	Animation hideaction;
	Boolean menushowed ;

	private TextView mCollTopTitleView;

	/**
	 * mDocId starts as the intent value and is replaced by the server's DOC_ID after a successful
	 * fetch.
	 */
	private String mTaskId, mDocId, mDocTitle, mDocType, mDocJson, mWorkflowId, mDocumentState;
	private String mCollborateTitle, mCollborateKind, mIsExistDoc, mHandWriteWeb;
	public final String WIDGET_TYPE_TITLE = "title";// 字段标题样式
	public final String WIDGET_TYPE_LABEL = "text";// 普通文本标签
	public final String WIDGET_TYPE_INPUT = "input";// 文本输入框样式
	public final String WIDGET_TYPE_TEXTAREA = "textarea";// 多行文本样式
	public final String WIDGET_TYPE_DATE = "date";// 日期选择输入框样式
	public final String WIDGET_TYPE_DATEH = "dateH";// 带时辰的日期
	public final String WIDGET_TYPE_DATEM = "dateM";//带时分的日期
	public final String WIDGET_TYPE_TIME = "time";// 时间选择样式
	public final String WIDGET_TYPE_SELECT = "select";// 下拉框选择样式
	public final String WIDGET_TYPE_CHECKBOX = "checkbox";// 复选框样式
	public final int DATE_TYPE_DATE = 0;
	public final int DATE_TYPE_TIME = 1;
	/**
	 * Each input widget in field order, tagged with its field ID.
	 */
	private List<View> mWidgetList = new ArrayList<View>();
	/**
	 * Replaced wholesale by the parsed DOC_JSON in doInBackground.
	 */
	private List<Map<String, String>> mFieldList = new ArrayList<Map<String, String>>();
	/**
	 * Filled from the DOC_FILE rows of the response.
	 */
	private List<FileInfo> mFileList = new ArrayList<FileInfo>();

	/**
	 * Maps a date field ID to its current text, used as the picker's default and updated after
	 * each pick.
	 */
	private HashMap<String, String> mDateMap = new HashMap<String, String>();
	/**
	 * Set to "GONE" by a "file" field whose value is "1"; read by updateUI after initDocField, so
	 * that order matters.
	 */
	private String mFileRowViewVisible = "";

	private ObjectMapper op;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must run before setContentView for the no-title window to take effect.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.app_collborate_deal);
		// Needs the inflated layout, so it comes after setContentView.
		initPopMenuBtn();
		activity = CollborateViewActivity.this;
		mTaskId = getIntent().getStringExtra("taskId");
		mDocId = getIntent().getStringExtra("docId");
		mCollborateTitle = getIntent().getStringExtra("TEM_TYPE_NAME");
		mCollborateKind = getIntent().getStringExtra("docKind");
		mDocTitle = getIntent().getStringExtra("docTitle");
		mDocType = getIntent().getStringExtra("docType");

		// 判断传递过来的参数是否正确
		if (StringHelper.isBlank(mTaskId) || StringHelper.isBlank(mDocId)
				|| StringHelper.isBlank(mCollborateKind)) {
			showToast(activity, "参数传递错误！", Constants.TOAST_TYPE.ALERT, 0);
			this.finish();
		} else {
			mClient = new CollborateClient();
			op = new ObjectMapper();
			// Preset so updateUI reports the record as missing unless a successful response
			// overwrites it.
			mIsExistDoc = "-1";
			initLayout();
			// The string parameter is not read by doInBackground.
			new DocDetailTask().execute("");
		}
	}

	/**
	 * 初始化布局
	 */
	private void initLayout() {
		((TextView) findViewById(R.id.common_top_panel_middle_tv))
				.setText(mCollborateTitle);
		mFieldsLayout = (LinearLayout) findViewById(R.id.layout_doc);
		mFilesLayout = (LinearLayout) findViewById(R.id.layout_file_list);
		mCollTopTitleView = (TextView) findViewById(R.id.tvtitle);

		((Button) findViewById(R.id.ivback))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
	}

	// 渲染界面
	private void updateUI() {
		// Blank here means the server returned no DOC_ID, since the intent value was already
		// checked in onCreate.
		if (StringHelper.isBlank(mDocId)) {
			showToast(activity, "获取内容出错！", Constants.TOAST_TYPE.ALERT, 0);
			finish();
			return;
		} else if ("-1".equals(mIsExistDoc)) {
			showToast(activity, "记录不存在！", Constants.TOAST_TYPE.ALERT, 0);
			finish();
			return;
		} else {
			// Builds the fields first because a "file" field sets mFileRowViewVisible, which the
			// attachment block below reads.
			initDocField();

			mCollTopTitleView.setText(mDocTitle);

			// With no attachments the file area's visibility is left as the layout defines it.
			if (mFileList != null && mFileList.size() > 0) {
				setFileRowView(mFilesLayout, this, mFileList, 1);
				if (mFileRowViewVisible.equals("GONE")) {
					mFilesLayout.setVisibility(View.GONE);
				} else {
					mFilesLayout.setVisibility(View.VISIBLE);
				}
			}

			// This screen is view-only, so rollback, sign, confirm and attach are all hidden.
			this.findViewById(R.id.btn_rollback).setVisibility(View.GONE);
			this.findViewById(R.id.btn_sign).setVisibility(View.GONE);
			this.findViewById(R.id.btn_ok).setVisibility(View.GONE);
			this.findViewById(R.id.btn_attach).setVisibility(View.GONE);

			mRightLinearLayout = (LinearLayout) this.findViewById(R.id.app_doc_right_popupwindow_ll);
			mTopbarLinearLayout = (LinearLayout) this.findViewById(R.id.layout_toolbar);

			// Slides the toolbar up from one own-height below into place; hideaction below is the
			// reverse, both over 400 ms.
			showaction = new TranslateAnimation(
					TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
					TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
					TranslateAnimation.RELATIVE_TO_SELF, 1.0f,
					TranslateAnimation.RELATIVE_TO_SELF, 0.0f);

			showaction.setDuration(400);

			hideaction = new TranslateAnimation(
					TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
					TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
					TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
					TranslateAnimation.RELATIVE_TO_SELF, 1.0f);

			hideaction.setDuration(400);

			// Starts true to match a toolbar that is visible on first display.
			menushowed = true;

			mRightLinearLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
						// Each tap flips the flag, swaps the bar background, and starts the slide
						// before changing visibility so the animation plays on the view.
						if (menushowed == true) {
							menushowed = false;
							mRightLinearLayout.setBackgroundResource(R.drawable.app_doc_right_bar_selected);
							mTopbarLinearLayout.startAnimation(hideaction);
							mTopbarLinearLayout.setVisibility(View.GONE);

						} else {
							menushowed = true;
							mTopbarLinearLayout.startAnimation(showaction);
							mRightLinearLayout.setBackgroundResource(R.drawable.app_doc_right_bar_pressed_selected);
							mTopbarLinearLayout.setVisibility(View.VISIBLE);
						}							
				}
			});
		}
	}

	/**
	 * 根据字段列表初始化界面布局
	 */
	private void initDocField() {
		mFieldsLayout = (LinearLayout) this.findViewById(R.id.layout_doc);
		try {
			// These margins apply to every widget added with LP_FW, giving 10 px above and below
			// each.
			LP_FW.topMargin = 10;
			LP_FW.bottomMargin = 10;
			for (Map<String, String> m : mFieldList) {
				setDynamicWidget(m, this, mFieldsLayout);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only btn_flows is handled; any other view ID does nothing.
	 */
	public void forClick(View v){
		switch (v.getId()) {
			case R.id.btn_flows : {
				viewFlows();
				break;
			}
		}
	}
	
	/**
	 * 查看处理状态
	 */
	private void viewOptions(){
		// handWriteWeb comes from the response, so this shows the server's value only after the
		// fetch has completed.
		intent = new Intent(CollborateViewActivity.this, CollborateOptionActivity.class);
		intent.putExtra("docId", mDocId);
		intent.putExtra("docType", mDocType);
		intent.putExtra("handWriteWeb", mHandWriteWeb);
		startActivity(intent);
	}

	/**
	 * 查看处理流程
	 */
	private void viewFlows(){
		// Both extras are null until DocDetailTask has stored the response values.
		intent = new Intent(CollborateViewActivity.this, CollborateFlowsActivity.class);
		intent.putExtra("workflowId", mWorkflowId);
		intent.putExtra("documentState", mDocumentState);
		startActivity(intent);
	}
	
	/**
	 * 设置动态WIDGET
	 * 
	 * @param field
	 *            字段定义
	 * @param context
	 * @param parent
	 *            父布局
	 */
	void setDynamicWidget(Map<String, String> field, final Context context,
			LinearLayout parent) {
		// RIGHT and TYPE must be present, since equals is called on them directly.
		final String id = field.get("ID");
		String name = field.get("NAME");
		final String value = field.get("VALUE");
		String right = field.get("RIGHT");
		final String type = field.get("TYPE");
		// RIGHT "READONLY" disables the widget and "HIDDEN" hides it; any other value leaves it
		// visible and enabled.
		boolean isReadonly = right.equals("READONLY") ? true : false;
		boolean isHidden = right.equals("HIDDEN") ? true : false;
		// Every type except checkbox gets a label above it, and "title" and "text" fields get only
		// this label; a checkbox shows its name as its own text.
		if (!type.equals(WIDGET_TYPE_CHECKBOX)) {
			final TextView label = new TextView(context);
			label.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
			label.setTextAppearance(context,
					android.R.style.TextAppearance_Medium);
			label.setTextColor(context.getResources().getColor(
					R.color.app_doc_title_col));
			label.setText(name);
			if (isHidden)
				label.setVisibility(View.GONE);
			if (type.equals(WIDGET_TYPE_TITLE))
				label.setTextAppearance(CollborateViewActivity.this,
						R.style.common_edit_title);
			parent.addView(label, LP_FW);
		}
		if (type.equals(WIDGET_TYPE_INPUT)
				|| type.equals(WIDGET_TYPE_TEXTAREA)) {
			// The field ID is stored as the tag so the widget can be matched back to its field.
			final EditText content = new EditText(context);
			content.setTag(id);
			content.setGravity(Gravity.CENTER_VERTICAL);
			if (!TextUtils.isEmpty(value)) {
				content.setText(value);
			}
			// A textarea shows at least five lines with text at the top; a single-line input gets
			// a fixed height of 65 px instead.
			if (type.equals(WIDGET_TYPE_TEXTAREA)) {
				content.setMinLines(5);
				content.setGravity(Gravity.TOP);
			}
			if (isHidden)
				content.setVisibility(View.GONE);
			content.setTextColor(context.getResources().getColor(
					R.color.app_doc_info_col));
			content.setBackgroundResource(R.drawable.common_edittext_change);
			if (type.equals(WIDGET_TYPE_INPUT)) {
				content.setHeight(65);
			}
			if (isReadonly)
				content.setEnabled(false);
			parent.addView(content, LP_FW);
			mWidgetList.add(content);
		} else if (type.equals(WIDGET_TYPE_SELECT)) {
			final Spinner spinner = new Spinner(context);
			spinner.setTag(id);
			// VALUE holds the options separated by commas, so "A,B,C" gives three entries; none is
			// preselected, so the first is shown.
			final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
					R.layout.simple_spinner_new_item_sn,
					value.split(",")) {
			};
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinner.setAdapter(adapter);
			spinner.setBackgroundResource(R.drawable.common_edittext_change);
			spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> adapterView,
						View selectedView, int position, long rowId) {
					// Restyles the currently shown item to 18 sp in the info colour each time the
					// selection changes.
					TextView tv = (TextView) selectedView;
					tv.setTextSize(18);
					tv.setTextColor(context.getResources().getColor(
							R.color.app_doc_info_col));
				}
				@Override
				public void onNothingSelected(AdapterView<?> arg0) {
				}
			});
			if (isHidden)
				spinner.setVisibility(View.GONE);
			if (isReadonly) {
				spinner.setBackgroundColor(getResources().getColor(
						R.color.halftransparent));
				spinner.setEnabled(false);
			}
			parent.addView(spinner, LP_FW);
			mWidgetList.add(spinner);
		} else if (type.equals(WIDGET_TYPE_CHECKBOX)) {
			final CheckBox checkbox = new CheckBox(this);
			checkbox.setTag(id);
			checkbox.setText(name);
			checkbox.setEnabled(!isReadonly);
			checkbox.setGravity(Gravity.CENTER_VERTICAL);
			checkbox.setButtonDrawable(R.drawable.common_checkbox_selector);
			checkbox.setTextColor(getResources().getColor(R.color.black));
			// Checked only when VALUE is exactly "1"; any other value, or an empty one, leaves it
			// unchecked.
			if (!(TextUtils.isEmpty(value)) && value.equals("1")) {
				checkbox.setChecked(true);
			}
			parent.addView(checkbox, LP_FW);
			mWidgetList.add(checkbox);
			if (isHidden)
				checkbox.setVisibility(View.GONE);
		} else if (type.equals(WIDGET_TYPE_DATE) || type.equals(WIDGET_TYPE_DATEH)
				|| type.equals(WIDGET_TYPE_DATEM) || type.equals(WIDGET_TYPE_TIME)) {
			final int dateMode ;

			final Button dateButton = new Button(context);
			dateButton.setTag(id);
			dateButton.setCompoundDrawables(null, null, getDateIcon(), null);
			dateButton.setBackgroundResource(R.drawable.common_edittext_change);
			dateButton.setMaxHeight((int) getResources().getDimension(
					R.dimen.edit_height));
			// Without a VALUE the button stays blank while the map holds the current time, so the
			// picker still opens on now.
			if (!TextUtils.isEmpty(value)) {
				dateButton.setText(value);
				mDateMap.put(id, value);
			} else {
				mDateMap.put(id, TimeHelper.getCurrentTime());
			}

			// 选择器模式：dateH 为 2，dateM 为 3，其余为 1
			if(type.equals(WIDGET_TYPE_TIME))
				dateMode = DATE_TYPE_TIME;
			else if(type.equals(WIDGET_TYPE_DATEH)){
				dateMode = 2;
			}else if(type.equals(WIDGET_TYPE_DATEM)){
				dateMode = 3;
			}else
				dateMode = DATE_TYPE_TIME;
			// The picker's result updates both the map and the button, so the next opening starts
			// from the last choice.
			dateButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Calendar.getInstance();
					Calendar.getInstance();

					DateTimePickerDialog dialog = new DateTimePickerDialog(context, dateMode, new DateTimePickerDialog.OnDateTimeSetListener() {
						@Override
						public void onDateSet(String time, int year, int monthOfYear, int dayOfMonth, int hourOfDay, int minute) {
							mDateMap.put(id, time);
							dateButton.setText(time);
						}
					});

					dialog.setDefaultValue(mDateMap.get(id));
					dialog.show();

				}
			});
			if (isHidden)
				dateButton.setVisibility(View.GONE);
			if (isReadonly) {
				dateButton.setBackgroundColor(getResources().getColor(
						R.color.halftransparent));
				dateButton.setEnabled(false);
			}
			parent.addView(dateButton, LP_FW);
			mWidgetList.add(dateButton);
		} else if (type.equals("file")) {
			if (value.equals("1")) {
				mFileRowViewVisible = "GONE";
			} else {
				mFileRowViewVisible = "";
			}
		}
	}

	/**
	 * 获取日期按钮图标，首次调用时加载并设置边界
	 */
	private Drawable getDateIcon() {
		// Bounds are set once because setCompoundDrawables draws nothing for a drawable without
		// bounds.
		if (dateIcon == null) {
			dateIcon = getResources().getDrawable(R.drawable.meeting_apply_date);
			dateIcon.setBounds(0, 0, dateIcon.getMinimumWidth(),
					dateIcon.getMinimumHeight());
		}
		return dateIcon;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Starts from now when no calendar exists yet or the button is blank; otherwise it parses
		// the button text.
		if (calendar == null || StringHelper.isBlank(tmpBtn.getText().toString())) {
			calendar = Calendar.getInstance();
		} else {
			calendar.setTime(TimeHelper.parseDate((tmpBtn.getText().toString())));
		}
		switch (id) {
		case DATE_TYPE_DATE:
			return new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
					// monthOfYear is zero-based: 8 becomes "09" and 9 becomes "10"; days below 10
					// get a leading zero, 5 becoming "05".
					String month = monthOfYear < 9 ? "0" + (monthOfYear + 1) : String.valueOf(monthOfYear + 1);
					String date = dayOfMonth < 10 ? "0" + dayOfMonth : String.valueOf(dayOfMonth);
					tmpBtn.setText(year + "-" + month + "-" + date);
				}
			}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
					calendar.get(Calendar.DAY_OF_MONTH));
		case DATE_TYPE_TIME:
			return new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {

				@Override
				public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
					// Pads both parts, so 7 and 5 become "07:05".
					String hour = hourOfDay < 10 ? "0" + hourOfDay : String.valueOf(hourOfDay);
					String min = minute < 10 ? "0" + minute : String.valueOf(minute);
					tmpBtn.setText(hour + ":" + min);
					calendar.setTime(TimeHelper.convertToTime2(tmpBtn.getText() + " " + hour + ":" + min));
				}
			}, calendar.get(Calendar.HOUR_OF_DAY),
					calendar.get(Calendar.MINUTE), false);
		}
		// Any other dialog ID gets no dialog.
		return null;
	}

	/**
	 * Shows a progress dialog, loads the document off the UI thread, then either renders it or
	 * closes the screen.
	 */
	private class DocDetailTask extends AsyncTask<String, Integer, Boolean> {
		private String msg = "";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = CustomProgressDialog.show(CollborateViewActivity.this, "",
					"数据加载中,请稍候...", true);
		}

		@Override
		protected Boolean doInBackground(String... params) {
			try {
				resInfo  = mClient.getView(mTaskId, mDocId, mDocType);

				// A success code of 0 marks a usable response; anything else takes the error
				// branch.
				if (resInfo != null && resInfo.getSuccess() ==0) {
					mDocJson = resInfo.getString("DOC_JSON");
					// DOC_JSON is a JSON array of objects, each read as one field's map of ID,
					// NAME, VALUE, RIGHT and TYPE.
					List<Map<String, String>> docMetaData = op.readValue(
							mDocJson, List.class);
					mFieldList = docMetaData;
					mDocId = resInfo.getString("DOC_ID");
					mWorkflowId = resInfo.getString("WORKFLOW_ID");
					mDocumentState = resInfo.getString("DOCUMENT_STATE");
					mIsExistDoc = resInfo.getString("IS_EXIST_DOC");
					mHandWriteWeb = resInfo.getString("VIEW_HAND_WEB");//手写签批地址
					// Each DOC_FILE row is copied into a FileInfo and added to the list the
					// attachment view is built from.
					List<Map<String, String>> docFiles = resInfo.getList("DOC_FILE");
					if (docFiles != null && docFiles.size() > 0) {
						for (int i = 0; i < docFiles.size(); i++) {
							FileInfo file = new FileInfo();
							file.setFileId(docFiles.get(i).get("DOC_FILE_ID"));
							file.setFileName(docFiles.get(i).get("DOC_FILE_NAME"));
							file.setFileType(docFiles.get(i).get("DOC_FILE_TYPE"));
							file.setFileSize(docFiles.get(i).get("DOC_FILE_SIZE"));
							file.setaUrl(docFiles.get(i).get("DOC_FILE_URL"));
							mFileList.add(file);
						}
					}
					return true;
				} else {
					// Uses the server's message, or a generic one when there was no response at
					// all.
					msg = resInfo != null ? resInfo.getMsg() : "获取内容出错！";
				}
			} catch (Exception e) {
				e.printStackTrace();
				// The exception text becomes the message shown by onPostExecute.
				msg = e.getMessage();
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			try {
				// Runs on the UI thread, so updateUI can build views directly; a failure shows the
				// message and closes the screen.
				if (result) {
					updateUI();
				} else {
					showToast(activity, msg, Constants.TOAST_TYPE.INFO, 0);
					finish();
				}
			} catch (Exception e) {
				e.printStackTrace();
				showToast(activity, e.getMessage(), Constants.TOAST_TYPE.ALERT, 0);
				finish();
			} finally {
				// Dismisses the progress dialog on every path, including when updateUI throws.
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
			}
		}
	}

	/**
	 * 更多操作
	 */
	private OnPopMenuClickListener onMenuClickListener = new OnPopMenuClickListener() {
		public void onClick(View v, Object obj) {
			int menuId = ((PopMenu) obj).getId();

			// Menu ID 1 opens the option screen; ID 2 opens handwriting only when the server gave
			// a non-empty address, and shows a notice otherwise.
			switch (menuId) {
				case 1:
					viewOptions();
					break;
				case 2: {
					if(mHandWriteWeb.equals("")){
						showToast(activity, "暂无手写签批信息", Constants.TOAST_TYPE.INFO, 0);
					}else{
						handWriteIdea();
					}
					break;
				}
			}
		}
	};

	private void initPopMenuBtn(){
		mIdeaDispLayout = (LinearLayout)findViewById(R.id.btn_option);

		final ImageView img=(ImageView)findViewById(R.id.opt_image);
		// Tapping the option area opens the option screen directly rather than through a menu.
		mIdeaDispLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				viewOptions();
			}
		});
	}

	//手写签批
	private void handWriteIdea(){
		// Opens the handwriting screen with the address taken from the fetched response.
		intent = new Intent(CollborateViewActivity.this,DocIdeaDialogActivity.class);
		intent.putExtra("handWriteWeb", mHandWriteWeb);
		startActivity(intent);
	}
}
