/*
 * Fills notice rows from maps keyed by BULLETIN_TITLE, BULLETIN_SENDER, SEND_TIME, BULLETIN_STATE,
 * SUMMARY and COVER_URL, reusing row views through a Holder stored as the view's tag. The title
 * colour depends on the BULLETIN_STATE value. When a cover URL exists, the shared ImageLoader
 * loads it into the row's ImageView through a ViewAware subclass. That subclass passes bitmaps at
 * least as tall as they are wide through ImageHelper.cutBitmap, using a width limit computed once
 * in the constructor.
 */
package com.bribetor.androidnma.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bribetor.androidnma.activity.R;
import com.bribetor.util.AndroidHelper;
import com.bribetor.util.AsyncImageLoader;
import com.bribetor.util.ImageHelper;
import com.bribetor.util.StringHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.imageaware.ViewAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;
import java.util.Map;

/**
 * mine页消息适配类
 *
 */
public class NoticeAdapter extends BaseAdapter{

	private Context mContext;	
	private List<Map<String, String>> mData;
	private LayoutInflater mInflater;
	
	private Bitmap mBitmap = null;
	/**
	 * getInstance returns the library's single loader, so this adapter shares that loader with any
	 * other code using ImageLoader.
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	
	private int picMaxWidth;
	DisplayImageOptions options;
	
	public NoticeAdapter(Context context,List<Map<String, String>> data) {
		mContext = context;
		mData = data;
		mInflater = LayoutInflater.from(context);
		//设置图片展示的宽度，为屏幕的80%
		picMaxWidth = (int)((AndroidHelper.getEqumentWidth((Activity)mContext))*0.8);
		
		// Built once here and passed to every displayImage call, so all rows share the same
		// placeholder and caching rules.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.mine_news_pic_default)          // 设置图片下载期间显示的图片
				.showImageForEmptyUri(R.drawable.mine_news_pic_default)  // 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.mine_news_pic_default)       // 设置图片加载或解码过程中发生错误显示的图片
				.cacheInMemory(true)                        // 设置下载的图片是否缓存在内存中
				.cacheOnDisc(true)                          // 设置下载的图片是否缓存在SD卡中
				.build();
	}
	
	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		Holder holder = null;
		Map<String, String> info = mData.get(position);		
		// A row is inflated only when no recycled view is offered; otherwise the Holder from its
		// tag is reused. Every field below is therefore set on both paths, so a recycled row never
		// keeps an earlier notice's data.
		if(convertView == null){
			holder = new Holder();
			convertView = mInflater.inflate(R.layout.notice_list_item, null);
			holder.titleView = (TextView)convertView.findViewById(R.id.notice_item_title_tv);
			holder.peopleView = (TextView)convertView.findViewById(R.id.notice_item_inf_tv);
			holder.timeView = (TextView)convertView.findViewById(R.id.notice_item_time_tv);
			holder.noticeImage = (ImageView)convertView.findViewById(R.id.notice_item_iv);
			holder.mSummaryTV = (TextView)convertView.findViewById(R.id.notice_item_sum);
			holder.view = convertView;
			convertView.setTag(holder);
		}else{
			holder = (Holder)convertView.getTag();
		}
		holder.titleView.setText(mData.get(position).get("BULLETIN_TITLE"));
		holder.peopleView.setText(mData.get(position).get("BULLETIN_SENDER"));
		holder.timeView.setText(mData.get(position).get("SEND_TIME"));
		// The read state is stored as the title view's tag and compared just below. A missing
		// BULLETIN_STATE leaves a null tag, which makes that equals throw.
		holder.titleView.setTag(mData.get(position).get("BULLETIN_STATE"));
		// A non-empty summary is shown and an empty one hidden; both branches set visibility
		// because rows are recycled. A missing SUMMARY key throws at equals.
		if(!mData.get(position).get("SUMMARY").equals("")){
			holder.mSummaryTV.setVisibility(View.VISIBLE);
			holder.mSummaryTV.setText(mData.get(position).get("SUMMARY"));
		}else{
			holder.mSummaryTV.setVisibility(View.GONE);
		}

		// Only the exact text "已读" selects the main_office_item_time colour; every other state
		// value, unknown ones included, gets main_office_item_title.
		if(holder.titleView.getTag().equals("已读")){
			holder.titleView.setTextColor(mContext.getResources().getColor(R.color.main_office_item_time));
		}else{
			holder.titleView.setTextColor(mContext.getResources().getColor(R.color.main_office_item_title));
		}
		String coverUrl = mData.get(position).get("COVER_URL");
		
		// Only a null COVER_URL hides the image. An empty string still goes to the loader, where
		// the options supply the default picture for an empty URI.
		if(coverUrl != null){
			holder.noticeImage.setVisibility(View.VISIBLE);
			holder.noticeImage.setTag(coverUrl);
			imageLoader.displayImage(coverUrl, new ViewAware(holder.noticeImage){
				@Override
				protected void setImageBitmapInto(Bitmap loadedBitmap, View view) {
					// A bitmap at least as tall as it is wide, such as 600x800 or 500x500, goes
					// through cutBitmap with origin 0,0 and picMaxWidth before being set. A wider
					// one, such as 800x600, is set unchanged.
					if(loadedBitmap.getHeight() >=loadedBitmap.getWidth()){
						loadedBitmap = ImageHelper.cutBitmap(loadedBitmap, 0, 0, picMaxWidth);				
					}
					((ImageView)view).setImageBitmap(loadedBitmap);	
				}
				// Drawables from the loader (stub and fail pictures) are set into the view; the stub
				// picture is also applied as the background when loading starts.
				@Override
				protected void setImageDrawableInto(Drawable arg0, View arg1) {
					((ImageView)arg1).setImageDrawable(arg0);
				}},
				options, new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri, View view) {
						view.setBackgroundResource(R.drawable.mine_news_pic_default);	
					}
					// Completion, cancel and failure need no action here: the ViewAware overrides
					// already put the loaded bitmap into the view, and the options supply the fail
					// picture.
					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
					}
					@Override
					public void onLoadingCancelled(String imageUri, View view) {
					}
					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
					}
				}, null);
		}else{
			holder.noticeImage.setVisibility(View.GONE);
		}
		return convertView;
	}
	
	/*
	 * 根据新闻图片地址初始化新闻图片
	 */
	@SuppressWarnings("unused")
	private void initNewsPic(String url,ImageView imageView){
		if(StringHelper.isNotBlank(url) && imageView != null){
			imageView.setTag(url);
			AsyncImageLoader imageLoader = new AsyncImageLoader();
			imageLoader.loadDrawableLocaleFile(url, imageView, false, new AsyncImageLoader.ImageCallback() {
				
				@Override
				public void imageLoaded(Drawable imageDrawable, View view,
						String imageUrl) {
					if(imageDrawable == null || view == null || !view.getTag().equals(imageUrl)){
						Bitmap bitmap = ((BitmapDrawable)mContext.getResources().getDrawable(R.drawable.mine_news_pic_default)).getBitmap();
						((ImageView)view).setImageBitmap(bitmap);
					}else{
						Bitmap bitmap = ((BitmapDrawable)imageDrawable).getBitmap();
						((ImageView)view).setImageBitmap(bitmap);
					}
				}
			},6);
		}
	}

	public class Holder{
		private TextView titleView;
		private TextView peopleView;
		private TextView timeView;
		private TextView mSummaryTV;
		private ImageView noticeImage;
		private View view;
		

	}
		
}
