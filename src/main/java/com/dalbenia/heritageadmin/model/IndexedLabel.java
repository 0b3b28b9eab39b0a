/*
 * Bundles an int value, a label and int index and limit fields; each setter stores its argument
 * unchecked, and no method relates index to limit.
 */
package com.dalbenia.heritageadmin.model;

public class IndexedLabel {
	
	int value;
	String label;
	int index;
	int limit;

	public int getValue() {
		return value;
	}
	public void setValue(int value) {
		this.value = value;
	}
	public void setLabel(String label) {
		this.label = label;
	}
	public String getLabel() {
		return label;
	}
	public void setIndex(int index) {
		this.index = index;
	}
	public int getIndex() {
		return index;
	}
	
	public void setLimit(int limit) {
		this.limit = limit;
	}

	
	
	
}
