/*
 * Pages through image addresses from the "PIC_RES" extra in a ViewPager. It creates one ImageView
 * per page for the image loader to fill and opens at the index given by "position".
 */
package com.bribetor.androidnma.activity.mine;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bribetor.androidnma.activity.BaseActivity;
import com.bribetor.androidnma.activity.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 动态图片查看：左右滑动浏览，从点击的图片开始
 */
public class MineNewsPicViewActivity extends BaseActivity {

	private ArrayList<String> mPicList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mine_news_pic_view);
		activity = this;
		mPicList = getIntent().getStringArrayListExtra("PIC_RES");
		// A missing extra becomes an empty list, so the pager shows zero pages instead of failing
		// on size().
		if (mPicList == null) {
			mPicList = new ArrayList<String>();
		}
		ViewPager viewPager = (ViewPager) findViewById(R.id.mine_news_pic_view_vp);
		viewPager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return mPicList.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// Each page object is the ImageView itself, so a view matches only the object it
				// was returned as.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView imageView = new ImageView(activity);
				ImageLoader.getInstance().displayImage(mPicList.get(position), imageView);
				container.addView(imageView);
				return imageView;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				// This removes the view added in instantiateItem when the pager releases that
				// page.
				container.removeView((View) object);
			}
		});
		viewPager.setCurrentItem(getIntent().getIntExtra("position", 0));
	}
}
