/*
 * Turns a pushed message into a system notification whose tap opens the screen matching the
 * message's APP_CODE. notify reads ID, APP_CODE and MSG_ID from the JSON payload into fields and
 * builds an intent with the extras that screen reads. It then decides from the "O" or "OPEN" key
 * whether a tap should open anything. If not, or if no activity matched, the notification gets a
 * pending intent wrapping an empty service intent. getInstance keeps one shared instance, and
 * appCode, msgId and bizId carry over between calls.
 */
package com.bribetor.androidnma.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.bribetor.androidnma.activity.R;
import com.bribetor.androidnma.activity.calendar.CalendarViewActivity;
import com.bribetor.androidnma.activity.collaborate.CollborateDealActivity;
import com.bribetor.androidnma.activity.doc.DocDealActivity;
import com.bribetor.androidnma.activity.docRead.DocReadViewActivity;
import com.bribetor.androidnma.activity.info.DocumentManagerActivity;
import com.bribetor.androidnma.activity.mail.MailViewActivity;
import com.bribetor.androidnma.activity.meeting.MeetingViewActivity;
import com.bribetor.androidnma.activity.mission.MissionViewActivity;
import com.bribetor.androidnma.activity.notice.NoticeViewActivity;
import com.bribetor.androidnma.activity.report.ReportViewActivity;
import com.bribetor.androidnma.activity.survey.SurveyViewActivity;
import com.bribetor.androidnma.activity.vote.VoteViewActivity;
import com.bribetor.androidnma.activity.workplan.WorkplanViewActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通知消息通知栏
 */
public class Notifier {
	/**
	 * Created lazily by getInstance without locking; the context passed on that first call is kept
	 * from then on.
	 */
	private static Notifier mNotifier; // 单例
	private Context mContext;
	private NotificationManager mNotificationManager; // 通知管理
	/**
	 * appCode starts as an empty string so the equals checks work before any payload sets it;
	 * since these are fields, a payload that fails to parse reuses the previous call's values.
	 */
	private String appCode = "", msgId, bizId;
	private static String APP_CODE = "APP_CODE";
	private static String MSG_TITLE = "MSG_TITLE";
	private static String MSG_CONTENT = "MSG_CONTENT";
	private static String MSG_ID = "MSG_ID";

	public Notifier(Context context) {
		this.mContext = context;
		mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	}
	public static Notifier getInstance(Context context) {
		if ( mNotifier == null ) {
			mNotifier = new Notifier(context);
		}
		return mNotifier;
	}

	// 创建通知(JSON解析)
	public void notify(String contentTitle, String tickerText, JSONObject obj) {
		// DEFAULT_ALL makes sound, vibration and lights follow the system defaults.
		Notification.Builder builder = new Notification.Builder(mContext);
		builder.setSmallIcon(R.drawable.logo_small);
		builder.setDefaults(Notification.DEFAULT_ALL);
		builder.setWhen(System.currentTimeMillis());

		// Keys are read in the order ID, APP_CODE, MSG_ID, and a missing key throws at that point.
		// For example, a payload without ID leaves appCode and msgId from the last call.
		if (obj != null && obj.length() != 0) {
			try {
				bizId = obj.getString("ID");
				appCode = obj.getString(APP_CODE);
				msgId = obj.getString(MSG_ID);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		Intent intent = new Intent();
		// appCode picks the target screen. Each branch puts the extras that screen reads, with
		// constant type codes next to the ids from the JSON. An unmatched code opens no screen.
		if (appCode.equals("1000")) {
			intent = new Intent(mContext, MailViewActivity.class);
			intent.putExtra("mailId", bizId);
			intent.putExtra("mailbox", "AN");
		} else if(appCode.equals("1100")){
			intent = new Intent(mContext, NoticeViewActivity.class);
			intent.putExtra("noticeId", bizId);
			// getByKeyValue gives "" for a missing key, so the screen receives an empty title
			// rather than null.
			String titleName=getByKeyValue(obj, "INFO_TYPE_NAME");
			intent.putExtra("titleName",titleName);
		}else if (appCode.equals("1900")) {
			intent = new Intent(mContext, ReportViewActivity.class);
			// This branch and the 1800 branch pass their values as one Bundle through putExtras,
			// which ends up in the same extras as putExtra.
			Bundle bundle=new Bundle();
			bundle.putString("reportId", bizId);
			bundle.putString("subType", getByKeyValue(obj, "REPORT_SUB_TYPE"));
			bundle.putString("reportType", getByKeyValue(obj, "REPORT_TYPE"));
			bundle.putString("inType", "00B");
			intent.putExtras(bundle);
		}else if (appCode.equals("1800")) {
			intent = new Intent(mContext, WorkplanViewActivity.class);
			Bundle bundle=new Bundle();
			bundle.putString("workplanId", bizId);
			bundle.putString("subType", getByKeyValue(obj, "PLAN_SUB_TYPE"));
			bundle.putString("planType", getByKeyValue(obj, "PLAN_TYPE"));
			bundle.putString("inType", "00B");
			intent.putExtras(bundle);
		}else if (appCode.equals("1700")) {
			intent = new Intent(mContext, MissionViewActivity.class);
			intent.putExtra("id", bizId);
			intent.putExtra("parentId", getByKeyValue(obj, "PARENT_ID"));
			intent.putExtra("missionState", "1");
			intent.putExtra("type", "00A");
		}else if (appCode.equals("1500")) {
			intent = new Intent(mContext, DocDealActivity.class);
			intent.putExtra("docId", bizId);
			intent.putExtra("taskId", getByKeyValue(obj, "TASK_ID"));
			intent.putExtra("docKind", getByKeyValue(obj, "DOC_KIND"));
			intent.putExtra("time", getByKeyValue(obj, "ASSIGN_TIME"));						
			intent.putExtra("username", getByKeyValue(obj, "EDIT_NAME"));
			intent.putExtra("docType", "00D");
			intent.putExtra("docTitle", getByKeyValue(obj, "DOC_TITLE"));
		}else if (appCode.equals("1503")) {
			intent = new Intent(mContext, DocReadViewActivity.class);
			intent.putExtra("docId", bizId);
			intent.putExtra("docKind", getByKeyValue(obj, "DOC_KIND"));
			intent.putExtra("docType", "00D");
			intent.putExtra("docTitle", getByKeyValue(obj, "DOC_TITLE"));
		}else if (appCode.equals("2400")) {
			intent = new Intent(mContext, SurveyViewActivity.class);
			intent.putExtra("surveyId", bizId);
			intent.putExtra("surveyType", "2");
		}else if (appCode.equals("2300")) {
			intent = new Intent(mContext, VoteViewActivity.class);
			intent.putExtra("voteID", bizId);
		}else if (appCode.equals("1300")) {
			intent = new Intent(mContext, MeetingViewActivity.class);
			intent.putExtra("meetingId", bizId);
			intent.putExtra("bIfFromHome", true);
		}else if (appCode.equals("1600")) {
			intent = new Intent(mContext, CollborateDealActivity.class);
			intent.putExtra("docId", bizId);
			intent.putExtra("taskId", getByKeyValue(obj, "TASK_ID"));
			intent.putExtra("docKind", getByKeyValue(obj, "DOC_KIND"));
			intent.putExtra("TEM_TYPE_NAME", getByKeyValue(obj, "DOC_TYPE_NAME"));
			intent.putExtra("docType", "00D");
			intent.putExtra("docTitle", getByKeyValue(obj, "DOC_TITLE"));
			intent.putExtra("modify", getByKeyValue(obj, "IS_NOTIFY"));
		}else if (appCode.equals("2700")) {
			intent = new Intent(mContext,CalendarViewActivity.class);
			intent.putExtra("calendarId", bizId);
		}else if (appCode.equals("1200")) {//收文管理
			intent = new Intent(mContext, DocumentManagerActivity.class);
			intent.putExtra("mailId", bizId);
		}
		// setFlags first replaces all flags, then each addFlags ORs more in. With SINGLE_TOP plus
		// CLEAR_TOP, an existing instance of the target activity is reused and the activities
		// above it are cleared; the launched task stays out of recents.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		PendingIntent contentIntent = null;
		boolean ifOpen = true;// 默认直接打开
		// Codes 1500 and 1600 open only when "OPEN" is the string "true"; every other code opens
		// only when "O" equals "1". A missing key yields "", so it means closed. For example,
		// {"APP_CODE":"1000","O":"0"} gives ifOpen false.
		if ( !appCode.equals("1600") && !appCode.equals("1500")) {
			ifOpen = getByKeyValue(obj, "O").equals("1") ? true : false;// "O" 由后台传过来
		} else {// 两个协同办理
			if (!getByKeyValue(obj, "OPEN").equals("true")) {
				ifOpen = false;
			}
		}
		// Opening needs both the flag and a resolved component. The request code is the current
		// time cast to int, so calls made in different milliseconds get separate PendingIntents;
		// FLAG_CANCEL_CURRENT replaces any existing one with the same code.
		if (ifOpen && intent.getComponent() != null) {
			contentIntent = PendingIntent.getActivity(mContext, (int) System.currentTimeMillis(), intent, PendingIntent.FLAG_CANCEL_CURRENT);
		} else {// 不打开界面，使用空的服务Intent
			// The empty intent still gives the notification a content intent, so a tap dismisses
			// it through auto-cancel without starting an activity.
			Intent service = new Intent();
			contentIntent = PendingIntent.getService(mContext, (int) System.currentTimeMillis(), service, PendingIntent.FLAG_CANCEL_CURRENT);
		}	
		
		builder.setContentTitle(contentTitle);
		builder.setContentText(tickerText);
		builder.setContentIntent(contentIntent);
		Notification notification = builder.getNotification();
		notification.flags |= Notification.FLAG_AUTO_CANCEL; // 点击了通知后立即清除通知
		notification.tickerText = tickerText;
		// The id is the truncated current time, so each call posts a new entry instead of
		// replacing the last, unless two calls land in the same millisecond.
		mNotificationManager.notify((int) System.currentTimeMillis(), notification);

	}
	
	/**
	 * Never returns null: a null object or a missing key gives the empty string, which lets
	 * callers chain equals directly.
	 */
	public String getByKeyValue(JSONObject jsonObject, String key) {
		String value = "";
		try {
			if (jsonObject != null) {
				value = jsonObject.getString(key);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return value;
	}

}
