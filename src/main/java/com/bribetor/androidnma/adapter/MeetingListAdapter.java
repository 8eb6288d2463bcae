/*
 * Builds one meeting row for each map in mData, filling title, room, time range and applicant from
 * fixed keys. The icon shows whether the current user takes part.
 */
package com.bribetor.androidnma.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bribetor.androidnma.activity.R;

import java.util.List;
import java.util.Map;

/**
 * 功能描述：会议列表
 */
@SuppressWarnings("unused")
public class MeetingListAdapter extends BaseAdapter {
	private Context mContext;
	private List<Map<String, String>> mData;

	public MeetingListAdapter(Context mContext, List<Map<String, String>> mData) {
		this.mContext = mContext;
		this.mData = mData;
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call; convertView is not reused.
		View view = View.inflate(mContext, R.layout.meeting_list_item, null);
		Map<String, String> list = mData.get(position);
		ImageView imageView = (ImageView) view
				.findViewById(R.id.meeting_list_item_meet_join);
		TextView tvTitle = (TextView) view
				.findViewById(R.id.meeting_list_item_meet_title);
		TextView tvRoom = (TextView) view
				.findViewById(R.id.meeting_list_item_meet_room);
		TextView tvDate = (TextView) view
				.findViewById(R.id.meeting_list_item_meet_date);
		TextView tvProposer = (TextView) view
				.findViewById(R.id.meeting_list_item_meet_proposer);

		tvTitle.setText(list.get("MEET_TITLE"));
		// append adds to whatever text the layout already gives each view, so any label set there
		// stays in front of the value.
		tvRoom.append(list.get("M_ROOM_NAME"));
		// Shows the date, three spaces, then start and end, e.g. "D   S ~ E".
		tvDate.append(list.get("MEET_DATE") + "   " + list.get("MEET_START_TIME") + " ~ "
				+ list.get("MEET_END_TIME"));
		tvProposer.append(list.get("APPLY_PERSON"));
		// Only the exact value "ok" shows the join icon; any other value shows the no-join icon.
		if (list.get("IS_USER_SELF").equals("ok")) {
			imageView
					.setBackgroundResource(R.drawable.meeting_list_item_join);
		} else {
			imageView
					.setBackgroundResource(R.drawable.meeting_list_item_no_join);
		}
		return view;
	}

}
