/*
 * Fluent builder that fills one MessageHead through chained setters, each returning the same
 * builder, and hands that object back from build.
 */
package me.torrenor.mobilecg.util;

import com.solrofen.im.generic.MessageHead;

public class MessageHeadBuilder {

    private MessageHead head;

    public MessageHeadBuilder() {
        head = new MessageHead();
    }

    /**
     * Returns a fresh builder on every call, so separate chains never share a head.
     */
    public static MessageHeadBuilder getInstance() {
        return new MessageHeadBuilder();
    }

    public MessageHeadBuilder setTo(String to) {
        head.setTo(to);
        return this;
    }

    public MessageHeadBuilder setService(String service) {
        head.setService(service);
        return this;
    }

    public MessageHeadBuilder setToRegion(String toRegion) {
        head.setToRegion(toRegion);
        return this;
    }

    public MessageHeadBuilder setFrom(String from) {
        head.setFrom(from);
        return this;
    }

    public MessageHeadBuilder setId(String id) {
        head.setMessageID(id);
        return this;
    }


    /**
     * Returns the held head itself rather than a copy, so setters called after build still change
     * the returned object.
     */
    public MessageHead build() {
        return head;
    }
}
