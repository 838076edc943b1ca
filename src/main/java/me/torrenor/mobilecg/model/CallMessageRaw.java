/*
 * Gathers the outcome fields of a call: talk time, traffic data, tips, a missed count, activity
 * results, a reason, and the myExtra and peerExtra strings. Its setters return this for chaining,
 * and toString lists every field.
 */
package me.torrenor.mobilecg.model;

import java.util.ArrayList;
import java.util.List;

import me.torrenor.mobilecg.KeepAll;

@KeepAll
public class CallMessageRaw {

	private long talkTime;
	private String trafficData;
	private String tips;
	/**
	 * missed is an int rather than a boolean, and the shown code puts no range on it.
	 */
	private int missed;
	/**
	 * Starts as an empty list, so getActivityResults returns a list rather than null until
	 * setActivityResults replaces it. That setter stores whatever list it is given, null included,
	 * without copying.
	 */
	private List<ActivityResult> activityResults = new ArrayList<>();
	private String reason;
	private String myExtra;
	private String peerExtra;

	public long getTalkTime() {
		return talkTime;
	}

	public CallMessageRaw setTalkTime(long talkTime) {
		this.talkTime = talkTime;
		return this;
	}

	public String getTrafficData() {
		return trafficData;
	}

	public CallMessageRaw setTrafficData(String trafficData) {
		this.trafficData = trafficData;
		return this;
	}

	public String getTips() {
		return tips;
	}

	public CallMessageRaw setTips(String tips) {
		this.tips = tips;
		return this;
	}

	public int getMissed() {
		return missed;
	}

	public CallMessageRaw setMissed(int missed) {
		this.missed = missed;
		return this;
	}

	public List<ActivityResult> getActivityResults() {
		return activityResults;
	}

	public CallMessageRaw setActivityResults(List<ActivityResult> activityResults) {
		this.activityResults = activityResults;
		return this;
	}

	public CallMessageRaw setReason(String reason) {
		this.reason = reason;
		return this;
	}

	public String getReason() {
		return reason;
	}

	public String getMyExtra() {
		return myExtra;
	}

	public CallMessageRaw setMyExtra(String myExtra) {
		this.myExtra = myExtra;
		return this;
	}

	public String getPeerExtra() {
		return peerExtra;
	}

	public CallMessageRaw setPeerExtra(String peerExtra) {
		this.peerExtra = peerExtra;
		return this;
	}

	@Override
	public String toString() {
		return "CallMessageRaw{" +
				"talkTime=" + talkTime +
				", trafficData='" + trafficData + '\'' +
				", tips='" + tips + '\'' +
				", missed=" + missed +
				", activityResults=" + activityResults +
				", reason='" + reason + '\'' +
				", myExtra='" + myExtra + '\'' +
				", peerExtra='" + peerExtra + '\'' +
				'}';
	}
}
