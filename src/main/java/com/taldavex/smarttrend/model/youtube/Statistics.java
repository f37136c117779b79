/*
 * Holds a video's statistics counters as longs. The constructor sets all of them, in the order of
 * its parameters, and there are no setters or getters.
 */
package com.taldavex.smarttrend.model.youtube;

/**
 * statistics part of a YouTube video.
 */
public class Statistics {
    private long viewCount;
    private long likeCount;
    private long dislikeCount;
    private long favoriteCount;
    private long commentCount;

    public Statistics(long viewCount, long likeCount, long dislikeCount, long favoriteCount,
            long commentCount) {
        this.viewCount = viewCount;
        this.likeCount = likeCount;
        this.dislikeCount = dislikeCount;
        this.favoriteCount = favoriteCount;
        this.commentCount = commentCount;
    }
}
