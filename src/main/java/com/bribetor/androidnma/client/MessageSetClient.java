/*
 * Reads and saves reminder settings. Both methods start from the inherited createReqParam list,
 * post to a remind-set path, keep the reply text in the inherited resultJSON field and return what
 * getResult parses from it.
 */
package com.bribetor.androidnma.client;

import com.bribetor.http.HttpClient;
import com.bribetor.ioop.bcs.agreement.pojo.ResponseObject;

import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * 消息设置
 *
 */
public class MessageSetClient extends BaseClient {

    public ResponseObject getSetList() throws Exception {
        List<BasicNameValuePair> params = this.createReqParam();
        resultJSON = HttpClient.post("/nma/mbe/remind_set_list", params);
        return getResult(resultJSON);
    }

    /**
     * remindList and phoneRoll are sent as given, so any packing of several entries into one
     * string is left to the caller.
     */
    public ResponseObject saveList(String remindList, String phoneRoll) throws Exception {
        List<BasicNameValuePair> params = this.createReqParam();
        params.add(new BasicNameValuePair("REMIND_LIST", remindList));
        params.add(new BasicNameValuePair("PHONE_ROLL", phoneRoll));
        resultJSON = HttpClient.post("/nma/mbe/remind_set_save", params);
        return getResult(resultJSON);
    }
}
