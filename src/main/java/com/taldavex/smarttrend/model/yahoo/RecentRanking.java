/*
 * Ordered RankData list marked as a Model; add appends to whatever list is current, which
 * setRankList can swap for a caller's list.
 */
package com.taldavex.smarttrend.model.yahoo;

import com.taldavex.smarttrend.model.Model;

import java.util.ArrayList;
import java.util.List;

/**
 * Yahoo!リアルタイム検索キーワードリスト
 *
 *
 */
public class RecentRanking implements Model {

	private List<RankData> rankList = new ArrayList<RankData>();

	public List<RankData> getRankList() {
		return rankList;
	}
	public void setRankList(List<RankData> rankList) {
		this.rankList = rankList;
	}

	public void add(RankData data){
		rankList.add(data);
	}
}
