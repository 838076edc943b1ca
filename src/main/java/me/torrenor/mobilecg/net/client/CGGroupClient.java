/*
 * Retrofit interface for group video calls and scenes. Every request except the join audit carries
 * a group or room region code as a header. Overloads on the same path differ only by an optional
 * room or group id.
 */
package me.torrenor.mobilecg.net.client;

import me.torrenor.mobilecg.net.protocol.BaseResult;
import me.torrenor.mobilecg.net.protocol.CreateGroupVideoResult;
import me.torrenor.mobilecg.net.protocol.VideoSceneResult;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface CGGroupClient {

    @GET("/api/mcu/call/info")
    Call<CreateGroupVideoResult> getGroupVideoCallInfo(@Header("x-group-region-code") String regionCode, @Query("groupId") String groupId);

    @GET("/api/mcu/call/info")
    Call<CreateGroupVideoResult> getGroupVideoCallInfo(@Header("x-group-region-code") String regionCode, @Query("groupId") String groupId, @Query("roomId") String roomId);

    /**
     * This is a GET, so attr and relayServer go out as query strings, and needAudit is an int
     * rather than a boolean.
     */
    @GET("/api/mcu/call/apply")
    Call<CreateGroupVideoResult> applyGroupVideoCall(@Header("x-group-region-code") String regionCode, @Query("groupId") String groupId, @Query("roomId") String roomId, @Query("attr") String attr, @Query("relayServer") String relayServer, @Query("needAudit") int needAudit);

    @FormUrlEncoded
    @POST("/api/mcu/call/role/change")
    Call<CreateGroupVideoResult> changeContactRoleInGroupVideo(@Header("x-group-region-code") String regionCode, @Field("groupId") String groupId, @Field("role") int role, @Field("attr") String attr, @Field("needAudit") int needAudit);

    @FormUrlEncoded
    @POST("/api/mcu/call/audit")
    Call<BaseResult> acceptJoinAsActorRequest(@Field("groupId") String groupId, @Field("from") String from, @Field("accept") int accept, @Field("attr") String attr);

    @FormUrlEncoded
    @POST("/api/mcu/call/scene/apply")
    Call<VideoSceneResult> createVideoScene(@Header("x-room-region-code") String regionCode, @Field("room_id") String room_id, @Field("scene") int scene);

    @FormUrlEncoded
    @POST("/api/mcu/call/scene/apply")
    Call<VideoSceneResult> createVideoScene(@Header("x-room-region-code") String regionCode, @Field("room_id") String room_id, @Field("group_id") String group_id, @Field("scene") int scene);

    @FormUrlEncoded
    @POST("/api/mcu/call/scene/finish")
    Call<VideoSceneResult> stopVideoScene(@Header("x-room-region-code") String regionCode, @Field("room_id") String room_id, @Field("scene_id") String scene_id);

    @FormUrlEncoded
    @POST("/api/mcu/call/scene/finish")
    Call<VideoSceneResult> stopVideoScene(@Header("x-room-region-code") String regionCode, @Field("room_id") String room_id, @Field("group_id") String group_id, @Field("scene_id") String scene_id);
}
