package com.obdera.medfy.phone.course.entity;

import java.util.ArrayList;

/**
 * A playlist and the index to start it at.
 */
public class PlayInfo {

	public ArrayList videos;
	public int index;
}
