/*
 * Holds a user's name, picture, id and full name. Like and User extend it without changes, so a
 * field added here appears on comment and caption authors, likers and posters alike.
 */
package com.taldavex.smarttrend.model.instagram;

import java.io.Serializable;

/**
 * A user: the author of a comment or caption (also the poster and a liker).
 */
public class From implements Serializable {
    /**
     * Fixed version id; Like and User get Serializable through this class.
     */
    private static final long serialVersionUID = 1L;

    private String userName;
    private String profilePicture;
    private String id;
    private String fullName;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getProfilePicture() {
        return profilePicture;
    }

    public void setProfilePicture(String profilePicture) {
        this.profilePicture = profilePicture;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }
}
