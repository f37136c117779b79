/*
 * Turns the JSON of an Instagram tag search into a Media tree. The string overload parses text and
 * delegates to the JSONObject overload, which reads optional pagination, the required meta code,
 * then each element of the data array into a Data with videos, comments, likes, images, caption
 * and user. A missing required key or an unreadable value throws JSONException to the caller, so
 * one malformed entry aborts the whole parse. toImage is shared by the three image sizes.
 */
package com.taldavex.smarttrend.parser;

import com.taldavex.smarttrend.model.Model;
import com.taldavex.smarttrend.model.instagram.Caption;
import com.taldavex.smarttrend.model.instagram.Comment;
import com.taldavex.smarttrend.model.instagram.Comments;
import com.taldavex.smarttrend.model.instagram.Data;
import com.taldavex.smarttrend.model.instagram.From;
import com.taldavex.smarttrend.model.instagram.Image;
import com.taldavex.smarttrend.model.instagram.Like;
import com.taldavex.smarttrend.model.instagram.Likes;
import com.taldavex.smarttrend.model.instagram.Media;
import com.taldavex.smarttrend.model.instagram.Meta;
import com.taldavex.smarttrend.model.instagram.Pagination;
import com.taldavex.smarttrend.model.instagram.User;
import com.taldavex.smarttrend.model.instagram.Video;
import com.taldavex.smarttrend.model.instagram.VideoType;
import com.taldavex.smarttrend.util.LogUtil;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instagramのタグ検索のAPI結果Jsonのパーサー
 * 
 * 
 */
public class InstagramTrendParser {

	/**
	 * Parses the string as JSON text and delegates to the JSONObject overload; failures in either
	 * step reach the caller as JSONException.
	 */
	public static Media parse(String urlString) throws JSONException {
		try {
			return parse(new JSONObject(urlString));
		} catch (JSONException e) {
			throw e;
		}
	}

	public static Model parse(InputStream input) {
		return null;
	}

	/**
	 * Fills a new Media in fixed order: pagination, meta, then data entries. Example: meta code
	 * "200", no pagination key and an empty data array give a Media with that Meta, no Pagination
	 * and an empty Data list.
	 */
	public static Media parse(JSONObject urlJson) throws JSONException  {
		Media instagramResult = new Media();

		try {
			// isNull is true both for an absent key and for JSON null, so either case skips
			// pagination and leaves it unset.
			if (!urlJson.isNull("pagination")) {
				// pagination
				JSONObject paginationJSONObject = urlJson.getJSONObject("pagination");
				Pagination pagination = new Pagination();
				// optString yields a default instead of throwing, so a pagination object lacking
				// any of these five fields is still accepted.
				pagination.setNextMaxTagId(paginationJSONObject.optString("next_max_tag_id"));
				pagination.setDeprecationWarning(paginationJSONObject.optString("deprecation_warning"));
				pagination.setNextMaxId(paginationJSONObject.optString("next_max_id"));
				pagination.setNextMinId(paginationJSONObject.optString("next_min_id"));
				pagination.setMinTagId(paginationJSONObject.optString("min_tag_id"));
				instagramResult.setPagination(pagination);
			}

			// Unlike pagination, meta is required: getJSONObject throws when it is absent, and its
			// code entry must exist too.
			JSONObject metaJSONObject = urlJson.getJSONObject("meta");
			Meta meta = new Meta();
			meta.setCode(metaJSONObject.getString("code"));
			instagramResult.setMeta(meta);

			JSONArray dataJSONArray = urlJson.getJSONArray("data");

			List<Data> dataList = new ArrayList<Data>();
			LogUtil.debug(InstagramTrendParser.class, "dataArray.length : " + dataJSONArray.length());
			for (int i = 0; i < dataJSONArray.length(); i++) {
				// data
				JSONObject dataJsonObject = dataJSONArray.getJSONObject(i);

				// data
				Data data = new Data();
				// attribution is required on every entry; getString throws when the key is
				// missing.
				data.setAttribution(dataJsonObject.getString("attribution"));

				// Videos are optional per entry, but once present every VideoType key must appear
				// with url, width and height, so one missing size aborts the parse.
				if (!dataJsonObject.isNull("videos")) {
					// videos
					JSONObject videosJsonObject = dataJsonObject.getJSONObject("videos");
					for (VideoType videoType : VideoType.values()) {
						JSONObject videoJsonObject = videosJsonObject.getJSONObject(videoType.getKey());
						String videoUrl = videoJsonObject.getString("url");
						int videoWidth = videoJsonObject.getInt("width");
						int videoHeight = videoJsonObject.getInt("height");
						Video video = new Video(videoUrl, videoWidth, videoHeight);
						data.addVideo(videoType.getKey(), video);
					}
				}

				// tags
				JSONArray tagsJSONArray = dataJsonObject.getJSONArray("tags");
				List<String> tagList = new ArrayList<String>();
				for (int j = 0; j < tagsJSONArray.length(); j++) {
					tagList.add(tagsJSONArray.getString(j));
				}

				// comments
				JSONObject commentsJSONObject = dataJsonObject.getJSONObject("comments");
				Comments comments = new Comments();
				// count is kept as reported, not computed from the data array, so it may differ
				// from the number of Comment objects built below.
				int commentsCount = commentsJSONObject.getInt("count");
				comments.setCount(commentsCount);

				JSONArray dataCommentsJSONArray = commentsJSONObject.getJSONArray("data");
				List<Comment> commentList = new ArrayList<Comment>();
				// Each comment needs created_time, text, id and a from object with username,
				// profile_picture, id and full_name, or JSONException is thrown.
				for (int j = 0; j < dataCommentsJSONArray.length(); j++) {
					JSONObject dataCommentsJSONObject = dataCommentsJSONArray.getJSONObject(j);
					Comment comment = new Comment();
					comment.setCreated_time(dataCommentsJSONObject.getString("created_time"));
					comment.setText(dataCommentsJSONObject.getString("text"));
					JSONObject fromCommentsJSONObject = dataCommentsJSONObject.getJSONObject("from");
					From from = new From();
					from.setUserName(fromCommentsJSONObject.getString("username"));
					from.setProfilePicture(fromCommentsJSONObject.getString("profile_picture"));
					from.setId(fromCommentsJSONObject.getString("id"));
					from.setFullName(fromCommentsJSONObject.getString("full_name"));
					comment.setFrom(from);
					comment.setId(dataCommentsJSONObject.getString("id"));
					commentList.add(comment);
				}
				comments.setDatas(commentList);
				data.setComments(comments);

				// likes
				JSONObject likesJsonObject = dataJsonObject.getJSONObject("likes");

				Likes likes = new Likes();
				int likesCount = likesJsonObject.getInt("count");
				likes.setCount(likesCount);

				JSONArray dataJSONArrayInLikes = likesJsonObject.getJSONArray("data");
				List<Like> likeList = new ArrayList<Like>();
				for (int j = 0; j < dataJSONArrayInLikes.length(); j++) {
					JSONObject dataJSONObjectInLikes = dataJSONArrayInLikes.getJSONObject(j);
					Like like = new Like();
					like.setUserName(dataJSONObjectInLikes.getString("username"));
					like.setProfilePicture(dataJSONObjectInLikes.getString("profile_picture"));
					like.setId(dataJSONObjectInLikes.getString("id"));
					like.setFullName(dataJSONObjectInLikes.getString("full_name"));
					likeList.add(like);
				}
				likes.setLikes(likeList);
				data.setLikes(likes);

				// filter
				data.setFilter(dataJsonObject.getString("filter"));

				// created_time
				data.setCreatedTime(dataJsonObject.getString("created_time"));

				// link
				data.setLink(dataJsonObject.getString("link"));

				// images
				JSONObject imagesJSONObject = dataJsonObject.getJSONObject("images");
				Map<String, Image> imageMap = new HashMap<String, Image>();
				// Only these three sizes are copied, each under its JSON name; all three must be
				// present, and any other size inside images is ignored.
				imageMap.put("low_resolution", toImage(imagesJSONObject.getJSONObject("low_resolution")));
				imageMap.put("thumbnail", toImage(imagesJSONObject.getJSONObject("thumbnail")));
				imageMap.put("standard_resolution", toImage(imagesJSONObject.getJSONObject("standard_resolution")));
				data.setImages(imageMap);

				// caption
				if (!dataJsonObject.isNull("caption")) {
					JSONObject captionJSONObject = dataJsonObject.getJSONObject("caption");
					Caption caption = new Caption();
					caption.setCreatedTime(captionJSONObject.getString("created_time"));
					caption.setText(captionJSONObject.getString("text"));
	
					JSONObject fromJSONObjectInCaption = captionJSONObject.getJSONObject("from");
					From from = new From();
					from.setUserName(fromJSONObjectInCaption.getString("username"));
					from.setProfilePicture(fromJSONObjectInCaption.getString("profile_picture"));
					from.setId(fromJSONObjectInCaption.getString("id"));
					from.setFullName(fromJSONObjectInCaption.getString("full_name"));
					caption.setFrom(from);
					caption.setId(captionJSONObject.getString("id"));
					data.setCaption(caption);
				}

				// type
				data.setType(dataJsonObject.getString("type"));

				// id
				data.setId(dataJsonObject.getString("id"));

				// user_has_liked
				if (!dataJsonObject.isNull("user_has_liked")) {
					data.setUserHasLiked(dataJsonObject.getBoolean("user_has_liked"));
				}

				// user
				JSONObject userJSONObject = dataJsonObject.getJSONObject("user");
				User user = new User();
				user.setUserName(userJSONObject.getString("username"));
				user.setProfilePicture(userJSONObject.getString("profile_picture"));
				user.setId(userJSONObject.getString("id"));
				user.setFullName(userJSONObject.getString("full_name"));
				data.setUser(user);

				dataList.add(data);
			}
			instagramResult.setDataList(dataList);
		} catch (JSONException e) {
			throw e;
		}
		
		return instagramResult;
	}

	/**
	 * Converts one size object; getInt throws when width or height is missing or cannot be read as
	 * an int.
	 */
	private static Image toImage(JSONObject imageJsonObject) throws JSONException {
		Image image = new Image();
		image.setUrl(imageJsonObject.getString("url"));
		image.setWidth(imageJsonObject.getInt("width"));
		image.setHeight(imageJsonObject.getInt("height"));
		return image;
	}
}
