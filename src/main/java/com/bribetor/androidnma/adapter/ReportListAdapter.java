/*
 * Binds ReportListInfo items into rows of the workplan_list_item layout. On every call, getView
 * inflates a fresh row and maps the report type code to a label. The submission sub-type then
 * decides what the four text views show: read counts, the creator's name, unsubmitted counts with
 * a deadline, or only the type and the last operation time. Apart from the last ItemHolder,
 * nothing is kept between calls.
 */
package com.bribetor.androidnma.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bribetor.androidnma.activity.R;
import com.bribetor.androidnma.domain.ReportListInfo;

import java.util.ArrayList;
import java.util.List;

public class ReportListAdapter extends BaseAdapter {
	
	private LayoutInflater layoutInflater;
	private Context context;
	/**
	 * Replaced by the list given to the constructor, which is kept by reference rather than
	 * filled.
	 */
	private List<ReportListInfo> data = new ArrayList<ReportListInfo>();
	/**
	 * Overwritten on every getView call and read only within that call.
	 */
	private ItemHolder itemHolder;
	
	public ReportListAdapter(Context context, List<ReportListInfo> data){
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
		ReportListInfo reportListInfo = data.get(position);
		// convertView is always replaced by a new inflation, so a row never carries text from
		// another item, at the cost of inflating a layout for every row shown.
		convertView = layoutInflater.inflate(R.layout.workplan_list_item, null);
		
		itemHolder = new ItemHolder();
		
		itemHolder.reportListTitle = (TextView) convertView.findViewById(R.id.workplan_list_title);// 标题
		itemHolder.reportListCenterLeft = (TextView) convertView.findViewById(R.id.workplan_list_center_left);
		itemHolder.reportListCenterRight = (TextView)  convertView.findViewById(R.id.workplan_list_center_Right);
		itemHolder.reportListBottom = (TextView) convertView.findViewById(R.id.workplan_list_bottom);// 提交时间
		
		// Codes "0" to "6" each pick a fixed label; null or any other code leaves it empty, so the
		// type text ends right after its prefix.
		String reportType ="";
		if (reportListInfo.getReportType()!=null&&reportListInfo.getReportType().equals("6")) {
			reportType = "\u5168\u90e8\u7c7b\u578b";
		}else if (reportListInfo.getReportType()!=null&&reportListInfo.getReportType().equals("0")) {
			reportType = "\u65e5\u6c47\u62a5";
		}else if (reportListInfo.getReportType()!=null&&reportListInfo.getReportType().equals("1")) {
			reportType = "\u5468\u6c47\u62a5";
		}else if (reportListInfo.getReportType()!=null&&reportListInfo.getReportType().equals("2")) {
			reportType = "\u6708\u6c47\u62a5";
		}else if (reportListInfo.getReportType()!=null&&reportListInfo.getReportType().equals("3")) {
			reportType = "\u5b63\u6c47\u62a5";
		}else if (reportListInfo.getReportType()!=null&&reportListInfo.getReportType().equals("4")) {
			reportType = "\u5e74\u6c47\u62a5";
		}else if (reportListInfo.getReportType()!=null&&reportListInfo.getReportType().equals("5")) {
			reportType = "\u5176\u4ed6\u6c47\u62a5";
		}
		// A null sub-type, or one other than 00A, 00B, 00C, 00D and 00E, leaves the texts the
		// layout was inflated with.
		if (reportListInfo.getSubType() != null) {				
			if(reportListInfo.getSubType().equals("00A")){	
				
				itemHolder.reportListTitle.setText(reportListInfo.getReportTitle());
				// Read count over total count, so pyReadCount 3 and pyCount 5 show as 3/5 after
				// the prefix.
				itemHolder.reportListCenterLeft.setText("\u5df2\u9605\u60c5\u51b5:  "+reportListInfo.getPyReadCount()+"/"+reportListInfo.getPyCount());
				itemHolder.reportListCenterRight.setText("\u6c47\u62a5\u7c7b\u578b:  "+ reportType);
				itemHolder.reportListBottom.setText("\u63d0\u4ea4\u65f6\u95f4:  "+reportListInfo.getSubTime());
				
			}else if(reportListInfo.getSubType().equals("00B")){
				
				itemHolder.reportListTitle.setText(reportListInfo.getReportTitle());
				itemHolder.reportListCenterLeft.setText("\u6c47\u62a5\u7c7b\u578b:  "+ reportType);
				// Cleared because this variant puts the type on the left and nothing on the right.
				itemHolder.reportListCenterRight.setText("");
				itemHolder.reportListBottom.setText("\u4e0a\u6b21\u64cd\u4f5c\u65f6\u95f4:  "+reportListInfo.getSubTime());
				
			}else if(reportListInfo.getSubType().equals("00C")||reportListInfo.getSubType().equals("00D")){	
				
				itemHolder.reportListTitle.setText(reportListInfo.getReportTitle());
				itemHolder.reportListCenterLeft.setText("\u6c47  \u62a5  \u4eba:  "+reportListInfo.getCreaterName());
				itemHolder.reportListCenterRight.setText("\u6c47\u62a5\u7c7b\u578b:  "+ reportType);
				itemHolder.reportListBottom.setText("\u63d0\u4ea4\u65f6\u95f4:  "+reportListInfo.getSubTime());
				
			}else if(reportListInfo.getSubType().equals("00E")){
				
				itemHolder.reportListTitle.setText(reportListInfo.getReportTitle());
				// Unsubmitted count over submit count, so 2 of 10 shows as 2/10, with the deadline
				// taking the place of the submit time at the bottom.
				itemHolder.reportListCenterLeft.setText("\u672a\u63d0\u4ea4\u6570:  "+reportListInfo.getNotSubCount()+"/"+reportListInfo.getSubCount());
				itemHolder.reportListCenterRight.setText("\u6c47\u62a5\u7c7b\u578b:  "+ reportType);
				itemHolder.reportListBottom.setText("\u622a\u6b62\u65e5\u671f:  "+reportListInfo.getDeadLine());
				
			}
		}		
		return convertView;
	}
	
	/**
	 * Holds the four text views of one inflated row.
	 */
	class ItemHolder {

		public TextView reportListTitle;
		public TextView reportListCenterLeft;
		public TextView reportListCenterRight;
		public TextView reportListBottom;

	}
}
