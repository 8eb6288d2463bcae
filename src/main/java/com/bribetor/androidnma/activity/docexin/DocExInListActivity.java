/*
 * Reuses the paged list with the exchange-document request and response key, and opens
 * DocExInViewActivity for a row.
 */
package com.bribetor.androidnma.activity.docexin;

import android.content.Intent;

import com.bribetor.androidnma.activity.docRead.DocReadListActivity;
import com.bribetor.androidnma.client.DocExInCilent;
import com.bribetor.ioop.bcs.agreement.pojo.ResponseObject;

import java.util.Map;

/**
 * 外来文列表：待签收的交换公文（DOC_TYPE 1 接收），同阅文列表，点击打开签收页面
 */
public class DocExInListActivity extends DocReadListActivity {

	@Override
	protected String title() {
		return "外来文";
	}

	@Override
	protected ResponseObject getList(String pageNo) throws Exception {
		return new DocExInCilent().getList("1", "", pageNo);
	}

	@Override
	protected String listKey() {
		return "DOCEXIN_LIST";
	}

	@Override
	protected Intent open(Map<String, String> row) {
		Intent intent = new Intent(this, DocExInViewActivity.class);
		// These two extras are set here; the parent's click handler then adds the common ones,
		// such as docId and docTitle, to the same intent.
		intent.putExtra("sendId", row.get("SEND_ID"));
		intent.putExtra("singState", row.get("STATE"));
		return intent;
	}
}
