/*
 * Shows approval rows as title, sender, date and template name, and opens the tapped row. open
 * sends rows whose DOC_EXT is frm to the handling screen when the list holds pending items, or to
 * the view screen otherwise; other rows only get an alert toast. docKind and template name fall
 * back to the row's own values when the adapter was built with null.
 */
package com.bribetor.androidnma.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bribetor.androidnma.activity.BaseActivity;
import com.bribetor.androidnma.activity.R;
import com.bribetor.androidnma.activity.collaborate.CollborateDealActivity;
import com.bribetor.androidnma.activity.collaborate.CollborateViewActivity;
import com.bribetor.util.Constants;

import java.util.List;
import java.util.Map;

/**
 * 审批列表（DOC_LIST 行：DOC_TITLE、DOC_SENDER、DOC_DATE），点击行打开审批：
 * 待办进入办理（请求码1，办理成功后列表刷新），已发、办结进入查看。
 */
public class ColListAdapter extends BaseAdapter {

	private BaseActivity mContext;
	private List<Map<String, String>> mList;
	private String mDocKind;
	private String mDocType;
	private String mTemTypeName;
	private LayoutInflater mInflater;

	public ColListAdapter(BaseActivity context, List<Map<String, String>> list,
			String docKind, String docType, String temTypeName) {
		this.mContext = context;
		this.mList = list;
		this.mDocKind = docKind;
		this.mDocType = docType;
		this.mTemTypeName = temTypeName;
		this.mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.app_list_item_simple_icon, null);
		}
		final Map<String, String> item = mList.get(position);
		((TextView) convertView.findViewById(R.id.tvTitle)).setText(item.get("DOC_TITLE"));
		((TextView) convertView.findViewById(R.id.tvUserName)).setText(item.get("DOC_SENDER"));
		((TextView) convertView.findViewById(R.id.tvTime)).setText(item.get("DOC_DATE"));
		((TextView) convertView.findViewById(R.id.tvdept)).setText(item.get("TEM_TYPE_NAME"));
		// The click listener is set on every call so a recycled row opens the item now shown in
		// it, not the one it held before.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				open(item);
			}
		});
		return convertView;
	}

	// 只有移动端表单格式（DOC_EXT 为 frm）的审批可以打开
	private void open(Map<String, String> item) {
		// Pending means mDocType equals DOC_TYPE_PADDING; this one flag picks both the toast
		// wording and the target screen.
		boolean padding = Constants.DOC_TYPE_PADDING.equals(mDocType);
		// Any other DOC_EXT, including a missing one, stops here: the check is written as
		// "frm".equals so a null value is simply not equal.
		if (!"frm".equals(item.get("DOC_EXT"))) {
			mContext.showToast(mContext, padding ? "该审批不是表单格式,请从PC端办理"
					: "该审批不是表单格式,请从PC端查看", Constants.TOAST_TYPE.ALERT, 0);
			return;
		}
		Intent intent = new Intent();
		intent.putExtra("taskId", item.get("TASK_ID"));
		intent.putExtra("docId", item.get("DOC_ID"));
		// 全部审批列表没有模板类型，取行中的模板类型和名称
		intent.putExtra("docKind", mDocKind != null ? mDocKind : item.get("DOCUMENT_TEM_TYPE"));
		intent.putExtra("docType", mDocType);
		intent.putExtra("docTitle", item.get("DOC_TITLE"));
		intent.putExtra("TEM_TYPE_NAME", mTemTypeName != null ? mTemTypeName : item.get("TEM_TYPE_NAME"));
		// Only the handling screen is started for a result; the view screen is started plainly, so
		// nothing comes back for sent or finished items.
		if (padding) {
			intent.setClass(mContext, CollborateDealActivity.class);
			mContext.startActivityForResult(intent, 1);
		} else {
			intent.setClass(mContext, CollborateViewActivity.class);
			mContext.startActivity(intent);
		}
	}
}
