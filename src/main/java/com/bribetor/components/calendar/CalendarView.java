/*
 * Month view that measures itself from the month's week rows and draws a weekday header above one
 * cell per day. The cells are built lazily by ensureCells from the current year, month, view width
 * and the marked-day set that CalendarHelper keeps for the month. They are rebuilt whenever any of
 * those changes. Every navigation method goes through setDate, which clamps the day, clears the
 * touched cell, re-lays out and notifies the month listener. Hit testing and drawing both call
 * ensureCells first, so either may run before the other.
 */
package com.bribetor.components.calendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.bribetor.androidnma.activity.calendar.CalendarHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Set;

/**
 * 月视图：顶部一行星期，下面按周排列本月的日期格子(CalendarCell)，有日程的日期带标记，选中日高亮。
 */
public class CalendarView extends View {

	private static final String[] WEEK_NAMES = { "日", "一", "二", "三", "四", "五", "六" };

	/**
	 * Calendar year shown, paired with the 1-based mMonth; mDay is the selected day and is kept
	 * within the month by setDate.
	 */
	private int mYear;
	/** 月份(1-12) */
	private int mMonth;
	private int mDay;

	/**
	 * Cell under the last hit test; null after a miss or any month change.
	 */
	private CalendarCell mTouchedCell;
	/**
	 * One cell per day of the month in day order, laid out in the view's pixel coordinates; empty
	 * until the view has a width.
	 */
	private List<CalendarCell> mCells = new ArrayList<CalendarCell>();
	/** 生成当前格子时使用的年、月、宽度和标记日集合，任一变化即重建格子 */
	private int mCellsYear;
	private int mCellsMonth;
	private int mCellsWidth;
	/**
	 * Compared by reference, so a new set object for the same month forces a rebuild even if its
	 * contents match.
	 */
	private Set<Integer> mCellsMarks;

	private Paint mWeekPaint;
	private OnMonthChangeListener mMonthChangeListener;

	public CalendarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mWeekPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mWeekPaint.setTextAlign(Paint.Align.CENTER);
		Calendar c = Calendar.getInstance();
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH) + 1;
		mDay = c.get(Calendar.DAY_OF_MONTH);
	}

	public int getYear() {
		return mYear;
	}

	public int getMonth() {
		return mMonth;
	}

	public int getDay() {
		return mDay;
	}

	public CalendarCell getmTouchedCell() {
		return mTouchedCell;
	}

	public void setmTouchedCell(CalendarCell cell) {
		mTouchedCell = cell;
		invalidate();
	}

	public void setMonthChangeListener(OnMonthChangeListener listener) {
		mMonthChangeListener = listener;
	}

	/**
	 * 找到坐标所在的日期格子，记为触摸格子并选中该日；不在任何格子上时触摸格子为null。
	 */
	public CalendarCell getCellAtPoint(int x, int y) {
		CalendarCell found = null;
		// Cells may not exist yet if no draw has happened; when the width is still zero the list
		// stays empty and nothing is found.
		ensureCells();
		for (CalendarCell cell : mCells) {
			if (cell.hitTest(x, y)) {
				found = cell;
				// Selecting a cell also moves the highlighted day, because onDraw highlights by
				// mDay.
				mDay = cell.getDayOfMonth();
				break;
			}
		}
		setmTouchedCell(found);
		return found;
	}

	public void previousMonth() {
		if (mMonth == 1) {
			// mDay is passed on unchanged; setDate clamps it, so March 31 back to February becomes
			// the 28th or 29th.
			setDate(mYear - 1, 12, mDay);
		} else {
			setDate(mYear, mMonth - 1, mDay);
		}
	}

	public void nextMonth() {
		if (mMonth == 12) {
			setDate(mYear + 1, 1, mDay);
		} else {
			setDate(mYear, mMonth + 1, mDay);
		}
	}

	/**
	 * @param month 月份(0-11)
	 */
	public void toSameDay(int year, int month, int day) {
		// Callers pass a Calendar-style 0-based month, while the view stores months as 1-12.
		setDate(year, month + 1, day);
	}

	public void toToday() {
		Calendar c = Calendar.getInstance();
		setDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
	}

	private void setDate(int year, int month, int day) {
		mYear = year;
		mMonth = month;
		// Clamp to the target month's length, e.g. day 31 moving to April becomes 30.
		mDay = Math.min(day, maxDay(year, month));
		mTouchedCell = null;
		// The number of week rows can change between months, so the height must be measured again,
		// not only redrawn.
		requestLayout();
		invalidate();
		if (mMonthChangeListener != null) {
			mMonthChangeListener.onMonthChanged();
		}
	}

	private int maxDay(int year, int month) {
		Calendar c = Calendar.getInstance();
		// clear() drops the current time fields so only the set date counts in the lookup.
		c.clear();
		c.set(year, month - 1, 1);
		return c.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	/** 本月1日是星期几(0为星期日) */
	private int firstWeekDay() {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(mYear, mMonth - 1, 1);
		// Calendar.SUNDAY is 1, so Sunday maps to 0 and Saturday to 6, matching the WEEK_NAMES
		// column order.
		return c.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
	}

	private int rows() {
		// Ceiling of leading blanks plus days over seven: a 31-day month starting on Saturday
		// gives (6 + 31 + 6) / 7 = 6 rows.
		return (firstWeekDay() + maxDay(mYear, mMonth) + 6) / 7;
	}

	private int cellHeight(int width) {
		// Integer column width first, then 85%: width 700 gives 100 * 0.85 = 85 px.
		return (int) (width / 7 * 0.85f);
	}

	private int weekHeight(int width) {
		return cellHeight(width) / 2;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// With no usable width from the parent, the full screen width is used, so the height
		// formula still has a width to work from.
		if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED || width == 0) {
			width = getResources().getDisplayMetrics().widthPixels;
		}
		setMeasuredDimension(width, weekHeight(width) + rows() * cellHeight(width));
	}

	/**
	 * 按当前月份和CalendarHelper中该月有日程的日期重建格子。
	 */
	private void buildCells(int width, Set<Integer> marks) {
		mCells.clear();
		int cw = width / 7;
		int ch = cellHeight(width);
		int top = weekHeight(width);
		int first = firstWeekDay();
		int max = maxDay(mYear, mMonth);
		for (int day = 1; day <= max; day++) {
			// Position in the grid counting the blank slots before day 1; column is index % 7 and
			// row is index / 7, below the header.
			int index = first + day - 1;
			int left = (index % 7) * cw;
			int t = top + (index / 7) * ch;
			boolean marked = marks != null && marks.contains(day);
			mCells.add(new CalendarCell(getContext(), mYear, mMonth, day, new Rect(left, t, left + cw, t + ch), marked));
		}
		mCellsYear = mYear;
		mCellsMonth = mMonth;
		mCellsWidth = width;
		mCellsMarks = marks;
	}

	/**
	 * 当月份、宽度或CalendarHelper中该月的标记日变化时重建格子；该月标记日未算过时先计算。
	 */
	private void ensureCells() {
		int width = getWidth();
		// Before layout there is no width, so cell geometry cannot be computed yet.
		if (width == 0) {
			return;
		}
		String key = mYear + "-" + mMonth;
		// The map is keyed "year-month" with an unpadded month, e.g. "2024-3"; the month's entry
		// is looked up again after getSchedules runs.
		if (!CalendarHelper.schedules.containsKey(key)) {
			CalendarHelper.getSchedules(getContext(), mYear, mMonth);
		}
		Set<Integer> marks = CalendarHelper.schedules.get(key);
		// Any change in month, width or the marked-set instance invalidates every stored rectangle
		// and mark flag.
		if (mCells.isEmpty() || mCellsYear != mYear || mCellsMonth != mMonth || mCellsWidth != width
				|| mCellsMarks != marks) {
			buildCells(width, marks);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		ensureCells();
		int width = getWidth();
		// Without a width there are no cells and no column size to draw with.
		if (width == 0) {
			return;
		}

		int cw = width / 7;
		int wh = weekHeight(width);
		mWeekPaint.setTextSize(wh * 0.6f);
		for (int i = 0; i < WEEK_NAMES.length; i++) {
			// Columns 0 and 6 are Sunday and Saturday, drawn in the holiday colour.
			mWeekPaint.setColor(i == 0 || i == 6 ? CalendarCell.HOLIDAY_COLOR : CalendarCell.WEEK_COLOR);
			canvas.drawText(WEEK_NAMES[i], i * cw + cw / 2, wh * 0.7f, mWeekPaint);
		}
		for (CalendarCell cell : mCells) {
			// Only the cell whose day equals mDay is drawn highlighted; mTouchedCell does not
			// affect drawing here.
			cell.draw(canvas, cell.getDayOfMonth() == mDay);
		}
	}

	public interface OnMonthChangeListener {
		void onMonthChanged();
	}
}
