package com.bribetor.androidnma;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

import android.app.Activity;

/** Test environment: setResult(code) drops the data of an earlier setResult(code, data), as Android does (the stock shadow keeps it). */
@Implements(Activity.class)
public class ShadowActivityResult extends ShadowActivity {

	@Implementation
	protected void setResult(int resultCode) {
		super.setResult(resultCode, null);
	}
}
