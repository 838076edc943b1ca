/*
 * Declares file-sending steps: queue a DuduMessage, then upload or remove data blocks keyed by a
 * uuid string.
 */
package me.torrenor.mobilecg.actions.interfaces;

import me.torrenor.mobilecg.database.entity.DuduMessage;

public interface IFileSendManager {
    void addMessage(DuduMessage message);

    /**
     * Each block carries its position, a last-block flag and a size alongside the bytes.
     */
    void uploadFileBlock(String uuid, byte[] data, int pos, boolean last, int size);

    void removeFileBlock(String uuid);

}
