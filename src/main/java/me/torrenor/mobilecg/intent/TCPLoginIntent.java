/*
 * Carries a TCP login outcome, an error code and a success flag, as extras on an Intent with a
 * fixed action, and rebuilds the object from such an Intent. Fields are public and also have
 * setters that return the instance for chaining.
 */
package me.torrenor.mobilecg.intent;

import android.content.Intent;

public class TCPLoginIntent {

    public int   errorCode;
    public boolean success;

    public Intent getIntent_() {
        Intent intent = new Intent("me.torrenor.open_login_tcp");
        putIntent_(intent);
        return intent;
    }

    public void putIntent_(Intent intent_) {
        intent_.putExtra("errorCode", errorCode);
        intent_.putExtra("success", success);
    }

    public static TCPLoginIntent build(Intent intent_) {
        TCPLoginIntent instance = new TCPLoginIntent();
        instance.parseIntent_(intent_);
        return instance;
    }

    /**
     * Missing extras read as error code 0 and success false, so an Intent without them parses as a
     * failed result.
     */
    private void parseIntent_(Intent intent_) {
        errorCode = intent_.getIntExtra("errorCode", 0);
        success = intent_.getBooleanExtra("success", false);
    }

    public TCPLoginIntent setErrorCode(int errorCode) {
        this.errorCode = errorCode;
        return this;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public TCPLoginIntent setSuccess(boolean success) {
        this.success = success;
        return this;
    }

    public boolean isSuccess() {
        return success;
    }
}
