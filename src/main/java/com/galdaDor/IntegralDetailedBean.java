/*
 * Serializable holder for one integral transaction record: its type, the amount moved, the amount
 * left and the time, each stored and returned as given.
 */
package com.galdaDor;

import java.io.Serializable;

public class IntegralDetailedBean implements Serializable{

	/**
	 * All four values are kept as text with no parsing or checks, so any format, or null, passes
	 * through unchanged.
	 */
	private String integralType, transactionIntegral, leftIntegral, transactionTime;

	public String getIntegralType() {
		return integralType;
	}

	public void setIntegralType(String integralType) {
		this.integralType = integralType;
	}

	public String getTransactionIntegral() {
		return transactionIntegral;
	}

	public void setTransactionIntegral(String transactionIntegral) {
		this.transactionIntegral = transactionIntegral;
	}

	public String getLeftIntegral() {
		return leftIntegral;
	}

	public void setLeftIntegral(String leftIntegral) {
		this.leftIntegral = leftIntegral;
	}

	public String getTransactionTime() {
		return transactionTime;
	}

	public void setTransactionTime(String transactionTime) {
		this.transactionTime = transactionTime;
	}


}
