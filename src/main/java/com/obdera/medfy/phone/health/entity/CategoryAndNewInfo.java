/*
 * Pairs a list of Category with a list of News, storing each list reference as given through its
 * setter.
 */
package com.obdera.medfy.phone.health.entity;

public class CategoryAndNewInfo {
	private java.util.List<Category> categoryList;
	private java.util.List<News> newsList;

	public void setCategoryList(java.util.List<Category> categoryList) {
		this.categoryList = categoryList;
	}

	public void setNewsList(java.util.List<News> newsList) {
		this.newsList = newsList;
	}
}
