/*
 * Client for internal mail: list a mailbox, read a mail or open it for editing, delete mails, and
 * save or send. Each call appends its fields to createReqParam's list, posts them to a
 * /resources/mail path, keeps the reply in the inherited resultJSON and returns getResult's parse
 * of it. The class also holds public static caches for the chosen recipient and copy units and
 * people and for the attachment list. These caches are shared by every instance and start as null,
 * so code reading them must handle null until something assigns them.
 */
package com.bribetor.androidnma.client;

import com.bribetor.androidnma.domain.Contact;
import com.bribetor.androidnma.domain.FileInfo;
import com.bribetor.http.HttpClient;
import com.bribetor.ioop.bcs.agreement.pojo.ResponseObject;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;

public class MailClient extends BaseClient {

	/**
	 * These codes are strings because they go into form fields; the int MAIL_OPT codes below are
	 * not sent by any request in this class.
	 */
	public static final String MAIL_CREATE_NEW = "301"; // 添加新邮件
	public static final String MAIL_CREATE_DRAFT = "302"; // 草稿箱发邮件
	public static final String MAIL_CREATE_SEND_DRAFT = "303"; // 从已发送（草稿箱）拷贝发送

	public static final int MAIL_OPT＿ADD = 1; // 写新邮件
	public static final int MAIL_OPT_RESEND = 2; // 从已发送（草稿箱）拷贝发送
	public static final int MAIL_OPT_REPLY = 3; // 回复
	public static final int MAIL_OPT_SENDBOX = 4; // 从发件、草稿箱编辑发送邮件
	public static final int MAIL_OPT_REPLY_CONTENT = 5;// 回复（带内容）
	public static final int MAIL_OPT_REPLY_ALL = 6;// 全部转发
	public static final int MAIL_OPT_REPLY_CONTENT_ALL = 7;// 全部转发（带内容）
	/**
	 * MAIL_OPT is a key string rather than an operation code, and no method here uses it.
	 */
	public static final String MAIL_OPT = "opt"; // 操作标识

	/**
	 * Mailbox codes, in the form getMailList expects for mailType.
	 */
	public static final String MAIL_TYPE_RECEIVER = "AN"; // 收件箱
	public static final String MAIL_TYPE_SEND = "BN"; // 已发送
	public static final String MAIL_TYPE_DRAFT = "CN"; // 草稿箱

	/**
	 * Each inner LinkedHashMap keeps its contacts in insertion order. The fields are static and
	 * mutable, so all instances and threads share one selection.
	 */
	public static Map<String, LinkedHashMap<String, Contact>> mainSendUnitSel = null;// 收件人单位缓存
	public static Map<String, LinkedHashMap<String, Contact>> copySendUnitSel = null;// 抄送单位缓存
	public static Map<String, LinkedHashMap<String, Contact>> mainSendPerSel = null;// 收件人缓存
	public static Map<String, LinkedHashMap<String, Contact>> copySendPerSel = null;// 抄送人缓存
	/**
	 * Static like the contact caches, so the attachment list is shared across instances and is
	 * null until assigned.
	 */
	public static List<FileInfo> fileList = null; // 文件列表缓存

	/**
	 * 获取消息列表
	 * 
	 * @param mailType
	 *            邮件类型
	 * @param pageNo
	 *            当前页码
	 * @param mailTitle
	 *            邮件标题
	 */
	public ResponseObject getMailList(String mailType, String pageNo, String mailTitle) throws Exception {
		// Sends the inherited pageSize alongside the caller's pageNo; mailTitle is forwarded as
		// the title filter.
		List<BasicNameValuePair> signature = createReqParam();
		signature.add(new BasicNameValuePair("MAIL_TYPE", mailType));
		signature.add(new BasicNameValuePair("PAGE_SIZE", pageSize));
		signature.add(new BasicNameValuePair("PAGE_NO", pageNo));
		signature.add(new BasicNameValuePair("MAIL_TITLE", mailTitle));
		resultJSON = HttpClient.post("/resources/mail/list", signature);
		return getResult(resultJSON);
	}

	/**
	 * 读取消息
	 */
	public ResponseObject readMail(String mailId) throws Exception {
		// readMail and getMailView post to the same detail path; getMailView also sends MAIL_TYPE,
		// which is the only difference between the two requests.
		List<BasicNameValuePair> signature = createReqParam();
		signature.add(new BasicNameValuePair("MAIL_ID", mailId));
		resultJSON = HttpClient.post("/resources/mail/detail", signature);
		return getResult(resultJSON);
	}

	/**
	 * 读取具体信息(新/编辑/转发)
	 */
	public ResponseObject getMailView(String mailId, String mailType) throws Exception {
		List<BasicNameValuePair> signature = createReqParam();
		signature.add(new BasicNameValuePair("MAIL_ID", mailId));
		signature.add(new BasicNameValuePair("MAIL_TYPE", mailType));
		resultJSON = HttpClient.post("/resources/mail/detail", signature);
		return getResult(resultJSON);
	}

	/**
	 * 删除消息
	 */
	public ResponseObject deleteMail(String mailIds) throws Exception {
		List<BasicNameValuePair> signature = createReqParam();
		// mailIds is one string, so several mails must be joined by the caller before the call.
		signature.add(new BasicNameValuePair("MAIL_IDS", mailIds));
		resultJSON = HttpClient.post("/resources/mail/delete", signature);
		return getResult(resultJSON);
	}

	/**
	 * 保存消息
	 * 
	 * @param mailId
	 *            邮件ID，发件时值是空
	 * @param mailStep
	 *            操作类型，取值见MAIL_CREATE_*
	 * @param mailIsSave
	 *            需要保存的邮件标识
	 * @param mailState
	 *            邮件状态：值是0是新邮件/已发送值是1是
	 */
	public ResponseObject saveMail(String mailId, String objectId, String addressee, String copyPerson, String mailStep,
			String mailTitle, String mailContent, String mailIsSave, String mailState, String isReceipt, String filesId,
			String isSmsSend, String isPushMessage) throws Exception {
		// Fields go out in a different order from the parameters: OBJECT_ID is added after
		// IS_RECEIPT, not second. For a brand-new mail, mailId is empty and mailStep is
		// MAIL_CREATE_NEW ("301").
		List<BasicNameValuePair> signature = createReqParam();
		signature.add(new BasicNameValuePair("MAIL_ID", mailId));
		signature.add(new BasicNameValuePair("ADDRESSEE", addressee));
		signature.add(new BasicNameValuePair("COPY_PERSON", copyPerson));
		signature.add(new BasicNameValuePair("MAIL_STEP", mailStep));
		signature.add(new BasicNameValuePair("MAIL_TITLE", mailTitle));
		signature.add(new BasicNameValuePair("MAIL_CONTENT", mailContent));
		signature.add(new BasicNameValuePair("MAIL_IS_SAVE", mailIsSave));
		signature.add(new BasicNameValuePair("MAIL_STATE", mailState));
		signature.add(new BasicNameValuePair("IS_RECEIPT", isReceipt));
		signature.add(new BasicNameValuePair("OBJECT_ID", objectId));
		signature.add(new BasicNameValuePair("FILES_ID", filesId));
		signature.add(new BasicNameValuePair("IS_SMS_SEND", isSmsSend));
		signature.add(new BasicNameValuePair("IS_PUSH_MESSAGE", isPushMessage));
		resultJSON = HttpClient.post("/resources/mail/add", signature);
		return getResult(resultJSON);
	}
}
