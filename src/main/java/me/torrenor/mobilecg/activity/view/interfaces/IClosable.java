/*
 * Something that closes inside a FragmentActivity, optionally clearing all chats.
 */
package me.torrenor.mobilecg.activity.view.interfaces;

import android.support.v4.app.FragmentActivity;

public interface IClosable {
    public void close(FragmentActivity activity, boolean clearAllChat);
}
