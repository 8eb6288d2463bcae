/*
 * Wraps the server's plan endpoints in one method each, and builds the period choices a plan form
 * offers. Every request method starts from the list createReqParam() returns and appends its own
 * named fields; the paging calls also append the inherited pageSize. It then posts the fields to a
 * fixed path through HttpClient.post, stores the raw reply in the inherited resultJSON field and
 * passes that field to getResult, so the last reply stays on the instance after a call. The
 * getDay, getWeek, getMonth, getYear and getQuarter helpers make no request: each reads the
 * current time and returns a list of one-entry maps, from a display label to two yyyy-MM-dd dates
 * joined by one space.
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

public class WorkplanClient extends BaseClient {

	/**
	 * Period codes sent as strings; nothing in this class reads them, so they take effect only
	 * where a caller passes one on, for example as the PLAN_TYPE of getPlanList or addPlan.
	 */
	public static final String WORKPLAN_TYPE_ALL = "";
    public static final String WORKPLAN_TYPE_DAY = "0";
    public static final String WORKPLAN_TYPE_WEEK = "1";
    public static final String WORKPLAN_TYPE_MONTH = "2";
    public static final String WORKPLAN_TYPE_JI = "3";
    public static final String WORKPLAN_TYPE_YEAR = "4";
    public static final String WORKPLAN_TYPE_OTHER = "5";
    /**
     * List selector codes, each a distinct three-character value; getPlanList forwards its
     * LIST_TYPE argument unchanged and never checks it against these.
     */
    public static final String LIST_TYPE_SENT = "00A";
    public static final String LIST_TYPE_DRAFTS = "00B";
    public static final String LIST_TYPE_UNSEE = "00C";
    public static final String LIST_TYPE_SEE = "00D";
    public static final String LIST_TYPE_UNSUB = "00E";

    /**
     * One row per quarter in calendar order, indexed 0 to 3: column 0 is the display label and
     * column 1 the start and end dates. getQuarter replaces every X in both columns with a year,
     * so the templates must hold no other capital X. For row 1 and a year Y the value becomes
     * Y-04-01 Y-06-30.
     */
    private static String[][] quarter = {{"X年第1季度 1月1日 至 3月31日","X-01-01 X-03-31"},{"X年第2季度 4月1日 至 6月30日","X-04-01 X-06-30"},{"X年第3季度 7月1日 至 9月30日","X-07-01 X-09-30"},{"X年第4季度 10月1日 至 12月31日","X-10-01 X-12-31"}};

    public WorkplanClient() {
        super();
    }

    /**
     * Fetches one page of plans. The five arguments go out under wire names equal to the parameter
     * names, and PAGE_SIZE always comes from the inherited pageSize, so callers choose the page
     * but not its length.
     */
    public ResponseObject getPlanList(String LIST_TYPE, String SUB_TYPE, String PLAN_TYPE, String SEARCH_WORD, String PAGE_NO) throws Exception {
        List<BasicNameValuePair> reqParams = createReqParam();
        reqParams.add(new BasicNameValuePair("LIST_TYPE", LIST_TYPE));
        reqParams.add(new BasicNameValuePair("SUB_TYPE", SUB_TYPE));
        reqParams.add(new BasicNameValuePair("PLAN_TYPE", PLAN_TYPE));
        reqParams.add(new BasicNameValuePair("SEARCH_WORD", SEARCH_WORD));
        reqParams.add(new BasicNameValuePair("PAGE_NO", PAGE_NO));
        reqParams.add(new BasicNameValuePair("PAGE_SIZE", pageSize));
        resultJSON = HttpClient.post("/resources/plan/list", reqParams);
        return getResult(resultJSON);
    }

	/**
	 * Fetches one plan by id; IN_TYPE is forwarded as given, and nothing here restricts its
	 * values.
	 */
	public ResponseObject getPlanView(String PLAN_ID,String IN_TYPE) throws Exception {
		List<BasicNameValuePair> reqParams = createReqParam();
        reqParams.add(new BasicNameValuePair("PLAN_ID", PLAN_ID));
        reqParams.add(new BasicNameValuePair("IN_TYPE", IN_TYPE));
        resultJSON = HttpClient.post("/resources/plan/view", reqParams);
        return getResult(resultJSON);
	}

	/**
	 * Unlike the other single-plan lookups, this one keys on RULEINFOM_ID rather than PLAN_ID, and
	 * it posts under the /nma/mbe paths instead of /resources/plan.
	 */
	public ResponseObject getNotWritePlanView(String RULEINFOM_ID) throws Exception {
		List<BasicNameValuePair> reqParams = createReqParam();
        reqParams.add(new BasicNameValuePair("RULEINFOM_ID", RULEINFOM_ID));
        resultJSON = HttpClient.post("/nma/mbe/plan_not_sub_view", reqParams);
        return getResult(resultJSON);
	}

	/**
	 * Same PLAN_ID-only request shape as createReport and cancelPlan; only the posted path
	 * differs.
	 */
	public ResponseObject getExaminePlanView(String PLAN_ID) throws Exception {
		List<BasicNameValuePair> reqParams = createReqParam();
        reqParams.add(new BasicNameValuePair("PLAN_ID", PLAN_ID));
        resultJSON = HttpClient.post("/resources/plan/audit", reqParams);
        return getResult(resultJSON);
	}

	public ResponseObject createReport(String PLAN_ID) throws Exception {
		List<BasicNameValuePair> reqParams = createReqParam();
        reqParams.add(new BasicNameValuePair("PLAN_ID", PLAN_ID));
        resultJSON = HttpClient.post("/resources/plan/create_report", reqParams);
        return getResult(resultJSON);
	}

	public ResponseObject cancelPlan(String PLAN_ID) throws Exception {
		List<BasicNameValuePair> reqParams = createReqParam();
		reqParams.add(new BasicNameValuePair("PLAN_ID", PLAN_ID));
		resultJSON = HttpClient.post("/resources/plan/cancle", reqParams);
        return getResult(resultJSON);
	}

	/**
	 * Sends all seventeen fields as one form, in parameter order. Each wire name is a literal
	 * string that repeats the parameter name, so renaming a Java parameter changes nothing on the
	 * wire, while editing a string does. Ids and their display names travel as separate fields
	 * (PY_IDS with PY_NAMES, COPY_IDS with COPY_NAMES), and nothing here checks them against each
	 * other.
	 */
	public ResponseObject addPlan(String PLAN_ID, String PLAN_TITLE,
			String PLAN_TYPE, String STATE, String DISPLAY_TIME,
			String START_TIME, String END_TIME, String PY_IDS, String PY_NAMES,
			String COPY_IDS, String COPY_NAMES, String PLAN_CONTENT,
			String PLAN_DETAIL, String PLAN_TARGET, String OBJECT_ID,
			String SMS_FLAG, String MSG_FLAG) throws Exception {
		List<BasicNameValuePair> reqParams = createReqParam();
		reqParams.add(new BasicNameValuePair("PLAN_ID", PLAN_ID));
		reqParams.add(new BasicNameValuePair("PLAN_TITLE", PLAN_TITLE));
		reqParams.add(new BasicNameValuePair("PLAN_TYPE", PLAN_TYPE));
		reqParams.add(new BasicNameValuePair("STATE", STATE));
		reqParams.add(new BasicNameValuePair("DISPLAY_TIME", DISPLAY_TIME));
		reqParams.add(new BasicNameValuePair("START_TIME", START_TIME));
		reqParams.add(new BasicNameValuePair("END_TIME", END_TIME));
		reqParams.add(new BasicNameValuePair("PY_IDS", PY_IDS));
		reqParams.add(new BasicNameValuePair("PY_NAMES", PY_NAMES));
		reqParams.add(new BasicNameValuePair("COPY_IDS", COPY_IDS));
		reqParams.add(new BasicNameValuePair("COPY_NAMES", COPY_NAMES));
		reqParams.add(new BasicNameValuePair("PLAN_CONTENT", PLAN_CONTENT));
		reqParams.add(new BasicNameValuePair("PLAN_DETAIL", PLAN_DETAIL));
		reqParams.add(new BasicNameValuePair("PLAN_TARGET", PLAN_TARGET));
		reqParams.add(new BasicNameValuePair("OBJECT_ID", OBJECT_ID));
		reqParams.add(new BasicNameValuePair("SMS_FLAG", SMS_FLAG));
		reqParams.add(new BasicNameValuePair("MSG_FLAG", MSG_FLAG));
		resultJSON = HttpClient.post("/resources/plan/add", reqParams);
		return getResult(resultJSON);
	}

	/**
	 * All ids travel in the single PLAN_IDS string; this method neither splits nor joins them, so
	 * the separator is whatever the caller builds.
	 */
	public ResponseObject delPlan(String PLAN_IDS) throws Exception {
		List<BasicNameValuePair> reqParams = createReqParam();
		reqParams.add(new BasicNameValuePair("PLAN_IDS", PLAN_IDS));
        resultJSON = HttpClient.post("/resources/plan/delete", reqParams);
        return getResult(resultJSON);
	}

	/**
	 * Pages through one plan's comments using the same inherited pageSize as getPlanList, so both
	 * lists share one page length.
	 */
	public ResponseObject getCommentList(String PLAN_ID,String PAGE_NO) throws Exception{
        List<BasicNameValuePair> reqParams = createReqParam();
        reqParams.add(new BasicNameValuePair("PLAN_ID", PLAN_ID));
        reqParams.add(new BasicNameValuePair("PAGE_NO", PAGE_NO));
        reqParams.add(new BasicNameValuePair("PAGE_SIZE", pageSize));
        resultJSON = HttpClient.post("/nma/mbe/plan_comment", reqParams);
        return getResult(resultJSON);
    }

	/**
	 * Posts one comment; the content goes out as a form value with no trimming or length check
	 * here.
	 */
	public ResponseObject addComment(String PLAN_ID,String PLAN_COMMENT_CONTENT) throws Exception{
		List<BasicNameValuePair> reqParams = createReqParam();
        reqParams.add(new BasicNameValuePair("PLAN_ID", PLAN_ID));
        reqParams.add(new BasicNameValuePair("PLAN_COMMENT_CONTENT", PLAN_COMMENT_CONTENT));
        resultJSON = HttpClient.post("/nma/mbe/plan_comment_add", reqParams);
        return getResult(resultJSON);
	}

	/**
	 * Pages the not-written list; only the page number varies from call to call.
	 */
	public ResponseObject getNotWriteList(String PAGE_NO) throws Exception {
		List<BasicNameValuePair> reqParams = createReqParam();
        reqParams.add(new BasicNameValuePair("PAGE_NO", PAGE_NO));
        reqParams.add(new BasicNameValuePair("PAGE_SIZE", pageSize));
        resultJSON = HttpClient.post("/nma/mbe/plan_not_write", reqParams);
        return getResult(resultJSON);
	}

	/**
	 * Returns a single entry for today. Its key is today's date, and its value repeats that date
	 * as both start and end, so a key D maps to "D D". The calendar is never moved, so all three
	 * format calls read the same day.
	 */
	public List<Map<String,String>> getDay(){
		Calendar calendar = Calendar.getInstance();
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		List<Map<String,String>> list = new ArrayList<Map<String,String>>();
		Map<String,String>map;
		String beginTime;
		String endTime;

		map = new HashMap<String, String>();
		beginTime = format.format(calendar.getTime());
		endTime = format.format(calendar.getTime());
		map.put(format.format(calendar.getTime()), beginTime+" "+endTime);
		list.add(map);
		return list;
	}

    /**
     * Returns five weeks in the order current, previous, current again, next, and the one after,
     * so the first entry repeats the third. Each week runs from the Sunday to the Saturday that
     * Calendar resolves for the week being set, and that resolution depends on the first day of
     * the week of the default locale. The calendar is never reset between blocks, so each step
     * counts from the previous block's Saturday.
     */
    public List<Map<String,String>> getWeek(){
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat format1 = new SimpleDateFormat("MM月dd日");
        List<Map<String,String>> list = new ArrayList<Map<String,String>>();
        Map<String,String>map;
        String beginTime;
        String endTime;
        String beginTime1;
        String endTime1;

        map = new HashMap<String, String>();
        // Each label takes its year from the calendar, like its month.
        calendar.setTime(new Date());
        // Moves to the Sunday of the current week and keeps the time of day; only the date part is
        // printed.
        calendar.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
        beginTime = format.format(calendar.getTime());
        beginTime1 = format1.format(calendar.getTime());
        // SATURDAY is set last, so the label's month and week-of-month are read from the Saturday.
        // A week running from the 29th of one month to the 4th of the next is therefore filed
        // under the later month.
        calendar.set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY);
        endTime = format.format(calendar.getTime());
        endTime1 = format1.format(calendar.getTime());
        // The key joins the unpadded month from MONTH+1 with the zero-padded span from format1, so
        // month five shows as 5 in the prefix but as 05 in the span.
        map.put(calendar.get(Calendar.YEAR)+"年"+(calendar.get(Calendar.MONTH)+1)+"月"+"第"+calendar.get(Calendar.WEEK_OF_MONTH)+"周 "+beginTime1+"-"+endTime1, beginTime+" "+endTime);
        list.add(map);

        map = new HashMap<String, String>();
        // Steps back one week from the current Saturday; the following set to SUNDAY then lands on
        // the previous week's Sunday.
        calendar.add(Calendar.WEEK_OF_YEAR,-1);

        calendar.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
        beginTime = format.format(calendar.getTime());
        beginTime1 = format1.format(calendar.getTime());
        calendar.set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY);
        endTime = format.format(calendar.getTime());
        endTime1 = format1.format(calendar.getTime());
        map.put(calendar.get(Calendar.YEAR)+"年"+(calendar.get(Calendar.MONTH)+1)+"月"+"第"+calendar.get(Calendar.WEEK_OF_MONTH)+"周 "+beginTime1+"-"+endTime1, beginTime+" "+endTime);
        list.add(map);

        map = new HashMap<String, String>();
        // Returns to the current week, which the list thus holds twice.
        calendar.add(Calendar.WEEK_OF_YEAR,1);

        calendar.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
        beginTime = format.format(calendar.getTime());
        beginTime1 = format1.format(calendar.getTime());
        calendar.set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY);
        endTime = format.format(calendar.getTime());
        endTime1 = format1.format(calendar.getTime());
        map.put(calendar.get(Calendar.YEAR)+"年"+(calendar.get(Calendar.MONTH)+1)+"月"+"第"+calendar.get(Calendar.WEEK_OF_MONTH)+"周 "+beginTime1+"-"+endTime1, beginTime+" "+endTime);
        list.add(map);

        map = new HashMap<String, String>();
        calendar.add(Calendar.WEEK_OF_YEAR,1);

        calendar.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
        beginTime = format.format(calendar.getTime());
        beginTime1 = format1.format(calendar.getTime());
        calendar.set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY);
        endTime = format.format(calendar.getTime());
        endTime1 = format1.format(calendar.getTime());
        map.put(calendar.get(Calendar.YEAR)+"年"+(calendar.get(Calendar.MONTH)+1)+"月"+"第"+calendar.get(Calendar.WEEK_OF_MONTH)+"周 "+beginTime1+"-"+endTime1, beginTime+" "+endTime);
        list.add(map);

        map = new HashMap<String, String>();
        // Moves to the week after next, the last of the five entries.
        calendar.add(Calendar.WEEK_OF_YEAR,1);

        calendar.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
        beginTime = format.format(calendar.getTime());
        beginTime1 = format1.format(calendar.getTime());
        calendar.set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY);
        endTime = format.format(calendar.getTime());
        endTime1 = format1.format(calendar.getTime());
        map.put(calendar.get(Calendar.YEAR)+"年"+(calendar.get(Calendar.MONTH)+1)+"月"+"第"+calendar.get(Calendar.WEEK_OF_MONTH)+"周 "+beginTime1+"-"+endTime1, beginTime+" "+endTime);
        list.add(map);

        return list;
    }

	/**
	 * Returns four months: current, current again, next, and the one after. Each value starts on
	 * the first day, printed through the literal 01 in format, and ends on the last day, reached
	 * by setting DAY_OF_MONTH to getActualMaximum.
	 */
	public List<Map<String,String>> getMonth(){
		Calendar calendar = Calendar.getInstance();
		List<Map<String,String>> list = new ArrayList<Map<String,String>>();
		Map<String,String>map;
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-01");
		SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat format2 = new SimpleDateFormat("yyyy年MM月");

		map = new HashMap<String, String>();
		// Setting the last day before each add keeps every end date right. January 31 plus a month
		// clamps to February's last day; another month then gives March 28 or 29, and the reset
		// moves it to March 31.
		calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
		map.put(format2.format(calendar.getTime()), format.format(calendar.getTime())+" "+format1.format(calendar.getTime()));
		list.add(map);

		// The second entry repeats the current month without moving the calendar.
		map = new HashMap<String, String>();
		map.put(format2.format(calendar.getTime()), format.format(calendar.getTime())+" "+format1.format(calendar.getTime()));
		list.add(map);

		map = new HashMap<String, String>();
		calendar.add(Calendar.MONTH, 1);
		calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
		map.put(format2.format(calendar.getTime()), format.format(calendar.getTime())+" "+format1.format(calendar.getTime()));
		list.add(map);

		map = new HashMap<String, String>();
		calendar.add(Calendar.MONTH, 1);
		calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
		map.put(format2.format(calendar.getTime()), format.format(calendar.getTime())+" "+format1.format(calendar.getTime()));
		list.add(map);

		return list;
	}

	/**
	 * Returns four years: current, current again, next, and the one after. Each runs from January
	 * 1 to December 31 through the literal month and day in format1 and format2. Only the year is
	 * printed, so the day the calendar points at never matters, even when adding a year to
	 * February 29 moves it to February 28.
	 */
	public List<Map<String,String>> getYear(){
		Calendar calendar = Calendar.getInstance();
		List<Map<String,String>>list = new ArrayList<Map<String,String>>();
		Map<String,String>map;
		SimpleDateFormat format = new SimpleDateFormat("yyyy年");
		SimpleDateFormat format1 = new SimpleDateFormat("yyyy-01-01");
		SimpleDateFormat format2 = new SimpleDateFormat("yyyy-12-31");

		map = new HashMap<String, String>();
		map.put(format.format(calendar.getTime()), format1.format(calendar.getTime())+" "+format2.format(calendar.getTime()));
		list.add(map);

		map = new HashMap<String, String>();
		map.put(format.format(calendar.getTime()), format1.format(calendar.getTime())+" "+format2.format(calendar.getTime()));
		list.add(map);

		map = new HashMap<String, String>();
		calendar.add(Calendar.YEAR, 1);
		map.put(format.format(calendar.getTime()), format1.format(calendar.getTime())+" "+format2.format(calendar.getTime()));
		list.add(map);

		map = new HashMap<String, String>();
		calendar.add(Calendar.YEAR, 1);
		map.put(format.format(calendar.getTime()), format1.format(calendar.getTime())+" "+format2.format(calendar.getTime()));
		list.add(map);

		return list;
	}

	/**
	 * Returns five quarters: the current one first, then the previous, current, next, and the one
	 * after, rolling into the previous or next year at the ends. Calendar.MONTH is zero-based, so
	 * cases 0 to 2 are January to March. For month index 10, the list is quarters 4, 3 and 4 of
	 * this year, then quarters 1 and 2 of next year.
	 */
	public List<Map<String,String>> getQuarter(){
		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		// Index 0 is last year, 1 this year and 2 next year; index 0 is needed only for January to
		// March, and index 2 only from July on.
		int[] years = {year-1,year,year+1};
		List<Map<String,String>>list = new ArrayList<Map<String,String>>();
		Map<String,String>map;
		switch(month){
		case 0:
		case 1:
		case 2:
			map = new HashMap<String, String>();
			// The replacement is a plain decimal year, so it holds none of the $ or backslash
			// characters that replaceAll would treat specially.
			map.put(quarter[0][0].replaceAll("X", years[1]+""), quarter[0][1].replaceAll("X", years[1]+""));
			list.add(map);

			map = new HashMap<String, String>();
			// For January to March, the previous quarter is quarter 4 of last year.
			map.put(quarter[3][0].replaceAll("X", years[0]+""), quarter[3][1].replaceAll("X", years[0]+""));
			list.add(map);

			map = new HashMap<String, String>();
			map.put(quarter[0][0].replaceAll("X", years[1]+""), quarter[0][1].replaceAll("X", years[1]+""));
			list.add(map);

			map = new HashMap<String, String>();
			map.put(quarter[1][0].replaceAll("X", years[1]+""), quarter[1][1].replaceAll("X", years[1]+""));
			list.add(map);

			map = new HashMap<String, String>();
			map.put(quarter[2][0].replaceAll("X", years[1]+""), quarter[2][1].replaceAll("X", years[1]+""));
			list.add(map);
			break;
		case 3:
		case 4:
		case 5:
			map = new HashMap<String, String>();
			map.put(quarter[1][0].replaceAll("X", years[1]+""), quarter[1][1].replaceAll("X", years[1]+""));
			list.add(map);

			map = new HashMap<String, String>();
			map.put(quarter[0][0].replaceAll("X", years[1]+""), quarter[0][1].replaceAll("X", years[1]+""));
			list.add(map);

			map = new HashMap<String, String>();
			map.put(quarter[1][0].replaceAll("X", years[1]+""), quarter[1][1].replaceAll("X", years[1]+""));
			list.add(map);

			map = new HashMap<String, String>();
			map.put(quarter[2][0].replaceAll("X", years[1]+""), quarter[2][1].replaceAll("X", years[1]+""));
			list.add(map);

			map = new HashMap<String, String>();
			map.put(quarter[3][0].replaceAll("X", years[1]+""), quarter[3][1].replaceAll("X", years[1]+""));
			list.add(map);
			break;
		case 6:
		case 7:
		case 8:
			map = new HashMap<String, String>();
			map.put(quarter[2][0].replaceAll("X", years[1]+""), quarter[2][1].replaceAll("X", years[1]+""));
			list.add(map);

			map = new HashMap<String, String>();
			map.put(quarter[1][0].replaceAll("X", years[1]+""), quarter[1][1].replaceAll("X", years[1]+""));
			list.add(map);

			map = new HashMap<String, String>();
			map.put(quarter[2][0].replaceAll("X", years[1]+""), quarter[2][1].replaceAll("X", years[1]+""));
			list.add(map);

			map = new HashMap<String, String>();
			map.put(quarter[3][0].replaceAll("X", years[1]+""), quarter[3][1].replaceAll("X", years[1]+""));
			list.add(map);

			map = new HashMap<String, String>();
			// From July on, the later entries spill into next year's first quarter.
			map.put(quarter[0][0].replaceAll("X", years[2]+""), quarter[0][1].replaceAll("X", years[2]+""));
			list.add(map);
			break;
		case 9:
		case 10:
		case 11:
			map = new HashMap<String, String>();
			map.put(quarter[3][0].replaceAll("X", years[1]+""), quarter[3][1].replaceAll("X", years[1]+""));
			list.add(map);

			map = new HashMap<String, String>();
			map.put(quarter[2][0].replaceAll("X", years[1]+""), quarter[2][1].replaceAll("X", years[1]+""));
			list.add(map);

			map = new HashMap<String, String>();
			map.put(quarter[3][0].replaceAll("X", years[1]+""), quarter[3][1].replaceAll("X", years[1]+""));
			list.add(map);

			map = new HashMap<String, String>();
			// October to December reach two quarters into next year.
			map.put(quarter[0][0].replaceAll("X", years[2]+""), quarter[0][1].replaceAll("X", years[2]+""));
			list.add(map);

			map = new HashMap<String, String>();
			map.put(quarter[1][0].replaceAll("X", years[2]+""), quarter[1][1].replaceAll("X", years[2]+""));
			list.add(map);
			break;
		}

		return list;
	}
}
