package com.bribetor.androidnma.activity;

public class ContactActivity extends BaseActivity {
}
