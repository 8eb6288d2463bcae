/*
 * This service downloads files into the attachment directory. Each start intent carries a
 * DownloadInfo under "task" and an optional "fileSize". Each accepted start runs its own
 * DownloadTask and raises a queue count, and onPostExecute lowers that count and stops the service
 * when it reaches zero. The file size comes from the extra, or otherwise from the response's
 * Content-Length, and it sets the read buffer size. When a download finishes, the file is opened
 * or a toast reports where it was saved; a failure is also reported with a toast.
 */
package com.bribetor.androidnma.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.LinearLayout;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import com.bribetor.androidnma.activity.R;
import com.bribetor.androidnma.domain.DownloadInfo;
import com.bribetor.util.AndroidHelper;
import com.bribetor.util.FileHelper;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketException;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;

public class NmaDownloadService extends Service{
	private Context mContext;
	private NotificationManager mNotificationManager;
	/**
	 * Each task copies it when created, so a later start does not change an earlier download's
	 * size. It is -1 when the intent has no "fileSize".
	 */
	private int mFileSize = 0;
	/**
	 * Holds only the most recently started file name, so the duplicate check compares against that
	 * name alone: starting A, then B, then A again downloads A twice.
	 */
	private String mCurrentTask;
	/**
	 * 用于计算当前队列的长度
	 */
	private int mQueenLength = 0;
	/**不大于此值的文件按5%的步长读取；更大的文件按1K读取*/
	private static final int LARGE_SIZE = 2*1024*1024;
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Set on every start, because the toasts and the handler use this context.
		mContext = getApplicationContext();
		mNotificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
		if(intent != null){
			Bundle b = intent.getExtras();
			DownloadInfo d = (DownloadInfo)b.getSerializable("task");
			// Read before the task is created, because DownloadTask copies mFileSize when it is
			// constructed.
			mFileSize = intent.getIntExtra("fileSize", -1);
			if(d!=null){
				if(!TextUtils.isEmpty(mCurrentTask) && mCurrentTask.equals(d.fileName)){
					showToast("文件"+d.fileName+"已在下载队列中！");
				} else {
					mCurrentTask = d.fileName;
					new DownloadTask().execute(d);
					mQueenLength ++;
				}
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}
	
	/**
	 * The handler is created on the service's main thread, so doInBackground can post message 0 to
	 * it and the toast is shown on the UI thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what==0){
				Toast.makeText(mContext, "文件下载失败,下载地址不正确，！", Toast.LENGTH_LONG).show();
			}
		};
    };
	
	/**
	 * 异步任务 下载进程
	 * 
	 */
	private class DownloadTask extends AsyncTask<DownloadInfo, Integer, Boolean> {
    	DownloadInfo d = null;
    	/**
    	 * The copy is taken in onStartCommand, so each task keeps the size that came with its own
    	 * intent.
    	 */
    	int fileSize = mFileSize;
    	@Override
    	protected void onPreExecute() {
    		// d is assigned in doInBackground and later read by onPostExecute.
    		d = null;
    		super.onPreExecute();
    	}
    	
		@Override
		protected Boolean doInBackground(DownloadInfo... params) {
			boolean isSuccess = false;
			InputStream is = null;
			FileOutputStream fos = null;
			try {
				d = params[0];
				// URLs that are not http or https are not fetched; message 0 is posted and the
				// task returns false.
				if (!URLUtil.isNetworkUrl(d.fileUrl)) {
					mHandler.sendEmptyMessage(0);
				}else{
					
					URL url = new URL(d.fileUrl);
		        	URLConnection conn = url.openConnection();
		        	// Timeouts are in milliseconds: 15 s for a read and 10 s to connect.
		        	conn.setReadTimeout(15000);
		        	conn.setConnectTimeout(10000);
		        	conn.connect();
		        	
		        	is = conn.getInputStream();
		        	if (is == null) {
		        		d.message = "服务器连接失败，请重试！";
		        	} else {
		        		// A size of zero or less means unknown, so the response's Content-Length
		        		// is tried next; it is -1 when the header is absent, and the task then
		        		// stops.
		        		if(fileSize<=0){
		        			fileSize = conn.getContentLength();//根据响应获取文件大小
		        			if(fileSize<=0){
		        				d.message = "无法获知文件大小，请重试！";
		        				return false;
		        			} else {
	        					d.fileSize = fileSize;
	        				}
		        		}
		        		
		        		String filePath = FileHelper.getFilePath(d.fileName);
		        		// The resolved path must lie inside the attachment directory; for example,
		        		// a name with "../" that resolves outside it is rejected before anything
		        		// is written.
		        		if (!isInAttachDir(filePath)) {
		        			d.message = "文件名不正确！";
		        			is.close();
		        			return false;
		        		}
		        		d.notification = getNotification(d.taksId, d.fileName);//初始化通知栏
		        		fos = new FileOutputStream(filePath);
		        		byte[] b = null;
		        		int len;
		        		boolean showProgressFive = false;
		        		// Small files use a buffer of one twentieth of their size, e.g. 1,000,000
		        		// bytes gives a 50,000-byte buffer and about 20 reads. Math.max keeps the
		        		// buffer at least 1 byte for files under 20 bytes, where fileSize/20 is 0.
		        		if(fileSize<= LARGE_SIZE){//文件不大于2M时每次读取5%；大文件每读取512次才更新一次进度
		        			b = new byte[Math.max(fileSize/20, 1)];
		        		} else {
		        			b = new byte[1024];
		        			// For large files the counter first reaches 512 on the 513th read, and
		        			// after that it reaches it every 512 reads, which is about every 512
		        			// KB when reads fill the buffer.
		        			showProgressFive = true;
		        		}
		        		
		        		int progressCount = 0;
		        		while ((len = is.read(b)) != -1) {
		        			fos.write(b, 0, len);
		        			d.downloadSize += len;
		        			
		        			if(showProgressFive){
		        				if(progressCount==512){
		        					publishProgress();
		        					progressCount = 0;
			        			}
		        				progressCount ++;
		        			} else {
		        				publishProgress();
		        			}
		        		}
		        		fos.flush();
		        		fos.close();
		        		is.close();
		        		isSuccess = true;
		        	}
		        	
		        }
			} catch (UnknownHostException e) {
				e.printStackTrace();
				d.message = "远程地址无法解析，请检查网络后重试！";
			} catch (SocketException e) {
				e.printStackTrace();
				d.message = "网络连接超时，请检查网络后重试！";
			} catch (Exception e) {
				e.printStackTrace();
				d.message = "下载失败"+e.getMessage();
			} finally {
				// Runs on every exit, including the early returns, so both streams are closed.
				closeQuietly(fos);
				closeQuietly(is);
			}
			return isSuccess;
		}
		
		@Override
		protected void onProgressUpdate(Integer... progress) {
		}
		 
		@Override
		protected void onPostExecute(Boolean result) {
			// After a success the file is either opened, with its notification cancelled, or
			// reported by a toast; a failure shows d.message and cancels the notification.
			if(result){
				if(d.isOpen){
					openFile(d.fileName);
					mNotificationManager.cancel(d.taksId);
				} else {
					Toast.makeText(mContext, "文件 "+d.fileName+" 已成功下载到 "+FileHelper.ATTACH_PATH+"目录", Toast.LENGTH_LONG).show();
				}
			}else{
				Toast.makeText(mContext, "文件下载失败："+d.message, Toast.LENGTH_LONG).show();
				mNotificationManager.cancel(d.taksId);
			}
			mQueenLength --;
			if(mQueenLength==0){
				stopSelf();
			}
		}
	}
	
	/**
	 * 提醒框
	 * @param message
	 * 提醒内容
	 */
	private void showToast(String message) {
		// Builds a toast from the common_toast layout instead of the default text toast.
		View layout = View.inflate(mContext, R.layout.common_toast, null);
		Toast toast = new Toast(getApplicationContext());
		toast.setView(layout);
		LinearLayout toastLayout = (LinearLayout) layout.findViewById(R.id.common_toast_ll);
		toastLayout.setBackgroundResource(R.drawable.common_blue_btn_normal);
		TextView tv = (TextView) layout.findViewById(R.id.common_toast_tv);
		tv.setText(message);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.show();
	}
	/**
	 * 打开文件
	 */
	private void openFile(String fileName){
		// ActivityNotFoundException means no installed app handles the file's MIME type.
		try {
			Intent intent = new Intent();
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setAction(android.content.Intent.ACTION_VIEW);
			String type = AndroidHelper.getMIMEType(fileName);
			intent.setDataAndType(Uri.fromFile(new File(FileHelper.getFilePath(fileName))), type);
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(mContext, "没有打开该类型文件的软件，请在软件市场下载相应软件进行安装后执行该操作!", Toast.LENGTH_LONG).show();
		} catch (Exception e) {
			Toast.makeText(mContext, "文件打开失败,"+e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}
	
	private static boolean isInAttachDir(String path) throws IOException {
		String base = new File(FileHelper.ATTACH_PATH).getCanonicalPath();
		String target = new File(path).getCanonicalPath();
		// Canonical paths resolve ".." and symbolic links. Adding the separator stops a sibling
		// such as "attach2" from matching a base of "attach", and the base directory itself also
		// fails the test.
		return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
	}
	
	/**
	 * Close errors are only logged, so cleanup in finally cannot replace the task's result.
	 */
	private static void closeQuietly(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Builds the same view intent as openFile, for use in the completion notification.
	 */
	private Intent getOpenIntent(String fileName){
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(android.content.Intent.ACTION_VIEW);
		String type = AndroidHelper.getMIMEType(fileName);
		intent.setDataAndType(Uri.fromFile(new File(FileHelper.getFilePath(fileName))), type);
		return intent;
	}
	
	/**
	 * Posted under taskId as an ongoing notification with a custom layout, so later notify or
	 * cancel calls with the same id replace or remove it.
	 */
	private Notification getNotification(int taskId, String fileName){
		Notification notification = new Notification(R.drawable.logo_small, "开始下载 "+fileName, System.currentTimeMillis());
		notification.icon = R.drawable.logo_small;
		notification.flags = Notification.FLAG_ONGOING_EVENT;
		notification.contentIntent = PendingIntent.getActivity(mContext,  0,
		    	 new Intent(), PendingIntent.FLAG_UPDATE_CURRENT);
		notification.contentView = new RemoteViews(getPackageName(), R.layout.service_download_notification);
		mNotificationManager.notify(taskId, notification);
		return notification;
	}
	
	@SuppressWarnings("deprecation")
	private void updNotification(DownloadInfo task){
		// Below 100% only the progress bar and text in the layout change; at 100% the notification
		// is replaced with one that clears itself when tapped and opens the file.
		if(task.getProgress()<100){
			task.notification.contentView.setProgressBar(R.id.ProgressBar01, 100, task.getProgress(), false);
			task.notification.contentView.setTextViewText(R.id.file_name, task.fileName);
			task.notification.contentView.setTextViewText(R.id.download_progress, task.getProgress()+"%");
		} else {
			Notification.Builder builder = new Notification.Builder(mContext);
			builder.setSmallIcon(R.drawable.logo_small);//设置状态栏内的小图标
			builder.setDefaults(Notification.DEFAULT_ALL); 
			builder.setWhen(System.currentTimeMillis());
			builder.setContentTitle("下载完成");
			builder.setContentText("点击打开文件 "+task.fileName);
			
			builder.setContentIntent(PendingIntent.getActivity(mContext, 0, getOpenIntent(task.fileName), 0));
			task.notification = builder.getNotification();
			task.notification.flags |= Notification.FLAG_AUTO_CANCEL;//点击后自动清除
		}
		mNotificationManager.notify(task.taksId, task.notification);
	}
	
	private void clearNotification(int taksId){
		mNotificationManager.cancel(taksId);
	}
}
