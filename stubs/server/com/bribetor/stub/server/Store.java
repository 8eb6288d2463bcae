// Replacement server (stand-in for the app's unreachable server): the shared in-memory state.
// Seeded from stubs/server/seed.json at start and on StubServer.reset(); every part reads and changes it
// only while the core holds the lock (one request at a time). Seed dates are written around the seed's "_today"
// and moved on load by whole weeks to the week of the run date (see shiftDates).
package com.bribetor.stub.server;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.codehaus.jackson.map.ObjectMapper;

public class Store {

	/** Path of the user list the contacts part answers (ADDRESS_PC_NEW_URL of the login reply; GET ?SID=..&orgId=.., reply gzip: Req.gzipReply()). */
	public static final String CONTACTS_PATH = "/resources/contacts/unit_user_list";

	/** A stored file (upload or seed). fields: the text fields sent with it (objectId, userId, appCode, parent, groupId...). */
	public static class StoredFile {
		public String id;
		public String name;
		public byte[] data;
		public Map<String, String> fields = new LinkedHashMap<String, String>();
	}

	private static Map<String, Object> sSeed;
	private static List<Map<String, Object>> sPeople;
	private static Map<String, Map<String, Object>> sSessions = new HashMap<String, Map<String, Object>>();
	private static Map<String, String> sCodes = new HashMap<String, String>();
	private static List<Map<String, String>> sTodos = new ArrayList<Map<String, String>>();
	private static Map<String, StoredFile> sFiles = new LinkedHashMap<String, StoredFile>();
	private static List<Map<String, String>> sPushFeedback = new ArrayList<Map<String, String>>();
	private static int sNextId;
	private static String sBaseUrl;
	private static String sUploadBaseUrl;
	private static final Pattern DAY = Pattern.compile("(?<!\\d)\\d{4}-\\d{2}-\\d{2}(?!\\d)");
	private static long sShiftMillis;

	/** Loads the seed again and drops every session, code, to-do item and file. */
	@SuppressWarnings("unchecked")
	static void reset() throws Exception {
		File file = new File(System.getProperty("stub.seed", "stubs/server/seed.json"));
		sSeed = new ObjectMapper().readValue(file, Map.class);
		shiftDates();
		sPeople = (List<Map<String, Object>>) sSeed.get("people");
		sSessions.clear();
		sCodes.clear();
		sTodos.clear();
		sFiles.clear();
		sPushFeedback.clear();
		sNextId = 10000;
		for (Map<String, Object> f : seedList("files")) {
			StoredFile sf = new StoredFile();
			sf.id = (String) f.get("FILE_ID");
			sf.name = (String) f.get("FILE_NAME");
			sf.data = ((String) f.get("CONTENT")).getBytes("UTF-8");
			sFiles.put(sf.id, sf);
		}
	}

	static void setBaseUrls(String baseUrl, String uploadBaseUrl) {
		sBaseUrl = baseUrl;
		sUploadBaseUrl = uploadBaseUrl;
	}

	/** "http://127.0.0.1:18090": the address of this server (server.url). */
	public static String baseUrl() {
		return sBaseUrl;
	}

	/** Address of the upload listener (same host, next port): FileUploadActivity needs its reply in one write. */
	public static String uploadBaseUrl() {
		return sUploadBaseUrl;
	}

	// ---- seed ----

	/**
	 * Moves every "yyyy-MM-dd" in the seed's values (times after it stay) by the whole weeks from the week of the
	 * seed's "_today" to the week of the run date (weeks from Sunday), so seeded records keep their weekday and
	 * their place in "this week" on any later day. Texts like "12月13日" are shown only and stay as written.
	 */
	private static void shiftDates() throws Exception {
		SimpleDateFormat day = utcDay();
		Calendar from = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		from.setTime(day.parse((String) sSeed.get("_today")));
		Calendar to = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		to.setTime(day.parse(new SimpleDateFormat("yyyy-MM-dd").format(new Date())));
		sShiftMillis = to.getTimeInMillis() - (to.get(Calendar.DAY_OF_WEEK) - 1) * 86400000L
				- (from.getTimeInMillis() - (from.get(Calendar.DAY_OF_WEEK) - 1) * 86400000L);
		shift(sSeed);
	}

	@SuppressWarnings("unchecked")
	private static Object shift(Object value) {
		if (value instanceof String) {
			return date((String) value);
		}
		if (value instanceof Map) {
			for (Map.Entry<String, Object> e : ((Map<String, Object>) value).entrySet()) {
				e.setValue(shift(e.getValue()));
			}
		} else if (value instanceof List) {
			List<Object> list = (List<Object>) value;
			for (int i = 0; i < list.size(); i++) {
				list.set(i, shift(list.get(i)));
			}
		}
		return value;
	}

	/** The text with its dates moved as the seed's are on load (for tests: what a seed date reads today). */
	public static String date(String seedText) {
		SimpleDateFormat day = utcDay();
		Matcher m = DAY.matcher(seedText);
		StringBuffer sb = new StringBuffer();
		try {
			while (m.find()) {
				m.appendReplacement(sb, day.format(new Date(day.parse(m.group()).getTime() + sShiftMillis)));
			}
		} catch (ParseException e) {
			throw new IllegalArgumentException(seedText, e);
		}
		return m.appendTail(sb).toString();
	}

	private static SimpleDateFormat utcDay() {
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
		day.setTimeZone(TimeZone.getTimeZone("UTC"));
		return day;
	}

	/** A top-level object of the seed file (a part's own section), or null. */
	@SuppressWarnings("unchecked")
	public static Map<String, Object> seed(String key) {
		return (Map<String, Object>) sSeed.get(key);
	}

	/** A top-level list of the seed file, or an empty list. */
	@SuppressWarnings("unchecked")
	public static List<Map<String, Object>> seedList(String key) {
		Object v = sSeed.get(key);
		return v instanceof List ? (List<Map<String, Object>>) v : new ArrayList<Map<String, Object>>();
	}

	/** ORG_ID, ORG_NAME, FULL_ORG_NAME, ORG_PHONE. */
	public static Map<String, Object> org() {
		return seed("org");
	}

	/** Rows DEPT_ID, DEPT_NAME, PARENT_ID (the org id for top departments), SORT. */
	public static List<Map<String, Object>> depts() {
		return seedList("depts");
	}

	public static Map<String, Object> dept(String deptId) {
		return find(depts(), "DEPT_ID", deptId);
	}

	/** Everyone in the org: USER_ID, USER_NAME, DEPT_ID, POSITION, PHONE, OFFICE_PHONE, MAIL (+ LOGIN_NAME, PASSWORD, MENUS for users). */
	public static List<Map<String, Object>> people() {
		return sPeople;
	}

	/** The person (or user) with this USER_ID, or null. */
	public static Map<String, Object> person(String userId) {
		return find(sPeople, "USER_ID", userId);
	}

	/** The person who can log in with this name, or null. */
	public static Map<String, Object> userByLogin(String loginName) {
		return find(sPeople, "LOGIN_NAME", loginName);
	}

	private static Map<String, Object> find(List<Map<String, Object>> rows, String key, String value) {
		if (value == null) {
			return null;
		}
		for (Map<String, Object> row : rows) {
			if (value.equals(row.get(key))) {
				return row;
			}
		}
		return null;
	}

	// ---- sessions, codes, ids ----

	/** Starts a session for the user; returns its SID: his USER_ID (the app compares Cache.SID with user ids). */
	public static String openSession(Map<String, Object> user) {
		String sid = (String) user.get("USER_ID");
		sSessions.put(sid, user);
		return sid;
	}

	/** The user of a session, or null. */
	public static Map<String, Object> userBySid(String sid) {
		return sid == null ? null : sSessions.get(sid);
	}

	public static void closeSession(String sid) {
		sSessions.remove(sid);
	}

	/** Issues a new 6-digit code for the login name (dynamic password / SMS check) and keeps it. */
	public static String issueCode(String loginName) {
		String code = String.valueOf(100000 + new Random().nextInt(900000));
		sCodes.put(loginName, code);
		return code;
	}

	/** The code last issued for the login name, or null. */
	public static String code(String loginName) {
		return sCodes.get(loginName);
	}

	public static void dropCode(String loginName) {
		sCodes.remove(loginName);
	}

	/** A new id, unique over all parts (seed ids stay below 10000). */
	public static String newId() {
		return String.valueOf(++sNextId);
	}

	/** Now as "yyyy-MM-dd HH:mm:ss". */
	public static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	// ---- to-do items (shared by the parts; listed by /resources/toDo/toDo_list, /resources/widget, counted by /resources/unread) ----

	/**
	 * Adds a to-do item for the user: keys ID, TYPE (module code), TITLE, SENDER, TIME, TASK_ID, USER_ID.
	 * The returned row may be given more keys (whatever the item's view screen needs); the to-do list sends them all.
	 */
	public static Map<String, String> addTodo(String userId, String type, String id, String title, String sender,
			String taskId) {
		Map<String, String> row = new LinkedHashMap<String, String>();
		row.put("ID", id);
		row.put("TYPE", type);
		row.put("TITLE", title);
		row.put("SENDER", sender);
		row.put("TIME", now());
		row.put("TASK_ID", taskId == null ? "" : taskId);
		row.put("USER_ID", userId);
		sTodos.add(0, row);
		return row;
	}

	/** Removes the item (type, id) from the to-do lists of all users (userId null) or of one user. */
	public static void removeTodo(String userId, String type, String id) {
		for (Iterator<Map<String, String>> it = sTodos.iterator(); it.hasNext();) {
			Map<String, String> row = it.next();
			if (row.get("TYPE").equals(type) && row.get("ID").equals(id)
					&& (userId == null || row.get("USER_ID").equals(userId))) {
				it.remove();
			}
		}
	}

	/** The user's to-do items, newest first. */
	public static List<Map<String, String>> todos(String userId) {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		for (Map<String, String> row : sTodos) {
			if (row.get("USER_ID").equals(userId)) {
				list.add(row);
			}
		}
		return list;
	}

	// ---- files (uploads, seed files) ----

	/** Stores a file under a new id. */
	public static StoredFile addFile(String name, byte[] data, Map<String, String> fields) {
		StoredFile f = new StoredFile();
		f.id = newId();
		f.name = name;
		f.data = data;
		if (fields != null) {
			f.fields.putAll(fields);
		}
		sFiles.put(f.id, f);
		return f;
	}

	public static StoredFile file(String fileId) {
		return fileId == null ? null : sFiles.get(fileId);
	}

	/** Files whose text field key has this value (e.g. "objectId" = the record the attachments belong to). */
	public static List<StoredFile> files(String key, String value) {
		List<StoredFile> list = new ArrayList<StoredFile>();
		for (StoredFile f : sFiles.values()) {
			if (value != null && value.equals(f.fields.get(key))) {
				list.add(f);
			}
		}
		return list;
	}

	public static boolean removeFile(String fileId) {
		return sFiles.remove(fileId) != null;
	}

	/** Download address of a stored file (the login reply's "ada"). */
	public static String fileUrl(String fileId) {
		return sBaseUrl + FilePart.DOWNLOAD + "?fileId=" + fileId;
	}

	// ---- push receipts ----

	/** Receipts posted to the push feedback path: rows messageId, userId. */
	public static List<Map<String, String>> pushFeedback() {
		return sPushFeedback;
	}

	/** Tests: the seed account with this login name, as a logged-in session; returns the SID. */
	public static String login(String loginName) {
		return openSession(userByLogin(loginName));
	}
}
