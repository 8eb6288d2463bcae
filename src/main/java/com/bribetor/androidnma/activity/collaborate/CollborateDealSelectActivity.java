/*
 * Reuses the whole step and handler selection screen of DocDealSelectActivity and changes only
 * where the candidates come from, by overriding getUserList, which the parent calls from its
 * background loading task.
 */
package com.bribetor.androidnma.activity.collaborate;

import com.bribetor.androidnma.activity.doc.DocDealSelectActivity;
import com.bribetor.androidnma.client.CollborateClient;
import com.bribetor.ioop.bcs.agreement.pojo.ResponseObject;

/**
 * 审批选择下一环节办理人：同公文，候选人取自审批接口
 */
public class CollborateDealSelectActivity extends DocDealSelectActivity {

	@Override
	protected ResponseObject getUserList(String docId, String taskId, String workflowId,
			boolean isBack) throws Exception {
		return new CollborateClient().getUserList(docId, taskId, workflowId, isBack);
	}
}
