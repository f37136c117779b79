package com.taldavex.smarttrend.model.instagram;

/**
 * A user who liked a post; the same fields as the author of a comment.
 */
public class Like extends From {
}
