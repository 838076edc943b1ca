/*
 * Carries the details of a user joining (level, avatar, name and id) and converts to and from JSON
 * through the shared JsonHandler, with chainable setters.
 */
package me.torrenor.mobilecg.database.entity;

import me.torrenor.mobilecg.KeepAll;
import me.torrenor.mobilecg.util.JsonHandler;

@KeepAll
public class JoinGenericMessage {


    /**
     * None of these fields carries a JSONField name, so their JSON keys follow whatever naming
     * JsonHandler applies to the field names.
     */
    int level;
    String joinUserAvatar;
    String joinUsername;
    String joinUserId;

    public int getLevel() {
        return level;
    }

    public JoinGenericMessage setLevel(int level) {
        this.level = level;
        return this;
    }

    public String getJoinUserAvatar() {
        return joinUserAvatar;
    }

    public JoinGenericMessage setJoinUserAvatar(String joinUserAvatar) {
        this.joinUserAvatar = joinUserAvatar;
        return this;
    }

    public String getJoinUsername() {
        return joinUsername;
    }

    public JoinGenericMessage setJoinUsername(String joinUsername) {
        this.joinUsername = joinUsername;
        return this;
    }

    public String getJoinUserId() {
        return joinUserId;
    }

    public JoinGenericMessage setJoinUserId(String joinUserId) {
        this.joinUserId = joinUserId;
        return this;
    }


    /**
     * Static parser counterpart of toJson; it uses the same JsonHandler instance, so both
     * directions share one configuration.
     */
    public static JoinGenericMessage getFromJson(String json) {
        return JsonHandler.getInstance().fromJson(json, JoinGenericMessage.class);
    }

    public String toJson(){
        return JsonHandler.getInstance().toJson(this);
    }

    @Override
    public String toString() {
        return "JoinGenericMessage{" +
                "level=" + level +
                ", joinUserAvatar='" + joinUserAvatar + '\'' +
                ", joinUsername='" + joinUsername + '\'' +
                ", joinUserId='" + joinUserId + '\'' +
                '}';
    }
}
