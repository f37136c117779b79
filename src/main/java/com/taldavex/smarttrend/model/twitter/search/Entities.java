/*
 * Holds one Media reference; the empty constructor leaves it null, and no setter exists.
 */
package com.taldavex.smarttrend.model.twitter.search;

/**
 * 画像リストを保持するクラス
 *
 *
 */
public class Entities {
    private Media media;

    public Entities() {};

    public Entities(Media media) {
        this.media = media;
    }

    public Media getMedia() {
        return media;
    }
}
