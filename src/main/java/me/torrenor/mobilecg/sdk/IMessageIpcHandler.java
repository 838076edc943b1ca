/*
 * Contract for handling android.os.Message objects, keyed by the what code that getMsgWhat
 * returns.
 */
package me.torrenor.mobilecg.sdk;

import android.content.Context;
import android.os.Message;

public interface IMessageIpcHandler {

    int getMsgWhat();

    //初始化相关资源
    void doInitial(Context context);

    //在这里处理相应消息
    void handleMessage(Message msg);
}
