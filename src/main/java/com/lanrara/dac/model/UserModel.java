package com.lanrara.dac.model;

/**
 * The sender of a chat message: user id, name and picture URL (the text "null" for none).
 */
public class UserModel {

    private String userId;
    private String name;
    private String photo;

    public UserModel() {
        // Required by DataSnapshot.getValue when a ChatModel is read
    }

    public UserModel(String userId, String name, String photo) {
        this.userId = userId;
        this.name = name;
        // A missing picture is kept as the text "null", which the chat rows check for.
        this.photo = String.valueOf(photo);
    }

    public String getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    public String getPhoto() {
        return photo;
    }
}
