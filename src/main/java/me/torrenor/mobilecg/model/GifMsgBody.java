/*
 * Two-field JSON bean with an empty constructor for parsing and a full one for building an
 * outgoing body; both fields stay mutable.
 */
package me.torrenor.mobilecg.model;

import me.torrenor.mobilecg.KeepAll;

/**
 * JSON body of a "gif" message: the animated emoticon's name (also its push text) and its URL.
 */
@KeepAll
public class GifMsgBody {

    private String name;

    private String url;

    public GifMsgBody() {
    }

    public GifMsgBody(String name, String url) {
        this.name = name;
        this.url = url;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
