/*
 * Shows a grid of pictures: the picList entries come first, then the selectPicList paths, then,
 * when isNeedAddPic is set, one add-picture cell. Cells are reused through ViewHolder.
 * setIsShowDelete turns on the delete icons and the shake animation, then refreshes the grid. A
 * tap on a delete icon passes that cell's bound position to NewsDelPic.delPic.
 */
package com.bribetor.androidnma.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bribetor.androidnma.activity.R;
import com.bribetor.androidnma.activity.mine.NewsDelPic;
import com.bribetor.components.multiPic.utils.SDCardImageLoader;
import com.bribetor.components.multiPic.utils.ScreenUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.Map;

public class ImageGridAdapter extends BaseAdapter
{
	private LayoutInflater inflater;

	/**
	 * When true, getCount adds one trailing cell for adding a picture.
	 */
	private boolean isNeedAddPic = false;
	private List<Map<String, String>> picList;
	private List<String> selectPicList;
	private Context mContext;
	private boolean isShowDelete = false;
	private SDCardImageLoader loader;
	private NewsDelPic itaskPicdelInterface = null;
	private Animation mShakeAnimation = null;

	ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options;

	public void setIsShowDelete(boolean isShowDelete)
	{
		this.isShowDelete = isShowDelete;
		// Refreshing makes getView rebind every cell, so the icons and animation follow the new
		// flag.
		this.notifyDataSetChanged();
	}

	public ImageGridAdapter(Context context, List<Map<String, String>> picList, boolean isNeedAddPic, List<String> selectPicList, NewsDelPic delPic)
	{
		inflater = LayoutInflater.from(context);
		this.picList = picList;
		this.mContext = context;
		this.isNeedAddPic = isNeedAddPic;
		this.selectPicList = selectPicList;
		this.loader = new SDCardImageLoader(ScreenUtils.getScreenW(), ScreenUtils.getScreenH());
		this.itaskPicdelInterface = delPic;
		// The animation is loaded once and shared by every cell; setFillAfter keeps its end state
		// after it finishes.
		this.mShakeAnimation = AnimationUtils.loadAnimation(this.mContext, R.anim.shake_anim);
		this.mShakeAnimation.reset();
		this.mShakeAnimation.setFillAfter(true);

		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.empty_photo)
				.showImageForEmptyUri(R.drawable.empty_photo)
				.showImageOnFail(R.drawable.empty_photo)
				.cacheInMemory(true)
				.cacheOnDisc(true) // 是否緩存都sd卡 TRUE
				.build();
	}

	/**
	 * A null list counts as zero. For example, 2 picList entries, 3 selected paths and
	 * isNeedAddPic give 2 + 3 + 1 = 6 cells.
	 */
	public int getCount()
	{
		int selectPicSize = 0;
		if (isNeedAddPic)
		{
			if (picList == null)
			{
				selectPicSize = 0;
			}
			else
			{
				selectPicSize = picList.size();
			}
			if (selectPicList != null)
			{
				selectPicSize = selectPicSize + selectPicList.size();
			}
			selectPicSize = selectPicSize + 1;
			return selectPicSize;
		}
		else
		{
			if (picList == null)
			{
				selectPicSize = 0;
			}
			else
			{
				selectPicSize = picList.size();
			}
			if (selectPicList != null)
			{
				selectPicSize = selectPicSize + selectPicList.size();
			}
			return selectPicSize;
		}
	}

	public Object getItem(int arg0)
	{
		return null;
	}

	public long getItemId(int arg0)
	{
		return 0;
	}

	class ViewHolder
	{
		public ImageView image;
		public ImageView delImage;
	}

	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder;
		View view;
		// A new cell builds its holder once and stores it as the view's tag for reuse.
		if (convertView == null)
		{
			holder = new ViewHolder();
			view = inflater.inflate(R.layout.item_published_grida, parent, false);
			holder.image = (ImageView) view.findViewById(R.id.item_grida_image);
			holder.delImage = (ImageView) view.findViewById(R.id.item_detele_image);
			// The tag is set when the cell is created and again when it is reused, so it always
			// holds the position being bound.
			holder.delImage.setTag(position);

			view.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
			view = convertView;
			holder.delImage.setTag(position);
		}

		int selectPicSize = 0;
		selectPicSize = (picList == null ? 0 : picList.size());

		// This block only draws positions past the picList entries.
		if (selectPicSize <= position)
		{
			selectPicSize = (picList == null ? 0 : picList.size());
			selectPicSize = selectPicSize + (selectPicList == null ? 0 : selectPicList.size());
			// With 2 picList entries and 3 selected paths, position 5 is the add cell and
			// positions 2 to 4 map to selectPicList indexes 0 to 2.
			if (position == selectPicSize)
			{
				holder.image.setImageBitmap(BitmapFactory.decodeResource(this.mContext.getResources(), R.drawable.icon_addpic_unfocused));
				holder.delImage.setVisibility(View.GONE);
				// Clearing the animation stops a reused cell that was shaking.
				view.clearAnimation();
			}
			else
			{
				// A selected path is drawn only when the parent's current child count equals this
				// position.
				if (parent.getChildCount() == position)
				{
					selectPicSize = (picList == null ? 0 : picList.size());
					String path = selectPicList.get(position - selectPicSize);
					// The image's tag holds the path being loaded into this view.
					holder.image.setTag(path);
					loader.loadImage(1, path, holder.image);
					holder.delImage.setVisibility(isShowDelete ? View.VISIBLE : View.GONE);
					if (isShowDelete)
					{
						view.startAnimation(mShakeAnimation);
					}
					else
					{
						view.clearAnimation();
					}
				}
			}
		}

		// 删除操作
		holder.delImage.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View view)
			{
				if (itaskPicdelInterface != null)
				{
					// The tag holds the Integer position, so its text parses back to an int.
					itaskPicdelInterface.delPic(Integer.parseInt(view.getTag().toString()));
				}
				else
				{
					Log.e("task", " itaskPicdelInterface is null");
				}
			}
		});
		return view;
	}
	
}
