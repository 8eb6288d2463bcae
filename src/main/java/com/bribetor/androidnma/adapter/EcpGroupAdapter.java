/*
 * Shows conference groups with a checkbox and a label made of the group name and its member count.
 * Checking a group adds each member's USER_NAME/USER_PHONE pair to namePhoneList, and unchecking
 * it removes pairs equal to those. checkedState grows as rows are bound, so a row keeps its
 * checked state when it is rebound. getCheckUser returns the gathered pairs in a new list.
 */
package com.bribetor.androidnma.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.bribetor.androidnma.activity.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;

/**
 * 选择群组人员
 */
public class EcpGroupAdapter extends BaseAdapter  {
	/**
	 * The constructor replaces this with the caller's list.
	 */
	private List<Map<String,String>> list = new ArrayList<Map<String,String>>();
	private List<Boolean> checkedState = new ArrayList<Boolean>();
	/**
	 * Holds the name/phone pairs gathered from the checked groups. getCheckUser
	 * returns a copy of it.
	 */
	private List<Map<String,String>> namePhoneList = new ArrayList<Map<String,String>>();
	private LayoutInflater layoutInflater;

	
	public EcpGroupAdapter(Context pContext,List pList){
		list = pList;
		layoutInflater = LayoutInflater.from(pContext);
	}
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = layoutInflater.inflate(R.layout.app_calendar_agent_listitem, null);
		TextView tv = (TextView)view.findViewById(R.id.tv_name);
		CheckBox cb = (CheckBox)view.findViewById(R.id.cb_state);
		cb.setTag(position);
		Map map = list.get(position);
		// Each bind restores the row's stored check state; the gathered members are kept.
		while (checkedState.size() <= position) {
			checkedState.add(false);
		}
		cb.setChecked(checkedState.get(position));
		// A group named A with a GROUP_USER_COUNT of 5 reads "A(5)".
		tv.setText((String)map.get("CONFERENCE_GROUP_NAME")+"("+map.get("GROUP_USER_COUNT")+")");
		
		// Rows are freshly inflated and their check state is restored before the listener is
		// attached, so binding fires no event.
		cb.setOnCheckedChangeListener(onCheckedChangeListener);
		
		return view;
	}
	/**
	 * checkBox监听实现
	 */
	private CheckBox.OnCheckedChangeListener onCheckedChangeListener = new CheckBox.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isCheck) {
			int i = (Integer)buttonView.getTag();
			// getView has already grown checkedState past this position before attaching the
			// listener, so set has a slot to write to.
			checkedState.set(i, isCheck);
			if(isCheck){	
				for(int index=0;index<list.size();index++){
						if(index==i){
						// The map entry is used as a list of member maps; a value whose text is
						// empty is treated as a group with no members.
						Object groupUser = list.get(i).get("GROUP_USER_LIST");
						List<Map<String,String>> members = new ArrayList<Map<String,String>>();
						if(!TextUtils.isEmpty(groupUser.toString())){
							members = (List<Map<String, String>>) groupUser;
						}
						for(int j=0;j<members.size();j++){
							// Each pair is a new HashMap, so the remove on uncheck matches by
							// content, not by identity.
							Map<String,String> namePhone = new HashMap<String,String>();
				            namePhone.put("USER_PHONE", members.get(j).get("USER_PHONE"));  
				            namePhone.put("USER_NAME", members.get(j).get("USER_NAME"));
							namePhoneList.add(namePhone);
						}
					}
				}	
			}else{		
				for(int index=0;index<list.size();index++){
					if(index==i){
					Object groupUser = list.get(i).get("GROUP_USER_LIST");
					List<Map<String,String>> members = new ArrayList<Map<String,String>>();
					if(!TextUtils.isEmpty(groupUser.toString())){
						members = (List<Map<String, String>>) groupUser;
					}
					for(int j=0;j<members.size();j++){
						Map<String,String> namePhone = new HashMap<String,String>();
			            namePhone.put("USER_PHONE", members.get(j).get("USER_PHONE"));  
			            namePhone.put("USER_NAME", members.get(j).get("USER_NAME"));
						// remove drops only the first equal pair. For example, if a member is in
						// groups A and B and both are checked, the pair is added twice, so
						// unchecking A leaves one copy.
						namePhoneList.remove(namePhone);
					}	
				 }	
				}
			}
		}
	};
	/**
	 * 获取选择的用户
	 * @return
	 */
	
	public List getCheckUser(){
		List list2 = new ArrayList();
		try {		
			// The returned list is new, but it holds the same pair maps as namePhoneList.
			list2.addAll(namePhoneList);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list2;
	}
	
	
	
	@SuppressWarnings("unchecked")
	protected List<Map<String,String>> jsonToList(String json){
	    ObjectMapper mapper = new ObjectMapper();
	    List<Map<String,String>> list = new ArrayList<Map<String,String>>();
	    try {
	        list = mapper.readValue(json, List.class);
	    } catch (Exception e) {
	        e.printStackTrace();
	    }
	    return list;
	}

}
