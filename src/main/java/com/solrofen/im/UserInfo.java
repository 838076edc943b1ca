/*
 * Plain data holder for one user's profile, key pair, account flags and session id, filled field
 * by field by native code and read by the app through getters. Being Serializable, it can be put
 * into an Intent or a Bundle. Every field stays null, 0 or false until its setter runs.
 */
package com.solrofen.im;

import java.io.Serializable;

/**
 * The logged-in user (or a contact) as the native agent reports it; built by the native side
 * through the no-arg constructor and setters.
 */
public class UserInfo implements Serializable {
    /**
     * nameMd5 is how the other callbacks name a user: MessageListener events identify the sender
     * by nameMd5.
     */
    private String nameMd5;
    private String nickname;
    private String avatarUrl;
    private String signature;
    private int sex;
    private String publicKey;
    private String privateKey;
    private int mobileVerify;
    private String account;
    private boolean canAccountModify;
    private String sessionId;

    /**
     * This constructor has to stay public and take no arguments, because the native side creates
     * instances through it.
     */
    public UserInfo() {
    }

    public String getNameMd5() {
        return nameMd5;
    }

    public void setNameMd5(String nameMd5) {
        this.nameMd5 = nameMd5;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getPublicKey() {
        return publicKey;
    }

    public void setPublicKey(String publicKey) {
        this.publicKey = publicKey;
    }

    public String getPrivateKey() {
        return privateKey;
    }

    public void setPrivateKey(String privateKey) {
        this.privateKey = privateKey;
    }

    /**
     * 1 means the mobile number has been verified.
     */
    public int getMobileVerify() {
        return mobileVerify;
    }

    /**
     * Stored as given; nothing here limits the value to 0 or 1.
     */
    public void setMobileVerify(int mobileVerify) {
        this.mobileVerify = mobileVerify;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    /**
     * Uses the get prefix rather than is, so any lookup by property name has to expect
     * getCanAccountModify.
     */
    public boolean getCanAccountModify() {
        return canAccountModify;
    }

    public void setCanAccountModify(boolean canAccountModify) {
        this.canAccountModify = canAccountModify;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }
}
