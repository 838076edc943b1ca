/*
 * Declares the app's notification operations: posting and cancelling notifications for chat and
 * group messages, friend and group requests, incoming and ongoing calls, background running and
 * finished offline-message syncing. Most send methods take a Context. The cancel methods take no
 * argument or a single id. needSendNotification lets callers check a user id before posting.
 */
package me.torrenor.mobilecg.util.interfaces;

import android.content.Context;

import me.torrenor.mobilecg.database.entity.DuduContact;
import me.torrenor.mobilecg.database.entity.DuduGroup;
import me.torrenor.mobilecg.database.entity.DuduMessage;

public interface INotifyUtils {

    void sendNotification(Context context, DuduMessage message,
                          boolean forceVoiceNotification);

    void backgroundGoingNotification(Context ctx);

    void cancelNotificationHistory();

    void sendIncomingNotification(String duduId);

    void cancelIncomingNotification();

    void sendNewFriendNotification(Context context, String contactId, String contactName, String info, boolean withAddButton);

    void sendNewGroupRequestNotification(Context context, String groupId,
                                         String contactId, String groupName, boolean isRequester);

    /**
     * This overload takes the message as plain text along with audio and background-matching
     * flags, while the overload below takes a DuduMessage instead.
     */
    void sendNewMessageNotification(Context context, DuduContact contact,
                                    String message, boolean playNewMessageAudio,
                                    boolean isMatchBackground, boolean isMatchStrangerBackground);

    void sendNewGroupMessageNotification(Context context, DuduGroup group,
                                         DuduMessage message);

    void sendNewMessageNotification(Context context, DuduContact contact,
                                    DuduMessage message);

    void cancelUserNotifications(String duduId);

    /**
     * Cancels by integer notification id, whereas cancelUserNotifications works from a user id
     * string.
     */
    void cancelNotification(int id);

    void sendInteractiveCallingNotification(Context context,
                                            String title, String msg, String actionText);

    void cancelDownloadNotification();

    boolean needSendNotification(String duduUid);

    void sendOfflineMsgDoneNotification(Context context);

    void cancelOfflineMsgDoneNotification();

    void sendTalkingNotification(Context context, String duduUid, String title, String msg);

    void cancelTalkingNotification();

    void cancelAllNotification();
}
