/*
 * Lists name strings, each with a delete icon. Tapping the icon builds a confirm dialog. Its left
 * button passes the row position to OnClickDeleteInterface.delete and closes the dialog, and its
 * right button only closes it. The adapter never removes items from the list itself; the delete
 * callback does that.
 */
package com.bribetor.androidnma.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bribetor.androidnma.activity.R;
import com.bribetor.androidnma.activity.ecp.OnClickDeleteInterface;
import com.bribetor.components.AlertDialog;

import java.util.List;

public class ECPApplyInputPersonAdapter extends BaseAdapter {

	private LayoutInflater layoutInflater;
	private List<String> list;
	private Context context;
	private OnClickDeleteInterface delete;
	
	public ECPApplyInputPersonAdapter(Context context,List<String> list,OnClickDeleteInterface pListener){
		this.context = context;
		this.list = list;
		this.delete = pListener;
		layoutInflater = LayoutInflater.from(context);
		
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

	@Override
	public View getView(final int pos, View convertView, ViewGroup parent) {
		// A new holder and a new row are made on every call; the holder stored as the tag is never
		// read back.
		Holder holder = new Holder();
		convertView = layoutInflater.inflate(R.layout.app_ecp_apply_meeting_list_item, null);
		holder.textView = (TextView)convertView.findViewById(R.id.ecp_apply_meeting_list_item_txt);
		holder.imageView = (ImageView)convertView.findViewById(R.id.ecp_apply_meeting_list_item_img);
		holder.textView.setText(list.get(pos));
		holder.imageView.setBackgroundResource(R.drawable.app_ecp_delete_people_selected);
		// The click handler uses the captured pos and does not read this tag.
		holder.imageView.setTag(pos);
		holder.view = convertView;
		convertView.setTag(holder);
		holder.imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final AlertDialog dialog = new AlertDialog(context);
				dialog.setTitle("提示").setMsg("您确认要删除该与会人员吗?").setLeftBtnText("确定")
				.setRightBtnText("取消")
				.setLeftBtnListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// pos is fixed when the row is bound, so the list has to be rebound after
						// an item is removed for the positions to match again.
						delete.delete(pos);
						dialog.dismiss();
					}
				})
				.setRightBtnListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
			}
		});
		return convertView;
	}
	
	/**
	 * Holds the row's views; a new Holder is made on each getView call.
	 */
	public class Holder {
		private TextView textView;
		private ImageView imageView;
		private View view;
	
	}
	

}
