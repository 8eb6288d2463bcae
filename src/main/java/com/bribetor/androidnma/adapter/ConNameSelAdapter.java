/*
 * Shows the same contact rows with letter headers, but each row has a checkbox that records picks
 * in Cache.conPersonSel under the key Cache.ORG_ID, as an insertion-ordered map from user id to
 * Contact. The constructor builds the initial-to-first-position index the same way as the plain
 * contact adapter and hands it to the QuickAlphabeticBar. getView reads each checkbox state back
 * from that cache on every bind, so selections survive row recycling and scrolling. Photos load
 * directly in getView through AsyncImageLoader, and the callback sets the background of whichever
 * view still carries the photo URL as its tag.
 */
package com.bribetor.androidnma.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bribetor.androidnma.activity.R;
import com.bribetor.androidnma.domain.Contact;
import com.bribetor.androidnma.domain.ContactBean;
import com.bribetor.util.AsyncImageLoader;
import com.bribetor.util.Cache;
import com.bribetor.util.Constants;
import com.bribetor.util.QuickAlphabeticBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

public class ConNameSelAdapter extends BaseAdapter{
	private Context mContext;
	private List<ContactBean> mList;
	private ListView mListView;
	private HashMap<String, Integer> alphaIndexer;// 存放存在的汉语拼音首字母和与之对应的列表位置

	private String[] sections;// 存放存在的汉语拼音首字母
	/**
	 * Holds the checkbox ids, which are row positions, that checkListener has seen checked.
	 */
	private Set<Integer> positionSet = new HashSet<Integer>();
	
	public ConNameSelAdapter(Context con, List<ContactBean> list, QuickAlphabeticBar alpha,ListView list2){
		this.mContext = con;
		this.mList = list;
		alphaIndexer = new HashMap<String, Integer>();
		sections = new String[list.size()];
		mListView = list2;
		// Keeps the first position of each initial, so the index matches letter groups only when
		// the list is sorted by sort key.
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
	sections = new String[sectionList.size()];
	sectionList.toArray(sections);
	alpha.setAlphaIndexer(alphaIndexer);
	
}
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	public void remove(int position) {
		mList.remove(position);
	}
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView==null){
			convertView = View.inflate(mContext, R.layout.contact_name_sel_item, null);
			holder = new ViewHolder();
			holder.qcb = (ImageView) convertView.findViewById(R.id.con_name_sel_item_img);
			holder.alpha = (TextView) convertView.findViewById(R.id.con_dept_person_img_alpha);
			holder.name = (TextView) convertView.findViewById(R.id.con_name_sel_item_name);
			holder.number = (TextView) convertView.findViewById(R.id.con_name_sel_item_phone);
			holder.check = (CheckBox) convertView.findViewById(R.id.con_name_sel_item_checkbox);
			holder.dept = (TextView) convertView.findViewById(R.id.con_name_sel_item_dept);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		
		final ContactBean contactBean = mList.get(position); 
		final String id = contactBean.getUserId();
		final String name = contactBean.getDisplayName();
		final String number = contactBean.getPhoneNum();
		String photoUrl = contactBean.getPhotoUrl();
		String dept = contactBean.getDeptName();
		
		holder.name.setText(name);
		holder.dept.setText(dept);
		// A phone value of "lead" is shown as Constants.SIGN_AND_SO_ON; getPhoneNum must not
		// return null, or equals throws.
		holder.number.setText(number.equals("lead")?Constants.SIGN_AND_SO_ON:number);
		if(!TextUtils.isEmpty(photoUrl)){
			// The URL tag lets the callback find this row later; if the row has since been bound
			// to another URL, findViewWithTag returns null and nothing is set.
			holder.qcb.setTag(photoUrl);
			AsyncImageLoader asyncImageLoader = new AsyncImageLoader();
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
			holder.qcb.setTag(null);
			holder.qcb.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.mine_person_infor_icon));
		}
		// The row position becomes the checkbox id, so checkListener can recover the position
		// through getId.
		holder.check.setId(position);
		// The box is checked only when the ORG_ID map exists and holds this user id; otherwise it
		// is cleared, because a recycled box may still show the old row's state.
		if(!Cache.conPersonSel.isEmpty() && Cache.conPersonSel.get(Cache.ORG_ID)!=null){
			if(Cache.conPersonSel.get(Cache.ORG_ID).containsKey(id)){
				holder.check.setChecked(true);
			}else{
				holder.check.setChecked(false);
			}
		}else{
			holder.check.setChecked(false);
		}
		// A click listener is used instead of a check-change listener, so the setChecked calls
		// above do not edit the cache. By the time onClick runs, isChecked already reflects the
		// new state.
		holder.check.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				CheckBox cbox = (CheckBox) v;
				if(cbox.isChecked()){
					// The first pick creates a LinkedHashMap, which keeps user ids in the order
					// they were picked.
					if(Cache.conPersonSel.get(Cache.ORG_ID) == null){
						Map<String,Contact> selMap = new LinkedHashMap<String,Contact>();
						selMap.put(id, new Contact(1, Cache.ORG_ID,id,"",name,number));
						Cache.conPersonSel.put(Cache.ORG_ID,(LinkedHashMap<String, Contact>) selMap);
					}else{
						Cache.conPersonSel.get(Cache.ORG_ID).put(id, new Contact(1, Cache.ORG_ID,id,"",name,number));
					}
				}else{
					Cache.conPersonSel.get(Cache.ORG_ID).remove(id);
				}
			}
		});
		// 当前汉语拼音首字母
		String currentStr = getAlpha(contactBean.getSortKey());
		// 上一个汉语拼音首字母，如果不存在为“ ”
		String previewStr = (position - 1) >= 0 ? getAlpha(mList.get(position - 1).getSortKey()) : " ";
		// The first row compares against " ", which getAlpha never returns, so it always gets a
		// header.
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
	 * For example, "li" gives "L", while a blank key or a non-ASCII first character gives "#".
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
	
	
	
	private static class ViewHolder{ 
		ImageView qcb;
		TextView alpha;
		TextView name;
		TextView dept;
		TextView number;
		CheckBox check;
	}
	
	/**
	 * Adds or removes the row position, read from the box's id, in positionSet as the box toggles.
	 */
	CompoundButton.OnCheckedChangeListener checkListener = new CompoundButton.OnCheckedChangeListener() {
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			int id = (Integer) buttonView.getId();
			if (isChecked) {
				positionSet.add(id);// 添加到set中
			} else {
				positionSet.remove(id);// 从set中移除当前取消选择的id
			}
		}

	};
	
}
