/*
 * Reuses the vote list screen for surveys by overriding its title, the SURVEY key prefix, the page
 * loader and the detail Intent.
 */
package com.bribetor.androidnma.activity.survey;

import android.content.Intent;

import com.bribetor.androidnma.activity.vote.VoteListActivity;
import com.bribetor.androidnma.client.SurveyClient;
import com.bribetor.ioop.bcs.agreement.pojo.ResponseObject;

import java.util.Map;

/**
 * 调查列表：我参与或发起的调查(SurveyClient.getListSurvey)，点击打开调查详情，提交后刷新
 */
public class SurveyListActivity extends VoteListActivity {
	private SurveyClient mClient = new SurveyClient();

	@Override
	protected String title() {
		return "调查";
	}

	@Override
	protected String key() {
		return "SURVEY";
	}

	@Override
	protected ResponseObject load(String page) throws Exception {
		// Only the page number varies between requests, and the first two arguments are fixed.
		return mClient.getListSurvey("0", "", page);
	}

	@Override
	protected Intent viewIntent(Map<String, String> row) {
		// The detail screen gets both the survey id and its type from the row.
		return new Intent(activity, SurveyViewActivity.class).putExtra("surveyId", row.get("SURVEY_ID"))
				.putExtra("surveyType", row.get("SURVEY_TYPE"));
	}
}
