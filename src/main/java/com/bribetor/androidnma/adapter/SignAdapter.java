/*
 * Lists sign-in records under a header row. Position 0 shows only the month and day of the first
 * record, and each later position i shows record i - 1 with its time and address. getCount adds
 * one row for the header unless the list is empty, so three records give four rows. Views are
 * recycled, and getView looks up every child again and resets the description and middle-line
 * visibility in both branches, so header and record rows can share one view.
 */
package com.bribetor.androidnma.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bribetor.androidnma.activity.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SignAdapter extends BaseAdapter {

	/**
	 * Each record needs an INFO_TIME of at least ten characters, because getView cuts it at fixed
	 * indexes.
	 */
	private List<Map<String, String>> list = new ArrayList<Map<String, String>>();

	private LayoutInflater layoutInflater;

	public SignAdapter(Context context, List list) {
		super();
		this.list = list;
		this.layoutInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// An empty list gives zero rows, so no header appears without records.
		return list.size() == 0 ? 0 : list.size() + 1;
	}

	@Override
	public Object getItem(int i) {
		// Indexes the list directly, without the one-row header offset that getView applies.
		return list.get(i);
	}

	@Override
	public long getItemId(int i) {
		return 0;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		// A fresh Holder is built each call and never stored as a tag, so the lookups below run
		// for every row.
		Holder holder = new Holder();
		if (view == null) {
			view = layoutInflater.inflate(R.layout.shake_sign_fllows, viewGroup, false);
		}

		holder.shake_LL = (LinearLayout) view.findViewById(R.id.shake_ll);
		holder.shake_month = (TextView) view.findViewById(R.id.shake_month);
		holder.shake_day = (TextView) view.findViewById(R.id.shake_day);
		holder.shake_time = (TextView) view.findViewById(R.id.shake_time);
		holder.shake_location = (TextView) view
				.findViewById(R.id.shake_location);
		holder.shake_desc_LL = (LinearLayout) view
				.findViewById(R.id.shake_desc_ll);
		holder.shake_desc_lin_view = (TextView) view
				.findViewById(R.id.shake_desc_lin_view);

		holder.app_shake_middle_line_ll = (TextView) view
				.findViewById(R.id.app_shake_middle_line_ll);

		if (i == 0) {

			Map<String, String> map = list.get(i);
			// Characters 0 to 6 become the month text and characters 8 and 9 the day text.
			String month = map.get("INFO_TIME").substring(0, 7);
			String day = map.get("INFO_TIME").substring(8, 10);

			holder.shake_LL.setVisibility(View.VISIBLE);

			holder.shake_month.setText(month);
			holder.shake_day.setText(day);

			// The header hides the description block and middle line, and record rows turn them
			// back on.
			holder.shake_desc_LL.setVisibility(View.GONE);
			holder.shake_desc_lin_view.setVisibility(View.GONE);

			holder.app_shake_middle_line_ll.setVisibility(View.GONE);
		} else {

			Map<String, String> map = list.get(i - 1);
			String month = map.get("INFO_TIME").substring(0, 7);
			String day = map.get("INFO_TIME").substring(8, 10);
			// Everything from index 10 to the end becomes the time text.
			String time = map.get("INFO_TIME").substring(10,
					map.get("INFO_TIME").length());

			holder.shake_month.setText(month);
			holder.shake_day.setText(day);
			holder.shake_time.setText(time);
			holder.shake_location.setText(map.get("INFO_ADDRESS"));

			// Rows after the header show the description block and the middle line again, because a
			// recycled view may have had them hidden.
			holder.shake_desc_LL.setVisibility(View.VISIBLE);
			holder.shake_desc_lin_view.setVisibility(View.VISIBLE);
			holder.app_shake_middle_line_ll.setVisibility(View.VISIBLE);

		}

		holder.view = view;

		return holder.view;
	}

	private class Holder {
		private LinearLayout shake_LL;
		private TextView shake_day;
		private TextView shake_month;
		private TextView shake_time;
		private TextView shake_location;
		private LinearLayout shake_desc_LL;
		private TextView shake_desc_lin_view;
		private TextView app_shake_middle_line_ll;
		private View view;
	}

}
