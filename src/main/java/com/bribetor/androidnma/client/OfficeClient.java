/*
 * Fetches one page of to-do items. It sends the inherited base parameters plus a type, a page
 * number and the inherited pageSize to the to-do list path, and returns what getResult parses from
 * the reply.
 */
package com.bribetor.androidnma.client;

import com.bribetor.http.HttpClient;
import com.bribetor.ioop.bcs.agreement.pojo.ResponseObject;

import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * 待办事宜
 *
 */
public class OfficeClient extends BaseClient {

    /**
     * device is sent unchanged under the key TYPE.
     */
    public ResponseObject getOfficeList(String device, String pageNumber) throws Exception {
        List<BasicNameValuePair> params = this.createReqParam();
        params.add(new BasicNameValuePair("TYPE", device));
        params.add(new BasicNameValuePair("PAGE_NO", pageNumber));
        params.add(new BasicNameValuePair("PAGE_SIZE", this.pageSize));
        resultJSON = HttpClient.post("/resources/toDo/toDo_list", params);
        return getResult(resultJSON);
    }

}
