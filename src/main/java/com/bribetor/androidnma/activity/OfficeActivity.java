package com.bribetor.androidnma.activity;

public class OfficeActivity extends BaseActivity {
}
