package com.bribetor.androidnma.client;

import android.util.Log;

import com.bribetor.http.HttpClient;
import com.bribetor.ioop.bcs.agreement.pojo.ResponseObject;
import com.bribetor.util.Cache;
import com.bribetor.util.ConfigurationHelper;
import com.bribetor.util.StringHelper;
import com.bribetor.util.TimeHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * ClassName:System <br/>
 * Function:  与系统相关的客户端处理. <br/>
 */
public class SysClient extends BaseClient {

	/**
	 * 用户密码认证方法
	 * 
	 * @param loginName
	 *            : 登录用户名
	 * @param password
	 *            ： 登录密码
	 * @return ResultObject: 返回响应对象
	 * @throws Exception
	 */
	public ResponseObject userAuth(String loginName, String password)
			throws Exception {
		List params = this.createReqParam();
		params.add(new BasicNameValuePair("CLIENT_TIME", TimeHelper
				.getCurrentTime()));
		params
				.add(new BasicNameValuePair("HAND_MODEL", Cache.HANDMODEL
						.length() > 32 ? Cache.HANDMODEL.substring(0, 32)
						: Cache.HANDMODEL));
		params.add(new BasicNameValuePair("HAND_IMSI", Cache.IMSI));
		params.add(new BasicNameValuePair("HAND_RRSOLUTION", Cache.RESOLUTION));
		params.add(new BasicNameValuePair("NMA_VERSION", Cache.NMAVERSION));
		params.add(new BasicNameValuePair("HAND_SYSTEM", "android"
				+ ConfigurationHelper.getVerCode()));
		params
				.add(new BasicNameValuePair("HAND_SYSTEM_VERSION",
						Cache.HANDSYS));
		params.add(new BasicNameValuePair("LOGIN_NAME", loginName));
		params.add(new BasicNameValuePair("PASSWORD", password));
		resultJSON = HttpClient.post("/resources/sys/login", params);
		// 接口返回值实体封装对象
		return this.getResult(resultJSON);
	}
	
	/**
	 * 用户动态密码认证方法
	 * 
	 * @param loginName
	 *            : 登录用户名
	 * @param password
	 *            ： 登录密码
	 * @param dyPassword
	 *            动态密码
	 * @return
	 * @throws Exception
	 */
	public ResponseObject userAuthDyPw(String loginName, String password,String dyPassword)
			throws Exception {

		List params = this.createReqParam();
		params.add(new BasicNameValuePair("CLIENT_TIME", TimeHelper
				.getCurrentTime()));
		params
				.add(new BasicNameValuePair("HAND_MODEL", Cache.HANDMODEL
						.length() > 32 ? Cache.HANDMODEL.substring(0, 32)
						: Cache.HANDMODEL));
		params.add(new BasicNameValuePair("HAND_IMSI", Cache.IMSI));
		params.add(new BasicNameValuePair("HAND_RRSOLUTION", Cache.RESOLUTION));
		params.add(new BasicNameValuePair("NMA_VERSION", Cache.NMAVERSION));
		params.add(new BasicNameValuePair("HAND_SYSTEM", "android"
				+ ConfigurationHelper.getVerCode()));
		params
				.add(new BasicNameValuePair("HAND_SYSTEM_VERSION",
						Cache.HANDSYS));
		params.add(new BasicNameValuePair("LOGIN_NAME", loginName));
		params.add(new BasicNameValuePair("PASSWORD", password));
		params.add(new BasicNameValuePair("DYPASSWORD", dyPassword));

		resultJSON = HttpClient.post("/resources/sys/login", params);
		// 接口返回值实体封装对象
		return this.getResult(resultJSON);
	}
	
	/**
	 * 动态密码登录认证接口
	 * 
	 * @param loginName
	 *            : 登录用户名
	 * @param password
	 *            ： 登录密码
	 * @param dyPassword
	 *            动态密码
	 * @return
	 * @throws Exception
	 */
	public ResponseObject userAuthDypwd(String loginName, String password,String dyPassword)
			throws Exception {

		List params = this.createReqParam();
		params.add(new BasicNameValuePair("CLIENT_TIME", TimeHelper
				.getCurrentTime()));
		params
				.add(new BasicNameValuePair("HAND_MODEL", Cache.HANDMODEL
						.length() > 32 ? Cache.HANDMODEL.substring(0, 32)
						: Cache.HANDMODEL));
		params.add(new BasicNameValuePair("HAND_IMSI", Cache.IMSI));
		params.add(new BasicNameValuePair("HAND_RRSOLUTION", Cache.RESOLUTION));
		params.add(new BasicNameValuePair("NMA_VERSION", Cache.NMAVERSION));
		params.add(new BasicNameValuePair("HAND_SYSTEM", "android"
				+ ConfigurationHelper.getVerCode()));
		params
				.add(new BasicNameValuePair("HAND_SYSTEM_VERSION",
						Cache.HANDSYS));
		params.add(new BasicNameValuePair("LOGIN_NAME", loginName));
		params.add(new BasicNameValuePair("PASSWORD", password));
		params.add(new BasicNameValuePair("DYPASSWORD", dyPassword));
		
		resultJSON = HttpClient.post("/resources/sys/loginDypwd", params);
		// 接口返回值实体封装对象
		return this.getResult(resultJSON);
	}
	

	/**
	 * 移动微拍用户认证方法
	 * 
	 * @param userId
	 *            : 用户ID
	 * @return ResultObject: 返回响应对象
	 * @throws Exception
	 */
	public ResponseObject userAuthWeiPai(String userId) throws Exception {
		List params = this.createReqParam();
		params.add(new BasicNameValuePair("CLIENT_TIME", TimeHelper
				.getCurrentTime()));
		params
				.add(new BasicNameValuePair("HAND_MODEL", Cache.HANDMODEL
						.length() > 32 ? Cache.HANDMODEL.substring(0, 32)
						: Cache.HANDMODEL));
		params.add(new BasicNameValuePair("HAND_IMSI", Cache.IMSI));
		params.add(new BasicNameValuePair("HAND_RRSOLUTION", Cache.RESOLUTION));
		params.add(new BasicNameValuePair("NMA_VERSION", Cache.NMAVERSION));
		params.add(new BasicNameValuePair("HAND_SYSTEM", "android"
				+ ConfigurationHelper.getVerCode()));
		params.add(new BasicNameValuePair("HAND_SYSTEM_VERSION",
						Cache.HANDSYS));
		params.add(new BasicNameValuePair("USER_ID", userId));
		resultJSON = HttpClient.post("/resources/sys/wp_login", params);
		// 接口返回值实体封装对象
		return this.getResult(resultJSON);
	}

	/**
	 * 首次的密码验证接口
	 * 
	 * @param step
	 *            : 首次登陆标志
	 * @param code
	 *            : 动态验证码
	 * @param newPassword
	 *            : 密码
	 * @return ResultObject: 返回响应对象
	 * @throws Exception
	 */
	public ResponseObject gainValidation(String step, String code,
			String newPassword) throws Exception {
		List<BasicNameValuePair> params = this.createReqParam();
		params.add(new BasicNameValuePair("STEP", step));
		params.add(new BasicNameValuePair("CODE", code));
		params.add(new BasicNameValuePair("NEW_PASSWORD", newPassword));
		resultJSON = HttpClient.post("/resources/sys/firstlogin_modfiy_password", params);
		// 接口返回值实体封装对象
		return this.getResult(resultJSON);
	}

	/**
	 * 修改密码的方法
	 * 
	 * @param currentPassword
	 *            : 旧密码
	 * @param newPassword
	 *            : 新密码
	 * @return ResultObject: 返回响应对象
	 * @throws Exception
	 */
	public ResponseObject modifyPassword(String currentPassword,
			String newPassword) throws Exception {
		List<BasicNameValuePair> params = this.createReqParam();
		params.add(new BasicNameValuePair("CURRENT_PASSWORD", currentPassword));
		params.add(new BasicNameValuePair("NEW_PASSWORD", newPassword));
		resultJSON = HttpClient.post("/resources/sys/updatepwd", params);
		// 接口返回值实体封装对象
		return this.getResult(resultJSON);
	}

	/**
	 * 获取用户待办及未阅数据的方法
	 * 
	 * @return ResultObject: 返回响应对象，出错时返回null
	 */
	public ResponseObject getUserUnread() {
		try {
			String newsLastRefreshTime = StringHelper
					.isNotBlank(Cache.NEWS_LAST_REFRESH_TIME) ? Cache.NEWS_LAST_REFRESH_TIME
					: "";
			List<BasicNameValuePair> params = this.createReqParam();
			params.add(new BasicNameValuePair("CREAT_TIME",
					newsLastRefreshTime));
			resultJSON = HttpClient.post("/resources/unread", params);
			return getResult(this.resultJSON);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("nma_log", "获取用户待办及未读数据出错:" + e.getMessage());
		}
		return null;
	}

	/**
	 * 用户注销接口方法
	 * @param SID
	 * 		  :注冊用戶sid
	 * @param CLIENT_EXCEPTION_MSG
	 * 		  :异常信息
	 * @param USER_MSG
	 * 		  :用户信息
	 * @param SESSION_ID  
	 * 		  :会话sid
	 */
	public void logOff(String SID, String CLIENT_EXCEPTION_MSG, String USER_MSG,String SESSION_ID) {
		try {
			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("SID", SID));
			params.add(new BasicNameValuePair("CLIENT_EXCEPTION_MSG",
					CLIENT_EXCEPTION_MSG));
			params.add(new BasicNameValuePair("USER_MSG", USER_MSG));
			params.add(new BasicNameValuePair("SESSION_ID", SESSION_ID));
			HttpClient.post("/nma/esb/login_out_mobile_esb_service", params);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("nma_log", "用户注销出错:" + e.getMessage());
		}
	}
	
	
	/**
	 * 
	 * getDynCode:获取动态验证码. <br/> 
	 *
	 * @param loginName
	 * @param password
	 * @return
	 * @throws Exception
	 */
	public ResponseObject getDynCode(String loginName, String password) throws Exception {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("LOGIN_NAME", loginName));
		params.add(new BasicNameValuePair("PASSWORD", password));
		resultJSON = HttpClient.post("/resources/sys/dynamic_code", params);
		return this.getResult(resultJSON);
	}
}
