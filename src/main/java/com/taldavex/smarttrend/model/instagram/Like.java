package com.taldavex.smarttrend.model.instagram;

/**
 * A user who liked a post.
 */
public class Like {
    private String userName;
    private String profilePicture;
    private String id;
    private String fullName;

    public void setUserName(String userName) {
        this.userName = userName;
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
