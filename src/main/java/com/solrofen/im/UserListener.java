/*
 * Callback interface for user, contact, group and login events. An implementation is passed,
 * together with the agent handle, to UserAgentProxy.registerUserListener. Staged operations report
 * in Start, Success and Error steps, and group changes carry an update time.
 */
package com.solrofen.im;

import java.util.List;

public interface UserListener {
	/**
	 * The notification-style callbacks near the top carry a long receipt id and a time value. The
	 * staged callbacks further down carry an int code and a message instead.
	 */
	void userRegisterNotify(long receiptId, String username, String nickname, String domain,
			String headIcon, long registerTime);

	void updateSessionKey(String userName, String sessionKey, String iv, String timestamp);

	void userUpdate(long receiptId, String username, String nickname, long registerTime);

	void systemNotify(long receiptId, String type, String source, String kind, long timestamp,
			String msg);

	void groupDismiss(long status, String groupName, String roomId, long updateTime);

	void userExitFromGroup(long ret, String id, String domain, String roomId, long updateTime);

	void groupUpdate(long status, String groupName, String roomId, long updateTime);

	void userDeletedFromGroup(long status, String kickoffUserRoomId, String groupName,
                              String inviterUsername, long updateTime);

	/**
	 * Each staged operation has three callbacks sharing the int-plus-message shape. Only the
	 * Success forms add data: username and password for register and bindDevice, and the fetched
	 * or added entries for contacts.
	 */
	void deviceLoginStart(int reason, String errorMsg);

	void deviceLoginSuccess(int reason, String errorMsg);

	void deviceLoginError(int reason, String errorMsg);

	void getMessageServerStart(int reason, String errorMsg);

	void getMessageServerSuccess(int reason, String errorMsg);

	void getMessageServerError(int reason, String errorMsg);

	void registerStart(int reason, String errorMsg);

	void registerSuccess(int errorCode, String errorMsg, String username, String password);

	void registerError(int reason, String errorMsg);

	void bindDeviceStart(int errorCode, String errorMsg);

	void bindDeviceSuccess(int errorCode, String errorMsg, String username, String password);

	void bindDeviceError(int errorCode, String errorMsg);

	/**
	 * Delivers users and groups as two separate lists in a single call.
	 */
	void contactsGetSuccess(int errorCode, String errorMsg, List<UserInfo> contacts,
			List<GroupInfo> groups);

	void contactsGetStart(int errorCode, String errorMsg);

	void contactsGetError(int errorCode, String errorMsg);

	void contactAddSuccess(int errorCode, String errorMsg, UserInfo contact);

	void contactAddStart(int errorCode, String errorMsg);

	void contactAddError(int errorCode, String errorMsg);

	void groupCreate(long ret, String groupName, String roomId, long updateTime);

	void userAddedToGroup(long ret, String kickoffUserRoomId, String groupName,
                          String inviterUsername, long updateTime);

}
