package me.torrenor.uisdk.activity.view;


import me.torrenor.mobilecg.views.refresh.PullToRefreshBase;

/**
 * Refresh listener that forwards each pull to refresh event, with its source widget, to the chat
 * list refresh handler on the view.
 */
final class BaseChatView$$Lambda$3 implements PullToRefreshBase.OnRefreshListener {
  private final BaseChatView chatView;

  private BaseChatView$$Lambda$3(BaseChatView chatView) {
    this.chatView = chatView;
  }

  private static PullToRefreshBase.OnRefreshListener get$Lambda(BaseChatView chatView) {
    return new BaseChatView$$Lambda$3(chatView);
  }

  public static PullToRefreshBase.OnRefreshListener lambdaFactory$(BaseChatView chatView) {
    return new BaseChatView$$Lambda$3(chatView);
  }

  public void onRefresh(PullToRefreshBase pullToRefreshBase) {
    this.chatView._lambda$initChatList$1(pullToRefreshBase);
  }
}
