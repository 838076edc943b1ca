/*
 * Declares a single convert call that takes a DuduMessage and returns nothing.
 */
package me.torrenor.mobilecg.handler.interfaces;

import me.torrenor.mobilecg.database.entity.DuduMessage;

public interface IOfflineMessageConverter {
    void convert(DuduMessage message);
}
