/*
 * Lets the user walk the device's storage folders in a list and pick one file, then returns its
 * canonical path to the calling activity under FILE_PAHT. onCreate picks a start folder, trying
 * /mnt, then /storage, then /. Every navigation step sets currentParent and currentFiles together
 * and then calls inflateListView, which sorts and draws currentFiles and shows the parent-folder
 * row except at the top folders. getFF picks the filter for the folder being listed, so top levels
 * show only entries whose names contain "sdcard". Tapping a file checks its name, its size and the
 * device memory from getTotalMemory before selectFile sets the result and finishes.
 */
package com.bribetor.androidnma.activity.file;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.bribetor.androidnma.activity.BaseActivity;
import com.bribetor.androidnma.activity.R;
import com.bribetor.components.AlertDialog;
import com.bribetor.util.AndroidHelper;
import com.bribetor.util.Cache;
import com.bribetor.util.Constants;
import com.bribetor.util.FileHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 上传附件选择文件
 */
public class FileBrowserActivity extends BaseActivity {
	/**
	 * The three candidate start folders, assigned again in onCreate and tried in this order.
	 */
	private File root = new File("/mnt/");
	private File root2 = new File("/storage/");
	private File root3 = new File("/");
	private File currentParent;
	// 保存获取到的文件
	private File[] currentFiles;
	
	/**
	 * Upload limit in bytes, held as a decimal string and parsed with Long.parseLong only when the
	 * device's total memory is under the threshold.
	 */
	private final String fileLimitSize=Cache.UPLOAD_FILE_LIMIT_SIZE;	//低内存手机的上传文件大小上限
	private TextView mPathTV;
	public final static String FILE_PAHT="file_path";
	public static final int newFileSize=10;
	private RelativeLayout parentLayout;
	/**
	 * Set only when neither /mnt nor /storage exists; getFF then applies the sdcard filter to "/"
	 * itself but not to top-level folders.
	 */
	private boolean bIf21 = false;	//是否以根目录“/”作为起始目录
	
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState){  
         super.onCreate(savedInstanceState);  
             requestWindowFeature(Window.FEATURE_NO_TITLE); 
             setContentView(R.layout.file_browser);  
             activity = this;
             initCommonTopBar("文件浏览");
             commonTopOptBtn.setVisibility(View.GONE);
             listView=(ListView) findViewById(android.R.id.list);
             mPathTV=(TextView) findViewById(R.id.file_brower_path_tv);
             parentLayout = (RelativeLayout) findViewById(R.id.file_brower_back_parent_rl);
             // The parent row climbs one folder and relists it with the filter getFF picks for the
             // new folder; exceptions are only printed.
             parentLayout.setOnClickListener(new OnClickListener(){

     			@Override
     			public void onClick(View arg0) {
     				try{
     					currentParent = currentParent.getParentFile();
     					currentFiles=currentParent.listFiles(getFF(currentParent.getPath()));
     					inflateListView(currentFiles);
     			                         			
     				} catch (Exception e) {
     					e.printStackTrace();
     				}
     			}
             	
             });
             commonTopBackBtn.setOnClickListener(new OnClickListener(){
     			@Override
     			public void onClick(View arg0) {
     				// inflateListView hides the parent row exactly at /mnt, /storage and /, so at
     				// those folders the top-bar back button closes the activity instead of
     				// climbing higher.
     				if(parentLayout.getVisibility() == View.GONE){
     					finish();
     				} else {
     					currentParent = currentParent.getParentFile();
     					currentFiles=currentParent.listFiles(getFF(currentParent.getPath()));
     					inflateListView(currentFiles);
     				}
     			}
             	
             });
             
             //检测手机上SD卡的存在情况///
             root = new File("/mnt/");
     	     root2 = new File("/storage/");
     	     root3 = new File("/");
     	     // The start folder is the first that exists of /mnt, /storage and /; only the root
     	     // fallback sets bIf21, and if none exists the activity finishes after a toast.
     	     if(root.exists()){
     	    	 currentParent=root;  
     	    	 currentFiles=currentParent.listFiles(new SdcardFileFilter());
     	    	 inflateListView(currentFiles);
     	     } else if(root2.exists()) {
     	    	 currentParent=root2;  
     	    	 currentFiles=currentParent.listFiles(new SdcardFileFilter());
     	    	 inflateListView(currentFiles);
     	     } else {
     	    	 if(root3.exists()){
     	    		 bIf21 = true;
     		    	 currentParent=root3;  
     		    	 currentFiles=currentParent.listFiles(new SdcardFileFilter());
     		    	 inflateListView(currentFiles);
     		     } else {
     		    	 showToast(activity, "您的手机尚未装载SD卡！", Constants.TOAST_TYPE.ALERT, 1);
     		    	 finish();
     		     }        		    	 
     	     }
     	     
     	    
             //为listView绑定监听器，相应用户的点击事件（ListView条目的点击事件）
             listView.setOnItemClickListener(new OnItemClickListener() {
                 //重写OnItemClickListener中的方法  
                 @Override  
                 public void onItemClick(AdapterView<?> parent, View view, final int position,  
                         long id) {  
                     //如果用户点击的是文件
                     if(currentFiles[position].isFile()){  
                     	//此时点击文件后的处理
                     	//询问用户是否真的要上传文件
                     	final Activity activity= FileBrowserActivity.this;
         				// The upload checks run only when the left "确定" button is pressed; the
         				// right button just dismisses the dialog.
         				final AlertDialog dialog=new AlertDialog(activity);  
                 		dialog.setTitle("提示").setIcon(R.drawable.common_tips).setMsg("您确定要上传该文件吗？").setLeftBtnText("确定").setRightBtnText("取消")
                		.setLeftBtnListener(new OnClickListener() {
        					@Override
        					public void onClick(View v) {
        						// The value stays -1 when the stream cannot be opened, so an
        						// unreadable file gets the same rejection as an empty one below.
        						int fileSize = -1;
        						try{
        							FileInputStream input = new FileInputStream(currentFiles[position]);
        							// available() is used here only as a non-zero test; the size
        							// limits below use File.length().
        							fileSize = input.available();
        							input.close();
        						}catch(Exception e){
        							showToast(activity, "上传文件失败!", Constants.TOAST_TYPE.ALERT, 1);
        						}
        						// Names without any "." are rejected first, whatever their size.
        						if(currentFiles[position].getName().indexOf(".")<0){
        							showToast(activity, "文件类型异常，不能被上传!", Constants.TOAST_TYPE.ALERT, 1);
        						} else if(fileSize == 0||fileSize == -1){
        							showToast(activity, "该文件大小为0或已被损坏，不能被上传!", Constants.TOAST_TYPE.ALERT, 1);
        						} else {
        							//1 判断用户当前上传的文件是否过大
            						if(getTotalMemory() < 0x2BC00000){
            							// This branch is for devices under the 700 MB threshold,
            							// which includes a result of 0 when /proc/meminfo cannot
            							// be read. The configured limit applies here: with a limit
            							// string of "5242880", a 6 MB file is refused.
            							if(currentFiles[position].length() > Long.parseLong(fileLimitSize)){
            								showToast(activity, "为保证附件上传速度,请您每次上传的附件在"+FileHelper.getShowFileSize(Long.valueOf(fileLimitSize))+"以内!", Constants.TOAST_TYPE.ALERT, 1);
            							} else {
            								selectFile(currentFiles[position]);//该文件符合上传要求，直接上传
            							}
            						} else if(getTotalMemory()>=0x2BC00000){ //高内存手机大于700m
            							// Devices at or above the threshold allow files up to
            							// 0xA00000 = 10,485,760 bytes; a file of exactly that size
            							// passes because the test is strictly greater.
            							if(currentFiles[position].length() > 0xA00000){//大于10m
    	               						showToast(activity, "为保证附件上传速度,请您每次上传的附件在10MB以内!", Constants.TOAST_TYPE.ALERT, 1);
    	               					} else {
            								selectFile(currentFiles[position]);//该文件符合上传要求，直接上传
            							}	
            						}
        						}
        						
        						}
        					})
        					.setRightBtnListener(new OnClickListener() {
        						
        						@Override
        						public void onClick(View v) {
        							// 取消文件上传
        							dialog.dismiss();
        						}
        					});
         				
                     }else{
                     // A folder is entered only if its visible listing is non-empty; both a null
                     // from listFiles and an empty folder leave the view unchanged and show a
                     // toast.
                     File[] temp= currentFiles[position].listFiles(new VisibleFileFilter());  
                     if(temp==null||temp.length==0){  
                          //并以Toast显示信息  
                          showToast(activity,  
                               "当前路径不可访问或该路径下没有文件", Constants.TOAST_TYPE.ALERT, 1);  
                     }else{  
                    	 // currentParent and currentFiles change together, so the next tap's
                    	 // position indexes the list that was just drawn.
                    	 currentParent=currentFiles[position];  
                    	 currentFiles=temp;  
                    	 inflateListView(currentFiles);  
                     }  
                 } 
                     
                 }  
             }); 
     }
    //根据当前目录选择文件过滤器
    private  FileFilter getFF(final String path){
    	//如果当前目录是跟目录
    	if(currentParent.getPath().lastIndexOf("/")==0){
    		// A path whose only "/" is the first character is "/" or a top-level folder such as
    		// "/mnt". "/mnt/sdcard" has its last "/" at 4 and falls to VisibleFileFilter.
    		if(bIf21){
    			// With bIf21 set, only "/" is narrowed to sdcard names and folders such as "/mnt"
    			// show all visible entries; without bIf21 every top-level folder uses the sdcard
    			// filter.
    			if(currentParent.getPath().equals("/")){
    				return new SdcardFileFilter();
    			} else {
    				return new VisibleFileFilter();
    			}
    		} else {
    			return new SdcardFileFilter();
    		}
    	}
    	else
    	 return new VisibleFileFilter();
    }
    //用于过滤隐藏文件
    private class VisibleFileFilter implements FileFilter {  
        @Override  
        public boolean accept(File file) {  
             // On Android, File.isHidden is true for names that start with ".".
             return !file.isHidden();
        }  
    }  
    //只保留名称包含sdcard的非隐藏文件
    private class SdcardFileFilter implements FileFilter {  
         @Override  
         public boolean accept(File file) {  
              // The match is a case-sensitive substring test, so "sdcard0" passes and "extSdCard"
              // does not.
              return !file.isHidden()&&file.getName().contains("sdcard");  
         }  
    }
    //任意界面处理返回键的方法
    @Override  
    public void onBackPressed() { 
    	// Behaves like the top-bar back button, but exceptions are printed instead of propagating.
    	try{
    		if(parentLayout.getVisibility() == View.GONE){
    				finish();
    		} else {
				currentParent = currentParent.getParentFile();
				currentFiles=currentParent.listFiles(getFF(currentParent.getPath()));
				inflateListView(currentFiles);
    		}
    	} catch (Exception e) {
			e.printStackTrace();
		}
    }  
    
    private void inflateListView(final File[] files) {
    	try{
	    	// Canonical paths are compared, so a folder reached through a symbolic link is judged
	    	// by where it resolves.
	    	if(currentParent.getCanonicalPath().equals("/mnt")||currentParent.getCanonicalPath().equals("/storage")){
	    		parentLayout.setVisibility(View.GONE);
	    	} else if(currentParent.getCanonicalPath().equals("/")) {
	    		parentLayout.setVisibility(View.GONE);
	    	} else {
	    		parentLayout.setVisibility(View.VISIBLE);
	    	}
    	} catch (IOException e) {
			e.printStackTrace();
		}
    		
             // 将所有文件封装成Map对象  
             //用于将Map中的数据映射到映射到列表项的组件中
             
             //对files排序

		if(files != null) Arrays.sort(files, new Comparator<File>() {  
			// Both names are upper-cased and then compared by UTF-16 code unit, so "A.doc" comes
			// before "b.txt". The array is sorted in place, and since callers pass currentFiles
			// itself, tap positions match the drawn order.
			public int compare(File o1, File o2) {
				//按文件名的ascii值排序，数字在前，然后字母，然后汉字
				return o1.getName().toUpperCase().compareTo(o2.getName().toUpperCase());
			}
			
		});  

             // Builds one map per file with the keys "icon" and "fileName"; SimpleAdapter binds
             // these to iv_icon and tv_title.
             List<Map<String,Object>> fileList=new ArrayList<Map<String, Object>>();  
             for (int i = 0; files != null && i < files.length; i++) {  
                  Map<String, Object> listItem = new HashMap<String, Object>();
                  if(files[i].isDirectory()){  
                       listItem.put("icon",R.drawable.icon_folder);  
                  }else if(files[i].getName().lastIndexOf(".")!=-1){
                	  // The extension given to getTypePic includes the dot and is lower-cased, so
                	  // "Report.PDF" gives ".pdf".
                	  listItem.put("icon",AndroidHelper.getTypePic(files[i].getName().substring(files[i].getName().lastIndexOf("."), files[i].getName().length()).toLowerCase()));
                   }else{
                	   listItem.put("icon",R.drawable.common_file_type_unknow__icon);  
                   }  
                  listItem.put("fileName", files[i].getName());  
                  fileList.add(listItem);  
             }  
             // 创建一个Adapter对象  
             SimpleAdapter adapter=new SimpleAdapter(this, fileList,  
                       R.layout.common_list_item_tv_iv, new String[]{"icon","fileName"}  
                       , new int[]{R.id.iv_icon,R.id.tv_title});   
             listView.setAdapter(adapter);
		
		try {
			mPathTV.setText("当前路径为：" + currentParent.getCanonicalPath());
		} catch (IOException e) {
			e.printStackTrace();
		}
    }
    //[文件浏览]选择文件完成后，将所选文件的路径传送给调用Activity
    private void selectFile(final File file){
    	try {
    		// intent is a field inherited from BaseActivity.
    		intent=new Intent();
			intent.putExtra(FILE_PAHT, file.getCanonicalPath());
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The result is set and the activity finishes on this path whether or not the canonical
		// path was obtained.
		setResult(RESULT_OK, intent);
		finish();
    	
    }
    
    
  //获取系统总内存,返回的是byte
    public static int getTotalMemory() {
        // Only the first line of /proc/meminfo is read, in the form "MemTotal: <n> kB".
        String memInfoPath = "/proc/meminfo";// 系统内存信息文件
        String firstLine;
        String[] fields;
        long initial_memory = 0;

        try {
            FileReader fileReader = new FileReader(memInfoPath);
            BufferedReader reader = new BufferedReader(
                    fileReader, 8192);
            firstLine = reader.readLine();// 读取meminfo第一行，系统总内存大小
            // Splitting on whitespace runs turns "MemTotal:   3874816 kB" into ["MemTotal:",
            // "3874816", "kB"], so fields[1] is the kB count.
            fields = firstLine.split("\\s+");
            for (String num : fields) {
                Log.i(firstLine, num + "\t");

            }
            // For example, 3874816 × 1024 = 3,967,811,584 bytes, which is above Integer.MAX_VALUE,
            // so the method returns 2,147,483,647; an IOException leaves the value at 0.
            initial_memory = Integer.valueOf(fields[1]).intValue() * 1024L;// 获得系统总内存，单位是KB，乘以1024转换为Byte
            reader.close();

        } catch (IOException e) {
        }
        // 超出int范围时按最大值返回
        return (int) Math.min(initial_memory, Integer.MAX_VALUE);
    }
}
