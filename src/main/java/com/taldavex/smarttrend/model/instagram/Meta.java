package com.taldavex.smarttrend.model.instagram;

/**
 * Meta part of a media reply.
 */
public class Meta {
    private String code;

    public void setCode(String code) {
        this.code = code;
    }
}
