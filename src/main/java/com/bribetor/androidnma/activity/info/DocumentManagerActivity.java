/*
 * Shows a list of folders and documents fetched from a server, with folder navigation, search,
 * new-folder creation, upload, multi-select delete and a two-step move. Each list load runs in
 * DocumentManagerAsync. It reads the shared fields id, group and searchTitle, refills
 * dmliArrayList and keeps idOrder as a stack of visited folder ids whose top is the current
 * folder, while path mirrors that stack as a slash-ended display string. Click handlers and the
 * add, move and delete tasks change these fields and then start a new list load, so id or
 * searchTitle must be set before execute() is called. The string moveState drives selection: "0"
 * for plain browsing, "1" while items are picked for a move, and "2" while the user browses for
 * the target folder.
 */
package com.bribetor.androidnma.activity.info;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bribetor.androidnma.activity.BaseActivity;
import com.bribetor.androidnma.activity.R;
import com.bribetor.androidnma.activity.file.FileDownloadActivity;
import com.bribetor.androidnma.activity.file.FileUploadActivity;
import com.bribetor.androidnma.adapter.DocumentManagerAdapter;
import com.bribetor.androidnma.client.DocumentManagerClient;
import com.bribetor.androidnma.client.FileClient;
import com.bribetor.androidnma.domain.DocumentManagerListInfo;
import com.bribetor.components.CustomProgressDialog;
import com.bribetor.util.Cache;
import com.bribetor.util.Constants;
import com.bribetor.util.Constants.TOAST_TYPE;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Stack;

/**
 * Uses fields inherited from BaseActivity (activity, intent, resInfo, msg is local,
 * progressDialog, pageNum, pageNextNum and the pull-to-refresh views). The tasks below write
 * resInfo and msg in doInBackground and read them back in onPostExecute.
 */
public class DocumentManagerActivity extends BaseActivity {

	/**
	 * Sent as the folder id of every list request. initBeforeFirstRequest resets it to "-1", and
	 * the first load pushes that value, so "-1" sits at the bottom of idOrder.
	 */
	private String id = "-1";//父ID
	/**
	 * sortBtnPressed can also set the value "docum_share", and the item click handler checks for
	 * it.
	 */
	private String group = "1";//1是个人文档，0是单位文档
	private String title = "我的文档";
	// 路径加了一个分隔符/
	private String path = "/我的文档/";
	private TextView pathTextView;

	private DocumentManagerClient client = new DocumentManagerClient();

	private ArrayList<DocumentManagerListInfo> dmliArrayList = new ArrayList<DocumentManagerListInfo>();
	/**
	 * Rebuilt on each press of the bottom confirm button, sized to the list and filled with -1,
	 * then given the indexes of checked rows while in browsing state.
	 */
	private int[] pos;

	/**
	 * Request codes compared in onActivityResult to tell apart the option, download and upload
	 * activities that return here.
	 */
	private final int REQUEST_DOCUMENT_OPTION = 13579;
	/**
	 * Stack of visited folder ids whose top is always read as the current folder by upload, new
	 * folder, move and refresh.
	 */
	private Stack<String> idOrder = new Stack<String>();

	private FileClient fileClient = new FileClient();


	private String moveState = "0";// 0是正常列表。1是准备移动状态。2是选中移动目录
	/**
	 * Built as a comma-terminated list, for example "5,9,", so each id can be matched as ",id,"
	 * inside "," + moveParam.
	 */
	private String moveParam = "";// move时选中文件夹或者文档的ids
	private String moveSourceId = "";// 移动文件夹的父目录
	private String moveTargetId = "";// 移动文件夹的目标目录

	private final int REQUEST_DOCUMENT_DOWNLOAD_OR_OPEN = 147258;
	private final int REQUEST_DOCUMENT_UPLOAD = 239342;
	/**
	 * Details of the document last tapped in browsing state. They are held while the option
	 * activity runs, passed to the download activity, and cleared when that activity returns.
	 */
	private String downloadOrOpenId;
	private String downloadOrOpenType;
	private String downloadOrOpenName;

	/**
	 * Set when a move was started from search results. It lets the move go ahead even when the
	 * target folder equals moveSourceId.
	 */
	private Boolean ifSearchMove = false;

	// 移动、删除下面的布局
	private LinearLayout rightLL, moveLLBottom;
	// 新建、上传、移动、删除布局
	private RelativeLayout rightRL;
	private LinearLayout newLL, uploadLL, moveLL, deleteLL, moveLL2, moveCancleLL;
	private RelativeLayout topReturnRL;
	private Button unitButton, myButton, submitLL, allLL, reverseLL,
			cancleLL, moveToButton;

	private TextView searchTV;
	private EditText searchEditText;
	private ImageButton searchIB;
	private Button searchButton;
	private View searchView;

	private DocumentManagerAdapter adapter;
	
	private TextView newFolderTitle;
	private EditText newFolderEditText;
	private Button newFolderBtnOk, newFolderBtnCancel;
	private AlertDialog.Builder builder;
	private AlertDialog dialog;
	private String newFolderName;
	/**
	 * Maximum folder name length accepted by the new-folder dialog, counted in Java chars.
	 */
	private static int FILE_NAME_LENGTH = 16;

	private String msg;

	private String mPullOrUp = "00A";
	private String pageUpNum = "2";
	
	/**
	 * Makes DocumentManagerAsync show its progress dialog only once. Later loads, such as
	 * pull-to-refresh, run without it until one of the init methods sets it back to true.
	 */
	private boolean isDisplayLoadding = true;
	private View viewLin;
	private View bottomView;// 下方4button
	private String searchTitle = "";
	/**
	 * Rows of the last successful list response. Its size decides whether the empty view is
	 * attached after each load.
	 */
	private List<Map<String, String>> listResult = new ArrayList<Map<String, String>>();

	private LinearLayout optionLL;

	/**
	 * True while delete selection is on. Rows rebuilt by a reload then keep their checkboxes and
	 * the selection bar stays visible.
	 */
	private boolean ifShow = false;

	private ImageView cleanSearchImageView;

	private ImageButton startSearchImageButton;

	private ImageView startSearchImageView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {// 程序的初始化

		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// 给布局文件取名：
		setContentView(R.layout.info_document_manager);
		// Keeps the soft keyboard hidden when the screen opens, even though a search field is
		// present.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		// 需要在加载页面之后再进行，否则获取不到listview.
		activity = this;
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_to_refresh_listview);
		mListViewNoDataLL = (LinearLayout) findViewById(R.id.listview_nodata);
		// 设置可以上拉和下拉
		mPullToRefreshListView.setMode(Mode.BOTH);

		// Must run before the first request: through initBeforeFirstRequest it sets id to "-1" and
		// creates a fresh idOrder, which the first load then pushes onto.
		init();
		// 刷新头设置
		ILoadingLayout listLoadingLayout = mPullToRefreshListView
				.getLoadingLayoutProxy(true, false);
		ILoadingLayout listLoadingLayout2 = mPullToRefreshListView
				.getLoadingLayoutProxy(false, true);
		listLoadingLayout2.setPullLabel("上拉刷新...");
		listLoadingLayout.setPullLabel("松手刷新...");

		// 发出第一次请求
		new DocumentManagerAsync().execute();
		// Both pull directions reload the same folder with the same id, group and searchTitle;
		// this listener does not page.
		mPullToRefreshListView
				.setOnRefreshListener(new OnRefreshListener<ListView>() {

					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						// 更新label的lastUpdate
						String label = DateUtils.formatDateTime(
								getApplicationContext(),
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						// Shows the refresh time as an abbreviated date and time in the header
						// before the reload starts.
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);

						new DocumentManagerAsync().execute();
					}
				});

	}

	private void init() {
		// The title is fetched from resources here and again in onResume.
		title = this.getResources().getString(R.string.top_title_document_my);

		// The top-left button goes up one level through pressReturn. At the root it pops the last
		// id, which finishes the activity.
		findViewById(R.id.common_top_two_panel_top_left_btn)
				.setOnClickListener(new Button.OnClickListener() {

					@Override
					public void onClick(View v) {
						pressReturn();

					}
				});

		// TWO PANEL BTN LEFT RIGHT:
		viewLin = this.findViewById(R.id.info_document_view);
		pathTextView = (TextView) this
				.findViewById(R.id.info_document_manager_path);

		// 上面的我的文档， 单位文档
		myButton = (Button) this.findViewById(R.id.common_top_two_panel_left_btn);
		myButton.setOnClickListener(clickListener);

		unitButton = (Button) this
				.findViewById(R.id.common_top_two_panel_right_btn);
		unitButton.setOnClickListener(clickListener);

		// Checks null first, so an unset cache value leaves the default button look.
		if (Cache.IS_HAVE_RELATIVEORG != null) {
			if (Cache.IS_HAVE_RELATIVEORG.equals("true")) {// 是单位人员
				myButton
						.setBackgroundResource(R.drawable.common_btn_left_pressed);
				unitButton
						.setBackgroundResource(R.drawable.common_btn_middle_normal);
				myButton.setTextColor(getResources().getColor(R.color.white));
				unitButton.setTextColor(getResources().getColor(
						R.color.app_doc_top_col));
			}
		}
		
		rightRL = (RelativeLayout) findViewById(R.id.document_manager_bottom_rl);

		// 上面删除、移动、命名、上传布局
		rightLL = (LinearLayout) findViewById(R.id.document_manager_bottom_ll);
		newLL = (LinearLayout) this.findViewById(R.id.document_manager_ll_new);
		newLL.setOnClickListener(clickListener);

		uploadLL = (LinearLayout) this
				.findViewById(R.id.document_manager_ll_upload);
		uploadLL.setOnClickListener(clickListener);

		moveLL = (LinearLayout) this.findViewById(R.id.document_manager_ll_move);
		moveLL.setOnClickListener(clickListener);

		deleteLL = (LinearLayout) findViewById(R.id.document_manager_ll_delete);
		deleteLL.setOnClickListener(clickListener);

		allLL = (Button) findViewById(R.id.common_bottom_del_all);
		allLL.setOnClickListener(clickListener);

		reverseLL = (Button) findViewById(R.id.common_bottom_del_reverse);
		reverseLL.setOnClickListener(clickListener);

		submitLL = (Button) findViewById(R.id.common_bottom_del_del);
		submitLL.setOnClickListener(clickListener);

		cancleLL = (Button) findViewById(R.id.common_bottom_del_cancel);
		cancleLL.setOnClickListener(clickListener);

		moveToButton = (Button) findViewById(R.id.common_bottom_del_del);

		moveLLBottom = (LinearLayout) findViewById(R.id.document_manager_bottom_ll2);

		moveLL2 = (LinearLayout) findViewById(R.id.document_manager_ll_move2);
		moveLL2.setOnClickListener(clickListener);

		// 准备移动状态下迁移中的cancle
		moveCancleLL = (LinearLayout) findViewById(R.id.document_manager_ll_move_cancle);
		moveCancleLL.setOnClickListener(clickListener);

		topReturnRL = (RelativeLayout) findViewById(R.id.document_back_parent);
		topReturnRL.setOnClickListener(clickListener);

		optionLL = (LinearLayout) this
				.findViewById(R.id.layout_file_list);
		// The upload button long-clicks this layout, which opens the context menu built in
		// onCreateContextMenu.
		registerForContextMenu(optionLL);

		bottomView = findViewById(R.id.info_document_manager_bottom);
		
		searchEditText = (EditText)findViewById(R.id.common_search_et);
		
		// The watcher refers to searchTV and searchIB, which are assigned further down.
		// initBeforeFirstRequest calls setText only at the end of init, after both are set, so the
		// watcher never sees them null.
		searchEditText.addTextChangedListener(new TextWatcher() {

			// onTextChanged always runs before afterTextChanged, so tmp is set by the time
			// afterTextChanged reads it.
			CharSequence tmp;// 最近的搜索内容

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				this.tmp = s;

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

				// An empty field hides both the search label and the clear button. The first
				// non-empty text shows them again.
				if (tmp.length() == 0) {
					searchTV
							.setVisibility(View.GONE);
					searchIB
							.setVisibility(View.GONE);
				} else {
					if (searchTV
							.getVisibility() == View.GONE) {
						searchTV
								.setVisibility(View.VISIBLE);
						searchIB
								.setVisibility(View.VISIBLE);
					}
				}

			}
		});
		
		/**
		 * 查询“搜索”条
		 */
		searchTV = (TextView) findViewById(R.id.common_search_tv);
		searchTV.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				
				// Text that is only spaces counts as empty because it is trimmed first.
				if (searchEditText.getText().toString().trim().equals("")) {
					showToast(activity, "请输入查询内容!",TOAST_TYPE.INFO,0);
				} else {
					// Empties the visible list at once, so old rows do not stay on screen while
					// the search runs.
					if (dmliArrayList.size() > 0) {
						dmliArrayList.clear();
						adapter.notifyDataSetChanged();
					}
					searchTitle = searchEditText.getText().toString().trim();
					// Resets paging to the first page before the search request.
					pageNum = "1";
					// A search reuses the current id and group. Because searchTitle is now
					// non-empty, onPreExecute neither pushes onto idOrder nor overwrites the path
					// text.
					new DocumentManagerAsync().execute("");
					// 当点击查询的时候 关闭软键盘
					((InputMethodManager) searchEditText.getContext().getSystemService(
							Context.INPUT_METHOD_SERVICE))
							.hideSoftInputFromWindow(getCurrentFocus()
									.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				
					
				}
			}
		});
		

		searchIB = (ImageButton)findViewById(R.id.common_search_clear_ib);
		searchIB.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Clearing the text fires the watcher, which hides the search and clear buttons.
				// It does not reload the list; pressReturn does that.
				searchEditText.setText("");
			}
		});

		// 初始化好第一次操作
		initBeforeFirstRequest("1");
	}

	/**
	 * Adds the upload choices with item ids 1 to 4; id 4 is a cancel entry.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.add(0, 1, 1, "手机拍照");
		menu.add(0, 2, 1, "本机相册");
		menu.add(0, 3, 2, "选择本地文件");
		menu.add(0, 4, 3, "取消");
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {

		// Ids 1 to 3 pass their own id as operType to the upload screen. Any other id, including
		// 4, falls through to super.
		switch (item.getItemId()) {
		case 1:
		case 2:
		case 3:
			intent = new Intent(DocumentManagerActivity.this, FileUploadActivity.class);//点击上传按钮
			intent.putExtra("operType", item.getItemId());
			intent.putExtra("uploadType", 3);
			// The upload goes into the current folder at the top of idOrder. groupId is always
			// "1", whatever the selected group.
			intent.putExtra("parent", idOrder.peek());
			intent.putExtra("groupId", "1");
			startActivityForResult(intent, REQUEST_DOCUMENT_UPLOAD);
			break;

		}
		return super.onContextItemSelected(item);
	}

	/**
	 * Every bottom bar, top bar and selection button registered in init is dispatched here by view
	 * id.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {

		public void onClick(View v) {

			switch (v.getId()) {

			case R.id.document_back_parent:

				pressReturn();

				break;

			case R.id.document_manager_ll_new:

				// Builds the new-folder dialog from an existing layout and reuses its title, input
				// field and buttons.
				View doConv = LayoutInflater.from(DocumentManagerActivity.this).inflate(
						R.layout.mine_person_infor_modify_sign, null);

				newFolderTitle = (TextView)doConv.findViewById(R.id.alert_dialog_title_tv); 
				
				newFolderTitle.setText("新建文件夹");
				newFolderEditText = (EditText)doConv.findViewById(R.id.mine_person_infor_modify_sign_et);
				newFolderEditText.setSingleLine(true);
				newFolderEditText.setHint("请输入文件夹名称");
				newFolderBtnOk = (Button) doConv.findViewById(R.id.mine_person_infor_modify_submit);
				newFolderBtnCancel = (Button) doConv.findViewById(R.id.mine_person_infor_modify_cancel);
				newFolderBtnOk.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						newFolderName = newFolderEditText.getText().toString().trim();
					
						String[] fileNameRequire = new String[] { "^[a-zA-Z0-9_\u4e00-\u9fa5]+$" };
						boolean isMeetRequireFlag = true;
						String errorMessage = "";
					
						// Only the first failing check sets the message. The duplicate check below
						// runs afterwards and can replace that message.
						if (newFolderName.equals("")) {
							isMeetRequireFlag = false;
							errorMessage = "请输入文件夹名称";
						} else if (newFolderName.length() > FILE_NAME_LENGTH) {
							isMeetRequireFlag = false;
							errorMessage = "文件名称不能超过" + FILE_NAME_LENGTH + "个字符";
						} else if (!ifMeetRequire(newFolderName, fileNameRequire)) {
							isMeetRequireFlag = false;
							errorMessage = "文件名称只能包含中文，英文、数字和下划数,";
						}
						

						// Compares only against folders in the currently loaded list, with exact,
						// case-sensitive matching. A name that only exists in another folder is
						// not caught.
						for(DocumentManagerListInfo d:dmliArrayList) {
							
							if(d.getExtension().equals("folder")
									&&d.getName().equals(newFolderName) ) {
								
								isMeetRequireFlag = false;
								errorMessage = "已经有存在的文件名，请重新命名！";
							}
						}
						
						if (!isMeetRequireFlag) {
							showToast(activity, errorMessage, TOAST_TYPE.INFO, 0);
							// Sets the private mShowing field on Dialog, the superclass of
							// AlertDialog, to false. The dismiss() call below then leaves the
							// dialog open, so the user can correct the name.
							Field field = null;
							try {
								field = dialog.getClass().getSuperclass()
										.getDeclaredField("mShowing");
								field.setAccessible(true);
								// 将mShowing变量设为false，表示对话框已关闭
								field.set(dialog, false);
							} catch (Exception e1) {
								e1.printStackTrace();
							}
						} else {
							// On valid input the folder is created. mShowing is then forced to
							// true so the dismiss() below really closes the dialog, even if an
							// earlier failed attempt set it to false.
							new addFolderAsync().execute("");
							Field field = null;
							try {
								field = dialog.getClass().getSuperclass()
										.getDeclaredField("mShowing");
								field.setAccessible(true);
								// 将mShowing变量设为true，表示对话框已打开
								field.set(dialog, true);
							} catch (Exception e1) {
								e1.printStackTrace();
							}
						}
					
						// Whether this closes the dialog depends on the mShowing value set just
						// above.
						dialog.dismiss();
					}
				});
				
				newFolderBtnCancel.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Forces mShowing back to true so Cancel closes the dialog even after a
						// failed validation set it to false.
						Field field = null;
						try {
							
							field = dialog.getClass().getSuperclass()
									.getDeclaredField("mShowing");
							field.setAccessible(true);
							// 将mShowing变量设为true，表示对话框已打开
							field.set(dialog, true);
						} catch (Exception e) {
							e.printStackTrace();
						}
						dialog.dismiss();
					}
				});
				
				
				// The listeners above read the dialog field only when clicked, so creating the
				// dialog after them still works.
				builder = new AlertDialog.Builder(activity);					

				dialog = builder.create();

				dialog.setView(doConv, 0, 0, 0, 0);
				dialog.show();
				WindowManager m = getWindowManager();
				Display display = m.getDefaultDisplay(); 
				WindowManager.LayoutParams p = dialog.getWindow().getAttributes(); 
				// Widens the dialog to 90 percent of the screen width after show(), for example
				// 972 pixels on a 1080-pixel-wide display.
				p.width = (int) (display.getWidth() * 0.90);    
				
				dialog.getWindow().setAttributes(p);     //设置生效

				break;
			case R.id.document_manager_ll_upload:	//上传按钮
				// Opens the upload context menu registered on optionLL in init.
				optionLL.performLongClick();
				break;
			case R.id.document_manager_ll_move:

				// Enters move-picking state "1" only when the list has items. It shows checkboxes
				// on every row and records the current folder as the move source.
				if (dmliArrayList.size() > 0) {
					topReturnRL.setVisibility(View.GONE);

					rightRL.setVisibility(View.GONE);
					rightLL.setVisibility(View.VISIBLE);

					moveLLBottom.setVisibility(View.GONE);
					
					bottomView.setVisibility(View.VISIBLE);

					for (DocumentManagerListInfo d : dmliArrayList) {
						d.setIfShow(true);
					}
					adapter.notifyDataSetChanged();

					// moveToButton is looked up with the same id as submitLL, so this relabels the
					// shared confirm button for the move.
					moveToButton.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.document_btn_move), null, null);
					moveToButton.setText("移动至");

					moveState = "1";
					moveSourceId = idOrder.peek();
				}

				break;
			case R.id.document_manager_ll_delete:
				// Delete mode leaves moveState at "0" and sets ifShow, so the confirm button
				// deletes, and a reload during selection keeps the checkboxes.
				if (dmliArrayList.size() > 0) {
					topReturnRL.setVisibility(View.GONE);
					
					rightRL.setVisibility(View.GONE);
					rightLL.setVisibility(View.VISIBLE);
					
					moveLLBottom.setVisibility(View.GONE);
					
					bottomView.setVisibility(View.VISIBLE);

					for (DocumentManagerListInfo d : dmliArrayList) {
						d.setIfShow(true);
					}
					ifShow = true;
					adapter.notifyDataSetChanged();

					moveToButton.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.document_btn_submit), null, null);
					moveToButton.setText("确定");
				}
				break;

			case R.id.document_manager_ll_move2:
				// The target is the folder now on top of idOrder. id is set too, so the reload
				// after the move shows the target folder.
				moveTargetId = idOrder.peek();
				id = moveTargetId;
				// A move into the folder the items came from is refused, unless the move began
				// from search results.
				if (moveTargetId.equals(moveSourceId) && !ifSearchMove) {
					showToast(activity, "请选择不同的文件夹进行移动操作!",
							TOAST_TYPE.INFO,0);
				} else {
					moveTargetId = idOrder.peek();
					new moveAsync().execute();
				}
				break;

			case R.id.document_manager_ll_move_cancle:
				// Leaves target browsing, state "2", and clears every row's check and checkbox
				// flags. It does not reload or change the current folder.
				bottomView.setVisibility(View.VISIBLE);
				
				rightRL.setVisibility(View.VISIBLE);
				rightLL.setVisibility(View.GONE);
				
				moveLLBottom.setVisibility(View.GONE);

				moveState = "0";
				for (DocumentManagerListInfo d : dmliArrayList) {
					d.setIfChecked(false);
					d.setIfShow(false);
				}
				adapter.notifyDataSetChanged();
				ifSearchMove = false;
				break;
				
				// 移动至点下面的取消按钮发生
			case R.id.common_bottom_del_cancel:

				// Cancels picking for a move or a delete and restores the normal bottom bar.
				for (DocumentManagerListInfo d : dmliArrayList) {
					d.setIfShow(false);
					d.setIfChecked(false);
				}
				bottomView.setVisibility(View.VISIBLE);
				rightRL.setVisibility(View.VISIBLE);
				
				rightLL.setVisibility(View.GONE);
				moveLLBottom.setVisibility(View.GONE);
				bottomView.setVisibility(View.VISIBLE);
				
				// The back bar is shown again only below the root, when the stack holds more than
				// one id.
				if (idOrder.size() > 1)
					topReturnRL.setVisibility(View.VISIBLE);

				moveState = "0";
				adapter.notifyDataSetChanged();
				ifShow = false;
				break;

			case R.id.common_top_two_panel_left_btn:
				// 左侧按钮
				sortBtnPressed(1);
				break;

			case R.id.common_top_two_panel_right_btn:
				sortBtnPressed(2);
				break;

			case R.id.common_bottom_del_all:
				// checkAll and reverse change flags inside the adapter's rows, which are the same
				// objects as in dmliArrayList. notifyDataSetChanged redraws the checkboxes.
				adapter.checkAll();
				adapter.notifyDataSetChanged();
				break;
				
			case R.id.common_bottom_del_reverse:

				adapter.reverse();
				adapter.notifyDataSetChanged();
				break;
				// 底下确定
			case R.id.common_bottom_del_del:

				// The same confirm button deletes in state "0" and moves on to choosing a target
				// in state "1". In state "2" no branch below acts on the result.
				bottomView.setVisibility(View.VISIBLE);

				Boolean ifChecked = false;
				pos = new int[dmliArrayList.size()];
				for (int i = pos.length - 1; i >= 0; i--)
					pos[i] = -1;
				int ii = 0;
				moveParam = "";
				String parentIdT = "";
				String myIdT = "";
				Boolean folderDel = false;
				String folderWarnningT = "";
				// Collects the checked rows. For ids 5 and 9 with parent 2 it gives myIdT "5,9,"
				// and parentIdT "2,2,", and moveParam is always left equal to myIdT.
				for (int i = 0; i < dmliArrayList.size(); i++) {
					if (dmliArrayList.get(i).getIfChecked()) {
						ifChecked = true;
						if (moveState.equals("0")) {//moveState 0是正常列表状态
							pos[ii] = i;
							ii++;
						}
						myIdT = myIdT + dmliArrayList.get(i).getId() + ",";
						parentIdT = parentIdT + dmliArrayList.get(i).getPid()
								+ ",";

						moveParam = myIdT;

						if (dmliArrayList.get(i).getExtension()
								.equals("folder"))
							folderDel = true;
					}
				}

				// Only the parent list loses its trailing comma, giving "2,2". The id list stays
				// comma-terminated.
				if (parentIdT.length() > 0)
					parentIdT = parentIdT.substring(0, parentIdT.length() - 1);

				// Final copies are needed so the anonymous dialog listener below can capture them.
				final String parentid = parentIdT;
				final String myid = myIdT;

				if (ifChecked) {
					if (moveState.equals("0")) {//正常列表状态
						// 删除或者移动数据
						if (folderDel)
							folderWarnningT = "删除操作将会删除文件夹下的所有内容，您确认要删除选中项吗?";
						final String folderWarnning = folderWarnningT;
						
						// Asks for confirmation with a stronger warning when any selected row is a
						// folder.
						final com.bribetor.components.AlertDialog mDialog = new com.bribetor.components.AlertDialog(DocumentManagerActivity.this);
						mDialog.setTitle("提示")
								.setIcon(R.drawable.common_tips)
								.setMsg(!folderDel ? "您确认要删除选中项吗?" // 不包含文件夹
										: folderWarnning) //包含文件夹 显示folderWarnnung 提醒选中内容 包括文件夹
								.setLeftBtnText("确定").setRightBtnText("取消")
								.setLeftBtnListener(new OnClickListener() {
									@Override
									public void onClick(View arg0) {
										// deleteAsync reads params[0] as the parent ids and
										// params[1] as the item ids. The third argument is not
										// read.
										new deleteAsync().execute(parentid,	myid, "1");
										mDialog.dismiss();
									}
								}).setRightBtnListener(new OnClickListener() {

									@Override
									public void onClick(View arg0) {
										mDialog.dismiss();
									}
									
								});
					} else if (moveState.equals("1")) {//准备移动状态
						// Moves from state "1" to "2": the path label is reset, the move bar is
						// shown, and the list is cleared so the user can browse to a target from
						// the top.
						path = "/我的文档/";
						pathTextView.setText(path);

						rightRL.setVisibility(View.GONE);
						
						rightLL.setVisibility(View.GONE);
						
						moveLLBottom.setVisibility(View.VISIBLE);
						

						moveState = "2";
						
						topReturnRL.setVisibility(View.GONE);

						for (DocumentManagerListInfo d : dmliArrayList) {
							d.setIfShow(false);
							d.setIfChecked(false);
						}
						dmliArrayList.clear();
						// Pops back down to the root entry "-1", which initBeforeFirstRequest and
						// the first load leave at the bottom of the stack.
						if (idOrder.size() != 1)
							while (!idOrder.peek().equals("-1")) {
								idOrder.pop();
							}
						// A move started from search results clears the search and sets
						// ifSearchMove, which later lets the source folder itself be chosen as the
						// target.
						if (!searchTitle.equals("")) {
							searchTitle = "";
							searchEditText.setText("");
							ifSearchMove = true;
						}
						// Reloads the root listing, because only "-1" is left on the stack.
						id = idOrder.peek();
						new DocumentManagerAsync().execute("");
					}
				} else {
					// With nothing checked, the user gets a toast that fits the current state.
					if (moveState.equals("0")) {
						showToast(activity, "请选择要删除的文件夹或文档!", TOAST_TYPE.INFO, 0);
					} else if (moveState.equals("1")) {
						showToast(activity, "请选择要移动的文档!", TOAST_TYPE.INFO, 0);
					}
				}
				break;

			}

		}

	};

	private void startSearch() {
		if (searchEditText.getText().toString().trim().equals("")) {
			showToast(activity, "请输入查询内容!", TOAST_TYPE.INFO, 0);
		} else {
			searchTitle = searchEditText.getText().toString().trim();
			pathTextView.setText("搜索结果");
			dmliArrayList.clear();
			if (group.equals("1")) {
				newLL.setVisibility(View.INVISIBLE);
				uploadLL.setVisibility(View.INVISIBLE);
			} else if (group.equals("0")) {
				rightRL.setVisibility(View.VISIBLE);
				rightLL.setVisibility(View.GONE);
				moveLLBottom.setVisibility(View.GONE);
				newLL.setVisibility(View.VISIBLE);
				uploadLL.setVisibility(View.VISIBLE);
			} else {
				rightLL.setVisibility(View.GONE);
				moveLLBottom.setVisibility(View.GONE);
				newLL.setVisibility(View.VISIBLE);
				uploadLL.setVisibility(View.VISIBLE);
			}
			new DocumentManagerAsync().execute("");
			((InputMethodManager) searchEditText.getContext().getSystemService(
					Context.INPUT_METHOD_SERVICE))
					.hideSoftInputFromWindow(getCurrentFocus()
							.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * Creates a folder under the folder on top of idOrder, using newFolderName from the dialog. On
	 * success the server response supplies the refreshed listing.
	 */
	private class addFolderAsync extends AsyncTask<String, Integer, Boolean> {

		@Override
		protected void onPreExecute() {
			msg = "";
			resInfo = null;
			progressDialog = CustomProgressDialog.show(activity, "",
					"正在新建文件夹，请稍候...");

		}

		@Override
		protected Boolean doInBackground(String... params) {
			try {
				resInfo = client.addDocumentFolder(idOrder.peek(),
						newFolderName);

				// A success code of 0 means success. Any other code, or a null response, sets msg
				// for the toast.
				if (resInfo == null || resInfo.getSuccess() != 0) {

					if (resInfo != null)
						msg = resInfo.getMsg();
					else
						msg = "文件夹新建失败";
				} else {
					return true;
				}

			} catch (Exception e) {
				msg = e.getMessage();
				return false;
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {

			try {
				if (result) {
					// Replaces the visible rows with the DOCUMENT_LIST returned by the create
					// call. A missing REALSIZE becomes the string "null" through the + ""
					// concatenation.
					List<Map<String, String>> folderList = resInfo.getList("DOCUMENT_LIST");

					dmliArrayList.clear();

					for (Map<String, String> f : folderList) {
						DocumentManagerListInfo dmli = new DocumentManagerListInfo();
						dmli.setId(f.get("ID"));
						dmli.setPid(f.get("PID"));
						dmli.setExtension(f.get("EXTENSION"));
						dmli.setName(f.get("NAME"));
						dmli.setRealSize(f.get("REALSIZE") + "");
						dmli.setUserName(f.get("USERNAME"));
						dmli.setIfShow(false);
						dmli.setIfChecked(false);
						dmliArrayList.add(dmli);
					}

					// The adapter is created on the first data that arrives. Later results only
					// notify it, because it wraps dmliArrayList itself.
					if (adapter == null) {
						adapter = new DocumentManagerAdapter(
								DocumentManagerActivity.this, dmliArrayList);
						mPullToRefreshListView.setAdapter(adapter);
					} else {
						
						adapter.notifyDataSetChanged();
					}
				} else {
					if (resInfo != null)
						showToast(activity, msg, TOAST_TYPE.INFO,0);
					else
						showToast(activity, "新建文件夹失败!",TOAST_TYPE.INFO, 0);
				}
			} catch (Exception e) {
				e.printStackTrace();
				showToast(activity, "新建文件夹失败!", TOAST_TYPE.INFO, 0);
			} finally {
				// The progress dialog is always dismissed, whichever branch ran or failed.
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
			}
		}

	}

	private class moveAsync extends AsyncTask<String, Integer, Boolean> {

		@Override
		protected void onPreExecute() {
			// Search text, move state and the search flag are reset before the request, so the
			// reload after the move lists the target folder normally.
			resInfo = null;
			// 移动时刷新
			searchTitle = "";
			
			moveState = "0";
			ifSearchMove = false;
			progressDialog = CustomProgressDialog.show(activity, "",
					"正在移动，请稍候...");
		}

		@Override
		protected Boolean doInBackground(String... params) {
			try {

				// Sends the comma-terminated ids collected at confirm time and the target folder
				// id.
				resInfo = client.moveDocument(moveParam, moveTargetId);
				if (resInfo != null && resInfo.getSuccess() == 0) {
					return true;
				} else {
					if (resInfo != null)
						msg = resInfo.getMsg();
					else
						msg = "移动失败！";
					return false;
				}
			} catch (Exception e) {
				msg = e.getMessage();
			}

			return false;
			
		}

		@Override
		protected void onPostExecute(Boolean result) {
			try {
				if (result) {
					// 移动成功之后重新刷新页面
					// 移动成功之后按钮恢复
					initAfterMoveRequest("1");
				} else {
					showToast(activity, msg,TOAST_TYPE.INFO,0);
					initAfterMoveRequest("1");
				}
			} catch (Exception e) {
				e.printStackTrace();
				showToast(activity, "移动失败！",TOAST_TYPE.INFO,0);
			} finally {
				if (progressDialog != null) {
					progressDialog.dismiss();
					// The reload runs only when a progress dialog exists. Since id was set to the
					// target, the target folder is listed.
					new DocumentManagerAsync().execute("");
				}
			}
		}

	}

	private class deleteAsync extends AsyncTask<String, Integer, Boolean> {
		String deleteIds;

		@Override
		protected void onPreExecute() {

			msg = "";
			// 删除
			resInfo = null;
			progressDialog = CustomProgressDialog.show(activity, "",
					"正在删除，请稍候...");
		}

		@Override
		protected Boolean doInBackground(String... params) {
			try {
				deleteIds = params[1];
				// The second argument to deleteDocument is always "1", whatever the selected
				// group.
				resInfo = client.deleteDocument(params[0], "1",
						deleteIds);

				if (resInfo != null && resInfo.getSuccess() == 0) {
					return true;
				} else {
					if (resInfo != null)
						msg = resInfo.getMsg();
					else
						msg = "删除失败";
				}
			} catch (Exception e) {
				msg = e.getMessage();
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			try {
				if (result) {
					// 删除之后重新刷新页面
					initAfterMoveRequest("1");

				} else {
					// 删除失败
					showToast(activity, msg,TOAST_TYPE.INFO,	0);
				}
			} catch (Exception e) {
				e.printStackTrace();
				showToast(activity, "删除失败！", TOAST_TYPE.INFO, 0);
			} finally {
				if (progressDialog != null) {
					progressDialog.dismiss();
					// Only a successful delete clears the rows and reloads the current folder.
					if (result) {
						dmliArrayList.clear();
						new DocumentManagerAsync().execute("");
					}
				}
			}
		}

	}

	/**
	 * Loads one folder listing or search result for id, group and searchTitle, and rebuilds the
	 * list and its click handling.
	 */
	private class DocumentManagerAsync extends
			AsyncTask<String, Integer, Boolean> {

		@Override
		protected void onPreExecute() {
			// show loadding message
			
			if (searchTitle.equals("")
					&& idOrder.indexOf(id) == -1)//搜索内容为空 且 idOrder中无id
				idOrder.push(id);
			// While searching, the path label is not overwritten by the folder path.
			if (searchTitle.equals(""))
				pathTextView.setText(path);
			mListViewNoDataLL.setVisibility(View.GONE);
			// Closes any dialog still open before showing a new one, so two progress dialogs never
			// pile up.
			if (isDisplayLoadding) {
				if (progressDialog != null)
					progressDialog.dismiss();
				progressDialog = CustomProgressDialog.show(activity, "",
						"正在获取列表,请稍候...", true);
				isDisplayLoadding = false;
			}
			
		}

		@Override
		protected Boolean doInBackground(String... params) {
			try {
				// A non-empty searchTitle makes this a search within the current id and group.
				resInfo = client.getDocumentList(id, group, searchTitle);
				if (resInfo != null && resInfo.getSuccess() == 0) {

					return true;
				} else {
					if (resInfo != null) {
						msg = resInfo.getMsg();
					} else {
						msg = "列表获取失败";
					}
				}

			} catch (Exception e) {
				msg = e.getMessage();
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			try {
				if (result) {
					listResult = resInfo.getList("DOCUMENT_LIST");

					// The back bar is hidden at the root and shown in subfolders. It is always
					// shown during a search, so the search can be left.
					if (searchTitle.equals("")) {
						if (idOrder.size() <= 1) {

							topReturnRL.setVisibility(View.GONE);
						} else {

							topReturnRL.setVisibility(View.VISIBLE);
						}
					} else
						topReturnRL.setVisibility(View.VISIBLE);

					dmliArrayList.clear();

					String isHaveRelativeOrg = "";
					for (Map<String, String> l : listResult) {
						DocumentManagerListInfo dmli = new DocumentManagerListInfo();
						dmli.setId(l.get("ID"));
						dmli.setPid(l.get("PID"));
						dmli.setExtension(l.get("EXTENSION"));
						dmli.setName(l.get("NAME"));
						dmli.setRealSize(l.get("REALSIZE").toString());
						dmli.setUserName(l.get("USERNAME"));
						
						if(l.containsKey("IS_HAVE_RELATIVEORG")) {
							
							isHaveRelativeOrg = l.get("IS_HAVE_RELATIVEORG");
						}
						// While delete selection is on, each new row gets a checkbox and the
						// selection bar is shown.
						dmli.setIfShow(ifShow);
						if (ifShow){
							rightLL.setVisibility(View.VISIBLE);
							rightRL.setVisibility(View.GONE);
						}
						dmli.setIfChecked(false);
						dmliArrayList.add(dmli);
					}

					if (adapter == null) {
						
						adapter = new DocumentManagerAdapter(
								DocumentManagerActivity.this, dmliArrayList);
						mPullToRefreshListView.setAdapter(adapter);
					} else {
						adapter.notifyDataSetChanged();
					}

					// 不是搜索状态 保持当前数据
					if(searchTitle.equals("")) {
						
						ArrayList<DocumentManagerListInfo> historyList = new ArrayList<DocumentManagerListInfo>();
						for(DocumentManagerListInfo d:dmliArrayList) {
							
							historyList.add(d);
							
						}
					}
					//选中之后的调转
					mPullToRefreshListView
					.setOnItemClickListener(new OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> arg0,
								View arg1, int arg2, long arg3) {

							// The list positions run one ahead of dmliArrayList indexes, so arg2 -
							// 1 maps a tapped position to its row.
							DocumentManagerListInfo d = dmliArrayList
									.get(arg2 - 1);
							// In selection mode a tap toggles the row's check instead of opening
							// it.
							if (d.getIfShow()) {
								dmliArrayList.get(arg2 - 1).setIfChecked(
										!d.getIfChecked());
								adapter.notifyDataSetChanged();

							} else {
								if (d.getExtension().equals("folder")) {
									id = d.getId();
									if (group.equals("1")) {
										// While a target is being chosen, a folder whose id is
										// one of the selected ids cannot be opened. Whole ids of
										// the comma-terminated list are matched. Only
										// groups "1" and "docum_share" apply it.
										if (moveState.equals("2")
												&& ("," + moveParam).indexOf("," + id + ",") >= 0) {
											showToast(activity,
													"不能将父级目录移动到它的子级!", TOAST_TYPE.INFO, 0);
											return;
										}
									} else if (group.equals("docum_share")) {
										if (moveState.equals("2")
												&& ("," + moveParam).indexOf("," + id + ",") >= 0) {
											showToast(activity,
													"不能将父级目录移动到它的子级!", TOAST_TYPE.INFO, 0);
											return;
										}
									}

									// Adds the folder to the display path. onPreExecute of the
									// next load pushes the new id onto idOrder.
									path = path + d.getName() + "/";
									// 当点击文件夹的时候。将searchTitile 清空
									searchTitle = "";

									// Clears the rows before loading, so the old folder's items
									// cannot be tapped while the new one loads.
									dmliArrayList.clear();
									adapter.notifyDataSetChanged();
									new DocumentManagerAsync()
											.execute("");
								} else {
									// Documents open only in browsing state. In the move states a
									// tap on a document does nothing.
									if (moveState.equals("0")) {//是否在正常列表状态
										if (!d.getExtension().equals(
												"onlineFile")) {
											intent = new Intent(
													DocumentManagerActivity.this,
													DocumentManagerOptionActivity.class);
											// Stores the document so onActivityResult can start
											// the download after the option screen returns.
											downloadOrOpenId = "";
											downloadOrOpenType = "";
											downloadOrOpenName = "";
											downloadOrOpenId = d.getId();
											downloadOrOpenType = d
													.getType();
											downloadOrOpenName = d
													.getName();

											startActivityForResult(
													intent,
													REQUEST_DOCUMENT_OPTION);
										} else {
											showToast(
													activity,
													"请在PC端查看在线编辑类型的文档！",
													TOAST_TYPE.INFO, 1);
										}
									}
								}
							}
						}
					});
				} else {
					showToast(activity, msg,TOAST_TYPE.INFO, 0);
				}

			} catch (Exception e) {
				e.printStackTrace();
				showToast(activity, "获取列表失败!",TOAST_TYPE.INFO,	0);
			} finally {
				// Always stops the refresh animation. The pull mode is set from pageNextNum: when
				// it is empty, only pull-down refresh stays enabled.
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				mPullToRefreshListView.onRefreshComplete();
				if (listResult.size() < 1)
					mPullToRefreshListView.setEmptyView(mListViewNoDataLL);
				if (pageNextNum.equals(""))
					mPullToRefreshListView.setMode(Mode.PULL_FROM_START);
				else
					mPullToRefreshListView.setMode(Mode.BOTH);
			}
		}

	}

	/**
	 * Resets the screen for the chosen group and then loads its root. Case 3 switches to shared
	 * documents.
	 */
	private void sortBtnPressed(int btnNum) {
		switch (btnNum) {
		case 1:
			// 我的文档
			initBeforeFirstRequest("1");
			break;
		case 2:
			// 单位文档
			initBeforeFirstRequest("0");
			break;
			
		case 3:
			// 共享文档
			initBeforeFirstRequest("docum_share");
		}
		new DocumentManagerAsync().execute("");
	}

	// 点击返回键 返回上一级
	private void pressReturn() {

		// Leaving a search reloads the folder on top of idOrder and restores its path label,
		// without popping the stack.
		if (!searchTitle.equals("")) {

			searchTitle = "";
			searchEditText.setText("");
			dmliArrayList.clear();
			pathTextView.setText(path);

			if (idOrder.size() == 1)
				topReturnRL.setVisibility(View.GONE);

			id = idOrder.peek();
			new DocumentManagerAsync().execute("");

			// Restores the new and upload buttons for the personal group.
			if (group.equals("1")) {// 组id，1为个人
				newLL.setVisibility(View.VISIBLE);//新建
				uploadLL.setVisibility(View.VISIBLE);//上传
			}
		} else {
			// Back is ignored while items are being picked for a move, so the selection is not
			// lost.
			if (moveState.equals("1")) // 移动状态
				return;
			
			else {
				// Popping the last id leaves an empty stack, which finishes the activity.
				idOrder.pop();
				if (idOrder.size() == 1)
					topReturnRL.setVisibility(View.GONE);

				if (idOrder.size() == 0) {
					finish();
				} else {
					id = idOrder.peek();
					dmliArrayList.clear();
					new DocumentManagerAsync().execute("");

					// Drops the last path segment. "/我的文档/A/" becomes "/我的文档/A" and is then cut
					// after its last slash, giving "/我的文档/".
					String pathT = path.substring(0, path.length() - 1);
					pathT = pathT.substring(0, pathT.lastIndexOf("/") + 1);
					path = pathT;
					pathTextView.setText(path);
				}
			}
		}
	}

	// 返回键返回上一级目录
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is taken over only below the root or during a search, and only for the first key
		// event, not repeats. Otherwise the default back behaviour runs.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0
				&& (idOrder.size() > 1 || !searchTitle.equals(""))) {
			pressReturn();
			return true;
		} else
			return super.onKeyDown(keyCode, event);
	}

	/**
	 * 在下载完文档返回时。将变量清空
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {

		// The option screen leads to the download screen, the download screen's return clears the
		// stored document, and an upload reloads the current folder.
		if (resultCode == RESULT_OK) {
			if (requestCode == REQUEST_DOCUMENT_OPTION) {
				Boolean isOpen = false;
				intent = new Intent(DocumentManagerActivity.this,
						FileDownloadActivity.class);
				intent.putExtra("downloadType", 4);
				intent.putExtra("fileId", downloadOrOpenId);
				intent.putExtra("fileType", downloadOrOpenType);

				// An operType of "open" makes the download screen open the file. Any other value
				// makes it a plain download.
				isOpen = data.getExtras().getString("operType")
						.equals("open") ? true : false;
				if (isOpen)
					intent.putExtra("isOpen", true);
				else
					intent.putExtra("isOpen", false);
				intent.putExtra("fileName", downloadOrOpenName);

				startActivityForResult(intent, REQUEST_DOCUMENT_DOWNLOAD_OR_OPEN);
			}else if (requestCode == REQUEST_DOCUMENT_DOWNLOAD_OR_OPEN) {
				downloadOrOpenId = "";
				downloadOrOpenName = "";
				downloadOrOpenType = "";
			}else if (requestCode == REQUEST_DOCUMENT_UPLOAD) {
				
				// Reloads the current folder so the newly uploaded document appears.
				dmliArrayList.clear();// 添加文档完成后 重新请求资源
				id = idOrder.peek();
				new DocumentManagerAsync().execute("");
			}
		} else if (resultCode == RESULT_CANCELED) {
			// A cancelled download also clears the stored document details.
			if (requestCode == REQUEST_DOCUMENT_DOWNLOAD_OR_OPEN) {
				downloadOrOpenId = "";
				downloadOrOpenName = "";
				downloadOrOpenType = "";
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	// 第一次进入界面 文件请求前初始化
	private void initBeforeFirstRequest(String isMyDocumentOrUnitDocument) {
		
		ifShow = false;
		isDisplayLoadding = true;
		id = "-1";
		// A new stack replaces the old one, so the next load pushes "-1" as the only entry.
		idOrder = new Stack<String>();
		if (dmliArrayList.size() > 0) {
			dmliArrayList.clear();
			adapter.notifyDataSetChanged();
		}
		topReturnRL.setVisibility(View.GONE);
		group = isMyDocumentOrUnitDocument;

		// The shared-documents branch exists only when the cache value is "true". Otherwise only
		// "1" and "0" change path and buttons.
		if ("true".equals(Cache.IS_HAVE_RELATIVEORG)) {// 人员单位下
			if (isMyDocumentOrUnitDocument.equals("1")) { // 个人文件
				path = "/我的文档/";

				myButton.setBackgroundResource(R.drawable.common_btn_left_pressed);
				unitButton.setBackgroundResource(R.drawable.common_btn_right_normal);
				myButton.setTextColor(getResources().getColor(R.color.white));
				unitButton.setTextColor(getResources().getColor(
						R.color.app_doc_top_col));
				myButton.setText("我的文档");
				unitButton.setText("单位文档");

				rightRL.setVisibility(View.VISIBLE);
				bottomView.setVisibility(View.VISIBLE);
				viewLin.setVisibility(View.VISIBLE);

			} else if (isMyDocumentOrUnitDocument.equals("0")) { // 单位文档
				path = "/单位文档/";

				myButton.setBackgroundResource(R.drawable.common_btn_left_normal);
				unitButton.setBackgroundResource(R.drawable.common_btn_right_pressed);
				myButton.setTextColor(getResources().getColor(
						R.color.app_doc_top_col));
				unitButton.setTextColor(getResources().getColor(R.color.white));
				myButton.setText("我的文档");
				unitButton.setText("单位文档");

				rightRL.setVisibility(View.GONE);
				bottomView.setVisibility(View.GONE);
				viewLin.setVisibility(View.GONE);
			} else {// 共享文档
				path = "/共享文档/";

				myButton.setBackgroundResource(R.drawable.common_btn_left_normal);
				unitButton.setBackgroundResource(R.drawable.common_btn_middle_normal);
				myButton.setTextColor(getResources().getColor(R.color.white));
				unitButton.setTextColor(getResources().getColor(R.color.white));
				myButton.setText("我的文档");
				unitButton.setText("单位文档");

				rightRL.setVisibility(View.GONE);
				bottomView.setVisibility(View.GONE);

			}

		} else {// 非人员 单位
			
			if (isMyDocumentOrUnitDocument.equals("1")) { // 个人文件
				path = "/我的文档/";

				myButton.setBackgroundResource(R.drawable.common_btn_left_pressed);
				unitButton.setBackgroundResource(R.drawable.common_btn_right_normal);
				myButton.setTextColor(getResources().getColor(R.color.white));
				unitButton.setTextColor(getResources().getColor(
						R.color.app_doc_top_col));
				myButton.setText("我的文档");
				unitButton.setText("单位文档");

				rightRL.setVisibility(View.VISIBLE);
				bottomView.setVisibility(View.VISIBLE);
				viewLin.setVisibility(View.VISIBLE);

			} else if (isMyDocumentOrUnitDocument.equals("0")) { // 单位文档
				path = "/单位文档/";

				myButton.setBackgroundResource(R.drawable.common_btn_left_normal);
				unitButton.setBackgroundResource(R.drawable.common_btn_right_pressed);
				myButton.setTextColor(getResources().getColor(
						R.color.app_doc_top_col));
				unitButton.setTextColor(getResources().getColor(R.color.white));
				myButton.setText("我的文档");
				unitButton.setText("单位文档");

				rightRL.setVisibility(View.GONE);
				bottomView.setVisibility(View.GONE);
				viewLin.setVisibility(View.GONE);
			}
		}
		// Clearing the field through setText fires the search watcher, which hides the search and
		// clear buttons.
		searchTitle = "";
		searchEditText.setText("");

		rightLL.setVisibility(View.GONE);
		moveLLBottom.setVisibility(View.GONE);
		newLL.setVisibility(View.VISIBLE);
		uploadLL.setVisibility(View.VISIBLE);
	}

	// 移动之后文件请求前初始化
	private void initAfterMoveRequest(String whatToDo) {
		isDisplayLoadding = true;
		ifShow = false;
		topReturnRL.setVisibility(View.GONE);
		group = whatToDo;
		if ("true".equals(Cache.IS_HAVE_RELATIVEORG)) {// 人员单位下
			if (whatToDo.equals("1")) {
				myButton.setBackgroundResource(R.drawable.common_btn_left_pressed);
				unitButton.setBackgroundResource(R.drawable.common_btn_right_normal);
				myButton.setTextColor(getResources().getColor(R.color.white));
				unitButton.setTextColor(getResources().getColor(
						R.color.app_doc_top_col));
				myButton.setText("我的文档");
				unitButton.setText("单位文档");

				rightRL.setVisibility(View.VISIBLE);
				bottomView.setVisibility(View.VISIBLE);
				viewLin.setVisibility(View.VISIBLE);

			} else if (whatToDo.equals("0")) {// 单位文档
				myButton.setBackgroundResource(R.drawable.common_btn_left_normal);
				unitButton.setBackgroundResource(R.drawable.common_btn_right_pressed);
				unitButton.setTextColor(getResources().getColor(
						R.color.option_text_color));
				myButton.setTextColor(getResources().getColor(R.color.white));
				myButton.setText("我的文档");
				unitButton.setText("单位文档");

				rightRL.setVisibility(View.GONE);
				bottomView.setVisibility(View.GONE);
				viewLin.setVisibility(View.GONE);
			}
		} else {// 非人员 单位
			
			if (whatToDo.equals("1")) {
				myButton.setText("我的文档");
				unitButton.setText("单位文档");

				rightRL.setVisibility(View.VISIBLE);
				bottomView.setVisibility(View.VISIBLE);
				viewLin.setVisibility(View.VISIBLE);
			} else if (whatToDo.equals("0")) {
				myButton.setText("我的文档");
				unitButton.setText("单位文档");

				rightRL.setVisibility(View.GONE);
				bottomView.setVisibility(View.GONE);
				viewLin.setVisibility(View.GONE);
			}
		}
		searchTitle = "";
		searchEditText.setText("");

		rightLL.setVisibility(View.GONE);
		moveLLBottom.setVisibility(View.GONE);
		newLL.setVisibility(View.VISIBLE);
		uploadLL.setVisibility(View.VISIBLE);
	}

	/**
	 * Registers the top-left back listener again and reloads the title each time the screen
	 * resumes.
	 */
	@Override
	protected void onResume() {
		title = this.getResources().getString(R.string.top_title_document_my);
		findViewById(R.id.common_top_two_panel_top_left_btn)
				.setOnClickListener(new Button.OnClickListener() {

					@Override
					public void onClick(View v) {
						pressReturn();

					}
				});
		super.onResume();
	}

}
