/*
 * Lists users by USER_NAME with one checkbox each and keeps the ticks in a boolean array indexed
 * by row position, separate from the maps. Each checkbox carries its position as a tag so one
 * shared listener can store its state, and getCheckUser and getCheckUserName build
 * comma-terminated strings from the ticked rows in list order.
 */
package com.bribetor.androidnma.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.bribetor.androidnma.activity.R;

import java.util.List;
import java.util.Map;

/**
 * 日程代理：可代录日程的用户列表(USER_ID、USER_NAME)，每行一个勾选框。
 */
public class CalendarAgentAdapter extends BaseAdapter {
	private List<Map<String, String>> list;
	private boolean[] checkedState;
	private LayoutInflater layoutInflater;

	public CalendarAgentAdapter(Context pContext, List<Map<String, String>> pList) {
		list = pList;
		// The array is sized once from the list, so the list must keep its length while this
		// adapter is in use; all rows start unticked.
		checkedState = new boolean[pList.size()];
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
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View view = layoutInflater.inflate(R.layout.app_calendar_agent_listitem, null);
		TextView tv = (TextView) view.findViewById(R.id.tv_name);
		CheckBox cb = (CheckBox) view.findViewById(R.id.cb_state);
		tv.setText(list.get(position).get("USER_NAME"));
		cb.setTag(position);
		// State is restored before the listener is set, so the restore itself writes nothing back.
		cb.setChecked(checkedState[position]);
		cb.setOnCheckedChangeListener(onCheckedChangeListener);
		return view;
	}

	private CheckBox.OnCheckedChangeListener onCheckedChangeListener = new CheckBox.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			checkedState[(Integer) buttonView.getTag()] = isChecked;
		}
	};

	/**
	 * @return 选中用户的id，每个后面跟","，未选时为""
	 */
	public String getCheckUser() {
		return joinChecked("USER_ID");
	}

	/**
	 * @return 选中用户的姓名，每个后面跟","
	 */
	public String getCheckUserName() {
		return joinChecked("USER_NAME");
	}

	private String joinChecked(String key) {
		// Example: with three rows and the second and third ticked, the result is their two values
		// each followed by a comma, as "b,c,"; with none ticked it is empty.
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.size(); i++) {
			if (checkedState[i]) {
				sb.append(list.get(i).get(key)).append(",");
			}
		}
		return sb.toString();
	}
}
