/*
 * Holds one chat line's text and sender name, set by the constructor and read through two getters;
 * the fields are package-visible.
 */
package me.torrenor.uisdk.entity;

/**
 * One row of a live show's message list: who said it and what.
 */
public class LivingMessage {

    String messageContent;
    String name;

    public LivingMessage(String message, String name) {
        this.messageContent = message;
        this.name = name;
    }

    public String getMessageContent() {
        return messageContent;
    }

    public String getName() {
        return name;
    }
}
