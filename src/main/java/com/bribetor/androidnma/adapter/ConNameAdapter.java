/*
 * Shows a contact list in a ListView. Each row has a head photo, phone numbers and a department,
 * and a letter header sits above the first row of each initial. Tapping a row opens
 * ConPersonViewActivity for that contact. The constructor scans the list once and records the
 * first position of each uppercase initial, or "#", then hands that map to a QuickAlphabeticBar.
 * When getView runs during a first load or a touch scroll, it loads photos at once; otherwise it
 * parks each ImageView by position in mLazyImgs until the owner calls onLazyLoad. The owner must
 * keep setScrollState and setFirstLoad current so getView takes the right branch.
 */
package com.bribetor.androidnma.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bribetor.androidnma.activity.R;
import com.bribetor.androidnma.activity.contact.ConPersonViewActivity;
import com.bribetor.androidnma.domain.ContactBean;
import com.bribetor.util.AsyncImageLoader;
import com.bribetor.util.Cache;
import com.bribetor.util.Constants;
import com.bribetor.util.QuickAlphabeticBar;
import com.bribetor.util.StringHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

public class ConNameAdapter extends BaseAdapter{
	private Context mContext;
	private LayoutInflater inflater;
	private List<ContactBean> list;
	private Dialog dialog;
	private LinearLayout curMoreLL  = null;
	private int curPos  = -1;
	private Map<String,String> map = new HashMap<String,String>();
	private HashMap<String, Integer> alphaIndexer;// 存放存在的汉语拼音首字母和与之对应的列表位置

	private String[] sections;// 存放存在的汉语拼音首字母

	private List<View> viewList = new ArrayList<View>();
	/**
	 * Starts true so that the rows drawn first load their photos at once instead of waiting for
	 * onLazyLoad.
	 */
	private boolean isFirstLoad = true;
	/**
	 * Holds the last value passed to setScrollState; isTouchScroll compares it with
	 * SCROLL_STATE_TOUCH_SCROLL.
	 */
	private int mCurrentScrollState;
	private int DEFAULT_HEAD_RESOURCE = R.drawable.mine_person_infor_icon;
	private ListView mListView;
	/**
	 * Maps row position to an ImageView whose photo is still waiting; getView fills it and
	 * onLazyLoad drains it.
	 */
	private SparseArray<ImageView> mLazyImgs = new SparseArray<ImageView>();
	
	
	private boolean bIfClicked = false;//判断是否点击了更多
	
	private boolean backFromItem=false;
	
	/**
	 *最小的宽ku 
	 **/
	private int minWidth; 
	
	/**
	 * Only the first position of each initial is kept, so the index points at the start of each
	 * letter group only when the list is already sorted by sort key. For example, keys "Anna",
	 * "Bo", "Bill" give A→0 and B→1.
	 */
	public ConNameAdapter(Context context, List<ContactBean> list, QuickAlphabeticBar alpha,ListView list2,int w,int optFlag){
		this.mContext = context;
		inflater = LayoutInflater.from(mContext);
		this.list = list;
		alphaIndexer = new HashMap<String, Integer>();
		sections = new String[list.size()];
		this.optFlag = optFlag;
		mListView = list2;
		for (int i = 0; i < list.size(); i++) {
			// 当前汉语拼音首字母
			String currentStr = getAlpha(list.get(i).getSortKey());
				String name = currentStr;
				if(!alphaIndexer.containsKey(name)){
					alphaIndexer.put(name, i);
				}
	}
	Set<String> sectionLetters = alphaIndexer.keySet();
	// 将set转换为list ,为了排序
	ArrayList<String> sectionList = new ArrayList<String>(sectionLetters);
	// 从小到大排列,这些列表项是要展示在索引条上的
	Collections.sort(sectionList);
	// The sorted initials place "#" before "A", because '#' comes before the letters in character
	// order.
	sections = new String[sectionList.size()];
	sectionList.toArray(sections);
	alpha.setAlphaIndexer(alphaIndexer);
	// For example, w = 720 gives minWidth = 350.
	minWidth = (w/2) - 10;
}
	
	private int optFlag = 0;
	
	Handler handler2 = null;
	Runnable runnable2 = null;

	/**
	 * Each Cache.MENUS_RIGHT entry adds its "type" value as a key and its "unit" value as the
	 * value; a later entry with the same type overwrites an earlier one.
	 */
	private void getRight() {
		for (Map menu : Cache.MENUS_RIGHT) {
			((Map) this.map).put(menu.get("type"), menu.get("unit"));
		}
	}

	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	public void remove(int position) {
		list.remove(position);
	}
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder ;
		
		if(convertView==null){
			convertView = inflater.inflate(R.layout.contact_name_item, null);
			holder = new ViewHolder();
			holder.qcb = (ImageView)convertView.findViewById(R.id.con_name_person_head_img);
			holder.alpha = (TextView) convertView.findViewById(R.id.alpha);
			holder.name = (TextView) convertView.findViewById(R.id.con_name_person_name);
			holder.number = (TextView) convertView.findViewById(R.id.con_name_person_phone);
			holder.imgLL = (FrameLayout)convertView.findViewById(R.id.con_name_person_img_ll);
			holder.deptNameTextView = (TextView)convertView.findViewById(R.id.con_name_person_dept);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		
		final ContactBean contactBean = list.get(position);
		final String id = contactBean.getUserId();
		String name = contactBean.getDisplayName();
		// A phone value of "lead" is shown as Constants.SIGN_AND_SO_ON; getPhoneNum must not
		// return null here, or equals throws.
		String number = (contactBean.getPhoneNum().equals("lead"))?Constants.SIGN_AND_SO_ON:contactBean.getPhoneNum();
		String otherNumber = contactBean.getOtherNum();
		final String photoUrl = contactBean.getPhotoUrl();
		final String deptName = contactBean.getDeptName();
		holder.name.setText(name);
		String numberAndOther = "";
		// A second number is appended after a comma, so "123" and "456" show as "123,456".
		if(StringHelper.isNotBlank(otherNumber)){
			numberAndOther = number + "," + otherNumber;
		}else{
			numberAndOther = number;
		}
		holder.number.setText(number.equals("lead")?Constants.SIGN_AND_SO_ON:numberAndOther);
		holder.deptNameTextView.setText(deptName);
		if(!TextUtils.isEmpty(photoUrl)){
			// The URL tag lets the load callbacks find this row with findViewWithTag. The default
			// background and the cleared drawable stop a recycled row from showing the previous
			// contact's photo.
			holder.qcb.setTag(photoUrl);
			holder.qcb.setBackgroundResource(DEFAULT_HEAD_RESOURCE);
			holder.qcb.setImageDrawable(null);
			AsyncImageLoader asyncImageLoader = new AsyncImageLoader();
			if(isFirstLoad()||isTouchScroll()){
				this.displayImage(holder.qcb);
			}else{
				this.mLazyImgs.append(position, holder.qcb);
			}
			// This load sets the background only on the view that still carries the URL tag; once
			// the row has been recycled to another URL, findViewWithTag returns null and nothing
			// changes.
			asyncImageLoader.loadDrawableLocaleFile(photoUrl, holder.qcb,false, new AsyncImageLoader.ImageCallback() {
				@Override
				public void imageLoaded(Drawable imageDrawable, View imageView,String photoUrl) {
					ImageView photoImg = (ImageView) mListView.findViewWithTag(photoUrl);
					if (imageDrawable != null && photoImg != null) {
						photoImg.setBackgroundDrawable(imageDrawable);
					} else if(photoImg!=null){
						photoImg.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.mine_person_infor_icon));
					}
				}
			},1);
		}else{
			// A row without a photo drops its tag and removes every parked entry for this recycled
			// ImageView, so a later onLazyLoad does not load into it. The loop is needed because
			// the same view can be parked under several positions.
			holder.qcb.setTag(null);
			holder.qcb.setBackgroundResource(DEFAULT_HEAD_RESOURCE);
			holder.qcb.setImageDrawable(null);
			int lazyIndex;
			while((lazyIndex = mLazyImgs.indexOfValue(holder.qcb)) >= 0){
				mLazyImgs.removeAt(lazyIndex);
			}
		}
		// The photo frame is the single click target; name, department and number forward to it
		// with performClick, so all four open the profile for this row's user id.
		holder.imgLL.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
					Intent intent = new Intent(ConNameAdapter.this.mContext,ConPersonViewActivity.class);
					intent.putExtra("id", id);
					mContext.startActivity(intent);
			}
		});
		
		holder.name.setOnClickListener(new View.OnClickListener() {	
			public void onClick(View v) {
				holder.imgLL.performClick();
			}
		});
		
		holder.deptNameTextView.setOnClickListener(new View.OnClickListener() {	
			public void onClick(View v) {
				holder.imgLL.performClick();
			}
		});
		
		holder.number.setOnClickListener(new View.OnClickListener() {	
			public void onClick(View v) {
				holder.imgLL.performClick();
			}
		});
		
		// 当前汉语拼音首字母
		String currentStr = getAlpha(contactBean.getSortKey());
		// 上一个汉语拼音首字母，如果不存在为“ ”
		String previewStr = (position - 1) >= 0 ? getAlpha(list.get(position - 1).getSortKey()) : " ";
		if (!previewStr.equals(currentStr)) {
			holder.alpha.setVisibility(View.VISIBLE);
			holder.alpha.setText(currentStr);
			holder.alpha.setTextColor(mContext.getResources().getColor(R.color.contact_name_word));
		} else {
			holder.alpha.setVisibility(View.GONE);
		}
		return convertView;
	}
	/**
	 * Loads parked photos for positions count-2 up to last+1. For example, count = 5 and last = 12
	 * covers 3 to 13. It then clears every parked entry, including those outside that range.
	 */
	public void onLazyLoad(int count,int last){
		for(int i=count-2;i<last+2;i++){
			ImageView image=this.mLazyImgs.get(i);
			if(null!=image){
				this.displayImage(image);
			}
		}
		this.mLazyImgs.clear();
	}

	/**
	 * The view's tag must hold the photo URL before this is called. A drawable returned at once is
	 * applied directly. Otherwise the callback sets it, or sets the default icon when loading
	 * failed and the tag still matches the URL.
	 */
	public  void  displayImage(ImageView img){
		final ImageView photoImg = img;
		// This uses the shared loader instance, while getView creates a new loader for each row.
		// It sets the foreground drawable over the default background that getView put in place.
		AsyncImageLoader asyncImageLoader = AsyncImageLoader.getInstance();
		String uri=(String)photoImg.getTag();
		Drawable imgDrawable =asyncImageLoader.loadDrawableLocaleFile(uri, img,false, new AsyncImageLoader.ImageCallback() {
			@Override
			public void imageLoaded(Drawable imageDrawable, View imageView,String photoUrl) {
				// 判断该视图当前的tag是否仍是这个地址
				String tmpuri=(String)imageView.getTag();
				if (imageDrawable != null && TextUtils.equals(tmpuri, photoUrl)) {
					((ImageView)imageView).setImageDrawable(imageDrawable);
				}else if(TextUtils.equals(tmpuri, photoUrl)){
					((ImageView)imageView).setImageDrawable(mContext.getResources().getDrawable(R.drawable.mine_person_infor_icon));
				}
			}
		},1);
        if (imgDrawable!=null) {
             img.setImageDrawable(imgDrawable);
        }	
	}

	public void setFirstLoad(boolean isFirstLoad) {
		this.isFirstLoad = isFirstLoad;
	}

	public boolean isFirstLoad() {
		return isFirstLoad;
	}
	
	public void resetFirstLoad(){
		this.isFirstLoad = true;
	}
	public void setScrollState(int state){
		this.mCurrentScrollState = state;
	}
	/**
	 * True only while the last recorded state is a finger-driven scroll, not a fling or idle.
	 */
	public boolean isTouchScroll(){
		return this.mCurrentScrollState == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL;
	}
	
	/**
	 * Returns the uppercased first non-blank character when it is an ASCII letter, and "#"
	 * otherwise. For example, "  zhang" gives "Z", "张" gives "#", and null gives "#".
	 */
	private String getAlpha(String str) {
		if (str == null) {
			return "#";
		}
		if (str.trim().length() == 0) {
			return "#";
		}
		char c = str.trim().substring(0, 1).charAt(0);
		// 正则表达式，判断首字母是否是英文字母
		Pattern pattern = Pattern.compile("^[A-Za-z]+$");
		if (pattern.matcher(c + "").matches()) {
			return (c + "").toUpperCase();
		} else {
			return "#";
		}
	}
	
	
	
	
	/**
	 * getView fills only qcb, alpha, deptNameTextView, name, number and imgLL; the other fields
	 * stay null.
	 */
	private  class ViewHolder{
		ImageView qcb;
		TextView alpha;
		TextView deptNameTextView;
		TextView name;
		TextView number;
		LinearLayout operLL;
		LinearLayout firstLL;
		LinearLayout secondLL;
		LinearLayout moreLL;
		ImageView  call;
		ImageView msg;
		ImageView mail;
		ImageView more;
		FrameLayout imgLL;
	}
	
	public boolean bIfClickMore(){
		return this.bIfClicked;
	}
	/**
	 * Hides only the first view in viewList, then empties the list.
	 */
	public void clearMore(){
		if(viewList.size()>0){
			viewList.get(0).setVisibility(View.GONE);
			viewList.clear();
		}
	}
	
	public void setBIfClickFalse(){
		this.bIfClicked = false;
	}
	
	/**
	 * 显示toast
	 * */
	public void showToast(Context context,String content,Constants.TOAST_TYPE type,int int_time){
		int imgId=-1;
		if(type == Constants.TOAST_TYPE.ALERT || type == Constants.TOAST_TYPE.INFO){
			imgId=R.drawable.common_blue_btn_normal;
		}
		View view=View.inflate(context, R.layout.common_toast, null);
		Toast t= new Toast(context);
		t.setView(view);
		LinearLayout ll=(LinearLayout)view.findViewById(R.id.common_toast_ll);
		if(imgId!=-1){
			ll.setBackgroundResource(imgId);
		}
		TextView tv=(TextView)view.findViewById(R.id.common_toast_tv);
		tv.setText(content);
		t.setDuration(int_time);
		t.show();
	}
}
