// Replacement server (stand-in for the app's unreachable server): votes.
// Seed: section "vote" of seed.json: votes (VOTE_ID, VOTE_SUBJECT, VOTE_CONTENT, VOTE_MODE "0" one item / "1" up to
// VOTE_MAX_SIZE items, EXPIRATION_TIME, CREATE_USER_ID, USER_IDS = who may vote, ITEMS of ITEM_ID, ITEM_TITLE,
// VOTERS = ids). Each voter who has not voted has the vote as a to-do item (module 2300) until he votes.
package com.bribetor.stub.server;

import com.bribetor.ioop.bcs.agreement.pojo.ResponseObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class VotePart extends Part {
	static final String LIST = "/resources/vote/list";
	static final String DETAIL = "/resources/vote/detail";
	static final String VOTE = "/resources/vote/vote";
	static final String DELETE = "/resources/vote/delete";

	private static List<Map<String, Object>> sVotes;

	@SuppressWarnings("unchecked")
	public VotePart() {
		sVotes = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> v : (List<Map<String, Object>>) Store.seed("vote").get("votes")) {
			Map<String, Object> vote = new LinkedHashMap<String, Object>(v);
			List<Map<String, String>> items = new ArrayList<Map<String, String>>();
			for (Map<String, String> item : (List<Map<String, String>>) v.get("ITEMS")) {
				items.add(new LinkedHashMap<String, String>(item));
			}
			vote.put("ITEMS", items);
			sVotes.add(vote);
			for (String userId : ids(vote.get("USER_IDS"))) {
				if (!voted(vote, userId)) {
					Store.addTodo(userId, "2300", (String) vote.get("VOTE_ID"), (String) vote.get("VOTE_SUBJECT"),
							name(vote.get("CREATE_USER_ID")), null);
				}
			}
		}
	}

	/** The vote with this id (its ITEMS carry VOTERS), or null. */
	@SuppressWarnings("unchecked")
	public static Map<String, Object> vote(String voteId) {
		for (Map<String, Object> v : sVotes) {
			if (v.get("VOTE_ID").equals(voteId)) {
				return v;
			}
		}
		return null;
	}

	public String[] paths() {
		return new String[] { LIST, DETAIL, VOTE, DELETE };
	}

	@SuppressWarnings("unchecked")
	public ResponseObject handle(Req req) throws Exception {
		String me = req.userId();
		if (req.path.equals(LIST)) {
			// USER_TYPE "1": the votes I started; otherwise those I may vote in
			List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
			for (Map<String, Object> v : sVotes) {
				if (req.p("USER_TYPE").equals("1") ? v.get("CREATE_USER_ID").equals(me) : ids(v.get("USER_IDS")).contains(me)) {
					Map<String, String> row = new LinkedHashMap<String, String>();
					row.put("VOTE_ID", (String) v.get("VOTE_ID"));
					row.put("VOTE_SUBJECT", (String) v.get("VOTE_SUBJECT"));
					row.put("EXPIRATION_TIME", (String) v.get("EXPIRATION_TIME"));
					row.put("CREATE_USER_NAME", name(v.get("CREATE_USER_ID")));
					row.put("IS_VOTE", voted(v, me) ? "1" : "0");
					rows.add(row);
				}
			}
			return page(req, "VOTE_LIST", rows);
		}
		Map<String, Object> v = vote(req.p("VOTE_ID"));
		if (v == null) {
			return fail("该投票不存在!");
		}
		List<Map<String, String>> items = (List<Map<String, String>>) v.get("ITEMS");
		boolean open = ((String) v.get("EXPIRATION_TIME")).compareTo(Store.now()) > 0;
		if (req.path.equals(DELETE)) {
			if (!v.get("CREATE_USER_ID").equals(me)) {
				return fail("只能删除自己发起的投票!");
			}
			sVotes.remove(v);
			Store.removeTodo(null, "2300", (String) v.get("VOTE_ID"));
			return ok("删除成功!");
		} else if (req.path.equals(VOTE)) {
			List<String> picked = ids(req.p("ITEM_IDS"));
			if (!ids(v.get("USER_IDS")).contains(me) || !open) {
				return fail(open ? "您不在本次投票范围内!" : "投票已截止!");
			} else if (voted(v, me)) {
				return fail("您已经投过票了!");
			} else if (picked.isEmpty() || picked.size() > (v.get("VOTE_MODE").equals("0") ? 1
					: Integer.parseInt((String) v.get("VOTE_MAX_SIZE")))) {
				return fail("投票项数不正确!");
			}
			for (String id : picked) {
				if (item(items, id) == null) {
					return fail("投票项不存在!");
				}
			}
			for (String id : picked) {
				Map<String, String> item = item(items, id);
				item.put("VOTERS", item.get("VOTERS").length() == 0 ? me : item.get("VOTERS") + "," + me);
			}
			Store.removeTodo(me, "2300", (String) v.get("VOTE_ID"));
			return ok("投票成功!");
		}
		int total = 0;
		for (Map<String, String> item : items) {
			total += ids(item.get("VOTERS")).size();
		}
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map<String, String> item : items) {
			List<Map<String, String>> voters = new ArrayList<Map<String, String>>();
			for (String id : ids(item.get("VOTERS"))) {
				Map<String, String> voter = new LinkedHashMap<String, String>();
				voter.put("USER_ID", id);
				voter.put("USER_NAME", name(id));
				voters.add(voter);
			}
			Map<String, Object> row = new LinkedHashMap<String, Object>();
			row.put("ITEM_ID", item.get("ITEM_ID"));
			row.put("ITEM_TITLE", item.get("ITEM_TITLE"));
			row.put("ITEM_SCALE", String.valueOf(total == 0 ? 0 : voters.size() * 100 / total));
			row.put("VOTE_RESULT_LIST", voters);
			rows.add(row);
		}
		ResponseObject r = ok();
		for (String key : new String[] { "VOTE_SUBJECT", "VOTE_CONTENT", "EXPIRATION_TIME", "VOTE_MODE", "VOTE_MAX_SIZE" }) {
			r.setParameter(key, v.get(key));
		}
		r.setParameter("IS_VOTE", voted(v, me) ? "1" : "0");
		r.setParameter("IS_JION", open && ids(v.get("USER_IDS")).contains(me) ? "1" : "0");
		r.setParameter("ITEM_LIST", rows);
		return r;
	}

	@SuppressWarnings("unchecked")
	private static boolean voted(Map<String, Object> vote, String userId) {
		for (Map<String, String> item : (List<Map<String, String>>) vote.get("ITEMS")) {
			if (ids(item.get("VOTERS")).contains(userId)) {
				return true;
			}
		}
		return false;
	}

	private static Map<String, String> item(List<Map<String, String>> items, String itemId) {
		for (Map<String, String> item : items) {
			if (item.get("ITEM_ID").equals(itemId)) {
				return item;
			}
		}
		return null;
	}

}
