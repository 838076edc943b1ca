/*
 * Declares the network operations the rest of the app calls: token and locale updates, file and
 * block uploads, offline message retrieval, settings and media configuration, user and group
 * queries and edits, group video calls and scenes, and MCU chat rooms with live streaming. Each
 * method returns a parsed result or a primitive directly, not a Retrofit Call, so an
 * implementation must run the request and unwrap it. Many parameters line up with the Retrofit
 * interfaces in the client package, though several differ in type.
 */
package me.torrenor.mobilecg.net;

import com.solrofen.im.HttpUploadListener;

import java.util.Locale;

import me.torrenor.mobilecg.model.BeautySetup;
import me.torrenor.mobilecg.model.CommonResult;
import me.torrenor.mobilecg.net.protocol.AvailableServerResult;
import me.torrenor.mobilecg.net.protocol.BaseResult;
import me.torrenor.mobilecg.net.protocol.BlockUploadResult;
import me.torrenor.mobilecg.net.protocol.ChatRoomInfo;
import me.torrenor.mobilecg.net.protocol.ContactResult;
import me.torrenor.mobilecg.net.protocol.CountryCodeResult;
import me.torrenor.mobilecg.net.protocol.CreateChatRoomResult;
import me.torrenor.mobilecg.net.protocol.CreateGroupVideoResult;
import me.torrenor.mobilecg.net.protocol.DeviceTraversingResult;
import me.torrenor.mobilecg.net.protocol.FileExist;
import me.torrenor.mobilecg.net.protocol.GroupResult;
import me.torrenor.mobilecg.net.protocol.InviteContactResult;
import me.torrenor.mobilecg.net.protocol.LiveVideoInfo;
import me.torrenor.mobilecg.net.protocol.LiveVideoListResult;
import me.torrenor.mobilecg.net.protocol.MediaLibConfig;
import me.torrenor.mobilecg.net.protocol.MessagesRetrieveResult;
import me.torrenor.mobilecg.net.protocol.RtmpServerResult;
import me.torrenor.mobilecg.net.protocol.UploadFileResult;
import me.torrenor.mobilecg.net.protocol.VideoSceneResult;

import okhttp3.MediaType;

public interface INetHandler {

    /**
     * Interface constants are implicitly public static final, so every implementation shares these
     * two parsed media types for JSON bodies and multipart forms.
     */
    MediaType MEDIA_TYPE_APPLICATION_JSON = MediaType.parse("application/json");
    MediaType MEDIA_TYPE_MULTI_PART_FORM_DATA = MediaType.parse("multipart/form-data");

    void init(String host);

    BaseResult postForTokenUpdateResult(String pushToken, String appName);

    /**
     * This overload returns an int and reports through the HttpUploadListener. The deprecated one
     * below returns the whole UploadFileResult instead.
     */
    int upload(String filepath, boolean overwrite, HttpUploadListener listener);

    @Deprecated
    UploadFileResult upload(String filepath, boolean overwrite);

    //获取Session ID
    String getSessionId();

    //获取Client版本号
    String getClientVersion();
    //更新语言
    BaseResult updateLocale(Locale locale);

    AvailableServerResult getForAvailableServersResult();
    //获取离线消息
    MessagesRetrieveResult getForOfflineMessageRetriveResult(String message_id, final int length);

    /**
     * Block upload and its cancel both key on a transaction id. CGUploadFileClient sends such an
     * id in the x-transaction-id header, while CGBaseClient's abort call names its form field
     * upload_id.
     */
    void cancelBlockUpload(String transaction_id);
    /**
     * buffer, offset and length select one slice of the array as the block. need_md5 is a String,
     * not a boolean.
     */
    BlockUploadResult uploadFileBlock(String transaction_id, final byte[] buffer, final int offset, final int length, String need_md5, final String filename);

    //疑似跟设置有关
    String getSettingConfig(String brand, String model, String subVersion);

    CountryCodeResult getForCountryCodeResult();

    //媒体文件
    MediaLibConfig getMediaLibConfig(String device, String model, String subVersion);
    //检测图片是否上传
    FileExist getImageUploaded(String md5);

    //获取穿透信息
    DeviceTraversingResult getDeviceTraversing(String versionCode);
    //获取用户信息
    ContactResult getForUserQueryResult(String userId);

    //美颜
    CommonResult<BeautySetup> getBeautySetup(String country);

    GroupResult getForGroupQueryResult(String groupId, String exclude);

    BaseResult applyJoinGroup(String groupId, String description);

    /**
     * accept is a String here, but CGGroupClient.acceptJoinAsActorRequest sends accept as an int
     * field, so an implementation has to convert between them.
     */
    BaseResult acceptJoinAsActorRequest(String groupId, String from, String accept);

    BaseResult postForGroupNameAndDescriptionResult(String groupId, String name, String description);

    BaseResult postForGroupMemberDeleteResult(String groupId, String members);

    GroupResult postForGroupContactsApproveResult(String groupId, String approve, String invite);

    BaseResult postForGroupQuitResult(String groupId);

    GroupResult postForGroupCreateResult(String name, String description, String avatar, String contacts, boolean needAudit);

    BaseResult postForGroupAvatarResult(String groupId, String avatar);

    BaseResult postForGroupNeedValidationResult(String group_id, boolean need_validation);

    InviteContactResult postForGroupInviteResult(String groupId, String users);

    //群通话
    CreateGroupVideoResult postForGetGroupVideoInfoResult(String regionCode, String groupId, String roomId);

    void sendGroupVideoHeartBeat(String groupId, String roomId);

    /**
     * needAudit is a boolean here, while CGGroupClient.applyGroupVideoCall takes it as an int
     * query value.
     */
    CreateGroupVideoResult postForCreateGroupVideoResult(String regionCode, String roomId, String requestGid, String roomRegionCode, String relayServer, boolean needAudit);

    /**
     * role is a String and userId an int here, while CGGroupClient.changeContactRoleInGroupVideo
     * sends role as an int and has no user id field.
     */
    CreateGroupVideoResult changeContactRoleInGroupVideo(String regionCode, String groupId, int userId, String role);

    VideoSceneResult createVideoScene(String groupRegionCode, String roomId, String groupId, int userId);

    VideoSceneResult stopVideoScene(String roomRegionCode, String roomId, String groupId, String sceneId);

    RtmpServerResult getRtmpServer(String roomId);

    LiveVideoInfo createLiveVideo(String roomId, boolean isVideo);

    //MCU
    LiveVideoInfo startLineMecrio(String live_room_id, String contact_id);

    /**
     * Only a boolean comes back, whereas CGBaseClient's hangupOneLine and stopLive return a
     * BaseResult, so any detail in that result is reduced to true or false.
     */
    boolean hangupOneLine(String live_room_id, String contact_id);

    boolean stopLive(String live_room_id);
    //MCU
    ChatRoomInfo getChatRoomInfo(String roomId);

    LiveVideoListResult getLiveVideoList(String roomId);

    /**
     * Takes no arguments, while CGBaseClient.createChatRoom posts a field map, so any fields must
     * be supplied by the implementation.
     */
    CreateChatRoomResult createChatRoom();
}
