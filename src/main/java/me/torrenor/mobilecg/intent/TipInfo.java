/*
 * Moves a tip text and two flags, fixed and clearTip, between this object and an Intent with the
 * action "live.tip"; getIntent_ writes them through putIntent_, and build reads them back through
 * parseIntent_. Setters return the instance for chaining.
 */
package me.torrenor.mobilecg.intent;

import android.content.Intent;

public class TipInfo {

    boolean fixed;
    boolean clearTip;
    String tip;

    public Intent getIntent_() {
        Intent intent = new Intent("live.tip");
        putIntent_(intent);
        return intent;
    }

    public void putIntent_(Intent intent_) {
        intent_.putExtra("fixed", fixed);
        intent_.putExtra("clearTip", clearTip);
        intent_.putExtra("tip", tip);
    }

    public static TipInfo build(Intent intent_) {
        TipInfo instance = new TipInfo();
        instance.parseIntent_(intent_);
        return instance;
    }

    /**
     * Absent flags read as false, while an absent tip string comes back as null, so callers of
     * getTip must handle null.
     */
    private void parseIntent_(Intent intent_) {
        fixed = intent_.getBooleanExtra("fixed", false);
        clearTip = intent_.getBooleanExtra("clearTip", false);
        tip = intent_.getStringExtra("tip");
    }

    public TipInfo setFixed(boolean fixed) {
        this.fixed = fixed;
        return this;
    }

    public boolean isFixed() {
        return fixed;
    }

    public TipInfo setClearTip(boolean clearTip) {
        this.clearTip = clearTip;
        return this;
    }

    public boolean isClearTip() {
        return clearTip;
    }

    public TipInfo setTip(String tip) {
        this.tip = tip;
        return this;
    }

    public String getTip() {
        return tip;
    }
}
