// Replacement server (stand-in for the app's unreachable server): schedules (calendar, module 2700).
// A schedule belongs to USER_ID and was entered by CREATOR; a user who delegated to an agent (seed AGENTS)
// gets the agent's entries for him as to-do items (TYPE 2700, ID = CALENDAR_ID), done when he opens them.
package com.bribetor.stub.server;

import com.bribetor.ioop.bcs.agreement.pojo.ResponseObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CalendarPart extends Part {
	static final String LIST = "/resources/calendar/list";
	static final String DETAIL = "/resources/calendar/detail";
	static final String SAVE = "/resources/calendar/save";
	static final String DELETE = "/resources/calendar/delete";
	static final String AGENT_LIST = "/resources/calendar/agent_list";
	static final String TYPE = "2700";
	static final String[] KEYS = { "CALENDAR_ID", "CONTENT", "STARTTIME", "ENDTIME", "IMPORT", "REMIND_STATUS",
			"REMIND_TIME" };

	private static List<Map<String, String>> sSchedules;
	private static List<Map<String, Object>> sAgents;

	@SuppressWarnings("unchecked")
	public CalendarPart() {
		sSchedules = new ArrayList<Map<String, String>>();
		for (Object row : (List<Object>) Store.seed("calendar").get("SCHEDULES")) {
			sSchedules.add(new LinkedHashMap<String, String>((Map<String, String>) row));
		}
		sAgents = (List<Map<String, Object>>) Store.seed("calendar").get("AGENTS");
	}

	/** All stored schedules (keys of KEYS + USER_ID, CREATOR). */
	public static List<Map<String, String>> schedules() {
		return sSchedules;
	}

	public String[] paths() {
		return new String[] { LIST, DETAIL, SAVE, DELETE, AGENT_LIST };
	}

	public ResponseObject handle(Req req) throws Exception {
		if (req.path.equals(LIST)) {
			List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
			for (Map<String, String> s : sSchedules) {
				if (s.get("USER_ID").equals(req.userId())) {
					rows.add(row(s));
				}
			}
			ResponseObject r = ok();
			r.setParameter("SCHEDULE", rows);
			r.setParameter("AGENT_FLAG", delegators(req.userId()).isEmpty() ? "00N" : "00Y");
			r.setParameter("AGENT_ID", req.userId());
			return r;
		}
		if (req.path.equals(AGENT_LIST)) {
			ResponseObject r = ok();
			r.setParameter("AGENT_LIST", delegators(req.p("AGENT_ID")));
			return r;
		}
		if (req.path.equals(SAVE)) {
			return save(req);
		}
		Map<String, String> s = find(req.p("CALENDAR_ID"));
		if (s == null || !(req.userId().equals(s.get("USER_ID")) || req.userId().equals(s.get("CREATOR")))) {
			return fail("日程不存在或已被删除!");
		}
		if (req.path.equals(DETAIL)) {
			Store.removeTodo(req.userId(), TYPE, s.get("CALENDAR_ID"));
			ResponseObject r = ok();
			r.setParameter("CALENDAR", row(s));
			return r;
		}
		sSchedules.remove(s);
		Store.removeTodo(null, TYPE, s.get("CALENDAR_ID"));
		return ok();
	}

	/** New (no CALENDAR_ID) for oneself or for each delegating user of USER_ID, or an edit of one entry. */
	private ResponseObject save(Req req) {
		if (req.p("CONTENT").trim().length() == 0) {
			return fail("日程内容不能为空!");
		}
		if (req.p("ENDTIME").compareTo(req.p("STARTTIME")) <= 0) {
			return fail("结束时间不能早于或等于开始时间!");
		}
		if (req.p("CALENDAR_ID").length() > 0) {
			Map<String, String> s = find(req.p("CALENDAR_ID"));
			if (s == null || !(req.userId().equals(s.get("USER_ID")) || req.userId().equals(s.get("CREATOR")))) {
				return fail("日程不存在或已被删除!");
			}
			fill(s, req);
			return ok();
		}
		List<String> owners = new ArrayList<String>();
		if (req.p("USER_ID").length() == 0) {
			owners.add(req.userId());
		} else {
			List<String> allowed = new ArrayList<String>();
			for (Map<String, String> d : delegators(req.userId())) {
				allowed.add(d.get("USER_ID"));
			}
			for (String id : req.p("USER_ID").split(",")) {
				if (!allowed.contains(id)) {
					return fail("无权为该用户代录日程!");
				}
				owners.add(id);
			}
		}
		for (String owner : owners) {
			Map<String, String> s = new LinkedHashMap<String, String>();
			s.put("CALENDAR_ID", Store.newId());
			s.put("USER_ID", owner);
			s.put("CREATOR", req.userId());
			fill(s, req);
			sSchedules.add(s);
			if (!owner.equals(req.userId())) {
				Store.addTodo(owner, TYPE, s.get("CALENDAR_ID"), s.get("CONTENT"), req.userName(), null);
			}
		}
		return ok();
	}

	private static void fill(Map<String, String> s, Req req) {
		for (String key : KEYS) {
			if (!key.equals("CALENDAR_ID")) {
				s.put(key, req.p(key));
			}
		}
	}

	private static Map<String, String> row(Map<String, String> s) {
		Map<String, String> row = new LinkedHashMap<String, String>();
		for (String key : KEYS) {
			row.put(key, s.get(key));
		}
		row.put("TITLE", s.get("CONTENT"));
		return row;
	}

	private static Map<String, String> find(String id) {
		for (Map<String, String> s : sSchedules) {
			if (s.get("CALENDAR_ID").equals(id)) {
				return s;
			}
		}
		return null;
	}

	/** AGENT_LIST rows USER_ID, USER_NAME: the users who let this agent enter their schedules. */
	private static List<Map<String, String>> delegators(String agentId) {
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (Map<String, Object> a : sAgents) {
			if (a.get("AGENT_ID").equals(agentId)) {
				Map<String, String> row = new LinkedHashMap<String, String>();
				row.put("USER_ID", (String) a.get("USER_ID"));
				row.put("USER_NAME", (String) Store.person((String) a.get("USER_ID")).get("USER_NAME"));
				rows.add(row);
			}
		}
		return rows;
	}
}
