/*
 * Shows user or organization rows, each a string map, as checkbox rows, and mirrors each check
 * change into the shared Cache.ls2 list. getView picks a row's label from the type passed in and
 * from isBack. The checkbox listener uses contansMap to look the row up in Cache.ls2 by its
 * currentIndex and id. If the row is found, its "check" value is flipped on both the row and the
 * stored entry; otherwise the row map itself is appended to Cache.ls2. getCheckUser gathers the
 * rows whose "check" value is "t".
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

/**
 * 选择群组人员
 */
public class DocUserAdapter extends BaseAdapter  {
	/**
	 * The constructor replaces this with the caller's list without copying it, so the listener's
	 * map.put calls change the caller's own row maps.
	 */
	private List<Map<String,String>> list = new ArrayList<Map<String,String>>();
	private List<Boolean> checkedState = new ArrayList<Boolean>();
	private LayoutInflater layoutInflater;
	/**
	 * Chooses the label: "user" shows USER_NAME, "org" shows ORG_NAME with a suffix, and
	 * "groupAll" shows ORG_NAME with a suffix when ORG_TYPE is set and USER_NAME otherwise.
	 */
	private String type;
	private boolean isBack;
	public DocUserAdapter(Context pContext,List pList,boolean back,String ty){
		list = pList;
		isBack = back;
		type = ty;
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
		// A new row is inflated on every call and convertView is ignored, so no listener carries
		// over from an earlier bind.
		View view = layoutInflater.inflate(R.layout.app_calendar_agent_listitem, null);
		TextView tv = (TextView)view.findViewById(R.id.tv_name);
		CheckBox cb = (CheckBox)view.findViewById(R.id.cb_state);
		cb.setTag(position);
		Map map = list.get(position);
		
		// Each row map must hold a "check" value; "f" means unchecked and any other value means
		// checked.
		if(map.get("check").equals("f")){
			cb.setChecked(false);
		}else{
			cb.setChecked(true);
		}
		
		if("user".equals(type)||isBack){
			tv.setText((String)map.get("USER_NAME"));
		}
		
		// These blocks run after the user block, so for "org" or "groupAll" they overwrite any
		// USER_NAME set above when isBack is true.
		if("org".equals(type)){
			
			if(!TextUtils.isEmpty((String)map.get("ORG_TYPE"))){
				// An ORG_TYPE of "00A" gets the 部门 suffix and any other non-empty type gets 群组; an
				// empty ORG_TYPE leaves the text unset.
				if(map.get("ORG_TYPE").equals("00A")){
					tv.setText((String)map.get("ORG_NAME")+"(部门)");
				}else{
					tv.setText((String)map.get("ORG_NAME")+"(群组)");
				}
			}
		}
		
		if("groupAll".equals(type)){
			if(!TextUtils.isEmpty((String)map.get("ORG_TYPE"))){
				if(map.get("ORG_TYPE").equals("00A")){
					tv.setText((String)map.get("ORG_NAME")+"(部门)");
				}else{
					tv.setText((String)map.get("ORG_NAME")+"(群组)");
				}
			}else{
				tv.setText((String)map.get("USER_NAME"));
			}
		}

		// The listener is attached only after setChecked, so restoring the state while binding
		// fires no event.
		cb.setOnCheckedChangeListener(onCheckedChangeListener);
		
		return view;
	}
	/**
	 * checkBox监听实现
	 */
	private CheckBox.OnCheckedChangeListener onCheckedChangeListener = new CheckBox.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isCheck) {
			// The tag was set to the row position in getView.
			int index = (Integer)buttonView.getTag();
			if(list.size()>0){
				// Rows are added with their position as currentIndex; a row never added has
				// none and matches no entry.
				if(Cache.ls2!=null && Cache.ls2.size()>0){
					int in=-1;
					if(list.get(index).containsKey("USER_ID")){
						//判断是否已存在
						in = contansMap(String.valueOf(list.get(index).get("USER_ID")) ,list.get(index).get("currentIndex"),Cache.ls2,"USER_ID");
					}else{
						//判断是否已存在
						in = contansMap(String.valueOf(list.get(index).get("ORG_ID")) ,list.get(index).get("currentIndex"),Cache.ls2,"ORG_ID");
					}
					// For a known row the stored "check" is flipped and isCheck is ignored; for
					// example, a row at "f" found at Cache.ls2 index 2 becomes "t" in both maps.
					if(in!=-1){
						Map map = list.get(index);
						Map amap = Cache.ls2.get(in);
						String check = (String)map.get("check");
						String cindex = (String)map.get("currentIndex");
						if(check.equals("f")){
							map.put("check","t");
							amap.put("check","t");
						}else{
							map.put("check","f");
							amap.put("check","f");
						}
					}else{
						Map map = list.get(index);
						map.put("check",isCheck?"t":"f");
						// Recording the position lets contansMap find this entry on later clicks;
						// the same map object is added to Cache.ls2, so both lists share it.
						map.put("currentIndex", String.valueOf(index));
						Cache.ls2.add(map);
					}
				}else{
					Map map = list.get(index);
					map.put("check",isCheck?"t":"f");
					map.put("currentIndex", String.valueOf(index));
					Cache.ls2.add(map);
				}
			}
			
		}

	};
	/**
	 * 判断选择的list中是否存在map元素
	 * @param value
	 * @param currentIndex
	 * @param list2
	 * @return
	 */
	public int contansMap(String value,String currentIndex,List<Map<String,String>> list2,String TAG){
		// A match needs both the same currentIndex and the same id under TAG. It returns the first
		// matching index, or -1. A null currentIndex matches nothing.
		for(int i=0 ; i<list2.size();i++){
			String cpIndex = currentIndex;
			Map<String, String> map = list2.get(i);
			if(cpIndex != null && cpIndex.equals((String)map.get("currentIndex"))){
				if(value.equals((String)map.get(TAG))){
					return i;
				}
			}
		}
		return -1;
	}
	/**
	 * 获取选择的用户
	 * @return
	 */
	public List getCheckUser(){
		// Builds a new list of the rows marked "t", in list order; if an exception occurs, it is
		// printed and the rows gathered so far are returned.
		List list2 = new ArrayList();
		try {
			for(int i=0 ; i< list.size();i++){
				if(list.get(i).get("check").equals("t")){
					list2.add(list.get(i));
				}else{
					list2.remove(list.get(i));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list2;
	}

}
