/*
 * Describes the main REST API as Retrofit service methods. It covers registration and device
 * binding, contacts and friends, groups, conversations, offline messages, settings, file checks,
 * and MCU chat rooms with live streaming and link-mic. Retrofit builds each request from the
 * annotations, so the verb, path and parameter encoding are all fixed here. Every path starts with
 * a slash, which Retrofit resolves against the host of the base URL, dropping any path the base
 * URL carries. Nothing is sent until the returned Call is executed or enqueued.
 */
package me.torrenor.mobilecg.net.client;

import java.util.Map;

import me.torrenor.mobilecg.model.BeautySetup;
import me.torrenor.mobilecg.model.CommonResult;
import me.torrenor.mobilecg.net.protocol.AvailableServerResult;
import me.torrenor.mobilecg.net.protocol.BaseResult;
import me.torrenor.mobilecg.net.protocol.ChatRoomInfo;
import me.torrenor.mobilecg.net.protocol.ContactResult;
import me.torrenor.mobilecg.net.protocol.ContactsRetrieveResult;
import me.torrenor.mobilecg.net.protocol.CreateChatRoomResult;
import me.torrenor.mobilecg.net.protocol.DeviceTraversingResult;
import me.torrenor.mobilecg.net.protocol.FileExist;
import me.torrenor.mobilecg.net.protocol.GroupResult;
import me.torrenor.mobilecg.net.protocol.InviteContactResult;
import me.torrenor.mobilecg.net.protocol.LiveVideoInfo;
import me.torrenor.mobilecg.net.protocol.LiveVideoListResult;
import me.torrenor.mobilecg.net.protocol.MediaLibConfig;
import me.torrenor.mobilecg.net.protocol.MessagesRetrieveResult;
import me.torrenor.mobilecg.net.protocol.RtmpServerResult;
import me.torrenor.mobilecg.net.protocol.UserRegisterResult;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface CGBaseClient {

    @FormUrlEncoded
    @POST("/api/user/bind/device")
    Call<UserRegisterResult> bindDeviceInfo(@Header("Region-Code") String regionCode, @FieldMap Map<String, String> fields);

    /**
     * Each PartMap entry becomes a part named by its key. filePart is added as a prebuilt
     * MultipartBody.Part, so it must already carry its own name and headers. Region-Code is sent
     * as a header, as in bindDeviceInfo.
     */
    @Multipart
    @POST("/api/user/register")
    Call<UserRegisterResult> registerUserInfo(@Header("Region-Code") String regionCode, @PartMap Map<String, RequestBody> requestParams, @Part MultipartBody.Part filePart);

    @GET("/api/contacts")
    Call<ContactsRetrieveResult> getAllContacts();

    @GET("/api/user")
    Call<ContactResult> queryUserInfo(@Query("id") String id);

    @GET("/api/group/get")
    Call<GroupResult> queryGroup(@Query("groupId") String id, @Query("exclude") String exclude);

    @FormUrlEncoded
    @POST("/api/contact/name")
    Call<BaseResult> postContactsNickname(@FieldMap Map<String, String> fields);

    @FormUrlEncoded
    @POST("/api/contact/add")
    Call<ContactResult> addCotact(@FieldMap Map<String, String> fields);

    /**
     * length is an int that Retrofit writes as its decimal string, for example 20 becomes
     * length=20.
     */
    @GET("/api/user/message/msg_snap")
    Call<MessagesRetrieveResult> retriveOfflineMessage(@Query("last_message_id") String last_message_id, @Query("length") int length);

    @GET("/api/traversing/device")
    Call<DeviceTraversingResult> getDeviceTraversing(@Query("id") String id, @Query("locale") String locale);

    @FormUrlEncoded
    @POST("/api/device/token")
    Call<BaseResult> updateToken(@FieldMap Map<String, String> fields);

    @FormUrlEncoded
    @POST("/api/user/updatelocale")
    Call<BaseResult> updateLocale(@Field("language") String language, @Field("country") String country);

    @GET("/api/server/addr")
    Call<AvailableServerResult> queryAvailableServer();

    @GET("/api/file/exist")
    Call<FileExist> getImageUploaded(@Query("md5") String md5);

    /**
     * Call<Void> discards the response body, so the outcome shows only in the HTTP status.
     */
    @FormUrlEncoded
    @POST("/api/file/multipart/abortUpload")
    Call<Void> cancelBlockUpload(@Field("upload_id") String upload_id);

    /**
     * The third value goes out under the vendor query key, while INetHandler.getMediaLibConfig
     * names its third parameter subVersion.
     */
    @GET("/api/attach/model/setting")
    Call<MediaLibConfig> getMediaLibConfig(@Query("device") String device, @Query("model") String model, @Query("vendor") String vendor);

    /**
     * The body comes back as a raw String rather than a parsed object, so the Retrofit instance
     * needs a converter that can produce String.
     */
    @GET("/api/attach/client/setting")
    Call<String> getSettingConfig(@Query("brand") String brand, @Query("model") String model, @Query("subVersion") String subVersion);

    @FormUrlEncoded
    @POST("/api/user/conversation/add")
    Call<BaseResult> addConversation(@FieldMap Map<String, String> fields);

    @FormUrlEncoded
    @POST("/api/user/conversation/remove")
    Call<BaseResult> removeConversation(@FieldMap Map<String, String> fields);

    @FormUrlEncoded
    @POST("/api/friend/accept")
    Call<ContactResult> acceptFriend(@Field("user") String user);

    /**
     * country fills the {country} path segment. Retrofit URL-encodes it by default, so a slash or
     * space in the value cannot split the path.
     */
    @GET("/api/beauty/region/{country}")
    Call<CommonResult<BeautySetup>> getBeautySetup(@Path("country") String country);

    @FormUrlEncoded
    @POST("/api/group/update")
    Call<BaseResult> updateGroup(@FieldMap Map<String, String> fields);

    @FormUrlEncoded
    @POST("/api/group/create")
    Call<GroupResult> createGroup(@FieldMap Map<String, String> fields);

    @FormUrlEncoded
    @POST("/api/group/apply")
    Call<BaseResult> applyJoinGroup(@FieldMap Map<String, String> fields);

    @FormUrlEncoded
    @POST("/api/group/exit")
    Call<BaseResult> quitGroup(@FieldMap Map<String, String> fields);

    @FormUrlEncoded
    @POST("/api/group/remove")
    Call<BaseResult> removeGroupMember(@FieldMap Map<String, String> fields);

    /**
     * The two approveGroupContact overloads share a name but hit different paths. This one posts
     * approve and inviter to /api/group/audit, and the next posts only applicantId to
     * /api/group/audit/apply. Retrofit parses each Method separately, so the overloading is
     * allowed.
     */
    @FormUrlEncoded
    @POST("/api/group/audit")
    Call<GroupResult> approveGroupContact(@Field("groupId") String groupId,  @Field("approve")String approve,  @Field("inviter")String invite);

    @FormUrlEncoded
    @POST("/api/group/audit/apply")
    Call<GroupResult> approveGroupContact(@Field("groupId") String groupId,  @Field("applicantId")String applicantId);

    @FormUrlEncoded
    @POST("/api/group/invite")
    Call<InviteContactResult> invite2Group(@FieldMap Map<String, String> fields);


    @GET("/api/mcu/chatroom/get")
    Call<ChatRoomInfo> getChatRoomInfo(@Query("chatRoomId") String roomId);

    /**
     * count is a String query value, so callers must format the number themselves.
     */
    @GET("/api/mcu/chatroom/list")
    Call<LiveVideoListResult> getLiveVideoResult(@Query("live") String roomId, @Query("count") String count);

    @FormUrlEncoded
    @POST("/api/mcu/chatroom/create")
    Call<CreateChatRoomResult> createChatRoom(@FieldMap Map<String, String> fields);

    @GET("/api/mcu/chatroom/live/rtmp")
    Call<RtmpServerResult> getRtmpServerUrl(@Query("chatRoomId") String chatRoomId);

    /**
     * Retrofit writes the boolean horizontal into the form body as "true" or "false".
     */
    @FormUrlEncoded
    @POST("/api/mcu/chatroom/live/start")
    Call<LiveVideoInfo> createLiveVideo(@Field("chatRoomId") String roomId, @Field("horizontal") boolean horizontal);

    @FormUrlEncoded
    @POST("/api/mcu/chatroom/linkmic/start")
    Call<LiveVideoInfo> startLineMecrio(@Field("chatRoomId") String live_room_id, @Field("userId") String contact_id);

    @FormUrlEncoded
    @POST("/api/mcu/chatroom/linkmic/stop")
    Call<BaseResult> hangupOneLine(@Field("chatRoomId") String live_room_id, @Field("userId") String contact_id);

    @FormUrlEncoded
    @POST("/api/mcu/chatroom/live/stop")
    Call<BaseResult> stopLive(@Field("chatRoomId") String live_room_id);


    /**
     * Each call sends one heartbeat. Nothing here repeats it, so any schedule must come from the
     * caller.
     */
    @FormUrlEncoded
    @POST("/api/mcu/call/heartbeat")
    Call<BaseResult> sendGroupVideoHeartBeat(@Field("groupId") String groupId, @Field("roomId") String roomId);


}
