/*
 * Reads the Google Trends hot-searches RSS feed with an XML pull parser into a Channel of ranked
 * Items, each with its news entries, and maps an image search JSON response into ImgSearchResults.
 * The RSS parse is one event loop. START_TAG creates the object for channel, item or ht:news_item,
 * and TEXT keeps the latest text in value. END_TAG stores that text on whichever object is open,
 * attaches finished news items to their item and adds finished items to the channel's list. Text
 * goes to the channel or to an item only according to whether an item has been seen yet, so
 * channel-level title, link and description must come before the first item.
 */
package com.taldavex.smarttrend.parser.googletrends;

import com.taldavex.smarttrend.api.googletrends.GoogleTrendsAPI;
import com.taldavex.smarttrend.model.google.Channel;
import com.taldavex.smarttrend.model.google.Cursor;
import com.taldavex.smarttrend.model.google.ImageData;
import com.taldavex.smarttrend.model.google.ImgSearchResults;
import com.taldavex.smarttrend.model.google.Item;
import com.taldavex.smarttrend.model.google.NewsItem;
import com.taldavex.smarttrend.model.google.Page;
import com.taldavex.smarttrend.util.LogUtil;

import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * GoogleTrends(News)のRSSデータパース用クラス
 * 
 */
public class GoogleTrendsParser {

	private static final String CHANNEL_TAG_NAME = "channel";
	private static final String NEWS_ITEM_TAG_NAME = "ht:news_item";
	private static final String ITEM_TAG_NAME = "item";

	/**
	 * RSSデータをGoogleTrendsの自作モデルクラスのChannelにパースする。
	 * 
	 * @param inputStream
	 * @return
	 * @throws GoogleTrendsParseException
	 *             パースに失敗時したときにこのException
	 */
	public static Channel parse(InputStream inputStream)
			throws GoogleTrendsParseException {
		XmlPullParserFactory factory;
		XmlPullParser parser = null;

		// Parse state carried across loop iterations: the objects currently open, the text of the
		// latest TEXT event, and the rank counter with the day it belongs to.
		Channel channel = null;
		List<Item> items = null;
		Item item = null;
		List<NewsItem> newsItems = null;
		NewsItem newsItem = null;
		String value = null;

		int rank = 0;
		int lastDayOfMonth = 0;

		try {
			factory = XmlPullParserFactory.newInstance();
			// With namespaces off, getName returns prefixed names such as ht:news_item and
			// atom:link, which is what every comparison below expects.
			factory.setNamespaceAware(false);
			parser = factory.newPullParser();
			parser.setInput(inputStream, "UTF-8");
			int eventType = parser.getEventType();

			for (;;) {
				switch (eventType) {
				case XmlPullParser.END_DOCUMENT:
					// Returns whatever channel was built; a document with no channel element
					// returns null.
					return channel;
				case XmlPullParser.START_TAG:
					if (parser.getName().equals(CHANNEL_TAG_NAME)) {
						channel = new Channel();
					} else if (parser.getName().equals(ITEM_TAG_NAME)) {
						// The item list is created once, at the first item, and from then on its
						// presence marks that the parser is among the items. newsItems is created
						// fresh for every item.
						if (items == null) {
							items = new ArrayList<Item>();
						}
						item = new Item();
						newsItems = new ArrayList<NewsItem>();
					} else if (parser.getName().equals(NEWS_ITEM_TAG_NAME)) {
						newsItem = new NewsItem();
					} else if (parser.getName().equals("atom:link")) {
						channel.setAtomLink(parser.getAttributeValue(null,
								"href"));
					}
					// Clearing value here makes an element with no text store null instead of the
					// previous element's text.
					value = null;
					break;
				case XmlPullParser.TEXT:
					value = parser.getText();
					break;
				case XmlPullParser.END_TAG:
					// Channel情報をセットする。
					if (items == null) {
						if (parser.getName().equals("title")) {
							channel.setTitle(value);
						} else if (parser.getName().equals("link")) {
							channel.setLink(value);
						} else if (parser.getName().equals("description")) {
							channel.setDescription(value);
						}
						// Item情報をセットする。
					} else {
						if (parser.getName().equals("title")) {
							item.setTitle(value);
						} else if (parser.getName().equals("description")) {
							item.setDescription(value);
						} else if (parser.getName().equals("link")) {
							item.setLink(value);
						} else if (parser.getName().equals("pubDate")) {
							item.setPubDate(value);
						} else if (parser.getName().equals("ht:picture")) {
							// The picture value is stored with http: prepended, so a value
							// beginning with // becomes an http: URL.
							item.setPicture("http:" + value);
						} else if (parser.getName().equals("ht:picture_source")) {
							item.setPictureSource(value);
						} else if (parser.getName().equals("ht:approx_traffic")) {
							item.setApproxTraffic(value);
						}

						// NewsItem情報をセットする。
						if (parser.getName().equals("ht:news_item_title")) {
							newsItem.setTitle(value);
						} else if (parser.getName()
								.equals("ht:news_item_snippet")) {
							newsItem.setSnippet(value);
						} else if (parser.getName().equals("ht:news_item_url")) {
							newsItem.setItemUrl(value);
						} else if (parser.getName()
								.equals("ht:news_item_source")) {
							newsItem.setItemSource(value);
						}
					}

					// Closing channel attaches the accumulated items. Closing an item gives it its
					// news list, date and rank before adding it to the list.
					if (parser.getName().equals(CHANNEL_TAG_NAME)) {
						channel.setItems(items);
					} else if (parser.getName().equals(ITEM_TAG_NAME)) {
						item.setNewsItems(newsItems);

						Calendar calendar = Calendar.getInstance();
						// The pattern covers only weekday and date, and DateFormat.parse stops
						// there and ignores the rest of pubDate. The time of day is therefore
						// dropped, and the calendar lands at midnight GMT on that date.
						SimpleDateFormat sdf = new SimpleDateFormat(
								"EEE, dd MMM yyyy", Locale.ENGLISH);
						Date date;
						try {
							sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
							date = sdf.parse(item.getPubDate());
							calendar.setTime(date);
						} catch (ParseException e) {
							e.printStackTrace();
						}
						// Switching the calendar to GMT makes DAY_OF_MONTH read the same day that
						// pubDate names, whatever the device time zone.
						calendar.setTimeZone(TimeZone.getTimeZone("GMT"));

						// 日付が変わったら順位を1から数え直す
						int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
						// Items must arrive grouped by day, because the rank restarts at 1
						// whenever the day of month differs from the previous item: days 5, 5, 5,
						// 4 give ranks 1, 2, 3, 1. lastDayOfMonth starts at 0, which no day of month
						// equals, so the first item always gets rank 1. Only the day number is
						// compared, so consecutive items with the same day number in different
						// months share one count.
						if (dayOfMonth != lastDayOfMonth) {
							LogUtil.debug(GoogleTrendsAPI.class, "date : "
									+ calendar.get(Calendar.DAY_OF_MONTH));
							LogUtil.debug(GoogleTrendsAPI.class, "date : "
									+ calendar.get(Calendar.DAY_OF_WEEK));
							rank = 1;
							lastDayOfMonth = dayOfMonth;
						} else {
							++rank;
						}

						item.setCalendar(calendar);
						item.setRank(rank);

						items.add(item);
					} else if (parser.getName().equals(NEWS_ITEM_TAG_NAME)) {
						newsItems.add(newsItem);
					}
					break;
				case XmlPullParser.CDSECT:
					break;
				}
				eventType = parser.next();
			}
		} catch (XmlPullParserException e) {
			// Parser failures and I/O failures both become a GoogleTrendsParseException with the
			// same fixed message.
			throw new GoogleTrendsParseException("トレンドの解析に失敗しました");
		} catch (IOException e) {
			throw new GoogleTrendsParseException("トレンドの解析に失敗しました");
		}
	}

	/**
	 * Maps an image search JSON response: responseStatus comes from the root, one ImageData is
	 * made per responseData.results entry in array order, and a Cursor with its pages comes from
	 * responseData.cursor. Every key read is required, so a missing one throws JSONException.
	 * Width, height and the thumbnail sizes are kept as strings.
	 */
	public static ImgSearchResults parseImageSearch(String imgSearchJson)
			throws JSONException {
		LogUtil.debug(GoogleTrendsParser.class, "data : " + imgSearchJson);
		JSONObject root = new JSONObject(imgSearchJson);
		JSONObject responseDataObj = root.getJSONObject("responseData");
		JSONArray resultsArray = responseDataObj.getJSONArray("results");

		JSONObject results;
		ImgSearchResults imgSearchRes = new ImgSearchResults();
		imgSearchRes.setResponseStatus(root.getInt("responseStatus"));

		for (int i = 0; i < resultsArray.length(); i++) {
			results = resultsArray.getJSONObject(i);
			ImageData imageData = new ImageData();
			imageData.setgSearchResultClass(results
					.getString("GsearchResultClass"));
			imageData.setWidth(results.getString("width"));
			imageData.setHeight(results.getString("height"));
			imageData.setImageId(results.getString("imageId"));
			imageData.setTbWidth(results.getString("tbWidth"));
			imageData.setTbHeight(results.getString("tbHeight"));
			imageData.setUnescapedUrl(results.getString("unescapedUrl"));
			imageData.setUrl(results.getString("url"));
			imageData.setVisibleUrl(results.getString("visibleUrl"));
			imageData.setTitle(results.getString("title"));
			imageData.setTitleNoFormatting(results.getString("titleNoFormatting"));
			imageData.setOriginalContextUrl(results
					.getString("originalContextUrl"));
			imageData.setContent(results.getString("content"));
			imageData.setContentNoFormatting(results
					.getString("contentNoFormatting"));
			imageData.setTbUrl(results.getString("tbUrl"));

			imgSearchRes.add(imageData);
		}

		JSONObject cursorObj = responseDataObj.getJSONObject("cursor");
		Cursor cursor = new Cursor();
		cursor.setResultCount(cursorObj.getString("resultCount"));

		JSONObject pagesObj;
		JSONArray pageArray = cursorObj.getJSONArray("pages");
		for (int j = 0; j < pageArray.length(); j++) {
			pagesObj = pageArray.getJSONObject(j);
			// Each page keeps its start as a string and its label as an int.
			cursor.addPage(new Page(pagesObj.getString("start"), pagesObj
					.getInt("label")));
		}
		cursor.setEstimatedResultCount(cursorObj
				.getString("estimatedResultCount"));
		cursor.setCurrentPageIndex(cursorObj.getInt("currentPageIndex"));
		cursor.setMoreResultsUrl(cursorObj.getString("moreResultsUrl"));
		cursor.setSearchResultTime(cursorObj.getString("searchResultTime"));

		imgSearchRes.setCursor(cursor);
		return imgSearchRes;
	}
}
