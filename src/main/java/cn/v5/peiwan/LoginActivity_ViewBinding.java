/*
 * Binds LoginActivity's Douyu button, clock images and background layout from source, and routes a
 * debounced click on the button to loginDouyu. The binding keeps the button view so unbind can
 * take its listener off. unbind clears all four target fields, detaches the listener and drops the
 * target.
 */
package cn.v5.peiwan;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class LoginActivity_ViewBinding<T extends LoginActivity> implements Unbinder {
  protected T target;

  private View loginDouyuView;

  @UiThread
  public LoginActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.btn_login_douyu, "field 'btnLoginDouyu' and method 'loginDouyu'");
    target.btnLoginDouyu = Utils.castView(view, R.id.btn_login_douyu, "field 'btnLoginDouyu'", ImageButton.class);
    loginDouyuView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.loginDouyu();
      }
    });
    target.clockCircle = Utils.findRequiredViewAsType(source, R.id.login_clock_circle, "field 'clockCircle'", ImageView.class);
    target.clockBackground = Utils.findRequiredViewAsType(source, R.id.login_clock_bg, "field 'clockBackground'", ImageView.class);
    target.loginLayout = Utils.findRequiredViewAsType(source, R.id.login_bg, "field 'loginLayout'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // target is set to null at the end of unbind, so a second call fails here instead of touching
    // cleared views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.btnLoginDouyu = null;
    target.clockCircle = null;
    target.clockBackground = null;
    target.loginLayout = null;

    loginDouyuView.setOnClickListener(null);
    loginDouyuView = null;

    this.target = null;
  }
}
