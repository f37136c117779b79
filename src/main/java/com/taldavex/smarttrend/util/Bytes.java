package com.taldavex.smarttrend.util;

/**
 * A downloaded file: its bytes and its name.
 */
public class Bytes {
    private byte[] bytes;
    private String fileName;

    public Bytes(byte[] data, String fileName) {
        this.bytes = data;
        this.fileName = fileName;
    }

    public byte[] getBytes() {
        return bytes;
    }

    public String getFileName() {
        return fileName;
    }
}
