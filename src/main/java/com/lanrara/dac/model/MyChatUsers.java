package com.lanrara.dac.model;

/**
 * One row of MyEventChatUsersAdptor.
 */
public class MyChatUsers {
}
