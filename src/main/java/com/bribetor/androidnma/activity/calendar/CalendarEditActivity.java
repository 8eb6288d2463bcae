/*
 * Screen for creating or editing a calendar entry: it reads the entry's values from the launching
 * Intent, builds the form, and fills a category spinner from Cache lists. On save it validates the
 * input and submits it through CalendarClient on a background task, then returns the values to the
 * caller and sends a refresh broadcast. The pickers, spinner listeners, save() and saveRemoteTask
 * all share the fields startTime, endTime, remindType, remindTime, isImport and categoryid, so
 * whichever writes last decides what gets sent. onCreate must run initLayout before
 * initDefaultValue and initAgentUser, because both of those use the views it looks up.
 */
package com.bribetor.androidnma.activity.calendar;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SlidingDrawer;
import android.widget.Spinner;
import android.widget.TextView;

import com.bribetor.androidnma.activity.BaseActivity;
import com.bribetor.androidnma.activity.R;
import com.bribetor.androidnma.client.CalendarClient;
import com.bribetor.androidnma.db.CalendarDBHelper;
import com.bribetor.components.AlertDialog;
import com.bribetor.components.CustomProgressDialog;
import com.bribetor.components.crouton.Style;
import com.bribetor.components.timepicker.DateTimePickerDialog;
import com.bribetor.util.AndroidHelper;
import com.bribetor.util.Cache;
import com.bribetor.util.Constants.TOAST_TYPE;
import com.bribetor.util.StringHelper;
import com.bribetor.util.TimeHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CalendarEditActivity extends BaseActivity {

	private CalendarClient client;
	private CalendarDBHelper dbHelper;

	private TextView categoryTextView;
	private RelativeLayout categoryRL;
	private ImageButton categoryBtn = null;

	//日程标题内容
	private EditText mTitleEt;
	//日程内容
	private EditText mContentEt;
	//提醒时间
	private EditText mRemindTimeEt;
	//提醒方式
	private EditText mRemindTypeEt;
	//重要程度
	private EditText mImportEt;

	/**
	 * Day passed by the caller as "date"; a new entry uses it as its default day, and the current
	 * date replaces it when it is null or empty.
	 */
	private String date;
	private String titleContent;
	private String content;
	private String startTime;
	private String endTime;
	private String remindType;
	/**
	 * Parsed integer from the remind_time_value array at the chosen spinner position; it is 0 when
	 * the position falls outside the array.
	 */
	private int remindTime;
	private int id;
	/**
	 * Position in the two-item importance spinner, so 0 or 1, and sent to the server unchanged.
	 */
	private int isImport;

	/**
	 * Shared by the pickers' default value and by save(). save() switches it to non-lenient, and
	 * that setting stays for later calls. parse(String) reads only a leading match, so text that
	 * carries an extra ":00" for seconds still parses.
	 */
	private SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	private Spinner mCateSchSpinner = null;
	private EditText mCategoryEt = null;

	/**
	 * categoryId and categoryName are parallel arrays indexed by spinner position, so
	 * categoryId[i] is the id of the name shown at row i.
	 */
	private String[] categoryUserId = null;
	private String[] categoryId = null;
	private String[] categoryName = null;

	/**
	 * Id chosen in the category spinner; it is written by the spinner listener and read when
	 * saving.
	 */
	private String categoryid = null;
	private String categoryname = null;

	// 缓存日程所属日历列表信息
	private final List<Map<String, String>> catList = new ArrayList<Map<String, String>>();
	
	//日程编辑所属日历ID（编辑时传入）
	private String calendarId = "";
	/**
	 * Ids of the delegating users, taken from the MANDATORY_ID extra with its last character
	 * dropped, and passed to client.save.
	 */
	private String agentUsers = "";
	private SlidingDrawer drawer;
	private int count =0;

	private final int START_DATE_DIALOG = 0;
	private final int END_DATE_DIALOG = 1;
	private final int START_TIME_DIALOG = 2;
	private static final int END_TIME_DIALOG = 3;

	private TextView startTimeBtn;
	private TextView endTimeBtn;

	private EditText startDateBtn;
	private ImageView startDateIv;
	private EditText endDateBtn;
	private ImageView endDateIv;
	private Button saveBtn;

	private Spinner mSelImport;
	private Spinner mSelRemindTime;
	private Spinner mSelRemindType;

	/**
	 * Calendar holders that initDefaultValue replaces with fresh instances and sets from the
	 * entry's times.
	 */
	private Calendar sc = Calendar.getInstance();
	private Calendar ec = Calendar.getInstance();
	
	//是否日程编辑页（新建日程时false，编辑时true）
	private boolean bIfEdit = false;
	//是否从首页跳转
	private boolean bIfFromHome = false;

	/** 当此页面被打开的时候触发 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//取消窗口默认标题的显示
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.app_calendar_edit);
		//初始化Activity
		activity = this;
		// All extras are read before any view set-up, because initDefaultValue fills the form from
		// these fields.
		date = getIntent().getStringExtra("date");
		bIfFromHome = getIntent().getBooleanExtra("bIfFromHome", false);
		bIfEdit = getIntent().getBooleanExtra("bIfEdit", false);
		calendarId = getIntent().getStringExtra("calendarId");
		//日程编辑时传入选中的值
		remindType = getIntent().getStringExtra("remindStatus");
		remindTime = getIntent().getIntExtra("remindTime",0);
		isImport = getIntent().getIntExtra("isImport",0);
		titleContent = getIntent().getStringExtra("content");
		startTime = getIntent().getStringExtra("startTime");
		endTime = getIntent().getStringExtra("endTime");
		//受托人id
		agentUsers = getIntent().getStringExtra("MANDATORY_ID");
		// Drops the final character, so "a,b," becomes "a,b"; a null or empty value is left as it
		// is.
		if(!TextUtils.isEmpty(agentUsers)){
			agentUsers =  agentUsers.substring(0,agentUsers.length()-1);
		}
		client = new CalendarClient();
		dbHelper = new CalendarDBHelper(this);
		// Layout first, then default values, then the agent drawer. An exception is only printed,
		// so the screen stays open with whatever was set up before the failure.
		try {
			initLayout();

			initDefaultValue();

			initAgentUser();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismisses a dialog still showing from saveRemoteTask, so it is not left attached to a
		// finished window.
		if (progressDialog != null )
			progressDialog.dismiss();
	}

	private void initLayout() {

		commonTopTitleTV = (TextView) this.findViewById(R.id.common_top_panel_middle_tv);		
		commonTopTitleTV.setText(this.getResources().getString(R.string.top_title_calendar_edit));

		//初始化左上角的btn
		commonTopBackBtn = (Button) this
				.findViewById(R.id.common_top_panel_left_btn);
		commonTopBackBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				leave();
			}
		});

		//初始化右上角的btn
		commonTopOptBtn = (Button) this.findViewById(R.id.common_top_panel_right_btn);
		// Hidden by default; initAgentUser shows it again as the drawer toggle only when agent
		// users are present.
		commonTopOptBtn.setVisibility(View.GONE);
		
		categoryTextView = (TextView) this.findViewById(R.id.text_category);
		categoryRL = (RelativeLayout) this.findViewById(R.id.category_rl);

		mTitleEt = (EditText) this.findViewById(R.id.et_title);
		mContentEt = (EditText) this.findViewById(R.id.et_content);

		mRemindTypeEt = (EditText) this.findViewById(R.id.et_remindType);
		mRemindTimeEt = (EditText) this.findViewById(R.id.et_remindTime);
		mImportEt = (EditText) this.findViewById(R.id.et_import);
		
		// These read-only fields display the spinner choice; the hidden spinners themselves are
		// opened by remindType, remindTime and important below.
		AndroidHelper.setEditTextReadOnly(mRemindTypeEt);
		AndroidHelper.setEditTextReadOnly(mRemindTimeEt);
		AndroidHelper.setEditTextReadOnly(mImportEt);
		mSelRemindTime = (Spinner) this.findViewById(R.id.sel_remind_time);
		mSelRemindType = (Spinner) this.findViewById(R.id.sel_remind_type);
		mSelImport = (Spinner) this.findViewById(R.id.sel_import);

		mCategoryEt = (EditText) this.findViewById(R.id.et_category);
		// The category text field and its button both open the category spinner's dropdown, which
		// then sets categoryid through its listener.
		mCategoryEt.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				mCateSchSpinner.performClick();
			}
		});
		mCateSchSpinner = (Spinner) this.findViewById(R.id.category_spinner);
		categoryBtn = (ImageButton) this.findViewById(R.id.et_category_btn);
		categoryBtn.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				mCateSchSpinner.performClick();
			}
		});
		startDateBtn = (EditText) this.findViewById(R.id.btn_start_date);
		startDateIv = (ImageView) this.findViewById(R.id.calendar_date_start_btn);
		startDateIv.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				startDateBtn.performClick();
			}
		});
		startDateBtn.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				DateTimePickerDialog dateTimePicKDialog = new DateTimePickerDialog(
						CalendarEditActivity.this, 5,
						new DateTimePickerDialog.OnDateTimeSetListener()
						{
							public void onDateSet(String s, int year,
									int month, int day, int hour, int min)
							{
								// The picker's string goes into startTime, and the field shows it
								// with ":00" appended as seconds.
								startTime = s;
								startDateBtn.setText(startTime + ":00");
							}
						});
				// Opens on the current time when no start time is set yet, otherwise on the stored
				// start time with ":00" added.
				String defaultTime = StringHelper.
						isBlank(startTime)?df.format(new Date()):(startTime + ":00");
				dateTimePicKDialog.setDefaultValue(defaultTime);
				dateTimePicKDialog.show();
			}
		});
		endDateBtn = (EditText) this.findViewById(R.id.btn_end_date);
		endDateIv = (ImageView) this.findViewById(R.id.calendar_date_end_btn);
		endDateIv.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				endDateBtn.performClick();
			}
		});
		endDateBtn.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				DateTimePickerDialog dateTimePicKDialog = new DateTimePickerDialog(
						CalendarEditActivity.this, 5,
						new DateTimePickerDialog.OnDateTimeSetListener()
						{
							public void onDateSet(String s, int year,
									int month, int day, int hour, int minute)
							{
								// Same flow as the start picker: endTime takes the picked string
								// and the field shows it with seconds appended.
								endTime = s;
								endDateBtn.setText(endTime + ":00");
							}
						});
				String defaultTime = StringHelper.
						isBlank(endTime)?df.format(new Date()):(endTime + ":00");
				dateTimePicKDialog.setDefaultValue(defaultTime);
				dateTimePicKDialog.show();
			}
		});
		saveBtn = (Button) this.findViewById(R.id.btn_save);

		// Row order in each text array must match the value array that getRemindTime and
		// getRemindType read, since only the position links them.
		ArrayAdapter<String> timeAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, getResources().getStringArray(
						R.array.remind_time_text)) {
		};

		ArrayAdapter<String> typeAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, getResources().getStringArray(
						R.array.remind_type_text)) {
		};
		// Two fixed rows, so importSelectedListener can only store 0 or 1 in isImport.
		ArrayAdapter<String> importAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, new String[]{"一般","重要"}) {
		};
		mSelRemindTime.setAdapter(timeAdapter);
		mSelRemindType.setAdapter(typeAdapter);
		mSelImport.setAdapter(importAdapter);
		
		timeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		typeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		importAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		// A Spinner reports its initial selection to these listeners after layout, so the fields
		// are written even if the user never touches them, using whatever setSelection chose in
		// initDefaultValue.
		mSelRemindTime.setOnItemSelectedListener(timeSelectedListener);
		mSelRemindType.setOnItemSelectedListener(typeSelectedListener);
		mSelImport.setOnItemSelectedListener(importSelectedListener);
		saveBtn.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				save();
			}
		});
	}
	
	/**
	 * 重要程度选择监听器
	 */
	private OnItemSelectedListener importSelectedListener = new OnItemSelectedListener()
	{

		@Override
		public void onItemSelected(AdapterView<?> spinner, View container,
				int position, long id)
		{
			// Stores the row position itself as the importance value and copies the row's text
			// into the read-only field.
			isImport = position;
			mImportEt.setText((String)spinner.getItemAtPosition(position));
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0)
		{

		}
	};
	
	/**
	 * 时间选择监听器
	 */
	private OnItemSelectedListener timeSelectedListener = new OnItemSelectedListener()
	{

		@Override
		public void onItemSelected(AdapterView<?> spinner, View container,
				int position, long id)
		{
			// Converts the position to the stored reminder value, not the displayed text, and
			// shows the text.
			remindTime = getRemindTime(position);
			mRemindTimeEt.setText((String)spinner.getItemAtPosition(position));
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0)
		{

		}
	};
	
	/**
	 * 类型选择监听器
	 */
	private OnItemSelectedListener typeSelectedListener = new OnItemSelectedListener()
	{

		@Override
		public void onItemSelected(AdapterView<?> spinner, View container,
				int position, long id)
		{
			// Maps the position to a value from remind_type_value; positions past the array end
			// yield "".
			remindType = getRemindType(position);
			mRemindTypeEt.setText((String)spinner.getItemAtPosition(position));
			//编辑日程且未设置提醒方式时，按结束时间重置ec
			if(StringHelper.isBlank(remindType) && calendarId != null){
				ec.setTime(TimeHelper.convertToTime2(endTime));
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0)
		{

		}
	};

	/**
	 * Fills the category arrays and the spinner. With agent users set it reads Cache.calAgentList;
	 * otherwise it reads Cache.calList, and when that is empty it hides the category row.
	 */
	private void setType(boolean setValue)
	{
		int index = 0;
		if(agentUsers !=null){
			String users = agentUsers.substring(0,agentUsers.length()-1);
			String result = "";
			// For each cached map with an entry under the user key, the inner keys have the form
			// "id#seq". They are joined with "%", split back, and each id and name is placed at
			// index seq, so keys "c7#1" and "c3#0" give categoryId {"c3","c7"}.
			for(Map<String, Map<String,String>> map1:Cache.calAgentList){
				if(map1.get(users)!=null){
					Map<String,String> map = map1.get(users);
					categoryId = new String[map.size()];
					categoryName = new String[map.size()];
					for(Iterator iter = map.entrySet().iterator();
							iter.hasNext();){
						Map.Entry entry = (Map.Entry) iter.next();
						String object  = (String)entry.getKey();
						result = result + object+"%";
					}
					result = result.substring(0,result.length()-1);
					String[] result2 = result.split("%");
					for(String calendar:result2){
						String[] temparray = calendar.split("#");
						//得到顺序
						int seq = Integer.parseInt(temparray[1]);
						categoryId[seq] = temparray[0];
						categoryName[seq] = map.get(temparray[0]+"#"+temparray[1]);
					}
				}
			}
			final ArrayAdapter<String> categoryArrayAdapter = new ArrayAdapter<String>(
					this,
					android.R.layout.simple_spinner_item,
					categoryName) {
			};

			categoryArrayAdapter.setDropDownViewResource(
					android.R.layout.simple_spinner_dropdown_item);
			mCateSchSpinner.setAdapter(categoryArrayAdapter);
			mCateSchSpinner.setOnItemSelectedListener(new OnItemSelectedListener()
			{
				@Override
				public void onItemSelected(AdapterView<?> spinner, View container,
						int i, long id)
				{
					// Selecting row i copies the id and name from the parallel arrays and shows
					// the name in the text field.
					categoryid = categoryId[i];
					categoryname = categoryName[i];
					mCategoryEt.setText(categoryName[i]);
				}

				@Override
				public void onNothingSelected(AdapterView<?> adapterView)
				{
				}
			});

		} else if(Cache.calList != null && Cache.calList.size() > 0){
			// Each list entry is a map from id to name; when a map holds several keys, the one
			// iterated last fills that position.
			categoryId = new String[Cache.calList.size()];
			categoryName = new String[Cache.calList.size()];

			for (int foo = 0; foo < Cache.calList.size(); foo++)
			{
				Map<String, String> foo2 = Cache.calList.get(foo);
				for (String key : foo2.keySet())
				{
					categoryId[foo] = key;
					categoryName[foo] = foo2.get(key);
					if (setValue && key.equals(categoryid))
					{
						index = foo;
					}
				}
			}
			final ArrayAdapter<String> categoryArrayAdapter = new ArrayAdapter<String>(
					this,
					android.R.layout.simple_spinner_item,
					categoryName) {
			};
			
			categoryArrayAdapter.setDropDownViewResource(
					android.R.layout.simple_spinner_dropdown_item);
			mCateSchSpinner.setAdapter(categoryArrayAdapter);
			mCateSchSpinner.setOnItemSelectedListener(new OnItemSelectedListener()
			{
				@Override
				public void onItemSelected(AdapterView<?> spinner, View container,
						int i, long id)
				{
					categoryid = categoryId[i];
					categoryname = categoryName[i];
					mCategoryEt.setText(categoryName[i]);
				}

				@Override
				public void onNothingSelected(AdapterView<?> adapterView)
				{
				}
			});

		} else {
			//没有日历分类时隐藏分类选择
			categoryTextView.setVisibility(View.GONE);
			categoryRL.setVisibility(View.GONE);
		}
	}

	/*设置受托人的权限*/
	private int setAgentType(boolean setValue) {
		int index = 0;
		Map map = (Map) (Object) Cache.calAgentList;
		if(Cache.calAgentList != null && Cache.calAgentList.size() > 0)
		{
			categoryUserId = new String[Cache.calAgentList.size()];
			categoryId = new String[Cache.calAgentList.size()];
			categoryName = new String[Cache.calAgentList.size()];
			//遍历map查出所有数据
			int addcount = 0;
			for(Iterator iter = map.entrySet().iterator(); iter.hasNext();){
				Map.Entry entry = (Map.Entry) iter.next();
				List<Map<String,String>> list = (List<Map<String, String>>) entry.getValue();
				//得到委托人的userid
				Set<String> keys = map.keySet();
				for(String key : keys){
					categoryUserId[addcount] = key;}

				// Each value is a list of id-to-name maps, and list position i sets categoryId[i]
				// and categoryName[i].
				if(list != null && list.size()>0){
					for(int i=0;i<list.size();i++){
						Set<String> set = list.get(i).keySet();
						for(String key:set){
							categoryId[i] = key;
							categoryName[i] = list.get(i).get(key);
							if (setValue && key.equals(categoryid))
							{
								index = i;
							}
						}
						}
					addcount += list.size();
					}
				}
			//遍历结束
			final ArrayAdapter<String> categoryArrayAdapter = new ArrayAdapter<String>(
						this,
						android.R.layout.simple_spinner_item,
						categoryName) {
			};

			categoryArrayAdapter.setDropDownViewResource(
						android.R.layout.simple_spinner_dropdown_item);
			mCateSchSpinner.setAdapter(categoryArrayAdapter);
			mCateSchSpinner.setOnItemSelectedListener(new OnItemSelectedListener()
			{
				@Override
				public void onItemSelected(AdapterView<?> spinner, View container,
						int i, long id)
				{
					categoryid = categoryId[i];
					categoryname = categoryName[i];
					mCategoryEt.setText(categoryName[i]);
				}

				@Override
				public void onNothingSelected(AdapterView<?> adapterView)
				{
				}
			});
		}else{
			//没有委托日历分类时隐藏分类选择
			categoryTextView.setVisibility(View.GONE);
			categoryRL.setVisibility(View.GONE);
		}
		return index;
	}

	private void initDefaultValue()
	{
		sc = Calendar.getInstance();
		ec = Calendar.getInstance();
		// Fills the category spinner from the user's own categories (Cache.calList), or from the
		// delegated ones for an agent entry (Cache.calAgentList, whose index is selected); on edit
		// the entry's category is looked for. Without categories the category row is hidden.
		if (TextUtils.isEmpty(agentUsers)) {
			// A non-null calendarId marks an edit, so the helper is asked to look for the entry's
			// current category.
			setType(calendarId != null);
		} else {
			mCateSchSpinner.setSelection(setAgentType(calendarId != null));
		}
		//都不为空，则说明是修改日程的时候默认显示的内容，根据取出来的数据，显示
		if (calendarId != null){
			// 修改日程get方式传入参数不为空
			try
			{	
				mTitleEt.setText(titleContent);
				mContentEt.setText(content);

				// The stored values are turned back into spinner positions, and any value not
				// found falls back to row 0.
				mSelRemindType.setSelection(getDefaultType(remindType));
				mSelRemindTime.setSelection(getDefaultTime(String.valueOf(remindTime)));
				mSelImport.setSelection(isImport);
				sc.setTime(TimeHelper.convertToTime2(startTime));
				ec.setTime(TimeHelper.convertToTime2(startTime));
				startDateBtn.setText(startTime);			
				//判断日程
				if(endTime.endsWith("00:00:00")){
					endTime = endTime.substring(0, 11)+"23:55:00";
				}
				endDateBtn.setText(endTime);
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		} else {//新建日程

			// New entry: start and end both default to the current time moved onto a five-minute
			// mark, on the passed date. Reminder type and time take the first array entries.
			String curTime = changeTime(TimeHelper.getCurrentTime());
			//不为空时赋值，为空时取当前日期
			if(date == null || date.equals("")){
				date = TimeHelper.getCurrentDate();
			}
			// Keeps the time part from index 10 on, including the leading space, and puts it after
			// the chosen date; date must therefore be 10 characters long, like "yyyy-MM-dd".
			curTime = date + curTime.substring(10);
			
			startDateBtn.setText(curTime);
			endDateBtn.setText(curTime);

			// Matches the first spinner rows that the selection listeners report on first layout.
			remindType=getRemindType(0);
			remindTime=getRemindTime(0);
		}
	}

	/**
	 * 改变时间，将分钟向上取整到5的倍数，如获取的时间为1:08，则将时间改为 1:10
	 * @param time
	 * @return
	 */
	private String changeTime(String time){
		// Expects minutes at characters 14–15, as in "yyyy-MM-dd HH:mm…"; partTime keeps
		// everything up to and including the hour's colon, and seconds become "00".
		String tempTime = time.substring(14,16);
		String partTime = time.substring(0, 14);
		if(tempTime.startsWith("0")){
			tempTime = tempTime.substring(1, tempTime.length());
		}
		int t = Integer.parseInt(tempTime);
		// Traced values: 0 stays 00, 5 stays 05, 8 becomes 10, 21 becomes 25, and the final branch
		// turns any of 51 to 59 into 55.
		if(t == 0){
			time = partTime +"00:00";
		} else if(t >0 && t<6){
			time = partTime +"05:00";
		} else if(t >5 && t<11){
			time = partTime +"10:00";
		} else if(t >10 && t<16){
			time = partTime +"15:00";
		} else if(t >15 && t<21){
			time = partTime +"20:00";
		} else if(t >20 && t<26){
			time = partTime +"25:00";
		} else if(t >25 && t<31){
			time = partTime +"30:00";
		} else if(t >30 && t<36){
			time = partTime +"35:00";
		} else if(t >35 && t<41){
			time = partTime +"40:00";
		} else if(t >40 && t<46){
			time = partTime +"45:00";
		} else if(t >45 && t<51){
			time = partTime +"50:00";
		} else {
			time = partTime +"55:00";
		}
		return time;
	}

	/**
	 * These take a View so they match the click-handler signature; each opens the dropdown of its
	 * hidden spinner.
	 */
	public void remindType(View v){
		mSelRemindType.performClick();
	}

	public void remindTime(View v){
		mSelRemindTime.performClick();
	}
	public void important(View v){
		mSelImport.performClick();
	}

	/**
	 * 提醒方式
	 */
	private String getRemindType(int position) {
		String arr[] = getResources().getStringArray(R.array.remind_type_value);
		// A position past the end of the value array returns "", which is not a value taken from
		// the array.
		if(position > arr.length - 1){
			return "";
		}
		return arr[position];
	}
	
	/**
	 * 提醒时间
	 */
	private int getRemindTime(int position) {
		String arr[] = getResources().getStringArray(R.array.remind_time_value);
		if(position > arr.length -1){
			return 0;
		}
		// Array entries must be plain integers, or parseInt throws a NumberFormatException.
		return Integer.parseInt(arr[position]);
	}
	/**
	 * 提醒方式
	 */
	private int getDefaultType(String remindType)
	{
		// Reverse of getRemindType: finds the row whose value equals remindType, and returns row 0
		// for null or unknown values.
		String arr[] = getResources().getStringArray(R.array.remind_type_value);
		for(int i = 0; i < arr.length; i++)
		{
			if(arr[i].equals(remindType))
			{
				return i;
			}
		}
		return 0;
	}
	
	/**
	 * 提醒时间
	 */
	private int getDefaultTime(String time)
	{
		// Compares strings, so an entry of "15" matches String.valueOf(15) but "015" would not,
		// and the result falls back to row 0.
		String arr[] = getResources().getStringArray(R.array.remind_time_value);
		for(int i = 0; i < arr.length; i++)
		{
			if(arr[i].equals(time))
			{
				return i;
			}
		}
		return 0;
	}
	
	private void save(){
		try{
			//得到焦点
			saveBtn.requestFocus();
			boolean mainRight = true;
			//将输入框中的内容转换成字符
			titleContent = mTitleEt.getText().toString();
			content = mContentEt.getText().toString();
			// The times are read back from the text fields, so any text there overrides what the
			// pickers stored.
			startTime = startDateBtn.getText().toString();

			int startHour = 0,startMin = 0;
			// Non-lenient parsing rejects impossible values such as minute 61, and a
			// ParseException lands in the catch below and is shown as a toast.
			df.setLenient (false);//设置日期宽容度
			Date as = df.parse(startTime);
			startHour = as.getHours();
			startMin = as.getMinutes();
			endTime = endDateBtn.getText().toString();
			df.setLenient (false);//设置日期宽容度
			Date ae = df.parse(endTime);
			int endHour = ae.getHours();
			int endMin = ae.getMinutes();
			// Checks run in order, and only the first failure is reported: empty title, "<" or ">"
			// in the title, "<" or ">" in the content, an end not after the start, then the
			// allowed date range.
			if (StringHelper.isBlank(titleContent ))
			{
				mainRight = false;
				mContentEt.requestFocus();
				mTitleEt.requestFocus();
				showCrouton(
						createCrouton(activity,"日程内容不能为空！",
								Style.ALERT, R.id.calendar_title_fl),1000);
				
			} else if(titleContent.indexOf("<")!=-1 || titleContent.indexOf(">")!=-1){
				mainRight = false;
				mContentEt.requestFocus();
				mTitleEt.requestFocus();
				showCrouton(
						createCrouton(activity,"请不要输入非法字符！",
								Style.ALERT, R.id.calendar_title_fl),1000);
			} else if (!StringHelper.isBlank(content ) && (content.indexOf("<")!=-1 || content.indexOf(">")!=-1))
			{
				mainRight = false;
				mTitleEt.requestFocus();
				mContentEt.requestFocus();
				mContentEt.setError("请不要输入非法字符！");
			} else if (!StringHelper.isBlank(startTime ) && !StringHelper.isBlank(endTime ) && TimeHelper.compareToDate(
					startTime, endTime, "yyyy-MM-dd HH:mm")>=0)
			{
				mainRight = false;
				endDateBtn.requestFocus();
				showCrouton(
						createCrouton(activity,"结束时间不能早于或等于开始时间！",
								Style.ALERT, R.id.calendar_end_text_fl),1000);
			}else if(TimeHelper.compareToDate(startTime.substring(0,10), "2001-01-01", "yyyy-MM-dd")< 0
					|| TimeHelper.compareToDate(endTime.substring(0,10), "2035-12-31", "yyyy-MM-dd")>0){
				mainRight = false;
				endDateBtn.requestFocus();
				showCrouton(createCrouton(activity,"日期范围须介于2000至2035年！",
								Style.ALERT, R.id.calendar_end_text_fl),1000);
			}
			if (mainRight){
				// The keyboard is hidden before the task starts, so it does not cover the progress
				// dialog.
				getWindow().setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

				new saveRemoteTask().execute("");
			}
		}catch (Exception e1)
		{
			e1.printStackTrace();
			showToast(activity, e1.getMessage(), TOAST_TYPE.ALERT, 0);
		}
	}

	/**
	 * 保存日程到本地
	 */
	private void saveLocal() {
		try {

			// An id of -1 inserts a new row and any other id edits that row; a null category or
			// calendar id is stored as "".
			if (id != -1)
			{
				dbHelper.edit(
						id,
						titleContent,
						TextUtils.isEmpty(categoryid)?"":categoryid,
						"",
						content,
						startTime,
						endTime,
						isImport,
						remindType,
						remindTime,
						TextUtils.isEmpty(calendarId)?"":calendarId);
			} else {

				dbHelper.insert(
						titleContent,
						TextUtils.isEmpty(categoryid)?"":categoryid,
						"",
						content,
						startTime,
						endTime,
						isImport,
						remindType,
						remindTime,
						TextUtils.isEmpty(calendarId)?"":calendarId);
			}
			// Marks the data as changed, reports success, sends the refresh broadcast, and
			// finishes with RESULT_OK.
			CalendarHelper.DATA_CHANGED = true;
			showToast(activity, "保存日程成功!", TOAST_TYPE.INFO, 0);
			if (id == -1){
				refreshUnread("2700", 1);
			}
			sendBroadcast(new Intent("com.bribetor.nma.action.NOTIFY_REFRESH"));
			intent = new Intent();
			setResult(RESULT_OK , intent );
			finish();
		} catch (Exception e) {
			e.printStackTrace();
			showToast(activity, e.getMessage(), TOAST_TYPE.ALERT, 0);
		}
	}

	public void onBackPressed()
	{
		// The back key takes the same confirmation path as the top-left button.
		leave();
	}

	/**
	 * 退出编辑页面
	 */
	private void leave() {
		//标题和内容都为空时直接退出，否则提示确认
		if(!StringHelper.isBlank(mTitleEt.getText().toString()) 
				|| !StringHelper.isBlank(mContentEt.getText().toString()))
		{
			final AlertDialog mAlertDialog = new AlertDialog(this);
			mAlertDialog
					.setTitle("提示")
					.setIcon(R.drawable.common_tips)
					.setMsg("离开后您填写的数据将会丢弃，您确定要离开吗?")
					.setLeftBtnText("确定")
					.setRightBtnText("取消")
					.setLeftBtnListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							mAlertDialog.dismiss();
							CalendarEditActivity.this.finish();
						}
					})
					.setRightBtnListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							mAlertDialog.dismiss();
						}
					});
		}
		else
			this.finish();
	}

	private class saveRemoteTask extends AsyncTask<String, Integer, Boolean>
	{
		private String msg = "";
	
		//该方法执行于UI线程，所以能够直接操作UI视图
		protected void onPreExecute()
		{
			super.onPreExecute();
			// The dialog goes into the shared progressDialog field, so onPostExecute and onDestroy
			// can dismiss it.
			progressDialog = CustomProgressDialog.show(CalendarEditActivity.this, "", 
					"正在提交数据,请稍候...", true);
		}

		// 该方法执行于异步任务线程,不能直接在该方法里面操作UI视图
		protected Boolean doInBackground(String... args0)
		{
			boolean success = false;

			try
			{
				// Times are cut to 19 characters after ":00" is added. "yyyy-MM-dd HH:mm" (16)
				// grows to 19, while a value that already has seconds (19) becomes 22 and is cut
				// back to 19.
				resInfo = client.save(calendarId,
						titleContent,
						(startTime + ":00").substring(0, 19),
						(endTime + ":00").substring(0, 19),
						isImport,
						remindType,
						remindTime,
						agentUsers
						);
				// A success code of 0 counts as saved; a null response or any other code keeps a
				// failure message for onPostExecute.
				if (resInfo != null  && resInfo.getSuccess() == 0)
				{
					success = true;
				} else
				{
					msg = resInfo == null ? "数据保存失败!" : resInfo.getMsg();
				}
			} catch (Exception e)
			{
				e.printStackTrace();
				msg = e.getMessage();
			} 
			return success;
		}

		// 该方法执行于UI线程，所以能够直接操作UI视图
		protected void onPostExecute(Boolean result)
		{
			super.onPostExecute(result);
			try
			{
				if (result)
				{
					// An empty server message is replaced by the default success text.
					msg = resInfo.getMsg();
					msg = "".equals(msg) ? "日程保存成功" : msg;
					showToast(activity, msg, TOAST_TYPE.INFO, 0);
					// The saved values go back to the caller as extras, with remindTime and
					// isImport turned into strings.
					intent = new Intent(CalendarEditActivity.this,CalendarViewActivity.class);		
					intent.putExtra("calendarId", calendarId);
					intent.putExtra("remindType",remindType);
					intent.putExtra("remindTime", String.valueOf(remindTime));
					intent.putExtra("isImport", String.valueOf(isImport));
					intent.putExtra("content", titleContent);
					intent.putExtra("startTime", startTime);
					intent.putExtra("endTime", endTime);
					intent.putExtra("edit", bIfEdit);
					setResult(RESULT_OK , intent );
					CalendarHelper.DATA_CHANGED = true;
					// The unread count is only raised for a new entry opened from the home screen.
					if (bIfFromHome && calendarId == null){
						refreshUnread("2700", 1);
					}
					sendBroadcast(new Intent("com.bribetor.nma.action.NOTIFY_REFRESH"));
					finish();
				} else
				{
					showToast(activity, msg, TOAST_TYPE.INFO, 0);
				}
			} catch (Exception e1)
			{
				e1.printStackTrace();
				showToast(activity, e1.getMessage(), TOAST_TYPE.ALERT, 0);
			} finally
			{
				// Runs whether the result was shown or an exception was caught, so the dialog
				// never stays open after the task.
				if (progressDialog != null)
					progressDialog.dismiss();
			}
		}
	}

	/**
	 * Only with agent users does this show the sliding drawer, make the top-right button toggle
	 * it, and list the names from the comma-separated MANDATORY_NAME extra.
	 */
	private void initAgentUser(){
		if(StringHelper.isNotBlank(agentUsers))
		{
			try{
				drawer = (SlidingDrawer)findViewById(R.id.slidingdrawer);
				commonTopOptBtn.setBackgroundResource(R.drawable.calendar_agent_icon);
				commonTopOptBtn.setOnClickListener(new OnClickListener(){
					public void onClick(View v) {
						if(drawer.isOpened()){
							drawer.close();
						}else{
							drawer.open();
						}
					}
				} );
				drawer.setVisibility(View.VISIBLE);
				commonTopOptBtn.setVisibility(View.VISIBLE);
				//填充数据listview
				String[] users = getIntent().getStringExtra("MANDATORY_NAME").split(",");
				listView =(ListView)findViewById(R.id.content);
				ArrayAdapter<String> adapter1=new ArrayAdapter<String>(this, R.layout.online_user_list_item, R.id.online_user_list_item_textview, Arrays.asList(users));
				//头
				TextView textview = new TextView(this);
				textview.setText("已选委托人列表");
				textview.setTextColor(Color.BLUE);
				textview.setTextSize(18);
				textview.setGravity(Gravity.CENTER);
				// The header is added before setAdapter, because older Android versions do not
				// allow addHeaderView once an adapter is set.
				listView.addHeaderView(textview);
				
				listView.setAdapter(adapter1);
				// An alpha of 150 out of 255 makes the list background partly see-through over the
				// form.
				listView.getBackground().setAlpha(150);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}

}
