/*
 * Shows a floating caller-info window while the phone rings for a number found in the local
 * contact database. Construction opens that database and prepares the system-window layout once.
 * On ringing it adds a CallingTipView when the SCREEN_POPUP preference allows and schedules
 * message -1. Both that message and the off-hook/idle branch broadcast CLEAR_LISTENER and remove
 * the view. The shared view field keeps at most one window attached.
 */
package com.bribetor.androidnma.notification;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

import com.bribetor.androidnma.activity.NmaApplication;
import com.bribetor.androidnma.db.ContactDbHelper;
import com.bribetor.components.CallingTipView;
import com.bribetor.util.Constants;

import java.util.Map;

class TelListener extends PhoneStateListener {
    /**
     * Lazily created without locking; the first caller's context is kept.
     */
    private static TelListener telListener;
    private Context mContext;
    /**
     * Non-null exactly while a tip window is attached: the ringing branch checks it to avoid
     * adding a second window, and both removal paths reset it to null.
     */
    private CallingTipView view;
    private LayoutParams params;
    private WindowManager winManager;
    private ContactDbHelper dbHelper;
    
    /**
     * The no-argument Handler binds to the Looper of the thread constructing this listener, so
     * construction needs a thread with a Looper, and the timeout runs there.
     */
    private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				// Message -1 is posted 15000 ms after the window is added. An off-hook or idle
				// state removes it from the queue.
				if(msg.what == -1) {//来电信息显示十五秒
			        mContext.sendBroadcast(new Intent("com.bribetor.nma.action.CLEAR_LISTENER"));
					if(winManager != null && view != null) {
						winManager.removeView(view);
						view = null;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			super.handleMessage(msg);
		}
	};
    
    public TelListener(Context context) {
    	mContext = context;
    	init();
    }
    
	public static TelListener getInstance(Context context) {
		if(telListener == null) {
			telListener = new TelListener(context);
		}
		return telListener;
	}
	
    private void init() {
    	if (dbHelper == null) {
    		dbHelper = new ContactDbHelper(mContext);
    		if(!dbHelper.bIfDBOpen()) {
        		dbHelper.open();
        	}
    	}
    	if(winManager == null) winManager = (WindowManager)  mContext.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
    	if(params == null) {
    		params = ((NmaApplication)mContext.getApplicationContext()).getWindowParams();
    		//设置窗口类型  可用系统级权限
    		params.type = LayoutParams.TYPE_PHONE;
    		//设置支持background图片
    		params.format = PixelFormat.RGBA_8888;
    		//设置不能取得焦点 及点击区域以下屏幕
    		params.flags = LayoutParams.FLAG_NOT_FOCUSABLE | LayoutParams.FLAG_NOT_TOUCH_MODAL;
    		
    		params.width = LayoutParams.WRAP_CONTENT;
    		params.height = LayoutParams.WRAP_CONTENT;
    		params.alpha = 80;
    		params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
    		// This must follow the winManager assignment, because getEqumentHeight reads the
    		// display through it. The window sits at top centre pushed down by half the screen
    		// height, e.g. 960 px on a 1920 px display.
    		params.y = getEqumentHeight()/2;
    	}
    }
    
    @Override
	public void onCallStateChanged(int state, String incomingNumber) {
    	super.onCallStateChanged(state, incomingNumber);
    	try {
    		
			switch (state) {
			case TelephonyManager.CALL_STATE_RINGING:
				try {
					// An empty number is only logged, and a ring while a window is already shown
					// is ignored.
					if(!TextUtils.isEmpty(incomingNumber) && view == null) {
						Map map = dbHelper.getUnitDeptStaff(incomingNumber);
						if(map != null && !map.isEmpty()) {
							Log.d("nma_log", map + ".........\u6765\u7535");
							// A missing SCREEN_POPUP preference counts as enabled; when present,
							// only the string "1" shows the window. Each getInitParams call
							// rereads the preferences.
							if(getInitParams().get(Constants.SCREEN_POPUP) == null) {
								view = new CallingTipView(mContext, map);
								winManager.addView(view, params);
								handler.sendEmptyMessageDelayed(-1, 15000);
							}else{
								if (!TextUtils.isEmpty((CharSequence) getInitParams().get(Constants.SCREEN_POPUP)) && getInitParams().get(Constants.SCREEN_POPUP).equals("1")) {
									view = new CallingTipView(mContext, map);
									winManager.addView(view, params);
									handler.sendEmptyMessageDelayed(-1, 15000);
								}
							}
						}
					}else {
						Log.d("nma_log", "\u65e0\u6cd5\u83b7\u53d6\u6765\u7535\u53f7\u7801");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case TelephonyManager.CALL_STATE_OFFHOOK:
			// Answering or hanging up removes the window right away and drops the pending -1
			// message.
			case TelephonyManager.CALL_STATE_IDLE:
				handler.removeMessages(-1);
				mContext.sendBroadcast(new Intent("com.bribetor.nma.action.CLEAR_LISTENER"));
				if(winManager != null && view != null) {
					winManager.removeView(view);
					view = null;
				}
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    
    private int getEqumentHeight() {
        DisplayMetrics dm = new DisplayMetrics(); 
		winManager.getDefaultDisplay().getMetrics(dm);
		return dm.heightPixels;
    }
    
    protected Map<String, ?> getInitParams() {
		Map<String, ?> map = null;
		map = mContext.getSharedPreferences("NMA_SETTING", 
				Context.MODE_PRIVATE).getAll();
		return map;
	}
}
