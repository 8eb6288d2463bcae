// Replacement server (stand-in for the app's unreachable server): the conference-call service. The real
// service commands phones; this one keeps its state and places no call.
// Activation: CODE "" issues a code (kept in Store under "ecp:" + user id, as the SMS would carry it); the right
// code gives the user a TOKEN (kept on the person, so the login reply hands it out again). Account: the user's
// own phone ("USER") or a unit number of the org's ORG_PHONE ("ORG_<n>"), kept on the person as ORG_OR_USER.
// Invitations: a new conference (ConferenceIdentifier "") or more people for one of the user's conferences.
// Groups: section "ecp" of seed.json, groups of org people (USER_IDS).
package com.bribetor.stub.server;

import com.bribetor.ioop.bcs.agreement.pojo.ResponseObject;
import com.bribetor.util.RegexlUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class EcpPart extends Part {
	static final String ACTIVATE = "/resources/ecp/ecp_activate";
	static final String INVITE = "/resources/ecp/ecp_invite";
	static final String SWITCH = "/resources/ecp/ecp_switching_user";
	static final String GROUPS = "/resources/meeting/teleConferrenceGroupList";
	static final int MAX = 25;

	private static List<Map<String, Object>> sConferences;

	public EcpPart() {
		sConferences = new ArrayList<Map<String, Object>>();
	}

	/** Conferences, newest first: ConferenceIdentifier, USER_ID, ECP_PHONE, PARTICIPANTS (List of numbers), TIME. */
	public static List<Map<String, Object>> conferences() {
		return sConferences;
	}

	public String[] paths() {
		return new String[] { ACTIVATE, INVITE, SWITCH, GROUPS };
	}

	public ResponseObject handle(Req req) throws Exception {
		if (req.path.equals(ACTIVATE)) {
			return activate(req);
		} else if (req.path.equals(SWITCH)) {
			String account = req.p("ACCOUNT");
			if (account.length() > 0 && account.equals(req.user.get("PHONE"))) {
				req.user.put("ORG_OR_USER", "USER");
			} else if (orgPhones().contains(account)) {
				req.user.put("ORG_OR_USER", "ORG_" + account);
			} else {
				return fail("该号码不是您可用的电话会议账号!");
			}
			return ok("切换成功");
		} else if (req.path.equals(GROUPS)) {
			List<Map<String, Object>> groups = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> g : (List<Map<String, Object>>) Store.seed("ecp").get("groups")) {
				List<Map<String, String>> users = new ArrayList<Map<String, String>>();
				for (String id : ((String) g.get("USER_IDS")).split(",")) {
					Map<String, String> u = new LinkedHashMap<String, String>();
					u.put("USER_NAME", (String) Store.person(id).get("USER_NAME"));
					u.put("USER_PHONE", (String) Store.person(id).get("PHONE"));
					users.add(u);
				}
				Map<String, Object> row = new LinkedHashMap<String, Object>();
				row.put("CONFERENCE_GROUP_NAME", g.get("CONFERENCE_GROUP_NAME"));
				row.put("GROUP_USER_COUNT", String.valueOf(users.size()));
				row.put("GROUP_USER_LIST", users);
				groups.add(row);
			}
			ResponseObject r = ok();
			r.setParameter("CONFERENCE_GROUP_LIST", groups);
			return r;
		}
		return invite(req);
	}

	private ResponseObject activate(Req req) {
		String key = "ecp:" + req.userId();
		if (req.p("CODE").length() == 0) {
			if (req.user.get("PHONE") == null) {
				return fail("您没有可激活电话会议的手机号码!");
			}
			Store.issueCode(key);
			return ok("验证码已发送");
		}
		if (!req.p("CODE").equals(Store.code(key))) {
			return fail("验证码错误!");
		}
		Store.dropCode(key);
		String token = "ECP" + Store.newId();
		req.user.put("TOKEN", token);
		ResponseObject r = ok("激活成功");
		r.setParameter("TOKEN", token);
		return r;
	}

	private ResponseObject invite(Req req) {
		String phone = req.p("ECP_PHONE");
		if (phone.equals(req.user.get("PHONE"))) {
			String token = (String) req.user.get("TOKEN");
			if (token == null || token.length() == 0) {
				return fail("token不存在或已失效，请重新激活!");
			}
		} else if (!orgPhones().contains(phone)) {
			return fail("发起号码不是您的电话会议账号!");
		}
		Map<String, Object> conf = null;
		List<String> people = new ArrayList<String>();
		if (req.p("ConferenceIdentifier").length() > 0) {
			for (Map<String, Object> c : sConferences) {
				if (c.get("ConferenceIdentifier").equals(req.p("ConferenceIdentifier")) && c.get("USER_ID").equals(req.userId())) {
					conf = c;
				}
			}
			if (conf == null) {
				return fail("会议不存在或已结束!");
			}
			people.addAll((List<String>) conf.get("PARTICIPANTS"));
		}
		int before = people.size();
		for (String number : req.p("Participants").split(",")) {
			if (!RegexlUtils.isPhone(number)) {
				return fail("号码有误：" + number);
			}
			if (!people.contains(number)) {
				people.add(number);
			}
		}
		if (people.size() == before) {
			return fail("请添加新的与会人员!");
		} else if (conf == null && people.size() < 2) {
			return fail("与会人员最少需要两人!");
		} else if (people.size() > MAX) {
			return fail("与会人员不能超过" + MAX + "人!");
		}
		if (conf == null) {
			conf = new LinkedHashMap<String, Object>();
			conf.put("ConferenceIdentifier", Store.newId());
			conf.put("USER_ID", req.userId());
			conf.put("ECP_PHONE", phone);
			conf.put("TIME", Store.now());
			sConferences.add(0, conf);
		}
		conf.put("PARTICIPANTS", people);
		ResponseObject r = ok("邀请成功");
		r.setParameter("ConferenceIdentifier", conf.get("ConferenceIdentifier"));
		return r;
	}

	private static List<String> orgPhones() {
		return Arrays.asList(((String) Store.org().get("ORG_PHONE")).split(","));
	}
}
