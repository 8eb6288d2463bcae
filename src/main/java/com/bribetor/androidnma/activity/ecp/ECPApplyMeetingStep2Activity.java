/*
 * Builds, submits and re-submits the participant list for a phone conference. Participants live in
 * three linked structures: showSet holds unique display strings, phoneMap maps each display string
 * to the number that is dialled, and list holds the adapter's rows, which are rebuilt from showSet
 * after most merges. Picks come back through onActivityResult from manual entry, the unit
 * directory, device contacts, a group picker and an account switch, and each merge updates the
 * title count. InviteTask sends every number with the current meetingId and account, then stores
 * the returned conference id. The id is kept in the "mi" preferences so a recreated page can
 * resume it, and back() clears it.
 */
package com.bribetor.androidnma.activity.ecp;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Contacts;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bribetor.androidnma.activity.BaseActivity;
import com.bribetor.androidnma.activity.R;
import com.bribetor.androidnma.activity.contact.ConDeptSelActivity;
import com.bribetor.androidnma.adapter.ECPApplyInputPersonAdapter;
import com.bribetor.androidnma.client.EcpClient;
import com.bribetor.androidnma.domain.Contact;
import com.bribetor.components.AlertDialog;
import com.bribetor.components.CustomProgressDialog;
import com.bribetor.components.popmenu.OnPopMenuClickListener;
import com.bribetor.components.popmenu.PopMenu;
import com.bribetor.components.popmenu.PopMenuWindow;
import com.bribetor.util.Cache;
import com.bribetor.util.Constants.TOAST_TYPE;
import com.bribetor.util.RegexlUtils;
import com.bribetor.util.StringHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.codehaus.jackson.map.ObjectMapper;

/**
 * 申请电话会议step2
 */
public class ECPApplyMeetingStep2Activity extends BaseActivity{

	private ListView step2ListView;  // 已选择的与会人员列表
	/**
	 * Adapter rows. After a merge they are rebuilt from showSet, so row order follows HashSet
	 * iteration order rather than the order of adding.
	 */
	private List<String> list = new ArrayList<String>();
	private TextView step2TitleTextView;  // 已选择的与会人员列表标题
	private ECPApplyInputPersonAdapter adapter; //与会人员列表的适配器
	/**
	 * Raw set of display strings. Its size is the participant count that is checked against the
	 * two-person minimum and the 25-person maximum.
	 */
	private Set showSet = new HashSet(); //要显示的手机号码
	/**
	 * Keys equal values for the account and for manual entries. Named entries such as
	 * "Name(number)" map to the bare number.
	 */
	private Map<String,String> phoneMap = new HashMap<String,String>();
	private Button personChooseButton; //右上角人员选择按钮
	private String step2Title;
	/**
	 * An empty string means no meeting exists yet. InviteTask sends this value and, on success,
	 * replaces it with ConferenceIdentifier.
	 */
	private String meetingId; //调用申请会议接口返回的会议id
	private Button switchAccountButton;  //切换账号
	private LinearLayout bottomOneLL;
	private LinearLayout bottomTwoLL;
	private String account; //发起者
	private EcpClient client; //申请会议的客户端类
	private TextView step2AccountTextView; //发起者账号
	private TextView insTextView;  //《ecp服务介绍与使用说明》
	private Bundle bundle;
	
	/**
	 * Copy of Cache.conUnitSel taken when the unit directory returns. Keys are units and values
	 * are the departments picked under each unit.
	 */
	private Map<String,LinkedHashMap<String, Contact>> conUnitSel = new HashMap<String, LinkedHashMap<String, Contact>>();//已选联系人部门
	/**
	 * Copy of Cache.conPersonSel, filtered later by InitSelPerson.
	 */
	private Map<String,LinkedHashMap<String, Contact>> conPerSel = new HashMap<String, LinkedHashMap<String, Contact>>();//已选联系人混合
	private Map<String, Contact> conSel = new LinkedHashMap<String,Contact>();//已选联系人
	
	/**
	 * Always starts with the prefix "您选择的以下人员：". A dialog is shown only when text was appended,
	 * which is detected by the text no longer ending in the full-width colon.
	 */
	private StringBuilder skipNames; //保存跳出的提示信息
	/**
	 * Comma-joined display strings that run parallel to namePhones, so index i in one matches
	 * index i in the other.
	 */
	private String names; //保存已选联系人， 【姓名 号码】
	private String namePhones; //保存已选联系人  【电话号码】
	
	/**
	 * These request codes tell apart the results handled in onActivityResult.
	 */
	private final int REQUEST_HAND_USER = 198343;//手动输入联系人
	private final int REQUEST_UNIT_USER = 198345;//部门通讯录联系人
	private final int REQUEST_PERSON_USER = 198346;//本机通讯录联系人
	private final int REQUEST_GROUP_USER = 198348;  //群组
	private final int REQUEST_SWITCH_USER = 432523; //切换账号
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.app_ecp_apply_meeting_step2);
		this.activity = this;
		bundle = this.getIntent().getExtras();
		// init must run first because the saved-id branch below uses the adapter, the title view
		// and both bottom bars that init sets up.
		init();
		initPopMenuBtn();
		client = new EcpClient();
		
		//判断是否有保存的会议id
		SharedPreferences preferences = getSharedPreferences("mi", Context.MODE_PRIVATE);
		String mi = "";
		// getAll().get returns null for a missing key, so mi stays empty on a first launch.
		if(preferences.getAll().get("mi")!=null){
			mi = preferences.getAll().get("mi").toString();
		}
		// A non-blank saved id means a meeting was already started by an earlier instance. The
		// page then resumes with an empty list and the second bottom bar, ready to reinvite.
		if(StringHelper.isNotBlank(mi)){
			meetingId = mi;
			showSet.clear();
			phoneMap.clear();
			list.clear();
			adapter.notifyDataSetChanged();
			step2TitleTextView.setText("已选择的与会人员("+0+")");
			bottomOneLL.setVisibility(View.GONE);
			bottomTwoLL.setVisibility(View.VISIBLE);
			bundle = null;
		}
	}
	
	private void init(){
		TextView textView = (TextView)findViewById(R.id.common_top_panel_middle_tv);
		textView.setText(getResources().getString(R.string.ecp_apply_metting_title));
		Button button = (Button)findViewById(R.id.common_top_panel_left_btn);
		button.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				back();
			}			
		});
		step2ListView = (ListView)findViewById(R.id.ecp_apply_metting_step2_listview);
		
		// The count is fixed before the list is filled: 1 for the initiator alone, or 2 when
		// extras are present, on the assumption that they carry one invitee.
		step2Title = "已选择的与会人员(" + ((bundle == null)?"1":"2") + ")";
		step2TitleTextView = (TextView)findViewById(R.id.ecp_apply_metting_step2_title);
		step2TitleTextView.setText(step2Title);
		switchAccountButton = (Button)findViewById(R.id.ecp_apply_metting_step2_top_btn);
		account = "";
		//判断是从哪里发起申请会议
		if(Cache.ECP_ORG_OR_USER.equals("USER")){
	 		account = Cache.ECP_USER_PHONE;
	 		if(StringHelper.isBlank(Cache.ECP_ORG_PHONE)){
	 			switchAccountButton.setVisibility(View.INVISIBLE);
	 		}else{
	 			switchAccountButton.setVisibility(View.VISIBLE);
	 		}
	 		
		}else if(Cache.ECP_ORG_OR_USER.startsWith("ORG")){
			// Takes the text after the first underscore, drops one trailing comma and keeps the
			// first comma-separated number. Example: "ORG_a,b," becomes "a,b" and then "a".
			account = Cache.ECP_ORG_OR_USER
					.substring(Cache.ECP_ORG_OR_USER.indexOf("_") + 1);
			if(account.endsWith(",")){
				account = account.substring(0, account.length()-1);
			}
			if (account.split(",").length >1) {
				account = account.split(",")[0];
			}
			// The switch button is hidden only when there is no user phone and exactly one org
			// phone.
			if(StringHelper.isBlank(Cache.ECP_USER_PHONE) && Cache.ECP_ORG_PHONE.split(",").length==1){
				switchAccountButton.setVisibility(View.INVISIBLE);
			}else{
				switchAccountButton.setVisibility(View.VISIBLE);
			}
		}
		// The initiator is entered first, keyed by its own number, so it counts toward the
		// participant total.
		showSet.add(account);
		phoneMap.put(account, account);
		list.add(account);
		//当不邀请人的时候为空
		if(bundle != null){
			String firstName = bundle.getString("name");
			String firstPhone = bundle.getString("phone");
			if(!TextUtils.isEmpty(firstPhone)){
				// Shows "name(phone)", or the bare phone when the name is empty. phoneMap still
				// maps the entry to the bare phone.
				String showStr = (TextUtils.isEmpty(firstName))?(firstPhone):(firstName+"("+firstPhone+")");
				showSet.add(showStr);
				phoneMap.put(showStr, firstPhone);
				list.add(showStr);
			}
		}
		// The adapter receives the same list instance, so notifyDataSetChanged after mutating list
		// is enough to refresh it.
		adapter = new ECPApplyInputPersonAdapter(activity, list, del);
		step2ListView.setAdapter(adapter);		
		skipNames = new StringBuilder("您选择的以下人员：");
		step2AccountTextView = (TextView)findViewById(R.id.ecp_apply_metting_step2_top_account);
		step2AccountTextView.append(account);
		// Reset here, though onCreate may overwrite it from the preferences right afterwards.
		meetingId = "";
		
		insTextView = (TextView)findViewById(R.id.ecp_apply_metting_step2_ins_txt);
		insTextView.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				Uri uri = Uri.parse("http://ecp.189.cn/wap/ecpjs.html");
			    Intent intent = new Intent(Intent.ACTION_VIEW,uri);
			    startActivity(intent);
			}
		});
		
		// The first bar is shown before any meeting exists. InviteTask success and a resumed id
		// switch to the second bar.
		bottomOneLL = (LinearLayout)findViewById(R.id.ecp_apply_metting_step2_one_ll);
		bottomTwoLL = (LinearLayout)findViewById(R.id.ecp_apply_metting_step2_two_ll);
		
	}
	
	/**
	  * 保存值
	  */
	 @Override
	 protected void onSaveInstanceState(Bundle outState) {
		 // Persists meetingId so that onCreate of a recreated instance can read it back.
		 SharedPreferences preferences = getSharedPreferences("mi", Context.MODE_PRIVATE);
		 SharedPreferences.Editor editor = preferences.edit();
		 editor.putString("mi",meetingId);
		 editor.commit();
		 super.onSaveInstanceState(outState);
	 }
	 @Override
 	public void onBackPressed() {
 		// back() clears the stored id and finishes, so the next fresh start begins without a
 		// meeting.
 		back();
 		super.onBackPressed();
 	}
 	private void back(){
 		SharedPreferences preferences = getSharedPreferences("mi", Context.MODE_PRIVATE);
 		SharedPreferences.Editor editor = preferences.edit();
 		// clear() removes every key in the "mi" preferences file, not only "mi".
 		editor.clear();
 		editor.commit();
 		this.finish();
 	}
	
	/**
	 * 右上角人员选择下拉菜单生成
	 */
	private void initPopMenuBtn(){
		personChooseButton = (Button)findViewById(R.id.ecp_apply_metting_step2_title_btn);
		personChooseButton.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {				
				List<PopMenu> popMenus = new ArrayList<PopMenu>();
				// The ids 1 to 4 select the branches in onMenuClickListener.
				popMenus.add(new PopMenu(1, "手动输入", R.drawable.icon_ecp_input));
				popMenus.add(new PopMenu(2, "单位通讯录", R.drawable.icon_ecp_unit_person));
				popMenus.add(new PopMenu(3, "本机通讯录", R.drawable.icon_ecp_private_person));
				popMenus.add(new PopMenu(4, "群        组", R.drawable.icon_ecp_unit_person));
				new PopMenuWindow(v, popMenus, onMenuClickListener,"right",null).showPopDownMenu();
			}
		});
	}
	//人员选择下拉菜单点击事件
	private OnPopMenuClickListener onMenuClickListener = new OnPopMenuClickListener() {
		
		@Override
		public void onClick(View view, Object obj) {
			PopMenu pop = (PopMenu)obj;
			//手动输入
			if(pop.getId()==1){
				// Passes the current entries joined with a trailing comma, for example "a,B(c),",
				// together with their count.
				String phoneStr = "";
				Iterator it = showSet.iterator();
				while (it.hasNext()) {
					phoneStr += it.next().toString() + ",";
				}
				intent = new Intent(activity,ECPApplyInputPersonActivity.class);
				intent.putExtra("size", showSet.size());
				intent.putExtra("str", phoneStr);
				//清掉部门通讯录选择信息
				Cache.conUnitSel.clear();
				activity.startActivityForResult(intent, REQUEST_HAND_USER);
			}
			//部门通讯录
			else if(pop.getId()==2){
				//获取用户授权
				Cache.conPersonSel.clear();
				intent = new Intent(activity,
							ConDeptSelActivity.class);
				// Multi-unit switching is enabled when any "ecp" menu right has unit "1".
				for(Map<String,String> authMap : Cache.MENUS_RIGHT){
					if(authMap.get("type").equals("ecp")){
						if(authMap.get("unit").equals("1")){
							intent.putExtra("bIfChooseMutiUnit", true); //是否切换单位
						}
					}
				}			
				activity.startActivityForResult(intent, REQUEST_UNIT_USER);
			}
			//本机通讯录
			else if(pop.getId()==3){
				// System contact picker. The returned contact URI is handled under
				// REQUEST_PERSON_USER.
				Intent intent = new Intent(Intent.ACTION_PICK, Contacts.CONTENT_URI);
				Cache.conUnitSel.clear();
				startActivityForResult(intent, REQUEST_PERSON_USER);
			}
			//群组
			else if(pop.getId()==4){
				Intent intent = new Intent(activity,EcpGroupActivity.class);
				// Only the current count is passed, not the entries. Duplicates are filtered on
				// return.
				intent.putExtra("size", showSet.size());
				activity.startActivityForResult(intent, REQUEST_GROUP_USER);
			}
		}
	};
	
	//删除勾选的联系人
	private OnClickDeleteInterface del = new OnClickDeleteInterface() {
		@Override
		public void delete(int position) {
			// Deletes by the row's text. list.remove(Object) removes the first equal row, and the
			// title is recounted from showSet.
			String phoneStr = list.get(position);
			showSet.remove(phoneStr);
			list.remove(phoneStr); //这一步骤的删除是为了显示的时候用的
			phoneMap.remove(phoneStr);
			adapter.notifyDataSetChanged();
			step2Title = "已选择的与会人员("+ showSet.size() + ")";
			step2TitleTextView.setText(step2Title);
		}
	};
	
	/**
	 * 本页面中button事件
	 */
	public void forClick(View v){
		switch (v.getId()) {
		// Starting a meeting needs at least two participants, the initiator included.
		case R.id.ecp_apply_metting_step2_btn:
			if(showSet.size() <= 0){
				showToast(activity,"请添加与会人员后再开始会议!", TOAST_TYPE.INFO, 0);
				return;
			}
			if(showSet.size()==1){
				showToast(activity,"与会人员最少需要两人!", TOAST_TYPE.INFO, 0);
				return;
			}
			new InviteTask().execute();	
			break;
		// Reinviting needs only one entry because the meeting already exists, and the initiator is
		// no longer listed after a success.
		case R.id.ecp_apply_metting_step2_reinvite:
			if(showSet.size() <= 0){
				showToast(activity,"请添加与会人员后再开始会议!", TOAST_TYPE.INFO, 0);
				return;
			}
			new InviteTask().execute();	
			break;
		case R.id.ecp_apply_metting_step2_newmeeting:
			// The id is cleared before the checks, so even a rejected tap leaves the next request
			// creating a meeting afresh.
			meetingId = "";
			if(showSet.size() <= 0){
				showToast(activity,"请添加与会人员后再开始会议!", TOAST_TYPE.INFO, 0);
				return;
			}
			if(showSet.size()==1){
				showToast(activity,"与会人员最少需要两人!", TOAST_TYPE.INFO, 0);
				return;
			}
			new InviteTask().execute();	
			break;
		case R.id.ecp_apply_metting_step2_top_btn: 
			// The switch result comes back under REQUEST_SWITCH_USER.
			intent = new Intent(activity,ECPSwitchUserActivity.class);
			startActivityForResult(intent, REQUEST_SWITCH_USER);
			break;
		}
	}
	
	/**
	 * 查询要发送的电话
	 */
	private String getUserNumbers(){
		// Joins the phoneMap value of each showSet entry with commas and no trailing comma.
		// Example: {"a", "B(c)"} gives "a,c" in set iteration order.
		StringBuffer phone =  new StringBuffer();
		Iterator it = showSet.iterator();
		while (it.hasNext()) {
			String item = it.next().toString();
			String cphone = phoneMap.get(item);
			phone.append(cphone);
			if(it.hasNext()){
				phone.append(",");
			}
		}
		return phone.toString();
	}
	
	/**
	 * 异步申请会议
	 */
	private class InviteTask extends
			AsyncTask<String, Integer, Boolean> {

		/**
		 * Error text filled on the background thread and read in onPostExecute.
		 */
		String msg = "";

		@Override
		protected void onPreExecute() {
			progressDialog = CustomProgressDialog.show(activity, "", "正在申请电话会议，请稍候...");
		}

		@Override
		protected Boolean doInBackground(String... params) {
			try {					
				// Runs off the UI thread, reading meetingId, showSet, phoneMap and account as they
				// are at that moment.
				resInfo = client.inviteMeegingUser(meetingId,getUserNumbers(),account);
				//判断查询成功时
				if (resInfo != null && resInfo.getSuccess() == 0) {
					meetingId = resInfo.getString("ConferenceIdentifier");
					return true;
				}
				// Uses the response message when one exists, or a fixed retry text otherwise. An
				// exception uses its own message instead.
				msg = resInfo != null ? resInfo.getMsg() : "邀请参会人员出错，请稍后重试！";
			} catch (Exception e) {
				msg = e.getMessage();
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			try {
				//判断查询成功的情况
				if(result){
					step2TitleTextView.setText("已选择的与会人员("+ 0 + ")");
					personChooseButton.setVisibility(View.VISIBLE);
					bottomOneLL.setVisibility(View.GONE);
					bottomTwoLL.setVisibility(View.VISIBLE);
					showToast(activity,"请稍候，电话会议即将开始!", TOAST_TYPE.INFO, 0);
					showSet.clear();
					phoneMap.clear();
					list.clear();
					adapter.notifyDataSetChanged();
				}else if(msg.startsWith("token不存在或已失效")){
					new AlertDialog(activity).setTitle("提示")
					.setIcon(R.drawable.common_tips).setMsg("电话会议会话已过期，需要重新激活！")
					.setLeftBtnText("确定").setLeftBtnListener(new OnClickListener(){
						@Override
						public void onClick(View v) {
							intent = new Intent(activity,ECPActivatePlanActivity.class);
							startActivity(intent);
							activity.finish();
						}});
				}else{
					showToast(activity,msg, TOAST_TYPE.INFO, 0);
				}
			} catch (Exception e) {
				e.printStackTrace();
				showToast(activity,"邀请参会人员出错，请稍后重试！", TOAST_TYPE.ALERT, 0);
			}finally{
				// The progress dialog is dismissed whichever branch ran, including after an
				// exception.
				if (null != progressDialog){
					progressDialog.dismiss();
				}
			}
		}
	}
	
	/**
	 * 操作中的返回值处理
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent datas) {
		
		// Results that are not OK are ignored, and super is still called.
		if(resultCode == RESULT_OK){
			if (requestCode == REQUEST_HAND_USER) {
				// Manual entries are keyed by themselves. The set drops duplicates, and the list
				// is then rebuilt from it.
				String result[] = datas.getStringArrayExtra("result");
				for(String user : result){
					showSet.add(user);
					phoneMap.put(user, user); 
				}
				list.clear();
				Iterator it = showSet.iterator();
				while (it.hasNext()) {
					list.add(it.next().toString());
				}
				adapter.notifyDataSetChanged();
				step2Title = "已选择的与会人员(" + showSet.size() + ")";
						step2TitleTextView.setText(step2Title);
			}else if(requestCode == REQUEST_UNIT_USER){ //部门通讯录
				conUnitSel.clear();
				conPerSel.clear();
				conUnitSel.putAll(Cache.conUnitSel);
				if (!conUnitSel.isEmpty()) {
					// Passes each picked department's code, with its unit key, to
					// getUserIdAndNameByDeptId.
					for (Map.Entry<String, LinkedHashMap<String, Contact>> entry : 
				        this.conUnitSel.entrySet()) {
						String unitStr = entry.getKey();
						LinkedHashMap<String, Contact> deptMap = entry.getValue();
						for(Map.Entry<String, Contact> entryy : deptMap.entrySet()){
							//查询部门下的人员信息
								getUserIdAndNameByDeptId(unitStr, entryy.getValue().getDeptCode());
						}
					}
				}
				
				
				conPerSel.putAll(Cache.conPersonSel);
				// Both shared caches are emptied after copying, so the next directory visit starts
				// clean.
				Cache.conUnitSel.clear();
				Cache.conPersonSel.clear();
				int selectSize = 0;
				for (Map.Entry<String, LinkedHashMap<String,Contact>> person : conPerSel.entrySet()) {
					selectSize += person.getValue().size();
				}
				// The limit counts every picked contact before filtering, so one overflow rejects
				// the whole batch. Example: 20 shown plus 6 picked is 26, which shows the toast
				// and adds nothing.
				if(showSet.size() + selectSize > 25){
					showToast(activity,"参与电话会议的人数最多不能超过25个!", TOAST_TYPE.INFO, 0);
				}else{
					new InitSelPerson().execute("");
				}
			}else if(requestCode == REQUEST_PERSON_USER){//本机通讯录
				Uri contanctData = datas.getData();
				// Only the first row of the picked contact is read, giving its display name, its
				// has-number flag and its id.
				Cursor cursor = managedQuery(contanctData, null, null, null, null);
				String name = "";
				String phone = "";
				if (cursor.moveToFirst()) {
					name = cursor.getString(cursor
							.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
					String hasPhone = cursor
							.getString(cursor
									.getColumnIndex(ContactsContract.CommonDataKinds.Phone.HAS_PHONE_NUMBER));
					String contactId = cursor.getString(cursor
							.getColumnIndex(ContactsContract.Contacts._ID));
					// The has-number column holds "1" when the contact has at least one number.
					Boolean isHasPhone = Boolean.parseBoolean(hasPhone
							.equalsIgnoreCase("1") ? "true" : "false");

					if (isHasPhone) {
						// Collects every number of the contact, comma-joined, by querying the
						// phone table for this contact id.
						Cursor phones = this
								.getContentResolver()
								.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
										null, "contact_id = " + contactId, null,
										null);
						String phoneStr = "";
						while (phones.moveToNext()) {
							phoneStr += phones
									.getString(phones
											.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER))
									+ ",";
						}
						phones.close();
						// Drops the trailing comma. The display name becomes "name(first number)".
						phone = phoneStr.substring(0, phoneStr.length() - 1);
						name = name + "(" + phone.split(",")[0] + ")";
					} else {
						showToast(activity,"该人员电话号码为空! ",
									  TOAST_TYPE.INFO, 0);
						phone = "";
						name = "";
					}
				}
				if(name!=null&&!name.equals("")){
					String phoneStr = "";
					skipNames = new StringBuilder("您选择的以下人员：");
					//不允许参会人员超过25个
					if(showSet.size()+1 > 25){
						showToast(activity,
								"参会人员最多不能超过25人!", TOAST_TYPE.INFO, 0);
					}else{
						String skipNamesStr = skipNames.toString();
						// Only the first number is tested, against the mobile and landline
						// patterns.
						if(phone.split(",")[0].matches("((13[0-9])|(17[0-9])|(15[^4,\\D])|(18[0-9]))\\d{8}") || 
								phone.split(",")[0].matches("0(((10|2[0-57-9])\\d{8})|([3-9]\\d{9,10}))")
								){
							Iterator it11 = showSet.iterator();
							while(it11.hasNext()){
								phoneStr += it11.next().toString() + ",";
							}
							// This is a substring test against all shown strings joined with
							// commas, using only the contact's first number. Example: "111" matches
							// a shown "A(111)", and so would "11".
							if(phoneStr.indexOf(phone.split(",")[0])>-1){
								AlertDialog alert = new AlertDialog(activity);
								alert.setTitle("提示")
								.setIcon(R.drawable.common_tips).setMsg(name+"已经存在！")
								.setLeftBtnText("确定").setLeftBtnListener(new OnClickListener(){
									@Override
									public void onClick(View v) {
										alert.dismiss();
									}
								});
							}else{
								// Stored as "name(first number)" mapped to that first number.
								showSet.add(name);
								phoneMap.put(name, phone.split(",")[0]); 
								list.clear();
								Iterator it = showSet.iterator();
								while (it.hasNext()) {
									list.add(it.next().toString());
								}
								adapter.notifyDataSetChanged();
								step2Title = "已选择的与会人员(" + showSet.size() + ")";
								step2TitleTextView.setText(step2Title);
							}
						}else{
							//既不是手机号码也不是固话
							AlertDialog alert = new AlertDialog(activity);
							alert.setTitle("提示")
							.setIcon(R.drawable.common_tips).setMsg(skipNamesStr+name+"不是手机或固话!")
							.setLeftBtnText("确定").setLeftBtnListener(new OnClickListener(){
								@Override
								public void onClick(View v) {
									alert.dismiss();
								}
							});
						}
					}
				}
			}else if(requestCode == REQUEST_SWITCH_USER){
				//从切换账号页面回来时
				if(StringHelper.isBlank(datas.getStringExtra("phone"))){
					//当没有授权号码的时候
					intent = new Intent(activity,ECPActivatePlanActivity.class);
					startActivity(intent);
					activity.finish();
				}else{
					String skipStr = step2AccountTextView.getText().toString();
					// Keeps the label up to and including the full-width colon and appends the new
					// phone. Example: "label：a" with "b" becomes "label：b".
					skipStr = skipStr.substring(0, skipStr.indexOf("：")+1);
					skipStr += datas.getStringExtra("phone");
					skipStr = skipStr.endsWith(",")?skipStr.substring(0, skipStr.length()-1):skipStr;
					step2AccountTextView.setText(skipStr);
					// Switching accounts replaces the whole selection with the new initiator
					// alone.
					showSet.clear();
					phoneMap.clear();
					account = datas.getStringExtra("phone");
					showSet.add(datas.getStringExtra("phone"));
					phoneMap.put(datas.getStringExtra("phone"), datas.getStringExtra("phone")); 
					list.clear();
					list.add(datas.getStringExtra("phone"));
					adapter.notifyDataSetChanged();
					step2Title = "已选择的与会人员(" + showSet.size() + ")";
					step2TitleTextView.setText(step2Title);
				}
				
			}else if(requestCode == REQUEST_GROUP_USER){
				List<String> skipList = new ArrayList<String>();
				List<Map<String, String>> result = (List) datas.getSerializableExtra("groupList");
				String phoneMapStr = "";
				// phoneMap is serialised once before the loop, so the duplicate test sees only
				// numbers present before this batch.
				ObjectMapper objectMapper = new ObjectMapper();
				try {
					phoneMapStr = objectMapper.writeValueAsString(phoneMap);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				//组装显示的skipNames
				skipNames = new StringBuilder("您选择的以下人员：");
				String skipNamesStr;
				for(Map<String, String> user : result){
					// Each member is skipped with a reason when the phone is blank, fails
					// RegexlUtils.isPhone, or already appears. Otherwise it is added as
					// "name(phone)".
					if(StringHelper.isBlank(user.get("USER_PHONE"))){
						skipNames.append(user.get("USER_NAME")+"没有电话号码,");
					}else{
						if(!RegexlUtils.isPhone(user.get("USER_PHONE"))){
							skipNames.append(user.get("USER_NAME")+"的电话号码不正确,");
						}else if(phoneMapStr.indexOf(user.get("USER_PHONE"))>-1){
							skipNames.append(user.get("USER_NAME")+"("+user.get("USER_PHONE")+")已经存在,");
						}else{
							showSet.add(user.get("USER_NAME")+"(" + user.get("USER_PHONE")+")");
							phoneMap.put(user.get("USER_NAME")+"(" + user.get("USER_PHONE")+")", user.get("USER_PHONE")); 
						}
					}
				}
				skipNamesStr = skipNames.toString();
				// The dialog appears only when at least one member was skipped.
				if(!skipNamesStr.endsWith("：")){
					AlertDialog alert=new AlertDialog(activity);
					alert.setTitle("提示")
					.setIcon(R.drawable.common_tips).setMsg(skipNamesStr)
					.setLeftBtnText("确定").setLeftBtnListener(new OnClickListener(){
						@Override
						public void onClick(View v) {
							alert.dismiss();
						}
					});
					
				}
				list.clear();
				Iterator it1 = showSet.iterator();
				while (it1.hasNext()) {
					list.add(it1.next().toString());
				}
				adapter.notifyDataSetChanged();
				step2Title = "已选择的与会人员(" + showSet.size() + ")";
				step2TitleTextView.setText(step2Title);
			}
		}
		super.onActivityResult(requestCode, resultCode, datas);
	}
	
	private class InitSelPerson extends AsyncTask<String, Integer, Boolean> {
		/**
		 * Accepted numbers and display strings, each followed by a comma.
		 */
		StringBuffer phones;
		StringBuffer users;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			phones = new StringBuffer();
			users = new StringBuffer();
		}
		
		@Override
		protected Boolean doInBackground(String... params) {
			
			try{
				// Activity fields that are reset here and read back in onPostExecute.
				names = "";
				namePhones = "";
				String phoneStr = "";
				if (!conPerSel.isEmpty()) {
					// Current entries joined with commas, used for a substring duplicate test.
					Iterator it11 = showSet.iterator();
					while(it11.hasNext()){
						phoneStr += it11.next().toString() + ",";
					}
					//循环所有结果
					skipNames = new StringBuilder("您选择的以下人员：");
					for (Map.Entry<String, LinkedHashMap<String, Contact>> entry : conPerSel.entrySet()) {
						String unit = entry.getKey();
						LinkedHashMap<String, Contact> person = entry.getValue();
						for (Map.Entry<String, Contact> entryy : person.entrySet()) {
							//判断电话为空、已存在或不符合正确的手机或固话标准
							if(entryy.getValue().getPhone().equals("") || (phoneStr.indexOf(entryy.getValue().getPhone())>-1) ||
									!(entryy.getValue().getPhone().matches("((13[0-9])|(15[^4,\\D])|(18[0-9])|(17[0-9]))\\d{8}") ||
											 entryy.getValue().getPhone().matches("0(((10|2[0-57-9])\\d{8})|([3-9]\\d{9,10}))")
									)){
								if(entryy.getValue().getPhone().equals("") || entryy.getValue().getPhone().equals("lead")){
									skipNames.append(entryy.getValue().getDeptName()).append("没有电话号码！");
								}else{
									if(phoneStr.indexOf(entryy.getValue().getPhone())>-1){
										skipNames.append(entryy.getValue().getDeptName()).append("(").append(entryy.getValue().getPhone()).append(")")
											.append("已经存在！");
									}else{
										skipNames.append(entryy.getValue().getDeptName()).append("(").append(entryy.getValue().getPhone()).append(")")
										.append("不是正确的手机或固话！");
									}
								}
								
							}else{ //符合条件的加入待添加列表
								phones.append(entryy.getValue().getPhone()).append(",");
								users.append(entryy.getValue().getDeptName() + "(" +entryy.getValue().getPhone() + ")").append(",");
							}
						}						
					}
					//将选中的人员字段存放到变量中，方便遍历
					//只有手机号码为空不靠谱的都不写入names
					if(phones.length()>0){ //最后一个逗号需要去掉
						// lastIndexOf trims the single trailing comma from both strings.
						names = users.toString();
						namePhones = phones.toString();
						names = names.substring(0, names.lastIndexOf(","));
						namePhones = namePhones.substring(0, namePhones.lastIndexOf(","));
					}
				}else{
					names = "";
					namePhones = "";
				}
				return true;
			}catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			//成功时
			if(result){
				String skipNamesStr = skipNames.toString();
				if(phones.length()>0){
					//1.此时需要将已选的人员信息添加到界面中
					String[] newNamesArray = names.split(",");
					String[] newPhonesArray = namePhones.split(",");
								
					int i = 0;
					for (String newName : newNamesArray) {
						String newPhone = newPhonesArray[i];
						showSet.add(newName);
						phoneMap.put(newName, newPhone); //将新添加的加入到map中方便发送到提交数据
						i++;
					}
					list.clear();
					Iterator it = showSet.iterator();
					while (it.hasNext()) {
						list.add(it.next().toString());
					}
					adapter.notifyDataSetChanged();
				}
				// Only an appended reason changes the ending of skipNames, so the dialog appears
				// only when someone was skipped.
				if(!skipNamesStr.endsWith("：")){//有跳过的人员时弹出提示框
					AlertDialog alert=new AlertDialog(activity);
					alert.setTitle("提示")
					.setIcon(R.drawable.common_tips).setMsg(skipNamesStr)
					.setLeftBtnText("确定").setLeftBtnListener(new OnClickListener(){
						@Override
						public void onClick(View v) {
							alert.dismiss();
						}
					});
				}
				step2Title = "已选择的与会人员(" + showSet.size() + ")";
				step2TitleTextView.setText(step2Title);
				// Reset so that the next merge starts from the bare prefix.
				skipNames = new StringBuilder("您选择的以下人员：");
			}
			
		}
		
	}
	
}
