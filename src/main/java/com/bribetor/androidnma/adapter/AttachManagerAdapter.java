/*
 * Backs the download-center file list: each AttachManagerInfo row shows a type icon chosen from
 * its extension, its name and a formatted size, plus a checkbox when the item's show flag is on.
 * Checkbox changes are written straight into the shared list items, and checkAll and reverse flip
 * the same flags in bulk, so the page reads selections from its own list.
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
import com.bribetor.androidnma.domain.AttachManagerInfo;
import com.bribetor.util.AndroidHelper;
import com.bribetor.util.FileHelper;

import java.util.ArrayList;

/**
 * 下载中心文件列表的适配器
 */
public class AttachManagerAdapter extends BaseAdapter {

	private ArrayList<AttachManagerInfo> mList;//列表数据，与页面共用同一对象
	private LayoutInflater inflater;

	public AttachManagerAdapter(Context context, ArrayList<AttachManagerInfo> list) {
		this.mList = list;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public AttachManagerInfo getItem(int pos) {
		return mList.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public View getView(final int pos, View view, ViewGroup parent) {
		// A fresh row is inflated on every call and the passed-in view is not reused, so each row
		// gets its own new checkbox and listener.
		view = inflater.inflate(R.layout.info_document_manager_list_item, null);
		AttachManagerInfo info = mList.get(pos);
		ImageView ivShow = (ImageView) view.findViewById(R.id.info_document_manager_listitem_pic);
		TextView tvTitle = (TextView) view.findViewById(R.id.info_document_manager_listitem_title);
		TextView tvContent = (TextView) view.findViewById(R.id.info_document_manager_listitem_content);
		CheckBox cbCheck = (CheckBox) view.findViewById(R.id.info_document_manager_listitem_checkbox);
		ivShow.setBackgroundResource(AndroidHelper.getTypePic(info.getExtension()));
		tvTitle.setText(info.getName());
		// getRealSize must hold a whole number of bytes; a non-numeric or null value makes
		// Long.parseLong throw.
		tvContent.setText("文件大小：" + FileHelper.getShowFileSize(Long.parseLong(info.getRealSize())));

		//是否显示选择框
		if (info.getIfShow()) {
			cbCheck.setVisibility(View.VISIBLE);
			cbCheck.setChecked(info.getIfChecked());
			// The listener is attached after setChecked, so restoring the saved state does not
			// write back into the item; later taps update the item at this row's position in
			// mList.
			cbCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					mList.get(pos).setIfChecked(isChecked);
				}
			});
		} else {
			cbCheck.setVisibility(View.GONE);
			// Only the view is unchecked here; the item's own checked flag is left as it is.
			cbCheck.setChecked(false);
		}
		return view;
	}

	/**
	 * 全选
	 */
	public void checkAll() {
		for (AttachManagerInfo info : mList) {
			info.setIfChecked(true);
		}
	}

	/**
	 * 反选
	 */
	public void reverse() {
		// Flips each item's flag, e.g. [true, false] becomes [false, true]; like checkAll it
		// changes only the data, so the checkboxes show it once getView runs again, for example
		// after notifyDataSetChanged.
		for (AttachManagerInfo info : mList) {
			info.setIfChecked(!info.getIfChecked());
		}
	}
}
