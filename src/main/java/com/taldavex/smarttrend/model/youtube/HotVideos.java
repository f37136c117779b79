package com.taldavex.smarttrend.model.youtube;

import java.util.ArrayList;
import java.util.List;

/**
 * Recently hot YouTube videos of one day.
 */
public class HotVideos {
    private String date;
    private String formattedDate;
    private List<HotVideo> hotVideoList = new ArrayList<>();

    public HotVideos() {
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setFormattedDate(String formattedDate) {
        this.formattedDate = formattedDate;
    }

    /**
     * Appends the video and ranks it by position, starting at 1.
     */
    public void addHotVideo(HotVideo hotVideo) {
        hotVideo.setRank(hotVideoList.size() + 1);
        hotVideoList.add(hotVideo);
    }

    /**
     * The live list, never null.
     */
    public List<HotVideo> getHotVideoList() {
        return hotVideoList;
    }
}
