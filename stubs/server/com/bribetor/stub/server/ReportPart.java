// Replacement server (stand-in for the app's unreachable server): work reports (module 1900). Their comments
// (/resources/comment/*, BIZ_TYPE 1900) are kept by NoticePart with those of the other modules.
//
// A report: REPORT_ID, CREATER_ID, CREATER_NAME, REPORT_TITLE, REPORT_TYPE ("0".."5"), STATE ("0" sent,
// "1" draft), DISPLAY_TIME, START_TIME, END_TIME, PY_IDS/PY_NAMES (reviewers), COPY_IDS/COPY_NAMES, REPORT_CONTENT,
// OBJECT_ID (attachment group), SMS_FLAG, MSG_FLAG, SUB_TIME (send time, or last save of a draft), DETAILS (list of
// {REPORT_DETAIL, REPORT_TARGET}), CHECKS (user id -> "1" passed / read, "2" not passed).
// A rule (seed "report.rules"): RULE_ID, REPORT_TITLE, REPORT_TYPE, CREATER_ID, USER_IDS, DEAD_LINE; a user has
// submitted it once he sent a report of that type with the rule's creator among the reviewers.
// Sending gives each reviewer and copy recipient a to-do item (TYPE 1900, + REPORT_SUB_TYPE 00C, REPORT_TYPE);
// report_check / report_not_pass remove it.
package com.bribetor.stub.server;

import com.bribetor.ioop.bcs.agreement.pojo.ResponseObject;
import com.bribetor.util.FileHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;

public class ReportPart extends Part {
	static final String LIST = "/resources/report/report_list";
	static final String VIEW = "/resources/report/report_view";
	static final String ADD = "/resources/report/add";
	static final String DEL = "/resources/report/report_del";
	static final String CHECK = "/resources/report/report_check";
	static final String NOT_PASS = "/resources/report/report_not_pass";

	private static List<Map<String, Object>> sReports = new ArrayList<Map<String, Object>>();
	private static List<Map<String, Object>> sRules = new ArrayList<Map<String, Object>>();

	@SuppressWarnings("unchecked")
	public ReportPart() throws Exception {
		sReports.clear();
		sRules.clear();
		Map<String, Object> seed = Store.seed("report");
		ObjectMapper mapper = new ObjectMapper();
		// deep copies, so that changes never reach the loaded seed
		for (Map<String, Object> r : (List<Map<String, Object>>) seed.get("reports")) {
			Map<String, Object> report = mapper.readValue(mapper.writeValueAsString(r), Map.class);
			report.put("CREATER_NAME", name((String) report.get("CREATER_ID")));
			sReports.add(report);
			if ("0".equals(report.get("STATE"))) {
				addTodos(report);
			}
		}
		sRules.addAll((List<Map<String, Object>>) mapper.readValue(mapper.writeValueAsString(seed.get("rules")), List.class));
	}

	public String[] paths() {
		return new String[] { LIST, VIEW, ADD, DEL, CHECK, NOT_PASS };
	}

	public ResponseObject handle(Req req) throws Exception {
		if (req.path.equals(LIST)) {
			return list(req);
		} else if (req.path.equals(VIEW)) {
			return view(req);
		} else if (req.path.equals(ADD)) {
			Map<String, Object> report = save(req.userId(), req.params);
			return report == null ? fail("汇报不存在或已发送!") : ok("0".equals(report.get("STATE")) ? "发送汇报成功!" : "暂存汇报成功!");
		} else if (req.path.equals(DEL)) {
			int count = 0;
			for (String id : req.p("REPORT_IDS").split(",")) {
				Map<String, Object> report = report(id);
				if (report != null && report.get("CREATER_ID").equals(req.userId())) {
					sReports.remove(report);
					Store.removeTodo(null, "1900", id);
					count++;
				}
			}
			return count == 0 ? fail("汇报不存在!") : ok("汇报删除成功!");
		} else {
			return check(req, req.path.equals(CHECK) ? "1" : "2");
		}
	}

	/**
	 * Stores a report of the user (for other parts, e.g. a report made from a work plan): fields as the app
	 * posts them to /resources/report/add (REPORT_TITLE, REPORT_TYPE, STATE "0" send / "1" draft (default),
	 * DISPLAY_TIME, START_TIME, END_TIME, PY_IDS, PY_NAMES, COPY_IDS, COPY_NAMES, REPORT_CONTENT,
	 * REPORT_DETAIL_LIST (JSON list of {REPORT_DETAIL, REPORT_TARGET}), OBJECT_ID, SMS_FLAG, MSG_FLAG); no
	 * REPORT_ID makes a new one. Returns the stored record (REPORT_ID ...), or null when REPORT_ID names no
	 * draft of the user.
	 */
	public static Map<String, Object> addReport(String userId, Map<String, String> fields) {
		return save(userId, fields);
	}

	/** All stored reports, newest first (tests read them). */
	public static List<Map<String, Object>> reports() {
		return sReports;
	}

	/** The stored report, or null. */
	public static Map<String, Object> report(String id) {
		for (Map<String, Object> r : sReports) {
			if (r.get("REPORT_ID").equals(id)) {
				return r;
			}
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> save(String userId, Map<String, String> fields) {
		String id = text(fields.get("REPORT_ID"));
		Map<String, Object> report;
		if (id.length() == 0) {
			report = new LinkedHashMap<String, Object>();
			report.put("REPORT_ID", Store.newId());
			report.put("CREATER_ID", userId);
			report.put("CREATER_NAME", name(userId));
			report.put("DETAILS", new ArrayList<Map<String, String>>());
			report.put("CHECKS", new LinkedHashMap<String, String>());
			sReports.add(0, report);
		} else {
			report = report(id);
			if (report == null || !report.get("CREATER_ID").equals(userId) || !"1".equals(report.get("STATE"))) {
				return null;
			}
		}
		for (String key : new String[] { "REPORT_TITLE", "REPORT_TYPE", "DISPLAY_TIME", "START_TIME", "END_TIME",
				"PY_IDS", "PY_NAMES", "COPY_IDS", "COPY_NAMES", "REPORT_CONTENT", "OBJECT_ID", "SMS_FLAG", "MSG_FLAG" }) {
			report.put(key, text(fields.get(key)));
		}
		report.put("STATE", "0".equals(fields.get("STATE")) ? "0" : "1");
		// no detail rows sent (the edit screen never loads them): keep those stored
		String details = text(fields.get("REPORT_DETAIL_LIST"));
		if (details.length() > 0) {
			try {
				report.put("DETAILS", new ObjectMapper().readValue(details, new TypeReference<List<Map<String, String>>>() {
				}));
			} catch (IOException e) {
				throw new IllegalArgumentException("REPORT_DETAIL_LIST: " + details, e);
			}
		}
		report.put("SUB_TIME", Store.now());
		if ("0".equals(report.get("STATE"))) {
			addTodos(report);
		}
		return report;
	}

	@SuppressWarnings("unchecked")
	private ResponseObject list(Req req) {
		String me = req.userId();
		String sub = req.p("SUB_TYPE");
		String type = req.p("REPORT_TYPE");
		String word = req.p("SEARCH_WORD");
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		if (sub.equals("00E")) {
			for (Map<String, Object> rule : sRules) {
				if (rule.get("CREATER_ID").equals(me) && matches(rule, type, word)) {
					List<String> done = submitted(rule);
					Map<String, String> row = row(rule, (String) rule.get("RULE_ID"));
					row.put("DEAD_LINE", (String) rule.get("DEAD_LINE"));
					row.put("SUB_COUNT", String.valueOf(ids(rule.get("USER_IDS")).size()));
					row.put("NOT_SUB_COUNT", String.valueOf(ids(rule.get("USER_IDS")).size() - done.size()));
					rows.add(row);
				}
			}
		} else {
			for (Map<String, Object> r : sReports) {
				boolean sent = "0".equals(r.get("STATE"));
				boolean mine = r.get("CREATER_ID").equals(me);
				boolean toMe = sent && (ids(r.get("PY_IDS")).contains(me) || ids(r.get("COPY_IDS")).contains(me));
				boolean checked = ((Map<String, String>) r.get("CHECKS")).containsKey(me);
				boolean take = sub.equals("00A") ? mine && sent : sub.equals("00B") ? mine && !sent
						: sub.equals("00C") ? toMe && !checked : sub.equals("00D") && toMe && checked;
				if (take && matches(r, type, word)) {
					Map<String, String> row = row(r, (String) r.get("REPORT_ID"));
					row.put("CREATER_NAME", (String) r.get("CREATER_NAME"));
					row.put("SUB_TIME", (String) r.get("SUB_TIME"));
					row.put("PY_COUNT", String.valueOf(ids(r.get("PY_IDS")).size()));
					row.put("PY_READ_COUNT", String.valueOf(audited(r).size()));
					rows.add(row);
				}
			}
		}
		// newest first (rows of rules have no SUB_TIME)
		Collections.sort(rows, new Comparator<Map<String, String>>() {
			public int compare(Map<String, String> a, Map<String, String> b) {
				return b.get("SUB_TIME").compareTo(a.get("SUB_TIME"));
			}
		});
		ResponseObject r = ok();
		r.setParameter("REPORT_LIST", req.page(rows));
		r.setParameter("NEXT_PAGE", req.nextPage(rows.size()));
		return r;
	}

	@SuppressWarnings("unchecked")
	private ResponseObject view(Req req) {
		String me = req.userId();
		Map<String, Object> r = report(req.p("REPORT_ID"));
		if (r == null) {
			for (Map<String, Object> rule : sRules) {
				if (rule.get("RULE_ID").equals(req.p("REPORT_ID")) && rule.get("CREATER_ID").equals(me)) {
					List<String> done = submitted(rule);
					List<String> notDone = new ArrayList<String>();
					for (String id : ids(rule.get("USER_IDS"))) {
						if (!done.contains(id)) {
							notDone.add(id);
						}
					}
					ResponseObject reply = ok();
					reply.setParameter("SUB_TIME", rule.get("DEAD_LINE"));
					reply.setParameter("FINISH", names(done));
					reply.setParameter("NOT_FINISH", names(notDone));
					return reply;
				}
			}
			return fail("汇报不存在!");
		}
		boolean toMe = "0".equals(r.get("STATE"))
				&& (ids(r.get("PY_IDS")).contains(me) || ids(r.get("COPY_IDS")).contains(me));
		if (!r.get("CREATER_ID").equals(me) && !toMe) {
			return fail("您无权查看该汇报!");
		}
		ResponseObject reply = ok();
		for (String key : new String[] { "REPORT_TITLE", "REPORT_TYPE", "CREATER_NAME", "SUB_TIME", "DISPLAY_TIME",
				"START_TIME", "END_TIME", "REPORT_CONTENT", "OBJECT_ID", "SMS_FLAG", "MSG_FLAG" }) {
			reply.setParameter(key, text(r.get(key)));
		}
		reply.setParameter("PY_USER_ID", r.get("PY_IDS"));
		reply.setParameter("PY_USER", r.get("PY_NAMES"));
		reply.setParameter("COPY_USER_ID", r.get("COPY_IDS"));
		reply.setParameter("COPY_USER", r.get("COPY_NAMES"));
		List<String> audited = audited(r);
		List<String> unaudited = new ArrayList<String>(ids(r.get("PY_IDS")));
		unaudited.removeAll(audited);
		StringBuilder auditedText = new StringBuilder();
		for (String id : audited) {
			auditedText.append(auditedText.length() > 0 ? "," : "").append(name(id))
					.append("2".equals(((Map<String, String>) r.get("CHECKS")).get(id)) ? "(未通过)" : "");
		}
		reply.setParameter("AUDITED_USER", auditedText.toString());
		reply.setParameter("UNAUDITED_USER", names(unaudited));
		reply.setParameter("REPORT_DETAIL_LIST", r.get("DETAILS"));
		List<Map<String, String>> files = new ArrayList<Map<String, String>>();
		String objectId = text(r.get("OBJECT_ID"));
		for (Store.StoredFile f : objectId.length() == 0 ? new ArrayList<Store.StoredFile>() : Store.files("objectId", objectId)) {
			Map<String, String> file = new LinkedHashMap<String, String>();
			file.put("REPORT_FILE_ID", f.id);
			file.put("REPORT_FILE_TITLE", f.name);
			file.put("REPORT_FILE_TYPE", f.name.substring(f.name.lastIndexOf('.') + 1));
			file.put("REPORT_FILE_SIZE", FileHelper.getShowFileSize(f.data.length));
			file.put("REPORT_FILE_URL", Store.fileUrl(f.id));
			files.add(file);
		}
		reply.setParameter("REPORT_FILE_LIST", files);
		return reply;
	}

	/** Pass / mark read ("1": reviewers and copy recipients) or not pass ("2": reviewers only). */
	@SuppressWarnings("unchecked")
	private ResponseObject check(Req req, String verdict) {
		String me = req.userId();
		Map<String, Object> r = report(req.p("REPORT_ID"));
		if (r == null || !"0".equals(r.get("STATE"))) {
			return fail("汇报不存在!");
		}
		boolean reviewer = ids(r.get("PY_IDS")).contains(me);
		if (!reviewer && !(verdict.equals("1") && ids(r.get("COPY_IDS")).contains(me))) {
			return fail("您不是该汇报的审阅人!");
		}
		Map<String, String> checks = (Map<String, String>) r.get("CHECKS");
		if (checks.containsKey(me)) {
			return fail("该汇报已审阅!");
		}
		checks.put(me, verdict);
		Store.removeTodo(me, "1900", (String) r.get("REPORT_ID"));
		return ok("汇报审阅成功!");
	}

	private static void addTodos(Map<String, Object> report) {
		List<String> users = new ArrayList<String>(ids(report.get("PY_IDS")));
		users.addAll(ids(report.get("COPY_IDS")));
		for (String id : users) {
			if (Store.person(id) != null && !((Map<?, ?>) report.get("CHECKS")).containsKey(id)) {
				Map<String, String> todo = Store.addTodo(id, "1900", (String) report.get("REPORT_ID"),
						(String) report.get("REPORT_TITLE"), (String) report.get("CREATER_NAME"), "");
				todo.put("REPORT_SUB_TYPE", "00C");
				todo.put("REPORT_TYPE", (String) report.get("REPORT_TYPE"));
			}
		}
	}

	/** Reviewers (PY_IDS) who checked the report. */
	private static List<String> audited(Map<String, Object> r) {
		List<String> list = new ArrayList<String>();
		for (String id : ((Map<?, ?>) r.get("CHECKS")).keySet().toArray(new String[0])) {
			if (ids(r.get("PY_IDS")).contains(id)) {
				list.add(id);
			}
		}
		return list;
	}

	/** Users of the rule who sent a report of its type to its creator. */
	private static List<String> submitted(Map<String, Object> rule) {
		List<String> done = new ArrayList<String>();
		for (String id : ids(rule.get("USER_IDS"))) {
			for (Map<String, Object> r : sReports) {
				if (r.get("CREATER_ID").equals(id) && "0".equals(r.get("STATE"))
						&& r.get("REPORT_TYPE").equals(rule.get("REPORT_TYPE"))
						&& ids(r.get("PY_IDS")).contains(rule.get("CREATER_ID"))) {
					done.add(id);
					break;
				}
			}
		}
		return done;
	}

	private static boolean matches(Map<String, Object> r, String type, String word) {
		return (type.length() == 0 || type.equals("6") || type.equals(r.get("REPORT_TYPE")))
				&& ((String) r.get("REPORT_TITLE")).contains(word);
	}

	private static Map<String, String> row(Map<String, Object> r, String id) {
		Map<String, String> row = new LinkedHashMap<String, String>();
		row.put("REPORT_ID", id);
		row.put("REPORT_TITLE", (String) r.get("REPORT_TITLE"));
		row.put("REPORT_TYPE", (String) r.get("REPORT_TYPE"));
		row.put("CREATER_NAME", name((String) r.get("CREATER_ID")));
		row.put("DEAD_LINE", "");
		row.put("NOT_SUB_COUNT", "");
		row.put("SUB_COUNT", "");
		row.put("PY_COUNT", "");
		row.put("PY_READ_COUNT", "");
		row.put("SUB_TIME", "");
		return row;
	}

}
