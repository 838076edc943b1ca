/*
 * Defines a contact row that ORMLite stores and fastjson reads from server JSON, often mapping
 * both onto the same field under different names. The @DatabaseField fields are the persisted
 * columns. The plain fields hold search, paging and selection state in memory only. getShowName
 * picks the display name. buildPinYinInfo derives the sort and search keys from that name and from
 * the nickname, and fitSearch matches a filter against those keys. Identity for equals and
 * hashCode is the user id alone. deepClone and getObjectSize both rely on Java serialization, and
 * the CallInfo methods copy five fields in either direction.
 */
package me.torrenor.mobilecg.database.entity;

import android.text.Spannable;
import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import me.torrenor.mobilecg.KeepAll;
import me.torrenor.mobilecg.constant.SettingType;
import me.torrenor.mobilecg.database.entity.interfaces.ShowName;
import me.torrenor.mobilecg.model.CallInfo;

/**
 * 好友联系人表
 *
 */
@DatabaseTable(tableName = "DuduContact")
@KeepAll
public class DuduContact extends BaseContact implements Serializable,
        ShowName {

    /**
     * Pins the stream class id that the Java serialization in deepClone and getObjectSize writes
     * and checks.
     */
    private static final long serialVersionUID = 4544564741373831551L;

    public static final String UID = "dudu_user_id";

    public static final String USER = "user";

    public static final String IS_LOCAL = "is_local";

    // 用户昵称
    public static final String NICKNAME = "dudu_nickname";

    // 用户性别
    public static final String GENDER = "gender";

    // 用户联系人类型
    public static final String PERSON_TYPE = "person_type";

    // 置顶
    public static final String IS_TOP = "set_top";

    // 是否需要更新本地数据
    public static final String NEED_UPDATE = "need_update";

    // 创建时间
    public static final String CREATE_TIME = "create_time";

    // 第三方APP ID
    public static final String THIRDID = "third_id";

    public static final String SOURCE = "source";

    // 备注
    public static final String REMARK = "remark";
    // 拼音扩展栏
    public static final String PINYIN = "pinyin";
    // 手机号
    public static final String NUMBER = "number";
    // 国家码
    public static final String COUNTRY_CODE = "country_code";

    // message seq send msg used
    public static final String MESSAGE_SEQ = "message_seq";
    // message seq receive msg used
    public static final String MESSAGE_SEQ_RECEIVE = "message_seq_rec";
    // 用户自定义昵称
    public static final String REMARK_NICKNAME = "remark_nickname";
    /**
     * Values for contactFrom; that field starts at 0, so a new contact counts as CONTACT_FROM_CG
     * until setContactFrom says otherwise.
     */
    public static final int CONTACT_FROM_CG = 0;
    public static final int CONTACT_FROM_LOCAL = 1;

    /**
     * Persisted, unlike the isLocal on DuduConversation, and false unless setLocal changes it.
     */
    @DatabaseField(columnName = IS_LOCAL)
    private boolean isLocal = false;
    // 置顶
    @DatabaseField(columnName = IS_TOP)
    private boolean isTop;
    // 备注名
    @JSONField(name = "remark_nickname")
    @DatabaseField(columnName = REMARK_NICKNAME)
    private String remarkNickName;
    /**
     * Stored as text exactly as given to setCreateTime; nothing here parses it.
     */
    @DatabaseField(columnName = CREATE_TIME)
    private String createTime;
    @DatabaseField(columnName = PINYIN)
    private String pinyin;
    /**
     * Lowercased nickname written by buildPinYinInfo and read only by fitSearch; it has no getter
     * here.
     */
    @SuppressWarnings("unused")
    @DatabaseField(columnName = "nickname_pinyin")
    private String nicknamePinyin;
    /**
     * Holds one uppercase letter A to Z or "#", as produced by getPinyin; getPinyinInitial builds
     * it on first read when it is null.
     */
    @DatabaseField(columnName = "pinyin_initial")
    private String pinyinInitial;

    // 手机号
    @JSONField(name = "mobile")
    @DatabaseField(columnName = NUMBER)
    private String mobile;
    // 备注
    @DatabaseField(columnName = REMARK)
    private String remark;
    /**
     * Plain int column set through setSource; no value range is enforced here.
     */
    @DatabaseField(columnName = SOURCE)
    private int source;
    @DatabaseField(columnName = MESSAGE_SEQ)
    private long messageSeq;
    @DatabaseField(columnName = MESSAGE_SEQ_RECEIVE)
    private long messageSeqRec;
    private int seq;
    @DatabaseField(columnName = NEED_UPDATE)
    private boolean needUpdate;

    // 邀请人
    private String inviter;

    // 按‘编号’搜索是否匹配
    private boolean matchById = true;

    /**
     * Defaults to "#", the same placeholder getPinyin uses for names that do not start with a
     * letter A to Z.
     */
    private String belong = "#";
    private int pageNum;
    private int positionOfPage;

    private int selectStatus = 0;
    private boolean anchor = false;
    private boolean isDeleting = false;
    private boolean showAsFavi = false;

    /**
     * Transient, so Java serialization skips it and a copy made by deepClone has it null.
     */
    private transient Spannable spanableNickName;

    public boolean isShowAsFavi() {
        return showAsFavi;
    }

    public DuduContact setShowAsFavi(boolean showAsFavi) {
        this.showAsFavi = showAsFavi;
        return this;
    }

    private int contactFrom = 0;
    private int score = 0;

    private int totalScore = 0;

    /**
     * setting is declared in BaseContact; both constructors set it to 0 explicitly.
     */
    public DuduContact() {
        this.setting = 0;
    }

    /**
     * Only id, nickname and avatar are filled; the pinyin fields stay null until buildPinYinInfo
     * runs or getPinyinInitial builds them lazily.
     */
    public DuduContact(String uid, String nickname, String avatar_url) {
        this.setting = 0;
        duduUid = uid;
        this.duduNickname = nickname;
        avatarUrl = avatar_url;
    }

    /**
     * Chooses by priority: remark nickname, then remark, then nickname, then ""; for example an
     * empty remarkNickName with remark "Boss" gives "Boss", even if a nickname is set.
     */
    @Override
    public String getShowName() {
        if (!TextUtils.isEmpty(remarkNickName)) {
            return remarkNickName;
        }
        if (!TextUtils.isEmpty(remark)) {
            return remark;
        }
        return duduNickname != null ? duduNickname : "";
    }

    /**
     * Lowercases the filter once, then tries nickname, show name, pinyin and nicknamePinyin in
     * that order, stopping at the first match; a null filter throws at toLowerCase.
     */
    public boolean fitSearch(String filterStr) {
        filterStr = filterStr.toLowerCase();
        return fitWord(getDuduNickname(), filterStr)
                || fitWord(getShowName(), filterStr)
                || fitWord(pinyin, filterStr)
                || fitWord(nicknamePinyin, filterStr);
    }

    public String getRemarkNickName() {
        return remarkNickName;
    }

    /**
     * Changing the remark nickname can change getShowName, so the derived pinyin keys are rebuilt
     * at once.
     */
    public DuduContact setRemarkNickName(String remarkNickName) {
        this.remarkNickName = remarkNickName;
        buildPinYinInfo();
        return this;
    }

    public int getTotalScore() {
        return totalScore;
    }

    // 匹配分数
    public int getScore() {
        return score;
    }

    // 匹配分数
    public DuduContact setScore(int score) {
        this.score = score;
        return this;
    }

    // 总得分
    public DuduContact setTotalScore(int weightScore) {
        totalScore = weightScore;
        return this;
    }

    public int getContactFrom() {
        return contactFrom;
    }

    public DuduContact setContactFrom(int contactFrom) {
        this.contactFrom = contactFrom;
        return this;
    }

    /**
     * Mapped to the same name, public_key, both as a column and as a JSON key.
     */
    @DatabaseField(columnName = "public_key")
    @JSONField(name = "public_key")
    private String publicKey;

    // 第三方用户ID
    @DatabaseField(columnName = THIRDID)
    private String thirdId;

    // 用户通讯密钥
    @DatabaseField(columnName = "session_send_key")
    private String sessionSendKey;
    /**
     * The send and receive key columns are set and read only through their own setters and
     * getters; nothing in this class derives them.
     */
    @DatabaseField(columnName = "session_receive_key")
    private String sessionReceiveKey;
    /**
     * Kept in its own column beside mobile, which is stored in the number column and arrives in
     * JSON as "mobile".
     */
    @DatabaseField(columnName = "mobile_plain")
    private String mobilePlain;

    // 用户ID
    @JSONField(name = "id")
    @DatabaseField(columnName = UID)
    private String duduUid;

    // 国家码
    @JSONField(name = "countrycode")
    @DatabaseField(columnName = COUNTRY_CODE)
    private String countryCode;

    // 用户昵称
    @JSONField(name = "nickname")
    @DatabaseField(columnName = NICKNAME)
    private String duduNickname;

    // 性别
    @JSONField(name = "sex")
    @DatabaseField(columnName = GENDER)
    private int sex;

    // 联系人类型
    @DatabaseField(columnName = PERSON_TYPE)
    @JSONField(name = "user_type")
    private ContactType personType;

    // 联系人的头像地址
    @DatabaseField(columnName = "avatar_url")
    @JSONField(name = "avatar_url")
    private String avatarUrl;

    // 第三方的用户名
    @JSONField(name = "app_user_name")
    public String appUserName;

    // 隐藏时间
    @JSONField(name = "hide_time")
    public String blockTime;

    // 手机号是否已验证
    @JSONField(name = "mobile_verify")
    @DatabaseField(columnName = "mobile_verify")
    private int mobileVerified;

    /**
     * setPid through setAccount write fields declared in BaseContact and return this so calls can
     * be chained.
     */
    public DuduContact setPid(int pid) {
        this.pid = pid;
        return this;
    }

    public DuduContact setPublicKey(String publicKey) {
        this.publicKey = publicKey;
        return this;
    }

    public String getPublicKey() {
        return publicKey;
    }

    public DuduContact setExtra(String extra) {
        this.extra = extra;
        return this;
    }

    public DuduContact setAddTime(long addTime) {
        this.addTime = addTime;
        return this;
    }

    public DuduContact setModifyTime(long modifyTime) {
        this.modifyTime = modifyTime;
        return this;
    }

    public DuduContact setAccount(String account) {
        this.account = account;
        return this;
    }

    public DuduContact setSessionReceiveKey(String sessionReceiveKey) {
        this.sessionReceiveKey = sessionReceiveKey;
        return this;
    }

    public DuduContact setSessionSendKey(String sessionSendKey) {
        this.sessionSendKey = sessionSendKey;
        return this;
    }

    public String getSessionSendKey() {
        return sessionSendKey;
    }

    public String getSessionReceiveKey() {
        return sessionReceiveKey;
    }

    /**
     * Returns the same int as getMobileVerified; despite the is prefix it is not a boolean.
     */
    public int isMobileVerified() {
        return mobileVerified;
    }

    public DuduContact setMobileVerified(int verified) {
        this.mobileVerified = verified;
        return this;
    }

    /**
     * pinyin and pinyinInitial come from the show name and nicknamePinyin from the nickname; for
     * example remark "Bob" with nickname "alice" gives pinyin "bob", initial "B" and
     * nicknamePinyin "alice".
     */
    public DuduContact buildPinYinInfo() {
        String[] pinYins = getPinyin(getDuduNickname());
        String[] sNamePin = getPinyin(getShowName());
        pinyin = sNamePin[0];
        pinyinInitial = sNamePin[1];
        nicknamePinyin = pinYins[0];
        return this;
    }

    /**
     * 获得全拼和首字母
     */
    static String[] getPinyin(String name) {
        // Returns {lowercased name, uppercase first letter}, with "#" for an empty name and "#" as
        // the initial when the first character is not A to Z, e.g. "Zoe" gives {"zoe","Z"} and
        // "9lives" gives {"9lives","#"}.
        char initial = TextUtils.isEmpty(name) ? '#' : Character.toUpperCase(name.charAt(0));
        return new String[]{TextUtils.isEmpty(name) ? "#" : name.toLowerCase(),
                initial >= 'A' && initial <= 'Z' ? String.valueOf(initial) : "#"};
    }

    public String getDuduUid() {
        return duduUid;
    }

    public DuduContact setDuduUid(String duduUid) {
        this.duduUid = duduUid;
        return this;
    }

    /**
     * Never returns null; an unset nickname reads as "", which getPinyin then maps to "#".
     */
    public String getDuduNickname() {
        return duduNickname == null ? "" : duduNickname;
    }

    /**
     * Unlike setRemark and setRemarkNickName, this leaves the derived pinyin fields as they were;
     * buildPinYinInfo recomputes them.
     */
    public DuduContact setDuduNickname(String duduNickname) {
        this.duduNickname = duduNickname;
        return this;
    }

    @SuppressWarnings("unused")
    public int getSex() {
        return sex;
    }

    /**
     * A null gender is stored as Gender.UNKNOWN.ordinal(); any other value is stored as its
     * getType() code.
     */
    public DuduContact setSex(Gender sex) {
        if (sex == null) {
            this.sex = Gender.UNKNOWN.ordinal();
        } else
            this.sex = sex.getType();
        return this;
    }

    public DuduContact setPinyin(String pinyin) {
        this.pinyin = pinyin;
        return this;
    }

    /**
     * An empty or null pinyin reads as "#", which keeps such contacts under the "#" group.
     */
    @Override
    public String getPinyin() {
        return TextUtils.isEmpty(pinyin) ? "#" : pinyin;
    }

    /**
     * The lazy build replaces pinyin and nicknamePinyin as well, not only the initial.
     */
    @Override
    public String getPinyinInitial() {
        if (pinyinInitial == null) {
            buildPinYinInfo();
        }
        return pinyinInitial;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public DuduContact setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
        return this;
    }

    public ContactType getPersonType() {
        return personType;
    }

    public DuduContact setPersonType(ContactType personType) {
        this.personType = personType;
        return this;
    }

    public DuduContact setSetting(int setting) {
        this.setting = setting;
        return this;
    }

    public boolean isTop() {
        return isTop;
    }

    public DuduContact setTop(boolean isTop) {
        this.isTop = isTop;
        return this;
    }

    public boolean isAnchor() {
        return anchor;
    }

    public DuduContact setAnchor(boolean anchor) {
        this.anchor = anchor;
        return this;
    }

    public int getSelectStatus() {
        return selectStatus;
    }

    public DuduContact setSelectStatus(int selectStatus) {
        this.selectStatus = selectStatus;
        return this;
    }

    /**
     * Hashes and compares by user id only, so two instances with the same id are equal; both
     * methods need a non-null id on this object, and equals also on the other.
     */
    @Override
    public int hashCode() {
        return getDuduUid().hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        boolean ret = false;
        if (obj instanceof DuduContact) {
            DuduContact contact = (DuduContact) obj;
            ret = contact.getDuduUid().equals(getDuduUid());
        }
        return ret;
    }

    /**
     * The base id used through BaseContact is the user id.
     */
    @Override
    public String getBaseId() {
        return getDuduUid();
    }

    /**
     * Serializes this object into memory and returns the byte count; any exception during writing
     * leaves the result at 0.
     */
    public int getObjectSize() {
        ByteArrayOutputStream bo = null;
        ObjectOutputStream oo = null;
        int size = 0;
        try {
            bo = new ByteArrayOutputStream();
            oo = new ObjectOutputStream(bo);
            oo.writeObject(this);
            size = bo.size();
        } catch (Exception e) {

        } finally {
            try {
                if (bo != null) {
                    bo.close();
                }
                if (oo != null) {
                    oo.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return size;
    }

    /**
     * Copies through a serialize-then-deserialize round trip, so every serializable field is
     * copied rather than shared; it returns null if any step throws.
     */
    public DuduContact deepClone() {
        ByteArrayOutputStream bo = null;
        ObjectOutputStream oo = null;
        ByteArrayInputStream bi = null;
        ObjectInputStream oi = null;
        DuduContact contact = null;
        try {
            bo = new ByteArrayOutputStream();
            oo = new ObjectOutputStream(bo);
            oo.writeObject(this);
            bi = new ByteArrayInputStream(bo.toByteArray());
            oi = new ObjectInputStream(bi);
            contact = (DuduContact) oi.readObject();
        } catch (Exception e) {

        } finally {
            try {
                if (bo != null) {
                    bo.close();
                }
                if (oo != null) {
                    oo.close();
                }
                if (bi != null) {
                    bi.close();
                }
                if (oi != null) {
                    oi.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return contact;
    }

    public String getRemark() {
        return remark;
    }

    /**
     * The remark can become the show name, so the pinyin keys are rebuilt right away.
     */
    public DuduContact setRemark(String remark) {
        this.remark = remark;
        buildPinYinInfo();
        return this;
    }

    public DuduContact setUser(String user) {
        this.user = user;
        return this;
    }

    /**
     * A contact counts only if its setting is not blacklisted per SettingType and its personType
     * is NORMAL, REQUEST_APPROVE or SYSTEM; a null personType gives false.
     */
    @Deprecated
    public boolean isValidDuduFriend() {
        if (SettingType.isBlack(getSetting())) {
            return false;
        } else {
            return null != personType
                    && (ContactType.NORMAL.equals(personType)
                    || ContactType.REQUEST_APPROVE.equals(personType)
                    || ContactType.SYSTEM.equals(personType));
        }
    }

    @Override
    public String toString() {
        return "DuduContact [user=" + user + ", pid=" + pid + ", duduUid="
                + duduUid + ", duduNickname=" + duduNickname + ", sex=" + sex
                + ", remark=" + remark + ", pinyin=" + pinyin
                + ", pinyinInitial=" + pinyinInitial + ", avatarUrl="
                + avatarUrl + ", mobile=" + mobile + ", countryCode="
                + countryCode + ", personType=" + personType + ", setting="
                + setting + ", isTop=" + isTop + ", blockTime=" + blockTime
                + ", mobileVerified=" + mobileVerified + ", publicKey="
                + publicKey + ", sessionSendKey=" + sessionSendKey
                + ", sessionReceiveKey=" + sessionReceiveKey + ", extra="
                + extra + ", mobilePlain=" + mobilePlain + ", remarkNickName="
                + remarkNickName + ", addTime=" + addTime + ", modifyTime="
                + modifyTime + ", account=" + account + ", messageSeq="
                + messageSeq + ", messageSeqRec=" + messageSeqRec
                + ", needUpdate=" + needUpdate + ", source=" + source
                + ", matchById=" + matchById + ", belong=" + belong
                + ", pageNum=" + pageNum + ", positionOfPage=" + positionOfPage
                + ", selectStatus=" + selectStatus + ", anchor=" + anchor
                + ", isDeleting=" + isDeleting + ", showAsFavi=" + showAsFavi
                + ", contactFrom=" + contactFrom + ", score=" + score
                + ", totalScore=" + totalScore + "]";
    }

    /**
     * Copies id, nickname, mobile, country code and avatar into a new CallInfo; setCallInfo below
     * copies the same five fields back.
     */
    public CallInfo toCallInfo() {
        return new CallInfo().setId(duduUid).setNickname(duduNickname)
                .setMobile(mobile).setCountrycode(countryCode)
                .setAvatar_url(avatarUrl);
    }

    /**
     * A null info leaves this contact unchanged; otherwise the five fields are overwritten, nulls
     * included, and the pinyin keys are not rebuilt.
     */
    public DuduContact setCallInfo(CallInfo info) {
        if (info != null) {
            duduUid = info.getId();
            duduNickname = info.getNickname();
            avatarUrl = info.getAvatar_url();
            countryCode = info.getCountrycode();
            mobile = info.getMobile();
        }
        return this;
    }

    public DuduContact setAppUserName(String name) {
        this.appUserName = name;
        return this;
    }

    public String getAppUserName() {
        return appUserName;
    }

    public int getMobileVerified() {
        return mobileVerified;
    }

    /**
     * Overrides the derived initial; any later buildPinYinInfo call, including one from setRemark,
     * replaces it again.
     */
    public DuduContact setPinyinInitial(String pinyinInitial) {
        this.pinyinInitial = pinyinInitial;
        return this;
    }

    public long getMessageSeq() {
        return messageSeq;
    }

    public DuduContact setMessageSeq(long messageSeq) {
        this.messageSeq = messageSeq;
        return this;
    }

    public long getMessageSeqRec() {
        return messageSeqRec;
    }

    public DuduContact setMessageSeqRec(long messageSeqRec) {
        this.messageSeqRec = messageSeqRec;
        return this;
    }

    public String getMobilePlain() {
        return mobilePlain;
    }

    public DuduContact setMobilePlain(String mobilePlain) {
        this.mobilePlain = mobilePlain;
        return this;
    }

    /**
     * Starts true; like the other unannotated fields it is not stored.
     */
    public boolean isMatchById() {
        return matchById;
    }

    public void setMatchById(boolean matchById) {
        this.matchById = matchById;
    }

    public void setNeedUpdate(boolean needUpdate) {
        this.needUpdate = needUpdate;
    }

    public boolean isNeedUpdate() {
        return this.needUpdate;
    }

    public DuduContact setSource(int source) {
        this.source = source;
        return this;
    }

    public int getSource() {
        return source;
    }

    public int getSeq() {
        return seq;
    }

    public DuduContact setSeq(int seq) {
        this.seq = seq;
        return this;
    }

    public String getInviter() {
        return inviter;
    }

    public void setInviter(String inviter) {
        this.inviter = inviter;
    }

    public boolean isLocal() {
        return isLocal;
    }

    /**
     * Sets the persisted is_local column and returns this for chaining.
     */
    public DuduContact setLocal(boolean local) {
        isLocal = local;
        return this;
    }

    public DuduContact setCreateTime(String time) {
        this.createTime = time;
        return this;
    }
}
