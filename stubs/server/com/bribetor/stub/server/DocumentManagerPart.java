// Replacement server (stand-in for the app's unreachable server): the document centre (module 1200) and the
// help page of the settings (HELP_URL of the login reply).
// Seed: section "document" of seed.json: folders (ID, PID = parent folder or "-1", NAME, GROUP "1" my documents /
// "0" unit documents, USER_ID = owner), files (the same keys but ID; CONTENT = the text stored; EXTENSION only
// where it is not the name's, e.g. "onlineFile"), HELP_PAGE (HTML).
// Documents are Store files of kind "document" (fields parent, groupId, USER_ID, extension), so the upload
// address dua (FilePart) adds them and the download address dda serves them by their id. "My documents" are a
// user's own; unit documents are listed to everyone and changed by no one here.
package com.bribetor.stub.server;

import com.bribetor.ioop.bcs.agreement.pojo.ResponseObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DocumentManagerPart extends Part {
	static final String LIST = "/resources/document/document_list";
	static final String FOLDER_ADD = "/resources/document/document_folder_add";
	static final String MOVE = "/resources/document/document_move";
	static final String DELETE = "/resources/document/document_delete";
	static final String HELP = "/help";

	private static List<Map<String, String>> sFolders;
	private String mHelp;

	@SuppressWarnings("unchecked")
	public DocumentManagerPart() throws Exception {
		Map<String, Object> seed = Store.seed("document");
		mHelp = (String) seed.get("HELP_PAGE");
		sFolders = new ArrayList<Map<String, String>>();
		for (Map<String, String> f : (List<Map<String, String>>) seed.get("folders")) {
			sFolders.add(new LinkedHashMap<String, String>(f));
		}
		for (Map<String, String> f : (List<Map<String, String>>) seed.get("files")) {
			Map<String, String> fields = new LinkedHashMap<String, String>();
			fields.put("kind", "document");
			fields.put("parent", f.get("PID"));
			fields.put("groupId", f.get("GROUP"));
			fields.put("USER_ID", f.get("USER_ID"));
			if (f.containsKey("EXTENSION")) {
				fields.put("extension", f.get("EXTENSION"));
			}
			Store.addFile(f.get("NAME"), f.get("CONTENT").getBytes("UTF-8"), fields);
		}
	}

	/** The folders: ID, PID, NAME, GROUP, USER_ID. */
	public static List<Map<String, String>> folders() {
		return sFolders;
	}

	/** The documents (Store files of kind "document"). */
	public static List<Store.StoredFile> documents() {
		return Store.files("kind", "document");
	}

	public String[] paths() {
		return new String[] { LIST, FOLDER_ADD, MOVE, DELETE, HELP };
	}

	public String[] openPaths() {
		return new String[] { HELP };
	}

	public ResponseObject handle(Req req) throws Exception {
		if (req.path.equals(HELP)) {
			req.sendBytes(mHelp.getBytes("UTF-8"), "text/html;charset=UTF-8");
			return null;
		}
		String me = req.userId();
		if (req.path.equals(LIST)) {
			ResponseObject r = ok();
			r.setParameter("DOCUMENT_LIST", list(req.p("GROUP"), me, req.p("ID"), req.p("SEARCHTITLE")));
			return r;
		} else if (req.path.equals(FOLDER_ADD)) {
			String parent = req.p("ID");
			String name = req.p("NAME").trim();
			if (!parent.equals("-1") && own(parent, me) == null) {
				return fail("上级文件夹不存在!");
			} else if (name.length() == 0) {
				return fail("请输入文件夹名称");
			}
			for (Map<String, String> f : sFolders) {
				if (f.get("PID").equals(parent) && f.get("NAME").equals(name) && visible(f.get("GROUP"), f.get("USER_ID"), "1", me)) {
					return fail("已经有存在的文件名，请重新命名！");
				}
			}
			Map<String, String> folder = new LinkedHashMap<String, String>();
			folder.put("ID", Store.newId());
			folder.put("PID", parent);
			folder.put("NAME", name);
			folder.put("GROUP", "1");
			folder.put("USER_ID", me);
			sFolders.add(folder);
			ResponseObject r = ok("新建文件夹成功!");
			r.setParameter("DOCUMENT_LIST", list("1", me, parent, ""));
			return r;
		} else if (req.path.equals(MOVE)) {
			String target = req.p("TARGET");
			if (!target.equals("-1") && own(target, me) == null) {
				return fail("目标文件夹不存在!");
			}
			List<Object> items = items(req.p("SRCLIST"), me);
			if (items == null) {
				return fail("文档不存在或您无权操作!");
			}
			for (Object item : items) {
				if (item instanceof Map && inside(target, ((Map<?, ?>) item).get("ID"))) {
					return fail("不能将父级目录移动到它的子级!");
				}
			}
			for (Object item : items) {
				setParent(item, target);
			}
			return ok("移动成功!");
		} else {
			List<Object> items = items(req.p("DELETE_IDS"), me);
			if (items == null) {
				return fail("文档不存在或您无权操作!");
			}
			for (Object item : items) {
				remove(item);
			}
			return ok("删除成功!");
		}
	}

	/** The folder's content, or with a search text every entry of the group whose name holds it: folders first. */
	private List<Map<String, String>> list(String group, String me, String parent, String search) {
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (Map<String, String> f : sFolders) {
			if (visible(f.get("GROUP"), f.get("USER_ID"), group, me)
					&& (search.length() > 0 ? f.get("NAME").contains(search) : f.get("PID").equals(parent))) {
				rows.add(row(f.get("ID"), f.get("PID"), "folder", f.get("NAME"), "共" + count(f.get("ID")) + "项",
						f.get("USER_ID")));
			}
		}
		for (Store.StoredFile d : documents()) {
			if (visible(d.fields.get("groupId"), d.fields.get("USER_ID"), group, me)
					&& (search.length() > 0 ? d.name.contains(search) : d.fields.get("parent").equals(parent))) {
				rows.add(row(d.id, d.fields.get("parent"), extension(d), d.name, String.valueOf(d.data.length),
						d.fields.get("USER_ID")));
			}
		}
		return rows;
	}

	private static Map<String, String> row(String id, String pid, String extension, String name, String size,
			String userId) {
		Map<String, String> row = new LinkedHashMap<String, String>();
		row.put("ID", id);
		row.put("PID", pid);
		row.put("EXTENSION", extension);
		row.put("NAME", name);
		row.put("REALSIZE", size);
		Map<String, Object> person = Store.person(userId);
		row.put("USERNAME", person == null ? "" : (String) person.get("USER_NAME"));
		return row;
	}

	private static String extension(Store.StoredFile d) {
		if (d.fields.containsKey("extension")) {
			return d.fields.get("extension");
		}
		return d.name.indexOf('.') < 0 ? "" : d.name.substring(d.name.lastIndexOf('.') + 1);
	}

	/** Unit documents ("0") to all; my documents ("1") to their owner. */
	private static boolean visible(String rowGroup, String owner, String group, String me) {
		return rowGroup.equals(group) && (group.equals("0") || me.equals(owner));
	}

	private static int count(String folderId) {
		int n = 0;
		for (Map<String, String> f : sFolders) {
			n += f.get("PID").equals(folderId) ? 1 : 0;
		}
		for (Store.StoredFile d : documents()) {
			n += folderId.equals(d.fields.get("parent")) ? 1 : 0;
		}
		return n;
	}

	/** The user's own folder of "my documents" with this id, or null. */
	private static Map<String, String> own(String id, String me) {
		for (Map<String, String> f : sFolders) {
			if (f.get("ID").equals(id) && visible(f.get("GROUP"), f.get("USER_ID"), "1", me)) {
				return f;
			}
		}
		return null;
	}

	/** The user's own folders (maps) and documents (StoredFile) named by "id1,id2,"; null when one is not his. */
	private static List<Object> items(String ids, String me) {
		List<Object> items = new ArrayList<Object>();
		for (String id : ids.split(",")) {
			if (id.length() == 0) {
				continue;
			}
			Object item = own(id, me);
			Store.StoredFile d = Store.file(id);
			if (item == null && d != null && "document".equals(d.fields.get("kind"))
					&& visible(d.fields.get("groupId"), d.fields.get("USER_ID"), "1", me)) {
				item = d;
			}
			if (item == null) {
				return null;
			}
			items.add(item);
		}
		return items.isEmpty() ? null : items;
	}

	/** Whether folder id is the folder folderId or lies below it. */
	private static boolean inside(String id, Object folderId) {
		while (!id.equals("-1")) {
			if (id.equals(folderId)) {
				return true;
			}
			String parent = "-1";
			for (Map<String, String> f : sFolders) {
				if (f.get("ID").equals(id)) {
					parent = f.get("PID");
				}
			}
			id = parent;
		}
		return false;
	}

	@SuppressWarnings("unchecked")
	private static void setParent(Object item, String parent) {
		if (item instanceof Store.StoredFile) {
			((Store.StoredFile) item).fields.put("parent", parent);
		} else {
			((Map<String, String>) item).put("PID", parent);
		}
	}

	/** Removes a document, or a folder with all it holds. */
	@SuppressWarnings("unchecked")
	private static void remove(Object item) {
		if (item instanceof Store.StoredFile) {
			Store.removeFile(((Store.StoredFile) item).id);
			return;
		}
		String id = ((Map<String, String>) item).get("ID");
		sFolders.remove(item);
		for (Store.StoredFile d : documents()) {
			if (id.equals(d.fields.get("parent"))) {
				remove(d);
			}
		}
		for (Map<String, String> f : new ArrayList<Map<String, String>>(sFolders)) {
			if (f.get("PID").equals(id)) {
				remove(f);
			}
		}
	}
}
