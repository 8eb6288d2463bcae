/*
 * Adapter that shows CollborateModule entries as tiles, each with a name, an icon and a
 * message-count tip. The icon is found by looking up the module's icon string as a drawable field
 * name, then decoded and stretched to the size given to the constructor. The tip count comes from
 * the shared Cache.COL_MAP, keyed by module id. Each tile carries its module as its tag, and a
 * click posts a Runnable to the adapter's Handler that opens CollborateListActivity with the
 * module's id and name.
 */
package com.bribetor.androidnma.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bribetor.androidnma.activity.R;
import com.bribetor.androidnma.activity.collaborate.CollborateListActivity;
import com.bribetor.androidnma.domain.CollborateModule;
import com.bribetor.util.Cache;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

public class CollborateAdapter  extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<CollborateModule> itemList ;
	private Context mContext;
	private int newWidth;
	private int newHeight;
	/**
	 * This holds the map object Cache.COL_MAP pointed to at construction, so later changes to that
	 * map show up, but a later reassignment of Cache.COL_MAP does not.
	 */
	private Map collborate=Cache.COL_MAP;//在UI显示时，用于查询已有消息数量
	
	/**
	 * Height is passed before width here.
	 */
	public CollborateAdapter(Context context,List<CollborateModule> list,int newHeight,int newWidth){
		this.mInflater=LayoutInflater.from(context);
		this.itemList=list;
		this.mContext=context;
		this.newHeight=newHeight;
		this.newWidth=newWidth;
	}
	@Override
	public int getCount() {
		return itemList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the module.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int index, View view, ViewGroup parent) {
		view=mInflater.inflate(R.layout.app_col_layout_model_item, null);
		
		
		CollborateModule module=itemList.get(index);
		int id = this.getResourceId(module.icon);
		String name=module.icon;
		String code=module.id;
		// The holder is filled on each call and not stored; the view's tag holds the module
		// instead.
		ViewHolder holder = new ViewHolder();
		holder.ItemImage = (ImageView)view.findViewById(R.id.iv_icon);
		holder.ItemText = (TextView)view.findViewById(R.id.tv_name);
		holder.ItemTip=(TextView)view.findViewById(R.id.tv_tip);
		holder.ItemText.setText(module.name);
		this.dealTip(code, holder.ItemTip);
		this.dealImage(holder.ItemImage, id, newWidth, newHeight);
		view.setTag(module);
		view.setOnClickListener(onClickListener);
		return view;
	}
	class  ViewHolder	{ 
		ImageView ItemImage;
		TextView ItemText;
		TextView ItemTip;
	}
	
	/**
	 * Uses reflection on R.drawable; any failure, such as a missing field or a null name, falls
	 * back to the default icon.
	 */
	private int getResourceId(String name){		
		int id=R.drawable.app_col_main_app_icon;
		try {
			id=R.drawable.class.getField(name).getInt(null); 		
		} catch (Exception e) {
		}
		
		return id;
	}
	private void dealImage(ImageView imageView,int id,int newWidth,int newHeight){
		// The stream is closed in the finally block once decoding ends, before the bitmap is
		// scaled.
		InputStream in = mContext.getResources().openRawResource(id);
		Bitmap bitmap;
		try {
			bitmap = BitmapFactory.decodeStream(in);
		} finally {
			try {
				in.close();
			} catch (IOException e) {
			}
		}
		int height = bitmap.getHeight();
		int width = bitmap.getWidth();

		Matrix matrix = new Matrix();
		// Width and height are scaled on their own, so the aspect ratio may change: a 100x50 icon
		// with a target of 200x200 gets factors 2.0 and 4.0 and comes out 200x200.
		matrix.postScale(newWidth/((float)width), newHeight/((float)height));
		bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
		imageView.setImageBitmap(bitmap);
	}
	private View.OnClickListener onClickListener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The Runnable runs on the looper of the thread that built the adapter, after this
			// click callback has returned.
			handler.post(new Runnable() {
				@Override
				public void run() {
					CollborateModule module=(CollborateModule)v.getTag();
					Intent intent=new Intent();
					intent.putExtra("DOCUMENT_TEM_TYPE", module.id);
					intent.putExtra("TEM_TYPE_NAME", module.name);
					intent.setClass(mContext, CollborateListActivity.class);
					mContext.startActivity(intent);
				}
			});
		}
	};
	protected Handler handler=new Handler(); 
	
	/**
	 * 显示模块的消息数量提示，数量为0时隐藏
	 * **/
	private void dealTip(String code,TextView view){
		// The stored value is parsed from its toString form; for example, "3" shows "3", while a
		// missing code leaves the count at 0.
		int count=0;
		if(collborate!=null&&collborate.get(code)!=null)
			count=Integer.parseInt(collborate.get(code).toString());
		if(count>0){
			view.setText(String.valueOf(count));
			view.setVisibility(View.VISIBLE);
		}else
			view.setVisibility(View.GONE);
	}
	
}
