/*
 * Connects HomePagerV3's annotated fields and click methods to views in the inflated layout, and
 * undoes that on unbind. The constructor finds each required view and casts it into the fragment's
 * field where one exists. It keeps each clickable view in a private field and attaches a
 * debouncing listener that calls the matching method. unbind clears the fragment's fields,
 * detaches every listener and drops all references, and it may succeed only once.
 */
package cn.v5.peiwan;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class HomePagerV3_ViewBinding<T extends HomePagerV3> implements Unbinder {
  /**
   * Held until unbind, where null marks the bindings as already cleared.
   */
  protected T target;

  /**
   * Each private view field keeps a clickable view so unbind can remove its listener later.
   */
  private View view2131821321;

  private View view2131821322;

  private View view2131821329;

  private View view2131821330;

  private View view2131821331;

  private View view2131821323;

  private View view2131821332;

  @UiThread
  public HomePagerV3_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails with this description if the id is missing from the layout, naming
    // the field and method that needed it.
    view = Utils.findRequiredView(source, R.id.btn_server_wechat, "field 'btnServerWechat' and method 'selectServer'");
    target.btnServerWechat = Utils.castView(view, R.id.btn_server_wechat, "field 'btnServerWechat'", ImageButton.class);
    view2131821321 = view;
    // The debouncing listener drops clicks that arrive too soon after a previous one, then
    // forwards the rest.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        // Both zone buttons call selectServer with the clicked view, and selectServer tells them
        // apart by id.
        target.selectServer(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_server_qq, "field 'btnServerQQ' and method 'selectServer'");
    target.btnServerQQ = Utils.castView(view, R.id.btn_server_qq, "field 'btnServerQQ'", ImageButton.class);
    view2131821322 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.selectServer(clickedView);
      }
    });
    // This text view has no handler, so a typed lookup is enough and no view is kept for
    // unbinding.
    target.textSelectedGameDivision = Utils.findRequiredViewAsType(source, R.id.text_selected_game_division, "field 'textSelectedGameDivision'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_game_num_1, "field 'btnNum1' and method 'selectGameNum'");
    target.btnNum1 = Utils.castView(view, R.id.btn_game_num_1, "field 'btnNum1'", RelativeLayout.class);
    view2131821329 = view;
    // The three count buttons share selectGameNum, which picks the count from the clicked view's
    // id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.selectGameNum(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_game_num_2, "field 'btnNum2' and method 'selectGameNum'");
    target.btnNum2 = Utils.castView(view, R.id.btn_game_num_2, "field 'btnNum2'", RelativeLayout.class);
    view2131821330 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.selectGameNum(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_game_num_3, "field 'btnNum3' and method 'selectGameNum'");
    target.btnNum3 = Utils.castView(view, R.id.btn_game_num_3, "field 'btnNum3'", RelativeLayout.class);
    view2131821331 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.selectGameNum(clickedView);
      }
    });
    // The division picker and the order button have no fragment field, so only their views are
    // stored for unbinding.
    view = Utils.findRequiredView(source, R.id.select_game_division, "method 'selectGameDivision'");
    view2131821323 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.selectGameDivision();
      }
    });
    view = Utils.findRequiredView(source, R.id.order_button, "method 'orderClick'");
    view2131821332 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.orderClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Nulls the fragment's view fields so the fragment no longer holds views after unbinding.
    target.btnServerWechat = null;
    target.btnServerQQ = null;
    target.textSelectedGameDivision = null;
    target.btnNum1 = null;
    target.btnNum2 = null;
    target.btnNum3 = null;

    // Removing each listener stops the views from calling back into the fragment.
    view2131821321.setOnClickListener(null);
    view2131821321 = null;
    view2131821322.setOnClickListener(null);
    view2131821322 = null;
    view2131821329.setOnClickListener(null);
    view2131821329 = null;
    view2131821330.setOnClickListener(null);
    view2131821330 = null;
    view2131821331.setOnClickListener(null);
    view2131821331 = null;
    view2131821323.setOnClickListener(null);
    view2131821323 = null;
    view2131821332.setOnClickListener(null);
    view2131821332 = null;

    // Clearing target last makes any later unbind call fail at the check above.
    this.target = null;
  }
}
