/*
 * Read-only pair of gl and name; the empty constructor sets both to empty strings, the other
 * stores whatever it receives.
 */
package com.taldavex.smarttrend.model.youtube;

/**
 * YouTube地域情報
 *
 *
 */
public class RegionSnippet {
    private String gl;// gl: 国ID
    private String name;
    public RegionSnippet() {
        this.gl = "";
        this.name = "";
    }
    public RegionSnippet(String gl, String name) {
        this.gl = gl;
        this.name = name;
    }
    public String getGl() {
        return gl;
    }
    public String getName() {
        return name;
    }
}
