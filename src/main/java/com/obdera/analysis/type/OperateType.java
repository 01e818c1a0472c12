package com.obdera.analysis.type;

/**
 * 播放器操作类型. The code (1 to 12, in this order) is stored in OPERAT_INFO.operatetype.
 */
public enum OperateType {
	CHANGE_SPEED, CHANGE_VIDEO_EFFECT, VOLUME, SET_FRONT_OR_BG, SET_COLOR, DRAG, PAUSE, CONTINUE,
	START_PLAY_VIDEO, STOP_PLAY_VIDEO, LAST_LECTURE, NEXT_LECTURE;

	public int getCode() {
		return ordinal() + 1;
	}
}
