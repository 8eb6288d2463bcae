/*
 * Fetches the widget list for one user in one organisation by posting both ids to the widget
 * resource and parsing the reply with the inherited getResult.
 */
package com.bribetor.androidnma.client;

import com.bribetor.http.HttpClient;
import com.bribetor.ioop.bcs.agreement.pojo.ResponseObject;

import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class AppWidgetClient extends BaseClient {


    /**
     * 获取所有小部件
     * <p>
     * USERID:当前用户
     * ORGID:组织id
     *
     * @return
     * @throws java.lang.Exception
     */
    public ResponseObject getAppWidgetList(String userId, String orgId) throws Exception {
        List<BasicNameValuePair> params = createReqParam();
        params.add(new BasicNameValuePair("USERID", userId));
        params.add(new BasicNameValuePair("ORGID", orgId));
        // The raw reply is kept in the inherited resultJSON field before it is parsed.
        resultJSON = HttpClient.post("/resources/widget", params);
        return getResult(resultJSON);
    }


}
