/*
 * Base of the reply types: subclasses add their own fields and inherit resultCode and resultMsg,
 * which fastjson fills from the keys of the same names. resultCode stays 0 when a reply carries no
 * code.
 */
package me.torrenor.mobilecg.net.protocol;

import com.alibaba.fastjson.annotation.JSONField;

import me.torrenor.mobilecg.KeepAll;

/**
 * Status every server reply carries: a result code (2000 is success for most calls) and a message.
 */
@KeepAll
public class BaseResult {

    @JSONField(name = "resultCode")
    private int resultCode;

    @JSONField(name = "resultMsg")
    private String resultMsg;

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public String getResultMsg() {
        return resultMsg;
    }

    public void setResultMsg(String resultMsg) {
        this.resultMsg = resultMsg;
    }

    @Override
    public String toString() {
        // The fields are private, so subclasses that override this, such as GroupResult, read the
        // code through getResultCode.
        return "BaseResult{" +
                "resultCode=" + resultCode +
                ", resultMsg='" + resultMsg + '\'' +
                '}';
    }
}
