/*
 * Sends one batch text message: takes the inherited base parameter list, adds recipient numbers,
 * names and text, posts it to the batch-send path and returns what getResult parses from the
 * reply.
 */
package com.bribetor.androidnma.client;

import com.bribetor.http.HttpClient;
import com.bribetor.ioop.bcs.agreement.pojo.ResponseObject;

import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * 短信发送
 *
 */
public class MessageClient extends BaseClient {

    /**
     * receivers and receiversName are each sent unchanged as a single value, with no splitting,
     * joining or checking here.
     */
    public ResponseObject sendMsg(String receivers, String receiversName, String msgContent) throws Exception {
        List<BasicNameValuePair> params = this.createReqParam();
        params.add(new BasicNameValuePair("MOBILES", receivers));
        params.add(new BasicNameValuePair("ACCNAMES", receiversName));
        params.add(new BasicNameValuePair("CONTENT", msgContent));
        resultJSON = HttpClient.post("/resources/sms/sms_batch_send", params);
        return getResult(resultJSON);
    }

}
