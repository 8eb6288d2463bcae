/*
 * Builds a grid of shortcut cells, three to a row, inside the menu_main_ll container of the given
 * view. init keeps only menu entries whose type is in Cache.RIGHTS and is not "1600", while
 * contactInit keeps every entry. Both reset the shared state and then call addMenu, which adds
 * calcRow rows through addRow and addCell. Each cell gets its icon, label and tag from its type in
 * initLayout. On a finger lift it passes that tag to iOptAnimation.disApear and, for a fixed set
 * of types, to toActivity.
 */
package com.bribetor.components.animation;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bribetor.androidnma.activity.R;
import com.bribetor.util.Cache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OptAnimation {

	/**
	 * Root view that must contain menu_main_ll; init and contactInit make it visible.
	 */
	private  View mView;
	private  Context mContext;
	/**
	 * Screen width in pixels that calwidth sorts into a button size.
	 */
	private  int mScreenWidth;
	/**
	 * Source entries, each read by its "type" and "name" keys; init needs a non-null type on every
	 * entry.
	 */
	private List<Map<String, String>> mMenuList;
	private LayoutInflater mInflater;
	private LinearLayout mOptLL;
	/**
	 * Receives the tapped cell's tag on every finger lift.
	 */
	private IOptAnimation iOptAnimation;

	public OptAnimation(View mView, Context mContext, int mScreenWidth,List<Map<String, String>> mMenuList,
			IOptAnimation iOptAnimation) {
		this.mView = mView;
		this.mContext = mContext;
		this.mScreenWidth = mScreenWidth;
		this.mMenuList = mMenuList;
		this.iOptAnimation = iOptAnimation;
	}

	/**
	 * Working copy holding only the type and name of the entries to show. It is cleared and
	 * refilled on each init or contactInit, and addRow reads it in order.
	 */
	private List<Map<String, String>> mMenusRights = new ArrayList<Map<String, String>>();

	private int cellIndex = 0;
	/**
	 * Index of the next entry in mMenusRights to place. It is shared across rows, so each entry
	 * lands in exactly one cell, and it only grows within one build.
	 */
	int pos = 0;

	/**
	 * Clearing the container, the list and pos first makes a second call rebuild the grid instead
	 * of appending after the old cells. The inflater is set here because addCell uses it.
	 */
	public void init() {
		mOptLL = ((LinearLayout) mView.findViewById(R.id.menu_main_ll));
		mOptLL.removeAllViews();
		mMenusRights.clear();
		pos = 0;
		mInflater = LayoutInflater.from(mContext);
		mView.setVisibility(View.VISIBLE);
		for (int i = 0; i < mMenuList.size(); i++) {
			// For example, with types 1000, 1600 and 1900 and RIGHTS holding 1000 and 1600, only
			// 1000 is kept: 1600 is dropped even though it has the right, and 1900 is dropped for
			// lacking it.
			if (!(mMenuList.get(i).get("type").equals("1600")))
				if(Cache.RIGHTS.contains(mMenuList.get(i).get("type"))){
					Map<String, String> map = new HashMap<String, String>();
					map.put("type", mMenuList.get(i).get("type"));
					map.put("name", mMenuList.get(i).get("name"));
					mMenusRights.add(map);
				}
		}
		addMenu();
	}
	
	/**
	 * 通讯录单独封装的方法
	 */
	public void contactInit() {
		// Same reset and build as init, but with no rights check and no "1600" exclusion, so
		// contact types such as export, async, combine and local reach initLayout.
		mOptLL = ((LinearLayout) mView.findViewById(R.id.menu_main_ll));
		mOptLL.removeAllViews();
		mMenusRights.clear();
		pos = 0;
		mInflater = LayoutInflater.from(mContext);
		mView.setVisibility(View.VISIBLE);

		for (int i = 0; i < mMenuList.size(); i++) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("type", mMenuList.get(i).get("type"));
			map.put("name", mMenuList.get(i).get("name"));
			mMenusRights.add(map);
		}
		addMenu();
	}

	/**
	 * 添加菜单
	 */
	public void addMenu() {
		// With an empty list no row is added, so the container stays empty though visible.
		if (mMenusRights.size() != 0) {
			for (int i = 0; i < calcRow(); i++) {
				addRow();
			}
		}
	}

	/**
	 * Always adds exactly three cells. Once pos reaches the end of the list, the rest are blank
	 * placeholders. With four entries the second row holds one real cell and two hidden ones, so
	 * the last cell keeps the same width and column as the cells above it.
	 */
	public void addRow() {
		LinearLayout ll = new LinearLayout(mContext);
		ll.setGravity(Gravity.CENTER);
		ll.removeAllViews();

		for (int i = 0; i < 3; i++) {
			// Same as pos < size: a real entry remains to place.
			if (mMenusRights.size() >= pos + 1) {
				addCell(ll, cellIndex, mMenusRights.get(pos).get("name"),
						mMenusRights.get(pos).get("type"));
				pos++;
			} else {
				addCell(ll, cellIndex, "", "");
			}
		}
		mOptLL.addView(ll);
	}

	// 添加每个单元格，名称为空时占位并隐藏
	public void addCell(LinearLayout ll, int cellIndex, String name, String type) {
		// Inflated with no parent, then given width 0 and weight 1 so the three cells of a row
		// split its width equally.
		View cell = mInflater.inflate(R.layout.opt_animation_view, null);
		cell.setLayoutParams(new LinearLayout.LayoutParams(0,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
		final LinearLayout optAnimationLL = (LinearLayout) cell.findViewById(R.id.opt_animation_ll);
		Button btnMes = (Button) cell.findViewById(R.id.btn_mes);

		// The cast requires the button's parent in opt_animation_view to be a LinearLayout.
		LinearLayout.LayoutParams vp = (LinearLayout.LayoutParams) btnMes
				.getLayoutParams();
		// A square side from calwidth, for example 130 pixels at width 720; it is 0 below 240.
		vp.height = calwidth();
		vp.width = calwidth();

		btnMes.setLayoutParams(vp);
		
		TextView tv = (TextView) cell.findViewById(R.id.text);
		// initLayout sets the tag that both touch listeners read; a blank or unknown type leaves
		// the tag unset.
		initLayout(optAnimationLL, btnMes, tv, type);
		// Acts only on ACTION_UP, and returns true for every event, so the whole gesture is
		// consumed here. disApear gets the tag for any type, while toActivity is called only for
		// the nine listed types; 1600 and the contact types get only disApear.
		btnMes.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					iOptAnimation.disApear((String)optAnimationLL.getTag());
					if (optAnimationLL.getTag().equals("1000")) {
						iOptAnimation.toActivity("1000");
					} else if (optAnimationLL.getTag().equals("1100")) {
						iOptAnimation.toActivity("1100");
					}
					else if (optAnimationLL.getTag().equals("1300")) {
						iOptAnimation.toActivity("1300");
					} else if (optAnimationLL.getTag().equals("1900")) {
						iOptAnimation.toActivity("1900");
					} else if (optAnimationLL.getTag().equals("1800")) {
						iOptAnimation.toActivity("1800");
					} else if (optAnimationLL.getTag().equals("2700")) {
						iOptAnimation.toActivity("2700");
					} else if (optAnimationLL.getTag().equals("1700")) {
						iOptAnimation.toActivity("1700");
					} else if (optAnimationLL.getTag().equals("2000")) {
						iOptAnimation.toActivity("2000");
					} else if (optAnimationLL.getTag().equals("2200")) {
						iOptAnimation.toActivity("2200");
					}
				}
				return true;
			}
		});
		// Same handling as the button's listener, so a tap on the label area behaves like a tap on
		// the icon.
		optAnimationLL.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					iOptAnimation.disApear((String)optAnimationLL.getTag());
					if (optAnimationLL.getTag().equals("1000")) {
						iOptAnimation.toActivity("1000");
					} else if (optAnimationLL.getTag().equals("1100")) {
						iOptAnimation.toActivity("1100");
					}
					else if (optAnimationLL.getTag().equals("1300")) {
						iOptAnimation.toActivity("1300");
					} else if (optAnimationLL.getTag().equals("1900")) {
						iOptAnimation.toActivity("1900");
					} else if (optAnimationLL.getTag().equals("1800")) {
						iOptAnimation.toActivity("1800");
					} else if (optAnimationLL.getTag().equals("2700")) {
						iOptAnimation.toActivity("2700");
					} else if (optAnimationLL.getTag().equals("1700")) {
						iOptAnimation.toActivity("1700");
					} else if (optAnimationLL.getTag().equals("2000")) {
						iOptAnimation.toActivity("2000");
					} else if (optAnimationLL.getTag().equals("2200")) {
						iOptAnimation.toActivity("2200");
					}
				}
				return true;
			}
		});
		// Placeholders are added too but made INVISIBLE, not GONE, so they still take their share
		// of the row.
		if (!name.equals("")) {
			ll.addView(cell);
		} else {
			ll.addView(cell);
			cell.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Maps a type to a drawable, a label and a tag. The tag is the type string itself, which the
	 * touch listeners compare against. An unmatched type, including the blank placeholder, changes
	 * nothing.
	 */
	private void initLayout(LinearLayout optLL, Button btn, TextView tv,
			String type) {
		if (type.equals("1000")) {
			btn.setBackgroundResource(R.drawable.main_app_mail_short);
			tv.setText("写邮件");
			optLL.setTag("1000");
		} else if (type.equals("1100")) {
			btn.setBackgroundResource(R.drawable.main_app_notice_short);
			tv.setText("发布公告");
			optLL.setTag("1100");
		} else if (type.equals("2700")) {
			btn.setBackgroundResource(R.drawable.main_app_calendar_short);
			tv.setText("创建日程");
			optLL.setTag("2700");
		} else if (type.equals("1700")) {
			btn.setBackgroundResource(R.drawable.main_app_mission_short);
			tv.setText("创建任务");
			optLL.setTag("1700");
		} else if (type.equals("1300")) {
			btn.setBackgroundResource(R.drawable.main_app_meeting_short);
			tv.setText("申请会议");
			optLL.setTag("1300");
		} else if (type.equals("1800")) {
			btn.setBackgroundResource(R.drawable.main_app_doc_short);
			tv.setText("写计划");
			optLL.setTag("1800");
		} else if (type.equals("1600")) {
			btn.setBackgroundResource(R.drawable.main_app_coll_short);
			tv.setText("新建审批");
			optLL.setTag("1600");
		} else if (type.equals("1900")) {
			btn.setBackgroundResource(R.drawable.main_app_report_short);
			tv.setText("写汇报");
			optLL.setTag("1900");
		} else if (type.equals("2000")) {
			btn.setBackgroundResource(R.drawable.main_app_sms_short);
			tv.setText("发送短信");
			optLL.setTag("2000");
		} else if (type.equals("2200")) {
			btn.setBackgroundResource(R.drawable.main_app_att_short);
			tv.setText("我要签到");
			optLL.setTag("2200");
		}else if(type.equals("export")){
			btn.setBackgroundResource(R.drawable.contact_export_pressed);
			tv.setText("导出通讯录");
			optLL.setTag("export");
		}else if(type.equals("async")){
			btn.setBackgroundResource(R.drawable.contact_async_pressed);
			tv.setText("同步通讯录");
			optLL.setTag("async");
		}else if(type.equals("combine")){
			btn.setBackgroundResource(R.drawable.contact_combine_pressed);
			tv.setText("关联单位");
			optLL.setTag("combine");
		}else if(type.equals("local")){
			btn.setBackgroundResource(R.drawable.contact_local_pressed);
			tv.setText("本单位");
			optLL.setTag("local");
		}
	}

	/**
	 * Rows are the entry count divided by three, rounded up: seven entries give 2 + 1 = 3 rows,
	 * six give 2, and zero give 0.
	 */
	public int calcRow() {
		// 每行3个，不足一行按一行计
		int row = 0;
		if (mMenusRights.size() % 3 == 0) {
			row = mMenusRights.size() / 3;
		} else {
			row = mMenusRights.size() / 3 + 1;
		}
		return row;
	}

	/**
	 * Chooses a button side in pixels by screen width bucket. Each lower bound is inclusive and
	 * each upper bound exclusive, so 480 gives 75 and 479 gives 60.
	 */
	private int calwidth() {
		if (mScreenWidth >= 240 && mScreenWidth < 320) {
			return 45;
		} else if (mScreenWidth >= 320 && mScreenWidth < 480) {
			return 60;
		} else if (mScreenWidth >= 480 && mScreenWidth < 540) {
			return 75;
		} else if (mScreenWidth >= 540 && mScreenWidth < 720) {
			return 100;
		} else if (mScreenWidth >= 720 && mScreenWidth < 1080) {
			return 130;
		} else if (mScreenWidth >= 1080) {
			return 180;
		} else
			return 0;
	}
}
