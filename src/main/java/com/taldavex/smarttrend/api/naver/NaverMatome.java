package com.taldavex.smarttrend.api.naver;

import com.taldavex.smarttrend.api.yahoo.SearchItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Items found by a NAVER Matome search.
 */
public class NaverMatome {
    private List<SearchItem> items = new ArrayList<SearchItem>();

    public void addItem(SearchItem item) {
        items.add(item);
    }
}
