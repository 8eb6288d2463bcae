/*
 * Shows the contacts tab: a row of tiles for this unit, sync and export, plus a name entry that
 * opens the by-name list. disApear handles the tile types: it opens the department list, starts
 * ContactService with Cache.ORG_ID, or opens ConDeptSelActivity for a result. onActivityResult
 * handles the export result. It first expands the selected departments into people, then calls
 * ContactClient.exportBook with Cache.conPersonSel.
 */
package com.bribetor.androidnma.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.bribetor.androidnma.activity.contact.ConDeptActivity;
import com.bribetor.androidnma.activity.contact.ConDeptSelActivity;
import com.bribetor.androidnma.activity.contact.ConNameActivity;
import com.bribetor.androidnma.client.ContactClient;
import com.bribetor.androidnma.domain.Contact;
import com.bribetor.androidnma.service.ContactService;
import com.bribetor.components.animation.IOptAnimation;
import com.bribetor.components.animation.OptAnimation;
import com.bribetor.util.Cache;
import com.bribetor.util.Constants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 通讯录：本单位（按部门）、按姓名查看，同步本单位通讯录，导出到手机通讯录
 */
public class ContactActivity extends BaseActivity implements IOptAnimation {

	/**
	 * Request code for the export selection. onActivityResult acts only on this code with
	 * RESULT_OK.
	 */
	private static final int EXPORT = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact);
		activity = this;
		initMainTopBar("通讯录");
		List<Map<String, String>> tiles = new ArrayList<Map<String, String>>();
		tiles.add(tile("local", "本单位"));
		tiles.add(tile("async", "同步通讯录"));
		tiles.add(tile("export", "导出通讯录"));
		new OptAnimation(findViewById(R.id.contact_opt_ll), this, Cache.SCREENWIDTH, tiles, this).contactInit();
		findViewById(R.id.contact_name_tv).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(activity, ConNameActivity.class));
			}
		});
	}

	/**
	 * Builds one tile as a map with type and name keys. disApear dispatches on the type value.
	 */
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
			// The sync runs in ContactService. The toast only says that it has started, not that
			// it has finished.
			Intent intent = new Intent(this, ContactService.class);
			intent.putExtra("org_id", Cache.ORG_ID);
			startService(intent);
			showToast(activity, "正在同步通讯录，请稍候...", Constants.TOAST_TYPE.INFO, 0);
		} else if ("export".equals(type)) {
			(getParent() != null ? getParent() : this).startActivityForResult(new Intent(this, ConDeptSelActivity.class).putExtra("title", "导出通讯录"), EXPORT);
		}
	}

	/** 选择完成后把所选人员（含所选部门的人员）导出到手机通讯录 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == EXPORT && resultCode == RESULT_OK) {
			// Every selected department in every selected unit is expanded, using the unit key and
			// the department code. This happens before exportBook, which is passed
			// Cache.conPersonSel.
			for (Map.Entry<String, LinkedHashMap<String, Contact>> unit : Cache.conUnitSel.entrySet()) {
				for (Contact dept : unit.getValue().values()) {
					getUserIdAndNameByDeptId(unit.getKey(), dept.getDeptCode());
				}
			}
			new ContactClient().exportBook(this, Cache.conPersonSel, false, "");
			showToast(activity, "正在导出通讯录，请稍候...", Constants.TOAST_TYPE.INFO, 0);
		}
	}

	/**
	 * Left empty; this page acts on tiles through disApear.
	 */
	@Override
	public void toActivity(String type) {
	}

	@Override
	public void onBackPressed() {
		// Back goes to the inherited tabExit instead of finishing this page.
		tabExit();
	}
}
