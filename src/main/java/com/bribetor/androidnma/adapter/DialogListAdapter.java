/*
 * Lists saved idea entries in a dialog; each entry is a map with "DOC_IDEAL_ID" and
 * "DOC_IDEAL_NAME", and both keys must be present, because toString on a missing value throws.
 * Tapping an entry's text copies its name into the given EditText and asks the
 * DialogListItemClickListener to close the dialog. Tapping the delete icon removes the row from
 * the shown list at once, then calls CollborateClient.removeOption on a new background thread.
 */
package com.bribetor.androidnma.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bribetor.androidnma.activity.R;
import com.bribetor.androidnma.activity.doc.DialogListItemClickListener;
import com.bribetor.androidnma.client.CollborateClient;
import com.bribetor.util.StringHelper;

import im.yixin.sdk.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DialogListAdapter extends BaseAdapter{
	private Context mContext;
	private LayoutInflater inflater;
	private List<Map<String,String>> list;
	private EditText currentEdit ;
	private DialogListItemClickListener dialogListener;
	
	public DialogListAdapter(Context context, List<Map<String,String>> list2,DialogListItemClickListener transDocListener2,EditText edtText){
		this.mContext = context;
		inflater = LayoutInflater.from(mContext);
		this.list = list2;
		this.currentEdit = edtText;
		this.dialogListener = transDocListener2;
	}

	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	public void remove(int position) {
		list.remove(position);
	}
	
	/**
	 * 刷新listview
	 * */
	public void refreashDateSourse(List<Map<String,String>> list1){
		// Replaces the list reference rather than changing the old list, then redraws.
		this.list = list1;
		this.notifyDataSetChanged();
	}
	/**
	 * Notifies first and then returns the live list, so changes the caller makes afterwards need
	 * another refresh.
	 */
	public List<Map<String,String>> getList(){
		this.notifyDataSetChanged();
		return list;
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		/** 获取当前item的意见id */
		String currentIdeaId = list.get(position).get("DOC_IDEAL_ID").toString();
		list.get(position).get("DOC_IDEAL_NAME").toString();
		// A fresh row is inflated on every call and convertView is never reused, so each set of
		// listeners is tied to exactly one position.
		convertView = inflater.inflate(R.layout.app_collaborate_contextmunu_item, null);
			/** convertView实例化出来之后在viewGroup中找到对应的holder的id */
		final ViewHolder holder = new ViewHolder();
		holder.itemValue = (TextView)convertView.findViewById(R.id.item_text);
		holder.deleteItem = (ImageView)convertView.findViewById(R.id.item_delete);
		holder.itemValue.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				changeEditTextValue(position);				
			}
		});
		holder.deleteItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//先删除本地显示的列表，然后再删除服务器数据
				try{
					final String optionId =  list.get(position).get("DOC_IDEAL_ID").toString();
					// A new list holds every row except this one, so the list object that was
					// passed in is not changed.
					List<Map<String,String>> newList = new ArrayList<Map<String,String>>();
					if(StringHelper.isNotBlank(optionId)){
						for(int i=0;i<list.size();i++){
							if(i!=position){
								newList.add(list.get(i));
							}
						}
						refreashDateSourse(newList);
						// The server removal runs off the UI thread; a failure is only printed,
						// and the row stays gone locally.
						Thread vThread = new Thread(){
							public void run() {
								CollborateClient client = new CollborateClient();
								try{
									client.removeOption(optionId);
								} catch (Exception e) {
									e.printStackTrace();
								} 
							};
						};
						vThread.start();
					}
				}catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		holder.itemValue.setText(list.get(position).get("DOC_IDEAL_NAME").toString());
		// The delete icon appears only for a non-blank id other than "0"; for example, an entry
		// with id "0" cannot be deleted.
		if(StringUtil.isNotBlank(currentIdeaId)&&!currentIdeaId.equals("0")){
			holder.deleteItem.setVisibility(View.VISIBLE);
		}else{
			holder.deleteItem.setVisibility(View.GONE);
		}
		return convertView;
	}
	
	/**
	 * 改变输入框里面的值
	 * @param position
	 */
	public void changeEditTextValue(int position){
		// A blank name leaves the EditText unchanged, but the dialog is still asked to close.
		String content = list.get(position).get("DOC_IDEAL_NAME").toString();
		if(StringUtil.isNotBlank(content)){
			currentEdit.setText(content);
		}
		//然后再关闭列表
		dialogListener.ChangeDialogState();
	}
	
	private class ViewHolder{
		TextView itemValue;
		ImageView deleteItem;
	}
	
}
