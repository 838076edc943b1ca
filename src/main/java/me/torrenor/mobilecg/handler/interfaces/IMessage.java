/*
 * Declares a match test on a DuduMessage and a call returning the notice text built for it.
 */
package me.torrenor.mobilecg.handler.interfaces;

import me.torrenor.mobilecg.database.entity.DuduMessage;

public interface IMessage {
    boolean fitMessage(DuduMessage message);

    String getNotifyMessage(DuduMessage message);
}
