// Replacement server (stand-in for the app's unreachable server): attendance (sign records).
// Seed: section "attendance" of seed.json: WORK_TIME (M_IN, M_OUT, A_IN, A_OUT as HH:mm) and signs (USER_ID,
// INFO_TIME "yyyy-MM-dd HH:mm", INFO_ADDRESS). A sign adds a record at the present time, its address the
// coordinate sent. The month list has one row per day with records: each record counts for the nearest work
// time (morning/afternoon in/out), judged 正常 / 迟到 / 早退 against it.
package com.bribetor.stub.server;

import com.bribetor.ioop.bcs.agreement.pojo.ResponseObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class AttendancePart extends Part {
	static final String LIST = "/resources/attendance/list";
	static final String INFO = "/resources/attendance/info";
	static final String SIGN = "/resources/attendance/sign";

	private static List<Map<String, String>> sSigns;
	private static Map<String, String> sWork;

	@SuppressWarnings("unchecked")
	public AttendancePart() {
		Map<String, Object> seed = Store.seed("attendance");
		sWork = (Map<String, String>) seed.get("WORK_TIME");
		sSigns = new ArrayList<Map<String, String>>();
		for (Map<String, String> s : (List<Map<String, String>>) seed.get("signs")) {
			sSigns.add(new LinkedHashMap<String, String>(s));
		}
	}

	/** All sign records: USER_ID, INFO_TIME, INFO_ADDRESS, TYPE. */
	public static List<Map<String, String>> signs() {
		return sSigns;
	}

	public String[] paths() {
		return new String[] { LIST, INFO, SIGN };
	}

	public ResponseObject handle(Req req) throws Exception {
		if (req.path.equals(SIGN)) {
			if (!req.p("COORDINATE").matches("-?[0-9.]+,-?[0-9.]+")) {
				return fail("获取位置失败!");
			}
			Map<String, String> s = new LinkedHashMap<String, String>();
			s.put("USER_ID", req.userId());
			s.put("INFO_TIME", Store.now().substring(0, 16));
			s.put("INFO_ADDRESS", req.p("COORDINATE"));
			s.put("TYPE", req.p("TYPE"));
			sSigns.add(s);
			return ok("签到成功!");
		}
		// the user's records of the day (info) or month (list), oldest first, grouped by day
		TreeMap<String, List<String>> days = new TreeMap<String, List<String>>();
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (Map<String, String> s : sSigns) {
			if (s.get("USER_ID").equals(req.userId()) && req.p("SEARCHTIME").length() > 0
					&& s.get("INFO_TIME").startsWith(req.p("SEARCHTIME"))) {
				rows.add(s);
				String day = s.get("INFO_TIME").substring(0, 10);
				if (!days.containsKey(day)) {
					days.put(day, new ArrayList<String>());
				}
				days.get(day).add(s.get("INFO_TIME").substring(11));
			}
		}
		ResponseObject r = ok();
		if (req.path.equals(INFO)) {
			List<Map<String, String>> info = new ArrayList<Map<String, String>>();
			for (Map<String, String> s : rows) {
				Map<String, String> row = new LinkedHashMap<String, String>();
				row.put("INFO_TIME", s.get("INFO_TIME"));
				row.put("INFO_ADDRESS", s.get("INFO_ADDRESS"));
				info.add(row);
			}
			r.setParameter("SHAKETOINFO_LIST", info);
			return r;
		}
		String[] marks = { "M_SIGNESC_IN", "M_SIGNESC_OUT", "A_SIGNESC_IN", "A_SIGNESC_OUT" };
		String[] times = { sWork.get("M_IN"), sWork.get("M_OUT"), sWork.get("A_IN"), sWork.get("A_OUT") };
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		for (Map.Entry<String, List<String>> day : days.descendingMap().entrySet()) {
			// each record counts for the nearest work time: the first for a sign-in, the last for a sign-out
			String[] found = new String[4];
			for (String time : day.getValue()) {
				int near = 0;
				for (int i = 1; i < 4; i++) {
					if (Math.abs(minutes(time) - minutes(times[i])) < Math.abs(minutes(time) - minutes(times[near]))) {
						near = i;
					}
				}
				if (found[near] == null || near % 2 == 1) {
					found[near] = time;
				}
			}
			Map<String, String> row = new LinkedHashMap<String, String>();
			row.put("SIGN_DATE", day.getKey());
			for (int i = 0; i < 4; i++) {
				boolean in = i % 2 == 0;
				if (found[i] == null) {
					row.put(marks[i], in ? "未签到" : "未签退");
				} else if (in ? found[i].compareTo(times[i]) <= 0 : found[i].compareTo(times[i]) >= 0) {
					row.put(marks[i], "正常(" + found[i] + ")");
				} else {
					row.put(marks[i], (in ? "迟到(" : "早退(") + found[i] + ")");
				}
			}
			list.add(row);
		}
		r.setParameter("SHAKETOSIGN_LIST", list);
		return r;
	}

	private static int minutes(String hhmm) {
		return Integer.parseInt(hhmm.substring(0, 2)) * 60 + Integer.parseInt(hhmm.substring(3, 5));
	}
}
