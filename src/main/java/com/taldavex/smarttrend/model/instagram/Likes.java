package com.taldavex.smarttrend.model.instagram;

import java.io.Serializable;
import java.util.List;

/**
 * Like count of a post and the likes sent with it.
 */
public class Likes implements Serializable {
    private static final long serialVersionUID = 1L;

    private int count;
    private List<Like> likes;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setLikes(List<Like> likes) {
        this.likes = likes;
    }
}
