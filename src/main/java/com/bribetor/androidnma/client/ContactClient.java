/*
 * Wraps the server's contact-directory calls and exports selected contacts into the device's
 * Android address book. Each server method builds the shared request parameters with
 * createReqParam, adds its own fields, posts to a fixed path, keeps the raw reply in the inherited
 * resultJSON and converts it with getResult. One overload of getUnitDepUser instead downloads a
 * gzip stream and parses it with getResult2. The export path starts in the four-argument
 * exportBook, which gathers selections from Cache on a background thread and hands them to the
 * list overload. For each contact, the list overload either creates a new entry through insertBook
 * or changes an existing mobile number through updateBook.
 */
package com.bribetor.androidnma.client;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.provider.BaseColumns;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.util.Log;

import com.bribetor.androidnma.domain.Contact;
import com.bribetor.http.HttpClient;
import com.bribetor.ioop.bcs.agreement.pojo.ResponseObject;
import com.bribetor.util.Cache;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.apache.http.message.BasicNameValuePair;

/**
 * 通讯录客户端
 */
public class ContactClient extends BaseClient {

	/**
	 * 通讯录是否同步
	 * @param VERSION
	 * @return
	 * @throws Exception
	 */
    public ResponseObject isSynccontact(String VERSION) throws Exception {
        List<BasicNameValuePair> params = createReqParam();
        params.add(new BasicNameValuePair("VERSION", VERSION));//版本号
        resultJSON = HttpClient.post("/nma/mbe/contact_sync", params);
        return getResult(resultJSON);
    }

    /**
     * 获取单位联系人
     * @return
     * @throws Exception
     */
    public ResponseObject getUnitAll() throws Exception {
        List<BasicNameValuePair> params = createReqParam();
        resultJSON = HttpClient.post("/resources/contacts/orgList", params);
        return getResult(resultJSON);
    }

    /**
     * 获取部门数据
     * @param ORG_ID 单位id
     * @return
     * @throws Exception
     */
    public ResponseObject getUnitDepTree(String ORG_ID) throws Exception {
        List<BasicNameValuePair> params = createReqParam();
        // Same method name as the no-argument overload but a different endpoint: this one asks for
        // the departments of one organisation, the other for the combined organisation and
        // department tree.
        params.add(new BasicNameValuePair("ORG_ID", ORG_ID));
        resultJSON = HttpClient.post("/resources/contacts/deptList", params);
        return getResult(resultJSON);
    }
    
    /**
     * 获取单位、部门树形结构数据
     * @return
     * @throws Exception
     */
    public ResponseObject getUnitDepTree() throws Exception {
        List<BasicNameValuePair> params = createReqParam();
        resultJSON = HttpClient.post("/nma/mbe/orgDept_list", params);
        return getResult(resultJSON);
    }

    /**
     * 获取部门人员数据
     * @param DEPT_ID
     * @return
     * @throws Exception
     */
    public ResponseObject getUnitDepUser(String ORG_ID,String DEPT_ID) throws Exception {
        List<BasicNameValuePair> params = createReqParam();
        params.add(new BasicNameValuePair("ORG_ID", ORG_ID));
        params.add(new BasicNameValuePair("DEPT_ID", DEPT_ID));
        resultJSON = HttpClient.post("/nma/mbe/orgUser_list", params);
        return getResult(resultJSON);
    }
    
    /**
     * 获取部门人员数据
     * @return
     * @throws Exception
     */
    public ResponseObject getUnitDepUser(String ORG_ID) throws Exception {
    	// SID and orgId are joined into the query string as they are, with no URL encoding, so
    	// both must already be safe to place in a URL.
    	String urlStr = Cache.ADDRESS_PC_URL + "?SID=" + Cache.SID + "&orgId=" + ORG_ID;
    	InputStream is = HttpClient.loadResource(urlStr);
    	try {
    	// The body is read as gzip; if it is not gzip, the GZIPInputStream constructor throws an
    	// IOException, which reaches the caller after the outer finally has closed the stream.
    	GZIPInputStream gis = new GZIPInputStream(is);
    	Reader reader = new InputStreamReader(gis,"utf-8");
    	try {
    		return getResult2(reader);
    	} finally {
    		// Closing the reader also closes the gzip and network streams; the outer finally
    		// closes is again, which covers the case where the gzip wrapper could not be built.
    		reader.close();
    	}
    	} finally {
    		is.close();
    	}
    }

    /**
     * 获取系统分组列表
     * @return
     * @throws Exception
     */
    public ResponseObject getUnitGroup() throws Exception {
        List<BasicNameValuePair> params = createReqParam();
        resultJSON = HttpClient.post("/nma/mbe/sysGroup_list", params);
        return getResult(resultJSON);
    }

    /**
     * 获取个人分组列表
     * @return
     * @throws Exception
     */
    public ResponseObject getPersonal() throws Exception {
        List<BasicNameValuePair> params = createReqParam();
        resultJSON = HttpClient.post("/nma/mbe/personalGroup_list", params);
        return getResult(resultJSON);
    }

    /**
     * 个人通讯录增加、修改 
     * @param ADDRESS_ID 通讯录序号
     * @param GROUP_ID 分组编号
     * @param USER_NAME 用户名称
     * @param MOBILE 手机号码
     * @param OFFICE_TEL 办公电话
     * @param HOME_TEL 住宅电话
     * @param EMAIL 电子邮箱
     * @return
     * @throws Exception
     */
    public ResponseObject editPersonl(String ADDRESS_ID,String GROUP_ID,String USER_NAME,
    		String MOBILE,String OFFICE_TEL,String HOME_TEL,String EMAIL) throws Exception {
        List<BasicNameValuePair> params = createReqParam();
        params.add(new BasicNameValuePair("ADDRESS_ID", ADDRESS_ID));
        params.add(new BasicNameValuePair("GROUP_ID", GROUP_ID));
        params.add(new BasicNameValuePair("USER_NAME", USER_NAME));
        params.add(new BasicNameValuePair("MOBILE", MOBILE));
        params.add(new BasicNameValuePair("OFFICE_TEL", OFFICE_TEL));
        params.add(new BasicNameValuePair("HOME_TEL", HOME_TEL));
        params.add(new BasicNameValuePair("EMAIL", EMAIL));
        resultJSON = HttpClient.post("/nma/mbe/personalAdd_list", params);
        return getResult(resultJSON);
    }

    /**
     * 历史收藏联系人：备份上传
     * @param BACKUP_CONTENT
     * @return
     * @throws Exception
     */
    public ResponseObject setAsyBackup(String BACKUP_CONTENT) throws Exception {
        List<BasicNameValuePair> params = createReqParam();
        params.add(new BasicNameValuePair("OBJECT_ID", Cache.SID));
        // OBJECT_ID carries the session id and both type flags are fixed at "0"; getAsyBackup
        // sends the same three identifiers, so the two calls must be kept in step if either
        // changes.
        params.add(new BasicNameValuePair("OBJECT_TYPE", "0"));
        params.add(new BasicNameValuePair("BACKUP_TYPE", "0"));
        params.add(new BasicNameValuePair("BACKUP_CONTENT", BACKUP_CONTENT));
        resultJSON = HttpClient.post("/resources/sys/backupupload", params);
        return getResult(resultJSON);
    }

    /**
     * 个人通讯录获取
     * @return
     * @throws Exception
     */
    public ResponseObject getAsyBackup() throws Exception {
        List<BasicNameValuePair> params = createReqParam();
        params.add(new BasicNameValuePair("OBJECT_ID", Cache.SID));
        params.add(new BasicNameValuePair("OBJECT_TYPE", "0"));
        params.add(new BasicNameValuePair("BACKUP_TYPE", "0"));
        resultJSON = HttpClient.post("/resources/sys/backupdownload", params);
        return getResult(resultJSON);
    }

    /**
     * 个人通讯删除
     * @param GROUP_IDS 编号
     * @return
     * @throws Exception
     */
    public ResponseObject delPersonUser(String GROUP_IDS) throws Exception {
        List<BasicNameValuePair> params = createReqParam();
        params.add(new BasicNameValuePair("GROUP_IDS", GROUP_IDS));
        resultJSON = HttpClient.post("/nma/mbe/personaldel_list", params);
        return getResult(resultJSON);
    }
    
    
    /*****************************************************************************************************************************
     * 下面是导出联系人到手机通讯录的功能
     *****************************************************************************************************************************/
    
    /**
	 * 读取本地手机通讯录中的联系人
	 * @param searchName	联系人姓名过滤，为空字符串时查询所有联系人
	 * @return 游标
	 */
	public Cursor getLocalCursor(Context context,String searchName){
		Uri positionFilter = Contacts.CONTENT_URI;
		String[] positionFilterField = new String[] { Contacts._ID,
				Contacts.DISPLAY_NAME, Contacts.HAS_PHONE_NUMBER };

		// 读取电话簿的实例化
		ContentResolver resolver = context.getContentResolver();

		// searchName must not be null, or this comparison throws. A non-empty value is wrapped as
		// %name% for a substring LIKE match and bound as an argument, so quotes in it do not break
		// the query. Both branches sort by display name with the locale's collation. The caller
		// owns the returned cursor and must close it.
		if (!searchName.equals("")) {
			// 根据输入的字母过滤查询
			return resolver.query(positionFilter, positionFilterField,
					Contacts.DISPLAY_NAME + " LIKE ?",
					new String[] { "%" + searchName + "%" }, Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC");
		} else {
			// 查询全部
			return resolver.query(positionFilter, positionFilterField, null,
					null, Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC");
		}
	}
	
	/**
	 * 导出联系人到通讯录
	 * @param context 上下文
	 * @param map 人员选择MAP
	 * @param isAll 决定操作标记（全部导出和勾选导出：true全部导出，false勾选导出）
	 * @param Tag
	 */
	public void exportBook(final Context context,final Map<String,LinkedHashMap<String,Contact>> map,final Boolean isAll,String Tag){
		
		// The work runs on a new plain thread so provider queries stay off the calling thread; the
		// method returns at once and reports nothing back, so the caller cannot tell when the
		// export finished.
		new Thread() {
			public void run() {
				super.run();
				
				List<Contact> list = new ArrayList<Contact>();
				// Contacts are gathered from every group in Cache.conPersonSel, but only when an
				// entry exists for the current Cache.ORG_ID; otherwise the list stays empty and
				// only the caches are cleared.
				if(Cache.conPersonSel.get(Cache.ORG_ID) != null ){
					Iterator<Map.Entry<String, LinkedHashMap<String, Contact>>> it = Cache.conPersonSel.entrySet().iterator();
					while(it.hasNext()){
						LinkedHashMap<String, Contact> tMap = it.next().getValue();
						for (Map.Entry<String, Contact> entry : tMap.entrySet()){
							// The entry key is kept as the dept id, while getDeptName supplies the
							// name that the list overload uses both to look up and to create the
							// phone contact.
							Contact con = new Contact();
							con.setDeptId(entry.getKey());
							con.setDeptName(entry.getValue().getDeptName());
							con.setPhone(entry.getValue().getPhone());
							list.add(con);
						}
					}
				}
				
				// Both selection caches are emptied before the export runs, so the selection is
				// used up even if some contacts later fail to export.
				Cache.conPersonSel.clear();
				Cache.conUnitSel.clear();
				
				// 导出联系人到通讯录
				exportBook(context,list,isAll);
			}
		}.start();
	}
	
	
	/**
	 * 导出联系人到通讯录
	 * 
	 * @param context
	 *            上下文对象
	 * @param list
	 *            联系人列表
	 * @param isAll
	 *            决定操作标记（全部导出和勾选导出：true全部导出，false勾选导出）
	 */
	public void exportBook(Context context, List<Contact> list, Boolean isAll) {
		Cursor rawContact = null;

		for (Contact cvo : list) {
			String contactId = null;
			try {
				// Matching is by exact display name, so any difference in spelling counts as a new
				// contact; when several contacts match, only the first row's id is used.
				String selection = Contacts.DISPLAY_NAME + "=?";
				// 根据名字取得联系人
				Cursor c = context.getContentResolver().query(
						Contacts.CONTENT_URI,
						new String[] { BaseColumns._ID },
						selection,
						new String[] { cvo.getDeptName() }, // 姓名
						null);
				if (null != c) {
					if (c.moveToFirst()) {
						contactId = c.getString(c.getColumnIndex(BaseColumns._ID));
					}
					// Worked cases: with no name match, contactId stays null and a new contact is
					// inserted; with a match and isAll false, the existing mobile number is
					// updated; with isAll true, a new contact is inserted even when one with the
					// same name exists. isAll is unboxed only after a match, and a null value
					// there throws and is caught below for that contact.
					if (contactId == null || contactId.equals("")	|| isAll) {
						// 插入
						insertBook(context, cvo);
					} else {
						// 更新已有联系人的手机号码
						rawContact = context.getContentResolver()
								.query(RawContacts.CONTENT_URI,
										new String[] { BaseColumns._ID },
										RawContacts.CONTACT_ID + "=?",
										new String[] { String.valueOf(contactId) }, null);
						try {
							// Only the first raw contact behind the matched contact is updated; if
							// none is found, this entry is skipped.
							if (rawContact.moveToFirst()) {
								// 取得联系人ID
								long rid = rawContact.getLong(0);
								// 更新到通信录
								updateBook(context, rid, cvo);
							}
						} finally {
							rawContact.close();
						}
					}
					c.close();
				}
			} catch (Exception ex) {
				// A failure is logged and the loop goes on, so one bad contact does not stop the
				// rest of the list.
				ex.printStackTrace();
				Log.e("Contact exportBook Error", ex.getMessage());
			}
		}
	}
	
	

	/**
	 * 添加联系人到通信录
	 * @param context	上下文对象
	 * @param contact 联系人对象
	 */
	public void insertBook(Context context,Contact contact){
		try{
			// 创建一个空的ContentValues
			ContentValues values = new ContentValues();
			
			// 向RawContacts.CONTENT_URI空值插入，
			Uri rawContactUri = context.getContentResolver().insert(RawContacts.CONTENT_URI, values);
			// The empty insert creates a raw contact with default values; its generated id, parsed
			// from the returned URI, links the name and phone rows that follow. A null URI makes
			// parseId throw, and the catch below handles it.
			long rawContactId =  ContentUris.parseId(rawContactUri);
			// values is reused, so it is cleared between inserts to keep one row's columns out of
			// the next.
			values.clear();
			
			values.put(StructuredName.RAW_CONTACT_ID, rawContactId);
			values.put(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
			// The whole name goes into GIVEN_NAME, with no family name set.
			values.put(StructuredName.GIVEN_NAME, contact.getDeptName()); 
			context.getContentResolver().insert(Data.CONTENT_URI, values);
			values.clear();
	
			// 往刚才的空记录中插入电话信息（包含Mimetype为Phone.CONTENT_ITEM_TYPE）
			values.put(Data.RAW_CONTACT_ID,
					rawContactId);
			values.put(Data.MIMETYPE,
					Phone.CONTENT_ITEM_TYPE);
			values.put(Phone.NUMBER,
					contact.getPhone()); // 手机
			// The number is stored as a mobile entry, which is the row type that updateBook later
			// selects on.
			values.put(Phone.TYPE,
					Phone.TYPE_MOBILE);
			context.getContentResolver().insert(Data.CONTENT_URI, values);
		}catch(Exception ex){
			Log.e("Contact insertBook Error", ex.getMessage());
			ex.printStackTrace();
		}
	}
	
	
	/**
	 * 更新联系人到通信录
	 * 
	 * @param context	上下文对象
	 * @param rawContactId	联系人ID
	 * @param contact	联系人对象
	 */
	public void updateBook(Context context, long rawContactId, Contact contact) {
		// 批量の操作類集合
		ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();

		// 携帯電話番号を修正
		operations.add(ContentProviderOperation
				.newUpdate(Data.CONTENT_URI)
				.withSelection(Data.RAW_CONTACT_ID + "=? AND " 
					+ Data.MIMETYPE + " = ? AND "
					+ Phone.TYPE + "=?",
					new String[] {
						String.valueOf(rawContactId),Phone.CONTENT_ITEM_TYPE,
						String.valueOf(Phone.TYPE_MOBILE) })
				.withValue(Phone.NUMBER,
						contact.getPhone()).build());

		// The batch goes to the contacts provider authority and changes only mobile phone rows of
		// this raw contact, so a contact without such a row keeps its data; the two checked
		// exceptions are printed and not passed to the caller.
		try {
			context.getContentResolver().applyBatch(
					"com.android.contacts", operations);
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (OperationApplicationException e) {
			e.printStackTrace();
		}
	}
}
