package com.obdera.medfy.phone.course.entity;

import java.util.List;

/**
 * A titled group of coursewares (a year or a class).
 */
public class CourseGroup {

	private String name;
	private List<CourseWare> cwares;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<CourseWare> getCwares() {
		return cwares;
	}

	public void setCwares(List<CourseWare> cwares) {
		this.cwares = cwares;
	}
}
