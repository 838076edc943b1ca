/*
 * Mutable bean with a getter and setter for each field, so it can be filled from the push JSON and
 * read back. Both fields stay null until they are set.
 */
package me.torrenor.mobilecg.model;

import me.torrenor.mobilecg.KeepAll;

/**
 * JSON payload of a vendor (Huawei) push: the action ("message_notice", "call_notice"...) and the
 * sender's uid.
 */
@KeepAll
public class PushMessage {

    private String action;
    private String sender;

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }
}
