/*
 * Turns a category-list JSON response into a Categories object. The top-level kind and etag are
 * copied first. Then each entry of the items array becomes a Category with its own kind, etag, id
 * and a CategorySnippet built from the nested snippet object, added in array order.
 */
package com.taldavex.smarttrend.parser.youtube;

import com.taldavex.smarttrend.model.youtube.BaseData;
import com.taldavex.smarttrend.model.youtube.Categories;
import com.taldavex.smarttrend.model.youtube.Category;
import com.taldavex.smarttrend.model.youtube.CategorySnippet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * CategoryParser
 * <p>カテゴリ情報のparser</p>
 */
public class CategoryParser extends JsonParser {
    @Override
    public BaseData parse(JSONObject rootObject) throws JSONException {
        Categories categories = new Categories();
        categories.setKind(rootObject.optString("kind"));
        categories.seteTag(rootObject.optString("etag"));

        // getJSONArray throws JSONException when items is missing, so such a response fails rather
        // than yielding an empty list. An empty array yields no categories.
        JSONArray itemArray = rootObject.getJSONArray("items");
        for (int i = 0; i < itemArray.length(); i++) {
            JSONObject itemObj = itemArray.getJSONObject(i);
            Category category = new Category();
            category.setKind(itemObj.optString("kind"));
            category.seteTag(itemObj.optString("etag"));
            category.setId(itemObj.optString("id"));

            // Each item must carry a snippet object; getJSONObject throws otherwise. Inside it a
            // missing assignable reads as false.
            JSONObject snippetObj = itemObj.getJSONObject("snippet");
            CategorySnippet snippet = new CategorySnippet(
                    snippetObj.optString("channelId"),
                    snippetObj.optString("title"),
                    snippetObj.optBoolean("assignable")
            );
            category.setSnippet(snippet);
            categories.addCategory(category);
        }
        return categories;
    }
}
