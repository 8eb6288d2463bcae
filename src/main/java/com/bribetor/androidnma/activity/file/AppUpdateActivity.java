/*
 * Shows an update dialog with the new version's notes. On confirm, it downloads the package from
 * the intent's URL into a folder on external storage, using a background thread, and then hands
 * the file to the system installer. The worker posts start and per-chunk progress through a
 * Handler, so the views change on the main thread. That Handler reads the downloadSize and
 * fileSize fields the worker writes. Every outcome ends in returnPreActivity, which tells the
 * caller cancel, success or failure as result codes 1000, 1001 or 1002.
 */
package com.bribetor.androidnma.activity.file;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.text.Html;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bribetor.androidnma.activity.BaseActivity;
import com.bribetor.androidnma.activity.NmaFileProvider;
import com.bribetor.androidnma.activity.R;
import com.bribetor.util.AndroidHelper;
import com.bribetor.util.ConfigurationHelper;
import com.bribetor.util.StringHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.SocketException;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;

public class AppUpdateActivity extends BaseActivity{
	private String updMsg;
	private String updVer;
	private String updUrl;
	private String updSize;
	private Button submitbButton;
	private Button cancleButton;
	private TextView contentTextView;
	private TextView percentTextView;
	private ImageView loadImageView;
	private String path;
	/**
	 * Worker that runs getDataSource; the cancel button interrupts it, and the copy loop checks
	 * that flag between reads.
	 */
	private Thread dthread;
	private String fileSavePath = "";//文件存储路径
	private String fileWhole = "";//文件名称（包括扩展名）
	/**
	 * Taken from the Content-Length header; zero or the -1 returned when it is unknown stops the
	 * download before any file is written.
	 */
	private int fileSize;    //文件总字节数
	private int downloadSize;//已下载的文件字节数
	private File apkFile;
	/**
	 * 100 tags the install-permission request; one less (99) tags the unknown-sources settings
	 * screen opened when that request is refused.
	 */
	private final int INSTALL_APK_REQUESTCODE = 100;//权限请求码
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		bundle = getIntent().getExtras();
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.file_app_update);
		activity = this;
		updMsg = getIntent().getStringExtra("updMsg");
		updVer = getIntent().getStringExtra("updVer");
		updUrl = getIntent().getStringExtra("updUrl")	;
		updSize = getIntent().getStringExtra("updSize")	;
		initLayout();
	}
	
	private void initLayout() {
		// Title gets the version and, only when updSize is not blank, the size in parentheses,
		// e.g. version 2.1 with size 5MB gives ...[2.1] (5MB).
		initCommonTopBar("发现新版本["+updVer+"]" + (StringHelper.isBlank(updSize)?"":" ("+updSize+")"));
		Display display = getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// Window is sized to 70% of screen height and 90% of width and centered, so the activity
		// shows as a dialog.
		lp.height = (int)(display.getHeight() * 0.7);
		lp.width = (int)(display.getWidth() * 0.9);
		getWindow().setAttributes(lp);
		getWindow().setGravity(Gravity.CENTER);
		((Button)findViewById(R.id.common_top_panel_left_btn)).setVisibility(View.GONE);
		((Button)findViewById(R.id.common_top_panel_right_btn)).setVisibility(View.GONE);
		submitbButton = (Button) findViewById(R.id.file_app_update_ok_btn);// 确定
		cancleButton = (Button) findViewById(R.id.file_app_update_cannel_btn);//取消
		contentTextView = (TextView) findViewById(R.id.file_app_update_content_tv);
		loadImageView = (ImageView) findViewById(R.id.common_loading_dialog_iv);
		percentTextView = (TextView) findViewById(R.id.common_loading_dialog_tv);
		contentTextView.setText(Html.fromHtml(updMsg));
		submitbButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				//判断是否插入SD卡
				if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					returnPreActivity("升级文件下载失败！请检查您的SD卡是否正常。", "");
				} else if (bundle != null) {
					// Disabling the button keeps a second tap from starting a second download
					// thread.
					submitbButton.setEnabled(false);
					// 获取文件信息
					fileWhole = updUrl.substring(updUrl.lastIndexOf(File.separator) + 1, updUrl.length());
					fileSavePath = ConfigurationHelper.getPropertyByStr("client.filePath");
					getFile(updUrl);
				}
			}
		});
		cancleButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try{
					if (dthread != null && dthread.isAlive()) {
						dthread.interrupt();
					}
					returnPreActivity("", "");
				} catch(Exception e){
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * Left empty so the back key does nothing; the cancel button is the way out of the dialog.
	 */
	public void onBackPressed() {
    }

	/**
	 * 获得文件
	 */
	private void getFile(final String url) {
		try {
			// An empty URL fails at once with code 1002 and no thread is started.
			if (url.equals("")) {
				returnPreActivity("下载地址不正确，文件下载失败！", "");
			} else {
				Runnable runnable = new Runnable() {
					@Override
					public void run() {
						getDataSource(url);
					}
				};
				// Network I/O cannot run on the main thread, so the download gets its own thread
				// and reports back through handler.
				dthread = new Thread(runnable);
				dthread.start();// 线程启动 
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 下载文件
	 */
	private void getDataSource(String url) {		
		InputStream is = null;
		FileOutputStream fos = null;
		boolean done = false;
		try {
			if (URLUtil.isNetworkUrl(url)) {
				// 获得存储卡的路径
				path = Environment.getExternalStorageDirectory().getAbsolutePath()
						+ fileSavePath
						+ File.separator;
				// 如果目标文件所在的目录不存在，则创建目录
				File file = new File(path);
				// 网络连接
				URL dl = new URL(url);
				URLConnection conn = dl.openConnection();   
				// Connect and each read wait at most 10 seconds before throwing.
				conn.setReadTimeout(10000);
				conn.setConnectTimeout(10000);
				conn.connect();
				is = conn.getInputStream();
				String s = "";
				if (is == null) {
					s = "服务器连接失败，请重试！";
				} else {
					s += "";
				}
				fileSize = conn.getContentLength();
				// Without a positive size no progress percentage can be worked out, so this fails
				// before the directory or file is touched.
				if (fileSize <= 0) {
					s = "无法获知文件大小，请重试！";
				}
				if (!s.equals("")) {
					returnPreActivity(s, "");
					return;
				}
				if (!file.exists()) {
					if (!file.mkdirs()) {
						returnPreActivity("文件目录创建失败！", "");
						return;
					}
				}
				// A file with the same name in that folder is overwritten.
				fos = new FileOutputStream(path + fileWhole);
				// 把数据存入路径+文件名
				int len = 0;
				downloadSize = 0;
				sendMsg(0, "");
				byte buf[] = new byte[1024];
				// Copies in 1 KB chunks; a 5,000-byte package takes five reads (4 × 1024 + 904)
				// and posts five progress messages.
				while ((len = is.read(buf)) != -1) {
					// Returning here leaves done false, so the finally block deletes the partial
					// file; a read that is blocked is not cut short by the interrupt.
					if (dthread.isInterrupted()) {
						return; 
					}
					// 写到本地文件
					// 累加写入的长度
					fos.write(buf, 0, len);
					downloadSize += len;
					sendMsg(1, "");
				}
				fos.flush();
				fos.close();
				is.close();
				// done is set only after the whole copy, so the file survives the finally block
				// only on success.
				done = true;
				apkFile = new File(path + fileWhole);
				openAPKFile(apkFile);
			} else {
				returnPreActivity("下载地址不正确，文件下载失败！", "");
			}
		} catch (UnknownHostException e) {
			e.printStackTrace();
			returnPreActivity("远程地址无法解析，请检查网络后重试！", "");
		} catch (SocketException e) {
			e.printStackTrace();
			returnPreActivity("网络连接超时，请检查网络后重试！", "");
		} catch (Exception e) {
			e.printStackTrace();
			returnPreActivity(e.getMessage(), "");
		} finally {
			try { if (fos != null) fos.close(); } catch (Exception ex) { ex.printStackTrace(); }
			try { if (is != null) is.close(); } catch (Exception ex) { ex.printStackTrace(); }
			// A non-null fos means the target file was created, so a failed or interrupted copy
			// removes it.
			if (fos != null && !done) {
				new File(path + fileWhole).delete();
			}
		}
	}
	
	/*通过隐式意图调用系统安装程序安装APK*/    
    public void openAPKFile(File file) {
    	try{
    		Intent intent = new Intent();
            intent.setAction(Intent.ACTION_INSTALL_PACKAGE);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // From Android N a file URI cannot be handed to another app, so a content URI from the
            // FileProvider with a read grant is used; the authority string must match the provider
            // declared in the manifest.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            	intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);   
    	        intent.setDataAndType(NmaFileProvider.getUriForFile(activity, "com.bribetor.androidnma.activity.NmaFileProvider", file), "application/vnd.android.package-archive");
    	        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
    	        	// From Android O the user must allow this app as an install source; if not yet
    	        	// allowed a permission request is made, and its answer arrives in
    	        	// onRequestPermissionsResult.
    	        	boolean b = getPackageManager().canRequestPackageInstalls();  
    	        	if (!b) {  
    	        		ActivityCompat.requestPermissions(activity, new String[] {Manifest.permission.REQUEST_INSTALL_PACKAGES}, INSTALL_APK_REQUESTCODE);
    	            }
    	        }
           } else {
        	    String type = AndroidHelper.getMIMEType(file.getName());
                intent.setDataAndType(Uri.fromFile(file), type); 
           }
           // The installer is started and the activity finishes with code 1001 and the file's
           // absolute path in order, whether or not a permission request was just made.
           startActivity(intent);
           returnPreActivity("", file.getAbsolutePath());	
    	} catch (Throwable e) {
    		e.printStackTrace();
    	}
    }
    
    public void onRequestPermissionsResult (int requestCode, String[] permissions, int[] grantResults) {  
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);    
        if (requestCode == INSTALL_APK_REQUESTCODE) {    
            // 0 is PackageManager.PERMISSION_GRANTED; on grant the install is retried with the
            // saved apkFile, otherwise the unknown-sources settings screen opens under request
            // code 99.
            if (grantResults.length > 0 && grantResults[0] == 0) {  
            	openAPKFile(apkFile);
            } else {    
                Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);    
                startActivityForResult(intent, INSTALL_APK_REQUESTCODE-1);    
            }    
        }    
    }  
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {  
        super.onActivityResult(requestCode, resultCode, data);    
        // Back from settings, RESULT_OK retries the install while a cancel asks for the permission
        // again, so request and settings screen can alternate until the user allows it.
        if (requestCode == INSTALL_APK_REQUESTCODE-1) {    
            if (resultCode == RESULT_OK) {
                openAPKFile(apkFile);    
            } else if (resultCode == RESULT_CANCELED) {    
                ActivityCompat.requestPermissions(activity, new String[] {Manifest.permission.REQUEST_INSTALL_PACKAGES}, INSTALL_APK_REQUESTCODE);
            }    
        }    
    } 

	/**
	 * Result code follows from which argument is empty: both empty give 1000 (cancel), empty
	 * message with an order give 1001 (success, order holding the file path), and any non-empty
	 * message gives 1002 (failure); the activity finishes in every case.
	 */
	private void returnPreActivity(String message, String order) {
		Intent intent = new Intent();
		Bundle mBundle = new Bundle();
		mBundle.putString("message", message);
		mBundle.putString("order", order);
		intent.putExtras(mBundle);
		if ("".equals(message) && "".equals(order)) {// 取消请求
			setResult(1000, intent);
		} else if ("".equals(message) && !"".equals(order)){// 文件下载成功
			setResult(1001, intent);
		} else if (!"".equals(message)) {// 文件下载失败
			setResult(1002, intent);
		}
		finish();
	}
	
	/**
	 * what 0 marks the start of the download and 1 a progress step; the text placed in obj is not
	 * read by the handler.
	 */
	private void sendMsg(int flag, String message) {
		Message msg = new Message();
		msg.what = flag;
		msg.obj = message;
		handler.sendMessage(msg);
	}

	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there
	 * and may change views that the worker thread cannot.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case -1:// 更新失败，直接返回
				returnPreActivity("客户端更新失败", "");
				break;
			case 0:// status 0: 开始下载
				findViewById(R.id.file_app_update_loading_ll).setVisibility(View.VISIBLE);
				findViewById(R.id.file_app_update_content_ll).setVisibility(View.GONE);
				Animation loadAnimation = AnimationUtils.loadAnimation(AppUpdateActivity.this, R.anim.loading);
				loadImageView.startAnimation(loadAnimation);
				percentTextView.setText("正在下载升级包,请稍候...");
				break;
			case 1:// status 1: 下载进度
				// The percentage comes from downloadSize over fileSize with 0 as the third
				// argument; once they match, e.g. 5000 of 5000, the completion text replaces it.
				String percent = "正在下载升级包,请稍候..." + StringHelper.getPercent(downloadSize, fileSize, 0);
				if (downloadSize == fileSize) {
					percent = "升级包下载完成" ;
				}
				percentTextView.setText(percent);
				break;
			}
		}
	};
}
