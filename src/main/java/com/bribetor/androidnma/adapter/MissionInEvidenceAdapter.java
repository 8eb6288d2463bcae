/*
 * Binds a list of MissionInEvidence progress entries to rows, building a fresh row on each getView
 * call, and opens a dialog listing an entry's attachments when its attachment icon is tapped. On a
 * tap, the tapped entry's attachment maps are turned into FileInfo objects. These are handed, with
 * the dialog's container layout, to the AttachAddInterface given by the caller, which fills the
 * container before the dialog is shown. The list passed in is held by reference, so the caller's
 * later changes show after notifyDataSetChanged.
 */
package com.bribetor.androidnma.adapter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bribetor.androidnma.activity.R;
import com.bribetor.androidnma.activity.mission.AttachAddInterface;
import com.bribetor.androidnma.domain.FileInfo;
import com.bribetor.androidnma.domain.MissionInEvidence;
import com.bribetor.util.StringHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 工作进展列表的适配器
 *
 */
public class MissionInEvidenceAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<MissionInEvidence> mList;

	private LayoutInflater inflater;
	private AlertDialog.Builder builder;
	private AlertDialog dialog;
	//工作任务附件添加接口
	private AttachAddInterface mAddInterface;

 	/**
 	 * The context serves both for resources and for building the attachment Dialog. The interface
 	 * is called on every attachment tap, so it is needed whenever any entry has attachments.
 	 */
 	public MissionInEvidenceAdapter(Context context, ArrayList<MissionInEvidence> list,AttachAddInterface attachAddInterface) {
		this.mContext = context;
		this.mList = list;
		this.mAddInterface = attachAddInterface;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public MissionInEvidence getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// info fills the text fields, while the click listener reads mList.get(position) again
		// when tapped, so it sees the list as it is at click time.
		final MissionInEvidence info = mList.get(position);
		Holder holder = new Holder();
		// A new row is inflated on every call and convertView is replaced, so nothing from an
		// earlier row carries over. The locate field is only ever made visible below; otherwise it
		// keeps the layout's own visibility.
		convertView = inflater.inflate(R.layout.mission_in_evidence_list_item, null);
		holder.nameTextView = (TextView) convertView.findViewById(R.id.mission_in_evidence_item_user_name);
		holder.timeTextView = (TextView) convertView.findViewById(R.id.mission_in_evidence_item_create_time);
		holder.percentTextView = (TextView) convertView.findViewById(R.id.mission_in_evidence_item_percentage);
		holder.locateTextView = (TextView) convertView.findViewById(R.id.mission_in_evidence_item_locate);
		holder.describeTextView = (TextView) convertView.findViewById(R.id.mission_in_evidence_item_describe);
		holder.attachImageView = (ImageView) convertView.findViewById(R.id.mission_in_evidence_item_attach);
		holder.view = convertView;
		holder.nameTextView.setText(info.getName());
		holder.timeTextView.setText(info.getTime() );
		setStateColor(holder.percentTextView,info.getPercent());
		if(StringHelper.isNotBlank(info.getLocate())){
			holder.locateTextView.setText(info.getLocate() );
			holder.locateTextView.setVisibility(View.VISIBLE);
        }
		holder.describeTextView.setText(info.getDescribe());
		// A null list and an empty list are treated alike: the icon stays as the layout has it and
		// gets no click listener.
		if(info.getList()!= null && info.getList().size() > 0){
			holder.attachImageView.setVisibility(View.VISIBLE);
			holder.attachImageView.setOnClickListener(new android.view.View.OnClickListener() {
				
				//工作进展附件列表处理
				@Override
				public void onClick(View v) {
					final Dialog dialog = new Dialog(mContext, R.style.dialog);
					View view = inflater.inflate(R.layout.mission_in_evidence_list_item_attach, null);
					//附件列表显示
					final LinearLayout attachListLinearLayout = (LinearLayout) view.findViewById(R.id.mission_in_evidence_list_item_attach_file);
					final List<Map<String, String>> fileList = mList.get(position).getList();
					final List<FileInfo> infoList = new ArrayList<FileInfo>();
					// Each attachment map becomes one FileInfo read by its MISSION_FILE_* keys. A
					// key absent from the map gives null under the Map contract, and that null is
					// stored as the property.
					for(int i = 0,size = fileList.size(); i < size; i++){
						FileInfo fileInfo = new FileInfo();
						fileInfo.setFileId(fileList.get(i).get("MISSION_FILE_ID"));
						fileInfo.setFileName(fileList.get(i).get("MISSION_FILE_TITLE"));
						fileInfo.setFileSize(fileList.get(i).get("MISSION_FILE_SIZE"));
						fileInfo.setFileType(fileList.get(i).get("MISSION_FILE_TYPE"));
						fileInfo.setaUrl(fileList.get(i).get("MISSION_FILE_URL"));
						infoList.add(fileInfo);
					}
					//显示附件列表到指定界面上
					mAddInterface.attachAdd(infoList, attachListLinearLayout);
					// The content view is set only after attachAdd has filled the container, and
					// the dialog closes on back press or a touch outside it.
					dialog.setContentView(view);
					dialog.setCancelable(true);
					dialog.setCanceledOnTouchOutside(true);
					dialog.show();
				}
			});
		}
		return holder.view;
	}

	public class Holder {
		private TextView nameTextView;
		private TextView timeTextView;
		private TextView percentTextView;
		private TextView locateTextView;
		private TextView describeTextView;
		private ImageView attachImageView;
		private View view;
	}

	/**
	 * 任务完成状态列表颜色
	 * @param stateTextView
	 * @param resId
	 */
	private void setStateColor(TextView stateTextView,String resId) {
		// "未开始" and "未通过" share the unpass colour, "已完成" uses the finished colour and "进行中" the
		// doing colour. Any other text keeps the layout's colour but is still shown. A null status
		// throws at equals.
		if(resId.equals("未开始")||resId.equals("未通过")){
			stateTextView.setTextColor(mContext.getResources().getColor(R.color.mission_list_state_unpass));
		}else if(resId.equals("已完成")){
			stateTextView.setTextColor(mContext.getResources().getColor(R.color.mission_list_process_finished));
		}else if(resId.equals("进行中")){
			stateTextView.setTextColor(mContext.getResources().getColor(R.color.mission_list_state_doing));
		}
		stateTextView.setText(resId);
	}

}
