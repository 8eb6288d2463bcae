/*
 * UI tests for the vote and survey screens against the stub server's VotePart, SurveyPart and
 * Store. Each test opens a list or a view screen, taps rows, options and items of the top-right
 * popup, and then checks two things. It checks the screen, and it checks the server's stored
 * voters, answers and to-do rows, which the helpers read straight from the stub. The option and
 * question rows are found by their child index inside the screens' container layouts. So the
 * indexes in the tests follow the order of items in the stub data.
 */
package com.bribetor.androidnma.activity.vote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;
import java.util.Map;

import org.junit.Test;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bribetor.androidnma.AppTestBase;
import com.bribetor.androidnma.activity.R;
import com.bribetor.androidnma.activity.survey.SurveyListActivity;
import com.bribetor.androidnma.activity.survey.SurveyViewActivity;
import com.bribetor.stub.server.Store;
import com.bribetor.stub.server.SurveyPart;
import com.bribetor.stub.server.VotePart;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

public class VoteSurveyTest extends AppTestBase {

	// ---- jobs ----

	/** The grid's vote list opens the vote; a vote for one item changes the counts. */
	@Test
	public void castVote() {
		login();
		VoteListActivity list = start(VoteListActivity.class, null);
		waitForText(list, "团建活动地点");
		// Robolectric only records a started activity, so the test starts the view screen itself
		// with the captured intent. It reuses that intent later to reopen the screen.
		Intent open = openRow(list, 0);
		VoteViewActivity view = start(VoteViewActivity.class, open);
		waitForText(view, "年会节目投票");
		assertTrue(screenText(view).contains("请选出您最喜欢的年会节目，每人限投一项。"));
		// counts joins the vote numbers of the first three options. "0|1|0" means one earlier
		// vote, on option 1.
		assertEquals("0|1|0", counts(view));
		option(view, 2).performClick();
		popupItem(view, R.id.vote_list_ll_vote);
		waitForToast("投票成功!");
		// A successful vote closes the view screen.
		assertTrue(view.isFinishing());
		// The voter ids of option 2 of vote 2301 now hold only this user.
		assertEquals("1001", item("2301", 2).get("VOTERS"));
		// Voting also removes the user's to-do row of type 2300 for this vote.
		assertFalse(hasTodo("1001", "2300", "2301"));

		VoteViewActivity again = start(VoteViewActivity.class, open);
		waitForText(again, "年会节目投票");
		assertEquals("0|1|1", counts(again));
		// Two votes in all, one of them on option 2, give 1 of 2, so the bar shows 50.
		assertEquals(50, ((ProgressBar) row(again, 2).findViewById(R.id.ProgressBarRadio)).getProgress());
		// The reopened vote shows the stored choice checked and locks the other options.
		assertTrue(option(again, 2).isChecked() && !option(again, 0).isEnabled());
	}

	/** The grid's survey list opens the survey; every question answered, it is submitted. */
	@Test
	public void answerSurvey() {
		login();
		SurveyListActivity list = start(SurveyListActivity.class, null);
		waitForText(list, "办公环境满意度调查");
		Intent open = openRow(list, 0);
		// The list passes the survey type as a string extra. unfinishedSurvey builds the same
		// intent by hand.
		assertEquals("2", open.getStringExtra("surveyType"));
		SurveyViewActivity view = start(SurveyViewActivity.class, open);
		waitForText(view, "办公环境满意度调查(王芳)");
		// Question 1 gets two choices, 2 and 4. Both end up stored, joined by a comma.
		answer(view, 0, 1).performClick();
		answer(view, 1, 2).performClick();
		answer(view, 1, 4).performClick();
		// The free-text question's input is the first child of its editText_ll container.
		EditText text = (EditText) ((ViewGroup) question(view, 2).findViewById(R.id.editText_ll)).getChildAt(0);
		text.setText("增加绿植");
		popupItem(view, R.id.survey_list_ll_submit);
		waitForToast("提交成功!");
		assertTrue(view.isFinishing());
		// Expected answers per question: choice 1, choices "2,4", then the typed text, joined by
		// "|" in stored order.
		assertEquals("1|2,4|增加绿植", answers("1001"));
		assertFalse(hasTodo("1001", "2400", "2401"));

		SurveyViewActivity again = start(SurveyViewActivity.class, open);
		waitForText(again, "办公环境满意度调查(王芳)");
		// The reopened survey shows stored choices checked and disabled, and leaves choices that
		// were not picked unchecked.
		assertTrue(answer(again, 1, 4).isChecked() && !answer(again, 1, 4).isEnabled() && !answer(again, 0, 2).isChecked());
	}

	// ---- rules and error paths ----

	/** From the to-do list: more items than allowed are refused; the vote then removes the to-do row. */
	@Test
	public void multiVoteFromTodo() {
		login();
		// The extras mimic an open from the home to-do list: bIfFromHome plus the row position
		// under the key "postion".
		VoteViewActivity view = start(VoteViewActivity.class, new Intent().putExtra("voteID", "2302")
				.putExtra("bIfFromHome", true).putExtra("postion", 3));
		waitForText(view, "最多可投2项");
		option(view, 0).performClick();
		option(view, 1).performClick();
		option(view, 2).performClick();
		popupItem(view, R.id.vote_list_ll_vote);
		// Three checked options exceed the limit of two, and nothing is stored.
		waitForToast("超出最大的可投票项数！");
		assertEquals("", item("2302", 2).get("VOTERS"));
		// A second tap unchecks option 1, which leaves options 0 and 2.
		option(view, 1).performClick();
		popupItem(view, R.id.vote_list_ll_vote);
		waitForToast("投票成功!");
		// User 1003 already voted for options 0 and 1. This user's id is appended to option 0 and
		// set on option 2.
		assertEquals("1003,1001|1003|1001", item("2302", 0).get("VOTERS") + "|" + item("2302", 1).get("VOTERS") + "|"
				+ item("2302", 2).get("VOTERS"));
		// The last broadcast must be the office-list refresh, and it must carry back the position
		// passed in, 3.
		List<Intent> sent = shadowOf(app()).getBroadcastIntents();
		Intent last = sent.get(sent.size() - 1);
		assertEquals("com.bribetor.REFRESH_OFFICE_LIST", last.getAction());
		assertEquals(3, last.getIntExtra("postion", -1));
	}

	/** An unanswered question stops the submit. */
	@Test
	public void unfinishedSurvey() {
		login();
		SurveyViewActivity view = start(SurveyViewActivity.class, new Intent().putExtra("surveyId", "2401")
				.putExtra("surveyType", "2"));
		waitForText(view, "办公环境满意度调查(王芳)");
		answer(view, 0, 3).performClick();
		popupItem(view, R.id.survey_list_ll_submit);
		waitForToast("您还有未完成的题目!");
		assertEquals("", answers("1001"));
		assertTrue(hasTodo("1001", "2400", "2401"));
	}

	/** A refresh shows the options unchecked; the choice made before it is not sent. */
	@Test
	public void refreshDropsEarlierChoice() {
		login();
		VoteViewActivity view = start(VoteViewActivity.class, new Intent().putExtra("voteID", "2301"));
		waitForText(view, "年会节目投票");
		option(view, 2).performClick();
		// The refresh reloads the vote, which drops the earlier tap on option 2.
		popupItem(view, R.id.vote_list_ll_refresh);
		waitForTasks();
		popupItem(view, R.id.vote_list_ll_vote);
		waitForToast("您没有选择投票项！");
		assertEquals("", item("2301", 2).get("VOTERS"));
	}

	/** A refresh shows the questions unanswered; the answers given before it are not sent. */
	@Test
	public void refreshDropsEarlierAnswers() {
		login();
		SurveyViewActivity view = start(SurveyViewActivity.class, new Intent().putExtra("surveyId", "2401")
				.putExtra("surveyType", "2"));
		waitForText(view, "办公环境满意度调查(王芳)");
		answer(view, 0, 1).performClick();
		answer(view, 1, 2).performClick();
		((EditText) ((ViewGroup) question(view, 2).findViewById(R.id.editText_ll)).getChildAt(0)).setText("增加绿植");
		popupItem(view, R.id.survey_list_ll_refresh);
		waitForTasks();
		popupItem(view, R.id.survey_list_ll_submit);
		waitForToast("您还有未完成的题目!");
		assertEquals("", answers("1001"));
	}

	// ---- helpers ----

	/** Taps the row of a pull-to-refresh list; returns the intent it started. */
	private Intent openRow(Activity list, int index) {
		PullToRefreshListView ptr = (PullToRefreshListView) list.findViewById(R.id.pull_to_refresh_listview);
		// Position index + 1 skips the pull-to-refresh header, and the id is the plain index.
		ptr.getRefreshableView().performItemClick(null, index + 1, index);
		// getNextStartedActivity takes the recorded intent off the shadow's queue, so each started
		// screen is returned once.
		return shadowOf(list).getNextStartedActivity();
	}

	/** Opens the top-right popup of the view and taps its item. */
	private void popupItem(Activity a, int itemId) {
		click(a, R.id.common_top_panel_right_btn);
		// The popup window is the one the top-right click just showed. idle then runs the work its
		// item posted.
		shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(itemId).performClick();
		idle();
	}

	/**
	 * Child i of the options container is the row of option i.
	 */
	private static View row(VoteViewActivity view, int i) {
		return ((ViewGroup) view.findViewById(R.id.vote_sub_linerLayout)).getChildAt(i);
	}

	private static CompoundButton option(VoteViewActivity view, int i) {
		View radio = row(view, i).findViewById(R.id.vote_img_radio);
		// An option row holds either a radio or a check button. The radio is tried first, and the
		// check button is used when it is absent.
		return (CompoundButton) (radio != null ? radio : row(view, i).findViewById(R.id.vote_img_check));
	}

	private static String counts(VoteViewActivity view) {
		StringBuilder sb = new StringBuilder();
		// Only the first three options are read, which matches the three-option votes used here.
		for (int i = 0; i < 3; i++) {
			sb.append(i > 0 ? "|" : "").append(((TextView) row(view, i).findViewById(R.id.vote_img_num)).getText());
		}
		return sb.toString();
	}

	@SuppressWarnings("unchecked")
	private static Map<String, String> item(String voteId, int i) {
		// The ITEMS list of the stub's vote holds one map per option, with a comma-joined VOTERS
		// string.
		return ((List<Map<String, String>>) VotePart.vote(voteId).get("ITEMS")).get(i);
	}

	private static View question(SurveyViewActivity view, int i) {
		return ((ViewGroup) view.findViewById(R.id.survey_sub_linerLayout)).getChildAt(i);
	}

	/** The choice numbered order of question i. */
	private static CompoundButton answer(SurveyViewActivity view, int i, int order) {
		// Each choice button carries its order number as its view id, so the plain number finds it
		// within the question row.
		return (CompoundButton) question(view, i).findViewById(order);
	}

	/** The user's stored answers of survey 2401, joined with "|". */
	@SuppressWarnings("unchecked")
	private static String answers(String userId) {
		StringBuilder sb = new StringBuilder();
		// Only survey 2401 is read. An empty string means the user has no stored answer.
		for (Map<String, String> a : (List<Map<String, String>>) SurveyPart.survey("2401").get("ANSWERS")) {
			if (a.get("USER_ID").equals(userId)) {
				sb.append(sb.length() > 0 ? "|" : "").append(a.get("ANSWER"));
			}
		}
		return sb.toString();
	}

	/**
	 * True if any of the user's to-do rows has both the given module TYPE and item ID.
	 */
	private static boolean hasTodo(String userId, String type, String id) {
		for (Map<String, String> t : Store.todos(userId)) {
			if (t.get("TYPE").equals(type) && t.get("ID").equals(id)) {
				return true;
			}
		}
		return false;
	}
}
