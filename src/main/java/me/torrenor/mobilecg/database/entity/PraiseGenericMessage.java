/*
 * Praise notice carrying the sender's id, username and level, serialized through the shared
 * JsonHandler. Its setters return void, so values are set one statement at a time.
 */
package me.torrenor.mobilecg.database.entity;

import me.torrenor.mobilecg.KeepAll;
import me.torrenor.mobilecg.util.JsonHandler;

@KeepAll
public class PraiseGenericMessage {

    private String praiseUserId; //点赞用户的Id
    private String praiseUsername;//点赞用户的userName

    private int level;

    public String getPraiseUserId() {
        return praiseUserId;
    }

    public void setPraiseUserId(String praiseUserId) {
        this.praiseUserId = praiseUserId;
    }

    public String getPraiseUsername() {
        return praiseUsername;
    }

    public void setPraiseUsername(String praiseUsername) {
        this.praiseUsername = praiseUsername;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String toJson() {
        return JsonHandler.getInstance().toJson(this);
    }

    /**
     * Produces one plain sentence for logs, e.g. praiseUserId is u1 praiseUsername is bob user
     * level is 2.
     */
    @Override
    public String toString() {
        return "praiseUserId is "+praiseUserId+
                " praiseUsername is "+praiseUsername+
                " user level is "+level;
    }
}
