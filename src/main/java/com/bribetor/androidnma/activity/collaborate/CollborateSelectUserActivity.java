/*
 * Shows the users attached to one workflow step (currentIndex) and lets the user add more through
 * the contact picker. onCreate reads the list and step key from the launching Intent, and
 * initLayout merges each entry with the shared Cache.colLs2 list, matched by id plus currentIndex,
 * before binding ColUserAdapter. The edit button starts ConDeptSelActivity with request code 1002,
 * and onActivityResult swaps earlier picks for the new ones from Cache.conPersonSel and merges
 * again. Save, the back button and the system back key all finish with the adapter's checked
 * users.
 */
package com.bribetor.androidnma.activity.collaborate;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.bribetor.androidnma.activity.BaseActivity;
import com.bribetor.androidnma.activity.R;
import com.bribetor.androidnma.activity.contact.ConDeptSelActivity;
import com.bribetor.androidnma.adapter.ColUserAdapter;
import com.bribetor.androidnma.domain.Contact;
import com.bribetor.util.Cache;
import com.bribetor.util.Constants;
import com.bribetor.util.StringHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;

public class CollborateSelectUserActivity extends BaseActivity {
	private String title;
	private List userList;
	private Button btnEdit;
	private Button btnSave;
	private Button btnBack;
	private ObjectMapper op;
	private String type;
	private ColUserAdapter adapter;
	/**
	 * Defaults to "0" when absent; only "1" changes behaviour, by letting the picker select
	 * several units.
	 */
	private String relationState;
	/**
	 * When true the edit button is hidden; the value is also passed to every adapter built here.
	 */
	private boolean isBack;
	/**
	 * Step key; cached entries match on id together with this value, so one user keeps separate
	 * state per step.
	 */
	private String currentIndex;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.app_doc_select_user);
		activity = this;
		title = this.getIntent().getStringExtra("title");
		isBack = this.getIntent().getBooleanExtra("isBack", false);
		// Each element is used as a Map with string keys; check, isDefault and currentIndex are
		// written into these same map objects.
		userList = this.getIntent().getParcelableArrayListExtra("userList");
		type = this.getIntent().getStringExtra("type");
		relationState = this.getIntent().getStringExtra("relationState");
		if(relationState==null)relationState="0";
		currentIndex = this.getIntent().getStringExtra("currentIndex");
		// With no list nothing can be shown, so the screen closes after the toast, and the return
		// keeps initLayout from running.
		if(userList==null){
			showToast(activity, "参数传递错误!", Constants.TOAST_TYPE.ALERT, 0);
			finish();
			return;
		}
		op = new ObjectMapper();
		initLayout();
		
	}
	
	private void initLayout(){
		TextView tv_title = (TextView) this.findViewById(R.id.top_title);
		tv_title.setText(title);
		listView = (ListView) findViewById(R.id.doc_list);
		btnEdit = (Button) findViewById(R.id.top_btn_edit);
		btnSave = (Button) findViewById(R.id.btn_save);
		btnBack = (Button) findViewById(R.id.top_btn_back);
		btnEdit.setOnClickListener(onClickListenerEdit);
		btnSave.setOnClickListener(onClickListenerSave);
		// Back shares the save listener, so leaving the screen always returns the current checks
		// with RESULT_OK.
		btnBack.setOnClickListener(onClickListenerSave);
		// Merging runs only for a known step; with a blank currentIndex the cache is neither read
		// nor written.
		if(userList.size()>0 && StringHelper.isNotBlank(currentIndex)){
			for(int length = 0; length < userList.size(); length++){
				Map map = (Map) userList.get(length);
				if(Cache.colLs2!=null && Cache.colLs2.size()>0){
					int index=0;
					if(map.containsKey("id")){
						index = constantsMap((String)map.get("id"),Cache.colLs2,"id",currentIndex);
					}
					// A cached entry for the same id and step wins: its check, currentIndex and
					// isDefault are copied into the user's map, so earlier choices on this step
					// are shown again.
					if(index != -1){
						Map<String,String> mapc = Cache.colLs2.get(index);
						String check = mapc.get("check");
						String ccurrentIndex = mapc.get("currentIndex");
						String isDefault = mapc.get("isDefault");
						mapc.put("check", check);
						mapc.put("currentIndex", ccurrentIndex);
						map.put("check", check);
						map.put("currentIndex", ccurrentIndex);
						map.put("isDefault", isDefault);
					}else{
						// Users not yet cached start unchecked with isDefault "t", marking them as
						// Intent entries; the same map object goes into the cache, so later edits
						// show in both lists.
						Map map1 = (Map) userList.get(length);
						map1.put("check", "f");
						map1.put("currentIndex", currentIndex);
						map1.put("isDefault", "t");
						Cache.colLs2.add(map1);
					}
				}else{
    				Map map1 = (Map) userList.get(length);
					map1.put("check", "f");
					map1.put("isDefault", "t");
					map1.put("currentIndex", currentIndex);
					Cache.colLs2.add(map1);
				}
			}
		}
		adapter = new ColUserAdapter(this, userList, isBack ,type);
		listView.setAdapter(adapter);
		// Types "org" and "groupAll" hide the add button.
		if(!TextUtils.isEmpty(type)&&type.equals("org")){//组织结构查看访问故隐藏添加按钮
			btnEdit.setVisibility(View.GONE);
		}else if(!TextUtils.isEmpty(type)&&type.equals("groupAll")){//全部隐藏部门组的添加人员
			btnEdit.setVisibility(View.GONE);
		}
		if(isBack){
			btnEdit.setVisibility(View.GONE);
		}
	}
	/**
	 * Linear search for the first entry whose value under key flag equals prop and whose
	 * currentIndex equals the given one, else -1. Example: prop "7" against [{id 7, currentIndex
	 * 2}, {id 7, currentIndex 1}] with currentIndex "1" gives 1. prop and each checked entry's
	 * currentIndex must be non-null or equals throws.
	 */
	public int constantsMap(String prop , List<Map<String,String>> lists,String flag ,String currentIndex) { 
		int flag1 = -1;
		for (int i = 0; i < lists.size(); i++) { 
			if (prop.equals(lists.get(i).get(flag)) && lists.get(i).get("currentIndex").equals(currentIndex)) {  
				flag1= i;  
				break;
			}
		} 
		return flag1;
	}
	private View.OnClickListener onClickListenerEdit = new View.OnClickListener() {
		public void onClick(View v) {
			// Both selection caches are emptied so the picker does not start from an earlier
			// visit; then each cached id of this step is passed to addUserToCacheByUserId.
			Cache.conUnitSel.clear();
			Cache.conPersonSel.clear();
			intent = new Intent(CollborateSelectUserActivity.this, ConDeptSelActivity.class);
			intent.putExtra("title", "选择下一环节办理人");
			if(Cache.colLs2!=null && Cache.colLs2.size()>0){
				for(int length = 0; length < Cache.colLs2.size(); length++){
					if(Cache.colLs2.get(length).get("currentIndex").equals(currentIndex)){
						addUserToCacheByUserId(Cache.colLs2.get(length).get("id"));
					}
				}
			}
			if(relationState.equals("1"))intent.putExtra("bIfChooseMutiUnit", true);
			// Request code 1002 is the only one onActivityResult handles.
			startActivityForResult(intent, 1002);
		}
	};
	private View.OnClickListener onClickListenerSave = new View.OnClickListener() {
		public void onClick(View v) {
			CollborateSelectUserActivity.this.intent = new Intent();
			// Only the users the adapter reports as checked are returned, under the key selList.
			CollborateSelectUserActivity.this.intent.putParcelableArrayListExtra("selList",
					(ArrayList)adapter.getCheckUser());
			CollborateSelectUserActivity.this.setResult(RESULT_OK, intent);
			CollborateSelectUserActivity.this.finish();
		}
	};
	@Override
	public void onBackPressed() {
		// Sends the system back key through the save listener instead of cancelling.
		btnSave.performClick();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick leaves the list and the cache unchanged.
		if (resultCode == RESULT_OK) {
			if (requestCode == 1002 ) {
				//部门和人员选择
				if(!Cache.conUnitSel.isEmpty()){
					Iterator deptIte = Cache.conUnitSel.entrySet().iterator();
					while (deptIte.hasNext()) {
						Map.Entry deptEntry = (Map.Entry) deptIte.next();
						String deptKey = (String) deptEntry.getKey();
						LinkedHashMap deptMap = (LinkedHashMap) deptEntry.getValue();
						Iterator deptChildIte = deptMap.entrySet().iterator();
						while (deptChildIte.hasNext()) {
							Map.Entry deptChildEntry = (Map.Entry) deptChildIte.next();
							Contact deptChildContact = (Contact) deptChildEntry.getValue();
							getUserIdAndNameByDeptId(deptKey, deptChildContact.getDeptCode());
						}
					}
				}
				if(!Cache.conPersonSel.isEmpty()){
					// Entries with isDefault "f" came from an earlier pick and are removed so the
					// new pick replaces them, while Intent entries ("t") stay. Stepping index and
					// the bound back re-checks the element that shifts into the freed slot: with
					// [t, f, f], index 1 is removed, index returns to 1 and the second f is
					// checked next.
					int checkfls= userList.size();
					for(int index = 0; index < checkfls; index++){
						Map map1 = (Map) userList.get(index);
						if( "f".equals(map1.get("isDefault"))){
							userList.remove(index);
							index = index-1;
							checkfls = checkfls-1;
						}
					}
					// The same removal runs on the shared cache, across every step rather than
					// only currentIndex.
					int coll=Cache.colLs2.size();
					for(int index =0; index< coll; index++ ){
						Map mt = (Map) Cache.colLs2.get(index);
						if("f".equals(mt.get("isDefault"))){
							Cache.colLs2.remove(index);
							coll=coll-1;
							index=index-1;
						}
					}
					boolean isT = false;
					Iterator personDeptIte = Cache.conPersonSel.entrySet().iterator();
					while (personDeptIte.hasNext()) {
						Map.Entry deptEntry = (Map.Entry) personDeptIte.next();
						String deptKey = (String) deptEntry.getKey();
						LinkedHashMap personMap = (LinkedHashMap) deptEntry.getValue();
						Iterator personChildIte = personMap.entrySet().iterator();
						while (personChildIte.hasNext()) {
							Map.Entry personChildEntry = (Map.Entry) personChildIte.next();
							String contactid = null;
							String contactname = null;
							// Under Cache.ORG_ID the dept id and name are used as they are; other
							// keys get a prefix and the org name. Example: dept id "42", name "u7"
							// under another key gives id "ACCOUNTUSER_42" and name "【org】u7".
							if(deptKey.equals(Cache.ORG_ID)){
								contactid = ((Contact) personChildEntry.getValue()).getDeptId();
								contactname = ((Contact) personChildEntry.getValue()).getDeptName();
							}else {
								contactid = "ACCOUNTUSER_"+((Contact) personChildEntry.getValue()).getDeptId();
								contactname = "【" + getOrgNameByDeptId(deptKey) + "】" + ((Contact) personChildEntry.getValue()).getDeptName();
							}
							Map mapa = new HashMap();
							if(isBack){
								mapa.put("id", contactid);
								mapa.put("name", contactname);
							}else{
								mapa.put("id", contactid);
								mapa.put("name", contactname);
							}
							copyMapData(Cache.conPersonSel, Cache.mPersonSel, false);
							// Users already present as Intent entries are not added again; earlier
							// picks were removed above, so those can return.
							boolean isHas = judgeHasUser(userList,mapa.get("id").toString());
							if(!isHas){
								userList.add(mapa);
							}
							if(userList!=null&&userList.size()>0&&mapa.size()>0){
								Object[] arr = userList.toArray();
								for(int i = 0; i < arr.length; i++){
									if(((HashMap<String, String>)arr[i]).get("id").equals(mapa.get("id"))){
										isT = true;
									}
								}
								if(!isT)userList.add(mapa);
							}	
						}
					}
					// Second merge as in initLayout, except that new entries get isDefault "f" so
					// a later pick, or an empty one, can remove them.
					if(userList.size()>0 && StringHelper.isNotBlank(currentIndex)){
						for(int length = 0; length < userList.size(); length++){
							Map map = (Map) userList.get(length);
							if(Cache.colLs2!=null && Cache.colLs2.size()>0){
								int index=0;
								if(map.containsKey("id")){
									index = constantsMap((String)map.get("id"),Cache.colLs2,"id",currentIndex);
								}
								if(index != -1){
									Map<String,String> mapc = Cache.colLs2.get(index);
									String check = mapc.get("check");
									String ccurrentIndex = mapc.get("currentIndex");
									String isDefault = mapc.get("isDefault");
									mapc.put("check", check);
									mapc.put("currentIndex", ccurrentIndex);
									mapc.put("isDefault", isDefault);
									map.put("isDefault", isDefault);
									map.put("check", check);
									map.put("currentIndex", ccurrentIndex);
								}else{
		    						Map map1 = (Map) userList.get(length);
									map1.put("check", "f");
									map1.put("isDefault", "f");
									map1.put("currentIndex", currentIndex);
									Cache.colLs2.add(map1);
								}
							}else{
	    						Map map1 = (Map) userList.get(length);
								map1.put("check", "f");
								map1.put("isDefault", "f");
								map1.put("currentIndex", currentIndex);
								Cache.colLs2.add(map1);
							}
						}
					}
					// A new adapter is bound so the list shows the merged entries.
					adapter = new ColUserAdapter(this, userList,isBack, type);
					listView.setAdapter(adapter);
				}else{
					 // With no persons picked, earlier picks are only removed, leaving the Intent
					 // entries.
					 int checkfls= userList.size();
						for(int index = 0; index < checkfls; index++){
							Map map1 = (Map) userList.get(index);
							if( "f".equals(map1.get("isDefault"))){
								userList.remove(index);
								index = index-1;
								checkfls = checkfls-1;
							}
						}
						int coll=Cache.colLs2.size();
						for(int index =0; index< coll; index++ ){
							Map mt = (Map) Cache.colLs2.get(index);
							if("f".equals(mt.get("isDefault"))){
								Cache.colLs2.remove(index);
								coll=coll-1;
								index=index-1;
							}
						}
						adapter = new ColUserAdapter(this, userList,isBack, type);
						listView.setAdapter(adapter);
				}
			}
		}
	}
	/**
	 * Returns true only when an entry has this id and isDefault "t". Every entry must be a HashMap
	 * holding an id, or the cast or the comparison throws.
	 */
	public boolean judgeHasUser(List<Map<String,String>> userList,String id){
		for(int i = 0; i < userList.size(); i++){
			HashMap<String, String> map = (HashMap<String, String>) userList.get(i);
			if(map.get("id").equals(id) && "t".equals(map.get("isDefault"))){
				return true;
			}
		}
		return false;
	}
}
