package com.lanrara.dac.utils;

/**
 * An EventBus message, named by what it asks for, such as "UpdateEventList".
 */
public class MessageEvent {

    private final String messageName;

    public MessageEvent(String messageName) {
        this.messageName = messageName;
    }

    public String getMessageName() {
        return messageName;
    }
}
