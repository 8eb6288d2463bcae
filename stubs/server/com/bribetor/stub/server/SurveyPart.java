// Replacement server (stand-in for the app's unreachable server): surveys.
// Seed: section "survey" of seed.json: surveys (SURVEY_ID, SURVEY_SUBJECT, SURVEY_DESC, EXPIRATION_TIME,
// CREATE_USER_ID, USER_IDS = who answers, QUESTIONS of QUESTION_ID, QUESTION_TYPE "0" one / "1" several / "2" text,
// QUESTION_TITLE, ITEMS = "a|b|c" numbered from 1; ANSWERS of USER_ID, QUESTION_ID, ANSWER = item number(s) or text).
// Each person who has not answered has the survey as a to-do item (module 2400, SURVEY_TYPE "2") until he does.
// Answers come as QID(answer)VALUE(question)QID(answer)VALUE... (SurveyViewActivity.resultsFormat).
package com.bribetor.stub.server;

import com.bribetor.ioop.bcs.agreement.pojo.ResponseObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SurveyPart extends Part {
	static final String LIST = "/resources/survey/list";
	static final String DETAIL = "/resources/survey/detail";
	static final String SURVEY = "/resources/survey/survey";

	private static List<Map<String, Object>> sSurveys;

	@SuppressWarnings("unchecked")
	public SurveyPart() {
		sSurveys = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> s : (List<Map<String, Object>>) Store.seed("survey").get("surveys")) {
			Map<String, Object> survey = new LinkedHashMap<String, Object>(s);
			List<Map<String, String>> answers = new ArrayList<Map<String, String>>();
			for (Map<String, String> a : (List<Map<String, String>>) s.get("ANSWERS")) {
				answers.add(new LinkedHashMap<String, String>(a));
			}
			survey.put("ANSWERS", answers);
			sSurveys.add(survey);
			for (String userId : ids(survey.get("USER_IDS"))) {
				if (!answered(survey, userId)) {
					Store.addTodo(userId, "2400", (String) survey.get("SURVEY_ID"), (String) survey.get("SURVEY_SUBJECT"),
							name(survey.get("CREATE_USER_ID")), null).put("SURVEY_TYPE", "2");
				}
			}
		}
	}

	/** The survey with this id (its ANSWERS as stored), or null. */
	public static Map<String, Object> survey(String surveyId) {
		for (Map<String, Object> s : sSurveys) {
			if (s.get("SURVEY_ID").equals(surveyId)) {
				return s;
			}
		}
		return null;
	}

	public String[] paths() {
		return new String[] { LIST, DETAIL, SURVEY };
	}

	@SuppressWarnings("unchecked")
	public ResponseObject handle(Req req) throws Exception {
		String me = req.userId();
		if (req.path.equals(LIST)) {
			// SURVEY_TYPE "1": SURVEY_TITLE is searched in the creator's name, otherwise in the subject
			List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
			for (Map<String, Object> s : sSurveys) {
				boolean mine = ids(s.get("USER_IDS")).contains(me);
				String creator = name(s.get("CREATE_USER_ID"));
				String searched = req.p("SURVEY_TYPE").equals("1") ? creator : (String) s.get("SURVEY_SUBJECT");
				if ((mine || s.get("CREATE_USER_ID").equals(me)) && searched.contains(req.p("SURVEY_TITLE"))) {
					Map<String, String> row = new LinkedHashMap<String, String>();
					row.put("SURVEY_ID", (String) s.get("SURVEY_ID"));
					row.put("SURVEY_SUBJECT", (String) s.get("SURVEY_SUBJECT"));
					row.put("SURVEY_USER_NAME", creator);
					row.put("EXPIRATION_TIME", (String) s.get("EXPIRATION_TIME"));
					row.put("SURVEY_TYPE", mine ? "2" : "1");
					row.put("ANSWER_STATE", answered(s, me) ? "1" : "0");
					rows.add(row);
				}
			}
			return page(req, "SURVEY_LIST", rows);
		}
		Map<String, Object> s = survey(req.p("SURVEY_ID"));
		if (s == null) {
			return fail("该调查不存在!");
		}
		List<Map<String, String>> questions = (List<Map<String, String>>) s.get("QUESTIONS");
		List<Map<String, String>> answers = (List<Map<String, String>>) s.get("ANSWERS");
		boolean expired = ((String) s.get("EXPIRATION_TIME")).compareTo(Store.now()) <= 0;
		if (req.path.equals(SURVEY)) {
			if (!ids(s.get("USER_IDS")).contains(me) || expired) {
				return fail(expired ? "调查已截止!" : "您不在本次调查范围内!");
			} else if (answered(s, me)) {
				return fail("您已经提交过该调查!");
			}
			Map<String, String> given = new LinkedHashMap<String, String>();
			for (String part : req.p("QUESTION_RESULTS_IDS").split("\\(question\\)")) {
				int at = part.indexOf("(answer)");
				if (at > 0) {
					given.put(part.substring(0, at), part.substring(at + "(answer)".length()));
				}
			}
			for (Map<String, String> q : questions) {
				String value = given.get(q.get("QUESTION_ID"));
				if (value == null || value.trim().length() == 0 || !q.get("QUESTION_TYPE").equals("2")
						&& !validItems(q, value)) {
					return fail("问题“" + q.get("QUESTION_TITLE") + "”的回答不正确!");
				}
			}
			for (Map<String, String> q : questions) {
				Map<String, String> a = new LinkedHashMap<String, String>();
				a.put("USER_ID", me);
				a.put("QUESTION_ID", q.get("QUESTION_ID"));
				a.put("ANSWER", given.get(q.get("QUESTION_ID")));
				answers.add(a);
			}
			Store.removeTodo(me, "2400", (String) s.get("SURVEY_ID"));
			return ok("提交成功!");
		}
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map<String, String> q : questions) {
			String mine = "";
			for (Map<String, String> a : answers) {
				if (a.get("USER_ID").equals(me) && a.get("QUESTION_ID").equals(q.get("QUESTION_ID"))) {
					mine = a.get("ANSWER");
				}
			}
			Map<String, Object> row = new LinkedHashMap<String, Object>();
			row.put("QUESTION_ID", q.get("QUESTION_ID"));
			row.put("QUESTION_TYPE", q.get("QUESTION_TYPE"));
			row.put("QUESTION_TITLE", q.get("QUESTION_TITLE"));
			if (q.get("QUESTION_TYPE").equals("2")) {
				row.put("QUESTION_ITEM_ANWDER", mine);
			} else {
				List<Map<String, String>> items = new ArrayList<Map<String, String>>();
				String[] texts = q.get("ITEMS").split("\\|");
				for (int i = 0; i < texts.length; i++) {
					Map<String, String> item = new LinkedHashMap<String, String>();
					item.put("QUESTION_ITEM_ORDER", String.valueOf(i + 1));
					item.put("QUESTION_ITEM_CONTENT", texts[i]);
					item.put("QUESTION_ITEM_ANWDER", ("," + mine + ",").contains("," + (i + 1) + ",") ? "checked" : "");
					items.add(item);
				}
				row.put("QUESTION_ITEM_LIST", items);
			}
			rows.add(row);
		}
		ResponseObject r = ok();
		r.setParameter("SURVEY_SUBJECT", s.get("SURVEY_SUBJECT"));
		r.setParameter("SURVEY_USER_NAME", name(s.get("CREATE_USER_ID")));
		r.setParameter("SURVEY_DESC", s.get("SURVEY_DESC"));
		r.setParameter("EXPIRATION_TIME", s.get("EXPIRATION_TIME"));
		r.setParameter("ANSWER_STATE", answered(s, me) ? "1" : "0");
		r.setParameter("EXPIRATION_STATE", String.valueOf(expired));
		r.setParameter("QUESTION_LIST", rows);
		return r;
	}

	/** The item numbers of a choice answer: each from 1 to the item count, one only for type "0". */
	private static boolean validItems(Map<String, String> q, String value) {
		String[] picked = value.split(",");
		if (q.get("QUESTION_TYPE").equals("0") && picked.length != 1) {
			return false;
		}
		for (String p : picked) {
			if (!p.matches("[1-9][0-9]*") || Integer.parseInt(p) > q.get("ITEMS").split("\\|").length) {
				return false;
			}
		}
		return true;
	}

	@SuppressWarnings("unchecked")
	private static boolean answered(Map<String, Object> survey, String userId) {
		for (Map<String, String> a : (List<Map<String, String>>) survey.get("ANSWERS")) {
			if (a.get("USER_ID").equals(userId)) {
				return true;
			}
		}
		return false;
	}
}
