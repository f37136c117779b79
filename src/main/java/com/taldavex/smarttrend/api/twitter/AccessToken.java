/*
 * Holds the five values parsed from the access-token response. It is Serializable, so TwitterAPI
 * can save it to a file and read it back.
 */
package com.taldavex.smarttrend.api.twitter;

import com.taldavex.smarttrend.util.LogUtil;

import java.io.Serializable;

public class AccessToken implements Serializable{

	/**
	 * A fixed UID lets a saved token still deserialize after the class is recompiled.
	 */
	private static final long serialVersionUID = 2836364352362277227L;
	private String oauthToken;
	private String oauthTokenSecret;
	private String userId;
	private String screenName;
	private String xAuthExpires;
	
	/**
	 * Reads values by position, not by key: the pairs must come in the order token, secret, user
	 * id, screen name, expiry. Each value is the text after the first "=" and is not URL-decoded.
	 * A response with fewer than five "&"-separated pairs throws ArrayIndexOutOfBoundsException.
	 */
	public AccessToken(String accessToken){
		String splits[] = accessToken.split("&");
		oauthToken = splits[0].substring(splits[0].indexOf("=") + 1);
		oauthTokenSecret = splits[1].substring(splits[1].indexOf("=") + 1);
		userId = splits[2].substring(splits[2].indexOf("=") + 1);
		screenName = splits[3].substring(splits[3].indexOf("=") + 1);
		xAuthExpires = splits[4].substring(splits[4].indexOf("=") + 1);

		LogUtil.debug(getClass(), "oauthToken : " + oauthToken);
	}

	public String getUserId() {
		return userId;
	}
	public String getOauthToken() {
		return oauthToken;
	}

	public String getOauthTokenSecret() {
		return oauthTokenSecret;
	}

	public String getScreenName() {
		return screenName;
	}

	public String getxAuthExpires() {
		return xAuthExpires;
	}

}
