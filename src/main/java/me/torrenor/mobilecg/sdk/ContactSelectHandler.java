/*
 * Supplies the DuduContact list and the Activity class used for picking contacts when forwarding
 * and similar actions.
 */
package me.torrenor.mobilecg.sdk;

import android.app.Activity;

import java.util.List;

import me.torrenor.mobilecg.database.entity.DuduContact;

//聊天中，转发等动作时的好友选取列表
public interface ContactSelectHandler {

    List<DuduContact> getContactsForSelection();

    Class<? extends Activity> getContactSelectActivity();
}
