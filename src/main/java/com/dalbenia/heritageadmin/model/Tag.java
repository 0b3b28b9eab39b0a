/*
 * Id and label pair; toString returns the label, which is null until setLabel runs.
 */
package com.dalbenia.heritageadmin.model;

public class Tag {
	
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
	public String getLabel() {
		return label;
	}
	
	
	public String toString()
	{
		return label;
	}

}
