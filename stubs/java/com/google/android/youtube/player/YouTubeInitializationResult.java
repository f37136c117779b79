// Plain stand-in for the YouTube Android Player API (com.google.android.youtube.player), which no
// package registry serves. It plays nothing; it holds only the members this app calls.
package com.google.android.youtube.player;

public enum YouTubeInitializationResult {
    UNKNOWN_ERROR
}
