/*
 * Keeps a local copy of the user's schedule entries and sends calendar requests to the server.
 * syncCalendar downloads the schedule list into the static Cache.calendarList and records on
 * CalendarHelper whether the user may enter schedules for others. queryByMonthList and
 * queryByDayList read only that cache, so they see nothing new until a sync has run. Each query
 * narrows the cache to entries whose dates touch the month or day, then calcScheduleByMonth or
 * calcScheduleByDate expands repeats by REMIND_STATUS ("0" once, "1" daily, "2" weekly, "3"
 * monthly). The remaining instance methods each post one request built on createReqParam.
 */
package com.bribetor.androidnma.client;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.bribetor.androidnma.activity.R;
import com.bribetor.androidnma.activity.calendar.CalendarHelper;
import com.bribetor.http.HttpClient;
import com.bribetor.ioop.bcs.agreement.pojo.ResponseObject;
import com.bribetor.util.Cache;
import com.bribetor.util.TimeHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.message.BasicNameValuePair;

public class CalendarClient extends BaseClient {

    /**
     * 同步日程
     * @return 返回同步日程的结果信息
     * @throws Exception
     */
    public ResponseObject syncCalendar(Context context) throws Exception {

        // Any failure, whether network or parsing, is printed and rethrown as a plain Exception
        // that carries only the original message.
        try{
            List<BasicNameValuePair> params = createReqParam();
            params.add(new BasicNameValuePair("GET_ALL","0"));
            resultJSON=HttpClient.post("/resources/calendar/list",params);
            resInfo = getResult(resultJSON);
            // The cache and agent flags are replaced only when the reply parses and its success
            // code is 0; otherwise they keep their previous values and the error is logged.
            if (resInfo != null && resInfo.getSuccess() == 0) {
                List<Map<String,String>> sysArray= resInfo.getList("SCHEDULE");
                //分析代录参数
                String agentFlag = resInfo.getString("AGENT_FLAG");
                // Agent mode is switched on only for the exact flag "00Y", and the AGENT_ID stored
                // here is what getAgentUser sends later. Any other value, including empty or null,
                // turns CAN_AGENT off but leaves the previous AGENT_ID in place.
                if(!TextUtils.isEmpty(agentFlag) && agentFlag.equals("00Y")) {
                    CalendarHelper.AGENT_ID = resInfo.getString("AGENT_ID");
                    CalendarHelper.CAN_AGENT = true;
                } else {
                    CalendarHelper.CAN_AGENT = false;
                }
                //清除上个列表
                Cache.calendarList.clear();
                if(sysArray != null && sysArray.size()>0)
                {
                    for(int i=0;i<sysArray.size();i++)
                    {
                        Cache.calendarList.add(sysArray.get(i));
                    }

                }
            }else{
                Log.e("nma_log","同步日程-查询数据出错:"+(resInfo != null ? resInfo.getMsg() : resultJSON));
            }
            // The parsed reply is returned even when it reports failure, and it may be null, as
            // the check above allows, so callers must check getSuccess themselves.
            return resInfo;
        }catch (Exception e){
            e.printStackTrace();;
            throw new Exception("同步日程数据出错:"+e.getMessage());
        }
    }

    /**
     * 查询一个月的列表
     * @param date 2015-12
     * @return
     * @throws Exception
     */
    public static Set<String> queryByMonthList(String date) throws Exception {
        Set<String> time = new HashSet<>();
        List<Map> list = new ArrayList<>();
        List<Map> currentlist = new ArrayList<>();
        //历史数据的list
        List<Map<String,String>> historyList = Cache.calendarList;

        //获取一个月的最大天数
        int yearNum = Integer.parseInt(date.split("-")[0]);
        // The date must be "yyyy-MM". A missing or non-numeric part throws here.
        int monthNum = Integer.parseInt(date.split("-")[1]);

        // With maxDay from TimeHelper, "2015-12" gives the inclusive window 2015-12-01 to
        // 2015-12-31. Entry days are compared against that window with the yyyy-MM-dd pattern.
        int maxDay = TimeHelper.getMaxDayByYearMonth(yearNum,monthNum);
        //开始日期
        String compareStartDate = date + "-01";
        //结束日期
        String compareEnddate = date+ "-" + maxDay;

        if(historyList != null && historyList.size() >0) {
            // Only the first ten characters of STARTTIME and ENDTIME are used, so the time of day
            // is ignored. An entry that lacks either field or REMIND_STATUS throws out of the
            // method. An entry with any other REMIND_STATUS is dropped.
            for(int j=0;j<historyList.size();j++) {
                Calendar c = Calendar.getInstance();
                //开始日期
                String startDate = historyList.get(j).get("STARTTIME").substring(0,10);
                //结束日期
                String endDate = historyList.get(j).get("ENDTIME").substring(0,10);
                //重复类型
                String remindStatus = historyList.get(j).get("REMIND_STATUS");

                //代表不重复
                if(remindStatus.equals("0"))
                {
                	// A non-repeating entry is kept only when its start day lies in the month; its
                	// end day is not looked at.
                	if(TimeHelper.compareToDate(startDate, compareStartDate, "yyyy-MM-dd") >=0 && TimeHelper.compareToDate(startDate, compareEnddate, "yyyy-MM-dd") <=0) {

                        currentlist.add(historyList.get(j));
                    }
                }else if(remindStatus.equals("1")) { //每天
                    //排除开始注销在日历之后 或者 结束时间在日历以前的数据
                    if(TimeHelper.compareToDate(startDate, compareEnddate, "yyyy-MM-dd") <=0 &&
                    		TimeHelper.compareToDate(endDate, compareStartDate,  "yyyy-MM-dd") >=0)
                    {
                        // A daily entry reaches this point when its range overlaps the month at
                        // all, meaning it starts on or before the last day and ends on or after
                        // the first. For example, 2015-11-20 to 2016-01-05 is kept for 2015-12.
                        currentlist.add(historyList.get(j));
                    }
                } else if(remindStatus.equals("2")) { //每周
                	// Weekly entries pass when the start or end day lies in the month (bounds
                	// included), or when the range encloses the month. The monthly branch below
                	// uses the same test.
                	if((TimeHelper.compareToDate(startDate, compareStartDate,  "yyyy-MM-dd") >=0 &&
                			TimeHelper.compareToDate(startDate, compareEnddate,  "yyyy-MM-dd") <=0) ||
                			(TimeHelper.compareToDate(endDate, compareStartDate, "yyyy-MM-dd")>=0 &&
                    		TimeHelper.compareToDate(endDate, compareEnddate, "yyyy-MM-dd") <=0))
                	{
                		currentlist.add(historyList.get(j));
                	}else if(TimeHelper.compareToDate(startDate, compareStartDate,  "yyyy-MM-dd") <0 &&
                			TimeHelper.compareToDate(endDate, compareEnddate,  "yyyy-MM-dd") >0)
                	{
                		// A range that encloses the whole month is caught here. Together with the
                		// test above, this keeps exactly the entries that overlap the month, the
                		// same set the daily test keeps.
                		currentlist.add(historyList.get(j));
                	}
                } else if(remindStatus.equals("3")) { //每月
                	if((TimeHelper.compareToDate(startDate, compareStartDate,  "yyyy-MM-dd") >=0 &&
                			TimeHelper.compareToDate(startDate, compareEnddate,  "yyyy-MM-dd") <=0) ||
                			(TimeHelper.compareToDate(endDate, compareStartDate, "yyyy-MM-dd")>=0 &&
                    		TimeHelper.compareToDate(endDate, compareEnddate, "yyyy-MM-dd") <=0)) {
                		currentlist.add(historyList.get(j));
                	} else if(TimeHelper.compareToDate(startDate, compareStartDate,  "yyyy-MM-dd") <0 &&
                			TimeHelper.compareToDate(endDate, compareEnddate,  "yyyy-MM-dd") >0) {
                		currentlist.add(historyList.get(j));
                	}
                }
            }
        }
        //计算每个月里面的list
        return calcScheduleByMonth(date,currentlist);
    }

    /**
     * Filters the cached schedules for one day given as "yyyy-MM-dd" and returns the expansion
     * that calcScheduleByDate makes of them.
     */
    public static List<Map> queryByDayList(String date) throws Exception{

        // Full timestamps bound the day. So for 2015-12-31, an entry from 2015-12-30 22:00:00 to
        // 2015-12-31 01:00:00 passes the overlap test.
        String compareEnddate = date+ " 23:59:59";
        String compareStartDate = date+ " 00:00:00";

        List<Map> list = new ArrayList<>();
        List<Map> currentlist = new ArrayList<>();
        List<Map<String,String>> historyList = Cache.calendarList;

        //清空
        list.clear();
        // Entries are kept by date range alone, whatever their REMIND_STATUS. calcScheduleByDate
        // then decides whether a repeating entry really falls on this day.
        if(historyList != null && historyList.size() >0){
            for(int j=0;j<historyList.size();j++){

                    String startDate = historyList.get(j).get("STARTTIME");
                    String endDate = historyList.get(j).get("ENDTIME");
                    //时间段覆盖当天的日程
                    if(TimeHelper.compareToDate(startDate,compareEnddate,"yyyy-MM-dd HH:mm:ss") <=0 &&
                    		TimeHelper.compareToDate(endDate, compareStartDate, "yyyy-MM-dd HH:mm:ss") >=0){

                        currentlist.add(historyList.get(j));
                        //开始日期为当天的日程
                    }else if(TimeHelper.compareToDate(startDate.substring(0,10),date,"yyyy-MM-dd") ==0){
                        // This is reached only by entries that start on this day but whose ENDTIME
                        // lies before it, so these are kept as well.
                        currentlist.add(historyList.get(j));
                    }
            }
        }
        //计算当天的list
        return calcScheduleByDate(date,currentlist);
    }

    /**
     * 新建日程
     * @param calendarId
     * @param content
     * @param startTime
     * @param endTime
     * @param importance
     * @param remindStatus
     * @param remindTime
     * @param userId
     * @return
     * @throws Exception
     */
    public ResponseObject save(String calendarId, String content, String startTime, String endTime,
                               Integer importance, String remindStatus, Integer remindTime, String userId) throws Exception {
        // The Integer arguments go through String.valueOf, so a null importance or remindTime is
        // sent as the text "null".
        List<BasicNameValuePair> params = createReqParam();
        params.add(new BasicNameValuePair("CALENDAR_ID", calendarId));
        params.add(new BasicNameValuePair("CONTENT", content));
        params.add(new BasicNameValuePair("STARTTIME", startTime));
        params.add(new BasicNameValuePair("ENDTIME", endTime));
        params.add(new BasicNameValuePair("IMPORT", String.valueOf(importance)));
        params.add(new BasicNameValuePair("REMIND_STATUS", remindStatus));
        params.add(new BasicNameValuePair("REMIND_TIME", String.valueOf(remindTime)));
        params.add(new BasicNameValuePair("USER_ID", userId));
        resultJSON = HttpClient.post("/resources/calendar/save",params);
        return getResult(resultJSON);
    }



    //删除日程
    public ResponseObject delete(String calendarId) throws Exception {
        List<BasicNameValuePair> params = createReqParam();
        params.add(new BasicNameValuePair("CALENDAR_ID", calendarId));
        resultJSON = HttpClient.post("/resources/calendar/delete",params);
        return getResult(resultJSON);
    }

    /**
     * 判断是否可以代理他人日程
     * @return
     * @throws Exception
     */
    public ResponseObject canAgent() throws Exception {
        // Sends only the common parameters from createReqParam.
        resultJSON = HttpClient.post("/nma/mbe/schedule_agent", createReqParam());
        return getResult(resultJSON);
    }

    /**
     * 可以代录的用户
     * @return
     * @throws Exception
     */
    public ResponseObject getAgentUser() throws Exception {
        List<BasicNameValuePair> params = createReqParam();
        // Sends the AGENT_ID cached by syncCalendar, so the value comes from the server only after
        // a successful sync with the "00Y" flag.
        params.add(new BasicNameValuePair("AGENT_ID",CalendarHelper.AGENT_ID));
        resultJSON=HttpClient.post("/resources/calendar/agent_list",params);
        return getResult(resultJSON);
    }

    //详情视图
    public ResponseObject getView(String calendarId) throws Exception {
        List<BasicNameValuePair> params = createReqParam();
        params.add(new BasicNameValuePair("CALENDAR_ID", calendarId));
        resultJSON = HttpClient.post("/resources/calendar/detail",params);
        return getResult(resultJSON);
    }


    /**
     * 计算本月有日程的日期
     *
     * @param date
     * @param list
     * @return 返回格式 yyyy-MM-dd
     */
    public static Set<String> calcScheduleByMonth(String date,List<Map> list){
        // The HashSet keeps each marked day once, even when several entries fall on it.
        Set<String> set = new HashSet<>();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        try {
            for (Map schedule: list) {
                String remindStatus = (String) schedule.get("REMIND_STATUS");
                String starttime = (String) schedule.get("STARTTIME");
                String endtime = (String) schedule.get("ENDTIME");

                // The start's "yyyy-MM" is compared with date as a string, so date must be exactly
                // "yyyy-MM", such as "2015-12".
                String startDateMonth = starttime.substring(0,7);

                String endDateMonth = endtime.substring(0, 7);

                Date d1 = TimeHelper.convertToDate(starttime.substring(0, 10));
                Date d2 = TimeHelper.convertToDate(endtime.substring(0,10));
                // d3 and d4 bound the month as its 1st and 31st. They clip the daily and weekly
                // walk below.
                Date d3 = TimeHelper.convertToDate(date.substring(0, 7) + "-01");
                Date d4 = TimeHelper.convertToDate(date.substring(0, 7) + "-31");

                int diffDay = 0;
                if (remindStatus.equals("0")) //不重复
                {
                    if(startDateMonth.equals(date))
                        set.add(starttime.substring(0, 10));
                } else if(remindStatus.equals("3")) //每月
                {
                    // In the month where a monthly entry ends, the start's day of month must not
                    // fall after the end's day. For example, a start of 2015-10-20 and an end of
                    // 2015-12-10 give no mark in 2015-12.
                    if(date.equals(endDateMonth)){
                        d3 = TimeHelper.convertToDate(date + "-" + starttime.substring(8, 10));
                        d4 = TimeHelper.convertToDate(date + "-" + endtime.substring(8, 10));
                        if(d3.after(d4)){
                            continue;
                        }
                    }
                    // substring(7, 10) is "-DD", so a start of 2015-10-20 with "2015-12" marks
                    // "2015-12-20". diffDay stays 0, so monthly entries skip the walk.
                    set.add(date + starttime.substring(7, 10));
                }else if(remindStatus.equals("1")) //每天
                {
                    diffDay = 1;
                } else if(remindStatus.equals("2")) //每周
                {
                    diffDay = 7;
                }

                // Daily and weekly entries step from the start day by 1 or 7 days up to the end
                // day, marking each step between d3 and d4. For example, a weekly entry from
                // 2015-11-25 to 2015-12-20 marks 2015-12-02, 12-09 and 12-16. The walk always
                // begins at the start day, so long ranges take many steps.
                if(diffDay > 0){
                    while(d1.before(d2) || d1.equals(d2)){
                        if((d1.after(d3) || d1.equals(d3)) && (d1.before(d2) || d1.equals(d2)) && (d1.before(d4) || d1.equals(d4)))
                            set.add(sdf.format(d1));
                        d1 = addDay(d1, diffDay);
                    }
                }
            }
        } catch (Exception e) {
            // The catch sits outside the loop, so one bad entry ends the whole loop. The days
            // collected before it are still returned.
            e.printStackTrace();
            Log.d("nma", "计算重复日程出错：" + e.getMessage());
        }
        return set;
    }

    /**
     * 计算本天某微件要显示的数据
     *
     * @param date 2015-12-31
     * @param list
     * @return 返回数据list
     */
    public static List<Map> calcScheduleByDate(String date, List<Map> list){
        //当天日程的list
        List<Map> list_curr = new ArrayList<>();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        try {
            for (Map schedule: list) {
                String remindStatus = (String) schedule.get("REMIND_STATUS");
                String starttime = (String) schedule.get("STARTTIME");
                String endtime = (String) schedule.get("ENDTIME");
                int diffDay = 0;

                // The month of date bounds the walk the same way as in calcScheduleByMonth.
                Date d1 = TimeHelper.convertToDate(starttime.substring(0, 10));
                Date d2 = TimeHelper.convertToDate(endtime.substring(0, 10));
                Date d3 = TimeHelper.convertToDate(date.substring(0, 7) + "-01");
                Date d4 = TimeHelper.convertToDate(date.substring(0, 7) + "-31");
                if (remindStatus.equals("0")) //不重复
                {
                    if(starttime.substring(0,10).equals(date)){
                        // STARTTIME is put back unchanged and ICON is added. When called from
                        // queryByDayList these maps are the cached entries themselves, so the ICON
                        // key stays on them.
                        schedule.put("STARTTIME", starttime);
                        schedule.put("ICON", R.drawable.app_icon_ring); //小钟icon
                        list_curr.add(schedule);
                    }
                } else if(remindStatus.equals("3")){ //每月
                    // Monthly entries match on day of month within their start and end days. For
                    // example, 2015-12-05 matches a start on the 5th up to 2015-12-05.
                    if(date.substring(8, 10).equals(starttime.substring(8, 10)) && date.compareTo(starttime.substring(0, 10)) >= 0 && date.compareTo(endtime.substring(0, 10)) <= 0){
                        schedule.put("STARTTIME", starttime);
                        schedule.put("ICON", R.drawable.app_icon_ring); //小钟icon
                        list_curr.add(schedule);
                    }
                }else if(remindStatus.equals("1")) //每天
                {
                    diffDay = 1;
                } else if(remindStatus.equals("2")) //每周
                {
                    diffDay = 7;
                }

                if(diffDay > 0){
                    // The walk breaks at the first step equal to date, so each entry is added at
                    // most once. For example, a weekly entry from 2015-12-02 matches 2015-12-16 on
                    // its third step.
                    while(d1.before(d2) || d1.equals(d2)){
                        if((d1.after(d3) || d1.equals(d3)) && (d1.before(d2) || d1.equals(d2)) && (d1.before(d4) || d1.equals(d4))){
                            if(sdf.format(d1).equals(date)){
                                schedule.put("STARTTIME", starttime);
                                schedule.put("ICON", R.drawable.app_icon_ring); //小钟icon
                                list_curr.add(schedule);
                                break;
                            }
                        }
                        d1 = addDay(d1, diffDay);
                    }
                }
            }
        } catch (Exception e) {
            // As in calcScheduleByMonth, a failure stops the loop, and the entries matched so far
            // are returned.
            e.printStackTrace();
            Log.d("nma", "计算重复日程出错：" + e.getMessage());
        }
        return list_curr;
    }

    /**
     * 时间加天数，返回相加后的时间
     *
     * @param date
     * @param dd
     * @return
     */
    private static Date addDay(Date date, int dd) {
        // Calendar.add rolls the month and year over, so 2015-12-28 plus 7 gives 2016-01-04.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.DATE, dd);
        return calendar.getTime();
    }

    /**
     * 只对内容进行匹配
     * @param keyword
     * @param list
     * @return
     */
    public static List<Map> searchByKeyWord(String keyword,List<Map> list){
        // Uses a plain case-sensitive substring match on CONTENT. An empty keyword matches every
        // entry, and an entry without CONTENT throws NullPointerException.
        List<Map> newlist = new ArrayList<>();
        for(int i=0;i<list.size();i++){
            String content = (String) list.get(i).get("CONTENT");
            if(content.indexOf(keyword)>=0){
                newlist.add(list.get(i));
                // ICON is set on the matching map in place, so the maps in the input list change
                // too.
                list.get(i).put("ICON", R.drawable.app_icon_ring);
            }
        }
        return  newlist;
    }

}
