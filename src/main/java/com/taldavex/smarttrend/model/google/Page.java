/*
 * Serializable pair of a start string and an int label, set by one constructor; only start is
 * readable.
 */
package com.taldavex.smarttrend.model.google;

import java.io.Serializable;

/**
 * 次のページURL
 *
 */
public class Page implements Serializable {
	private static final long serialVersionUID = -3913020490829733748L;
	private String start;
	private int label;
	public Page(String start, int label) {
		super();
		this.start = start;
		this.label = label;
	}
	public String getStart() {
		return start;
	}
}
