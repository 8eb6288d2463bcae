// Replacement server (stand-in for the app's unreachable server): meetings (module 1300).
// A meeting: MEETING_ID, MEET_TITLE, MEET_CONTENT, APPLY_ID (who applied; he may edit and delete it), MEET_PERSON /
// HOSTER_ID (host name as typed, id when picked), MEET_RECORDER / RECORDER_ID, M_ROOM_CODE, MEET_DATE
// (yyyy-MM-dd), MEET_START_TIME / MEET_END_TIME (HH:mm), MEET_USERIDS (participants), OBJECT_ID (attachment
// group), REMIND_STATE, REMIND_TIME. An answer: MEETING_ID, USER_ID, IS_CONFIRM ("1" attend, "2" decline), MESSAGE.
// Each participant who has not answered has the meeting as a to-do item (TYPE 1300). A room holds one meeting at a
// time. The meetings of a user ("00B") are those he applied for, hosts, records or takes part in; "00A" lists all.
// Weeks run Monday to Sunday; NUM counts weeks back from this one (1 = last week, -1 = next week).
// Seed: section "meeting": rooms, meetings (DAYS_FROM_TODAY instead of MEET_DATE; a FILE_NAME + FILE_CONTENT
// becomes an attachment of OBJECT_ID), answers.
package com.bribetor.stub.server;

import com.bribetor.ioop.bcs.agreement.pojo.ResponseObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MeetingPart extends Part {
	static final String LIST = "/resources/meeting/meetList";
	static final String SEARCH = "/resources/meeting/meetSearchList";
	static final String DETAIL = "/resources/meeting/meetDetail";
	static final String SAVE = "/resources/meeting/meetSave";
	static final String CONFIRM = "/resources/meeting/meetConfirm";
	static final String DELETE = "/resources/meeting/meetDelete";
	static final String ROOMS = "/resources/meeting/meetRoomList";
	static final String[] WEEK_DAYS = { "星期一", "星期二", "星期三", "星期四", "星期五", "星期六", "星期日" };

	private static List<Map<String, String>> sRooms = new ArrayList<Map<String, String>>();
	private static List<Map<String, String>> sMeetings = new ArrayList<Map<String, String>>();
	private static List<Map<String, String>> sAnswers = new ArrayList<Map<String, String>>();

	@SuppressWarnings("unchecked")
	public MeetingPart() throws Exception {
		sRooms.clear();
		sMeetings.clear();
		sAnswers.clear();
		Map<String, Object> seed = Store.seed("meeting");
		for (Map<String, String> r : (List<Map<String, String>>) seed.get("rooms")) {
			sRooms.add(new LinkedHashMap<String, String>(r));
		}
		for (Map<String, String> a : (List<Map<String, String>>) seed.get("answers")) {
			sAnswers.add(new LinkedHashMap<String, String>(a));
		}
		for (Map<String, String> s : (List<Map<String, String>>) seed.get("meetings")) {
			Map<String, String> m = new LinkedHashMap<String, String>(s);
			Calendar day = Calendar.getInstance();
			day.add(Calendar.DATE, Integer.parseInt(m.remove("DAYS_FROM_TODAY")));
			m.put("MEET_DATE", date(day.getTime()));
			if (m.containsKey("FILE_NAME")) {
				Map<String, String> fields = new LinkedHashMap<String, String>();
				fields.put("objectId", m.get("OBJECT_ID"));
				Store.addFile(m.remove("FILE_NAME"), m.remove("FILE_CONTENT").getBytes("UTF-8"), fields);
			}
			sMeetings.add(m);
			todos(m);
		}
	}

	public static List<Map<String, String>> meetings() {
		return sMeetings;
	}

	public static Map<String, String> meeting(String id) {
		for (Map<String, String> m : sMeetings) {
			if (m.get("MEETING_ID").equals(id)) {
				return m;
			}
		}
		return null;
	}

	/** The user's answer to the meeting, or null. */
	public static Map<String, String> answer(String meetingId, String userId) {
		for (Map<String, String> a : sAnswers) {
			if (a.get("MEETING_ID").equals(meetingId) && a.get("USER_ID").equals(userId)) {
				return a;
			}
		}
		return null;
	}

	public String[] paths() {
		return new String[] { LIST, SEARCH, DETAIL, SAVE, CONFIRM, DELETE, ROOMS };
	}

	public ResponseObject handle(Req req) throws Exception {
		if (req.path.equals(LIST)) {
			return week(req);
		} else if (req.path.equals(SEARCH)) {
			List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
			for (Map<String, String> m : sorted(req.userId(), req.p("TYPE_SEARCH"))) {
				if (m.get("MEET_TITLE").contains(req.p("MEET_SEARCH"))) {
					rows.add(row(m, req.userId()));
				}
			}
			Collections.reverse(rows);
			return page(req, "MEET_LIST", rows);
		} else if (req.path.equals(DETAIL)) {
			return detail(req);
		} else if (req.path.equals(SAVE)) {
			return save(req);
		} else if (req.path.equals(ROOMS)) {
			ResponseObject r = ok();
			r.setParameter("ROOM_LIST", sRooms);
			return r;
		}
		Map<String, String> m = meeting(req.p("MEETING_ID"));
		if (m == null) {
			return fail("该会议不存在或已被删除!");
		}
		if (req.path.equals(DELETE)) {
			if (!m.get("APPLY_ID").equals(req.userId())) {
				return fail("只有会议申请人可以删除会议!");
			}
			sMeetings.remove(m);
			for (Map<String, String> a : new ArrayList<Map<String, String>>(sAnswers)) {
				if (a.get("MEETING_ID").equals(m.get("MEETING_ID"))) {
					sAnswers.remove(a);
				}
			}
			Store.removeTodo(null, "1300", m.get("MEETING_ID"));
			return ok("删除会议成功!");
		}
		// meetConfirm
		if (!ids(m.get("MEET_USERIDS")).contains(req.userId()) || answer(m.get("MEETING_ID"), req.userId()) != null) {
			return fail("您无需回复该会议!");
		}
		if (!req.p("IS_CONFIRM").equals("1") && !req.p("IS_CONFIRM").equals("2")) {
			return fail("回复状态不正确!");
		}
		if (req.p("IS_CONFIRM").equals("2") && req.p("MESSAGE").trim().length() == 0) {
			return fail("请输入不参加的理由");
		}
		Map<String, String> a = new LinkedHashMap<String, String>();
		a.put("MEETING_ID", m.get("MEETING_ID"));
		a.put("USER_ID", req.userId());
		a.put("IS_CONFIRM", req.p("IS_CONFIRM"));
		a.put("MESSAGE", req.p("MESSAGE"));
		sAnswers.add(a);
		Store.removeTodo(req.userId(), "1300", m.get("MEETING_ID"));
		return ok("提交成功!");
	}

	/** The seven days of week NUM, one parameter each (Monday first); the chosen day carries its MEET_LIST. */
	private ResponseObject week(Req req) {
		int num = req.p("NUM").length() > 0 ? Integer.parseInt(req.p("NUM")) : 0;
		Calendar day = monday(new Date());
		day.add(Calendar.DATE, -7 * num);
		List<String> dates = new ArrayList<String>();
		for (int i = 0; i < 7; i++) {
			dates.add(date(day.getTime()));
			day.add(Calendar.DATE, 1);
		}
		// the day asked for when it is in that week, else today in this week, else the same weekday, else Monday
		int chosen = dates.indexOf(req.p("MEET_DATE"));
		int index = req.p("IS_WEEK").length() > 0 ? Integer.parseInt(req.p("IS_WEEK")) : -1;
		if (chosen < 0) {
			chosen = num == 0 ? dates.indexOf(date(new Date())) : index >= 0 && index < 7 ? index : 0;
		}
		List<Map<String, String>> mine = sorted(req.userId(), req.p("MEET_TYPE"));
		ResponseObject r = ok();
		for (int i = 0; i < 7; i++) {
			List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
			for (Map<String, String> m : mine) {
				if (m.get("MEET_DATE").equals(dates.get(i))) {
					rows.add(row(m, req.userId()));
				}
			}
			Map<String, Object> d = new LinkedHashMap<String, Object>();
			d.put("WEEK_DAY", WEEK_DAYS[i]);
			d.put("MEET_DATE", dates.get(i));
			d.put("HAS_MEET", String.valueOf(rows.size()));
			d.put("IS_TODAY", String.valueOf(i == chosen));
			if (i == chosen) {
				d.put("MEET_LIST", rows);
			}
			r.setParameter("DAY" + (i + 1), d);
		}
		return r;
	}

	private ResponseObject detail(Req req) {
		Map<String, String> m = meeting(req.p("MEETING_ID"));
		if (m == null) {
			return fail("该会议不存在或已被删除!");
		}
		String me = req.userId();
		ResponseObject r = ok();
		for (String key : new String[] { "MEETING_ID", "MEET_TITLE", "MEET_DATE", "MEET_START_TIME", "MEET_END_TIME",
				"M_ROOM_CODE", "MEET_PERSON", "HOSTER_ID", "MEET_RECORDER", "RECORDER_ID", "MEET_CONTENT",
				"MEET_USERIDS", "OBJECT_ID", "REMIND_STATE", "REMIND_TIME" }) {
			r.setParameter(key, m.get(key));
		}
		r.setParameter("M_ROOM_NAME", room(m.get("M_ROOM_CODE")).get("M_ROOM_NAME"));
		r.setParameter("APPLY_NAME", name(m.get("APPLY_ID")));
		r.setParameter("MEET_USERS", names(m.get("MEET_USERIDS")));
		r.setParameter("IS_DELETE", m.get("APPLY_ID").equals(me) ? "ok" : "no");
		StringBuilder yes = new StringBuilder();
		StringBuilder no = new StringBuilder();
		for (Map<String, String> a : sAnswers) {
			if (a.get("MEETING_ID").equals(m.get("MEETING_ID"))) {
				if (a.get("IS_CONFIRM").equals("1")) {
					yes.append(yes.length() > 0 ? "," : "").append(name(a.get("USER_ID")));
				} else {
					no.append(no.length() > 0 ? "," : "").append(name(a.get("USER_ID")) + "(" + a.get("MESSAGE") + ")");
				}
			}
		}
		r.setParameter("MEET_CONFIRM_NAMES", yes.toString());
		r.setParameter("MEET_NO_CONFIRM_NAMES", no.toString());
		r.setParameter("IS_CONFIRM",
				ids(m.get("MEET_USERIDS")).contains(me) && answer(m.get("MEETING_ID"), me) == null ? "no" : "yes");
		List<Map<String, String>> files = new ArrayList<Map<String, String>>();
		for (Store.StoredFile f : Store.files("objectId", m.get("OBJECT_ID"))) {
			Map<String, String> row = new LinkedHashMap<String, String>();
			row.put("MEET_FILE_ID", f.id);
			row.put("MEET_FILE_TITLE", f.name);
			row.put("MEET_FILE_TYPE", f.name.contains(".") ? f.name.substring(f.name.lastIndexOf('.')) : "");
			row.put("MEET_FILE_SIZE", String.format("%.2fKB", f.data.length / 1024.0));
			row.put("MEET_FILE_URL", Store.fileUrl(f.id));
			files.add(row);
		}
		r.setParameter("MEET_FILE_LIST", files);
		return r;
	}

	/** A new meeting (no MEETING_ID) or the applicant's edit; answers the week offset and date of the meeting. */
	private ResponseObject save(Req req) throws Exception {
		Map<String, String> old = meeting(req.p("MEETING_ID"));
		if (req.p("MEETING_ID").length() > 0 && (old == null || !old.get("APPLY_ID").equals(req.userId()))) {
			return fail("只有会议申请人可以修改会议!");
		}
		String start = req.p("MEET_START_TIME");
		String end = req.p("MEET_END_TIME");
		start = start.length() > 5 ? start.substring(0, 5) : start;
		end = end.length() > 5 ? end.substring(0, 5) : end;
		List<String> users = new ArrayList<String>();
		for (String id : ids(req.p("MEET_ALL_STAFF").replace("ACCOUNTUSER_", ""))) {
			if (Store.person(id) != null && !users.contains(id)) {
				users.add(id);
			}
		}
		if (req.p("MEET_TITLE").trim().length() == 0) {
			return fail("会议主题不能为空!");
		} else if (room(req.p("M_ROOM_CODE")) == null) {
			return fail("请选择会议室!");
		} else if (!req.p("MEET_DATE").matches("\\d{4}-\\d{2}-\\d{2}") || !start.matches("\\d{2}:\\d{2}")
				|| !end.matches("\\d{2}:\\d{2}") || end.compareTo(start) < 0) {
			return fail("会议时间不正确!");
		} else if (users.isEmpty()) {
			return fail("会议参加人不能为空！");
		}
		for (Map<String, String> m : sMeetings) {
			if (m != old && m.get("M_ROOM_CODE").equals(req.p("M_ROOM_CODE")) && m.get("MEET_DATE").equals(req.p("MEET_DATE"))
					&& m.get("MEET_START_TIME").compareTo(end) < 0 && start.compareTo(m.get("MEET_END_TIME")) < 0) {
				return fail("该会议室在此时间段已被占用!");
			}
		}
		Map<String, String> m = old;
		if (m == null) {
			m = new LinkedHashMap<String, String>();
			m.put("MEETING_ID", Store.newId());
			m.put("APPLY_ID", req.userId());
			sMeetings.add(m);
		}
		m.put("MEET_TITLE", req.p("MEET_TITLE"));
		m.put("MEET_CONTENT", req.p("MEET_CONTENT"));
		m.put("MEET_PERSON", req.p("MEET_PERSON"));
		m.put("HOSTER_ID", req.p("HOSTER_ID"));
		m.put("MEET_RECORDER", req.p("MEET_RECORDER"));
		m.put("RECORDER_ID", req.p("RECORDER_ID"));
		m.put("M_ROOM_CODE", req.p("M_ROOM_CODE"));
		m.put("MEET_DATE", req.p("MEET_DATE"));
		m.put("MEET_START_TIME", start);
		m.put("MEET_END_TIME", end);
		m.put("MEET_USERIDS", join(users));
		m.put("OBJECT_ID", req.p("OBJECT_TEMP_ID"));
		m.put("REMIND_STATE", req.p("REMIND_STATE"));
		m.put("REMIND_TIME", req.p("REMIND_TIME"));
		Store.removeTodo(null, "1300", m.get("MEETING_ID"));
		for (Map<String, String> a : new ArrayList<Map<String, String>>(sAnswers)) {
			if (a.get("MEETING_ID").equals(m.get("MEETING_ID")) && !users.contains(a.get("USER_ID"))) {
				sAnswers.remove(a);
			}
		}
		todos(m);
		long days = (monday(new Date()).getTimeInMillis() - monday(new SimpleDateFormat("yyyy-MM-dd").parse(m.get("MEET_DATE")))
				.getTimeInMillis()) / (24L * 3600 * 1000);
		ResponseObject r = ok(old == null ? "申请会议成功!" : "修改会议成功!");
		r.setParameter("NUM", String.valueOf(Math.round(days / 7.0)));
		r.setParameter("MEET_DATE", m.get("MEET_DATE"));
		return r;
	}

	/** A to-do item for each participant who has not answered. */
	private static void todos(Map<String, String> m) {
		for (String id : ids(m.get("MEET_USERIDS"))) {
			if (answer(m.get("MEETING_ID"), id) == null) {
				Store.addTodo(id, "1300", m.get("MEETING_ID"), m.get("MEET_TITLE"), name(m.get("APPLY_ID")), null);
			}
		}
	}

	/** The meetings of the type for the user, by date and start time. */
	private static List<Map<String, String>> sorted(String userId, String type) {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		for (Map<String, String> m : sMeetings) {
			if (!type.equals("00B") || m.get("APPLY_ID").equals(userId) || m.get("HOSTER_ID").equals(userId)
					|| m.get("RECORDER_ID").equals(userId) || ids(m.get("MEET_USERIDS")).contains(userId)) {
				list.add(m);
			}
		}
		Collections.sort(list, new Comparator<Map<String, String>>() {
			public int compare(Map<String, String> a, Map<String, String> b) {
				return (a.get("MEET_DATE") + a.get("MEET_START_TIME")).compareTo(b.get("MEET_DATE") + b.get("MEET_START_TIME"));
			}
		});
		return list;
	}

	private static Map<String, String> row(Map<String, String> m, String userId) {
		Map<String, String> row = new LinkedHashMap<String, String>();
		row.put("MEETING_ID", m.get("MEETING_ID"));
		row.put("MEET_TITLE", m.get("MEET_TITLE"));
		row.put("M_ROOM_NAME", room(m.get("M_ROOM_CODE")).get("M_ROOM_NAME"));
		row.put("MEET_DATE", m.get("MEET_DATE"));
		row.put("MEET_START_TIME", m.get("MEET_START_TIME"));
		row.put("MEET_END_TIME", m.get("MEET_END_TIME"));
		row.put("APPLY_PERSON", name(m.get("APPLY_ID")));
		row.put("IS_USER_SELF", ids(m.get("MEET_USERIDS")).contains(userId) ? "ok" : "no");
		return row;
	}

	private static Map<String, String> room(String id) {
		for (Map<String, String> r : sRooms) {
			if (r.get("M_ROOM_ID").equals(id)) {
				return r;
			}
		}
		return null;
	}

	private static Calendar monday(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		c.set(Calendar.HOUR_OF_DAY, 12);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		c.add(Calendar.DATE, -((c.get(Calendar.DAY_OF_WEEK) + 5) % 7));
		return c;
	}

	private static String date(Date d) {
		return new SimpleDateFormat("yyyy-MM-dd").format(d);
	}

	private static String names(String idList) {
		List<String> names = new ArrayList<String>();
		for (String id : ids(idList)) {
			names.add(name(id));
		}
		return join(names);
	}

}
