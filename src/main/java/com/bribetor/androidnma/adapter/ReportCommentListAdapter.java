/*
 * Shows a list of report comments, each a map holding a user, a time and HTML content, in rows of
 * report_comment_list_item. getView reuses each row's Holder through the view tag. It first
 * rewrites relative image paths that start with ../../ against Cache.OA_URL, then parses the
 * content with Html.fromHtml. fromHtml calls imageGetter for each image, and imageGetter downloads
 * it on a worker thread while the calling thread waits and progressDialog is shown.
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
import com.bribetor.util.StringHelper;

import java.io.InputStream;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

/**
 * 汇报意见列表适配器
 */
public class ReportCommentListAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * Kept as the caller passed it, so getCount and getView read its current contents.
	 */
	private List<Map<String, String>> mList;
	private LayoutInflater inflater;
	/**
	 * Shared by all imageGetter calls: each call replaces it with a new dialog and dismisses that
	 * dialog in its finally block.
	 */
	private Dialog progressDialog; // 下载图片进度条

	public ReportCommentListAdapter(Context context, List<Map<String, String>> list) {
		this.mList = list;
		this.mContext = context;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		Map<String, String> map = mList.get(position);
		Holder holder = null;
		try {
			// A new row builds its Holder once and stores it as the tag, and a recycled row gets
			// it back from the tag, so the findViewById lookups run once per row view.
			if (convertView == null) {
				holder = new Holder();
				convertView = inflater.inflate(R.layout.report_comment_list_item, null);
				holder.nameTextView = (TextView) convertView.findViewById(R.id.report_comment_list_item_name);
				holder.timeTextView = (TextView) convertView.findViewById(R.id.report_comment_list_item_time);
				holder.contentTextView = (TextView) convertView.findViewById(R.id.report_comment_list_item_content);
				// Lets the links in the parsed HTML content respond to taps.
				holder.contentTextView.setMovementMethod(LinkMovementMethod.getInstance());
				holder.view = convertView;
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			holder.nameTextView.setText(map.get("COMMON_USER"));
			holder.timeTextView.setText(map.get("COMMON_TIME"));
			String content = map.get("COMMON_CONTENT");
			// 处理图片 替换挂图地址
			if (StringHelper.isNotBlank(content)) {
				String regStr = "\\.\\./\\.\\./"; // ../../
				content = content.replaceAll(regStr, Cache.OA_URL + "/");
			}
			// fromHtml calls imageGetter for each img tag while it parses, so this call waits for
			// the image downloads.
			holder.contentTextView.setText(Html.fromHtml(content == null ? "" : content, imageGetter, null));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return holder.view;
	}

	public class Holder {
		private TextView nameTextView;
		private TextView timeTextView;
		private TextView contentTextView;
		private View view;
	}

	/**
	 * Html.fromHtml calls this once per img source and places the returned drawable, or null, in
	 * the text.
	 */
	final Html.ImageGetter imageGetter = new Html.ImageGetter() {
		@Override
		public Drawable getDrawable(String source) {
			Drawable drawable = null;
			try {
				progressDialog = CustomProgressDialog.show(mContext, "", "\u6b63\u5728\u52a0\u8f7d\u56fe\u7247\uff0c\u8bf7\u7a0d\u5019...", false);
				// The image is fetched on a worker thread, as network is not allowed on the UI thread,
				// and waited for here.
				FutureTask<Drawable> fetch = new FutureTask<Drawable>(new Callable<Drawable>() {
					@Override
					public Drawable call() throws Exception {
						InputStream in = new URL(source).openStream();
						try {
							// The stream is closed in finally whether decoding succeeds or throws.
							return Drawable.createFromStream(in, "");
						} finally {
							in.close();
						}
					}
				});
				new Thread(fetch).start();
				// get blocks until the worker finishes and rethrows a download failure wrapped in
				// ExecutionException, which the catch below logs, leaving drawable null.
				drawable = fetch.get();
				// Bounds are twice the intrinsic size, so a 40 by 30 image is drawn as 80 by 60;
				// if createFromStream returned null this line throws, the catch logs it, and null
				// is returned.
				drawable.setBounds(0, 0, drawable.getIntrinsicWidth() * 2,
						drawable.getIntrinsicHeight() * 2);

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
			}
			return drawable;
		}
	};
}
