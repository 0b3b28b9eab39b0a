/*
 * Holds an amount with its label and has no setters; toString returns only the label.
 */
package com.dalbenia.heritageadmin.model;

import java.io.Serializable;

public class AmountLabel  implements Serializable {
	
	double amount;
	String label;
	public double getAmount() {
		return amount;
	}
	public String getLabel() {
		return label;
	}

	@Override
	public String toString() {

		return label;
	}
}
