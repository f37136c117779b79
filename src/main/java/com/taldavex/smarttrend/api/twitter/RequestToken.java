/*
 * Holds the temporary token and secret from the request-token step, along with the authorize URL.
 * getAccessToken later signs with this secret.
 */
package com.taldavex.smarttrend.api.twitter;

public class RequestToken {
	private String oauth_token;
	private String oauth_token_secret;
	private boolean oauth_callback_confirmed;
	
	private String authorizeUrl;
	
	/**
	 * Works by position like AccessToken: it expects token, secret and callback-confirmed in that
	 * order. Any flag value other than "true" (case ignored) gives false.
	 */
	public RequestToken(String response, String autorizeUrl){
		String[] split = response.split("&");
		oauth_token = split[0].substring(split[0].indexOf("=") + 1);
		oauth_token_secret = split[1].substring(split[1].indexOf("=") + 1);
		oauth_callback_confirmed = Boolean.parseBoolean(split[2].substring(split[2].indexOf("=") + 1));
		
		this.authorizeUrl = autorizeUrl;
	}
	
	public String getOauthToken() {
		return oauth_token;
	}

	public String getOauthTokenSecret() {
		return oauth_token_secret;
	}

	public boolean isOauthCallbackConfirmed() {
		return oauth_callback_confirmed;
	}

	public String getAuthorizeUrl() {
		return authorizeUrl;
	}
}
