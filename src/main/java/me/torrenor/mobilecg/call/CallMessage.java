/*
 * Holds the extra fields carried in a call message as one mutable object with no validation. Each
 * setter returns the same instance, so callers can start from newInstance() and chain setters. Any
 * field left unset keeps Java's default of 0, false or null.
 */
package me.torrenor.mobilecg.call;

import java.util.List;

import me.torrenor.mobilecg.model.ActivityResult;

/**
 * 用于存储Call消息里的额外字段
 *
 */
public class CallMessage {

    /**
     * Defaults to 0 until setUseTime is called, and no unit is fixed here.
     */
    private long useTime;

    private String trafficData; //流量
    private String tips;

    public boolean isIncoming() {
        return incoming;
    }

    public CallMessage setIncoming(boolean incoming) {
        this.incoming = incoming;
        return this;
    }

    /**
     * Defaults to false, so a message never marked incoming reads as not inbound.
     */
    private boolean incoming; //in bound call

    private boolean unReadPlusOne; //是否需要将未读加一
    /**
     * Stored as given, so zero or negative counts are not rejected.
     */
    private int bubbleCount; //气泡的数量

    public List<ActivityResult> getGameResults() {
        return gameResults;
    }

    /**
     * Keeps the caller's list reference rather than a copy, so later changes to that list show
     * through getGameResults.
     */
    public CallMessage setGameResults(List<ActivityResult> gameResults) {
        this.gameResults = gameResults;
        return this;
    }

    private List<ActivityResult> gameResults; //游戏结果
    private String reason;

    private boolean missed; //是否是未接电话
    private String gameId; //游戏的id

    private String mode; // 模式

    /**
     * Only calls the no-arg constructor, for example
     * CallMessage.newInstance().setMissed(true).setReason(r).
     */
    public static CallMessage newInstance() {
        return new CallMessage();
    }

    public long getUseTime() {
        return useTime;
    }

    public CallMessage setUseTime(long useTime) {
        this.useTime = useTime;
        return this;
    }

    public String getTrafficData() {
        return trafficData;
    }

    public CallMessage setTrafficData(String trafficData) {
        this.trafficData = trafficData;
        return this;
    }


    public String getTips() {
        return tips;
    }

    public CallMessage setTips(String tips) {
        this.tips = tips;
        return this;
    }


    public String getMode() {
        return mode;
    }

    public CallMessage setMode(String mode) {
        this.mode = mode;
        return this;
    }


    public String getGameId() {
        return gameId;
    }

    public CallMessage setGameId(String gameId) {
        this.gameId = gameId;
        return this;
    }

    public boolean isMissed() {
        return missed;
    }

    /**
     * Missed and incoming are independent flags, and nothing here keeps them consistent.
     */
    public CallMessage setMissed(boolean missed) {
        this.missed = missed;
        return this;
    }

    public boolean isUnReadPlusOne() {
        return unReadPlusOne;
    }

    /**
     * Only records the flag; no unread counter is changed in this class.
     */
    public CallMessage setUnReadPlusOne(boolean unReadPlusOne) {
        this.unReadPlusOne = unReadPlusOne;
        return this;
    }

    public int getBubbleCount() {
        return bubbleCount;
    }

    public CallMessage setBubbleCount(int bubbleCount) {
        this.bubbleCount = bubbleCount;
        return this;
    }

    public String getReason() {
        return reason;
    }

    public CallMessage setReason(String reason) {
        this.reason = reason;
        return this;
    }
}
