/*
 * Shows a list of PopMenu entries in a PopupWindow tied to an anchor view. The constructor sets up
 * touch handling and looks up the WindowManager, then calls onCreate. onCreate inflates the
 * layout, picks a background by pos, fills a ListView through PopMenuAdapter and stores the root
 * with setContentView. Each show method first runs preShow, which needs that root. preShow sizes
 * the window from the screen width and makes it focusable and closable by outside touches. The
 * optional ImageChangeInterface gets changeImage on inside touches, item clicks and dismiss, and
 * the click listener receives the chosen PopMenu.
 */
package com.bribetor.components.popmenu;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.bribetor.androidnma.activity.R;
import com.bribetor.androidnma.activity.mission.ImageChangeInterface;

import java.util.List;

public class PopMenuWindow {

	/**
	 * Serves as the fixed width for screens at least 1000 px wide. It is also the lower bound of
	 * the 170 band for "topRight".
	 */
	private static final int LARGE_SCREEN_MAX_WIDTH = 400;
	/**
	 * Caps the computed width on screens narrower than 1000 px.
	 */
	private static final int MAX_WIDTH = 320;

	private final PopupWindow window;
    protected final View anchor;
    private final WindowManager windowManager;
    /**
     * Set only through setContentView. preShow throws while it is still null.
     */
    private View root;
    /**
     * Raw list whose items are cast to PopMenu on click, so it must hold PopMenu objects.
     */
    private List menuList;
    private String pos;
    private OnPopMenuClickListener onClickListener;
	private final ImageChangeInterface imageChangeInterface;

	public PopMenuWindow(View anchor, List menuList,
			OnPopMenuClickListener onClickListener,String pos,final ImageChangeInterface imageChangeInterface) {
		this.anchor = anchor;
		this.window = new PopupWindow(anchor.getContext());
		this.menuList = menuList;
		this.onClickListener = onClickListener;
		this.pos = pos;
		this.imageChangeInterface = imageChangeInterface;
		// when a touch even happened outside of the window
		// make the window go away
		window.setTouchInterceptor(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {

				// An outside touch closes the window directly and skips changeImage. Other touches
				// notify changeImage and return false, so the list still receives them.
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					window.dismiss();
					return true;
				}
				if (imageChangeInterface != null) {
					imageChangeInterface.changeImage();
				}
				return false;
			}
		});

		windowManager = (WindowManager) anchor.getContext().getSystemService(
				Context.WINDOW_SERVICE);
		// Must run last, because onCreate reads anchor, pos, menuList and the listeners set above.
		onCreate();
	}

	protected void onCreate() {

		LayoutInflater inflater = (LayoutInflater) anchor.getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ViewGroup root = (ViewGroup) inflater.inflate(
				R.layout.pop_menu_popup_window, null);
		LinearLayout container = (LinearLayout) root.findViewById(R.id.layout_popup_window_ll);
		if (pos.equals("center")) {
			container.setBackgroundResource(R.drawable.pop_menu_popup_top_center_black);
		} else if (pos.equals("bottom")) {
			container.setBackgroundResource(R.drawable.pop_menu_popup_top_black);
		} else if(pos.equals("topRight")){
			container.setBackgroundResource(R.drawable.pop_menu_popup_login_right_black);
		} else if(pos.equals("topleft")){
            container.setBackgroundResource(R.drawable.pop_menu_popup_top_left_black);
        } else if (pos.equals("right")) {
			container.setBackgroundResource(R.drawable.pop_menu_popup_top_right_black);
		}
		PopMenuAdapter menuAdapter = new PopMenuAdapter(anchor.getContext(),menuList, pos);
		ListView listView = (ListView) root.findViewById(R.id.list);
		listView.setAdapter(menuAdapter);
		listView.setLongClickable(false);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				PopMenu action = (PopMenu) parent
						.getItemAtPosition(position);
				// 监听器改变icon
				if (imageChangeInterface != null) {
					imageChangeInterface.changeImage();
				}

				// The window closes before the listener runs, so onClickListener must be non-null
				// by the time a row is tapped.
				window.dismiss();
				// 监听菜单被点击
				onClickListener.onClick(view, action);
			}
		});

		// Without this call root stays null and every show call would throw.
		setContentView(root);
	}
	
	private void preShow() {
		if (root == null)
			throw new IllegalStateException(
					"setContentView was not called with a view to display.");
		onShow();
		
		// A background drawable is the usual requirement for a PopupWindow to close on outside
		// touches and back presses.
		window.setBackgroundDrawable(new BitmapDrawable());
		window.setWidth(this.calcWindowWidth());
		window.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		window.setTouchable(true);
		window.setFocusable(true);
		window.setOutsideTouchable(true);

		window.setContentView(this.root);
	}
	
	/**
	 * Places the popup relative to parent with the given gravity and offsets, and sets no
	 * animation style.
	 */
	public void showAtLocationOwn(View parent , int gravity , int x , int y ){
		preShow();
		window.showAtLocation(parent, gravity, x, y);
	}
	
	public void setContentView(View root) {
		this.root = root;
		window.setContentView(root);
	}

	public void setContentView(int layoutResID) {
		LayoutInflater inflator = (LayoutInflater) anchor
				.getContext().getSystemService(
			Context.LAYOUT_INFLATER_SERVICE);
		setContentView(inflator.inflate(layoutResID, null));
	}

	public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
		window.setOnDismissListener(listener);
	}

	public void showPopDownMenu() {
		showPopDownMenu(0, 0);
	}

	public void showPopDownMenu(int xOffset, int yOffset) {
		preShow();
		window.setAnimationStyle(R.style.Animations_GrowFromTop);
		// The offsets shift the popup from the anchor's lower-left corner.
		window.showAsDropDown(anchor, xOffset, yOffset);
	}

	public void dismiss() {

		// Notifies changeImage before closing, unlike the outside-touch path, which only closes.
		if (imageChangeInterface != null) {
			imageChangeInterface.changeImage();
		}
		window.dismiss();
	}

	/**
	 * Scales a base width by widthPixels/480 and then clamps it. For example, "right" on a 720 px
	 * screen gives 720/480*210 = 315, while "center" gives 360, which is capped to 320. "topRight"
	 * on a 450 px screen gives 450/480*170 = 159.375, which rounds to 159. Any screen 1000 px or
	 * wider gets 400.
	 */
	public int calcWindowWidth() {
		DisplayMetrics outMetrics = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(outMetrics);
		// Despite its name, scale holds the raw screen width in pixels.
		float scale = outMetrics.widthPixels;
		float width = 0;
		if (pos.equals("topRight")) {
			int max_width = 170;
			// The 170 base applies only when widthPixels is strictly between 400 and 500. Every
			// other width uses 150.
			if (scale > LARGE_SCREEN_MAX_WIDTH && scale < 500) {
				max_width = 170;
			} else {
				max_width = 150;
			}
			width = (scale / 480) * max_width;
		} else {
			// "right" uses a 210 base. Every other non-"topRight" position uses 240.
			int max_width = pos.equals("right") ? 210 : 240;
			width = (scale / 480) * max_width;
		}

		if (scale >= 1000) {
			width = LARGE_SCREEN_MAX_WIDTH;
		} else {
			if (width <= MAX_WIDTH) {
				width = Math.round(width); // use rounded value by default
			} else {
				width = MAX_WIDTH; // static width for generic devices
			}
		}

		return Math.round(width);
	}

	/**
	 * Event called before the popup is displayed Override for more advanced
	 * behavior
	 */
	protected void onShow() {
	}

}
