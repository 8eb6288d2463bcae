/*
 * Binds MissionListInfo tasks to rows showing title, progress, priority, status and dates, plus an
 * optional checkbox. The checkbox's checked state is kept in each MissionListInfo, not in the
 * view. Because getView rebuilds every row from the model, checkAll and reverse change only the
 * model flags and then call notifyDataSetChanged to redraw the rows. Two helpers pick a text
 * colour, one from the progress number and one from the status text.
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
import com.bribetor.androidnma.domain.MissionListInfo;
import com.bribetor.util.StringHelper;

import java.util.ArrayList;

/**
 * 任务列表的适配器
 *
 */
public class MissionListAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<MissionListInfo> mList;

	private LayoutInflater inflater;

	public MissionListAdapter(Context context, ArrayList<MissionListInfo> list) {
		this.mContext = context;
		this.mList = list;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public MissionListInfo getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		MissionListInfo info = mList.get(position);
		Holder holder = new Holder();
		// A new row is inflated on every call, so each row starts from the layout's defaults and
		// gets no listener from an earlier row.
		convertView = inflater.inflate(R.layout.mission_list_item, null);
		holder.titleTextView = (TextView) convertView.findViewById(R.id.mission_list_item_title);
		holder.processTextView = (TextView) convertView.findViewById(R.id.mission_list_item_progress);
		holder.priorityTextView = (TextView) convertView.findViewById(R.id.mission_list_item_priority);
		holder.stateTextView = (TextView) convertView.findViewById(R.id.mission_list_item_state);
		holder.startDateTextView = (TextView) convertView.findViewById(R.id.mission_list_item_date);
		holder.endDateTextView = (TextView) convertView.findViewById(R.id.mission_list_item_end);
		holder.checkBox = (CheckBox) convertView.findViewById(R.id.mission_list_item_img);
		holder.view = convertView;

		holder.titleTextView.setText("标题:" + StringHelper.ToDBC(info.getTitle()));
		setProcessColor(holder.processTextView,info.getProcess());
		holder.priorityTextView.setText("优先级: " + info.getPriority());
		setStateColor(holder.stateTextView,info.getState());
		// Only the first 10 characters of each time are shown, so a value like yyyy-MM-dd HH:mm:ss
		// displays as yyyy-MM-dd. A value shorter than 10 characters makes substring throw.
		holder.startDateTextView.setText("开始时间:" + info.getStartTime().substring(0,10));
		holder.endDateTextView.setText("要求完成时间:" + info.getEndTime().substring(0,10));

		if(info.isbIfShow()){
			holder.checkBox.setVisibility(View.VISIBLE);
			// The checked state is restored from the model before the listener is attached.
			// Because the row is newly inflated, this setChecked cannot fire an old listener and
			// write back into the model.
			if(info.isbIfChecked()){
				holder.checkBox.setChecked(true);
			}else{
				holder.checkBox.setChecked(false);
			}

			holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton arg0, boolean bIfChecked) {
					// Writes the user's toggle into the model at this row's position, so the state
					// survives the row being rebuilt by a later getView.
					mList.get(position).setbIfChecked(bIfChecked);
				}
			});
		}else{
			// A hidden checkbox is unchecked in the view only; the task's flag in the model is
			// left unchanged.
			holder.checkBox.setVisibility(View.GONE);
			holder.checkBox.setChecked(false);
		}

		return holder.view;
	}

	public class Holder {
		private TextView titleTextView;
		private TextView processTextView;
		private TextView priorityTextView;
		private TextView stateTextView;
		private TextView startDateTextView;
		private TextView endDateTextView;
		private CheckBox checkBox;
		private View view;
	}

	/**
	 * 任务进度列表颜色
	 * @param processTextView
	 * @param process
	 */
	private void setProcessColor(TextView processTextView,String process) {
		try{
			// "0" picks the undo colour, "100" the finished colour, and any other integer, such as
			// "55", the doing colour. The text then reads "进度: 55%".
			int processNum = Integer.parseInt(process);
			switch(processNum){
				case 0:
						processTextView.setTextColor(mContext.getResources().getColor(R.color.mission_list_process_undo));
					break;
				case 100:
						processTextView.setTextColor(mContext.getResources().getColor(R.color.mission_list_process_finished));
					break;
				default:
					processTextView.setTextColor(mContext.getResources().getColor(R.color.mission_list_process_doing));
					break;
			}
			processTextView.setText("进度: " + process +"%");
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * 任务完成状态列表颜色
	 * @param stateTextView
	 * @param resId
	 */
	private void setStateColor(TextView stateTextView,String resId) {
		// Same mapping as the status colours elsewhere: unknown text keeps the layout colour, and
		// a null status throws at equals.
		if(resId.equals("未开始")||resId.equals("未通过")){
			stateTextView.setTextColor(mContext.getResources().getColor(R.color.mission_list_state_unpass));
		}else if(resId.equals("已完成")){
			stateTextView.setTextColor(mContext.getResources().getColor(R.color.mission_list_process_finished));
		}else if(resId.equals("进行中")){
			stateTextView.setTextColor(mContext.getResources().getColor(R.color.mission_list_state_doing));
		}
		stateTextView.setText(resId);
	}

	/**
	 * 全选
	 */
	public void checkAll(){
		// Every task is flagged, including those whose checkbox is hidden, and then all rows are
		// redrawn from the model.
		for(MissionListInfo info : mList){
			info.setbIfChecked(true);
		}
		notifyDataSetChanged();
	}

	/**
	 * 反选
	 */
	public void reverse(){
		// Each task's flag is flipped on its own, so checked ones become unchecked and the rest
		// become checked, hidden checkboxes included.
		for(MissionListInfo info : mList){
			info.setbIfChecked(!info.isbIfChecked());
		}
		notifyDataSetChanged();
	}
}
