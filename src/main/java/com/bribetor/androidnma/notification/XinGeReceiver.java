/*
 * Receives push events from the Tencent XinGe push SDK. Each arriving text message's custom JSON
 * is parsed. A payload matching either clear-data marker blanks the saved login fields, starts
 * NmaService with code -9 and closes the app. Any other payload is acknowledged to the feedback
 * URL on a background thread and, unless the push setting is "0", passed to Notifier. Shown
 * notifications are acknowledged the same way, an unregister result rebinds the account, and the
 * click, tag and register callbacks do nothing.
 */
package com.bribetor.androidnma.notification;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import com.bribetor.androidnma.activity.mail.MailViewActivity;
import com.bribetor.androidnma.service.NmaService;
import com.bribetor.http.HttpClient;
import com.bribetor.util.AndroidHelper;
import com.bribetor.util.Cache;
import com.bribetor.util.CompleteQuit;
import com.bribetor.util.ConfigurationHelper;
import com.bribetor.util.Constants;
import com.bribetor.util.SharedPreferenceHelper;
import com.bribetor.util.XinGeHelper;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 信鸽推送消息接收器
 */
public class XinGeReceiver extends XGPushBaseReceiver {
	/**
	 * Built per receiver instance from the "messagefeedback" configuration property; both
	 * acknowledgement posts go here.
	 */
	private String REC_SUCCESS_URL = ConfigurationHelper.getPropertyByStr("messagefeedback") + "/api/callback/xingePush/feedback";
	private static String APP_CODE = "APP_CODE";
	private static String MSG_TITLE = "MSG_TITLE";
	private static String MSG_CONTENT = "MSG_CONTENT";
	private static String MSG_ID = "MSG_ID";
	/**
	 * Set from "recordId" just before dealMessageBomb, which forwards it to NmaService; only that
	 * path reads it.
	 */
	private String id;
	/**
	 * 通知被展示时调用
	 * @param context        应用的上下文Context
	 * @param result         通知被展示的相关信息 
	 */
	@Override
	public void onNotifactionShowedResult(final Context context, XGPushShowedResult result) {
			try {
				String customContent = result.getCustomContent();
				// Parsing happens on the callback thread, so a malformed or absent payload is
				// caught below and nothing is sent; a missing or JSON-null messageId is sent as
				// "".
				final JSONObject obj = new JSONObject(customContent);
				// The post runs on a new thread so the callback returns without waiting on the
				// network.
				new Thread(new Runnable() {
					public void run() {
						try {
							SharedPreferences sharedPref = context.getSharedPreferences("NMA_SETTING", Context.MODE_PRIVATE);
							// userId is the saved "sid", or "" when none is stored, as after
							// dealMessageBomb has blanked it.
							String loginName = sharedPref.getString("sid", "");
							List<BasicNameValuePair> parames = new ArrayList<BasicNameValuePair>();
							parames.add(new BasicNameValuePair("messageId", obj.isNull("messageId") ? "" : obj.getString("messageId")));
							parames.add(new BasicNameValuePair("userId", loginName));
							HttpClient.postParticular(REC_SUCCESS_URL, parames);
						} catch (Exception e3) {
							e3.printStackTrace();
						}				
					}
				}).start();
			} catch (Exception e) {
				e.printStackTrace();
			}
	}
	
	/**
	 * 消息到达时调用
	 * @param context        应用的上下文Context
	 * @param message  从信鸽推送平台接收到的消息 
	 */
	@Override
	public void onTextMessage(final Context context, XGPushTextMessage message) {
		try {	
			final String customContent = message.getCustomContent();	
			final String title = message.getTitle();
			String content = message.getContent();
		
			// Messages without custom content are ignored, including their title and text.
			if (customContent != null && customContent.length() != 0) {
				JSONObject obj = new JSONObject(customContent);
				String msgTitle = "";
				String msgContent = "";
				if (!obj.isNull(MSG_TITLE)) {
					msgTitle = obj.getString(MSG_TITLE);
				}
				if (!obj.isNull(MSG_CONTENT)) {
					msgContent = obj.getString(MSG_CONTENT);
				}
				// Either marker triggers the wipe; if "recordId" is missing, getString throws and
				// the JSONException handler skips the wipe.
				if (msgTitle.equals("117151") || msgContent.equals("nma_clear_data")) {
					id = obj.getString("recordId");
					dealMessageBomb(context);
				} else {					
					// MSG_ID is required: if it is missing, the method ends before any
					// acknowledgement or notification.
					final String messageId = obj.getString(MSG_ID);
					new Thread(new Runnable() {
						public void run() {
							SharedPreferences sharedPref = context.getSharedPreferences("NMA_SETTING", Context.MODE_PRIVATE);
							String loginName = sharedPref.getString("sid", "");
							List<BasicNameValuePair> parames = new ArrayList<BasicNameValuePair>();
							parames.add(new BasicNameValuePair("messageId", messageId));
							parames.add(new BasicNameValuePair("userId", loginName));
							try {
								HttpClient.postParticular(REC_SUCCESS_URL, parames);
							} catch (Exception e3) {
								e3.printStackTrace();
							}
							
						}
					}).start();
					// A notification is posted only when the settings have at least one entry and
					// PUSH_SET is absent or not "0". For example, PUSH_SET "1" shows it, "0"
					// suppresses it, and empty settings show nothing.
					Map<String,?> map=SharedPreferenceHelper.getParams(context, "NMA_SETTING");
					String pushSet = (String) map.get(Constants.PUSH_SET);
					if (map.size()>0 && (pushSet==null || !pushSet.equals("0"))) {// 消息通知设置 
						Notifier.getInstance(context).notify(title, content, obj);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * 通知被点击时调用
	 * @param context        应用的上下文Context
	 * @param result         通知被点击的相关信息 
	 */
	@Override
	public void onNotifactionClickedResult(Context context, XGPushClickedResult result) {
		
	}
	
	/**
	 * 设置标签的回调
	 * @param context        应用的上下文Context
 	 * @param errorCode      错误码
	 * @param tagName        设置回调的标签名字
	 */
	@Override
	public void onSetTagResult(Context context, int errorCode, String tagName) {
		
	}
	
	/**
	 * 删除标签的回调
	 * @param context        应用的上下文Context
	 * @param errorCode      错误码
	 * @param tagName        删除回调的标签名字
	 */
	@Override
	public void onDeleteTagResult(Context context, int errorCode, String tagName) {
		
	}
	
	/**
	 * 反注册的回调，重新绑定账号
	 * @param context        应用的上下文Context
	 * @param errorCode      错误码
	 */
	@Override
	public void onUnregisterResult(Context context, int errorCode) {
		// Rebinds push to the account in Cache.SID on every unregister result, whatever the error
		// code.
		XinGeHelper.registerPushBindAccount(context, Cache.SID);
	}
	
	/**
	 * 注册的回调
	 * @param context        应用的上下文Context
	 * @param errorCode      错误码。0表示注册成功，其他表示注册失败
	 * @param result         注册结果
	 */
	@Override
	public void onRegisterResult(Context context, int errorCode, XGPushRegisterResult result) {
	}
	
	/*
	 * 构建跳转指定界面的Intent
	 */
	private Intent getIntent(Context context, JSONObject accessory) {

		// Only code "1000" yields an intent; any other code, a missing code or a parse error
		// returns null.
		Intent intent=null;
		try {
			if (!accessory.isNull("code")) {
				String code = accessory.getString("code");
				if (code.equals("1000")) {
					intent = getMailIntent(context, accessory);
				} else {
					intent = null;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return intent;
	}

	/*
	 * 构建[邮件]跳转的Intent
	 */
	private Intent getMailIntent(Context context, JSONObject accessory) {
		// The mail id extra is added only when "id" is present, but the class is always set, so a
		// payload without an id still targets the mail screen.
		Intent intent = new Intent();
		try {
			if (!accessory.isNull("id")) {
				intent.putExtra("mailId", accessory.getString("id"));
			}
			intent.setClass(context, MailViewActivity.class);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return intent;
	}
	
	/**
	 * 信鸽消息的特殊处理（消息炸弹处理）：清除登录信息并退出应用
	 */
	private void dealMessageBomb(final Context context) {
		// The four login keys are overwritten with empty strings rather than removed, and commit
		// writes them synchronously before the service starts.
		SharedPreferences.Editor  sharedPreferencesEditor= context.getSharedPreferences(
				"NMA_SETTING", Context.MODE_PRIVATE).edit();
		Map<String ,Object> map=new HashMap<String, Object>();
		map.put("sid", "");
		map.put("sessionId", "");
		map.put("login_name", "");
		map.put("login_pwd", "");		
		Set<Map.Entry<String ,Object>> set =map.entrySet();
		for (Map.Entry<String ,Object> entry: set) {
			sharedPreferencesEditor.putString(entry.getKey().toString(), entry.getValue().toString());
		}
		sharedPreferencesEditor.commit();
		// NmaService gets code -9 together with the record id under the nma_clear_data key, and is
		// started whether or not the app is running.
		Intent intent = new Intent(context, NmaService.class);
		intent.putExtra("code", -9);
		intent.putExtra("nma_clear_data", id);
		context.startService(intent);
		// Only a running app is closed; both branches call exitAll(true), and on SDK 7 or lower
		// the package is also restarted through ActivityManager.
		if(AndroidHelper.isAppRunning(context)){
			if(Integer.parseInt(Build.VERSION.SDK)>7){
				CompleteQuit.getInstance().exitAll(true);
			}else{//低版本额外重启应用包
				CompleteQuit.getInstance().exitAll(true);
				ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);  
				am.restartPackage(context.getPackageName());  
			}
		}
	}	
	

}
