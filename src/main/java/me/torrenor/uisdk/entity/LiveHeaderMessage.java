/*
 * Header chat message that adds an avatar to LivingMessage; avatar stays null until setAvatar,
 * which returns this for chaining.
 */
package me.torrenor.uisdk.entity;

public class LiveHeaderMessage extends LivingMessage{

    String avatar;

    public LiveHeaderMessage(String message, String name) {
        super(message, name);
    }

    public String getAvatar() {
        return avatar;
    }

    public LiveHeaderMessage setAvatar(String avatar) {
        this.avatar = avatar;
        return this;
    }
}
