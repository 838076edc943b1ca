/*
 * Connects a ProfilePager to its view tree. It stores five views in the fragment's fields and
 * attaches click listeners to four views, each forwarding to one of the fragment's handler
 * methods. Two of those views are also stored as fields, so a single lookup serves both the field
 * and the listener. unbind reverses this once: it nulls the fields, removes each listener and
 * drops the target; calling it again throws.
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

public class ProfilePager_ViewBinding<T extends ProfilePager> implements Unbinder {
  protected T target;

  /**
   * Listener views are kept here only so that unbind can detach their listeners.
   */
  private View view2131821333;

  private View view2131821335;

  private View view2131821337;

  private View view2131821339;

  @UiThread
  public ProfilePager_ViewBinding(final T target, View source) {
    this.target = target;

    target.profileImage = Utils.findRequiredViewAsType(source, R.id.image_profile_user, "field 'profileImage'", ImageView.class);
    target.profileName = Utils.findRequiredViewAsType(source, R.id.text_profile_user_name, "field 'profileName'", TextView.class);
    // The untyped lookup is followed by a separate castView, because the same view object also
    // receives the showMyBilling listener.
    View view = Utils.findRequiredView(source, R.id.profile_my_billing, "field 'myBilling' and method 'showMyBilling'");
    target.myBilling = Utils.castView(view, R.id.profile_my_billing, "field 'myBilling'", RelativeLayout.class);
    view2131821333 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showMyBilling();
      }
    });
    view = Utils.findRequiredView(source, R.id.profile_join_to, "field 'joinToCoach' and method 'showJoinToCoach'");
    target.joinToCoach = Utils.castView(view, R.id.profile_join_to, "field 'joinToCoach'", RelativeLayout.class);
    view2131821335 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showJoinToCoach();
      }
    });
    // The background view has no listener, so the typed lookup alone is enough.
    target.profileImageBackground = Utils.findRequiredViewAsType(source, R.id.layout_profile_user, "field 'profileImageBackground'", RelativeLayout.class);
    // This view and the logout view get listeners but no field in the fragment.
    view = Utils.findRequiredView(source, R.id.profile_connect_service, "method 'connectService'");
    view2131821337 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.connectService();
      }
    });
    view = Utils.findRequiredView(source, R.id.profile_logout, "method 'logout'");
    view2131821339 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.logout();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // this.target is null only after an earlier unbind, so a second call fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");


    target.profileImage = null;
    target.profileName = null;
    target.myBilling = null;
    target.joinToCoach = null;
    target.profileImageBackground = null;

    // The anonymous listeners capture target, so removing them means the views no longer reference
    // the fragment.
    view2131821333.setOnClickListener(null);
    view2131821333 = null;
    view2131821335.setOnClickListener(null);
    view2131821335 = null;
    view2131821337.setOnClickListener(null);
    view2131821337 = null;
    view2131821339.setOnClickListener(null);
    view2131821339 = null;

    this.target = null;
  }
}
