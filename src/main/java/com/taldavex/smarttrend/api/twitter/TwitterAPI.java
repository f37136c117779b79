/*
 * Signs Twitter REST and OAuth token requests with OAuth 1.0 HMAC-SHA1 and sends them through
 * HttpURLConnection. Every request builds a sorted map of oauth_ parameters, adds its own pairs
 * and signs the percent-encoded base string. It then moves the signature into the Authorization
 * header. The login runs getRequestToken, then getAccessToken with the verifier, and then doAction
 * calls with the stored AccessToken. The token is kept in a private file with storeAccessToken and
 * loadAccessToken.
 */
package com.taldavex.smarttrend.api.twitter;

import android.content.Context;
import android.util.Base64;

import com.taldavex.smarttrend.util.FileUtil;
import com.taldavex.smarttrend.util.LogUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Random;
import java.util.SortedMap;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class TwitterAPI {
	
	private static final String ACCESS_TOKEN_FILE_NAME = "access.dat";
	private static final String REQUEST_TOKEN_URL = System.getProperty("smarttrend.twitter.request_token_url", "https://api.twitter.com/oauth/request_token");
	private static final String ACCESS_TOKEN_URL = System.getProperty("smarttrend.twitter.access_token_url", "https://api.twitter.com/oauth/access_token");
	private static final String AUTHORIZE_URL = System.getProperty("smarttrend.twitter.authorize_url", "https://api.twitter.com/oauth/authorize");
	private static final String CONSUMER_KEY = "YOUR_CONSUMER_KEY";
	private static final String CONSUMER_SECRET = "YOUR_CONSUMER_SECRET"; 
	
	private static final String OAUTH_CONSUMER_KEY = "oauth_consumer_key";
	private static final String OAUTH_NONCE = "oauth_nonce";
	private static final String OAUTH_SIGNATURE = "oauth_signature";
	private static final String OAUTH_SIGNATURE_METHOD = "oauth_signature_method";
	private static final String OAUTH_SIGNATURE_ALGORITHM = "HMAC-SHA1";
	private static final String OAUTH_TIME_STAMP = "oauth_timestamp";
	private static final String OAUTH_VERSION = "oauth_version";
	private static final String OAUTH_CALLBACK = "oauth_callback";	
    private static final String CALLBACK = "smarttrend://twitter";	
	private static final String OAUTH_TOKEN = "oauth_token";	
    private static final String OAUTH_VERIFIER = "oauth_verifier";	
	
	/**
	 * A new nonce and timestamp are made on each call, so a map must not be reused for a second
	 * request.
	 */
	private static Map<String, String> createRequestParams(){
		// The parameters here must keep same order.
		SortedMap<String, String> params = new TreeMap<String, String>();
		// TreeMap keeps keys sorted, so pairs added later, such as oauth_token, oauth_signature or
		// query pairs, also end up in lexicographic order in the base string.
		params.put(OAUTH_CONSUMER_KEY, CONSUMER_KEY);
		params.put(OAUTH_NONCE, generateNonce());
		params.put(OAUTH_SIGNATURE_METHOD, OAUTH_SIGNATURE_ALGORITHM);
		params.put(OAUTH_TIME_STAMP, generateTimestamp());
		params.put(OAUTH_VERSION, "1.0");
		return params;
	}
	
	public static String doAction(AccessToken accessToken, Action action) throws TwitterAPIException{
		return doAction(accessToken, action, new HashMap<String, String>());
	}
	
	/**
	 * Takes input like "q=abc&count=10", values encoded as in a query string. Every pair needs an
	 * "=", or createParams throws ArrayIndexOutOfBoundsException.
	 */
	public static String doAction(AccessToken accessToken, Action action, String queryParam) throws TwitterAPIException{
		Map<String, String> param = createParams(queryParam);
		return doAction(accessToken, action, param);
	}
	
	/**
	 * The signature must be computed before oauth_signature is added, because that value is not
	 * part of what gets signed. The header carries every merged pair, including the request's own
	 * query pairs.
	 */
	public static String doAction(AccessToken accessToken, Action action, Map<String, String> queryParam) throws TwitterAPIException{
		Map<String, String> params = createRequestParams();
		if(!queryParam.isEmpty()){
			params.putAll(queryParam);
		}
		// Example: secrets "cs" and "ts" give the key "cs&ts".
		String key = createKey(CONSUMER_SECRET, accessToken.getOauthTokenSecret());		
		params.put(OAUTH_TOKEN, accessToken.getOauthToken());
		
		String baseString = createBaseString(action, params);
		String signature = createSignature(key, baseString);
		params.put(OAUTH_SIGNATURE, signature);
		String authorization = createAuthorizedHeader(params);
		
		// Only the caller's pairs go on the wire. createQueryParam starts them with "&", so
		// {count=10} is sent as "&count=10". An empty map gives "", and then no "?" is added for
		// GET.
		return httpRequest(action, createQueryParam(queryParam), authorization);
	}
	
	private static String httpRequest(Action action, String queryParam, String autorization) throws TwitterAPIException{
		return httpRequest(action.getRequestUrl(), action.getRequestMethod(), queryParam, autorization);
	}
	/**
	 * POST calls getBytes on queryParam, so it must not be null there. An empty string sends a
	 * body with Content-Length 0.
	 */
	private static String httpRequest(String action, RequestMethod requestMethod, String queryParam, String autorization) throws TwitterAPIException{
		BufferedReader br = null;
		if(requestMethod == RequestMethod.GET && queryParam != null && !queryParam.isEmpty()){
			action = action + "?" + queryParam;
			LogUtil.debug(TwitterAPI.class, "requestUrl : " + action);
		}
		try {
			URL url = new URL(action);
			HttpURLConnection con = (HttpURLConnection) url.openConnection();
			con.setRequestMethod(encodeUTF8(requestMethod.toString()));
			// Redirects are not followed, so a 3xx reply counts as a non-200 and raises
			// FAILED_GET_REQUEST_RESULT.
			con.setInstanceFollowRedirects(false);
			con.setRequestProperty("Authorization", autorization);
				
			if(requestMethod == RequestMethod.POST){
				con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				byte[] bytes = queryParam.getBytes("UTF-8");
				con.setRequestProperty("Content-Length", Integer.toString(bytes.length));
				con.setDoOutput(true);
				con.setDoInput(true);
				
				OutputStream os = con.getOutputStream();
				os.write(bytes);
				os.flush();
				os.close();
			}else{
				con.connect();
			}
			LogUtil.debug(TwitterAPI.class, "statusCode : " + con.getResponseCode());
			// This TwitterAPIException is not an IOException, so it passes through the catch below
			// unchanged.
			if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new TwitterAPIException(ErrorReason.FAILED_GET_REQUEST_RESULT);
			}
				
			br = new BufferedReader(
				new InputStreamReader(con.getInputStream()));
			StringBuilder builder = new StringBuilder();
			String line = null;
			// readLine drops line breaks, so a multi-line body comes back joined into one line.
			// The reader uses the platform default charset.
			while ((line = br.readLine()) != null) {
				builder.append(line);
			}
			return builder.toString();

		} catch (IOException e) {
			LogUtil.error(TwitterAPI.class, e.toString());
			throw new TwitterAPIException(ErrorReason.NETWORK_ERROR);
		}finally{
			if(br != null){
				try {
					br.close();
				} catch (IOException e) {
					LogUtil.error(TwitterAPI.class, e.toString());
				}
			}
		}
	}
	
	public static RequestToken getRequestToken() throws TwitterAPIException{
		Map<String, String> params = createRequestParams();
		// No token secret exists yet, so the key ends in "&", for example "cs&".
		String key = createKey(CONSUMER_SECRET, "");
		params.put(OAUTH_CALLBACK, CALLBACK);
		
		String baseString = createBaseString(REQUEST_TOKEN_URL, RequestMethod.POST, params);
		String signature = createSignature(key, baseString); 
		params.put(OAUTH_SIGNATURE, signature);
		// oauth_callback is signed but removed from the header. It is sent in the POST body
		// instead, as "oauth_callback=smarttrend%3A%2F%2Ftwitter".
		params.remove(OAUTH_CALLBACK);
		String autorization = createAuthorizedHeader(params);
		
		String response = httpRequest(REQUEST_TOKEN_URL, RequestMethod.POST, OAUTH_CALLBACK + "=" + encodeUTF8(CALLBACK), autorization);
		// The stored authorize URL ends with an empty "oauth_token=" parameter. getAuthorizeUrl
		// returns it as is, without the token.
		return new RequestToken(response, AUTHORIZE_URL + "?" + OAUTH_TOKEN + "=");
	}

	public static AccessToken getAccessToken(RequestToken token, String oauthVerifier) throws TwitterAPIException{
		Map<String, String> params = createRequestParams();
		String key = createKey(CONSUMER_SECRET, token.getOauthTokenSecret());
		params.put(OAUTH_TOKEN, token.getOauthToken());
		params.put(OAUTH_VERIFIER, oauthVerifier);
		
		String baseString = createBaseString(ACCESS_TOKEN_URL, RequestMethod.POST, params);

		String signature = createSignature(key, baseString); 
		params.put(OAUTH_SIGNATURE, signature);
		
		String autorization = createAuthorizedHeader(params);
		
		// The verifier travels only in the signed Authorization header, so the body is empty.
		String response = httpRequest(ACCESS_TOKEN_URL, RequestMethod.POST, "", autorization);
		return new AccessToken(response);
	}

	private static String createKey(String consumerSecret, String oauthTokenSecret){
		return encodeUTF8(consumerSecret) + "&" + encodeUTF8(oauthTokenSecret);
	}
	
	private static String createBaseString(Action action, Map<String, String> params){
		return createBaseString(action.getRequestUrl(), action.getRequestMethod(), params);
	}
	
	/**
	 * Pairs are encoded twice: once per value in createQueryParam, then as a whole. So "=" becomes
	 * %3D, "&" becomes %26, and an earlier %20 becomes %2520. Example:
	 * "GET&https%3A%2F%2Fapi.twitter.com%2F1.1%2Ftrends%2Fplace.json&id%3D1…".
	 */
	private static String createBaseString(String urlPath, RequestMethod requestMethod, Map<String, String> params){

		return encodeUTF8(requestMethod.toString()) + "&" 
			+ encodeUTF8(urlPath) 
			+ "&" + createQuery(params);
	}
	
	/**
	 * Key and base string become bytes in the platform default charset. NO_WRAP keeps the Base64
	 * text on one line, because a newline would break the header.
	 */
	private static String createSignature(String key, String baseString) throws TwitterAPIException{
		SecretKeySpec sKey;
		try {
			sKey = new SecretKeySpec(key.getBytes(), OAUTH_SIGNATURE_ALGORITHM);
			Mac mac = Mac.getInstance(sKey.getAlgorithm());

			mac.init(sKey);
			byte[] macString = mac.doFinal(baseString.getBytes());
			return Base64.encodeToString(macString, Base64.NO_WRAP);
		} catch (InvalidKeyException | NoSuchAlgorithmException e) {
			throw new TwitterAPIException(ErrorReason.FAILED_SIGNATURE);
		}
		
	}
	
	/**
	 * Keys are not encoded; only values are. Output follows the map's iteration order, and each
	 * pair gets a leading "&".
	 */
	private static String createQueryParam(Map<String, String> params){
		String requestQuery = "";
		for(Entry<String, String>queryParam :params.entrySet()){
			requestQuery +=  "&" + queryParam.getKey() + "=" + encodeUTF8(queryParam.getValue());
		}		
		return requestQuery;		
	}
	private static String createQuery(Map<String, String> params){
		String requestQuery = createQueryParam(params);
		
		// Drops the leading "&" before encoding. An empty map stays "".
		if(requestQuery.length() > 1){
			requestQuery = encodeUTF8(requestQuery.substring(1));
		}		

		return requestQuery;
	}
	
	/**
	 * Insertion order does not matter here, since doAction merges these pairs into the sorted map.
	 * Values are decoded ("%23GW+filter:images" gives "#GW filter:images"), because signing and
	 * sending encode them again.
	 */
	private static Map<String, String> createParams(String queryParam){
		String[] query = queryParam.split("&");
		Map<String, String> params = new HashMap<String, String>();
		for(String param : query){
			String key = param.split("=")[0];
			String value = param.split("=")[1];
			try {
				value = URLDecoder.decode(value, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				LogUtil.error(TwitterAPI.class, e.toString());
			}
			params.put(key, value);
		}
		return params;
	}
	
	/**
	 * Example output: OAuth oauth_consumer_key="…",oauth_nonce="…". At least one pair is needed,
	 * because on "" the substring(1) call throws.
	 */
	private static String createAuthorizedHeader(Map<String, String> params){
		String autorization = "";
		
		for(Entry<String, String>queryParam :params.entrySet()){
			autorization +=  "," + queryParam.getKey() + "=" + "\"" + encodeUTF8(queryParam.getValue()) + "\"";
		}
		return "OAuth " + autorization.substring(1);
	}
	
	/**
	 * OAuth percent-encoding: a space becomes %20, "*" %2A, and "~" stays. Java always supports
	 * UTF-8, so the catch branch that returns "" is not reached.
	 */
	public static String encodeUTF8(String word){
		String result = "";
		try {
			result = URLEncoder.encode(word, "UTF-8").replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
		} catch (UnsupportedEncodingException e) {
			LogUtil.error(TwitterAPI.class, e.toString());
		}
		return result;
	}
	
	/**
	 * nextLong can be negative, so the nonce may start with "-". The "-" passes through encoding
	 * unchanged.
	 */
	private static String generateNonce(){
		Random random = new Random();
		 return Long.toString(random.nextLong());
	}
	private static String generateTimestamp(){
		// OAuth timestamps are whole seconds since the epoch, so the milliseconds are divided by
		// 1000.
		return Long.toString(System.currentTimeMillis() / 1000);
	}
	
	public static void storeAccessToken(Context context, AccessToken token){
		FileUtil.writeObj(context, ACCESS_TOKEN_FILE_NAME, token);
	}
	public static AccessToken loadAccessToken(Context context){
		// The cast throws ClassCastException if the file holds an object of another type.
		return (AccessToken) FileUtil.readObj(context, ACCESS_TOKEN_FILE_NAME);
	}
	
}
