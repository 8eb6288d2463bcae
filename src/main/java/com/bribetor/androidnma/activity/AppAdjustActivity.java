/*
 * Lets the user choose which entries from a stored full menu list go into their own menu list, and
 * writes that choice back when the screen closes. initData reads a preference map saved under
 * "MENU_SETTING" and parses two JSON strings keyed by Cache.SID into allList and myList. addView
 * then builds one row per visible allList entry, with an icon, a name and a checkbox. Checkbox
 * clicks edit myList in place, so myList is the state shared between the rows and saveMenu. Both
 * the top back button and the system back key call saveMenu, which serializes myList, stores it,
 * sets the result and finishes.
 */
package com.bribetor.androidnma.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bribetor.util.Cache;
import com.bribetor.util.Configuration;
import com.bribetor.util.Constants;
import com.bribetor.util.SharedPreferenceHelper;
import com.bribetor.util.StringHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;

/**
 * 应用设置（横向导航菜单配置）
 * 
 */
public class AppAdjustActivity extends BaseActivity {
	/**
	 * Preference map loaded in initData; saveMenu adds to this same map and writes all of it back,
	 * so the all_menu entry read here is carried over.
	 */
	private Map menu;
	private ObjectMapper mapper = new ObjectMapper();// jackson转换
	private String allStr;// 所有的应用配置的字符串
	private String myStr;// 当前我的应用的字符串
	/**
	 * Current selection, one map per entry with "type", "name" and "unit"; checkbox listeners add
	 * to and remove from it, and saveMenu serializes it.
	 */
	private List<Map<String, String>> myList = new ArrayList<Map<String, String>>();
	private List<Map<String, String>> allList = new ArrayList<Map<String, String>>();
	private LinearLayout mAppAdjustLL;
	private LayoutInflater mInflater;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_adjust);
		activity = this;
		// initData must run before init, because addView iterates allList and reads myStr and
		// myList.
		initData();
		init();
	}

	private void init() {
		initCommonTopBar("应用设置");
		commonTopBackBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveMenu();
			}
		});
		commonTopOptBtn.setVisibility(View.GONE);
		mAppAdjustLL = (LinearLayout) findViewById(R.id.app_adjust_linerLayout);
		mAppAdjustLL.removeAllViews();
		mInflater = LayoutInflater.from(this);
		addView();
	}

	/**
	 * Rows follow allList order, and rows skipped here can neither be shown nor toggled.
	 */
	private void addView() {
		String platformCode = Configuration.getPropertyByStr("platform.code");
		for (int i = 0; i < allList.size(); i++) {
			final String type = allList.get(i).get("type");
			// Type "2000" is hidden only when Cache.RIGHTS is non-null and lacks "2000"; a null
			// RIGHTS shows it.
			if (type.equals("2000") && Cache.RIGHTS != null && !Cache.RIGHTS.contains("2000")) {
				continue;
			}
			
			// Under platform code "SDYC" the types 1600, 1501, 1502 and 1503 are skipped.
			if(platformCode != null && platformCode.equals("SDYC") && (type.equals("1600") || type.equals("1501") || type.equals("1502") || type.equals("1503"))) {
				continue;
			}
			
			String name = allList.get(i).get("name");
			String unit = allList.get(i).get("unit");
			View view = mInflater.inflate(R.layout.app_adjust_item, null);
			ImageView icon = (ImageView) view.findViewById(R.id.app_adjust_img);
			TextView textView = (TextView) view.findViewById(R.id.app_adjust_text);
			final CheckBox mCheckBox = (CheckBox) view.findViewById(R.id.app_adjust_cb);

			textView.setText(name);
			addIcon(icon, type);
			// The tag packs the three fields so the listener can rebuild the map; e.g. type
			// "1000", name "A", empty unit gives "1000;A;", and split with limit -1 keeps the
			// trailing empty field, giving ["1000","A",""].
			mCheckBox.setTag(type + ";" + name + ";" + unit);
			mCheckBox.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					String tag = view.getTag().toString();
					// By the time the click listener runs, isChecked already holds the new state,
					// so false means the box was just unchecked.
					if (!mCheckBox.isChecked()) {
						// 判断我的应用里面是否有本条，如果有，删除
						boolean flag = false;
						int delIndex = 0;
						// Only the first entry with a matching type is removed.
						for (int i = 0; i < myList.size(); i++) {
							String myType = myList.get(i).get("type");
							if (myType.equals(type)) {
								flag = true;
								delIndex = i;
								break;
							}
						}

						if (flag) {
							myList.remove(delIndex);
						}
						return;
					}
					// New selections are appended, so the saved order follows the order of
					// checking.
					Map<String, String> map = new HashMap<String, String>();
					map.put("type", tag.split(";", -1)[0]);
					map.put("name", tag.split(";", -1)[1]);
					map.put("unit", tag.split(";", -1)[2]);
					myList.add(map);
				}
			});

			// This is a lookup of the type among the entries of myList. When
			// myStr is blank the boxes keep their layout default.
			if (StringHelper.isNotBlank(myStr)) {
				boolean checked = false;
				for (int j = 0; myList != null && j < myList.size(); j++) {
					if (type.equals(myList.get(j).get("type"))) {
						checked = true;
						break;
					}
				}
				mCheckBox.setChecked(checked);
			}
			mAppAdjustLL.addView(view);
		}
	}

	/**
	 * 增加扩展服务入口图标
	 * 
	 * @param icon
	 *            图标ImageView
	 * @param type
	 *            扩展服务类型
	 */
	static void addIcon(ImageView icon, String type) {
		// Types not listed here leave the icon background unchanged.
		if (type.equals("1000")) {
			icon.setBackgroundResource(R.drawable.app_adjust_mail);
		} else if (type.equals("1100")) {
			icon.setBackgroundResource(R.drawable.app_adjust_notice);
		} else if (type.equals("1200")) {
			icon.setBackgroundResource(R.drawable.app_adjust_document);
		} else if (type.equals("1300")) {
			icon.setBackgroundResource(R.drawable.app_adjust_meeting);
		} else if (type.equals("1501")) {
			icon.setBackgroundResource(R.drawable.app_adjust_docin);
		} else if (type.equals("1502")) {
			icon.setBackgroundResource(R.drawable.app_adjust_docout);
		} else if (type.equals("1503")) {
			icon.setBackgroundResource(R.drawable.app_adjust_docread);
		} else if (type.equals("1504")) {
			icon.setBackgroundResource(R.drawable.app_adjust_docexin);
		} else if (type.equals("1600")) {
			icon.setBackgroundResource(R.drawable.app_adjust_coll);
		} else if (type.equals("1700")) {
			icon.setBackgroundResource(R.drawable.app_adjust_mission);
		} else if (type.equals("1900")) {
			icon.setBackgroundResource(R.drawable.app_adjust_report);
		} else if (type.equals("2200")) {
			icon.setBackgroundResource(R.drawable.app_adjust_attdance);
		} else if (type.equals("1800")) {
			icon.setBackgroundResource(R.drawable.app_adjust_plan);
		} else if (type.equals("2300")) {
			icon.setBackgroundResource(R.drawable.app_adjust_vote);
		} else if (type.equals("2400")) {
			icon.setBackgroundResource(R.drawable.app_adjust_survey);
		} else if (type.equals("2700")) {
			icon.setBackgroundResource(R.drawable.app_adjust_calendar);
		} else if (type.equals("2000")) {
			icon.setBackgroundResource(R.drawable.app_adjust_msg);
		} else if (type.equals("ecp")) {
			icon.setBackgroundResource(R.drawable.app_adjust_ecp);
		} else if (type.equals("experience")) {
			icon.setBackgroundResource(R.drawable.app_adjust_experience);
		} else if (type.equals("189mail")) {
			icon.setBackgroundResource(R.drawable.app_adjust_189mail);
		}
	}

	private void initData() {
		menu = SharedPreferenceHelper.getParams(activity, "MENU_SETTING");
		try {
			// A missing key makes toString throw; the catch below then shows a toast and finishes
			// the activity.
			allStr = menu.get("all_menu_" + Cache.SID).toString();
			myStr = menu.get("my_menu_" + Cache.SID).toString();
			// With a raw List type, Jackson turns each JSON object into a Map, which matches the
			// keys the rest of the class reads.
			allList = (List) mapper.readValue((String) menu.get("all_menu_" + Cache.SID), new TypeReference<List>() {});
			myList = (List) mapper.readValue((String) menu.get("my_menu_" + Cache.SID), new TypeReference<List>() {});
		} catch (Exception e) {
			e.printStackTrace();
			showToast(activity, "读取应用配置出错!", Constants.TOAST_TYPE.ALERT, 1);
			this.finish();
		}
	}

	/**
	 * 保存应用
	 */
	public void saveMenu() {
		try {
			clearMenuParams();
			// Keys carry the SID suffix so that each session's menu is kept separately within the
			// same preference map.
			menu.put("sid_" + Cache.SID, Cache.SID);
			menu.put("my_menu_" + Cache.SID, mapper.writeValueAsString(myList));
			saveMenuParams(menu);
			// RESULT_OK only if storing succeeded; any exception gives RESULT_FIRST_USER instead,
			// and the activity finishes in both cases.
			activity.setResult(Activity.RESULT_OK);
		} catch (Exception e) {
			activity.setResult(Activity.RESULT_FIRST_USER);
			Log.e("nma_log", "保存横向导航菜单配置出错：" + e.getMessage());
		}
		activity.finish();
	}

	@Override
	public void onBackPressed() {
		saveMenu();
	}
}
