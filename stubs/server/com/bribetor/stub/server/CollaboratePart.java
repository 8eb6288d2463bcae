// Replacement server (stand-in for the app's unreachable server): approvals (module 1600). Templates come
// from the seed section "collaborate"; an item moves through its template's steps: coll_add makes a draft
// at step 0, a submit hands it to the next step's handlers (the step's USERS, or those picked in DOC_ACTIVITY),
// or back to whoever returned it; the last step ends it; coll_roll_back returns it to an earlier step.
// The current handlers have a to-do item (TYPE 1600, + DOC_KIND, DOC_TYPE_NAME, DOC_TITLE).
package com.bribetor.stub.server;

import com.bribetor.ioop.bcs.agreement.pojo.ResponseObject;

import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;

@SuppressWarnings("unchecked")
public class CollaboratePart extends Part {
	static final String P = "/resources/collaborate/";
	static final String TYPE = "1600";

	private static CollaboratePart sCurrent;
	private final ObjectMapper mMapper = new ObjectMapper();
	private List<Map<String, Object>> mCategories;
	private Map<String, Map<String, Object>> mTemplates = new LinkedHashMap<String, Map<String, Object>>();
	private List<Map<String, Object>> mItems;
	private List<Map<String, Object>> mIdeals;

	public CollaboratePart() {
		Map<String, Object> seed = Store.seed("collaborate");
		mCategories = (List<Map<String, Object>>) seed.get("categories");
		for (Map<String, Object> t : (List<Map<String, Object>>) seed.get("templates")) {
			mTemplates.put((String) t.get("TEM_TYPE"), t);
		}
		mItems = (List<Map<String, Object>>) seed.get("items");
		mIdeals = (List<Map<String, Object>>) seed.get("ideals");
		for (Map<String, Object> item : mItems) {
			for (Map.Entry<String, Object> hand : hands(item).entrySet()) {
				hand.setValue(storeSign(item, hand.getKey(), (String) hand.getValue()));
			}
			if ("doing".equals(item.get("STATE"))) {
				List<Map<String, Object>> history = maps(item, "HISTORY");
				addTodos(item, history.get(history.size() - 1).get("USER_ID"));
			}
		}
		sCurrent = this;
	}

	/** Tests: the stored item (DOC_ID, TASK_ID, STATE, STEP, HANDLERS, VALUES, HISTORY, SIGNS, HANDS...), or null. */
	public static Map<String, Object> item(String docId) {
		return sCurrent.find("DOC_ID", docId);
	}

	public String[] paths() {
		String[] names = { "coll_temtypeList", "collaborate_list", "coll_add", "coll_detail", "coll_y_detail",
				"coll_transaction", "coll_select_sbumit", "coll_select_users", "coll_back_select_users",
				"coll_flow_list", "coll_opinion_list", "coll_rollback_info", "coll_roll_back", "collaborate_handle",
				"coll_common_ideal_list", "coll_common_ideal_add", "coll_common_ideal_delete" };
		String[] paths = new String[names.length];
		for (int i = 0; i < names.length; i++) {
			paths[i] = P + names[i];
		}
		return paths;
	}

	/** COL_MAP: the user's waiting items per template, rows {kind, count}. */
	public void unread(Map<String, Object> user, ResponseObject reply) {
		Map<String, Integer> counts = new LinkedHashMap<String, Integer>();
		for (Map<String, String> todo : Store.todos((String) user.get("USER_ID"))) {
			if (TYPE.equals(todo.get("TYPE"))) {
				Integer n = counts.get(todo.get("DOC_KIND"));
				counts.put(todo.get("DOC_KIND"), n == null ? 1 : n + 1);
			}
		}
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (Map.Entry<String, Integer> e : counts.entrySet()) {
			Map<String, String> row = new LinkedHashMap<String, String>();
			row.put("kind", e.getKey());
			row.put("count", String.valueOf(e.getValue()));
			rows.add(row);
		}
		reply.setParameter("COL_MAP", rows);
	}

	public ResponseObject handle(Req req) throws Exception {
		String name = req.path.substring(P.length());
		if (name.equals("coll_temtypeList")) {
			return templateList();
		} else if (name.equals("collaborate_list")) {
			return list(req);
		} else if (name.equals("coll_add")) {
			return add(req);
		} else if (name.startsWith("coll_common_ideal")) {
			return ideals(req, name);
		}
		Map<String, Object> item = req.p("DOC_ID").length() > 0 ? find("DOC_ID", req.p("DOC_ID"))
				: find("WORKFLOW_ID", req.p("WORKFLOW_ID").length() > 0 ? req.p("WORKFLOW_ID") : req.p("WORK_FLOW_ID"));
		if (name.equals("coll_detail") || name.equals("coll_y_detail")) {
			return detail(req, item, name.equals("coll_y_detail"));
		} else if (name.equals("collaborate_handle")) {
			// the earlier handwriting of the sign area MODIF_NAME
			String fileId = item == null ? null : (String) hands(item).get(req.p("MODIF_NAME"));
			ResponseObject r = ok();
			r.setParameter("VIEW_HAND_WEB", fileId == null ? "" : Store.fileUrl(fileId));
			return r;
		} else if (item == null) {
			return fail("记录不存在!");
		} else if (name.equals("coll_flow_list")) {
			return flows(item);
		} else if (name.equals("coll_opinion_list")) {
			ResponseObject r = ok();
			r.setParameter("SIGNS", maps(item, "SIGNS"));
			return r;
		}
		// the rest act on the item's current task
		if (!req.p("TASK_ID").equals(item.get("TASK_ID")) || !handlers(item).contains(req.userId())) {
			return fail("该审批已被办理或您不是当前办理人!");
		}
		if (name.equals("coll_transaction") || name.equals("coll_select_sbumit")) {
			return submit(req, item, name.equals("coll_select_sbumit"));
		} else if (name.equals("coll_select_users") || name.equals("coll_back_select_users")) {
			return candidates(item, name.equals("coll_back_select_users"));
		} else if (name.equals("coll_rollback_info")) {
			return rollbackInfo(item);
		}
		return rollback(req, item);
	}

	private ResponseObject templateList() {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> c : mCategories) {
			List<Map<String, String>> temps = new ArrayList<Map<String, String>>();
			for (String id : (List<String>) c.get("TEMPLATES")) {
				Map<String, Object> t = mTemplates.get(id);
				Map<String, String> row = new LinkedHashMap<String, String>();
				row.put("DOCUMENT_TEM_TYPE", id);
				row.put("DOCUMENT_TEM_NAME", (String) t.get("NAME"));
				row.put("MOA_ICON", (String) t.get("MOA_ICON"));
				temps.add(row);
			}
			Map<String, Object> row = new LinkedHashMap<String, Object>();
			row.put("COLL_TEMTYPE_NAME", c.get("COLL_TEMTYPE_NAME"));
			row.put("COLL_TEMTYPE_ITEMLIST", temps);
			rows.add(row);
		}
		ResponseObject r = ok();
		r.setParameter("COLL_TEMTYPE_LIST", rows);
		return r;
	}

	/** DOC_TYPE 1 waiting for the user, 2 handled by the user and still running, 3 ended; DOCUMENT_TEM_TYPE "" = all. */
	private ResponseObject list(Req req) {
		String kind = req.p("DOCUMENT_TEM_TYPE");
		Map<String, Object> t = mTemplates.get(kind);
		if (kind.length() > 0 && t == null) {
			return fail("E01:审批类型不存在!");
		}
		String uid = req.userId();
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (Map<String, Object> item : mItems) {
			boolean doing = "doing".equals(item.get("STATE"));
			boolean mine = handlers(item).contains(uid);
			boolean took = uid.equals(item.get("CREATOR")) || handledBy(item, uid);
			String type = req.p("DOC_TYPE");
			boolean show = type.equals("1") ? doing && mine : type.equals("2") ? doing && took && !mine
					: "end".equals(item.get("STATE")) && took;
			if (show && (kind.length() == 0 || kind.equals(item.get("TEM_TYPE")))
					&& ((String) item.get("TITLE")).contains(req.p("DOC_TITLE"))) {
				Map<String, Object> it = template(item);
				Map<String, String> row = new LinkedHashMap<String, String>();
				row.put("DOC_ID", (String) item.get("DOC_ID"));
				row.put("TASK_ID", (String) item.get("TASK_ID"));
				row.put("DOC_TITLE", (String) item.get("TITLE"));
				row.put("DOC_EXT", (String) it.get("FORM"));
				row.put("DOC_SENDER", userName((String) item.get("CREATOR")));
				row.put("DOC_DATE", (String) item.get("TIME"));
				row.put("DOCUMENT_TEM_TYPE", (String) item.get("TEM_TYPE"));
				row.put("TEM_TYPE_NAME", (String) it.get("NAME"));
				rows.add(row);
			}
		}
		ResponseObject r = page(req, "DOC_LIST", rows);
		r.setParameter("DOC_TYPE", t == null ? "" : t.get("FORM"));
		r.setParameter("NEW_RIGHT", t == null || "frm".equals(t.get("FORM")) ? "yes" : "no");
		return r;
	}

	/** A new draft of the template TEM_TYPE at its first step, for the user. */
	private ResponseObject add(Req req) throws Exception {
		Map<String, Object> t = mTemplates.get(req.p("TEM_TYPE"));
		if (t == null) {
			return fail("审批类型不存在!");
		}
		Map<String, Object> item = new LinkedHashMap<String, Object>();
		item.put("DOC_ID", Store.newId());
		item.put("TASK_ID", Store.newId());
		item.put("TEM_TYPE", t.get("TEM_TYPE"));
		item.put("TITLE", t.get("NAME"));
		item.put("CREATOR", req.userId());
		item.put("TIME", Store.now());
		item.put("STATE", "draft");
		item.put("STEP", "0");
		List<String> handlers = new ArrayList<String>();
		handlers.add(req.userId());
		item.put("HANDLERS", handlers);
		item.put("LEVEL", "");
		item.put("VALUES", new LinkedHashMap<String, String>());
		item.put("HISTORY", new ArrayList<Map<String, Object>>());
		item.put("SIGNS", new ArrayList<Map<String, Object>>());
		mItems.add(0, item);
		return detail(req, item, false);
	}

	/** coll_detail (DOC_DETAIL + form of the current step) or coll_y_detail (read-only form, keys at top level). */
	private ResponseObject detail(Req req, Map<String, Object> item, boolean view) throws Exception {
		ResponseObject r = ok();
		if (item == null) {
			Map<String, String> none = new LinkedHashMap<String, String>();
			none.put("IS_EXIST_DOC", "-1");
			r.setParameter(view ? "IS_EXIST_DOC" : "DOC_DETAIL", view ? "-1" : none);
			r.setParameter("DOC_ID", req.p("DOC_ID"));
			r.setParameter("DOC_JSON", "[]");
			return r;
		}
		if (!view && !handlers(item).contains(req.userId())) {
			return fail("该审批已被办理或您不是当前办理人!");
		}
		Map<String, Object> t = template(item);
		int step = step(item);
		String state = "end".equals(item.get("STATE")) ? "2" : "1";
		String hands = "";
		for (Object fileId : hands(item).values()) {
			hands = Store.fileUrl((String) fileId);
		}
		List<Map<String, String>> files = new ArrayList<Map<String, String>>();
		for (Store.StoredFile f : Store.files("objectId", (String) item.get("DOC_ID"))) {
			if (!"sign".equals(f.fields.get("kind"))) {
				Map<String, String> row = new LinkedHashMap<String, String>();
				row.put("DOC_FILE_ID", f.id);
				row.put("DOC_FILE_NAME", f.name);
				row.put("DOC_FILE_TYPE", f.name.substring(f.name.lastIndexOf('.') + 1));
				row.put("DOC_FILE_SIZE", String.valueOf(f.data.length));
				row.put("DOC_FILE_URL", Store.fileUrl(f.id));
				files.add(row);
			}
		}
		r.setParameter("DOC_JSON", mMapper.writeValueAsString(form(item, t, view ? null : steps(t).get(step))));
		r.setParameter("DOC_FILE", files);
		r.setParameter("DOCUMENT_STATE", state);
		r.setParameter("VIEW_HAND_WEB", hands);
		r.setParameter("WORKFLOW_ID", "W" + item.get("DOC_ID"));
		if (view) {
			r.setParameter("DOC_ID", item.get("DOC_ID"));
			r.setParameter("IS_EXIST_DOC", "1");
			return r;
		}
		Map<String, Object> st = steps(t).get(step);
		List<Map<String, String>> modify = new ArrayList<Map<String, String>>();
		if (st.get("SIGN") != null) {
			Map<String, String> m = new LinkedHashMap<String, String>();
			m.put("MODIF_NAME", (String) st.get("SIGN"));
			modify.add(m);
		}
		boolean hasNext = step + 1 < steps(t).size();
		Map<String, String> d = new LinkedHashMap<String, String>();
		d.put("DOC_ID", (String) item.get("DOC_ID"));
		d.put("WORKFLOW_ID", "W" + item.get("DOC_ID"));
		d.put("TASK_ID", (String) item.get("TASK_ID"));
		d.put("STEP_ID", (String) st.get("CODE"));
		d.put("TASK_NAME", (String) st.get("NAME"));
		d.put("TEMPLATE_ID", (String) t.get("TEM_TYPE"));
		d.put("WO_ID", "");
		d.put("FORM_ID", (String) t.get("TEM_TYPE"));
		d.put("DOC_TITLE", (String) item.get("TITLE"));
		d.put("IS_ROLL_BACK", step > 0 ? "1" : "0");
		d.put("IS_BEBACK", item.get("BACK_STEP") != null ? "true" : "false");
		d.put("IS_EMPTY_PARTI", "false");
		d.put("SPLIT_TYPE", "0");
		d.put("IS_SELECT", "true".equals(t.get("SELECT")) && hasNext ? "true" : "false");
		d.put("IS_GETING", "");
		d.put("IS_EXIST_DOC", "1");
		d.put("RELATION_STATE", "0");
		d.put("DOC_ACTIVITY", mMapper.writeValueAsString(hasNext ? activity(steps(t).get(step + 1), (List<String>) steps(t).get(step + 1).get("USERS"), "userList")
				: new ArrayList<Object>()));
		d.put("TEM_TYPE", (String) t.get("TEM_TYPE"));
		r.setParameter("DOC_DETAIL", d);
		r.setParameter("DOC_MODIFY", modify);
		r.setParameter("COLLABORATE_LEVEL", item.get("LEVEL"));
		return r;
	}

	/** The form of the item: fields {ID, NAME, VALUE, RIGHT, TYPE}; st null = all read-only. */
	private List<Map<String, String>> form(Map<String, Object> item, Map<String, Object> t, Map<String, Object> st) {
		Map<String, String> values = (Map<String, String>) item.get("VALUES");
		List<Map<String, String>> fields = new ArrayList<Map<String, String>>();
		for (Map<String, Object> f : maps(t, "FIELDS")) {
			String id = (String) f.get("ID");
			String right = st != null && list(st, "EDIT").contains(id) ? "MODIFY"
					: st != null && list(st, "HIDE").contains(id) ? "HIDDEN" : "READONLY";
			String value = values.get(id) == null ? "" : values.get(id);
			if ("select".equals(f.get("TYPE"))) {
				// the options, the chosen one first (the first is shown selected)
				String options = (String) f.get("VALUE");
				value = value.length() == 0 ? options : value + ("," + options + ",").replace("," + value + ",", ",").replaceAll(",$", "");
			} else if ("file".equals(f.get("TYPE"))) {
				value = right.equals("MODIFY") ? "MODIFY" : "READONLY";
			}
			Map<String, String> row = new LinkedHashMap<String, String>();
			row.put("ID", id);
			row.put("NAME", (String) f.get("NAME"));
			row.put("VALUE", value);
			row.put("RIGHT", right);
			row.put("TYPE", (String) f.get("TYPE"));
			fields.add(row);
		}
		return fields;
	}

	/** coll_transaction / coll_select_sbumit: stores the form and opinions, hands the item on. */
	private ResponseObject submit(Req req, Map<String, Object> item, boolean select) throws Exception {
		Map<String, Object> t = template(item);
		int step = step(item);
		Map<String, Object> st = steps(t).get(step);
		if (step == 0 && req.p("DOC_TITLE").trim().length() == 0) {
			return fail("请填写审批标题!");
		}
		List<Map<String, String>> modifs = req.p("MODIFS").length() > 0 ? mMapper.readValue(req.p("MODIFS"), List.class)
				: new ArrayList<Map<String, String>>();
		if (st.get("SIGN") != null && modifs.isEmpty() && req.p("SIGN_IMAGE_STR").length() == 0) {
			return fail("请填写签批意见!");
		}
		// where to: the chosen step and users, back to whoever returned it, or the next step's handlers
		int target;
		List<String> users = new ArrayList<String>();
		boolean back = "true".equals(req.p("IS_BEBACK")) && item.get("BACK_STEP") != null;
		if (select) {
			List<Map<String, Object>> acts = mMapper.readValue(req.p("DOC_ACTIVITY"), List.class);
			target = acts.isEmpty() ? -1 : indexOf(t, (String) acts.get(0).get("ACTIVITY_CODE"));
			if (target != (back ? Integer.parseInt((String) item.get("BACK_STEP")) : step + 1)) {
				return fail("办理环节错误!");
			}
			for (Map<String, Object> u : maps(acts.get(0), "userList")) {
				if (Store.person((String) u.get("id")) != null) {
					users.add((String) u.get("id"));
				}
			}
			if (users.isEmpty()) {
				return fail("请选择下一环节办理人!");
			}
		} else if (back) {
			target = Integer.parseInt((String) item.get("BACK_STEP"));
			users.add((String) item.get("BACK_BY"));
		} else {
			target = step + 1;
			if (target < steps(t).size()) {
				users.addAll(list(steps(t).get(target), "USERS"));
				if (users.isEmpty()) {
					return fail("请选择下一环节办理人!");
				}
			}
		}
		// the form fields this step may change
		Map<String, String> values = (Map<String, String>) item.get("VALUES");
		if (req.p("DOC_JSON").length() > 0) {
			for (Map<String, String> f : (List<Map<String, String>>) mMapper.readValue(req.p("DOC_JSON"), List.class)) {
				if (list(st, "EDIT").contains(f.get("ID"))) {
					values.put(f.get("ID"), f.get("VALUE"));
				}
			}
		}
		if (step == 0) {
			item.put("TITLE", req.p("DOC_TITLE").trim());
			item.put("LEVEL", req.p("COLLABORATE_LEVEL"));
			item.put("TIME", Store.now());
		}
		for (Map<String, String> m : modifs) {
			addSign(req, item, (String) st.get("NAME"), m.get("msgName"), m.get("msgContent"));
		}
		// handwriting "(name):base64#(name2):base64"
		for (String part : req.p("SIGN_IMAGE_STR").split("#")) {
			int colon = part.indexOf("):");
			if (part.startsWith("(") && colon > 0) {
				String signName = part.substring(1, colon);
				hands(item).put(signName, storeSign(item, signName, part.substring(colon + 2)));
			}
		}
		history(req, item, step, back ? "提交回退人" : "提交");
		item.remove("BACK_STEP");
		item.remove("BACK_BY");
		moveTo(req, item, target, users);
		ResponseObject r = ok(step == 0 ? "提交成功!" : "办理成功!");
		Map<String, String> d = new LinkedHashMap<String, String>();
		d.put("DOC_ID", (String) item.get("DOC_ID"));
		d.put("TASK_ID", (String) item.get("TASK_ID"));
		r.setParameter("DOC_DETAIL", d);
		return r;
	}

	/** Candidates for the next step (DOC_ACTIVITY rows ACTIVITY_CODE, ACTIVITY_NAME; ORG_LIST per department), or for the step that returned the item. */
	private ResponseObject candidates(Map<String, Object> item, boolean back) {
		Map<String, Object> t = template(item);
		int target = back ? (item.get("BACK_STEP") == null ? -1 : Integer.parseInt((String) item.get("BACK_STEP")))
				: step(item) + 1;
		if (target < 0 || target >= steps(t).size()) {
			return fail(back ? "该审批没有被回退!" : "已是最后环节!");
		}
		List<Map<String, Object>> orgs = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> dept : Store.depts()) {
			List<Map<String, String>> users = new ArrayList<Map<String, String>>();
			for (Map<String, Object> p : Store.people()) {
				if (dept.get("DEPT_ID").equals(p.get("DEPT_ID"))
						&& (!back || p.get("USER_ID").equals(item.get("BACK_BY")))) {
					Map<String, String> u = new LinkedHashMap<String, String>();
					u.put("USER_ID", (String) p.get("USER_ID"));
					u.put("USER_NAME", (String) p.get("USER_NAME"));
					users.add(u);
				}
			}
			if (!users.isEmpty()) {
				Map<String, Object> org = new LinkedHashMap<String, Object>();
				org.put("ORG_NAME", dept.get("DEPT_NAME"));
				org.put("USER_LIST", users);
				orgs.add(org);
			}
		}
		ResponseObject r = ok();
		r.setParameter("DOC_ACTIVITY", activity(steps(t).get(target), null, null));
		r.setParameter("ORG_LIST", orgs);
		return r;
	}

	/** The earlier steps the item went through, each with the users who handled it. */
	private ResponseObject rollbackInfo(Map<String, Object> item) throws Exception {
		Map<String, Object> t = template(item);
		List<Map<String, Object>> acts = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < step(item); i++) {
			List<Map<String, String>> users = new ArrayList<Map<String, String>>();
			for (Map<String, Object> h : maps(item, "HISTORY")) {
				String uid = (String) h.get("USER_ID");
				Map<String, String> u = new LinkedHashMap<String, String>();
				u.put("id", uid);
				u.put("name", userName(uid));
				if (String.valueOf(i).equals(h.get("STEP")) && !users.contains(u)) {
					users.add(u);
				}
			}
			if (!users.isEmpty()) {
				Map<String, Object> a = new LinkedHashMap<String, Object>();
				a.put("activityName", steps(t).get(i).get("NAME"));
				a.put("activityCode", steps(t).get(i).get("CODE"));
				a.put("userList", users);
				acts.add(a);
			}
		}
		ResponseObject r = ok();
		r.setParameter("CURRENT_ACTIVITY_NAME", steps(t).get(step(item)).get("NAME"));
		r.setParameter("DEF_NEXT_ACTIVITY", mMapper.writeValueAsString(acts));
		return r;
	}

	/** Returns the item to the earlier step ACTIVITY_CODE, to USER_IDS ("a,b,"), with the reason ROLL_BACK_MES. */
	private ResponseObject rollback(Req req, Map<String, Object> item) {
		Map<String, Object> t = template(item);
		int step = step(item);
		int target = indexOf(t, req.p("ACTIVITY_CODE"));
		List<String> users = new ArrayList<String>();
		for (String id : req.p("USER_IDS").split(",")) {
			if (Store.person(id) != null) {
				users.add(id);
			}
		}
		if (target < 0 || target >= step) {
			return fail("回退环节错误!");
		} else if (users.isEmpty()) {
			return fail("请选择回退环节的办理人!");
		} else if (req.p("ROLL_BACK_MES").trim().length() == 0) {
			return fail("请填写回退意见!");
		}
		addSign(req, item, (String) steps(t).get(step).get("NAME"), "回退意见", req.p("ROLL_BACK_MES"));
		history(req, item, step, "回退");
		item.put("BACK_STEP", String.valueOf(step));
		item.put("BACK_BY", req.userId());
		moveTo(req, item, target, users);
		return ok("回退成功!");
	}

	/** FLOWS: one node per step, with who handled it (and who is handling it now). */
	private ResponseObject flows(Map<String, Object> item) {
		Map<String, Object> t = template(item);
		boolean ended = "end".equals(item.get("STATE"));
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < steps(t).size(); i++) {
			List<Map<String, String>> vos = new ArrayList<Map<String, String>>();
			for (Map<String, Object> h : maps(item, "HISTORY")) {
				if (String.valueOf(i).equals(h.get("STEP"))) {
					vos.add(vo(userName((String) h.get("USER_ID")), (String) h.get("TIME"), (String) h.get("ACTION")));
				}
			}
			boolean now = !ended && i == step(item);
			if (now) {
				for (String uid : handlers(item)) {
					vos.add(vo(userName(uid), "", "待办理"));
				}
			}
			Map<String, Object> row = new LinkedHashMap<String, Object>();
			row.put("FLOW_NAME", steps(t).get(i).get("NAME"));
			row.put("FLOW_STATE", now ? "办理中" : vos.isEmpty() ? "未办理" : "办理完");
			row.put("FLOW_SPLIT_TYPE", "");
			row.put("FLOW_VO", vos);
			rows.add(row);
		}
		ResponseObject r = ok();
		r.setParameter("FLOWS", rows);
		return r;
	}

	private ResponseObject ideals(Req req, String name) {
		String uid = req.userId();
		if (name.endsWith("_add")) {
			String content = req.p("CONTENT").trim();
			if (content.length() == 0) {
				return fail("意见内容不能为空!");
			}
			for (Map<String, Object> i : mIdeals) {
				if ((uid.equals(i.get("USER_ID")) || "".equals(i.get("USER_ID"))) && content.equals(i.get("DOC_IDEAL_NAME"))) {
					return fail("该常用意见已在列表中!");
				}
			}
			Map<String, Object> i = new LinkedHashMap<String, Object>();
			i.put("USER_ID", uid);
			i.put("DOC_IDEAL_ID", Store.newId());
			i.put("DOC_IDEAL_NAME", content);
			mIdeals.add(i);
			return ok("添加成功!");
		} else if (name.endsWith("_delete")) {
			for (Map<String, Object> i : mIdeals) {
				if (uid.equals(i.get("USER_ID")) && req.p("IDEALID").equals(i.get("DOC_IDEAL_ID"))) {
					mIdeals.remove(i);
					return ok("删除成功!");
				}
			}
			// the app deletes the documents' common opinions through this path too
			for (Map<String, String> i : DocPart.ideals(uid)) {
				if (!"0".equals(i.get("DOC_IDEAL_ID")) && req.p("IDEALID").equals(i.get("DOC_IDEAL_ID"))) {
					DocPart.ideals(uid).remove(i);
					return ok("删除成功!");
				}
			}
			return fail("常用意见不存在!");
		}
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> i : mIdeals) {
			if (uid.equals(i.get("USER_ID")) || "".equals(i.get("USER_ID"))) {
				Map<String, Object> row = new LinkedHashMap<String, Object>(i);
				row.remove("USER_ID");
				rows.add(row);
			}
		}
		ResponseObject r = ok();
		r.setParameter("DOC_IDEAL_LIST", rows);
		return r;
	}

	// ---- item state ----

	/** Moves the item to step target with these handlers (past the last step: ended), with a new task and to-do items. */
	private void moveTo(Req req, Map<String, Object> item, int target, List<String> users) {
		Store.removeTodo(null, TYPE, (String) item.get("DOC_ID"));
		item.put("TASK_ID", Store.newId());
		if (target >= steps(template(item)).size()) {
			item.put("STATE", "end");
			item.put("HANDLERS", new ArrayList<String>());
			return;
		}
		item.put("STATE", "doing");
		item.put("STEP", String.valueOf(target));
		item.put("HANDLERS", users);
		addTodos(item, req.userId());
	}

	private void addTodos(Map<String, Object> item, Object senderId) {
		Map<String, Object> t = template(item);
		for (String uid : handlers(item)) {
			Map<String, String> todo = Store.addTodo(uid, TYPE, (String) item.get("DOC_ID"), (String) item.get("TITLE"),
					userName((String) senderId), (String) item.get("TASK_ID"));
			todo.put("DOC_KIND", (String) t.get("TEM_TYPE"));
			todo.put("DOC_TYPE_NAME", (String) t.get("NAME"));
			todo.put("DOC_TITLE", (String) item.get("TITLE"));
		}
	}

	private void history(Req req, Map<String, Object> item, int step, String action) {
		Map<String, Object> h = new LinkedHashMap<String, Object>();
		h.put("STEP", String.valueOf(step));
		h.put("USER_ID", req.userId());
		h.put("TIME", Store.now());
		h.put("ACTION", action);
		maps(item, "HISTORY").add(h);
	}

	private void addSign(Req req, Map<String, Object> item, String taskName, String type, String text) {
		Map<String, Object> s = new LinkedHashMap<String, Object>();
		s.put("SIGN_TASK_NAME", taskName);
		s.put("SIGN_USER_NAME", req.userName());
		s.put("SIGN_TIME", Store.now());
		s.put("SIGN_TYPE", type);
		s.put("SIGN_OPIONION", text);
		maps(item, "SIGNS").add(s);
	}

	/** Stores a handwritten sign (base64 PNG) of the item's sign area; returns the file id. */
	private static String storeSign(Map<String, Object> item, String signName, String base64) {
		Map<String, String> fields = new LinkedHashMap<String, String>();
		fields.put("objectId", (String) item.get("DOC_ID"));
		fields.put("kind", "sign");
		return Store.addFile(signName + ".png", Base64.getMimeDecoder().decode(base64), fields).id;
	}

	/** Handwritten signs of the item: area name -> file id. */
	private static Map<String, Object> hands(Map<String, Object> item) {
		if (item.get("HANDS") == null) {
			item.put("HANDS", new LinkedHashMap<String, Object>());
		}
		return (Map<String, Object>) item.get("HANDS");
	}

	private Map<String, Object> find(String key, String value) {
		for (Map<String, Object> item : mItems) {
			String v = key.equals("WORKFLOW_ID") ? "W" + item.get("DOC_ID") : (String) item.get(key);
			if (v.equals(value)) {
				return item;
			}
		}
		return null;
	}

	private boolean handledBy(Map<String, Object> item, String uid) {
		for (Map<String, Object> h : maps(item, "HISTORY")) {
			if (uid.equals(h.get("USER_ID"))) {
				return true;
			}
		}
		return false;
	}

	/** A next-step row {ACTIVITY_CODE, ACTIVITY_NAME} (+ userKey: the users as {id, name}). */
	private List<Map<String, Object>> activity(Map<String, Object> st, List<String> users, String userKey) {
		Map<String, Object> a = new LinkedHashMap<String, Object>();
		a.put("ACTIVITY_CODE", st.get("CODE"));
		a.put("ACTIVITY_NAME", st.get("NAME"));
		if (userKey != null) {
			List<Map<String, String>> list = new ArrayList<Map<String, String>>();
			for (String uid : users == null ? new ArrayList<String>() : users) {
				Map<String, String> u = new LinkedHashMap<String, String>();
				u.put("id", uid);
				u.put("name", userName(uid));
				list.add(u);
			}
			a.put(userKey, list);
		}
		List<Map<String, Object>> acts = new ArrayList<Map<String, Object>>();
		acts.add(a);
		return acts;
	}

	private static Map<String, String> vo(String user, String time, String state) {
		Map<String, String> vo = new LinkedHashMap<String, String>();
		vo.put("USER_NAME", user);
		vo.put("DEAL_TIME", time);
		vo.put("DEAL_STATE", state);
		return vo;
	}

	private Map<String, Object> template(Map<String, Object> item) {
		return mTemplates.get(item.get("TEM_TYPE"));
	}

	private static List<Map<String, Object>> steps(Map<String, Object> t) {
		return maps(t, "STEPS");
	}

	private static int indexOf(Map<String, Object> t, String code) {
		for (int i = 0; i < steps(t).size(); i++) {
			if (steps(t).get(i).get("CODE").equals(code)) {
				return i;
			}
		}
		return -1;
	}

	private static int step(Map<String, Object> item) {
		return Integer.parseInt((String) item.get("STEP"));
	}

	private static List<String> handlers(Map<String, Object> item) {
		return (List<String>) item.get("HANDLERS");
	}

	private static List<String> list(Map<String, Object> map, String key) {
		Object v = map.get(key);
		return v == null ? new ArrayList<String>() : (List<String>) v;
	}

	private static List<Map<String, Object>> maps(Map<String, Object> map, String key) {
		Object v = map.get(key);
		return v == null ? new ArrayList<Map<String, Object>>() : (List<Map<String, Object>>) v;
	}

	private static String userName(String uid) {
		Map<String, Object> p = Store.person(uid);
		return p == null ? "" : (String) p.get("USER_NAME");
	}
}
