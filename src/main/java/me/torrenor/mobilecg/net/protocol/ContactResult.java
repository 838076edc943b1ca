/*
 * Maps one contact from a server response, binding JSON keys to fields by JSONField names. Several
 * of these names differ from the field names: id maps to uid, conversation to setting, and
 * createTimeMillis to createTime. toDuduContact copies a subset of the fields into a DuduContact
 * database entity, which makes this class the bridge between the wire format and stored contacts.
 * ContactsResult, ContactsCharmResult and ContactsRetrieveResult hold arrays of it, and
 * InviteContactResult holds it for successful invites.
 */
package me.torrenor.mobilecg.net.protocol;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

import me.torrenor.mobilecg.KeepAll;
import me.torrenor.mobilecg.database.entity.ContactType;
import me.torrenor.mobilecg.database.entity.DuduContact;
import me.torrenor.mobilecg.database.entity.Gender;

@KeepAll
public class ContactResult extends BaseResult implements Serializable {
	
	/**
	 * A fixed serialVersionUID keeps Java-serialized instances readable while the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = -3897484133971279372L;


    /**
     * Public like appUserName. toDuduContact copies it through setSeq, the last call in its chain.
     */
    @JSONField(name="seq")
    public int seq;

	/**
	 * uid: 用户id
	 */
	@JSONField(name="id")
	private String uid;
	/**
	 * 用户昵称
	 */
	@JSONField(name="nickName")
	private String nickname;
	/**
	 * 手机号
	 */
	@JSONField(name="mobile")
	private String mobile;
	/**
	 * 国家区号
	 */
	@JSONField(name="countrycode")
	private String countryCode;
	/**
	 * {@link Gender}
	 */
	@JSONField(name="sex")
	private Gender sex;
	/**
	 * 头像地址
	 */
	@JSONField(name="avatar_url")
	private String avatarUrl;
	/**
	 * {@link ContactType}
	 */
	@JSONField(name="user_type")
	private ContactType type;
	/**
	 * 隐身年龄
	 */
	@JSONField(name="hide_time")
	private String hideTime;
	/**
	 * 手机号验证
	 */
	@JSONField(name="mobile_verify")
	private int mobileVerifyed;
	/**
	 * 联系人创建时间
	 */
	@JSONField(name="createTimeMillis")
	private long createTime;
	/**
	 * 用于端到端加密的公钥
	 */
	@JSONField(name="public_key")
	private String publicKey;
	/**
	 * CG联系人认证证书(根据id和public_key生成的证书)
	 */
	@JSONField(name="cert")
	private String cert;
	
	/**
	 * 聊天设置
	 */
	@JSONField(name="conversation")
	private int setting;
	/**
	 * 用户与服务器进行TCP连接时要使用的session id
	 */
	@JSONField(name="session_id")
	private String sessionId;
	
	/**
	 * 地区代码
	 */
	@JSONField(name="locale")
	private String locale;
	/**
	 * 联系人在手机中设置的名称(用户在手机通讯录中看到的名字,服务器根据用户提供的通讯录信息返回的联系人名称)
	 */
	@JSONField(name="contact_name")
	private String contact_name;
	/**
	 * 账号
	 */
	@JSONField(name="account")
	private String account;
	/**
	 * 魅力值
	 */
	@JSONField(name="score")
	private int score;
	/**
	 * 财富值
	 */
	@JSONField(name="total_score")
	private int totalScore;

    /**
     * Copied into the entity by toDuduContact through setSource. No value range is checked here.
     */
    @JSONField(name="source")
    private int source;
	
	/**
	 * 是否按手机号添加成功
	 */
	@JSONField(name="by_mobile")
	private boolean byMobile;

	/**
	 * 后台返回的联系人appUserName
	 */
	@JSONField(name="app_user_name")
	public String appUserName;

    public int getSource() {
        return source;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public String getUid() {
		return uid;
	}

	/**
	 * A null uid makes toDuduContact return null instead of an entity.
	 */
	public void setUid(String uid) {
		this.uid = uid;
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

	public String getCountryCode() {
		return countryCode;
	}

	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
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

	public ContactType getType() {
		return type;
	}

	public void setType(ContactType type) {
		this.type = type;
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
	 * toDuduContact passes this value to setModifyTime, not to a create-time setter.
	 */
	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public String getPublicKey() {
		return publicKey;
	}

	public void setPublicKey(String publicKey) {
		this.publicKey = publicKey;
	}

	public String getCert() {
		return cert;
	}

	public void setCert(String cert) {
		this.cert = cert;
	}

	public int getSetting() {
		return setting;
	}

	public void setSetting(int setting) {
		this.setting = setting;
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

	public String getContact_name() {
		return contact_name;
	}

	public void setContact_name(String contact_name) {
		this.contact_name = contact_name;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public int getScore() {
		return score;
	}

	public void setScore(int score) {
		this.score = score;
	}

	public int getTotalScore() {
		return totalScore;
	}

	public void setTotalScore(int totalScore) {
		this.totalScore = totalScore;
	}

	/**
	 * ContactsResult.getDuduContacts reads this flag to decide whether to copy the queried phone
	 * number into the entity, because toDuduContact does not copy mobile.
	 */
	public boolean isByMobile() {
		return byMobile;
	}

	public void setByMobile(boolean byMobile) {
		this.byMobile = byMobile;
	}

	public String getAppUserName() {
		return appUserName;
	}

	public void setAppUserName(String appUserName) {
		this.appUserName = appUserName;
	}

    public int getSeq() {
        return seq;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }

    /**
     * Returns null when uid is null, so callers must check the result. The fields mobile,
     * countryCode, hideTime, cert, sessionId, locale and byMobile are not copied. createTime goes
     * to setModifyTime and contact_name to setRemarkNickName. buildPinYinInfo is called after
     * every other setter except setSeq, so keep that order when you add setters.
     */
    public DuduContact toDuduContact() {
		return uid == null ? null : new DuduContact().setDuduUid(uid).setDuduNickname(nickname).setSex(sex).setAvatarUrl(avatarUrl)
				.setPersonType(type).setMobileVerified(mobileVerifyed).setPublicKey(publicKey).setSetting(setting)
				.setRemarkNickName(contact_name).setAccount(account).setScore(score).setTotalScore(totalScore)
				.setModifyTime(createTime).setSource(source).setAppUserName(appUserName).buildPinYinInfo().setSeq(seq);
	}

	@Override
	public String toString() {
		// Lists every field, including those toDuduContact does not copy, so a logged instance
		// shows the full parsed response.
		return "ContactResult{" +
				"uid='" + uid + '\'' +
				", nickname='" + nickname + '\'' +
				", mobile='" + mobile + '\'' +
				", countryCode='" + countryCode + '\'' +
				", sex=" + sex +
				", avatarUrl='" + avatarUrl + '\'' +
				", type=" + type +
				", hideTime='" + hideTime + '\'' +
				", mobileVerifyed=" + mobileVerifyed +
				", createTime=" + createTime +
				", publicKey='" + publicKey + '\'' +
				", cert='" + cert + '\'' +
				", setting=" + setting +
				", sessionId='" + sessionId + '\'' +
				", locale='" + locale + '\'' +
				", contact_name='" + contact_name + '\'' +
				", account='" + account + '\'' +
				", score=" + score +
				", totalScore=" + totalScore +
				", byMobile=" + byMobile +
				", appUserName='" + appUserName + '\'' +
				", seq=" + seq +
                ", source=" + source +
				'}';
	}
}
