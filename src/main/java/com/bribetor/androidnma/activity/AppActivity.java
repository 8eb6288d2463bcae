package com.bribetor.androidnma.activity;

public class AppActivity extends BaseActivity {
}
