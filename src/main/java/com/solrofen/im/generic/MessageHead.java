/*
 * Mutable header for a generic message: routing fields plus an open map of extra header pairs. The
 * fields stay null until set. headMap starts empty and is never replaced, so entries put into the
 * map from getHeadMap stay with this head.
 */
package com.solrofen.im.generic;

import java.util.HashMap;
import java.util.Map;

/**
 * Header of a generic (chat-room) message: the service it is addressed to, sender, recipient and
 * region, the message id, and free-form header entries.
 */
public class MessageHead {
    private String service;
    private String to;
    private String toRegion;
    private String from;
    private String messageID;
    /**
     * Because it is a HashMap, entries come back in no set order and each key holds one value; a
     * second put to the same key replaces the first.
     */
    private Map<String, String> headMap = new HashMap<String, String>();

    public MessageHead() {
    }

    public String getService() {
        return service;
    }

    public void setService(String service) {
        this.service = service;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public String getToRegion() {
        return toRegion;
    }

    public void setToRegion(String toRegion) {
        this.toRegion = toRegion;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getMessageID() {
        return messageID;
    }

    public void setMessageID(String messageID) {
        this.messageID = messageID;
    }

    /**
     * The live map, so callers add header entries by putting into it.
     */
    public Map<String, String> getHeadMap() {
        return headMap;
    }
}
