/*
 * Shows plan comments, each a map of COM_NAME, COM_TIME and HTML COM_CONTENT, in rows of
 * workplan_comment_list_item. getView reuses row views through a Holder kept in the view tag. It
 * rewrites ../../ image paths against Cache.OA_URL and parses the content with Html.fromHtml.
 * fromHtml's imageGetter downloads each image on a worker thread and blocks until it arrives while
 * progressDialog is shown. When binding fails, an existing row has its content cleared, and the
 * error is rethrown only if there is no row view to return.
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
 * 计划意见列表适配器
 */
public class WorkplanCommentListAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * Kept as the caller passed it, so getCount and getView read its current contents.
	 */
	private List<Map<String, String>> mList;
	private LayoutInflater inflater;
	/**
	 * Shared by all imageGetter calls: each call replaces it with a new dialog and dismisses that
	 * dialog in finally.
	 */
	private Dialog progressDialog; // 下载图片进度条

	public WorkplanCommentListAdapter(Context context, List<Map<String, String>> list) {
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
			// A new row stores its Holder as the tag, and a recycled row reads it back, so the
			// lookups run once per row view.
			if (convertView == null) {
				holder = new Holder();
				convertView = inflater.inflate(R.layout.workplan_comment_list_item, null);
				holder.nameTextView = (TextView) convertView.findViewById(R.id.workplan_comment_list_item_name);
				holder.timeTextView = (TextView) convertView.findViewById(R.id.workplan_comment_list_item_time);
				holder.contentTextView = (TextView) convertView.findViewById(R.id.workplan_comment_list_item_content);
				// Lets the links in the parsed HTML content respond to taps.
				holder.contentTextView.setMovementMethod(LinkMovementMethod.getInstance());
				holder.view = convertView;
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			holder.nameTextView.setText(map.get("COM_NAME"));
			holder.timeTextView.setText(map.get("COM_TIME"));
			String content = map.get("COM_CONTENT");
			// 处理图片 替换挂图地址
			if (StringHelper.isNotBlank(content)) {
				String regStr = "\\.\\./\\.\\./"; // ../../
				content = content.replaceAll(regStr, Cache.OA_URL + "/");
			}
			// Each img tag in the content triggers imageGetter during parsing, so fromHtml waits for
			// the downloads.
			holder.contentTextView.setText(Html.fromHtml(content, imageGetter, null));
		} catch (Exception e) {
			e.printStackTrace();
			// With no row view to return, the error is rethrown unchecked instead of returning
			// null.
			if (holder == null || holder.view == null) {
				throw new RuntimeException(e);
			}
			// Clearing the content keeps a recycled row from showing the previous item's text
			// after a failure.
			holder.contentTextView.setText("");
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
				// ExecutionException, which the catch logs, leaving drawable null.
				drawable = fetch.get();
				// Bounds are twice the intrinsic size, so a 40 by 30 image is drawn as 80 by 60;
				// if decoding yielded null this line throws, the catch logs it, and null is
				// returned.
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
