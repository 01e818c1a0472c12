package com.obdera.classroom.cdelplayer.paper;

/**
 * How long one part (jyId) of a handout was studied: duration in seconds, the play position in
 * seconds and when (studyTime).
 */
public class StudyAction {

	public String cwareId;
	public String videoId;
	public String userId;
	public String jyId;
	public String playPosition;
	public String studyTime;
	public String duration;
}
