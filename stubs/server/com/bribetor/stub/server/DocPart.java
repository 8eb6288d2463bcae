// Replacement server (stand-in for the app's unreachable server): official documents. Incoming (00I, code 1501)
// and outgoing (00U, 1502) documents move through the steps of their kind's flow (seed doc.flows): list by tab
// (1 pending for the user, 2 handled by him and still running, 3 finished), detail, submit to the next step or
// to a chosen one, back to who rolled it back, rollback, opinions, flow, handwritten signatures; the users'
// common opinions; circulated documents (1503) and exchanged documents (1504). Items awaiting a user are his
// to-do items (TYPE = module code, plus DOC_KIND, DOC_TYPE "1", and for 1504 SEND_ID and STATE).
// The app deletes common opinions of both documents and collaboration through the collaboration path
// coll_common_ideal_delete: this part answers it, on the one store ideals(userId).
package com.bribetor.stub.server;

import com.bribetor.ioop.bcs.agreement.pojo.ResponseObject;

import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.codehaus.jackson.map.ObjectMapper;

public class DocPart extends Part {
	static final String P = "/resources/doc/";
	public static final String IDEAL_DELETE = "/resources/collaborate/coll_common_ideal_delete";
	private static final String[] EXIN_STATES = { "", "00B", "00E", "00C", "00D" };

	private static Map<String, List<Map<String, String>>> sIdeals;
	private final ObjectMapper mMapper = new ObjectMapper();
	private final Map<String, Doc> mDocs = new LinkedHashMap<String, Doc>();
	private final List<Map<String, Object>> mReads;
	private final List<Map<String, Object>> mExIns;

	/** A running or finished document. */
	static class Doc {
		Map<String, Object> seed;
		String id, kind, title, sender, taskId;
		List<Map<String, Object>> steps;
		/** Index of the current step, -1 when finished. */
		int cur;
		List<String> handlers = new ArrayList<String>();
		/** Set while the task came from a rollback: the step and user it came from. */
		Integer backFrom;
		List<String> backUsers;
		Map<Integer, List<Map<String, String>>> log = new HashMap<Integer, List<Map<String, String>>>();
		List<Map<String, String>> signs = new ArrayList<Map<String, String>>();
		Map<String, String> hands = new LinkedHashMap<String, String>();
		Set<String> parts = new LinkedHashSet<String>();

		String wf() {
			return "W" + id;
		}

		String code() {
			return "00I".equals(kind) ? "1501" : "1502";
		}
	}

	@SuppressWarnings("unchecked")
	public DocPart() {
		Map<String, Object> seed = Store.seed("doc");
		sIdeals = new HashMap<String, List<Map<String, String>>>();
		Map<String, Object> flows = (Map<String, Object>) seed.get("flows");
		for (Map<String, Object> s : (List<Map<String, Object>>) seed.get("docs")) {
			Doc d = new Doc();
			d.seed = s;
			d.id = (String) s.get("DOC_ID");
			d.kind = (String) s.get("DOC_KIND");
			d.title = (String) s.get("DOC_TITLE");
			d.steps = (List<Map<String, Object>>) flows.get(d.kind);
			d.sender = name(users(d.steps.get(0)).get(0));
			int step = Integer.parseInt((String) s.get("STEP"));
			for (int i = 0; i < step; i++) {
				for (String u : users(d.steps.get(i))) {
					log(d, i, u, (String) s.get("DOC_DATE"), "已办理");
				}
			}
			if (s.get("HANDS") != null) {
				d.hands.putAll((Map<String, String>) s.get("HANDS"));
			}
			if (s.get("SIGNS") != null) {
				d.signs.addAll((List<Map<String, String>>) s.get("SIGNS"));
			}
			mDocs.put(d.id, d);
			if (step < d.steps.size()) {
				moveTo(d, step, users(d.steps.get(step)));
			} else {
				d.cur = -1;
				d.taskId = Store.newId();
			}
		}
		mReads = (List<Map<String, Object>>) seed.get("reads");
		for (Map<String, Object> r : mReads) {
			for (Map.Entry<String, Object> e : ((Map<String, Object>) r.get("READERS")).entrySet()) {
				if ("1".equals(e.getValue())) {
					todo(e.getKey(), "1503", r);
				}
			}
		}
		mExIns = (List<Map<String, Object>>) seed.get("exins");
		for (Map<String, Object> x : mExIns) {
			if ("00B".equals(x.get("STATE"))) {
				Map<String, String> t = todo((String) x.get("RECEIVER"), "1504", x);
				t.put("SEND_ID", (String) x.get("SEND_ID"));
				t.put("STATE", "00B");
			}
		}
	}

	public String[] paths() {
		String[] names = { "doc_list", "doc_detail", "doc_submit", "doc_selectSubmit", "doc_selectUser",
				"doc_back_select_users", "flow_list", "opinion_list", "doc_rollback_info", "doc_rollback", "doc_handle",
				"doc_common_ideal_list", "doc_common_ideal_add", "doc_read", "doc_read_detail", "doc_ex_in",
				"doc_ex_in_detail", "doc_ex_in_sign", "doc_ex_in_refuse" };
		String[] paths = new String[names.length + 1];
		for (int i = 0; i < names.length; i++) {
			paths[i] = P + names[i];
		}
		paths[names.length] = IDEAL_DELETE;
		return paths;
	}

	/** The user's common opinions: the fixed ones (DOC_IDEAL_ID "0") and his own. */
	@SuppressWarnings("unchecked")
	public static List<Map<String, String>> ideals(String userId) {
		List<Map<String, String>> list = sIdeals.get(userId);
		if (list == null) {
			list = new ArrayList<Map<String, String>>();
			for (Object name : (List<Object>) Store.seed("doc").get("ideals")) {
				list.add(ideal("0", (String) name));
			}
			sIdeals.put(userId, list);
		}
		return list;
	}

	private static Map<String, String> ideal(String id, String name) {
		Map<String, String> m = new LinkedHashMap<String, String>();
		m.put("DOC_IDEAL_ID", id);
		m.put("DOC_IDEAL_NAME", name);
		return m;
	}

	public ResponseObject handle(Req req) throws Exception {
		String n = req.path.substring(req.path.lastIndexOf('/') + 1);
		String u = req.userId();
		if (n.equals("doc_list")) {
			List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
			for (Doc d : mDocs.values()) {
				String tab = d.cur < 0 ? (d.parts.contains(u) ? "3" : "") : d.handlers.contains(u) ? "1"
						: d.parts.contains(u) ? "2" : "";
				if (d.kind.equals(req.p("DOC_KIND")) && tab.equals(req.p("DOC_TYPE"))
						&& d.title.contains(req.p("SEARCH_TEXT"))) {
					rows.add(row(d.seed, "DOC_ID", "DOC_TITLE", "DOC_DATE"));
					rows.get(rows.size() - 1).put("TASK_ID", d.taskId);
					rows.get(rows.size() - 1).put("DOC_SENDER", d.sender);
				}
			}
			return page(req, "DOC_LIST", rows);
		} else if (n.equals("doc_detail")) {
			return detail(req, mDocs.get(req.p("DOC_ID")));
		} else if (n.equals("doc_submit") || n.equals("doc_selectSubmit")) {
			return submit(req, task(req, req.p("WORKFLOW_ID")), n.equals("doc_selectSubmit"));
		} else if (n.equals("doc_selectUser") || n.equals("doc_back_select_users")) {
			Doc d = task(req, req.p("WORKFLOW_ID"));
			ResponseObject r = ok();
			r.setParameter("IS_EXIST_DOC", d == null ? "-1" : "1");
			List<Map<String, Object>> acts = new ArrayList<Map<String, Object>>();
			List<Map<String, Object>> orgs = new ArrayList<Map<String, Object>>();
			if (d != null && n.equals("doc_selectUser")) {
				for (int i = d.cur + 1; i < d.steps.size(); i++) {
					acts.add(activity(d, i));
				}
				orgs.add(org((String) Store.org().get("ORG_ID"), (String) Store.org().get("ORG_NAME"), "2"));
			} else if (d != null && d.backFrom != null) {
				acts.add(activity(d, d.backFrom));
				Map<String, Object> org = org("", (String) Store.org().get("ORG_NAME"), "2");
				for (String id : d.backUsers) {
					((List<Object>) org.get("USER_LIST")).add(user(id));
				}
				orgs.add(org);
			}
			r.setParameter("DOC_ACTIVITY", acts);
			r.setParameter("ORG_LIST", orgs);
			r.setParameter("WORK_FLOW_ID", d == null ? "" : d.wf());
			r.setParameter("DOC_ID", d == null ? "" : d.id);
			r.setParameter("TASK_ID", req.p("TASK_ID"));
			return r;
		} else if (n.equals("flow_list")) {
			Doc d = mDocs.get(req.p("DOC_ID"));
			if (d == null) {
				return fail("公文不存在！");
			}
			List<Map<String, Object>> flows = new ArrayList<Map<String, Object>>();
			for (int i = 0; i < d.steps.size(); i++) {
				List<Map<String, String>> vo = new ArrayList<Map<String, String>>(log(d, i));
				if (i == d.cur) {
					for (String h : d.handlers) {
						vo.add(record(h, "", "待办理"));
					}
				}
				Map<String, Object> f = new LinkedHashMap<String, Object>();
				f.put("FLOW_NAME", d.steps.get(i).get("NAME"));
				f.put("FLOW_STATE", i == d.cur ? "办理中" : d.log.containsKey(i) ? "办理完" : "未办理");
				f.put("FLOW_SPLIT_TYPE", "true".equals(d.steps.get(i).get("SELECT")) ? "选择分支" : "串行");
				f.put("FLOW_VO", vo);
				flows.add(f);
			}
			ResponseObject r = ok();
			r.setParameter("FLOWS", flows);
			return r;
		} else if (n.equals("opinion_list")) {
			Doc d = mDocs.get(req.p("DOC_ID"));
			if (d == null) {
				return fail("公文不存在！");
			}
			ResponseObject r = ok();
			r.setParameter("SIGNS", d.signs);
			return r;
		} else if (n.equals("doc_rollback_info")) {
			Doc d = task(req, req.p("WORKFLOW_ID"));
			if (d == null) {
				return fail("此公文已办理！");
			}
			List<Map<String, Object>> acts = new ArrayList<Map<String, Object>>();
			for (int i = 0; i < d.cur; i++) {
				List<Map<String, String>> users = new ArrayList<Map<String, String>>();
				Set<String> seen = new LinkedHashSet<String>();
				for (Map<String, String> rec : log(d, i)) {
					if (rec.get("DEAL_STATE").equals("已办理") && seen.add(rec.get("USER_ID"))) {
						Map<String, String> m = new LinkedHashMap<String, String>();
						m.put("id", rec.get("USER_ID"));
						m.put("name", rec.get("USER_NAME"));
						users.add(m);
					}
				}
				if (!users.isEmpty()) {
					Map<String, Object> a = new LinkedHashMap<String, Object>();
					a.put("activityName", d.steps.get(i).get("NAME"));
					a.put("activityCode", d.steps.get(i).get("CODE"));
					a.put("userList", users);
					acts.add(a);
				}
			}
			ResponseObject r = ok();
			r.setParameter("CURRENT_ACTIVITY_NAME", d.steps.get(d.cur).get("NAME"));
			r.setParameter("DEF_NEXT_ACTIVITY", mMapper.writeValueAsString(acts));
			return r;
		} else if (n.equals("doc_rollback")) {
			return rollback(req, task(req, req.p("WORK_FLOW_ID")));
		} else if (n.equals("doc_handle")) {
			Doc d = mDocs.get(req.p("DOC_ID"));
			String fileId = d == null ? null : d.hands.get(req.p("MODIF_NAME"));
			ResponseObject r = ok();
			r.setParameter("VIEW_HAND_WEB", fileId == null ? "" : Store.fileUrl(fileId));
			return r;
		} else if (n.equals("doc_common_ideal_list")) {
			ResponseObject r = ok();
			r.setParameter("DOC_IDEAL_LIST", ideals(u));
			return r;
		} else if (n.equals("doc_common_ideal_add")) {
			String content = req.p("CONTENT").trim();
			if (content.length() == 0) {
				return fail("请输入意见内容！");
			}
			for (Map<String, String> m : ideals(u)) {
				if (m.get("DOC_IDEAL_NAME").equals(content)) {
					return fail("该常用意见已在列表中！");
				}
			}
			ideals(u).add(ideal(Store.newId(), content));
			return ok("添加成功");
		} else if (n.equals("coll_common_ideal_delete")) {
			for (Map<String, String> m : ideals(u)) {
				if (!m.get("DOC_IDEAL_ID").equals("0") && m.get("DOC_IDEAL_ID").equals(req.p("IDEALID"))) {
					ideals(u).remove(m);
					return ok("删除成功");
				}
			}
			return fail("常用意见不存在！");
		} else if (n.equals("doc_read")) {
			List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
			for (Map<String, Object> r : mReads) {
				if (req.p("DOC_TYPE").equals(((Map<?, ?>) r.get("READERS")).get(u))
						&& ((String) r.get("DOC_TITLE")).contains(req.p("SEARCH_KEY"))) {
					rows.add(row(r, "DOC_ID", "DOC_KIND", "DOC_TITLE", "DOC_SENDER", "DOC_DATE"));
				}
			}
			return page(req, "DOCREAD_LIST", rows);
		} else if (n.equals("doc_read_detail")) {
			Map<String, Object> r = find(mReads, req.p("DOC_ID"));
			@SuppressWarnings("unchecked")
			Map<String, Object> readers = r == null ? null : (Map<String, Object>) r.get("READERS");
			if (readers == null || !readers.containsKey(u)) {
				return fail("公文不存在！");
			}
			readers.put(u, "2");
			Store.removeTodo(u, "1503", (String) r.get("DOC_ID"));
			return content(ok(), r);
		} else if (n.equals("doc_ex_in")) {
			int type = req.p("DOC_TYPE").matches("[1-4]") ? Integer.parseInt(req.p("DOC_TYPE")) : 0;
			List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
			for (Map<String, Object> x : mExIns) {
				if (u.equals(x.get("RECEIVER")) && EXIN_STATES[type].equals(x.get("STATE"))
						&& ((String) x.get("DOC_TITLE")).contains(req.p("SEARCH_KEY"))) {
					rows.add(row(x, "SEND_ID", "DOC_ID", "DOC_KIND", "STATE", "DOC_SENDER", "DOC_TITLE", "DOC_DATE"));
				}
			}
			return page(req, "DOCEXIN_LIST", rows);
		} else {
			Map<String, Object> x = find(mExIns, req.p("DOC_ID"));
			if (x == null || !u.equals(x.get("RECEIVER"))) {
				return fail("公文不存在！");
			} else if (n.equals("doc_ex_in_detail")) {
				return content(ok(), x);
			}
			ResponseObject r = ok();
			r.setParameter("IS_SUCESS", "00B".equals(x.get("STATE")) ? "1" : "0");
			if ("00B".equals(x.get("STATE"))) {
				x.put("STATE", n.equals("doc_ex_in_sign") ? "00C" : "00D");
				if (n.equals("doc_ex_in_refuse")) {
					x.put("REFUSE_REASON", req.p("MSGCONTENT"));
				}
				Store.removeTodo(u, "1504", (String) x.get("DOC_ID"));
			}
			return r;
		}
	}

	/** Detail of a document; a pending one (any DOC_TYPE but 2 and 3) only for its current task's handlers. */
	private ResponseObject detail(Req req, Doc d) throws Exception {
		boolean pending = !req.p("DOC_TYPE").equals("2") && !req.p("DOC_TYPE").equals("3");
		if (d == null || pending && task(req, d.wf()) != d) {
			return fail("此公文已办理！");
		}
		ResponseObject r = content(ok(), d.seed);
		String last = "";
		for (String fileId : d.hands.values()) {
			last = Store.fileUrl(fileId);
		}
		r.setParameter("VIEW_HAND_WEB", last);
		if (pending) {
			@SuppressWarnings("unchecked")
			Map<String, String> detail = (Map<String, String>) r.getData().get("DOC_DETAIL");
			Map<String, Object> step = d.steps.get(d.cur);
			List<Map<String, Object>> next = new ArrayList<Map<String, Object>>();
			for (int i = d.cur + 1; i < d.steps.size(); i++) {
				next.add(activity(d, i));
			}
			detail.put("IS_ROLL_BACK", d.cur > 0 ? "1" : "0");
			detail.put("IS_GETING", "");
			detail.put("IS_BEBACK", d.backFrom != null ? "true" : "false");
			detail.put("IS_SELECT", "true".equals(step.get("SELECT")) ? "true" : "false");
			detail.put("IS_EMPTY_PARTI", "2");
			detail.put("WORKFLOW_ID", d.wf());
			detail.put("SPLIT_TYPE", "");
			detail.put("DOC_ACTIVITY", mMapper.writeValueAsString(next));
			List<Map<String, String>> modify = new ArrayList<Map<String, String>>();
			for (String area : ids(step.get("MODIFY"))) {
				Map<String, String> m = new LinkedHashMap<String, String>();
				m.put("MODIF_NAME", area);
				modify.add(m);
			}
			r.setParameter("DOC_MODIFY", modify);
		}
		return r;
	}

	/** Submit: the opinions (MODIFS) and handwriting (SIGN_IMAGE_STR) are kept, then the next step starts. */
	@SuppressWarnings("unchecked")
	private ResponseObject submit(Req req, Doc d, boolean select) throws Exception {
		if (d == null) {
			return fail("此公文已办理！");
		}
		String u = req.userId();
		List<Map<String, String>> modifs = req.p("MODIFS").length() == 0 ? new ArrayList<Map<String, String>>()
				: mMapper.readValue(req.p("MODIFS"), List.class);
		Map<String, byte[]> images = new LinkedHashMap<String, byte[]>();
		for (String part : req.p("SIGN_IMAGE_STR").split("#")) {
			int end = part.indexOf("):");
			if (part.startsWith("(") && end > 0) {
				images.put(part.substring(1, end), Base64.getMimeDecoder().decode(part.substring(end + 2)));
			}
		}
		if (!ids(d.steps.get(d.cur).get("MODIFY")).isEmpty() && modifs.isEmpty() && images.isEmpty()) {
			return fail("请您先填写签批意见!");
		}
		int target = d.cur + 1;
		List<String> users = target < d.steps.size() ? users(d.steps.get(target)) : new ArrayList<String>();
		if (select) {
			List<Map<String, Object>> acts = req.p("DOC_ACTIVITY").length() == 0 ? new ArrayList<Map<String, Object>>()
					: mMapper.readValue(req.p("DOC_ACTIVITY"), List.class);
			target = acts.isEmpty() ? -1 : index(d, (String) acts.get(0).get("ACTIVITY_CODE"));
			users = new ArrayList<String>();
			for (Map<String, Object> user : acts.isEmpty() ? new ArrayList<Map<String, Object>>()
					: (List<Map<String, Object>>) acts.get(0).get("userList")) {
				users.add(String.valueOf(user.get("id")));
			}
			if (target <= d.cur || users.isEmpty()) {
				return fail("请选择下一环节及办理人!");
			}
		} else if ("true".equals(req.p("IS_BEBACK")) && d.backFrom != null) {
			target = d.backFrom;
			users = d.backUsers;
		}
		for (Map<String, String> m : modifs) {
			sign(d, m.get("msgName"), u, "文字意见", m.get("msgContent"));
		}
		for (Map.Entry<String, byte[]> e : images.entrySet()) {
			Map<String, String> fields = new LinkedHashMap<String, String>();
			fields.put("objectId", d.id);
			d.hands.put(e.getKey(), Store.addFile(e.getKey() + ".png", e.getValue(), fields).id);
			sign(d, e.getKey(), u, "手写意见", "手写签批");
		}
		log(d, d.cur, u, Store.now(), "已办理");
		if (target < d.steps.size()) {
			moveTo(d, target, users);
		} else {
			Store.removeTodo(null, d.code(), d.id);
			d.cur = -1;
			d.handlers.clear();
			d.backFrom = null;
		}
		return ok();
	}

	private ResponseObject rollback(Req req, Doc d) throws Exception {
		if (d == null) {
			return fail("此公文已办理！");
		}
		int target = index(d, req.p("ACTIVITY_CODE"));
		List<String> users = ids(req.p("USER_IDS"));
		if (target < 0 || target >= d.cur || !d.log.containsKey(target)) {
			return fail("请选择要回退的办理环节!");
		} else if (users.isEmpty()) {
			return fail("请选择回退环节的办理人!");
		} else if (req.p("ROLL_BACK_MES").trim().length() == 0) {
			return fail("请填写回退意见！");
		}
		int from = d.cur;
		sign(d, (String) d.steps.get(from).get("NAME"), req.userId(), "回退意见", req.p("ROLL_BACK_MES"));
		log(d, from, req.userId(), Store.now(), "回退");
		moveTo(d, target, users);
		d.backFrom = from;
		d.backUsers = new ArrayList<String>();
		d.backUsers.add(req.userId());
		return ok("公文回退成功！");
	}

	/** The document whose current task is TASK_ID, of this workflow, handled by the user; or null. */
	private Doc task(Req req, String wf) {
		for (Doc d : mDocs.values()) {
			if (d.cur >= 0 && d.taskId.equals(req.p("TASK_ID")) && d.wf().equals(wf)
					&& d.handlers.contains(req.userId())) {
				return d;
			}
		}
		return null;
	}

	/** Starts step i for the users: a new task, their to-do items. */
	private void moveTo(Doc d, int i, List<String> users) {
		Store.removeTodo(null, d.code(), d.id);
		d.cur = i;
		d.handlers = new ArrayList<String>(users);
		d.taskId = Store.newId();
		d.backFrom = null;
		for (String u : users) {
			Map<String, String> t = Store.addTodo(u, d.code(), d.id, d.title, d.sender, d.taskId);
			t.put("DOC_KIND", d.kind);
			t.put("DOC_TYPE", "1");
		}
	}

	private Map<String, String> todo(String userId, String code, Map<String, Object> s) {
		Map<String, String> t = Store.addTodo(userId, code, (String) s.get("DOC_ID"), (String) s.get("DOC_TITLE"),
				(String) s.get("DOC_SENDER"), "");
		t.put("DOC_KIND", (String) s.get("DOC_KIND"));
		t.put("DOC_TYPE", "1");
		return t;
	}

	private void log(Doc d, int i, String userId, String time, String state) {
		if (!d.log.containsKey(i)) {
			d.log.put(i, new ArrayList<Map<String, String>>());
		}
		d.log.get(i).add(record(userId, time, state));
		d.parts.add(userId);
	}

	private List<Map<String, String>> log(Doc d, int i) {
		return d.log.containsKey(i) ? d.log.get(i) : new ArrayList<Map<String, String>>();
	}

	private Map<String, String> record(String userId, String time, String state) {
		Map<String, String> m = new LinkedHashMap<String, String>();
		m.put("USER_ID", userId);
		m.put("USER_NAME", name(userId));
		m.put("DEAL_TIME", time);
		m.put("DEAL_STATE", state);
		return m;
	}

	private void sign(Doc d, String taskName, String userId, String type, String text) {
		Map<String, String> m = new LinkedHashMap<String, String>();
		m.put("SIGN_TASK_NAME", taskName);
		m.put("SIGN_USER_NAME", name(userId));
		m.put("SIGN_TIME", Store.now());
		m.put("SIGN_TYPE", type);
		m.put("SIGN_OPIONION", text);
		d.signs.add(m);
	}

	private Map<String, Object> activity(Doc d, int i) {
		Map<String, Object> a = new LinkedHashMap<String, Object>();
		a.put("ACTIVITY_CODE", d.steps.get(i).get("CODE"));
		a.put("ACTIVITY_NAME", d.steps.get(i).get("NAME"));
		return a;
	}

	private int index(Doc d, String code) {
		for (int i = 0; i < d.steps.size(); i++) {
			if (d.steps.get(i).get("CODE").equals(code)) {
				return i;
			}
		}
		return -1;
	}

	/** The organisation tree below id: its people (USER_LIST) and departments (ORG_LIST, ORG_TYPE 0). */
	private Map<String, Object> org(String id, String name, String type) {
		Map<String, Object> org = new LinkedHashMap<String, Object>();
		org.put("ORG_ID", id);
		org.put("ORG_NAME", name);
		org.put("ORG_TYPE", type);
		List<Map<String, String>> people = new ArrayList<Map<String, String>>();
		for (Map<String, Object> p : Store.people()) {
			if (id.equals(p.get("DEPT_ID"))) {
				people.add(user((String) p.get("USER_ID")));
			}
		}
		List<Map<String, Object>> subs = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> dept : Store.depts()) {
			if (id.length() > 0 && id.equals(dept.get("PARENT_ID"))) {
				subs.add(org((String) dept.get("DEPT_ID"), (String) dept.get("DEPT_NAME"), "0"));
			}
		}
		org.put("USER_LIST", people);
		org.put("ORG_LIST", subs);
		return org;
	}

	private Map<String, String> user(String id) {
		Map<String, String> m = new LinkedHashMap<String, String>();
		m.put("USER_ID", id);
		m.put("USER_NAME", name(id));
		return m;
	}

	/** DOC_DETAIL (body), DOC_FIELD and DOC_FILE of a seeded document. */
	@SuppressWarnings("unchecked")
	private ResponseObject content(ResponseObject r, Map<String, Object> s) {
		Map<String, String> detail = new LinkedHashMap<String, String>();
		Store.StoredFile body = Store.file((String) s.get("CONTENT"));
		detail.put("IS_CONTENT", body == null ? "0" : "1");
		detail.put("CONTENT_ID", body == null ? "" : body.id);
		detail.put("CONTENT_TYPE", body == null ? "" : body.name.substring(body.name.lastIndexOf('.')));
		detail.put("CONTENT_URL", body == null ? "" : Store.fileUrl(body.id));
		List<Map<String, String>> fields = new ArrayList<Map<String, String>>();
		for (Map.Entry<String, Object> e : ((Map<String, Object>) s.get("FIELDS")).entrySet()) {
			Map<String, String> m = new LinkedHashMap<String, String>();
			m.put("DOC_FIELD_NAME", e.getKey());
			m.put("DOC_FIELD_VALUE", (String) e.getValue());
			m.put("DOC_FIELD_RIGHT", "READ");
			fields.add(m);
		}
		List<Map<String, String>> files = new ArrayList<Map<String, String>>();
		for (String id : ids(s.get("FILES"))) {
			Store.StoredFile f = Store.file(id);
			Map<String, String> m = new LinkedHashMap<String, String>();
			m.put("DOC_FILE_ID", f.id);
			m.put("DOC_FILE_NAME", f.name);
			m.put("DOC_FILE_TYPE", f.name.substring(f.name.lastIndexOf('.') + 1));
			m.put("DOC_FILE_SIZE", String.format("%.2fK", f.data.length / 1024.0));
			m.put("DOC_FILE_URL", Store.fileUrl(f.id));
			files.add(m);
		}
		r.setParameter("DOC_DETAIL", detail);
		r.setParameter("DOC_FIELD", fields);
		r.setParameter("DOC_FILE", files);
		return r;
	}

	private static Map<String, String> row(Map<String, Object> s, String... keys) {
		Map<String, String> m = new LinkedHashMap<String, String>();
		for (String k : keys) {
			m.put(k, (String) s.get(k));
		}
		return m;
	}

	private static Map<String, Object> find(List<Map<String, Object>> rows, String docId) {
		for (Map<String, Object> row : rows) {
			if (row.get("DOC_ID").equals(docId)) {
				return row;
			}
		}
		return null;
	}

	private static List<String> users(Map<String, Object> step) {
		return ids(step.get("USERS"));
	}

	private static String name(String userId) {
		Map<String, Object> p = Store.person(userId);
		return p == null ? userId : (String) p.get("USER_NAME");
	}
}
