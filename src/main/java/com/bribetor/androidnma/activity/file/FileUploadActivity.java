/*
 * Lets the user pick a file (camera shot, gallery image or file-browser entry), or takes an image
 * path passed in, and uploads it as multipart/form-data over a raw socket to one of three server
 * addresses chosen by the uploadType extra. onCreate reads the extras and either starts
 * FileUploadAsync at once or launches a picker; the picker's answer reaches onActivityResult,
 * which sets realFile and starts FileUploadAsync. The task writes the HTTP request by hand, posts
 * progress values to handler, and parses the JSON part of the reply into ro. onPostExecute turns
 * ro into the activity result and finishes. While the activity lives, a default uncaught-exception
 * handler turns out-of-memory errors on the upload thread into a toast.
 */
package com.bribetor.androidnma.activity.file;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import com.bribetor.androidnma.activity.BaseActivity;
import com.bribetor.androidnma.activity.NmaFileProvider;
import com.bribetor.androidnma.activity.R;
import com.bribetor.androidnma.client.BaseClient;
import com.bribetor.androidnma.domain.FileInfo;
import com.bribetor.components.CustomProgressDialog;
import com.bribetor.components.MyProgress;
import com.bribetor.http.FormFile;
import com.bribetor.ioop.bcs.agreement.pojo.ResponseObject;
import com.bribetor.util.Cache;
import com.bribetor.util.ConfigurationHelper;
import com.bribetor.util.Constants;
import com.bribetor.util.Constants.TOAST_TYPE;
import com.bribetor.util.FileHelper;
import com.bribetor.util.TimeHelper;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.Thread.UncaughtExceptionHandler;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * activity, intent, progressDialog, msg and showToast are used here but not declared in this
 * class, so they are inherited from BaseActivity.
 */
public class FileUploadActivity extends BaseActivity{

	//常量
	public static final int IMAGE_CHOOSE_RETURN = 11223344;
	/**
	 * Request codes given to startActivityForResult; onActivityResult switches on them to know
	 * which picker answered.
	 */
	public static final int TAKE_PHOTO_RETURN = 22334455;
	public static final int FILE_CHOOSE_RETURN = 33445566;
	
	/**
	 * Values of the uploadType extra. 1 posts to the attachment address with objectId, 2 posts the
	 * img_path extra to the photo address without any picker, and 3 posts to the document address
	 * with parent and groupId. UPLOAD_TYPE_THREE also serves as the default operType, which opens
	 * the file browser.
	 */
	public static final int UPLOAD_TYPE_ONE = 1;
	public static final int UPLOAD_TYPE_TWO = 2;
	public static final int UPLOAD_TYPE_THREE = 3;

	/**
	 * Intent extra keys looked up with getIntent() in onCreate.
	 */
	public static final String UPLOAD_TYPE = "uploadType";
	public static final String GROUP_ID = "groupId";
	public static final String OPER_TYPE = "operType";
	public static final String OBJECT_ID = "objectId";
	public static final String PARENT = "parent";
	public static final String APP_CODE = "appCode";
	public static final String ORG_ID = "orgId";
	public static final String USER_ID = "userId";

	//activity返回的参数定义
	public static final String UPLOAD_RETURN_FILE_ID = "fileId";
	/**
	 * Result extras set on success for uploadType 1: the file id and object id strings from the
	 * server reply, plus a FileInfo built from realFile.
	 */
	public static final String UPLOAD_RETURN_OBJECT_ID = "objectId";
	public static final String UPLOAD_RETURN_FILE_INFO = "fileInfo";
	
	//传递过来的参数
	private int uploadType;
	/**
	 * 1 takes a photo, 2 opens the gallery and 3 opens the file browser; it is consulted only when
	 * uploadType is neither 2 nor missing.
	 */
	private int operType;
	private String parent;
	private String groupId;
	/**
	 * Starts as an empty string; only uploadType 1 overwrites it from the extras and sends it.
	 */
	private String objectId = "";
	private String appCode;
	
	//图片、文件路径
	private String filePath;
	/**
	 * filePath is the camera output path built by initPhoto and read back on TAKE_PHOTO_RETURN;
	 * img_path is the image path for uploadType 2 or the resolved gallery pick.
	 */
	private String img_path;
	/**
	 * The single file that gets uploaded; every path into FileUploadAsync sets it first, because
	 * doInBackground dereferences it without a check.
	 */
	private File realFile;
	
	/**
	 * Parsed server reply, written on the background thread and read in onPostExecute, which runs
	 * on the UI thread after doInBackground has returned.
	 */
	private ResponseObject ro;
	private InputStream is;
	
	private MyProgress myProgress;
	
	private LinearLayout showLL;
	
	/**
	 * Size limit in bytes as a decimal string from Cache; it is parsed with Long.parseLong only in
	 * the gallery branch, when the device memory is small.
	 */
	private String fileLimitSize;
	
	/** 总字节数*/
	private int dataLength;
	/** 已传输的总字节数*/
	private int totalLen = 0;
	/** 打开本界面前的默认异常处理器、上传线程*/
	private UncaughtExceptionHandler previousHandler;
	/**
	 * Set at the start of doInBackground so the default exception handler can tell errors on the
	 * upload thread from all others.
	 */
	private Thread uploadThread;
	/**
	 * Created on the thread that builds the activity, which is the main thread, so setProgress
	 * runs on the UI thread. msg.what carries the progress value itself, not a message type.
	 * Returning false lets the Handler's own handleMessage run too, which does nothing here.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			myProgress.setProgress(msg.what);
			return false;
		}
	});
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView, or the window feature can no
		// longer be changed.
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.file_upoload);
		
        // Kept so that inner classes and toasts can reach this activity.
        activity = this;
        // Picking and uploading need external storage to be mounted; otherwise the activity shows
        // a toast and finishes.
        if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
	        showLL = (LinearLayout)findViewById(R.id.file_upload_ll);
	        myProgress = (MyProgress)findViewById(R.id.file_upload_pb);
	        fileLimitSize = Cache.UPLOAD_FILE_LIMIT_SIZE;
	        //获取传过来的参数
	    	operType = getIntent().getIntExtra(OPER_TYPE, UPLOAD_TYPE_THREE);
	    	// -1 marks a missing UPLOAD_TYPE extra, which is rejected below.
	    	uploadType = getIntent().getIntExtra(UPLOAD_TYPE,-1);
	    	appCode = getIntent().getStringExtra(APP_CODE);
	    	// Each upload type reads only the extras its request needs; fields not read here stay
	    	// null, or "" for objectId.
	    	switch (uploadType) {
			case 1:
				objectId = getIntent().getStringExtra(OBJECT_ID);
				break;
			case 2:
				img_path = getIntent().getStringExtra("img_path");
				break;
			case 3:
				parent = getIntent().getStringExtra(PARENT);
				groupId = getIntent().getStringExtra(GROUP_ID);
				break;
			default:
				break;
			}
	    	
	    	//如果是上传头像功能，直接上传不用选择
	    	if(uploadType==2){
	    		// Type 2 skips the picker and uploads the passed image path directly.
	    		realFile = new File(img_path);
				//开始文件上传进程
				new FileUploadAsync().execute("");
	    	}else{
	    		if(uploadType==-1){
	    			showToast(activity,"参数传递错误",TOAST_TYPE.ALERT, 1);
	    			finish();
	    		}else{
	    			// Each branch leaves the activity waiting for onActivityResult; an unknown
	    			// operType leaves it open with nothing started.
	    			switch (operType) {
		    		case 1:
		    			initPhoto();
		    			break;
		    		case 2:
		    			initAlbum();
		    			break;
		    		case 3:
		    			// The file browser is expected to answer with a "file_path" string extra,
		    			// read under FILE_CHOOSE_RETURN.
		    			intent = new Intent(activity, FileBrowserActivity.class);
		    			//通过文件浏览器操作
		    			startActivityForResult(intent, FILE_CHOOSE_RETURN);
		    			break;
		    		default:
		    			break;
		    		}
	    		}
	    	}
    	}else{
    		showToast(activity,"附件上传失败！请检查您的SD卡是否正常!", TOAST_TYPE.ALERT, 1);
    		finish();
    	}
    	
    	//只处理上传线程内存不足，其余异常交给原来的处理器；界面销毁时还原
    	previousHandler = Thread.getDefaultUncaughtExceptionHandler();
    	// This handler is installed process-wide, even when the activity is already finishing
    	// above; onDestroy puts the previous one back.
    	Thread.setDefaultUncaughtExceptionHandler(new UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread arg0, Throwable arg1) {
				// Only an OutOfMemoryError thrown directly, or as the direct cause, on the upload
				// thread is handled here. The handler runs on the dying thread, so the toast and
				// finish are posted to the UI thread. Any other error goes to the previous
				// handler, and is dropped if there was none.
				if(arg0 == uploadThread && (arg1 instanceof OutOfMemoryError || arg1.getCause() instanceof OutOfMemoryError)){
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							showToast(activity,"手机可用内存空间不足，上传附件失败!", TOAST_TYPE.ALERT, 1);
							finish();
						}
					});
				}else if(previousHandler != null){
					previousHandler.uncaughtException(arg0, arg1);
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		// Restores the handler saved in onCreate, so the replacement, which refers to this
		// activity, does not stay installed after the activity is gone.
		Thread.setDefaultUncaughtExceptionHandler(previousHandler);
		super.onDestroy();
	}

	
	
	
	
	
	
	
	/**
	 * Builds a target path under the configured client folder and asks a camera app to write the
	 * photo there.
	 */
	private void initPhoto(){
		//拍照上传
		String pName = "image";
		if(uploadType==2)
			pName = Constants.HEAD_SCULPTURE;
		else{
			// Spaces and colons are removed from the time text, so the generated name
			// "image<time>.jpg" is a plain file name.
			String dateStr = TimeHelper.getCurrentTime();
			dateStr = dateStr.replace(" ", "");
			dateStr = dateStr.replaceAll(":", "");
			String picName = pName + dateStr +".jpg";
			pName = picName;
		}
		// The path is the external storage root, then the "client.filePath" property, then a
		// separator and the name.
		filePath = Environment.getExternalStorageDirectory() + ConfigurationHelper.getPropertyByStr("client.filePath")+ File.separator+
				pName;
		Intent intent1 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		//添加这一句表示对目标应用临时授权该Uri所代表的文件
		if (Build.VERSION.SDK_INT > 23){
			intent1.putExtra(MediaStore.EXTRA_OUTPUT, NmaFileProvider.getUriForFile(activity, "com.bribetor.androidnma.activity.NmaFileProvider", new File(filePath)));
		}else{
			intent1.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(filePath)));
		}

		// The camera writes into filePath; TAKE_PHOTO_RETURN then uploads that file.
		startActivityForResult(intent1, TAKE_PHOTO_RETURN);
		//获取拍照结果，启动intent
	}
	
	private void initAlbum(){
		Intent intent = new Intent();  
		   /* 开启Pictures画面Type设定为image */
		   intent.setType("image/*");
		   /* 使用Intent.ACTION_GET_CONTENT这个Action */
		   intent.setAction(Intent.ACTION_GET_CONTENT); 
		   /* 取得相片后返回本画面 */
		   startActivityForResult(intent, IMAGE_CHOOSE_RETURN);
	}
	
	
	
	
	
	
	/**
	 * Synchronous form of the same upload: it does the request and the result handling on the
	 * calling thread. It reads the reply until the server closes the stream and sends fewer form
	 * fields than doInBackground. On success for uploadType 2 with operType 2, it also copies
	 * img_path into the HEAD_SCULPTURE file under the client folder.
	 */
	private void upload(){
		FileOutputStream fos = null;
		try {
			String uploadUrl="";
			Map<String, String> params  = new HashMap<String, String>();
			//上传过程参数
	    	switch (uploadType) {
	    	case 1:
	    		uploadUrl = Cache.ATTACHMENT_UPLOAD_ADDRESS;
	    		params.put("objectId", objectId);
	    		break;
	    	case 2:
	    		uploadUrl = Cache.PHOTO_UPLOAD_ADDRESS;	
	    		params.put("userId", Cache.SID);
	    		break;
	    	case 3:
	    		uploadUrl = Cache.DOCUMENT_UPLOAD_ADDRESS;
	    		params.put("userId", Cache.SID);
	    		params.put("parent", parent);
	    		params.put("groupId", groupId);
	    		break;

	    	default:
	    		break;
	    	}
			FormFile[] files= new FormFile[1];
			// The file name is URL-encoded, which keeps the filename header ASCII; "upload" is the
			// form field name the server receives the file under.
			files[0] = new FormFile(URLEncoder.encode(realFile.getName()), realFile, "upload", "application/octet-stream");
			final String BOUNDARY = "---------------------------7da2137580612";
		    final String endline = "--" + BOUNDARY + "--\r\n";
		    // This loop counts exactly what the send loop writes for each file: its part header,
		    // its content and the CRLF after it. The extra "\r\n" appended to fileExplain stands
		    // for that trailing CRLF.
		    int fileDataLength = 0;
		    for(FormFile uploadFile : files){
		    	StringBuilder fileExplain = new StringBuilder();
		    	fileExplain.append("--");
		    	fileExplain.append(BOUNDARY);
		    	fileExplain.append("\r\n");
		    	fileExplain.append("Content-Disposition: form-data;name=\""+uploadFile.getParameterName()+"\";filename=\""+uploadFile.getFilname() + "\"\r\n");
		    	fileExplain.append("Content-Type: "+uploadFile.getContentType()+"\r\n\r\n");
		    	fileExplain.append("\r\n");
		    	fileDataLength += fileExplain.length();
		    	if(uploadFile.getInStream()!=null){
		    		fileDataLength += uploadFile.getFile().length();
		    	}else{
		    		fileDataLength += uploadFile.getData().length;
		    	}
		    }
		    StringBuilder textEntity = new StringBuilder();
		    for (Map.Entry<String, String> entry : params.entrySet()) {
		    textEntity.append("--");
		    textEntity.append(BOUNDARY);
		    textEntity.append("\r\n");
		    textEntity.append("Content-Disposition: form-data; name=\""+ entry.getKey() + "\"\r\n\r\n");
		    textEntity.append(entry.getValue());
		    textEntity.append("\r\n");
		    }
		    //计算传输给服务器的实体数据总长度
		    dataLength = textEntity.toString().getBytes().length + fileDataLength +
		                 endline.getBytes().length;
			Message msg = new Message();
			msg.what = 54321;
			msg.obj = 1;
			handler.sendMessage(msg);
			URL url = new URL(uploadUrl);
			// getPort() returns -1 when the address names no port, and 80 is used then.
			int port = url.getPort()==-1? 80 : url.getPort();
			InetAddress inetAddress = InetAddress.getByName(url.getHost());
			Socket socket = new Socket(inetAddress, port);
			OutputStream outStream = socket.getOutputStream();
			//http正文内容
			StringBuilder requestmethod = new StringBuilder( "POST "+ url.getPath()+" HTTP/1.1\r\n");
			// Only the path is placed on the request line, so any query part of uploadUrl is not
			// sent.
			outStream.write(requestmethod.toString().getBytes());
			
			//http头字段
			StringBuilder accept = new StringBuilder("Accept: image/gif, image/jpeg, image/pjpeg, image/pjpeg, application/x-shockwave-flash, application/xaml+xml, application/vnd.ms-xpsdocument, application/x-ms-xbap, application/x-ms-application, application/vnd.ms-excel, application/vnd.ms-powerpoint, application/msword, */*\r\n");
			outStream.write(accept.toString().getBytes());

			StringBuilder language = new StringBuilder("Accept-Language: zh-CN\r\n");
			outStream.write(language.toString().getBytes());

			StringBuilder contenttype = new StringBuilder("Content-Type: multipart/form-data; boundary="+ BOUNDARY+"\r\n");
			outStream.write(contenttype.toString().getBytes());

			// The server reads exactly this many body bytes, which is why dataLength is computed
			// before anything is written.
			StringBuilder contentlength = new StringBuilder("Content-Length: "+ dataLength+"\r\n");
			outStream.write(contentlength.toString().getBytes());

			StringBuilder alive = new StringBuilder("Connection: Keep-Alive\r\n");
			outStream.write(alive.toString().getBytes());

			StringBuilder host = new StringBuilder("Host: "+ url.getHost()+":"+ port+ "\r\n");
			outStream.write(host.toString().getBytes());

			//写完http头字段，再写入1个\r\n，表示内容头部写完
			outStream.write("\r\n".getBytes());

			//把所有文本类型的实体数据发送出来
			outStream.write(textEntity.toString().getBytes());
			
			msg.what = 54321;
			msg.obj = 2;
			handler.sendMessage(msg);
			
			
			
			//把所有文件类型的实体数据发送出来
			for(FormFile uploadFile : files){
			StringBuilder fileEntity = new StringBuilder();
			fileEntity.append("--");
			fileEntity.append(BOUNDARY);
			fileEntity.append("\r\n");
			fileEntity.append("Content-Disposition: form-data;name=\""+uploadFile.getParameterName()+"\";filename=\""+uploadFile.getFilname() + "\"\r\n");
			fileEntity.append("Content-Type: "+uploadFile.getContentType()+"\r\n\r\n");
			outStream.write(fileEntity.toString().getBytes());
			if(uploadFile.getInStream()!=null){
			byte[] buffer = new byte[1024];
			int len = 0;
			while((len = uploadFile.getInStream().read(buffer, 0, 1024))!=-1){
			outStream.write(buffer, 0, len);
			totalLen = totalLen+len;
			//执行进度条
			msg.what = 54321;
			msg.obj = (int) (totalLen/(dataLength*2.0F)*100.0F);
			handler.sendMessage(msg);
			}
			uploadFile.getInStream().close();
			}else{
			outStream.write(uploadFile.getData(), 0, uploadFile.getData().length);
			}
			outStream.write("\r\n".getBytes());
		}
		    //下面发送数据结束标志，表示数据已经结束
		    outStream.write(endline.getBytes());
			// Collects the whole reply until the server ends the stream.
			DataInputStream dis = new DataInputStream(socket.getInputStream());
			byte buff[] = new byte[1024];
			int ss;
			StringBuffer sb = new StringBuffer();
			while((ss=dis.read(buff))!=-1){
				sb.append(new String(buff, 0, ss));
			}
			dis.close();
			socket.close();
			String bulksky = sb.toString();
			//去除http请求回来的请求头信息
			bulksky = bulksky.substring(bulksky.indexOf("{\""));
			ro = new BaseClient().getResult(bulksky);
			if (ro != null && ro.getSuccess()==0) {
				showToast(activity,"上传文件成功!", TOAST_TYPE.INFO, 1);
				intent = new Intent();
				if(uploadType == 1){
					FileInfo fi = new FileInfo();
					fi.setFileId(ro.getString("fileId"));
					fi.setFileName(realFile.getName());
					fi.setFileSize(FileHelper.getShowFileSize(realFile.length()));
					fi.setFileType(realFile.getName().substring(realFile.getName().lastIndexOf(".")));
					intent.putExtra(UPLOAD_RETURN_FILE_INFO, fi);
					intent.putExtra(UPLOAD_RETURN_FILE_ID, ro.getString("fileId"));
					intent.putExtra(UPLOAD_RETURN_OBJECT_ID, ro.getString("objectId"));
				}else if(uploadType == 2){
					if(operType==2){
						InputStream inStream = new FileInputStream(img_path);
						try {
							String sde = Environment.getExternalStorageDirectory() + ConfigurationHelper.getPropertyByStr("client.filePath");
							File headSculpture = new File(sde + File.separator+ Constants.HEAD_SCULPTURE);
							// createNewFile returns false for an existing file; the
							// FileOutputStream truncates it anyway, so the copy replaces old
							// content.
							headSculpture.createNewFile();
							fos = new FileOutputStream(headSculpture);
							byte[] buffer = new byte[1024*4];
							int len;
							while((len = inStream.read(buffer))!=-1){
								fos.write(buffer, 0, len);
							}
							fos.flush();
						} finally {
							inStream.close();
						}
					}
				}
				setResult(Activity.RESULT_OK, intent);
				finish();
			} else {
				showToast(activity,ro!=null?("文件上传失败原因："+ro.getMsg()):"文件上传失败", TOAST_TYPE.ALERT, 1);
				setResult(Activity.RESULT_CANCELED);
				finish();
			}
		} catch (Exception e1) {
			e1.printStackTrace();
			showToast(activity,"附件上传失败!", TOAST_TYPE.ALERT, 1);
			setResult(Activity.RESULT_CANCELED);
			finish();
		}finally{
			// Dismissed on every path; fos is closed here, because the copy's own finally closes
			// only the input stream.
			if(progressDialog!=null){
				progressDialog.dismiss();
			}
			if(fos!=null){
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
					setResult(Activity.RESULT_CANCELED);
					finish();
				}
			}
		}
	}
	
	
	
	
	
	
	

	/**
	 * onPreExecute and onPostExecute run on the UI thread and doInBackground on a worker thread;
	 * the String argument passed to execute is never read.
	 */
	private class FileUploadAsync extends AsyncTask<String, Integer, Boolean> {
		@Override
		protected void onPreExecute() {
			// The avatar upload shows a modal dialog, and the other types show the inline progress
			// bar reset to 0.
			if(uploadType==2){
				progressDialog = CustomProgressDialog.show(activity, "", "头像上传中，请稍候……", false);
			}else{
				showLL.setVisibility(View.VISIBLE);
				myProgress.setVisibility(View.VISIBLE);
				myProgress.setProgress(0);
				myProgress.setIndeterminate(false);
			}
		}


		@Override
		protected Boolean doInBackground(String... arg0) {
			// Recorded before any allocation, so an OutOfMemoryError anywhere in this method is
			// recognized by the default handler.
			uploadThread = Thread.currentThread();
			try {
				String uploadUrl = "";
				Map<String, String> params  = new HashMap<String, String>();
				//上传过程参数
		    	switch (uploadType) {
		    	case 1:
		    		uploadUrl = Cache.ATTACHMENT_UPLOAD_ADDRESS;
		    		params.put("objectId", objectId);
		    		params.put("userId", Cache.SID);
		    		params.put("orgId", Cache.ORG_ID);
		    		params.put("appCode", appCode);
		    		break;
		    	case 2:
		    		uploadUrl = Cache.PHOTO_UPLOAD_ADDRESS;	
		    		params.put("userId", Cache.SID);
		    		params.put("orgId", Cache.ORG_ID);
		    		params.put("time", TimeHelper.formatDate(new Date(), "yyyy-MM-dd_HH:mm:ss"));
		    		params.put("appCode", appCode);
		    		break;
		    	case 3:
		    		uploadUrl = Cache.DOCUMENT_UPLOAD_ADDRESS;
		    		params.put("userId", Cache.SID);
		    		params.put("parent", parent);
		    		params.put("groupId", groupId);
		    		break;
		    	default:
		    		break;
		    	}
				FormFile[] files= new FormFile[1];
				files[0] = new FormFile(URLEncoder.encode(realFile.getName()), realFile, "upload", "application/octet-stream");
				final String BOUNDARY = "---------------------------7da2137580612";
			    final String endline = "--" + BOUNDARY + "--\r\n";
			    int fileDataLength = 0;
			    for(FormFile uploadFile : files){
			    	StringBuilder fileExplain = new StringBuilder();
			    	fileExplain.append("--");
			    	fileExplain.append(BOUNDARY);
			    	fileExplain.append("\r\n");
			    	fileExplain.append("Content-Disposition: form-data;name=\""+uploadFile.getParameterName()+"\";filename=\""+uploadFile.getFilname() + "\"\r\n");
			    	fileExplain.append("Content-Type: "+uploadFile.getContentType()+"\r\n\r\n");
			    	fileExplain.append("\r\n");
			    	// length() counts chars, not bytes. The two match because every piece is
			    	// ASCII: the boundary, the fixed field name and type, and the URL-encoded file
			    	// name. For a 2,000-byte file with a 190-char header, 2,190 is added.
			    	fileDataLength += fileExplain.length();
			    	if(uploadFile.getInStream()!=null){
			    		fileDataLength += uploadFile.getFile().length();
			    	}else{
			    		fileDataLength += uploadFile.getData().length;
			    	}
			    }
			    StringBuilder textEntity = new StringBuilder();
			    // HashMap order is arbitrary, which form-data allows. The text part is turned into
			    // bytes with the same getBytes() for both counting and sending, so non-ASCII
			    // values still give a correct length.
			    for (Map.Entry<String, String> entry : params.entrySet()) {
			    textEntity.append("--");
			    textEntity.append(BOUNDARY);
			    textEntity.append("\r\n");
			    textEntity.append("Content-Disposition: form-data; name=\""+ entry.getKey() + "\"\r\n\r\n");
			    textEntity.append(entry.getValue());
			    textEntity.append("\r\n");
			    }
			    //计算传输给服务器的实体数据总长度
			    dataLength = textEntity.toString().getBytes().length + fileDataLength +
			                 endline.getBytes().length;

				// First progress step, 1, once the body size is known and before connecting.
				handler.sendEmptyMessage(1);
				
				URL url = new URL(uploadUrl);
				int port = url.getPort()==-1? 80 : url.getPort();
				InetAddress inetAddress = InetAddress.getByName(url.getHost());
				Socket socket = new Socket(inetAddress, port);
				OutputStream outStream = socket.getOutputStream();
				//http正文内容
				StringBuilder requestmethod = new StringBuilder( "POST "
				+ url.getPath()+" HTTP/1.1\r\n");
				outStream.write(requestmethod.toString().getBytes());
				        
				//http头字段
				StringBuilder accept = new StringBuilder(
				"Accept: image/gif, image/jpeg, image/pjpeg, image/pjpeg, application/x-shockwave-flash, application/xaml+xml, application/vnd.ms-xpsdocument, application/x-ms-xbap, application/x-ms-application, application/vnd.ms-excel, application/vnd.ms-powerpoint, application/msword, */*\r\n");
				outStream.write(accept.toString().getBytes());

				StringBuilder language = new StringBuilder("Accept-Language: zh-CN\r\n");
				outStream.write(language.toString().getBytes());

				//contenttype
				StringBuilder contenttype = new StringBuilder("Content-Type: multipart/form-data; boundary="
				+ BOUNDARY+"\r\n");
				outStream.write(contenttype.toString().getBytes());

				//contentlength
				StringBuilder contentlength = new StringBuilder("Content-Length: "
				+ dataLength+"\r\n");
				outStream.write(contentlength.toString().getBytes());

				StringBuilder alive = new StringBuilder("Connection: Keep-Alive\r\n");
				outStream.write(alive.toString().getBytes());

				StringBuilder host = new StringBuilder("Host: "
				+ url.getHost()+":"+ port+ "\r\n");
				outStream.write(host.toString().getBytes());

				//写完http头字段，再写入1个\r\n，表示内容头部写完
				outStream.write("\r\n".getBytes());

				//把所有文本类型的实体数据发送出来
				outStream.write(textEntity.toString().getBytes());
				
				// Progress reaches 2 once the headers and text fields are on the wire.
				handler.sendEmptyMessage(2);
				//把所有文件类型的实体数据发送出来
				for(FormFile uploadFile : files){
				StringBuilder fileEntity = new StringBuilder();
				fileEntity.append("--");
				fileEntity.append(BOUNDARY);
				fileEntity.append("\r\n");
				fileEntity.append("Content-Disposition: form-data;name=\""+uploadFile.getParameterName()+"\";filename=\""+uploadFile.getFilname() + "\"\r\n");
				fileEntity.append("Content-Type: "+uploadFile.getContentType()+"\r\n\r\n");
				outStream.write(fileEntity.toString().getBytes());
				if(uploadFile.getInStream()!=null){
					byte[] buffer = new byte[1024];
					int len = 0;
					while((len = uploadFile.getInStream().read(buffer, 0, 1024))!=-1){
						outStream.write(buffer, 0, len);
						totalLen = totalLen+len;
						//执行进度条
						handler.sendEmptyMessage((int)(totalLen/(dataLength*1.1)*100));
					}
					uploadFile.getInStream().close();
				}else{
					outStream.write(uploadFile.getData(), 0, uploadFile.getData().length);
				}
				// The CRLF after the file content, already counted as the extra "\r\n" in
				// fileExplain.
				outStream.write("\r\n".getBytes());
			}
			    //下面发送数据结束标志，表示数据已经结束
			    outStream.write(endline.getBytes());
				
				DataInputStream dis = new DataInputStream(socket.getInputStream());
				byte buff[] = new byte[2048];
				handler.sendEmptyMessage(97);
				//响应可能分多次到达：读到响应头及Content-Length长度的正文（或连接关闭）为止，Keep-Alive连接不会自行关闭
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				int ss, end, need = -1;
				// The loop stops once the received bytes reach need, or when the stream ends. For
				// example, if the blank line ends the headers at offset 120 and Content-Length is
				// 50, need is 120+4+50 = 174.
				while((need<0 || bos.size()<need) && (ss=dis.read(buff))!=-1){
					bos.write(buff, 0, ss);
					// ISO-8859-1 maps each byte to one char, so char offsets in head are byte
					// offsets into bos, as the need arithmetic requires.
					String head = bos.toString("ISO-8859-1");
					if(need<0 && (end = head.indexOf("\r\n\r\n"))>=0){
						// Searches only the header block, case-insensitively. The leading \r\n
						// anchors the match to the start of a header line, which is safe because
						// Content-Length can never be the status line.
						Matcher m = Pattern.compile("(?i)\r\nContent-Length:\\s*(\\d+)").matcher(head.substring(0, end));
						// With no Content-Length header, need becomes Integer.MAX_VALUE, and
						// reading goes on until the server closes the stream.
						need = m.find() ? end+4+Integer.parseInt(m.group(1)) : Integer.MAX_VALUE;
					}
				}
				// The body is decoded with the platform default charset for the JSON parser.
				String bulksky = bos.toString();
				handler.sendEmptyMessage(100);
				dis.close();
				socket.close();
				//去除http请求回来的请求头信息
				bulksky = bulksky.substring(bulksky.indexOf("{\""));
				ro = new BaseClient().getResult(bulksky);
			} catch (Exception e) {
				// The exception text is kept in msg; ro stays as it was, so onPostExecute shows
				// the generic failure toast when ro is null.
				msg = e.getMessage();
				return false;
			}
			return true;
		}

		
	    @Override
		protected void onPostExecute(Boolean result) {
			try {
				// Success is judged only by ro and its success code 0; the Boolean result is not
				// consulted.
				if (ro != null && ro.getSuccess()==0) {
					showToast(activity,"上传成功!", TOAST_TYPE.INFO, 1);
					intent = new Intent();
					if(uploadType == 1){
						FileInfo fi = new FileInfo();
						fi.setFileId(ro.getString("fileId"));
						fi.setFileName(realFile.getName());
						fi.setFileSize(FileHelper.getShowFileSize(realFile.length()));
						// The type keeps the dot, so "report.pdf" gives ".pdf".
						fi.setFileType(realFile.getName().substring(realFile.getName().lastIndexOf(".")));
						fi.setaUrl(ro.getString("aUrl"));
						intent.putExtra(UPLOAD_RETURN_FILE_INFO, fi);
						intent.putExtra(UPLOAD_RETURN_FILE_ID, ro.getString("fileId"));
						intent.putExtra(UPLOAD_RETURN_OBJECT_ID, ro.getString("objectId"));
					}
					setResult(Activity.RESULT_OK, intent);
					finish();
				} else {
					showToast(activity,ro!=null?("文件上传失败原因："+ro.getMsg()):"文件上传失败", TOAST_TYPE.ALERT, 1);
					setResult(Activity.RESULT_CANCELED);
					finish();
				}
			} catch (Exception e1) {
				e1.printStackTrace();
				showToast(activity,"附件上传失败!", TOAST_TYPE.ALERT, 1);
				setResult(Activity.RESULT_CANCELED);
				finish();
			}finally{
				// Only the avatar upload created this dialog; for the other types it is normally
				// null.
				if(progressDialog!=null){
					progressDialog.dismiss();
				}
			}
	    }

	}

	
	
	
	
	
	
	
	
	
	
	
	
	
	
	
	
	
	
	
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Splits first on the result code, then on which picker answered.
        switch (resultCode) {
            case Activity.RESULT_OK:
            	switch (requestCode) {
            	case IMAGE_CHOOSE_RETURN:
            		//返回选择图片
					try {
						// A null Intent with RESULT_OK is treated like a cancel.
						if (data != null) {
							Uri uri = data.getData();
							String path = "";
							try {
								path = uri.toString();
								if (path.startsWith("file:///")) {
									img_path = path.substring(7, path.length());
								} else if (path.startsWith("content://")) {
									// A content Uri is resolved to a file path through the
									// MediaStore DATA column of the first row.
									String[] proj = {MediaStore.Images.Media.DATA};
									Cursor actualimagecursor = managedQuery(uri, proj, null,
											null, null);
									int actual_image_column_index = 
									actualimagecursor
										.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
									actualimagecursor.moveToFirst();
									img_path = actualimagecursor
										.getString(actual_image_column_index);
									if (img_path.equals("")) {
										showToast(activity,"该图片不能被上传!", TOAST_TYPE.ALERT, 1);
										finish();
									}
								}
								// A path with no dot is rejected; the break leaves the requestCode
								// switch, so no upload starts.
								if(img_path.indexOf(".")<0){
									showToast(activity,"未知文件类型,不能操作!", TOAST_TYPE.ALERT, 1);
									setResult(Activity.RESULT_CANCELED);
									finish();
									break;
								}
								realFile = new File(img_path);	
								// On devices whose getTotalMemory() reports under 700*1024*1024
								// (734,003,200) bytes, the configurable fileLimitSize applies;
								// otherwise a fixed limit applies.
								if(FileBrowserActivity.getTotalMemory()<700*1024*1024){ 
				            		if(realFile.length() > Long.parseLong(fileLimitSize)){
				            			showToast(activity, "为保证附件上传速度,请您每次上传的附件在"+FileHelper.getShowFileSize(Long.valueOf(fileLimitSize))+"MB以内!", TOAST_TYPE.ALERT, 1);
				            			setResult(Activity.RESULT_CANCELED);
										finish();
										break;
				            		}else{
										//开始文件上传进程
										new FileUploadAsync().execute("");
				            				
				            		}
				            	}else{
				            		// 10*1024*1024 is 10,485,760 bytes, matching the "10MB" in the
				            		// toast.
				            		if(realFile.length()> 10*1024*1024){
				            			showToast(activity, "为保证附件上传速度,请您每次上传的附件在10MB以内!", TOAST_TYPE.ALERT, 1);
				            			setResult(Activity.RESULT_CANCELED);
										finish();
										break;
				            		}else{
										//开始文件上传进程
										new FileUploadAsync().execute("");
				            		}
				            	}
				            	
							} catch (Exception e) {
								e.printStackTrace();
			            		showToast(activity,"获取照片信息失败!", TOAST_TYPE.ALERT, 1);
			            		finish();
							}
						}else{
		            		showToast(activity,"您取消了上传操作!", TOAST_TYPE.ALERT, 1);
		            		finish();
		            	}
					} catch (Exception e2) {
						e2.printStackTrace();
	            		showToast(activity,"获取照片信息失败!", TOAST_TYPE.ALERT, 1);
	            		finish();
					}
					break;
            	case TAKE_PHOTO_RETURN:
            		//返回拍照照片
					try {
						// filePath was set by initPhoto before the camera was launched.
						realFile = new File(filePath);
						//开始文件上传进程
						new FileUploadAsync().execute("");
					} catch (Exception e) {
						e.printStackTrace();
	            		showToast(activity,"获取照片信息失败!", TOAST_TYPE.ALERT, 1);
	            		finish();
					}
					break;
            	case FILE_CHOOSE_RETURN:
            		//返回选择文件
					try {
						// A missing Intent or "file_path" extra throws here and ends in the
						// failure toast below.
						realFile = new File(data.getStringExtra("file_path"));
						//开始文件上传进程
						new FileUploadAsync().execute("");
					} catch (Exception e) {
						e.printStackTrace();
	            		showToast(activity,"获取照片信息失败!", TOAST_TYPE.ALERT, 1);
	            		finish();
					}
					break;
	            }
			break;
        	case Activity.RESULT_CANCELED:
    		// Cancelling any picker shows an info toast and finishes without setting a result,
    		// which leaves the activity's default RESULT_CANCELED.
    		switch (requestCode) {
        	case IMAGE_CHOOSE_RETURN:
        		//返回选择图片
        		try {
	        		showToast(activity,"您取消了上传操作!", TOAST_TYPE.INFO, 1);
	        		finish();
        		} catch (Exception e1) {
        			e1.printStackTrace();
	        		showToast(activity,"获取照片信息失败!", TOAST_TYPE.ALERT, 1);
	        		finish();
        		}
        		break;
        	case TAKE_PHOTO_RETURN:
        		//返回拍照照片
        		try {
	        		showToast(activity,"您取消了上传操作!", TOAST_TYPE.INFO, 1);
	        		finish();
        		} catch (Exception e1) {
        			e1.printStackTrace();
	        		showToast(activity,"获取照片信息失败!", TOAST_TYPE.ALERT, 1);
	        		finish();
        		}
        		break;
        	case FILE_CHOOSE_RETURN:
        		//返回选择文件
        		try {
	        		showToast(activity,"您取消了上传操作!", TOAST_TYPE.INFO, 1);
	        		finish();
        		} catch (Exception e1) {
        			e1.printStackTrace();
	        		showToast(activity,"获取照片信息失败!", TOAST_TYPE.ALERT, 1);
	        		finish();
        		}
            	break;
            	default:
        		break;
    		}
			break;
        default:
            break;
    }
        
    }
	
	
	
}
