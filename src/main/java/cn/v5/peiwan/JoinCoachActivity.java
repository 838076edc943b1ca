/*
 * Form choices are held in fields and painted by showChoices, and picked pictures are held as
 * local paths and painted by showImages, so every setter changes a field and then repaints. The
 * three picture slots share one request code, and picking records which slot the running pick
 * fills. Division comes back from GameLevelListView and play time from a dialog. Submitting
 * encodes the pictures and sends the form on an IO thread, reports on the main thread, and keeps
 * the submit button disabled while the request is out.
 */
package cn.v5.peiwan;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import cn.v5.peiwan.base.AppConfig;
import cn.v5.peiwan.net.HttpRequest;
import cn.v5.peiwan.net.RetrofitFactory;
import cn.v5.peiwan.widget.BaseSingleActivity;

import java.io.ByteArrayOutputStream;

import me.torrenor.mobilecg.activity.ImageChooseActivity;
import me.torrenor.mobilecg.util.ImageUtils;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Applying to become a coach; started with BaseSingleActivity.start. The form: game type (amusement
 * always, scores as well when "up" is on), zone, sex, phone, WeChat, QQ, three pictures (ID card,
 * game-level proof, cover picture) picked through ImageChooseActivity, play time, level and name.
 * The pictures go to the server in the form itself, as base64 JPEG. A phone number is required.
 */
public class JoinCoachActivity extends BaseSingleActivity {
    /**
     * One request code serves all three picture slots; picking tells them apart.
     */
    private static final int REQUEST_IMAGE = 505;
    /**
     * Request code for the division picker's result.
     */
    private static final int REQUEST_LEVEL = 100;
    /** The longer side of a picture as sent. */
    private static final int IMAGE_MAX_SIDE = 800;
    /**
     * JPEG quality on the 0 to 100 scale of Bitmap.compress.
     */
    private static final int IMAGE_QUALITY = 70;

    private static final int PICK_ID = 1;
    private static final int PICK_GAME_LEVEL = 2;
    private static final int PICK_AVATAR = 3;

    ImageButton btnJoinGameTypeFun;
    ImageButton btnJoinGameTypeUp;
    ImageButton btnJoinGameZoneWechat;
    ImageButton btnJoinGameZoneQQ;
    ImageButton btnJoinGameSexMale;
    ImageButton btnJoinGameSexFemale;
    EditText editTextMobile;
    EditText editTextWechat;
    EditText editTextQQ;
    RelativeLayout holderImageId;
    RelativeLayout holderImageGameLevel;
    RelativeLayout holderImageAvatar;
    ImageView imageId;
    ImageView imageGameLevel;
    ImageView imageAvatar;
    ImageButton btnJoinCoachSubmit;
    TextView textCoachTime;
    TextView textCoachLevel;
    EditText textCoachName;

    /**
     * Off means the amusement type alone; each tap on the up button flips it.
     */
    private boolean gameTypeUp;
    private String gameZone = AppConfig.GAME_ZONE_WECHAT;
    private String sex = AppConfig.GAME_SEX_MALE;
    private String idImagePath;
    private String gameLevelImagePath;
    private String avatarImagePath;
    private String playTime;
    private String division;
    /** Which picture the running pick is for. */
    private int picking;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_join_coach);
        ButterKnife.bind(this);
        // The amusement button is only ever selected here; showChoices never changes it.
        btnJoinGameTypeFun.setSelected(true);
        showChoices();
        showImages();
    }

    /**
     * A toggle, not a radio choice: two taps leave the type as it was.
     */
    public void setJoinGameTypeUp() {
        gameTypeUp = !gameTypeUp;
        showChoices();
    }

    public void setJoinGameZoneWechat() {
        gameZone = AppConfig.GAME_ZONE_WECHAT;
        showChoices();
    }

    public void setJoinGameZoneQQ() {
        gameZone = AppConfig.GAME_ZONE_QQ;
        showChoices();
    }

    public void setJoinGameSexMale() {
        sex = AppConfig.GAME_SEX_MALE;
        showChoices();
    }

    public void setJoinGameSexFemale() {
        sex = AppConfig.GAME_SEX_FEMALE;
        showChoices();
    }

    private void showChoices() {
        btnJoinGameTypeUp.setSelected(gameTypeUp);
        btnJoinGameZoneWechat.setBackgroundResource(AppConfig.GAME_ZONE_WECHAT.equals(gameZone) ? R.drawable.server_wechat_hl : R.drawable.server_wechat);
        btnJoinGameZoneQQ.setBackgroundResource(AppConfig.GAME_ZONE_QQ.equals(gameZone) ? R.drawable.server_qq_hl : R.drawable.server_qq);
        btnJoinGameSexMale.setSelected(AppConfig.GAME_SEX_MALE.equals(sex));
        btnJoinGameSexFemale.setSelected(AppConfig.GAME_SEX_FEMALE.equals(sex));
    }

    public void selectIdImage() {
        pickImage(PICK_ID);
    }

    public void selectGameLevelImage() {
        pickImage(PICK_GAME_LEVEL);
    }

    public void selectCoachAvatarImage() {
        pickImage(PICK_AVATAR);
    }

    public void deleteImageId() {
        idImagePath = null;
        showImages();
    }

    public void deleteImageGameLevel() {
        gameLevelImagePath = null;
        showImages();
    }

    /**
     * Asks the chooser for one picture only; the path comes back in onActivityResult under
     * REQUEST_IMAGE.
     */
    private void pickImage(int which) {
        picking = which;
        Intent intent = new Intent(this, ImageChooseActivity.class);
        intent.putExtra("image_pick_multi", false);
        intent.putExtra(ImageChooseActivity.MAX_IMAGE_NUMBER_EXTRA, 1);
        intent.putExtra(ImageChooseActivity.ACTION_TEXT_EXTRA, getString(R.string.solrofen_app_ok));
        startActivityForResult(intent, REQUEST_IMAGE);
    }

    /** A picked picture shows in its holder; without one, the holder is hidden. */
    private void showImages() {
        showImage(holderImageId, imageId, idImagePath);
        showImage(holderImageGameLevel, imageGameLevel, gameLevelImagePath);
        showImage(holderImageAvatar, imageAvatar, avatarImagePath);
    }

    /**
     * The preview is decoded with the same size bound used for the upload.
     */
    private void showImage(RelativeLayout holder, ImageView image, String path) {
        if (path == null) {
            image.setImageDrawable(null);
            holder.setVisibility(View.GONE);
        } else {
            image.setImageBitmap(ImageUtils.getInstance_(this).getBitmapFromLocal(path, IMAGE_MAX_SIDE, 0));
            holder.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The chosen entry is kept as its shown text and sent as the play time; dismissing the dialog
     * keeps the previous choice.
     */
    public void showSelectTime() {
        String[] times = getResources().getStringArray(R.array.join_coach_times);
        new AlertDialog.Builder(this)
                .setTitle(R.string.join_coach_time)
                .setItems(times, (dialog, which) -> {
                    playTime = times[which];
                    textCoachTime.setText(playTime);
                })
                .show();
    }

    public void selectGameLevel() {
        GameLevelListView.start(this, REQUEST_LEVEL);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or a missing result changes nothing, so the previous picture or
        // division stays.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        if (requestCode == REQUEST_IMAGE) {
            // A result without a path leaves every slot as it was.
            String path = data.getStringExtra("pic_path");
            if (path == null) {
                return;
            }
            // picking still names the slot from the last pickImage call, so the picture lands in
            // the slot the user tapped.
            if (picking == PICK_ID) {
                idImagePath = path;
            } else if (picking == PICK_GAME_LEVEL) {
                gameLevelImagePath = path;
            } else if (picking == PICK_AVATAR) {
                avatarImagePath = path;
            }
            showImages();
        } else if (requestCode == REQUEST_LEVEL) {
            division = data.getStringExtra(GameLevelListView.EXTRA_DIVISION);
            textCoachLevel.setText(division);
        }
    }

    public void submitJoin() {
        // Only the phone is checked; the other fields may be empty, and division and play time
        // stay null if never chosen.
        String phone = editTextMobile.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            Toast.makeText(this, R.string.join_coach_no_phone, Toast.LENGTH_SHORT).show();
            return;
        }
        // Up means the combined amusement-and-scores type; otherwise amusement only.
        String gameType = gameTypeUp ? AppConfig.GAME_TYPE_FUN_UP : AppConfig.GAME_TYPE_FUN;
        String wechat = editTextWechat.getText().toString().trim();
        String qq = editTextQQ.getText().toString().trim();
        String name = textCoachName.getText().toString().trim();
        // Disabled until the request ends, so a second tap can't send the form twice;
        // onSubmitFailed turns it back on and success closes the screen.
        btnJoinCoachSubmit.setEnabled(false);
        // Decoding and compressing sit inside fromCallable so they run on the IO scheduler with
        // the request, off the main thread. The array order is level proof, ID card, avatar, and
        // applyTrainer takes them in the positions shown; an unset picture goes as an empty
        // string.
        Observable.fromCallable(() -> new String[]{encodeImage(gameLevelImagePath), encodeImage(idImagePath), encodeImage(avatarImagePath)})
                .flatMap(images -> RetrofitFactory.createAuthedRetrofit()
                        .create(HttpRequest.class)
                        .applyTrainer(gameType, gameZone, sex, images[0], images[1], phone, wechat, qq, images[2],
                                division, playTime, name))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    // Only status 2000 counts as accepted; any other status is handled like a
                    // network error, with the failure toast.
                    if (result.getStatus() == 2000) {
                        Toast.makeText(this, R.string.join_coach_done, Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        onSubmitFailed();
                    }
                }, throwable -> {
                    throwable.printStackTrace();
                    onSubmitFailed();
                });
    }

    private void onSubmitFailed() {
        Toast.makeText(this, R.string.join_coach_fail, Toast.LENGTH_SHORT).show();
        btnJoinCoachSubmit.setEnabled(true);
    }

    /** The picture as base64 JPEG, its longer side at most IMAGE_MAX_SIDE; "" without one. */
    private String encodeImage(String path) {
        if (path == null) {
            return "";
        }
        // If decoding gives no bitmap the slot goes as an empty string, the same as an unset
        // picture.
        Bitmap bitmap = ImageUtils.getInstance_(this).getBitmapFromLocal(path, IMAGE_MAX_SIDE, 0);
        if (bitmap == null) {
            return "";
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, IMAGE_QUALITY, out);
        // NO_WRAP keeps the base64 on one line, with no line breaks inserted into the text.
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }
}
