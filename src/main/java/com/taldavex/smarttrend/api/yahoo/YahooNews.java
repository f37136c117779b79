/*
 * Collects NewsItem entries in the order they are added. getNewsItems returns the field itself, so
 * changes made through it alter this object.
 */
package com.taldavex.smarttrend.api.yahoo;

import java.util.ArrayList;
import java.util.List;

/**
 * yahooニュースを格納するクラス
 * 
 */
public class YahooNews {
	private List<NewsItem> newsItems = new ArrayList<NewsItem>();

	public List<NewsItem> getNewsItems() {
		return newsItems;
	}

	public void addNews(NewsItem newsItem) {
		newsItems.add(newsItem);
	}
}
