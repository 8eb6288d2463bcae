// Replacement server (stand-in for the app's unreachable server): internal mail (module 1000).
// A stored mail is one user's copy (OWNER) in one box (BOX "AN" inbox, "BN" sent, "CN" drafts): MAIL_ID, SENDER_ID
// ("" = the system), ADDRESSEE / COPY_PERSON (comma user ids), MAIL_TITLE, MAIL_CONTENT, SEND_TIME, READ_FLAG,
// MAIL_STEP, IS_RECEIPT, IS_SMS_SEND, IS_PUSH_MESSAGE, FILES_ID (comma ids of stored files, shared by the copies).
// Sending (MAIL_STATE 301) puts an unread copy in each main and copy recipient's inbox, each a to-do item
// (TYPE 1000) until read or deleted, and one in the sender's sent box when MAIL_IS_SAVE is "1". Saving
// (302, 303 from the sent box) keeps the sender's draft, the same one again when its MAIL_ID comes back.
// Reading a mail that asks for a receipt (IS_RECEIPT "1") sends its sender a receipt from the system.
// Seed: section "mail": "mails" as above, newest first; a FILE_NAME + FILE_CONTENT becomes an attachment.
package com.bribetor.stub.server;

import com.bribetor.ioop.bcs.agreement.pojo.ResponseObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MailPart extends Part {
	static final String LIST = "/resources/mail/list";
	static final String DETAIL = "/resources/mail/detail";
	static final String ADD = "/resources/mail/add";
	static final String DELETE = "/resources/mail/delete";

	private static List<Map<String, String>> sMails = new ArrayList<Map<String, String>>();

	@SuppressWarnings("unchecked")
	public MailPart() throws Exception {
		sMails.clear();
		for (Map<String, String> seed : (List<Map<String, String>>) Store.seed("mail").get("mails")) {
			Map<String, String> m = new LinkedHashMap<String, String>(seed);
			if (m.containsKey("FILE_NAME")) {
				m.put("FILES_ID", Store.addFile(m.remove("FILE_NAME"), m.remove("FILE_CONTENT").getBytes("UTF-8"), null).id);
			}
			sMails.add(m);
			if (m.get("BOX").equals("AN") && m.get("READ_FLAG").equals("0")) {
				todo(m);
			}
		}
	}

	/** All stored copies, newest first. */
	public static List<Map<String, String>> mails() {
		return sMails;
	}

	public static Map<String, String> mail(String id) {
		for (Map<String, String> m : sMails) {
			if (m.get("MAIL_ID").equals(id)) {
				return m;
			}
		}
		return null;
	}

	public String[] paths() {
		return new String[] { LIST, DETAIL, ADD, DELETE };
	}

	public ResponseObject handle(Req req) throws Exception {
		if (req.path.equals(LIST)) {
			return list(req);
		} else if (req.path.equals(DETAIL)) {
			return detail(req);
		} else if (req.path.equals(ADD)) {
			return add(req);
		}
		StringBuilder done = new StringBuilder();
		int asked = 0;
		for (String id : ids(req.p("MAIL_IDS"))) {
			asked++;
			Map<String, String> m = own(req, id);
			if (m != null) {
				sMails.remove(m);
				Store.removeTodo(req.userId(), "1000", id);
				done.append(id).append(',');
			}
		}
		ResponseObject r = done.length() > 0 && ids(done.toString()).size() == asked ? ok("删除邮件成功!")
				: fail(done.length() > 0 ? "部分邮件删除失败!" : "邮件不存在或已被删除!");
		r.setParameter("MAIL_DEL_OK_IDS", done.toString());
		return r;
	}

	/** One page of the user's box, titles containing MAIL_TITLE; NEXT_PAGE the next page or "" on the last. */
	private ResponseObject list(Req req) {
		String box = req.p("MAIL_TYPE");
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (Map<String, String> m : sMails) {
			if (m.get("OWNER").equals(req.userId()) && m.get("BOX").equals(box)
					&& m.get("MAIL_TITLE").contains(req.p("MAIL_TITLE"))) {
				Map<String, String> row = new LinkedHashMap<String, String>();
				row.put("MAIL_ID", m.get("MAIL_ID"));
				row.put("MAIL_TITLE", m.get("MAIL_TITLE"));
				row.put("SEND_TIME", m.get("SEND_TIME"));
				row.put("READ_FLAG", m.get("READ_FLAG"));
				row.put("MAIL_STEP", m.get("MAIL_STEP"));
				row.put("ATTACHS", String.valueOf(ids(m.get("FILES_ID")).size()));
				row.put("UIDS", box.equals("AN") ? m.get("SENDER_ID") : m.get("ADDRESSEE"));
				row.put("MAIL_SEND", box.equals("AN") ? sender(m) : names(m.get("ADDRESSEE")));
				rows.add(row);
			}
		}
		return page(req, "MAIL_LIST", rows);
	}

	/** The user's copy; an unread inbox copy becomes read (and answers a receipt). */
	private ResponseObject detail(Req req) {
		Map<String, String> m = own(req, req.p("MAIL_ID"));
		if (m == null) {
			return fail("邮件不存在或已被删除!");
		}
		if (m.get("BOX").equals("AN") && m.get("READ_FLAG").equals("0")) {
			m.put("READ_FLAG", "1");
			Store.removeTodo(req.userId(), "1000", m.get("MAIL_ID"));
			if (m.get("IS_RECEIPT").equals("1") && m.get("SENDER_ID").length() > 0) {
				Map<String, String> receipt = copy(m, m.get("SENDER_ID"), "AN");
				receipt.put("SENDER_ID", "");
				receipt.put("ADDRESSEE", m.get("SENDER_ID"));
				receipt.put("COPY_PERSON", "");
				receipt.put("MAIL_TITLE", "已读回执：" + m.get("MAIL_TITLE"));
				receipt.put("MAIL_CONTENT", req.userName() + "已于" + Store.now() + "阅读了您的邮件。");
				receipt.put("IS_RECEIPT", "0");
				receipt.put("FILES_ID", "");
				todo(receipt);
			}
		}
		ResponseObject r = ok();
		for (String key : new String[] { "MAIL_TITLE", "MAIL_CONTENT", "SEND_TIME", "ADDRESSEE", "COPY_PERSON",
				"MAIL_STEP", "IS_RECEIPT", "IS_SMS_SEND", "IS_PUSH_MESSAGE" }) {
			r.setParameter(key, m.get(key));
		}
		r.setParameter("SEND_USER_NAME", sender(m));
		r.setParameter("ADDRESSER", m.get("SENDER_ID"));
		r.setParameter("ADDR_TEXT", names(m.get("ADDRESSEE")));
		r.setParameter("COPY_TEXT", names(m.get("COPY_PERSON")));
		List<Map<String, String>> files = new ArrayList<Map<String, String>>();
		for (String id : ids(m.get("FILES_ID"))) {
			Store.StoredFile f = Store.file(id);
			if (f != null) {
				Map<String, String> row = new LinkedHashMap<String, String>();
				row.put("MAIL_FILE_ID", f.id);
				row.put("MAIL_FILE_TITLE", f.name);
				row.put("MAIL_FILE_TYPE", f.name.contains(".") ? f.name.substring(f.name.lastIndexOf('.')) : "");
				row.put("MAIL_FILE_SIZE", String.format("%.2fKB", f.data.length / 1024.0));
				row.put("MAIL_FILE_URL", Store.fileUrl(f.id));
				files.add(row);
			}
		}
		r.setParameter("MAIL_FILE_LIST", files);
		return r;
	}

	/** Sends (301) to the recipients, or keeps a draft (302, 303). */
	private ResponseObject add(Req req) {
		String state = req.p("MAIL_STATE");
		Map<String, String> m = new LinkedHashMap<String, String>();
		m.put("SENDER_ID", req.userId());
		m.put("ADDRESSEE", join(people(req.p("ADDRESSEE"))));
		m.put("COPY_PERSON", join(people(req.p("COPY_PERSON"))));
		m.put("MAIL_TITLE", req.p("MAIL_TITLE"));
		m.put("MAIL_CONTENT", req.p("MAIL_CONTENT"));
		m.put("SEND_TIME", Store.now());
		m.put("MAIL_STEP", req.p("MAIL_STEP").length() > 0 ? req.p("MAIL_STEP") : "3");
		m.put("IS_RECEIPT", req.p("IS_RECEIPT").equals("1") ? "1" : "0");
		m.put("IS_SMS_SEND", req.p("IS_SMS_SEND").equals("0") ? "0" : "1");
		m.put("IS_PUSH_MESSAGE", req.p("IS_PUSH_MESSAGE").equals("0") ? "0" : "1");
		List<String> files = new ArrayList<String>();
		for (String id : ids(req.p("FILES_ID"))) {
			if (Store.file(id) != null) {
				files.add(id);
			}
		}
		m.put("FILES_ID", join(files));
		if (state.equals("302") || state.equals("303")) {
			Map<String, String> draft = own(req, req.p("MAIL_ID"));
			if (draft != null && draft.get("BOX").equals("CN")) {
				draft.putAll(m);
			} else {
				copy(m, req.userId(), "CN");
			}
			return ok("保存成功!");
		}
		if (!state.equals("301")) {
			return fail("邮件状态不正确!");
		}
		if (m.get("ADDRESSEE").length() == 0) {
			return fail("请选择邮件主送人!");
		}
		for (String userId : people(m.get("ADDRESSEE") + "," + m.get("COPY_PERSON"))) {
			todo(copy(m, userId, "AN"));
		}
		if (!req.p("MAIL_IS_SAVE").equals("0")) {
			copy(m, req.userId(), "BN");
		}
		return ok("发送成功!");
	}

	/** A new copy of the mail for the owner in the box, stored newest first. */
	private static Map<String, String> copy(Map<String, String> m, String owner, String box) {
		Map<String, String> c = new LinkedHashMap<String, String>(m);
		c.put("MAIL_ID", Store.newId());
		c.put("OWNER", owner);
		c.put("BOX", box);
		c.put("READ_FLAG", box.equals("AN") ? "0" : "1");
		sMails.add(0, c);
		return c;
	}

	private static Map<String, String> own(Req req, String id) {
		Map<String, String> m = mail(id);
		return m != null && m.get("OWNER").equals(req.userId()) ? m : null;
	}

	private static void todo(Map<String, String> m) {
		Store.addTodo(m.get("OWNER"), "1000", m.get("MAIL_ID"), m.get("MAIL_TITLE"), sender(m), null);
	}

	private static String sender(Map<String, String> m) {
		return m.get("SENDER_ID").length() == 0 ? "系统" : names(m.get("SENDER_ID"));
	}

	/** The known people of a comma list ("ACCOUNTUSER_" prefixes of other units dropped), each once. */
	private static List<String> people(String text) {
		List<String> list = new ArrayList<String>();
		for (String id : ids(text.replace("ACCOUNTUSER_", ""))) {
			if (Store.person(id) != null && !list.contains(id)) {
				list.add(id);
			}
		}
		return list;
	}

	private static String names(String idList) {
		List<String> names = new ArrayList<String>();
		for (String id : ids(idList)) {
			Map<String, Object> p = Store.person(id);
			names.add(p == null ? id : (String) p.get("USER_NAME"));
		}
		return join(names);
	}

}
