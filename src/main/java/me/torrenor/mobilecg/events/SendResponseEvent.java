/*
 * Carries an int code and a string id. The three constructors let either value be omitted, leaving
 * code at 0 and id null. The setters return this, so values can be chained after the no-argument
 * constructor.
 */
package me.torrenor.mobilecg.events;

public class SendResponseEvent {

    int code;

    String id;

    public SendResponseEvent() {
    }

    public SendResponseEvent( int code) {
        this.code = code;
    }

    public SendResponseEvent( int code, String id) {
        this.code = code;
        this.id = id;
    }

    public int getCode() {
        return code;
    }

    public SendResponseEvent setCode(int code) {
        this.code = code;
        return this;
    }

    public String getId() {
        return id;
    }

    public SendResponseEvent setId(String id) {
        this.id = id;
        return this;
    }
}
