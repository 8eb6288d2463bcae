/*
 * Hosts one CalendarView and turns touches and navigation calls into changes on it. Every touch
 * event goes first to a GestureDetector, whose single tap calls the day click listener. The event
 * then goes to the view, which finds the cell under the finger on down and move and clears it on
 * cancel. The month and date jumps change the view's month at once and then start translate
 * animations on it, setting isAnimationStarted until the slide-in ends.
 */
package com.bribetor.components.calendar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

public class CalendarLayout extends FrameLayout implements GestureDetector.OnGestureListener {
	/**
	 * 主体
	 */
	private CalendarView mainView;
	
	/**
	 * True from the start of a slide until the slide-in animation ends.
	 */
	private boolean isAnimationStarted = false;
	/**
	 * 声名一个静态常量,用于控制甩动
	 */
	private GestureDetector gestureDetector;
	private static final int SWIPE_MIN_DISTANCE = 60;  
    private static final int SWIPE_THRESHOLD_VELOCITY = 180;
	/**
	 * 日期单击事件侦听器
	 * 
	 */
	private OnDayClickListener dayClickListener;
	
	/**
	 * 日期单击事件监听器
	 * @param dayClickListener
	 */
	public void setDayClickListener(OnDayClickListener dayClickListener) {
		this.dayClickListener = dayClickListener;
	}

	/**
	 * 初始化日历视图
	 * 
	 * @param context
	 */
	public CalendarLayout(Context context, AttributeSet set) {
		// The view is built with no attributes and fills the width; the detector reports gestures
		// back to this class's callbacks.
		super(context, set);
		//创建一个有效的CalendarView
		mainView = new CalendarView(context, null);
		mainView.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT));
		addView(mainView);
		//创建一个手势检测器
		gestureDetector = new GestureDetector(this);
	}

	public CalendarLayout(Context context) {
		this(context, null);

	}


	public CalendarView getMainView(){
		return mainView;
	}
	
	/**
	 * Returns the same instance as getMainView, since only one CalendarView exists here.
	 */
	public CalendarView getAnotherView() {
		return mainView;
	}
	

	
	/**
	 * 如果是ACTION_DOWN或ACTION_MOVE,定位触摸点所在的日期单元格。
	 * 如果是ACTION_CANCEL,则清除触摸的单元格
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// The detector sees each event before the switch, so tap detection gets the whole gesture.
		// Any exception is printed and dropped, and returning true keeps the later events of the
		// gesture coming here.
		try {
			gestureDetector.onTouchEvent(event); 
			int x = (int) event.getX();
			int y = (int) event.getY();
	
			switch (event.getAction()) {
	
			case MotionEvent.ACTION_CANCEL:
				mainView.setmTouchedCell(null);
	
				break;
	
			case MotionEvent.ACTION_DOWN:
				mainView.getCellAtPoint(x, y);
				break;
			case MotionEvent.ACTION_MOVE:
				mainView.getCellAtPoint(x, y);
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * dayClickListener has to be set before the first tap. It is always told false, whatever the
	 * cell holds.
	 */
	public boolean onSingleTapUp(MotionEvent e) {
		float mx=e.getX();
		float my=e.getY();
		dayClickListener.onDayClick(false);
		postInvalidate();
		return false;
	}

	public void onShowPress(MotionEvent e) {
		
	}

	/**
	 * Returning false here doesn't stop tap detection, because onTouchEvent ignores the detector's
	 * result.
	 */
	public boolean onDown(MotionEvent e) {
		return false;
	}

	
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
	return false;	
	}

	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	public void onLongPress(MotionEvent e) {
	}
	/**
	 * The month changes before any animation runs. The second startAnimation replaces the first,
	 * so only the slide in from the left (x from -1 to 0 of the view's width) is seen, over 500
	 * ms.
	 */
	public void toPreMonth(){
		isAnimationStarted=true;
		mainView.previousMonth();//让主视图先跳到上个月
		TranslateAnimation appearAnimation1=new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 1.0f,
				Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f
				);
		appearAnimation1.setDuration(500);
		mainView.startAnimation(appearAnimation1);

		//在主视图显示上个月
		TranslateAnimation appearAnimation2=new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, -1.0f,
				Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f
				);
		appearAnimation2.setDuration(500);
		mainView.startAnimation(appearAnimation2);
		Animation nextAnimation=appearAnimation2;
		// The listener is attached after startAnimation but still fires, because the animation
		// runs on later frames.
		nextAnimation.setAnimationListener(new Animation.AnimationListener() {
					
					public void onAnimationStart(Animation animation) {
						
					}
					
					public void onAnimationRepeat(Animation animation) {
						
					}
					public void onAnimationEnd(Animation animation) {
						isAnimationStarted = false;
					}
				});
	}
	/**
	 * Mirror of toPreMonth: the new month's view slides in from the right, x from 1 to 0, and the
	 * flag clears when the slide ends.
	 */
	public void toNextMonth() {
		isAnimationStarted = true;
		mainView.nextMonth();
		TranslateAnimation disAppearAnimation1 = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, -1.0f,
				Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f
				);
		disAppearAnimation1.setDuration(500);
		mainView.startAnimation(disAppearAnimation1);
		// 从右边移入显示下个月
		TranslateAnimation appearAnimation2=new TranslateAnimation(
				Animation.RELATIVE_TO_SELF,1.0f,
				Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f
				);
		appearAnimation2.setDuration(500);
		mainView.startAnimation(appearAnimation2);
		Animation nextAnimation=appearAnimation2;
		nextAnimation.setAnimationListener(new Animation.AnimationListener() {
					public void onAnimationStart(Animation animation) {
						
					}

					public void onAnimationRepeat(Animation animation) {
						
					}
					
					public void onAnimationEnd(Animation animation) {
						//设置动画停止
						isAnimationStarted=false;
					}
		});
		
	}

	/**
	 * Unlike the month moves, this sets the flag only when the slide-in starts. The view drops in
	 * from above, y from -1 to 0, and is set to the date both now and again when the slide ends.
	 */
	public void toSameDay(final int year,final int month,final int day) {
		mainView.toSameDay(year, month, day);
		//添加主视图向下移出的动画
		final TranslateAnimation disAppearAnimation1=new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 1.0f
				);
		disAppearAnimation1.setDuration(500);
		mainView.startAnimation(disAppearAnimation1);
	    final	TranslateAnimation appearAnimation2=new TranslateAnimation(
				Animation.RELATIVE_TO_SELF,0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, -1.0f,
				Animation.RELATIVE_TO_SELF, 0.0f
				);
		appearAnimation2.setDuration(500);
		mainView.startAnimation(appearAnimation2);
		
		appearAnimation2.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
				isAnimationStarted = true;
			}
			public void onAnimationRepeat(Animation animation) {
				
			}
			public void onAnimationEnd(Animation animation) {
				//将要显示的月视图设置为指定日期所在月
				mainView.toSameDay(year, month, day);
				//设置动画停止
				isAnimationStarted=false;
			}
		});
}
	/**
	 * Same vertical drop as toSameDay, calling toToday both before and after the slide.
	 */
	public void toToday(){
			mainView.toToday();
			//添加主视图向下移出的动画
		final TranslateAnimation disAppearAnimation1=new TranslateAnimation(
					Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.RELATIVE_TO_SELF, 1.0f
					);
			disAppearAnimation1.setDuration(500);
			mainView.startAnimation(disAppearAnimation1);
			//添加主视图出来的动画
		final TranslateAnimation appearAnimation2=new TranslateAnimation(
					Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.RELATIVE_TO_SELF, -1.0f,
					Animation.RELATIVE_TO_SELF, 0.0f
					);
			appearAnimation2.setDuration(500);
			mainView.startAnimation(appearAnimation2);
			
		    appearAnimation2.setAnimationListener(new Animation.AnimationListener() {
				public void onAnimationStart(Animation animation) {
						isAnimationStarted = true;
					}
					public void onAnimationRepeat(Animation animation) {
							
						}
					public void onAnimationEnd(Animation animation) {
							//将要显示的月视图设置为本月
						mainView.toToday();
							//设置动画停止
							isAnimationStarted=false;
						}
		});
	
	}
	/**
	 * The only caller here, onSingleTapUp, always passes false.
	 */
	public static interface OnDayClickListener{
		public void onDayClick(boolean isHasEvent);
	}
}
