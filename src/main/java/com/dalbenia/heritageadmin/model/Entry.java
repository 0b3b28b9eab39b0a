/*
 * Id, title and subtitle holder; toString yields the title, which is null until setTitle runs.
 */
package com.dalbenia.heritageadmin.model;

public class Entry {

	int id;
	String title;
	String subtitle;

	public int getId() {
		return id;
	}
	

	public void setId(int id) {
		this.id = id;
	}

	public void setSubtitle(String subTitle) {
		this.subtitle = subTitle;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String toString() {
		
		return title;

	}

}
