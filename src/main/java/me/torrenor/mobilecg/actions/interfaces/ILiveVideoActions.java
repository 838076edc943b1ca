/*
 * Declares live video and chat room operations: paged live video lists, room info and audience
 * lookups, joining and leaving rooms, creating live videos and chat rooms, sending messages into a
 * room, and line-micro requests, responses and hangups. Query methods return protocol objects
 * directly, while joinLiveRoom, openLiveVideo and startLineMicro report their outcome as a
 * boolean.
 */
package me.torrenor.mobilecg.actions.interfaces;

import java.util.List;

import me.torrenor.mobilecg.database.entity.DuduContact;
import me.torrenor.mobilecg.database.entity.GenericMessage;
import me.torrenor.mobilecg.net.protocol.AudienceInfo;
import me.torrenor.mobilecg.net.protocol.ChatRoomInfo;
import me.torrenor.mobilecg.net.protocol.LiveVideoInfo;
import me.torrenor.mobilecg.net.protocol.LiveVideoItemSimpleInfo;

public interface ILiveVideoActions {
    List<LiveVideoItemSimpleInfo> getLiveVideoList(int page);

    ChatRoomInfo getChatRoomInfo(String reteStr);

    void joinChatRoom(String room);

    void exitChatRoom(String room);

    AudienceInfo[] getChatRoomAudiences(String ads);

    String getAuthorId(String boradId);

    DuduContact getAuthorInfo(String authorId);

    LiveVideoInfo createLiveVideo(String desc, boolean isLiveValue);

    void sendMessage(GenericMessage genericMessage, String roomId);

    boolean joinLiveRoom(String roomId);

    String createChatRoom();

    /**
     * The live id is passed as a byte array rather than a string, next to the token.
     */
    void liveHangup(String token,byte[] liveId);

    boolean openLiveVideo(int inviteType, String userId, boolean isSpeaker);

    boolean startLineMicro(String type, String lineId);

    void sendExitLineMsg();

    void doSendResponseLineMessage(LiveVideoInfo mLiveVideo, String token, String mRoomId, int freeTime);

    void sendAfterJoinMessage();

    void hangupOneLine(String jobId,String fromUserId,int status);
    void exitLineLiving();
    void requestLineMicro();

    void joinChatRoomByFib(String roomId);
    void initJoinChatRoomByFib();

}
