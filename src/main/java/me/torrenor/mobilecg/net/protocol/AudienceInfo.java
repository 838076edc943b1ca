/*
 * Holds an audience member's id and avatar URL, read from the JSON keys id and avatar_url. The
 * fields start as empty strings, and the setters return this for chaining.
 */
package me.torrenor.mobilecg.net.protocol;

import com.alibaba.fastjson.annotation.JSONField;

import me.torrenor.mobilecg.KeepAll;

@KeepAll
public class AudienceInfo {
    String id = "";

    @JSONField(name = "avatar_url")
    String avatarUrl = "";

    public String getId() {
        return id;
    }

    public AudienceInfo setId(String id) {
        this.id = id;
        return this;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public AudienceInfo setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
        return this;
    }
}
