package com.bribetor.androidnma.client;

import com.bribetor.http.HttpClient;
import com.bribetor.ioop.bcs.agreement.pojo.ResponseObject;

import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * 
 * 在线调查
 *
 */
public class SurveyClient  extends BaseClient {
	/**
	 * 获取在线调查列表
	 * @param SURVEY_TYPE 调查搜索类型  0-按调查标题搜索； 1-按调发起人搜索
	 * @param SURVEY_TITLE 调查关键字
	 * @param PAGE_NO 页码
	 * @return
	 * @throws Exception
	 */
	public ResponseObject getListSurvey(String SURVEY_TYPE,
			String SURVEY_TITLE,String PAGE_NO) throws Exception {
		List<BasicNameValuePair> req = createReqParam();
		req.add(new BasicNameValuePair("PAGE_NO", PAGE_NO));
		req.add(new BasicNameValuePair("SURVEY_TYPE", SURVEY_TYPE));
		req.add(new BasicNameValuePair("SURVEY_TITLE", SURVEY_TITLE));
		// Page size always comes from the inherited pageSize field, so callers pass only the page
		// number.
		req.add(new BasicNameValuePair("PAGE_SIZE", pageSize));
		resultJSON = HttpClient.post("/resources/survey/list", req);
		ResponseObject ret = getResult(resultJSON);
		return ret;
	}

	/**
	 * 根据id查看调查内容
	 * @param SURVEY_ID 调查id
	 * @param TYPE  1-进入页面加载  2-下一页加载( id 传上一次 获取到调查问题的id)
	 * @return
	 * @throws Exception
	 */
	public ResponseObject getSurveyView(String SURVEY_ID,String TYPE) throws Exception {
		List<BasicNameValuePair> req = createReqParam();
		req.add(new BasicNameValuePair("SURVEY_ID", SURVEY_ID));
		req.add(new BasicNameValuePair("TYPE", TYPE));
		resultJSON = HttpClient.post("/resources/survey/detail", req);
		ResponseObject ret = getResult(resultJSON);
		return ret;
	}
	/**
	 * 调查提交
	 * @param SURVEY_ID 调查id
	 * @param QUESTION_RESULTS_IDS 选项列表 如： {"QUESTION26A75B98A951449AA26D8C2702670740":["0-是","0"],"QUESTION7B3E0872AF6F43DE905CE71B55D5D77C":["0-是","0"]}
	 * @return
	 * @throws Exception
	 */
	public ResponseObject surveySubmit(String SURVEY_ID,String QUESTION_RESULTS_IDS)throws Exception {
		List<BasicNameValuePair> req = createReqParam();
		req.add(new BasicNameValuePair("SURVEY_ID", SURVEY_ID));
		// The JSON shown above is neither built nor checked here. The caller must supply it as one
		// finished string.
		req.add(new BasicNameValuePair("QUESTION_RESULTS_IDS", QUESTION_RESULTS_IDS));
		resultJSON = HttpClient.post("/resources/survey/survey", req);
		ResponseObject ret = getResult(resultJSON);
		return ret;
	}

	/**
	 * 删除测试方法，不发请求，直接解析上一次的返回结果
	 * 
	 * @return
	 * @throws Exception
	 */
	public ResponseObject delVote(String COMMENT_ID) throws Exception {
		// No request is sent. getResult parses whatever resultJSON this instance still holds from
		// its last call, so the result depends on which method ran before it.
		createReqParam();
		ResponseObject ret = getResult(resultJSON);
		return ret;
	}
	
}
