/*
 * Wires the join-coach form's views into a JoinCoachActivity after the base class binds its own.
 * Each required view is looked up by id in source, cast where a target field receives it, and
 * given a debounced listener if it is clickable; the listener calls a no-argument method on the
 * target. Views that only carry a click handler get no field on the target, and this binding keeps
 * every clicked view itself so unbind can detach the listeners. Construction must run on the UI
 * thread with the layout already inflated. unbind reverses it by clearing the base bindings, then
 * the target's fields, then each listener.
 */
package cn.v5.peiwan;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.v5.peiwan.widget.BaseSingleActivity_ViewBinding;

public class JoinCoachActivity_ViewBinding<T extends JoinCoachActivity> extends BaseSingleActivity_ViewBinding<T> {
  /**
   * One private reference per clicked view, kept only so unbind can remove its listener; each is
   * set in the constructor and nulled in unbind.
   */
  private View joinGameTypeUpView;

  private View joinGameZoneWechatView;

  private View joinGameZoneQQView;

  private View joinGameSexMaleView;

  private View joinGameSexFemaleView;

  private View holderImageIdView;

  private View holderImageGameLevelView;

  private View submitJoinView;

  private View selectIdImageView;

  private View selectGameLevelImageView;

  private View selectCoachAvatarImageView;

  private View showSelectTimeView;

  private View selectGameLevelView;

  @UiThread
  public JoinCoachActivity_ViewBinding(final T target, View source) {
    // The base binding runs first, so its views are bound before this class's. A missing id here
    // or there makes the lookup throw, which leaves the activity only partly bound.
    super(target, source);

    // The 'fun' type button is bound as a field only and gets no click handler, unlike the 'up'
    // button below.
    target.btnJoinGameTypeFun = Utils.findRequiredViewAsType(source, R.id.btn_join_game_type_fun, "field 'btnJoinGameTypeFun'", ImageButton.class);
    // One lookup serves both the field and the listener. The description names both, so a missing
    // id reports which binding failed.
    View view = Utils.findRequiredView(source, R.id.btn_join_game_type_up, "field 'btnJoinGameTypeUp' and method 'setJoinGameTypeUp'");
    // castView throws, rather than returning null, if the view under this id is not an
    // ImageButton.
    target.btnJoinGameTypeUp = Utils.castView(view, R.id.btn_join_game_type_up, "field 'btnJoinGameTypeUp'", ImageButton.class);
    joinGameTypeUpView = view;
    // With a debounced listener, clicks after this one are ignored until the main thread
    // re-enables them, and this includes clicks on other debounced views. A quick double tap
    // therefore runs setJoinGameTypeUp once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.setJoinGameTypeUp();
      }
    });
    // Zone and sex buttons come in pairs, each pair member with its own setter on the target; this
    // binding only forwards the click.
    view = Utils.findRequiredView(source, R.id.btn_join_game_zone_wechat, "field 'btnJoinGameZoneWechat' and method 'setJoinGameZoneWechat'");
    target.btnJoinGameZoneWechat = Utils.castView(view, R.id.btn_join_game_zone_wechat, "field 'btnJoinGameZoneWechat'", ImageButton.class);
    joinGameZoneWechatView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.setJoinGameZoneWechat();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_join_game_zone_qq, "field 'btnJoinGameZoneQQ' and method 'setJoinGameZoneQQ'");
    target.btnJoinGameZoneQQ = Utils.castView(view, R.id.btn_join_game_zone_qq, "field 'btnJoinGameZoneQQ'", ImageButton.class);
    joinGameZoneQQView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.setJoinGameZoneQQ();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_join_game_sex_male, "field 'btnJoinGameSexMale' and method 'setJoinGameSexMale'");
    target.btnJoinGameSexMale = Utils.castView(view, R.id.btn_join_game_sex_male, "field 'btnJoinGameSexMale'", ImageButton.class);
    joinGameSexMaleView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.setJoinGameSexMale();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_join_game_sex_female, "field 'btnJoinGameSexFemale' and method 'setJoinGameSexFemale'");
    target.btnJoinGameSexFemale = Utils.castView(view, R.id.btn_join_game_sex_female, "field 'btnJoinGameSexFemale'", ImageButton.class);
    joinGameSexFemaleView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.setJoinGameSexFemale();
      }
    });
    // The three contact inputs are plain fields with no listeners.
    target.editTextMobile = Utils.findRequiredViewAsType(source, R.id.text_input_join_coach_mobile, "field 'editTextMobile'", EditText.class);
    target.editTextWechat = Utils.findRequiredViewAsType(source, R.id.text_input_join_coach_wechat, "field 'editTextWechat'", EditText.class);
    target.editTextQQ = Utils.findRequiredViewAsType(source, R.id.text_input_join_coach_qq, "field 'editTextQQ'", EditText.class);
    // Clicking an image placeholder calls deleteImageId, not a picker; choosing an image goes
    // through the separate button bound to selectIdImage further down.
    view = Utils.findRequiredView(source, R.id.place_join_coach_id, "field 'holderImageId' and method 'deleteImageId'");
    target.holderImageId = Utils.castView(view, R.id.place_join_coach_id, "field 'holderImageId'", RelativeLayout.class);
    holderImageIdView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.deleteImageId();
      }
    });
    view = Utils.findRequiredView(source, R.id.place_join_coach_game_level, "field 'holderImageGameLevel' and method 'deleteImageGameLevel'");
    target.holderImageGameLevel = Utils.castView(view, R.id.place_join_coach_game_level, "field 'holderImageGameLevel'", RelativeLayout.class);
    holderImageGameLevelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.deleteImageGameLevel();
      }
    });
    // The avatar placeholder, unlike the id and game-level ones, gets no delete handler.
    target.holderImageAvatar = Utils.findRequiredViewAsType(source, R.id.place_join_coach_avatar, "field 'holderImageAvatar'", RelativeLayout.class);
    target.imageId = Utils.findRequiredViewAsType(source, R.id.image_id_place_holder, "field 'imageId'", ImageView.class);
    target.imageGameLevel = Utils.findRequiredViewAsType(source, R.id.image_game_level_place_holder, "field 'imageGameLevel'", ImageView.class);
    target.imageAvatar = Utils.findRequiredViewAsType(source, R.id.image_join_coach_avatar_place_holder, "field 'imageAvatar'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.btn_join_coach_submit, "field 'btnJoinCoachSubmit' and method 'submitJoin'");
    target.btnJoinCoachSubmit = Utils.castView(view, R.id.btn_join_coach_submit, "field 'btnJoinCoachSubmit'", ImageButton.class);
    submitJoinView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.submitJoin();
      }
    });
    target.textCoachTime = Utils.findRequiredViewAsType(source, R.id.text_join_coach_time, "field 'textCoachTime'", TextView.class);
    target.textCoachLevel = Utils.findRequiredViewAsType(source, R.id.text_join_coach_level, "field 'textCoachLevel'", TextView.class);
    // textCoachName is cast to EditText, so the view under this id must be one, even though the
    // two fields just above are TextView.
    target.textCoachName = Utils.findRequiredViewAsType(source, R.id.text_input_join_coach_name, "field 'textCoachName'", EditText.class);
    // From here on, views are bound only for their clicks. The target has no field for them, so
    // these stored references are the only handle unbind has.
    view = Utils.findRequiredView(source, R.id.btn_join_coach_id, "method 'selectIdImage'");
    selectIdImageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.selectIdImage();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_join_coach_game_level, "method 'selectGameLevelImage'");
    selectGameLevelImageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.selectGameLevelImage();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_join_coach_avatar, "method 'selectCoachAvatarImage'");
    selectCoachAvatarImageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.selectCoachAvatarImage();
      }
    });
    view = Utils.findRequiredView(source, R.id.join_coach_time, "method 'showSelectTime'");
    showSelectTimeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showSelectTime();
      }
    });
    view = Utils.findRequiredView(source, R.id.join_coach_level, "method 'selectGameLevel'");
    selectGameLevelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.selectGameLevel();
      }
    });
  }

  @Override
  public void unbind() {
    // Keeps the target in a local before super.unbind, so the fields below can still be cleared
    // whatever the base does to its own reference.
    T target = this.target;

    super.unbind();

    // Nulling the target's fields drops its references to views of the layout being torn down.
    target.btnJoinGameTypeFun = null;
    target.btnJoinGameTypeUp = null;
    target.btnJoinGameZoneWechat = null;
    target.btnJoinGameZoneQQ = null;
    target.btnJoinGameSexMale = null;
    target.btnJoinGameSexFemale = null;
    target.editTextMobile = null;
    target.editTextWechat = null;
    target.editTextQQ = null;
    target.holderImageId = null;
    target.holderImageGameLevel = null;
    target.holderImageAvatar = null;
    target.imageId = null;
    target.imageGameLevel = null;
    target.imageAvatar = null;
    target.btnJoinCoachSubmit = null;
    target.textCoachTime = null;
    target.textCoachLevel = null;
    target.textCoachName = null;

    // Each listener captures target, so removing it cuts the view's path back to the activity; the
    // stored view reference is then dropped as well.
    joinGameTypeUpView.setOnClickListener(null);
    joinGameTypeUpView = null;
    joinGameZoneWechatView.setOnClickListener(null);
    joinGameZoneWechatView = null;
    joinGameZoneQQView.setOnClickListener(null);
    joinGameZoneQQView = null;
    joinGameSexMaleView.setOnClickListener(null);
    joinGameSexMaleView = null;
    joinGameSexFemaleView.setOnClickListener(null);
    joinGameSexFemaleView = null;
    holderImageIdView.setOnClickListener(null);
    holderImageIdView = null;
    holderImageGameLevelView.setOnClickListener(null);
    holderImageGameLevelView = null;
    submitJoinView.setOnClickListener(null);
    submitJoinView = null;
    selectIdImageView.setOnClickListener(null);
    selectIdImageView = null;
    selectGameLevelImageView.setOnClickListener(null);
    selectGameLevelImageView = null;
    selectCoachAvatarImageView.setOnClickListener(null);
    selectCoachAvatarImageView = null;
    showSelectTimeView.setOnClickListener(null);
    showSelectTimeView = null;
    selectGameLevelView.setOnClickListener(null);
    selectGameLevelView = null;
  }
}
