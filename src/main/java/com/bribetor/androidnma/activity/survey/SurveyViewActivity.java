/*
 * Shows one survey fetched from the server and lets the user fill it in and submit it. onCreate
 * reads the survey id and type from the intent and starts SurveyDetailTask. That task's
 * onPostExecute stores the answer and expiry states, sets up the top-right button through
 * updateTopUI, then for each question loads shared per-question fields and calls updateUI, which
 * builds the question view and fills its options through addQuestionItem. Listeners on radio
 * groups, check boxes and text fields maintain three result lists, each holding one single-key map
 * per answered question id. Submitting runs resultsFormat, which either scrolls to the first
 * unanswered question and returns null or serializes the lists for SurveySubmitTask to send.
 */
package com.bribetor.androidnma.activity.survey;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bribetor.androidnma.activity.BaseActivity;
import com.bribetor.androidnma.activity.MainActivity;
import com.bribetor.androidnma.activity.R;
import com.bribetor.androidnma.client.SurveyClient;
import com.bribetor.components.AlertDialog;
import com.bribetor.components.CustomProgressDialog;
import com.bribetor.util.Constants.TOAST_TYPE;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 查看、填写调查
 */
public class SurveyViewActivity extends BaseActivity{
	
	//调查ID
	private String surveyId = "";
	
	private SurveyClient client = new SurveyClient();
	
	//常规显示Inflater
	private LayoutInflater inflater;
	
	private TextView titleView;
	private TextView instrctionView;
	private TextView timeView;
	private ScrollView scrollView;
	//具体问题视图
	private LinearLayout surveyQuestionFrame;
    //调查问题类型
	private String surveyQuestionType = "";
	//存放调查问题
	private ArrayList<Map<String,Object>> surveyQuestionList = new ArrayList<Map<String,Object>>();
	//存放问题项
    private ArrayList<Map<String,Object>> surveyQuestionItemList = new ArrayList<Map<String,Object>>();
    /**
     * Scratch fields for the question currently being built: SurveyDetailTask sets them in its
     * loop right before each updateUI call, and updateUI and addQuestionItem read them instead of
     * taking parameters.
     */
    private String surveyQuestionName = "";
    /**
     * Prefilled text for text questions. It is replaced only when the loop reaches a question of
     * type "2", and setQuestionAnwder reads it only for text fields.
     */
    private String surveyAnwder = "";
    private String surveyQuestionId = "";
    /**
     * The default "1" is replaced in onCreate by the intent extra. judgeViewEdit enables inputs
     * only for "2", and "3" additionally adds a progress row under each option.
     */
    private String surveyType = "1";//调查类型
    
    //单选按钮
    private List<Map<String,String>> radiobuttonResultList = new ArrayList<Map<String, String>>();
    //多选
    private List<String> checkboxTmpList = new ArrayList<String>();//临时列表
    /**
     * For each question with checked boxes, the value is a comma-joined list of option ids in the
     * order they were checked, e.g. "1,3".
     */
    private List<Map<String,String>> checkboxResultList = new ArrayList<Map<String, String>>();
    //文本输入
    private List<Map<String,String>> editTextResultList = new ArrayList<Map<String, String>>();
    
    /**
     * Filled by resultsFormat; SurveySubmitTask reads it on its background thread, so it must be
     * set before that task is executed.
     */
    private StringBuffer surveyAllAnwder;//提交到服务端的调查结果
    
    /**
     * 1-based display number used in the "问题N:" title prefix, set from the question loop index.
     */
    public int item_order;
    
    /**
     * Server strings ("0"/"1" and "false"/"true") that SurveyDetailTask defaults when absent; they
     * choose the top-bar mode and whether inputs are enabled.
     */
    private String surveyState;
    private String questionState;
	/**
	 * Number of questions from the last load; resultsFormat compares the total number of answer
	 * entries against it.
	 */
	private int questionCount;
	private int postion = -1;
	private Boolean bIfFromHome = false;
	
	//下拉菜单
	private LinearLayout llReFresh;
	private LinearLayout llSubmit;
	private LayoutInflater mInflater;
	private View mPopView;
	private PopupWindow mPopupWindow;
	private FrameLayout mCanversLayout;
	private Map<String,Boolean> mIsAnswer = new HashMap<String,Boolean>();
	/**
	 * Maps each question id to its title TextView, whose tag holds the same id; a reload
	 * overwrites entries with the same id.
	 */
	private HashMap<String,Object> mViewId = new HashMap<String,Object>();  //用来记录每一道问题的view,为了自动跳转到指定错位
	private HashMap<String,HashMap<String,Object>> mViewIdWithtype = new HashMap<String,HashMap<String,Object>>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Has to come before setContentView, because Android rejects window feature requests once
		// content has been added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.survey_view);
		activity = this;
		inflater = LayoutInflater.from(this);
		
		surveyId = getIntent().getStringExtra("surveyId");
		surveyType = getIntent().getStringExtra("surveyType");
		bIfFromHome = getIntent().getBooleanExtra("bIfFromHome", false);
		if(bIfFromHome){
			// The position extra is read only when launched from home; otherwise it stays at -1.
			postion=getIntent().getIntExtra("postion", -1);
		}
		// init runs before the task so that the task's onPostExecute finds the views it fills.
		if(surveyId!=null){
			init();
			new SurveyDetailTask().execute("");
		}else{
			showToast(activity, "参数传递错误!", TOAST_TYPE.INFO, 1);
			finish();
		}
	}

	private void init(){
		initCommonTopBar("调查详情");
		// The top-bar back button goes through back(), so recorded answers trigger the same
		// confirmation as the hardware back key.
		commonTopBackBtn = (Button)this.findViewById(R.id.common_top_panel_left_btn);
		
		scrollView = (ScrollView) findViewById(R.id.survey_view_sv);
		titleView = (TextView) this.findViewById(R.id.survey_view_title);
		instrctionView = (TextView) this.findViewById(R.id.survey_view_desc);
		timeView = (TextView) this.findViewById(R.id.survey_view_time);
		surveyQuestionFrame = (LinearLayout) this.findViewById(R.id.survey_sub_linerLayout);
		
		commonTopBackBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				back();
			}
		});
	}
	
	/* 通过数据来改变问题和添加的选择项视图
	 */
	public void updateUI(final String id){
		// Dispatches on surveyQuestionType: "0" builds radio options, "1" multiple-choice boxes
		// and "2" a text field. Any other type adds no view and no mViewId entry.
		if(surveyQuestionType.equals("0")){
			//处理单选显示
			View v = inflater.inflate(R.layout.survey_add_detail_radio, null);
			TextView tv = (TextView)v.findViewById(R.id.survey_option_title_radio);
			tv.setTag(id);
			// Registering the title lets resultsFormat scroll to this question when it is left
			// unanswered.
			mViewId.put(id, tv);
			tv.setText(Html.fromHtml("<font color=\"#18b4ed\">问题" + item_order + ": </font>" + surveyQuestionName));
			RadioGroup rg = (RadioGroup) v.findViewById(R.id.survey_view_radiogroup);
			addQuestionItem(surveyQuestionType,rg,surveyQuestionItemList);
			// The listener is attached after addQuestionItem, so buttons checked from the server's
			// saved answer never enter radiobuttonResultList; only user changes do.
			rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					// Keeps at most one entry per question: an existing entry is removed and a
					// fresh one appended, so a re-answered question moves to the end of the list.
					// The stored value is checkedId, which addQuestionItem set to the option's
					// QUESTION_ITEM_ORDER.
					if(radiobuttonResultList.size()>0){
						//如果有，则替换
						int pos  = inList(radiobuttonResultList,group.getTag().toString());
						if(pos != -1){
							//清除原有
							radiobuttonResultList.remove(pos);
							Map<String,String> m = new HashMap<String,String>();
							m.put(group.getTag().toString(),String.valueOf(checkedId) );
							radiobuttonResultList.add(m);
						}else{
							Map<String,String> m = new HashMap<String,String>();
							m.put(group.getTag().toString(),String.valueOf(checkedId) );
							radiobuttonResultList.add(m);
						}
					}else{
						Map<String,String> m = new HashMap<String,String>();
						m.put(group.getTag().toString(),String.valueOf(checkedId) );
						radiobuttonResultList.add(m);
					}
				}
			});
			// The listener reads the question id from this tag through group.getTag(), and the tag
			// is set before any user click can fire the listener.
			rg.setTag(id);
			surveyQuestionFrame.addView(v);
		}else if(surveyQuestionType.equals("1")){	
			//处理多选显示
			View v = inflater.inflate(R.layout.survey_add_detail_checkbox, null);
			v.setTag(id);
			TextView tv = (TextView)v.findViewById(R.id.survey_option_title_checkbox);
			tv.setTag(id);
			mViewId.put(id, tv);
			tv.setText(Html.fromHtml("<font color=\"#18b4ed\">问题" + item_order + ": </font>" + surveyQuestionName));
			
			LinearLayout ll = (LinearLayout)v.findViewById(R.id.checkbox_ll);
			// The check box listener finds the question id through getParent() on this container,
			// so the tag must be set here and the boxes added directly into ll.
			ll.setTag(id);
			addQuestionItem(surveyQuestionType,ll,surveyQuestionItemList);
			
			surveyQuestionFrame.addView(v);
			
		}else if(surveyQuestionType.equals("2")){
			//处理文本输入显示
			View v = inflater.inflate(R.layout.survey_add_detail_edittext, null);
			v.setTag(id);
			TextView tv = (TextView)v.findViewById(R.id.survey_option_title_edittext);
			tv.setTag(id);
			mViewId.put(id, tv);
			tv.setText(Html.fromHtml("<font color=\"#18b4ed\">问题" + item_order + ": </font>" + surveyQuestionName));
			
			LinearLayout ll = (LinearLayout)v.findViewById(R.id.editText_ll);
			// afterTextChanged reads the question id from the EditText's parent, which is this
			// container.
			ll.setTag(id);
			addQuestionItem(surveyQuestionType,ll,surveyQuestionItemList);
			
			surveyQuestionFrame.addView(v);
		}
	}
	
	public void updateTopUI() {
		// Answered ("1") or expired ("true") surveys get only a refresh button; otherwise a popup
		// with refresh and submit is built. The check runs again on every load, so the button
		// follows the latest server state.
		if(questionState.equals("1") ||surveyState.equals("true"))
		{
			setBtnRight(R.drawable.survey_refresh_normal);
			// Both events are consumed by returning true: the reload starts on press, and the
			// normal icon is restored on release.
			commonTopOptBtn.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if(event.getAction() == MotionEvent.ACTION_DOWN){
						// A popup built by an earlier, editable load may still be open, so it is
						// closed before reloading.
						if(mPopupWindow != null){
							mPopupWindow.dismiss();
						}
						new SurveyDetailTask().execute("");
						setBtnRight(R.drawable.survey_refresh_pressed);
					}else if(event.getAction() == MotionEvent.ACTION_UP){
						setBtnRight(R.drawable.survey_refresh_normal);
					}
					return true;
				}
				
			});
		}else{			//未填写且未过期时显示下拉菜单
			//加载下拉菜单
			mInflater = LayoutInflater.from(activity);
			mPopView = mInflater.inflate(R.layout.survey_top_right, null);
			llReFresh = (LinearLayout) mPopView.findViewById(R.id.survey_list_ll_refresh);
			llSubmit = (LinearLayout) mPopView.findViewById(R.id.survey_list_ll_submit);
			
			mCanversLayout = (FrameLayout) findViewById(R.id.rl_canvers);
			// Created focusable, with full width and content height; setPopWindow then shows it
			// against the top-right button.
			mPopupWindow = new PopupWindow(mPopView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,true);
			setBtnRight(R.drawable.skin_conversation_title_right_btn);
			mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {//弹出菜单消失时触发
				@Override
				public void onDismiss() {
					setBtnRight(R.drawable.skin_conversation_title_right_btn);
					// Hides the dim overlay that was shown on open, whichever way the popup
					// closes.
					mCanversLayout.setVisibility(View.GONE);
				}
			});
			
			commonTopOptBtn.setOnClickListener(new View.OnClickListener() {//弹出菜单按钮事件
				@Override
				public void onClick(View v) {
					setPopWindow(mPopupWindow ,commonTopOptBtn);//弹出菜单
					//弹出菜单设置透明背景
					if(Build.VERSION.SDK_INT<11){
						mCanversLayout.setBackgroundColor(getResources().getColor(R.color.common_zhezhao_color));
						mCanversLayout.setVisibility(View.VISIBLE);
					}
					else{
						mCanversLayout.setVisibility(View.VISIBLE);
					}
				}
			});
			
			llReFresh.setOnClickListener(new View.OnClickListener() { //刷新
				@Override
				public void onClick(View v) {
					new SurveyDetailTask().execute("");
					mPopupWindow.dismiss();
				}
			});
			
			llSubmit.setOnClickListener(new View.OnClickListener() { //提交按钮
				@Override
				public void onClick(View v) {
					// resultsFormat returns null when a question is unanswered, after scrolling to
					// it, so the submit task starts only with a complete answer string.
					surveyAllAnwder = resultsFormat();
					if(surveyAllAnwder!=null){
						new SurveySubmitTask().execute("");
					}
					mPopupWindow.dismiss();
					
				}
			});
		}
	}

	/**
	 * 动态添加问题选项及类型
	 * @param questionType
	 * @param v
	 * @param qList
	 */
	public void addQuestionItem(String questionType, ViewGroup v, List<Map<String,Object>> qList)
	{
		// Builds one option view per entry of qList for choice questions, or a single text field
		// for type "2", and appends them to v. Each option map must hold QUESTION_ITEM_ORDER as an
		// integer string, because it becomes both the label prefix and the view id: order "2" with
		// content "Yes" gives the label "2.Yes" and id 2.
		if(questionType.equals("0")){
			for (int i = 0; i < qList.size(); i++) {
				View v2 = inflater.inflate(R.layout.survey_add_detail_progressbar, null);
				RadioButton rb = new RadioButton(SurveyViewActivity.this);
				rb.setText(qList.get(i).get("QUESTION_ITEM_ORDER").toString()+"."+qList.get(i).get("QUESTION_ITEM_CONTENT").toString());
				// Checked state is applied before any listener exists, so restoring saved answers
				// records nothing in the result lists.
				this.setQuestionAnwder(qList, questionType, rb, i);
				rb.setPadding(45, 20, 0, 20);
				rb.setTextColor(getResources().getColor(R.color.common_view_title));
				rb.setButtonDrawable(getResources().getDrawable(R.drawable.radio_button_custom));
				this.judgeViewEdit(surveyType,rb);
				// This id is what the group's listener reports as checkedId, and therefore what
				// gets submitted as the answer.
				rb.setId(Integer.parseInt(qList.get(i).get("QUESTION_ITEM_ORDER").toString()));
				
				v.addView(rb);
				v2.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				//结果列表不需要展示进度条
				if(surveyType.equals("3")){
					ProgressBar pb2 = (ProgressBar) v2.findViewById(R.id.ProgressBar);
					TextView count = (TextView) v2.findViewById(R.id.survey_count);
					count.setText("10次");
					pb2.setProgress(10);
					setProgressColor(pb2,i);
					v.addView(v2);
				}
				
			}
		}else if(questionType.equals("1")){
			for (int i = 0; i < qList.size(); i++) {
				View v2 = inflater.inflate(R.layout.survey_add_detail_progressbar, null);
				CheckBox cb = new CheckBox(SurveyViewActivity.this);
				cb.setPadding(45, 20, 0, 20);
				cb.setTextColor(getResources().getColor(R.color.common_view_title));
				cb.setText(qList.get(i).get("QUESTION_ITEM_ORDER").toString()+"."+qList.get(i).get("QUESTION_ITEM_CONTENT").toString());
				this.setQuestionAnwder(qList, questionType, cb, i);
				// This second colour call replaces the colour set a few lines above.
				cb.setTextColor(getResources().getColor(R.color.black));
				cb.setButtonDrawable(getResources().getDrawable(R.drawable.vote_check_selector));
				this.judgeViewEdit(surveyType,cb);
				cb.setId(Integer.parseInt(qList.get(i).get("QUESTION_ITEM_ORDER").toString()));
				cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
					@Override
					public void onCheckedChanged(
							CompoundButton buttonView,
							boolean isChecked) {
						
						checkboxTmpList.clear();
						// The answer is the option id (its QUESTION_ITEM_ORDER), and the question
						// id comes from the container tag set in updateUI.
						String answer = String.valueOf(buttonView.getId());
						String questionId = ((LinearLayout)buttonView.getParent()).getTag().toString();
						//选中则添加
						if(isChecked){
							if(checkboxResultList.size()>0){
								//如果有，则替换
								int pos  = inList(checkboxResultList,questionId);
								
								if(pos != -1){
									//清除原有,一个问题下只有一个键
									Map<String,String> map = checkboxResultList.get(pos);//已经存在的
									String anwder[] = map.get(questionId).toString().split(",");//现有的——问题
									StringBuffer s = new StringBuffer();
									
									for(int i = 0; i < anwder.length; i++){
										if(!anwder[i].equals(answer)){//问题下面的选项不等于现在选中的——尝试取出来放到临时接收中
											String a = anwder[i];
											s.append(a);
											s.append(",");
										}
									}
									
									s.append(answer);//添加到问题后面……
									
									String abc = s.toString();
									if(abc.endsWith(",")){
										abc = abc.substring(0,s.length()-1);
									}
									//清除原有
									map.put(questionId, abc);
								}else{
									//如果没有，直接添加
									Map<String,String> m = new HashMap<String,String>();
									m.put(questionId, answer);
									checkboxResultList.add(m);
								}
							}else{
								Map<String,String> m = new HashMap<String,String>();
								m.put(questionId, answer);
								checkboxResultList.add(m);
							}
						}else{
							
							// On uncheck, the id is dropped from the question's list. For example,
							// unchecking 1 from "1,3" builds "3," and trims it to "3". Unchecking
							// 3 from "3" builds "", which removes the whole entry, so the question
							// counts as unanswered again.
							if(checkboxResultList.size()>0){
								//如果有，则替换
								int pos  = inList(checkboxResultList,questionId);
								//选项、问题都在
								if(pos != -1){
									//清除原有
									Map<String,String> map = checkboxResultList.get(pos);
									String anwder[] = map.get(questionId).toString().split(",");
									StringBuffer s = new StringBuffer();
									for(int i = 0; i < anwder.length; i++){
										//包含删除对象，则进行删除
										if(!anwder[i].equals(answer)){//问题下面的选项不等于取消选中的——尝试取出来放到临时接收中
											String a = anwder[i];
											s.append(a);
											s.append(",");
										}
									}
									String abc = s.toString();
									//如果把问题内的选项清除，则记录中删除改问题
									if(abc.equals("")){
										if(checkboxResultList.size()>0){
											checkboxResultList.remove(pos);
										}
									}else{
										map.put(questionId, abc.substring(0,s.length()-1));
									}
								}
								
							}
						}
					}
				});
				
				v.addView(cb);
				v2.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				//结果列表不需要展示进度条
				if(surveyType.equals("3")){
					ProgressBar pb2 = (ProgressBar) v2.findViewById(R.id.ProgressBar);
					TextView count = (TextView) v2.findViewById(R.id.survey_count);
					count.setText("10次");
					pb2.setProgress(10);
					setProgressColor(pb2,i);
					v.addView(v2);
				}
			}
		}else if(questionType.equals("2")){
			// There is one multi-line field per text question, and qList is not read for type "2".
			final EditText editTextTemp = new EditText(SurveyViewActivity.this);
			editTextTemp.setPadding(0, 10, 0, 10);
			editTextTemp.setBackgroundResource(R.drawable.common_edittext_change);
			editTextTemp.setGravity(Gravity.LEFT);
			editTextTemp.setTextColor(getResources().getColor(R.color.common_view_title));
			editTextTemp.setHintTextColor(getResources().getColor(R.color.common_view_content));
			editTextTemp.setSingleLine(false);
			editTextTemp.setMinLines(5);
			editTextTemp.setTextSize(14);
			editTextTemp.setHint("请输入回答内容");
			// The saved answer is set before the watcher is attached, so prefilled text is
			// recorded only once the user edits it.
			this.setQuestionAnwder(null, questionType, editTextTemp, 0);
			this.judgeViewEdit(surveyType,editTextTemp);
			
			editTextTemp.addTextChangedListener(new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before,
						int count) {
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {
				}
				
				@Override
				public void afterTextChanged(Editable s) {
					
					LinearLayout ll = (LinearLayout)editTextTemp.getParent();
					String questionId = ll.getTag().toString();
					String answer = s.toString();
					
					//如果文本输入内容有数据，则添加
					if(editTextResultList.size()>0&&!answer.equals("")){
						//如果有，则替换
						int pos  = inList(editTextResultList,ll.getTag().toString());
						
						if(pos != -1){
							//清除原有
							Map<String,String> map = editTextResultList.get(pos);
							map.put(questionId, answer);
						}else{
							//如果没有，直接添加
							Map<String,String> m = new HashMap<String,String>();
							m.put(questionId, answer);
							editTextResultList.add(m);
						}
					}else
					if(editTextResultList.size()>0&&answer.equals("")){		//框框内没有内容则删除。
						//如果有，则替换
						int pos  = inList(editTextResultList,questionId);
						if(pos != -1){
							//清除原有
							editTextResultList.remove(pos);
						}
					}else{
						//如果内容不为空，则直接添加
						if(!answer.equals(""))
					    {
							Map<String,String> m = new HashMap<String,String>();
							m.put(questionId, answer);
							editTextResultList.add(m);
					    }
					}
				}
			});
			v.addView(editTextTemp);
		}
	}
	
	/**
	 * 判断调查选择项视图是否可编辑
	 * @param surveyType
	 * @param v
	 */
	public void judgeViewEdit(String surveyType, View v)
	{
		// Inputs are editable only when the survey type is "2", the survey is unanswered ("0") and
		// it is not expired ("false"). Every other combination, including unknown types, disables
		// them.
		if(surveyType.equals("1")||surveyType.equals("3")){
			v.setEnabled(false);
		}else if(surveyType.equals("2")){
			if(questionState.equals("0") && surveyState.equals("false"))
				v.setEnabled(true);
			else
				v.setEnabled(false);
		}else
			v.setEnabled(false);
	}
	/**
	 * 设置问题选项是否已经回答
	 * @param qList
	 * @param surveyType
	 * @param v
	 */
	public void setQuestionAnwder(List<Map<String,Object>> qList, String surveyType, View v,int i)
	{
		// The surveyType parameter receives the question type from addQuestionItem. Choice options
		// are checked only when QUESTION_ITEM_ANWDER equals "checked", and a missing value leaves
		// them unchanged. A text field gets surveyAnwder, or empty text when that is null; qList
		// and i are not read in that case, which is why the caller can pass null.
		if(surveyType.equals("0")){
			if(qList.get(i).get("QUESTION_ITEM_ANWDER")!=null)
				((RadioButton)v).setChecked(qList.get(i).get("QUESTION_ITEM_ANWDER").toString().equals("checked")?true:false);
		}else if(surveyType.equals("1")){
			if(qList.get(i).get("QUESTION_ITEM_ANWDER")!=null)
				((CheckBox)v).setChecked(qList.get(i).get("QUESTION_ITEM_ANWDER").toString().equals("checked")?true:false);
		}else if(surveyType.equals("2")){
			((EditText) v).setText((this.surveyAnwder==null?"":this.surveyAnwder));
		}
	}
	
    /**
     * 判断问题是否已存在记录中
     * @param list
     * @param questionId
     * @return
     */
    public int inList(List<Map<String,String>> list ,String questionId){
    	// Linear scan that returns the index of the first map having questionId as a key, or -1
    	// when none does; each map in these lists holds a single question id.
    	for(int i = 0; i < list.size(); i++){
    		Map<String,String> map = list.get(i);
    	    if(map.containsKey(questionId)){
    	    	return i;
    	    }
    	}
		return -1;
    }
    /**
     * 提交调查前组合数据
     * @return
     */
    public  StringBuffer resultsFormat()
    {
    	// Completeness is judged by count: each list keeps one entry per answered question, so the
    	// sum reaches questionCount only when every question has an answer. When it falls short,
    	// the answered ids are collected per type, and the first question in server order whose id
    	// is missing from its type's list is scrolled to. Null is returned either way.
    	if(radiobuttonResultList.size()+checkboxResultList.size()+editTextResultList.size()<questionCount)
    	{
    		showToast(activity,"您还有未完成的题目!",TOAST_TYPE.INFO,1);
    		List<String> radio_id=new ArrayList<String>();//一道问题对应的答案和问题标识
    		List<String> checkbox_id=new ArrayList<String>();//一道问题对应的答案和问题标识
    		List<String> edittext_id=new ArrayList<String>();//一道问题对应的答案和问题标识
    		for (int j = 0; j < radiobuttonResultList.size(); j++) {
    			Map<String,String> buf = radiobuttonResultList.get(j);
    			Set<Map.Entry<String, String>> entrys = buf.entrySet();
				if(entrys != null){
					for(Map.Entry<String, String> entry: entrys){
						String question_id = entry.getKey();
						radio_id.add(question_id);
					}
				}
    		}
    		
    		for (int j = 0; j < checkboxResultList.size(); j++) {
    			Map<String,String> buf = checkboxResultList.get(j);
    			Set<Map.Entry<String, String>> entrys = buf.entrySet();
				if(entrys != null){
					for(Map.Entry<String, String> entry: entrys){
						String question_id = entry.getKey();
						checkbox_id.add(question_id);
					}
				}
    		}
    		
    		for (int j = 0; j < editTextResultList.size(); j++) {
    			Map<String,String> buf = editTextResultList.get(j);
    			Set<Map.Entry<String, String>> entrys = buf.entrySet();
				if(entrys != null){
					for(Map.Entry<String, String> entry: entrys){
						String question_id = entry.getKey();
						edittext_id.add(question_id);
					}
				}
    		}
    		
    		//定位到第一道未完成的题目
    		for (int j = 0; j < surveyQuestionList.size(); j++) {
    			String question_type = (String) surveyQuestionList.get(j).get("QUESTION_TYPE");
    			String question_id = (String) surveyQuestionList.get(j).get("QUESTION_ID");
    			if(question_type.equals("0"))//单选
    			{
    				if(!radio_id.contains(question_id)){
    					// mViewId holds the title view registered in updateUI. Only the first
    					// unanswered question is scrolled to, and then the method returns.
    					View view = (View)mViewId.get(question_id);
    					if(view.getTag().equals(question_id)){
    						scrollTo(view);
    					}
    					return null;
    				}
    			}else if(question_type.equals("1"))
    			{
    				if(!checkbox_id.contains(question_id)){
    					View view = (View)mViewId.get(question_id);
    					if(view.getTag().equals(question_id)){
    						scrollTo(view);
    					}
    					return null;
    				}
    			}else if(question_type.equals("2"))
    			{
    				if(!edittext_id.contains(question_id)){
    					View view = (View)mViewId.get(question_id);
    					if(view.getTag().equals(question_id)){
    						scrollTo(view);
    					}
    					return null;
    				}
    			}
			}
    		// Reached when no listed question of type "0", "1" or "2" is missing an answer;
    		// nothing is scrolled, but the result is still null.
    		return null;
    	}
    	
    	// Each entry is written as id(answer)value followed by (question): radio entries first,
    	// then multiple choice, then text, each in list order. For example, radio q1→2 and
    	// multiple choice q5→"1,3" give "q1(answer)2(question)q5(answer)1,3(question)", and
    	// SurveySubmitTask strips the final "(question)".
    	surveyAllAnwder = new StringBuffer();
    	for (int i = 0; i < radiobuttonResultList.size(); i++) {
		    Map<String,String> buf = radiobuttonResultList.get(i);
		Set<Map.Entry<String, String>> entrys = buf.entrySet();
			if(entrys != null){
				for(Map.Entry<String, String> entry: entrys){
					String question_id = entry.getKey();
					String answer = entry.getValue();
					//组合调查结果
					surveyAllAnwder.append(question_id);
					surveyAllAnwder.append("(");
					surveyAllAnwder.append("answer");
					surveyAllAnwder.append(")");
					surveyAllAnwder.append(answer);
				}
			}
			surveyAllAnwder.append("(");
			surveyAllAnwder.append("question");
		    surveyAllAnwder.append(")");
		}
		
		for (int i = 0; i < checkboxResultList.size(); i++) {
		    Map<String,String> buf = checkboxResultList.get(i);
		Set<Map.Entry<String, String>> entrys = buf.entrySet();
			if(entrys != null){
				for(Map.Entry<String, String> entry: entrys){
					String question_id = entry.getKey();
					String answer = entry.getValue();
					//组合调查结果
					surveyAllAnwder.append(question_id);
					surveyAllAnwder.append("(");
					surveyAllAnwder.append("answer");
					surveyAllAnwder.append(")");
					surveyAllAnwder.append(answer);
				}
			}
			surveyAllAnwder.append("(");
			surveyAllAnwder.append("question");
			surveyAllAnwder.append(")");
		}
		
		for (int i = 0; i < editTextResultList.size(); i++) {
			Map<String,String> buf = editTextResultList.get(i);
			Set<Map.Entry<String, String>> entrys = buf.entrySet();
			if(entrys != null){
				for(Map.Entry<String, String> entry: entrys){
					String question_id = entry.getKey();
					String answer = entry.getValue();
					//组合调查结果
					surveyAllAnwder.append(question_id);
					surveyAllAnwder.append("(");
					surveyAllAnwder.append("answer");
					surveyAllAnwder.append(")");
					surveyAllAnwder.append(answer);
				}
			}
			surveyAllAnwder.append("(");
			surveyAllAnwder.append("question");
		    surveyAllAnwder.append(")");
		}
    	
    	return surveyAllAnwder;
    }
    /**
     * 设置进度条颜色
     * @param pb
     * @param count
     */
    public void setProgressColor(ProgressBar pb,int count)
    {
    	// The option index modulo 5 picks one of five drawables, so colours repeat every five
    	// options: index 7 gives 7 % 5 = 2, which selects the third drawable.
    	if(count%5==0){
			pb.setProgressDrawable(getResources().getDrawable(R.drawable.progressbar_drawable_vote_01));
		}
		if(count%5==1){
			pb.setProgressDrawable(getResources().getDrawable(R.drawable.progressbar_drawable_vote_02));
		}
		if(count%5==2){
			pb.setProgressDrawable(getResources().getDrawable(R.drawable.progressbar_drawable_vote_03));
		}
		if(count%5==3){
			pb.setProgressDrawable(getResources().getDrawable(R.drawable.progressbar_drawable_vote_04));
		}
		if(count%5==4){
			pb.setProgressDrawable(getResources().getDrawable(R.drawable.progressbar_drawable_vote_05));
		}
    }
    
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back-key event is handled, and repeats from holding the key are passed
		// on. It is consumed so that the default finish does not bypass the confirmation in
		// back().
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			back();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
    
	/**
	 * 返回逻辑处理
	 */
	private void back()
	{
    	// A confirmation appears only when some answer entry exists. Answers restored from the
    	// server are not in these lists, so an untouched, already-answered survey closes directly.
    	if(radiobuttonResultList!=null&&radiobuttonResultList.size()>0||
    	   checkboxResultList!=null&&checkboxResultList.size()>0||
    	   editTextResultList!=null&&editTextResultList.size()>0){
    		final AlertDialog dialog = new AlertDialog(activity); 
			dialog.setTitle("提示").setMsg("离开后您填写的数据将会丢弃，您确定要离开吗？")
			.setLeftBtnText("确定").setRightBtnText("取消")
			.setLeftBtnListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// When launched from home, MainActivity is started before this activity
					// finishes.
					handler.post(new Runnable() {
						@Override
						public void run() {
							//如果是从首页跳转过来的则回到首页否则，返回到列表界面
							if(bIfFromHome) {
								Intent intent = new Intent(SurveyViewActivity.this,MainActivity.class);
								startActivity(intent);
							}

							finish();
						}
					});
					dialog.dismiss();
				}
			}).setRightBtnListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
    	}else{
    		handler.post(new Runnable() {
				@Override
				public void run() {
					if(bIfFromHome) {
						Intent intent = new Intent(SurveyViewActivity.this,MainActivity.class);
						startActivity(intent);
					}
					finish();
				}
			});

    	}
	}

	/**
	 * 滚动到指定题目并获取焦点
	 * @param mView
	 */
	private int[] location;
	private void scrollTo(final View mView) {
    	// Scrolling to the top first means the screen position read next is measured from the
    	// content's start. The posted scroll then uses that position, leaving 200 pixels above the
    	// title, and focuses the view.
    	scrollView.scrollTo(0, 0);
		location = new int[2];
		mView.getLocationOnScreen(location);

		scrollView.post(new Runnable() {
			@Override
			public void run() {
				scrollView.scrollTo(location[0], location[1]-200);
				mView.requestFocus();
			}
		});
    }
	
	
	/**
	 * 提交调查数据
	 *
	 */
	private class SurveySubmitTask extends AsyncTask<String, Integer, Boolean>{
		private String msg = "";
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = CustomProgressDialog.show(SurveyViewActivity.this, "",
					"正在提交数据,请稍候...", false);
		}
		protected Boolean doInBackground(String... params) {
			try {
				// Removes the 10-character "(question)" that resultsFormat appends after the last
				// entry; surveyAllAnwder must be non-null here, which the submit click checks.
				resInfo = client.surveySubmit(surveyId, surveyAllAnwder.toString().substring(0, surveyAllAnwder.toString().
						length()-"(question)".length()));
				// Success means getSuccess() == 0, and the server message, possibly empty, is kept
				// for the toast.
				if(resInfo != null && resInfo.getSuccess() == 0){
					msg = resInfo.getMsg();
					return true;
				}else{
					msg = (resInfo == null) ? "提交失败!" : resInfo.getMsg();
				}
			}catch (Exception e) {
				msg = e.getMessage();
				e.printStackTrace();
			}
			return false;
		}
		protected void onPostExecute(Boolean result) {
			try {
				if(result){
					if(msg.equals("")) {
						showToast(activity, "提交成功!", TOAST_TYPE.INFO, 1);
					}else{
						showToast(activity, msg, TOAST_TYPE.INFO, 1);
					}
				}
				else{
					showToast(activity, msg, TOAST_TYPE.INFO, 1);
				}
			} catch (Exception e) {
				e.printStackTrace();
				showToast(activity, "提交失败!", TOAST_TYPE.INFO, 1);
			}finally{
				if(progressDialog!=null)progressDialog.dismiss();
				// Only on success does the activity return RESULT_OK and close; on failure it
				// stays open with the answers kept.
				if(result){
					setResult(RESULT_OK);
					finish();
				}
			}
		}
	}
	
	/**
	 * 删除调查结果
	 *
	 */
	private class VoteDelTask extends AsyncTask<String, Integer, Boolean>{
		private String msg = "";
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = CustomProgressDialog.show(SurveyViewActivity.this, "",
					"正在删除数据,请稍候...", false);
		}
		protected Boolean doInBackground(String... params) {
			try {
				// On success msg keeps its initial empty value, and that is what the toast shows
				// before the activity finishes.
				resInfo = client.delVote(surveyId);
				if(resInfo != null && resInfo.getSuccess() == 0){
					return true;
				}else{
					msg = (resInfo == null) ? "删除失败!" : resInfo.getMsg();
				}
			}catch (Exception e) {
				msg = e.getMessage();
				e.printStackTrace();
			}
			return false;
		}
		protected void onPostExecute(Boolean result) {
			try {
				if(result){
					showToast(activity, msg, TOAST_TYPE.INFO, 1);
					finish();
				}
				else{
					showToast(activity, msg, TOAST_TYPE.INFO, 1);
				}
			} catch (Exception e) {
				e.printStackTrace();
				showToast(activity, e.getMessage(), TOAST_TYPE.INFO, 1);
			}finally{
				if(progressDialog!=null)progressDialog.dismiss();
			}
		}
	}
	
	/**
	 * 获取调查明细表
	 *
	 */
	private class SurveyDetailTask extends AsyncTask<String, Integer, Boolean>{
		private String msg = "";
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = CustomProgressDialog.show(SurveyViewActivity.this, "",
					"正在获取数据,请稍候...", false);
		}
		protected Boolean doInBackground(String... params) {
			try {
				// Fetches by id and survey type, storing the response in resInfo, which
				// onPostExecute reads afterwards on the UI thread.
				resInfo = client.getSurveyView(surveyId, surveyType);
				if(resInfo != null && resInfo.getSuccess() == 0){
					return true;
				}else{
					msg = resInfo.getMsg();
				}
			}catch (Exception e) {
				msg = e.getMessage();
				e.printStackTrace();
			}
			return false;
		}
		protected void onPostExecute(Boolean result) {
			try {
				if(result){
					String surveySubject = resInfo.getString("SURVEY_SUBJECT");
					// A present, non-empty creator name is appended in parentheses, e.g. subject S
					// with creator A shows "S(A)".
					String surveyCreator = ((resInfo.getString("SURVEY_USER_NAME") == null)? "" :resInfo.getString("SURVEY_USER_NAME") );
					if(!"".equals(surveyCreator))
					{
						surveySubject += "(" + surveyCreator + ")" ;
					}
					titleView.setText(surveySubject);
					instrctionView.setText(resInfo.getString("SURVEY_DESC"));
					timeView.setText(resInfo.getString("EXPIRATION_TIME"));
					
                    questionState = resInfo.getString("ANSWER_STATE");//0：未填写调查，1：已填写调查
                    surveyState = resInfo.getString("EXPIRATION_STATE");//true:已过期，false:未过期
                    //默认已过期、已填写状态
                    surveyState = (surveyState == null? "true":surveyState );
                    questionState = (questionState == null? "1":questionState);
                    
                    //更新右上角UI
					updateTopUI();
					
                    //存放调查问题
                	surveyQuestionList = (ArrayList<Map<String, Object>>) resInfo.getList3("QUESTION_LIST");
                	// The cast assumes the server returns the question list as an ArrayList of
                	// maps.
                	questionCount = surveyQuestionList.size();

					//清除子View
					if(surveyQuestionFrame.getChildCount()>0){
						// On a reload the old views and all recorded user answers are discarded,
						// so answers entered before a refresh are lost.
						surveyQuestionFrame.removeAllViews();
						radiobuttonResultList.clear();
						checkboxResultList.clear();
						editTextResultList.clear();
					}

					//循环添加调查问题
					for (int i = 0; i < questionCount; i++) {
						// For each question, the shared scratch fields are set before updateUI
						// reads them. surveyAnwder is replaced only for text questions, so it
						// holds the most recent text question's saved answer.
						surveyQuestionType = (String) surveyQuestionList.get(i).get("QUESTION_TYPE");
						if(surveyQuestionType.equals("2")){
							surveyAnwder = (String) surveyQuestionList.get(i).get("QUESTION_ITEM_ANWDER");
						}
						surveyQuestionName = (String) surveyQuestionList.get(i).get("QUESTION_TITLE");
						surveyQuestionId = (String) surveyQuestionList.get(i).get("QUESTION_ID");

						surveyQuestionItemList = (ArrayList<Map<String, Object>>) surveyQuestionList.get(i).
								get("QUESTION_ITEM_LIST");
						// Questions are numbered from 1 in server order.
						item_order = i+1;
						updateUI(surveyQuestionId);
					}
				}
				else{
					// A failed load returns RESULT_OK and closes the page with a message that the
					// data may no longer exist.
					setResult(RESULT_OK);
					showToast(activity, "该数据可能已不存在!", TOAST_TYPE.INFO, 1);
					finish();
				}
			} catch (Exception e) {
				e.printStackTrace();
				showToast(activity, e.getMessage(), TOAST_TYPE.INFO, 1);
			}finally{
				// The progress dialog is dismissed in every case, including when building the
				// views throws.
				if(progressDialog!=null)progressDialog.dismiss();
			}
		}
	}
	
}
