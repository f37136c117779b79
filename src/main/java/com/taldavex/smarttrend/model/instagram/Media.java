package com.taldavex.smarttrend.model.instagram;

import java.util.ArrayList;
import java.util.List;

/**
 * One reply of the Instagram media API: its posts, pagination and meta.
 */
public class Media {
    private Pagination pagination;
    private Meta meta;
    /**
     * Callers append later pages to this same list.
     */
    private List<Data> dataList = new ArrayList<Data>();

    public void setPagination(Pagination pagination) {
        this.pagination = pagination;
    }

    public void setMeta(Meta meta) {
        this.meta = meta;
    }

    public List<Data> getDataList() {
        return dataList;
    }

    public void setDataList(List<Data> dataList) {
        this.dataList = dataList;
    }
}
