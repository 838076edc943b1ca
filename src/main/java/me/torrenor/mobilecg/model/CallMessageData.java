/*
 * Carries a talk time and a reason string under the JSON keys talkTime and reason, with setters
 * that return this for chaining.
 */
package me.torrenor.mobilecg.model;

import com.alibaba.fastjson.annotation.JSONField;

public class CallMessageData {

	@JSONField(name = "talkTime")
	private long talkTime;

	@JSONField(name = "reason")
	private String reason;

	public long getTalkTime() {
		return talkTime;
	}

	public CallMessageData setTalkTime(long talkTime) {
		this.talkTime = talkTime;
		return this;
	}

	public String getReason() {
		return reason;
	}

	public CallMessageData setReason(String reason) {
		this.reason = reason;
		return this;
	}
}
