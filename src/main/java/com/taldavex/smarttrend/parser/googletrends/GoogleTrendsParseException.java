/*
 * Checked exception whose getMessage returns the string given to its constructor rather than the
 * superclass message.
 */
package com.taldavex.smarttrend.parser.googletrends;

/**
 * GoogleTrendsのパース時のExceptionクラス
 * 
 */
public class GoogleTrendsParseException extends Exception {
	
	String errorMessage;
	
	public GoogleTrendsParseException(String errorMessage) {
		this.errorMessage = errorMessage;
	}
	
	@Override
	public String getMessage() {
		return errorMessage;
	}
}
