/*
 * Serialises a response object to JSON and parses it back using a Jackson mapper. Serialisation
 * writes the success code, message and data under fixed keys; parsing reads the same keys and
 * copies each parameter into the response one by one.
 */
package com.bribetor.ioop.bcs.agreement.parser.impl;

import com.bribetor.ioop.bcs.agreement.parser.AgreementParser;
import com.bribetor.ioop.bcs.agreement.pojo.ResponseObject;

import java.util.LinkedHashMap;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;

/**
 * JSON协议解析器：{"success":0,"msg":"...","parameters":{...}}
 */
public class AgreementJsonParser implements AgreementParser {

	private ObjectMapper mMapper = new ObjectMapper();

	public String responseToString(ResponseObject response) throws Exception {
		// LinkedHashMap keeps the keys in success, msg, parameters order in the output.
		Map<String, Object> json = new LinkedHashMap<String, Object>();
		json.put("success", response.getSuccess());
		json.put("msg", response.getMsg());
		json.put("parameters", response.getData());
		return mMapper.writeValueAsString(json);
	}

	public ResponseObject stringToResponse(String str) throws Exception {
		Map<String, Object> json = mMapper.readValue(str, Map.class);
		ResponseObject response = new ResponseObject();
		// Read as a Number because the mapper may produce Integer or Long for a JSON integer.
		response.setSuccess(((Number) json.get("success")).intValue());
		response.setMsg((String) json.get("msg"));
		Map<String, Object> parameters = (Map<String, Object>) json.get("parameters");
		// A response with no "parameters" object ends with no parameters set.
		if (parameters != null) {
			for (Map.Entry<String, Object> e : parameters.entrySet()) {
				response.setParameter(e.getKey(), e.getValue());
			}
		}
		return response;
	}
}
