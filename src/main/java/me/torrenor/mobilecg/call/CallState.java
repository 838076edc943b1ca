/*
 * Holds the state of a single call in one shared instance. That state covers the current Status,
 * the peer's id, contact and CallInfo, and a pair of UserState records for the local and remote
 * side. It also keeps room, scene and mode values and a list of per-game ActivityResult entries.
 * getInstance lazily creates an Idle instance, while newInstance replaces the shared instance, so
 * any reference callers still hold stops being the one others see. Several setters also set
 * drawChange to true. Only the status methods and the two factories are synchronized; every other
 * field is read and written without locking.
 */
package me.torrenor.mobilecg.call;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import me.torrenor.mobilecg.database.entity.DuduContact;
import me.torrenor.mobilecg.model.ActivityResult;
import me.torrenor.mobilecg.model.CallInfo;
import me.torrenor.mobilecg.net.protocol.VideoSceneInfo;
import me.torrenor.mobilecg.util.Utils;

/**
 * 打电话的状态信息
 *
 */
public class CallState {

    /**
     * Idle and WaitingClose both count as idle in isIdle and isNotIdle, and Living and GroupLiving
     * both count as living in isLiving.
     */
    public static enum Status {
        Calling,
        Living,
        Incoming,
        Idle,
        Finishing,
        ChatLiving,
        WaitingClose,//等待彻底结束
        GroupCalling,//正在打电话或接收电话中
        GroupLiving,//已经建立连接
        LiveVideo//直播视频及连麦
    }

    /**
     * Shared instance, reassigned on every newInstance call and created on demand by getInstance.
     */
    private static CallState instance = null;

    private CallState() {

    }

    public boolean isFirstVideoReceived() {
        return firstVideoReceived;
    }

    /**
     * Also marks drawChange; together with the peer camera flag this decides isPeerShowVideo.
     */
    public void setFirstVideoReceived(boolean firstVideoReceived) {
        this.firstVideoReceived = firstVideoReceived;
        drawChange = true;
    }

    private boolean incomingFromBackground;

    private String peerId;
    private DuduContact contactInfo;

    private boolean showMeInBig = true;

    private Status status = Status.Idle;

    private boolean firstVideoReceived = false;

    /**
     * Starts true and is only ever set true here. setStatus, setShowMeInBig, setFirstVideoReceived
     * and most camera, activity and peer setters raise it. The local pickup, system call, video
     * chat and earphone setters do not, and neither does setPeerVideoChat.
     */
    private boolean drawChange = true;

    public synchronized Status getStatus() {
        return status;
    }

    public synchronized boolean isStatus(Status status) {
        return this.status == status;
    }

    /**
     * Runs under the instance lock, so getStatus, isStatus, isNotStatus, isIdle and isNotIdle
     * never see a half-made change; every change is also logged.
     */
    public synchronized void setStatus(Status status) {
        Utils.debug("CallService setStatus " + status);
        drawChange = true;
        this.status = status;
    }

    /**
     * Builds a fresh object, so every field except status returns to its default, including the
     * peer, room, user states and activity results. getInstance then returns this new object.
     */
    public static synchronized CallState newInstance(Status status) {
        CallState callState = new CallState();
        callState.status = status;
        instance = callState;
        return instance;
    }

    /**
     * Synchronized on the class together with newInstance, so two threads cannot each create their
     * own first instance.
     */
    public static synchronized CallState getInstance() {
        if (instance == null) {
            return newInstance(Status.Idle);
        }

        return instance;
    }

    /**
     * Inner record of one side's flags, reachable only through the outer getters and setters;
     * cameraOpen and activityAcive default to true and the rest to false.
     */
    public class UserState {
        private boolean pickup = false;
        private boolean systemCall = false;
        private boolean videoChat = false;
        private boolean cameraOpen = true;
        private boolean manualCloseCamera = false;
        private boolean activityAcive = true;
        private boolean earphone = false;
    }

    /**
     * myState describes the local user and peerState the remote one; both objects live as long as
     * this CallState.
     */
    private UserState myState = new UserState();
    private UserState peerState = new UserState();

    public void setMyPickup(boolean pickup) {
        this.myState.pickup = pickup;
    }

    public boolean isMyPickup() {
        return myState.pickup;
    }

    public void setPeerPickup(boolean pickup) {
        drawChange = true;
        this.peerState.pickup = pickup;
    }


    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    private String roomId;

    public boolean isPeerPickup() {
        return peerState.pickup;
    }

    public boolean isShowMeInBig() {
        return showMeInBig;
    }

    public void setShowMeInBig(boolean showMeInBig) {
        Utils.debug("CallService setShowMeInBig " + showMeInBig);
        this.showMeInBig = showMeInBig;
        drawChange = true;
    }

    public boolean isVideoCall() {
        return videoCall;
    }

    public boolean isVoiceCall() {
        return !isVideoCall();
    }

    /**
     * Defaults to true, so isVoiceCall returns false until setVideoCall(false) is called.
     */
    private boolean videoCall = true;

    public void setVideoCall(boolean videoCall) {
        Utils.debug("CallService videoCall " + videoCall);
        this.videoCall = videoCall;
    }

    public void setMySystemCall(boolean value) {
        this.myState.systemCall = value;
    }

    /**
     * Sets the peer's systemCall flag, which isPeerSystemCall reads back.
     */
    public void setPeerStateCall(boolean value) {
        this.peerState.systemCall = value;
        drawChange = true;
    }

    public boolean isMySystemCall() {
        return myState.systemCall;
    }

    public boolean isPeerSystemCall() {
        return peerState.systemCall;
    }

    public void setMyCameraOpen(boolean value) {
        this.myState.cameraOpen = value;
        drawChange = true;
    }

    public void setPeerCameraOpen(boolean value) {
        this.peerState.cameraOpen = value;
        drawChange = true;
    }

    public boolean isMyCameraOpen() {
        return myState.cameraOpen;
    }

    public boolean isPeerCameraOpen() {
        return peerState.cameraOpen;
    }

    public boolean isMyVideoChat() {
        return myState.videoChat;
    }

    public boolean isPeerVideoChat() {
        return peerState.videoChat;
    }

    public void setMyVideoChat(boolean isVideoChat) {
        myState.videoChat = isVideoChat;
    }

    public void setPeerVideoChat(boolean isVideoChat) {
        peerState.videoChat = isVideoChat;
    }

    /**
     * Depends only on the peer's videoChat flag, not on the local one.
     */
    public boolean needSendLowQualityVideo() {
        return peerState.videoChat;
    }

    public void setMyManualCloseCamera(boolean value) {
        this.myState.manualCloseCamera = value;
        drawChange = true;
    }

    public void setPeerManualCloseCamera(boolean value) {
        this.peerState.manualCloseCamera = value;
        drawChange = true;
    }

    public boolean isMyManualCloseCamera() {
        return myState.manualCloseCamera;
    }

    public boolean isPeerManualCloseCamera() {
        return peerState.manualCloseCamera;
    }

    public void setMyActivityActive(boolean value) {
        this.myState.activityAcive = value;
        drawChange = true;
    }

    public void setPeerActivityActive(boolean value) {
        this.peerState.activityAcive = value;
        drawChange = true;
    }

    public boolean isMyActivityActive() {
        return myState.activityAcive;
    }

    public boolean isPeerActivityActive() {
        return peerState.activityAcive;
    }

    public void setMyEarphone(boolean value) {
        this.myState.earphone = value;
    }

    public void setPeerEarphone(boolean value) {
        this.peerState.earphone = value;
        drawChange = true;
    }

    private CallInfo peerCallInfo;

    public CallInfo getPeerCallInfo() {
        return peerCallInfo;
    }

    /**
     * Delegates the comparison to peerCallInfo, and returns defaultRet when no peer CallInfo has
     * been set yet.
     */
    public boolean isVersionBigger(String version, boolean defaultRet) {
        return peerCallInfo != null ? peerCallInfo.versionIsBigger(version) : defaultRet;
    }

    public void setPeerCallInfo(CallInfo peerCallInfo) {
        this.peerCallInfo = peerCallInfo;
    }

    public boolean isMyEarphone() {
        return myState.earphone;
    }

    public boolean isPeerEarphone() {
        return peerState.earphone;
    }

    /**
     * Needs both conditions: a peer camera that is open but has not yet delivered a first frame
     * gives false.
     */
    public boolean isPeerShowVideo() {
        return isPeerCameraOpen() && isFirstVideoReceived();
    }

    public synchronized boolean isNotStatus(Status status) {
        return this.status != status;
    }

    public String getPeerId() {
        return peerId;
    }

    public void setPeerId(String peerId) {
        this.peerId = peerId;
    }

    public void setContactInfo(DuduContact contactInfo) {
        this.contactInfo = contactInfo;
    }

    public DuduContact getContactInfo() {
        return contactInfo;
    }

    /**
     * Tries the contact's display name first, then the peer CallInfo nickname, then an empty
     * string.
     */
    public String getNickName() {
        return contactInfo != null ? contactInfo.getShowName() : (getPeerCallInfo() != null? getPeerCallInfo().getNickname(): "");
    }

    public String getPeerAvatar() {
        // Unlike getNickName, there is no fallback to the peer CallInfo, so this returns null
        // whenever no contact is set.
        return contactInfo == null ? null : contactInfo.getAvatarUrl();
    }

    private boolean mute = false;

    private boolean isCaller;

    private boolean connBad = false; //连接不上时显示的状态

    private String sceneId;

    private String mode;

    private VideoSceneInfo videoSceneInfo;

    public boolean isMute() {
        return mute;
    }

    public void setMute(boolean mute) {
        this.mute = mute;
    }

    public boolean isConnBad() {
        return connBad;
    }

    public void setConnBad(boolean connBad) {
        this.connBad = connBad;
    }

    /**
     * Exact complement of isIdle: WaitingClose counts as idle, so a call that is still closing
     * down is reported as not active.
     */
    public synchronized boolean isNotIdle() {
        return status != Status.Idle && status != Status.WaitingClose;
    }

    public synchronized boolean isIdle() {
        return status == Status.Idle || status == Status.WaitingClose;
    }

    public String getSceneId() {
        return sceneId;
    }

    public void setSceneId(String sceneId) {
        this.sceneId = sceneId;
    }

    public VideoSceneInfo getVideoSceneInfo() {
        return videoSceneInfo;
    }

    public void setVideoSceneInfo(VideoSceneInfo videoSceneInfo) {
        this.videoSceneInfo = videoSceneInfo;
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public boolean isCaller() {
        return isCaller;
    }

    public void setIsCaller(boolean isCaller) {
        this.isCaller = isCaller;
    }

    private boolean together = false;

    public boolean isTogether() {
        return together;
    }

    public void setTogether(boolean together) {
        this.together = together;
    }

    /**
     * 视频模式
     *
     * @return true 视频模式
     */
    public boolean isVideoMode() {
        // The literal is on the left, so a null mode simply yields false.
        return "V".equals(mode);
    }

    /**
     * 群组视频的时候是否是前置摄像头
     */
    private boolean groupVideoFrontCamera = true;

    public void setGroupVideoFrontCamera(boolean groupVideoFrontCamera) {
        this.groupVideoFrontCamera = groupVideoFrontCamera;
    }

    public boolean isGroupVideoFrontCamera() {
        return groupVideoFrontCamera;
    }

    /**
     * 不是直播状态
     *
     * @return true 不是直播状态 false 是直播状态
     */
    public boolean isNotLiving() {
        return !isLiving();
    }

    public boolean isLiving() {
        // Each isStatus call takes the lock on its own, so status can change between the two
        // checks.
        return isStatus(Status.Living) || isStatus(Status.GroupLiving);
    }

    public void setIncomingFromBackground(boolean incomingFromBackground) {
        this.incomingFromBackground = incomingFromBackground;
    }

    public boolean isIncomingFromBackground() {
        return incomingFromBackground;
    }

    private boolean peerUserFrontCamera = true;

    public boolean isPeerUserFrontCamera() {
        return peerUserFrontCamera;
    }

    public void setPeerUserFrontCamera(boolean peerUserFrontCamera) {
        this.peerUserFrontCamera = peerUserFrontCamera;
    }

    /**
     * getActivityResults hands out this same list, so callers that change it change the stored
     * state.
     */
    private List<ActivityResult> activityResults = new ArrayList<ActivityResult>();

    public List<ActivityResult> getActivityResults() {
        return activityResults;
    }

    public void addActivityResult(String gameId) {
        // Reuses the find-or-create lookup and ignores its result, so adding an id that already
        // exists leaves the list unchanged and each id appears once.
        getActivityResult(gameId);
    }

    /**
     * Scans the list linearly and compares each stored id with gameId. It appends a new
     * ActivityResult only when none matches.
     */
    private ActivityResult getActivityResult(String gameId) {
        Iterator<ActivityResult> iterator = activityResults.iterator();

        ActivityResult result;
        while (iterator.hasNext()) {
            result = iterator.next();
            if (result.getId().equals(gameId)) {
                return result;
            }
        }

        result = new ActivityResult(gameId);
        activityResults.add(result);
        return result;
    }

    public boolean isMaster(String userId) {
        // Compares the two ids as strings. For example, userId "b" against peerId "a" gives true
        // and "a" against "b" gives false, while equal ids give false. A null userId or peerId
        // throws NullPointerException.
        return userId.compareTo(peerId) > 0;
    }

    private  String tempRoomId;

    public void setTempRoomId(String tempRoomId) {
        this.tempRoomId = tempRoomId;
    }

    public String getTempRoomId() {
        return tempRoomId;
    }

    private boolean isScreenShare;

    public boolean isScreenShare(){
        return isScreenShare;
    }

    public void setScreenShare(boolean isScreenShare){
        this.isScreenShare = isScreenShare;
    }
}
