/*
 * Holds calendar state as static fields: an agent ID, two flags and the agent user list. Also
 * keeps a cache of which days of a month have schedules, keyed by year and month. getSchedules
 * fetches one month through CalendarClient and stores the set of day numbers. clear() resets all
 * of this except DATA_CHANGED.
 */
package com.bribetor.androidnma.activity.calendar;

import android.content.Context;
import android.util.Log;

import com.bribetor.androidnma.client.CalendarClient;
import com.bribetor.util.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CalendarHelper {

    //日程委托代理ID
    public static String AGENT_ID;
    public static Boolean CAN_AGENT = false;
    //日程数据改变
    public static Boolean DATA_CHANGED = false;
    public static List agentUser = new ArrayList();

    private final static String LOGTAG = LogUtils.makeLogTag(CalendarHelper.class);

    public static Map<String, Set<Integer>> schedules = new HashMap<String, Set<Integer>>();

    public static void clear() {
        AGENT_ID = null;
        CAN_AGENT = false;
        agentUser.clear();
        schedules.clear();
    }

    public static void getSchedules(Context context, int year, int month) {
        try {
            String monthStr = year + "-" + ((month < 10) ? "0" + month : month + "");
            Set<String> tmpList = CalendarClient.queryByMonthList(monthStr);
            Set<Integer> days = new HashSet<Integer>();
            for (String item : tmpList) {
                // Only items containing the queried month contribute a day. Characters 8–9 are the
                // day digits when the item starts with the yyyy-MM prefix.
                if (item.indexOf(monthStr) != -1) {
                    days.add(Integer.parseInt(item.substring(8, 10)
                            .replaceAll(" ", "")));
                }
            }
            schedules.put(year + "-" + month, days);
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.e(LOGTAG, "查询日程月视图出错:" + ex.getMessage());
        }
    }
}
