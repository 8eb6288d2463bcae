package com.bribetor.androidnma.activity.ecp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.bribetor.androidnma.AppTestBase;
import com.bribetor.androidnma.activity.R;
import com.bribetor.stub.server.EcpPart;
import com.bribetor.stub.server.Store;
import com.bribetor.util.Cache;

public class EcpTest extends AppTestBase {

	// ---- jobs ----

	/** Without a token the grid opens step 1; the code sent to the user's phone activates the service. */
	@Test
	public void activate() {
		login();
		assertEquals("", Cache.ECP_TOKEN);
		ECPActivatePlanActivity step1 = start(ECPActivatePlanActivity.class, null);
		click(step1, R.id.ecp_activate_plan_step1_btn);
		final ECPActivatePlanStep2Activity step2 = startNext(step1, ECPActivatePlanStep2Activity.class);
		waitFor("code sent", new Cond() {
			public boolean ok() {
				return step2.findViewById(R.id.ecp_activate_plan_step2_ll_inner).getVisibility() == View.VISIBLE;
			}
		});
		assertEquals("13900000001", text(step2, R.id.ecp_activate_plan_step2_txt_phone_num));
		type(step2, R.id.ecp_activate_plan_step2_edt, Store.code("ecp:1001"));
		click(step2, R.id.ecp_activate_plan_step2_btn_activate);
		ECPActivatePlanStep3Activity step3 = startNext(step2, ECPActivatePlanStep3Activity.class);
		assertTrue(Cache.ECP_TOKEN.length() > 0);
		assertEquals(Cache.ECP_TOKEN, Store.person("1001").get("TOKEN"));
		click(step3, R.id.ecp_activate_plan_step3_btn);
		nextStarted(step3, ECPApplyMeetingStep2Activity.class);
	}

	/** With a token the grid opens the call screen; typed numbers start a call, one more extends it. */
	@Test
	public void startAndExtendCall() {
		ECPApplyMeetingStep2Activity call = openCall();
		addTyped(call, "13900000002");
		assertEquals("已选择的与会人员(2)", text(call, R.id.ecp_apply_metting_step2_title));
		click(call, R.id.ecp_apply_metting_step2_btn);
		waitForToast("电话会议即将开始");
		Map<String, Object> conf = EcpPart.conferences().get(0);
		assertEquals("13900000001", conf.get("ECP_PHONE"));
		assertEquals(new HashSet<String>(Arrays.asList("13900000001", "13900000002")),
				new HashSet<Object>((List<?>) conf.get("PARTICIPANTS")));
		assertEquals(View.VISIBLE, call.findViewById(R.id.ecp_apply_metting_step2_two_ll).getVisibility());

		addTyped(call, "13900000003");
		click(call, R.id.ecp_apply_metting_step2_reinvite);
		waitFor("third person", new Cond() {
			public boolean ok() {
				return ((List<?>) EcpPart.conferences().get(0).get("PARTICIPANTS")).contains("13900000003");
			}
		});
		assertEquals(1, EcpPart.conferences().size());
	}

	/** The call screen's switch picks the unit number; the server keeps it for the next login. */
	@Test
	public void switchAccount() {
		ECPApplyMeetingStep2Activity call = openCall();
		addTyped(call, "13900000002");
		click(call, R.id.ecp_apply_metting_step2_top_btn);
		Intent request = nextStarted(call, ECPSwitchUserActivity.class);
		ECPSwitchUserActivity sw = start(ECPSwitchUserActivity.class, request);
		ViewGroup units = (ViewGroup) sw.findViewById(R.id.ecp_switch_dynamic);
		assertEquals("02588880000", ((TextView) units.getChildAt(0)).getText().toString());
		units.getChildAt(0).performClick();
		waitFor("switched", finished(sw));
		assertEquals("ORG_02588880000", Cache.ECP_ORG_OR_USER);
		assertEquals("ORG_02588880000", Store.person("1001").get("ORG_OR_USER"));
		returnResult(call, request, sw);
		assertEquals("主叫号码：02588880000", text(call, R.id.ecp_apply_metting_step2_top_account));
		// the switch leaves only the new number; a person picked before can be picked again
		assertEquals("已选择的与会人员(1)", text(call, R.id.ecp_apply_metting_step2_title));
		menu(call, 3);
		Intent pick = nextStarted(call, EcpGroupActivity.class);
		EcpGroupActivity groups = start(EcpGroupActivity.class, pick);
		waitForText(groups, "部门负责人(2)");
		((ListView) groups.findViewById(R.id.ecp_group_list)).getChildAt(0).findViewById(R.id.cb_state).performClick();
		click(groups, R.id.common_top_panel_right_btn);
		returnResult(call, pick, groups);
		assertEquals("已选择的与会人员(3)", text(call, R.id.ecp_apply_metting_step2_title));
	}

	/** The group menu returns the members of the checked group to the call screen. */
	@Test
	public void chooseGroup() {
		ECPApplyMeetingStep2Activity call = openCall();
		menu(call, 3);
		Intent request = nextStarted(call, EcpGroupActivity.class);
		assertEquals(1, request.getIntExtra("size", 0));
		final EcpGroupActivity groups = start(EcpGroupActivity.class, request);
		waitForText(groups, "部门负责人(2)");
		ListView list = (ListView) groups.findViewById(R.id.ecp_group_list);
		list.getChildAt(0).findViewById(R.id.cb_state).performClick();
		click(groups, R.id.common_top_panel_right_btn);
		returnResult(call, request, groups);
		String shown = screenText(call);
		assertTrue(shown.contains("李娜(13900000002)") && shown.contains("王芳(13900000003)"));
		assertEquals("已选择的与会人员(3)", text(call, R.id.ecp_apply_metting_step2_title));
	}

	// ---- rules and error paths ----

	/** A call screen left by its top back button after a call opens afresh next time, with the caller. */
	@Test
	public void topBackEndsCall() {
		Store.person("1001").put("TOKEN", "ECP1");
		login();
		ActivityController<ECPApplyMeetingStep2Activity> first = Robolectric.buildActivity(ECPApplyMeetingStep2Activity.class).setup();
		addTyped(first.get(), "13900000002");
		click(first.get(), R.id.ecp_apply_metting_step2_btn);
		waitForToast("电话会议即将开始");
		first.saveInstanceState(new Bundle());	// the phone's call screen covers it
		click(first.get(), R.id.common_top_panel_left_btn);
		ECPApplyMeetingStep2Activity next = start(ECPApplyMeetingStep2Activity.class, null);
		assertEquals("已选择的与会人员(1)", text(next, R.id.ecp_apply_metting_step2_title));
		assertTrue(screenText(next).contains("13900000001"));
	}

	/** Step 1 hands its extras on to step 2 (and so on to the call screen). */
	@Test
	public void activationKeepsInvitee() {
		login();
		ECPActivatePlanActivity step1 = start(ECPActivatePlanActivity.class,
				new Intent().putExtra("name", "李娜").putExtra("phone", "13900000002"));
		click(step1, R.id.ecp_activate_plan_step1_btn);
		assertEquals("13900000002", nextStarted(step1, ECPActivatePlanStep2Activity.class).getStringExtra("phone"));
	}

	/** A wrong code does not activate; an expired token sends the user back to activation. */
	@Test
	public void wrongCodeAndExpiredToken() {
		login();
		final ECPActivatePlanStep2Activity step2 = start(ECPActivatePlanStep2Activity.class, null);
		type(step2, R.id.ecp_activate_plan_step2_edt, "000000");
		click(step2, R.id.ecp_activate_plan_step2_btn_activate);
		waitForToast("验证码错误!");
		assertEquals(null, Store.person("1001").get("TOKEN"));

		ECPApplyMeetingStep2Activity call = openCall();
		Store.person("1001").put("TOKEN", "");
		addTyped(call, "13900000002");
		click(call, R.id.ecp_apply_metting_step2_btn);
		waitFor("reactivation asked", new Cond() {
			public boolean ok() {
				return textOf(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("需要重新激活");
			}
		});
		assertTrue(EcpPart.conferences().isEmpty());
		ShadowDialog.getLatestDialog().findViewById(R.id.alert_dialog_left_btn).performClick();
		nextStarted(call, ECPActivatePlanActivity.class);
	}

	/** Typed numbers already chosen are refused; a group that would pass 25 people is refused. */
	@Test
	public void limits() {
		ECPApplyMeetingStep2Activity call = openCall();
		menu(call, 0);
		ECPApplyInputPersonActivity input = startNext(call, ECPApplyInputPersonActivity.class);
		type(input, R.id.ecp_input_person_edt, "13900000001");
		click(input, R.id.ecp_input_person_add);
		assertEquals("该号码已存在!", lastToast().trim());

		EcpGroupActivity groups = start(EcpGroupActivity.class, new Intent().putExtra("size", 24));
		waitForText(groups, "部门负责人(2)");
		((ListView) groups.findViewById(R.id.ecp_group_list)).getChildAt(0).findViewById(R.id.cb_state).performClick();
		click(groups, R.id.common_top_panel_right_btn);
		assertEquals("电话会议参会人员不能超过25人!", lastToast().trim());
		assertTrue(!groups.isFinishing());
	}

	// ---- helpers ----

	/** Logs in with a token (the grid then opens the call screen). */
	private ECPApplyMeetingStep2Activity openCall() {
		Store.person("1001").put("TOKEN", "ECP1");
		login();
		ECPApplyMeetingStep2Activity call = start(ECPApplyMeetingStep2Activity.class, null);
		assertEquals("主叫号码：13900000001", text(call, R.id.ecp_apply_metting_step2_top_account));
		return call;
	}

	/** Adds a number through the manual input screen. */
	private void addTyped(ECPApplyMeetingStep2Activity call, String number) {
		menu(call, 0);
		Intent request = nextStarted(call, ECPApplyInputPersonActivity.class);
		ECPApplyInputPersonActivity input = start(ECPApplyInputPersonActivity.class, request);
		type(input, R.id.ecp_input_person_edt, number);
		click(input, R.id.ecp_input_person_add);
		click(input, R.id.common_top_panel_right_btn);
		returnResult(call, request, input);
	}

	/** Taps the call screen's people button and picks the popup's item. */
	private void menu(Activity a, int item) {
		click(a, R.id.ecp_apply_metting_step2_title_btn);
		ListView items = (ListView) shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.list);
		items.performItemClick(null, item, item);
		idle();
	}

	private Cond finished(final Activity a) {
		return new Cond() {
			public boolean ok() {
				return a.isFinishing();
			}
		};
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
