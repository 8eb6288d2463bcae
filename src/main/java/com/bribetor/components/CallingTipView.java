/*
 * Inflates the calling tip layout into itself and fills the name and department from the given
 * map's user_name and dept_name values.
 */
package com.bribetor.components;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bribetor.androidnma.activity.R;

import java.util.Map;

/**
 * 来电提示：通讯录中来电人的姓名与部门
 */
public class CallingTipView extends LinearLayout {

	public CallingTipView(Context context, Map map) {
		super(context);
		// Map values are cast to String, so a non-string value throws ClassCastException.
		LayoutInflater.from(context).inflate(R.layout.calling_tip_view, this);
		((TextView) findViewById(R.id.calling_tip_name_tv)).setText((String) map.get("user_name"));
		((TextView) findViewById(R.id.calling_tip_dept_tv)).setText((String) map.get("dept_name"));
	}
}
