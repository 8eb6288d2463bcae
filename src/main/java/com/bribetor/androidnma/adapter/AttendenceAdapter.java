/*
 * Shows one attendance day per row from a list of maps, filling the date and the morning and
 * afternoon sign-in and sign-out texts. Rows reuse the recycled view when one is given, so every
 * field is set again on each call.
 */
package com.bribetor.androidnma.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bribetor.androidnma.activity.R;

import java.util.List;
import java.util.Map;

/**
 * 我的考勤(按月)列表的适配器：每行一天，显示上午、下午的签到签退情况
 */
public class AttendenceAdapter extends BaseAdapter {

	private List<Map<String, Object>> mList;
	private LayoutInflater inflater;

	public AttendenceAdapter(Activity activity, List<Map<String, Object>> list) {
		this.mList = list;
		inflater = LayoutInflater.from(activity);
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflate only when nothing is recycled; all five texts below are overwritten, so no
		// earlier row's data stays visible.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.shake_attendance_list_item, null);
		}
		Map<String, Object> map = mList.get(position);
		((TextView) convertView.findViewById(R.id.attendance_item_date)).setText(getValue(map, "SIGN_DATE"));
		((TextView) convertView.findViewById(R.id.attendance_item_m_in)).setText("上午签到：" + getValue(map, "M_SIGNESC_IN"));
		((TextView) convertView.findViewById(R.id.attendance_item_m_out)).setText("上午签退：" + getValue(map, "M_SIGNESC_OUT"));
		((TextView) convertView.findViewById(R.id.attendance_item_a_in)).setText("下午签到：" + getValue(map, "A_SIGNESC_IN"));
		((TextView) convertView.findViewById(R.id.attendance_item_a_out)).setText("下午签退：" + getValue(map, "A_SIGNESC_OUT"));
		return convertView;
	}

	/**
	 * Turns a missing or null value into an empty string, so a day with no morning sign-in shows
	 * just the label, not the word null; any other value is shown through toString.
	 */
	private String getValue(Map<String, Object> map, String key) {
		return map.get(key) == null ? "" : map.get(key).toString();
	}
}
