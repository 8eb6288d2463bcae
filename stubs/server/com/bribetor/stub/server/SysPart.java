// Replacement server (stand-in for the app's unreachable server): the system paths (login, codes, passwords,
// unread counts, to-do list, widget, logout, push receipts).
//
// /resources/unread reply (read by the home shell): one parameter per module code the user's MENU_LIST holds
// ("1000", "1100", "1501", ...), value = count as text: the user's to-do items of that TYPE unless the part of
// that module sets its own count in Part.unread(user, reply); the collaboration part adds "COL_MAP", rows
// {kind, count}. CREAT_TIME is not used (no news module).
// /resources/toDo/toDo_list reply: TODO_LIST = the page (PAGE_NO, PAGE_SIZE) of the user's to-do items (rows as
// Store.addTodo makes them: ID, TYPE, TITLE, SENDER, TIME, TASK_ID + the part's own keys), newest first, only
// TYPE when TYPE is a module code; TOTAL_COUNT = all such items.
package com.bribetor.stub.server;

import com.bribetor.ioop.bcs.agreement.pojo.ResponseObject;
import com.bribetor.util.MD5Utils;
import com.bribetor.util.RegexlUtils;
import com.bribetor.util.ThreeDES;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SysPart extends Part {
	static final String LOGIN = "/resources/sys/login";
	static final String LOGIN_DYPWD = "/resources/sys/loginDypwd";
	static final String WP_LOGIN = "/resources/sys/wp_login";
	static final String DYNAMIC_CODE = "/resources/sys/dynamic_code";
	static final String FIRST_PWD = "/resources/sys/firstlogin_modfiy_password";
	static final String UPDATE_PWD = "/resources/sys/updatepwd";
	static final String UNREAD = "/resources/unread";
	static final String TODO = "/resources/toDo/toDo_list";
	static final String WIDGET = "/resources/widget";
	static final String LOGOUT = "/nma/esb/login_out_mobile_esb_service";
	static final String PUSH_FEEDBACK = "/api/callback/xingePush/feedback";

	public String[] paths() {
		return new String[] { LOGIN, LOGIN_DYPWD, WP_LOGIN, DYNAMIC_CODE, FIRST_PWD, UPDATE_PWD, UNREAD, TODO, WIDGET,
				LOGOUT, PUSH_FEEDBACK };
	}

	public String[] openPaths() {
		return new String[] { LOGIN, LOGIN_DYPWD, WP_LOGIN, DYNAMIC_CODE, LOGOUT, PUSH_FEEDBACK };
	}

	public ResponseObject handle(Req req) throws Exception {
		if (req.path.equals(LOGIN) || req.path.equals(LOGIN_DYPWD)) {
			return login(req);
		} else if (req.path.equals(WP_LOGIN)) {
			Map<String, Object> user = Store.person(req.p("USER_ID"));
			return user == null || user.get("LOGIN_NAME") == null ? fail("用户不存在!") : loginReply(req, user);
		} else if (req.path.equals(DYNAMIC_CODE)) {
			Map<String, Object> user = Store.userByLogin(req.p("LOGIN_NAME"));
			if (user == null || !user.get("PASSWORD").equals(req.p("PASSWORD"))) {
				return fail("用户名或密码错误!");
			}
			Store.issueCode(req.p("LOGIN_NAME"));
			String phone = (String) user.get("PHONE");
			ResponseObject r = ok("动态密码已发送至手机" + phone.substring(0, 3) + "****" + phone.substring(7));
			r.setParameter("CODE_ADD_STATE", "0");
			r.setParameter("CODE_ADD_MESSAGE", r.getMsg());
			return r;
		} else if (req.path.equals(FIRST_PWD)) {
			return firstPassword(req);
		} else if (req.path.equals(UPDATE_PWD)) {
			if (!req.user.get("PASSWORD").equals(req.p("CURRENT_PASSWORD"))) {
				return fail("当前密码错误!");
			}
			return setPassword(req.user, req.p("NEW_PASSWORD"));
		} else if (req.path.equals(UNREAD)) {
			return unread(req);
		} else if (req.path.equals(TODO)) {
			List<Map<String, String>> items = new ArrayList<Map<String, String>>();
			for (Map<String, String> row : Store.todos(req.userId())) {
				if (!isModule(req.user, req.p("TYPE")) || row.get("TYPE").equals(req.p("TYPE"))) {
					items.add(row);
				}
			}
			ResponseObject r = ok();
			r.setParameter("TODO_LIST", req.page(items));
			r.setParameter("TOTAL_COUNT", String.valueOf(items.size()));
			return r;
		} else if (req.path.equals(WIDGET)) {
			List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
			for (Map<String, String> item : Store.todos(req.userId())) {
				Map<String, String> row = new LinkedHashMap<String, String>();
				row.put("id", item.get("ID"));
				row.put("type", item.get("TYPE"));
				row.put("title", item.get("TITLE"));
				row.put("issuer", item.get("SENDER"));
				row.put("time", item.get("TIME"));
				row.put("taskId", item.get("TASK_ID"));
				rows.add(row);
			}
			ResponseObject r = ok();
			r.setParameter("WIDGETLIST", rows);
			return r;
		} else if (req.path.equals(LOGOUT)) {
			Store.closeSession(req.p("SID"));
			return ok("已注销");
		} else {
			Map<String, String> receipt = new LinkedHashMap<String, String>();
			receipt.put("messageId", req.p("messageId"));
			receipt.put("userId", req.p("userId"));
			Store.pushFeedback().add(receipt);
			return ok();
		}
	}

	/** Password (or dynamic-password) login: LOGIN_NAME and PASSWORD 3DES-encrypted with MD5 of this or the last hour, or plain. */
	private ResponseObject login(Req req) throws Exception {
		String loginName = null;
		String password = null;
		long now = System.currentTimeMillis();
		for (long time : new long[] { now, now - 3600 * 1000L }) {
			String key = new MD5Utils().getMD5ofStr(new SimpleDateFormat("yyyy-MM-dd HH").format(new Date(time)));
			String name = decrypt(req.p("LOGIN_NAME"), key);
			if (name != null && Store.userByLogin(name) != null) {
				loginName = name;
				password = decrypt(req.p("PASSWORD"), key);
				break;
			}
		}
		if (loginName == null) {
			// SettingAboutActivity logs in again with the plain name and password
			loginName = req.p("LOGIN_NAME");
			password = req.p("PASSWORD");
		}
		Map<String, Object> user = Store.userByLogin(loginName);
		if (user == null || !user.get("PASSWORD").equals(password)) {
			return fail("用户名或密码错误!");
		}
		if (req.path.equals(LOGIN_DYPWD) || req.p("DYPASSWORD").length() > 0) {
			if (!req.p("DYPASSWORD").equals(Store.code(loginName))) {
				return fail("动态密码错误!");
			}
			Store.dropCode(loginName);
		}
		return loginReply(req, user);
	}

	/** The plain text of a login field, or null when it is not 3DES text of this key. */
	private static String decrypt(String value, String key) {
		try {
			// only whole cipher blocks can be 3DES text (plain names would just log a cipher error)
			byte[] data = Base64.getDecoder().decode(value);
			return data.length == 0 || data.length % 8 != 0 ? null
					: new String(ThreeDES.decryptMode(key.getBytes("UTF-8"), data), "UTF-8");
		} catch (Exception e) {
			return null;
		}
	}

	/** Opens a session and answers every key LoginActivity.cacheInitParams reads. */
	@SuppressWarnings("unchecked")
	private ResponseObject loginReply(Req req, Map<String, Object> user) {
		String base = Store.baseUrl();
		String upload = Store.uploadBaseUrl();
		Map<String, Object> org = Store.org();
		Map<String, Object> dept = Store.dept((String) user.get("DEPT_ID"));
		Map<String, Object> menus = (Map<String, Object>) Store.seed("menus").get(user.get("MENUS"));
		Map<String, Object> update = Store.seed("update");
		String rights = (String) menus.get("RIGHTS");
		String sid = Store.openSession(user);
		ResponseObject r = ok("登录成功");
		r.setParameter("LOGIN_SUCCESS", "S");
		r.setParameter("SID", sid);
		r.setParameter("SESSION_ID", sid);
		r.setParameter("USER_ID", user.get("USER_ID"));
		r.setParameter("user_name", user.get("USER_NAME"));
		r.setParameter("USER_PHONE", user.get("PHONE"));
		r.setParameter("ECP_USER_PHONE", user.get("PHONE"));
		r.setParameter("OFFICE_PHONE", user.get("OFFICE_PHONE"));
		r.setParameter("DEPTS", dept == null ? "" : dept.get("DEPT_NAME"));
		r.setParameter("SIGNATURE", text(user.get("SIGNATURE")));
		r.setParameter("TOKEN", text(user.get("TOKEN")));
		r.setParameter("ORG_ID", org.get("ORG_ID"));
		r.setParameter("FULL_ORG_NAME", org.get("FULL_ORG_NAME"));
		r.setParameter("ORG_FULL_NAME", org.get("FULL_ORG_NAME"));
		r.setParameter("ORG_PHONE", org.get("ORG_PHONE"));
		r.setParameter("ORG_OR_USER", user.get("ORG_OR_USER") == null ? "USER" : user.get("ORG_OR_USER"));
		r.setParameter("DEFAULT_ORG_LOGO", "");
		r.setParameter("ORG_LOGO_DOWNLAD", "");
		r.setParameter("ORG_CUSTOM_IMAGE", "");
		r.setParameter("IS_HAVE_RELATIVEORG", "0");
		r.setParameter("EXPERINCE_STATE", "0");
		r.setParameter("SMS_RIGHT", rights.contains("2000") ? "1" : "0");
		r.setParameter("MEET_RIGHT", rights.contains("1300") ? "1" : "0");
		r.setParameter("RIGHTS", rights);
		r.setParameter("MENU_LIST", menus.get("MENU_LIST"));
		r.setParameter("MENUS_RIGHT", menus.get("MENUS_RIGHT"));
		r.setParameter("OA_URL", base);
		r.setParameter("UNREAD_ADRESS", base + UNREAD);
		r.setParameter("aua", upload + FilePart.UPLOAD_ATTACHMENT);
		r.setParameter("daua", upload + FilePart.UPLOAD_DYNAMIC);
		r.setParameter("pua", upload + FilePart.UPLOAD_PHOTO);
		r.setParameter("dua", upload + FilePart.UPLOAD_DOCUMENT);
		r.setParameter("ada", base + FilePart.DOWNLOAD);
		r.setParameter("pda", base + FilePart.DOWNLOAD);
		r.setParameter("dda", base + FilePart.DOWNLOAD);
		r.setParameter("dcda", base + FilePart.DOWNLOAD);
		r.setParameter("att_da", base + FilePart.DELETE);
		r.setParameter("ADDRESS_PC_NEW_URL", base + Store.CONTACTS_PATH);
		r.setParameter("CUSTOMER_SERVICE_URL", base + "/help/service");
		r.setParameter("HELP_URL", base + "/help");
		r.setParameter("ACT_URL", "");
		r.setParameter("ACT_STARTTIME", "");
		r.setParameter("ACT_ENDTIME", "");
		r.setParameter("mus", "10");
		r.setParameter("IS_ENFORCE", "1");
		// the published version (the seed's); the client's own is kept on the user
		user.put("NMA_VERSION", req.p("NMA_VERSION"));
		r.setParameter("NEW_VERSION", text(update.get("NEW_VERSION")));
		r.setParameter("UPDATE_MSG", text(update.get("UPDATE_MSG")));
		r.setParameter("CLIENT_SIZE", text(update.get("CLIENT_SIZE")));
		r.setParameter("DOWNLOAD_ADDRESS", Store.fileUrl(text(update.get("FILE_ID"))));
		return r;
	}

	/** Forced change of the initial password: STEP 1 sends a code, 2 checks it, 3 stores NEW_PASSWORD. */
	private ResponseObject firstPassword(Req req) {
		String loginName = (String) req.user.get("LOGIN_NAME");
		if (req.p("STEP").equals("1")) {
			Store.issueCode(loginName);
			return ok("验证码已发送至您的手机");
		} else if (req.p("STEP").equals("2")) {
			return req.p("CODE").equals(Store.code(loginName)) ? ok() : fail("错误的验证码!");
		} else if (req.p("STEP").equals("3")) {
			Store.dropCode(loginName);
			return setPassword(req.user, req.p("NEW_PASSWORD"));
		}
		return fail("参数错误!");
	}

	private ResponseObject setPassword(Map<String, Object> user, String password) {
		if (!RegexlUtils.isValidPassword(password)) {
			return fail("密码须为8-20位由数字、大写字母、小写字母、特殊字符其中三种的组合!");
		}
		user.put("PASSWORD", password);
		return ok("密码修改成功!");
	}

	@SuppressWarnings("unchecked")
	private ResponseObject unread(Req req) {
		ResponseObject r = ok();
		List<Map<String, String>> todos = Store.todos(req.userId());
		for (Map<String, Object> menu : (List<Map<String, Object>>) menus(req.user).get("MENU_LIST")) {
			int count = 0;
			for (Map<String, String> item : todos) {
				if (item.get("TYPE").equals(menu.get("type"))) {
					count++;
				}
			}
			r.setParameter((String) menu.get("type"), String.valueOf(count));
		}
		for (Part part : StubServer.parts()) {
			part.unread(req.user, r);
		}
		return r;
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> menus(Map<String, Object> user) {
		return (Map<String, Object>) Store.seed("menus").get(user.get("MENUS"));
	}

	@SuppressWarnings("unchecked")
	private static boolean isModule(Map<String, Object> user, String type) {
		for (Map<String, Object> menu : (List<Map<String, Object>>) menus(user).get("MENU_LIST")) {
			if (menu.get("type").equals(type)) {
				return true;
			}
		}
		return false;
	}

}
