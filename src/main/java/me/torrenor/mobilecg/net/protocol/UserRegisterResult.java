/*
 * Holds the account data that a register or login reply returns, parsed by fastjson through the
 * @JSONField key names and extending BaseResult. The first block of fields (id, createTimeMillis,
 * account, nickName, avatar, sessionId) sits apart from a longer block marked @Deprecated. That
 * mark only draws compiler warnings, so fastjson still fills those fields whenever their keys are
 * present. Fields are public and also have getters and setters, and the class declares
 * Serializable.
 */
package me.torrenor.mobilecg.net.protocol;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

import me.torrenor.mobilecg.KeepAll;
import me.torrenor.mobilecg.database.entity.ContactType;
import me.torrenor.mobilecg.database.entity.Gender;

@KeepAll
public class UserRegisterResult extends BaseResult implements Serializable {
	/**
	 * 已经注册成功, 登录成功
	 */
	public static final int REGISTER_SUCESS = 0;
	/**
	 * REGISTER_SUCESS and CANNOT_BE_MODIFIED are both 0, while REGISTER_FAIL and CAN_BE_MODIFIED
	 * are both 1, so a bare number does not tell which pair it belongs to; compare each field only
	 * with its own pair.
	 */
	public static final int REGISTER_FAIL = 1;

	/**
	 * 不能修改
	 */
	public static final int CANNOT_BE_MODIFIED = 0;
	/**
	 * 昵称可以修改
	 */
	public static final int CAN_BE_MODIFIED = 1;

	/**
	 * The JSON key id lands here, under a different Java name.
	 */
	@JSONField(name = "id")
	public String thirdId;
	/**
	 * 服务器时间戳
	 */
	@JSONField(name = "createTimeMillis")
	public String createTime;
	@JSONField(name = "account")
	public String account;
	@JSONField(name = "nickName")
	public String nickname;
	@JSONField(name = "avatar")
	public String avatarUrl;
	@JSONField(name = "sessionId")
	public String sessionId;


	/**
	 * 服务器ip和端口
	 */
	@JSONField(name = "tcp_server")
	@Deprecated
	public String[] tcpServers;
	@JSONField(name = "file_server")
	@Deprecated
	public String[] fileServers;

	/**
	 * telephone number
	 */
	@JSONField(name = "mobile")
	@Deprecated
	public String mobile;
	@JSONField(name = "countrycode")
	@Deprecated
	public String countrycode;
	@JSONField(name = "locale")
	@Deprecated
	public String locale;
	/**
	 * is not used
	 */
	@JSONField(name = "sex")
	@Deprecated
	public Gender sex;
	/**
	 * user's type
	 */
	@JSONField(name = "user_type")
	@Deprecated
	public ContactType userType;
	/**
	 * hide_time is kept as text, not converted to a time value.
	 */
	@JSONField(name = "hide_time")
	@Deprecated
	public String hideTime;
	/**
	 * is not used
	 */
	@JSONField(name = "mobile_verify")
	@Deprecated
	public int mobileVerifyed;
	/**
	 * The JSON key conversation maps to this int named setting, which is read through getSetting.
	 */
	@JSONField(name = "conversation")
	@Deprecated
	public int setting;
	@JSONField(name = "public_key")
	@Deprecated
	public String publicKey;
	/**
	 * Holds the value sent under can_be_modified; CAN_BE_MODIFIED and CANNOT_BE_MODIFIED above
	 * name its values 1 and 0.
	 */
	@JSONField(name = "can_be_modified")
	@Deprecated
	public int canModify;

	/**
	 * Returns the stored array itself, so callers that change it change this object.
	 */
	public String[] getTcpServers() {
		return tcpServers;
	}

	public void setTcpServers(String[] tcpServers) {
		this.tcpServers = tcpServers;
	}

	public String[] getFileServers() {
		return fileServers;
	}

	public void setFileServers(String[] fileServers) {
		this.fileServers = fileServers;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getCountrycode() {
		return countrycode;
	}

	public void setCountrycode(String countrycode) {
		this.countrycode = countrycode;
	}

	public Gender getSex() {
		return sex;
	}

	public void setSex(Gender sex) {
		this.sex = sex;
	}

	public String getAvatarUrl() {
		return avatarUrl;
	}

	public void setAvatarUrl(String avatarUrl) {
		this.avatarUrl = avatarUrl;
	}

	public ContactType getUserType() {
		return userType;
	}

	public void setUserType(ContactType userType) {
		this.userType = userType;
	}

	public String getHideTime() {
		return hideTime;
	}

	public void setHideTime(String hideTime) {
		this.hideTime = hideTime;
	}

	public int getMobileVerifyed() {
		return mobileVerifyed;
	}

	public void setMobileVerifyed(int mobileVerifyed) {
		this.mobileVerifyed = mobileVerifyed;
	}

	/**
	 * createTimeMillis arrives as text and is returned as a String; parse it before doing
	 * arithmetic.
	 */
	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getPublicKey() {
		return publicKey;
	}

	public void setPublicKey(String publicKey) {
		this.publicKey = publicKey;
	}

	public int getSetting() {
		return setting;
	}

	public void setSetting(int setting) {
		this.setting = setting;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public int getCanModify() {
		return canModify;
	}

	public void setCanModify(int canModify) {
		this.canModify = canModify;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public String getLocale() {
		return locale;
	}

	public void setLocale(String locale) {
		this.locale = locale;
	}

	public void setThirdId(String thirdId) {
		this.thirdId = thirdId;
	}

	public String getThirdId() {
		return thirdId;
	}

	@Override
	public String toString() {
		// Prints only thirdId, nickname, avatarUrl, createTime, account and sessionId; the
		// deprecated fields and the BaseResult fields are left out.
		return "UserRegisterResult{" +
				", thirdId='" + thirdId + '\'' +
				", nickname='" + nickname + '\'' +
				", avatarUrl='" + avatarUrl + '\'' +
				", createTime='" + createTime + '\'' +
				", account='" + account + '\'' +
				", sessionId='" + sessionId + '\'' +
				'}';
	}
}
