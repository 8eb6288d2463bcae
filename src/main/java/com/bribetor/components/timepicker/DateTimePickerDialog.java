/*
 * Dialog that lets the user pick a date, a time or both, depending on a numeric mode, and returns
 * a formatted string with the parts. The constructor shows or hides the two pickers for the mode
 * and fills them with the current time; setDefaultValue can then preset them from a string. On OK
 * the dialog closes and the listener gets the formatted text plus the raw fields. Modes not listed
 * above, including 1, show only the date picker and return the date alone.
 */
package com.bribetor.components.timepicker;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.bribetor.androidnma.activity.R;

import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 日期时间选择对话框。模式：1 日期(yyyy-MM-dd)，2 日期带时(yyyy-MM-dd HH)，3、5 日期带时分(yyyy-MM-dd HH:mm)，
 * 6 时分(HH:mm)
 */
public class DateTimePickerDialog extends Dialog {

	/**
	 * Searched with find, so it matches a date anywhere in the value, e.g. inside "2024-3-5
	 * 08:30".
	 */
	private static final Pattern DATE = Pattern.compile("(\\d{4})-(\\d{1,2})-(\\d{1,2})");

	/**
	 * Also found inside longer values; with seconds present the first "HH:mm" pair is taken.
	 */
	private static final Pattern TIME = Pattern.compile("(\\d{1,2}):(\\d{1,2})");

	/**
	 * Anchored at the end, so it matches only a date followed by a lone hour with no minutes.
	 */
	private static final Pattern DATE_HOUR = Pattern.compile("\\d{4}-\\d{1,2}-\\d{1,2}\\s+(\\d{1,2})$");

	private int mMode;

	private OnDateTimeSetListener mListener;

	private DatePicker mDatePicker;

	private TimePicker mTimePicker;

	public DateTimePickerDialog(Context context, int mode, OnDateTimeSetListener listener) {
		super(context, R.style.proto_dialog);
		mMode = mode;
		mListener = listener;
		setContentView(R.layout.date_time_picker_dialog);
		mDatePicker = (DatePicker) findViewById(R.id.date_time_picker_date);
		mTimePicker = (TimePicker) findViewById(R.id.date_time_picker_time);
		mTimePicker.setIs24HourView(true);
		mDatePicker.setVisibility(mode == 6 ? View.GONE : View.VISIBLE);
		// Every mode except 6 shows the date picker; only 2, 3, 5 and 6 show the time picker.
		mTimePicker.setVisibility(mode == 2 || mode == 3 || mode == 5 || mode == 6 ? View.VISIBLE : View.GONE);
		// With null every field comes from the current time.
		setDefaultValue(null);
		findViewById(R.id.date_time_picker_ok_btn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onOk();
			}
		});
		findViewById(R.id.date_time_picker_cancel_btn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	/**
	 * 初始值：可为 yyyy-MM-dd、yyyy-MM-dd HH、yyyy-MM-dd HH:mm[:ss] 或 HH:mm，缺少的部分取当前时间
	 */
	public void setDefaultValue(String value) {
		Calendar c = Calendar.getInstance();
		if (value != null) {
			Matcher date = DATE.matcher(value);
			if (date.find()) {
				// The parsed month is 1-based, but Calendar months are 0-based.
				c.set(Integer.parseInt(date.group(1)), Integer.parseInt(date.group(2)) - 1,
						Integer.parseInt(date.group(3)));
			}
			Matcher time = TIME.matcher(value);
			Matcher hour = DATE_HOUR.matcher(value.trim());
			// A colon time takes precedence; the lone-hour form is tried only when no "HH:mm" is
			// found.
			if (time.find()) {
				c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(time.group(1)));
				c.set(Calendar.MINUTE, Integer.parseInt(time.group(2)));
			} else if (hour.find()) {
				c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hour.group(1)));
			}
		}
		// Fields missing from the value keep the current time's values, e.g. "14:05" keeps today's
		// date.
		mDatePicker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		mTimePicker.setCurrentHour(c.get(Calendar.HOUR_OF_DAY));
		mTimePicker.setCurrentMinute(c.get(Calendar.MINUTE));
	}

	private void onOk() {
		int year = mDatePicker.getYear();
		// DatePicker months are 0-based; the listener receives this 0-based month, while the
		// string uses month + 1.
		int month = mDatePicker.getMonth();
		int day = mDatePicker.getDayOfMonth();
		int hour = mTimePicker.getCurrentHour();
		int minute = mTimePicker.getCurrentMinute();
		String date = year + "-" + pad(month + 1) + "-" + pad(day);
		String result;
		if (mMode == 6) {
			result = pad(hour) + ":" + pad(minute);
		} else if (mMode == 2) {
			result = date + " " + pad(hour);
		} else if (mMode == 3 || mMode == 5) {
			result = date + " " + pad(hour) + ":" + pad(minute);
		} else {
			result = date;
		}
		// The dialog closes before the listener runs, so the listener can open another dialog
		// without this one staying up.
		dismiss();
		mListener.onDateSet(result, year, month, day, hour, minute);
	}

	private static String pad(int n) {
		// Only single digits are padded: 7 becomes "07", 12 stays "12".
		return n < 10 ? "0" + n : String.valueOf(n);
	}

	public interface OnDateTimeSetListener {
		void onDateSet(String dateTime, int year, int month, int day, int hour, int minute);
	}
}
