/*
 * Downloads one attachment named by intent extras, either in the foreground to open it straight
 * away or by handing it to NmaDownloadService. onCreate checks external storage, converts the size
 * text to bytes, validates fileId and fileName, cuts fileName down to a bare name and builds url
 * from downloadType. When isOpen is set, DownloadTask streams the resource from HttpClient into
 * FileHelper.saveFile on a background thread, and onPostExecute opens the saved file through
 * openFile. Otherwise the service receives a DownloadInfo and this activity finishes at once. The
 * task and openFile read the fields that onCreate writes.
 */
package com.bribetor.androidnma.activity.file;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.Window;

import com.bribetor.androidnma.activity.BaseActivity;
import com.bribetor.androidnma.activity.NmaFileProvider;
import com.bribetor.androidnma.activity.R;
import com.bribetor.androidnma.domain.DownloadInfo;
import com.bribetor.androidnma.service.NmaDownloadService;
import com.bribetor.components.CustomProgressDialog;
import com.bribetor.http.HttpClient;
import com.bribetor.util.AndroidHelper;
import com.bribetor.util.Cache;
import com.bribetor.util.Constants;
import com.bribetor.util.FileHelper;

import java.io.File;
import java.io.InputStream;

/**
 * 多媒体附件下载功能界面
 */
public class FileDownloadActivity extends BaseActivity {
	public static final String DOWNLOAD_FILE_ID = "fileId";
	public static final String DOWNLOAD_FILE_NAME = "fileName";
	public static final String DOWNLOAD_OPT = "isOpen";
	public static final String DOWNLOAD_TYPE = "downloadType";  //文件下载类型
	public static final String DOWNLOAD_FILE_TYPE = "fileType"; //通用文件下载接口中文件类型，如：img
	public static final String DOWNLOAD_URL = "downURL";
	/**
	 * Values for the DOWNLOAD_TYPE extra; any other value falls to the switch's default branch.
	 */
	public static final int DOWNLOAD_TYPE_URL = 5;
	public static final int DOWNLOAD_TYPE_COMMON = 1;
	public static final int DOWNLOAD_TYPE_DOCUMENT = 2;
	public static final int DOWNLOAD_TYPE_CONTACT = 3;
	public static final int DOWNLOAD_TYPE_FILEDOC = 4;//文档中心
	private String fileType; 
	private int downloadType;
	
	private String fileId;
	private String fileName = "";
	private String url;
	private boolean isOpen;
	private String size;
	/**
	 * Size in bytes derived from the "fileSize" extra; it stays 0 when that extra is empty or
	 * matches none of the unit checks.
	 */
	private int fileSize;
	private double middleSize = 0;  //文件大小转化之后数字部分大小

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.sys_switch_user);
		activity = this;

		// 判断SD卡的状况，SD卡不存在退出
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			showToast(activity, "下载失败,请检查您的SD卡是否正常!", Constants.TOAST_TYPE.ALERT, 1);
			finish();
			return;
		}
		
		fileId = getIntent().getStringExtra(DOWNLOAD_FILE_ID);
		fileName = getIntent().getStringExtra(DOWNLOAD_FILE_NAME);
		url      = getIntent().getStringExtra("url"); //现业务区里面的文件下载需求传过来的url地址
		size     = getIntent().getStringExtra("fileSize");
		// MB is tested before KB, and KB before B, because "MB" and "KB" both contain "B". If
		// FileHelper.switchSize returns "1.5" for "1.5MB", then fileSize = 1.5 × 1024 × 1024 =
		// 1,572,864.
		if(!TextUtils.isEmpty(size)){
 			if(size.contains("MB")){
 				middleSize = Double.parseDouble(FileHelper.switchSize(size));
				fileSize = (int)(middleSize*1024*1024);
			} else if(size.contains("KB")) {
				middleSize = Double.parseDouble(FileHelper.switchSize(size));
				fileSize = (int)(middleSize*1024);
			} else if(size.contains("B")){
				middleSize = Double.parseDouble(FileHelper.switchSize(size));
				fileSize = (int)middleSize;
			}
 		} 
		// fileId and fileName are required for every download type, including plain URL downloads.
		if (fileId == null || fileId.equals("") || fileName == null || fileName.equals("")) {
			showToast(activity, "参数传递错误!", Constants.TOAST_TYPE.ALERT, 1);
			finish();
			return;
		}
		// 只保留文件名部分，保存位置始终在下载目录内
		fileName = new File(fileName).getName();
		// Names left empty, "." or ".." are refused because they name no file.
		if (fileName.equals("") || fileName.equals(".") || fileName.equals("..")) {
			showToast(activity, "参数传递错误!", Constants.TOAST_TYPE.ALERT, 1);
			finish();
			return;
		}
		isOpen = getIntent().getBooleanExtra(DOWNLOAD_OPT, false);
		downloadType = getIntent().getIntExtra(DOWNLOAD_TYPE, DOWNLOAD_TYPE_COMMON);
		fileType = getIntent().getStringExtra(DOWNLOAD_FILE_TYPE);
		// Types 2 to 4 append fileId and fileType to a base address from Cache, for example
		// "?fileId=12&fileType=img"; unknown types keep the "url" extra read above.
		switch(downloadType){
		case DOWNLOAD_TYPE_COMMON:
			//现业务区里面的文件下载需求
			 url = getIntent().getStringExtra("url");
			break;
		case DOWNLOAD_TYPE_DOCUMENT:
			url =Cache.DOC_CONTENT_DOWNLOAD_ADDRESS;
			url += "?fileId="+this.fileId+"&fileType="+fileType;
			break;
		case DOWNLOAD_TYPE_CONTACT:
			url =Cache.PHOTO_DOWNLOAD_ADDRESS;
			url += "?fileId="+this.fileId+"&fileType="+fileType;
			break;
		case DOWNLOAD_TYPE_FILEDOC:
			url =Cache.DOCUMENT_DOWNLOAD_ADDRESS;
			url += "?fileId="+this.fileId+"&fileType="+fileType;
			break;
		case DOWNLOAD_TYPE_URL:
			url = getIntent().getStringExtra(DOWNLOAD_URL);
			break;
		default:
		}
		
	

		if (isOpen) {
			new DownloadTask().execute("");
		}else {
			Intent intent = new Intent(this, NmaDownloadService.class);
			// The service gets the computed byte size both inside DownloadInfo and as a separate
			// extra.
			intent.putExtra("task", new DownloadInfo(url, fileName, fileSize, false));
			intent.putExtra("fileSize", fileSize);
			startService(intent);
			finish();
		}
	}

	// 下载文件
	private class DownloadTask extends AsyncTask<String, Integer, Boolean> {
		@Override
		protected void onPreExecute() {
			progressDialog = CustomProgressDialog.show(activity, "",
					isOpen ? "文件加载中，请稍候..." : "文件下载中，请稍候...");
		}

		@Override
		protected Boolean doInBackground(String... arg0) {
			try {
				InputStream is = HttpClient.loadResource(url);
				// A null stream is turned into an exception so that it is reported as a failure
				// like any other error.
				if (is == null) {
					throw new RuntimeException("stream is null");
				}
				// 将下载的资源保存到SD卡中
				FileHelper.saveFile(is, fileName);
				return true;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// The finally block dismisses the dialog and finishes the activity on every path, so
			// the result set here is what the caller receives.
			try {
				if (result) {
					if (isOpen) {
						File file = new File(FileHelper.getFilePath(fileName));
						openFile(file);
					} else {
						showToast(activity, "文件已成功下载到 " + FileHelper.getFilePath(fileName) + "!", Constants.TOAST_TYPE.INFO, 1);
					}
					FileDownloadActivity.this.setResult(RESULT_OK);
				} else {
					showToast(activity, isOpen ? "文件打开失败：" : "文件下载失败!", Constants.TOAST_TYPE.ALERT, 1);
					FileDownloadActivity.this.setResult(RESULT_CANCELED);
				}
			} catch (Exception e) {
				showToast(activity, isOpen ? "文件打开失败：" :"文件下载失败!", Constants.TOAST_TYPE.ALERT, 1);
				FileDownloadActivity.this.setResult(RESULT_CANCELED);
			} finally {
				if (progressDialog != null)
					progressDialog.dismiss();
				FileDownloadActivity.this.finish();
			}
		}
	}

	private void openFile(File file) {
		try { 
			Intent intent = new Intent(); 
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setAction(android.content.Intent.ACTION_VIEW);
			String type = AndroidHelper.getMIMEType(fileName);
			if(Build.VERSION.SDK_INT >= 24) {
				intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				Uri uri = NmaFileProvider.getUriForFile(activity, "com.bribetor.androidnma.activity.NmaFileProvider", file);
				intent.setDataAndType(uri,type);
			} else {
				Uri uri = Uri.fromFile(file);
				intent.setDataAndType(uri,type);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			startActivity(intent); 
		} catch (ActivityNotFoundException e){
			showToast(activity, "没有打开该类型文件的软件，请在软件市场下载相应软件进行安装后执行该操作!", Constants.TOAST_TYPE.ALERT, 1);
		}
	}
}
