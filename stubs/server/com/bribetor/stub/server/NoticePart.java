// Replacement server (stand-in for the app's unreachable server): notices (e-bulletins) and comments.
// Seed: section "notice" of seed.json: types (TALK_TYPE_ID, TALK_TYPE_NAME, PARENT_ID, IS_RELATION, NEED_ATTACH,
// ALLOW_COMMENT, SENDERS = ids who may publish, AUDITOR = id who must pass it first or ""), bulletins (a FILE_NAME
// becomes an attachment holding its CONTENT), comments.
// A bulletin is published (STATE "1") to its recipients, or waits for its type's auditor (STATE "0"; a to-do
// item of the auditor) and then is published or rejected ("2"). Each recipient who has not read a published
// bulletin has it as a to-do item (module 1100) until he views it.
// Comments (/resources/comment/*) are kept for any BIZ_ID / BIZ_TYPE (notices 1100, reports 1900, news).
package com.bribetor.stub.server;

import com.bribetor.ioop.bcs.agreement.pojo.ResponseObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class NoticePart extends Part {
	static final String LIST = "/resources/ebulletin/list";
	static final String ALL_LIST = "/resources/ebulletin/allList";
	static final String TYPE_LIST = "/resources/ebulletin/typeList";
	static final String VIEW = "/resources/ebulletin/view";
	static final String SAVE = "/resources/ebulletin/save";
	static final String AUDIT = "/resources/ebulletin/audit";
	static final String COMMENT_LIST = "/resources/comment/list";
	static final String COMMENT_SAVE = "/resources/comment/save";
	static final String COMMENT_DELETE = "/resources/comment/delete";

	private static List<Map<String, String>> sTypes;
	private static List<Map<String, String>> sBulletins;
	private static List<Map<String, String>> sComments;

	public NoticePart() {
		Map<String, Object> seed = Store.seed("notice");
		sTypes = rows(seed.get("types"));
		sBulletins = rows(seed.get("bulletins"));
		sComments = rows(seed.get("comments"));
		for (Map<String, String> b : sBulletins) {
			if (b.containsKey("FILE_NAME")) {
				Map<String, String> fields = new LinkedHashMap<String, String>();
				fields.put("objectId", b.get("OBJECT_ID"));
				Store.addFile(b.get("FILE_NAME"), b.get("CONTENT").getBytes(), fields);
			}
			if (b.get("STATE").equals("1")) {
				for (String userId : recipients(b)) {
					if (!read(b, userId)) {
						todo(userId, b);
					}
				}
			} else if (b.get("STATE").equals("0")) {
				todo(type(b.get("TYPE_ID")).get("AUDITOR"), b);
			}
		}
	}

	/** The types, as seeded (SENDERS, AUDITOR may be changed). */
	public static List<Map<String, String>> types() {
		return sTypes;
	}

	/** The bulletins, newest first: BULLETIN_ID, TYPE_ID, BULLETIN_TITLE, CONTENT, SENDER_ID, SEND_TIME, SCOPE_STATE, USER_IDS, STATE, AUDIT_OPINION, CLICK_NUM, READERS, OBJECT_ID, SMS_KEY, PUSHMESSAGE_KEY. */
	public static List<Map<String, String>> bulletins() {
		return sBulletins;
	}

	public static Map<String, String> bulletin(String id) {
		return find(sBulletins, "BULLETIN_ID", id);
	}

	/** All comments, newest first: COMMENT_ID, BIZ_ID, BIZ_TYPE, COMMENT_TYPE, USER_ID, COMMON_TIME, COMMON_CONTENT. */
	public static List<Map<String, String>> comments() {
		return sComments;
	}

	public String[] paths() {
		return new String[] { LIST, ALL_LIST, TYPE_LIST, VIEW, SAVE, AUDIT, COMMENT_LIST, COMMENT_SAVE, COMMENT_DELETE };
	}

	public ResponseObject handle(Req req) throws Exception {
		if (req.path.equals(LIST) || req.path.equals(ALL_LIST)) {
			return list(req, req.p(req.path.equals(LIST) ? "BULLETIN_TYPE" : "TALK_TYPE_ID"));
		} else if (req.path.equals(TYPE_LIST)) {
			return typeList(req);
		} else if (req.path.equals(VIEW)) {
			return view(req);
		} else if (req.path.equals(SAVE)) {
			return save(req);
		} else if (req.path.equals(AUDIT)) {
			return audit(req);
		} else if (req.path.equals(COMMENT_LIST)) {
			List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
			for (Map<String, String> c : sComments) {
				if (c.get("BIZ_ID").equals(req.p("BIZ_ID"))) {
					Map<String, String> row = new LinkedHashMap<String, String>(c);
					row.put("COMMON_USER", name(c.get("USER_ID")));
					rows.add(row);
				}
			}
			return page(req, "COMMON_LIST", rows);
		} else if (req.path.equals(COMMENT_SAVE)) {
			return commentSave(req);
		}
		Map<String, String> c = find(sComments, "COMMENT_ID", req.p("COMMENT_ID"));
		if (c == null || !c.get("USER_ID").equals(req.userId())) {
			return fail("只能删除自己的评论!");
		}
		sComments.remove(c);
		return ok("删除评论成功!");
	}

	/** The bulletins the user may see (of the type and its sub-types, title containing BULLETIN_TITLE), one page. */
	private ResponseObject list(Req req, String typeId) {
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (Map<String, String> b : sBulletins) {
			Map<String, String> t = type(b.get("TYPE_ID"));
			if (canSee(b, req.userId()) && b.get("BULLETIN_TITLE").contains(req.p("BULLETIN_TITLE"))
					&& (typeId.length() == 0 || typeId.equals(t.get("TALK_TYPE_ID")) || typeId.equals(t.get("PARENT_ID")))) {
				Map<String, String> row = new LinkedHashMap<String, String>();
				row.put("BULLETIN_ID", b.get("BULLETIN_ID"));
				row.put("BULLETIN_TITLE", b.get("BULLETIN_TITLE"));
				row.put("BULLETIN_STATE", state(b, req.userId()));
				row.put("BULLETIN_SENDER", name(b.get("SENDER_ID")));
				row.put("SEND_TIME", b.get("SEND_TIME"));
				String text = b.get("CONTENT").replaceAll("<[^>]*>", "");
				row.put("SUMMARY", text.length() > 40 ? text.substring(0, 40) + "..." : text);
				row.put("TALK_TYPE_ID", t.get("TALK_TYPE_ID"));
				row.put("TALK_TYPE_NAME", t.get("TALK_TYPE_NAME"));
				rows.add(row);
			}
		}
		return page(req, "BULLETIN_LIST", rows);
	}

	/** Top types in TALK_LIST, their children in TALK_SUB by parent id; NEED_SEND_INFO "1" where the user may publish. */
	private ResponseObject typeList(Req req) {
		List<Map<String, String>> top = new ArrayList<Map<String, String>>();
		Map<String, List<Map<String, String>>> sub = new LinkedHashMap<String, List<Map<String, String>>>();
		for (Map<String, String> t : sTypes) {
			Map<String, String> row = new LinkedHashMap<String, String>();
			for (String key : new String[] { "TALK_TYPE_ID", "TALK_TYPE_NAME", "IS_RELATION", "NEED_ATTACH" }) {
				row.put(key, t.get(key));
			}
			row.put("NEED_SEND_INFO", mayPublish(t, req.userId()) ? "1" : "0");
			if (t.get("PARENT_ID").length() == 0) {
				top.add(row);
			} else {
				if (!sub.containsKey(t.get("PARENT_ID"))) {
					sub.put(t.get("PARENT_ID"), new ArrayList<Map<String, String>>());
				}
				sub.get(t.get("PARENT_ID")).add(row);
			}
		}
		ResponseObject r = ok();
		r.setParameter("TALK_LIST", top);
		r.setParameter("TALK_SUB", sub);
		return r;
	}

	private ResponseObject view(Req req) {
		Map<String, String> b = bulletin(req.p("BULLETIN_ID"));
		if (b == null || !canSee(b, req.userId())) {
			return fail("查看公告失败:该公告不存在或您无权查看!");
		}
		Map<String, String> t = type(b.get("TYPE_ID"));
		if (b.get("STATE").equals("1")) {
			b.put("CLICK_NUM", String.valueOf(Integer.parseInt(b.get("CLICK_NUM")) + 1));
			if (!read(b, req.userId())) {
				b.put("READERS", b.get("READERS") + "," + req.userId());
				Store.removeTodo(req.userId(), "1100", b.get("BULLETIN_ID"));
			}
		}
		ResponseObject r = ok();
		r.setParameter("BULLETIN_TITLE", b.get("BULLETIN_TITLE"));
		r.setParameter("SEND_TIME", b.get("SEND_TIME"));
		r.setParameter("SEND_PERSON", name(b.get("SENDER_ID")));
		String scope = b.get("SCOPE_STATE");
		r.setParameter("SCOPE_STATE", scope.equals("1") ? "本部门" : scope.equals("2") ? "本单位" : b.get("USER_NAMES"));
		r.setParameter("CLICK_NUM", b.get("CLICK_NUM"));
		r.setParameter("BULLENIN_CONTENT", b.get("CONTENT"));
		// the opinion given at audit, shown under AUDIT_STATE
		r.setParameter("AUDIT_STATE", b.get("AUDIT_OPINION"));
		r.setParameter("ALLOW_COMMENT", b.get("STATE").equals("1") && t.get("ALLOW_COMMENT").equals("1") ? "1" : "0");
		r.setParameter("AUDIT_RIGHT", b.get("STATE").equals("0") && req.userId().equals(t.get("AUDITOR")) ? "1" : "0");
		List<Map<String, String>> files = new ArrayList<Map<String, String>>();
		for (Store.StoredFile f : Store.files("objectId", b.get("OBJECT_ID"))) {
			Map<String, String> row = new LinkedHashMap<String, String>();
			row.put("INFO_FILE_ID", f.id);
			row.put("INFO_FILE_TITLE", f.name);
			row.put("INFO_FILE_SIZE", String.format("%.2fK", f.data.length / 1024.0));
			row.put("INFO_FILE_URL", Store.fileUrl(f.id));
			files.add(row);
		}
		r.setParameter("INFO_FILE_LIST", files);
		return r;
	}

	private ResponseObject save(Req req) {
		Map<String, String> t = type(req.p("BULLETIN_TYPE"));
		if (t == null || !mayPublish(t, req.userId())) {
			return fail("不具备该类型公告的发布权限!");
		}
		if (req.p("BULLETIN_TITLE").trim().length() == 0 || req.p("BULLETIN_CONTENT").trim().length() == 0) {
			return fail("公告标题和内容不能为空!");
		}
		String scope = req.p("SCOPE_STATE");
		if (!Arrays.asList("1", "2", "3").contains(scope) || (scope.equals("3") && ids(req.p("USER_IDS")).isEmpty())) {
			return fail("发布范围不正确!");
		}
		Map<String, String> b = new LinkedHashMap<String, String>();
		b.put("BULLETIN_ID", Store.newId());
		b.put("TYPE_ID", t.get("TALK_TYPE_ID"));
		b.put("BULLETIN_TITLE", req.p("BULLETIN_TITLE"));
		b.put("CONTENT", req.p("BULLETIN_CONTENT"));
		b.put("SENDER_ID", req.userId());
		b.put("SEND_TIME", Store.now());
		b.put("SCOPE_STATE", scope);
		b.put("USER_IDS", scope.equals("3") ? join(ids(req.p("USER_IDS"))) : "");
		b.put("USER_NAMES", req.p("USER_NAMES"));
		b.put("STATE", t.get("AUDITOR").length() > 0 ? "0" : "1");
		b.put("AUDIT_OPINION", "");
		b.put("CLICK_NUM", "0");
		b.put("READERS", req.userId());
		b.put("OBJECT_ID", req.p("OBJECT_ID"));
		b.put("SMS_KEY", req.p("SMS_KEY"));
		b.put("PUSHMESSAGE_KEY", req.p("PUSHMESSAGE_KEY"));
		sBulletins.add(0, b);
		if (b.get("STATE").equals("0")) {
			todo(t.get("AUDITOR"), b);
			return ok("公告已提交，等待审核!");
		}
		publish(b);
		return ok("发布公告成功!");
	}

	private ResponseObject audit(Req req) {
		Map<String, String> b = bulletin(req.p("BULLETIN_ID"));
		if (b == null || !b.get("STATE").equals("0") || !req.userId().equals(type(b.get("TYPE_ID")).get("AUDITOR"))) {
			return fail("该公告无需您审核!");
		}
		if (!req.p("AUDIT_STATE").equals("1") && !req.p("AUDIT_STATE").equals("2")) {
			return fail("审核状态不正确!");
		}
		b.put("AUDIT_OPINION", req.p("AUDIT_CONTENT"));
		b.put("STATE", req.p("AUDIT_STATE"));
		b.put("READERS", b.get("READERS") + "," + req.userId());
		Store.removeTodo(req.userId(), "1100", b.get("BULLETIN_ID"));
		if (b.get("STATE").equals("1")) {
			b.put("SEND_TIME", Store.now());
			publish(b);
		}
		return ok("审核成功!");
	}

	private ResponseObject commentSave(Req req) {
		if (req.p("BIZ_ID").length() == 0 || req.p("COMMON_CONTENT").trim().length() == 0) {
			return fail("评论内容不能为空!");
		}
		if (req.p("BIZ_TYPE").equals("1100")) {
			Map<String, String> b = bulletin(req.p("BIZ_ID"));
			if (b == null || !canSee(b, req.userId()) || !b.get("STATE").equals("1")
					|| !type(b.get("TYPE_ID")).get("ALLOW_COMMENT").equals("1")) {
				return fail("该公告不允许评论!");
			}
		}
		Map<String, String> c = new LinkedHashMap<String, String>();
		c.put("COMMENT_ID", Store.newId());
		c.put("BIZ_ID", req.p("BIZ_ID"));
		c.put("BIZ_TYPE", req.p("BIZ_TYPE"));
		c.put("COMMENT_TYPE", req.p("COMMENT_TYPE"));
		c.put("USER_ID", req.userId());
		c.put("COMMON_TIME", Store.now());
		c.put("COMMON_CONTENT", req.p("COMMON_CONTENT"));
		sComments.add(0, c);
		return ok("发表评论成功!");
	}

	/** Each recipient but the sender gets the bulletin as an unread to-do item. */
	private void publish(Map<String, String> b) {
		for (String userId : recipients(b)) {
			if (!read(b, userId)) {
				todo(userId, b);
			}
		}
	}

	private void todo(String userId, Map<String, String> b) {
		Store.addTodo(userId, "1100", b.get("BULLETIN_ID"), b.get("BULLETIN_TITLE"), name(b.get("SENDER_ID")), null)
				.put("INFO_TYPE_NAME", type(b.get("TYPE_ID")).get("TALK_TYPE_NAME"));
	}

	/** Who receives it: the sender's department (1), everyone (2), or the chosen people (3). */
	private static List<String> recipients(Map<String, String> b) {
		List<String> ids = new ArrayList<String>();
		String dept = (String) Store.person(b.get("SENDER_ID")).get("DEPT_ID");
		for (Map<String, Object> p : Store.people()) {
			String id = (String) p.get("USER_ID");
			if (b.get("SCOPE_STATE").equals("2") || (b.get("SCOPE_STATE").equals("1") && dept.equals(p.get("DEPT_ID")))
					|| (b.get("SCOPE_STATE").equals("3") && ids(b.get("USER_IDS")).contains(id))) {
				ids.add(id);
			}
		}
		return ids;
	}

	/** Published to the user, or his own, or waiting for his audit. */
	private static boolean canSee(Map<String, String> b, String userId) {
		return userId.equals(b.get("SENDER_ID")) || (b.get("STATE").equals("1") && recipients(b).contains(userId))
				|| (b.get("STATE").equals("0") && userId.equals(type(b.get("TYPE_ID")).get("AUDITOR")));
	}

	private static String state(Map<String, String> b, String userId) {
		return b.get("STATE").equals("0") ? "待审核" : b.get("STATE").equals("2") ? "未通过" : read(b, userId) ? "已读" : "未读";
	}

	private static boolean read(Map<String, String> b, String userId) {
		return ids(b.get("READERS")).contains(userId);
	}

	private static boolean mayPublish(Map<String, String> t, String userId) {
		return ids(t.get("SENDERS")).contains(userId);
	}

	/** Ids of a comma list; "ACCOUNTUSER_" (people of other units) and empty items dropped. */
	private static List<String> ids(String text) {
		List<String> ids = new ArrayList<String>();
		for (String id : text.split(",")) {
			if (id.trim().length() > 0) {
				ids.add(id.trim().replace("ACCOUNTUSER_", ""));
			}
		}
		return ids;
	}

	private static Map<String, String> type(String id) {
		return find(sTypes, "TALK_TYPE_ID", id);
	}

	private static Map<String, String> find(List<Map<String, String>> rows, String key, String value) {
		for (Map<String, String> row : rows) {
			if (row.get(key).equals(value)) {
				return row;
			}
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	private static List<Map<String, String>> rows(Object seed) {
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (Map<String, String> row : (List<Map<String, String>>) seed) {
			rows.add(new LinkedHashMap<String, String>(row));
		}
		return rows;
	}
}
