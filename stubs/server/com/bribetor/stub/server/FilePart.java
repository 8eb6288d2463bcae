// Replacement server (stand-in for the app's unreachable server): files. Multipart uploads (file part
// "upload") to the login reply's aua/daua/pua/dua are stored in Store with their text fields; the download
// address (ada/pda/dda/dcda) serves them back by fileId; att_da deletes one.
package com.bribetor.stub.server;

import com.bribetor.ioop.bcs.agreement.pojo.ResponseObject;

import java.util.Map;

public class FilePart extends Part {
	public static final String UPLOAD_ATTACHMENT = "/file/upload/attachment";
	public static final String UPLOAD_DYNAMIC = "/file/upload/dynamic";
	public static final String UPLOAD_PHOTO = "/file/upload/photo";
	public static final String UPLOAD_DOCUMENT = "/file/upload/document";
	public static final String DOWNLOAD = "/file/download";
	public static final String DELETE = "/file/delete";

	public String[] paths() {
		return new String[] { UPLOAD_ATTACHMENT, UPLOAD_DYNAMIC, UPLOAD_PHOTO, UPLOAD_DOCUMENT, DOWNLOAD, DELETE };
	}

	public String[] openPaths() {
		return new String[] { UPLOAD_ATTACHMENT, UPLOAD_DYNAMIC, UPLOAD_PHOTO, UPLOAD_DOCUMENT, DOWNLOAD };
	}

	public ResponseObject handle(Req req) throws Exception {
		if (req.path.equals(DOWNLOAD)) {
			Store.StoredFile f = Store.file(req.p("fileId"));
			if (f == null) {
				req.status = 404;
				return fail("文件不存在!");
			}
			req.sendBytes(f.data, "application/octet-stream");
			return null;
		}
		if (req.path.equals(DELETE)) {
			return Store.removeFile(req.p("fileId")) ? ok("删除成功!") : fail("文件不存在!");
		}
		Store.StoredFile upload = req.files.get("upload");
		if (upload == null) {
			return fail("没有上传的文件!");
		}
		Map<String, String> fields = req.params;
		fields.put("kind", req.path.substring(req.path.lastIndexOf('/') + 1));
		// userId carries the SID: keep whose upload it is
		Map<String, Object> uploader = Store.userBySid(req.p("userId"));
		if (uploader != null) {
			fields.put("USER_ID", (String) uploader.get("USER_ID"));
		}
		if (req.p("objectId").length() == 0) {
			fields.put("objectId", Store.newId());
		}
		Store.StoredFile f = Store.addFile(upload.name, upload.data, fields);
		ResponseObject r = ok("上传成功!");
		r.setParameter("fileId", f.id);
		r.setParameter("objectId", f.fields.get("objectId"));
		r.setParameter("fileName", f.name);
		r.setParameter("fileSize", String.valueOf(f.data.length));
		r.setParameter("aUrl", Store.fileUrl(f.id));
		return r;
	}
}
