/*
 * This service syncs the contact directory of one organisation from the server into the local
 * ContactDbHelper store. onStartCommand checks whether a sync is needed and whether the device is
 * online. If both hold, it starts a thread that takes the class lock and runs three fetches in
 * order: all units, then the department tree, then the staff. A per-organisation marker in the
 * database is set to "" when a run starts, to "true" once staff were stored, and to "false" on
 * failure; ifNeedSync reads that marker. Clients that bind get the service instance through
 * ConBinder.
 */
package com.bribetor.androidnma.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.bribetor.androidnma.client.ContactClient;
import com.bribetor.androidnma.db.ContactDbHelper;
import com.bribetor.ioop.bcs.agreement.pojo.ResponseObject;
import com.bribetor.util.Cache;
import com.bribetor.util.NetworkHelper;

import java.util.List;
import java.util.Map;

/**
 * 通讯录service
 */
public class ContactService extends Service{
	
	/**
	 * Opened in onCreate; the sync thread reopens it if it has been closed since.
	 */
	private ContactDbHelper mDbHelper;
	private ContactClient client;
	/**
	 * These flags are static, so they are shared by every instance and sync thread; each sync
	 * run holds the class lock while it uses them.
	 */
	private static Boolean isUpdate = true;//是否有更新操作？
	private static Boolean isError = false;//是否有异常？
	private static boolean ifPersonFinish = false;//是否全部人员完成
	private Context mContext ; //当前运行的context
	//获取全部单位
	private ResponseObject unitAllResInfo;
	private List<Map<String, String>> treeAllUnit;
	//获取当前选中组织机构
	private ResponseObject treeDepResInfo;
	private List<Map<String, String>> treeDepData;
	//获取当前下的人员
	private ResponseObject treeUserInfo;
	private List<Map<String, String>> treeUserData;
	
	private IBinder iBinder = new ConBinder();

	@Override
	public IBinder onBind(Intent intent) {
		return iBinder;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		mContext = getApplicationContext();
		mDbHelper = new ContactDbHelper(mContext);
		if(!mDbHelper.bIfDBOpen()){
			mDbHelper.open();
		}
		client = new ContactClient();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// 同步通讯录所需的org_id
		String orgId = null;
		// 检查是否有参数传入
		if (intent != null) {
			// 取出参数
			orgId = intent.getStringExtra("org_id");
			Log.i("contactsync", orgId);
			
			// 如果当前用户的通讯录没有同步，就启动同步
			if(ifNeedSync(orgId) && NetworkHelper.isConnected(ContactService.this)){
				
				final String id = orgId;
				
				try {
					
					new Thread() {

						@Override
						public void run() {
							// Locking the class object lets only one sync run at a time across all
							// starts and instances.
							synchronized (ContactService.class) {

							try {

								if (mDbHelper == null) {
									mDbHelper = new ContactDbHelper(
											ContactService.this.getApplicationContext());
								}

								if (!mDbHelper.bIfDBOpen()) {
									mDbHelper.open();
								}

								// The empty marker records that a sync is in progress before any
								// data is fetched.
								mDbHelper.updateTimeStampInUnitAll(id, "");

								// 同步单位信息
								asyUnitAll();
								// Thread.sleep takes milliseconds, so this pauses for 2 ms between
								// fetches.
								sleep(2);

								// 同步通讯录组织
								asyUnitDepTree(id);
								sleep(2);

								// 同步人员(只有成功同步完人员信息后，标志位才会真)
								asyUnitDepStaff(id);
								// Set only when the server returned a non-empty staff list.
								if (treeUserInfo == null || treeUserInfo.getSuccess() != 0
										|| treeUserData == null || treeUserData.size() == 0) {
									throw new Exception("staff list not synced");
								}
								// Once this is set, the finally block leaves the "true" marker in
								// place.
								ifPersonFinish = true;

								sleep(100);
								isUpdate = false;

								mDbHelper.updateTimeStampInUnitAll(id, "true");

								stopSelf();

							} catch (Exception e) {

								e.printStackTrace();

								// A failure in any step before staff are confirmed writes "false",
								// e.g. an exception in asyUnitAll.
								mDbHelper.updateTimeStampInUnitAll(id, (ifPersonFinish ? "true" : "false"));
								ifPersonFinish = false;
								isError = true;

							} finally {

								// The marker is rewritten only after a failed run; the flag is
								// then cleared, because it is static and the next run must start
								// from false.
								if (!ifPersonFinish) {
									mDbHelper
											.updateTimeStampInUnitAll(id,
													(ifPersonFinish ? "true" : "false"));
								}

								ifPersonFinish = false;

								stopSelf();
							}
							}
						};

					}.start();

				} catch (Exception e) {
					e.printStackTrace();
					stopSelf();
				}

			}
		}
		return super.onStartCommand(intent, flags, startId);
	}
	
	/**
	 * 判断当前用户的通讯录是否需要同步
	 */
	public boolean ifNeedSync(String orgId) {
		// The current user's organisation is synced on every start; any other organisation is
		// skipped only when its stored marker is "true".
		if (orgId.equals(Cache.ORG_ID)) {
			return true;
		} else {
			if(mDbHelper.ifNeedSync(orgId).equals("true")){
				return false;
			}
			return true;
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 获取全部单位
	 * @throws Exception
	 */
	public void asyUnitAll() throws Exception{
		// Writes to the database only on success code 0 with a non-empty ORG_LIST; otherwise it
		// returns without error, and exceptions from the client reach the sync thread's catch.
		unitAllResInfo = client.getUnitAll();
		if(unitAllResInfo != null && unitAllResInfo.getSuccess() == 0){
			treeAllUnit = unitAllResInfo.getList("ORG_LIST");
			if (treeAllUnit != null && treeAllUnit.size() > 0) {
				mDbHelper.asyUnitAll(treeAllUnit);
			}
		}
	}	
	
	/**
	 * 获取当前选中组织机构
	 * @throws Exception
	 */
	public void asyUnitDepTree(String orgId) throws Exception{
		// Same pattern as asyUnitAll, using DEPT_LIST, and the rows are stored under orgId.
		treeDepResInfo = client.getUnitDepTree(orgId);
		if(treeDepResInfo != null && treeDepResInfo.getSuccess() == 0) {
			treeDepData = treeDepResInfo.getList("DEPT_LIST");
			if (treeDepData != null && treeDepData.size() > 0) {
				mDbHelper.asyUnitDepTree(treeDepData, orgId);
			}
		}
	}
	
	/**
	 * 获取当前下的人员
	 * @throws Exception
	 */
	public void asyUnitDepStaff(String orgId) throws Exception{
		// Same pattern as the fetches above, using USER_LIST; the caller inspects the stored
		// fields afterwards to decide whether the run succeeded.
		treeUserInfo = client.getUnitDepUser(orgId);
		if(treeUserInfo != null && treeUserInfo.getSuccess() == 0) {
			treeUserData = treeUserInfo.getList("USER_LIST");
			if (treeUserData != null && treeUserData.size() > 0) {
				mDbHelper.asyUnitDepStaff(treeUserData, orgId);
			}
		}
	}
	
	/**
	 * Lets a bound client call the service's public methods directly.
	 */
	public class ConBinder extends Binder{
		public ContactService getContactService(){
			return ContactService.this;
		}
	}
}
