/*
 * Serves as the common base for the app's screens. On create and on resume it reloads the
 * signed-in session from the NMA_SETTING preferences into the static Cache fields whenever
 * Cache.SID is blank. On resume and pause it reports page views to two analytics libraries for
 * every subclass outside a fixed exclusion list. Its helpers share that Cache state: contact
 * helpers copy ContactDbHelper rows into Cache.conUnitSel and Cache.conPersonSel, unread helpers
 * adjust counters and broadcast a refresh, and exit helpers close every tracked screen through
 * CompleteQuit. Attachment rows built here hand files to FileDownloadActivity.
 */
package com.bribetor.androidnma.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.bribetor.androidnma.activity.contact.ConDeptActivity;
import com.bribetor.androidnma.activity.contact.ConDeptSelActivity;
import com.bribetor.androidnma.activity.contact.ConNameActivity;
import com.bribetor.androidnma.activity.contact.ConNameSelActivity;
import com.bribetor.androidnma.activity.contact.ConPersonViewActivity;
import com.bribetor.androidnma.activity.contact.ConViewSelectedActivity;
import com.bribetor.androidnma.activity.file.AppUpdateActivity;
import com.bribetor.androidnma.activity.file.FileBrowserActivity;
import com.bribetor.androidnma.activity.file.FileDownloadActivity;
import com.bribetor.androidnma.activity.file.FileUploadActivity;
import com.bribetor.androidnma.activity.mine.SettingAboutActivity;
import com.bribetor.androidnma.activity.sys.CustomServiceOnlineActivity;
import com.bribetor.androidnma.activity.sys.FindPasswordActivity;
import com.bribetor.androidnma.client.FileClient;
import com.bribetor.androidnma.db.ContactDbHelper;
import com.bribetor.androidnma.domain.Contact;
import com.bribetor.androidnma.domain.FileInfo;
import com.bribetor.androidnma.service.ContactService;
import com.bribetor.androidnma.service.NmaService;
import com.bribetor.components.crouton.Configuration;
import com.bribetor.components.crouton.Crouton;
import com.bribetor.components.crouton.Style;
import com.bribetor.ioop.bcs.agreement.pojo.ResponseObject;
import com.bribetor.util.AndroidHelper;
import com.bribetor.util.Cache;
import com.bribetor.util.CompleteQuit;
import com.bribetor.util.ConfigurationHelper;
import com.bribetor.util.Constants;
import com.bribetor.util.NetworkHelper;
import com.bribetor.util.SharedPreferenceHelper;
import com.bribetor.util.StringHelper;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.tencent.stat.StatService;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.util.EncodingUtils;
import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

/**
 * This class never assigns the protected activity field, so a subclass must set it before calling
 * setBtnRight, initGrid, quit() or clearUserCache, which all read it.
 */
public class BaseActivity extends Activity {
    private AlertDialog.Builder builder;
    /**
     * setNetConnection creates a new builder and dialog on every call, and its icon listeners
     * dismiss whatever dialog this field holds at the moment they fire.
     */
    private AlertDialog dialog;
    protected TextView mainTopTitleTV;
    protected TextView commonTopTitleTV;
    protected Button mainTopBackBtn;
    protected Button commonTopBackBtn;
    protected Button mainTopOptBtn;
    protected Button commonTopOptBtn;

    protected TextView commonTopLeftTV;

    /**
     * Holds the last server reply. DeleteAttachTask assigns it on a background thread, and
     * AsyncTask makes that write visible by the time onPostExecute runs on the UI thread.
     */
    protected ResponseObject resInfo = null;
    protected String msg;
    protected Intent intent;
    protected Activity activity;
    protected Bundle bundle;
    protected ListView listView;
    protected PullToRefreshListView mPullToRefreshListView;
    protected Dialog progressDialog;
    protected PopupWindow mPopupWindow;
    protected Vibrator vibrator;
    /**
     * Paging state for list screens, kept as strings and also reachable through the public
     * accessors near the end of the class; it starts at "1" with an empty next page.
     */
    protected String pageNum = "1";
    protected String pageNextNum = "";
    /**
     * Created while the activity object is constructed, so it posts to the looper of that thread,
     * which for an activity is the main thread.
     */
    protected Handler handler = new Handler();
    /**
     * Reusable layout parameters named width-then-height, with F for fill-parent and W for
     * wrap-content; LP_FW_1_H is full width and exactly one pixel high.
     */
    protected LayoutParams LP_FF = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
    protected LayoutParams LP_FW = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
    protected LayoutParams LP_WW = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    protected LayoutParams LP_WF = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT);
    protected LayoutParams LP_FW_1_H = new LayoutParams(LayoutParams.FILL_PARENT, 1);

    /**
     * Icon cell size in pixels. It stays 60 by 60 until initGrid picks a size from the screen
     * width.
     */
    protected int width = 60;
    protected int height = 60;

    protected LinearLayout mListViewNoDataLL;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: the no-title window feature requested below is only accepted before any
        // content view exists, so a subclass must call super.onCreate before its own
        // setContentView.
        super.onCreate(savedInstanceState);
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

        // Every screen that extends this class is registered here with CompleteQuit, which is how
        // quit, exit and clearUserCache can later close all of them together.
        CompleteQuit.getInstance().pushActivity(this);

        //设置无标题
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        //如果cache为null，重新对cache赋值
        if (StringHelper.isBlank(Cache.SID)) {
            // A blank Cache.SID means the static session fields are empty, for example after
            // Android recreated the process. assignCacheData refills them from the stored
            // preferences, or shows a not-logged-in toast when nothing is stored.
            assignCacheData();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        //如果cache为null，重新对cache赋值
        if (StringHelper.isBlank(Cache.SID)) {
            // Checked again on resume because a screen can return to the foreground after the
            // static Cache was emptied while it sat in the background.
            assignCacheData();
        }

        //如下类型以外的Activity，在onResume中调用统计api onPageStart与onResume
        if (!(this instanceof LoginActivity) && !(this instanceof MainActivity) && !(this instanceof FileDownloadActivity)
                && !(this instanceof FileBrowserActivity) && !(this instanceof FileUploadActivity)
                && !(this instanceof AppUpdateActivity) && !(this instanceof OfficeActivity)
                && !(this instanceof AppActivity) && !(this instanceof DragGridViewActivity)
                && !(this instanceof ContactActivity) && !(this instanceof ConDeptActivity)
                && !(this instanceof ConNameActivity) && !(this instanceof ConDeptSelActivity)
                && !(this instanceof ConNameSelActivity) && !(this instanceof ConPersonViewActivity)
                && !(this instanceof ConViewSelectedActivity) && !(this instanceof MineActivity)
                && !(this instanceof SettingAboutActivity) && !(this instanceof NmaErrorActivity)) {
            // The default Object.toString yields the full class name, an @ and a hash, and
            // getCurActivityName reduces that to the simple class name used as the page label. The
            // excluded types are the same nineteen listed in onPause, which keeps every
            // onPageStart paired with an onPageEnd.
            String activityName = getCurActivityName(toString());
            MobclickAgent.onPageStart(activityName); //统计页面
            MobclickAgent.onResume(this);          //统计时长
            StatService.onResume(this);   //腾讯统计
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        //如下类型以外的Activity，在onPause中调用统计api onPageEnd与onPause
        if (!(this instanceof LoginActivity) && !(this instanceof MainActivity) && !(this instanceof FileDownloadActivity)
                && !(this instanceof FileBrowserActivity) && !(this instanceof FileUploadActivity)
                && !(this instanceof AppUpdateActivity) && !(this instanceof OfficeActivity)
                && !(this instanceof AppActivity) && !(this instanceof DragGridViewActivity)
                && !(this instanceof ContactActivity) && !(this instanceof ConDeptActivity)
                && !(this instanceof ConNameActivity) && !(this instanceof ConDeptSelActivity)
                && !(this instanceof ConNameSelActivity) && !(this instanceof ConPersonViewActivity)
                && !(this instanceof ConViewSelectedActivity) && !(this instanceof MineActivity)
                && !(this instanceof SettingAboutActivity) && !(this instanceof NmaErrorActivity)) {
            // Derives the page name the same way onResume does, so the reported page end matches
            // the page start recorded there.
            String activityName = getCurActivityName(toString());
            MobclickAgent.onPageEnd(activityName);
            MobclickAgent.onPause(this);

            //腾讯统计
            StatService.onPause(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels every crouton still queued or on screen, so none is drawn after this screen is
        // destroyed.
        Crouton.cancelAllCroutons();
    }

    /**
     * Looks up top_title in the current content view, so it has to run after setContentView, and
     * the layout must contain that id.
     */
    protected void initMainTopBar(String title) {
        mainTopTitleTV = (TextView) findViewById(R.id.top_title);
        mainTopTitleTV.setText(title);
    }

    /**
     * 初始化顶部
     *
     * @param title 顶部标题
     */
    protected void initCommonTopBar(String title) {
        // The title view is optional and is skipped when absent, but the left button must exist
        // because it always gets a listener that simply finishes this screen. The right button and
        // left text are only looked up here, and callers such as setBtnRight fill them in later.
        commonTopTitleTV = (TextView) findViewById(R.id.common_top_panel_middle_tv);
        if (commonTopTitleTV != null) {
            commonTopTitleTV.setText(title);
        }
        commonTopBackBtn = (Button) findViewById(R.id.common_top_panel_left_btn);
        commonTopBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        commonTopOptBtn = (Button) findViewById(R.id.common_top_panel_right_btn);
        commonTopLeftTV = (TextView) findViewById(R.id.common_top_panel_left_tv);
    }

    /**
     * Shows the popup 5 pixels below the anchor on a light gray background, then makes it
     * focusable and dismissible by an outside touch; update applies those settings to the window
     * that is already showing. It finally switches the right top button to its selected image, so
     * initCommonTopBar must already have filled commonTopOptBtn.
     */
    public void setPopWindow(PopupWindow mPopupWindow, Button iv_Add) {
        ColorDrawable dw = new ColorDrawable(Color.parseColor("#E9E9E9"));
        mPopupWindow.setBackgroundDrawable(dw);

        mPopupWindow.showAsDropDown(iv_Add, 0, 5);

        mPopupWindow.setAnimationStyle(R.style.popwin_anim_style);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.update();
        setBtnRight(R.drawable.skin_conversation_title_right_btn_selected);
    }

    /**
     * Scales the drawable to 30 dp high, keeps its aspect ratio, and places it on the left of the
     * right top button. The +0.5 rounds to the nearest pixel instead of truncating. Example: at
     * density 2.0, dimen is (int)(60 + 0.5) = 60; a 40 by 20 drawable gets w = 40 * 60 / 20 = 120,
     * so its bounds become 120 by 60.
     */
    public void setBtnRight(int res) {
        Drawable searchLeft = activity.getResources().getDrawable(res);
        float density = activity.getResources().getDisplayMetrics().density;
        int dimen = (int) (density * 30 + 0.5f);
        int w = searchLeft.getIntrinsicWidth();
        w = w * dimen / searchLeft.getIntrinsicHeight();
        searchLeft.setBounds(0, 0, w, dimen);
        commonTopOptBtn.setCompoundDrawables(searchLeft, null, null, null);
    }


    /**
     * Takes the text between the last dot and the @ sign, so "com.example.ui.MainActivity@4a3b2c"
     * gives "MainActivity". Blank input gives an empty name, and any other input must contain an @
     * after its last dot.
     */
    protected String getCurActivityName(String fullName) {
        String activityName = "";
        if (StringHelper.isNotBlank(fullName)) {
            activityName = fullName.substring(fullName.lastIndexOf(".") + 1, fullName.indexOf("@"));
        }
        return activityName;
    }

    /**
     * Parses a JSON array with Jackson into an untyped list in which JSON objects become maps.
     * Because generics are erased, the map values keep whatever type Jackson chose, such as
     * numbers, despite the String type parameter. A parse failure is logged, and the initial empty
     * list is returned.
     */
    protected List<Map<String, String>> jsonToList(String jsonStr) {
        List<Map<String, String>> mapList = new ArrayList<Map<String, String>>();
        try {
            ObjectMapper om = new ObjectMapper();
            mapList = om.readValue(jsonStr, List.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mapList;
    }

    /**
     * Serializes the list into a JSON array string. Any failure is swallowed, and null is
     * returned.
     */
    protected String listToJsonMap(List<Map> mapList) {
        String jsonStr = null;
        try {
            ObjectMapper om = new ObjectMapper();
            jsonStr = om.writeValueAsString(mapList);
        } catch (Exception e) {
        }
        return jsonStr;
    }

    /**
     * Writes every entry into the NMA_SETTING file as the string form of its key and value. This
     * is the file that getCacheParams and getInitParams read back. Existing keys are overwritten,
     * keys missing from map are kept, and commit writes synchronously. A null or empty map writes
     * nothing.
     */
    protected void savaCacheParams(Map map) {
        if (map != null && !map.isEmpty()) {
            SharedPreferences sharedPrefs = getSharedPreferences("NMA_SETTING", MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPrefs.edit();
            for (Object obj : map.entrySet()) {
                Map.Entry entry = (Map.Entry) obj;
                String key = entry.getKey().toString();
                String value = entry.getValue().toString();
                editor.putString(key, value);
            }
            editor.commit();
        }
    }

    /**
     * 初始化手机信息
     */
    protected void initMobileInfo() {
        // The telephony lookups sit inside the try because they can throw, for instance a
        // SecurityException without the phone-state permission. A throw there leaves the remaining
        // telephony fields unchanged. A null device id or subscriber id is stored as an empty
        // string.
        try {
            TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
            Cache.NMAVERSION = getVersion();
            Cache.HANDSYS = tm.getDeviceSoftwareVersion();
            Cache.IMEI = tm.getDeviceId() == null ? "" : tm.getDeviceId().toString();
            Cache.IMSI = tm.getSubscriberId() == null ? "" : tm.getSubscriberId().toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Set outside the try, so the model and resolution are filled even when telephony fails.
        // The resolution reads as width*height, for example "720*1280".
        Cache.HANDMODEL = android.os.Build.MODEL;
        Cache.RESOLUTION = AndroidHelper.getEqumentWidth(this) + "*" + AndroidHelper.getEqumentHeight(this);
    }

    /**
     * Returns the versionName that the package manager records for the fixed package name below.
     * If no such package is found, the default "1.0.0" is kept.
     */
    protected String getVersion() {
        String version = "1.0.0";
        try {
            PackageManager pm = getPackageManager();
            PackageInfo pinfo = pm.getPackageInfo("com.bribetor.androidnma.activitymzs", 0);
            version = pinfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * Builds a suffix from the platform.code configuration property, so a property value of X
     * gives "_X". If reading the property throws, the default suffix is returned.
     */
    public static String getVerCode() {
        String verCode = "_JT";
        try {
            verCode = "_" + ConfigurationHelper.getPropertyByStr("platform.code");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return verCode;
    }

    /**
     * 跳转到设置网络界面
     */
    protected void setNetConnection() {

        // Builds a chooser dialog from the sys_switch_network layout. Each icon shows its pressed
        // image on ACTION_DOWN and restores the normal image on ACTION_UP.
        View v = LayoutInflater.from(this).inflate(R.layout.sys_switch_network, null);

        ImageView sys_switch_network_wifi_iv = (ImageView) v.findViewById(R.id.sys_switch_network_wifi_iv);
        ImageView sys_switch_network_cell_iv = (ImageView) v.findViewById(R.id.sys_switch_network_cell_iv);
        ImageView sys_switch_network_setting_iv = (ImageView) v.findViewById(R.id.sys_switch_network_setting_iv);
        ImageView sys_switch_network_cancel_iv = (ImageView) v.findViewById(R.id.sys_switch_network_cancel_iv);

        // The Wi-Fi action fires on press, not on release: it shows a crouton inside the dialog's
        // sys_switch_network_ll area, asks NetworkHelper to enable Wi-Fi, and dismisses the
        // dialog. Returning false passes the event on to the view's normal handling.
        sys_switch_network_wifi_iv.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    //更改背景图片
                    v.setBackgroundResource(R.drawable.sys_network_wifi1);
                    Crouton.showText(BaseActivity.this, "正在打开Wifi网络，请稍侯...", Style.INFO, R.id.sys_switch_network_ll);
                    NetworkHelper.toggleWifi(BaseActivity.this, true);
                    // dialog is the field assigned at the end of this method, and touches can only
                    // arrive after the dialog is shown, so the field is set by then.
                    dialog.dismiss();
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    v.setBackgroundResource(R.drawable.sys_network_wifi);
                }
                return false;
            }
        });

        sys_switch_network_cell_iv.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    //更改背景图片
                    v.setBackgroundResource(R.drawable.sys_network_cell1);
                    Crouton.showText(BaseActivity.this, "正在打开3G网络，请稍侯...", Style.INFO, R.id.sys_switch_network_ll);
                    // Follows the same press-time pattern as the Wi-Fi icon, but turns on mobile
                    // data through NetworkHelper.toggle3G.
                    NetworkHelper.toggle3G(BaseActivity.this, true);
                    dialog.dismiss();
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    v.setBackgroundResource(R.drawable.sys_network_cell);
                }
                return false;
            }
        });

        sys_switch_network_setting_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // API levels above 10 open the general settings screen, and older levels open the
                // wireless settings screen directly.
                if (Build.VERSION.SDK_INT > 10) {
                    startActivity(new Intent(Settings.ACTION_SETTINGS));
                } else {
                    startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
                }
                dialog.dismiss();
            }
        });

        sys_switch_network_setting_iv.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    //更改背景图片
                    v.setBackgroundResource(R.drawable.sys_network_settings1);
                    // Makes the same choice of settings screen as the click handler, but acts on
                    // press.
                    if (Build.VERSION.SDK_INT > 10) {
                        startActivity(new Intent(Settings.ACTION_SETTINGS));
                    } else {
                        startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
                    }
                    dialog.dismiss();
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    v.setBackgroundResource(R.drawable.sys_network_settings);
                }
                return false;
            }
        });

        sys_switch_network_cancel_iv.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    //更改背景图片
                    v.setBackgroundResource(R.drawable.sys_network_undo1);
                    // Only dismisses the dialog; no network setting changes.
                    dialog.dismiss();
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    v.setBackgroundResource(R.drawable.sys_network_undo);
                }
                return false;
            }
        });

        // A new builder and dialog replace any earlier ones on each call. setView with zero
        // spacing lets the inflated layout fill the dialog frame.
        builder = new AlertDialog.Builder(this);
        dialog = builder.create();
        dialog.setView(v, 0, 0, 0, 0);
        dialog.show();
    }

    /**
     * Compares version strings for equality only, so any difference counts as an update: "2.0"
     * against an installed "2.0.0" returns true. A null versionNo throws inside the try and yields
     * false.
     */
    protected boolean isUpdate(String versionNo) {
        boolean isUpdate = false;
        try {
            String curVersionNo = getVersion();
            if (!versionNo.equals(curVersionNo)) {
                isUpdate = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isUpdate;
    }


    /**
     * Queries the people of department code under parentId and adds each one to Cache.conPersonSel
     * under parentId, creating the inner LinkedHashMap on first use. A person already present is
     * replaced, and LinkedHashMap keeps that entry at its original position. Entries under other
     * parents stay untouched, whereas getPersonByDeptId clears the whole map first.
     */
    protected void getUserIdAndNameByDeptId(String parentId, String code) {
        ContactDbHelper dbHelper = new ContactDbHelper(this);
        dbHelper.open();

        //查询部门下的人员
        Cursor mCursor = dbHelper.queryPersonsByDeptId(parentId, code);

        code = code.endsWith("a") ? code.substring(0, code.length() - 1) : code;

        if (mCursor != null) {
            while (mCursor.moveToNext()) {
                String userId = mCursor.getString(mCursor.getColumnIndex("id"));
                String userName = mCursor.getString(mCursor.getColumnIndex("name"));
                String phone = mCursor.getString(mCursor.getColumnIndex("phone"));
                String userCode = mCursor.getString(mCursor.getColumnIndex("code"));

                // Type 1 is used throughout this class for person contacts, and type 2 for units.
                Contact c = new Contact(1, parentId, userId, userCode, userName, phone);

                if (Cache.conPersonSel.get(parentId) == null) {
                    Map<String, Contact> map = new LinkedHashMap<String, Contact>();
                    map.put(userId, c);
                    Cache.conPersonSel.put(parentId, (LinkedHashMap) map);
                } else {
                    Cache.conPersonSel.get(parentId).put(userId, c);
                }

            }
            mCursor.close();
        }
    }

    /**
     * 退出应用
     */
    protected void quit() {
        try {
            // Build.VERSION.SDK is the API level as a string. Above 7, only CompleteQuit closes
            // the tracked screens; on older levels the code also calls restartPackage for this
            // package and finishes this screen.
            if (Integer.parseInt(Build.VERSION.SDK) > 7) {
                CompleteQuit.getInstance().exitAll(true);
            } else {
                CompleteQuit.getInstance().exitAll(true);
                ((ActivityManager) getSystemService(ACTIVITY_SERVICE)).restartPackage(getPackageName());
                finish();
            }

            // After closing the screens, it blanks LOGIN_USER_ID_WEI_PAI both in Cache and in the
            // NMA_SETTING file through the activity field. Any exception, including a failure to
            // parse the SDK string, is only logged and stops the remaining steps.
            Cache.LOGIN_USER_ID_WEI_PAI = "";
            Map paramsMap = SharedPreferenceHelper.getParams(activity, "NMA_SETTING");
            paramsMap.put("LOGIN_USER_ID_WEI_PAI", Cache.LOGIN_USER_ID_WEI_PAI);
            SharedPreferenceHelper.saveParams(activity, "NMA_SETTING", paramsMap);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only builds the crouton. Nothing appears until showCrouton runs, which lets a caller set the
     * duration first.
     */
    protected Crouton createCrouton(Activity activity, String msg, Style style, int layoutId) {
        return Crouton.makeText(activity, msg, style, layoutId);
    }

    /**
     * Replaces the crouton's configuration with one that holds only the given duration, then shows
     * it.
     */
    protected void showCrouton(Crouton crouton, int duration) {
        Configuration configuration = new Configuration.Builder().setDuration(duration).build();
        crouton.setConfiguration(configuration).show();
    }

    /**
     * Inflates common_toast with the application context and shows it as a custom Toast; ALERT and
     * INFO use the blue button background. Callers in this class pass 0 as the duration, which
     * equals Toast.LENGTH_SHORT.
     */
    public void showToast(Activity activity, String msg, Constants.TOAST_TYPE type, int duration) {
        int toastId = -1;
        if (type == Constants.TOAST_TYPE.ALERT || type == Constants.TOAST_TYPE.INFO) {
            toastId = R.drawable.common_blue_btn_normal;
        }
        View view = View.inflate(getApplicationContext(), R.layout.common_toast, null);
        Toast toast = new Toast(getApplicationContext());
        toast.setView(view);

        LinearLayout ll = (LinearLayout) view.findViewById(R.id.common_toast_ll);
        ll.setBackgroundResource(toastId);

        TextView tv = (TextView) view.findViewById(R.id.common_toast_tv);
        tv.setText(msg);

        toast.setDuration(duration);
        toast.show();
    }

    /**
     * 保存菜单参数
     */
    protected void saveMenuParams(Map map) {
        // Stores every entry as a string in the MENU_SETTING file, the same file that
        // getMenuParams, removeMenuParams and clearMenuParams work on. A null or empty map writes
        // nothing.
        if (map != null && !map.isEmpty()) {
            SharedPreferences sharedPrefs = getSharedPreferences("MENU_SETTING", Context.MODE_WORLD_READABLE);
            SharedPreferences.Editor editor = sharedPrefs.edit();
            for (Object obj : map.entrySet()) {
                Map.Entry entry = (Map.Entry) obj;
                String key = entry.getKey().toString();
                String value = entry.getValue().toString();
                editor.putString(key, value);
            }
            editor.commit();
        }
    }

    /**
     * 获取菜单参数
     */
    protected Map getMenuParams() {
        // Returns every stored menu entry, or an empty map when nothing has been saved.
        return getSharedPreferences("MENU_SETTING", MODE_PRIVATE).getAll();
    }

    protected void removeMenuParams(String key) {
        // A null or empty key is ignored, and removing a key that is not stored leaves the file as
        // it was.
        if (key != null && !"".equals(key)) {
            SharedPreferences sharedPrefs = getSharedPreferences("MENU_SETTING", MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPrefs.edit();
            editor.remove(key);
            editor.commit();
        }
    }

    /**
     * Removes every key from MENU_SETTING and commits at once.
     */
    protected void clearMenuParams() {
        SharedPreferences sharedPrefs = getSharedPreferences("MENU_SETTING", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.clear();
        editor.commit();
    }

    @SuppressWarnings("deprecation")
    public void initGrid() {
        // Picks a square icon size from the screen width in pixels: 240–319 gives 45, 320–479
        // gives 60, 480–539 gives 80, 540–719 gives 100, 720–1079 gives 150, and 1080 or more
        // gives 200. A width under 240 matches no branch, so the previous value stays (60 by
        // default). Example: a screen 600 pixels wide gets 100 by 100.
        if (AndroidHelper.getEqumentWidth(activity) >= 240 && AndroidHelper.getEqumentWidth(activity) < 320) { //QVGA
            width = 45;
            height = 45;
        } else if (AndroidHelper.getEqumentWidth(activity) >= 320 && AndroidHelper.getEqumentWidth(activity) < 480) { //HVGA
            width = 60;
            height = 60;
        } else if (AndroidHelper.getEqumentWidth(activity) >= 480 && AndroidHelper.getEqumentWidth(activity) < 540) { //WVGA
            width = 80;
            height = 80;
        } else if (AndroidHelper.getEqumentWidth(activity) >= 540 && AndroidHelper.getEqumentWidth(activity) < 720) { //960*540
            width = 100;
            height = 100;
        } else if (AndroidHelper.getEqumentWidth(activity) >= 720 && AndroidHelper.getEqumentWidth(activity) < 1080) { //720p
            width = 150;
            height = 150;
        } else if (AndroidHelper.getEqumentWidth(activity) >= 1080) { //1080p
            width = 200;
            height = 200;
        }
    }

    /**
     * 获取基础参数
     */
    protected Map getInitParams() {
        return getSharedPreferences("NMA_SETTING", MODE_PRIVATE).getAll();
    }

    /**
     * Integer division truncates. 1023 gives "1023B", 1536 gives 1536 / 1024 = "1KB", and 1048576
     * gives "1MB". Anything from 1 MB upward, including gigabyte sizes, is expressed in whole MB.
     */
    public String getShowFileSize(long fileS) {//转换文件大小
        String fileSizeString = "";
        if (fileS < 1024) {
            fileSizeString = fileS + "B";
        } else if (fileS < 1048576) {
            fileSizeString = fileS / 1024 + "KB";
        } else {
            fileSizeString = fileS / 1048576 + "MB";
        }
        return fileSizeString;
    }

    /**
     * Sizes the buffer with available(), then reads in a loop because a single read may return
     * fewer bytes than requested; the loop stops at end of stream or when the buffer is full. Only
     * the off bytes actually read are decoded as UTF-8. Once opened, the stream is closed in
     * finally. A missing asset or read error is logged and gives an empty string.
     */
    protected String getFromAssets(String fileName) {
        String result = "";
        try {
            InputStream in = getResources().getAssets().open(fileName);
            try {
                int lenght = in.available();
                byte[] buffer = new byte[lenght];
                int off = 0;
                int n;
                while (off < lenght && (n = in.read(buffer, off, lenght - off)) > 0) {
                    off += n;
                }
                result = EncodingUtils.getString(buffer, 0, off, "UTF-8");
            } finally {
                in.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
        return result;
    }

    /**
     * 退出
     */
    protected void exit() {
        // Prepares a confirm dialog on this screen. The left button calls quit(true), which
        // notifies NmaService before closing all screens, and the right button only dismisses the
        // dialog.
        final com.bribetor.components.AlertDialog alertDialog = new com.bribetor.components.AlertDialog(this);
        alertDialog.setTitle("提示");
        alertDialog.setIcon(R.drawable.common_tips);
        alertDialog.setMsg("您确定要退出吗?");
        alertDialog.setLeftBtnText("确定");
        alertDialog.setRightBtnText("取消");
        alertDialog.setLeftBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quit(true);
                alertDialog.dismiss();
            }
        });

        alertDialog.setRightBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
    }

    /**
     * 主界面返回键退出
     */
    protected void tabExit() {
        // Builds the same dialog as exit, but on getParent(), the activity hosting this one, so
        // the dialog attaches to the host's window when this screen is embedded inside another
        // activity.
        final com.bribetor.components.AlertDialog alertDialog = new com.bribetor.components.AlertDialog(this.getParent());
        alertDialog.setTitle("提示");
        alertDialog.setIcon(R.drawable.common_tips);
        alertDialog.setMsg("您确定要退出吗?");
        alertDialog.setLeftBtnText("确定");
        alertDialog.setRightBtnText("取消");
        alertDialog.setLeftBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quit(true);
                alertDialog.dismiss();
            }
        });

        alertDialog.setRightBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
    }

    /**
     * 刷新未读数
     */
    protected void refreshUnread(String menuId, int count) {
        // Adds count, which may be negative, to the counter for the given menu id and clamps the
        // result at zero: a counter of 2 with count -3 becomes 0, not -1. An id not listed here
        // changes no counter, yet the broadcast below is still sent.
        if (menuId.equals("2700")) {
            //日程
            Cache.CALENDAR_COUNT = (Cache.CALENDAR_COUNT + count) >= 0 ? (Cache.CALENDAR_COUNT + count) : 0;
        } else if (menuId.equals("1000")) {
            //邮箱
            Cache.MAIL_COUNT = (Cache.MAIL_COUNT + count) >= 0 ? (Cache.MAIL_COUNT + count) : 0;
        } else if (menuId.equals("1100")) {
            //信息发布
            Cache.INFO_COUNT = (Cache.INFO_COUNT + count) >= 0 ? (Cache.INFO_COUNT + count) : 0;
        } else if (menuId.equals("1501")) {
            //公文收文
            Cache.DOC_IN_COUNT = (Cache.DOC_IN_COUNT + count) >= 0 ? (Cache.DOC_IN_COUNT + count) : 0;
        } else if (menuId.equals("1502")) {
            //公文发文
            Cache.DOC_OUT_COUNT = (Cache.DOC_OUT_COUNT + count) >= 0 ? (Cache.DOC_OUT_COUNT + count) : 0;
        } else if (menuId.equals("1600")) {
            //协同
            Cache.COL_COUNT = (Cache.COL_COUNT + count) >= 0 ? (Cache.COL_COUNT + count) : 0;
        } else if (menuId.equals("1300")) {
            //会议
            Cache.MEETING_COUNT = (Cache.MEETING_COUNT + count) >= 0 ? (Cache.MEETING_COUNT + count) : 0;
        } else if (menuId.equals("1700")) {
            //任务
            Cache.MISSION_COUNT = (Cache.MISSION_COUNT + count) >= 0 ? (Cache.MISSION_COUNT + count) : 0;
        } else if (menuId.equals("1800")) {
            //工作计划
            Cache.WORKPLAN_COUNT = (Cache.WORKPLAN_COUNT + count) >= 0 ? (Cache.WORKPLAN_COUNT + count) : 0;
        } else if (menuId.equals("1900")) {
            //工作报告
            Cache.REPORT_COUNT = (Cache.REPORT_COUNT + count) >= 0 ? (Cache.REPORT_COUNT + count) : 0;
        } else if (menuId.equals("8300")) {
            //新闻
            Cache.NEWS_COUNT = (Cache.NEWS_COUNT + count) >= 0 ? (Cache.NEWS_COUNT + count) : 0;
        }
        // Broadcasts the NOTIFY_REFRESH action, so registered receivers can redraw from the
        // updated Cache counters.
        sendBroadcast(new Intent("com.bribetor.nma.action.NOTIFY_REFRESH"));

    }

    /**
     * 通过USERID 添加到CACHE
     *
     * @param ParIds
     */
    protected void addUserToCacheByUserId(String ParIds) {
        // Splits the comma-separated ids and handles each one by the marker it contains.
        // ACCOUNTUSER_ takes the part after the first underscore as a user id. ACCOUNTDEPT_ and
        // ACCOUNTORG_ take the third underscore-separated part and add departments or
        // organizations to Cache.conUnitSel. Any other id is looked up as a bare user id. Example:
        // "ACCOUNTUSER_42" adds user 42.
        ContactDbHelper dbHelper = new ContactDbHelper(this);
        dbHelper.open();

        for (String ParId : ParIds.split(",")) {
            if (ParId.contains("ACCOUNTUSER_")) {
                String userId = ParId.split("_")[1];
                Cursor mCursor = dbHelper.queryPersonByUserId(userId);
                if (mCursor != null && mCursor.getCount() == 0) {
                    mCursor.close();
                }
                if (mCursor != null && mCursor.getCount() > 0) {
                    mCursor.moveToFirst();
                    // The person is filed under its org_id and keyed by user_id; this path leaves
                    // the code field empty.
                    String parent_id = mCursor.getString(mCursor.getColumnIndex("org_id")); //持有单位ID
                    String user_id = mCursor.getString(mCursor.getColumnIndex("user_id"));
                    String user_name = mCursor.getString(mCursor.getColumnIndex("user_name"));
                    String user_phone = mCursor.getString(mCursor.getColumnIndex("user_phone"));

                    //人员
                    Contact con = new Contact(1, parent_id, user_id, "", user_name, user_phone);

                    if (Cache.conPersonSel.get(parent_id) == null) {
                        Map<String, Contact> map = new LinkedHashMap<String, Contact>();
                        map.put(user_id, con);
                        Cache.conPersonSel.put(parent_id, (LinkedHashMap) map);
                    } else {
                        Cache.conPersonSel.get(parent_id).put(user_id, con);
                    }
                    mCursor.close();
                }
            } else if (ParId.contains("ACCOUNTDEPT_")) {
                String[] pids = ParId.split("_");
                String orgId = pids[2];
                Cursor mCursor = dbHelper.queryRootDeptInfo(orgId);

                if (mCursor != null) {
                    while (mCursor.moveToNext()) {
                        String code = mCursor.getString(mCursor.getColumnIndex("code"));
                        String dept_id = mCursor.getString(mCursor.getColumnIndex("id"));
                        String dept_name = mCursor.getString(mCursor.getColumnIndex("name"));

                        // Departments use their own id as the outer key and their code as the
                        // inner key. When the outer key already exists, the new Contact records
                        // the org id from the marker; otherwise that field is empty.
                        if (Cache.conUnitSel.get(dept_id) != null) {
                            Cache.conUnitSel.get(dept_id).put(code, new Contact(2, dept_id, pids[2], code, dept_name, ""));
                        } else {
                            Map<String, Contact> map = new LinkedHashMap<String, Contact>();
                            map.put(code, new Contact(2, dept_id, "", code, dept_name, ""));
                            Cache.conUnitSel.put(dept_id, (LinkedHashMap) map);
                        }
                    }
                }
                mCursor.close();
            } else if (ParId.contains("ACCOUNTORG_")) {
                String[] pids = ParId.split("_");
                String orgCode = pids[2];
                Cursor mCursor = dbHelper.queryRootOrgInfo(orgCode);

                if (mCursor != null) {
                    while (mCursor.moveToNext()) {
                        String code = mCursor.getString(mCursor.getColumnIndex("code"));
                        String org_id = mCursor.getString(mCursor.getColumnIndex("id"));
                        String org_name = mCursor.getString(mCursor.getColumnIndex("name"));

                        // Organizations are filed under the org code taken from the marker. A new
                        // inner map keys a 32-character code with a trailing "a", the same suffix
                        // getJoiner adds and getPersonByDeptId strips; an existing inner map gets
                        // the plain code.
                        if (Cache.conUnitSel.get(pids[2]) != null) {
                            Cache.conUnitSel.get(pids[2]).put(code, new Contact(2, pids[2], org_id, code, org_name, ""));
                        } else {
                            Map<String, Contact> map = new LinkedHashMap<String, Contact>();
                            map.put(code.length() == 32 ? code + "a" : code, new Contact(2, pids[2], "", code, org_name, ""));
                            Cache.conUnitSel.put(pids[2], (LinkedHashMap) map);
                        }
                    }
                }
                mCursor.close();
            } else {
                // Handles the person the same way as the ACCOUNTUSER_ branch, but uses the whole
                // id.
                Cursor mCursor = dbHelper.queryPersonByUserId(ParId);
                if (mCursor != null && mCursor.getCount() == 0) {
                    mCursor.close();
                }
                if (mCursor != null && mCursor.getCount() > 0) {
                    mCursor.moveToFirst();
                    String parent_id = mCursor.getString(mCursor.getColumnIndex("org_id")); //持有单位ID
                    String user_id = mCursor.getString(mCursor.getColumnIndex("user_id"));
                    String user_name = mCursor.getString(mCursor.getColumnIndex("user_name"));
                    String user_phone = mCursor.getString(mCursor.getColumnIndex("user_phone"));

                    //人员
                    Contact con = new Contact(1, parent_id, user_id, "", user_name, user_phone);

                    if (Cache.conPersonSel.get(parent_id) == null) {
                        Map<String, Contact> map = new LinkedHashMap<String, Contact>();
                        map.put(user_id, con);
                        Cache.conPersonSel.put(parent_id, (LinkedHashMap) map);
                    } else {
                        Cache.conPersonSel.get(parent_id).put(user_id, con);
                    }
                    mCursor.close();
                }
            }
        }
    }

    /**
     * 将mapS的数据复制到mapT，isClear为true时清空mapS
     */
    protected void copyMapData(Map<String, LinkedHashMap<String, Contact>> mapS,
                               Map<String, LinkedHashMap<String, Contact>> mapT, boolean isClear) {
        // mapT is cleared first, so mapS and mapT must be different maps, or the data is lost.
        // Each inner map is rebuilt in mapT as a new LinkedHashMap that keeps the order, but the
        // Contact objects are shared, not copied, so editing one shows in both maps. An outer key
        // whose inner map is empty is not carried over. With isClear true, mapS is emptied
        // afterwards, which turns the copy into a move.
        mapT.clear();
        Iterator<Map.Entry<String, LinkedHashMap<String, Contact>>> it = mapS.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, LinkedHashMap<String, Contact>> en = it.next();
            for (Map.Entry<String, Contact> tem : en.getValue().entrySet()) {
                if (mapT.get(en.getKey()) != null) {
                    mapT.get(en.getKey()).put(tem.getKey(), tem.getValue());
                } else {
                    Map<String, Contact> map = new LinkedHashMap<String, Contact>();
                    map.put(tem.getKey(), tem.getValue());
                    mapT.put(en.getKey(), (LinkedHashMap) map);
                }
            }
        }

        if (isClear) {
            mapS.clear();
        }
    }

    /**
     * 退出应用，alarm为true时通知服务
     */
    protected void quit(boolean alarm) {
        // With alarm true, it first starts NmaService with the sid, the sessionId and code -1,
        // then closes every tracked screen the same way quit() does. Unlike quit(), it leaves
        // LOGIN_USER_ID_WEI_PAI as it is.
        try {
            if (alarm) {
                Intent feedBackintent = new Intent(this, NmaService.class);
                feedBackintent.putExtra("sid", Cache.SID);
                feedBackintent.putExtra("sessionId", Cache.SESSION_ID);
                feedBackintent.putExtra("code", -1);
                startService(feedBackintent);
            }

            if (Integer.parseInt(Build.VERSION.SDK) > 7) {
                CompleteQuit.getInstance().exitAll(true);
            } else {
                CompleteQuit.getInstance().exitAll(true);
                ((ActivityManager) getSystemService(ACTIVITY_SERVICE)).restartPackage(getPackageName());
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 为属性赋值
     *
     * @param isUnit     是否为单位
     * @param parentId   持有者ID
     * @param unitCode   单位CODE
     * @param unitId     单位ID
     * @param name       单位或人员名称
     * @param user_phone 手机号码
     */
    protected void getJoiner(boolean isUnit, String parentId, String unitCode, String unitId, String name, String user_phone) {
        // For a unit, it records the unit under parentId in Cache.conUnitSel and then loads its
        // sub-departments and people through getPersonByDeptId, which depends on that entry
        // existing. A new inner map keys a 32-character code with an added "a" and holds a Contact
        // with empty id and name; an existing map gets the full Contact. For a person, it clears
        // every selected person and keeps only this one, keyed by unitId under parentId.
        if (isUnit) {
            //单位处理
            if (Cache.conUnitSel.get(parentId) != null) {
                Cache.conUnitSel.get(parentId).put(unitCode, new Contact(2, parentId, unitId, unitCode, name, ""));
            } else {
                Map<String, Contact> map = new LinkedHashMap<String, Contact>();
                map.put(unitCode.length() == 32 ? unitCode + "a" : unitCode, new Contact(2, parentId, "", unitCode, "", ""));
                Cache.conUnitSel.put(parentId, (LinkedHashMap) map);
            }
            getPersonByDeptId(parentId, unitCode);
        } else {
            //分配人员
            Cache.conPersonSel.clear();
            Contact cp = new Contact(1, parentId, unitId, "", name, user_phone);
            Map<String, Contact> map = new LinkedHashMap<String, Contact>();
            map.put(unitId, cp);
            Cache.conPersonSel.put(parentId, (LinkedHashMap) map);
        }
    }

    //根据部门获取下级部门和人员
    protected void getPersonByDeptId(String parentId, String code) {
        ContactDbHelper dbHelper = new ContactDbHelper(this);
        dbHelper.open();

        //是否有部门和直属单位
        String dept_code = code;
        // Drops one trailing "a", the suffix getJoiner adds to 32-character codes, so the query
        // runs with the real code.
        if (dept_code.endsWith("a")) {
            dept_code = dept_code.substring(0, dept_code.length() - 1);
        }
        Cursor mCursor1 = dbHelper.queryRootDept(parentId, dept_code);
        if (mCursor1 != null) {
            while (mCursor1.moveToNext()) {
                String up_code = mCursor1.getString(mCursor1.getColumnIndex("code"));
                String up_id = mCursor1.getString(mCursor1.getColumnIndex("id"));
                String name = mCursor1.getString(mCursor1.getColumnIndex("name"));

                // Writes into the inner map for parentId that getJoiner or addUserToCacheByUserId
                // created; this method never creates that map itself.
                Cache.conUnitSel.get(parentId).put(up_code, new Contact(2, parentId, up_id, up_code, name, ""));
            }
        }
        mCursor1.close();

        //人员
        Cursor mCursor2 = dbHelper.queryPersons(parentId, dept_code);

        if (mCursor2 != null) {
            // Clears the selected people of every parent, not only parentId, whenever the people
            // query returns a cursor.
            Cache.conPersonSel.clear();
            while (mCursor2.moveToNext()) {
                String phone = mCursor2.getString(mCursor2.getColumnIndex("phone"));
                String id = mCursor2.getString(mCursor2.getColumnIndex("id"));
                String nameString = mCursor2.getString(mCursor2.getColumnIndex("name"));

                Contact cp = new Contact(1, parentId, id, "", nameString, phone);
                Map<String, Contact> map = new LinkedHashMap<String, Contact>();
                map.put(id, cp);
                if (Cache.conPersonSel.get(parentId) == null) {
                    Cache.conPersonSel.put(parentId, (LinkedHashMap) map);
                } else {
                    Cache.conPersonSel.get(parentId).put(id, new Contact(1, parentId, id, "", mCursor2.getString(mCursor2.getColumnIndex("name")), phone));
                }
            }
        }
        mCursor2.close();
    }

    /**
     * Despite the shared name, this overload returns the id from the first row of queryRootOrgId
     * for orgId, or an empty string when there is no row.
     */
    protected String getPersonByDeptId(String orgId) {
        ContactDbHelper dbHelper = new ContactDbHelper(this);
        dbHelper.open();
        Cursor cur = dbHelper.queryRootOrgId(orgId);
        String org_id = "";
        if (cur != null && cur.moveToNext()) {
            org_id = cur.getString(cur.getColumnIndex("id"));
        }
        cur.close();

        return org_id;
    }

    /**
     * Returns the id of the first department row that matches orgId and deptCode, or an empty
     * string.
     */
    protected String getDeptIdByDeptCode(String orgId, String deptCode) {
        ContactDbHelper dbHelper = new ContactDbHelper(this);
        dbHelper.open();
        Cursor cur = dbHelper.queryRootDeptId(orgId, deptCode);
        String dept_id = "";
        if (cur != null && cur.moveToNext()) {
            dept_id = cur.getString(cur.getColumnIndex("id"));
        }
        cur.close();

        return dept_id;
    }

    /**
     * Returns the name of the first organization row for orgId, or an empty string.
     */
    protected String getOrgNameByDeptId(String orgId) {
        ContactDbHelper dbHelper = new ContactDbHelper(this);
        dbHelper.open();
        Cursor cur = dbHelper.queryRootOrgName(orgId);
        String orgName = "";
        if (cur != null && cur.moveToNext()) {
            orgName = cur.getString(cur.getColumnIndex("name"));
        }
        cur.close();

        return orgName;
    }


    /**
     * 清除用户缓存
     */
    protected void clearUserCache() {
        // Logs the user out locally in this order: clear both selection maps, blank the stored
        // LOGIN_USER_ID_WEI_PAI, zero the unread counters, close all tracked screens with
        // exitAll(false), then stop NmaService and ContactService. An exception skips the
        // remaining steps and is only logged.
        try {
            Cache.conUnitSel.clear();
            Cache.conPersonSel.clear();

            Cache.LOGIN_USER_ID_WEI_PAI = "";
            Map paramsMap = SharedPreferenceHelper.getParams(activity, "NMA_SETTING");
            paramsMap.put("LOGIN_USER_ID_WEI_PAI", Cache.LOGIN_USER_ID_WEI_PAI);
            SharedPreferenceHelper.saveParams(activity, "NMA_SETTING", paramsMap);

            clearUnread();

            //关闭所有Activity
            CompleteQuit.getInstance().exitAll(false);
            stopService(new Intent(this, NmaService.class));
            stopService(new Intent(this, ContactService.class));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 清除未读
     */
    protected void clearUnread() {
        //刷新未读
        Cache.COL_COUNT = 0;
        Cache.DOC_IN_COUNT = 0;
        Cache.DOC_OUT_COUNT = 0;
        Cache.MEETING_COUNT = 0;
        Cache.MAIL_COUNT = 0;
        Cache.INFO_COUNT = 0;
        Cache.CALENDAR_COUNT = 0;
        Cache.MISSION_COUNT = 0;
        Cache.WORKPLAN_COUNT = 0;
        Cache.REPORT_COUNT = 0;
        Cache.NEWS_COUNT = 0;

        // COL_MAP is replaced with a fresh map rather than cleared, so code still holding the old
        // map keeps its contents.
        Cache.COL_MAP = new HashMap();
    }

    /**
     * Adds one clickable row per FileInfo to fileAttachmentLL, showing the HTML-escaped name and
     * size underlined in blue; a null name or size appears as the text "null". A null list adds
     * nothing. An exception stops adding further rows but keeps the rows already added.
     */
    protected void setFileRowView(LinearLayout fileAttachmentLL, Context context, List<FileInfo> fileInfoList, int downloadType) {
        if (fileInfoList != null) {
            try {
                LayoutParams textParams = new LayoutParams(LP_FW);
                textParams.setMargins(2, 2, 2, 2);
                LayoutInflater inflater = LayoutInflater.from(context);
                for (FileInfo fileInfo : fileInfoList) {
                    final String fileName = fileInfo.getFileName(); // 文件名称
                    final String fileSize = fileInfo.getFileSize(); // 文件大小
                    final String fileId = fileInfo.getFileId(); //文件主键
                    final String fileUrl = fileInfo.getaUrl(); // 附件地址
                    String fileIcon = "";

                    // Copied into a final local so the anonymous click listeners below can capture
                    // it.
                    final int type = downloadType;
                    String tv_title = "<u><font color='#245ebe'>" + TextUtils.htmlEncode(fileName == null ? "null" : fileName)
                            + "</font></u><font color='#245ebe'> (" + TextUtils.htmlEncode(fileSize == null ? "null" : fileSize) + ")</font>";

                    View file_row_view = inflater.inflate(R.layout.list_item_file_view, null);
                    TextView titleTV = (TextView) file_row_view.findViewById(R.id.tv_title);
                    ImageView iconIV = (ImageView) file_row_view.findViewById(R.id.iv_icon);
                    titleTV.setSingleLine(false);
                    titleTV.setText(Html.fromHtml(tv_title));

                    // The extension keeps its dot and is lower-cased, so "Report.PDF" gives ".pdf"
                    // for AndroidHelper.getTypePic. For a name without a dot, substring throws and
                    // the catch keeps fileIcon empty.
                    try {
                        //获取文件后缀
                        fileIcon = fileName.substring(fileName.lastIndexOf("."), fileName.length()).toLowerCase();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (TextUtils.isEmpty(fileIcon)) {
                        fileIcon = "";
                    }
                    iconIV.setBackgroundResource(AndroidHelper.getTypePic(fileIcon));
                    file_row_view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Refuses a file whose size text is exactly "0.00K" or whose name has
                            // no dot; any other file gets a choice between opening and
                            // downloading.
                            if (fileSize.equals("0.00K")) {
                                showToast(activity, "该文件已损坏，不能打开！", Constants.TOAST_TYPE.ALERT, 0);
                            } else if (fileName.indexOf(".") < 0) {
                                showToast(activity, "未知文件类型,不能操作!", Constants.TOAST_TYPE.ALERT, 0);
                            } else {
                                Intent intent = new Intent(BaseActivity.this, FileDownloadActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                final com.bribetor.components.AlertDialog dialog = new com.bribetor.components.AlertDialog(BaseActivity.this);
                                // Both action buttons start FileDownloadActivity with the same
                                // extras except isOpen, which is true for open and false for
                                // download; only the download path also passes fileSize.
                                dialog.setTitle("提示").setIcon(R.drawable.icon_attachment).setMsg("请选择文件操作类型：").setLeftBtnText("打开")
                                        .setLeftBtnListener(new View.OnClickListener() {

                                            @Override
                                            public void onClick(View v) {
                                                dialog.dismiss();

                                                Intent intent = new Intent(BaseActivity.this, FileDownloadActivity.class);
                                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                intent.putExtra("fileId", fileId);
                                                intent.putExtra("fileName", fileName);
                                                intent.putExtra("isOpen", true);
                                                intent.putExtra("downloadType", type);
                                                intent.putExtra("url", fileUrl);
                                                startActivity(intent);
                                            }
                                        }).setMiddleBtnText("下载").setMiddleBtnListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();

                                        Intent intent = new Intent(BaseActivity.this, FileDownloadActivity.class);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        intent.putExtra("fileId", fileId);
                                        intent.putExtra("fileName", fileName);
                                        intent.putExtra("isOpen", false);
                                        intent.putExtra("downloadType", type);
                                        intent.putExtra("url", fileUrl);
                                        intent.putExtra("fileSize", fileSize);
                                        startActivity(intent);
                                    }
                                }).setRightBtnText("取消").setRightBtnListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                    }
                                });
                            }
                        }
                    });
                    // Each row is added with the shared full-width, wrap-height parameters.
                    fileAttachmentLL.addView(file_row_view, LP_FW);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the OA address that assignCacheData restores from the preferences.
     */
    protected String getOaUrl() {
        return Cache.OA_URL;
    }

    public String getPageNum() {
        return pageNum;
    }

    public void setPageNum(String pageNum) {
        this.pageNum = pageNum;
    }

    public String getPageNextNum() {
        return pageNextNum;
    }

    public void setPageNextNum(String pageNextNum) {
        this.pageNextNum = pageNextNum;
    }

    //分配cache的数据
    protected boolean assignCacheData() {
        // The login, password-recovery and online customer-service screens work without a session,
        // so they skip loading and get false. For any other screen, an empty NMA_SETTING file
        // means nobody is logged in: a toast is shown and false is returned.
        if ((!(this instanceof LoginActivity)) && (!(this instanceof FindPasswordActivity)) && (!(this instanceof CustomServiceOnlineActivity))) {
            Map cacheMap = getCacheParams();
            if (cacheMap == null || cacheMap.size() == 0) {
                showToast(this, "您还没有登录.", Constants.TOAST_TYPE.ALERT, 0);
                return false;
            } else {
                // Every key read with toString must be present in the stored map. Only the five
                // keys read below with a null check may be absent, and they fall back to an empty
                // string.
                Cache.USER_ACCOUNT = cacheMap.get("login_name").toString();
                Cache.USER_PWD = cacheMap.get("login_pwd").toString();
                Cache.SID = cacheMap.get("sid").toString();
                Cache.USER_NAME = cacheMap.get(Constants.USER_NAME).toString();
                Cache.USER_PHONE = cacheMap.get(Constants.USER_PHONE).toString();
                Cache.ECP_USER_PHONE = cacheMap.get(Constants.ECP_USER_PHONE).toString();
                Cache.ECP_ORG_OR_USER = cacheMap.get(Constants.ECP_ORG_OR_USER).toString();
                Cache.FULL_ORG_NAME = cacheMap.get(Constants.FULL_ORG_NAME).toString();
                Cache.DOC_CONTENT_DOWNLOAD_ADDRESS = cacheMap.get(Constants.DOC_CONTENT_DOWNLOAD_ADDRESS).toString();
                Cache.ECP_TOKEN = cacheMap.get(Constants.ECP_TOKEN).toString();
                Cache.ECP_ORG_PHONE = cacheMap.get(Constants.ECP_ORG_PHONE).toString();
                Cache.OA_URL = cacheMap.get(Constants.OA_URL).toString();
                Cache.UNREAD_URL = cacheMap.get(Constants.UNREAD_URL).toString();
                Cache.ATTACHMENT_DOWNLOAD_ADDRESS = cacheMap.get(Constants.ATTACHMENT_DOWNLOAD_ADDRESS).toString();
                Cache.ATTACHMENT_UPLOAD_ADDRESS = cacheMap.get(Constants.ATTACHMENT_UPLOAD_ADDRESS).toString();
                Cache.ATTACHMENT_DELETE_ADDRESS = cacheMap.get(Constants.ATTACHMENT_DELETE_ADDRESS).toString();

                Cache.DOCUMENT_DOWNLOAD_ADDRESS = cacheMap.get(Constants.DOCUMENT_DOWNLOAD_ADDRESS).toString();
                Cache.DOCUMENT_UPLOAD_ADDRESS = cacheMap.get(Constants.DOCUMENT_UPLOAD_ADDRESS).toString();
                Cache.PHOTO_DOWNLOAD_ADDRESS = cacheMap.get(Constants.PHOTO_DOWNLOAD_ADDRESS).toString();
                Cache.PHOTO_UPLOAD_ADDRESS = cacheMap.get(Constants.PHOTO_UPLOAD_ADDRESS).toString();

                Cache.ORG_ID = cacheMap.get(Constants.ORG_ID).toString();
                Cache.ORG_DISPLAY_NAME = cacheMap.get(Constants.ORG_DISPLAY_NAME).toString();
                Cache.ORG_DEFAULT_LOGO = cacheMap.get(Constants.ORG_DEFAULT_LOGO).toString();
                Cache.ORG_LOGO_URL = cacheMap.get(Constants.ORG_LOGO_URL).toString();
                Cache.ORG_BG_URL = cacheMap.get(Constants.ORG_BG_URL).toString();
                Cache.SESSION_ID = cacheMap.get("sessionId").toString();
                Cache.IS_HAVE_SMS_RIGHT = cacheMap.get(Constants.SMS_RIGHT).toString();

                Cache.IS_HAVE_RELATIVEORG = cacheMap.get(Constants.IS_HAVE_RELATIVEORG).toString();
                Cache.ADDRESS_PC_URL = cacheMap.get(Constants.ADDRESS_PC_URL).toString();
                Cache.CUST_SERVICE_ONLINE = cacheMap.get("cust_service_online").toString();
                Cache.NEWS_LAST_REFRESH_TIME = cacheMap.get(Constants.NEWS_LAST_REFRESH_TIME) != null ? (String) cacheMap.get(Constants.NEWS_LAST_REFRESH_TIME) : "";
                Cache.MINE_ACTIVITY_URL = cacheMap.get(Constants.MINE_ACTIVITY_URL) != null ? (String) cacheMap.get(Constants.MINE_ACTIVITY_URL) : "";
                Cache.MINE_ACTIVITY_START_TIME = cacheMap.get(Constants.MINE_ACTIVITY_START_TIME) != null ? (String) cacheMap.get(Constants.MINE_ACTIVITY_START_TIME) : "";
                Cache.MINE_ACTIVITY_END_TIME = cacheMap.get(Constants.MINE_ACTIVITY_END_TIME) != null ? (String) cacheMap.get(Constants.MINE_ACTIVITY_END_TIME) : "";
                Cache.HELP_URL = cacheMap.get(Constants.HELP_URL) != null ? (String) cacheMap.get(Constants.HELP_URL) : "";

                // The menu rights, menu list and calendar list are stored as JSON text and parsed
                // back into lists here; a parse failure leaves an empty list.
                Cache.MENUS_RIGHT = jsonToList(cacheMap.get(Constants.MENUS_RIGHT).toString());
                Cache.MENU_LIST = jsonToList(cacheMap.get(Constants.MENU_LIST).toString());
                Cache.calendarList = jsonToListMap(cacheMap.get(Constants.CALENDAR_LIST).toString());
                return true;
            }
        } else {
            return false;
        }
    }

    //获取缓存参数
    protected Map getCacheParams() {
        // Returns the whole NMA_SETTING file as a map; getInitParams reads the same file.
        return getSharedPreferences("NMA_SETTING", MODE_PRIVATE).getAll();
    }

    /**
     * Parses the same way as jsonToList, but returns a list of raw maps, the form stored in
     * Cache.calendarList.
     */
    protected List<Map> jsonToListMap(String jsonStr) {
        List<Map> mapList = new ArrayList<Map>();
        try {
            ObjectMapper om = new ObjectMapper();
            mapList = om.readValue(jsonStr, List.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mapList;
    }

    /**
     * Reads the JSON into an instance of targetClass. On a parse or I/O error it returns the empty
     * string instead of null, so callers must check the type before casting.
     */
    public static Object stringToObject(String jsonString, Class targetClass) {
        ObjectMapper mapper = new ObjectMapper();
        try {
            return mapper.readValue(jsonString, targetClass);
        } catch (JsonGenerationException e) {
            e.printStackTrace();
        } catch (JsonMappingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return "";
    }


    /**
     * 检查输入是否符合要求
     *
     * @param strText  待检查的文本
     * @param patterns 验证条件
     * @return 是否匹配任一条件
     */
    protected Boolean ifMeetRequire(String strText, String[] patterns) {
        // Returns true at the first pattern that matches the whole text, since String.matches
        // requires a full match; an empty pattern array gives false. Example: "abc" fails "\\d+"
        // and then matches "[a-z]+", so the result is true.
        Boolean ifMeet = false;
        for (String pattern : patterns) {
            ifMeet = strText.matches(pattern);
            if (ifMeet) {
                break;
            }
        }
        return ifMeet;
    }

    /**
     * Deletes on the server, off the UI thread, the attachment whose id is passed to execute; the
     * reply goes to resInfo. onPostExecute receives the exception the call threw, or null.
     */
    protected abstract class DeleteAttachTask extends AsyncTask<String, Integer, Exception> {
        @Override
        protected Exception doInBackground(String... fileIds) {
            try {
                resInfo = new FileClient().deleteFile(fileIds[0], "1");
                return null;
            } catch (Exception e) {
                e.printStackTrace();
                return e;
            }
        }
    }

    /**
     * 请求失败时显示提示信息
     */
    public void requestFailTips(ResponseObject resInfo, String msgDefault) {
        // Uses the server's message only when resInfo reports success code 1 and the message is
        // not blank. Otherwise, including when resInfo is null, the default text is shown as an
        // INFO toast.
        String msg = "";
        if (resInfo != null && resInfo.getSuccess() == 1) {
            msg = resInfo.getMsg();
            Log.e("request result", msg);
        }

        if (StringHelper.isBlank(msg)) {
            msg = msgDefault;
        }

        showToast(this, msg, Constants.TOAST_TYPE.INFO, 0);
    }


    /*******************popupWindows 照相的页面****************************
     * 绑定popupWindow的视图显示
     */
    public class PopupWindows extends PopupWindow {

        /**
         * Shows itself from the constructor: a full-screen popup anchored at the bottom of parent,
         * with a fade on the whole view and a slide-in on the button panel. The empty
         * BitmapDrawable background lets outside touches and the back key dismiss the popup, which
         * PopupWindow does not do without a background on older platforms.
         */
        public PopupWindows(Context mContext, View parent) {
            super(mContext);

            View view = View.inflate(mContext, R.layout.item_popupwindows, null);
            view.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.fade_ins));

            LinearLayout ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);
            ll_popup.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.push_bottom_in_2));

            setWidth(LayoutParams.MATCH_PARENT);
            setHeight(LayoutParams.MATCH_PARENT);
            setBackgroundDrawable(new BitmapDrawable());
            setFocusable(true);
            setOutsideTouchable(true);
            setContentView(view);
            showAtLocation(parent, Gravity.BOTTOM, 0, 0);
            update();

            Button bt1 = (Button) view.findViewById(R.id.item_popupwindows_camera);
            Button bt2 = (Button) view.findViewById(R.id.item_popupwindows_Photo);
            Button bt3 = (Button) view.findViewById(R.id.item_popupwindows_cancel);
            // The camera button calls camera() and then closes the popup, the album button calls
            // photoWall() and leaves the popup open, and cancel only closes it. Both hooks do
            // nothing in this class, so a subclass gives them behavior by overriding.
            bt1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    camera();
                    dismiss();
                }
            });
            bt2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    photoWall();

                }
            });
            bt3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });

        }
    }

    /************************************自定义方法区*************************************************/


    /**
     * 照相获取图片
     */
    public void camera() {

    }


    /**
     * 从本地相册里面选取图片
     */
    public void photoWall() {

    }
}
