/*
 * Pairs an int denomination with a count; neither setter checks sign or range.
 */
package com.dalbenia.heritageadmin.model;

public class Denomination {

	int denomination;
	int count;

	public int getDenomination() {
		return denomination;
	}

	public void setDenomination(int denomination) {
		this.denomination = denomination;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	/**
	 * The output starts with DenominationModel, not the class name.
	 */
	@Override
	public String toString() {
		return "DenominationModel [denomination=" + denomination + ", count="
				+ count + "]";
	}

	

}
