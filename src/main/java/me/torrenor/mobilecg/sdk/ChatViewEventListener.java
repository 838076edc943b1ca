package me.torrenor.mobilecg.sdk;

import android.content.Context;
import android.view.View;

//聊天视图的事件传递
public interface ChatViewEventListener {
    /**
     * Called with the chat's view and id when a chat screen is shown. isGroupChat tells whether
     * chatId is a group id or a friend id.
     */
    void onEnterChatView(View view, String chatId, boolean isGroupChat);

    /**
     * Counterpart of onEnterChatView. It receives the same view, id and flag when the chat screen
     * is left.
     */
    void onExitChatView(View view, String chatId, boolean isGroupChat);

    /**
     * 点击单聊某人头像时回调
     *
     * @param userId  点击的用户id
     * @param friendId  对聊天的好友
     * @param activityContext 传递当前activity上下文
     * @return true:当前点击事件处理;false:默认由容器处理
     */
    boolean onSingleChatAvatarClick(String userId , String friendId, Context activityContext);

    /**
     * 点击单聊界面顶部标题时回调
     *
     * @param friendId  对聊天的好友
     * @param activityContext 传递当前activity上下文
     * @return true:当前点击事件处理;false:默认由容器处理
     */
    boolean onSingleChatTitleClick(String friendId, Context activityContext);

    /**
     * 点击群聊某人头像时回调
     *
     * @param userId  点击的用户id
     * @param groupId 点击的群聊id
     * @param activityContext 传递当前activity上下文
     * @return true:当前点击事件处理;false:默认由容器处理
     */
    boolean onGroupChatAvatarClick(String userId , String groupId, Context activityContext);

    /**
     * 点击群聊界面顶部标题时回调
     *
     * @param groupId 点击的群聊id
     * @param activityContext 传递当前activity上下文
     * @return true:当前点击事件处理;false:默认由容器处理
     */
    boolean onGroupChatTitleClick(String groupId , Context activityContext);
}
