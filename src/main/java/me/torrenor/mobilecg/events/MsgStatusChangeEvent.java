/*
 * Packs a message uuid string, a numeric uuid and a message into a Bundle that serves as the event
 * data. The getters read values back under the same keys, so the keys must match on both sides.
 * getUUid yields 0 if its key is absent.
 */
package me.torrenor.mobilecg.events;

import android.os.Bundle;

import me.torrenor.mobilecg.database.entity.DuduMessage;

public class MsgStatusChangeEvent extends BaseEvent<Bundle> {

    public MsgStatusChangeEvent(String msgUUid, long uuid, DuduMessage msg) {
        Bundle bundle = new Bundle();
        bundle.putString("msg_uuid", msgUUid);
        bundle.putLong("uuid", uuid);
        bundle.putSerializable("message", msg);
        setData(bundle);
    }

    public String getMsgUUid() {
        return getData().getString("msg_uuid");
    }

    public long getUUid() {
        return getData().getLong("uuid", 0);
    }

    public DuduMessage getMessage() {
        return (DuduMessage) getData().getSerializable("message");
    }

}
