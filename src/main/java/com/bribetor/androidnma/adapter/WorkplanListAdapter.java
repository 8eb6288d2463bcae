/*
 * Binds WorkplanListInfo items into rows of the workplan_list_item layout, using the same view ids
 * as the report list. getView inflates a fresh row on every call and maps the plan type code to a
 * label. The submission sub-type then chooses what the four text views show: read counts, the
 * planner's name, unsubmitted counts with a deadline, or only the type and the last operation
 * time.
 */
package com.bribetor.androidnma.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bribetor.androidnma.activity.R;
import com.bribetor.androidnma.domain.WorkplanListInfo;

import java.util.ArrayList;
import java.util.List;

public class WorkplanListAdapter extends BaseAdapter {
	
	private LayoutInflater layoutInflater;
	private Context context;
	/**
	 * Replaced by the list given to the constructor, which is kept by reference.
	 */
	private List<WorkplanListInfo> data = new ArrayList<WorkplanListInfo>();
	/**
	 * Overwritten on every getView call and read only within that call.
	 */
	private ItemHolder itemHolder;
	private String type;
	
	
	public WorkplanListAdapter(Context context, List<WorkplanListInfo> data){
		this.context = context;
		this.data = data;
		this.layoutInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return data.size();
	}
	
	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		WorkplanListInfo workplanListInfo = data.get(position);
		// convertView is always replaced by a new inflation, so no text from another item can
		// remain in the row.
		convertView = layoutInflater.inflate(R.layout.workplan_list_item, null);
		
		itemHolder = new ItemHolder();
		
		itemHolder.workplanListTitle = (TextView) convertView.findViewById(R.id.workplan_list_title);// 标题
		itemHolder.workplanListCenterLeft = (TextView) convertView.findViewById(R.id.workplan_list_center_left);// 计划人
		itemHolder.workplanListCenterRight = (TextView)  convertView.findViewById(R.id.workplan_list_center_Right);// 计划类型
		itemHolder.workplanListBottom = (TextView) convertView.findViewById(R.id.workplan_list_bottom);// 提交时间
		
		// Codes "0" to "5" each pick a fixed label and an empty code gets its own label; null or
		// any other value leaves it empty.
		String planType= "";
		if (workplanListInfo.getPlanType()!=null&&workplanListInfo.getPlanType().equals("0")) {
			planType = "\u65e5\u8ba1\u5212";
		}else if (workplanListInfo.getPlanType()!=null&&workplanListInfo.getPlanType().equals("1")) {
			planType = "\u5468\u8ba1\u5212";
		}else if (workplanListInfo.getPlanType()!=null&&workplanListInfo.getPlanType().equals("2")) {
			planType = "\u6708\u8ba1\u5212";
		}else if (workplanListInfo.getPlanType()!=null&&workplanListInfo.getPlanType().equals("3")) {
			planType = "\u5b63\u8ba1\u5212";
		}else if (workplanListInfo.getPlanType()!=null&&workplanListInfo.getPlanType().equals("4")) {
			planType = "\u5e74\u8ba1\u5212";
		}else if (workplanListInfo.getPlanType()!=null&&workplanListInfo.getPlanType().equals("5")) {
			planType = "\u5176\u4ed6\u8ba1\u5212";
		}else if (workplanListInfo.getPlanType()!=null&&workplanListInfo.getPlanType().equals("")) {
			planType = "\u5168\u90e8\u7c7b\u578b";
		}
		// The sub-type is checked against 00A, 00B, 00C or 00D, and 00E in turn; null or any other
		// value leaves the layout's default texts.
		if (workplanListInfo.getSubType()!=null&&workplanListInfo.getSubType().equals("00A")) {			
			itemHolder.workplanListTitle.setText(workplanListInfo.getPlanTitle());
			// Read count over total count, so pyReadCount 3 and pyCount 5 show as 3/5.
			itemHolder.workplanListCenterLeft.setText("\u5df2\u9605\u60c5\u51b5:  "+workplanListInfo.getPyReadCount()+"/"+workplanListInfo.getPyCount());
			itemHolder.workplanListCenterRight.setText("\u8ba1\u5212\u7c7b\u578b:  "+ planType);
			itemHolder.workplanListBottom.setText("\u63d0\u4ea4\u65f6\u95f4:  "+workplanListInfo.getSubTime());			
		}else if(workplanListInfo.getSubType()!=null&&workplanListInfo.getSubType().equals("00B")){
			itemHolder.workplanListTitle.setText(workplanListInfo.getPlanTitle());
			itemHolder.workplanListCenterLeft.setText("\u8ba1\u5212\u7c7b\u578b:  "+ planType);
			// Cleared because this variant shows the type on the left and nothing on the right.
			itemHolder.workplanListCenterRight.setText("");
			itemHolder.workplanListBottom.setText("\u4e0a\u6b21\u64cd\u4f5c\u65f6\u95f4:  "+workplanListInfo.getSubTime());
		}else if(workplanListInfo.getSubType()!=null&&(workplanListInfo.getSubType().equals("00C")||workplanListInfo.getSubType().equals("00D"))){			
			itemHolder.workplanListTitle.setText(workplanListInfo.getPlanTitle());
			// 00C and 00D share this layout, showing the creator's name on the left.
			itemHolder.workplanListCenterLeft.setText("\u8ba1  \u5212  \u4eba:  "+workplanListInfo.getCreaterName());
			itemHolder.workplanListCenterRight.setText("\u8ba1\u5212\u7c7b\u578b:  "+ planType);
			itemHolder.workplanListBottom.setText("\u63d0\u4ea4\u65f6\u95f4:  "+workplanListInfo.getSubTime());
		}else if(workplanListInfo.getSubType()!=null&&workplanListInfo.getSubType().equals("00E")){			
			itemHolder.workplanListTitle.setText(workplanListInfo.getPlanTitle());
			itemHolder.workplanListTitle.setText(workplanListInfo.getPlanTitle());
			// Unsubmitted count over submit count, so 2 of 10 shows as 2/10, and the bottom line
			// shows the deadline instead of a submit time.
			itemHolder.workplanListCenterLeft.setText("\u672a\u63d0\u4ea4\u6570:  "+workplanListInfo.getNotSubCount()+"/"+workplanListInfo.getSubCount());
			itemHolder.workplanListCenterRight.setText("\u8ba1\u5212\u7c7b\u578b:  "+ planType);
			itemHolder.workplanListBottom.setText("\u622a\u6b62\u65e5\u671f:  "+workplanListInfo.getDeadLine());
			
		}
		return convertView;
	}
	
	/**
	 * Holds the four text views of one inflated row.
	 */
	class ItemHolder {

		public TextView workplanListTitle;
		public TextView workplanListCenterLeft;
		public TextView workplanListCenterRight;
		public TextView workplanListBottom;

	}
}
