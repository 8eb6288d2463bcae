/*
 * Sends the attendance requests: the day's attendance list, a sign-in with a location, and the
 * day's sign-in details. Each method adds its fields to the inherited createReqParam list, posts
 * them to its own path with HttpClient, stores the reply in the inherited resultJSON field and
 * returns getResult's reading of it.
 */
package com.bribetor.androidnma.client;

import android.text.TextUtils;

import com.bribetor.http.HttpClient;
import com.bribetor.ioop.bcs.agreement.pojo.ResponseObject;

import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class ShakeClient extends BaseClient{
	/**
	 * 
	 * @param SEARCHTIME:   查询时间   yyyy-MM-dd
	 * @return
	 * @throws Exception
	 */
	public ResponseObject getShakeList(String SEARCHTIME) throws Exception {
	       List<BasicNameValuePair> req = createReqParam();
	       req.add(new BasicNameValuePair("SEARCHTIME", SEARCHTIME));
	       resultJSON = HttpClient.post("/resources/attendance/list", req);
	       return getResult(resultJSON);
	   }
	   /**
		 * 
		 * @param COORDINATE :  坐标：纬度,经度
		 * @param TYPE :  拍照标识：0-不拍照，1-拍照 ，为空时不传
		 * @return
		 * @throws Exception 
		 */
		public ResponseObject saveLocation(String COORDINATE,String TYPE) throws Exception  {
		       List<BasicNameValuePair> req = createReqParam();
		       req.add(new BasicNameValuePair("COORDINATE", COORDINATE));
		       // TextUtils.isEmpty is true for null and for "", so in both cases the request
		       // carries no TYPE field at all rather than an empty one.
		       if(!TextUtils.isEmpty(TYPE)){
		    	   req.add(new BasicNameValuePair("TYPE", TYPE));
		       }
		      
		       resultJSON = HttpClient.post("/resources/attendance/sign", req);
		       return getResult(resultJSON);
		   }
		   /**
			 * 签到信息
			 * 
			 * @param SEARCHTIME
			 *            查询时间
			 * @return
			 * @throws Exception 
			 */
			public ResponseObject getSignList(String SEARCHTIME) throws Exception {
			       List<BasicNameValuePair> req = createReqParam();
			       req.add(new BasicNameValuePair("SEARCHTIME", SEARCHTIME));
			       resultJSON = HttpClient.post("/resources/attendance/info", req);
			       return getResult(resultJSON);
			   }
}
