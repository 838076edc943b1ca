/*
 * Connects an OrderV2Activity instance to its view tree. The constructor looks up seven views and
 * stores them in the activity's fields, then attaches click listeners to five more views, and each
 * listener forwards to an activity method. Each listener view is also kept in a private field so
 * that unbind can detach it later. unbind is meant to run once after construction: it clears the
 * activity fields, removes the listeners and drops the target, and a second call throws.
 */
package cn.v5.peiwan;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class OrderV2Activity_ViewBinding<T extends OrderV2Activity> implements Unbinder {
  /**
   * Held until unbind and null afterwards; unbind checks this to detect a repeated call.
   */
  protected T target;

  /**
   * Kept only so unbind can remove this view's click listener; the four view fields below follow
   * the same pattern.
   */
  private View view2131820796;

  private View view2131820797;

  private View view2131820806;

  private View view2131820808;

  private View view2131820809;

  @UiThread
  public OrderV2Activity_ViewBinding(final T target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing from source or the view has another type, and the
    // quoted text names the field in that error.
    target.imageAvatar = Utils.findRequiredViewAsType(source, R.id.image_avatar, "field 'imageAvatar'", ImageView.class);
    target.coachName = Utils.findRequiredViewAsType(source, R.id.text_coach_name, "field 'coachName'", TextView.class);
    target.orderMoney = Utils.findRequiredViewAsType(source, R.id.text_order_money, "field 'orderMoney'", TextView.class);
    target.coachDesc = Utils.findRequiredViewAsType(source, R.id.text_coach_desc, "field 'coachDesc'", TextView.class);
    target.textOrderNum = Utils.findRequiredViewAsType(source, R.id.text_order_num, "field 'textOrderNum'", TextView.class);
    target.gemeTypeFun = Utils.findRequiredViewAsType(source, R.id.game_type_fun, "field 'gemeTypeFun'", RelativeLayout.class);
    target.gemeTypeUp = Utils.findRequiredViewAsType(source, R.id.game_type_up, "field 'gemeTypeUp'", RelativeLayout.class);
    // The background closes the activity. The main layout below gets a listener too, which makes
    // it clickable on Android, so taps on it are consumed there instead of reaching views behind
    // it.
    View view = Utils.findRequiredView(source, R.id.layout_order_background_v2, "method 'closeOrderActivity'");
    view2131820796 = view;
    // DebouncingOnClickListener ignores a click that arrives before its re-enable step has run on
    // the main thread, so a rapid double tap fires the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.closeOrderActivity();
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_order_main_v2, "method 'doNothing'");
    view2131820797 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.doNothing();
      }
    });
    // Minus and plus only forward the tap; no bound on the order count is checked here.
    view = Utils.findRequiredView(source, R.id.btn_order_num_minus, "method 'orderNumMinus'");
    view2131820806 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.orderNumMinus();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_order_num_plus, "method 'orderNumPlus'");
    view2131820808 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.orderNumPlus();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_order_pay_now, "method 'orderPayNow'");
    view2131820809 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.orderPayNow();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // this.target is nulled at the end of unbind, so this guard turns a second call into an
    // IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");


    target.imageAvatar = null;
    target.coachName = null;
    target.orderMoney = null;
    target.coachDesc = null;
    target.textOrderNum = null;
    target.gemeTypeFun = null;
    target.gemeTypeUp = null;

    // Each listener is removed before its reference is dropped, so surviving views no longer hold
    // the anonymous listeners that capture target.
    view2131820796.setOnClickListener(null);
    view2131820796 = null;
    view2131820797.setOnClickListener(null);
    view2131820797 = null;
    view2131820806.setOnClickListener(null);
    view2131820806 = null;
    view2131820808.setOnClickListener(null);
    view2131820808 = null;
    view2131820809.setOnClickListener(null);
    view2131820809 = null;

    this.target = null;
  }
}
