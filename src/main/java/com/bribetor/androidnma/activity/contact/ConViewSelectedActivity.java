/*
 * Shows the contacts held in the shared selection caches as a grid and lets the user remove one of
 * them or all of them. onCreate leaves at once when both caches are empty; otherwise init sets up
 * the grid and starts getDataAsync. Its background step, getData, turns the selected departments
 * and people into user rows in list, and its post step binds MyAdapter to that same list.
 * MyAdapter holds back head images while the grid is flung and loads them once scrolling stops.
 * Deletions edit Cache.conUnitSel and Cache.conPersonSel directly; the finish button returns
 * RESULT_OK and back returns RESULT_CANCELED.
 */
package com.bribetor.androidnma.activity.contact;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bribetor.androidnma.activity.BaseActivity;
import com.bribetor.androidnma.activity.R;
import com.bribetor.androidnma.db.ContactDbHelper;
import com.bribetor.androidnma.domain.Contact;
import com.bribetor.components.AlertDialog;
import com.bribetor.components.CustomProgressDialog;
import com.bribetor.util.AsyncImageLoader;
import com.bribetor.util.Cache;
import com.bribetor.util.Constants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 查看已选人员
 */
public class ConViewSelectedActivity extends BaseActivity{
	private GridView gridView;
	private MyAdapter adapter;
	private int width;
	private String msg;
	private static final String TITLE = "查看已选人员";
	/**
	 * Rows built by getData on the background thread. The adapter is given this same object, so
	 * removals through adapter.mList also change list.size(), which the title uses.
	 */
	private List<Map<String, String>> list = new ArrayList<Map<String, String>>();
	private ContactDbHelper mDbHelper;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(getWindow().FEATURE_NO_TITLE);
		setContentView(R.layout.contact_view_selected);
		
		if(Cache.conUnitSel.isEmpty()&&Cache.conPersonSel.isEmpty()){
			showToast(activity, "还没有已选择人员!", Constants.TOAST_TYPE.ALERT, 1);
			finish();
		}else{
			activity = ConViewSelectedActivity.this;
			// Opened here because getData, run later from getDataAsync, queries through this
			// helper.
			mDbHelper = new ContactDbHelper(this).open();
			init();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if(mDbHelper == null)
			mDbHelper = new ContactDbHelper(this);
		// When the screen returns and the helper reports it is not open, it is reopened so later
		// lookups in the delete handler have a connection.
		if(!mDbHelper.bIfDBOpen()){
			mDbHelper.open();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Last values reported by onScroll, read when scrolling stops to choose the range of held-back
	 * images to load.
	 */
	private int mFirstCount = 0;
	private int mVisibleCount = 0;

	private void init(){
		initCommonTopBar(TITLE);
		commonTopBackBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				back();
			}
		});
		commonTopOptBtn.setVisibility(View.GONE);
		width = this.getWindowManager().getDefaultDisplay().getWidth()-10;
		gridView = (GridView)findViewById(R.id.con_view_selected_gridview);
		// The column count is the usable width in hundreds of pixels, capped at 4. A 350 wide
		// display gives 340/100 = 3 columns; a 1080 wide one gives 10, which is cut to 4.
		gridView.setNumColumns(width/100>4?4:width/100);
		gridView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Once the grid settles, images held back during the scroll are loaded for the
				// visible range.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					adapter.onLazyLoad(mFirstCount, mFirstCount
							+ mVisibleCount);
				}
				// The first finger drag ends the initial phase, in which getView loads every image
				// at once.
				if(adapter.isFirstLoad()){
					if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL){
						adapter.setFirstLoad(false);
					}
				}
				adapter.setScrollState(scrollState);
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				mFirstCount = firstVisibleItem;
				mVisibleCount = visibleItemCount;
			}

		});
		new getDataAsync().execute("");
	}
	
	private class getDataAsync extends AsyncTask<String, Integer, Boolean>{

		@Override
		protected void onPreExecute() {
			progressDialog = CustomProgressDialog.show(activity, "", "正在读取数据,请稍候...", false);
		}

		@Override
		protected Boolean doInBackground(String... params) {
			try{
				getData();
			}catch(Exception e){
				e.printStackTrace();
				msg = "数据读取失败!";
				return false;
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			try{
				if(result){
					// The adapter exists only after list is filled; before this point adapter is
					// null.
					adapter = new MyAdapter(activity, list, gridView);
					adapter.setFirstLoad(true);
					gridView.setAdapter(adapter);
					// The title carries the row count; for example, 12 rows give the title
					// followed by (12).
					initCommonTopBar(TITLE+"("+list.size()+")");
				}else{
					if(!TextUtils.isEmpty(msg)) showToast(activity, msg, Constants.TOAST_TYPE.ALERT, 1);
					else{
						if(resInfo!=null&&!TextUtils.isEmpty(resInfo.getMsg())){
							showToast(activity, resInfo.getMsg(), Constants.TOAST_TYPE.ALERT, 1);
						}else{
							showToast(activity, "数据读取失败!", Constants.TOAST_TYPE.ALERT, 1);
						}
					}
				}
			}catch(Exception e){
				e.printStackTrace();
				showToast(activity, "数据读取失败!", Constants.TOAST_TYPE.ALERT, 1);
			}finally{
				// Dismissed in finally so the progress dialog closes on success, on failure and on
				// any exception while showing a toast.
				if(progressDialog!=null) progressDialog.dismiss();
			}
		}
	
	}
	
	private void back(){
		setResult(RESULT_CANCELED);
		finish();
	}
	
	@Override
	public void onBackPressed() {
		back();
	}

	public void forClick(View view){
		switch(view.getId()){
		case R.id.con_view_selected_finish:
			setResult(RESULT_OK);
			finish();
			break;
		case R.id.con_view_selected_clear:
			// Clearing is offered only when rows exist. Confirming empties both caches and the
			// shared row list, then drops the count from the title.
			if(list!=null&&list.size()>0){
				final AlertDialog dialog = new AlertDialog(activity);
				dialog.setTitle("提示").setIcon(R.drawable.common_tips)
				.setMsg("您确定要清除所有已选人员?")
				.setLeftBtnText("确定")
				.setRightBtnText("取消")
				.setLeftBtnListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Cache.conUnitSel.clear();
						Cache.conPersonSel.clear();
						adapter.mList.clear();
						adapter.notifyDataSetChanged();
						initCommonTopBar(TITLE);
						dialog.dismiss();
					}
				})
				.setRightBtnListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
			}
			break;
		}
	}
	
	
	/**
	 * 获取人员的数据
	 */
	private void getData() {
		StringBuilder perMb = new StringBuilder();
		if (!Cache.conUnitSel.isEmpty()) { // 对每一个已选部门按部门code获取其人员
			Iterator<Map.Entry<String, LinkedHashMap<String, Contact>>> iter = Cache.conUnitSel.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry<String, LinkedHashMap<String, Contact>> entry = iter.next();
				
				String entry_key = entry.getKey();
				Iterator<Map.Entry<String, Contact>> keyItr = entry.getValue().entrySet().iterator();
				while (keyItr.hasNext()) 
				{
					Map.Entry<String, Contact> key = keyItr.next();
					Contact contact = key.getValue();
					String dept_code = contact.getDeptCode();
					
					getUserIdAndNameByDeptId(entry_key,dept_code);
					
				}
			}
		}
		if (!Cache.conPersonSel.isEmpty()) { // 把每一个已选人员的id加入到perMb中
			 Iterator<Map.Entry<String, LinkedHashMap<String, Contact>>> entries2 = Cache.conPersonSel.entrySet().iterator();
			 while (entries2.hasNext()) {
				 Map.Entry<String, LinkedHashMap<String, Contact>> entry2 = entries2.next();
				 Iterator<Map.Entry<String, Contact>> keyItr2 = entry2.getValue().entrySet().iterator();
				 while (keyItr2.hasNext()) {
					 Map.Entry<String, Contact> key2 = keyItr2.next();
					 Contact contact2 = key2.getValue();
					 // Each selected person adds its quoted getDeptId value and a comma, so two
					 // people give '7','9', before the last comma is cut below.
					 perMb.append("'").append(contact2.getDeptId()).append("'").append(",");
				 }
				 
			 }
		}
		
		String result = perMb.toString();
		if(result.length()>0){
			// Strips the final comma, so '7','9', becomes '7','9' for the query; with no selected
			// people the string stays empty.
			result = result.substring(0, result.length()-1);
		}
		Cursor cursor = mDbHelper.getSelectedUserInfoByIds(result);
		
		// Each row becomes a map with the keys id, orgId, name, img, phone and code, which getView
		// and the delete handler read.
		if(cursor!=null){
			while(cursor.moveToNext()){
				Map<String, String> map = new HashMap<String, String>();
				map.put("id", cursor.getString(cursor.getColumnIndex("user_id")));
				map.put("orgId", cursor.getString(cursor.getColumnIndex("org_id")));
				map.put("name", cursor.getString(cursor.getColumnIndex("user_name")));
				map.put("img", cursor.getString(cursor.getColumnIndex("user_img")));
				map.put("phone", cursor.getString(cursor.getColumnIndex("user_phone")));
				map.put("code", cursor.getString(cursor.getColumnIndex("dept_code")));
				list.add(map);
			}
			cursor.close();
		}
	}
	
	//删除人员连同删除部门和树中被选择的
	public void delAllByOrgIdAndDeptCode(String orgId,String deptCode,String ids){
		// The department codes of the given users are looked up. When that lookup is empty,
		// matching uses the deptCode argument alone.
		String allDeptCodes = mDbHelper.getCodesByUserIds(ids);
		String[] sids = null;
		if(!TextUtils.isEmpty(allDeptCodes)){
			sids =allDeptCodes.split(",");
		}
		
		//处理orgId部门下的deptCode
		LinkedHashMap<String, Contact> contactMap = Cache.conUnitSel.get(orgId); //某部门对应信息
		if(contactMap!=null){
			Set<String> keys = contactMap.keySet(); //获取某部门所有的部门code
			String matchKeys = "";
			
			// Matching keys are collected first and removed afterwards, because removing from
			// contactMap while iterating its keySet would throw ConcurrentModificationException.
			for (String key : keys) {
				if(sids==null){
					String deptCode2 = deptCode + "a";
					// A key matches if it is the start of the code, or the start of the code followed by
					// "a". For code "0102", the keys "01" and "0102a" match and "03" does not.
					if(deptCode.startsWith(key)||deptCode2.startsWith(key)){
						matchKeys = matchKeys + key + ",";
					}
				}else{
					// With codes 0102,03 and keys 01, 03, 04, the keys 01 and 03 match and 04
					// stays. A key hit by several codes is listed more than once, which the
					// removal loop tolerates because removing an absent key does nothing.
					for (String sid : sids) {
						String sid2 = sid + "a";
						if(sid.startsWith(key)||sid2.startsWith(key)){
							matchKeys = matchKeys + key + ",";
						}
					}
				}
			}
			
			//从orgId部门中删除匹配到的部门code对应键值对
			if(!TextUtils.isEmpty(matchKeys)){
				String[] keyArray = matchKeys.substring(0, matchKeys.length()-1).split(",");
				for (String key : keyArray) {
					contactMap.remove(key);
				}
			}
		}
	}

	private class MyAdapter extends BaseAdapter{
		private int DEFAULT_HEAD_RESOURCE = R.drawable.mine_person_infor_icon;
		private Context mContext;
		private List<Map<String, String>> mList;
		/**
		 * Head images whose loading was held back, keyed by grid position. getView fills this map
		 * and onLazyLoad empties it.
		 */
		private SparseArray<ImageView> mLazyImgs = new SparseArray<ImageView>();
		private GridView mGridView;
		/**
		 * True from binding until the first finger drag, and again after each
		 * notifyDataSetChanged; while it is set, getView loads images directly.
		 */
		private boolean isFirstLoad;
		private int mCurrentScrollState;

		public MyAdapter(Context context, List<Map<String, String>> list, GridView gridView) {
			this.mContext = context;
			this.mList = list;
			this.mGridView = gridView;
		}
		
		public void onLazyLoad(int firstShowPos, int lastShowPos) {
			// Widens the range by two on each side: first 6 and last 14 load positions 4 to 15.
			// Negative positions get null from the SparseArray and are skipped.
			for (int i = firstShowPos - 2; i < lastShowPos + 2; i++) {
				ImageView iv = mLazyImgs.get(i);
				if (iv != null) {
					displayImage(iv);
				}
			}
			// Entries outside the widened range are dropped here without being loaded.
			mLazyImgs.clear();
		}
		
		public void displayImage(final ImageView headView) {
			String path = (String)headView.getTag();
			Drawable cachedImage = AsyncImageLoader.getInstance().loadDrawableLocaleFile(path, headView, false, 
					new AsyncImageLoader.ImageCallback() {

				@Override
				public void imageLoaded(Drawable imageDrawable,
						View imageView, String imageUrl) {
					// The tag is compared with the loaded URL because getView may have bound this
					// view to another row by the time the load ends; on a mismatch the image is
					// discarded.
					String url = (String) imageView.getTag();
					if (imageDrawable != null && url.equals(imageUrl)) {
						imageView.setBackgroundDrawable(imageDrawable);
					}
				}
			}, 1);
			// A non-null return means the image was available at once, so it is shown without
			// waiting for the callback.
			if (cachedImage != null) {
				headView.setBackgroundDrawable(cachedImage);
			}
		}
		
		public void setFirstLoad(boolean value) {
			isFirstLoad = value;
		}
		
		public boolean isFirstLoad() {
			return isFirstLoad;
		}
		
		public void resetFirstLoad() {
			isFirstLoad = true;
		}
		
		public void setScrollState(int scrollState) {
			mCurrentScrollState = scrollState;
		}
		
		public boolean isTouchScroll(){
			return mCurrentScrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL; //1
		}
		
		@Override
		public void notifyDataSetChanged() {
			// Rebinding after a change loads every visible image at once instead of waiting for a
			// scroll to stop.
			resetFirstLoad();
			super.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Map<String, String> getItem(int arg0) {
			return mList.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(final int postion, View convertView, ViewGroup parent) {
			Holder mHolder;
			Map<String, String> data = mList.get(postion);
			View view = convertView;
			// Each item view is inflated once and its children are kept in a Holder; a recycled
			// view gets its Holder back through its tag.
			if(view == null){
				mHolder = new Holder();
				view = View.inflate(mContext, R.layout.contact_view_selected_item, null);
				mHolder.headImageView = (ImageView) view.findViewById(R.id.con_view_selected_item_head);
				mHolder.imageView = (ImageView) view.findViewById(R.id.con_view_selected_item_image);
				mHolder.textView = (TextView) view.findViewById(R.id.con_view_selected_item_name);
				mHolder.view = view;
				view.setTag(mHolder);
			}else{
				mHolder = (Holder)view.getTag();
			}
			if(!TextUtils.isEmpty(data.get("img"))){
				mHolder.headImageView.setTag(data.get("img"));
				// The default head is set before any load, so a recycled view does not keep the
				// previous row's picture.
				mHolder.headImageView.setBackgroundResource(DEFAULT_HEAD_RESOURCE);
				// During the initial phase or a finger drag the image loads now. Otherwise, as in
				// a fling, it waits in mLazyImgs for onLazyLoad.
				if(isFirstLoad()||isTouchScroll()){
					displayImage(mHolder.headImageView);
				}else{
					mLazyImgs.append(postion, mHolder.headImageView);
				}
			}else{
				// An empty tag makes any pending load for the view's former URL fail the tag check
				// in the callback.
				mHolder.headImageView.setTag("");
				mHolder.headImageView.setBackgroundResource(DEFAULT_HEAD_RESOURCE);
			}
			
			mHolder.textView.setText(data.get("name"));
			// The position is stored on the delete icon and read back on click to find the row.
			mHolder.imageView.setTag(postion);
			
			mHolder.imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					final int pos=Integer.parseInt(v.getTag().toString());
					final AlertDialog dialog = new AlertDialog(activity);
					dialog.setTitle("提示").setIcon(R.drawable.common_tips)
					.setMsg("您确定要删除该人员?")
					.setLeftBtnText("确定")
					.setRightBtnText("取消")
					.setLeftBtnListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							String id = mList.get(pos).get("id");
							String orgId = mList.get(pos).get("orgId");
							String code = mList.get(pos).get("code");
							
							// Department selections that cover this person are removed first, then
							// the person's own entry and the row.
							delAllByOrgIdAndDeptCode(orgId, code, id);
							
							Cache.conPersonSel.get(orgId).remove(mList.get(pos).get("id"));
							mList.remove(pos);
							MyAdapter.this.notifyDataSetChanged();
							// list.size() already reflects the removal because mList and list are
							// the same object.
							initCommonTopBar(TITLE+"("+list.size()+")");
							dialog.dismiss();
						}
					})
					.setRightBtnListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
				}
			});
			return view;
		}
		
		/**
		 * Holds the child views of one grid item so getView does not look them up again.
		 */
		public class Holder{
			private View view;
			private ImageView headImageView;
			private ImageView imageView;
			private TextView textView;
		}
		
	}
}
