package com.bribetor.androidnma.activity.collaborate;

import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bribetor.androidnma.AppTestBase;
import com.bribetor.androidnma.activity.R;

/** Approvals tests: logged in as the seeded full-menu user; screens started for a result, taps on texts. */
public abstract class ColTestBase extends AppTestBase {

	@Before
	public void logIn() {
		login();
	}

	/** Waits until `from` starts cls for a result; returns the intent and request code. */
	protected ShadowActivity.IntentForResult startedForResult(final Activity from, final Class<?> cls) {
		final ShadowActivity.IntentForResult[] found = new ShadowActivity.IntentForResult[1];
		waitFor("start of " + cls.getSimpleName(), new Cond() {
			public boolean ok() {
				ShadowActivity.IntentForResult r;
				while ((r = shadowOf(from).getNextStartedActivityForResult()) != null) {
					if (r.intent.getComponent().getClassName().equals(cls.getName())) {
						found[0] = r;
						return true;
					}
				}
				return false;
			}
		});
		return found[0];
	}

	/** Hands the result the finished child set back to the screen that started it. */
	protected void returnResult(Activity from, ShadowActivity.IntentForResult started, Activity child) {
		shadowOf(from).receiveResult(started.intent, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		idle();
	}

	/** Taps the view showing exactly this text (or the nearest parent that takes clicks). */
	protected void clickText(Activity a, String text) {
		tap(find(a.getWindow().getDecorView(), text), text);
	}

	/** Taps the text in the latest dialog showing it. */
	protected void clickInDialog(String text) {
		List<Dialog> dialogs = ShadowDialog.getShownDialogs();
		for (int i = dialogs.size() - 1; i >= 0; i--) {
			View v = dialogs.get(i).isShowing() ? find(dialogs.get(i).getWindow().getDecorView(), text) : null;
			if (v != null) {
				tap(v, text);
				return;
			}
		}
		throw new AssertionError("no dialog shows " + text);
	}

	private void tap(View v, String text) {
		if (v == null) {
			throw new AssertionError("not on screen: " + text);
		}
		while (!v.hasOnClickListeners() && v.getParent() instanceof View) {
			v = (View) v.getParent();
		}
		v.performClick();
		idle();
	}

	private static View find(View root, String text) {
		List<View> stack = new ArrayList<View>();
		stack.add(root);
		while (!stack.isEmpty()) {
			View v = stack.remove(stack.size() - 1);
			if (v.getVisibility() != View.VISIBLE) {
				continue;
			}
			if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
				return v;
			}
			if (v instanceof ViewGroup) {
				for (int i = ((ViewGroup) v).getChildCount() - 1; i >= 0; i--) {
					stack.add(((ViewGroup) v).getChildAt(i));
				}
			}
		}
		return null;
	}

	/** Opens the handwriting pad of the sign screen's area (0 = first), draws a stroke and confirms. */
	protected void drawOnPad(Activity sign, int area) {
		ViewGroup areas = (ViewGroup) sign.findViewById(R.id.layout_doc);
		areas.getChildAt(area).findViewById(R.id.handwring).performClick();
		idle();
		Dialog pad = ShadowDialog.getLatestDialog();
		View paint = ((ViewGroup) pad.findViewById(R.id.tablet_view)).getChildAt(0);
		paint.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		paint.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 60, 40, 0));
		paint.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 60, 40, 0));
		pad.findViewById(R.id.tablet_ok).performClick();
		idle();
	}

	protected static Intent extras(String... keyValues) {
		Intent i = new Intent();
		for (int k = 0; k < keyValues.length; k += 2) {
			i.putExtra(keyValues[k], keyValues[k + 1]);
		}
		return i;
	}
}
