// Replacement server (stand-in for the app's unreachable server): work plans (module 1800) and their comments.
//
// A plan: PLAN_ID, CREATER_ID, CREATER_NAME, PLAN_TITLE, PLAN_TYPE ("0".."5"), STATE ("00A" sent, "00B" draft),
// DISPLAY_TIME, START_TIME, END_TIME, PY_IDS/PY_NAMES (reviewers), COPY_IDS/COPY_NAMES, PLAN_CONTENT, OBJECT_ID
// (attachment group), SMS_FLAG, MSG_FLAG, SUB_TIME (send time, or last save of a draft), DETAILS (list of
// {PLAN_DETAIL, PLAN_TARGET}), AUDITS (user id -> time: reviewers and copy recipients who audited it).
// A rule (seed "plan.rules"): RULE_ID, PLAN_TITLE, PLAN_TYPE, CREATER_ID, USER_IDS, DEAD_LINE; a user has submitted
// it once he sent a plan of that type with the rule's creator among the reviewers.
// Sending gives each reviewer and copy recipient a to-do item (TYPE 1800, + PLAN_SUB_TYPE 00C, PLAN_TYPE); audit
// removes his, withdraw (back to drafts) and delete remove all. The creator may withdraw while no one audited.
// create_report makes a draft report of the plan for its creator (ReportPart.addReport; also kept in reportsMade()).
package com.bribetor.stub.server;

import com.bribetor.ioop.bcs.agreement.pojo.ResponseObject;
import com.bribetor.util.FileHelper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;

public class PlanPart extends Part {
	static final String LIST = "/resources/plan/list";
	static final String VIEW = "/resources/plan/view";
	static final String ADD = "/resources/plan/add";
	static final String DELETE = "/resources/plan/delete";
	static final String AUDIT = "/resources/plan/audit";
	static final String CANCEL = "/resources/plan/cancle";
	static final String CREATE_REPORT = "/resources/plan/create_report";
	static final String NOT_SUB_VIEW = "/nma/mbe/plan_not_sub_view";
	static final String COMMENTS = "/nma/mbe/plan_comment";
	static final String COMMENT_ADD = "/nma/mbe/plan_comment_add";

	private static List<Map<String, Object>> sPlans = new ArrayList<Map<String, Object>>();
	private static List<Map<String, Object>> sRules = new ArrayList<Map<String, Object>>();
	private static List<Map<String, String>> sComments = new ArrayList<Map<String, String>>();
	private static List<Map<String, String>> sReportsMade = new ArrayList<Map<String, String>>();

	@SuppressWarnings("unchecked")
	public PlanPart() throws Exception {
		sPlans.clear();
		sRules.clear();
		sComments.clear();
		sReportsMade.clear();
		Map<String, Object> seed = Store.seed("plan");
		ObjectMapper mapper = new ObjectMapper();
		// deep copies, so that changes never reach the loaded seed
		for (Map<String, Object> p : (List<Map<String, Object>>) seed.get("plans")) {
			Map<String, Object> plan = mapper.readValue(mapper.writeValueAsString(p), Map.class);
			plan.put("CREATER_NAME", name((String) plan.get("CREATER_ID")));
			sPlans.add(plan);
			if ("00A".equals(plan.get("STATE"))) {
				addTodos(plan);
			}
		}
		sRules.addAll((List<Map<String, Object>>) mapper.readValue(mapper.writeValueAsString(seed.get("rules")), List.class));
	}

	public String[] paths() {
		return new String[] { LIST, VIEW, ADD, DELETE, AUDIT, CANCEL, CREATE_REPORT, NOT_SUB_VIEW, COMMENTS, COMMENT_ADD };
	}

	public ResponseObject handle(Req req) throws Exception {
		String me = req.userId();
		if (req.path.equals(LIST)) {
			return list(req);
		} else if (req.path.equals(VIEW)) {
			return view(req);
		} else if (req.path.equals(ADD)) {
			return save(req);
		} else if (req.path.equals(NOT_SUB_VIEW)) {
			return notSubView(req);
		} else if (req.path.equals(DELETE)) {
			int count = 0;
			for (String id : req.p("PLAN_IDS").split(",")) {
				Map<String, Object> plan = plan(id);
				if (plan != null && plan.get("CREATER_ID").equals(me)) {
					sPlans.remove(plan);
					Store.removeTodo(null, "1800", id);
					count++;
				}
			}
			return count == 0 ? fail("计划不存在!") : ok("计划删除成功!");
		}
		Map<String, Object> plan = plan(req.p("PLAN_ID"));
		if (plan == null || (!plan.get("CREATER_ID").equals(me) && !toMe(plan, me))) {
			return fail("计划不存在!");
		}
		if (req.path.equals(COMMENTS)) {
			List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
			for (Map<String, String> c : sComments) {
				if (c.get("PLAN_ID").equals(plan.get("PLAN_ID"))) {
					rows.add(c);
				}
			}
			ResponseObject r = ok();
			r.setParameter("COMMENT_LIST", req.page(rows));
			r.setParameter("NEXT_PAGE", req.nextPage(rows.size()));
			return r;
		} else if (req.path.equals(COMMENT_ADD)) {
			if (req.p("PLAN_COMMENT_CONTENT").trim().length() == 0) {
				return fail("请输入评论内容!");
			}
			Map<String, String> c = new LinkedHashMap<String, String>();
			c.put("PLAN_ID", (String) plan.get("PLAN_ID"));
			c.put("USER_ID", me);
			c.put("COM_NAME", req.userName());
			c.put("COM_TIME", Store.now());
			c.put("COM_CONTENT", req.p("PLAN_COMMENT_CONTENT"));
			sComments.add(0, c);
			return ok("评论成功!");
		} else if (req.path.equals(AUDIT)) {
			if (!toMe(plan, me)) {
				return fail("您不是该计划的审阅人!");
			}
			if (audits(plan).containsKey(me)) {
				return fail("该计划已审核!");
			}
			audits(plan).put(me, Store.now());
			Store.removeTodo(me, "1800", (String) plan.get("PLAN_ID"));
			return ok("计划审核成功!");
		}
		// withdraw and report: the creator's sent plan
		if (!plan.get("CREATER_ID").equals(me) || !"00A".equals(plan.get("STATE"))) {
			return fail("只能操作自己已发送的计划!");
		}
		if (req.path.equals(CANCEL)) {
			if (!cancelRight(plan, me)) {
				return fail("计划已被审阅，不能撤销!");
			}
			plan.put("STATE", "00B");
			Store.removeTodo(null, "1800", (String) plan.get("PLAN_ID"));
			return ok("计划撤销成功!");
		}
		return createReport(me, plan);
	}

	/** Reports made from plans: the report fields (as ReportPart.addReport takes them) + USER_ID and PLAN_ID. */
	public static List<Map<String, String>> reportsMade() {
		return sReportsMade;
	}

	/** All stored plans, newest first (tests read them). */
	public static List<Map<String, Object>> plans() {
		return sPlans;
	}

	/** The stored plan, or null. */
	public static Map<String, Object> plan(String id) {
		for (Map<String, Object> p : sPlans) {
			if (p.get("PLAN_ID").equals(id)) {
				return p;
			}
		}
		return null;
	}

	/** The stored comments of a plan (newest first). */
	public static List<Map<String, String>> comments(String planId) {
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (Map<String, String> c : sComments) {
			if (c.get("PLAN_ID").equals(planId)) {
				rows.add(c);
			}
		}
		return rows;
	}

	private ResponseObject save(Req req) throws Exception {
		String me = req.userId();
		boolean send = req.p("STATE").equals("00A");
		if (req.p("PLAN_TITLE").trim().length() == 0) {
			return fail("请输入计划标题!");
		}
		if (send && ids(req.p("PY_IDS")).isEmpty()) {
			return fail("计划批阅人不能为空！");
		}
		Map<String, Object> plan;
		if (req.p("PLAN_ID").length() == 0) {
			plan = new LinkedHashMap<String, Object>();
			plan.put("PLAN_ID", Store.newId());
			plan.put("CREATER_ID", me);
			plan.put("CREATER_NAME", req.userName());
			plan.put("AUDITS", new LinkedHashMap<String, String>());
			sPlans.add(0, plan);
		} else {
			plan = plan(req.p("PLAN_ID"));
			if (plan == null || !plan.get("CREATER_ID").equals(me) || !"00B".equals(plan.get("STATE"))) {
				return fail("计划不存在或已发送!");
			}
		}
		for (String key : new String[] { "PLAN_TITLE", "PLAN_TYPE", "DISPLAY_TIME", "START_TIME", "END_TIME", "PY_IDS",
				"PY_NAMES", "COPY_IDS", "COPY_NAMES", "PLAN_CONTENT", "OBJECT_ID", "SMS_FLAG", "MSG_FLAG" }) {
			plan.put(key, req.p(key));
		}
		plan.put("STATE", send ? "00A" : "00B");
		// PLAN_DETAIL and PLAN_TARGET: parallel JSON string arrays (none sent: no detail rows)
		List<Map<String, String>> details = new ArrayList<Map<String, String>>();
		if (req.p("PLAN_DETAIL").length() > 0) {
			TypeReference<List<String>> strings = new TypeReference<List<String>>() {
			};
			List<String> d = new ObjectMapper().readValue(req.p("PLAN_DETAIL"), strings);
			List<String> t = new ObjectMapper().readValue(req.p("PLAN_TARGET"), strings);
			for (int i = 0; i < d.size(); i++) {
				Map<String, String> row = new LinkedHashMap<String, String>();
				row.put("PLAN_DETAIL", text(d.get(i)));
				row.put("PLAN_TARGET", i < t.size() ? text(t.get(i)) : "");
				details.add(row);
			}
		}
		plan.put("DETAILS", details);
		plan.put("SUB_TIME", Store.now());
		if (send) {
			addTodos(plan);
		}
		return ok(send ? "发送计划成功!" : "暂存计划成功!");
	}

	private ResponseObject list(Req req) {
		String me = req.userId();
		String sub = req.p("SUB_TYPE");
		String type = req.p("PLAN_TYPE");
		String word = req.p("SEARCH_WORD");
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		if (sub.equals("00E")) {
			for (Map<String, Object> rule : sRules) {
				if (rule.get("CREATER_ID").equals(me) && matches(rule, type, word)) {
					int all = ids(rule.get("USER_IDS")).size();
					Map<String, String> row = row(rule, (String) rule.get("RULE_ID"));
					row.put("DEAD_LINE", (String) rule.get("DEAD_LINE"));
					row.put("SUB_COUNT", String.valueOf(all));
					row.put("NOT_SUB_COUNT", String.valueOf(all - submitted(rule).size()));
					rows.add(row);
				}
			}
		} else {
			for (Map<String, Object> p : sPlans) {
				boolean sent = "00A".equals(p.get("STATE"));
				boolean mine = p.get("CREATER_ID").equals(me);
				boolean audited = audits(p).containsKey(me);
				boolean take = sub.equals("00A") ? mine && sent : sub.equals("00B") ? mine && !sent
						: sub.equals("00C") ? toMe(p, me) && !audited : sub.equals("00D") && toMe(p, me) && audited;
				if (take && matches(p, type, word)) {
					Map<String, String> row = row(p, (String) p.get("PLAN_ID"));
					row.put("SUB_TIME", (String) p.get("SUB_TIME"));
					row.put("PY_COUNT", String.valueOf(ids(p.get("PY_IDS")).size()));
					row.put("PY_READ_COUNT", String.valueOf(audited(p).size()));
					rows.add(row);
				}
			}
		}
		ResponseObject r = ok();
		r.setParameter("PLAN_LIST", req.page(rows));
		r.setParameter("NEXT_PAGE", req.nextPage(rows.size()));
		return r;
	}

	private ResponseObject view(Req req) {
		String me = req.userId();
		Map<String, Object> p = plan(req.p("PLAN_ID"));
		if (p == null || (!p.get("CREATER_ID").equals(me) && !toMe(p, me))) {
			return fail("计划不存在!");
		}
		ResponseObject reply = ok();
		for (String key : new String[] { "PLAN_TITLE", "PLAN_TYPE", "CREATER_NAME", "SUB_TIME", "DISPLAY_TIME",
				"START_TIME", "END_TIME", "PLAN_CONTENT", "OBJECT_ID", "SMS_FLAG", "MSG_FLAG" }) {
			reply.setParameter(key, text(p.get(key)));
		}
		reply.setParameter("PY_USER_ID", text(p.get("PY_IDS")));
		reply.setParameter("PY_USER", text(p.get("PY_NAMES")));
		reply.setParameter("COPY_USER_ID", text(p.get("COPY_IDS")));
		reply.setParameter("COPY_USER", text(p.get("COPY_NAMES")));
		List<String> unaudited = new ArrayList<String>(ids(p.get("PY_IDS")));
		unaudited.removeAll(audited(p));
		reply.setParameter("AUDITED_USER", names(audited(p)));
		reply.setParameter("UNAUDITED_USER", names(unaudited));
		reply.setParameter("CANCLE_RIGHT", String.valueOf(cancelRight(p, me)));
		reply.setParameter("PLAN_DETAIL_LIST", p.get("DETAILS"));
		List<Map<String, String>> files = new ArrayList<Map<String, String>>();
		String objectId = text(p.get("OBJECT_ID"));
		for (Store.StoredFile f : objectId.length() == 0 ? new ArrayList<Store.StoredFile>() : Store.files("objectId", objectId)) {
			Map<String, String> file = new LinkedHashMap<String, String>();
			file.put("PLAN_FILE_ID", f.id);
			file.put("PLAN_FILE_TITLE", f.name);
			file.put("PLAN_FILE_TYPE", f.name.substring(f.name.lastIndexOf('.') + 1));
			file.put("PLAN_FILE_SIZE", FileHelper.getShowFileSize(f.data.length));
			file.put("PLAN_FILE_URL", Store.fileUrl(f.id));
			files.add(file);
		}
		reply.setParameter("PLAN_FILE_LIST", files);
		return reply;
	}

	/** Who of a required plan's users submitted it (00E view). */
	private ResponseObject notSubView(Req req) {
		for (Map<String, Object> rule : sRules) {
			if (rule.get("RULE_ID").equals(req.p("RULEINFOM_ID")) && rule.get("CREATER_ID").equals(req.userId())) {
				List<String> done = submitted(rule);
				List<String> notDone = new ArrayList<String>(ids(rule.get("USER_IDS")));
				notDone.removeAll(done);
				ResponseObject reply = ok();
				reply.setParameter("SUB_TIME", rule.get("DEAD_LINE"));
				reply.setParameter("FINISH", names(done));
				reply.setParameter("NOT_FINISH", names(notDone));
				return reply;
			}
		}
		return fail("计划不存在!");
	}

	/** A draft report of the plan for its creator, with the plan's period, reviewers, content and details. */
	private ResponseObject createReport(String me, Map<String, Object> plan) throws Exception {
		Map<String, String> fields = new LinkedHashMap<String, String>();
		fields.put("REPORT_TITLE", text(plan.get("PLAN_TITLE")));
		fields.put("REPORT_TYPE", text(plan.get("PLAN_TYPE")));
		fields.put("STATE", "1");
		for (String key : new String[] { "DISPLAY_TIME", "START_TIME", "END_TIME", "PY_IDS", "PY_NAMES", "COPY_IDS",
				"COPY_NAMES", "SMS_FLAG", "MSG_FLAG" }) {
			fields.put(key, text(plan.get(key)));
		}
		fields.put("REPORT_CONTENT", text(plan.get("PLAN_CONTENT")));
		List<Map<String, String>> details = new ArrayList<Map<String, String>>();
		for (Map<String, String> d : details(plan)) {
			Map<String, String> row = new LinkedHashMap<String, String>();
			row.put("REPORT_DETAIL", d.get("PLAN_DETAIL"));
			row.put("REPORT_TARGET", d.get("PLAN_TARGET"));
			details.add(row);
		}
		fields.put("REPORT_DETAIL_LIST", new ObjectMapper().writeValueAsString(details));
		fields.put("OBJECT_ID", "");
		Map<String, String> made = new LinkedHashMap<String, String>(fields);
		made.put("USER_ID", me);
		made.put("PLAN_ID", (String) plan.get("PLAN_ID"));
		sReportsMade.add(made);
		ReportPart.addReport(me, fields);
		return ok("汇报创建成功!");
	}

	private static void addTodos(Map<String, Object> plan) {
		List<String> users = new ArrayList<String>(ids(plan.get("PY_IDS")));
		users.addAll(ids(plan.get("COPY_IDS")));
		for (String id : users) {
			if (Store.person(id) != null && !audits(plan).containsKey(id)) {
				Map<String, String> todo = Store.addTodo(id, "1800", (String) plan.get("PLAN_ID"),
						(String) plan.get("PLAN_TITLE"), (String) plan.get("CREATER_NAME"), "");
				todo.put("PLAN_SUB_TYPE", "00C");
				todo.put("PLAN_TYPE", (String) plan.get("PLAN_TYPE"));
			}
		}
	}

	/** The creator may withdraw his sent plan while no one audited it. */
	private static boolean cancelRight(Map<String, Object> p, String me) {
		return p.get("CREATER_ID").equals(me) && "00A".equals(p.get("STATE")) && audits(p).isEmpty();
	}

	private static boolean toMe(Map<String, Object> p, String me) {
		return "00A".equals(p.get("STATE")) && (ids(p.get("PY_IDS")).contains(me) || ids(p.get("COPY_IDS")).contains(me));
	}

	@SuppressWarnings("unchecked")
	private static Map<String, String> audits(Map<String, Object> p) {
		return (Map<String, String>) p.get("AUDITS");
	}

	@SuppressWarnings("unchecked")
	private static List<Map<String, String>> details(Map<String, Object> p) {
		return (List<Map<String, String>>) p.get("DETAILS");
	}

	/** Reviewers (PY_IDS) who audited the plan. */
	private static List<String> audited(Map<String, Object> p) {
		List<String> list = new ArrayList<String>();
		for (String id : audits(p).keySet()) {
			if (ids(p.get("PY_IDS")).contains(id)) {
				list.add(id);
			}
		}
		return list;
	}

	/** Users of the rule who sent a plan of its type to its creator. */
	private static List<String> submitted(Map<String, Object> rule) {
		List<String> done = new ArrayList<String>();
		for (String id : ids(rule.get("USER_IDS"))) {
			for (Map<String, Object> p : sPlans) {
				if (p.get("CREATER_ID").equals(id) && "00A".equals(p.get("STATE"))
						&& text(p.get("PLAN_TYPE")).equals(rule.get("PLAN_TYPE"))
						&& ids(p.get("PY_IDS")).contains(rule.get("CREATER_ID"))) {
					done.add(id);
					break;
				}
			}
		}
		return done;
	}

	private static boolean matches(Map<String, Object> p, String type, String word) {
		return (type.length() == 0 || type.equals(p.get("PLAN_TYPE"))) && text(p.get("PLAN_TITLE")).contains(word);
	}

	private static Map<String, String> row(Map<String, Object> p, String id) {
		Map<String, String> row = new LinkedHashMap<String, String>();
		row.put("PLAN_ID", id);
		row.put("PLAN_TITLE", text(p.get("PLAN_TITLE")));
		row.put("PLAN_TYPE", text(p.get("PLAN_TYPE")));
		row.put("CREATER_NAME", name((String) p.get("CREATER_ID")));
		row.put("DEAD_LINE", "");
		row.put("NOT_SUB_COUNT", "");
		row.put("SUB_COUNT", "");
		row.put("PY_COUNT", "");
		row.put("PY_READ_COUNT", "");
		row.put("SUB_TIME", "");
		return row;
	}

}
