/*
 * Lists saved login entries by their "user_name" value, each with a delete button. Tapping the
 * name calls checkLoginInfo with the row position, and tapping the button calls delLoginInfo with
 * it. Row views are reused through ViewHolder, and the actions are left to the LoginInfoInterface
 * passed in.
 */
package com.bribetor.androidnma.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.bribetor.androidnma.activity.LoginInfoInterface;
import com.bribetor.androidnma.activity.R;

import java.util.List;
import java.util.Map;

public class LoginInfoAdapter extends BaseAdapter{

	
	private List<Map<String,String>> mList;
	private Context mContext; 
	private LayoutInflater inflater;
	/**
	 * Receives the pick and delete actions; the adapter itself never changes mList.
	 */
	private LoginInfoInterface mLoginInfoInterface;
	
	public LoginInfoAdapter(Context context, List<Map<String,String>> mList, LoginInfoInterface mInterface){
		this.mContext = context; 
		this.mList = mList; 
		this.mLoginInfoInterface = mInterface;
		this.inflater = LayoutInflater.from(mContext);
	}
	@Override
	public Map<String, String> getItem(int pos) { 
		return mList.get(pos);
	}
	@Override
	public int getCount() { 
		return mList.size();
	}
	
	@Override
	public long getItemId(int position) { 
		return position;
	}
	class ViewHolder {
		private TextView tv;
		private ImageButton btn;
		private View view;
	}


	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {  
		// Each entry must hold a non-null "user_name", because its toString is called below.
		final Map<String, String> item = mList.get(position);
		ViewHolder holder = null;  
        // A holder is built once per row view and read back from the tag when the view is reused.
        if(convertView == null){  
              holder = new ViewHolder();      
              //convertView为null的时候初始化convertView。  
              convertView = inflater.inflate(R.layout.login_list_item, null);  
              holder.tv  = (TextView)convertView.findViewById(R.id.login_list_item_txt);  
              holder.btn = (ImageButton)convertView.findViewById(R.id.login_list_item_del);  
              holder.view = convertView;
              convertView.setTag(holder);  
        }else{  
              holder = (ViewHolder)convertView.getTag();  
        }  
        holder.tv.setText(item.get("user_name").toString());  
        // Both listeners are replaced on each bind, so a reused row reports its current position
        // and not the one it was created for.
        holder.tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mLoginInfoInterface.checkLoginInfo(position);
			}
		});  
        holder.btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mLoginInfoInterface.delLoginInfo(position);
			}
		});    
        // holder.view is the row view, the same object as convertView in both branches.
        return holder.view;
	}
	
}
