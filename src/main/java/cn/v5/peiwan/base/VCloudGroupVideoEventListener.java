/*
 * Reacts to group video events from the TorreNor CGSDK client. When local media starts sending
 * after a create or join, the camera is closed and the VoIP manager is set to receive only, so a
 * user enters with camera and mic off. A failed join or create starts group video again for
 * VCloudHelper's current group id, and each new failure starts another attempt. The remaining
 * callbacks only log what they receive.
 */
package cn.v5.peiwan.base;

import android.util.Log;

import java.util.List;

import me.torrenor.mobilecg.model.MemberInfo;
import me.torrenor.mobilecg.net.protocol.GroupVideoResult;
import me.torrenor.mobilecg.sdk.CGSDKClient;
import me.torrenor.mobilecg.sdk.CGSDKClientImpl;

class VCloudGroupVideoEventListener implements CGSDKClient.GroupVideoListener {

    /**
     * 群视频情况
     *
     * @param type 群视频事件
     * @param groupId 群组id
     * @param groupVideoResult 视频信息
     */
    @Override
    public void onGroupVideoEvent(CGSDKClient.GroupVideoEvent type, String groupId, GroupVideoResult groupVideoResult) {

        Log.d("Peiwan", "GroupVideoListener -> onGroupVideoEvent: event = " + type + ", group = " + groupId + ", group video info = " + groupVideoResult);
        // Events other than LOCAL_MEDIA_SEND_STARTED, JOIN_FAIL and CREATE_FAIL are only logged
        // above.
        if (type == CGSDKClient.GroupVideoEvent.LOCAL_MEDIA_SEND_STARTED) {
            Log.d("Peiwan", "GroupVideoListener -> create or join group success mute camera and mic start ======================");
            //加入或创建群视频成功, 默认不打开摄像头
            CGSDKClientImpl.getInstance().closeCamera(null);
            // Receive-only keeps incoming audio and video playing while the user sends nothing;
            // the camera is closed separately just above.
            VCloudHelper.getInstance().getVoipAndroidManager().setReceiveOnly(true);
            Log.d("Peiwan", "GroupVideoListener -> create or join group success mute camera and mic end ========================");
        } else if (type == CGSDKClient.GroupVideoEvent.JOIN_FAIL){
            //加入群视频失败, 重新发起群视频
            CGSDKClientImpl.getInstance().startGroupVideo(VCloudHelper.getInstance().getVcloudGroupId(), false);
        } else if (type == CGSDKClient.GroupVideoEvent.CREATE_FAIL){
            //创建群视频失败, 重新发起群视频
            CGSDKClientImpl.getInstance().startGroupVideo(VCloudHelper.getInstance().getVcloudGroupId(), false);
        }
    }

    /**
     * 群视频信息更新
     * @param groupId 群组id
     * @param groupVideoResult 视频信息
     * @param memberInfos 成员信息
     */
    @Override
    public void onVideoInfoUpdate(String groupId, GroupVideoResult groupVideoResult, List<MemberInfo> memberInfos) {
        Log.d("Peiwan", "GroupVideoListener -> onVideoInfoUpdate: groupId = " + groupId + ", group video info = " + groupVideoResult + ", members = " + memberInfos);
    }

    /**
     * 收到申请加入群视频的请求
     * @param groupId 群组id
     * @param roomId 呼叫的频道
     * @param applierUserId 申请人id
     * @param applyTime 申请时间
     */
    @Override
    public void onReceiveGroupVideoJoinApply(String groupId, String roomId, String applierUserId, long applyTime) {
        // Join requests are neither approved nor rejected here; they are only logged.
        Log.d("Peiwan", "GroupVideoListener -> onReceiveGroupVideoJoinApply: groupId = " + groupId + ", roomId = " + roomId + ", applierUserId = " + applierUserId);
    }

    /**
     * 加入群视频的申请被批准
     * @param groupVideoInfo 视频信息
     */
    @Override
    public void onGroupVideoJoinApplyApproved(GroupVideoResult groupVideoInfo) {
        // No extra step follows approval; the event is only logged.
        Log.d("Peiwan", "GroupVideoListener -> onGroupVideoJoinApplyApproved: groupVideoInfo = " + groupVideoInfo);

    }
}
