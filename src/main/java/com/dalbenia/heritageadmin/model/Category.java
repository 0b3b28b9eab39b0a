/*
 * Mutable id and name pair whose toString returns the name alone, null when unset.
 */
package com.dalbenia.heritageadmin.model;

public class Category  {
	
	int id;
	String name;
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getName() {
		return name;
	}
	
	public String toString() {
		return name;
	}
	

}
