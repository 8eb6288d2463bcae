// Replacement server (stand-in for the app's unreachable server): base of the one handler class per part.
// A part lists its paths, answers each request with a ResponseObject built from Store / its own state, and
// is listed once in Parts. A new instance is made at start and on StubServer.reset(): seed own state in the
// constructor (from Store.seed("<part>")).
package com.bribetor.stub.server;

import com.bribetor.ioop.bcs.agreement.pojo.ResponseObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class Part {

	/** The paths this part answers (single slashes). */
	public abstract String[] paths();

	/** Those of its paths that need no session (before login). */
	public String[] openPaths() {
		return new String[0];
	}

	/** Answers one request; null when the reply was set with req.sendBytes. */
	public abstract ResponseObject handle(Req req) throws Exception;

	/** Adds this part's counts to the /resources/unread reply (see SysPart), for the user. */
	public void unread(Map<String, Object> user, ResponseObject reply) {
	}

	/** success 0, no message. */
	public static ResponseObject ok() {
		return ok("");
	}

	/** success 0 with a message. */
	public static ResponseObject ok(String msg) {
		ResponseObject r = new ResponseObject();
		r.setSuccess(0);
		r.setMsg(msg);
		return r;
	}

	/** success 1 with the message the app shows. */
	public static ResponseObject fail(String msg) {
		ResponseObject r = new ResponseObject();
		r.setSuccess(1);
		r.setMsg(msg);
		return r;
	}

	/** success 0 with one page (PAGE_NO, PAGE_SIZE) of the rows under key, and NEXT_PAGE ("" on the last page). */
	protected static <T> ResponseObject page(Req req, String key, List<T> rows) {
		ResponseObject r = ok();
		r.setParameter(key, req.page(rows));
		r.setParameter("NEXT_PAGE", req.nextPage(rows.size()));
		return r;
	}

	/** The value as text; null reads as "". */
	protected static String text(Object value) {
		return value == null ? "" : String.valueOf(value);
	}

	/** The ids of a comma list ("1001,1002"); blanks left out. */
	protected static List<String> ids(Object commaList) {
		List<String> list = new ArrayList<String>();
		for (String id : text(commaList).split(",")) {
			if (id.trim().length() > 0) {
				list.add(id.trim());
			}
		}
		return list;
	}

	/** The items joined with commas. */
	protected static String join(List<String> items) {
		StringBuilder sb = new StringBuilder();
		for (String s : items) {
			sb.append(sb.length() > 0 ? "," : "").append(s);
		}
		return sb.toString();
	}

	/** The person's name, or "" for an unknown id. */
	protected static String name(Object userId) {
		Map<String, Object> p = Store.person((String) userId);
		return p == null ? "" : (String) p.get("USER_NAME");
	}

	/** The people's names, joined with commas. */
	protected static String names(List<String> ids) {
		List<String> names = new ArrayList<String>();
		for (String id : ids) {
			names.add(name(id));
		}
		return join(names);
	}
}
