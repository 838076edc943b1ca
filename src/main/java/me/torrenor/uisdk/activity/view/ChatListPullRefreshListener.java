/*
 * Adapts the chat view to the refresh widget's callback interface; it holds only the view and
 * hands each refresh to the handler that loads older messages.
 */
package me.torrenor.uisdk.activity.view;


import me.torrenor.mobilecg.views.refresh.PullToRefreshBase;

/**
 * Refresh listener that forwards each pull to refresh event, with its source widget, to the chat
 * list refresh handler on the view.
 */
final class ChatListPullRefreshListener implements PullToRefreshBase.OnRefreshListener {
  private final BaseChatView chatView;

  private ChatListPullRefreshListener(BaseChatView chatView) {
    this.chatView = chatView;
  }

  private static PullToRefreshBase.OnRefreshListener get$Lambda(BaseChatView chatView) {
    return new ChatListPullRefreshListener(chatView);
  }

  /**
   * Each call builds a new listener bound to the given view; none is shared or cached.
   */
  public static PullToRefreshBase.OnRefreshListener lambdaFactory$(BaseChatView chatView) {
    return new ChatListPullRefreshListener(chatView);
  }

  public void onRefresh(PullToRefreshBase pullToRefreshBase) {
    // The firing widget goes through unchanged, so one listener works for whichever refresh
    // control it is set on.
    this.chatView.loadOlderMessagesOnPullRefresh(pullToRefreshBase);
  }
}
