/*
 * Backs a contact directory ListView from a cursor whose rows are either persons (type 1) or
 * departments and units (other types). newView picks one of two layouts through getItemViewType
 * and stores a Holder in the view's tag. bindView fills that Holder and wires clicks that either
 * open a person detail screen or call back into ConRefreshDataInterface to navigate the directory.
 * Person avatars load through AsyncImageLoader keyed by the image view's tag; outside the first
 * load and touch scrolling, image views are parked by row position until onLazyLoad is called, so
 * callers must keep setScrollState and setFirstLoad current.
 */
package com.bribetor.androidnma.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.v4.widget.CursorAdapter;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bribetor.androidnma.activity.R;
import com.bribetor.androidnma.activity.contact.ConPersonViewActivity;
import com.bribetor.androidnma.activity.contact.ConRefreshDataInterface;
import com.bribetor.util.AsyncImageLoader;
import com.bribetor.util.Cache;
import com.bribetor.util.Constants;
import com.bribetor.util.StringHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConDeptAdapter extends CursorAdapter {
	private int curPos = -1;
	private Context mContext;
	private ConRefreshDataInterface mDataInterface;
	private String mOrgId;
	private ListView mListView;
	private LinearLayout curMoreLL = null;
	/**
	 * Filled by getRight with each right menu entry's "type" value as key and its "unit" value as
	 * value.
	 */
	private Map<String, String> map = new HashMap<String, String>();
	/**
	 * Views that clearMore resets; it hides only the first entry before emptying the list.
	 */
	private List<View> list = new ArrayList<View>();
	private boolean isFirstLoad = true;
	private int DEFAULT_HEAD_RESOURCE = R.drawable.mine_person_infor_icon;
	/**
	 * Row position to avatar view awaiting a load; filled by bindView and drained by onLazyLoad.
	 */
	private SparseArray<ImageView> mLazyImgs = new SparseArray<ImageView>();
	private int mCurrentScrollState;
	/**
	 * These ids are returned by getItemViewType and must stay within 0 to getViewTypeCount() - 1.
	 */
	private static final int CONTACT_LIST_ITEM_PERSON = 0;
	private static final int CONTACT_LIST_ITEM_DEPT = 1;
	private int minWidth;
	private boolean bIfClicked = false;
	private boolean backFromItem = false;
	Handler handler2 = null;
	Runnable runnable2 = null;
	private Dialog mDialog;
	private int opt = 0;

	public ConDeptAdapter(Context context, Cursor c,
			ConRefreshDataInterface dataInterface, String orgId,
			ListView listView, int width, int opt) {
		// Registers a content observer on the cursor so content changes reach the adapter.
		super(context, c, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
		this.mContext = context;
		this.mDataInterface = dataInterface;
		this.mOrgId = orgId;
		this.mListView = listView;
		// Half the given width less 10, e.g. a width of 720 gives 350.
		this.minWidth = width / 2 - 10;
		this.opt = opt;
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {

		int c = cursor.getColumnCount();
		// initLayout reads the row type at the cursor's current position to choose the layout.
		return initLayout(context, cursor);
	}

	@Override
	public void bindView(View view, final Context context, Cursor cursor) {

		try {

			int count = cursor.getCount();
			String type = cursor.getString(cursor.getColumnIndex("type"));
			// The type column holds text; a non-numeric value throws here and the outer catch
			// leaves the view unbound.
			int ntype = Integer.parseInt(type);
			final Holder holder = (Holder) view.getTag();

			if (ntype == 1) {
				final String id = cursor.getString(cursor.getColumnIndex("id"));
				String name = cursor.getString(cursor.getColumnIndex("name"));
				String code = cursor.getString(cursor.getColumnIndex("code"));
				String size = cursor.getString(cursor.getColumnIndex("size"));
				String orgId = cursor.getString(cursor.getColumnIndex("org_id"));
				String deptName = cursor.getString(cursor
						.getColumnIndex("dept_name"));

				String otherNum = "";
				// If reading this column fails, otherNum stays empty and size is shown alone.
				try {
					otherNum = cursor.getString(cursor
							.getColumnIndex("other_num"));
				} catch (Exception e) {
					e.printStackTrace();
				}

				if (StringHelper.isNotBlank(otherNum)) {
					// E.g. size "A" and otherNum "B" become "A,B".
					size = size + "," + otherNum;
				}


				// Only the exact value "lead" is replaced, so this runs after the append and a
				// combined value never matches.
				if(size.equals("lead")){
					size = Constants.SIGN_AND_SO_ON;
				}

				if (!"".equals(code) && code != null) {

					// The tag holds the code that the image loader and its callback use as the
					// key; the default icon is set first because the view may be recycled from
					// another row.
					holder.personImageView.setTag(code);
					// 显示默认头像
					holder.personImageView.setBackgroundResource(DEFAULT_HEAD_RESOURCE);
					holder.personImageView.setImageDrawable(null);
					// Loads at once on first load or while the finger drives the scroll; otherwise
					// the view is parked under its cursor position for onLazyLoad.
					if (isFirstLoad() || isTouchScroll()) {
						displayImage(holder.personImageView);
					} else {
						mLazyImgs.append(cursor.getPosition(),
								holder.personImageView);
					}

				} else {
					// An empty tag makes any late callback for an earlier code fail the URL match,
					// so no stale avatar is set.
					holder.personImageView.setTag("");
					holder.personImageView.setImageDrawable(null);
				}

				holder.personNameTextView.setText(name);
				holder.personDeptNameTextView.setText(deptName);
				holder.personPhoneTextView.setText(size);
				if (orgId.equals(Cache.ORG_ID)) {

				}
				// The row id is captured as a final local so the click opens the detail screen for
				// this row even after the cursor moves on.
				holder.personImgLL.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// 跳转详细信息
						Intent intent = new Intent(mContext, ConPersonViewActivity.class);
						intent.putExtra("id",id);
						mContext.startActivity(intent);
					}
				});
				holder.personInfoLL.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// The info area reuses the avatar's click handling instead of repeating
						// it.
						holder.personImgLL.performClick();
					}
				});

			} else {

				final String deptId = cursor.getString(cursor.getColumnIndex("id"));
				final String deptName = cursor.getString(cursor.getColumnIndex("name"));
				final String deptCode = cursor.getString(cursor.getColumnIndex("code"));
				final String deptSize = cursor.getString(cursor.getColumnIndex("size"));
				final String orgId = cursor.getString(cursor.getColumnIndex("org_id"));

				// E.g. name "Sales", size "12" and type 2 show "Sales (12)"; a size of "x" or type
				// 4 or 5 shows "Sales " with no count.
				holder.deptTv.setText(deptName + " " + ((deptSize.equals("x") || ntype == 4 || ntype ==5 ) ? "" : "("+deptSize+")"));
				if(ntype == 2 || ntype == 3){
					holder.deptImg.setImageDrawable(mContext.getResources().getDrawable(R.drawable.contact_dept_img));
				}else if(ntype == 4){
					holder.deptImg.setImageDrawable(mContext.getResources().getDrawable(R.drawable.contact_dept_img));
				}


				if (deptSize.equals("x")) {

				}

				holder.deptTv.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// A size of "0" only shows a toast; no navigation callback runs.
						if(deptSize.equals("0")){
                            Toast.makeText(mContext, "您所点击的部门下无人员和部门!", Toast.LENGTH_LONG).show();
						}else{
                            // Type 2 drills into the department, type 3 lists persons under the
                            // parent code, type 4 loads unit data; other types do nothing on
                            // click.
                            if (ntype == 2) {
                                mDataInterface.refreshData(orgId, deptId, deptCode,
                                        deptName);
                            } else if(ntype == 3){
                                String parentCode = "";
                                int codelength = deptCode.length();
                                // A 33-character code gives an empty parent code; any other code
                                // drops its last character, e.g. "ABCD" gives "ABC".
                                if (codelength == 33) {
                                    parentCode = "";
                                } else {
                                    String deptCodetemp = deptCode;
                                    parentCode = deptCodetemp.substring(0,
                                            deptCodetemp.length() - 1);
                                }
                                mDataInterface.queryAllPersons(orgId, parentCode, deptName
                                        + " (" + deptSize + ")");
                            } else if (ntype == 4) {
                                mDataInterface.queryUnitData(orgId,deptName,ntype);
                            }
						}
					}
				});

				if (orgId.equals(Cache.ORG_ID)) {

				}
			}
		} catch (Exception e) {
			// Any failure while binding is printed, and the view keeps whatever was set before the
			// failure.
			e.printStackTrace();
		}

	}


	/**
	 * Caches child views per row; only the person fields or the department fields are filled,
	 * matching the layout initLayout inflated.
	 */
	public class Holder {
		public ConDept conDept;
		public View view;

		public ImageView deptImg;
		public TextView deptTv;

		public LinearLayout personFirstLL;
		public ImageView personMoreImageView;
		public ImageView personImageView;
		public LinearLayout personImgLL;
		public TextView personNameTextView;
		public TextView personPhoneTextView;
		public TextView personDeptNameTextView;
		public RelativeLayout personInfoLL;
		public LinearLayout personSecondLL;
		public ImageView deptMailImageView;
		public ImageView deptSmsImageView;
		public ImageView deptMeetingImageView;
		public ImageView personSmsImageView;
		public ImageView personMailImageView;
		public ImageView personCallImageView;
		public LinearLayout personMoreLL;
	}

	@Override
	public int getItemViewType(int position) {
		// getItem moves the shared cursor to the position and returns it, so the type is read from
		// that row.
		Cursor cursor = (Cursor) getItem(position);
		int type = Integer
				.parseInt(cursor.getString(cursor.getColumnIndex("type")));
		if (type == 1) {
			return CONTACT_LIST_ITEM_PERSON;
		} else {
			return CONTACT_LIST_ITEM_DEPT;
		}
	}

	@Override
	public int getViewTypeCount() {
		// Two types let the ListView keep separate recycle pools for person and department rows.
		return 2;
	}

	private View initLayout(Context context, Cursor cursor) {
		Holder holder = new Holder();
		View view = null;
		int type = getItemViewType(cursor.getPosition());
		if (type == CONTACT_LIST_ITEM_PERSON) {
			view = View.inflate(context, R.layout.contact_dept_person_item,
					null);
			holder.personImageView = (ImageView) view
					.findViewById(R.id.con_dept_person_head_img);
			holder.personNameTextView = (TextView) view
					.findViewById(R.id.con_dept_person_name);
			holder.personPhoneTextView = (TextView) view
					.findViewById(R.id.con_dept_person_phone);
			holder.personImgLL = (LinearLayout) view.findViewById(R.id.con_dept_person_img_ll);

			holder.personInfoLL = (RelativeLayout) view.findViewById(R.id.con_dept_person_info_ll);

			holder.personDeptNameTextView = (TextView) view.findViewById(R.id.con_dept_person_dept);

		} else {
			view = View.inflate(context, R.layout.contact_dept_item, null);
			holder.deptImg = (ImageView) view.findViewById(R.id.con_dept_dept_img);
			holder.deptTv = (TextView) view.findViewById(R.id.con_dept_dept_name);

		}
		view.setTag(holder);
		return view;
	}

	public void onLazyLoad(int visibleFirst, int visibleCount) {
		ImageView imageView;
		// Scans from two before visibleFirst up to, but not including, visibleCount + 2; e.g.
		// arguments 0 and 8 check positions -2 through 9.
		int index = visibleFirst - 2;
		while (index < visibleCount + 2) {
			imageView = mLazyImgs.get(index);
			if (imageView != null) {
				displayImage(imageView);
			}
			index++;
		}
		// Every parked view is dropped, including any outside the scanned range; later binds must
		// park them again.
		mLazyImgs.clear();
	}

	public void displayImage(ImageView view) {
		final ImageView imageView = view;
		// The view's tag is the lookup key; a non-null return is set at once, otherwise the
		// callback below sets the result.
		Drawable cacheImage = AsyncImageLoader.getInstance()
				.loadDrawableLocaleFile((String) imageView.getTag(), imageView,
						false, new AsyncImageLoader.ImageCallback() {

							@Override
							public void imageLoaded(Drawable imageDrawable,
                                                    View imageView, String imageUrl) {
								// Rows are recycled, so the tag may have changed while loading. If
								// it no longer matches the loaded URL, nothing is set; if nothing
								// loaded, the default icon is shown instead.
								String url = (String) imageView.getTag();
								if (imageDrawable == null
										&& url.equals(imageUrl)) {
									((ImageView) imageView)
											.setImageDrawable(mContext
													.getResources()
													.getDrawable(
															R.drawable.mine_person_infor_icon));
								} else if (url.equals(imageUrl)) {
									((ImageView) imageView)
											.setImageDrawable(imageDrawable);
								}
							}
						}, 1);
		if (cacheImage != null) {
			imageView.setImageDrawable(cacheImage);
		}
	}

	/**
	 * Plain record of organisation, user and department fields for one row; Holder has a slot for
	 * it.
	 */
	public class ConDept {
		public View view;
		public String orgId = null;
		public String userId = null;
		public String userPhone = null;
		public String userName = null;
		public String deptName = null;
		public String deptCode = null;
		public String userImg = null;
		public String deptId = null;
		public String userOtherNum = null;
		public int type;
		public String deptSize;
	}

	public void setFirstLoad(boolean isFirstLoad) {
		this.isFirstLoad = isFirstLoad;
	}

	public boolean isFirstLoad() {
		return this.isFirstLoad;
	}

	/**
	 * Same effect as setFirstLoad(true).
	 */
	public void resetFirstLoad() {
		isFirstLoad = true;
	}

	public void setScrollState(int scrollState) {

		mCurrentScrollState = scrollState;

	}

	public boolean isTouchScroll() {
		// True only for SCROLL_STATE_TOUCH_SCROLL; fling and idle both return false, so binds in
		// those states park their avatars.
		return mCurrentScrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL;
	}

	private void getRight() {
		// Later menu entries with the same type overwrite earlier ones in map.
		for (Map map2 : Cache.MENUS_RIGHT) {
			((Map) map).put(map2.get("type"), map2.get("unit"));
		}
	}

	public boolean bIfClickMore() {
		return this.bIfClicked;
	}

	public void clearMore() {
		// Only the first stored view is hidden; the list is then emptied whatever its size.
		if (list.size() > 0) {
			View view = list.get(0);
			view.setVisibility(View.GONE);
			list.clear();
		}
	}

	public void setBIfClickFalse() {
		this.bIfClicked = false;
	}

	/**
	 * 自定义Toast方法
	 *
	 * @param context
	 *            上下文对象
	 * @param toastInfo
	 *            toast显示信息
	 * @param toastType
	 *            toast类型
	 * @param duration
	 *            toast持续时间
	 */
	public void showToast(Context context, String toastInfo,
                          Constants.TOAST_TYPE toastType, int duration) {
		int bgResource = -1;
		// ALERT and INFO get the blue background; every other type keeps the layout's own
		// background.
		if (toastType == Constants.TOAST_TYPE.ALERT
				|| toastType == Constants.TOAST_TYPE.INFO) {
			bgResource = R.drawable.common_blue_btn_normal;
		} else {
			bgResource = -1;
		}
		View toastView = View.inflate(context, R.layout.common_toast, null);
		Toast toast = new Toast(context);
		toast.setView(toastView);
		LinearLayout ll = (LinearLayout) toastView
				.findViewById(R.id.common_toast_ll);
		if (bgResource != -1) {
			ll.setBackgroundResource(bgResource);
		}
		TextView toastMessage = ((TextView) toastView
				.findViewById(R.id.common_toast_tv));
		toastMessage.setText(toastInfo);
		// The duration is passed straight to Toast, so it should be Toast.LENGTH_SHORT or
		// Toast.LENGTH_LONG.
		toast.setDuration(duration);
		toast.show();
	}
}
