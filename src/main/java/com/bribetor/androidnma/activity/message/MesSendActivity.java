/*
 * Runs a bulk SMS screen: the user gathers recipients from manual entry, a unit directory picker
 * or the device contacts, types a message and sends it. Each source puts a display label into
 * showSet and the label-to-number pair into either cMap or notCMap. It then rebuilds list from
 * showSet so the adapter rows and the count title stay in step. Directory picks travel through the
 * shared Cache maps, are copied into conUnitSel and conPerSel, and are expanded by the
 * InitSelPerson task. On submit, notCMap numbers go to a local SMS service by intent after a
 * confirm dialog, while cMap numbers are joined into names and mobiles and sent through
 * MessageClient by AsySendTask, which closes the screen on success.
 */
package com.bribetor.androidnma.activity.message;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bribetor.androidnma.activity.BaseActivity;
import com.bribetor.androidnma.activity.R;
import com.bribetor.androidnma.activity.contact.ConDeptSelActivity;
import com.bribetor.androidnma.activity.ecp.ECPApplyInputPersonActivity;
import com.bribetor.androidnma.activity.ecp.OnClickDeleteInterface;
import com.bribetor.androidnma.adapter.MessageSendAdapter;
import com.bribetor.androidnma.client.MessageClient;
import com.bribetor.androidnma.db.ContactDbHelper;
import com.bribetor.androidnma.domain.Contact;
import com.bribetor.components.AlertDialog;
import com.bribetor.components.CustomProgressDialog;
import com.bribetor.components.popmenu.OnPopMenuClickListener;
import com.bribetor.components.popmenu.PopMenu;
import com.bribetor.components.popmenu.PopMenuWindow;
import com.bribetor.util.Cache;
import com.bribetor.util.Constants;
import com.bribetor.util.StringHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Uses activity, intent, progressDialog, resInfo and commonTopOptBtn from its base class as shared
 * state across the handlers and tasks below.
 */
public class MesSendActivity extends BaseActivity {

	private String code;

	private MessageClient client;

	private String msg;

    private ContactDbHelper mDbHelper;

	private TextView mTitleTextView;
	
	private EditText msgContent;

	private Button submit;
	
	private TextView sufTextView;
	
	private ListView mListView;
	
	private MessageSendAdapter mAdapter;
	
	/**
	 * Report of directory contacts that InitSelPerson skipped. It starts as a fixed prefix ending
	 * in a full-width colon, is shown only when something was appended, and is then reset to the
	 * prefix.
	 */
	private StringBuilder skipNames;

    private boolean bIfFromCon;

    private boolean bIfDept;

    private String name;

    private ImageButton receiverBtn;

    private EditText receiverName;

	private Map<String,Contact> conSel = new HashMap<String,Contact>();

    /**
     * Unit directory picks, keyed by department id to that department's contacts; InitSelPerson
     * walks every contact in it.
     */
    private Map<String,Map<String,Contact>> conUnitSel = new HashMap<String,Map<String,Contact>>();

    /**
     * Individually picked directory contacts, grouped by key; InitSelPerson merges
     * Cache.conPersonSel into it and turns each valid mobile into a recipient.
     */
    private Map<String,Map<String,Contact>> conPerSel = new HashMap<String,Map<String,Contact>>();

    /**
     * Joined recipient names and numbers for cMap, rebuilt on each submit and read by AsySendTask.
     * InitSelPerson also uses names as a scratch comma-joined label list.
     */
    private String names = "";

    private String mobiles = "";

    private List<String> list = new ArrayList<String>();

    /**
     * Display labels of all selected recipients, either a bare number or "Name(number)"; adding an
     * existing label keeps one entry. list is refilled from it, so row order follows HashSet
     * iteration rather than the order of selection.
     */
    private Set showSet = new HashSet();

    /**
     * Display label to phone number for every selected recipient, written by each source.
     */
    private Map<String,String> phoneMap = new HashMap<String,String>();

    /**
     * Request codes matched in onActivityResult to tell which picker returned; each only has to
     * differ from the others.
     */
    private final int REQUEST_HAND_USER = 242456; //手动输入
    private final int REQUEST_UNIT_USER = 464365; //单位通讯录导入
    private final int REQUEST_PERSON_USER = 254643; //本机通讯录导入

    private String msgSuf;
    private String step2Title="";
    private String orgId;
    private String userId;

    //C网号码及非C网号码
    private Map<String, String> cMap = new HashMap<String, String>();
    /**
     * cMap and notCMap both map display label to number and split the selection. Only notCMap
     * entries trigger the cost confirm dialog and the local service; cMap entries go to the
     * server.
     */
    private Map<String, String> notCMap = new HashMap<String, String>();
    private String userName;
    private String userPhone;

    private Button personChooseButton;//人员选择
    /**
     * Called by the adapter with a row index. It reads the label from list first, so the position
     * must still index list, then drops that label from every selection structure and refreshes
     * the count.
     */
    private OnClickDeleteInterface del = new OnClickDeleteInterface(){
        @Override
        public void delete(int position) {
            String selPhone = list.get(position);
            showSet.remove(selPhone);
            list.remove(selPhone);
            cMap.remove(selPhone);
            notCMap.remove(selPhone);
            mAdapter.notifyDataSetChanged();
            step2Title="已选择的号码("+showSet.size()+")";
            mTitleTextView.setText(step2Title);
        }
    };

    private final int REQUEST_CODE_OK = 1;

    /**
     * Comma-joined numbers that InitSelPerson pairs, index by index, with the labels in names.
     */
    private String namePhones;//用户 电话拼接

    /**
     * When opened with ifFromCon, the intent extras describe a starting recipient and go to
     * getJoiner before the Cache selections are copied in. InitSelPerson then expands them into
     * rows.
     */
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.message_send);
		activity = this;
        bIfFromCon = this.getIntent().getBooleanExtra("ifFromCon", false);
        mDbHelper = new ContactDbHelper(activity).open();
		initView();
		initPopMenuBtn();//人员选择菜单
        if(bIfFromCon) {
            this.userId = this.getIntent().getStringExtra("userId");
            this.bIfDept = this.getIntent().getBooleanExtra("bIfDept", false);
            this.userName = this.getIntent().getStringExtra("name");
            this.userPhone = this.getIntent().getStringExtra("phone");
            this.orgId = this.getIntent().getStringExtra("orgId");
            this.code = this.getIntent().getStringExtra("code");
            getJoiner(bIfDept, orgId, code, userId, userName, userPhone);
        }
        // Copies selections left in Cache; the InitSelPerson run started below turns them into
        // recipients.
        this.conUnitSel.putAll(Cache.conUnitSel);//单位通讯录参与者
        this.conPerSel.putAll(Cache.conPersonSel);//选择的人员
        new InitSelPerson().execute("");
    }
	
	private void initView(){
		initCommonTopBar("短信群发");
		commonTopOptBtn = (Button)findViewById(R.id.common_top_panel_right_btn);
		commonTopOptBtn.setVisibility(View.GONE);
		
		mTitleTextView = (TextView)findViewById(R.id.message_send_title);

		mTitleTextView.setText("已选择的号码(0)");
		mListView = (ListView)findViewById(R.id.message_send_select_listview);
		// The adapter receives list and del; callers change list and then call
		// notifyDataSetChanged to refresh the rows.
		mAdapter = new MessageSendAdapter(activity, list,del);
		mListView.setAdapter(mAdapter);
		skipNames = new StringBuilder("从通讯录中选择的以下人员：");
		
		msgContent = (EditText)findViewById(R.id.message_content);

		submit = (Button)findViewById(R.id.message_submit);
		
		sufTextView = (TextView)findViewById(R.id.message_suf);
		sufTextView.setText("短信后缀："+"["+ Cache.USER_NAME+ "]");
		
		// Requires at least one recipient and non-blank text, then branches. With any notCMap
		// entry, a three-button dialog decides; with only cMap entries, the send starts at once.
		submit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
                //未选择任何号码
                if (cMap.size() == 0 && notCMap.size() == 0) {
                    showToast(activity, "请选择要发送短信的号码!", Constants.TOAST_TYPE.INFO, Toast.LENGTH_LONG);
                    return;
                }
                //判断内容
				
				if(msgContent.getText().toString().trim().equals("")){
					showToast(activity, "请输入短信发送内容!", Constants.TOAST_TYPE.INFO, Toast.LENGTH_LONG);
					return;
				}
                //C网号码及非C网号码
                if (notCMap.size() > 0 || cMap.size() > 0) {
                    // Reset on every submit so a second tap, for example after a failed send, does
                    // not append to the previous recipient strings.
                    names = "";
                    mobiles = "";
                    String messageAllNo = "";
                    String messageNotC = "";
                    if (notCMap.size() > 0) {
                        String temp = "接收短信手机号码【";
                        int index = 0;
                        // At most three numbers go into the dialog text: the fourth entry appends
                        // "..." and stops the loop. Iteration follows HashMap order, so which
                        // three appear is not fixed.
                        for (Map.Entry map : notCMap.entrySet()) {
                            if (index == 3) {
                                temp += "...";
                                break;
                            } else {
                                temp += map.getValue() + ",";
                            }
                            index++;
                        }
                        // Cuts the last character, which is the trailing comma when three or fewer
                        // numbers were listed.
                        temp = temp.substring(0, temp.length() - 1);
                        messageNotC = "】不是电信号码或者不是本单位的电信号码,为以上号码发送短信的费用将会从您的手机话费中扣除,资费详情请拨打10000号咨询,您确认要发送吗？";
                        messageAllNo = temp + messageNotC;

                        // The left button sends to everyone, the middle button sends only cMap
                        // numbers through the server, and the right button just closes the dialog.
                        final AlertDialog dialog = new AlertDialog(activity);
                        dialog.setTitle("提示").setIcon(R.drawable.common_tips)
                                .setMsg(StringHelper.ToDBC(messageAllNo.toString()))
                                .setLeftBtnText("全部发送")
                                .setRightBtnText("取消").setMiddleBtnText("只发C网").setLeftBtnListener(new OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                //全部发送
                                String notCPhones = "";
                                // Joins all notCMap numbers with commas, e.g. two entries give
                                // "13812345678,13912345678". This dialog is only built when
                                // notCMap is non-empty, so there is a comma to trim.
                                for (Map.Entry map : notCMap.entrySet()) {
                                    notCPhones += map.getValue() + ",";
                                }
                                //将末尾的逗号去掉
                                notCPhones = notCPhones.substring(0, notCPhones.length() - 1);
                                // 获取短信后缀
                                msgSuf = msgContent.getText().toString().trim() + "[" + Cache.USER_NAME + "]";
                                intent = new Intent();
                                // The non-C numbers are handed to the app's own service by action
                                // name, with setPackage keeping the intent inside this package; it
                                // receives the joined numbers and the suffixed message.
                                intent.setAction("com.bribetor.androidnma.SEND_SMS_SERVICE");
                                intent.setPackage(getPackageName());
                                intent.putExtra("phones", notCPhones);
                                intent.putExtra("msg", msgSuf);
                                startService(intent);

                                // Any C numbers still go through the server in AsySendTask, which
                                // finishes the activity on success. With none, the screen closes
                                // here because the service already has the rest.
                                if (cMap.size() > 0) {
                                    for (Map.Entry map : cMap.entrySet()) {
                                        // A key such as "A(18912345678)" adds "A" to names, and
                                        // entries are joined with commas. A key without a
                                        // bracket, from manual input, is added whole.
                                        if (map.getKey().toString().indexOf("(") > 0) {
                                            names += map.getKey().toString().substring(0, map.getKey().toString().indexOf("(")) + ",";
                                        } else {
                                            names += map.getKey() + ",";
                                        }
                                        mobiles += map.getValue() + ",";
                                    }
                                    names = names.substring(0, names.length() - 1);
                                    mobiles = mobiles.substring(0, mobiles.length() - 1);
                                    new AsySendTask().execute("");
                                } else
                                {
                                    //只有非C网号码，已交给短信服务发送
                                    showToast(activity, "短信已经发送!", Constants.TOAST_TYPE.INFO, Toast.LENGTH_LONG);
                                    finish();
                                }
                                dialog.dismiss();
                            }
                        }).setRightBtnListener(new OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                            }
                        }).setMiddleBtnListener(new OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // With cMap empty there is nothing the server path could send, so
                                // the dialog only closes.
                                if (cMap.size() == 0) {
                                    showToast(activity, "您没有选择C网号码!", Constants.TOAST_TYPE.INFO, Toast.LENGTH_LONG);
                                    dialog.dismiss();
                                    return;
                                } else {
                                    for (Map.Entry map : cMap.entrySet()) {
                                        if (map.getKey().toString().indexOf("(") > 0) {
                                            names += map.getKey().toString().substring(0, map.getKey().toString().indexOf("(")) + ",";
                                        } else {
                                            names += map.getKey() + ",";
                                        }
                                        mobiles += map.getValue() + ",";
                                    }
                                    names = names.substring(0, names.length() - 1);
                                    mobiles = mobiles.substring(0, mobiles.length() - 1);
                                    new AsySendTask().execute("");
                                }
                                dialog.dismiss();
                            }
                        });
                    } else {
                        // No non-C numbers means no dialog. This branch joins with semicolons
                        // while the dialog branches use commas, e.g. labels "B(18012345678)" and
                        // "18912345678" give names "B;18912345678".
                        for (Map.Entry map : cMap.entrySet()) {
                            if (map.getKey().toString().indexOf("(") > 0) {
                                names += map.getKey().toString().substring(0, map.getKey().toString().indexOf("(")) + ";";

                            } else {
                                names += map.getKey() + ";";
                            }
                            mobiles += map.getValue()+";";
                        }
                        names = names.substring(0, names.length() - 1);
                        mobiles = mobiles.substring(0, mobiles.length() - 1);
                        new AsySendTask().execute("");
                    }
                }
			}
		});
	}
	
	/**
	 * Each tap builds a fresh three-item menu whose ids 1 to 3 are the cases onMenuClickListener
	 * switches on.
	 */
	private void initPopMenuBtn(){
		
		personChooseButton = (Button)findViewById(R.id.message_send_select_btn);
        personChooseButton.setOnClickListener(new OnClickListener(){
		public void onClick(View v) {
            List<PopMenu> menuList = new ArrayList<PopMenu>();
            menuList.add(new PopMenu(1, "手动输入", R.drawable.message_hand_input));
            menuList.add(new PopMenu(2, "单位通讯录", R.drawable.message_dept_contact));
            menuList.add(new PopMenu(3, "本机通讯录", R.drawable.message_local_contact));
            PopMenuWindow menu = new PopMenuWindow(v, menuList, onMenuClickListener, "right" ,null);
            menu.showPopDownMenu();
        }
		});

	}

    private OnPopMenuClickListener onMenuClickListener = new OnPopMenuClickListener() {
        public void onClick(View clickView, Object menuEntity) {
            PopMenu menu = (PopMenu)menuEntity;
            switch (menu.getId()) {
                case 1:
                    // Passes the current labels comma-joined as "str" and the cMap count as "size"
                    // to the manual input screen, and clears Cache.conPersonSel before leaving.
                    String strSel = "";
                    for(Object ckPhone : showSet){
                        strSel = strSel + ckPhone.toString()+",";
                    }
                    intent = new Intent(activity, ECPApplyInputPersonActivity.class);
                    intent.putExtra("size",cMap.size());
                    intent.putExtra("str", strSel);
                    intent.putExtra("ifMessage",true);
                    Cache.conPersonSel.clear();
                    activity.startActivityForResult(intent,REQUEST_HAND_USER);
                    break;
                case 2:
                    // Both Cache maps are emptied first, so on return they hold only what
                    // ConDeptSelActivity put there. onActivityResult then copies that over the
                    // local maps.
                    Cache.conUnitSel.clear();
                    Cache.conPersonSel.clear();
                    intent = new Intent(activity, ConDeptSelActivity.class);
                    activity.startActivityForResult(intent,REQUEST_UNIT_USER);
                    break;
                case 3:
                    // Opens the standard contact picker; the chosen contact's URI returns as
                    // data.getData(). This local intent hides the inherited field of the same
                    // name.
                    Intent intent = new Intent(Intent.ACTION_PICK,ContactsContract.Contacts.CONTENT_URI);
                    Cache.conUnitSel.clear();
                    startActivityForResult(intent, REQUEST_PERSON_USER);
                    break;
            }
        }
    };
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any non-OK result returns here, so a cancelled picker with null data is never read.
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
		switch(requestCode)
		{
		case REQUEST_HAND_USER:
			String tempStr[] = data.getStringArrayExtra("result");
			// Each entered number is both label and number. It counts as C only if it is 189, 177,
			// 133, 153, 180 or 181 plus eight digits, or 1700 plus seven digits, and getExize does
			// not return -1. So 18912345678 can be C and 13812345678 never is.
			for(String ckPhone : tempStr){
                //导入的名称与电话号码同名
            	showSet.add(ckPhone);
    			phoneMap.put(ckPhone, ckPhone);
    			int exize = ContactDbHelper.getExize(ckPhone);
    			if((!ckPhone.matches("(189|177|133|153|180|181){1}[0-9]{8}")&& !ckPhone.matches("1700[0-9]{7}"))|| exize==-1) {
    				notCMap.put(ckPhone, ckPhone);
    			}else {
    				cMap.put(ckPhone, ckPhone);
    			}
            }
            // Refilled from showSet so a number entered twice shows as one row.
            list.clear();
            for(Object ckPhone : showSet){
                list.add(ckPhone.toString());
            }
            mAdapter.notifyDataSetChanged();
            step2Title="已选择的号码("+showSet.size()+")";
            mTitleTextView.setText(step2Title);
			break;
        case REQUEST_PERSON_USER:
            // Reads the picked contact's name, has-phone flag and id, then uses only the first
            // phone row of that contact.
            Cursor result = this.managedQuery(data.getData(), null, null, null, null);
            String name= "";
            String phoneNumber = "";
            String nameMobile = "";

            if(result.moveToFirst()){
                name = result.getString(
                        result.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                String hasPhone = result.getString(result.getColumnIndex(
                        ContactsContract.CommonDataKinds.Phone.HAS_PHONE_NUMBER));
                String contactId = result.getString(result.getColumnIndex(
                        ContactsContract.CommonDataKinds.Phone._ID));

                // True only when the has-phone column is exactly "1"; otherwise the contact is
                // reported as having no number.
                if(Boolean.parseBoolean(hasPhone.equalsIgnoreCase("1") ? "true" : "false")){

                    //Query the first phone number of the contact
                    Cursor phones = this.getContentResolver().query(
                            ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                            ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + contactId, null, null);

                    if(phones.moveToNext()){
                        phoneNumber += phones.getString(
                                phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    }
                    phones.close();
                    // Spaces are stripped before validation, so "138 1234 5678" becomes
                    // "13812345678". The pattern accepts 11 digits starting 13x, 17x, 18x or 15x
                    // where x is any digit but 4, so landlines and 154 numbers are refused and
                    // nothing is added.
                    phoneNumber = phoneNumber.replaceAll(" ", "");
                    if (!phoneNumber.matches("((13[0-9])|(17[0-9])|(15[^4,\\D])|(18[0-9]))\\d{8}")) {
                        showToast(activity, "请选择手机号码!", Constants.TOAST_TYPE.INFO, Toast.LENGTH_LONG);
                        return;
                    }

                    nameMobile=name + "(" +phoneNumber.split(",")[0]+ ")";
                }else{
                    showToast(activity, "该人员电话号码为空! ", Constants.TOAST_TYPE.INFO, Toast.LENGTH_LONG);                    }
            }

            // nameMobile stays empty when the contact had no phone flag, so that case adds
            // nothing.
            if(nameMobile == null || nameMobile.equals("")) {
            }else{
                String t = skipNames.toString();
                String strSel = "";
                for(Object ckPhone : showSet){
                    strSel = strSel + ckPhone.toString()+",";
                }
                // The duplicate check is a substring search over all labels joined by commas, so
                // the number counts as present if it appears inside any existing label, bare or in
                // brackets.
                if(strSel.indexOf(phoneNumber)>-1){
                    final AlertDialog dialog = new AlertDialog(activity);
                    dialog.setTitle("提示")
                            .setIcon(R.drawable.common_tips)
                            .setMsg(nameMobile +"已经存在！")
                            .setLeftBtnText("确定")
                            .setLeftBtnListener(new OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    dialog.dismiss();
                                }
                            });
                }else{
                    String address = phoneNumber.split(",")[0];
                    //短信只能发送给手机号码,不可以发送给固定电话
                    int exize = ContactDbHelper.getExize(address);
                    showSet.add(nameMobile);
                    phoneMap.put(nameMobile, address);
                    // Uses the same C test as manual entry, including the getExize result of -1
                    // forcing non-C.
                    if((address.matches("(189|177|133|153|180|181){1}[0-9]{8}")|| address
                            .matches("1700[0-9]{7}"))&& exize!=-1) {
                        cMap.put(nameMobile, address);
                    }else {
                        notCMap.put(nameMobile,address);
                    }
                    list.clear();
                    for(Object ckPhone : showSet){
                        list.add(ckPhone.toString());
                    }
                    mAdapter.notifyDataSetChanged();
                    step2Title="已选择的号码("+showSet.size()+")";
                    mTitleTextView.setText(step2Title);
                }
            }
            break;
        case REQUEST_UNIT_USER:
            // Replaces the unit and person selections with what the picker left in Cache, rather
            // than merging them. Cache is then cleared, so InitSelPerson's merge step finds it
            // empty.
            this.conUnitSel.clear();
            this.conUnitSel.putAll(Cache.conUnitSel);
            Cache.conUnitSel.clear();
            this.conPerSel.clear();
            this.conPerSel.putAll(Cache.conPersonSel);
            Cache.conPersonSel.clear();
            new InitSelPerson().execute("");
            break;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
        // Cache maps are reached through the class and outlive this activity; clearing them keeps
        // the next opening from starting with these selections.
        this.conUnitSel.clear();
        this.conPerSel.clear();
        Cache.conUnitSel.clear();
        Cache.conPersonSel.clear();
	}

    /**
     * 初始化时页面呈现人员电话
     */
    private class InitSelPerson extends AsyncTask<String, Integer, Boolean> {
        /**
         * Accepted labels and numbers, each followed by a comma. They are created fresh in
         * onPreExecute so every run starts empty, filled in doInBackground, and read in
         * onPostExecute on the UI thread.
         */
        StringBuffer users;
        StringBuffer phones;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            users = new StringBuffer();
            phones = new StringBuffer();
        }

        @Override
        protected Boolean doInBackground(String... arg0) {
            try {
                // Resets the shared names and namePhones, which serve as this task's output for
                // onPostExecute.
                names = "";
                namePhones = "";
                //单位通讯录
                if (!conUnitSel.isEmpty()) {
                    //一个通讯录
                    for (Map.Entry depUnitMap : conUnitSel.entrySet()) {
                        // For each department, getUserIdAndNameByDeptId is called once per
                        // contact, with the department id and that contact's dept code.
                        String deptId = (String) depUnitMap.getKey();
                        Map<String, Contact> userMap = conUnitSel.get(deptId);
                        for (Map.Entry userEntry : userMap.entrySet()) {
                            getUserIdAndNameByDeptId(deptId, ((Contact)userEntry.getValue()).getDeptCode());
                        }
                    }
                }
                //选择的人员（与单独选择的人员合并，同一单位下的不被替换）
                for (Map.Entry<String, LinkedHashMap<String, Contact>> sel : Cache.conPersonSel.entrySet()) {
                    if (conPerSel.get(sel.getKey()) != null) conPerSel.get(sel.getKey()).putAll(sel.getValue());
                    else conPerSel.put(sel.getKey(), sel.getValue());
                }
                // Cleared once merged, so a later run does not merge the same picks again.
                Cache.conPersonSel.clear();

                if (!conPerSel.isEmpty()) {
                    // All current labels comma-joined, used for the substring duplicate test
                    // below.
                    String addPhones = "";
                    for (Object ckPhone : showSet) {
                        addPhones = addPhones + ckPhone.toString() + ",";
                    }
                    for (Iterator it = conPerSel.entrySet().iterator(); it.hasNext(); ) {
                        Map.Entry mapEntry = (Map.Entry) it.next();
                        String key = (String) mapEntry.getKey();
                        Map<String, Contact> userMap = conPerSel.get(key);
                        for (Map.Entry m : userMap.entrySet()) {
                            // A contact is accepted only with a non-empty number that is not
                            // already present and matches the mobile pattern. Otherwise skipNames
                            // gets one reason, checked in this order: empty number, already
                            // present, not a mobile.
                            if (!((Contact) m.getValue()).getPhone().equals("") && addPhones.indexOf(((Contact) m.getValue()).getPhone()) < 0
                                    && ((Contact) m.getValue()).getPhone().matches("((13[0-9])|(17[0-9])|(15[^4,\\D])|(18[0-9]))\\d{8}")) {
                                phones.append(((Contact) m.getValue()).getPhone()).append(",");
                                users.append(((Contact) m.getValue()).getDeptName() + "(" + ((Contact) m.getValue()).getPhone() + ")").append(",");
                            } else {
                                if (((Contact) m.getValue()).getPhone().equals("")) {
                                    skipNames.append(((Contact) m.getValue()).getDeptName()).append("电话号码为空！");
                                } else {
                                    if ((addPhones.indexOf(((Contact) m.getValue()).getPhone())) > -1) {
                                        skipNames.append(((Contact) m.getValue()).getDeptName()).append("(").append(((Contact) m.getValue()).getPhone()).append(")").append("已经存在！");
                                    } else {
                                        // A number equal to "lead" appears in the report as
                                        // asterisks instead of itself.
                                        skipNames.append(((Contact) m.getValue()).getDeptName()).append("(").append(((Contact) m.getValue()).getPhone().equals("lead") ? "***********" : ((Contact) m.getValue()).getPhone()).append(")").append("不是手机号码！");
                                    }
                                }
                            }
                        }
                    }
                    // Cuts the trailing comma, e.g. "A(13812345678),B(13912345678)," becomes
                    // "A(13812345678),B(13912345678)". An empty phones buffer leaves names and
                    // namePhones empty.
                    if (phones.length() > 0) {
                        names = users.toString();
                        namePhones = phones.toString();
                        names = names.substring(0, names.lastIndexOf(","));
                        namePhones = namePhones.substring(0, namePhones.lastIndexOf(","));
                    }
                    return true;
                } else {
                    names = "";
                    namePhones = "";
                }
                return true;
            } catch (Exception e) {
                // Any exception makes the result false, so onPostExecute adds nothing and leaves
                // skipNames as it was.
                e.printStackTrace();
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (result) {
                String t = skipNames.toString();
                //通讯录导入结果
                if (phones.length() > 0) {
                    // Labels and numbers are split and paired by index, so the i-th label gets the
                    // i-th number. Here the C test uses the pattern only, without getExize.
                    String[] nameAry = names.split(",");
                    String[] phoneAry = namePhones.split(",");
                    int i = 0;
                    for (String name : nameAry) {
                        String phone = phoneAry[i];
                        showSet.add(name);
                        phoneMap.put(name, phone);
                        if ((phone.matches("(189|177|133|153|180|181){1}[0-9]{8}") || phone.matches("1700[0-9]{7}"))) {
                            cMap.put(name, phone);
                        } else {
                            notCMap.put(name, phone);
                        }
                        i++;
                    }
                    list.clear();
                    for (Object ckPhone : showSet) {
                        list.add(ckPhone.toString());
                    }
                    mAdapter.notifyDataSetChanged();
                }
                // Any appended reason changes the last character from the prefix's full-width
                // colon, so the report is shown only when something was skipped.
                if (!t.endsWith("：")) {
                    final AlertDialog dialog = new AlertDialog(activity);
                    dialog.setTitle("提示")
                            .setIcon(R.drawable.common_tips)
                            .setMsg(t)
                            .setLeftBtnText("确定")
                            .setLeftBtnListener(new OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    dialog.dismiss();
                                }
                            });
                }
                step2Title = "已选择的号码(" + showSet.size() + ")";
                mTitleTextView.setText(step2Title);
                // Reset so the next run reports only its own skips.
                skipNames = new StringBuilder("从通讯录中选择的以下人员：");
            }
        }
    }

    /**
	 * 发送短信
	 */
	private class AsySendTask extends AsyncTask<String, Integer, Boolean> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Shown before the send and dismissed in onPostExecute's finally block.
			progressDialog = CustomProgressDialog.show(activity, "", "正在发送短信,请稍候...",true);
		}

		@Override
		protected Boolean doInBackground(String... arg0) {
			try {
				// Rebuilt from the current text, e.g. "hello" with user name "Admin" gives
				// "hello[Admin]". mobiles and names come from the submit handler.
				msgSuf = msgContent.getText().toString().trim()+"["+Cache.USER_NAME+"]";
				client = new MessageClient();
				resInfo = client.sendMsg(mobiles, names, msgSuf);
			}catch (Exception e) {
				e.printStackTrace();
				msg = "短信发送失败!";
				return false;
			}
			// false is returned if sending throws. In that case msg holds the failure text and
			// resInfo is not updated.
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
				try {
					if (result) {
						// Success means a non-null resInfo whose getSuccess() is 0. The server
						// message is preferred over the default text, and the screen then closes.
						if (resInfo != null && resInfo.getSuccess() == 0) { //接口返回调用成功判断
							if (StringHelper.isNotBlank(resInfo.getMsg())) {
								showToast(activity, resInfo.getMsg(), Constants.TOAST_TYPE.INFO, Toast.LENGTH_LONG);
							}else {
								showToast(activity, "短信发送成功!", Constants.TOAST_TYPE.INFO, Toast.LENGTH_LONG);
							}
							activity.finish();
						}else {
							// Also reached when resInfo is null; the call then throws, and the
							// catch below shows the generic failure toast.
							showToast(activity, resInfo.getMsg(), Constants.TOAST_TYPE.INFO, Toast.LENGTH_LONG);
						}
					}else {
						// msg is set only when sendMsg throws, so it is preferred over any server
						// message on a false result.
						if (StringHelper.isNotBlank(msg)) {
							showToast(activity, msg, Constants.TOAST_TYPE.INFO, Toast.LENGTH_LONG);
						}else if (resInfo != null && StringHelper.isNotBlank(resInfo.getMsg())){
							showToast(activity, resInfo.getMsg(), Constants.TOAST_TYPE.INFO, Toast.LENGTH_LONG);
						}
						else {
							showToast(activity, "短信发送失败!", Constants.TOAST_TYPE.INFO, Toast.LENGTH_LONG);
						}
					}
				}catch (Exception e) {
					e.printStackTrace();
					showToast(activity, "短信发送失败!", Constants.TOAST_TYPE.INFO, Toast.LENGTH_LONG);
				}finally {
				// Runs whatever happened above, so the progress dialog never outlives the task.
				if (progressDialog != null)
					progressDialog.dismiss();			
			}
		}
	}
}
