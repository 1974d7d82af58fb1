package com.lanrara.dac.model;

/**
 * A chat message type that the event screens declare fields of.
 */
public class MessageModel {
}
