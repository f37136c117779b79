/*
 * Turns a region-list JSON response into a Regions object. It copies the top-level kind and etag,
 * then turns each element of the items array into a Region whose RegionSnippet holds the snippet's
 * gl and name.
 */
package com.taldavex.smarttrend.parser.youtube;

import com.taldavex.smarttrend.model.youtube.BaseData;
import com.taldavex.smarttrend.model.youtube.Region;
import com.taldavex.smarttrend.model.youtube.RegionSnippet;
import com.taldavex.smarttrend.model.youtube.Regions;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * RegionAPIParser
 * <p>i18nRegions.listのparser</p>
 */
public class RegionAPIParser extends JsonParser {
    @Override
    public BaseData parse(JSONObject rootObject) throws JSONException {
        Regions regions = new Regions();
        regions.setKind(rootObject.optString("kind"));
        regions.seteTag(rootObject.optString("etag"));

        // A missing items array throws JSONException, while an empty one gives a Regions with no
        // entries.
        JSONArray itemArray = rootObject.getJSONArray("items");
        for (int i = 0; i < itemArray.length(); i++) {
            JSONObject itemObj = itemArray.getJSONObject(i);
            Region region = new Region();
            // optString turns an absent kind, etag or id into an empty string, so these never fail
            // the parse.
            region.setKind(itemObj.optString("kind"));
            region.seteTag(itemObj.optString("etag"));
            region.setId(itemObj.optString("id"));
            JSONObject snippetObj = itemObj.optJSONObject("snippet");
            RegionSnippet snippet = new RegionSnippet(
                    snippetObj.optString("gl"),
                    snippetObj.optString("name")
            );
            region.setSnippet(snippet);
            regions.addRegion(region);
        }

        return regions;
    }
}
