/*
 * Holds extra per-message data: animation, resend flag, progress, source file, time interval,
 * unread status, description and its language. The data is written under fastjson keys, and the
 * class is also Serializable and Cloneable. Two constructors fill the core fields, and a
 * no-argument one leaves everything at defaults. equals and hashCode agree on the same seven
 * fields, so desc, descLang and notSupportSend never affect equality or hashing.
 */
package me.torrenor.mobilecg.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.j256.ormlite.field.types.JsonObject;

import java.io.Serializable;

import me.torrenor.mobilecg.KeepAll;

@KeepAll
public class DuduMessageExtra implements JsonObject, Serializable, Cloneable {
	private static final long serialVersionUID = 4735180204920110976L;
	
	@JSONField(name = "animation")
	private int animation;
	
	@JSONField(name = "is_resend")
	private boolean isResend;
	
	/**
	 * Stored under the JSON key is_have_against. Both full constructors fill it from their
	 * deletedUids parameter.
	 */
	@JSONField(name = "is_have_against")
	private String againstStatus;
	
	@JSONField(name = "progress")
	private double progress;
	
	@JSONField(name = "src_file")
	private String srcFile;
	
	@JSONField(name = "time_internal")
	private int timeInternal;
	
	/**
	 * The JSON key is unread_staus, spelled like the field, so any JSON this class reads or writes
	 * uses that exact spelling.
	 */
	@JSONField(name = "unread_staus")
	private String unreadStaus;
	
	@JSONField(name = "desc")
	private String desc;

	@JSONField(name = "desc_lang")
	private String descLang;
	
	@JSONField(name = "not_support_send")
	private boolean notSupportSend;
	
	/**
	 * Leaves isResend false, desc and descLang null, and notSupportSend false. The deletedUids
	 * argument goes into againstStatus.
	 */
	public DuduMessageExtra(int timeInternal, String unreadStaus,
			String srcFile, double progress, int animation,String deletedUids) {
		super();
		this.timeInternal = timeInternal;
		this.unreadStaus = unreadStaus;
		this.srcFile = srcFile;
		this.progress = progress;
		this.animation = animation;
		this.againstStatus = deletedUids;
	}
	
	/**
	 * Same as the six-argument constructor, but also sets isResend.
	 */
	public DuduMessageExtra(int timeInternal, String unreadStaus,
			String srcFile, double progress, int animation,String deletedUids,boolean isResend) {
		super();
		this.timeInternal = timeInternal;
		this.unreadStaus = unreadStaus;
		this.srcFile = srcFile;
		this.progress = progress;
		this.animation = animation;
		this.againstStatus = deletedUids;
		this.isResend = isResend;
	}

	/**
	 * Lists only six fields, leaving out isResend, desc, descLang and notSupportSend.
	 */
	@Override
	public String toString() {
		return "DuduMessageExtra [timeInternal=" + timeInternal
				+ ", unreadStaus=" + unreadStaus + ", srcFile=" + srcFile
				+ ", progress=" + progress + ", animation=" + animation
				+ ", againstStatus=" + againstStatus + "]";
	}

	public boolean isResend() {
		return isResend;
	}

	public void setResend(boolean isResend) {
		this.isResend = isResend;
	}
	
	public String getAgainstStatus() {
		return againstStatus;
	}

	public void setAgainstStatus(String againstStatus) {
		this.againstStatus = againstStatus;
	}

	public int getAnimation() {
		return animation;
	}

	public void setAnimation(int animation) {
		this.animation = animation;
	}

	public double getProgress() {
		return progress;
	}

	public void setProgress(double progress) {
		this.progress = progress;
	}

	public DuduMessageExtra() {
	}

	public int getTimeInternal() {
		return timeInternal;
	}

	public void setTimeInternal(int timeInternal) {
		this.timeInternal = timeInternal;
	}

	public String getUnreadStaus() {
		return unreadStaus;
	}

	public void setUnreadStaus(String unreadStaus) {
		this.unreadStaus = unreadStaus;
	}

	public String getSrcFile() {
		return srcFile;
	}

	public void setSrcFile(String srcFile) {
		this.srcFile = srcFile;
	}

	/**
	 * Uses the common 31-multiplier scheme. Null strings contribute 0, isResend adds 1231 or 1237,
	 * and progress is folded from its raw long bits by XOR of the high and low halves, as
	 * Double.hashCode does.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((againstStatus == null) ? 0 : againstStatus.hashCode());
		result = prime * result + animation;
		result = prime * result + (isResend ? 1231 : 1237);
		long temp;
		temp = Double.doubleToLongBits(progress);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		result = prime * result + ((srcFile == null) ? 0 : srcFile.hashCode());
		result = prime * result + timeInternal;
		result = prime * result
				+ ((unreadStaus == null) ? 0 : unreadStaus.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		DuduMessageExtra other = (DuduMessageExtra) obj;
		if (againstStatus == null) {
			if (other.againstStatus != null)
				return false;
		} else if (!againstStatus.equals(other.againstStatus))
			return false;
		if (animation != other.animation)
			return false;
		if (isResend != other.isResend)
			return false;
		// Compares progress by raw bits, so NaN equals NaN while 0.0 and -0.0 differ, which keeps
		// equals consistent with hashCode.
		if (Double.doubleToLongBits(progress) != Double
				.doubleToLongBits(other.progress))
			return false;
		if (srcFile == null) {
			if (other.srcFile != null)
				return false;
		} else if (!srcFile.equals(other.srcFile))
			return false;
		if (timeInternal != other.timeInternal)
			return false;
		if (unreadStaus == null) {
			if (other.unreadStaus != null)
				return false;
		} else if (!unreadStaus.equals(other.unreadStaus))
			return false;
		return true;
	}

	public String getDesc() {
		return desc;
	}

	public String getDescLang() {
		return descLang;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public void setDescLang(String descLang) {
		this.descLang = descLang;
	}

	public boolean isNotSupportSend() {
		return notSupportSend;
	}

	public void setNotSupportSend(boolean notSupportSend) {
		this.notSupportSend = notSupportSend;
	}

	/**
	 * Object.clone makes a shallow copy, and every field here is a primitive or a String. Because
	 * the class implements Cloneable, the catch branch is not reached and the result is not null.
	 */
	@Override
	public Object clone() {
		Object tmp = null;
		try {
			tmp = super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return tmp;
	}
}
