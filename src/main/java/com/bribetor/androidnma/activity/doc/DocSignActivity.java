/*
 * Shows one sign row for each entry of a JSON list passed in the launching intent. In each row the
 * user can type an opinion, draw a handwritten signature, or open a server view of earlier
 * signatures. Rows are inflated by addSign and tied to their buttons and edit text through a
 * generated view id that is stored as each widget's tag. Drawn signatures are saved as PNG files
 * in a per-task folder on external storage and base64-encoded into mSignImageMap, keyed by row
 * label. On save or back, quitSign returns the image map as the activity result, while background
 * DocClient tasks load and extend a dialog of common opinions.
 */
package com.bribetor.androidnma.activity.doc;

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
import com.bribetor.androidnma.adapter.DialogListAdapter;
import com.bribetor.androidnma.client.DocClient;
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

/**
 * 手写签名界面
 */
public class DocSignActivity extends BaseActivity {

	private LinearLayout mDocLayout;
	private TextView mTextView;
	private Bitmap mSignBitmap;
	private Button mIdeaBtn;
	private Button mHandwriteBtn;
	private Button mViewSignBtn;
	private Button mCancelBtn;
	private Button mSaveBtn;
	private EditText mSingEt;
	private EditText mCurrentEdit;
	private TextView mLabelTv;
	private ImageView mOpinionAdd;  //常用意见增加
	private AlertDialog mDialog;   
	
	private String mTaskId;  
	private String taskId;

	private String path;
	private String mFileName;
	/**
	 * Maps a row label (the PNG file name without ".png") to the base64 text of that PNG; a
	 * non-empty map is what quitSign puts in the result.
	 */
	private Map<String,String> mSignImageMap = new HashMap<String,String>();
	private List<Map<String,String>> mOpinionList = new ArrayList<Map<String,String>>();   //常用意见会商list
	private DialogListAdapter mAdapter;
	private String mModify_name;
	private String mDocId;  
	private String mDocKind;
	private String mDocType;
	
	/**
	 * Static, so it outlives this activity instance: onCreate fills it only when it is null or
	 * empty, and otherwise keeps the entries from an earlier launch. Index i matches index i of
	 * mSignEtList.
	 */
	public static List<SignMsg> mSignList;
	/**
	 * Holds one EditText per row, added in the same order as mSignList; saveSign pairs the two
	 * lists by index.
	 */
	public List<EditText> mSignEtList = new ArrayList<EditText>(); 
	
	private String mSignState;
	private final String SIGN_SUCCESS = "true";
	private final String SIGN_FAILURE = "false";
	
	private ObjectMapper op = new ObjectMapper();
	/**
	 * Start of the generated row ids: the first row gets baseNum + 1 = 242384 and the second gets
	 * 242385, because signIndex is post-incremented.
	 */
	private int baseNum = 242383;
	private int signIndex = 1;
	private List mHandSignList = new ArrayList();	
	
	
	/**
	 * Written by GetPreSignAsy on its background thread and read in its onPostExecute.
	 */
	private String mHandWriteWeb;     //手写签名web地址

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);	
		setContentView(R.layout.app_hand_sign_doc_flows);
		activity = this;

		// The extra is a JSON array of objects; only each object's MODIF_NAME is read, and every
		// row starts with empty content.
		String signListtStr = getIntent().getStringExtra("signList");
		taskId = getIntent().getStringExtra("taskId");
		mDocId = getIntent().getStringExtra("docId");
		mDocKind = getIntent().getStringExtra("docKind");
		mDocType = getIntent().getStringExtra("docType");
		
		// Without a list there are no rows to build, so the method returns before initLayout.
		if (StringHelper.isBlank(signListtStr)) {
			showToast(activity, "参数传递错误!", Constants.TOAST_TYPE.ALERT, 0);
			this.finish();
			return;
		}

		// 解析数据
		try {
			// Jackson turns each JSON object into a Map, which is why the elements are cast to Map
			// below. A parse error is only printed, and initLayout still runs.
			List list = op.readValue(signListtStr, List.class);
			
			if(mSignList == null || mSignList.isEmpty()){
				
				mSignList = new ArrayList(list.size());
			
				for (Object obj : list) {
							
					Map<String, Object> tmp = (Map<String, Object>) obj;
					
					String modif_name = (String) tmp.get("MODIF_NAME");

					mSignList.add(new SignMsg(modif_name,""));	
				}
				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		initLayout();
		
		}
	
	/**
	 * Label and opinion text for one row; saveSign fills msgContent from the row's EditText.
	 */
	public static class SignMsg {
		public String msgName;
		public String msgContent;
		
		public SignMsg(String msgName,String msgContent){
			this.msgName = msgName;
			this.msgContent = msgContent;
		}
	}

	private void initLayout() {
		TextView tv = (TextView) findViewById(R.id.common_top_panel_middle_tv);
		tv.setText("公文办理");

		mDocLayout = (LinearLayout) findViewById(R.id.layout_doc);		
		mSaveBtn = (Button) findViewById(R.id.btn_save);
		mCancelBtn = (Button) findViewById(R.id.common_top_panel_left_btn);
		
		
		mSignState = SIGN_FAILURE;
		
		mSaveBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				saveSign();		
			}
		});
		// Cancel returns RESULT_CANCELED with no extras, unlike the back key, which goes through
		// quitSign.
		mCancelBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		
		// Rows are added in list order, which keeps mSignEtList aligned with mSignList.
		for(int i = 0; i < mSignList.size(); i++){
			addSign(mSignList.get(i));
		}
	}
	
	private void addSign(SignMsg signMsg){
		
		// The folder depends only on taskId, so it is the same for every row, for example
		// <external storage>/nmafiles/sign/T1/ for task T1.
		path = Environment.getExternalStorageDirectory() + File.separator
		+ "nmafiles" + File.separator + "sign" + File.separator
		+ this.taskId + File.separator;
		LinearLayout signLayout = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.app_doc_signs_item, null);
		// The id is set on the row and used as the tag of its buttons and EditText. Click handlers
		// find their row through this tag, because the m…Btn fields are overwritten by each later
		// row.
		int id = baseNum + (signIndex++);
		signLayout.setId(id);
		mLabelTv = (TextView) signLayout
				.findViewById(R.id.tv_label);
		mIdeaBtn = (Button) signLayout.findViewById(R.id.btn_idea);
		mHandwriteBtn = (Button) signLayout
				.findViewById(R.id.handwring);

		mViewSignBtn = (Button) signLayout.findViewById(R.id.viewlook);
		
		mHandwriteBtn.setVisibility(View.VISIBLE);
		mViewSignBtn.setVisibility(View.VISIBLE);
		mHandwriteBtn.setTag(id);
		mViewSignBtn.setTag(id);
		mIdeaBtn.setTag(id);
		mHandwriteBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// Drawing needs mounted external storage, because the signature is written there
				// as a file.
				if (!hasStorage()) {
					showToast(activity, "请插入内存卡！",
							Constants.TOAST_TYPE.ALERT, 0);
					return;
				}
				String path2 = path ;
				File dir = new File(path2);
				if (!dir.exists()) {
					dir.mkdirs();
				}

				// Relies on the row layout: child 0 is a LinearLayout whose child 0 is the label
				// TextView.
				int idInt = Integer.parseInt(v.getTag().toString());
				LinearLayout linearLayout = (LinearLayout) mDocLayout
						.findViewById(idInt);

				TextView modifyName = null;
				{
					LinearLayout ll_text = (LinearLayout) linearLayout.getChildAt(0);
					modifyName = (TextView) ll_text
							.getChildAt(0);
				}
				final TextView tv1 = (TextView) linearLayout
						.findViewById(R.id.has_handwrite);
				EditText et = (EditText) linearLayout
					.findViewById(R.id.et_sign);
				
				// mFileName is shared by all rows. It names the file of the row clicked last, and
				// refreshActivity and createFile read it later.
				mFileName = modifyName.getText().toString();
				String imagePath = path + mFileName + ".png";
				
				File signImage = new File(imagePath);
				if (!signImage.exists()) {
					// The marker shows only when the label's image file exists.
					tv1.setVisibility(View.GONE);
				} else {
					tv1.setVisibility(View.VISIBLE);
				}

				// Called back with the drawn bitmap; a null object leaves the row unchanged. The
				// callback writes the PNG, updates the marker, then replaces the row's map entry
				// with the file's base64 text.
				DialogListener listener = new DialogListener() {

					@Override
					public void refreshActivity(Object object) {
						if (object != null) {
							mSignBitmap = (Bitmap) object;
							File imgFile = new File(path + mFileName
									+ ".png");
							// Must run before the exists check and the encoding below, because
							// both read the file this call writes.
							createFile();
							if (!imgFile.exists()) {
								tv1.setVisibility(View.GONE);
							} else {
								tv1.setVisibility(View.VISIBLE);
							}
							try {
								File f = new File(path + mFileName
										+ ".png");
								if (mSignImageMap
										.containsKey(mFileName)) {
									mSignImageMap.remove(mFileName);
								}
								// Line breaks are stripped so the base64 text is a single line.
								String content = FileHelper
										.encodeBase64File(f)
										.replaceAll("\n", "");
								mSignImageMap.put(mFileName, content);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				};

				// The drawing dialog gets the folder, file name and row id; writeInterface lets it
				// clear a row by that id.
				DocFormHandWrite sign = new DocFormHandWrite(DocSignActivity.this,
						listener, writeInterface);
				sign.setFilepath(path);
				sign.setFileName(mFileName);
				sign.setLlId(v.getTag().toString());
				sign.show();
			}
		});
		
		mViewSignBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			
				int idInt = Integer.parseInt(v.getTag().toString());  //根据id找到对应的控件
				LinearLayout linearLayout = (LinearLayout) mDocLayout
						.findViewById(idInt);
				LinearLayout ll_text = (LinearLayout) linearLayout.getChildAt(0);
				final TextView modifyName = (TextView) ll_text
						.getChildAt(0);   //签名要素名称
				
				// Stored in a field because GetPreSignAsy reads the label on its background
				// thread.
				mModify_name = modifyName.getText().toString();
				
				 new GetPreSignAsy().execute("");		//请求后台查看签批信息
			}
		});
		
		mSingEt = (EditText) signLayout.findViewById(R.id.et_sign);
		mLabelTv.setText(signMsg.msgName);
		mSingEt.setText(signMsg.msgContent);
		mSingEt.setTag(id);
		
		// A PNG left from an earlier session with this label's name makes the row's second child
		// visible from the start.
		File imgFile = new File(path+signMsg.msgName+".png");
		if (imgFile.exists()) {
			signLayout.getChildAt(1).setVisibility(View.VISIBLE);
		}
		// Finds the EditText whose tag equals this button's tag and opens the opinion dialog for
		// it. Tags are unique, so at most one EditText matches.
		mIdeaBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				String idInt = v.getTag().toString();
				
				if(StringHelper.isNotBlank(idInt)){
					
					for(int i = 0; i < mSignEtList.size(); i++){
						EditText editText = mSignEtList.get(i);
						
						if(idInt.equals(editText.getTag().toString())){
							mCurrentEdit = editText;
							showDialog(v);
	
						}
					}
				}				

			}
		});
		mSignEtList.add(mSingEt);
		mDocLayout.addView(signLayout, LP_FW);        //加到主窗体上		
	}
	
	
	/**
	 * Copies each non-blank text into mSignList by index; a blank field leaves its earlier content
	 * in place. If nothing was drawn in this session, the method falls back to files already in
	 * the task folder.
	 */
	private void saveSign(){
		boolean hasContent = false;
		for(int i = 0; i < mSignEtList.size(); i++){
			EditText editText = mSignEtList.get(i);
			String editText2 = editText.getText().toString().trim();
			if(!StringHelper.isBlank(editText2)){
		
				mSignList.get(i).msgContent = editText.getText().toString();
				hasContent = true;
			}
		}
		
		if(mSignImageMap.size() == 0){
			try {
				File pathFile = new File(path);
				File[] listFiles = pathFile.listFiles();
				
				// Keys are cut at the first dot, so "Chief.png" becomes "Chief" and "a.b.png"
				// becomes "a". If the folder is missing, listFiles returns null, and the resulting
				// exception is swallowed, leaving the map empty.
				for(File f:listFiles){
					String signName = f.getName().substring(0, f.getName().indexOf("."));
					String base64Sign = FileHelper.encodeBase64File(f);
					mSignImageMap.put(signName, base64Sign);
				}				
			} catch (Exception e) {
			
			}
			if(mSignImageMap.size() > 0)
				hasContent = true;
		}else{
			hasContent = true;
		}
		
		// With no text and no image, the screen stays open with a prompt.
		if(!hasContent){
			showToast(activity, "请您填写签批意见!", Constants.TOAST_TYPE.INFO, 0);
			return;
		}
		
		quitSign();
	}
	/**
	 * Builds the result. Typed text is not put in the intent; it stays in the static mSignList.
	 * Images go in as signImageMap plus the folder path, otherwise an empty "signImage" extra is
	 * set.
	 */
	private void quitSign(){
		boolean hasContent = false;
		for(SignMsg signMsg : mSignList){
			if(!StringHelper.isBlank(signMsg.msgContent)){
				hasContent = true;
			}
		}
		
		if(mSignImageMap.size() != 0)
			hasContent = true;
		
		
		
		if(hasContent){			
			intent = new Intent();							

			Bundle bundle = new Bundle();
			

			if (mSignImageMap.size() >= 1) {
				
				bundle.putSerializable("signImageMap",
						(Serializable) mSignImageMap);
				bundle.putString("path", path);
			} else {
				bundle.putString("signImage", "");
			}  
			

			intent.putExtras(bundle);
			
			setResult(RESULT_OK, intent);
		}else{
			setResult(RESULT_CANCELED);
		}
		
		finish();
	}		
	
	/**
	 * Back skips saveSign, so text typed since the last save is not copied into mSignList, and the
	 * folder is not scanned.
	 */
	@Override
	public void onBackPressed (){
		quitSign();
	}

	
	
	/**
	 * Writes mSignBitmap as a PNG to path + mFileName + ".png" and returns that path even if
	 * writing failed. The quality value 100 has no effect for PNG.
	 */
	private String createFile() {
		ByteArrayOutputStream baos = null;
		String _path = null;
		try {
			_path = path + mFileName + ".png";
			baos = new ByteArrayOutputStream();
			mSignBitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
			byte[] photoBytes = baos.toByteArray();
			if (photoBytes != null) {
				FileOutputStream fos = new FileOutputStream(new File(_path));
				try {
					fos.write(photoBytes);
				} finally {
					fos.close();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (baos != null) {
				try {
					baos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return _path;
	}

	/**
	 * True only when external storage is mounted read-write.
	 */
	public boolean hasStorage() {
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {

			return true;
		} else {
	 
			return false;
		}
	}
	
	// 填写签批意见弹出框
	DialogListItemClickListener dialogListener = new DialogListItemClickListener() {
		// Passed to every DialogListAdapter; closing the dialog here is how picking a common
		// opinion ends the dialog.
		@Override
		public void ChangeDialogState() {            //点击常用意见关闭dialog
			if(mDialog != null)
			mDialog.dismiss();
		}
	};		
	
	/**
	 * The add icon appears only when the current EditText has text. The dialog opens with an empty
	 * list, and getOptionAsync fills it in afterward.
	 */
	private void showDialog(View v) {   //点击info按钮调用，出现意见列表dialog   		
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		View view = getLayoutInflater().inflate(R.layout.app_sign_alert_dialog, null);
		mOpinionAdd = (ImageView) view.findViewById(R.id.btn_add);  //常用意见赋值新增
		
		if(StringHelper.isNotBlank(mCurrentEdit.getText().toString())){
			mOpinionAdd.setVisibility(View.VISIBLE);
			// The text is captured when the dialog opens, so edits made while it is open are not
			// what gets saved.
			final String content= mCurrentEdit.getText().toString();
			
			mOpinionAdd.setOnClickListener(new OnClickListener() {			
				@Override
				public void onClick(View v) {
					//先判断当前已有意见是否和常用意见里面重复
					
					List<Map<String,String>> tempList=new ArrayList<Map<String,String>>();
					
					if(mAdapter != null && mAdapter.getList() != null )
						tempList = mAdapter.getList();
					
						
					boolean check=false;
					// Duplicates are matched by exact equality against DOC_IDEAL_NAME of the
					// entries already loaded in the adapter.
					for(int i=0;i<tempList.size();i++){
						String result = tempList.get(i).get("DOC_IDEAL_NAME");
						if(content.equals(result)){
							check = true;
						}
					}
					
					if(check){
						showToast(activity, "该常用意见已在列表中！", Constants.TOAST_TYPE.INFO, 0);
					}else{
						new saveOptionAsync().execute(content);	

					}
					
				}
			});
		}else{
			mOpinionAdd.setVisibility(View.GONE);
		}
		
		 listView = (ListView)view.findViewById(R.id.option_list);

		// Cleared so the dialog shows no stale entries while the reload runs.
		mOpinionList.clear(); 
		mAdapter = new DialogListAdapter(this,mOpinionList,dialogListener, mCurrentEdit);
		listView.setAdapter(mAdapter); 
		mDialog = alertDialog.create();
		
		
		//使用setView()方法将布局显示到dialog
		mDialog.setView(view, 0, 0, 0, 0);
		
		mDialog.show(); 
		
		new getOptionAsync().execute("");		//加载常用意见
		
		
	}
	
	
	//保存常用意见
	private class saveOptionAsync extends AsyncTask<String, Integer, Boolean> {

		/**
		 * Success means resInfo is non-null with getSuccess() equal to 0. After a success, the
		 * opinion list is reloaded so the new entry shows up.
		 */
		String msg = "";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = CustomProgressDialog.show(activity, "",
					"数据加载中,请稍候...", true);
		}

		@Override
		protected Boolean doInBackground(String... arg0) {

			try {
				DocClient client = new DocClient();
				resInfo = client.saveOption(arg0[0]);
				if (null != resInfo && 0 == resInfo.getSuccess()) {
					return true;
				} else {
					// When resInfo is null this line throws, and the catch below turns that into a
					// false result.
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
			boolean flag = false;
			try {
				if (result) {
					flag = true;
				} else {
					showToast(activity, "添加常用意见失败！", Constants.TOAST_TYPE.INFO, 0);
				}
			} catch (Exception e) {
				// Returning here skips the reload, but the finally block still dismisses the
				// progress dialog.
				return;
			} finally {
				progressDialog.dismiss();
			}
			//点击保存意见后，重新加载常用意见
			if (flag) {
				new getOptionAsync().execute("");
			}
		}
	}
	
	
	/**
	 * Loads the common opinions for the session id in Cache.SID and binds them to a new adapter
	 * tied to mCurrentEdit.
	 */
	private class getOptionAsync extends AsyncTask<String, Integer, Boolean> {

		String msg = "";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = CustomProgressDialog.show(activity, "",
					"数据加载中,请稍候...", true);
		}

		@Override
		protected Boolean doInBackground(String... arg0) {

			try {
				DocClient client = new DocClient();
				resInfo = client.getOption(Cache.SID);
				if (null != resInfo && 0 == resInfo.getSuccess()) {
					return true;
				} else {
					msg = (null != resInfo) ? resInfo.getMsg() : "获取常用意见失败！";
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
					// This assigns a new list object, so the clear above affects only the previous
					// list.
					mOpinionList = resInfo.getList("DOC_IDEAL_LIST");
					
					mAdapter = new DialogListAdapter(DocSignActivity.this,mOpinionList,dialogListener, mCurrentEdit);
					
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
	 * Asks the server for the signing view of the clicked row, using the doc id, task id, row
	 * label, kind and type. Success also requires a non-blank VIEW_HAND_WEB, which is then passed
	 * to DocIdeaDialogActivity.
	 */
	private class GetPreSignAsy extends AsyncTask<String, Integer, Boolean> {

			private String msg = "";

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				progressDialog = CustomProgressDialog.show(activity, "",
						"数据加载中,请稍候...", true);


			}

			@Override
			protected Boolean doInBackground(String... arg0) {
				try {
					DocClient client = new DocClient();
					resInfo = client.getPreSign(mDocId,taskId,mModify_name,mDocKind,mDocType);
					if (null != resInfo
							&& 0 == resInfo
							.getSuccess()) {
						
						mHandWriteWeb = resInfo.getString("VIEW_HAND_WEB");
						
						if(StringHelper.isBlank(mHandWriteWeb)){
							msg = "暂无签批意见！";
							return false;
						}
						return true;
					} else {
						msg = (null != resInfo) ? resInfo.getMsg() : "获取签批意见失败！";
					}
				} catch (Exception e) {
					e.printStackTrace();
					// The exception message becomes the toast text in onPostExecute.
					msg = e.getMessage();
				}
				return false;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				try {
					if (result) {
						
						Intent mIntent = new Intent(DocSignActivity.this,DocIdeaDialogActivity.class);
						mIntent.putExtra("handWriteWeb", mHandWriteWeb);						
						
						startActivity(mIntent);
						
					} else {
						showToast(activity, msg, Constants.TOAST_TYPE.INFO, 0);
					}
				} catch (Exception e) {
					e.printStackTrace();
					showToast(activity, e.getMessage(), Constants.TOAST_TYPE.ALERT, 0);
				} finally {
					// Dismissed in finally, so the spinner closes whether the lookup succeeded,
					// failed or threw.
					if (progressDialog != null)
						progressDialog.dismiss();
				}

			}
		}	
	
	
	
	
	/**
	 * Lets the drawing dialog clear a row: it finds the row by its id, removes the label's entry
	 * from mSignImageMap and hides the marker.
	 */
	HandWriteInterface writeInterface = new HandWriteInterface() {
	
		@Override
		public void clearWriteState(String llId) {
			// View.findViewById returns the view itself when the id matches, so with this id
			// allLayout is mDocLayout.
			LinearLayout allLayout = (LinearLayout) mDocLayout
					.findViewById(R.id.layout_doc);
			LinearLayout linearLayout = (LinearLayout) allLayout
					.findViewById(Integer.parseInt(llId));
			TextView tv = (TextView) linearLayout
					.findViewById(R.id.has_handwrite);
			
			LinearLayout ll_text = (LinearLayout) linearLayout.getChildAt(0);
			TextView modifyName = (TextView) ll_text
					.getChildAt(0);
			mSignImageMap.remove(modifyName.getText());
			
			tv.setVisibility(View.GONE);
			
		}
	};
}
