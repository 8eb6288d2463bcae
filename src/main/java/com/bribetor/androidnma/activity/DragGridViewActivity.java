/*
 * Declares an empty BaseActivity subclass with no behaviour of its own.
 */
package com.bribetor.androidnma.activity;

public class DragGridViewActivity extends BaseActivity {
}
