/*
 * Hands out the JSON agreement parser and shows a round trip with it. The demo entry point builds
 * a response holding a message, a success flag, a string, a list of two maps and a single map. It
 * turns that response into a string, prints it, then parses the string back into a response object
 * and prints that.
 */
package com.bribetor.ioop.bcs.agreement.parser;

import com.bribetor.ioop.bcs.agreement.Agreement;
import com.bribetor.ioop.bcs.agreement.parser.impl.AgreementJsonParser;
import com.bribetor.ioop.bcs.agreement.pojo.IResponseObject;
import com.bribetor.ioop.bcs.agreement.pojo.ResponseObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 协议解析
 *
 */
public class AgreementParserFactory implements Agreement {

    private static final long serialVersionUID = -5714072806789450754L;

    /**
     * 获取JSON协议解析器
     * 
     * @return 解析器
     */
    public static AgreementParser getAgreementParser() {
        // Each call builds a new parser, so callers share no parser state between calls.
        return new AgreementJsonParser();
    }

    public static void main(String[] args) throws Exception {
        ResponseObject response = new ResponseObject();
        response.setMsg("消息");
        response.setSuccess(IResponseObject.SUCCESS_ENUM.SUCCESS_OK.getValue());
        response.setParameter("str", "张三");
        List<Map<String, String>> list = new ArrayList<Map<String, String>>();
        Map<String, String> m = new HashMap<String, String>();
        m.put("test_id", "1");
        m.put("test_name", "2");
        list.add(m);
        Map<String, String> m2 = new HashMap<String, String>();
        m2.put("test1_id", "1");
        m2.put("test1_name", "2");
        list.add(m2);
        response.setParameter("list", list);
        Map<String, String> m3 = new HashMap<String, String>();
        m3.put("PASSWORD", "1");
        m3.put("test3_name", "2");
        response.setParameter("map", m3);
        // The response text printed here is the input parsed back on the next step.
        String s = getAgreementParser().responseToString(response);
        System.out.println(s);
        System.out.println("-----------------------------------------------------------------------------");
        // This uses a second parser instance, so the round trip relies only on the string.
        ResponseObject reObject = getAgreementParser().stringToResponse(s);
        System.out.println(reObject);
    }

}
