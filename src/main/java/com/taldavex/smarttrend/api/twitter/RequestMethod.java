/*
 * Gives the HTTP verb string for each method. TwitterAPI puts it both in the connection and in the
 * signature base string.
 */
package com.taldavex.smarttrend.api.twitter;

public enum RequestMethod {
	GET("GET"), POST("POST");
	
	private String requestMethod;
	
	private RequestMethod(String requestMethod){
		this.requestMethod = requestMethod;
	}

	@Override
	public String toString(){
		return this.requestMethod;
	}
}
