/*
 * Draws one day of a month grid on a canvas: a bordered or filled rectangle, the day number, the
 * lunar date text from LunarCalendar below it, and an icon when the day is marked. The constructor
 * sizes the paints from the bound's height and precomputes centring offsets, so draw only picks
 * the selected or plain colours and paints. hitTest and getBound let a grid map touch points to
 * cells.
 */
package com.bribetor.components.calendar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Rect;

import com.bribetor.androidnma.activity.R;

public class CalendarCell {
	
	public static final int HOLIDAY_COLOR = Color.RED;
	public static final int MONTH_DAY_COLOR = Color.BLACK;	
	public static final int WEEK_COLOR = Color.BLACK;
	public static final int OTHER_DAY_COLOR = Color.GRAY;
	public static final int SELECTED_DAY_BACKGROUND = Color.GREEN;
	
	
	/**
	 * Static, so each new cell overwrites them with sizes from its own height; the selected branch
	 * of draw reads the latest values.
	 */
	private static float DAY_TEXT_SIZE;
	private static float LUNARDAY_TEXT_SIZE;
	private static float TEXT_SPACE;
	
	protected int year;
	protected int month;
	protected int mDayOfMonth = 1;
	protected Rect mBound = null;
	protected Paint mPaint;
	protected Paint mPaint3;
	protected Paint mPaint2;
	protected Paint mPaint4;
	protected Context mContext;
	protected Paint rectPain;
	protected Bitmap mBitmap;
	
	protected int dx;
	protected int dy;
	protected String lunarDay = "";
	protected LunarCalendar lc;
	protected int dx2;
	protected int dy2;
	
	protected boolean marked;
	
	/**
	 * 
	 * @param date
	 * @param bound
	 * @param marked -- 是否包含事件
	 */
	public CalendarCell(Context context, int year, int month,int date, Rect bound,boolean marked){
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
		mPaint3 = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
		mPaint2 = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
		mPaint4 = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
		lc = new LunarCalendar();
		this.year=year;
		this.month=month;
		this.mDayOfMonth = date;
		this.mBound = bound;
		this.marked = marked;
		this.mContext = context;
		// A decode failure is swallowed and leaves mBitmap null.
		if(mBitmap==null){
			try{
				mBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_mark);
			}catch(Exception e){
				
			}
		}
		
		 // For a bound 100 pixels high: day text 40, lunar text 25, and a gap of 10 below the
		 // lunar line.
		 DAY_TEXT_SIZE = this.mBound.height() * 0.4f;
		 LUNARDAY_TEXT_SIZE = this.mBound.height() * 0.25f;
		 TEXT_SPACE = this.mBound.height() * 0.1f;
		
		rectPain = new Paint();
		rectPain.setStyle(Style.STROKE); 
		rectPain.setColor(context.getResources().getColor(R.color.default_bg));
		
    	mPaint.setTextSize(DAY_TEXT_SIZE);
		mPaint.setColor(context.getResources().getColor(R.color.black2));
		mPaint.setAntiAlias(true);
		
		mPaint2.setTextSize(LUNARDAY_TEXT_SIZE);
		mPaint2.setColor(context.getResources().getColor(R.color.calendar_day_color));
		mPaint.setAntiAlias(true);
		
		lunarDay = lc.getLunarDate(year, month, mDayOfMonth, true);
		// dx is half the day number's width, so drawing at centerX - dx centres it. dy is one
		// sixth of the day text's height, for example 8 for a 48 pixel height, which nudges the
		// number just below centre.
		dx =  (int) mPaint.measureText(String.valueOf(this.mDayOfMonth)) / 2;
		dy = (int) ((-mPaint.ascent() + mPaint.descent()) / (3*2));
		dx2 =  (int) mPaint2.measureText(lunarDay) / 2;
		// Offset of the lunar line below centre: the lunar paint's ascent plus the day paint's
		// descent.
		dy2 = (int) ((-mPaint2.ascent() + mPaint.descent()));
		
	}
	public CalendarCell(Context context, int year, int month,int date, Rect bound){
		this(context,year,month, date,bound,false);
	}
	
	/**
	 * Selected cells get a filled title-colour rectangle with white text. rectPain is shared, so
	 * the plain branch must set STROKE and the default colour again each time.
	 */
	protected void draw(Canvas canvas, boolean selected) {
		if(selected){
			rectPain.setStyle(Style.FILL);
			rectPain.setColor(mContext.getResources().getColor(R.color.nma_main_title_bg));
			mPaint3.setColor(Color.WHITE);
			mPaint4.setColor(Color.WHITE);
			mPaint3.setTextSize(DAY_TEXT_SIZE);
			mPaint4.setTextSize(LUNARDAY_TEXT_SIZE);
			canvas.drawRect(mBound, rectPain);
	        canvas.drawText(String.valueOf(this.mDayOfMonth), mBound.centerX() - dx, mBound.centerY() + dy, mPaint3);
	        canvas.drawText(lunarDay, mBound.centerX() - dx2, mBound.centerY() + dy2+TEXT_SPACE, mPaint4);
		}else{
			rectPain.setStyle(Style.STROKE); 
			rectPain.setColor(mContext.getResources().getColor(R.color.default_bg));
			canvas.drawRect(mBound, rectPain);
	        canvas.drawText(String.valueOf(this.mDayOfMonth), mBound.centerX() - dx, mBound.centerY() + dy, mPaint);
	        canvas.drawText(lunarDay, mBound.centerX() - dx2, mBound.centerY() + dy2+TEXT_SPACE, mPaint2);
		}
        if(marked){
        	// Places the icon to the right of the day number and 5 * dy above centre.
        	canvas.drawBitmap(mBitmap, mBound.centerX() + dx, mBound.centerY() - dy*5, null);
		}
    }
	
	public int getYear(){
		return year;
	}
	public int getMonth(){
		return month;
	}
	public int getDayOfMonth() {
		return mDayOfMonth;
	}

	/**
	 * Rect.contains counts the left and top edges but not the right and bottom, so two adjacent
	 * cells never both claim a point.
	 */
	public boolean hitTest(int x, int y) {
		return mBound.contains(x, y);
	}

	public Rect getBound() {
		return mBound;
	}
	@Override
	public String toString() {
		return String.valueOf(mDayOfMonth) + "(" + mBound.toString() + ")";
	}

}
