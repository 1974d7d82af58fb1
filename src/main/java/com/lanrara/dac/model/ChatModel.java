/*
 * Plain holder for one chat message: the sending user's UserModel, the text, a timestamp kept as a
 * string, a receiver and directUserMsg. It is filled either through the full constructor or
 * through the empty constructor and setters.
 */
package com.lanrara.dac.model;

public class ChatModel {

    private UserModel userModel;
    private String message;
    /**
     * Stored as given; nothing here parses the timestamp or orders messages by it.
     */
    private String timeStamp;
    private String reciver;
    private String directUserMsg;

    public ChatModel(UserModel userModel, String message, String timeStamp, String reciver, String directUserMsg) {
        this.userModel = userModel;
        this.message = message;
        this.timeStamp = timeStamp;
        this.reciver = reciver;
        this.directUserMsg = directUserMsg;
    }

    /**
     * Leaves every field null until the setters are called.
     */
    public ChatModel() {

    }

    public UserModel getUserModel() {
        return userModel;
    }

    public void setUserModel(UserModel userModel) {
        this.userModel = userModel;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    public String getReciver() {
        return reciver;
    }

    public void setReciver(String reciver) {
        this.reciver = reciver;
    }

    public String getDirectUserMsg() {
        return directUserMsg;
    }

    public void setDirectUserMsg(String directUserMsg) {
        this.directUserMsg = directUserMsg;
    }

    @Override
    public String toString() {
        // String fields are quoted, while userModel is printed through its own toString and shows
        // as null when unset.
        return "ChatModel{" +
                "userModel=" + userModel +
                ", message='" + message + '\'' +
                ", timeStamp='" + timeStamp + '\'' +
                ", reciver='" + reciver + '\'' +
                ", directUserMsg='" + directUserMsg + '\'' +
                '}';
    }
}
