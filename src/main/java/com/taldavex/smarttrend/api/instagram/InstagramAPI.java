package com.taldavex.smarttrend.api.instagram;

import com.taldavex.smarttrend.model.instagram.Media;
import com.taldavex.smarttrend.parser.InstagramTrendParser;
import com.taldavex.smarttrend.util.HttpLib;
import com.taldavex.smarttrend.util.Response;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

/**
 * Instagram Helper
 */
public class InstagramAPI {

    private static final String client_id = "YOUR_INSTAGRAM_CLIENT_ID";
    private static final String INSTAGRAM_API_URL = System.getProperty("smarttrend.instagram.url", "https://api.instagram.com");

    /**
     * Fetches the current popular media. A reply other than 200 gives an empty body, which the
     * parser rejects with a JSONException.
     */
    public static Media getMediaPopular() throws IOException, JSONException {
        Map<String, String> params = new HashMap<>();
        params.put("client_id", client_id);
        Response response = new HttpLib().getRequest(INSTAGRAM_API_URL + "/v1/media/popular", params);
        return InstagramTrendParser.parse(response.getResult());
    }
}
