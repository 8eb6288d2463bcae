/*
 * Binds a cursor of contact rows to a selection list, drawing either a person row or a
 * department/unit row depending on the cursor's "type" column. Checkbox state is read from and
 * written to two static maps in Cache: conPersonSel for people and conUnitSel for departments and
 * units, each keyed by org id and then by user id or dept code. When a row is bound while its own
 * code or an ancestor code is already selected, it is written into those maps as well. Tapping a
 * department name hands navigation to the ConRefreshDataInterface. Unchecking prunes related
 * entries through the helper methods below and then calls notifyDataSetChanged so visible rows
 * rebind.
 */
package com.bribetor.androidnma.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.support.v4.widget.CursorAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bribetor.androidnma.activity.R;
import com.bribetor.androidnma.activity.contact.ConRefreshDataInterface;
import com.bribetor.androidnma.db.ContactDbHelper;
import com.bribetor.androidnma.domain.Contact;
import com.bribetor.util.AsyncImageLoader;
import com.bribetor.util.Cache;
import com.bribetor.util.Constants;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 联系人通讯录部门、成员选择适配器
 */
public class ConAccountDeptSelAdapter extends CursorAdapter {
	
	/**
	 * View type ids returned by getItemViewType; they must stay in the range 0 to
	 * getViewTypeCount() - 1.
	 */
	private static final int CONTACT_LIST_ITEM_PERSON = 0;
	private static final int CONTACT_LIST_ITEM_DEPT = 1;
	private Context mContext;
	/**
	 * Used by the async image callback to find the target view by tag, because the row view may
	 * have been recycled for another contact by the time the image arrives.
	 */
	private ListView mListView;
	
	private ContactDbHelper mDbHelper;
	private ConRefreshDataInterface mDataInterface;
	
	public ConAccountDeptSelAdapter(Context context, Cursor c, 
									ConRefreshDataInterface dataInterface, ContactDbHelper dbHelper, ListView listView) {
		super(context, c);
		this.mContext = context;
		this.mCursor = c;
		this.mDataInterface = dataInterface;
		this.mDbHelper = dbHelper;
		this.mListView = listView;
	}
	
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		// initLayout chooses the layout from the row's view type, so newView and getItemViewType
		// must agree on what type 1 means.
		return initLayout(context, cursor);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		String type = cursor.getString(cursor.getColumnIndex("type"));
		final Holder holder = (Holder)view.getTag();

		// A non-numeric type throws NumberFormatException; type 1 is a person and every other
		// value goes to the department branch.
		final int iType = Integer.parseInt(type);
		if(iType == 1) { //在职人员
			final String userId = cursor.getString(cursor.getColumnIndex("id"));
			final String userName = cursor.getString(cursor.getColumnIndex("name"));
			final String userPhone = cursor.getString(cursor.getColumnIndex("code"));
			final String orgId = cursor.getString(cursor.getColumnIndex("org_id"));
			final String deptCode = cursor.getString(cursor.getColumnIndex("dept_code"));
			final String mobile = cursor.getString(cursor.getColumnIndex("size"));
			String deptName = cursor.getString(cursor.getColumnIndex("dept_name"));
			
			// The "code" column is both the image key and the view tag, so the callback only
			// updates the view if it still shows this contact.
			if(!TextUtils.isEmpty(userPhone)){
				holder.personImageView.setTag(userPhone);
				AsyncImageLoader asyncImageLoader = new AsyncImageLoader();
				asyncImageLoader.loadDrawableLocaleFile(userPhone, holder.personImageView, false, new AsyncImageLoader.ImageCallback() {
					@Override
					public void imageLoaded(Drawable imageDrawable, View imageView, String imageViewTag) {
						//需要通过mListView.findViewWithTag(imageViewTag)获取View
						ImageView imageViewByTag = (ImageView) mListView.findViewWithTag(imageViewTag);
						// A null lookup means the view now carries another tag, so nothing is
						// drawn into it.
						if(imageDrawable != null && imageViewByTag != null){
							//图片加载成功，更新界面
							imageViewByTag.setBackgroundDrawable(imageDrawable);
						} else if(imageViewByTag != null){
							//图片加载失败，显示默认图片
							imageViewByTag.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.mine_person_infor_icon));
						}
					}
				}, 1);
			} else {
				// Clearing the tag stops a pending load for the view's previous contact from
				// finding this recycled view.
				holder.personImageView.setTag(null);
				holder.personImageView.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.mine_person_infor_icon));
			}
			
			holder.personNameTextView.setText(userName);
			holder.personDeptTextView.setText(deptName);
			// A "size" value of "lead" shows Constants.SIGN_AND_SO_ON instead of the value itself.
			holder.personPhoneTextView.setText(mobile.equals("lead")? Constants.SIGN_AND_SO_ON : mobile);
			
			//该人员或其所属部门已被选中时，勾选并写入缓存
			if ((Cache.conPersonSel.get(orgId) != null
					&& (Cache.conPersonSel.get(orgId).get(orgId) != null
							|| Cache.conPersonSel.get(orgId).get(userId) != null
							|| Cache.conPersonSel.get(orgId).get(deptCode.substring(0, deptCode.length() - 3)) != null )) 
				|| 
				(Cache.conUnitSel.get(orgId) != null && Cache.conUnitSel.get(orgId).get(deptCode) != null)) {
				// The person counts as selected when conPersonSel for the org holds the org id
				// itself, the user id, or the dept code minus its last three characters, or when
				// conUnitSel holds the exact dept code. For example, dept code "001002" checks the
				// parent key "001". The person is then stored individually, so a person selected
				// through a parent gets an entry of their own once the row is bound.
				holder.personCheckBox.setChecked(true);
				if (Cache.conPersonSel.get(orgId) != null) {
					Cache.conPersonSel.get(orgId)
					.put(userId, new Contact(iType, orgId, userId, deptCode, userName, mobile));
				} else {
					// The first selection in an org creates its map; LinkedHashMap keeps
					// selections in the order they were made.
					Map<String, Contact> map = new LinkedHashMap<String, Contact>();
					map.put(userId, new Contact(iType, orgId, userId, deptCode, userName, mobile));
					Cache.conPersonSel.put(orgId, (LinkedHashMap<String, Contact>)map);
				}
			} else {
				holder.personCheckBox.setChecked(false);
			}
			
			holder.personCheckBox.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The click is delivered after the CheckBox has toggled, so isChecked is the
					// new state.
					if (((CheckBox)v).isChecked()) {
						if (Cache.conPersonSel.get(orgId) != null) {
							Cache.conPersonSel.get(orgId)
								.put(userId, new Contact(iType, orgId, userId, deptCode, userName, mobile));
						} else {
							Map<String, Contact> map = new LinkedHashMap<String, Contact>();
							map.put(userId, new Contact(iType, orgId, userId, deptCode, userName, mobile));
							Cache.conPersonSel.put(orgId, (LinkedHashMap<String, Contact>)map);
						}
					} else {
						Cache.conPersonSel.get(orgId).remove(userId);
						
						//取消人员选择后，所属单位的选择也要取消
						if(Cache.conUnitSel.get(orgId) != null){
							// Walks the unit maps of every org, not just this one, and collects
							// each stored dept code that, with a trailing "a" dropped, is a
							// substring of this person's dept code. For example, a stored "001a"
							// becomes "001", which is contained in "001002003", so "001a" is
							// collected. The removals then apply only to this org's map.
							Iterator<Map.Entry<String, LinkedHashMap<String, Contact>>> it = Cache.conUnitSel.entrySet().iterator();
							String deptCodeStr = "";
							while(it.hasNext()){
								Map<String, Contact> map = it.next().getValue();
								Iterator<Map.Entry<String, Contact>> itc = map.entrySet().iterator();
								while(itc.hasNext()){
									Map.Entry<String, Contact> deptEntry = itc.next();
									Contact dept = deptEntry.getValue();
									String code = dept.getDeptCode();
									if(code.endsWith("a")){
										code = code.substring(0, code.length() - 1);
									}
									if(deptCode.contains(code)){
										deptCodeStr += deptEntry.getValue().getDeptCode() + ",";
									}
								}
							}
							
							// Drops the trailing comma. If nothing matched, split yields a single
							// empty string, and removing it changes nothing unless an empty key
							// exists.
							if(deptCodeStr.length() > 0){
								deptCodeStr = deptCodeStr.substring(0,deptCodeStr.length() - 1);
							}
							String[] deptCodeArray = deptCodeStr.split(",");
							for(String s : deptCodeArray){
								Cache.conUnitSel.get(orgId).remove(s);
							}
						}
						 // Rebinds visible rows so unit rows whose keys were just removed redraw
						 // unchecked.
						 notifyDataSetChanged();
					}
				}
			});
		} else { //部门、处级单位、厅级单位
			// For department rows the "code" column is the dept code and "size" is the person
			// count, or "x" when no count applies.
			final String deptId = cursor.getString(cursor.getColumnIndex("id"));
			final String codeName = cursor.getString(cursor.getColumnIndex("name"));
			final String deptCode = cursor.getString(cursor.getColumnIndex("code"));
			final String personCount = cursor.getString(cursor.getColumnIndex("size"));
			final String orgId = cursor.getString(cursor.getColumnIndex("org_id"));
			
			// Visibility is reset first because a recycled view may have been hidden by an earlier
			// type 4 or 5 row.
			holder.deptCheckBox.setVisibility(View.VISIBLE);
			// The count is appended unless size is "x" or the type is 4 or 5; for example, name N
			// with size 12 shows "N( 12 )".
			holder.deptTv.setText(codeName + ((personCount.equals("x") || iType == 4 || iType == 5)? "" : "( " + personCount + " )"));
			if(iType == 4 || iType == 5){
				holder.deptCheckBox.setVisibility(View.GONE);
			}
			
			// All three branches set the same drawable.
			if(iType == 2 || iType == 3){//部门
				holder.deptImageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.contact_dept_img));
			}else if(iType == 4){//处级单位
				holder.deptImageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.contact_dept_img));
			}else if(iType == 5){//厅级单位
				holder.deptImageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.contact_dept_img));
			}
			
			if(Cache.conUnitSel.get(orgId) != null 
					&& (Cache.conUnitSel.get(orgId).get(orgId + "a") != null 
						|| Cache.conUnitSel.get(orgId).get(deptCode) != null
						|| Cache.conUnitSel.get(orgId).get(deptCode.substring(0, deptCode.length() - 3)) != null
						|| Cache.conUnitSel.get(orgId).get(deptCode.substring(0, deptCode.length() - 1)) != null
						|| Cache.conUnitSel.get(orgId).get(deptCode.substring(0, deptCode.length() - 1) + "a") != null
						|| Cache.conUnitSel.get(orgId).get(deptCode.substring(0, deptCode.length() - 3) + "a") != null)){
				// The row is checked when conUnitSel for the org holds orgId + "a", or the dept
				// code, or that code minus its last one or three characters, with or without "a"
				// appended. For code "001002" the keys tried are "001002", "00100", "001",
				// "00100a" and "001a". A checked row is then stored under its own code so that
				// later pruning can see it.
				holder.deptCheckBox.setChecked(true);
				LinkedHashMap<String, Contact> contactMap = Cache.conUnitSel.get(orgId);
				contactMap.put(deptCode, new Contact(iType, orgId, deptId, 
						deptCode, codeName, personCount.equals("x")?"": personCount));
			} else {
				holder.deptCheckBox.setChecked(false);
			}
			
			holder.deptTv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// A count of "0" blocks drilling down and shows a toast instead.
					if(personCount.equals("0")){
						Toast.makeText(mContext, "您所点击的部门下无人员和部门!", Toast.LENGTH_LONG).show();
					}else{
						// Type 2 drills into the department, type 3 lists every person under its
						// parent code, and types 4 and 5 load unit data.
						if(iType == 2){
							mDataInterface.refreshData(orgId, deptId, deptCode, codeName);
						}else if(iType == 3) {
							String database_db_code; //通过处室信息获取上级单位编号
							// A 33-character code gives an empty parent code; any other length
							// drops only the last character, so a 34-character code yields its
							// first 33.
							if(deptCode.length() != 33)
								database_db_code = deptCode.substring(0, deptCode.length() -1);
							else
								database_db_code = "";
							mDataInterface.queryAllPersons(orgId, database_db_code, codeName + "(" + personCount + ")");//所有处室人员
						} else if(iType == 4 || iType == 5){
							mDataInterface.queryUnitData(orgId, codeName, iType);
						}
					} 
				}
				
			});
			
			holder.deptCheckBox.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					CheckBox checkView = (CheckBox)v;
					if(checkView.isChecked()){
						if(personCount.equals("0")){
							Toast.makeText(mContext, "您所选择的部门下无人员和部门!", Toast.LENGTH_LONG).show();
							// Undoes the toggle that already happened, so a department with a
							// count of "0" can never be checked.
							checkView.setChecked(!checkView.isChecked());
							return;
						}
						
						// Type 3 codes lose their final character, and a code left at 32
						// characters gets "a" appended. A 33-character type 3 code therefore
						// becomes 32 characters plus "a". This is why conUnitSel keys may end in
						// "a", which the bind check and the pruning loops append or strip.
						String depCode = deptCode;
						if(iType == 3)
							depCode = depCode.substring(0, depCode.length() - 1);
						if(depCode.length() == 32)
							depCode += "a";
						
						
						if(Cache.conUnitSel.get(orgId) != null) {
							Cache.conUnitSel.get(orgId)
							.put(depCode, new Contact(iType, orgId, deptId, 
									depCode, codeName, personCount.equals("x")? "" : personCount));
							
							if (iType == 3) {
								Cache.conUnitSel.get(orgId)
									.put(depCode, new Contact(iType, orgId, deptId, 
											depCode, codeName, personCount.equals("x")? "" : personCount));
							}
						} else {
							Map<String, Contact> map = new LinkedHashMap<String, Contact>();
							map.put(depCode, new Contact(iType, orgId, deptId, 
									depCode, codeName, personCount.equals("x")? "" : personCount));
							Cache.conUnitSel.put(orgId, (LinkedHashMap<String, Contact>)map); 
							
							if (iType == 3) {
								Cache.conUnitSel.get(orgId)
								.put(depCode, new Contact(iType, orgId, deptId, 
										depCode, codeName, personCount.equals("x")? "" : personCount));
							}
						}
						
						// For type 3, each child returned for the parent code (the dept code minus
						// its last character) is copied into the cache: type "2" rows go into
						// conUnitSel keyed by dept code, and all other rows go into conPersonSel
						// keyed by id.
						if (iType == 3) {
							/**
							 * 1.选择逻辑单位后，如果该单位下有其它部门信息
							 *     需要添加人员及部门信息到Cache
							 * 2.添加人员
							 */
							List<Map<String, String>> mapSonDept = mDbHelper.getSonDeptsByParCode(orgId, 
									deptCode.substring(0, deptCode.length() - 1));
							if (mapSonDept != null) {
								for (Map<String, String> mapDept : mapSonDept) {
									// A fresh map per child, used only when the org has no map
									// yet, in which case it becomes that org's map.
									Map<String, Contact> mapMidDept = new LinkedHashMap<String, Contact>();
									String sonDeptCode = mapDept.get("dept_code");
									String type = mapDept.get("type");
									
									if (type.equals("2")) { //部门信息
										mapMidDept.put(sonDeptCode, new Contact(Integer.parseInt(mapDept.get("type")), orgId, 
														mapDept.get("id"), mapDept.get("dept_code"), mapDept.get("name"), 
														mapDept.get("size")));
										if(Cache.conUnitSel.get(orgId) != null) {
											Cache.conUnitSel.get(orgId)
												.put(sonDeptCode, new Contact(2, orgId, 
														mapDept.get("id"), sonDeptCode, mapDept.get("name"), 
														mapDept.get("size")));
										} else {
											Cache.conUnitSel.put(orgId, (LinkedHashMap<String, Contact>)mapMidDept); 
										}
										
									} else { //人员信息
										mapMidDept.put(mapDept.get("id"), new Contact(Integer.parseInt(mapDept.get("type")), orgId, 
												mapDept.get("id"), mapDept.get("dept_code"), mapDept.get("name"), 
												mapDept.get("size")));
										
										if (Cache.conPersonSel.get(orgId) != null) {
											Cache.conPersonSel.get(orgId)
											.put(mapDept.get("id"), new Contact(Integer.parseInt(mapDept.get("type")), orgId, 
													mapDept.get("id"), sonDeptCode, mapDept.get("name"), 
													mapDept.get("size")));
										} else {
											Cache.conPersonSel.put(orgId, (LinkedHashMap<String, Contact>)mapMidDept); 
										}
									}
								}
							}
							// Rebinds visible rows so that children added above show as checked.
							notifyDataSetChanged();
						}
						
					} else {
						/**
						 * 1.取消时，先增加直属该部门的人员到用户列表
						 * 2.删除部门时，应把同属一处级下部门或者属上级单位所有部门、人员清空
						 */
						addDirectPersonsBySonDeptCode(orgId, deptCode, iType);
						// addDirectPersonsBySonDeptCode runs first because it reads the parent key
						// from conUnitSel. delAllByOrgIdAndDeptCode removes that key, since the
						// parent code is a substring of the dept code. delPersonByOrgIdAndDeptCode
						// then spares persons filed exactly under the parent.
						delAllByOrgIdAndDeptCode(orgId, deptCode , iType);
						delPersonByOrgIdAndDeptCode(orgId, deptCode, iType);
						notifyDataSetChanged();
					}
				}
			});
		}
	}
	
	/**
	 * 添加取消下级部门时执行
	 * @param orgId
	 * @param deptCode
	 * @param iType
	 */
	private void addDirectPersonsBySonDeptCode(String orgId, String deptCode, int iType) {
		// Type 3 is skipped. Otherwise, when the parent code (dept code minus its last three
		// characters) is selected, with or without "a", mDbHelper is asked to add that parent's
		// users to the cache.
		if (iType != 3) {
			if ((Cache.conUnitSel.get(orgId) != null 
					&& Cache.conUnitSel.get(orgId).get(deptCode.substring(0, deptCode.length() - 3)) != null)
					||
				( Cache.conUnitSel.get(orgId) != null 
					&& Cache.conUnitSel.get(orgId).get(deptCode.substring(0, deptCode.length() - 3) + "a") != null)) {
				mDbHelper.addUsersToCacheByDeptCode(orgId, 
														deptCode.substring(0, deptCode.length() - 3));
			}
		}
	}
	
	/**
	 * 判断选中项是否有父级项
	 * @param deptCode
	 */
	private boolean bIfParentCode(String deptCode) {
		// Strips the last three characters when the code is longer than three. It then scans every
		// org's conUnitSel entries for a stored dept code equal to the result, ignoring a trailing
		// "a".
		if(deptCode.length() > 3){
			deptCode = deptCode.substring(0, deptCode.length() - 3);
		}
		boolean bFalse = false;
		Iterator<Map.Entry<String, LinkedHashMap<String, Contact>>> it = Cache.conUnitSel.entrySet().iterator();
		while(it.hasNext()){
			Map<String, Contact> map = it.next().getValue();
			Iterator<Map.Entry<String, Contact>> itc = map.entrySet().iterator();
			while(itc.hasNext()){
				Map.Entry<String, Contact> deptEntry = itc.next();
				Contact dept = deptEntry.getValue();
				String code = dept.getDeptCode();
				if(code.endsWith("a")){
					code = code.substring(0, code.length() - 1);
				}
				
				if(deptCode.equals(code)){
					bFalse = true;
					// break leaves only the inner loop; the outer loop keeps going, but the result
					// stays true.
					break;
				}
			}
		}
		
		return bFalse;
	}
	
	@Override
	public int getViewTypeCount() {
		// One layout for people and one for departments and units.
		return 2;
	}
	
	@Override
	public int getItemViewType(int position) {
		// CursorAdapter.getItem moves the shared cursor to the position and returns it, so this
		// reads the "type" of that row.
		Cursor cursor = (Cursor) getItem(position);
		String type = cursor.getString(cursor.getColumnIndex("type"));
		if(Integer.parseInt(type) == 1){
			return CONTACT_LIST_ITEM_PERSON;
		} else {
			return CONTACT_LIST_ITEM_DEPT;
		}
	}
	
	private View initLayout(Context context, Cursor cursor){
		View view = null;
		Holder holder = new Holder();
		// newView receives the cursor already at the row being created, so its position gives the
		// right view type.
		int type = getItemViewType(cursor.getPosition());
	
		if(type == CONTACT_LIST_ITEM_PERSON){
			view = View.inflate(context, R.layout.contact_dept_person_sel_item, null);
			holder.personImageView = (ImageView)view.findViewById(R.id.con_dept_person_head_sel_img);
			holder.personNameTextView = (TextView)view.findViewById(R.id.con_dept_person_sel_name);
			holder.personDeptTextView = (TextView)view.findViewById(R.id.con_dept_person_sel_dept);
			holder.personPhoneTextView = (TextView)view.findViewById(R.id.con_dept_person_sel_phone);
			holder.personCheckBox = (CheckBox)view.findViewById(R.id.con_dept_person_sel_checkbox);
		} else {
			view = View.inflate(context, R.layout.contact_dept_sel_item, null);
			holder.deptTv = (TextView)view.findViewById(R.id.con_dept_dept_sel_name);
			holder.deptImageView = (ImageView)view.findViewById(R.id.con_dept_dept_sel_img);
			holder.deptCheckBox = (CheckBox)view.findViewById(R.id.con_dept_dept_sel_checkbox);
		}
		
		// bindView reads the holder back from the tag. Only the fields for this view's own layout
		// are filled, so the person and department branches must never meet the wrong view type.
		view.setTag(holder);
		
		return view;
	}
	
	/**
	 * 删除上级单位，或本处室同属一级上的其它部门
	 * @param orgId
	 * @param deptCode
	 */
	public void delAllByOrgIdAndDeptCode(String orgId, String deptCode, int type) {
		String codeStr = "";
		Map<String, Contact> map = Cache.conUnitSel.get(orgId);
		// For type 3 a 33-character code becomes empty. Every key contains the empty string, so
		// all of the org's unit keys are removed. Any other type 3 code drops its last character.
		if (type == 3) {
			if (deptCode.length() - 1 == 32) {
				deptCode = "";
			} else {
				deptCode = deptCode.substring(0, deptCode.length() - 1);
			}
		}
		
		if(map != null){
			//先删除逻辑单位
			if(map.get(orgId + "a") != null){
				// The org-wide entry orgId + "a" is removed before the scan.
				map.remove(orgId + "a");
			}
			
			Iterator<String> it = map.keySet().iterator();
			while(it.hasNext()){
				String key = it.next();
				
				// A key survives only if neither it nor deptCode contains the other. For types
				// other than 3, the same test is repeated with a trailing "a" stripped from the
				// key. For deptCode "001002", the keys "001", "001a" and "001002005" are removed,
				// while "003" survives.
				if(!key.contains(deptCode) && !deptCode.contains(key)
					&& (type == 3 || (key.endsWith("a") ? !key.substring(0, key.length() - 1).contains(deptCode): !key.contains(deptCode)))
					&& (type == 3 || (key.endsWith("a") ? !deptCode.contains(key.substring(0, key.length() - 1)): !deptCode.contains(key))) ){
					continue;
				}
				// Keys are collected here and removed after the loop, because calling map.remove
				// while the keySet iterator is running would throw
				// ConcurrentModificationException.
				codeStr += key + ",";
			}
		}
		
		if(!TextUtils.isEmpty(codeStr)){
			codeStr = codeStr.substring(0, codeStr.length() -1);
			String[] sArray = codeStr.split(",");
			// map is non-null here, because codeStr only gains keys inside the map != null block.
			for(String s: sArray){
				map.remove(s);
			}
		}
	}
	
	/**
	 * 删除不同处室或直属单位信息
	 * 1.删除不同处室，但同属一级单位下的人员
	 * 2.删除不同直属单位
	 * @param orgId
	 * @param deptCode
	 */
	private void delPersonByOrgIdAndDeptCode(String orgId, String deptCode, int type) {
		String codeStr = "";
		Map<String, Contact> map = Cache.conPersonSel.get(orgId);
		
		if (type == 3) {
			if (deptCode.length() - 1 == 32) {
				deptCode = "";
			} else {
				deptCode = deptCode.substring(0, deptCode.length() - 1);
			}
		}
		
		if(map != null){
			// For type 3, every person whose dept code contains, or is contained in, the adjusted
			// code is removed; an empty code removes every person in the org.
			if (type == 3) {
				Iterator<String> it = map.keySet().iterator();
				while(it.hasNext()){
					String key = it.next();
					
					if((deptCode.contains(map.get(key).getDeptCode())
						|| map.get(key).getDeptCode().contains(deptCode))){
						codeStr += key + ",";
					}
				}
				
			} else {
					Iterator<String> it = map.keySet().iterator();
					while(it.hasNext()){
						String key = it.next();
						
						// For other types the same containment test applies, except that persons
						// whose dept code equals the parent code (deptCode minus its last three
						// characters) are kept. This lets persons filed directly under the parent
						// stay selected.
						if((deptCode.contains(map.get(key).getDeptCode()) 
							&& !deptCode.substring(0, deptCode.length() - 3).equals(map.get(key).getDeptCode()))
						|| (map.get(key).getDeptCode().contains(deptCode) && !deptCode.substring(0, deptCode.length() - 3).equals(map.get(key).getDeptCode()))){
							codeStr += key + ",";
						}
					}
			}
		}
		
		if(!TextUtils.isEmpty(codeStr)){
			codeStr = codeStr.substring(0, codeStr.length() -1);
			String[] sArray = codeStr.split(",");
			for(String s: sArray){
				map.remove(s);
			}
		}
	}
	
	/**
	 * Views for both row layouts; each inflated view fills only the fields of its own layout.
	 */
	public class Holder {
		public ConDept conDept;
		public TextView deptTv;
		public ImageView deptImageView;
		public CheckBox deptCheckBox;
		
		public View view;
		public ImageView personImageView;
		public TextView personNameTextView;
		public TextView personDeptTextView;
		public TextView personPhoneTextView;
		public CheckBox personCheckBox;
		
	}
	
	public class ConDept{
		public String userId;
		public String userName;
		public String userPhone;
		public String userImg;
		public String deptId;
		public String deptCode;
		public String deptName;
		public String deptSize;
		public String orgId;
		public int type;
		
		public View view;
	}

}
