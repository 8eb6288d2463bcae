package com.bribetor.androidnma.activity;

public class MineActivity extends BaseActivity {
}
