/*
 * Holds one preview image's path together with its selection state, enabled flag, send time,
 * selection order and source message uuid. The constructor sets all of these once. Only the path
 * and the message uuid can be read back; the other four values have no getters.
 */
package me.torrenor.mobilecg.model;

import me.torrenor.mobilecg.KeepAll;

/**
 * One page of the image preview: the image path or URL and, for chat images, the message it came
 * from.
 */
@KeepAll
public class PreviewImage {

    private String path;
    private boolean selected;
    private boolean enable;
    private long time;
    private int order;
    private String msg_uuid;

    /**
     * time is the message send time (0 when not from a chat), order the selection order (-1 when
     * not selected), msg_uuid the source message's uuid or null.
     */
    public PreviewImage(String path, boolean selected, boolean enable, long time, int order,
                        String msg_uuid) {
        this.path = path;
        this.selected = selected;
        this.enable = enable;
        this.time = time;
        this.order = order;
        this.msg_uuid = msg_uuid;
    }

    public String getPath() {
        return path;
    }

    public String getMsg_uuid() {
        return msg_uuid;
    }
}
