/*
 * Sends GET, POST and DELETE requests through HttpURLConnection and downloads binary files into a
 * Bytes wrapper. The shorter request overloads pass null maps to the full overloads, and those
 * share one flow. They build the query with createRequestQuery, open the connection with redirects
 * off, and add header values URL-encoded by encodeUTF8. They then read the status into a Response.
 * A non-200 status gives an empty result, while a 200 body is read line by line and joined without
 * line breaks. IOExceptions are logged through LogUtil and rethrown, and the reader is closed in
 * finally.
 */
package com.taldavex.smarttrend.util;

import android.support.annotation.NonNull;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Map;

/**
 * HTTPライブラリークラス
 *
 */
public class HttpLib {

	/**
	 * 指定されたURLにGETリクエストを送信する
	 * @param requestUrl リクエストURL
	 * @return HTTPレスポンス
	 * @throws IOException
	 */
	public Response getRequest(String requestUrl) throws IOException {
		// Null for both maps takes the path with no query string and no extra headers in the full
		// overload.
		return getRequest(requestUrl, null, null);
	}

	/**
	 * @param requestUrl リクエストURL
	 * @param requestParams リクエストのパラメータ
	 * @return HTTPレスポンス
	 * @throws IOException
	 */
	public Response getRequest(
		String requestUrl
		, Map<String, String> requestParams) throws IOException {

		// A null header map skips the header loop in the full overload.
		return getRequest(requestUrl, requestParams, null);
	}

	/**
	 * 指定されたURLにGETリクエストを送信する
	 * @param requestUrl リクエストURL
	 * @param requestParams リクエストのパラメータ
	 * @param requestHeader リクエストのヘッダー情報
	 * @throws IOException
	 * @return HTTPレスポンス
	 */
	public Response getRequest(
		String requestUrl
		, Map<String, String> requestParams
		, Map<String, String> requestHeader) throws IOException {

		HttpURLConnection con = null;
		Response response = null;
		BufferedReader reader = null;

		try {
			// リクエストURL
			String reqUrl;

			// パラメータあり
			if (requestParams != null && !requestParams.isEmpty()) {
				// クエリーの作成
				String reqQuery = createRequestQuery(requestParams);

				// Params are appended as given: a base URL ending in /api with params {q=x}
				// becomes one ending in /api?q=x, so values must already be URL-safe.
				reqUrl = requestUrl + "?" + reqQuery;
			}
			// パラメータなし
			else {
				// Null or empty params leave the URL unchanged, with no trailing question mark.
				reqUrl = requestUrl;
			}

			URL url = new URL(reqUrl);

			con = (HttpURLConnection) url.openConnection();
			con.setRequestMethod("GET");
			// With redirects off, a 3xx reply is not followed and comes back as its own status
			// code with an empty result.
			con.setInstanceFollowRedirects(false);

			// オプションのヘッダーがあるなら
			if (requestHeader != null && !requestHeader.isEmpty()) {
				// ヘッダーの追加
				for (Map.Entry<String, String> param : requestHeader.entrySet()) {
					// Only the value is encoded by encodeUTF8, so a value of "a b" is sent as
					// "a+b"; the key is sent unchanged.
					con.setRequestProperty(
						param.getKey(), encodeUTF8(param));
				}
			}

			// コネクションを開く
			con.connect();

			response = new Response();
			// getResponseCode blocks until the status line of the reply has been read.
			response.setStatusCode(con.getResponseCode());

			LogUtil.debug(HttpLib.class, "statusCode : " + response.getStatusCode());

			// ステータスコードが200じゃないなら
			if (response.getStatusCode() != HttpURLConnection.HTTP_OK) {
				// 空文字を返す
				response.setResult("");

				// Only 200 counts as success, so a 201 or 204 reply also returns an empty result.
				return response;
			}

			// InputStreamReader without a charset decodes with the platform default charset.
			reader = new BufferedReader(new InputStreamReader(con.getInputStream()));
			StringBuilder stringBuilder = new StringBuilder();
			String line;

			while ((line = reader.readLine()) != null) {
				// readLine strips line terminators, so a body of the two lines "a" and "b" becomes
				// "ab".
				stringBuilder.append(line);
			}

			response.setResult(stringBuilder.toString());

			return response;
		}
		catch (IOException ex) {
			// The exception is logged and then rethrown unchanged, so callers still see the
			// failure.
			LogUtil.error(getClass(), ex.toString());

			throw ex;
		}
		finally {
			// reader stays null on non-200 returns and on failures before the body read, so only a
			// reader that was actually opened is closed.
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					// A close failure is only logged, so it does not replace the returned response
					// or an exception already in flight.
					LogUtil.error(HttpLib.class, e.toString());
				}
			}
		}
	}

	/**
	 * 指定されたURLにPOSTリクエストを送信する
	 * @param requestUrl リクエストURL
	 * @param requestParams リクエストのパラメータ
	 * @return HTTPレスポンス
	 * @throws IOException
	 */
	public Response postRequest(
		String requestUrl
		, Map<String, String> requestParams) throws IOException {

		// Delegates with no extra headers; the form Content-Type is still set.
		return postRequest(requestUrl, requestParams, null);
	}

	/**
	 * 指定されたURLにPOSTリクエストを送信する
	 * @param requestUrl リクエストURL
	 * @param requestParams リクエストのパラメータ
	 * @param requestHeader リクエストのヘッダー情報
	 * @return HTTPレスポンス
	 * @throws IOException
	 */
	public Response postRequest(
		String requestUrl
		, Map<String, String> requestParams
		, Map<String, String> requestHeader) throws IOException {

		HttpURLConnection con = null;
		Response response = null;
		BufferedReader reader = null;

		try {
			// POST sends params only in the body, never in the URL.
			URL url = new URL(requestUrl);

			con = (HttpURLConnection) url.openConnection();
			con.setRequestMethod("POST");
			con.setInstanceFollowRedirects(false);

			// オプションのヘッダーがあるなら
			if (requestHeader != null && !requestHeader.isEmpty()) {
				// ヘッダーの追加
				for (Map.Entry<String, String> param : requestHeader.entrySet()) {
					con.setRequestProperty(
						param.getKey(), encodeUTF8(param));
				}
			}

			// This is set after the custom headers, so it overrides any Content-Type passed in
			// requestHeader.
			con.setRequestProperty("Content-Type","application/x-www-form-urlencoded");

			// クエリーの作成
			String reqQuery = createRequestQuery(requestParams);
			// requestParams must not be null here, since createRequestQuery iterates it directly;
			// an empty map gives an empty body and Content-Length 0.
			byte[] outputInBytes = reqQuery.getBytes("UTF-8");

			// The length is the UTF-8 byte count rather than the character count, so each
			// multibyte character adds two or more.
			con.setRequestProperty("Content-Length", Integer.toString(outputInBytes.length));
			// Output has to be enabled before getOutputStream is called.
			con.setDoOutput(true);
			con.setDoInput(true);

			// リクエストパラメータの書き込み
			OutputStream os = con.getOutputStream();
			os.write(outputInBytes);
			os.flush();
			// The body is fully written and the stream closed before getResponseCode reads the
			// reply.
			os.close();

			response = new Response();
			response.setStatusCode(con.getResponseCode());

			LogUtil.debug(HttpLib.class, "statusCode : " + response.getStatusCode());

			// ステータスコードが200じゃないなら
			if (response.getStatusCode() != HttpURLConnection.HTTP_OK) {
				// 空文字を返す
				response.setResult("");

				return response;
			}

			reader = new BufferedReader(new InputStreamReader(con.getInputStream()));
			StringBuilder stringBuilder = new StringBuilder();
			String line;

			while ((line = reader.readLine()) != null) {
				stringBuilder.append(line);
			}

			response.setResult(stringBuilder.toString());

			return response;
		}
		catch (IOException ex) {
			LogUtil.error(getClass(), ex.toString());

			throw ex;
		}
		finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					LogUtil.error(HttpLib.class, e.toString());
				}
			}
		}
	}

	/**
	 * 指定されたURLに対してDELETEリクエストを送信する
	 * @param requestUrl リクエストURL
	 * @param requestParams リクエストのパラメータ
	 * @return HTTPレスポンス
	 * @throws IOException
	 */
	public Response deleteRequest(
		String requestUrl
		, Map<String, String> requestParams) throws IOException {

		// Delegates with no extra headers.
		return deleteRequest(requestUrl, requestParams, null);
	}

	/**
	 * 指定されたURLに対してDELETEリクエストを送信する
	 * @param requestUrl リクエストURL
	 * @param requestParams リクエストのパラメータ
	 * @param requestHeader リクエストのヘッダー情報
	 * @return HTTPレスポンス
	 * @throws IOException
	 */
	public Response deleteRequest(
		String requestUrl
		, Map<String, String> requestParams
		, Map<String, String> requestHeader) throws IOException {

		HttpURLConnection con = null;
		Response response = null;
		BufferedReader reader = null;

		try {
			// リクエストURL
			String reqUrl;

			// パラメータあり
			if (requestParams != null && !requestParams.isEmpty()) {
				// クエリーの作成
				String reqQuery = createRequestQuery(requestParams);

				// Non-empty params go into the URL here and are also written as the request body
				// below.
				reqUrl = requestUrl + "?" + reqQuery;
			}
			// パラメータなし
			else {
				reqUrl = requestUrl;
			}

			URL url = new URL(reqUrl);

			con = (HttpURLConnection) url.openConnection();
			con.setRequestMethod("DELETE");
			con.setInstanceFollowRedirects(false);

			// オプションのヘッダーがあるなら
			if (requestHeader != null && !requestHeader.isEmpty()) {
				// ヘッダーの追加
				for (Map.Entry<String, String> param : requestHeader.entrySet()) {
					con.setRequestProperty(
						param.getKey(), encodeUTF8(param));
				}
			}

			con.setRequestProperty("Content-Type","application/x-www-form-urlencoded");

			// クエリーの作成
			String reqQuery = requestParams != null ? createRequestQuery(requestParams) : "";
			// A null map gives an empty query, so the body is empty and Content-Length is 0.
			byte[] outputInBytes = reqQuery.getBytes("UTF-8");

			con.setRequestProperty("Content-Length", Integer.toString(outputInBytes.length));
			con.setDoOutput(true);
			con.setDoInput(true);

			// リクエストパラメータの書き込み
			OutputStream os = con.getOutputStream();
			os.write(outputInBytes);
			os.flush();
			os.close();

			response = new Response();
			response.setStatusCode(con.getResponseCode());

			LogUtil.debug(HttpLib.class, "statusCode : " + response.getStatusCode());

			// ステータスコードが200じゃないなら
			if (response.getStatusCode() != HttpURLConnection.HTTP_OK) {
				// 空文字を返す
				response.setResult("");

				return response;
			}

			reader = new BufferedReader(new InputStreamReader(con.getInputStream()));
			StringBuilder stringBuilder = new StringBuilder();
			String line;

			while ((line = reader.readLine()) != null) {
				stringBuilder.append(line);
			}

			response.setResult(stringBuilder.toString());

			return response;
		}
		catch (IOException ex) {
			LogUtil.error(getClass(), ex.toString());

			throw ex;
		}
		finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					LogUtil.error(HttpLib.class, e.toString());
				}
			}
		}
	}

	/**
	 * バイナリーファイルをダウンロードする
	 * @param requestUrl リクエストURL
	 * @return 取得したバイナリーファイルのラッパー
	 * @throws IOException
	 */
	public static Bytes requestBinaryFile(String requestUrl) throws IOException {
        // Static, unlike the request methods; the whole file is read into one array sized from
        // Content-Length.
        URL url;
        URLConnection urlCon;

		try {
	        url = new URL(requestUrl);
	        urlCon = url.openConnection();
	        // Fetching the content type opens the connection and reads the response headers.
	        String contentType = urlCon.getContentType();

	        int contentLength = urlCon.getContentLength();

	        /* コンテントタイプがtextから始まってるか、
	         * コンテントの長さが取得できなければバイナリ
	         * ファイルとはみなさない。
	         */
	        if (contentType == null || contentType.startsWith("text/") || contentLength == -1) {
	          // A null type, any text/ type or an unknown length (-1) each reject the download
	          // before any body is read.
	          throw new IOException("バイナリーファイルではない");
	        }

	        InputStream raw = urlCon.getInputStream();
	        InputStream in = new BufferedInputStream(raw);
	        // The array size comes straight from the header, so a length of 1024 allocates exactly
	        // 1024 bytes.
	        byte[] data = new byte[contentLength];
	        int bytesRead = 0;
	        int offset = 0;

	        while (offset < contentLength) {
	          // read may return fewer bytes than requested, so offset advances until the array is
	          // full or the stream ends.
	          bytesRead = in.read(data, offset, data.length - offset);

	          if (bytesRead == -1) {
	            break;
	          }

	          offset += bytesRead;
	        }

	        in.close();

	        // 読み込んだデータが規定のバイト数と合わなかったらエラー
	        if (offset != contentLength) {
	          // Reached when the stream ends early, for example after 600 of 1024 bytes.
	          throw new IOException("最大サイズを超えて読み込んだ");
	        }

	        String fileName = url.getFile();
	        // The name is the text after the last slash of path plus query: /img/a.png gives
	        // a.png, and a path ending in a slash gives an empty name.
	        fileName = fileName.substring(fileName.lastIndexOf('/') + 1);

	        return new Bytes(data, fileName);
		}
		catch (IOException ex) {
			// Rethrown unchanged; unlike the request methods, nothing is logged here.
			throw ex;
		}
    }

	/**
	 * リクエストクエリーを作成する
	 * @param requestParams リクエストのパラメータ
	 * @return URLに渡されるクエリー
	 * @throws UnsupportedEncodingException
	 */
	private static String createRequestQuery(
		Map<String, String> requestParams) throws UnsupportedEncodingException {

		// Each entry adds &key=value in map iteration order, then the leading & is cut: {a=1, b=2}
		// gives a=1&b=2, and an empty map stays an empty string. Keys and values are joined as
		// given.
		String reqQuery = "";

		for (Map.Entry<String, String> param : requestParams.entrySet()) {
			reqQuery += "&" + param.getKey() + "=" + param.getValue();
		}

		// 1文字目の「&」を除去
		if (reqQuery.length() > 1) {
			reqQuery = reqQuery.substring(1);
		}

		return reqQuery;
	}

	@NonNull
	private static String encodeUTF8(Map.Entry<String, String> param) throws UnsupportedEncodingException {
		// URLEncoder applies form encoding, so spaces become + and a slash becomes %2F.
		return URLEncoder.encode(param.getValue(), "UTF-8");
	}
}
