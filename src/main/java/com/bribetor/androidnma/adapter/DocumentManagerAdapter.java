/*
 * Shows DocumentManagerListInfo entries as rows with a type icon, a name, a detail line and an
 * optional checkbox. Changes to the checkbox are written back to the entry, so the entries hold
 * the selection. checkAll and reverse change only the entries' checked flags, and rows show these
 * flags when they are next bound.
 */
package com.bribetor.androidnma.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bribetor.androidnma.activity.R;
import com.bribetor.androidnma.domain.DocumentManagerListInfo;
import com.bribetor.util.AndroidHelper;

import java.util.ArrayList;

public class DocumentManagerAdapter extends BaseAdapter{

	
	private ArrayList<DocumentManagerListInfo> dmlInfos;//列表数据
	private Context context; 
	private LayoutInflater inflater;
	
	public DocumentManagerAdapter(Context context, ArrayList<DocumentManagerListInfo> dmlInfos){
		this.context = context; 
		this.dmlInfos = dmlInfos; 
		this.inflater = LayoutInflater.from(context);
	}
	@Override
	public long getItemId(int pos) { 
		return pos;
	}
	@Override
	public DocumentManagerListInfo getItem(int pos) { 
		return dmlInfos.get(pos); 
	}
	@Override
	public int getCount() { 
		return dmlInfos.size();
	}
	@Override
	public View getView(final int pos, View view, ViewGroup parent) {
		// A new row is inflated on every call, so the checked state is set before any listener is
		// attached.
		view = inflater.inflate(R.layout.info_document_manager_list_item, null);
		DocumentManagerListInfo dmlInfo = dmlInfos.get(pos);
		ImageView ivShow = (ImageView) view.findViewById(R.id.info_document_manager_listitem_pic);
		TextView tvTitle = (TextView) view.findViewById(R.id.info_document_manager_listitem_title);
		TextView tvContent = (TextView) view.findViewById(R.id.info_document_manager_listitem_content);
		CheckBox cbCheck = (CheckBox) view.findViewById(R.id.info_document_manager_listitem_checkbox);
		ivShow.setBackgroundResource(AndroidHelper.getTypePicDocument(dmlInfo.getExtension()));
		tvTitle.setText(dmlInfo.getName());
		
		// For files, getRealSize must be numeric text, because Long.parseLong throws on anything
		// else; folders show getRealSize as it stands.
		if(!dmlInfo.getExtension().equals("folder")){//文件 
			tvContent.setText("创建人："+dmlInfo.getUserName()+"  |  文档大小："+
								this.getShowFileSize(Long.parseLong(dmlInfo.getRealSize())));			
		}else{//文件夹
			tvContent.setText(dmlInfo.getRealSize());
		}
		
		//是否显示选择框
		if(dmlInfo.getIfShow()){
			
			cbCheck.setVisibility(View.VISIBLE);
			if(dmlInfo.getIfChecked()){
				cbCheck.setChecked(true);
			}else{
				cbCheck.setChecked(false);
			}
			
			cbCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// The captured pos ties this listener to the entry the row was bound for.
					DocumentManagerAdapter.this.dmlInfos.get(pos).setIfChecked(isChecked);
				}
			});
			
		}else{
			
			// A hidden checkbox is cleared only in the view; the entry's flag is left unchanged.
			cbCheck.setVisibility(View.GONE);
			cbCheck.setChecked(false);
		}

		return view;
	}
	/**
	 * Integer division truncates the size: 900 gives "900B", 1536 gives "1KB" and 5,000,000 gives
	 * "4MB".
	 */
	private String getShowFileSize(long sizeByte){
		String defaultSize;
		if(sizeByte < 1024){
			defaultSize = sizeByte + "B";
		}else if(sizeByte < 1024 * 1024){
			defaultSize = sizeByte/1024 + "KB";
		}else{
			defaultSize = sizeByte/(1024 * 1024) + "MB";
		}
		return defaultSize;
	}
	
	public void checkAll(){
		for(DocumentManagerListInfo info:dmlInfos){
			info.setIfChecked(true);
		}
	}
	/**
	 * Flips each entry's flag, so checked and unchecked entries swap.
	 */
	public void reverse(){
		for(DocumentManagerListInfo info:dmlInfos){
			info.setIfChecked(!info.getIfChecked());
		}
	}

}
