// Replacement server (stand-in for the app's unreachable server): the one registry of part handlers.
package com.bribetor.stub.server;

public class Parts {

	/** One line per part; each class has a public no-argument constructor. */
	static final Class<?>[] LIST = {
		SysPart.class,
		FilePart.class,
		PlanPart.class,
		NoticePart.class,
		DocPart.class,
		MailPart.class,
		MeetingPart.class,
		CollaboratePart.class,
		ReportPart.class,
		EcpPart.class,
		AttendancePart.class,
		VotePart.class,
		SurveyPart.class,
		ContactPart.class,
		MissionPart.class,
		CalendarPart.class,
		DocumentManagerPart.class,
	};
}
