/*
 * Home-screen widget that lists up to four of today's to-do items with a count title, reading them
 * from a local database. An update renders the stored rows at once and then starts the background
 * service, which later broadcasts an action that makes onReceive render again. Tapping the title
 * starts that service in refresh mode, and tapping a row opens a screen chosen by the row's module
 * code. The active extra only changes the title to a refreshing message.
 */
package com.bribetor.components.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;

import com.bribetor.androidnma.activity.OfficeActivity;
import com.bribetor.androidnma.activity.R;
import com.bribetor.androidnma.activity.collaborate.CollborateMainActivity;
import com.bribetor.androidnma.db.AppwidgetDbHelper;
import com.bribetor.androidnma.service.AppWidgetService;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 桌面小部件：今日待办（AppWidgetService 写入 appwidget.db），点击一条打开其查看界面
 */
public class NeedThingsWidgetProvider extends AppWidgetProvider {
	/**
	 * Fixed row views; rows beyond the fourth are not shown.
	 */
	private static final int[] ROWS = { R.id.widget_need_things_row1, R.id.widget_need_things_row2,
			R.id.widget_need_things_row3, R.id.widget_need_things_row4 };

	@Override
	public void onReceive(Context context, Intent intent) {
		super.onReceive(context, intent);
		// The service's broadcast has no widget ids, so all instances of this provider are looked
		// up and updated together.
		if (AppWidgetService.TAKE_NEED_THINGS.equals(intent.getAction())) {
			AppWidgetManager manager = AppWidgetManager.getInstance(context);
			show(context, manager, manager.getAppWidgetIds(new ComponentName(context, NeedThingsWidgetProvider.class)),
					intent.getStringExtra("active"));
		}
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager manager, int[] appWidgetIds) {
		show(context, manager, appWidgetIds, null);
		// The stored data is shown immediately; the service runs afterwards.
		context.startService(new Intent(context, AppWidgetService.class));
	}

	private void show(Context context, AppWidgetManager manager, int[] appWidgetIds, String active) {
		// Today's date in the "yyyy/MM/dd" form used as the database query key.
		String today = new SimpleDateFormat("yyyy/MM/dd").format(new Date());
		AppwidgetDbHelper dbHelper = new AppwidgetDbHelper(context, "appwidget.db", null);
		long count = dbHelper.getCount(today);
		List<Map<String, String>> rows = dbHelper.getData("0", today);
		dbHelper.close();

		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_need_things);
		// While refreshing, the title hides the count.
		views.setTextViewText(R.id.widget_need_things_title, "refresh".equals(active) ? "正在刷新..." : "待办事项(" + count + ")");
		// 点击标题刷新
		Intent refresh = new Intent(context, AppWidgetService.class).putExtra("active", "refresh");
		views.setOnClickPendingIntent(R.id.widget_need_things_title,
				PendingIntent.getService(context, 0, refresh, PendingIntent.FLAG_UPDATE_CURRENT));
		for (int i = 0; i < ROWS.length; i++) {
			// Unused row slots are hidden, so an empty day shows only the title.
			if (i < rows.size()) {
				Map<String, String> row = rows.get(i);
				views.setTextViewText(ROWS[i], row.get("title") + "  " + row.get("send"));
				// Each row uses its own request code; with a shared code FLAG_UPDATE_CURRENT would
				// make every row reuse the last row's intent.
				views.setOnClickPendingIntent(ROWS[i], PendingIntent.getActivity(context, i, open(context, row),
						PendingIntent.FLAG_UPDATE_CURRENT));
				views.setViewVisibility(ROWS[i], View.VISIBLE);
			} else {
				views.setViewVisibility(ROWS[i], View.GONE);
			}
		}
		manager.updateAppWidget(appWidgetIds, views);
	}

	/**
	 * 待办的查看界面（带 from="widget"）：读取 from 的查看界面同待办列表（OfficeActivity.todoIntent），
	 * 协同打开协同列表，其余模块打开待办列表
	 */
	private Intent open(Context context, Map<String, String> row) {
		String model = row.get("model");
		Intent intent;
		// Module code "1600" opens its own list screen; the five codes below open the to-do view;
		// all others fall back to the office screen.
		if ("1600".equals(model)) {
			intent = new Intent(context, CollborateMainActivity.class);
		} else if (Arrays.asList("1000", "1100", "1300", "1501", "1502").contains(model)) {
			Map<String, String> todo = new HashMap<String, String>();
			todo.put("TYPE", model);
			todo.put("ID", row.get("id"));
			todo.put("TASK_ID", row.get("extfield"));
			todo.put("TITLE", row.get("title"));
			todo.put("SENDER", row.get("send"));
			todo.put("TIME", row.get("time"));
			intent = OfficeActivity.todoIntent(context, todo);
		} else {
			intent = new Intent(context, OfficeActivity.class);
		}
		// NEW_TASK is needed to start an activity from a widget's non-activity context; CLEAR_TOP
		// reuses an existing instance in the task.
		return intent.putExtra("from", "widget").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
	}
}
