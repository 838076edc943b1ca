/*
 * Holds the id from a chat room creation response, bound through its bean getter and setter.
 */
package me.torrenor.mobilecg.net.protocol;

import me.torrenor.mobilecg.KeepAll;

@KeepAll
public class CreateChatRoomResult extends BaseResult {
    String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
