/*
 * Builds one row per PopMenu entry for a pop-up list, and the pos string chosen at construction
 * decides each row's look. Rows can show the entry's icon beside its name, or show only centered
 * text. PopMenuWindow creates this adapter with the same pos it uses to pick the window
 * background.
 */
package com.bribetor.components.popmenu;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bribetor.androidnma.activity.R;

import java.util.ArrayList;
import java.util.List;

public class PopMenuAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<PopMenu> list = new ArrayList<PopMenu>();
	private String pos;

	/**
	 * pos must be non-null because getView calls equals on it. Matching is case-sensitive, so
	 * "topleft" and "topRight" must be spelled exactly.
	 */
	public PopMenuAdapter(Context context, List<PopMenu> list, String pos) {
		this.list = list;
		mInflater = LayoutInflater.from(context);
		this.pos = pos;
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
		// The id is simply the row index. Item clicks read the entry through getItemAtPosition,
		// not through this id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PopMenu popMenu = list.get(position);
		// A new row is inflated on every call, so convertView plays no part in the result.
		View view = mInflater.inflate(R.layout.pop_menu_list_item, null);
		TextView title = (TextView) view.findViewById(R.id.pop_menu_title_tv);
		ImageView img = (ImageView) view.findViewById(R.id.pop_menu_icon_iv);
		title.setText(popMenu.getName());
		// "right" and "topleft" show the entry icon. "center" and "bottom" hide it and center 15sp
		// text. "topRight" does the same and also makes the text white. Any other value keeps the
		// layout's defaults.
		if (pos.equals("right")) {
			img.setImageResource(popMenu.getIcon());
		} else if (pos.equals("center")
				|| pos.equals("bottom")) {
			img.setVisibility(View.GONE);
			title.setTextSize(15);
			title.setGravity(Gravity.CENTER);
		} else if (pos.equals("topRight")) {
			img.setVisibility(View.GONE);
			title.setTextColor(title.getResources().getColor(R.color.white));
			title.setTextSize(15);
			title.setGravity(Gravity.CENTER);
		} else if (pos.equals("topleft")) {
            img.setImageResource(popMenu.getIcon());
            img.setVisibility(View.VISIBLE);
        }
		return view;
	}

}
