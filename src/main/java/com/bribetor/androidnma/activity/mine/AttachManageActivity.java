/*
 * Lists the files in the download directory FileHelper.ATTACH_PATH, filtered by the search box,
 * and lets the user open one in another app or delete a checked selection. AttachManagerAsync
 * reloads the list: its background step does no work, and onPostExecute reads the directory
 * through readfile into mAttachArrayList, the list the adapter is built on. The top-bar delete
 * button switches selection mode on and off by setting each entry's ifShow flag. While it is on,
 * item clicks toggle ifChecked instead of opening the file. Confirmed deletion copies the checked
 * entries into deleteList, which AttachDeleteAsync reads in both its background and UI steps.
 */
package com.bribetor.androidnma.activity.mine;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.bribetor.androidnma.activity.BaseActivity;
import com.bribetor.androidnma.activity.R;
import com.bribetor.androidnma.activity.attach.FileFilter;
import com.bribetor.androidnma.activity.attach.SortUtils;
import com.bribetor.androidnma.adapter.AttachManagerAdapter;
import com.bribetor.androidnma.domain.AttachManagerInfo;
import com.bribetor.components.AlertDialog;
import com.bribetor.components.CustomProgressDialog;
import com.bribetor.util.AndroidHelper;
import com.bribetor.util.Constants;
import com.bribetor.util.FileHelper;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class AttachManageActivity extends BaseActivity {
	/**
	 * Cleared and refilled in place, never replaced, so the adapter created from it in
	 * onPostExecute keeps seeing the current entries after notifyDataSetChanged.
	 */
	private ArrayList<AttachManagerInfo> mAttachArrayList = new ArrayList<AttachManagerInfo>();// 数据集合
	private AttachManagerAdapter mAdapter;
	private LinearLayout mBottomView;
	private EditText mSearchEditText;
	private ImageButton mSearchClearIB;
	/**
	 * Trimmed search text handed to FileFilter as the name filter; the empty string is the
	 * unfiltered state.
	 */
	private String searchTitle = "";
	/**
	 * Rebuilt from the checked entries each time the bottom delete button is pressed, then read by
	 * AttachDeleteAsync, so it must not change while a delete task runs.
	 */
	private List<AttachManagerInfo> deleteList = new ArrayList<AttachManagerInfo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mine_down_center);
		// Set before init and the first load because dialogs and toasts in this class are given
		// activity as their context.
		activity = this;
		init();
		// First load runs with searchTitle still empty, so the whole directory is listed.
		AttachManagerAsync mAsyncTask = new AttachManagerAsync();
		mAsyncTask.execute("");
	}

	/**
	 * 初始化
	 */
	private void init() {
		initCommonTopBar("下载中心");
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_to_refresh_listview);
		commonTopOptBtn.setBackgroundResource(R.drawable.common_top_del);
		commonTopOptBtn.setOnClickListener(deleteleteclickListener);

		mSearchEditText = (EditText) findViewById(R.id.common_search_et);
		mSearchClearIB = (ImageButton) findViewById(R.id.common_search_clear_ib);
		// 搜索框增加监听事件
		mSearchEditText.addTextChangedListener(textWatcher);
		mSearchClearIB.setOnClickListener(clickListener);
		mBottomView = (LinearLayout) findViewById(R.id.common_bottom_del_ll);
	}

	private TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
								  int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
									  int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Fires on every edit, including the setText("") from the clear button, so clearing
			// the box reloads the unfiltered list.
			startSearch();
		}
	};

	private OnClickListener clickListener = new OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
				case R.id.common_search_clear_ib:
					// searchTitle is trimmed, so a box holding only spaces counts as empty and is
					// left as it is.
					if (!searchTitle.equals(""))
						mSearchEditText.setText("");
					break;
			}
		}
	};

	private OnClickListener deleteleteclickListener = new OnClickListener() {
		@Override
		public void onClick(View view) {
			// GONE means selection mode is off and this press turns it on. A non-empty list means
			// onPostExecute has already created mAdapter, which is why this branch has no null
			// check.
			if (mBottomView.getVisibility() == View.GONE) {
				mBottomView.setVisibility(View.VISIBLE);
				if (mAttachArrayList.size() > 0) {
					for (AttachManagerInfo viewInfo : mAttachArrayList) {
						viewInfo.setIfShow(true);
					}
					mAdapter.notifyDataSetChanged();
				}
			} else {

				// Leaving selection mode also unchecks every entry, so the next time it is turned
				// on nothing is selected.
				for (AttachManagerInfo v : mAttachArrayList) {
					v.setIfShow(false);
					v.setIfChecked(false);
				}
				mBottomView.setVisibility(View.GONE);
				if (mAdapter != null)
					mAdapter.notifyDataSetChanged();
			}
		}

	};

	/**
	 * Dispatches the bottom-bar buttons by view id: delete, check all, invert, and cancel, which
	 * leaves selection mode like the top-bar toggle.
	 */
	public void forClick(View view) {
		switch (view.getId()) {
			case R.id.common_bottom_del_del:
				mBottomView.setVisibility(View.VISIBLE);
				deleteList.clear();

				// Collects the checked entries in list order. deletefile later tries them in this
				// order and stops at the first failure.
				for (int i = 0; i < mAttachArrayList.size(); i++) {
					if (mAttachArrayList.get(i).getIfChecked()) {
						deleteList.add(mAttachArrayList.get(i));
					}
				}
				if (deleteList.size() > 0) {
					final AlertDialog dialog = new AlertDialog(activity);
					dialog.setTitle("提示").setMsg("您确认要删除选中项吗?")
							.setLeftBtnText("删除")
							.setRightBtnText("取消")
							.setLeftBtnListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									AttachDeleteAsync mAsyncTask = new AttachDeleteAsync();
									mAsyncTask.execute("");
									dialog.dismiss();
								}
							})
							.setRightBtnListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									dialog.dismiss();
								}
							});
				} else {
					showToast(activity, "请选择要删除的文件!", Constants.TOAST_TYPE.ALERT, 1);
				}
				break;
			case R.id.common_bottom_del_all:
				mAdapter.checkAll();
				mAdapter.notifyDataSetChanged();
				break;
			case R.id.common_bottom_del_reverse:
				mAdapter.reverse();
				mAdapter.notifyDataSetChanged();
				break;
			case R.id.common_bottom_del_cancel:

				for (AttachManagerInfo v : mAttachArrayList) {
					v.setIfShow(false);
					v.setIfChecked(false);
				}
				mBottomView.setVisibility(View.GONE);
				mAdapter.notifyDataSetChanged();
				break;
		}

	}

	/**
	 * 转向搜索
	 */
	private void startSearch() {
		// Every edit clears the list and starts a new load using the trimmed text as
		// the filter name.
		searchTitle = mSearchEditText.getText().toString().trim();
		mAttachArrayList.clear();
		if (mAdapter != null)
			mAdapter.notifyDataSetChanged();
		new AttachManagerAsync()
				.execute("");
		// Keeps the keyboard up after each reload triggered by typing.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(mSearchEditText, InputMethodManager.SHOW_FORCED);
	}

	/**
	 * The path is delpath and the name joined with no separator, so delpath must end with one.
	 * Processing stops at the first entry that is a directory, does not exist or cannot be
	 * deleted, and returns false. Files already deleted earlier in the list stay deleted.
	 */
	public static boolean deletefile(String delpath, List<AttachManagerInfo> deleteList) throws FileNotFoundException, IOException {
		try {
			for (int i = 0; i < deleteList.size(); i++) {
				File delfile = new File(delpath + deleteList.get(i).getName());
				if (!delfile.isDirectory()) {
					if (delfile.exists()) {
						if (!delfile.delete())
							return false;
					} else
						return false;
				} else
					return false;
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Appends rather than replaces, so callers clear mAttachArrayList first. Each non-directory
	 * that passes FileFilter(name) becomes an unchecked, hidden entry with its name, byte length
	 * as a string and extension, in the order SortUtils leaves the array. It returns true even
	 * when nothing is added or an exception is caught.
	 */
	public boolean readfile(String path, String name) {
		try {
			File file = new File(path);
			FileFilter filter = new FileFilter(name);
			if (file.isDirectory()) {
				// If listing fails, listFiles returns null and the exception from using it is
				// caught below, leaving the list as it was.
				File[] files = file.listFiles(filter);
				SortUtils.sort(files);
				for (int i = 0; i < files.length; i++) {
					if (!files[i].isDirectory()) {
						String resultName = files[i].getName();
						long fileSize = files[i].length();
						// The extension is the text after the last dot: "report.pdf" gives "pdf".
						// With no dot lastIndexOf is -1, so the start is 0 and "README" gives
						// "README".
						String Typename = resultName.substring(resultName.lastIndexOf(".") + 1, resultName.length());
						AttachManagerInfo userinfo = new AttachManagerInfo();
						userinfo.setName(resultName);
						userinfo.setRealSize(String.valueOf(fileSize));
						userinfo.setExtension(Typename);
						userinfo.setIfChecked(false);
						userinfo.setIfShow(false);
						mAttachArrayList.add(userinfo);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;

	}

	/**
	 * 加载下载目录中的文件
	 */
	private class AttachManagerAsync extends
			AsyncTask<String, Integer, Boolean> {

		/**
		 * Closes any dialog still open from an earlier task before showing this one, so only one
		 * progress dialog is up at a time.
		 */
		@Override
		protected void onPreExecute() {
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			progressDialog = CustomProgressDialog
					.show(AttachManageActivity.this, "",
							"正在获取下载的文件，请稍候...", true);
		}

		@Override
		protected Boolean doInBackground(String... params) {
			try {
				// Only resets msg and reports success. The directory is read later in
				// onPostExecute on the UI thread.
				msg = "";
				return true;

			} catch (Exception ex) {
				ex.printStackTrace();
				showToast(activity, "加载文件失败!", Constants.TOAST_TYPE.ALERT, 1);
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			try {
				if (result) {
					// readfile appends, so the list is emptied first or a reload would duplicate
					// every entry.
					mAttachArrayList.clear();
					readfile(FileHelper.ATTACH_PATH, searchTitle);
					if (mAdapter != null)
						mAdapter.notifyDataSetChanged();
					if (mAttachArrayList != null
							&& mAttachArrayList.size() != 0) {
						// Only the first non-empty load creates the adapter and binds it. Later
						// loads only notify, because the adapter already wraps this same list.
						if (mAdapter == null) {
							mAdapter = new AttachManagerAdapter(AttachManageActivity.this, mAttachArrayList);
							mPullToRefreshListView.setAdapter(mAdapter);
						} else {
							mAdapter.notifyDataSetChanged();
						}

						// Reinstalled on every non-empty load. Selected entries toggle their
						// check; otherwise the file opens with its extension and the full path
						// ATTACH_PATH plus name.
						mPullToRefreshListView
								.setOnItemClickListener(new OnItemClickListener() {
									@Override
									public void onItemClick(AdapterView<?> parent,
															View view, int position,
															long id) {
										AttachManagerInfo item = mAttachArrayList
												.get((int) id);
										if (item.getIfShow()) {
											mAttachArrayList.get((int) id)
													.setIfChecked(
															item.getIfChecked() ? false
																	: true);
											mAdapter.notifyDataSetChanged();
										} else {
											new AttachOpenAsync()
													.execute(
															mAttachArrayList.get((int) id)
																	.getExtension(),
															FileHelper.ATTACH_PATH
																	+ mAttachArrayList
																	.get((int) id)
																	.getName());
										}
									}
								});
					} else {
						// An empty result still binds an adapter so the view has one. The "no
						// files" toast shows only with no search text; a filtered miss just leaves
						// the list empty.
						if (mAdapter == null) {
							mAdapter = new AttachManagerAdapter(AttachManageActivity.this, mAttachArrayList);
							mPullToRefreshListView.setAdapter(mAdapter);
						}
						if (searchTitle.equals("")) {
							showToast(activity, "暂时没有文件!",
									Constants.TOAST_TYPE.INFO, 1);
						} else {
							mAttachArrayList.clear();
							mAdapter.notifyDataSetChanged();
						}
					}
				} else {
					showToast(activity, "加载文件失败!", Constants.TOAST_TYPE.ALERT, 1);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				showToast(activity, "加载文件失败!", Constants.TOAST_TYPE.ALERT, 1);
			} finally {
				// Dismissed in finally so the dialog closes even when reading or binding throws.
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
			}
		}
	}

	/**
	 * 打开附件
	 */
	private class AttachOpenAsync extends AsyncTask<String, Integer, Boolean> {

		@Override
		protected void onPreExecute() {
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			progressDialog = CustomProgressDialog.show(AttachManageActivity.this, "",
					"正在打开文件，请稍候...", true);
		}

		/**
		 * params[0] is the extension, turned into a MIME type by AndroidHelper.getMIMEType, and
		 * params[1] is the absolute file path. Any failure, including no app for that type, leaves
		 * result false.
		 */
		@Override
		protected Boolean doInBackground(String... params) {
			Boolean result = false;
			try {
				Intent intent = new Intent();
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setAction(android.content.Intent.ACTION_VIEW);
				String type = AndroidHelper.getMIMEType(params[0]);
				System.err.println("type=" + type);
				Uri mylocationUri = Uri.fromFile(new File(params[1]));
				intent.setDataAndType(mylocationUri, type);
				startActivity(intent);
				result = true;
			} catch (ActivityNotFoundException ex) {
				// onPostExecute tells the user (no toast off the main thread)
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			try {
				if (!result) {
					showToast(activity, "没有打开该类型文件的软件，请在软件市场下载相应软件进行安装后执行该操作!", Constants.TOAST_TYPE.ALERT, 1);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				showToast(activity, "获取文件失败!", Constants.TOAST_TYPE.ALERT, 1);
			} finally {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
			}
		}
	}

	/**
	 * 删除文件
	 */
	private class AttachDeleteAsync extends
			AsyncTask<String, Integer, Boolean> {

		@Override
		protected void onPreExecute() {
			progressDialog = CustomProgressDialog
					.show(AttachManageActivity.this, "",
							"正在删除文件，请稍候...");
		}

		@Override
		protected Boolean doInBackground(String... params) {
			Boolean result = false;
			try {
				msg = "";
				// ATTACH_PATH is joined straight onto each entry name inside deletefile.
				result = deletefile(FileHelper.ATTACH_PATH, deleteList);

			} catch (Exception ex) {
				ex.printStackTrace();
				showToast(activity, "删除文件失败!", Constants.TOAST_TYPE.ALERT, 1);
			}
			return result;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			try {
				if (result) {
					// Entries leave the list when deletefile reported success for every one
					// of them. On false only entries whose files no longer exist leave it.
					for (int i = 0; i < deleteList.size(); i++) {
						mAttachArrayList.remove(deleteList.get(i));
					}
					mAdapter.notifyDataSetChanged();
					showToast(activity, "删除文件成功!",
							Constants.TOAST_TYPE.INFO, 1);
				} else {
					// Example: deleteList holds a, b and c, a is deleted and b cannot be;
					// deletefile stops at b, so only a leaves the list while b and c, whose files
					// still exist, stay.
					for (int i = 0; i < deleteList.size(); i++) {
						if (!new File(FileHelper.ATTACH_PATH + deleteList.get(i).getName()).exists())
							mAttachArrayList.remove(deleteList.get(i));
					}
					mAdapter.notifyDataSetChanged();
					showToast(activity, "删除文件失败!", Constants.TOAST_TYPE.ALERT, 1);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				showToast(activity, "删除文件失败!", Constants.TOAST_TYPE.ALERT, 1);
			} finally {
				// Dismissed in finally so the delete dialog closes on every path, including
				// exceptions while updating the list.
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
			}
		}
	}
}
