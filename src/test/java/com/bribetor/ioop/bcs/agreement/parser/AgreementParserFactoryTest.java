package com.bribetor.ioop.bcs.agreement.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bribetor.ioop.bcs.agreement.pojo.IResponseObject;
import com.bribetor.ioop.bcs.agreement.pojo.ResponseObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;
import org.junit.Test;

/**
 * The round trip AgreementParserFactory.main shows: a string, a list of maps and a map survive.
 */
public class AgreementParserFactoryTest {

	@Test
	public void responseSurvivesRoundTrip() throws Exception {
		ResponseObject response = new ResponseObject();
		response.setMsg("消息");
		response.setSuccess(IResponseObject.SUCCESS_ENUM.SUCCESS_OK.getValue());
		response.setParameter("str", "张三");
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		list.add(row("test_id", "1", "test_name", "2"));
		list.add(row("test1_id", "1", "test1_name", "2"));
		response.setParameter("list", list);
		response.setParameter("map", row("PASSWORD", "1", "test3_name", "2"));

		String s = AgreementParserFactory.getAgreementParser().responseToString(response);
		assertTrue(s, s.startsWith("{\""));
		ResponseObject back = AgreementParserFactory.getAgreementParser().stringToResponse(s);

		assertEquals(0, back.getSuccess());
		assertEquals("消息", back.getMsg());
		assertEquals("张三", back.getString("str"));
		assertEquals(list, back.getList("list"));
		assertEquals(row("PASSWORD", "1", "test3_name", "2"), back.getMap("map"));
		// a list read through getString comes as JSON text (DEF_NEXT_ACTIVITY, DOC_JSON)
		assertEquals(list, new ObjectMapper().readValue(back.getString("list"), List.class));
	}

	private static Map<String, String> row(String k1, String v1, String k2, String v2) {
		Map<String, String> m = new HashMap<String, String>();
		m.put(k1, v1);
		m.put(k2, v2);
		return m;
	}
}
