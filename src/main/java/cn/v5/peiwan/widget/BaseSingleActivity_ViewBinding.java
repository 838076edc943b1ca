/*
 * Stores the target given at construction; overrides of unbind are marked to call this one, which
 * drops the target.
 */
package cn.v5.peiwan.widget;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;

/**
 * Base binding of the single screens: it holds the target for the subclass bindings, and unbind
 * clears it, so a second unbind throws.
 */
public class BaseSingleActivity_ViewBinding<T extends BaseSingleActivity> implements Unbinder {
  protected T target;

  @UiThread
  public BaseSingleActivity_ViewBinding(T target, View source) {
    this.target = target;
  }

  @Override
  @CallSuper
  public void unbind() {
    // A null target means unbind has already run once.
    if (this.target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;
  }
}
