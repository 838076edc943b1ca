/*
 * Element type of the fail array in GroupResult. It does not extend BaseResult; each entry carries
 * only the user id.
 */
package me.torrenor.mobilecg.net.protocol;

import com.alibaba.fastjson.annotation.JSONField;

import me.torrenor.mobilecg.KeepAll;

/**
 * One user the server could not add to a group, identified by the user id.
 */
@KeepAll
public class ContactAddFailResult {

    @JSONField(name = "id")
    private String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
