/*
 * Shows a single mail fetched by id. onCreate reads the intent extras, builds the views and starts
 * MailDetailTask, which calls MailClient.getMailView off the UI thread. Back on the UI thread it
 * copies the returned map into this activity's fields and calls updateUI to render the header,
 * recipients, cleaned HTML body and attachments. Reply, forward and delete actions wait on the
 * loaded flag, which is set only after a successful fetch. Reply variants put a composed body into
 * detail and hand it to MailAddActivity through optMail, while delete confirms first and then runs
 * MailDeleteTask.
 */
package com.bribetor.androidnma.activity.mail;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bribetor.androidnma.activity.BaseActivity;
import com.bribetor.androidnma.activity.MainActivity;
import com.bribetor.androidnma.activity.R;
import com.bribetor.androidnma.client.MailClient;
import com.bribetor.androidnma.domain.FileInfo;
import com.bribetor.components.AlertDialog;
import com.bribetor.components.CustomProgressDialog;
import com.bribetor.util.Constants;
import com.bribetor.util.StringHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MailViewActivity extends BaseActivity{

	private Button btnBack;
	
	/**
	 * True when opened from the home screen; it decides whether back navigation restarts
	 * MainActivity and whether a delete sets RESULT_OK.
	 */
	private boolean bIfFromHome;
	
	private TextView titleTv;
	private TextView senderTv;
	private TextView mainReciverTv;
	private TextView copyReciverTv;
	private LinearLayout fileLayout;
	private LinearLayout filesLayout;
	private ScrollView mailLayout;
	private WebView contentWV;
	 private TextView mainSendMoreTv;  //主送展开
	 private TextView mainSendUpTv;  //主送收起
	 private TextView copySendMoreTv;  //抄送展开
	 private TextView copySendUpTv;  //抄送收起
	private String msg = "";
	/**
	 * Raw field map from the server response; the reply methods later overwrite its MAIL_CONTENT
	 * entry before passing the whole map on.
	 */
	private Map detail;
	private String mailId;
	private String mailBox;
	private String title;
	private String sender;
	private String sendTime;
	private String mainRevicer ;
	private String copyRevicer ;
	private String content;
	/**
	 * Stays false until MailDetailTask succeeds, so action buttons pressed during loading or after
	 * a failed fetch do nothing.
	 */
	private Boolean loaded = false;
	private MailClient mailClient = new MailClient();
	/**
	 * Filled by MailDetailTask from MAIL_FILE_LIST; every row appends one FileInfo.
	 */
	private List<FileInfo> fileList = new ArrayList<FileInfo>();
	private boolean unReadFlag ;
	private  String from = "";
	 /**
	  * Row index sent back in the REFRESH_OFFICE_LIST broadcast; it stays -1 unless the home
	  * screen passed one.
	  */
	 private int postion = -1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mail_view);
		activity = this;
		mailId = getIntent().getStringExtra("mailId");
		from= getIntent().getStringExtra("from");
		bIfFromHome = getIntent().getBooleanExtra("bIfFromHome", false);
		 unReadFlag = getIntent().getBooleanExtra("unReadFlag", false);
		 mailBox = getIntent().getStringExtra("mailbox");
		 
		 bIfFromHome =  getIntent().getBooleanExtra("bIfFromHome", false);
		 if(bIfFromHome){
				 postion = getIntent().getIntExtra("postion", -1);
		 }
		// Without a mail id nothing can be fetched, so the activity shows a toast and closes
		// before any view is set up.
		if (mailId != null) {
			initLayout();
			new MailDetailTask().execute("");
		} else {
			showToast(activity, "参数传递错误！", Constants.TOAST_TYPE.INFO, 0);
			finish();
		}
		
	}
	private View mPopView;
	private PopupWindow mPopupWindow;
	private FrameLayout mCanversLayout; 
	private LayoutInflater mInflater;
	/**
	 * Finds the views, wires the recipient expand/collapse toggles, and builds the options popup
	 * with its dimming overlay.
	 */
	private void initLayout() {
		initCommonTopBar(getResources().getString(R.string.top_title_mail_view));
		titleTv = (TextView) findViewById(R.id.tv_title);
		senderTv = (TextView) findViewById(R.id.tv_sender);
		mainReciverTv = (TextView) findViewById(R.id.tv_main_reciver);
		copyReciverTv = (TextView) findViewById(R.id.tv_copy_reciver);
		fileLayout = (LinearLayout) findViewById(R.id.layout_file);
		filesLayout = (LinearLayout) findViewById(R.id.layout_file_list);
		mailLayout = (ScrollView) findViewById(R.id.layout_mail);
		
		contentWV = (WebView) findViewById(R.id.wv_content);
		contentWV.setVerticalScrollBarEnabled(false);
		
		contentWV.setVisibility(View.GONE);
		
		 mainSendMoreTv = (TextView) findViewById(R.id.mail_mainsend_view_more_tv);
			// Expanding raises the line limit to 200 and swaps the "more" toggle for "up"; the
			// null check ignores taps made before the detail has loaded.
			mainSendMoreTv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(mainRevicer != null) {
					mainSendUpTv.setVisibility(View.VISIBLE);
					mainSendMoreTv.setVisibility(View.GONE);
					mainReciverTv.setMaxLines(200);
					mainReciverTv.setText(mainRevicer);
					}
				}
			});
			
			mainSendUpTv = (TextView) findViewById(R.id.mail_mainSend_view_up_tv);
			// Collapsing goes back to two lines and shows the "more" toggle again.
			mainSendUpTv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(mainRevicer != null) {
						mainSendMoreTv.setVisibility(View.VISIBLE);
						mainSendUpTv.setVisibility(View.GONE);
						mainReciverTv.setMaxLines(2);
						mainReciverTv.setText(mainRevicer);
					}
				}
			});
			
			copySendMoreTv = (TextView) findViewById(R.id.mail_copysend_view_more_tv);
			copySendMoreTv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(copyRevicer != null) {
					copySendUpTv.setVisibility(View.VISIBLE);
					copySendMoreTv.setVisibility(View.GONE);
					copyReciverTv.setText(copyRevicer);
					copyReciverTv.setMaxLines(200);
					}
				}
			});
			
			copySendUpTv = (TextView) findViewById(R.id.mail_copySend_view_up_tv);
			copySendUpTv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(copyRevicer != null) {
						copySendMoreTv.setVisibility(View.VISIBLE);
						copySendUpTv.setVisibility(View.GONE);
						copyReciverTv.setText(copyRevicer);
						copyReciverTv.setMaxLines(2);
					}
				}
			});
			mInflater = LayoutInflater.from(this);
			mPopView = mInflater.inflate(R.layout.mail_view_bottom, null);
			mCanversLayout = (FrameLayout)findViewById(R.id.rl_canvers);
			// The popup is focusable (last argument true), so touching outside it dismisses it and
			// runs the dismiss listener below.
			mPopupWindow = new PopupWindow(mPopView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,true);
			setBtnRight(R.drawable.skin_conversation_title_right_btn);
			// Hides the overlay and restores the right-button icon whenever the popup closes,
			// however it was closed.
			mPopupWindow.setOnDismissListener(new OnDismissListener() {
				@Override
				public void onDismiss() {
					mCanversLayout.setVisibility(View.GONE);
					setBtnRight(R.drawable.skin_conversation_title_right_btn);
				}
			});
			commonTopOptBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					setPopWindow(mPopupWindow, commonTopOptBtn);
					// Below API 11 the overlay gets its dim colour set in code before it is shown;
					// newer versions only change its visibility.
					if(android.os.Build.VERSION.SDK_INT<11){
						mCanversLayout.setBackgroundColor(getResources().getColor(R.color.common_zhezhao_color));
						mCanversLayout.setVisibility(View.VISIBLE);
					}else{
						mCanversLayout.setVisibility(View.VISIBLE);
					}
				}
			});
			// The top back button reports RESULT_OK to a home-screen caller before leaving; the
			// hardware back key in onKeyDown skips this.
			commonTopBackBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(bIfFromHome){
						setResult(RESULT_OK);
					}
					back();
				}
			});
		
	}

	/**
	 * Renders the loaded fields. Any exception, such as from a missing field, is caught and
	 * printed, and the rest of the rendering is skipped.
	 */
	private void updateUI() {
		try {
			if(detail!= null) {
			// Cuts the timestamp to its first 19 characters, e.g. "2000-01-01 12:00:00.0" becomes
			// "2000-01-01 12:00:00".
			if(sendTime.length() > 19){
				sendTime = sendTime.substring(0 , 19);
			}
			String senderHtml = sender + " <font color='#009dde'>" +sendTime+"</span>";
			titleTv.setText(title);
			senderTv.setText(Html.fromHtml(senderHtml));
			
			// Recipient lists longer than 200 characters start collapsed to two lines with the
			// "more" toggle showing; shorter ones are shown in full.
			if(mainRevicer.length() >200){
				mainSendMoreTv.setVisibility(View.VISIBLE);
				mainReciverTv.setMaxLines(2);
				mainReciverTv.setText(mainRevicer);
			} else {
				mainReciverTv.setMaxLines(200);
				mainReciverTv.setText(mainRevicer);
			}
			
			if(copyRevicer.length() >200){
				copySendMoreTv.setVisibility(View.VISIBLE);
				copyReciverTv.setMaxLines(2);
				copyReciverTv.setText(copyRevicer);
			}  else {
				copyReciverTv.setMaxLines(200);
				copyReciverTv.setText(copyRevicer);
			}
			if (StringHelper.isBlank(content)) {
				contentWV.setVisibility(View.GONE);
			} else {
				// 97 characters long; the reply/forward methods strip it again with substring(97)
				String style = "<style type=text/css> table{"
						+ " border-collapse:collapse;"
						+ "}   th, td{   border: 2px solid ;}"
						+ " </style>";
				//从html意见批阅中点开替换关联
				content = content.replaceAll("<a href='../meeting.*?'>.*?</a>", "");
				content = content.replaceAll("<a href='../task.*?'>.*?</a>", "");
				
				// Turns each "../../" relative path into an absolute one by prefixing the OA base
				// URL, e.g. "../../a.png" becomes getOaUrl() + "/../../a.png".
				content = content.replaceAll("\\.\\./\\.\\./", getOaUrl()+"/\\.\\./\\.\\./");
				// Zero line heights, in both double- and single-quoted style attributes, are
				// raised to 20px so the text lines do not collapse.
				content = content.replaceAll("style=\"line-height: 0px;\"",
						"style=\"line-height: 20px;\"");

				content = content.replaceAll("style='line-height: 0px;'",
						"style='line-height: 20px;'");
				content = style + content; 
				contentWV.loadDataWithBaseURL(null, content, "text/html",
						"UTF-8", null);
				contentWV.setVisibility(View.VISIBLE);
			}
			// Mail from the system sender ("系统") hides the reply button.
			if (sender != null && sender.equals("系统")) {
				findViewById(R.id.mail_view_reply).setVisibility(View.GONE);
			}

			// The attachment section stays hidden when there are no files.
			if (fileList != null && fileList.size() > 0) {
				setFileRowView(filesLayout, this, fileList, 1);
				fileLayout.setVisibility(View.VISIBLE);
			}
			
			mailLayout.setVisibility(View.VISIBLE);
			titleTv.requestFocus();
			
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Sends each action button to its handler by view id; unknown ids are ignored.
	 */
	public void forClick(View v) {
		switch (v.getId()) {
		case R.id.mail_view_reply:
			reply();
			break;
		case R.id.mail_view_reply_all:
			replayAll();
			break;
		case R.id.mail_view_reply_content:
			replayContent();
			break;
		case R.id.mail_view_resend:
			resend();
			break;
		case R.id.mail_view_delete:
			delete();
			break;

		default:
			break;
		}
	}

	/**
	 * Delete runs only after the mail has loaded; the confirm button starts MailDeleteTask and the
	 * cancel button just dismisses the dialog.
	 */
	private void delete() {
		if (loaded) {
			final AlertDialog dialog = new AlertDialog(activity);
			dialog.setTitle("提示").setMsg("你确认要删除吗？")
					.setIcon(R.drawable.common_tips).setLeftBtnText("确认")
					.setRightBtnText("取消")
					.setLeftBtnListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							new MailDeleteTask().execute("");
						}
					}).setRightBtnListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
		}
	}

	private void reply() {
		if (loaded) {
			optMail(3);
		}
	}

	/**
	 * Quotes the original header lines and body above the new text. sendTime must have at least 16
	 * characters, and the body is read after updateUI prefixed it, so substring(97) leaves the
	 * message's own HTML.
	 */
	private void replayContent() {
		if (loaded) {
			StringBuffer sbContent = new StringBuffer();
			sbContent.append("----------------原始邮件-------------<br/>");
			sbContent.append("主送:" + mainRevicer + "<br/>");
			sbContent.append("抄送:" + copyRevicer + "<br/>");
			sbContent.append("主题:" + title + " <br/>");
			sbContent.append("发件人: " + sender + "<br/>");
			sbContent.append("发送时间:" + sendTime.substring(0, 16) + " <br/>");
			if (StringHelper.isNotBlank(content))
				sbContent.append(content.substring(97));
			detail.put("MAIL_CONTENT", sbContent.toString());
			// Attachments are handed over through the static MailClient.fileList rather than the
			// intent, so they outlive this activity.
			MailClient.fileList = fileList;
			optMail(5);
		}
	}

	/**
	 * Unlike the other reply variants, no header block is added here; only the original body is
	 * passed on.
	 */
	private void replayAll() {
		if (loaded) {
			StringBuffer sbContent = new StringBuffer();
			if (StringHelper.isNotBlank(content))
				sbContent.append(content.substring(97));
			detail.put("MAIL_CONTENT", sbContent.toString());
			MailClient.fileList = fileList;
			optMail(6);
		}
	}

	/**
	 * 回复正文和所有人
	 */
	private void replayContentAll() {
		if (loaded) {
			StringBuffer sbContent = new StringBuffer();
			sbContent.append("----------------原始邮件-------------<br/>");
			sbContent.append("主送:" + mainRevicer + "<br/>");
			sbContent.append("抄送:" + copyRevicer + "<br/>");
			sbContent.append("主题:" + title + " <br/>");
			sbContent.append("发件人: " + sender + "<br/>");
			sbContent.append("发送时间:" + sendTime.substring(0, 16) + " <br/>");
			if (StringHelper.isNotBlank(content))
				sbContent.append(content.substring(97));
			detail.put("MAIL_CONTENT", sbContent.toString());
			MailClient.fileList = fileList;
			optMail(7);
		}
	}

	private void resend() {
		if (loaded) {
			StringBuffer sbContent = new StringBuffer();
			sbContent.append("----------------原始邮件-------------<br/>");
			sbContent.append("主送:" + mainRevicer + "<br/>");
			sbContent.append("抄送:" + copyRevicer + "<br/>");
			sbContent.append("主题:" + title + " <br/>");
			sbContent.append("发件人: " + sender + "<br/>");
			sbContent.append("发送时间:" + sendTime.substring(0, 16) + " <br/>");
			if (StringHelper.isNotBlank(content))
				sbContent.append(content.substring(97));
			detail.put("MAIL_CONTENT", sbContent.toString());
			MailClient.fileList = fileList;
			optMail(2);
		}
	}

	/**
	 * Opens MailAddActivity with the operation code, the mail id and the whole detail map, then
	 * closes this screen. The cast requires the map from getData to be Serializable.
	 */
	private void optMail(final int optType) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				Intent i = new Intent(MailViewActivity.this,
						MailAddActivity.class);
				i.putExtra("opt", optType);
				i.putExtra("mailId", mailId);
				Bundle b = new Bundle();
				b.putSerializable("mail", (Serializable) detail);
				i.putExtras(b);
				MailViewActivity.this.startActivity(i);
				MailViewActivity.this.finish();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			back();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Opened from the widget or the home screen, the activity starts MainActivity so the user does
	 * not leave the app; in every case it then finishes.
	 */
	private void back() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if ((StringHelper.isNotBlank(from) && from.equals("widget"))
						|| bIfFromHome) {
					startActivity(new Intent(MailViewActivity.this, MainActivity.class));
				} 
					finish();
			}
		});

	}

	/**
	 * Runs the fetch on a background thread. Its result and any error text are stored in the
	 * shared fields resInfo, detail and msg, which onPostExecute then reads on the UI thread.
	 */
	private class MailDetailTask extends AsyncTask<String, Integer, Boolean> {
		@Override
		protected void onPreExecute() {
			progressDialog = CustomProgressDialog.show(activity, "",
					"正在获取邮件详情，请稍候...", true);
		}

		@Override
		protected Boolean doInBackground(String... arg0) {
			boolean success = false;
			try {
				resInfo = mailClient.getMailView(mailId,mailBox);
				// A success code of 0 counts as success; with a null response, msg falls back to a
				// generic failure text.
				if (resInfo != null && resInfo.getSuccess() == 0) {
					success = true;
					detail = resInfo.getData();
				} else {
					msg = resInfo != null ? resInfo.getMsg() : "获取数据失败";
				}

			} catch (Exception e) {
				msg = e.getMessage();
			}
			return success;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			try {
				// Sends the refresh broadcast with postion before reading the fields, so the list
				// can update this row.
				if (result) {
					{Intent i = new Intent("com.bribetor.REFRESH_OFFICE_LIST");  
                    i.putExtra("postion", postion);  
                    sendBroadcast(i);}  
					title = (String) detail
							.get("MAIL_TITLE");
					content = (String) detail
							.get("MAIL_CONTENT");
					sender = (String) detail
							.get("SEND_USER_NAME");
					sendTime = (String) detail
							.get("SEND_TIME");
					mainRevicer = (String) detail
							.get("ADDR_TEXT");
					copyRevicer = (String) detail
							.get("COPY_TEXT");

					// Each attachment row maps MAIL_FILE_* keys onto one FileInfo; a missing or
					// empty list leaves fileList empty and its section hidden.
					List<Map<String, String>> list = resInfo
							.getList("MAIL_FILE_LIST");
					if (list != null && list.size() > 0) {
						for (int i = 0; i < list.size(); i++) {
							FileInfo fl = new FileInfo();
							fl.setFileId(list
									.get(i)
									.get("MAIL_FILE_ID"));
							fl.setFileName(list
									.get(i)
									.get("MAIL_FILE_TITLE"));
							fl.setFileType(list
									.get(i)
									.get("MAIL_FILE_TYPE"));
							fl.setFileSize(list
									.get(i)
									.get("MAIL_FILE_SIZE"));
							fl.setaUrl(list.get(i).get(
									"MAIL_FILE_URL"));
							fileList.add(fl);
						}

					}
					loaded = true;
					// Only a mail opened as unread triggers the notification refresh broadcast.
					if (unReadFlag) {
						// 刷新通知
						sendBroadcast(new Intent("com.bribetor.nma.action.NOTIFY_REFRESH"));
					}
					setResult(RESULT_OK);
					
					updateUI();
				} else {
					// A failed fetch shows the server or exception message and closes the screen,
					// since there is nothing to display.
					showToast(activity, msg, Constants.TOAST_TYPE.INFO, 0);
					finish();
				}
			} catch(Exception e){
				e.printStackTrace();
				showToast(activity, e.getMessage(), Constants.TOAST_TYPE.INFO, 0);
			}finally {
				// The progress dialog is dismissed on every path, including exceptions thrown
				// inside updateUI's caller.
				if (null != progressDialog) {
					progressDialog.dismiss();
				}
			}
		}
	}

	private class MailDeleteTask extends AsyncTask<String, Integer, Boolean> {
		@Override
		protected void onPreExecute() {
			progressDialog = CustomProgressDialog.show(activity, "",
					"正在删除邮件，请稍候...", true);
		}

		@Override
		protected Boolean doInBackground(String... arg0) {
			boolean success = false;
			try {
				// Clears the response left over from the detail fetch, so a throwing deleteMail
				// cannot leave the old success result behind.
				resInfo = null;
				resInfo = mailClient.deleteMail(mailId);
				if (resInfo != null && resInfo.getSuccess() == 0) {
					success = true;
				} else {
					msg = resInfo != null ? resInfo.getMsg() : "邮件删除失败";
				}

			} catch (Exception e) {
				msg = e.getMessage();
			}
			return success;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			try {
				if (result) {
					showToast(activity, "邮件删除成功!", Constants.TOAST_TYPE.INFO, 0);
					// RESULT_OK is set only for callers that did not come from the home screen; in
					// both cases a refresh is broadcast and the screen closes.
					if(!bIfFromHome){
						setResult(RESULT_OK);
					}
					sendBroadcast(new Intent(
							"com.bribetor.nma.action.NOTIFY_REFRESH"));
					finish();
				} else {
					// On failure the activity stays open, so the user can try again or go back.
					showToast(activity, msg, Constants.TOAST_TYPE.INFO, 0);
				}

			} catch (Exception e) {
				showToast(activity, e.getMessage(), Constants.TOAST_TYPE.INFO, 0);
			} finally {
				if (null != progressDialog) {
					progressDialog.dismiss();
				}
			}
		}
	}
}
