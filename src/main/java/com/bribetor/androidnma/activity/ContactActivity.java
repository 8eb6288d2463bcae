package com.bribetor.androidnma.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.bribetor.androidnma.activity.contact.ConDeptActivity;
import com.bribetor.androidnma.activity.contact.ConNameActivity;
import com.bribetor.androidnma.service.ContactService;
import com.bribetor.components.animation.IOptAnimation;
import com.bribetor.components.animation.OptAnimation;
import com.bribetor.util.Cache;
import com.bribetor.util.Constants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 通讯录：本单位（按部门）、按姓名查看，同步本单位通讯录
 */
public class ContactActivity extends BaseActivity implements IOptAnimation {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact);
		activity = this;
		initMainTopBar("通讯录");
		List<Map<String, String>> tiles = new ArrayList<Map<String, String>>();
		tiles.add(tile("local", "本单位"));
		tiles.add(tile("async", "同步通讯录"));
		new OptAnimation(findViewById(R.id.contact_opt_ll), this, Cache.SCREENWIDTH, tiles, this).contactInit();
		findViewById(R.id.contact_name_tv).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(activity, ConNameActivity.class));
			}
		});
	}

	private static Map<String, String> tile(String type, String name) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("type", type);
		map.put("name", name);
		return map;
	}

	@Override
	public void disApear(String type) {
		if ("local".equals(type)) {
			startActivity(new Intent(this, ConDeptActivity.class));
		} else if ("async".equals(type)) {
			Intent intent = new Intent(this, ContactService.class);
			intent.putExtra("org_id", Cache.ORG_ID);
			startService(intent);
			showToast(activity, "正在同步通讯录，请稍候...", Constants.TOAST_TYPE.INFO, 0);
		}
	}

	@Override
	public void toActivity(String type) {
	}

	@Override
	public void onBackPressed() {
		tabExit();
	}
}
