/*
 * Offers open, download and cancel for a document and reports the choice to the caller. Open and
 * download both finish with RESULT_OK and an "operType" extra, while cancel finishes with
 * RESULT_CANCELED and no data.
 */
package com.bribetor.androidnma.activity.info;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.bribetor.androidnma.activity.BaseActivity;
import com.bribetor.androidnma.activity.R;

/**
 * 文档操作选择：打开或下载，以"operType"返回
 */
public class DocumentManagerOptionActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.info_document_manager_option);
		activity = this;
	}

	public void forClick(View v) {
		switch (v.getId()) {
		case R.id.document_option_open:
		case R.id.document_option_download:
			intent = new Intent();
			// Open and download share this branch, and the clicked view's id picks "open" or
			// "download".
			intent.putExtra("operType", v.getId() == R.id.document_option_open ? "open" : "download");
			setResult(RESULT_OK, intent);
			finish();
			break;
		case R.id.document_option_cancel:
			setResult(RESULT_CANCELED);
			finish();
			break;
		}
	}
}
