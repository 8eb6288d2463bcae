// Replacement server (stand-in for the app's unreachable server): one request as a part sees it.
package com.bribetor.stub.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Req {
	/** The path with doubled slashes made single ("//resources/doc/x" gives "/resources/doc/x"). */
	public String path;
	/** Query and form parameters (URL-decoded UTF-8), and the text fields of a multipart body. */
	public Map<String, String> params = new LinkedHashMap<String, String>();
	/** The file parts of a multipart body by field name (FileUploadActivity sends "upload"); name URL-decoded. */
	public Map<String, Store.StoredFile> files = new LinkedHashMap<String, Store.StoredFile>();
	/** The SID sent, and its session's user (null when unknown; only open paths get there with null). */
	public String sid;
	public Map<String, Object> user;

	int status = 200;
	byte[] body;
	String contentType;
	boolean gzip;

	/** The parameter, or "" when not sent. */
	public String p(String key) {
		String v = params.get(key);
		return v == null ? "" : v;
	}

	/** USER_ID of the acting user. */
	public String userId() {
		return (String) user.get("USER_ID");
	}

	/** USER_NAME of the acting user. */
	public String userName() {
		return (String) user.get("USER_NAME");
	}

	/** The page PAGE_NO (from 1, default 1) of PAGE_SIZE rows (default 10) of the list. */
	public <T> List<T> page(List<T> rows) {
		int no = p("PAGE_NO").length() > 0 ? Integer.parseInt(p("PAGE_NO")) : 1;
		int size = p("PAGE_SIZE").length() > 0 ? Integer.parseInt(p("PAGE_SIZE")) : 10;
		int from = Math.max(no - 1, 0) * size;
		return new ArrayList<T>(rows.subList(Math.min(from, rows.size()), Math.min(from + size, rows.size())));
	}

	/** The number of the page after the one asked (PAGE_NO, PAGE_SIZE), or "" when this one reaches the total. */
	public String nextPage(int total) {
		int no = p("PAGE_NO").length() > 0 ? Integer.parseInt(p("PAGE_NO")) : 1;
		int size = p("PAGE_SIZE").length() > 0 ? Integer.parseInt(p("PAGE_SIZE")) : 10;
		return no * size < total ? String.valueOf(no + 1) : "";
	}

	/** Answer with these bytes instead of the ResponseObject (the part then returns null). */
	public void sendBytes(byte[] data, String type) {
		body = data;
		contentType = type;
	}

	/** Send the ResponseObject gzip-compressed (the contacts user list). */
	public void gzipReply() {
		gzip = true;
	}
}
