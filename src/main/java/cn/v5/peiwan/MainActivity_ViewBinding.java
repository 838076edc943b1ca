/*
 * Binds MainActivity's three tab buttons and its new-message marker from source. Each tab gets a
 * debounced listener that passes the clicked view to one shared onTabSelect. The binding keeps the
 * tab views itself so unbind can detach those listeners. unbind clears the target fields, removes
 * the listeners and drops the target, and a second call throws.
 */
package cn.v5.peiwan;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageButton;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class MainActivity_ViewBinding<T extends MainActivity> implements Unbinder {
  protected T target;

  private View homeTabChatView;

  private View homeTabMainView;

  private View homeTabMyView;

  @UiThread
  public MainActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.home_tab_chat, "field 'homeTabChat' and method 'onTabSelect'");
    target.homeTabChat = Utils.castView(view, R.id.home_tab_chat, "field 'homeTabChat'", ImageButton.class);
    homeTabChatView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // All three tabs call the same method; passing p0 is what lets onTabSelect tell which tab
        // was pressed.
        target.onTabSelect(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.home_tab_main, "field 'homeTabMain' and method 'onTabSelect'");
    target.homeTabMain = Utils.castView(view, R.id.home_tab_main, "field 'homeTabMain'", ImageButton.class);
    homeTabMainView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTabSelect(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.home_tab_my, "field 'homeTabMy' and method 'onTabSelect'");
    target.homeTabMy = Utils.castView(view, R.id.home_tab_my, "field 'homeTabMy'", ImageButton.class);
    homeTabMyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTabSelect(p0);
      }
    });
    // The marker is kept as a plain View, with no cast and no click handler.
    target.msgNote = Utils.findRequiredView(source, R.id.home_tab_new_msg, "field 'msgNote'");
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // this.target becomes null at the end of unbind, so a repeated call is rejected here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.homeTabChat = null;
    target.homeTabMain = null;
    target.homeTabMy = null;
    target.msgNote = null;

    homeTabChatView.setOnClickListener(null);
    homeTabChatView = null;
    homeTabMainView.setOnClickListener(null);
    homeTabMainView = null;
    homeTabMyView.setOnClickListener(null);
    homeTabMyView = null;

    this.target = null;
  }
}
