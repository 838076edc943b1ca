/*
 * Gathers the navigation steps behind the chat screens. It supplies the chat Activity class and
 * opens the group list, single chat, group chat, incoming video, live and outgoing video call
 * pages. It also closes a live view by its numeric room id.
 */
package me.torrenor.mobilecg.sdk;

import android.app.Activity;

/**
 * UI界面相关逻辑的接口定义，UI界面跳转相关逻辑封装在此类的实现中。
 */
public interface UILogicHandler {
    Class<? extends Activity> getActivityForChat();

    //显示我的群聊列表界面的逻辑
    void showMyGroupsPage();

    //显示单聊界面的逻辑
    void showSingleChatPage(String friendId);

    //显示群聊界面的逻辑
    void showGroupChatPage(String groupId);

    //显示视频通话来电的界面逻辑
    void showVideoIncomingPage(boolean fromGroup);

    //显示视频直播的界面逻辑
    void showVideoLivingPage(boolean isHost);

    //显示拨打视频通话，等待接通的界面
    void showVideoCallingPage(String friendId);

    void closeLiveView(int roomId);

}
