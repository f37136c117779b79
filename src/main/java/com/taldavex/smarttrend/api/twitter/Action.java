/*
 * Lists each supported API endpoint as a path paired with its HTTP method. TwitterAPI uses
 * getRequestUrl both as the request target and inside the signature base string, so the two always
 * match.
 */
package com.taldavex.smarttrend.api.twitter;

public enum Action {
	STATUSES_USER_TIMELINE("/statuses/user_timeline.json", RequestMethod.GET),	
	STATUSES_UPDATA("/statuses/update.json" , RequestMethod.POST),
	TRENDS_AVAILABLE("/trends/available.json" , RequestMethod.GET),
	TRENDS_PLACE("/trends/place.json" , RequestMethod.GET),
	SEARCH_TWEETS("/search/tweets.json" , RequestMethod.GET)
	;
	/**
	 * The base URL is read once, when the class loads, from a system property, with
	 * api.twitter.com 1.1 as the default.
	 */
	private static final String API_URL = System.getProperty("smarttrend.twitter.api_url", "https://api.twitter.com/1.1");
	private String action;
	private RequestMethod requestMethod;
	
	Action(String action, RequestMethod requestMethod){
		this.action = action;
		this.requestMethod = requestMethod;
	}
	public String getRequestUrl(){
		return API_URL + action;
	}
	public RequestMethod getRequestMethod(){
		return this.requestMethod;
	}
}
