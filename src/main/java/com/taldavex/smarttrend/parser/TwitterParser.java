/*
 * Turns JSON text from the Twitter REST API into the app's model objects: a trends-by-place array
 * becomes a Place, the trends/available array becomes a list of Available entries, and a search
 * response becomes Tweets. Each public method builds fresh model objects from one string and
 * shares no state with the others, so they can be called in any order. Fields are read with
 * org.json's get methods, which throw JSONException when a required key is absent, and that
 * exception reaches the caller. Only keys first checked with has are optional.
 */
package com.taldavex.smarttrend.parser;

import com.taldavex.smarttrend.api.twitter.TwitterAPI;
import com.taldavex.smarttrend.model.Model;
import com.taldavex.smarttrend.model.twitter.search.Entities;
import com.taldavex.smarttrend.model.twitter.search.Media;
import com.taldavex.smarttrend.model.twitter.search.MetaData;
import com.taldavex.smarttrend.model.twitter.search.SearchMeta;
import com.taldavex.smarttrend.model.twitter.search.Size;
import com.taldavex.smarttrend.model.twitter.search.Status;
import com.taldavex.smarttrend.model.twitter.search.Tweets;
import com.taldavex.smarttrend.model.twitter.search.User;
import com.taldavex.smarttrend.model.twitter.trends.available.Available;
import com.taldavex.smarttrend.model.twitter.trends.available.PlaceType;
import com.taldavex.smarttrend.model.twitter.trends.place.Location;
import com.taldavex.smarttrend.model.twitter.trends.place.Place;
import com.taldavex.smarttrend.model.twitter.trends.place.Trend;
import com.taldavex.smarttrend.util.LogUtil;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TwitterParser {
    
	public static Model parse(InputStream is) {
		return null;
	}
	
	/**
	 * Reads the trends-for-place response, a JSON array whose elements each carry as_of,
	 * created_at, a locations array and a trends array. Every element calls the same setters on
	 * the one Place. An empty array returns a Place with no fields set.
	 */
	public static Place parse(String placeJson) throws JSONException {
		Place place = new Place();
		
		try {
			JSONArray json = new JSONArray(placeJson);
			
			for (int i = 0; i < json.length(); i++) {

				JSONObject temp = json.getJSONObject(i);

				place.setAsOf(temp.getString("as_of"));
				place.setCreatedAt(temp.getString("created_at"));

				JSONArray locationArray = temp.getJSONArray("locations");
				List<Location> locations = new ArrayList<Location>();

				Location location;
				for (int j = 0; j < locationArray.length(); j++) {
					// Each location keeps only its name and its integer woeid; other keys in the
					// object are ignored.
					location = new Location();
					location.setName(locationArray.getJSONObject(j).getString(
							"name"));
					location.setWoeId(locationArray.getJSONObject(j).getInt(
							"woeid"));
					locations.add(location);
				}
				place.setLocations(locations);

				// Ranks follow array order starting at 1, so the third trend gets rank 3. Because
				// rank is declared inside the outer loop, it restarts for each outer element.
				int rank = 1;
				JSONArray trendArray = temp.getJSONArray("trends");
				List<Trend> trends = new ArrayList<Trend>();

				Trend trend;
				for (int k = 0; k < trendArray.length(); k++) {
					trend = new Trend();
					JSONObject trendObj = trendArray.getJSONObject(k);
					trend.setRank(rank++);
					trend.setName(trendObj.getString("name"));
					trend.setPromotedContent(trendObj
							.getString("promoted_content"));
					trend.setQuery(trendObj.getString("query"));
					trend.setUrl(trendObj.getString("url"));

					trends.add(trend);
				}
				place.setTrends(trends);
			}

		} catch (JSONException e) {
			throw e;
		}

		return place;
	}

	/**
	 * Builds one Available per element of the trends/available array, in array order, copying
	 * name, the placeType code and name, parentid, country, woeid and countryCode, and logging
	 * each value at debug level. Every one of these keys is required, so a missing one aborts the
	 * whole list with JSONException.
	 */
	public static List<Available> parseTrendsAvailable(String availableJson)
			throws JSONException {

		Map<Integer, String> placeMap = new HashMap<Integer, String>();
		JSONArray root = new JSONArray(availableJson);
		List<Available> availableList = new ArrayList<Available>();
		for (int i = 0; i < root.length(); ++i) {
			Available available = new Available();
			JSONObject data = root.getJSONObject(i);

			String name = data.getString("name");
			available.setName(name);
			LogUtil.debug(TwitterAPI.class, "name : " + name);
			JSONObject placeType = data.getJSONObject("placeType");

			int placeCode = placeType.getInt("code");
			String placeName = placeType.getString("name");
			
			LogUtil.debug(TwitterAPI.class, "place code : " + placeCode);
			LogUtil.debug(TwitterAPI.class, "place name : " + placeName);
			
			if(!placeMap.containsKey(placeCode)){
				placeMap.put(placeCode, placeName);
			}
			
			available.setType(new PlaceType(placeCode, placeName));

			int parentId = data.getInt("parentid");
			LogUtil.debug(TwitterAPI.class, "parentId: " + parentId);
			available.setParentId(parentId);

			String country = data.getString("country");
			LogUtil.debug(TwitterAPI.class, "country: " + country);
			available.setCountry(country);

			int woeid = data.getInt("woeid");
			LogUtil.debug(TwitterAPI.class, "woeid: " + woeid);
			available.setWoeid(woeid);

			String countryCode = data.getString("countryCode");
			LogUtil.debug(TwitterAPI.class, "countryCode : " + countryCode);
			available.setCountryCode(countryCode);

			availableList.add(available);
		}
		
		return availableList;
	}

	/**
	 * Maps a search response into Tweets: one Status per entry of statuses, added in array order,
	 * then the search_metadata block. Each status needs metadata, user and entities objects plus
	 * the scalar keys read below. The user's location, description and url are read with getString
	 * like the rest, so they are required too.
	 */
	public static Tweets parseSearch(String searchJson) throws JSONException {

		Tweets twitter = new Tweets();
		try {
			JSONObject json = new JSONObject(searchJson);
			JSONArray statusesArray = json.getJSONArray("statuses");
			for (int i = 0; i < statusesArray.length(); ++i) {
				Status statuses = new Status();
				JSONObject data = statusesArray.getJSONObject(i);
				JSONObject metaDataObj = data.getJSONObject("metadata");
				MetaData metaData = new MetaData(metaDataObj
						.getString("result_type"), metaDataObj
						.getString("iso_language_code"));
				statuses.setMetaData(metaData);
				statuses.setId(data.getLong("id"));
				statuses.setId_str(data.getString("id_str"));
				statuses.setText(data.getString("text"));
				statuses.setSource(data.getString("source"));

				JSONObject userObj = data.getJSONObject("user");
				User user = new User();
				user.setId(userObj.getLong("id"));
				user.setId_str(userObj.getString("id_str"));
				user.setName(userObj.getString("name"));
				user.setScreen_name(userObj.getString("screen_name"));
				user.setLocation(userObj.getString("location"));
				user.setDescription(userObj.getString("description"));
				user.setUrl(userObj.getString("url"));
				user.setProfile_image_url(userObj
						.getString("profile_image_url"));
				user.setProfile_image_url_https(userObj
						.getString("profile_image_url_https"));

				statuses.setUser(user);

				statuses.setRetweet_count(data.getInt("retweet_count"));
				statuses.setFavorite_count(data.getInt("favorite_count"));

				JSONObject entitiesObj = data.getJSONObject("entities");

				// entities is always required, but media inside it is optional; when media is
				// absent the Status gets no Entities at all.
				if (entitiesObj.has("media")) {
					JSONArray mediaArray = entitiesObj.getJSONArray("media");
					// Only the first media entry is read, and an empty media array throws
					// JSONException here.
					JSONObject mediaObj = mediaArray.getJSONObject(0);

					Media media = new Media();

					media.setId(mediaObj.getLong("id"));
					media.setId_str(mediaObj.getString("id_str"));
					media.setMedia_url(mediaObj.getString("media_url"));
					media.setMedia_url_https(mediaObj
							.getString("media_url_https"));
					media.setUrl(mediaObj.getString("url"));
					media.setDisplay_url(mediaObj.getString("display_url"));
					media.setExpanded_url(mediaObj.getString("expanded_url"));
					media.setType(mediaObj.getString("type"));

					JSONObject sizes = mediaObj.getJSONObject("sizes");

					// All four size keys must be present, and toSize stores each under the same
					// name it has in the JSON.
					media.putSize("medium", toSize(sizes
							.getJSONObject("medium")));
					media.putSize("thumb", toSize(sizes.getJSONObject("thumb")));
					media.putSize("large", toSize(sizes.getJSONObject("large")));
					media.putSize("small", toSize(sizes.getJSONObject("small")));

					statuses.setEntities(new Entities(media));
				}
				
				twitter.addStatuses(statuses);
			}
			
			JSONObject searchMetaObj = json.getJSONObject("search_metadata");
			SearchMeta searchMeta = new SearchMeta();
			searchMeta.setMax_id(searchMetaObj.getLong("max_id"));
			searchMeta.setMax_id_str(searchMetaObj.getString("max_id_str"));
			// next_results and refresh_url are the only optional keys in search_metadata, and
			// their setters are skipped when the key is absent. max_id, since_id and their string
			// forms are required.
			if (searchMetaObj.has("next_results")) {
				searchMeta.setNext_results(searchMetaObj
						.getString("next_results"));
			}
			if (searchMetaObj.has("refresh_url")) {
				searchMeta.setRefresh_url(searchMetaObj
						.getString("refresh_url"));
			}
			searchMeta.setSince_id(searchMetaObj.getLong("since_id"));
			searchMeta.setSince_id_str(searchMetaObj.getString("since_id_str"));
			twitter.setSearchMeta(searchMeta);
			
		} catch (JSONException e) {
			throw e;
		}
		
		return twitter;
	}
	
	/**
	 * Builds a Size from one sizes entry, passing its integer w, its integer h and its resize
	 * string to the constructor in that order.
	 */
	private static Size toSize(JSONObject jsonObj) throws JSONException {

		return new Size(jsonObj.getInt("w"), jsonObj.getInt("h"), jsonObj
				.getString("resize"));
	}
}
