/*
 * Packs a bind outcome (status code, user object, success flag) into an Intent with a fixed action
 * and reads it back. Setters return the instance so calls can chain before getIntent_; build
 * creates a fresh instance and fills it from a received Intent.
 */
package me.torrenor.mobilecg.intent;

import android.content.Intent;

import com.solrofen.im.UserInfo;

public class BindResult {

    int status;
    UserInfo userInfo;
    boolean success;

    public Intent getIntent_() {
        Intent intent = new Intent("me.torrenor.open_bind_result");
        putIntent_(intent);
        return intent;
    }

    public void putIntent_(Intent intent_) {
        intent_.putExtra("status", status);
        intent_.putExtra("userInfo", userInfo);
        intent_.putExtra("success", success);
    }

    public static BindResult build(Intent intent_) {
        BindResult instance = new BindResult();
        instance.parseIntent_(intent_);
        return instance;
    }

    private void parseIntent_(Intent intent_) {
        status = intent_.getIntExtra("status", 0);
        // Missing extras give status 0, success false and a null user; a user extra of some other
        // Serializable type would throw ClassCastException at this cast.
        userInfo = ((UserInfo) intent_.getSerializableExtra("userInfo"));
        success = intent_.getBooleanExtra("success", false);
    }

    public BindResult setStatus(int status) {
        this.status = status;
        return this;
    }

    public int getStatus() {
        return status;
    }

    public BindResult setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
        return this;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public BindResult setSuccess(boolean success) {
        this.success = success;
        return this;
    }

    public boolean isSuccess() {
        return success;
    }
}
