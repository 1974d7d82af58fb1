package com.lanrara.dac.model;

/**
 * One row of MyEventChatUsersAdptor: a chat user's picture URL.
 */
public class MyChatUsers {

    private String photo;

    public String getPhoto() {
        return photo;
    }
}
