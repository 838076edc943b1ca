/*
 * Holds the process-wide state of one live video session in a single shared instance. It tracks
 * the session state and role codes, the chat room and anchor ids, the stream info and RTMP server
 * list, and a newest-first audience list capped at MAX_AUDIENCE_SIZE. It also tracks the users
 * currently co-streaming, those waiting keyed by csrc, and a cache of chat messages held by weak
 * references. getInstance creates the instance lazily, and newInstance replaces it. Scalar fields
 * are volatile; the line-player list and audience methods synchronize on the instance.
 */
package me.torrenor.mobilecg.call;

import android.support.annotation.NonNull;
import android.util.SparseArray;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import me.torrenor.mobilecg.database.entity.GenericMessage;
import me.torrenor.mobilecg.net.protocol.AudienceInfo;
import me.torrenor.mobilecg.net.protocol.LiveVideoInfo;

public class LiveState {

    /**
     * Role value until setRole is called.
     */
    public static final int NO_SET = -1;
    /** 初始化 */
    public static final int STATE_IDLE = 1;
    /** 正在开视频，创建房间 */
    public static final int STATE_CREATE = 2;
    /** 视频直播中 */
    public static final int STATE_LIVING = 3;
    /** 正在加入房间 */
    public static final int STATE_JOIN = 4;
    /** 已在房间中，观众状态 */
    public static final int STATE_WATCHING = 5;
    /** 申请连麦中 */
    public static final int STATE_REQUEST_LINE = 6;
    /** 主播连麦中(挂机) */
    public static final int STATE_LINING = 7;
    /**
     * Starts at 1, the same value as STATE_IDLE.
     */
    private volatile int state = 1;


    /** 主播 */
    public static final int ANCHOR = 5;
    /** 观众 */
    public static final int AUDIENCE = 1;
    public static final int GUEST = 6;
    /**
     * Stays NO_SET until setRole is called; otherwise compared against ANCHOR, AUDIENCE or GUEST.
     */
    private volatile int role = NO_SET;
    private volatile String chatRoomId;
    private volatile LiveVideoInfo liveVideoInfo;
    private volatile String[] watchRtmpServer;

    private volatile List<AudienceInfo> audiences = new ArrayList<>();

    /** 正在连麦的用户 */
    LinkedList<LinePlayer> linePlayers = new LinkedList<>();

    /** 等待连麦的用户 */
    SparseArray<LinePlayer> waitingLinePlayers = new SparseArray<>();

    /** 最大 观众 数 */
    public static final int MAX_AUDIENCE_SIZE = 5;

    /** 消息缓存池 */
    Map<String, WeakReference<GenericMessage>> messageCache = new ConcurrentHashMap<>();

    private volatile String anchorId;

    private static LiveState instance;

    private LiveState() {}

    /**
     * Creates the session only on first use; later calls return the same object until newInstance
     * replaces it.
     */
    public static synchronized LiveState getInstance() {
        if (instance == null) {
            instance = newInstance();
        }
        return instance;
    }

    /**
     * Discards the current session by swapping in a fresh instance with every field back at its
     * default; references taken earlier from getInstance still point at the old object.
     */
    public static synchronized LiveState newInstance() {
        instance = new LiveState();
        return instance;
    }

    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        this.role = role;
    }

    private int orientation;

    public static final int VIDEO_ASPECT = 1365;
    public static final int VERTICAL = 1;
    public static final int HORIZONTAL = 2;

    /**
     * Marker annotation used on setOrientation's parameter; it declares no members, so it checks
     * nothing.
     */
    public @interface Orientation {

    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getChatRoomId() {
        return chatRoomId;
    }

    public void setChatRoomId(String chatRoomId) {
        this.chatRoomId = chatRoomId;
    }

    public LiveVideoInfo getLiveVideoInfo() {
        return liveVideoInfo;
    }

    public void setLiveVideoInfo(LiveVideoInfo liveVideoInfo) {
        this.liveVideoInfo = liveVideoInfo;
    }

    public void setWatchRtmpServer(@NonNull String[] watchRtmpServer) {
        this.watchRtmpServer = watchRtmpServer;
    }

    public String[] getWatchRtmpServer() {
        return watchRtmpServer;
    }

    /**
     * Returns the list itself, so changes made through it bypass the duplicate check in
     * addLinePlayer.
     */
    public LinkedList<LinePlayer> getLinePlayers() {
        return linePlayers;
    }

    public void setLinePlayers(LinkedList<LinePlayer> linePlayers) {
        this.linePlayers = linePlayers;
    }

    public void setAnchorId(String anchorId) {
        this.anchorId = anchorId;
    }

    public String getAnchorId() {
        return anchorId;
    }

    /**
     * Duplicates are detected through LinePlayer's equals; a new player goes to the end of the
     * list.
     */
    public synchronized void addLinePlayer(@NonNull LinePlayer player) {
        if (!linePlayers.contains(player)) {
            linePlayers.add(player);
        }
    }

    public synchronized void removeLinePlayer(@NonNull LinePlayer player) {
        linePlayers.remove(player);
    }

    /**
     * Removes only the first player whose user id matches; the break is needed because removing
     * from the LinkedList inside its for-each loop would otherwise make the next iteration throw
     * ConcurrentModificationException.
     */
    public synchronized void removeLinePlayer(@NonNull String userId) {
        for (LinePlayer player : linePlayers) {
            if (userId.equals(player.getUserId())) {
                linePlayers.remove(player);
                break;
            }
        }
    }

    public synchronized boolean containsLinePlayer(@NonNull String userId) {
        for (LinePlayer linePlayer : linePlayers) {
            if (userId.equals(linePlayer.getUserId())) {
                return true;
            }
        }
        return false;
    }

    public Map<String, WeakReference<GenericMessage>> getMessageCache() {
        return messageCache;
    }

    public void setMessageCache(Map<String, WeakReference<GenericMessage>> messageCache) {
        this.messageCache = messageCache;
    }

    /**
     * Keyed by message id, so a later message with the same id replaces the earlier entry. The
     * weak reference lets the message be garbage-collected once nothing else holds it, and a null
     * id makes the ConcurrentHashMap throw NullPointerException.
     */
    public void putMessageIntoCache(GenericMessage message) {
        messageCache.put(message.getId(), new WeakReference<>(message));
    }

    public GenericMessage getMessageFromCache(String id) {
        // Null both when no entry exists and when the message has already been garbage-collected.
        WeakReference<GenericMessage> weakReference = messageCache.get(id);
        if (weakReference != null)
            return weakReference.get();
        else
            return null;
    }

    public GenericMessage removeMessageFromCache(String id) {
        // The entry is removed even if its message was already collected, in which case null is
        // returned.
        WeakReference<GenericMessage> weakReference = messageCache.remove(id);
        if (weakReference != null)
            return weakReference.get();
        else
            return null;
    }

    public void clearMessageCache() {
        messageCache.clear();
    }

    public void setOrientation(@Orientation int orientation) {
        this.orientation = orientation;
    }

    public int getOrientation() {
        return orientation;
    }

    /**
     * Players are indexed by csrc, so one added under a csrc already present replaces the earlier
     * player.
     */
    public void addWaitingLinePlayer(LinePlayer player) {
        waitingLinePlayers.put(player.getCsrc(), player);
    }

    /**
     * Returns null and changes nothing when no player waits under this csrc.
     */
    public LinePlayer removeWaitingLinePlayer(int csrc) {
        LinePlayer player = waitingLinePlayers.get(csrc);
        if (player != null) {
            waitingLinePlayers.remove(csrc);
        }
        return player;
    }

    public boolean containWaitingLinePlayer(int csrc) {
        LinePlayer player = waitingLinePlayers.get(csrc);
        return player != null;
    }

    /**
     * Keeps at most MAX_AUDIENCE_SIZE entries with the newest first: with five stored as
     * [E,D,C,B,A], adding F drops the last entry A and yields [F,E,D,C,B]. An audience whose id is
     * already present is ignored.
     */
    public synchronized void addAudience(AudienceInfo audienceInfo) {
        if (!containsAudientce(audienceInfo)) {
            if (audiences.size() >= MAX_AUDIENCE_SIZE) {
                audiences.remove(audiences.size() - 1);
            }
            audiences.add(0, audienceInfo);
        }
    }

    /**
     * A read-only view backed by the live list, so later addAudience calls show through it.
     */
    public synchronized List<AudienceInfo> getAudience() {
        return Collections.unmodifiableList(audiences);
    }

    /**
     * Matches by id only; stored entries that are null or have a null id never match, and a null
     * argument is never reported as present.
     */
    private boolean containsAudientce(AudienceInfo audienceInfo) {
        if (audienceInfo == null)
            return false;

        for (AudienceInfo info : audiences) {
            if (info == null) {
                continue;
            }

            String id = info.getId();
            if (id != null && id.equals(audienceInfo.getId()))
                return true;
        }
        return false;
    }

    /**
     * orientation starts at 0, so before setOrientation neither isHorizontal nor isVertical
     * returns true.
     */
    public boolean isHorizontal() {
        return orientation == HORIZONTAL;
    }

    public boolean isVertical() {
        return orientation == VERTICAL;
    }


    @Override
    public String toString() {
        return "LiveState{" +
                "state=" + state +
                ", role=" + role +
                ", chatRoomId='" + chatRoomId + '\'' +
                ", liveVideoInfo=" + liveVideoInfo +
                ", watchRtmpServer=" + Arrays.toString(watchRtmpServer) +
                ", audiences=" + audiences +
                ", linePlayers=" + linePlayers +
                ", waitingLinePlayers=" + waitingLinePlayers +
                ", messageCache=" + messageCache +
                ", anchorId='" + anchorId + '\'' +
                ", orientation=" + orientation +
                '}';
    }
}
