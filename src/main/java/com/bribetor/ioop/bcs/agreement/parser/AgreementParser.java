/*
 * Converts between a response object and its string form, in both directions.
 */
package com.bribetor.ioop.bcs.agreement.parser;

import com.bribetor.ioop.bcs.agreement.pojo.ResponseObject;

/**
 * 协议解析器
 */
public interface AgreementParser {

	public String responseToString(ResponseObject response) throws Exception;

	public ResponseObject stringToResponse(String str) throws Exception;
}
