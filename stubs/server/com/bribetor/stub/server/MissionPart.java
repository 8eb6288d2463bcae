// Replacement server (stand-in for the app's unreachable server): tasks (module 1700).
//
// A task: TASK_ID (also its MISSION_ID, the group its attachments are uploaded under), PARENT_ID ("" or the task
// it was split from), CREATE_USER_ID, TASK_TITLE, TASK_CONTENT, EXECUTE_USER_IDS/_NAMES (comma lists),
// HEAD_USER_ID/_NAME (the executor in charge when there are several), CHECK_USER_ID/_NAME, IS_SHARE ("0" none,
// "1" everyone, "2" SHARE_USER_IDS/_NAMES), START_TIME, END_TIME, PRIORITY ("0" 高, "1" 中, "2" 低), SMS_FLAG,
// STATE, PERCENTAGE, COMPLETE_TIME, CANCEL_CAUSE, FILE_IDS (its own attachments) and PERCENTS (progress reports,
// newest first: USER_ID, USER_NAME, CREATE_TIME, PERCENTAGE, LOCATION_NAME, LOCATION_COOR, DESCRIBE, FILE_IDS).
// STATE: "0" 未开始 (saved, not assigned), "1" 进行中, "2" 已完成 (100 %, awaiting the checker), "3" 已验收,
// "4" 已撤销, "5" 未通过. Lists show the label, the detail the code.
// LIST_TYPE: 00A my tasks in progress (executor; 1, 5), 00B my finished tasks (executor; 2, 3), 00C tasks I check
// (1, 2, 3, 5), 00D tasks shared with me (assigned ones), 00E my saved tasks (0), 00G tasks I assigned (not 0).
// Progress is reported by the single executor, or by the one in charge of several; 100 % completes the task and
// its open sub-tasks. The checker accepts or rejects a completed task; the creator withdraws one in progress and
// deletes saved or withdrawn ones.
// To-do items (TYPE 1700, + MISSION_TYPE, MISSION_STATE, PARENT_ID for the view screen): every executor from the
// assignment until the task is completed, withdrawn or deleted (00A, "1"); the checker from completion until he
// accepts or rejects (00C, "2").
package com.bribetor.stub.server;

import com.bribetor.ioop.bcs.agreement.pojo.ResponseObject;
import com.bribetor.util.FileHelper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;

public class MissionPart extends Part {
	static final String LIST = "/resources/task/list";
	static final String SAVE = "/resources/task/save";
	static final String DETAIL = "/resources/task/detail";
	static final String HANDLE = "/resources/task/handle";
	static final String PERCENT = "/resources/task/percent";
	static final String PERCENT_LIST = "/resources/task/percentlist";
	static final String SUB_LIST = "/resources/task/sub_list";
	static final String DELETE = "/resources/task/delete";

	private static final String[] LABELS = { "未开始", "进行中", "已完成", "已验收", "已撤销", "未通过" };
	private static final String[] PRIORITIES = { "高", "中", "低" };
	private static final String[] FIELDS = { "TASK_TITLE", "TASK_CONTENT", "EXECUTE_USER_IDS", "EXECUTE_USER_NAMES",
			"HEAD_USER_ID", "HEAD_USER_NAME", "CHECK_USER_ID", "CHECK_USER_NAME", "IS_SHARE", "SHARE_USER_IDS",
			"SHARE_USER_NAMES", "START_TIME", "END_TIME", "PRIORITY", "SMS_FLAG" };

	private static List<Map<String, Object>> sTasks = new ArrayList<Map<String, Object>>();

	@SuppressWarnings("unchecked")
	public MissionPart() throws Exception {
		sTasks.clear();
		ObjectMapper mapper = new ObjectMapper();
		// deep copies, so that changes never reach the loaded seed; seed FILES become stored files of the task
		for (Map<String, Object> seed : Store.seedList("mission")) {
			Map<String, Object> t = mapper.readValue(mapper.writeValueAsString(seed), Map.class);
			for (String key : new String[] { "PARENT_ID", "HEAD_USER_ID", "HEAD_USER_NAME", "SHARE_USER_IDS",
					"SHARE_USER_NAMES", "SMS_FLAG", "PERCENTAGE", "COMPLETE_TIME", "CANCEL_CAUSE" }) {
				if (t.get(key) == null) {
					t.put(key, key.equals("PERCENTAGE") ? "0" : key.equals("SMS_FLAG") ? "1" : "");
				}
			}
			if (t.get("PERCENTS") == null) {
				t.put("PERCENTS", new ArrayList<Map<String, Object>>());
			}
			t.put("FILE_IDS", seedFiles(t, t));
			for (Map<String, Object> p : percents(t)) {
				p.put("USER_NAME", name((String) p.get("USER_ID")));
				p.put("FILE_IDS", seedFiles(t, p));
			}
			sTasks.add(t);
			if ("1".equals(t.get("STATE"))) {
				addTodos(t, ids(t.get("EXECUTE_USER_IDS")), "00A");
			} else if ("2".equals(t.get("STATE"))) {
				addTodos(t, ids(t.get("CHECK_USER_ID")), "00C");
			}
		}
	}

	public String[] paths() {
		return new String[] { LIST, SAVE, DETAIL, HANDLE, PERCENT, PERCENT_LIST, SUB_LIST, DELETE };
	}

	public ResponseObject handle(Req req) throws Exception {
		String me = req.userId();
		if (req.path.equals(LIST)) {
			List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
			for (Map<String, Object> t : sTasks) {
				if (inList(t, req.p("LIST_TYPE"), me) && text(t.get("TASK_TITLE")).contains(req.p("MISSION_TITLE"))) {
					rows.add(row(t));
				}
			}
			ResponseObject r = ok();
			r.setParameter("MISSION_LIST", req.page(rows));
			r.setParameter("NEXT_PAGE", req.nextPage(rows.size()));
			return r;
		} else if (req.path.equals(SAVE)) {
			return save(req);
		} else if (req.path.equals(DELETE)) {
			List<String> done = new ArrayList<String>();
			List<String> asked = ids(req.p("TASK_IDS"));
			for (String id : asked) {
				Map<String, Object> t = task(id);
				if (t != null && me.equals(t.get("CREATE_USER_ID")) && ("0".equals(t.get("STATE")) || "4".equals(t.get("STATE")))) {
					sTasks.remove(t);
					Store.removeTodo(null, "1700", id);
					done.add(id);
				}
			}
			if (!done.isEmpty() && done.size() == asked.size()) {
				return ok("删除任务成功!");
			}
			// the list reads the ids actually deleted from a failure with a message
			ResponseObject r = fail(done.isEmpty() ? "只能删除暂存或已撤销的任务!" : "部分任务不能删除!");
			r.setParameter("TASK_DELETED_IDS", join(done));
			return r;
		}
		String id = req.path.equals(PERCENT) || req.path.equals(PERCENT_LIST) ? req.p("MISSION_ID") : req.p("TASK_ID");
		Map<String, Object> t = task(id);
		if (t == null || !visible(t, me)) {
			return fail("任务不存在!");
		}
		if (req.path.equals(DETAIL)) {
			return detail(t);
		} else if (req.path.equals(SUB_LIST)) {
			List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
			for (Map<String, Object> sub : sTasks) {
				if (id.equals(sub.get("PARENT_ID"))) {
					rows.add(row(sub));
				}
			}
			ResponseObject r = ok();
			r.setParameter("MISSION_LIST", rows);
			r.setParameter("NEXT_PAGE", "");
			return r;
		} else if (req.path.equals(PERCENT_LIST)) {
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> p : percents(t)) {
				Map<String, Object> row = new LinkedHashMap<String, Object>();
				for (String key : new String[] { "USER_NAME", "CREATE_TIME", "PERCENTAGE", "LOCATION_NAME", "DESCRIBE" }) {
					row.put(key, text(p.get(key)));
				}
				row.put("MISSION_FILE_LIST", files(p));
				rows.add(row);
			}
			ResponseObject r = ok();
			r.setParameter("PERCENT_LIST", req.page(rows));
			r.setParameter("NEXT_PAGE", req.nextPage(rows.size()));
			return r;
		} else if (req.path.equals(PERCENT)) {
			return percent(req, t);
		}
		String state = text(t.get("STATE"));
		if (req.p("OPERATE_STATE").equals("00F")) {
			if (!me.equals(t.get("CREATE_USER_ID"))) {
				return fail("只能撤销自己分配的任务!");
			}
			if (!state.equals("1")) {
				return fail("只有未完成的任务才可以撤销!");
			}
			if (req.p("CANCEL_CAUSE").trim().length() == 0) {
				return fail("请输入撤销理由!");
			}
			t.put("STATE", "4");
			t.put("CANCEL_CAUSE", req.p("CANCEL_CAUSE"));
			Store.removeTodo(null, "1700", id);
			return ok("任务撤销成功!");
		}
		if (!ids(t.get("CHECK_USER_ID")).contains(me)) {
			return fail("您不是该任务的验收人!");
		}
		if (!state.equals("2")) {
			return fail("任务尚未完成,不能验收!");
		}
		t.put("STATE", req.p("OPERATE_STATE").equals("00D") ? "3" : "5");
		Store.removeTodo(me, "1700", id);
		return ok("任务验收成功!");
	}

	/** All stored tasks, newest first (tests read them). */
	public static List<Map<String, Object>> tasks() {
		return sTasks;
	}

	/** The stored task, or null. */
	public static Map<String, Object> task(String id) {
		for (Map<String, Object> t : sTasks) {
			if (t.get("TASK_ID").equals(id)) {
				return t;
			}
		}
		return null;
	}

	/** The task's progress reports, newest first. */
	@SuppressWarnings("unchecked")
	public static List<Map<String, Object>> percents(Map<String, Object> t) {
		return (List<Map<String, Object>>) t.get("PERCENTS");
	}

	/** OPT_TYPE "0" assigns (a new or saved task starts; one in progress is changed), "1" saves without assigning. */
	private ResponseObject save(Req req) throws Exception {
		String me = req.userId();
		boolean assign = req.p("OPT_TYPE").equals("0");
		if (req.p("TASK_TITLE").trim().length() == 0) {
			return fail("请输入任务标题!");
		}
		if (assign && ids(req.p("EXECUTE_USER_IDS")).isEmpty()) {
			return fail("请至少选择一个执行人!");
		}
		String id = req.p("TASK_ID");
		Map<String, Object> t = task(id);
		if (t == null) {
			if (req.p("PARENT_ID").length() > 0 && task(req.p("PARENT_ID")) == null) {
				return fail("父任务不存在!");
			}
			// a new task; an id sent for it is the group its attachments were uploaded under
			t = new LinkedHashMap<String, Object>();
			t.put("TASK_ID", id.length() > 0 ? id : Store.newId());
			t.put("PARENT_ID", req.p("PARENT_ID"));
			t.put("CREATE_USER_ID", me);
			t.put("STATE", "0");
			t.put("PERCENTAGE", "0");
			t.put("COMPLETE_TIME", "");
			t.put("CANCEL_CAUSE", "");
			t.put("PERCENTS", new ArrayList<Map<String, Object>>());
			sTasks.add(0, t);
		} else if (!me.equals(t.get("CREATE_USER_ID")) || !("0".equals(t.get("STATE")) || "1".equals(t.get("STATE")))) {
			return fail("任务不能修改!");
		}
		for (String key : FIELDS) {
			// the form sends the sharers as SHARE_USERS_IDS; the detail answers SHARE_USER_IDS
			t.put(key, req.p(key.equals("SHARE_USER_IDS") ? "SHARE_USERS_IDS" : key));
		}
		List<String> files = new ArrayList<String>();
		for (Store.StoredFile f : Store.files("objectId", (String) t.get("TASK_ID"))) {
			if (!reported(t, f.id)) {
				files.add(f.id);
			}
		}
		t.put("FILE_IDS", files);
		if (assign) {
			t.put("STATE", "1");
			Store.removeTodo(null, "1700", (String) t.get("TASK_ID"));
			addTodos(t, ids(t.get("EXECUTE_USER_IDS")), "00A");
		}
		return ok(assign ? "分配任务成功!" : "保存任务成功!");
	}

	private ResponseObject detail(Map<String, Object> t) throws Exception {
		ResponseObject r = ok();
		r.setParameter("MISSION_ID", t.get("TASK_ID"));
		r.setParameter("MISSION_TITLE", text(t.get("TASK_TITLE")));
		r.setParameter("MISSION_CONTENT", text(t.get("TASK_CONTENT")));
		r.setParameter("CREATE_USER_ID", t.get("CREATE_USER_ID"));
		r.setParameter("CREATE_USER_NAME", name((String) t.get("CREATE_USER_ID")));
		for (String key : new String[] { "PRIORITY", "START_TIME", "END_TIME", "COMPLETE_TIME", "CHECK_USER_NAME",
				"EXECUTE_USER_NAMES", "HEAD_USER_NAME", "IS_SHARE", "SMS_FLAG", "CANCEL_CAUSE", "PERCENTAGE" }) {
			r.setParameter(key, text(t.get(key)));
		}
		// people as JSON array text of {id, name}
		r.setParameter("EXECUTE_USER_IDS", people(t, "EXECUTE_USER_IDS", "EXECUTE_USER_NAMES"));
		r.setParameter("HEAD_USER_ID", people(t, "HEAD_USER_ID", "HEAD_USER_NAME"));
		r.setParameter("CHECK_USER_ID", people(t, "CHECK_USER_ID", "CHECK_USER_NAME"));
		r.setParameter("SHARE_USER_IDS", people(t, "SHARE_USER_IDS", "SHARE_USER_NAMES"));
		String share = text(t.get("IS_SHARE"));
		r.setParameter("SHARE_USER_NAMES", share.equals("1") ? "所有人" : share.equals("2") ? text(t.get("SHARE_USER_NAMES")) : "");
		r.setParameter("MISSION_STATE", t.get("STATE"));
		r.setParameter("MISSION_FILE_LIST", files(t));
		return r;
	}

	/** A progress report: above the last value, at most 100, with a description. */
	private ResponseObject percent(Req req, Map<String, Object> t) {
		String me = req.userId();
		List<String> executors = ids(t.get("EXECUTE_USER_IDS"));
		if (executors.size() == 1 ? !executors.contains(me) : !me.equals(t.get("HEAD_USER_ID"))) {
			return fail("您不能提交该任务的进度!");
		}
		if (!"1".equals(t.get("STATE")) && !"5".equals(t.get("STATE"))) {
			return fail("任务不在进行中!");
		}
		int percent;
		try {
			percent = Integer.parseInt(req.p("PERCENTAGE"));
		} catch (NumberFormatException e) {
			percent = -1;
		}
		if (percent <= Integer.parseInt(text(t.get("PERCENTAGE"))) || percent > 100) {
			return fail("请更改进度后提交!");
		}
		if (req.p("DESCRIBE").trim().length() == 0) {
			return fail("请添加进度描述后提交!");
		}
		Map<String, Object> p = new LinkedHashMap<String, Object>();
		p.put("USER_ID", me);
		p.put("USER_NAME", req.userName());
		p.put("CREATE_TIME", Store.now());
		p.put("PERCENTAGE", String.valueOf(percent));
		for (String key : new String[] { "LOCATION_NAME", "LOCATION_COOR", "DESCRIBE" }) {
			p.put(key, req.p(key));
		}
		// the attachments uploaded under the task since: neither the task's own nor an earlier report's
		List<String> files = new ArrayList<String>();
		for (Store.StoredFile f : Store.files("objectId", (String) t.get("TASK_ID"))) {
			if (!reported(t, f.id) && !fileIds(t).contains(f.id)) {
				files.add(f.id);
			}
		}
		p.put("FILE_IDS", files);
		percents(t).add(0, p);
		t.put("PERCENTAGE", String.valueOf(percent));
		if (percent == 100) {
			complete(t);
		}
		return ok("进度提交成功!");
	}

	/** 100 %: the task and its open sub-tasks are done; the executors' to-do items go, the checker gets one. */
	private static void complete(Map<String, Object> t) {
		t.put("PERCENTAGE", "100");
		t.put("STATE", "2");
		t.put("COMPLETE_TIME", Store.now());
		Store.removeTodo(null, "1700", (String) t.get("TASK_ID"));
		addTodos(t, ids(t.get("CHECK_USER_ID")), "00C");
		for (Map<String, Object> sub : new ArrayList<Map<String, Object>>(sTasks)) {
			if (t.get("TASK_ID").equals(sub.get("PARENT_ID")) && ("1".equals(sub.get("STATE")) || "5".equals(sub.get("STATE")))) {
				complete(sub);
			}
		}
	}

	private static boolean inList(Map<String, Object> t, String type, String me) {
		String state = text(t.get("STATE"));
		boolean mine = me.equals(t.get("CREATE_USER_ID"));
		boolean executor = ids(t.get("EXECUTE_USER_IDS")).contains(me);
		if (type.equals("00A")) {
			return executor && (state.equals("1") || state.equals("5"));
		} else if (type.equals("00B")) {
			return executor && (state.equals("2") || state.equals("3"));
		} else if (type.equals("00C")) {
			return ids(t.get("CHECK_USER_ID")).contains(me) && !state.equals("0") && !state.equals("4");
		} else if (type.equals("00D")) {
			return !state.equals("0") && !mine && shared(t, me);
		} else if (type.equals("00E")) {
			return mine && state.equals("0");
		}
		return type.equals("00G") && mine && !state.equals("0");
	}

	private static boolean shared(Map<String, Object> t, String me) {
		String share = text(t.get("IS_SHARE"));
		return share.equals("1") || share.equals("2") && ids(t.get("SHARE_USER_IDS")).contains(me);
	}

	/** Creator, executors, checker, those it is shared with, and whoever sees the task it was split from. */
	private static boolean visible(Map<String, Object> t, String me) {
		if (me.equals(t.get("CREATE_USER_ID")) || ids(t.get("EXECUTE_USER_IDS")).contains(me)
				|| ids(t.get("CHECK_USER_ID")).contains(me) || !"0".equals(t.get("STATE")) && shared(t, me)) {
			return true;
		}
		Map<String, Object> parent = task(text(t.get("PARENT_ID")));
		return parent != null && visible(parent, me);
	}

	private static Map<String, String> row(Map<String, Object> t) {
		Map<String, String> row = new LinkedHashMap<String, String>();
		row.put("TASK_ID", (String) t.get("TASK_ID"));
		row.put("TASK_TITLE", text(t.get("TASK_TITLE")));
		row.put("PERCENTAGE", text(t.get("PERCENTAGE")));
		String priority = text(t.get("PRIORITY"));
		row.put("PRIORITY", priority.matches("[012]") ? PRIORITIES[Integer.parseInt(priority)] : "");
		row.put("MISSION_STATE", LABELS[Integer.parseInt(text(t.get("STATE")))]);
		row.put("START_TIME", text(t.get("START_TIME")));
		row.put("END_TIME", text(t.get("END_TIME")));
		return row;
	}

	private static void addTodos(Map<String, Object> t, List<String> users, String type) {
		for (String user : users) {
			if (Store.person(user) != null) {
				Map<String, String> todo = Store.addTodo(user, "1700", (String) t.get("TASK_ID"), text(t.get("TASK_TITLE")),
						name((String) t.get("CREATE_USER_ID")), "");
				todo.put("MISSION_TYPE", type);
				todo.put("MISSION_STATE", (String) t.get("STATE"));
				todo.put("PARENT_ID", text(t.get("PARENT_ID")));
			}
		}
	}

	/** JSON array text [{"id":..,"name":..}] of the comma lists under idKey/nameKey, "" when none. */
	private static String people(Map<String, Object> t, String idKey, String nameKey) throws Exception {
		List<String> ids = ids(t.get(idKey));
		String[] names = text(t.get(nameKey)).split(",");
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		for (int i = 0; i < ids.size(); i++) {
			Map<String, String> m = new LinkedHashMap<String, String>();
			m.put("id", ids.get(i));
			m.put("name", i < names.length && names[i].length() > 0 ? names[i] : name(ids.get(i)));
			list.add(m);
		}
		return list.isEmpty() ? "" : new ObjectMapper().writeValueAsString(list);
	}

	/** MISSION_FILE_* rows of the stored files among FILE_IDS of the task or report. */
	private static List<Map<String, String>> files(Map<String, Object> owner) {
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (String id : fileIds(owner)) {
			Store.StoredFile f = Store.file(id);
			if (f != null) {
				Map<String, String> row = new LinkedHashMap<String, String>();
				row.put("MISSION_FILE_ID", f.id);
				row.put("MISSION_FILE_TITLE", f.name);
				row.put("MISSION_FILE_SIZE", FileHelper.getShowFileSize(f.data.length));
				row.put("MISSION_FILE_TYPE", f.name.substring(f.name.lastIndexOf('.') + 1));
				row.put("MISSION_FILE_URL", Store.fileUrl(f.id));
				rows.add(row);
			}
		}
		return rows;
	}

	@SuppressWarnings("unchecked")
	private static List<String> fileIds(Map<String, Object> owner) {
		return (List<String>) owner.get("FILE_IDS");
	}

	private static boolean reported(Map<String, Object> t, String fileId) {
		for (Map<String, Object> p : percents(t)) {
			if (fileIds(p).contains(fileId)) {
				return true;
			}
		}
		return false;
	}

	/** Stores the seed FILES ({FILE_NAME, CONTENT}) of a task or report under the task; returns their ids. */
	@SuppressWarnings("unchecked")
	private static List<String> seedFiles(Map<String, Object> t, Map<String, Object> owner) throws Exception {
		List<String> ids = new ArrayList<String>();
		Object seed = owner.remove("FILES");
		for (Map<String, String> f : seed == null ? new ArrayList<Map<String, String>>() : (List<Map<String, String>>) seed) {
			Map<String, String> fields = new LinkedHashMap<String, String>();
			fields.put("objectId", (String) t.get("TASK_ID"));
			ids.add(Store.addFile(f.get("FILE_NAME"), f.get("CONTENT").getBytes("UTF-8"), fields).id);
		}
		return ids;
	}

}
