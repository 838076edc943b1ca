/*
 * Callbacks that deliver a DuduContact for a user id, one after a lookup and one after an update.
 */
package me.torrenor.mobilecg.viewinterfaces;

import me.torrenor.mobilecg.database.entity.DuduContact;

public interface IContactInfoView
{
    void getUserInfoResultResp(String user_id, DuduContact contact);

    void updateContactInfoResp(String user_id, DuduContact resultMap);
}
