package com.taldavex.smarttrend.model.instagram;

/**
 * The user who posted; the same fields as the author of a comment.
 */
public class User extends From {
}
