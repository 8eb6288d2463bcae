/*
 * Activity with no code of its own; everything it does comes from BaseActivity.
 */
package com.bribetor.androidnma.activity.sys;

import com.bribetor.androidnma.activity.BaseActivity;

public class CustomServiceOnlineActivity extends BaseActivity {
}
