/*
 * Carries an HTTP status code and body text, filled through setters; until they are set, the code
 * is 0 and the body null.
 */
package com.taldavex.smarttrend.util;

/**
 * Status code and body of an HTTP reply.
 */
public class Response {
    private int statusCode;
    private String result;

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }
}
