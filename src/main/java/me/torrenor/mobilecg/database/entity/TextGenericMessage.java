/*
 * Chat text message holding the sender's level and name plus the message body. It is built with
 * chained setters and converted to and from JSON through the shared JsonHandler.
 */
package me.torrenor.mobilecg.database.entity;

import com.alibaba.fastjson.annotation.JSONField;

import me.torrenor.mobilecg.KeepAll;
import me.torrenor.mobilecg.util.JsonHandler;

@KeepAll
public class TextGenericMessage {
    @JSONField(name = "level")
    int level;

    @JSONField(name = "name")
    String name;

    @JSONField(name = "message")
    String message;

    public int getLevel() {
        return level;
    }

    public TextGenericMessage setLevel(int level) {
        this.level = level;
        return this;
    }

    public String getName() {
        return name;
    }

    public TextGenericMessage setName(String name) {
        this.name = name;
        return this;
    }

    public String getMessage() {
        return message;
    }

    public TextGenericMessage setMessage(String message) {
        this.message = message;
        return this;
    }

    public String toJson() {
        return JsonHandler.getInstance().toJson(this);
    }

    public static TextGenericMessage fromJson(String data) {
        return JsonHandler.getInstance().fromJson(data,
                TextGenericMessage.class);
    }

    /**
     * Prints level bare and the strings in single quotes, e.g. TextGenericMessage{level=3,
     * name='a', message='hi'}.
     */
    @Override
    public String toString() {
        return "TextGenericMessage{" +
                "level=" + level +
                ", name='" + name + '\'' +
                ", message='" + message + '\'' +
                '}';
    }
}
