/*
 * Shows one vote's subject, content, deadline and options, and lets the user vote on them.
 * onCreate reads the vote ID, calls init to bind the views, then starts VoteDetailTask. That task
 * stores the server reply in the shared resInfo, copies the vote flags, max size and option list
 * into fields, then calls updateUI. updateUI rebuilds one row per option, as radio buttons for
 * mode "0" and checkboxes otherwise, and keeps the chosen item IDs in optList. VoteSubTask later
 * sends those IDs as one comma-joined string; on success it broadcasts a list refresh and closes
 * the activity.
 */
package com.bribetor.androidnma.activity.vote;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import com.bribetor.androidnma.activity.BaseActivity;
import com.bribetor.androidnma.activity.R;
import com.bribetor.androidnma.client.VoteClient;
import com.bribetor.components.CustomProgressDialog;
import com.bribetor.util.Cache;
import com.bribetor.util.Constants.TOAST_TYPE;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 员工投票类
 *
 */
public class VoteViewActivity extends BaseActivity {

	/**
	 * Read from the "voteID" extra; when it is null the activity shows a toast and closes without
	 * loading.
	 */
	private String voteId = "";// 投票ID
	private VoteClient client = new VoteClient();// 用于连接的客户端

	private TextView titleView;// 标题
	private TextView contentView;// 内容
	private TextView timeView;// 截至时间
	/** 多选 start */
	private LinearLayout optionLinearlayout;// 多选提示语容器
	private TextView optionView;// 多选提示语
	/** 多选 end */

	private LayoutInflater inflater;
	/**
	 * Holds one row per optionList entry, in the same order; the radio click handler relies on
	 * child j matching option j.
	 */
	private LinearLayout voteSub;
	private LayoutInflater mInflater; // 系统服务
	private View mPopView; // 右上角
	private PopupWindow mPopupWindow; // 右上角弹出菜单
	/**
	 * Mask over the main screen, made visible when the popup opens and hidden again in the popup's
	 * dismiss listener.
	 */
	private FrameLayout mCanversLayout; // 主界面遮罩
	private LinearLayout llReFresh;// 刷新
	private LinearLayout llVote;// 投票
	/**
	 * Reassigned for every radio row, so after updateUI it refers to the last row's bar.
	 */
	private ProgressBar myProgressRadio;// 单选进度条
	private ProgressBar myProgressCheck;// 复选进度条

	/**
	 * Rebuilt by VoteSubTask from optList just before sending; the radio handler only uses it as a
	 * temporary.
	 */
	private String voteOptIds = "";// 投票

	/** 已选投票项ID集合 */
	private List<String> optList = new ArrayList<String>();
	/** 投票选项集合 */
	private List<Map<String, Object>> optionList = new ArrayList<Map<String, Object>>();
	/** 投票记录 */
	private List<Map<String, String>> itemList = new ArrayList<Map<String, String>>();
	/** 员工投票记录 */
	private List<Map<String, String>> resultList = new ArrayList<Map<String, String>>();
	/** 是否已经参与投票 */
	private String isVote = "";
	/** 是否可以参与投票 */
	private String isJoin = "";
	/** 投票模式 单选0 多选1 */
	private String voteMode = "";
	/** 最多投票选项 */
	public int maxSize = 0;

	/** 当前List position */
	private int postion = -1;
	/** 确定是否来自首页直接打开投票详情 */
	private boolean bIfFromHome = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView; Android throws if content has
		// already been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		activity = this;
		voteId = getIntent().getStringExtra("voteID");
		setContentView(R.layout.vote_view);
		bIfFromHome = getIntent().getBooleanExtra("bIfFromHome", false);
		if(bIfFromHome)
		{
			// Stays -1 unless opened from the home screen; VoteSubTask puts it into its refresh
			// broadcast.
			postion = getIntent().getIntExtra("postion", -1);
		}
		// init has to run before the task, because onPostExecute writes to the views that init
		// looks up.
		if (voteId != null) {
			init();
			// An empty parameter leaves optionList uncleared in the background; the refresh
			// actions pass "0" instead.
			new VoteDetailTask().execute("");
		} else {
			showToast(activity, "参数传递错误!", TOAST_TYPE.INFO, 0);
			finish();
		}
	}

	private void init() {
		initCommonTopBar("投票详情");
		inflater = LayoutInflater.from(this);
		titleView = (TextView) findViewById(R.id.vote_title);
		contentView = (TextView) findViewById(R.id.vote_content);
		timeView = (TextView) findViewById(R.id.vote_time);
		optionLinearlayout = (LinearLayout) findViewById(R.id.vote_opt_linearlayout);
		optionView = (TextView) findViewById(R.id.vote_opt);
		voteSub = (LinearLayout) findViewById(R.id.vote_sub_linerLayout);
	}

	/** 更新UI */
	public void updateUI() {
		// isVote "0" means not yet voted, and it is also the value used when IS_VOTE is missing.
		// The top-right button then opens a popup with refresh and vote entries; otherwise it only
		// acts as a refresh button.
		if (isVote.equals("0")) {
			mInflater = LayoutInflater.from(activity);
			mPopView = mInflater.inflate(R.layout.vote_top_right, null);
			llReFresh = (LinearLayout) mPopView
					.findViewById(R.id.vote_list_ll_refresh);
			llVote = (LinearLayout) mPopView
					.findViewById(R.id.vote_list_ll_vote);
			mCanversLayout = (FrameLayout) findViewById(R.id.rl_canvers);
			mPopupWindow = new PopupWindow(mPopView, LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT, true);
			setBtnRight(R.drawable.skin_conversation_title_right_btn);
			mPopupWindow
					.setOnDismissListener(new PopupWindow.OnDismissListener() {
						@Override
						public void onDismiss() {
							setBtnRight(R.drawable.skin_conversation_title_right_btn);
							mCanversLayout.setVisibility(View.GONE); // 退出遮罩
						}
					});
			commonTopOptBtn.setOnClickListener(new OnClickListener() {
				@SuppressWarnings("deprecation")
				@Override
				public void onClick(View arg0) {
					setPopWindow(mPopupWindow, commonTopOptBtn);
					// Below API 11 the mask also gets an explicit gray background color; from API
					// 11 on only its visibility changes.
					if (Build.VERSION.SDK_INT < 11) {
						mCanversLayout.setBackgroundColor(getResources()
								.getColor(R.color.common_zhezhao_color)); // 最底层ViewGroup
																			// 设置背景为灰色
						mCanversLayout.setVisibility(View.VISIBLE); // ，即实现遮罩
					} else {
						mCanversLayout.setVisibility(View.VISIBLE);
					}
				}
			});

			llReFresh.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					new VoteDetailTask().execute("0");
					mPopupWindow.dismiss();
				}
			});
			
			llVote.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Example: mode "1" with maxSize 3 and four boxes checked gives a toast and
					// returns before dismissing, so the popup stays open. Mode "0" with one
					// selection is submitted. Any other mode and count closes the popup without
					// sending anything.
					if (optList.size() == 0) {
						showToast(activity, "您没有选择投票项！", TOAST_TYPE.INFO, 0);
						return;
					}
					if (voteMode.equals("0") && optList.size() == 1) {
						new VoteSubTask().execute("");
					} else if (voteMode.equals("1")) {
						if (maxSize < optList.size()) {
							showToast(activity, "超出最大的可投票项数！", TOAST_TYPE.INFO, 0);
							return;
						}
						new VoteSubTask().execute("");
					}
					mPopupWindow.dismiss();
				}
			});

		} else {
			setBtnRight(R.drawable.survey_refresh_normal);
			// Pressing down closes any open popup, reloads, and shows the pressed icon; lifting
			// restores the icon. Returning true consumes the gesture, so a click listener set on
			// the button during an earlier not-voted render does not fire.
			commonTopOptBtn.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						if (mPopupWindow != null) {
							mPopupWindow.dismiss();
						}
						new VoteDetailTask().execute("0");
						setBtnRight(R.drawable.survey_refresh_pressed);
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						setBtnRight(R.drawable.survey_refresh_normal);
					}
					return true;
				}
			});
		}

		// The vote handler above reads voteMode only when clicked, so it sees the value set here.
		voteMode = resInfo.getString("VOTE_MODE");

		// A rebuild starts with no selection. Rows already voted are re-checked from
		// VOTE_RESULT_LIST below but are not added to optList.
		voteSub.removeAllViews();
		optList.clear();

		if (voteMode.equals("0")) {
			for (int i = 0; i < optionList.size(); i++) {
				View radioView = inflater.inflate(R.layout.vote_add_detail_radio, null);
				TextView tvTital = (TextView) radioView.findViewById(R.id.vote_option_title_radio);
				myProgressRadio = (ProgressBar) radioView.findViewById(R.id.ProgressBarRadio);
				TextView tvVoteNmu = (TextView) radioView.findViewById(R.id.vote_img_num);
				final RadioButton radioButton = (RadioButton) radioView.findViewById(R.id.vote_img_radio);
				radioButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						// Each radio sits in its own inflated row rather than in a group, so
						// exclusivity is done by hand. The loop unchecks every other row and
						// checks the tapped one, leaving exactly one ID in optList.
						voteOptIds = "";
						optList.clear();
						for (int j = 0; j < voteSub.getChildCount(); j++) {
							if (!radioButton.getTag().equals(optionList.get(j).get("ITEM_ID"))) {
								((RadioButton) voteSub.getChildAt(j).findViewById(R.id.vote_img_radio)).setChecked(false);
							} else {
								radioButton.setChecked(true);
								voteOptIds = optionList.get(j).get("ITEM_ID").toString();
								optList.add(voteOptIds);
								voteOptIds = "";
							}
						}
					}
				});
				// Bar styles cycle every five options: option 0 and option 5 use style 01, and
				// option 7 uses style 03.
				if (i % 5 == 0) {
					myProgressRadio.setProgressDrawable(getResources().getDrawable(R.drawable.progressbar_drawable_vote_01));
				}
				if (i % 5 == 1) {
					myProgressRadio.setProgressDrawable(getResources().getDrawable(R.drawable.progressbar_drawable_vote_02));
				}
				if (i % 5 == 2) {
					myProgressRadio.setProgressDrawable(getResources().getDrawable(R.drawable.progressbar_drawable_vote_03));
				}
				if (i % 5 == 3) {
					myProgressRadio.setProgressDrawable(getResources().getDrawable(R.drawable.progressbar_drawable_vote_04));
				}
				if (i % 5 == 4) {
					myProgressRadio.setProgressDrawable(getResources().getDrawable(R.drawable.progressbar_drawable_vote_05));
				}
				Integer item_scale = 0;
				// ITEM_SCALE must be integer text. "12.5" or a missing value throws
				// NumberFormatException, which VoteDetailTask.onPostExecute catches and shows as a
				// toast.
				String scale = String.valueOf(optionList.get(i).get("ITEM_SCALE"));
				int scaleInt = Integer.parseInt(scale);
				item_scale = (scaleInt ==

				0 ? 0 : scaleInt);
				myProgressRadio.setProgress(item_scale);
				String title = (String) optionList.get(i).get("ITEM_TITLE");
				// Overwritten for each option; its size is the vote count shown on that row.
				resultList = (List<Map<String, String>>) optionList.get(i).get("VOTE_RESULT_LIST");
				int size = resultList.size();
				radioButton.setTag(optionList.get(i).get("ITEM_ID"));
				// 判断员工是否已经参与了该项目的投票,如果已经投票则选中
				for (Map<String, String> map : resultList) {
					// A row is checked and locked when one of its results has a USER_ID equal to
					// Cache.SID.
					if (map.get("USER_ID").equals(Cache.SID)) {
						radioButton.setChecked(true);
						radioButton.setEnabled(false);
						break;
					}
				}
				// A vote already cast ("1") or no right to join ("0") locks every row. IS_JION
				// falls back to "0", so a missing key also disables voting.
				if (isVote.equals("1")) {
					radioButton.setEnabled(false);
				}
				if (isJoin.equals("0")) {
					radioButton.setEnabled(false);
				}
				tvVoteNmu.setText(size + "");
				tvTital.setText(title);
				voteSub.addView(radioView);
			}
		} else {
			optionLinearlayout.setVisibility(View.VISIBLE);
			optionView.setText("最多可投" + maxSize + "项");

			for (int i = 0; i < optionList.size(); i++) {
				View checkBoxView = inflater.inflate(R.layout.vote_add_detail_checkbox, null);
				TextView tvTital = (TextView) checkBoxView.findViewById(R.id.vote_option_title_check);
				TextView tvVoteNmu = (TextView) checkBoxView.findViewById(R.id.vote_img_num);
				String title = (String) optionList.get(i).get("ITEM_TITLE");
				resultList = (List<Map<String, String>>) optionList.get(i).get("VOTE_RESULT_LIST");
				int size = resultList.size();
				final CheckBox checkButton = (CheckBox) checkBoxView.findViewById(R.id.vote_img_check);
				checkButton.setTag(optionList.get(i).get("ITEM_ID"));
				checkButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						// By the time onClick runs, isChecked already shows the new state, so the
						// tagged ID is added on check and removed on uncheck.
						if (checkButton.isChecked()) {
							for (int j = 0; j < optionList.size(); j++) {
								if (checkButton.getTag().equals(optionList.get(j).get("ITEM_ID"))) {
									optList.add((String) optionList.get(j).get("ITEM_ID"));
									checkButton.setChecked(true);
								}
							}
						} else {
							for (int j = 0; j < optionList.size(); j++) {
								if (checkButton.getTag().equals(optionList.get(j).get("ITEM_ID"))) {
									// remove(Object) drops the first string equal to this ID.
									optList.remove(optionList.get(j).get("ITEM_ID"));
									checkButton.setChecked(false);
								}
							}
						}
					}
				});
				myProgressCheck = (ProgressBar) checkBoxView.findViewById(R.id.ProgressBarCheck);
				if (i % 5 == 0) {
					myProgressCheck.setProgressDrawable(getResources().getDrawable(R.drawable.progressbar_drawable_vote_01));
				}
				if (i % 5 == 1) {
					myProgressCheck.setProgressDrawable(getResources().getDrawable(R.drawable.progressbar_drawable_vote_02));
				}
				if (i % 5 == 2) {
					myProgressCheck.setProgressDrawable(getResources().getDrawable(R.drawable.progressbar_drawable_vote_03));
				}
				if (i % 5 == 3) {
					myProgressCheck.setProgressDrawable(getResources().getDrawable(R.drawable.progressbar_drawable_vote_04));
				}
				if (i % 5 == 4) {
					myProgressCheck.setProgressDrawable(getResources().getDrawable(R.drawable.progressbar_drawable_vote_05));
				}
				Integer item_scale = 0;
				String scale = String.valueOf(optionList.get(i).get("ITEM_SCALE"));
				int scaleInt = Integer.parseInt(scale);
				item_scale = (scaleInt == 0 ? 0 : scaleInt);
				myProgressCheck.setProgress(item_scale);
				for (Map<String, String> map : resultList) {
					if (map.get("USER_ID").equals(Cache.SID)) {
						checkButton.setChecked(true);
						checkButton.setEnabled(false);
						break;
					}
				}
				if (isVote.equals("1")) {
					checkButton.setEnabled(false);
				}
				if (isJoin.equals("0")) {
					checkButton.setEnabled(false);
				}
				tvVoteNmu.setText(size + "");
				tvTital.setText(title);
				voteSub.addView(checkBoxView);
			}
		}
		voteSub.setVisibility(View.VISIBLE);
	}

	/** 投票明细AsyncTask */
	private class VoteDetailTask extends AsyncTask<String, Integer, Boolean> {
		private String msg = "";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// progressDialog is a shared field; each task replaces it and dismisses it in its own
			// finally block.
			progressDialog = CustomProgressDialog.show(activity, "",
					"正在获取数据,请稍候...", false);
		}

		@Override
		protected Boolean doInBackground(String... param) {

			try {
				// Runs on a worker thread. The shared resInfo is read afterwards on the UI thread
				// by onPostExecute and updateUI.
				resInfo = client.getJoinView(voteId);
				if (resInfo != null && resInfo.getSuccess() == 0) { // 值有正常
					// The refresh actions pass "0" to empty the list here; onPostExecute then
					// replaces it with the newly parsed ITEM_LIST.
					if (param[0].equals("0")) {
						optionList.clear();
					}
					return true;
				}
				msg = resInfo.getMsg();
			} catch (Exception e) {
				msg = e.getMessage();
				e.printStackTrace();
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			try {
				if (result) {
					titleView.setText(resInfo.getString("VOTE_SUBJECT"));
					contentView.setText(resInfo.getString("VOTE_CONTENT"));
					timeView.setText(resInfo.getString("EXPIRATION_TIME"));
					isVote = resInfo.getString("IS_VOTE") == null ? "0"
							: resInfo.getString("IS_VOTE");
					isJoin = resInfo.getString("IS_JION") == null ? "0"
							: resInfo.getString("IS_JION");
					// VOTE_MAX_SIZE must be integer text. Otherwise the catch below shows a toast
					// and updateUI does not run.
					maxSize = Integer
							.parseInt(resInfo.getString("VOTE_MAX_SIZE"));
					// All fields are set before updateUI, because it reads isVote, isJoin, maxSize
					// and optionList.
					optionList = resInfo.getList3("ITEM_LIST");
					updateUI();
				} else {
					// A failed load marks the result as OK, shows a toast and closes the screen.
					setResult(Activity.RESULT_OK);
					showToast(activity, "该数据可能已不存在!", TOAST_TYPE.INFO, 0);
					finish();
				}
			} catch (Exception e) {
				e.printStackTrace();
				showToast(activity, e.getMessage(), TOAST_TYPE.INFO, 0);
			} finally {
				// Runs on success, on failure and after an exception, so the loading dialog never
				// stays open.
				if (progressDialog != null)
					progressDialog.dismiss();
			}
		}
	}

	/** 删除用户投票记录 */
	private class VoteDelTask extends AsyncTask<String, Integer, Boolean> {
		private String msg = "";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = CustomProgressDialog.show(activity, "",
					"正在删除数据,请稍候...", false);
		}
		@Override
		protected Boolean doInBackground(String... param) {
			try {
				// On success the screen closes after the toast; on failure it stays open with the
				// message.
				resInfo = client.delVote(voteId);
				if (resInfo != null && resInfo.getSuccess() == 0) { // 值有正常
					return true;
				}
				// When there is no response at all, fixed failure text is used instead of a server
				// message.
				msg = (resInfo == null) ? "删除失败!" : resInfo.getMsg();
			} catch (Exception e) {
				msg = e.getMessage();
				e.printStackTrace();
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			try {
				if (result) {
					showToast(activity, msg, TOAST_TYPE.INFO, 0);
					finish();
				} else {
					showToast(activity, msg, TOAST_TYPE.INFO, 0);
				}
			} catch (Exception e) {
				e.printStackTrace();
				showToast(activity, e.getMessage(), TOAST_TYPE.INFO, 0);
			} finally {
				if (progressDialog != null)
					progressDialog.dismiss();
			}
		}
	}

	/** 投票 */
	private class VoteSubTask extends AsyncTask<String, Integer, Boolean> {
		private String msg = "";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = CustomProgressDialog.show(activity, "",
					"正在投票,请稍候...", false);
		}

		@Override
		protected Boolean doInBackground(String... param) {
			try {
				/** 将集合中的内容转换为字符串(以逗号分隔) */
				if (optList != null && optList.size() > 0) {
					voteOptIds = "";
					for (int i = 0; i < optList.size(); i++) {
						voteOptIds = voteOptIds + optList.get(i) + ",";
					}
					voteOptIds = voteOptIds.substring(0, voteOptIds.length() - 1);
				}
				// The joined IDs go with the vote ID in one request; a success reply's message
				// becomes the toast text.
				resInfo = client.subVote(voteId, voteOptIds);
				if (resInfo != null && resInfo.getSuccess() == 0) { // 值有正常
					msg = resInfo.getMsg();
					return true;
				}
				msg = (resInfo == null) ? "投票失败！" : resInfo.getMsg();
			} catch (Exception e) {
				msg = e.getMessage();
				e.printStackTrace();
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			try {
				if (result) {
					// postion is -1 unless the screen was opened from the home screen.
					Intent intent = new Intent("com.bribetor.REFRESH_OFFICE_LIST");
					intent.putExtra("postion", postion);
					sendBroadcast(intent);
					showToast(activity, msg, TOAST_TYPE.INFO, 0);
				} else {
					// An empty message, such as from an exception without one, is replaced with
					// fixed failure text.
					if (msg.equals(""))
						msg = "投票失败！";
					showToast(activity, msg, TOAST_TYPE.INFO, 0);
				}
			} catch (Exception e) {
				e.printStackTrace();
				showToast(activity, e.getMessage(), TOAST_TYPE.INFO, 0);
			} finally {
				if (progressDialog != null)
					progressDialog.dismiss();
				// Placed in finally so the dialog is dismissed before the screen closes with
				// RESULT_OK after a successful vote.
				if (result) {
					setResult(Activity.RESULT_OK);
					finish();
				}
			}
		}
	}
}
