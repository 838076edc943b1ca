/*
 * Holds one party's call profile, mapped to JSON keys by fastjson annotations, with setters that
 * mostly return this for chaining. Two computed checks read bits of functionBit: bit 0 plus a
 * version test decides the bubble game, and bit 1 marks a voice call. versionIsBigger packs dotted
 * version strings into integers and compares them.
 */
package me.torrenor.mobilecg.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

import me.torrenor.mobilecg.KeepAll;
import me.torrenor.mobilecg.util.Utils;

@KeepAll
public class CallInfo implements Serializable {


	private static final long serialVersionUID = 3006696886540635239L;
	public final static int BUBBLE_GAME_FLAG = 0b0;
	public final static int FUNCTION_BIT_VOICE_CALL = 0b10;
	private final static int BUBBLE_GAME_ENABLE_FLAG = 0b01;


	@JSONField(name = "id")
	private String id;
	@JSONField(name = "nickname")
	private String nickname;
	@JSONField(name = "mobile")
	private String mobile;
	@JSONField(name = "country_code")
	private String countryCode;
	@JSONField(name = "avatar_url")
	private String avatarUrl;
	@JSONField(name = "version")
	private String version;
	/**
	 * Bit field where bit 0 feeds isBubbleGameEnable and bit 1 feeds isVoiceCall, so 3 sets both
	 * and 2 sets only the voice call.
	 */
	@JSONField(name = "function_bit")
	private long functionBit;

	@JSONField(name = "mode")
	private String mode;
	@JSONField(name = "game_id")
	private String gameId;

	@JSONField(name = "extra")
	private String extra;

	public String getId() {
		return id;
	}

	public CallInfo setId(String id) {
		this.id = id;
		return this;
	}

	public String getNickname() {
		return nickname;
	}

	public CallInfo setNickname(String nickname) {
		this.nickname = nickname;
		return this;
	}

	public String getMobile() {
		return mobile;
	}

	public CallInfo setMobile(String mobile) {
		this.mobile = mobile;
		return this;
	}

	public String getCountrycode() {
		return countryCode;
	}

	public CallInfo setCountrycode(String countrycode) {
		this.countryCode = countrycode;
		return this;
	}

	public String getAvatar_url() {
		return avatarUrl;
	}

	public CallInfo setAvatar_url(String avatar_url) {
		this.avatarUrl = avatar_url;
		return this;
	}

	public String getVersion() {
		return version;
	}

	public CallInfo setVersion(String version) {
		this.version = version;
		return this;
	}

	public long getFunctionBit() {
		return functionBit;
	}

	public CallInfo setFunctionBit(long funtionBit) {
		this.functionBit = funtionBit;
		return this;
	}

	@Override
	public String toString() {
		return "CallInfo{" +
				"id='" + id + '\'' +
				", nickname='" + nickname + '\'' +
				", mobile='" + mobile + '\'' +
				", countryCode='" + countryCode + '\'' +
				", version='" + version + '\'' +
				", functionBit=" + functionBit +
				", mode='" + mode + '\'' +
				", gameId='" + gameId + '\'' +
				", extra='" + extra + '\'' +
				'}';
	}

	/**
	 * With both flags false, fastjson does not treat this computed getter as a property. It needs
	 * bit 0 and isValidVersion, so functionBit 1 with version "0.9.2" gives false.
	 */
	@JSONField(deserialize=false,serialize=false)
	public boolean isBubbleGameEnable() {
		return (functionBit & BUBBLE_GAME_ENABLE_FLAG) == BUBBLE_GAME_ENABLE_FLAG
				&& isValidVersion();
	}

	@JSONField(deserialize=false,serialize=false)
	public boolean isVoiceCall() {
		return (functionBit & FUNCTION_BIT_VOICE_CALL) == FUNCTION_BIT_VOICE_CALL;
	}

	/**
	 * Parses the first three characters as a double: "1.2.3" gives 1.2 and passes, while "0.9.1"
	 * gives 0.9 and fails. A null or too-short version throws inside the try and yields false.
	 */
	private boolean isValidVersion() {
		boolean valid = false;
		try {
			double ver = Double.parseDouble(version.substring(0, 3));
			if(ver >= 1.0) {
				valid = true;
			}
		}catch (Exception e) {
		}
		return valid;
	}

	/**
	 * Packs "a.b.c" as (a << 16) + (b << 8) + c, so "1.2.3" becomes 65536 + 512 + 3 = 66051. Any
	 * other part count, or a value Utils.isNull rejects, gives 0.
	 */
	private int getVersionCode(String ver) {
		if (!Utils.isNull(ver)) {
			String[] vs = ver.split("\\.");
			if (vs.length == 3) {
				try {
					int v1 = (str2int(vs[0]) << 16) + (str2int(vs[1]) << 8);
					int v2 = str2int(vs[2]);
					return v1 + v2;
				} catch (Exception e) {
				}
			}
		}
		return 0;
	}

	private int str2int(String v) {
		int i = 0;
		try {
			// Drops non-digits first, so "3-beta" gives 3. A part with no digits becomes empty,
			// parseInt throws, and the part counts as 0.
			v = v.replaceAll("\\D", "");
			i = Integer.parseInt(v);
		} catch (Exception e) {
		}
		return i;
	}

	/**
	 * True when this version's code is at least v's, so equal versions pass. Unparsable versions
	 * code to 0, so version "2.0" against v "x" gives true.
	 */
	public boolean versionIsBigger(String v) {
		boolean result = false;
		int c = getVersionCode(version);
		if (c >= getVersionCode(v)) {
			result = true;
		}
		Utils.debugFormat("CallService checkVersion " + v + "," + result);
		return result;
	}

	public String getMode() {
		return mode;
	}

	public CallInfo setMode(String mode) {
		this.mode = mode;
		return this;
	}

	public String getGameId() {
		return gameId;
	}

	public void setGameId(String gameId) {
		this.gameId = gameId;
	}

	public String getExtra() {
		return extra;
	}

	public CallInfo setExtra(String extra) {
		this.extra = extra;
		return this;
	}
}
