/*
 * Lists the chosen numbers, one text row per string, each with a delete icon. Tapping the icon
 * builds a confirm dialog. The left button passes the row's position to the
 * OnClickDeleteInterface, and the right button only dismisses. The adapter never removes items
 * itself; that is left to the callback.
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

/**
 * 功能描述：已选号码列表适配器
 * 
 */
@SuppressWarnings("unused")
public class MessageSendAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater layoutInflater;
	private List<String> list;
	private OnClickDeleteInterface delete;

	public MessageSendAdapter(Context context, List<String> list,
			OnClickDeleteInterface delete) {
		this.context = context;
		this.list = list;
		this.delete = delete;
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
		Holder holder = new Holder();
		// A new row is inflated on every call; convertView is not reused.
		convertView = layoutInflater.inflate(R.layout.message_send_list_item,
				null);
		holder.textView = (TextView) convertView
				.findViewById(R.id.ecp_apply_meeting_list_item_txt);
		holder.imageView = (ImageView) convertView
				.findViewById(R.id.ecp_apply_meeting_list_item_img);

		holder.textView.setText(list.get(pos));
		holder.imageView.setTag(pos);
		holder.view = convertView;

		convertView.setTag(holder);
		// pos is captured when the row is built, so delete.delete receives the index the row had
		// at that time.
		holder.imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final AlertDialog dialog = new AlertDialog(context);
				dialog.setTitle("提示").setIcon(R.drawable.common_tips)
						.setMsg("您确认要删除该号码吗?")
						.setLeftBtnText("确定").setRightBtnText("取消").setLeftBtnListener(
								new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										// The callback runs first, and the dialog is dismissed
										// after it returns.
										delete.delete(pos);
										dialog.dismiss();
									}
								}).setRightBtnListener(
								new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										dialog.dismiss();
									}
								});
			}
		});
		return holder.view;
	}

	public class Holder {
		private TextView textView;
		private ImageView imageView;
		private View view;
	}

}
