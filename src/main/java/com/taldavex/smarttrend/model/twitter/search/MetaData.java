/*
 * Read-only pair of result_type and iso_language_code strings, set only by the two-argument
 * constructor; the empty constructor leaves both null.
 */
package com.taldavex.smarttrend.model.twitter.search;

/**
 * Tweet付随の、Metaデータを保持するクラス
 *
 *
 */
public class MetaData {
    private String result_type;
    private String iso_language_code;

    public MetaData() {};

    public MetaData(String result_type, String iso_language_code) {
        this.result_type = result_type;
        this.iso_language_code = iso_language_code;
    }

    public String getIso_language_code() {
        return iso_language_code;
    }

    public String getResult_type() {
        return result_type;
    }

}
