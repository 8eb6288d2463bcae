/*
 * Wraps one SQLite file that caches a company directory: units in unit_all, departments in
 * unit_dept_org, department staff in unit_dept_user, groups and their members in two group tables,
 * and a sync record table. open() must run before any other call, because every query, including
 * the two static lookups, goes through the static mDatabase that open() sets and that all
 * instances share. The sync loaders replace table contents from lists of maps with upper-case
 * keys, each inside a transaction. The read methods return raw Cursors, mostly aliased to id,
 * name, code, size and type, and the caller must close them. The department hierarchy is read
 * through dept_code prefixes matched with LIKE.
 */
package com.bribetor.androidnma.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.bribetor.androidnma.domain.Contact;
import com.bribetor.util.Cache;

import im.yixin.sdk.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 通讯录数据库操作类
 */
public class ContactDbHelper {

	/**
	 * Used only when open() builds the DBHelper.
	 */
	private Context mContext;
	/**
	 * 数据库名称
	 */
	private static final String DB_NAME = "nma.db";
	/**
	 * 数据库版本号
	 */
	private static final int DB_VERSION = 7;
	/**
	 * 帮助数据库打开，创建，升级
	 */
	public static DBHelper mDbHelper;

	/**
	 * 数据库实例
	 */
	public static SQLiteDatabase mDatabase;

	public ContactDbHelper(Context context) {
		mContext = context;
	}

	public static ContactDbHelper dbHelperNew = null;

	/**
	 * 打开数据库连接
	 */
	public ContactDbHelper open() {
		// Each call creates a new helper and a writable database and stores both in the static
		// fields, so the change reaches every instance. The first call creates the tables through
		// DBHelper.onCreate. A changed DB_VERSION runs onUpgrade instead.
		mDbHelper = new DBHelper(mContext);
		mDatabase = mDbHelper.getWritableDatabase();
		// Returning this lets a caller write new ContactDbHelper(context).open() in one
		// expression.
		return this;
	}

	/**
	 * 关闭数据库连接
	 */
	public void close() {
		// Closes the shared static database. After this, every instance and the static getImageUrl
		// and getExize need open() again before they can query.
		if (mDatabase != null && mDatabase.isOpen()) {
			mDatabase.close();
		}
	}

	/**
	 * 检查数据库是否已开启
	 */
	public boolean bIfDBOpen() {
		// Returns false both before the first open() and after close().
		return mDatabase != null ? mDatabase.isOpen() : false;
	}

	/**
	 * 对数据库进行更新操作（插入、修改、删除）
	 * 
	 * @param sqlStr
	 */
	public void operateData(String sqlStr) {
		try {
			// Runs one complete statement with no bind arguments. A SQLException is logged under
			// the nma_log tag and dropped, so callers such as upDateAsyRecord cannot tell whether
			// the write happened.
			mDatabase.execSQL(sqlStr);
		} catch (SQLException e) {
			Log.e("nma_log", e.getMessage());
		}
	}

	/**
	 * 通过组织类型查询组织
	 * 
	 * @param type
	 *            组织类型，"-1"表示查询全部
	 */
	public Cursor getDataFromUnitAll(String type) {
		String sql = "";
		// "-1" means all units. Any other value is compared as text with org_type, which is stored
		// as VARCHAR. type must not be null, because equals is called on it.
		if (!type.equals("-1")) {
			sql = "select * from " + DB_UNIT + " where org_type='" + type + "'";
		} else {
			sql = "select * from " + DB_UNIT;
		}

		Cursor cursor = mDatabase.rawQuery(sql, null);
		return cursor;
	}
	/**
	 * 获取账号单位
	 * @param pId
	 * @return
	 */
	public Cursor getAccountUnit(String pId){
		// Returns the org_id of each account unit (org_type '2') whose parent is pId.
		String sql="select org_id from "+DB_UNIT+" where org_type='2' and par_id='"+pId+"'";
		Cursor cursor = mDatabase.rawQuery(sql, null);
		return cursor;
	}

	/**
	 * 通过组织类型判断账号
	 */
	public String getUnitTypeFromUnitAll() {
		// Only the row count matters here. The result is "2" when at least one unit of type 2
		// exists and "" when none does.
		String sql = "select _id from " + DB_UNIT + " where org_type='" + 2
				+ "'";
		Cursor cursor = mDatabase.rawQuery(sql, null);
		String type;
		if (cursor.getCount() > 0) {
			type = "" + 2;
		} else {
			type = "";
		}
		cursor.close();
		return type;
	}

	/**
	 * 通过组织id修改时间戳
	 * 
	 * @param orgId
	 * @param aync
	 */
	public void updateTimeStampInUnitAll(String orgId, String aync) {
		// The bind order follows the placeholders: aync fills time_stamp and orgId fills org_id.
		// Every unit row with that org_id is updated, and asyUnitAll keeps the value 'true'
		// through a full reload.
		String sql = "update " + DB_UNIT + " set time_stamp=?"
				+ " where org_id=?";
		mDatabase.execSQL(sql, new Object[] { String.valueOf(aync),
				String.valueOf(orgId) });
	}

	/**
	 * 通过组织id与组织类型查询组织
	 * 
	 * @param orgId
	 *            组织id
	 * @param type
	 *            组织类型
	 * @return
	 */
	public Cursor getUnitByOrgId(String orgId, int type) {
		// The int type is concatenated and compared as text, so 3 becomes org_type='3'.
		String sql = "select * from " + DB_UNIT + " where org_id='" + orgId
				+ "' and org_type='" + type + "'";
		Cursor cursor = mDatabase.rawQuery(sql, null);
		return cursor;
	}

	/**
	 * 通过组织类型查询数据
	 * 
	 * @param type
	 * @return
	 */
	public Cursor getUnitByOrgType(int type) {
		// Uses the same text comparison as getUnitByOrgId, without the org_id filter.
		String sql = "select * from " + DB_UNIT + " where  org_type='" + type
				+ "'";
		Cursor cursor = mDatabase.rawQuery(sql, null);
		return cursor;
	}

	/**
	 * 查询非账号单位
	 * @return
	 */
	public Cursor getUnitAllID() {
		// Returns every unit whose org_type is not 2.
		String sql = "select * from " + DB_UNIT + " where  org_type !=2 ";
		Cursor cursor = mDatabase.rawQuery(sql, null);
		return cursor;
	}
	/**
	 *  查询账号单位
	 * @return
	 */
	public Cursor getAccountUnitID() {
		// Selects the units with org_type 3.
		String sql = "select * from " + DB_UNIT + " where  org_type ==3";
		Cursor cursor = mDatabase.rawQuery(sql, null);
		return cursor;
	}

	/**
	 * 判断是否需要同步联系人
	 * 
	 * @return
	 */
	public String ifNeedSync(String orgId) {
		// Returns the stored time_stamp of the first matching unit, or "" when no unit has that
		// org_id.
		Cursor cursor = mDatabase.rawQuery("select time_stamp from "
				+ DB_UNIT + "  where org_id=?", new String[] { orgId });
		String syncString = "";
		if (cursor.moveToNext()) {
			syncString = cursor.getString(cursor.getColumnIndex("time_stamp"));
		}
		cursor.close();
		return syncString;
	}

	
	
	/**
	 * 验证单位Id，是否属于账号类型的单位
	 * 
	 * @return
	 */
	public int getOrgType(String orgId) {
		Cursor cursor = mDatabase.rawQuery("select org_type from "
				+ DB_UNIT + "  where org_id=?", new String[] { orgId });
		// Returns 0 when the org_id is unknown, so a caller cannot tell a missing unit from one
		// stored with type 0.
		int orgType = 0;
		if (cursor.moveToNext()) {
			orgType = cursor.getInt(cursor.getColumnIndex("org_type"));
		}
		cursor.close();
		return orgType;
	}

	/**
	 * 验证单位Id，是否属于账号类型的单位 & 判断org_Id下是否有子单位
	 * 
	 * @return
	 */
	public int getOrgTypeHasPID(String orgId) {
		// par_id !='' also excludes rows whose par_id is NULL, because a comparison with NULL is
		// never true. Such units return 0, the same as unknown ones. queryDataByOrgId uses this
		// value to re-decide its type 2 branch.
		Cursor cursor = mDatabase.rawQuery("select org_type from "
				+ DB_UNIT + "  where org_id=? and par_id !=''  ",
				new String[] { orgId });
		int orgType = 0;
		if (cursor.moveToNext()) {
			orgType = cursor.getInt(cursor.getColumnIndex("org_type"));
		}
		cursor.close();
		return orgType;
	}

	/**
	 * 判断本地数据库中，org_id下人员及部门数量
	 * 
	 * @param org_id
	 * @return
	 */
	public boolean bIfHasDeptAndPersonByOrgId(String org_id) {
		boolean isHasData = false;
		try {
			Cursor cUser = mDatabase
					.rawQuery(
							"select _id from " + DB_UNIT_DEPT_USER
									+ " where org_id=?",
							new String[] { org_id });
			Cursor cDept = mDatabase
					.rawQuery(
							"select _id from " + DB_UNIT_DEPT_ORG
									+ " where org_id=?",
							new String[] { org_id });
			// Both tables need at least one row for the org. A unit that has departments but no
			// staff, or staff but no departments, counts as having no data. Any exception also
			// returns false.
			if (cUser.getCount() > 0 && cDept.getCount() > 0) {
				isHasData = true;
			}
			cUser.close();
			cDept.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isHasData;
	}

	/**
	 * 根据单位id以及部门code获取下一级部门信息
	 */
	public List<Map<String, String>> getSonDeptsByParCode(String org_id,
			String dept_code) {
		List<Map<String, String>> listMap = new ArrayList<Map<String, String>>();
		// Department rows (type 2) and direct staff rows (type 1) are joined with UNION ALL. Staff
		// columns take the department aliases, so for staff, code holds user_img and size holds
		// user_phone. The child pattern is dept_code followed by three underscores, each of which
		// matches exactly one character. For example, "001" gives "001___", which matches "001002"
		// but not "001" or "001002003". A 32-character dept_code is treated as the root and gives
		// "___", which matches the top-level codes. Staff rows must match dept_code exactly.
		Cursor cSonDept = mDatabase
				.rawQuery(
						"select d.dept_id as id, d.dept_name as name, d.dept_code as code, (select count(_id) from "
								+ DB_UNIT_DEPT_USER
								+ " where _id in (select _id from "
								+ DB_UNIT_DEPT_USER
								+ " where org_id=? and dept_code like ? group by user_id)) as size,"
								+ "d.org_id as org_id, d.dept_code as dept_code, 2 as type"
								+", "+"'o' as other_num "
								+ " from "
								+ DB_UNIT_DEPT_ORG
								+ " d "
								+ "where d.org_id=? and d.dept_code like ? "
								+ "union all "
								+ "select du.user_id, du.user_name, du.user_img, du.user_phone, du.org_id, du.dept_code, 1 " +
								", du.other_num"
								+ " from "
								+ DB_UNIT_DEPT_USER
								+ " du where du.org_id=? and du.dept_code=? ",
						new String[] {
								org_id,
								dept_code.length() == 32 ? "___"
										: dept_code + "___",
								org_id,
								dept_code.length() == 32 ? "___"
										: dept_code + "___", org_id, dept_code });

		while (cSonDept.moveToNext()) {
			// Each row becomes a new map keyed by the aliases. The list keeps the query's order,
			// with departments first.
			Map<String, String> mapDateArrMap = new HashMap<String, String>();
			mapDateArrMap.put("id",
					cSonDept.getString(cSonDept.getColumnIndex("id")));
			mapDateArrMap.put("name",
					cSonDept.getString(cSonDept.getColumnIndex("name")));
			mapDateArrMap.put("code",
					cSonDept.getString(cSonDept.getColumnIndex("code")));
			mapDateArrMap.put("size",
					cSonDept.getString(cSonDept.getColumnIndex("size")));
			mapDateArrMap.put("org_id",
					cSonDept.getString(cSonDept.getColumnIndex("org_id")));

			mapDateArrMap.put("dept_code",
					cSonDept.getString(cSonDept.getColumnIndex("dept_code")));
			mapDateArrMap.put("type",
					cSonDept.getString(cSonDept.getColumnIndex("type")));
			mapDateArrMap.put("other_num",
					cSonDept.getString(cSonDept.getColumnIndex("other_num")));
			listMap.add(mapDateArrMap);
		}
		cSonDept.close();
		return listMap;
	}

	/**
	 * 根据orgId以及部门编码获取数据
	 * 
	 * @param org_id
	 * @param dept_code
	 */
	public Cursor queryDataByOrgId(String org_id, String dept_code,
			String dept_id, String dept_name, int type) {
		Cursor ctemp = null;
		try {
			String sql = "";
			// A requested type of 2 is replaced by the unit's stored type, read through
			// getOrgTypeHasPID, which returns 0 when the unit has no parent. Only a unit that is
			// still type 2 takes the else branch, which lists just its type 3 child units.
			if (type == 2) {
				type = getOrgTypeHasPID(org_id);
			}
			if (type != 2) {
				// For a company unit (type 3), its child units come first, tagged type 4, with 'x'
				// as size and 'unit' as dept_name.
				if (type == 3) {
					// 公司根目录下，先列出子单位
					sql += "select _id, org_id as id, org_name as name, org_code as code, "
							+ "'x' as size, org_id as org_id, org_code as dept_code, 4 as type"
							+ ", '3' "
							+ ",'unit' as dept_name"
							+ " from "
							+ DB_UNIT
							+ " where par_id='"
							+ org_id
							+ "' and org_type='3' union all ";
				}
				// The rest has three parts: a synthetic "所有人员" row of type 3 that stands for the
				// whole department, the child departments (type 2) and the direct staff (type 1).
				// Quotes in dept_name are doubled so the SQL literal stays intact. The synthetic
				// code is dept_code, or org_id when dept_code is blank, followed by "a"; for
				// example, "001" gives "001a". Its size counts distinct users whose dept_code
				// starts with dept_code. Each child department's size counts staff rows under that
				// child's own prefix.
				sql += "select '0' as _id, '"
						+ dept_id
						+ "' as id, '"
						+ String.valueOf(dept_name).replace("'", "''")
						+ "所有人员"
						+ "' as name, '"
						+ (StringUtil.isNotBlank(dept_code) ? dept_code
								: org_id)
						+ "a"
						+ "' as code, (select count(_id) from "
						+ DB_UNIT_DEPT_USER
						+ " where _id in (select _id from "
						+ DB_UNIT_DEPT_USER
						+ " where org_id='"
						+ org_id
						+ "' and dept_code like '"
						+ dept_code
						+ "%' group by user_id)) as size, "
						+ "'"
						+ org_id
						+ "' as org_id, '"
						+ dept_code
						+ "' as dept_code,  3 as type "
						+ ", "
						+ "'o' as other_num"
						+ " , 'dept' as dept_name"
						+ "  union all "
						+ "select _id, d.dept_id as id, d.dept_name as name, "
						+ "d.dept_code as code, (select count(duu._id) from "
						+ DB_UNIT_DEPT_USER
						+ " duu where duu.org_id='"
						+ org_id
						+ "' and duu.dept_code like d.dept_code||'%') as size, "
						+ "d.org_id, d.dept_code, 2 as type , 'o' as other_num "
						+ ", d.dept_name as dept_name" + " from "
						+ DB_UNIT_DEPT_ORG + " d where d.org_id='"
						+ org_id + "' and d.par_dept_id='" + dept_id + "' "
						+ "union all "
						+ "select _id, du.user_id, du.user_name, du.user_img, "
						+ "du.user_phone, du.org_id, du.dept_code, 1 " +
								", du.other_num ," +
								"du.dept_name" + " from " + DB_UNIT_DEPT_USER
						+ " du where du.org_id='" + org_id
						+ "' and du.dept_code='" + dept_code + "'";

			} else {
				sql += "select _id, org_id as id, org_name as name, org_code as code,"
						+ " 'x' as size, org_id as org_id, org_code as dept_code, 4 as type, '3', 'unit' as dept_name"
						+ " from " + DB_UNIT + " where par_id='"
						+ org_id + "' and org_type='3'";
			}
			// Any failure while building or running the query is printed, and null is returned, so
			// callers must check for null.
			ctemp = mDatabase.rawQuery(sql, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ctemp;
	}

	/**
	 * 获取集团下子单位信息
	 * 
	 * @param type
	 * @return
	 */
	public Cursor getOtherUnitData(String type) {
		Cursor cursor = null;
		try {
			// "2" lists account units tagged type 4, with par_id as id. "3" lists company units
			// tagged type 5. Any other value returns null.
			if (type.equals("" + 2)) {
				// 代表账号
				cursor = mDatabase
						.rawQuery(
								"select _id, par_id as id, org_name as name, org_code as code, "
										+ "'x' as size, org_id as org_id, 4 as type, org_code as dept_code from "
										+ DB_UNIT
										+ " where org_type='2'", null);
				// If no account unit exists, a second query narrows the search to units whose
				// parent is Cache.ORG_ID.
				if (cursor == null || cursor.getCount() <= 0) {
					cursor = mDatabase
							.rawQuery(
									"select _id, par_id as id, org_name as name, org_code as code, "
											+ "'x' as size, org_id as org_id, 4 as type, org_code as dept_code from "
											+ DB_UNIT
											+ " where org_type='" + 2
											+ "' and par_id='"
											+ Cache.ORG_ID + "'", null);
				}
			} else if (type.equals("" + 3)) {
				// 代表公司
				cursor = mDatabase
						.rawQuery(
								"select _id, par_id as id, org_name as name, org_code as code, "
										+ "'x' as size, org_id as org_id, 5 as type, org_code as dept_code from "
										+ DB_UNIT
										+ " where org_type='3'", null);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return cursor;
	}

	/**
	 * 查询部门下员工信息
	 * 
	 * @return
	 */
	public Cursor queryDeptPerson(String org_id, String dept_code) {
		Cursor ctemp = null;
		try {
			// The inner group by user_id keeps one _id per user, so a person placed in several
			// matching departments appears once. dept_code + "%" covers the department and
			// everything below it; for example, "001" matches "001" and "001002".
			ctemp = mDatabase
					.rawQuery(
							"select _id, user_id as id, user_name as name, user_img as code, user_phone as size, org_id, dept_code, 1 as type " +
									", other_num ," +
									"dept_name" +
									" from "+ DB_UNIT_DEPT_USER
									+ " where _id in (select _id from "
									+ DB_UNIT_DEPT_USER
									+ " where org_id=? and dept_code like ? group by user_id)",
							new String[] { org_id, dept_code + "%" });
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ctemp;
	}

	/**
	 * 查询联系人
	 * 
	 * @param org_id
	 * @param key
	 */
	public Cursor queryPersonByKey(String org_id, String key) {
		Cursor cPerson = null;
		try {
			String sql = "";
			// GROUP_CONCAT joins the dept_name of every row for the same user into one
			// comma-separated value, so each user appears once with all of their departments. The
			// key may match anywhere in the name, in either spelling column or in the phone
			// number.
			sql += "select _id, du.user_id as id, du.user_name as name, "
					+ "du.user_img as code, du.user_phone as size, du.org_id as org_id, "
					+ "du.dept_code, 1 as type"
					+ " , "
					+"du.other_num,"
					+" GROUP_CONCAT(du.dept_name) as dept_name "
					+ " from " + DB_UNIT_DEPT_USER + " du " + "where du.org_id='"
					+ org_id + "' " + "and (du.user_name like ?"
					+ " or du.name_first_spell like ?"
					+ " or du.name_all_spell like ?"
					+ " or du.user_phone like ?)"
					+ "group by du.user_id";

			// The same pattern fills all four placeholders; for example, a key of "zh" becomes
			// "%zh%".
			String like = "%" + key + "%";
			cPerson = mDatabase.rawQuery(sql, new String[] { like, like, like, like });
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cPerson;
	}

	/**
	 * 融合基础，查询联系人
	 * 
	 * @param userId
	 */
	public Cursor queryPersonByUserId(String userId) {
		Cursor cPerson = null;
		try {
			String sql = "";
			// Returns every column of every row for this user, across all units.
			sql += "select du.*" + " from " + DB_UNIT_DEPT_USER
					+ " du where du.user_id=?";
			cPerson = mDatabase.rawQuery(sql, new String[] { userId });
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cPerson;
	}

	/**
	 * 联系人搜索
	 * 
	 * @param org_id
	 * @param key
	 * @return
	 */
	public Cursor queryUserDataByOrgId(String org_id, String key) {
		Cursor ctemp = null;
		try {
			String sql = "";
			// A non-empty key adds the four-way LIKE filter, while an empty key returns all users
			// of the org. Both forms group by user_id and sort by name_first_spell, aliased as
			// sortkey. key must not be null.
			if(!key.equals("")){
				sql+="select du.user_id as id, du.user_name as name, du.user_img as code, du.user_phone as size, "
						+ "du.name_first_spell as sortkey, "+"du.other_num ," 
						+"GROUP_CONCAT(du.dept_name) as dept_name ,"
						+"1 as type from " + DB_UNIT_DEPT_USER + " du where "
						+ "du.org_id=? and _id in (select _id from "
						+ DB_UNIT_DEPT_USER + " where org_id='" + org_id
						+ "')"
						+ " and ( du.user_name like ? "
						+ " or du.name_first_spell like ?"
						+ " or du.name_all_spell  like ? "
						+ " or du.user_phone  like ?)"
						+ "group by user_id ";
				sql += " ORDER BY sortkey ASC";
				String like = "%" + key + "%";
				// Placeholder order: org_id first, then the pattern four times.
				ctemp = mDatabase.rawQuery(sql, new String[] { org_id, like, like, like, like });
			}else{
				sql+="select du.user_id as id, du.user_name as name, du.user_img as code, du.user_phone as size, "
						+ "du.name_first_spell as sortkey, "+"du.other_num," 
						+"GROUP_CONCAT(du.dept_name) as dept_name ,"
						+"1 as type from " + DB_UNIT_DEPT_USER + " du where "
						+ "du.org_id=? and _id in (select _id from "
						+ DB_UNIT_DEPT_USER + " where org_id='" + org_id
						+ "')"+ " group by user_id ";
				sql += " ORDER BY sortkey ASC";
				ctemp = mDatabase.rawQuery(sql, new String[] { org_id });
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ctemp;
	}

	/**
	 * 根据orgId以及部门编码获取数据
	 * 
	 * @param org_id
	 * @param dept_code
	 */
	public Cursor queryPersons(String org_id, String dept_code) {
		Cursor cPerson = null;
		try {
			String sql = "";
			sql += "select du.user_id as id, du.user_name as name, du.user_phone as phone, du.other_num from "
					+ DB_UNIT_DEPT_USER
					+ " du "
					+ "where du.org_id=? and du.[dept_code] like ?";

			// A 32-character dept_code is treated as the root and becomes "%", which matches every
			// user of the org. Otherwise the prefix match returns users in the department and
			// below it. Rows are not grouped, so a user in several matching departments appears
			// more than once.
			cPerson = mDatabase.rawQuery(sql,
					new String[] { org_id,
							dept_code.length() == 32 ? "%" : dept_code + "%" });
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cPerson;
	}
/**
 * 查询下一级部门信息
 * @param org_id
 * @param dept_code
 * @return
 */
	public Cursor queryRootDept(String org_id, String dept_code) {
		Cursor cDept = null;
		try {
			String sql = "";
			sql += "select du.dept_id as id, du.dept_name as name, du.dept_code as code from "
					+ DB_UNIT_DEPT_ORG
					+ " du "
					+ "where du.org_id=? and du.[dept_code] like ?";

			// Follows the same child rule as getSonDeptsByParCode: a code plus "___" returns
			// departments exactly three characters deeper, and a 32-character code returns the
			// top-level codes.
			cDept = mDatabase
					.rawQuery(sql, new String[] { org_id,
							dept_code.length() != 32 ? dept_code + "___" : "___" });
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cDept;
	}

	/**
	 * 查询上级单位id
	 * 
	 * @param org_id
	 */
	public Cursor queryRootOrgId(String org_id) {
		Cursor cPerson = null;
		try {
			String sql = "";
			// Reads par_id under the alias id, one row for each unit row with that org_id.
			sql += "select du.par_id as id from "
					+ DB_UNIT
					+ " du "
					+ "where du.org_id=?";
			cPerson = mDatabase.rawQuery(sql, new String[] { org_id });
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cPerson;
	}

	public Cursor queryRootDeptId(String org_id, String dept_code) {
		Cursor cPerson = null;
		try {
			String sql = "";
			sql += "select du.dept_id as id from " + DB_UNIT_DEPT_ORG
					+ " du " + "where du.org_id=? and du.[dept_code] like ?";
			// The code is wrapped in % on both sides, so it matches anywhere inside dept_code, not
			// only as a prefix.
			cPerson = mDatabase.rawQuery(sql, new String[] { org_id,
					"%" + dept_code + "%" });
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cPerson;
	}

	public Cursor queryRootOrgName(String org_id) {
		Cursor cDept = null;
		try {
			String sql = "";
			sql += "select org_name as name from " + DB_UNIT + " du "
					+ "where du.org_id=?";

			cDept = mDatabase.rawQuery(sql, new String[] { org_id });
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cDept;
	}

	public Cursor queryRootDeptInfo(String dept_id) {
		Cursor cDept = null;
		try {
			String sql = "";
			// Returns the department's org_id under the alias id, together with its name and code.
			sql += "select du.org_id as id, du.dept_name as name,du.dept_code as code from "
					+ DB_UNIT_DEPT_ORG
					+ " du "
					+ "where du.dept_id=?";

			cDept = mDatabase.rawQuery(sql, new String[] { dept_id });
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cDept;
	}

	public Cursor queryRootOrgInfo(String org_id) {
		Cursor cDept = null;
		try {
			String sql = "";
			// Lists every department of the unit, at every level.
			sql += "select du.dept_id as id, du.dept_name as name,du.dept_code as code from "
					+ DB_UNIT_DEPT_ORG
					+ " du "
					+ "where du.org_id=?";

			cDept = mDatabase.rawQuery(sql, new String[] { org_id });
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cDept;

	}

	/**
	 * 根据userids获取人员信息
	 */
	public Cursor getSelectedUserInfoByIds(String userids) {
		Cursor cPerson = null;
		try {
			String sql = "";
			// userids goes into the IN list unchanged, so callers must pass comma-separated SQL
			// literals, for example "'u1','u2'". The group by user_id subquery keeps one row per
			// user.
			sql += "select user_id, org_id, user_name, user_img, user_phone, dept_code ,other_num from "
					+ DB_UNIT_DEPT_USER
					+ " du "
					+ "where du.user_id in ("
					+ userids
					+ ") and _id in (select _id from "
					+ DB_UNIT_DEPT_USER + " group by user_id)";
			cPerson = mDatabase.rawQuery(sql, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cPerson;
	}

	public void addUsersToCacheByDeptCode(String orgId, String code) {
		try {
			// dept_code is matched exactly. A code of length 33 is replaced by "", so it selects
			// staff whose dept_code is empty.
			Cursor cCache = mDatabase
					.rawQuery(
							"select du.user_id as id, du.user_name as name, du.user_phone as phone, "
									+ "du.dept_code as code, du.user_img as img, du.other_num from "
									+ DB_UNIT_DEPT_USER
									+ " du "
									+ "where org_id=? and dept_code=?",
							new String[] {
									orgId,
									code.length() - 1 == 32 ? "" : code });
			while (cCache.moveToNext()) {
				String userId = cCache.getString(cCache.getColumnIndex("id"));
				String userName = cCache
						.getString(cCache.getColumnIndex("name"));
				String userPhone = cCache.getString(cCache
						.getColumnIndex("phone"));
				String dept_code = cCache
						.getString(cCache.getColumnIndex("code"));
				String user_img = cCache.getString(cCache.getColumnIndex("img"));
				// Cache.conPersonSel holds one insertion-ordered map per org, keyed by userId. The
				// org's map is created on first use, and a repeated userId replaces the earlier
				// Contact. Every Contact is created with type 1.
				if (Cache.conPersonSel.get(orgId) != null) {
					Cache.conPersonSel.get(orgId).put(
							userId,
							new Contact(1, orgId, userId, dept_code, userName,
									userPhone));
				} else {
					Map<String, Contact> children = new LinkedHashMap<String, Contact>();
					children.put(userId, new Contact(1, orgId, userId,
							dept_code, userName, userPhone));
					Cache.conPersonSel.put(orgId,(LinkedHashMap<String, Contact>) children);
				}
			}
			cCache.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取用户所在对象编码
	 * 
	 * @param userId
	 * @return
	 */
	@SuppressWarnings("unused")
	public String getCodesByUserIds(String userId) {
		try {
			// Builds a comma-joined list of the user's dept_code values across all of that user's
			// rows.
			String sql = "select dept_code from " + DB_UNIT_DEPT_USER
					+ " where user_id='" + userId + "'";
			Cursor cCode = mDatabase.rawQuery(sql, null);
			String codes = "";
			// A user with exactly one row returns null, so a non-null result always lists two or
			// more codes. A user with no rows also returns null.
			if (cCode.getCount() == 1) {
				cCode.close();
				return null;
			}
			while (cCode.moveToNext()) {
				codes += cCode.getString(cCode.getColumnIndex("dept_code"))
						+ ",";
			}
			// Drops the trailing comma; for example, "001,002," becomes "001,002".
			codes = codes.substring(0, codes.length() - 1);
			cCode.close();
			return codes;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 根据orgId以及部门编码获取数据
	 * 
	 * @param org_id
	 * @param dept_code
	 */
	public Cursor queryPersonsByDeptId(String org_id, String dept_code) {
		Cursor cPerson = null;
		try {
			String sql = "";
			sql += "select du.user_id as id, du.user_name as name, du.user_phone as phone, "
					+ "du.dept_code as code, du.user_img ,"+" du.other_num from "
					+ DB_UNIT_DEPT_USER
					+ " du "
					+ "where du.org_id=? and du.dept_code like ?";

			// A 32-character dept_code becomes "%", which matches all users of the org. Otherwise
			// code + "%" returns the department and everything below it.
			cPerson = mDatabase.rawQuery(sql, new String[] { org_id,
					(dept_code.length() == 32 ? "" : dept_code) + "%" });
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cPerson;
	}

	public Cursor queryData(String sql) {
		try {
			// Runs the given SQL unchanged. Any exception returns null and is not logged.
			Cursor cursor = mDatabase.rawQuery(sql, null);
			return cursor;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * 查询部门树
	 * 
	 * @param par_dept_id
	 * @return
	 */
	public Cursor getUnitDeptTree(String par_dept_id) {
		try {
			// Returns the departments whose direct parent is par_dept_id, across all units.
			String sql = "select * from " + DB_UNIT_DEPT_ORG
					+ " where par_dept_id='" + par_dept_id + "'";
			return queryData(sql);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 查询部门人员
	 * 
	 * @param dept_code
	 * @param USER_NAME
	 * @return
	 */
	public Cursor getUnitDeptStaff(String dept_code, String USER_NAME) {
		try {
			String sql = "";
			// An empty dept_code lists one row per user, the one with the highest _id. Otherwise
			// it lists every row under the dept_code prefix, so a user can appear more than once.
			// Neither argument may be null.
			if (!dept_code.equals("")) {
				sql = "select * from " + DB_UNIT_DEPT_USER + " where 1=1 "
						+ " and dept_code like '" + dept_code + "%'";
			} else {
				sql = "select * from " + DB_UNIT_DEPT_USER
						+ " where 1=1 "
						+ "  and _id in (select max(_id)  from "
						+ DB_UNIT_DEPT_USER + " group by user_id)";
			}
			String[] args = null;
			// The name filter is added only when USER_NAME is non-empty. Without it, args stays
			// null, which rawQuery accepts when the statement has no placeholders.
			if (!USER_NAME.equals("")) {
				sql += " and" + " ( user_name like ?"
						+ " or" + " name_first_spell like ?"
						+ " or" + " name_all_spell  like ?"
						+ " or" + " user_phone like ? "
						+ ")";
				String like = "%" + USER_NAME + "%";
				args = new String[] { like, like, like, like };
			}
			// ORDER BY is added last, after any filter, so the statement stays valid.
			sql += "  ORDER BY _id ASC";

			return mDatabase.rawQuery(sql, args);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 查询群组树
	 * 
	 * @return
	 */
	public Cursor getUnitGroupTree() {
		try {
			// Returns all group rows, unfiltered.
			String sql = "select * from " + DB_UNIT_GROUP_ORG;
			return queryData(sql);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 查询群组树
	 * 
	 * @param org_id
	 * @return
	 */
	public Cursor getUnitGroupTree(String org_id) {
		try {
			// Reads unit_dept_org rather than a group table and returns every department of the
			// unit.
			String sql = "select * from " + DB_UNIT_DEPT_ORG
					+ " where [org_id]='" + org_id + "'";
			return queryData(sql);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public Cursor getUnitGroupStaff(String group_id, String USER_NAME) {
		try {
			String sql = "";
			// Has the same shape as getUnitDeptStaff: a group_id limits the rows to that group,
			// and an empty one keeps the highest-_id row per user.
			if (!group_id.equals("")) {
				sql = "select * from " + DB_UNIT_GROUP_USER + " where 1=1"
						+ " and group_id='" + group_id + "'";
			} else {
				sql = "select * from " + DB_UNIT_GROUP_USER
						+ " where 1=1" + "  and _id in "
						+ "(select max(_id)  from " + DB_UNIT_GROUP_USER
						+ " group by user_id)";
			}
			String[] args = null;
			if (!USER_NAME.equals("")) {
				sql += " and" + " (user_name like ?"
						+ "  or" + " name_first_spell like ?"
						+ " or" + " name_all_spell  like ?"
						+ " or" + " user_phone  like ?"
						+ ")";
				String like = "%" + USER_NAME + "%";
				args = new String[] { like, like, like, like };
			}
			sql += " ORDER BY _id ASC";
			return mDatabase.rawQuery(sql, args);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 查询通讯录人员
	 * 
	 * @param phoneNumber
	 * @return
	 */
	public Map<String, String> getUnitDeptStaff(String phoneNumber) {
		String sql = "select user_name,dept_name from " + DB_UNIT_DEPT_USER
				+ " where user_phone = ? ";
		Map<String, String> map = new HashMap<String, String>();
		Cursor cursor;
		try {
			cursor = mDatabase.rawQuery(sql, new String[] { phoneNumber });
			// When several rows share the phone number, moveToLast takes the last row returned.
			// The two selected columns are copied by position into the keys user_name and
			// dept_name.
			if (cursor.moveToLast()) {
				String name[] = { "user_name", "dept_name" };
				for (int i = 0; i < cursor.getColumnCount(); i++) {
					map.put(name[i], cursor.getString(i));
				}
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return map;
	}

	/**
	 * 更新同步记录
	 */
	public void upDateAsyRecord(String user_name, String asy_version) {
		try {
			// Updates only the row whose _id equals 'nam_asy'. asy_date gets the current time in
			// epoch milliseconds, stored as text. Failures are logged inside operateData.
			String sql = "update [" + DB_ASY_RECOND + "] set user_name='"
					+ user_name + "' ,asy_date='" + System.currentTimeMillis()
					+ "' , asy_version='" + asy_version + "' where _id='"
					+ "nam_asy" + "'";
			operateData(sql);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 删除部门表以及人员表(指定单位)
	 */
	public void delUnitTab(String orgid) {
		// Deletes the unit's departments and staff. unit_all, the group tables and the sync record
		// are kept.
		mDatabase.execSQL("delete from " + DB_UNIT_DEPT_ORG
				+ " where org_id=?", new Object[] { String.valueOf(orgid) });
		mDatabase.execSQL("delete from " + DB_UNIT_DEPT_USER
				+ " where org_id=?", new Object[] { String.valueOf(orgid) });
	}

	/**
	 * 删除部门表、人员表以及群组表
	 */
	public void delUnitTab() {
		// Clears departments, staff, groups and group members for every unit. unit_all and the
		// sync record are kept.
		mDatabase.execSQL("delete from " + DB_UNIT_DEPT_ORG);
		mDatabase.execSQL("delete from " + DB_UNIT_DEPT_USER);
		mDatabase.execSQL("delete from " + DB_UNIT_GROUP_ORG);
		mDatabase.execSQL("delete from " + DB_UNIT_GROUP_USER);
	}

	/**
	 * 查询同步表信息
	 */
	public Cursor getAsyRecord() {
		try {
			// Reads the one sync record row, using the same _id that upDateAsyRecord writes.
			String sql = "select * from [" + DB_ASY_RECOND + "]" + " where _id='"
					+ "nam_asy" + "'";
			return queryData(sql);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 组织同步数据入库
	 * 
	 * @param list
	 */
	public void asyUnitAll(List<Map<String, String>> list) {
		// 判断某个单位是否发送变化
		// 存储入库前，应用缓存存储发生变化的id，最新存入该标识
		Cursor oldOrgId = mDatabase.rawQuery("select distinct(org_id) from "
				+ DB_UNIT + " where time_stamp='true'", null);
		// The ids of units flagged 'true' are collected first because the table is wiped below.
		// Units that appear again in the new list get the flag back.
		String id = "";
		if (oldOrgId != null) {
			while (oldOrgId.moveToNext()) {
				id += oldOrgId.getString(oldOrgId.getColumnIndex("org_id"))
						+ ",";
			}
			oldOrgId.close();
		}
		String sql = "";
		mDatabase.beginTransaction();
		// This is a full replace: every unit row is deleted and the whole list is inserted again
		// inside one transaction.
		mDatabase.execSQL("delete from " + DB_UNIT);
		for (Map<String, String> map : list) {
			sql = "insert into " + DB_UNIT
					+ "(par_id, org_id, org_code, org_name, org_type, "
					+ "time_stamp) values(?,?,?,?,?,?)";
			// String.valueOf turns a missing key into the text "null". The flag uses a substring
			// test on the comma-joined ids: with "A1,B2,", an ORG_ID of "B2" gets "true" and any
			// other ORG_ID gets "".
			mDatabase.execSQL(sql, new Object[] {
					String.valueOf(map.get("PAR_ID")),
					String.valueOf(map.get("ORG_ID")),
					String.valueOf(map.get("ORG_CODE")),
					String.valueOf(map.get("ORG_NAME")),
					String.valueOf(map.get("TYPE")),
					id.contains(map.get("ORG_ID").toString()) ? "true" : "" });
		}
		mDatabase.setTransactionSuccessful();
		mDatabase.endTransaction();
	}

	/**
	 * 部门同步数据入库
	 */
	public void asyUnitDepTree(List<Map<String, String>> list, String orgId) {
		try {
			mDatabase.beginTransaction();
			String delsql = "delete from " + DB_UNIT_DEPT_ORG
					+ " where org_id=?";
			// Replaces only this unit's departments and leaves other units' rows alone. Every
			// inserted row takes orgId, not a value from the map.
			mDatabase.execSQL(delsql, new Object[] { String.valueOf(orgId) });
			for (Map<String, String> map : list) {
				String sql = "insert into "
						+ DB_UNIT_DEPT_ORG
						+ "(dept_id, par_dept_id,dept_name,"
						+ "dept_code,org_id) values(?,?,?,?,?)";
				mDatabase.execSQL(sql, new Object[] {
						String.valueOf(map.get("DEPT_ID")),
						String.valueOf(map.get("PAR_DEPT_ID")),
						String.valueOf(map.get("DEPT_NAME")),
						String.valueOf(map.get("DEPT_CODE")),
						String.valueOf(orgId) });
			}
			mDatabase.setTransactionSuccessful();
			mDatabase.endTransaction();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 部门同步数据入库（每次都将原数据删除）
	 */
	public void asyUnitDepTree(List<Map<String, String>> list) {
		try {
			mDatabase.beginTransaction();
			String delsql = "delete from " + DB_UNIT_DEPT_ORG;
			// Deletes the departments of all units. Every new row gets the same fixed org_id
			// literal.
			mDatabase.execSQL(delsql);
			for (Map<String, String> map : list) {
				String sql = "insert into "
						+ DB_UNIT_DEPT_ORG
						+ "(dept_id, par_dept_id,dept_name,"
						+ "dept_code,org_id) values(?,?,?,?,?)";
				mDatabase.execSQL(sql, new Object[] {
						String.valueOf(map.get("DEPT_ID")),
						String.valueOf(map.get("PAR_DEPT_ID")),
						String.valueOf(map.get("DEPT_NAME")),
						String.valueOf(map.get("DEPT_CODE")),
						"ff8080813897eca20138999b1af100c0" });
			}
			mDatabase.setTransactionSuccessful();
			mDatabase.endTransaction();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 人员同步数据入库
	 */
	public void asyUnitDepStaff(List<Map<String, String>> list, String orgId) {
		try {
			mDatabase.beginTransaction();
			String delsql = "delete from " + DB_UNIT_DEPT_USER
					+ " where org_id=?";
			// Old staff are deleted only when the new list has rows, so a null or empty list
			// leaves the unit's staff unchanged.
			if (list != null && list.size() > 0) {
				mDatabase.execSQL(delsql, new Object[] { String.valueOf(orgId) });
			}
			// A null list is replaced by an empty one, so the loop runs zero times.
			for (Map<String, String> map : list != null ? list : new ArrayList<Map<String, String>>()) {
				String sql = "insert into "
						+ DB_UNIT_DEPT_USER
						+ "(user_id,org_id,user_name,user_img"
						+ ",user_phone,office_tel,home_tel,user_email,name_first_spell,name_all_spell,"
						+ "dept_name,dept_code,weibo,weixin,short_num,other_num) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

				// Values follow the column order of the insert. WEIBO, WEIXIN, SHORT_NUM and
				// OTHER_NUM become "" when missing. The other fields go through String.valueOf, so
				// a missing one becomes the text "null".
				mDatabase.execSQL(sql, new Object[] {
						String.valueOf(map.get("USER_ID")),
						String.valueOf(orgId),
						String.valueOf(map.get("USER_NAME")),
						String.valueOf(map.get("USER_PHOTO")),
						String.valueOf(map.get("USER_PHONE")),
						String.valueOf(map.get("OFFICE_TEL")),
						String.valueOf(map.get("HOME_TEL")),
						String.valueOf(map.get("USER_EMAIL")),
						String.valueOf(map.get("NAME_FIRST_SPELL")),
						String.valueOf(map.get("NAME_ALL_SPELL")),
						String.valueOf(map.get("DEPT_NAME")),
						String.valueOf(map.get("DEPT_CODE")),
						(map.get("WEIBO") == null ? "" : map.get("WEIBO")),
						(map.get("WEIXIN") == null ? "" : map.get("WEIXIN")),
						(map.get("SHORT_NUM") == null ? "" : map
								.get("SHORT_NUM")),
						(map.get("OTHER_NUM") == null ? "" : map.get("OTHER_NUM")) });
			}
			mDatabase.setTransactionSuccessful();
			mDatabase.endTransaction();
		} catch (SQLException e) {
			e.printStackTrace();
			// Ending the transaction without setTransactionSuccessful rolls it back, so a failed
			// insert brings back the unit's previous staff.
			mDatabase.endTransaction();
		}
	}

	/**
	 * 人员同步数据入库（每次同步都将不通单位的原始数据删除）
	 */
	public void asyUnitDepStaff(List<Map<String, String>> list) {
		try {
			mDatabase.beginTransaction();
			String delsql = "delete from " + DB_UNIT_DEPT_USER;
			// Clears the whole staff table, for every unit, but only when the list is non-empty.
			if (list != null && list.size() > 0) {
				mDatabase.execSQL(delsql);
			}
			for (Map<String, String> map : list) {
				String sql = "insert into "
						+ DB_UNIT_DEPT_USER
						+ "(user_id,org_id,user_name,user_img"
						+ ",user_phone,office_tel,home_tel,user_email,name_first_spell,name_all_spell,"
						+ "dept_name,dept_code,weibo,weixin,short_num) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
						

				// user_img is written as "", and other_num is not in the insert, so it stays NULL.
				// Every row gets the fixed org_id literal.
				mDatabase.execSQL(sql, new Object[] {
						String.valueOf(map.get("USER_ID")),
						"ff8080813897eca20138999b1af100c0",
						String.valueOf(map.get("USER_NAME")),
						"",
						String.valueOf(map.get("USER_PHONE")),
						String.valueOf(map.get("OFFICE_TEL")),
						String.valueOf(map.get("HOME_TEL")),
						String.valueOf(map.get("USER_EMAIL")),
						String.valueOf(map.get("NAME_FIRST_SPELL")),
						String.valueOf(map.get("NAME_ALL_SPELL")),
						String.valueOf(map.get("DEPT_NAME")),
						String.valueOf(map.get("DEPT_CODE")),
						(map.get("WEIBO") == null ? "" : map.get("WEIBO")),
						(map.get("WEIXIN") == null ? "" : map.get("WEIXIN")),
						(map.get("SHORT_NUM") == null ? "" : map
								.get("SHORT_NUM")) });
			}
			mDatabase.setTransactionSuccessful();
			mDatabase.endTransaction();
		} catch (SQLException e) {
			e.printStackTrace();
			mDatabase.endTransaction();
		}
	}

	/**
	 * 群组同步数据入库
	 */
	public void asyUnitGroupTree(List<Map<String, String>> list) {
		try {
			mDatabase.beginTransaction();
			String delsql = "delete from " + DB_UNIT_GROUP_ORG;
			// The table is cleared only when the list is non-empty.
			if (list != null && list.size() > 0) {
				mDatabase.execSQL(delsql);
			}
			for (Map<String, String> map : list) {
				String sql = "insert into  "
						+ DB_UNIT_GROUP_ORG
						+ "(org_id, group_id, group_name,group_type,group_size) values(?,?,?,?,?)";

				// org_id is written as "", which passes its NOT NULL constraint.
				mDatabase.execSQL(sql, new Object[] {
						"",
						String.valueOf(map.get("GROUP_ID")),
						String.valueOf(map.get("GROUP_NAME")),
						String.valueOf(map.get("GROUP_TYPE")),
						String.valueOf(map.get("GROUP_SIZE")) });
			}
			mDatabase.setTransactionSuccessful();
			mDatabase.endTransaction();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 群组员工信息入库
	 */
	public void asyUnitGroupStaff(List<Map<String, String>> list) {
		try {
			mDatabase.beginTransaction();
			String delsql = "delete from " + DB_UNIT_GROUP_USER;
			// Unlike asyUnitGroupTree, this always clears the table, even when the list is empty.
			mDatabase.execSQL(delsql);
			for (Map<String, String> map : list) {
				String sql = "insert into  "
						+ DB_UNIT_GROUP_USER
						+ "(org_id,user_id,user_name,user_phone,office_tel,home_tel"
						+ ",email,name_first_spell,name_all_spell,"
						+ "group_name,group_id,weibo,weixin,short_num) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

				// org_id is "" for every member; membership is recorded by group_id and
				// group_name.
				mDatabase.execSQL(sql, new Object[] {
						"",
						String.valueOf(map.get("USER_ID")),
						String.valueOf(map.get("USER_NAME")),
						String.valueOf(map.get("USER_PHONE")),
						String.valueOf(map.get("OFFICE_TEL")),
						String.valueOf(map.get("HOME_TEL")),
						String.valueOf(map.get("EMAIL")),
						String.valueOf(map.get("NAME_FIRST_SPELL")),
						String.valueOf(map.get("NAME_ALL_SPELL")),
						String.valueOf(map.get("GROUP_NAME")),
						String.valueOf(map.get("GROUP_ID")),
						(map.get("WEIBO") == null ? "" : map.get("WEIBO")),
						(map.get("WEIXIN") == null ? "" : map.get("WEIXIN")),
						(map.get("SHORT_NUM") == null ? "" : map
								.get("SHORT_NUM")) });
			}
			mDatabase.setTransactionSuccessful();
			mDatabase.endTransaction();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 
	 * @param orgId
	 *            组织id
	 * @param empId
	 *            员工id
	 * @return 员工头像地址
	 */
	public String getImageUrl(String orgId, String empId) {
		String url = "";
		Cursor cursor = mDatabase
				.rawQuery(
						"select user_img from " + DB_UNIT_DEPT_USER
								+ " where user_id = ? and org_id = ?",
						new String[] { empId, orgId });
		// Returns "" when no row matches. When the user has several rows, the first row's user_img
		// is returned.
		if (cursor.moveToNext()) {
			url = cursor.getString(cursor.getColumnIndex("user_img"));
		}

		cursor.close();
		return url;
	}

	/**
	 * 
	 * @param empId
	 *            员工id
	 * @return 员工头像地址
	 */
	public static String getImageUrl(String empId) {
		String url = "";
		// Static, so it relies on the shared mDatabase from an earlier open(). Unlike the
		// two-argument version, it searches all units.
		Cursor cursor = mDatabase.rawQuery("select user_img from "
				+ DB_UNIT_DEPT_USER + " where user_id = ? ",
				new String[] { empId });
		if (cursor.moveToNext()) {
			url = cursor.getString(cursor.getColumnIndex("user_img"));
		}

		cursor.close();
		return url;
	}

	/**
	 * 根据手机号查询是否存在
	 * 
	 * @param phones
	 *            手机号
	 */
	public static int getExize(final String phones) {
		Cursor cursor = mDatabase
				.rawQuery(
						"select u.[user_id] from unit_dept_user u where u.[user_phone]=?",
						new String[] { phones });
		// Returns 1 when any staff row has exactly this phone number and -1 otherwise. It also
		// relies on the static mDatabase.
		if (cursor.getCount() > 0) {
			cursor.close();
			return 1;
		}
		cursor.close();
		return -1;
	}

	/**
	 * 表名及建表语句
	 */
	private static final String DB_UNIT = "unit_all";
	private static final String DB_UNIT_DEPT_ORG = "unit_dept_org";
	private static final String DB_UNIT_DEPT_USER = "unit_dept_user";
	private static final String DB_UNIT_GROUP_ORG = "unit_group_org";
	private static final String DB_UNIT_GROUP_USER = "unit_group_user";
	private static final String DB_ASY_RECOND = "contact_asy_recond";
	/**
	 * Units: par_id links a unit to its parent unit, org_type holds the type as text, and
	 * time_stamp holds the sync marker that ifNeedSync reads.
	 */
	private static final String DB_UNIT_ALL_CREATE = "CREATE TABLE ["
			+ DB_UNIT
			+ "] ([_id]"
			+ " INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,[par_id] VARCHAR(32), [org_id] VARCHAR(32) NOT NULL, [org_code] VARCHAR(32) NOT NULL, "
			+ "[org_name] VARCHAR(64) NOT NULL, [org_type] VARCHAR(8) NOT NULL, [time_stamp] VARCHAR(32))";
	/**
	 * Departments: par_dept_id links to the parent department, and dept_code is the prefix path
	 * that the queries match with LIKE.
	 */
	private static final String DB_UNIT_DEPT_TREE_CREATE = "CREATE TABLE ["
			+ DB_UNIT_DEPT_ORG
			+ "] ([_id] INTEGER  "
			+ "NOT NULL PRIMARY KEY AUTOINCREMENT,[dept_id] VARCHAR(32) NOT NULL, [par_dept_id] VARCHAR(32) NOT NULL,"
			+ "[dept_name] VARCHAR(64),[dept_code] VARCHAR(32),[org_id] VARCHAR(32))";
	/**
	 * Department staff: user_id is not unique, which is why many reads group by user_id. other_num
	 * is the last column and is written only by the org-specific staff loader.
	 */
	private static final String DB_UNIT_DEPT_STAFF_CREATE = "CREATE TABLE ["
			+ DB_UNIT_DEPT_USER
			+ "]"
			+ "([_id] INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, "
			+ "[user_id] VARCHAR(32) NOT NULL, [org_id] VARCHAR(32), [user_name] VARCHAR(32) "
			+ " NOT NULL, [user_img] VARCHAR(256), [user_phone] VARCHAR(32) NOT NULL, "
			+ "[office_tel] VARCHAR(32), [home_tel] VARCHAR(32), [user_email] VARCHAR(32), "
			+ "[name_first_spell] VARCHAR(32), [name_all_spell] VARCHAR(32), [dept_name] VARCHAR(128), "
			+ "[dept_code] VARCHAR(512), [weibo] VARCHAR(64), [weixin] VARCHAR(64),"
			+ "[SHORT_NUM] VARCHAR(12)"+",[other_num] VARCHAR(32)"+")";

	/**
	 * Groups, with org_id declared NOT NULL.
	 */
	private static final String DB_UNIT_GROUP_TREE_CREATE = "CREATE TABLE ["
			+ DB_UNIT_GROUP_ORG + "](" + "[_id] "
			+ "INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT," + "[org_id] "
			+ "VARCHAR(32) NOT NULL, [group_id] VARCHAR(32) NOT NULL, " + "[group_name] "
			+ "VARCHAR(32) NOT NULL,[group_type] VARCHAR(32) NOT NULL,[group_size] VARCHAR(32))";

	/**
	 * Group members, linked to their groups by group_id.
	 */
	private static final String DB_UNIT_GROUP_STAFF_CREATE = "CREATE TABLE ["
			+ DB_UNIT_GROUP_USER + "]" + " (" + "[_id] "
			+ "INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT," + "[org_id] "
			+ "VARCHAR(32) NOT NULL, [user_id] VARCHAR(32) NOT NULL, "
			+ "[user_name] "
			+ "VARCHAR(32) NOT NULL"
			+ ",[user_phone] VARCHAR(32)NOT NULL,[office_tel] VARCHAR(32)"
			+ ",[home_tel] VARCHAR(32), [email] VARCHAR(32), [name_first_spell] VARCHAR(32), "
			+ "[name_all_spell] VARCHAR(32), [group_name] VARCHAR(128), [group_id] VARCHAR(512), "
			+ "[weibo] VARCHAR(64),[weixin] VARCHAR(64), [SHORT_NUM] VARCHAR(12))";
	/**
	 * Sync record, read and updated through the row with _id 'nam_asy'.
	 */
	private static final String DB_ASY_RECOND_CREATE = "CREATE TABLE [" + DB_ASY_RECOND + "]"
			+ " ([_id] INTEGER PRIMARY KEY AUTOINCREMENT, [org_id] VARCHAR(32), "
			+ "[user_name] VARCHAR(32),[asy_date] VARCHAR(32),[asy_version] "
			+ "VARCHAR(32),[is_success] VARCHAR(32))";

	/**
	 * 数据库管理类，实现自动创建，更新
	 */
	private class DBHelper extends SQLiteOpenHelper {

		public DBHelper(Context context) {
			// Raising DB_VERSION makes the next getWritableDatabase call run onUpgrade.
			super(context, DB_NAME, null, DB_VERSION);
		}

		/**
		 * Runs only when the file has no schema yet, and creates all six tables.
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {
			// 创建组织表
			db.execSQL(DB_UNIT_ALL_CREATE);
			// 创建部门表
			db.execSQL(DB_UNIT_DEPT_TREE_CREATE);
			// 创建部门人员表
			db.execSQL(DB_UNIT_DEPT_STAFF_CREATE);
			// 创建群组树形结构表
			db.execSQL(DB_UNIT_GROUP_TREE_CREATE);
			// 创建群组人员表
			db.execSQL(DB_UNIT_GROUP_STAFF_CREATE);
			// 创建同步记录表
			db.execSQL(DB_ASY_RECOND_CREATE);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Every version change drops all six tables and recreates them. All cached directory
			// data and the sync record are lost, so everything must be loaded again.
			db.execSQL("DROP TABLE IF EXISTS " + DB_UNIT);
			db.execSQL("DROP TABLE IF EXISTS " + DB_UNIT_DEPT_ORG);
			db.execSQL("DROP TABLE IF EXISTS " + DB_UNIT_DEPT_USER);
			db.execSQL("DROP TABLE IF EXISTS " + DB_UNIT_GROUP_ORG);
			db.execSQL("DROP TABLE IF EXISTS " + DB_UNIT_GROUP_USER);
			db.execSQL("DROP TABLE IF EXISTS " + DB_ASY_RECOND);
			onCreate(db);
		}

	}

}
