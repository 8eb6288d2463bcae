/*
 * An activity whose behaviour comes entirely from BaseActivity, adding nothing.
 */
package com.bribetor.androidnma.activity;

public class NmaErrorActivity extends BaseActivity {
}
