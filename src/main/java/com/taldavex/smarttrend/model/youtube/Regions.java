/*
 * Gathers the regions of one region list response. addRegion appends to a list created empty with
 * the object and keeps the order of the calls.
 */
package com.taldavex.smarttrend.model.youtube;

import java.util.ArrayList;
import java.util.List;

/**
 * YouTube region list (i18nRegions.list).
 */
public class Regions extends BaseData {
    private String kind;
    private String eTag;
    private List<Region> regions = new ArrayList<>();

    public Regions() {
    }

    public void setKind(String kind) {
        this.kind = kind;
    }

    public void seteTag(String eTag) {
        this.eTag = eTag;
    }

    public void addRegion(Region region) {
        regions.add(region);
    }
}
