/*
 * Adapter for a checkbox list of string maps, where each row shows a "name" and a check state held
 * as "t" or "f" under "check". getView decides the label suffix from the isBack flag and the type
 * mode. It tags each checkbox with its position so that the shared listener can find the row.
 * Toggling flips the row's "check" and keeps the shared Cache.colLs2 list in step, using
 * contansMap to find a matching cache entry by id and currentIndex. getCheckUser then reads the
 * flags back.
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
import com.bribetor.util.Cache;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ColUserAdapter extends BaseAdapter {
	 
	private LayoutInflater layoutInflater;
	private List<Map<String,String>> list =new ArrayList<Map<String, String>>();
	private boolean isBack;
	private String type;
	private List<Boolean> checkedState = new ArrayList<Boolean>();
	
	public ColUserAdapter(Context context, List ls, boolean isBack, String type){
		this.list = ls;
		this.isBack=isBack;
		this.type=type;
		layoutInflater= LayoutInflater.from(context);
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int id) {
		return 0 ;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		View view =  layoutInflater.inflate(R.layout.app_calendar_agent_listitem,null);
		TextView tvName = (TextView) view.findViewById(R.id.tv_name);
		
		CheckBox checkBox = (CheckBox) view.findViewById(R.id.cb_state);
		// The listener reads this tag back as an Integer to find the map behind the toggled box.
		checkBox.setTag(position);
		Map map = (Map) list.get(position);
		
		// Every row needs a non-null "check" value; any value other than "f" shows the box as
		// checked.
		if(((String)map.get("check")).equals("f")){
			checkBox.setChecked(false); 
		} else {
			checkBox.setChecked(true); 
		}
		
		// With isBack set, the plain name is shown whatever the type mode is; if the mode is none
		// of "user", "org" or "groupAll", the text is left as the layout gives it.
		if(isBack){
			tvName.setText((String)map.get("name"));
		}else{
			if("user".equals(type)){
				tvName.setText((String)map.get("name"));
			}
			// In "org" mode a non-empty "type" adds a suffix: "00A" gets the department label and
			// any other value gets the group label.
			if("org".equals(type) && !TextUtils.isEmpty((String) map.get("type"))){
				if(map.get("type").equals("00A")){
					tvName.setText(((String)map.get("name"))+"(部门)");
				}else{
					tvName.setText(((String)map.get("name"))+"(群组)");
				}
			}else if("org".equals(type)){
				tvName.setText((String)map.get("name"));
			}
			//全部群组
			if("groupAll".equals(type)){
				if(!TextUtils.isEmpty((String) map.get("type"))){
					if(map.get("type").equals("00A")){
						tvName.setText(((String)map.get("name"))+"(部门)");
					}else{
						tvName.setText(((String)map.get("name"))+"(群组)");
					}
				}else{
					tvName.setText(((String)map.get("name")));
				}
			}
		}
		
		// The listener is attached after setChecked, so setting the initial state above does not
		// fire a toggle on this new view.
		checkBox.setOnCheckedChangeListener(onCheckedChangeListener);
		return view ;
	}
	
	private android.widget.CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new  android.widget.CompoundButton.OnCheckedChangeListener(){

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			int position1 =  (Integer) buttonView.getTag();
			if(list.size()>0){
				// The stored "check" is flipped and isChecked is not read. With a non-empty cache,
				// both this map and its cache counterpart are flipped. Rows without "id" or
				// "currentIndex" are not looked up in the cache.
				if(Cache.colLs2!=null && Cache.colLs2.size()>0){
					// -1 means no cache entry shares this row's id and currentIndex.
					int colSelect = -1;
					if(list.get(position1).containsKey("id") && list.get(position1).get("currentIndex")!=null){
						colSelect= contansMap(list.get(position1).get("id"),list.get(position1).get("currentIndex"),Cache.colLs2,"id");
					}
					if(colSelect!=-1){
						Map m1 = list.get(position1);
						Map m2 = Cache.colLs2.get(colSelect);
						String check = (String) m1.get("check");
						String curIndex= (String) m1.get("currentIndex");
						if(check.equals("f")){
							m1.put("check", "t");
							m2.put("check", "t");
						}else{
							m1.put("check", "f");
							m2.put("check", "f");
						}
					}else{
						// A row that is not yet cached is added only when it becomes checked, e.g.
						// toggling row 3 from "f" stamps currentIndex "3" and appends the same map
						// object, so the cache entry and the row share later edits; unchecking
						// leaves the cache alone.
						Map m1 = list.get(position1);
						if("f".equals(m1.get("check"))){
							m1.put("check", "t");
							m1.put("currentIndex", String.valueOf(position1));
							Cache.colLs2.add(m1);
						}else{
							m1.put("check", "f");
						}
					}
				}else{
					// With an empty cache, the toggled row's check is flipped; when it becomes "t",
					// it is stamped with its position as currentIndex and added.
					Map m1 = list.get(position1);
					if("f".equals(m1.get("check"))){
						m1.put("check", "t");
						m1.put("currentIndex", String.valueOf(position1));
						if(Cache.colLs2!=null){
							Cache.colLs2.add(m1);
						}
					}else{
						m1.put("check", "f");
					}
				}
			}
		}
		
	};
	
	/**
	 * Linear scan that returns the index of the first entry whose "currentIndex" equals
	 * currentIndex and whose key value equals checkId, or -1. For example, with ls = [{id:"a",
	 * currentIndex:"2"}], ("a","2") gives 0 and ("a","3") gives -1.
	 */
	public int contansMap(String checkId,String currentIndex, List<Map<String,String>> ls,String key){
		int rt = -1;
		for(int i=0;i<ls.size();i++){
			if(currentIndex.equals(ls.get(i).get("currentIndex"))){
				if(checkId.equals(ls.get(i).get(key))){
					rt = i;
					break;
				}
			}
		}
		return rt;
	}
	
	/**
	 * Collects the rows whose "check" is "t", in list order; if an exception is thrown, e.g. a row
	 * has no "check", it is printed and the rows gathered so far are returned.
	 */
	public List getCheckUser(){
		List vecList = new ArrayList();
		try{
			for(int i=0;i<list.size();i++){
				if(list.get(i).get("check").equals("t")){
					vecList.add(list.get(i));
				}else{
					vecList.remove(list.get(i));
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return vecList;
	}
}
