/*
 * Robolectric tests that drive the task screens (list, add/edit, view, progress history, sub-task
 * list) against the stub server and then check what it stored through MissionPart and Store. Every
 * test enters through openList, which logs in before starting the list, so the user is always
 * 1001. openView, openAssigned and openRow build on openList and return the next screen the tapped
 * row started. Screens started by nextStarted are rebuilt from the same request intent so that
 * returnResult can hand their result back to the caller. The assertions depend on the seeded
 * store: task ids 1701 to 1709, nine tasks, and one progress report on 1701.
 */
package com.bribetor.androidnma.activity.mission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;

import com.bribetor.androidnma.AppTestBase;
import com.bribetor.androidnma.activity.R;
import com.bribetor.androidnma.activity.file.FileDownloadActivity;
import com.bribetor.stub.server.MissionPart;
import com.bribetor.stub.server.Store;

/** Tasks (module 1700), from the home grid's entry MissionListActivity (type 00A, missionState "1"), as 张伟. */
public class MissionTest extends AppTestBase {

	/** In progress / finished tabs, the popup's lists, search. */
	@Test
	public void browsesTasksByTab() {
		// openList has already waited for the first load, so the default in-progress tab can be
		// read at once; the row shows the seeded task's 30 % progress.
		MissionListActivity list = openList();
		assertTrue(rowTexts(list).contains("进度: 30%"));
		click(list, R.id.mission_list_top_finished_btn);
		waitRow(list, "消防演练");
		// Each viewMenu call picks another list from the popup, and waitRow blocks until one of
		// its rows appears, so the asserts that follow read the new list and not the one before
		// it.
		viewMenu(list, R.id.mission_list_pop_check_ll);
		waitRow(list, "服务器巡检");
		assertTrue(rowTexts(list).contains("已完成") && rowTexts(list).contains("会议室改造"));
		viewMenu(list, R.id.mission_list_pop_share_ll);
		waitRow(list, "新员工入职指引");
		viewMenu(list, R.id.mission_list_pop_assign_ll);
		waitRow(list, "旧设备报废");
		// The assigned list includes withdrawn tasks, marked 已撤销, but not the saved draft.
		assertTrue(rowTexts(list).contains("已撤销") && !rowTexts(list).contains("培训计划草稿"));
		shadowOf(list).setCurrentFocus(list.findViewById(R.id.common_search_et));
		// A query made of a single space is refused like an empty one, so the input is trimmed
		// before the emptiness check.
		type(list, R.id.common_search_et, " ");
		click(list, R.id.common_search_tv);
		waitForToast("请输入查询条件!");
		type(list, R.id.common_search_et, "巡检");
		click(list, R.id.common_search_tv);
		waitFor("one hit", rows(list, 1));
	}

	/** Saved tasks are checked all and deleted after confirming. */
	@Test
	public void bulkDeletesSavedTasks() {
		MissionListActivity list = openList();
		viewMenu(list, R.id.mission_list_pop_save_ll);
		waitRow(list, "季度采购草稿");
		// The delete entry switches the list into selection mode. A delete with nothing ticked is
		// refused before any dialog opens.
		viewMenu(list, R.id.mission_list_pop_del_ll);
		click(list, R.id.common_bottom_del_del);
		waitForToast("请选择要删除的任务!");
		click(list, R.id.common_bottom_del_all);
		click(list, R.id.common_bottom_del_del);
		// The left button of the confirm dialog carries out the delete.
		ShadowDialog.getLatestDialog().findViewById(R.id.alert_dialog_left_btn).performClick();
		waitFor("drafts deleted", rows(list, 0));
		// 1705 and 1706 are the seeded saved drafts, so selecting all of them removes both from
		// the store.
		assertNull(MissionPart.task("1705"));
		assertNull(MissionPart.task("1706"));
	}

	/** A new task assigned, another saved with a named sharer, a saved one edited and assigned (its head kept). */
	@Test
	public void createsAssignsSavesAndEditsNotStartedTask() {
		MissionListActivity list = openList();
		viewMenu(list, R.id.mission_list_pop_new_ll);
		// The request intent is captured and reused to start the add screen, so returnResult can
		// route the result back to the list later.
		Intent request = nextStarted(list, MissionAddActivity.class);
		MissionAddActivity add = start(MissionAddActivity.class, request);
		// Validation runs in order: the title is checked first, then the executors, so each
		// failing submit shows only one message.
		click(add, R.id.mission_add_bottom_submit);
		waitForText(add, "请输入任务标题!");
		fill(add, "整理档案");
		click(add, R.id.mission_add_bottom_submit);
		waitForText(add, "请至少选择一个执行人!");
		pickPerson(add, R.id.mission_add_executer, "1002", "李娜");
		click(add, R.id.mission_add_bottom_submit);
		waitForToast("分配任务成功!");
		Map<String, Object> t = find("整理档案");
		// An assigned task gets state "1", the logged-in user 1001 as checker, the typed start
		// time, and a to-do item of type 00A for executor 1002.
		assertEquals("1", t.get("STATE"));
		assertEquals("1001", t.get("CHECK_USER_ID"));
		assertEquals("2030-02-01 09:00:00", t.get("START_TIME"));
		assertEquals("00A", todo("1002", (String) t.get("TASK_ID")).get("MISSION_TYPE"));
		returnResult(list, request, add);
		waitRow(list, "整理档案");

		viewMenu(list, R.id.mission_list_pop_new_ll);
		request = nextStarted(list, MissionAddActivity.class);
		MissionAddActivity draft = start(MissionAddActivity.class, request);
		fill(draft, "清点库房");
		pickPerson(draft, R.id.mission_add_executer, "1005", "陈静");
		// The sharer picker is reached only after this toggle, so the sharer is picked second.
		click(draft, R.id.mission_add_share_to_assign);
		pickPerson(draft, R.id.mission_add_sharer, "1003", "王芳");
		// The top-right button saves instead of assigning, so the task is stored with state "0".
		click(draft, R.id.common_top_panel_right_btn);
		waitForToast("保存任务成功!");
		assertEquals("0", find("清点库房").get("STATE"));
		assertEquals("1003", find("清点库房").get("SHARE_USER_IDS"));
		// Once the saved task's result is back, the list shows the seeded draft, which is then
		// opened for editing.
		returnResult(list, request, draft);
		waitRow(list, "培训计划草稿");

		// A saved row opens the add screen and loads its executor before it can be edited.
		MissionAddActivity edit = (MissionAddActivity) openRow(list, "培训计划草稿", MissionAddActivity.class);
		waitForText(edit, "李娜");
		type(edit, R.id.mission_add_title, "新员工培训计划");
		click(edit, R.id.mission_add_bottom_submit);
		waitForToast("分配任务成功!");
		assertEquals("新员工培训计划", MissionPart.task("1705").get("TASK_TITLE"));
		assertEquals("1", MissionPart.task("1705").get("STATE"));
		assertEquals("1005", MissionPart.task("1705").get("HEAD_USER_ID"));
		// The store holds nine tasks at the start (see
		// savedTaskWithoutItsAttachmentIsUpdatedNotCopied), so two created tasks make 11; editing
		// 1705 added none.
		assertEquals(11, MissionPart.tasks().size());
	}

	/** The task sent to me, with its people, priority, progress and attachment. */
	@Test
	public void viewsTask() {
		MissionViewActivity view = openView("年终检查材料准备");
		waitForText(view, "收集各部门检查材料");
		String text = screenText(view);
		// The view text holds the people, the priority 中, the current progress and the attachment
		// name.
		assertTrue(text.contains("王芳") && text.contains("张伟") && text.contains("中"));
		assertTrue(text.contains("当前进度：30%") && text.contains("检查要求.doc"));
	}

	/** Progress raised with a description and the location of a fix. */
	@Test
	public void reportsProgressWithLocation() {
		MissionViewActivity view = openView("年终检查材料准备");
		waitForText(view, "当前进度：30%");
		// Item 0 of the operation menu submits progress. An unchanged progress is refused first, a
		// missing description next.
		menu(view, R.id.mission_view_bottom_oper_btn, 0);
		waitForToast("请更改进度后提交!");
		// A location is fixed before the progress changes, so the report carries it.
		locate(view, 118.78, 32.04);
		((SeekBar) view.findViewById(R.id.mission_view_progress_seekbar)).setProgress(60);
		menu(view, R.id.mission_view_bottom_oper_btn, 0);
		waitForToast("请添加进度描述后提交!");
		type(view, R.id.mission_view_progress_declare, "技术部材料已收");
		menu(view, R.id.mission_view_bottom_oper_btn, 0);
		waitForToast("进度提交成功!");
		Map<String, Object> t = MissionPart.task("1701");
		assertEquals("60", t.get("PERCENTAGE"));
		// The seeded report and the new one are both stored, and index 0 holds the new one, so
		// reports are listed newest first.
		Map<String, Object> p = MissionPart.percents(t).get(0);
		assertEquals("技术部材料已收", p.get("DESCRIBE"));
		// Both fields hold "longitude,latitude", with the longitude first.
		assertEquals("118.78,32.04", p.get("LOCATION_COOR"));
		assertEquals("118.78,32.04", p.get("LOCATION_NAME"));
	}

	/** The checker cannot accept a task still in progress; a completed one, opened from his to-do list, is. */
	@Test
	public void checkerAcceptsCompletedTask() {
		MissionListActivity list = openList();
		viewMenu(list, R.id.mission_list_pop_check_ll);
		MissionViewActivity doing = (MissionViewActivity) openRow(list, "会议室改造", MissionViewActivity.class);
		waitForText(doing, "更换投影与音响。");
		// On a task reached from the check list, menu item 1 is acceptance, and it is refused
		// while the task is in progress.
		menu(doing, R.id.mission_view_bottom_oper_btn, 1);
		waitForToast("任务尚未完成,不能验收!");
		// The checker's to-do item supplies the extras a home-screen entry would pass, with
		// bIfFromHome set to true.
		Map<String, String> item = todo("1001", "1703");
		MissionViewActivity done = start(MissionViewActivity.class, new Intent().putExtra("id", item.get("ID"))
				.putExtra("parentId", item.get("PARENT_ID")).putExtra("type", item.get("MISSION_TYPE"))
				.putExtra("missionState", item.get("MISSION_STATE")).putExtra("bIfFromHome", true).putExtra("postion", 0));
		waitForText(done, "检查机房服务器。");
		// From this entry acceptance is menu item 0.
		menu(done, R.id.mission_view_bottom_oper_btn, 0);
		waitForToast("任务验收成功!");
		// State "3" marks an accepted task. The checker's to-do item is removed and the view
		// closes.
		assertEquals("3", MissionPart.task("1703").get("STATE"));
		assertNull(todo("1001", "1703"));
		assertTrue(done.isFinishing());
	}

	/** An assigned task withdrawn with a reason; the executor's to-do item goes. */
	@Test
	public void withdrawsAssignedTask() {
		MissionViewActivity view = openAssigned("会议室改造");
		waitForText(view, "更换投影与音响。");
		// Executor 1002 holds a to-do item before the withdrawal, so its removal below is a real
		// change.
		assertTrue(todo("1002", "1702") != null);
		// For an assigned task, item 0 opens the withdraw dialog, which refuses an empty reason.
		menu(view, R.id.mission_view_bottom_oper_btn, 0);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.mission_cancel_undo_btn).performClick();
		waitForToast("请输入撤销理由!");
		type(dialog, "预算取消");
		dialog.findViewById(R.id.mission_cancel_undo_btn).performClick();
		waitForToast("任务撤销成功!");
		// State "4" marks a withdrawn task, with the reason stored in CANCEL_CAUSE.
		assertEquals("4", MissionPart.task("1702").get("STATE"));
		assertEquals("预算取消", MissionPart.task("1702").get("CANCEL_CAUSE"));
		assertNull(todo("1002", "1702"));
		assertTrue(view.isFinishing());
	}

	/** An assigned task in progress edited; its named sharer and its head are kept; the view shows the change. */
	@Test
	public void editsTaskInProgress() {
		MissionViewActivity view = openAssigned("会议室改造");
		waitForText(view, "更换投影与音响。");
		// For an assigned task, item 1 opens the edit screen.
		menu(view, R.id.mission_view_bottom_oper_btn, 1);
		Intent request = nextStarted(view, MissionAddActivity.class);
		MissionAddActivity edit = start(MissionAddActivity.class, request);
		waitForText(edit, "更换投影与音响。");
		type(edit, R.id.mission_add_describe, "更换投影、音响与灯光。");
		click(edit, R.id.mission_add_bottom_submit);
		waitForToast("分配任务成功!");
		Map<String, Object> t = MissionPart.task("1702");
		assertEquals("更换投影、音响与灯光。", t.get("TASK_CONTENT"));
		assertEquals("1", t.get("STATE"));
		assertEquals("1003", t.get("SHARE_USER_IDS"));
		// Editing keeps the stored head id and name instead of taking them from the form.
		assertEquals("1005|陈静", t.get("HEAD_USER_ID") + "|" + t.get("HEAD_USER_NAME"));
		returnResult(view, request, edit);
		waitForText(view, "更换投影、音响与灯光。");
	}

	/** A withdrawn task deleted from its view after confirming. */
	@Test
	public void deletesWithdrawnTask() {
		MissionViewActivity view = openAssigned("旧设备报废");
		waitForText(view, "设备继续使用");
		// The delete is triggered by dispatching a single ACTION_UP event at the origin to the
		// top-right button.
		view.findViewById(R.id.common_top_panel_right_btn).dispatchTouchEvent(
				MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		ShadowDialog.getLatestDialog().findViewById(R.id.alert_dialog_left_btn).performClick();
		waitForToast("删除任务成功!");
		assertNull(MissionPart.task("1704"));
		// The view reports RESULT_OK to its caller after a successful delete.
		assertEquals(Activity.RESULT_OK, shadowOf(view).getResultCode());
	}

	/** The progress history, and an attachment of a report opened from its address. */
	@Test
	public void showsProgressHistory() {
		MissionViewActivity view = openView("年终检查材料准备");
		waitForText(view, "当前进度：30%");
		// Item 0 of the view menu opens the progress history.
		menu(view, R.id.mission_view_bottom_view_btn, 0);
		MissionInEvidenceActivity history = startNext(view, MissionInEvidenceActivity.class);
		waitRow(history, "已收齐办公室材料");
		assertTrue(rowTexts(history).contains("办公楼三层") && rowTexts(history).contains("30%"));
		ListView lv = ptr(history).getRefreshableView();
		// Row 0 is built straight from the adapter to reach its attach button. The dialog that
		// opens lists the files, and its first child is tapped.
		listRows(lv).getView(0, null, lv).findViewById(R.id.mission_in_evidence_item_attach).performClick();
		((LinearLayout) ShadowDialog.getLatestDialog().findViewById(R.id.mission_in_evidence_list_item_attach_file))
				.getChildAt(0).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.alert_dialog_left_btn).performClick();
		// The expected address comes from the first file id of the newest report, which is the
		// seeded one with an attachment.
		String fileId = (String) ((List<?>) MissionPart.percents(MissionPart.task("1701")).get(0).get("FILE_IDS")).get(0);
		assertEquals(Store.fileUrl(fileId), nextStarted(history, FileDownloadActivity.class).getStringExtra("url"));
	}

	/** The sub-tasks of my task; a new one split off; a sub-task opened. */
	@Test
	public void listsAndAddsSubTasks() {
		MissionViewActivity view = openView("年终检查材料准备");
		waitForText(view, "当前进度：30%");
		// Item 1 of the view menu opens the sub-task list.
		menu(view, R.id.mission_view_bottom_view_btn, 1);
		MissionSubMissionListActivity subs = startNext(view, MissionSubMissionListActivity.class);
		waitRow(subs, "收集技术部材料");
		click(subs, R.id.common_top_panel_right_btn);
		Intent request = nextStarted(subs, MissionAddActivity.class);
		MissionAddActivity add = start(MissionAddActivity.class, request);
		fill(add, "收集综合部材料");
		pickPerson(add, R.id.mission_add_executer, "1005", "陈静");
		click(add, R.id.mission_add_bottom_submit);
		waitForToast("分配任务成功!");
		// A task added from the sub-task list takes the task that was viewed, 1701, as its parent.
		assertEquals("1701", find("收集综合部材料").get("PARENT_ID"));
		returnResult(subs, request, add);
		waitRow(subs, "收集综合部材料");
		MissionViewActivity sub = (MissionViewActivity) openRow(subs, "收集技术部材料", MissionViewActivity.class);
		waitForText(sub, "技术部检查材料。");
		assertTrue(screenText(sub).contains("子任务详情"));
	}

	// ---- faults mended, rules ----

	/** A second report in the same visit reached no task (the group id was cleared); 100 % completes the sub-tasks. */
	@Test
	public void secondReportInSameVisitCompletesTaskAndSubTasks() {
		final MissionViewActivity view = openView("年终检查材料准备");
		waitForText(view, "当前进度：30%");
		report(view, 50, "过半");
		waitForToast("进度提交成功!");
		// Reaching 100 % asks for confirmation before completing, and the view closes afterwards.
		report(view, 100, "全部完成");
		ShadowDialog.getLatestDialog().findViewById(R.id.alert_dialog_left_btn).performClick();
		waitFor("closed", new Cond() {
			public boolean ok() {
				return view.isFinishing();
			}
		});
		// State "2" marks completion. Three reports means the seeded one plus both reports made in
		// this visit.
		assertEquals("2", MissionPart.task("1701").get("STATE"));
		assertEquals(3, MissionPart.percents(MissionPart.task("1701")).size());
		// 1709 is a sub-task of 1701 and is completed with it.
		assertEquals("2", MissionPart.task("1709").get("STATE"));
		// User 1003 gets a to-do item of type 00C, and user 1001's item for the task is removed.
		assertEquals("00C", todo("1003", "1701").get("MISSION_TYPE"));
		assertNull(todo("1001", "1701"));
	}

	/** Removing the only attachment of a saved task and assigning it made a second task instead of updating it. */
	@Test
	public void savedTaskWithoutItsAttachmentIsUpdatedNotCopied() {
		MissionListActivity list = openList();
		viewMenu(list, R.id.mission_list_pop_save_ll);
		MissionAddActivity edit = (MissionAddActivity) openRow(list, "培训计划草稿", MissionAddActivity.class);
		waitForText(edit, "培训大纲.doc");
		// The attachment's delete icon asks for confirmation before it removes the file.
		edit.findViewById(R.id.iv_delete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.alert_dialog_left_btn).performClick();
		waitForToast("删除附件成功!");
		click(edit, R.id.mission_add_bottom_submit);
		waitForToast("分配任务成功!");
		assertEquals("1", MissionPart.task("1705").get("STATE"));
		// The count stays at nine, so assigning updated 1705 instead of adding a copy.
		assertEquals(9, MissionPart.tasks().size());
		assertTrue(((List<?>) MissionPart.task("1705").get("FILE_IDS")).isEmpty());
	}

	/** A task shared with me, or checked by me, offers no progress report. */
	@Test
	public void onlyTheExecutorReportsProgress() {
		MissionListActivity list = openList();
		viewMenu(list, R.id.mission_list_pop_share_ll);
		MissionViewActivity view = (MissionViewActivity) openRow(list, "新员工入职指引", MissionViewActivity.class);
		waitForText(view, "编写入职指引。");
		// For a shared task the progress bar is disabled and the right-hand bottom area is hidden.
		assertFalse(view.findViewById(R.id.mission_view_progress_seekbar).isEnabled());
		assertEquals(View.GONE, view.findViewById(R.id.mission_view_bottom_ll_right).getVisibility());
	}

	// ---- helpers ----

	private MissionListActivity openList() {
		// login must come first, because the list loads the user's tasks on start.
		login();
		// These extras match the home grid's entry: type 00A and missionState "1".
		MissionListActivity list = start(MissionListActivity.class,
				new Intent().putExtra("type", "00A").putExtra("missionState", "1"));
		// Waiting here lets the first load finish, so callers can read rows right away.
		waitForTasks();
		return list;
	}

	/** A task of my in-progress list opened. */
	private MissionViewActivity openView(String title) {
		return (MissionViewActivity) openRow(openList(), title, MissionViewActivity.class);
	}

	/** A task of the list "我分配的" opened. */
	private MissionViewActivity openAssigned(String title) {
		MissionListActivity list = openList();
		viewMenu(list, R.id.mission_list_pop_assign_ll);
		return (MissionViewActivity) openRow(list, title, MissionViewActivity.class);
	}

	private void fill(Activity add, String title) {
		type(add, R.id.mission_add_title, title);
		// Fixed dates allow START_TIME to be compared with the stored value as exact text.
		type(add, R.id.mission_add_start_date, "2030-02-01 09:00:00");
		type(add, R.id.mission_add_end_date, "2030-02-10 18:00:00");
		type(add, R.id.mission_add_describe, title + "。");
	}

	/**
	 * Sets the bar and the description, then submits through item 0, as
	 * reportsProgressWithLocation does by hand.
	 */
	private void report(Activity view, int percent, String text) {
		((SeekBar) view.findViewById(R.id.mission_view_progress_seekbar)).setProgress(percent);
		type(view, R.id.mission_view_progress_declare, text);
		menu(view, R.id.mission_view_bottom_oper_btn, 0);
	}

	/** Taps the locate button with GPS on, and lets the device report a fix. */
	private void locate(Activity view, double lng, double lat) {
		// The permission and the GPS provider must be in place before the tap, or no fix is
		// requested.
		shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		click(view, R.id.mission_view_locate_btn);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLongitude(lng);
		fix.setLatitude(lat);
		// The fix is sent after the tap. With 118.78 and 32.04, Java's double text gives
		// "118.78,32.04", which the screen must show.
		shadowOf(lm).simulateLocation(fix);
		waitForText(view, lng + "," + lat);
	}

	/**
	 * Fills the reason field of the withdraw dialog, which the tap on the undo button then reads.
	 */
	private void type(AlertDialog dialog, String text) {
		((android.widget.EditText) dialog.findViewById(R.id.mission_cancel_edit)).setText(text);
	}

	/** Taps the list row showing the text; returns the screen it opens. */
	private Activity openRow(Activity list, String text, Class<? extends Activity> next) {
		// Waiting first makes sure the adapter holds rows before it is scanned.
		waitRow(list, text);
		ListView lv = ptr(list).getRefreshableView();
		for (int i = 0; i < listRows(lv).getCount(); i++) {
			if (textOf(listRows(lv).getView(i, null, lv)).contains(text)) {
				// The adapter index is shifted by the header count, because performItemClick
				// counts headers. With one header, row 0 is clicked at position 1. Every row whose
				// text contains the string is clicked.
				lv.performItemClick(null, i + lv.getHeaderViewsCount(), i);
			}
		}
		return startNext(list, next);
	}

	/**
	 * Returns the first stored task whose title matches exactly, or null if there is none.
	 */
	private static Map<String, Object> find(String title) {
		for (Map<String, Object> t : MissionPart.tasks()) {
			if (title.equals(t.get("TASK_TITLE"))) {
				return t;
			}
		}
		return null;
	}

	/** The user's to-do item of the task, or null. */
	private static Map<String, String> todo(String userId, String taskId) {
		for (Map<String, String> t : Store.todos(userId)) {
			// Only module 1700 items are considered, so to-do items of other modules with the same
			// id are skipped.
			if (t.get("TYPE").equals("1700") && t.get("ID").equals(taskId)) {
				return t;
			}
		}
		return null;
	}
}
