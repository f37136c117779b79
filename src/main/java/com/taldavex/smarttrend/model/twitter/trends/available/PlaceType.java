/*
 * Serializable code-and-name value with value equality: two instances are equal only when class,
 * code and name all match, and hashCode mixes the same fields, so equal instances hash alike.
 */
package com.taldavex.smarttrend.model.twitter.trends.available;

import java.io.Serializable;

/**
 * ツイッター利用可能地域Dataクラス
 *
 *
 */
public class PlaceType implements Serializable {
	private static final long serialVersionUID = 4898073075059508408L;

	private int code;

	private String name;

	public PlaceType() {
		this.code = 0;
		this.name = "";
	}

	public PlaceType(int code, String name) {
		this.code = code;
		this.name = name;
	}

	public int getCode() {
		return code;
	}

	public String getName() {
		return name;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		PlaceType placeType = (PlaceType) o;

		if (code != placeType.code) return false;
		// Null-safe name check: two null names count as equal, one null does not.
		if (name != null ? !name.equals(placeType.name) : placeType.name != null) return false;

		return true;
	}

	@Override
	public int hashCode() {
		int result = code;
		// Example: code 7 with a null name gives 31 * 7 + 0 = 217.
		result = 31 * result + (name != null ? name.hashCode() : 0);
		return result;
	}
}
