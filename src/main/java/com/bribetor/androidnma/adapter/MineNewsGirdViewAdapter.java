/*
 * Feeds a grid of news pictures whose URLs come from the "NEWS_PIC_URL" key of each map. Each cell
 * is sized from the screen width according to how many pictures there are, then loaded through
 * ImageLoader. Tapping a cell starts MineNewsPicViewActivity with all the URLs and the tapped
 * position. The Context must be an Activity, because the width lookup casts it.
 */
package com.bribetor.androidnma.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bribetor.androidnma.activity.R;
import com.bribetor.androidnma.activity.mine.MineNewsPicViewActivity;
import com.bribetor.util.AndroidHelper;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Description: 新闻图片网格适配器
 */
public class MineNewsGirdViewAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater mInflater;
    List<HashMap<String, String>> mlist;
    private int showType;
    @SuppressWarnings("unused")
    private PullToRefreshListView mPullToRefreshListView;
    /**
     * Shared across getView calls and overwritten on each one, so it only ever holds the holder of
     * the cell being bound.
     */
    MainHolder holder;
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    DisplayImageOptions options;

    public MineNewsGirdViewAdapter(Context context, List<HashMap<String, String>> list) {
        mContext = context;
        mlist = list;
        mInflater = LayoutInflater.from(mContext);
        // No stub, empty-URI or failure images are set. Pictures are cached both in memory and on
        // disc.
        options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true).build();
    }

    @Override
    public int getCount() {
        return mlist.size();
    }

    @Override
    public Object getItem(int position) {
        return mlist.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int pos, View convertView, ViewGroup parent) {
        // A recycled cell carries its holder in the tag, so only the first bind of a cell inflates
        // the layout and looks up the ImageView.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.girdview_item, null);
            holder = new MainHolder();
            holder.newsPicIV = (ImageView) convertView.findViewById(R.id.mine_news_girdview_pic_iv);
            convertView.setTag(holder);
        } else {
            holder = (MainHolder) convertView.getTag();
        }
        String NEWS_PIC_URL = mlist.get(pos).get("NEWS_PIC_URL");

        // 单张图片边长为屏宽的一半，多张时为四分之一
        if (mlist.size() == 1) {
            // The cast requires the picture's parent in girdview_item to be a LinearLayout. On a
            // screen 1080 px wide, a lone picture is 540 px square.
            LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) holder.newsPicIV.getLayoutParams();
            linearParams.height = AndroidHelper.getEqumentWidth((Activity) mContext) / 2;
            linearParams.width = AndroidHelper.getEqumentWidth((Activity) mContext) / 2;

            holder.newsPicIV.setLayoutParams(linearParams);
        } else {
            // With two or more pictures, each is a quarter of the width, 270 px on a 1080 px
            // screen. The size depends on the length of the whole list, not on pos.
            LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) holder.newsPicIV.getLayoutParams();
            linearParams.height = AndroidHelper.getEqumentWidth((Activity) mContext) / 4;
            linearParams.width = AndroidHelper.getEqumentWidth((Activity) mContext) / 4;

            holder.newsPicIV.setLayoutParams(linearParams);
        }
        // Starts a load of this cell's URL; ImageLoader.getInstance() returns the same singleton
        // as the imageLoader field.
        ImageLoader.getInstance().displayImage(NEWS_PIC_URL, holder.newsPicIV, options);

        // A new listener is set on every bind, replacing the one left from the cell's earlier
        // position.
        holder.newsPicIV.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, MineNewsPicViewActivity.class);
                // URLs are gathered from mlist at tap time, in list order, so "position" indexes
                // into the list as it is then.
                ArrayList<String> picRes = new ArrayList<String>();
                for (int i = 0; i < mlist.size(); i++) {
                    picRes.add(mlist.get(i).get("NEWS_PIC_URL"));
                }
                intent.putStringArrayListExtra("PIC_RES", picRes);
                intent.putExtra("position", pos);
                mContext.startActivity(intent);
            }
        });
        return convertView;
    }

    class MainHolder {
        public ImageView newsPicIV;
    }
}
