package com.taldavex.smarttrend.model.instagram;

import java.io.Serializable;
import java.util.List;

/**
 * Comment count of a post and the comments sent with it.
 */
public class Comments implements Serializable {
    private static final long serialVersionUID = 1L;

    private int count;
    private List<Comment> datas;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public List<Comment> getDatas() {
        return datas;
    }

    public void setDatas(List<Comment> datas) {
        this.datas = datas;
    }
}
