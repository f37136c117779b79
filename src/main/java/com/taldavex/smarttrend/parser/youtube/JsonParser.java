/*
 * Base for the response parsers: parse(String) builds a JSONObject from raw text, throwing
 * JSONException if it is malformed, and hands it to the subclass's parse(JSONObject).
 */
package com.taldavex.smarttrend.parser.youtube;

import com.taldavex.smarttrend.model.youtube.BaseData;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JsonParser
 * <p>json parserのベースクラス</p>
 */
public abstract class JsonParser {

    public BaseData parse(String data) throws JSONException{
        JSONObject rootObject = new JSONObject(data);
        return parse(rootObject);
    }

    public abstract BaseData parse(JSONObject rootObject) throws JSONException;
}
