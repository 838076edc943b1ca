/*
 * Fills a contact's identity into message text. The single shared instance keeps no state, so
 * encodeUserInfoForDesc depends only on its arguments.
 */
package me.torrenor.mobilecg.handler;

import me.torrenor.mobilecg.database.entity.DuduContact;
import me.torrenor.mobilecg.handler.interfaces.IStringHandler;

public class StringHandler implements IStringHandler {
    private StringHandler(){}
    private static StringHandler instance_;
    public static synchronized StringHandler newInstance_(){
        if (instance_ == null){
            instance_ = new StringHandler();
        }
        return instance_;
    }

    public static StringHandler getInstance_(){
        return instance_ == null ? newInstance_() : instance_;
    }

    @Override
    public String encodeUserInfoForDesc(String msgRaw, DuduContact contact) {
        String uid = contact.getDuduUid();
        String nickname = contact.getShowName();
        String remark = contact.getRemark();
        String userInfo = "";

        // A non-null remark replaces the show name as the nickname, even when the remark is empty.
        // For example, uid 42 with remark "Ann" gives "<uid=42,nickname=Ann>".
        if (remark != null) {
            userInfo = "<uid=" + uid + ",nickname=" + remark + ">";
        } else {
            userInfo = "<uid=" + uid + ",nickname=" + nickname + ">";
        }

        // Every occurrence of the placeholder is replaced; text without it comes back unchanged.
        return msgRaw.replace("<USERINFO>", userInfo);
    }
}
