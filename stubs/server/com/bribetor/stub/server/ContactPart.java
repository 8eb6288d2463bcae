// Replacement server (stand-in for the app's unreachable server): the contact directory and group SMS.
// The directory is the seed's org, depts and people; dept codes are made from the dept tree (3 characters a
// level, "001002"; top departments have PARENT_ID = the org id). Seed: section "contacts" of seed.json:
// people (by USER_ID: NAME_FIRST_SPELL, NAME_ALL_SPELL, SHORT_NUM, HOME_TEL, WEIBO, WEIXIN, OTHER_NUM,
// HIDE_PHONE "1" = the mobile is shown as "lead", DEPTS = more DEPT_IDs), groups (GROUP_ID, GROUP_NAME,
// GROUP_TYPE, USER_IDS), VERSION.
// SMS sent through /resources/sms/sms_batch_send are kept (sent()); personal address entries and backups per user.
package com.bribetor.stub.server;

import com.bribetor.ioop.bcs.agreement.pojo.ResponseObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ContactPart extends Part {
	static final String ORG_LIST = "/resources/contacts/orgList";
	static final String DEPT_LIST = "/resources/contacts/deptList";
	static final String SMS_SEND = "/resources/sms/sms_batch_send";
	static final String SYNC = "/nma/mbe/contact_sync";
	static final String ORG_DEPT = "/nma/mbe/orgDept_list";
	static final String ORG_USER = "/nma/mbe/orgUser_list";
	static final String SYS_GROUP = "/nma/mbe/sysGroup_list";
	static final String PERSONAL_LIST = "/nma/mbe/personalGroup_list";
	static final String PERSONAL_ADD = "/nma/mbe/personalAdd_list";
	static final String PERSONAL_DEL = "/nma/mbe/personaldel_list";
	static final String BACKUP_UP = "/resources/sys/backupupload";
	static final String BACKUP_DOWN = "/resources/sys/backupdownload";

	private static List<Map<String, String>> sSent = new ArrayList<Map<String, String>>();
	private List<Map<String, String>> mPersonal = new ArrayList<Map<String, String>>();
	private Map<String, String> mBackups = new HashMap<String, String>();
	private Map<String, String> mCodes = new HashMap<String, String>();

	public ContactPart() {
		sSent.clear();
		code(orgId(), "");
	}

	/** Messages sent by /resources/sms/sms_batch_send, one row a number: SENDER, MOBILE, NAME, CONTENT, TIME. */
	public static List<Map<String, String>> sent() {
		return sSent;
	}

	public String[] paths() {
		return new String[] { ORG_LIST, DEPT_LIST, Store.CONTACTS_PATH, SMS_SEND, SYNC, ORG_DEPT, ORG_USER, SYS_GROUP,
				PERSONAL_LIST, PERSONAL_ADD, PERSONAL_DEL, BACKUP_UP, BACKUP_DOWN };
	}

	public ResponseObject handle(Req req) throws Exception {
		ResponseObject r = ok();
		if (req.path.equals(ORG_LIST)) {
			r.setParameter("ORG_LIST", orgs());
		} else if (req.path.equals(DEPT_LIST)) {
			r.setParameter("DEPT_LIST", req.p("ORG_ID").equals(orgId()) ? depts() : new ArrayList<Object>());
		} else if (req.path.equals(Store.CONTACTS_PATH)) {
			req.gzipReply();
			r.setParameter("USER_LIST", req.p("orgId").equals(orgId()) ? users() : new ArrayList<Object>());
		} else if (req.path.equals(SMS_SEND)) {
			return send(req);
		} else if (req.path.equals(SYNC)) {
			String version = String.valueOf(seed().get("VERSION"));
			r.setParameter("VERSION", version);
			r.setParameter("IS_SYNC", version.equals(req.p("VERSION")) ? "0" : "1");
		} else if (req.path.equals(ORG_DEPT)) {
			r.setParameter("ORG_LIST", orgs());
			r.setParameter("DEPT_LIST", depts());
		} else if (req.path.equals(ORG_USER)) {
			r.setParameter("USER_LIST", users());
		} else if (req.path.equals(SYS_GROUP)) {
			groups(r);
		} else if (req.path.equals(PERSONAL_LIST)) {
			List<Map<String, String>> mine = new ArrayList<Map<String, String>>();
			for (Map<String, String> row : mPersonal) {
				if (row.get("OWNER").equals(req.userId())) {
					mine.add(row);
				}
			}
			r.setParameter("PERSONAL_LIST", mine);
		} else if (req.path.equals(PERSONAL_ADD)) {
			return savePersonal(req);
		} else if (req.path.equals(PERSONAL_DEL)) {
			List<String> ids = Arrays.asList(req.p("GROUP_IDS").split(","));
			for (Iterator<Map<String, String>> it = mPersonal.iterator(); it.hasNext();) {
				Map<String, String> row = it.next();
				if (row.get("OWNER").equals(req.userId()) && ids.contains(row.get("ADDRESS_ID"))) {
					it.remove();
				}
			}
			return ok("删除成功!");
		} else if (req.path.equals(BACKUP_UP)) {
			mBackups.put(req.userId() + "|" + req.p("OBJECT_TYPE") + "|" + req.p("BACKUP_TYPE"), req.p("BACKUP_CONTENT"));
			return ok("备份成功!");
		} else if (req.path.equals(BACKUP_DOWN)) {
			String content = mBackups.get(req.userId() + "|" + req.p("OBJECT_TYPE") + "|" + req.p("BACKUP_TYPE"));
			if (content == null) {
				return fail("没有备份数据!");
			}
			r.setParameter("BACKUP_CONTENT", content);
		}
		return r;
	}

	/** Keeps one row per number; numbers and names are separated by "," or ";". */
	private ResponseObject send(Req req) {
		String[] mobiles = req.p("MOBILES").split("[,;]");
		String[] names = req.p("ACCNAMES").split("[,;]");
		if (req.p("MOBILES").trim().length() == 0) {
			return fail("请选择短信接收号码!");
		}
		if (req.p("CONTENT").trim().length() == 0) {
			return fail("短信内容不能为空!");
		}
		for (int i = 0; i < mobiles.length; i++) {
			Map<String, String> row = new LinkedHashMap<String, String>();
			row.put("SENDER", req.userId());
			row.put("MOBILE", mobiles[i]);
			row.put("NAME", i < names.length ? names[i] : "");
			row.put("CONTENT", req.p("CONTENT"));
			row.put("TIME", Store.now());
			sSent.add(row);
		}
		return ok("短信已提交发送，共" + mobiles.length + "条!");
	}

	private ResponseObject savePersonal(Req req) {
		Map<String, String> row = null;
		for (Map<String, String> r : mPersonal) {
			if (r.get("ADDRESS_ID").equals(req.p("ADDRESS_ID")) && r.get("OWNER").equals(req.userId())) {
				row = r;
			}
		}
		if (row == null) {
			row = new LinkedHashMap<String, String>();
			row.put("ADDRESS_ID", Store.newId());
			row.put("OWNER", req.userId());
			mPersonal.add(row);
		}
		for (String key : new String[] { "GROUP_ID", "USER_NAME", "MOBILE", "OFFICE_TEL", "HOME_TEL", "EMAIL" }) {
			row.put(key, req.p(key));
		}
		ResponseObject r = ok("保存成功!");
		r.setParameter("ADDRESS_ID", row.get("ADDRESS_ID"));
		return r;
	}

	private void groups(ResponseObject r) {
		List<Map<String, String>> groups = new ArrayList<Map<String, String>>();
		List<Map<String, String>> users = new ArrayList<Map<String, String>>();
		for (Map<String, Object> g : groupSeed()) {
			String[] ids = String.valueOf(g.get("USER_IDS")).split(",");
			Map<String, String> row = new LinkedHashMap<String, String>();
			for (String key : new String[] { "GROUP_ID", "GROUP_NAME", "GROUP_TYPE" }) {
				row.put(key, String.valueOf(g.get(key)));
			}
			row.put("GROUP_SIZE", String.valueOf(ids.length));
			groups.add(row);
			for (String id : ids) {
				Map<String, String> u = user(Store.person(id), (String) Store.person(id).get("DEPT_ID"));
				u.put("GROUP_ID", row.get("GROUP_ID"));
				u.put("GROUP_NAME", row.get("GROUP_NAME"));
				u.put("EMAIL", u.get("USER_EMAIL"));
				users.add(u);
			}
		}
		r.setParameter("GROUP_LIST", groups);
		r.setParameter("USER_LIST", users);
	}

	@SuppressWarnings("unchecked")
	private static List<Map<String, Object>> groupSeed() {
		Object g = seed().get("groups");
		return g instanceof List ? (List<Map<String, Object>>) g : new ArrayList<Map<String, Object>>();
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> seed() {
		Map<String, Object> s = Store.seed("contacts");
		return s == null ? new HashMap<String, Object>() : s;
	}

	private static String orgId() {
		return (String) Store.org().get("ORG_ID");
	}

	private List<Map<String, String>> orgs() {
		Map<String, String> org = new LinkedHashMap<String, String>();
		org.put("PAR_ID", "");
		org.put("ORG_ID", orgId());
		org.put("ORG_CODE", orgId());
		org.put("ORG_NAME", (String) Store.org().get("ORG_NAME"));
		org.put("TYPE", "2");
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		list.add(org);
		return list;
	}

	/** Gives every dept under parentId its code: the parent's code + its place among its siblings by SORT. */
	private void code(String parentId, String parentCode) {
		List<Map<String, Object>> children = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> d : Store.depts()) {
			if (parentId.equals(d.get("PARENT_ID"))) {
				children.add(d);
			}
		}
		Collections.sort(children, new Comparator<Map<String, Object>>() {
			public int compare(Map<String, Object> a, Map<String, Object> b) {
				return Integer.parseInt((String) a.get("SORT")) - Integer.parseInt((String) b.get("SORT"));
			}
		});
		for (int i = 0; i < children.size(); i++) {
			String id = (String) children.get(i).get("DEPT_ID");
			mCodes.put(id, parentCode + String.format("%03d", i + 1));
			code(id, mCodes.get(id));
		}
	}

	private List<Map<String, String>> depts() {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		for (Map<String, Object> d : Store.depts()) {
			Map<String, String> row = new LinkedHashMap<String, String>();
			row.put("DEPT_ID", (String) d.get("DEPT_ID"));
			row.put("PAR_DEPT_ID", (String) d.get("PARENT_ID"));
			row.put("DEPT_NAME", (String) d.get("DEPT_NAME"));
			row.put("DEPT_CODE", mCodes.get(d.get("DEPT_ID")));
			list.add(row);
		}
		return list;
	}

	/** One row per (person, dept): the person's DEPT_ID and the DEPTS of the contacts seed. */
	private List<Map<String, String>> users() {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		for (Map<String, Object> p : Store.people()) {
			list.add(user(p, (String) p.get("DEPT_ID")));
			String more = extra(p, "DEPTS");
			for (String deptId : more.length() == 0 ? new String[0] : more.split(",")) {
				list.add(user(p, deptId));
			}
		}
		return list;
	}

	private Map<String, String> user(Map<String, Object> p, String deptId) {
		Map<String, String> row = new LinkedHashMap<String, String>();
		row.put("USER_ID", (String) p.get("USER_ID"));
		row.put("USER_NAME", (String) p.get("USER_NAME"));
		row.put("USER_PHOTO", "");
		row.put("USER_PHONE", extra(p, "HIDE_PHONE").equals("1") ? "lead" : (String) p.get("PHONE"));
		row.put("OFFICE_TEL", (String) p.get("OFFICE_PHONE"));
		row.put("HOME_TEL", extra(p, "HOME_TEL"));
		row.put("USER_EMAIL", (String) p.get("MAIL"));
		row.put("NAME_FIRST_SPELL", extra(p, "NAME_FIRST_SPELL"));
		row.put("NAME_ALL_SPELL", extra(p, "NAME_ALL_SPELL"));
		row.put("DEPT_NAME", (String) Store.dept(deptId).get("DEPT_NAME"));
		row.put("DEPT_CODE", mCodes.get(deptId));
		for (String key : new String[] { "WEIBO", "WEIXIN", "SHORT_NUM", "OTHER_NUM" }) {
			row.put(key, extra(p, key));
		}
		return row;
	}

	/** The person's value of the contacts seed, or "". */
	@SuppressWarnings("unchecked")
	private static String extra(Map<String, Object> p, String key) {
		Map<String, Object> people = (Map<String, Object>) seed().get("people");
		Map<String, Object> own = people == null ? null : (Map<String, Object>) people.get(p.get("USER_ID"));
		return own == null || own.get(key) == null ? "" : String.valueOf(own.get(key));
	}
}
