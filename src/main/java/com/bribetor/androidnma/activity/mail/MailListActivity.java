/*
 * Shows one mailbox in a pull-to-refresh list, switching between the AN, BN and CN boxes with
 * three bottom buttons and fetching pages through MailClient on background tasks. MailListAsync
 * fills the shared mailListInfo list: a "00A" request fetches page 1 and replaces the list, while
 * any other request appends the page named by the last NEXT_PAGE value. Tab switches, searches, a
 * successful return from compose and a deletion that returns ids each reset TOTAL_PAGE, pageNum
 * and mPullOrUp before starting a new fetch. A popup menu opens compose or a checkbox mode, whose
 * bottom bar gathers the checked mail ids for deleteMailAsync; that task removes the confirmed
 * rows and then reloads from page 1.
 */
package com.bribetor.androidnma.activity.mail;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bribetor.androidnma.activity.BaseActivity;
import com.bribetor.androidnma.activity.R;
import com.bribetor.androidnma.adapter.MailListNewAdapter;
import com.bribetor.androidnma.client.MailClient;
import com.bribetor.androidnma.db.ContactDbHelper;
import com.bribetor.androidnma.domain.MailListInfo;
import com.bribetor.components.AlertDialog;
import com.bribetor.components.CustomProgressDialog;
import com.bribetor.util.Constants.TOAST_TYPE;
import com.bribetor.util.TimeHelper;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 邮箱列表
 */
public class MailListActivity extends BaseActivity{
	/**
	 * Shared by compose, view and draft-edit launches, so onActivityResult handles every one of
	 * them the same way.
	 */
	private static final int REQUEST_CODE_MAIL_ADD = 1;
	private MailListNewAdapter adapter;
	private PopupWindow mPopupWindow;
	private LayoutInflater mInflater;
	private View mPopView;
	/**
	 * Counts fetches since the last reset; the fetch that brings it to 1 gets a new adapter
	 * instead of notifying the old one.
	 */
	private int TOTAL_PAGE = 0;
	private LinearLayout llNew;
	private LinearLayout llDel;
	private LinearLayout llFresh;
	private FrameLayout mCanversLayout;
	private Button anButton;
	private Button bnButton;
	private Button cnButton;
	Boolean footFlag = false;
	List<Map<String, Object>> contents;
	private View searchView;
	private ImageView cleanSearchImageView;
	private ImageView startSearchImageView;
	private EditText searchEditText;
	private TextView searchTV;
	private ImageButton searchImageButton;
	private ImageButton searchIB;
	/**
	 * Sent with every list request; empty until a search is submitted, and cleared again by the
	 * clear button or a tab switch.
	 */
	private String searchTitle = "";
	/**
	 * Mailbox code ("AN", "BN" or "CN") sent to MailClient, passed to the adapter, and used by
	 * goToMailView to choose the screen to open.
	 */
	private String comeFrom;
	/**
	 * Taken once in init, so judgeDate keeps comparing against the day the screen was opened.
	 */
	private String currentDate;
	private String msg;
	private String delSuccessIds;// 删除成功ids
	private MailClient mailClient = new MailClient();
	private ArrayList<MailListInfo> mailListInfo = new ArrayList<MailListInfo>();
	/**
	 * Maps each checked mail id to its row index at the moment delete was pressed; used to remove
	 * confirmed rows afterwards.
	 */
	private Map<String, Integer> mapPos;
	/**
	 * True while checkbox mode is on, so rows built by later fetches also show their checkboxes.
	 */
	private boolean ifShow = false;
	/**
	 * Comma-joined ids of checked mails with a trailing comma, sent as is to deleteMail.
	 */
	private String ids = "";
	/**
	 * "00A" means fetch page 1 and replace the list; the refresh listener sets any other value for
	 * a pull from the end, which appends instead.
	 */
	private String mPullOrUp = "00A";
	/**
	 * Starts at "2" and is overwritten by NEXT_PAGE after each successful fetch.
	 */
	private String pageUpNum = "2";// 上拉分页刷新标志
	private boolean isDisplayLoadding = true;//是否显示正在加载等待
	/**
	 * Rows of the last successful response; kept across failed fetches and used to decide whether
	 * to show the empty view.
	 */
	private List<Map<String, String>> listResult = new ArrayList<Map<String, String>>();
	/**
	 * First visible row and visible row count from onScroll, handed to the adapter's lazy load
	 * once scrolling stops.
	 */
	private int mFirstCount = 0;
	private int mVisibleCount = 0;
	/**
	 * Opened here if needed and handed to every adapter built by MailListAsync.
	 */
	private ContactDbHelper mContactDbHelper;
	private LinearLayout ll, loading;
	private LinearLayout list_footer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mail_list);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);// 启动时隐藏软键盘
		activity = this;
		
		mContactDbHelper = new ContactDbHelper(activity);
		if (!mContactDbHelper.bIfDBOpen()) {
			mContactDbHelper.open();
		}
		
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_to_refresh_listview);
		mListViewNoDataLL = (LinearLayout) findViewById(R.id.listview_nodata);
		// Both directions at first; MailListAsync narrows it to pull-from-start once NEXT_PAGE
		// comes back empty.
		mPullToRefreshListView.setMode(Mode.BOTH);

		// Must run before the first fetch, because MailListAsync reads comeFrom, which init sets.
		init();
		
		ILoadingLayout startLabels = mPullToRefreshListView
				.getLoadingLayoutProxy(true, false);
		ILoadingLayout endLabels = mPullToRefreshListView
				.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel("上拉刷新...");
		startLabels.setPullLabel("松手刷新...");
		
		// 初始化加载数据
		new MailListAsync().execute("");
		
		// Pulling from the start reloads page 1; pulling from the end fetches pageUpNum and
		// appends to the current list.
		mPullToRefreshListView.setOnRefreshListener(new OnRefreshListener<ListView>() {
				@Override
				public void onRefresh(PullToRefreshBase<ListView> refreshView) {
					String label = DateUtils.formatDateTime(getApplicationContext(),
							System.currentTimeMillis(),
							DateUtils.FORMAT_SHOW_TIME
									| DateUtils.FORMAT_SHOW_DATE
									| DateUtils.FORMAT_ABBREV_ALL);
					// Update the LastUpdatedLabel
					refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
							label);
					
					if (mPullToRefreshListView.getCurrentMode().name().equals("PULL_FROM_START")) {
						mPullOrUp = "00A";
					} else {
						mPullOrUp = "00B";
					}
					new MailListAsync().execute("");
				}
			});
		mPullToRefreshListView.setOnItemClickListener(
				new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
						try {
							// The row position is one ahead of the data index, so position 1 maps
							// to mailListInfo index 0.
							int pos = position - 1;
							MailListInfo mail = mailListInfo.get(pos);
							// In checkbox mode a tap toggles the row's check instead of opening
							// the mail.
							if (mail.isShowState()) {
								mail.setCheckState(!mail.isCheckState());
								adapter.notifyDataSetChanged();
								return;
							}
							adapter.notifyDataSetChanged();
							String mailId = mail.getMailId();
							goToMailView(mailId);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
		mPullToRefreshListView.setOnScrollListener(scrollListener);
	}
	
	private void init() {
		// Defaults to the AN box unless the launching intent carries a comeFrom extra.
		comeFrom = "AN";
		currentDate = TimeHelper.getCurrentDate(); // 获取当前日期
		if (getIntent().getStringExtra("comeFrom") != null) {
			comeFrom = getIntent().getStringExtra("comeFrom");
		}
		initCommonTopBar(getResources().getString(R.string.top_title_mail_an_list));
		mInflater = LayoutInflater.from(this);
		mPopView = mInflater.inflate(R.layout.mail_list_bottom_right, null);
		llNew = (LinearLayout)mPopView.findViewById(R.id.mail_list_ll_new);
		llDel = (LinearLayout)mPopView.findViewById(R.id.mail_list_ll_delete);

		// rl_canvers,zhezhao layout
		mCanversLayout = (FrameLayout) findViewById(R.id.rl_canvers);
		mPopupWindow = new PopupWindow(mPopView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
		this.setBtnRight(R.drawable.skin_conversation_title_right_btn);
		// Dismissing the popup in any way restores the title button and hides the overlay shown
		// when it opened.
		mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			// 在dismiss中隐藏遮罩层
			public void onDismiss() {
				MailListActivity.this.setBtnRight(R.drawable.skin_conversation_title_right_btn);
				mCanversLayout.setVisibility(View.GONE);
			}
		});
		commonTopOptBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Opens the menu and shows the overlay; below API 11 the overlay colour is also
				// set explicitly.
				setPopWindow(mPopupWindow, commonTopOptBtn);
				// 添加遮罩层
				if (Build.VERSION.SDK_INT < 11) {
					mCanversLayout.setBackgroundColor(getResources().getColor(R.color.common_zhezhao_color));
					mCanversLayout.setVisibility(View.VISIBLE);
				} else {
					mCanversLayout.setVisibility(View.VISIBLE);
				}
			}
		});
		commonTopBackBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		// Bottom delete bar (select all, reverse, cancel, delete), shown only in checkbox mode.
		ll = (LinearLayout) findViewById(R.id.common_bottom_del_ll);

		/**
		 * 弹出窗口中的新建按钮...
		 */
		llNew.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(MailListActivity.this,MailAddActivity.class);
				mPopupWindow.dismiss();
				// The result returns to onActivityResult, which reloads the list or switches to
				// the CN box after a draft save.
				MailListActivity.this.startActivityForResult(intent, REQUEST_CODE_MAIL_ADD);
			}
		});
		/**
		 * 弹出框中的删除按钮...
		 */
		llDel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				/**
				 * 判断是否有邮件存在...
				 */
				if (mailListInfo.size() > 0) {
					/**
					 * 遍历邮件list,设置显示checkbox,...
					 */
					for (MailListInfo mail : mailListInfo) {
						// Nothing happens when the list is empty; otherwise every loaded row shows
						// a checkbox and the delete bar appears.
						mail.setShowState(true);
					}
					adapter.notifyDataSetChanged();
					mPopupWindow.dismiss();
					ll.setVisibility(View.VISIBLE);
					ifShow = true;
				}
			}
		});

		// 搜索
		searchEditText = (EditText) findViewById(R.id.common_search_et);
		// Toggles the search and clear buttons: hidden when the text is empty, shown once it has
		// any characters.
		searchEditText.addTextChangedListener(new TextWatcher() {
				CharSequence tmp;
				@Override
				public void onTextChanged(CharSequence s, int start,int before, int count) {
					tmp = s;
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
				@Override
				public void afterTextChanged(Editable s) {
					if (tmp.length() == 0) {
						searchTV.setVisibility(View.GONE);
						searchIB.setVisibility(View.GONE);
					} else {
						if (searchTV.getVisibility() == View.GONE) {
							searchTV.setVisibility(View.VISIBLE);
							searchIB.setVisibility(View.VISIBLE);
						}
					}
				}
			});
		searchTV = (TextView) findViewById(R.id.common_search_tv);
		searchTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Only a trimmed, non-empty query starts a search; blanks give a prompt instead.
				String searchString = searchEditText.getText().toString().trim();
				if (searchString.equals("")) {
					showToast(activity, "请输入查询内容!", TOAST_TYPE.INFO, 0);
				} else {
					if (mailListInfo.size() > 0) {
						mailListInfo.clear();
						adapter.notifyDataSetChanged();
					}
					// A search restarts paging from page 1 in the current box, with the query as
					// title filter.
					searchTitle = searchEditText.getText().toString().trim();
					TOTAL_PAGE = 0;
					pageNum = "1";
					mPullOrUp = "00A";
					new MailListAsync().execute("");
					InputMethodManager imm = (InputMethodManager) searchEditText
							.getContext().getSystemService(
									Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(
							getCurrentFocus().getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
		});
		searchIB = (ImageButton) findViewById(R.id.common_search_clear_ib);
		searchIB.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Clears the filter and the text box but does not fetch again; the next refresh
				// uses the empty filter.
				searchTitle = "";
				searchEditText.setText("");
			}
		});

		// bottom part
		anButton = (Button) findViewById(R.id.mail_list_btnAN);
		bnButton = (Button) findViewById(R.id.mail_list_btnBN);
		cnButton = (Button) findViewById(R.id.mail_list_btnCN);
		anButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				bottomBtnPressed(1);
			}
		});
		bnButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				bottomBtnPressed(2);
			}
		});
		cnButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				bottomBtnPressed(3);
			}
		});
	}
	
	public void forClick(View view) {
		switch (view.getId()) {
			case R.id.common_bottom_del_all: {
				// 全选
				adapter.checkAll();
				break;
			}
			case R.id.common_bottom_del_reverse: {
				// 反选
				adapter.reverse();
				break;
			}
			case R.id.common_bottom_del_cancel: {
				// 取消
				try {
					// Cancel leaves checkbox mode, clearing both the checkbox display and any
					// checks.
					for (MailListInfo mail : mailListInfo) {
						mail.setShowState(false);
						mail.setCheckState(false);
					}
					adapter.notifyDataSetChanged();
					ll.setVisibility(View.GONE);
					ifShow = false;
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
			case R.id.common_bottom_del_del: {
				// 删除
				ids = "";
				mapPos = new HashMap<String, Integer>();
				// Example: checked rows 0 and 2 with ids a and c give ids "a,c," and mapPos {a=0,
				// c=2}.
				for (int i = 0; i < mailListInfo.size(); i++) {
					if (mailListInfo.get(i).isCheckState()) {
						mapPos.put(mailListInfo.get(i).getMailId(), i);
						ids += mailListInfo.get(i).getMailId() + ",";
					}
				}
				// The confirm dialog appears only if at least one mail is checked.
				if (mapPos.size() > 0) {
					/**
					 * 自定义ALERTDIALOG
					 */
					final AlertDialog dialog = new AlertDialog(this);
					dialog.setTitle("邮件删除确认")
							.setIcon(R.drawable.common_tips)
							.setMsg("你确认要删除吗?")
							.setLeftBtnText("确定")
							.setRightBtnText("取消")
							.setLeftBtnListener(new View.OnClickListener() {
								@Override
								public void onClick(View arg0) {
									// Runs the delete with the ids and mapPos built above.
									new deleteMailAsync().execute("");
									dialog.dismiss();
								}
							}).setRightBtnListener(new View.OnClickListener() {
								public void onClick(View v) {
									dialog.dismiss();
								}
							});
				} else {
					showToast(activity, "请选择要删除的邮件!", TOAST_TYPE.INFO, 0);
				}
				break;
			}
		}
	}

	/**
	 * 底部按钮被点击...
	 * @param tab (1:AN,2:BN,3:CN 草稿箱)
	 */
	private void bottomBtnPressed(int tab) {
		// A tab switch always leaves checkbox mode and shows the loading dialog for its fetch.
		ifShow = false;
		isDisplayLoadding = true;
		// bottom part
		if (tab == 1) {
			anButton.setBackgroundResource(R.drawable.common_btn_left_pressed);
			bnButton.setBackgroundResource(R.drawable.common_btn_middle_normal);
			cnButton.setBackgroundResource(R.drawable.common_btn_right_normal);
			anButton.setTextColor(getResources().getColor(R.color.white));
			bnButton.setTextColor(getResources().getColor(R.color.option_text_color));
			cnButton.setTextColor(getResources().getColor(R.color.option_text_color));
			initCommonTopBar(getResources().getString(R.string.top_title_mail_an_list));
			comeFrom = "AN";
		} else if (tab == 2) {
			anButton.setBackgroundResource(R.drawable.common_btn_left_normal);
			bnButton.setBackgroundResource(R.drawable.common_btn_middle_pressed);
			cnButton.setBackgroundResource(R.drawable.common_btn_right_normal);
			anButton.setTextColor(getResources().getColor(R.color.option_text_color));
			bnButton.setTextColor(getResources().getColor(R.color.white));
			cnButton.setTextColor(getResources().getColor(R.color.option_text_color));
			initCommonTopBar(getResources().getString(R.string.top_title_mail_bn_list));
			comeFrom = "BN";
		} else if (tab == 3) {
			anButton.setBackgroundResource(R.drawable.common_btn_left_normal);
			bnButton.setBackgroundResource(R.drawable.common_btn_middle_normal);
			cnButton.setBackgroundResource(R.drawable.common_btn_right_pressed);
			anButton.setTextColor(getResources().getColor(R.color.option_text_color));
			bnButton.setTextColor(getResources().getColor(R.color.option_text_color));
			cnButton.setTextColor(getResources().getColor(R.color.white));
			initCommonTopBar(getResources().getString(R.string.top_title_mail_cn_list));
			comeFrom = "CN";
		}
		// Hides the delete bar; the rows fetched next are built with ifShow false.
		ll.setVisibility(View.GONE);
		// 重新调用接口
		searchTitle = "";
		searchEditText.setText("");
		if (mailListInfo.size() > 0) {
			mailListInfo.clear();
			adapter.notifyDataSetChanged();
		}
		// Resets paging so the new box starts from page 1 and the next fetch builds a new adapter.
		TOTAL_PAGE = 0;
		pageNum = "1";
		mPullOrUp = "00A";
		new MailListAsync().execute("");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first press of back closes the screen; repeated key events go to the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * back按钮点击
	 */
	private void back() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				finish();
			}
		});
	}

	/**
	 * 判断时间先后
	 * @param stringTime
	 * @return
	 */
	private int judgeDate(String stringTime) {
		// Returns 1 for today, 2 for one day before, 3 for two days before, and 4 for any other
		// value, future dates included.
		int sort = 4;
		String dateAhead = TimeHelper.addDay(currentDate, -1); // 前一日日期
		String dateAhead2 = TimeHelper.addDay(currentDate, -2); // 前两天日期
		if (currentDate.equals(stringTime)) {
			sort = 1;
		} else if (dateAhead.equals(stringTime)) {
			sort = 2;
		} else if (dateAhead2.equals(stringTime)) {
			sort = 3;
		}
		return sort;
	}

	/**
	 * 清空邮件列表
	 */
	private void updateViews() {
		if (mailListInfo.size() > 0) {
			mailListInfo.clear();
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other request code or a cancelled result leaves the list as it is.
		if (requestCode == REQUEST_CODE_MAIL_ADD && resultCode == RESULT_OK) {
			if (mailListInfo.size() > 0) {
				mailListInfo.clear();
				adapter.notifyDataSetChanged();
			}
			// After saving a draft, switches to the CN box, which also refetches; otherwise
			// reloads the current box from page 1 with the dialog.
			if (null != data && data.getBooleanExtra("saveDraft", false)) {
				bottomBtnPressed(3);
			} else {
				TOTAL_PAGE = 0;
				pageNum = "1";
				mPullOrUp = "00A";
				isDisplayLoadding = true;
				new MailListAsync().execute("");
			}
		}
	}
	
	/**
	 * 进入邮箱查看界面
	 */
	private void goToMailView(final String mailId) {
		// AN mails open in the viewer; BN mails open in the compose screen with opt 4; CN mails
		// open in compose without opt.
		handler.post(new Runnable() {
			@Override
			public void run() {
				if ("AN".equals(comeFrom)) {
					Intent intent = new Intent(MailListActivity.this,MailViewActivity.class);
					intent.putExtra("mailId", mailId);
					intent.putExtra("mailbox", comeFrom);
					MailListActivity.this.startActivityForResult(intent,REQUEST_CODE_MAIL_ADD);
				} else if ("BN".equals(comeFrom)) {
					Intent intent = new Intent(MailListActivity.this,MailAddActivity.class);
					intent.putExtra("mailId", mailId);
					intent.putExtra("mailbox", comeFrom);
					intent.putExtra("opt", 4);
					MailListActivity.this.startActivityForResult(intent,REQUEST_CODE_MAIL_ADD);
				} else if ("CN".equals(comeFrom)) {
					Intent intent = new Intent(MailListActivity.this,MailAddActivity.class);
					intent.putExtra("mailId", mailId);
					intent.putExtra("mailbox", comeFrom);
					MailListActivity.this.startActivityForResult(intent,REQUEST_CODE_MAIL_ADD);
				}
			}
		});
	}
	
	/**
	 * Remembers the visible range while scrolling and lets the adapter lazy-load rows only once
	 * scrolling stops.
	 */
	private OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				adapter.onLazyLoad(mFirstCount, mVisibleCount + mFirstCount);
				adapter.setFirstLoad(true);
			}
			// State 1 is touch scrolling; the first drag after an idle clears the adapter's
			// first-load flag.
			if (adapter.isFirstLoad() && scrollState == 1) {
				adapter.setFirstLoad(false);
			}
			adapter.setScrollState(scrollState);
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// Only records positions; loading waits for the idle state.
			mFirstCount = firstVisibleItem;
			mVisibleCount = visibleItemCount;
		}
	};

	/**
	 * Fetches one page for comeFrom and searchTitle, then replaces or extends mailListInfo
	 * depending on mPullOrUp.
	 */
	private class MailListAsync extends AsyncTask<String, Integer, Boolean> {
		@Override
		protected void onPreExecute() {
			mListViewNoDataLL.setVisibility(View.GONE);
			// The dialog shows once per reset: the flag turns false here, so pull refreshes run
			// without it until a tab switch or compose result sets it again.
			if (isDisplayLoadding) {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				progressDialog = CustomProgressDialog.show(activity, "", "正在获取数据,请稍候...", true);
				isDisplayLoadding = false;
			}
		}

		@Override
		protected Boolean doInBackground(String... arg0) {
			// Counted before the request, so a failed fetch still advances the count.
			TOTAL_PAGE += 1;
			try {
				if (mPullOrUp.equals("00A")) {
					resInfo = mailClient.getMailList(comeFrom, "1", searchTitle);
				} else {
					resInfo = mailClient.getMailList(comeFrom, pageUpNum, searchTitle);
				}
				// A success code of 0 counts as success; a null response gets a fixed failure
				// text.
				if (resInfo != null && resInfo.getSuccess() == 0) {
					return true;
				} else {
					msg = resInfo != null ? resInfo.getMsg() : "获取数据失败";
					return false;
				}
			} catch (Exception e) {
				msg = e.getMessage();
				return false;
			}
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			try {
				if (result) {
					// Broadcasts the refresh action after every successful fetch, appended pages
					// included.
					Intent intent = new Intent("com.bribetor.REFRESH_APP_VIEW");
					MailListActivity.this.sendBroadcast(intent);
					listResult = resInfo.getList("MAIL_LIST");
					
					pageNextNum = resInfo.getString("NEXT_PAGE");
					// Example: page 1 returns NEXT_PAGE "2", so a pull from the end asks for "2";
					// if that returns "3", the next one asks for "3".
					pageUpNum = pageNextNum;
					
					String mailId, attach, mailTitle, mailTime, readFlag, mailStep, mailSend;
					String current = "";
					int mailSort = 0;
					int count = 0;
					// Only a page-1 fetch clears the list; other fetches append after the rows
					// already loaded.
					if(mPullOrUp.equals("00A")){
						if(mailListInfo.size()>0){
							mailListInfo.clear();
						}
					}
					String uids = "";
					for (Map<String, String> map : listResult) {
						mailTitle = map.get("MAIL_TITLE");
						current = map.get("SEND_TIME");
						// SEND_TIME is cut at its first space to keep the date part; a value with
						// no space throws, and the catch below shows the error.
						mailTime = current.substring(0, current.indexOf(" "));
						readFlag = map.get("READ_FLAG");
						mailStep = map.get("MAIL_STEP");
						attach = map.get("ATTACHS");
						mailId = map.get("MAIL_ID");
						uids = map.get("UIDS");
						// 计算时间先后
						mailSort = judgeDate(mailTime);
						MailListInfo mailItem = new MailListInfo();
						mailItem.setMailIcon(0);
						mailItem.setMailTitle(mailTitle);
						mailItem.setMailTime(mailTime);
						mailSend = map.get("MAIL_SEND");
						mailItem.setMailSender(mailSend);
						mailItem.setMailId(mailId);
						mailItem.setMailSort(mailSort);
						mailItem.setCheckState(false);
						// New rows follow the current checkbox mode so appended pages match the
						// rows above them.
						mailItem.setShowState(ifShow);
						mailItem.setAttach(attach);
						mailItem.setReadFlag(readFlag);
						mailItem.setMailStep(mailStep);
						// Position is the index within this response, so each appended page starts
						// again at 0.
						mailItem.setPosition(count);
						mailItem.setHeadIds(uids);
						mailListInfo.add(mailItem);
						count++;
					}
					// A page-1 fetch gets a fresh adapter bound to the list; appended pages only
					// notify the existing one.
					if (TOTAL_PAGE == 1 || mPullOrUp.equals("00A")) {
						adapter = new MailListNewAdapter(MailListActivity.this.activity, mailListInfo, comeFrom, mContactDbHelper);
						mPullToRefreshListView.setAdapter(adapter); 
					} else {
						adapter.notifyDataSetChanged();
					}
				} else {
					showToast(activity, msg, TOAST_TYPE.INFO, 0);
				}
			} catch (Exception e) {
				e.printStackTrace();
				showToast(activity, e.getMessage(), TOAST_TYPE.INFO, 0);
			}finally{
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				mPullToRefreshListView.onRefreshComplete();
				// Runs on success and failure alike; an empty last result shows the no-data view.
				if (listResult.size() < 1) {
					mPullToRefreshListView.setEmptyView(mListViewNoDataLL);
				}
				// An empty NEXT_PAGE means no further pages, so pulling from the end is turned off
				// until a later fetch returns one.
				if (pageNextNum.equals("")) {
					mPullToRefreshListView.setMode(Mode.PULL_FROM_START);// 最后一页，只能下拉
				} else {
					mPullToRefreshListView.setMode(Mode.BOTH);
				}
			}
		}
	};

	/**
	 * Sends the checked ids to deleteMail, removes the confirmed rows, then reloads the box from
	 * page 1.
	 */
	private class deleteMailAsync extends AsyncTask<String, Integer, Boolean> {
		@Override
		protected void onPreExecute() {
			progressDialog = CustomProgressDialog.show(activity, "", "正在提交数据,请稍候...", true);
		}

		@Override
		protected Boolean doInBackground(String... params) {
			try {
				// Cleared first so a thrown request leaves it null, which onPostExecute treats as
				// a plain failure.
				resInfo = null;
				resInfo = mailClient.deleteMail(ids);
				if (resInfo != null && resInfo.getSuccess() == 0) {
					delSuccessIds = resInfo.getString("MAIL_DEL_OK_IDS");
					return true;
				} else {
					if (resInfo != null) {
						msg = resInfo.getMsg();
					}
					// With no response or no message a fixed failure text is used; with a message,
					// partly confirmed ids are still read.
					if (resInfo == null || msg == null || msg.equals("")) {
						msg = "邮件删除失败";
					} else {
						delSuccessIds = resInfo.getString("MAIL_DEL_OK_IDS");
					}
				}
			} catch (Exception e) {
				msg = e.getMessage();
			}
			return false;
		}

		/**
		 * Held on the task instance, so it stays null unless this run parsed confirmed ids.
		 */
		private String[] sucIds = null;
		@Override
		protected void onPostExecute(Boolean result) {
			try {
				if (result) {
					sucIds = delSuccessIds.split(",");
					int x = 0;
					for (String str : sucIds) {
						Integer i = mapPos.get(str);
						// Each removal shifts later rows left by one, so the n-th removal
						// subtracts n; this holds when ids come back in row order. Example: rows 0
						// and 2 remove index 0, then index 1.
						mailListInfo.remove(i - x);
						x++;
					}
					adapter.notifyDataSetChanged();
					showToast(activity, "删除邮件成功!", TOAST_TYPE.INFO, 0);
				} else {
					if (resInfo == null) {
						showToast(activity, msg, TOAST_TYPE.INFO, 0);
					} else {
						sucIds = delSuccessIds.split(",");
						int x = 0;
						for (String str : sucIds) {
							Integer i = mapPos.get(str);
							// On partial success, ids not in mapPos are skipped and do not change
							// the shift.
							if (i != null) {
								mailListInfo.remove(i - x);
								x++;
							}
						}
						adapter.notifyDataSetChanged();
						// Reports the checked count against the confirmed count; for example 3
						// checked and "a,c" confirmed gives 3 and 2.
						msg = "总共删除邮件 " + mapPos.size() + " 封，成功删除邮件 " + sucIds.length + " 封";
						showToast(activity, msg, TOAST_TYPE.INFO, 0);
					}
				}
			} catch (Exception e) {
				showToast(activity, e.getMessage(), TOAST_TYPE.INFO, 0);
			} finally {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				// Any parsed id list reloads page 1; an empty string still splits into one
				// element, so it also triggers the reload.
				if (null != sucIds && sucIds.length > 0) {
					if (mailListInfo.size() > 0) {
						mailListInfo.clear();
						adapter.notifyDataSetChanged();
					}
					TOTAL_PAGE = 0;
					pageNum = "1";
					mPullOrUp = "00A";
					new MailListAsync().execute("");
				}
			}
		}
	};
}
