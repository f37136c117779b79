/*
 * Serializable holder for one image search response: a status code, a growing list of ImageData
 * and a Cursor. The list and the cursor start non-null, so add and addAll work on a fresh
 * instance, but either setter can replace them with any reference.
 */
package com.taldavex.smarttrend.model.google;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Googleリアルタイム検索API用クラス
 *
 *
 */
public class ImgSearchResults implements Serializable {
	private static final long serialVersionUID = -7601506691295536723L;

	private int responseStatus = 0;

	private List<ImageData> dataList = new ArrayList<ImageData>();
	private Cursor cursor = new Cursor();

	public void setDataList(List<ImageData> dataList) {
		this.dataList = dataList;
	}

	public Cursor getCursor() {
		return cursor;
	}

	public void setCursor(Cursor cursor) {
		this.cursor = cursor;
	}

	public void add(ImageData data) {
		dataList.add(data);
	}

	/**
	 * Appends into the current list, so after setDataList the list the caller passed in is the one
	 * that grows.
	 */
	public void addAll(List<ImageData> dataList) {
		this.dataList.addAll(dataList);
	}

	public List<ImageData> getDataList() {
		return dataList;
	}

	public int getResponseStatus() {
		return responseStatus;
	}

	public void setResponseStatus(int responseStatus) {
		this.responseStatus = responseStatus;
	}
}
