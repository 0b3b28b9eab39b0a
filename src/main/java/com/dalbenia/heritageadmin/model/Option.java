/*
 * Id and label holder whose toString returns the label, so it prints as that text.
 */
package com.dalbenia.heritageadmin.model;

public class Option  {
	
	int id;
	String label;
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	
	public void setLabel(String label) {
		this.label = label;
	}
	
	
	
     public String toString()
     {
    	return label; 
     }

}
