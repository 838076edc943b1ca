/*
 * Declares contact operations: user info lookups by id, grouped contact loading with result and
 * contacts lists and a reload flag, and server fetches; only getContactInfoFromServer returns a
 * contact.
 */
package me.torrenor.mobilecg.actions.interfaces;

import java.util.List;

import me.torrenor.mobilecg.database.entity.DuduContact;

public interface IContactsActions {
    void getUserInfo(String userId);
    void getRemoteUserInfo(String userId);
    void loadDuduContactsWithGroup(List<DuduContact> result,List<DuduContact> contacts, boolean reLoad);
    void getNewRequestNumber();
    void updateContactInfoFromServer(String uid);
    DuduContact getContactInfoFromServer(String uid);
}
