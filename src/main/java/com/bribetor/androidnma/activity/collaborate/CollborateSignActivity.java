/*
 * Builds one signing row for each entry of the JSON list passed in the intent, where the user can
 * type an opinion, insert or save a common opinion from the server, draw a handwritten signature,
 * or view earlier signatures. onCreate parses the intent into the static mSignList, and initLayout
 * calls addSign once per entry. Each row gets a numeric id that is also stored as the tag of its
 * buttons and EditText, so click handlers can find their row again. Drawn signatures are written
 * as PNG files under path and Base64-encoded into mSignImageMap, keyed by the row label. saveSign
 * and quitActivity copy typed text and images into the activity result.
 */
package com.bribetor.androidnma.activity.collaborate;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bribetor.androidnma.activity.BaseActivity;
import com.bribetor.androidnma.activity.R;
import com.bribetor.androidnma.activity.doc.DialogListItemClickListener;
import com.bribetor.androidnma.activity.doc.DialogListener;
import com.bribetor.androidnma.activity.doc.HandWriteInterface;
import com.bribetor.androidnma.activity.doc.DocFormHandWrite;
import com.bribetor.androidnma.activity.doc.DocIdeaDialogActivity;
import com.bribetor.androidnma.adapter.DialogListAdapter;
import com.bribetor.androidnma.client.CollborateClient;
import com.bribetor.components.CustomProgressDialog;
import com.bribetor.util.Cache;
import com.bribetor.util.Constants;
import com.bribetor.util.FileHelper;
import com.bribetor.util.StringHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;

public class CollborateSignActivity extends BaseActivity {
	private LinearLayout mDocLayout;
	/**
	 * Holds one EditText per row, added in the same order as mSignList, so index i here matches
	 * index i in mSignList when saveSign copies text back.
	 */
	public List<EditText> mSignEtList = new ArrayList<EditText>();
	private EditText mCurrentEdit;
	private String signState;
	private Bitmap mSignBitmap;
	private final String SIGN_SUCCESS = "true";
	private final String SIGN_FAILURE = "false";
	private String mModify_name;
	/**
	 * Static, so it outlives this activity; onCreate rebuilds it only when it is null or empty,
	 * and a later launch reuses the names and contents left by an earlier one.
	 */
	public static List<SignMsg> mSignList;// 签批意见信息
	private Button mSaveBtn, mCancelBtn;
	private Button mHandwriteBtn, mViewSignBtn;
	/**
	 * Reassigned by every addSign call to the same folder for the current task id; the handwriting
	 * handler, createFile and saveSign all read it.
	 */
	private String path;
	private ImageView mOpinionAdd;
	private String signFolder;
	private AlertDialog dialog;
	private String mFileName;
	public static class SignMsg {
		public String msgName;
		public String msgContent;

		public SignMsg(String msgName, String msgContent) {
			this.msgName = msgName;
			this.msgContent = msgContent;
		}
	}

	private String mDocId;
	private String mTaskId;
	private TextView mLabelTv;
	private TextView mIdeaBtn;
	private EditText singEt;
	/**
	 * A row id is baseNum plus the post-incremented counter, so the first row gets 242384 and the
	 * second 242385.
	 */
	private int baseNum = 242383;
	private int signIdCounter = 1;
	private List mHandSignList = new ArrayList();// 手写签批名称
	/**
	 * Maps a row label, which is also the PNG file name without ".png", to that file's Base64
	 * text.
	 */
	private Map<String, String> mSignImageMap = new HashMap<String, String>();// 签名图片BASE64编码
	private ObjectMapper op = new ObjectMapper();
	private List<Map<String, String>> mOpinionList = new ArrayList();// 常用意见列表数据
	private DialogListAdapter mAdapter;
	private String mHandWriteWeb;

	/** Called when the activity is first created. */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 取消标题
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 指定视图
		setContentView(R.layout.app_hand_sign_doc_flows);
		activity = this;
		// A JSON array of objects; only each object's "MODIF_NAME" value is used, as the row
		// label.
		String signListJson = getIntent().getStringExtra("signList");
		mDocId = getIntent().getStringExtra("docId");
		mTaskId = getIntent().getStringExtra("taskId");
		signFolder = mTaskId;
		// Without a sign list there are no rows to build, so the activity closes, and the return
		// keeps initLayout from running.
		if (StringHelper.isBlank(signListJson)) {
			showToast(activity, "参数传递错误!", Constants.TOAST_TYPE.ALERT, 0);
			this.finish();
			return;
		}
		try {
			List<Map> signList = op.readValue(signListJson, List.class);
			// The list is kept as is when it already holds entries, so typed content from a
			// previous launch is shown again.
			if (mSignList == null || mSignList.isEmpty()) {
				// 签名意见
				mSignList = new ArrayList<SignMsg>(signList.size());
				for (Map<String, String> sign : signList) {
					String signName = sign.get("MODIF_NAME");
					mSignList.add(new SignMsg(signName, ""));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		initLayout();
	}

	private void initLayout() {
		TextView mTitleTv = (TextView) this
				.findViewById(R.id.common_top_panel_middle_tv);
		mTitleTv.setText("审批办理");
		mDocLayout = (LinearLayout) findViewById(R.id.layout_doc);
		mSaveBtn = (Button) findViewById(R.id.btn_save);
		mCancelBtn = (Button) findViewById(R.id.common_top_panel_left_btn);
		signState = "false";
		mSaveBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				saveSign();
			}
		});
		mCancelBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Cancel returns RESULT_CANCELED with no data; the back key goes through
				// quitActivity instead and may still return content.
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		for (int i = 0; i < mSignList.size(); i++) {
			addSign(mSignList.get(i));
		}
	}

	private void addSign(SignMsg msg) {// 电子签名存储路径
		// Resolves to <external storage>/nmafiles/sign/<taskId>/, with a trailing separator so a
		// file name can be appended directly.
		path = Environment.getExternalStorageDirectory() + File.separator
				+ "nmafiles" + File.separator + "sign" + File.separator
				+ signFolder + File.separator;
		LinearLayout tableLayout = (LinearLayout) LayoutInflater.from(this)
				.inflate(R.layout.app_doc_signs_item, null);
		int llId = baseNum + signIdCounter++;
		// Must be set before the row is added to mDocLayout, because handlers find the row with
		// mDocLayout.findViewById on this id.
		tableLayout.setId(llId); // 为每一个签阅区域增加唯一的一个Integer数值，便于后面查找
		mLabelTv = (TextView) tableLayout.findViewById(R.id.tv_label);
		mIdeaBtn = (TextView) tableLayout.findViewById(R.id.btn_idea);
		mHandwriteBtn = (Button) tableLayout.findViewById(R.id.handwring);
		mViewSignBtn = (Button) tableLayout.findViewById(R.id.viewlook);
		singEt = (EditText) tableLayout.findViewById(R.id.et_sign);
		// 添加签阅区域
		mHandwriteBtn.setVisibility(View.VISIBLE);
		mViewSignBtn.setVisibility(View.VISIBLE);
		mViewSignBtn.setTag(llId);
		/**
		 * 把每个签阅区域的Id做为TAG存到了手写按钮， 方便后面得到当前手写区域的名称
		 */
		mHandwriteBtn.setTag(llId);
		mIdeaBtn.setTag(llId);
		mHandwriteBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Without mounted external storage the PNG cannot be written, so the drawing
				// dialog is not opened.
				if (!hasStorage()) {
					showToast(activity, "请插入内存卡！", Constants.TOAST_TYPE.ALERT, 0);
					return;
				}
				File fileFolder = new File(path);
				if (!fileFolder.exists()) {
					fileFolder.mkdirs();
				}
				// The tag holds the row id. The row's first child's first child is its label, and
				// that label text becomes the PNG file name.
				int llId = Integer.parseInt(arg0.getTag().toString());
				LinearLayout ll = (LinearLayout) mDocLayout
						.findViewById(llId);
				TextView t1 = (TextView) ((LinearLayout) ll.getChildAt(0))
						.getChildAt(0);
				final TextView has_hand_wtite = (TextView) ll
						.findViewById(R.id.has_handwrite);
				final EditText sign_et = (EditText) ll
						.findViewById(R.id.et_sign);
				// Stored in a field rather than a local variable; the listener below and
				// createFile read it again when the drawing comes back.
				mFileName = t1.getText().toString();
				File file = new File(path + mFileName + ".png");
				// Shows the "already written" marker only when this row's PNG is on disk from an
				// earlier drawing.
				if (!file.exists()) {
					has_hand_wtite.setVisibility(TextView.GONE);
				} else {
					has_hand_wtite.setVisibility(TextView.VISIBLE);
				}
				DialogListener listener = new DialogListener() {
					@Override
					public void refreshActivity(Object object) {
						if (object != null) {
							// A non-null object is the drawn bitmap. createFile writes it first,
							// so the existence check that follows sees the new file.
							mSignBitmap = (Bitmap) object;
							File file = new File(path + mFileName + ".png");
							createFile();
							if (!file.exists()) {
								has_hand_wtite.setVisibility(TextView.GONE);
							} else {
								has_hand_wtite.setVisibility(TextView.VISIBLE);
							}
							try {
								File imageFile = new File(path + mFileName + ".png");
								// The row's old encoding is replaced by the one for the newly
								// written file.
								if(mSignImageMap.containsKey(mFileName)){
				        			mSignImageMap.remove(mFileName);
				        		}
								String imageContent = FileHelper
										.encodeBase64File(imageFile);
								// Line breaks are removed so the Base64 value is one unbroken
								// string.
								imageContent = imageContent
										.replaceAll("\n", "");
								mSignImageMap.put(mFileName,imageContent);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				};
				HandWriteInterface hw = writeInterface;
				DocFormHandWrite hand_sign = new DocFormHandWrite(
						CollborateSignActivity.this, listener, hw);
				hand_sign.setFilepath(path);
				hand_sign.setFileName(mFileName);
				// Passed as text so that clearWriteState can parse it back to the row id.
				hand_sign.setLlId(arg0.getTag().toString());
				hand_sign.show();
			}
		});
		mViewSignBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				int llId = Integer.parseInt(v.getTag().toString());
				LinearLayout ll = (LinearLayout) mDocLayout
						.findViewById(llId);
				TextView t1 = (TextView) ((LinearLayout) ll.getChildAt(0))
						.getChildAt(0);
				// Read by getPreSignAsy on its background thread to say which row's signatures to
				// fetch.
				mModify_name = t1.getText().toString();
				new getPreSignAsy().execute("");
			}
		});
		mLabelTv.setText(msg.msgName);
		singEt.setText(msg.msgContent);
		singEt.setTag(llId);

		// When a row is built, a PNG already on disk for its label makes the row's second child,
		// the handwriting marker area, visible.
		File file = new File(path + msg.msgName + ".png");
		if (file.exists()) {
			View mSignHandll = tableLayout.getChildAt(1);
			mSignHandll.setVisibility(View.VISIBLE);
		}
		// 常用意见复制事件
		mIdeaBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button and the EditText of a row both carry the row id as their tag, so
				// comparing tag strings finds this row's EditText for the dialog.
				String et_index = v.getTag().toString();
				if (StringHelper.isNotBlank(et_index)) {
					for (int i = 0; i < mSignEtList.size(); i++) {
						EditText editText = mSignEtList.get(i);
						if (et_index.equals(editText.getTag().toString())) {
							mCurrentEdit = editText;
							showDialog(v);
						}
					}
				}
			}
		});
		mSignEtList.add(singEt);
		mDocLayout.addView(tableLayout, LP_FW);
	}

	/**
	 * Copies non-blank typed text into mSignList by index; blank rows keep whatever content they
	 * had. flag records whether any text or image exists.
	 */
	private void saveSign() {
		boolean flag = false;
		// 把签阅意见存放到List中
		for (int i = 0; i < mSignEtList.size(); i++) {
			EditText singEt= mSignEtList.get(i);
			String mSignStr = singEt.getText().toString().trim();
			if (StringHelper.isBlank(mSignStr))
				continue;
			// The trimmed text only decides whether to skip the row; the stored content is the
			// untrimmed text.
			mSignList.get(i).msgContent = singEt.getText().toString();
			flag = true;
		}
		// 把手写签批图片存放到List中
		if (mSignImageMap.size() == 0) {
			try {
				File dir = new File(path);
				File[] files = dir.listFiles();
				for (File file : files) {
					String fName = file.getName().substring(0,file.getName().indexOf("."));
					String imageContent = FileHelper.encodeBase64File(file);
					mSignImageMap.put(fName, imageContent);
				}
			} catch (Exception e) {
			}
			if(mSignImageMap.size() > 0){
				flag = true;
			}
		} else {
			flag = true;
		}
		if (!flag) {
			showToast(activity, "请您填写签批意见!", Constants.TOAST_TYPE.INFO, 0);
			return;
		}
		quitActivity();
	}

	/**
	 * 退出Activity
	 */
	private void quitActivity() {
		// Also reached from the back key, so it checks again whether any row has text or any image
		// was collected before choosing the result code.
		boolean flag = false;
		for (SignMsg msg : mSignList) {
			if (!StringHelper.isBlank(msg.msgContent)) {
				flag = true;
			}
		}
		if(mSignImageMap.size() != 0){
			flag = true;
		}
		if (flag) {
			intent = new Intent();
			Bundle bundle = new Bundle();
			// With images, the caller gets the map and the folder path; otherwise it gets an empty
			// "signImage" string.
			if (mSignImageMap.size() >= 1) {
				bundle.putSerializable("signImageMap",(Serializable)mSignImageMap);
				bundle.putString("path", path);
			} else {
				bundle.putString("signImage", "");
			}
			intent.putExtras(bundle);
			// Returns 1 when the caller passed isSubmit as true, and RESULT_OK otherwise.
			setResult(getIntent().getBooleanExtra("isSubmit", false) ? 1 : RESULT_OK, intent);
		} else {
			setResult(RESULT_CANCELED);
		}
		finish();
	}

	@Override
	public void onBackPressed() {
		quitActivity();
	}

	/**
	 * Compresses mSignBitmap to PNG in memory, then writes it to path + mFileName + ".png",
	 * replacing any earlier file. An IOException is only logged, and the file name is returned
	 * either way.
	 */
	private String createFile() {
		String filename = "";
		ByteArrayOutputStream baos = null;
		try {
			filename = path + mFileName + ".png";
			baos = new ByteArrayOutputStream();
			mSignBitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
			byte[] byteArray = baos.toByteArray();
			if (byteArray != null) {
				FileOutputStream out = new FileOutputStream(new File(filename));
				try {
					out.write(byteArray);
				} finally {
					out.close();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (null != baos) {
				try {
					baos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return filename;
	}

	public boolean hasStorage() {
		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			return true;// 有存储的SDCard
		}
		return false;
	}

	/**
	 * Opens the common-opinion dialog for mCurrentEdit. The add button appears only when that
	 * field has text. Clicking it compares the text with each DOC_IDEAL_NAME already listed and
	 * saves it to the server only when no entry matches.
	 */
	private void showDialog(View v) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		LayoutInflater inflater = getLayoutInflater();
		final View layout = inflater
				.inflate(R.layout.app_sign_alert_dialog, null);
		mOpinionAdd = (ImageView) layout.findViewById(R.id.btn_add);
		if (StringHelper.isNotBlank(mCurrentEdit.getText().toString())) {
			mOpinionAdd.setVisibility(View.VISIBLE);
			final String content = mCurrentEdit.getText().toString();
			mOpinionAdd.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					List<Map<String, String>> opinionList = new ArrayList<Map<String, String>>();
					boolean flag = false;
					if(mAdapter != null && mAdapter.getList() != null){
						opinionList = mAdapter.getList();
					}
					for(int i = 0; i < opinionList.size(); i++){
						String ideal_name = opinionList.get(i).get("DOC_IDEAL_NAME");
						if(content.equals(ideal_name)){
							flag = true;
						}
					}
					if(flag){
						showToast(activity, "该常用意见已在列表中！", Constants.TOAST_TYPE.INFO, 0);
					}else{
						new saveOptionAsync().execute(content);
					}
				}
			});
		} else {
			mOpinionAdd.setVisibility(View.GONE);
		}
		listView = (ListView) layout.findViewById(R.id.option_list);
		// 给listView初始化数据
		if(mOpinionList.size() > 0){
			mOpinionList.clear();
		}
		if (mAdapter != null) {
			mAdapter = new DialogListAdapter(this, mOpinionList,
					dialogListener, mCurrentEdit);
			listView.setAdapter(mAdapter);
		}

		dialog = builder.create();
		// Zero spacing makes the custom layout fill the dialog.
		dialog.setView(layout, 0, 0, 0, 0);
		dialog.show();
		// The list is filled after the dialog is shown, once the server answers.
		new getOptionAsync().execute("");
	}

	/**
	 * Called by the drawing dialog with a row id when the drawing is cleared: it drops that row's
	 * image entry, keyed by the label text, and hides its marker.
	 */
	HandWriteInterface writeInterface = new HandWriteInterface() {
		@Override
		public void clearWriteState(String llId) {
			// 查找签批部分 发送按钮旁边的是否已写的标识
			LinearLayout docLayout = (LinearLayout) mDocLayout
					.findViewById(R.id.layout_doc);
			LinearLayout mLinearLayout = (LinearLayout) docLayout
					.findViewById(Integer.parseInt(llId));
			TextView isHandSign = (TextView) mLinearLayout
					.findViewById(R.id.has_handwrite);
			TextView tvHandSign = (TextView) ((LinearLayout) mLinearLayout
					.getChildAt(0)).getChildAt(0);
			mSignImageMap.remove(tvHandSign.getText());
			isHandSign.setVisibility(TextView.GONE);
		}
	};

	/**
	 * Closes the common-opinion dialog once a list item has been handled.
	 */
	DialogListItemClickListener dialogListener = new DialogListItemClickListener() {
		@Override
		public void ChangeDialogState() {
			if (dialog != null) {
				dialog.dismiss();
			}
		}
	};

	/**
	 * Loads the common-opinion list for the session id in Cache.SID; a success code of 0 counts as
	 * success. On success the list and adapter are replaced and bound to mCurrentEdit, so choosing
	 * an item fills that row.
	 */
	private class getOptionAsync extends AsyncTask<String, Integer, Boolean> {
		String msg = "";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = CustomProgressDialog.show(
					CollborateSignActivity.this, "", "数据加载中,请稍候...",
					true);
		}

		@Override
		protected Boolean doInBackground(String... param) {
			try {
				CollborateClient client = new CollborateClient();
				resInfo = client.getOption(Cache.SID);
				if (resInfo != null && resInfo.getSuccess() == 0) {
					return true;
				} else {
					msg = resInfo != null ? resInfo.getMsg() : "获取常用意见失败！";
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			try {
				if (result) {
					mOpinionList.clear();
					// Replaces the list object with the server's list, so later clear calls act on
					// this new list.
					mOpinionList = resInfo.getList("DOC_IDEAL_LIST");
					mAdapter = new DialogListAdapter(
							CollborateSignActivity.this, mOpinionList,
							dialogListener, mCurrentEdit);
					listView.setAdapter(mAdapter);
					mAdapter.notifyDataSetChanged();
				} else {
					showToast(activity, msg, Constants.TOAST_TYPE.INFO, 0);
				}
			} catch (Exception e) {

			} finally {
				progressDialog.dismiss();
			}
		}
	}

	/**
	 * Saves one opinion text; on success it starts getOptionAsync so the new entry shows up in the
	 * open dialog.
	 */
	private class saveOptionAsync extends AsyncTask<String, Integer, Boolean> {
		String msg = "";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = CustomProgressDialog.show(
					CollborateSignActivity.this, "", "数据加载中,请稍候...",
					true);
		}

		@Override
		protected Boolean doInBackground(String... param) {
			try {
				CollborateClient client = new CollborateClient();
				resInfo = client.saveOption(param[0]);
				if (resInfo != null && resInfo.getSuccess() == 0) {
					return true;
				} else {
					msg = resInfo.getMsg();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			boolean reload = false;
			try {
				if (result) {
					reload = true;
				} else {
					showToast(activity, "添加常用意见失败！", Constants.TOAST_TYPE.INFO, 0);
				}
			} catch (Exception e) {
				return;
			} finally {
				// The finally block closes this task's progress dialog before the reload below
				// shows a new one in the shared progressDialog field.
				progressDialog.dismiss();
			}
			// 添加成功后重新加载常用意见列表
			if (reload) {
				new getOptionAsync().execute("");
			}
		}
	}

	/**
	 * Asks the server for the view link of signatures for this document, task and row name. A
	 * blank link counts as failure with a "no signatures" message, and success opens
	 * DocIdeaDialogActivity with that link.
	 */
	private class getPreSignAsy extends AsyncTask<String, Integer, Boolean> {
		private String msg = "";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = CustomProgressDialog.show(
					CollborateSignActivity.this, "", "数据加载中,请稍候...", true);

		}

		@Override
		protected Boolean doInBackground(String... params) {
			try {
				CollborateClient client = new CollborateClient();
				resInfo = client.getPreSign(mDocId, mTaskId, mModify_name);
				if (resInfo != null && resInfo.getSuccess() == 0) {
					mHandWriteWeb = resInfo.getString("VIEW_HAND_WEB");
					if (StringHelper.isBlank(mHandWriteWeb)) {
						msg = "暂无签批意见！";
						return false;
					}
					return true;
				} else {
					msg = resInfo != null ? resInfo.getMsg() : "获取签批意见失败！";
				}
			} catch (Exception e) {
				e.printStackTrace();
				// The exception text becomes the toast message shown in onPostExecute.
				msg = e.getMessage();
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			try {
				if (result) {
					Intent intent = new Intent(CollborateSignActivity.this,
							DocIdeaDialogActivity.class);
					intent.putExtra("handWriteWeb", mHandWriteWeb);
					startActivity(intent);
				} else {
					showToast(activity, msg, Constants.TOAST_TYPE.INFO, 0);
				}
			} catch (Exception e) {
				e.printStackTrace();
				showToast(activity, e.getMessage(), Constants.TOAST_TYPE.ALERT, 0);
			} finally {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
			}
		}
	}
}
