package com.bribetor.androidnma.client;

import com.bribetor.http.HttpClient;
import com.bribetor.ioop.bcs.agreement.pojo.ResponseObject;

import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * ClassName:VoteClient <br/>
 * Function:  投票相关的客户端处理. <br/>
 */
public class VoteClient extends BaseClient {

	/**
	 * getJoinVote 请求投票列表
	 * @param userType  请求的类型
	 * @param pageNo  请求的页码
	 * @return
	 * @throws Exception
	 */
	public ResponseObject getJoinVote(String userType, String pageNo) throws Exception {
		List<BasicNameValuePair> params = this.createReqParam();
		params.add(new BasicNameValuePair("PAGE_NO", pageNo));
		params.add(new BasicNameValuePair("USER_TYPE", userType));
		params.add(new BasicNameValuePair("PAGE_SIZE", pageSize));
		resultJSON = HttpClient.post("/resources/vote/list", params);
		// 接口返回值实体封装对象
		return this.getResult(resultJSON);
	}
	
	/**
	 * 	投票详情
	 * @param voteId  投票id
	 * @return
	 * @throws Exception
	 */
	public ResponseObject getJoinView(String voteId) throws Exception {
		List<BasicNameValuePair> params = this.createReqParam();
		params.add(new BasicNameValuePair("VOTE_ID", voteId));
		resultJSON = HttpClient.post("/resources/vote/detail", params);
		return this.getResult(resultJSON);
	}

	/**
	 * 删除一个投票.
	 * @param voteId    投票ID
	 * @return
	 * @throws Exception
	 */
	public ResponseObject delVote(String voteId) throws Exception {
		List<BasicNameValuePair> params = this.createReqParam();
		params.add(new BasicNameValuePair("VOTE_ID", voteId));
		resultJSON = HttpClient.post("/resources/vote/delete", params);
		return this.getResult(resultJSON);
	}
	
	/**
	 * 提交对应投票项id，进行对一个投票进行提交
	 * @param voteId     投票id
	 * @param itemIds    选择的投票项id串
	 * @return
	 * @throws Exception
	 */
	public ResponseObject subVote(String voteId, String itemIds) throws Exception {
		List<BasicNameValuePair> params = this.createReqParam();
		params.add(new BasicNameValuePair("VOTE_ID", voteId));
		params.add(new BasicNameValuePair("ITEM_IDS", itemIds));
		resultJSON = HttpClient.post("/resources/vote/vote", params);
		return getResult(resultJSON);
	}
}
