/*
 * Builds the chat function menu items separately for single and group chats, says whether the
 * default items are kept, and receives item clicks together with the chat id and chat type.
 */
package me.torrenor.mobilecg.sdk;

import android.content.Context;

import java.util.List;

import me.torrenor.mobilecg.bean.FunctionMenuData;
import me.torrenor.mobilecg.constant.ChatType;

//聊天中，功能菜单的相关构造
public interface FunctionMenuHandler {

    List<FunctionMenuData> getSingleChatFunctionMenu(Context activityContext);

    List<FunctionMenuData> getGroupChatFunctionMenu(Context activityContext);

    boolean needDefaultSingleChatFunctionMenuItem();

    boolean needDefaultGroupChatFunctionMenuItem();

    void onMenuItemClick(Context context , String chatId  ,ChatType  chatType , FunctionMenuData item);

}
