/*
 * Runs a keyword search on the matome.naver.jp site and turns the returned HTML into a NaverMatome
 * holding one SearchItem per result. It fetches the page with jsoup and finds each result by plain
 * string search, not by an HTML parser. For each result it takes the image URL, the title and the
 * view count. Results are added in the order they appear on the page.
 */
package com.taldavex.smarttrend.api.naver;

import com.taldavex.smarttrend.api.yahoo.SearchItem;
import com.taldavex.smarttrend.util.LogUtil;

import java.net.URLEncoder;

public class NaverMatomeAPI {

	private static final String url = "http://matome.naver.jp/search?q=";
	/**
	 * The single-argument URLEncoder.encode uses the platform default charset. Connection failures
	 * and non-success statuses reach the caller as IOException.
	 */
	private static NaverMatome search(String searchWord) throws java.io.IOException{
		NaverMatome naver = new NaverMatome();
		org.jsoup.Connection con = org.jsoup.Jsoup.connect(url + URLEncoder.encode(searchWord));
		org.jsoup.Connection.Response res = con.execute();
		String html = res.body();

		// Each result is located as the span from an anchor whose href starts with the odai path
		// up to and including the next "</a>".
		int startIndex = html.indexOf("<a href=\"http://matome.naver.jp/m/odai/");
		int endIndex = html.indexOf("</a>", startIndex) + "</a>".length();
		
		// The loop ends when no further anchor is found. Once startIndex is -1, the endIndex
		// computed from it is never used.
		while(startIndex != -1){
			LogUtil.debug(NaverMatome.class, "startIndex : " + startIndex);
			String item = html.substring(startIndex, endIndex);

			// Each field is cut from the first marker to the next closing quote or tag. If a
			// marker is missing from an item, substring fails with StringIndexOutOfBoundsException
			// or slices the wrong text.
			String imgUrl = item.substring(item.indexOf("<img src=\"") + "<img src=\"".length(), item.indexOf("\"", item.indexOf("<img src=\"") + "<img src=\"".length()));
			LogUtil.debug(NaverMatome.class, "imgUrl :" + imgUrl);
			String title = item.substring(item.indexOf("<p class=\"mdCMN04Ttl\">") + "<p class=\"mdCMN04Ttl\">".length(), item.indexOf("</p>", item.indexOf("<p class=\"mdCMN04Ttl\">") + "<p class=\"mdCMN04Ttl\">".length()));
			LogUtil.debug(NaverMatome.class, "title :" + title);
			String ifo = item.substring(item.indexOf("<p class=\"mdCMN04Info\">") + "<p class=\"mdCMN04Info\">".length(), item.indexOf("</p>", item.indexOf("<p class=\"mdCMN04Info\">") + "<p class=\"mdCMN04Info\">".length()));
			LogUtil.debug(NaverMatome.class, "ifo : " + ifo);
			// The view count is the text inside the first bold tag of the info paragraph. It stays
			// a string and is not parsed as a number.
			String viewNum = ifo.substring(ifo.indexOf("<b>") + "<b>".length(),ifo.indexOf("</b>"));
			LogUtil.debug(NaverMatome.class, "viewNum : " + viewNum);
			// The next search starts after the current "</a>", so no result is read twice.
			startIndex = html.indexOf("<a href=\"http://matome.naver.jp/m/odai/", endIndex);
			endIndex = html.indexOf("</a>", startIndex) + "</a>".length();
			
			naver.addItem(new SearchItem(title, imgUrl, viewNum));
			
		}
		
		return naver;
	}
}
