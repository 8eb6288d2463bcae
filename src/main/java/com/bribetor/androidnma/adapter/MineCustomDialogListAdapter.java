/*
 * Shows a list of plain strings for a custom dialog, one text row per item. Every row has a
 * divider line under it except the last.
 */
package com.bribetor.androidnma.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bribetor.androidnma.activity.R;

import java.util.ArrayList;

/**
 * 功能描述：自定义对话框的列表
 */
@SuppressWarnings("unused")
public class MineCustomDialogListAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<String> mListInfos;
    private LayoutInflater mInflater;

    public MineCustomDialogListAdapter(Context mContext,
            ArrayList<String> mListInfos) {
        this.mContext = mContext;
        this.mListInfos = mListInfos;
        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return mListInfos.size();
    }

    @Override
    public String getItem(int position) {
        return mListInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        String cItem = mListInfos.get(position);
        // A new row is inflated on every call; convertView is not reused.
        convertView = mInflater.inflate(R.layout.mine_custom_dialog_list_item,
                null);
        TextView tv = (TextView) convertView.findViewById(R.id.mine_custom_dialog_tv);
        View lineView = convertView.findViewById(R.id.mine_custom_dialog_line);
        tv.setText(cItem);
        // Hides the divider only on the last row, e.g. position 2 when there are 3 items. With a
        // single item, that one row has no divider.
        if (position == mListInfos.size() - 1) {
        	lineView.setVisibility(View.GONE);
        }
        return convertView;
    }

}
