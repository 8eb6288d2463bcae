// Replacement server (stand-in for the app's unreachable server): base of the one handler class per part.
// A part lists its paths, answers each request with a ResponseObject built from Store / its own state, and
// is listed once in Parts. A new instance is made at start and on StubServer.reset(): seed own state in the
// constructor (from Store.seed("<part>")).
package com.bribetor.stub.server;

import com.bribetor.ioop.bcs.agreement.pojo.ResponseObject;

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
}
