/*
 * Wraps the server's report endpoints and builds the period choices that a report form offers.
 * Each request method starts from the inherited createReqParam list, appends its own named fields,
 * posts them with HttpClient to a fixed path, and stores the raw reply in the inherited resultJSON
 * field. It then returns what getResult makes of that reply, so after each of these calls
 * resultJSON holds that call's reply. The getDay, getWeek, getMonth, getQuarter and getYear
 * helpers send nothing. They read the device clock and return lists of single-entry maps from a
 * display label to a "start end" date pair, with the default choice first.
 */
package com.bribetor.androidnma.client;

import com.bribetor.http.HttpClient;
import com.bribetor.ioop.bcs.agreement.pojo.ResponseObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;

/**
 * 
 * 日报周报
 *
 */
public class ReportClient extends BaseClient {
	/**
	 * Values for the REPORT_TYPE field of getReportList and addReport; nothing in this class
	 * checks that a caller passes one of them.
	 */
	public static final String REPORT_TYPE_DAY = "0";
	public static final String REPORT_TYPE_WEEK = "1";
	public static final String REPORT_TYPE_MONTH = "2";
	public static final String REPORT_TYPE_JI = "3";
	public static final String REPORT_TYPE_YEAR = "4";
	public static final String REPORT_TYPE_OTHER = "5"; // 其他
	public static final String REPORT_TYPE_ALL = "6"; // 全部
	/**
	 * Values for the LIST_TYPE field of getReportList; this class sends them as given and never
	 * interprets them.
	 */
	public static final String LIST_TYPE_SENT = "00A";
	public static final String LIST_TYPE_DRAFTS = "00B";
	public static final String LIST_TYPE_SEE = "00D";
	public static final String LIST_TYPE_UNSEE = "00C";
	public static final String LIST_TYPE_UNSUB = "00E";

	/**
	 * 
	 * @param LIST_TYPE
	 *            列表类型（见 LIST_TYPE_* 常量）
	 * @param SUB_TYPE
	 *            子类型
	 * @param REPORT_TYPE
	 *            报告类型（见 REPORT_TYPE_* 常量）
	 * @param SEARCH_WORD
	 *            搜索关键字
	 * @param PAGE_NO
	 *            页码
	 * @return
	 * @throws Exception
	 */
	public ResponseObject getReportList(String LIST_TYPE, String SUB_TYPE, String REPORT_TYPE, String SEARCH_WORD, String PAGE_NO) throws Exception {
		List<BasicNameValuePair> req = createReqParam();
		req.add(new BasicNameValuePair("LIST_TYPE", LIST_TYPE));
		req.add(new BasicNameValuePair("SUB_TYPE", SUB_TYPE));
		req.add(new BasicNameValuePair("REPORT_TYPE", REPORT_TYPE));
		req.add(new BasicNameValuePair("SEARCH_WORD", SEARCH_WORD));
		req.add(new BasicNameValuePair("PAGE_NO", PAGE_NO));
		// Page size comes from the inherited pageSize field, not from the caller, so every page of
		// one listing uses the same size as long as that field is unchanged.
		req.add(new BasicNameValuePair("PAGE_SIZE", pageSize));
		resultJSON = HttpClient.post("/resources/report/report_list", req);
		ResponseObject result = getResult(resultJSON);
		return result;
	}

	/**
	 * 
	 * @param REPORT_ID
	 *            日志id
	 * @return
	 * @throws Exception
	 */
	public ResponseObject getReportView(String REPORT_ID) throws Exception {
		List<BasicNameValuePair> req = createReqParam();
		req.add(new BasicNameValuePair("REPORT_ID", REPORT_ID));
		resultJSON = HttpClient.post("/resources/report/report_view", req);
		ResponseObject result = getResult(resultJSON);
		return result;
	}

	/**
	 * 
	 * @param RULEINFOM_ID
	 *            规则id
	 * @return
	 * @throws Exception
	 */
	public ResponseObject getNotWriteReportView(String RULEINFOM_ID) throws Exception {
		List<BasicNameValuePair> req = createReqParam();
		req.add(new BasicNameValuePair("RULEINFOM_ID", RULEINFOM_ID));
		// Unlike the other report lookups, this one posts under the /nma/mbe prefix and keys the
		// request by a rule id rather than a report id.
		resultJSON = HttpClient.post("/nma/mbe/report_not_sub_view", req);
		return getResult(resultJSON);
	}

	/**
	 * 新增日志
	 * 
	 * @param REPORT_ID
	 *            日志id
	 * @param TITLE
	 *            标题
	 * @param REPORT_TYPE
	 *            报表类型
	 * @param STATE
	 *            状态
	 * @param DISPLAY_TIME
	 *            显示时间
	 * @param START_TIME
	 *            开始时间
	 * @param END_TIME
	 *            结束时间
	 * @param PY_IDS
	 *            评阅人id
	 * @param PY_NAMES
	 *            评阅人名称
	 * @param COPY_IDS
	 *            抄送人id
	 * @param COPY_NAMES
	 *            抄送人名称
	 * @param REPORT_CONTENT
	 *            内容
	 * @param REPORT_DETAIL_LIST
	 *            明细内容
	 * @param OBJECT_ID
	 *            对象id
	 * @param SMS_FLAG
	 *            短信标志
	 * @param MSG_FLAG
	 *            系统消息标志
	 * @return
	 * @throws Exception
	 */

	public ResponseObject addReport(String REPORT_ID, String TITLE, String REPORT_TYPE,
			String STATE, String DISPLAY_TIME, String START_TIME, String END_TIME,
			String PY_IDS, String PY_NAMES, String COPY_IDS, String COPY_NAMES,
			String REPORT_CONTENT, String REPORT_DETAIL_LIST,
			String OBJECT_ID, String SMS_FLAG, String MSG_FLAG) throws Exception {
		// Every argument is added even when null or empty; nothing here filters or validates
		// fields, so optional values are left to the caller and the server.
		List<BasicNameValuePair> req = createReqParam();
		req.add(new BasicNameValuePair("REPORT_ID", REPORT_ID));
		// The title goes out under the key REPORT_TITLE, not TITLE; changing this key changes what
		// the server receives.
		req.add(new BasicNameValuePair("REPORT_TITLE", TITLE));
		req.add(new BasicNameValuePair("REPORT_TYPE", REPORT_TYPE));
		req.add(new BasicNameValuePair("STATE", STATE));
		req.add(new BasicNameValuePair("DISPLAY_TIME", DISPLAY_TIME));
		req.add(new BasicNameValuePair("START_TIME", START_TIME));
		req.add(new BasicNameValuePair("END_TIME", END_TIME));

		req.add(new BasicNameValuePair("PY_IDS", PY_IDS));
		req.add(new BasicNameValuePair("PY_NAMES", PY_NAMES));
		req.add(new BasicNameValuePair("COPY_IDS", COPY_IDS));
		req.add(new BasicNameValuePair("COPY_NAMES", COPY_NAMES));

		req.add(new BasicNameValuePair("REPORT_CONTENT", REPORT_CONTENT));
		// The detail list travels as one string, so any structure in it must be serialized by the
		// caller beforehand.
		req.add(new BasicNameValuePair("REPORT_DETAIL_LIST", REPORT_DETAIL_LIST));

		req.add(new BasicNameValuePair("OBJECT_ID", OBJECT_ID));

		req.add(new BasicNameValuePair("SMS_FLAG", SMS_FLAG));
		req.add(new BasicNameValuePair("MSG_FLAG", MSG_FLAG));

		resultJSON = HttpClient.post("/resources/report/add", req);
		return getResult(resultJSON);
	}

	/**
	 * 删除日报周报
	 * 
	 * @param REPORT_IDS
	 *            日志iD
	 * @return
	 * @throws Exception
	 */
	public ResponseObject delReport(String REPORT_IDS) throws Exception {
		List<BasicNameValuePair> req = createReqParam();
		// The ids go as one string, so deleting several reports relies on the caller packing them
		// into it in whatever form the server accepts.
		req.add(new BasicNameValuePair("REPORT_IDS", REPORT_IDS));
		resultJSON = HttpClient.post("/resources/report/report_del", req);
		ResponseObject ret = getResult(resultJSON);
		return ret;
	}

	/**
	 * 获取未评阅的列表
	 * 
	 * @param REPORT_ID
	 * @return
	 * @throws Exception
	 */
	public ResponseObject getNotExamineList(String REPORT_ID) throws Exception {
		List<BasicNameValuePair> req = createReqParam();
		req.add(new BasicNameValuePair("REPORT_ID", REPORT_ID));
		resultJSON = HttpClient.post("/resources/report/report_check", req);
		return getResult(resultJSON);
	}

	/**
	 * 
	 * @param REPORT_ID
	 * @return
	 * @throws Exception
	 */
	public ResponseObject notPass(String REPORT_ID) throws Exception {
		List<BasicNameValuePair> req = createReqParam();
		req.add(new BasicNameValuePair("REPORT_ID", REPORT_ID));
		resultJSON = HttpClient.post("/resources/report/report_not_pass", req);
		return getResult(resultJSON);
	}

	/**
	 * 获取评论列表
	 * 
	 * @param BIZ_ID
	 *            评价相关id
	 * @param PAGE_NO
	 *            页码
	 * @return
	 * @throws Exception
	 */
	public ResponseObject getCommentList(String BIZ_ID, String PAGE_NO) throws Exception {
		List<BasicNameValuePair> req = createReqParam();
		req.add(new BasicNameValuePair("BIZ_ID", BIZ_ID));
		req.add(new BasicNameValuePair("PAGE_SIZE", pageSize));
		req.add(new BasicNameValuePair("PAGE_NO", PAGE_NO));
		resultJSON = HttpClient.post("/resources/comment/list", req);
		return getResult(resultJSON);
	}

	/**
	 * 发表评论
	 * 
	 * @param BIZ_ID
	 *            评价相关id
	 * @param COMMON_CONTENT
	 *            评价内容
	 * @return
	 * @throws Exception
	 */
	public  ResponseObject  addComment(String BIZ_ID, String COMMON_CONTENT) throws Exception {
		List<BasicNameValuePair> req = createReqParam();
		req.add(new BasicNameValuePair("BIZ_ID", BIZ_ID));
		// BIZ_TYPE and COMMENT_TYPE are fixed here, so every comment saved through this method
		// carries these two codes whatever BIZ_ID points at, while getCommentList filters only by
		// BIZ_ID.
		req.add(new BasicNameValuePair("BIZ_TYPE", "1900"));
		req.add(new BasicNameValuePair("COMMENT_TYPE", "0"));
		req.add(new BasicNameValuePair("COMMON_CONTENT", COMMON_CONTENT));
		resultJSON = HttpClient.post("/resources/comment/save", req);
		return getResult(resultJSON);
	}

	/**
	 * 查看未提交日报周报
	 * 
	 * @param PAGE_NO
	 *            页码
	 * @return
	 * @throws Exception
	 */
	public ResponseObject getNotWriteList(
			String PAGE_NO) throws Exception {
		List<BasicNameValuePair> req = createReqParam();
		req.add(new BasicNameValuePair("PAGE_NO", PAGE_NO));
		req.add(new BasicNameValuePair("PAGE_SIZE", pageSize));
		resultJSON = HttpClient.post("/nma/mbe/report_not_write", req);
		ResponseObject ret = getResult(resultJSON);
		return ret;
	}


	/**
	 * 日 取得当天 可供生成日报的日期
	 * 
	 * @return {"2013-02-19":"2013-02-19 2013-02-19"}
	 */
	public List<Map<String, String>> getDay() {
		// The same instant is formatted three times, so the label and both ends of the range are
		// always the same day.
		Calendar cal = Calendar.getInstance();
		SimpleDateFormat sdfDay = new SimpleDateFormat("yyyy-MM-dd");
		List<Map<String, String>> ret = new ArrayList<Map<String, String>>();
		Map r;
		r = new HashMap<String, String>();
		r.put(sdfDay.format(cal.getTime()), sdfDay.format(cal.getTime()) + " " + sdfDay.format(cal.getTime()));
		ret.add(r);
		return ret;
	}

	/**
	 * 周 取得本周（作为默认项）及上一周、本周、后两周的可供生成周报的日期范围，
	 * 如 {"2012年5月第3周 05月13日-05月19日":"2012-05-13 2012-05-19"}
	 * 
	 * @return 星期第一天至星期第7天
	 */
	public List<Map<String, String>> getWeek() {
		// Builds five entries from one Calendar moved week by week: the current week as the
		// default, then the previous week, the current week again, and the two following weeks.
		// Which Sunday and Saturday count as this week follows Calendar's week rules for the
		// default locale.
		Calendar cal = Calendar.getInstance();
		SimpleDateFormat sdfDays = new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat sdfMonth = new SimpleDateFormat("MM月dd日");

		List<Map<String, String>> ret = new ArrayList<Map<String, String>>();
		Map r;

		String year_str, month, firstDay, firstMonth, endDay, endMonth;
		r = new HashMap<String, String>();
		// Each label takes its year from the week's last day, as it does the month.
		cal.setTime(new Date());
		cal.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
		firstDay = sdfDays.format(cal.getTime());
		firstMonth = sdfMonth.format(cal.getTime());
		cal.set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY);
		endDay = sdfDays.format(cal.getTime());
		endMonth = sdfMonth.format(cal.getTime());
		year_str = cal.get(Calendar.YEAR) + "年";
		month = (cal.get(Calendar.MONTH) + 1) + "月";
		// The week number is likewise taken from the Saturday, so a week running 04月29日 to 05月05日
		// is counted in May, both in its month and in its week number.
		r.put(year_str + month + "第" + cal.get(Calendar.WEEK_OF_MONTH) + "周 " + firstMonth + "-"
				+ endMonth, firstDay + " " + endDay);
		ret.add(r);

		r = new HashMap<String, String>();
		// Stepping back one week from the current Saturday lands on the previous Saturday; setting
		// Sunday and then Saturday re-derives that week's range. Each later block starts by adding
		// one week to the Saturday left by the block before.
		cal.add(Calendar.WEEK_OF_YEAR, -1);
		cal.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
		firstDay = sdfDays.format(cal.getTime());
		firstMonth =  sdfMonth.format(cal.getTime());
		cal.set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY);
		endDay = sdfDays.format(cal.getTime());
		endMonth = sdfMonth.format(cal.getTime());
		year_str = cal.get(Calendar.YEAR) + "年";
		month = (cal.get(Calendar.MONTH) + 1) + "月";
		r.put(year_str + month + "第" + cal.get(Calendar.WEEK_OF_MONTH) + "周 " + firstMonth + "-"
				+ endMonth, firstDay + " " + endDay);
		ret.add(r);

		r = new HashMap<String, String>();
		// Moving one week forward again makes this third entry repeat the first, so the default
		// also appears in its place in the chronological run.
		cal.add(Calendar.WEEK_OF_YEAR, 1);
		cal.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
		firstDay = sdfDays.format(cal.getTime());
		firstMonth = sdfMonth.format(cal.getTime());
		cal.set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY);
		endDay = sdfDays.format(cal.getTime());
		endMonth = sdfMonth.format(cal.getTime());
		year_str = cal.get(Calendar.YEAR) + "年";
		month = (cal.get(Calendar.MONTH) + 1) + "月";
		r.put(year_str + month + "第" + cal.get(Calendar.WEEK_OF_MONTH) + "周 " + firstMonth + "-"
				+ endMonth, firstDay + " " + endDay);
		ret.add(r);

		r = new HashMap<String, String>();
		cal.add(Calendar.WEEK_OF_YEAR, 1);
		cal.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
		firstDay = sdfDays.format(cal.getTime());
		firstMonth =  sdfMonth.format(cal.getTime());
		cal.set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY);
		endDay = sdfDays.format(cal.getTime());
		endMonth = sdfMonth.format(cal.getTime());
		year_str = cal.get(Calendar.YEAR) + "年";
		month = (cal.get(Calendar.MONTH) + 1) + "月";
		r.put(year_str + month + "第" + cal.get(Calendar.WEEK_OF_MONTH) + "周 " + firstMonth + "-"
				+ endMonth, firstDay + " " + endDay);
		ret.add(r);

		r = new HashMap<String, String>();
		cal.add(Calendar.WEEK_OF_YEAR, 1);
		cal.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
		firstDay = sdfDays.format(cal.getTime());
		firstMonth = sdfMonth.format(cal.getTime());
		cal.set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY);
		endDay = sdfDays.format(cal.getTime());
		endMonth = sdfMonth.format(cal.getTime());
		year_str = cal.get(Calendar.YEAR) + "年";
		month = (cal.get(Calendar.MONTH) + 1) + "月";
		r.put(year_str + month + "第" + cal.get(Calendar.WEEK_OF_MONTH) + "周 " + firstMonth + "-"
				+ endMonth, firstDay + " " + endDay);
		ret.add(r);

		return ret;
	}

	/**
	 * 月份 取得本月（作为默认项）及本月、下一月、下下月的可生成月报的日期范围，
	 * 如 {"2012年08月":"2012-08-01 2012-08-31"}
	 * 
	 * @return 月的1号 到最后一天
	 */
	public List<Map<String, String>> getMonth() {
		// Four entries: the current month as the default, the current month again, then the next
		// two months.
		Calendar cal = Calendar.getInstance();

		List<Map<String, String>> ret = new ArrayList<Map<String, String>>();
		Map r;

		SimpleDateFormat sdfMonthStart = new SimpleDateFormat("yyyy-MM-01");
		SimpleDateFormat sdfDays = new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat sdfMonthTitle = new SimpleDateFormat("yyyy年MM月");

		String firstDay, endDay;
		r = new HashMap<String, String>();
		// Moving to the month's last day supplies the end date, while the start comes from the
		// pattern yyyy-MM-01, whose 01 is printed literally; for example 2012-08-15 gives
		// "2012-08-01 2012-08-31".
		cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
		firstDay = sdfMonthStart.format(cal.getTime());
		endDay = sdfDays.format(cal.getTime());
		r.put(sdfMonthTitle.format(cal.getTime()), firstDay + " "
				+ endDay);
		ret.add(r);

		r = new HashMap<String, String>();
		// Reuses firstDay and endDay without moving cal, so this entry equals the first.
		r.put(sdfMonthTitle.format(cal.getTime()), firstDay + " " + endDay);
		ret.add(r);

		r = new HashMap<String, String>();
		// cal sits on a last day before the month is added, so add clamps to the next month's
		// length (08-31 plus one month gives 09-30). getActualMaximum then moves it to that
		// month's true end, for example from 10-30 to 10-31.
		cal.add(Calendar.MONTH, 1);
		cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
		firstDay = sdfMonthStart.format(cal.getTime());
		endDay = sdfDays.format(cal.getTime());
		r.put(sdfMonthTitle.format(cal.getTime()), firstDay + " "
				+ endDay);
		ret.add(r);

		r = new HashMap<String, String>();
		cal.add(Calendar.MONTH, 1);
		cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
		firstDay = sdfMonthStart.format(cal.getTime());
		endDay = sdfDays.format(cal.getTime());
		r.put(sdfMonthTitle.format(cal.getTime()), firstDay + " "
				+ endDay);
		ret.add(r);

		return ret;
	}

	/**
	 * 季 各季度的显示文字与日期范围，X 替换为年份，
	 * 如 {"2012年第1季度 1月1日 至 3月31日":"2012-01-01 2012-03-31"}
	 */
	private static String[][] quarter = {
			{ "X年第1季度 1月1日 至 3月31日", "X-01-01 X-03-31" },
			{ "X年第2季度 4月1日 至 6月30日", "X-04-01 X-06-30" },
			{ "X年第3季度 7月1日 至 9月30日", "X-07-01 X-09-30" },
			{ "X年第4季度 10月1日 至 12月31日", "X-10-01 X-12-31" } };

	/**
	 * 取得本季度（作为默认项）及上一季度、本季度、下一季度的可生成季报的日期范围
	 * 
	 * @return
	 */
	public List<Map<String, String>> getQuarter() {
		// month is zero-based, matching the Calendar.JANUARY to DECEMBER case labels; years holds
		// last, this and next year, and years[0] is used only for the previous Q4 when the current
		// quarter is Q1.
		Calendar cal = Calendar.getInstance();
		int year = cal.get(Calendar.YEAR);
		int month = cal.get(Calendar.MONTH);
		int[] years = { year - 1, year, year + 1 };

		List<Map<String, String>> ret = new ArrayList<Map<String, String>>();
		Map r;

		// Each branch adds five entries: the current quarter as the default, the previous one, the
		// current again, and the two after it, taking the year from years where the run crosses a
		// year boundary. For example, in November 2012 the keys are Q4 2012, Q3 2012, Q4 2012, Q1
		// 2013 and Q2 2013.
		switch (month) {
		case Calendar.JANUARY:
		case Calendar.FEBRUARY:
		case Calendar.MARCH: 
			r = new HashMap<String, String>();
			// replaceAll swaps every X in the template, so the label and both range dates all get
			// the year; quarter[0] with 2012 gives "2012-01-01 2012-03-31".
			r.put(quarter[0][0].replaceAll("X", years[1] + ""), quarter[0][1]
					.replaceAll("X", years[1] + ""));
			ret.add(r);

			r = new HashMap<String, String>();
			r.put(quarter[3][0].replaceAll("X", years[0] + ""), quarter[3][1]
					.replaceAll("X", years[0] + ""));
			ret.add(r);

			r = new HashMap<String, String>();
			r.put(quarter[0][0].replaceAll("X", years[1] + ""), quarter[0][1]
					.replaceAll("X", years[1] + ""));
			ret.add(r);

			r = new HashMap<String, String>();
			r.put(quarter[1][0].replaceAll("X", years[1] + ""), quarter[1][1]
					.replaceAll("X", years[1] + ""));
			ret.add(r);

			r = new HashMap<String, String>();
			r.put(quarter[2][0].replaceAll("X", years[1] + ""), quarter[2][1]
					.replaceAll("X", years[1] + ""));
			ret.add(r);

			break;
		case Calendar.APRIL:
		case Calendar.MAY:
		case Calendar.JUNE:
			
			r = new HashMap<String, String>();
			r.put(quarter[1][0].replaceAll("X", years[1] + ""), quarter[1][1]
					.replaceAll("X", years[1] + ""));
			ret.add(r);

			r = new HashMap<String, String>();
			r.put(quarter[0][0].replaceAll("X", years[1] + ""), quarter[0][1]
					.replaceAll("X", years[1] + ""));
			ret.add(r);

			r = new HashMap<String, String>();
			r.put(quarter[1][0].replaceAll("X", years[1] + ""), quarter[1][1]
					.replaceAll("X", years[1] + ""));
			ret.add(r);

			r = new HashMap<String, String>();
			r.put(quarter[2][0].replaceAll("X", years[1] + ""), quarter[2][1]
					.replaceAll("X", years[1] + ""));
			ret.add(r);

			r = new HashMap<String, String>();
			r.put(quarter[3][0].replaceAll("X", years[1] + ""), quarter[3][1]
					.replaceAll("X", years[1] + ""));
			ret.add(r);

			break;
		case Calendar.JULY:
		case Calendar.AUGUST:
		case Calendar.SEPTEMBER: 
			
			r = new HashMap<String, String>();
			r.put(quarter[2][0].replaceAll("X", years[1] + ""), quarter[2][1]
					.replaceAll("X", years[1] + ""));
			ret.add(r);

			r = new HashMap<String, String>();
			r.put(quarter[1][0].replaceAll("X", years[1] + ""), quarter[1][1]
					.replaceAll("X", years[1] + ""));
			ret.add(r);

			r = new HashMap<String, String>();
			r.put(quarter[2][0].replaceAll("X", years[1] + ""), quarter[2][1]
					.replaceAll("X", years[1] + ""));
			ret.add(r);

			r = new HashMap<String, String>();
			r.put(quarter[3][0].replaceAll("X", years[1] + ""), quarter[3][1]
					.replaceAll("X", years[1] + ""));
			ret.add(r);

			r = new HashMap<String, String>();
			r.put(quarter[0][0].replaceAll("X", years[2] + ""), quarter[0][1]
					.replaceAll("X", years[2] + ""));
			ret.add(r);

			break;
		case Calendar.OCTOBER:
		case Calendar.NOVEMBER:
		case Calendar.DECEMBER: 
			
			r = new HashMap<String, String>();
			r.put(quarter[3][0].replaceAll("X", years[1] + ""), quarter[3][1]
					.replaceAll("X", years[1] + ""));
			ret.add(r);

			r = new HashMap<String, String>();
			r.put(quarter[2][0].replaceAll("X", years[1] + ""), quarter[2][1]
					.replaceAll("X", years[1] + ""));
			ret.add(r);

			r = new HashMap<String, String>();
			r.put(quarter[3][0].replaceAll("X", years[1] + ""), quarter[3][1]
					.replaceAll("X", years[1] + ""));
			ret.add(r);

			r = new HashMap<String, String>();
			r.put(quarter[0][0].replaceAll("X", years[2] + ""), quarter[0][1]
					.replaceAll("X", years[2] + ""));
			ret.add(r);

			r = new HashMap<String, String>();
			r.put(quarter[1][0].replaceAll("X", years[2] + ""), quarter[1][1]
					.replaceAll("X", years[2] + ""));
			ret.add(r);

			break;
		}
		return ret;
	}

	/**
	 * 年 取得本年（作为默认项）及本年、下一年、下下年的可供生成年报的年度，
	 * 如 {"2012年":"2012-01-01 2012-12-31"}
	 * 
	 * @return
	 */
	public List<Map<String, String>> getYear() {
		// Four entries: the current year as the default, the current year again, then the next two
		// years. Each range uses fixed -01-01 and -12-31 suffixes, so only the year comes from
		// cal.
		Calendar cal = Calendar.getInstance();
		List<Map<String, String>> ret = new ArrayList<Map<String, String>>();
		Map r;

		SimpleDateFormat sdfYear = new SimpleDateFormat("yyyy年");
		SimpleDateFormat sdfYear_01_01 = new SimpleDateFormat("yyyy-01-01");
		SimpleDateFormat sdfYear_12_31 = new SimpleDateFormat("yyyy-12-31");

		r = new HashMap<String, String>();
		r.put(sdfYear.format(cal.getTime()),
				sdfYear_01_01.format(cal.getTime()) + " " + sdfYear_12_31.format(cal.getTime()));
		ret.add(r);

		r = new HashMap<String, String>();
		r.put(sdfYear.format(cal.getTime()),
				sdfYear_01_01.format(cal.getTime()) + " " + sdfYear_12_31.format(cal.getTime()));
		ret.add(r);

		r = new HashMap<String, String>();
		// Adding a year keeps the month and day, but only the year field is printed, so a clamp
		// from 02-29 to 02-28 changes nothing in the output.
		cal.add(Calendar.YEAR, 1);
		r.put(sdfYear.format(cal.getTime()),
				sdfYear_01_01.format(cal.getTime()) + " " + sdfYear_12_31.format(cal.getTime()));
		ret.add(r);

		r = new HashMap<String, String>();
		cal.add(Calendar.YEAR, 1);
		r.put(sdfYear.format(cal.getTime()),
				sdfYear_01_01.format(cal.getTime()) + " " + sdfYear_12_31.format(cal.getTime()));
		ret.add(r);

		return ret;
	}

}
