/*
 * Chat navigation callbacks: enter a chat by type and name, optionally with extra data, leave it,
 * or act on a call message.
 */
package me.torrenor.mobilecg.activity.view.interfaces;

import android.view.View;

import me.torrenor.mobilecg.database.entity.DuduMessage;

public interface IChatEvent {

	public void enterChat(String chatType, String chatName);

	public void enterChat(String chatType, String chatName, Object extra);

	public void exitChat(View currentView, boolean clearAllChat, boolean showMessage);

	public void callClick(DuduMessage message);

}
