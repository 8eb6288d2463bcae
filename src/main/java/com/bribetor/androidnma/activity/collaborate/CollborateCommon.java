/*
 * Builds form rows at runtime from field maps with ID, NAME, VALUE, RIGHT and TYPE keys, and
 * supplies the date and time pickers that those rows open. setDynamicWidget adds a label and, for
 * input, textarea, date and select types, a widget tagged with the field ID to the given row and
 * to widgetList. A date button stores itself in tmpBtn before calling showDialog. The listeners
 * built in onCreateDialog then write the chosen value back into whichever button tmpBtn holds.
 */
package com.bribetor.androidnma.activity.collaborate;

import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.app.TimePickerDialog.OnTimeSetListener;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.bribetor.androidnma.activity.BaseActivity;
import com.bribetor.androidnma.activity.R;
import com.bribetor.util.StringHelper;
import com.bribetor.util.TimeHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

/**
 * 协同办公工具类，将一些公共方法抽取出来，涉及到的模块均可调用
 */
public class CollborateCommon extends BaseActivity {
	// 标签界面
	public final String WIDGET_TYPE_TEXT = "text";
	// 文本界面
	public final String WIDGET_TYPE_INPUT = "input";
	// 文本域
	public final String WIDGET_TYPE_TEXTAREA = "textarea";
	// 日期
	public final String WIDGET_TYPE_DATE = "date";
	// 下拉框
	public final String WIDGET_TYPE_SELECT = "select";

	/**
	 * Calendar that seeds the picker dialogs; onCreateDialog creates a new one each time it runs.
	 */
	private Calendar c;
	private List<Map<String,String>> ls;
	/**
	 * Every input, textarea, date and select widget built so far, each tagged with its field ID;
	 * text-type fields add nothing here.
	 */
	private List<View> widgetList = new ArrayList<View>();
	// 日期
	private Button tmpBtn;
	// 系统日期
	public final int DATE_TYPE_DATE = 0;
	// 系统时间
	public final int DATE_TYPE_TIME = 1;

	/**
	 * 根据类型生成相应界面
	 * 
	 * @param info
	 *            Map 单个组件对象
	 */
	@SuppressWarnings("deprecation")
	void setDynamicWidget(Map<String, String> info, final Context context, final LinearLayout rowItem) {
		String exid = info.get("ID");// ID
		String name = info.get("NAME");// 屏幕上显示的内容
		String value = info.get("VALUE");// 当前填入的值
		String right = info.get("RIGHT");// 权限(READONLY,ENABLE,HIDDEN)
		String type = info.get("TYPE");// 类型(text:lable,input:textbox,textarea:text域)
		// A widget is disabled only when RIGHT is READONLY. HIDDEN also sets both the label and the
		// widget to GONE.
		boolean enable = true;
		boolean visible = true;
		// Only the exact values READONLY and HIDDEN change the defaults; any other RIGHT leaves
		// the field enabled and visible.
		if (right.equals("READONLY")) {
			enable = false;
		} else if (right.equals("HIDDEN")) {
			visible = false;
		}
		// 根据type生成对应组件
		TextView lbRemark = new TextView(context);
		// 设置对齐方式为左对齐并垂直居中
		lbRemark.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		lbRemark.setTextAppearance(context, android.R.style.TextAppearance_Medium);
		lbRemark.setTextColor(context.getResources().getColor(R.color.edit_label));
		lbRemark.setText(name);
		if (!visible)
			lbRemark.setVisibility(View.GONE);
		// Hidden fields still get their label, set to GONE, so each field adds a label view to the
		// row.
		rowItem.addView(lbRemark, LP_FW);
			
		// A text field is only its label, with no widget and no widgetList entry.
		if (type.equals(WIDGET_TYPE_TEXT)) {// label
		} else if (type.equals(WIDGET_TYPE_INPUT) || type.equals(WIDGET_TYPE_TEXTAREA)) {// input文本 or textarea
			final EditText editText = new EditText(context);
			editText.setTag(exid);
			editText.setEnabled(enable);
			// A blank VALUE leaves the widget empty instead of filling it.
			if (!StringHelper.isBlank(value)) {
				editText.setText(value);
			}
			// A textarea differs from an input only by starting three lines tall.
			if (type.equals(WIDGET_TYPE_TEXTAREA)) {
				editText.setMinLines(3);
			}
			if (!visible)
				editText.setVisibility(View.GONE);

			rowItem.addView(editText, LP_FW);
			widgetList.add(editText);
		} else if (type.equals(WIDGET_TYPE_DATE)) {// 日期
			final Button btn = new Button(context);// 退文日期
			btn.setTag(exid);
			btn.setEnabled(enable);
			btn.setBackgroundResource(R.drawable.bg_calendar_date);
			if (!StringHelper.isBlank(value)) {
				btn.setText(value);
			}
			btn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// tmpBtn is read when the dialog reports a value, so several date buttons can
					// share the one dialog id.
					tmpBtn = btn;
					showDialog(DATE_TYPE_DATE);
				}
			});

			if (!visible)
				btn.setVisibility(View.GONE);
			rowItem.addView(btn, LP_FW);
			widgetList.add(btn);

		} else if (type.equals(WIDGET_TYPE_SELECT)) {// 下拉框
			final Spinner androidSpinner = new Spinner(context);
			androidSpinner.setTag(exid);
			androidSpinner.setEnabled(enable);
			// VALUE is the option list itself, split on commas: "a,b,c" gives three entries, and
			// nothing preselects an option, so the first is shown.
			final ArrayAdapter<String> androidSpinnerAdapter = new ArrayAdapter<String>(CollborateCommon.this, android.R.layout.simple_spinner_item, value.split(",")) {
			};
			androidSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			androidSpinner.setAdapter(androidSpinnerAdapter);
			if (!visible)
				androidSpinner.setVisibility(View.GONE);

			rowItem.addView(androidSpinner, LP_FW);
			widgetList.add(androidSpinner);
		}
	}

	
	/**
	 * 初始化日期
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		// 获取当前时间
		if (tmpBtn != null && !StringHelper.isBlank(tmpBtn.getText().toString())) {
			// 根据记录日期设置日期控件
			c = Calendar.getInstance();
			// A button that already shows a date seeds the picker with that date; otherwise the
			// picker opens at the current date and time.
			c.setTime(TimeHelper.parseDate(tmpBtn.getText().toString()));
		} else {
			c = Calendar.getInstance();
		}
		// Activity calls onCreateDialog only the first time showDialog uses an id and reuses that
		// dialog afterwards, so this seeding applies to the first opening of each id.
		switch (id) {
		case DATE_TYPE_DATE:
			// 创建日期对话框，并设置当前日期
			// 日期改变监听类
			OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker view, int year, int month, int day) {
					// DatePicker months are zero-based, so month < 9 marks a one-digit month after
					// adding one: index 8 becomes "09" and index 9 becomes "10". Days are padded
					// the same way, so 5 becomes "05".
					String s_month = (month < 9) ? ("0" + (month + 1)) : String.valueOf((month + 1));
					String s_day = (day < 10) ? ("0" + day) : String.valueOf(day);
					tmpBtn.setText(year + "-" + s_month + "-" + s_day);
				}
			};
			return new DatePickerDialog(this, mDateSetListener, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		case DATE_TYPE_TIME:
			// 创建时间对话框，并设置当前时间
			// 时间改变监听类
			OnTimeSetListener mTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
				@Override
				public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
					String time = "";
					// Hour and minute are zero-padded to two digits, so 7 and 5 give "07:05".
					String time1 = (hourOfDay < 10) ? ("0" + hourOfDay) : String.valueOf(hourOfDay);
					String time2 = (minute < 10) ? ("0" + minute) : String.valueOf(minute);
					time = time1 + ":" + time2;
					tmpBtn.setText(time);
					c.setTime(TimeHelper.convertToTime2(tmpBtn.getText() + " " + time1 + ":" + time2));
				}
			};
			// 创建时间对话框
			return new TimePickerDialog(this, mTimeSetListener, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), false);
		// Any id other than the two picker types gets no dialog.
		default:
			break;
		}
		return null;

	}
	public CollborateCommon(){
	}
}
