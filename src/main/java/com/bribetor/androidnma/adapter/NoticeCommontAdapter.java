/*
 * Shows notice comments from maps keyed by COMMON_USER, COMMON_TIME and COMMON_CONTENT, rendering
 * the content as HTML with clickable links. Relative "../../" paths in the content are rewritten
 * against Cache.OA_URL. Each image in the HTML is fetched through the imageGetter field, which
 * shows a progress dialog, downloads on a separate thread and waits for the result before
 * returning. Rows are reused through a Holder kept as the view's tag.
 */
package com.bribetor.androidnma.adapter;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bribetor.androidnma.activity.R;
import com.bribetor.components.CustomProgressDialog;
import com.bribetor.util.Cache;

import java.io.InputStream;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

/**
 * 公告评论列表的适配器
 *
 */
public class NoticeCommontAdapter extends BaseAdapter {

	private Context mContext;
	private List<Map<String, String>> mList;

	private LayoutInflater inflater;
	private Dialog progressDialog;

	public NoticeCommontAdapter(Context context, List<Map<String, String>> list) {
		this.mContext = context;
		this.mList = list;
		inflater = LayoutInflater.from(context);
	} 

	@Override
	public int getCount() {
		return mList.size(); 
	}

	@Override
	public Map<String, String> getItem(int position) {
		return mList.get(position); 
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Map<String, String> info = mList.get(position);
		Holder holder = null;
		try {
			if (convertView == null) {
				holder = new Holder();
				convertView = inflater.inflate(R.layout.nitice_commont_list_item, null);
				holder.nameTextView = (TextView) convertView.findViewById(R.id.nitice_commont_list_item_name);
				holder.timeTextView = (TextView) convertView.findViewById(R.id.nitice_commont_list_item_time);
				holder.contentTextView = (TextView) convertView.findViewById(R.id.nitice_commont_list_item_content);
				// The movement method is set only when the row is created, and reused rows keep
				// it, so links stay clickable after recycling.
				holder.contentTextView.setMovementMethod(LinkMovementMethod.getInstance());
				holder.view = convertView;
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			holder.nameTextView.setText(info.get("COMMON_USER"));
			holder.timeTextView.setText(info.get("COMMON_TIME"));
			// 将相对路径替换为OA地址
			String content = info.get("COMMON_CONTENT").replaceAll("\\.\\./\\.\\./", Cache.OA_URL + "/");
			// fromHtml calls imageGetter.getDrawable once for each img tag while parsing, so this
			// line returns only after every image download has ended.
			holder.contentTextView.setText(Html.fromHtml(content, imageGetter, null));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return holder.view;
	}
	
	@SuppressWarnings("deprecation")
	final Html.ImageGetter imageGetter = new Html.ImageGetter() {

		@Override
		public Drawable getDrawable(String source) {
			Drawable drawable = null;
			try {
				// The dialog is stored in the shared field and dismissed in finally, so the dialog
				// for each image closes whether its fetch succeeds or fails.
				progressDialog = CustomProgressDialog.show(mContext, "", "正在加载图片，请稍候...", false);
				// The image is fetched on a worker thread, as network is not allowed on the UI thread,
				// and waited for here.
				FutureTask<Drawable> fetch = new FutureTask<Drawable>(new Callable<Drawable>() {
					@Override
					public Drawable call() throws Exception {
						// A source that is not an absolute URL makes the URL constructor throw;
						// that is caught below and the image gets a null drawable.
						InputStream in = new URL(source).openStream();
						try {
							return Drawable.createFromStream(in, ""); // 获取网路图片
						} finally {
							in.close();
						}
					}
				});
				new Thread(fetch).start();
				// get() blocks the calling thread until the worker finishes, and any failure
				// during the download surfaces here as an exception.
				drawable = fetch.get();
				// Bounds are twice the intrinsic size, so a 40x30 image is laid out at 80x60. A
				// null result from createFromStream throws here and is caught.
				drawable.setBounds(0, 0, drawable.getIntrinsicWidth() * 2, drawable.getIntrinsicHeight() * 2); // 设置图片的宽高
			} catch (Exception e) {
				// After any failure, the getter returns null to fromHtml for that image.
				e.printStackTrace();
			} finally {
				if(progressDialog!=null){
					progressDialog.dismiss();
				}
			}
			return drawable;
		}
	};

	public class Holder {
		private TextView nameTextView;
		private TextView timeTextView;
		private TextView contentTextView;
		private View view;
	}

}
