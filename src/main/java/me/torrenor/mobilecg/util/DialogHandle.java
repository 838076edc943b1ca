/*
 * Builds and shows the app's modal dialogs: two-button confirm, single-button OK, option list,
 * update choice and progress spinner, plus permission prompts built on top of them.
 * Integer-resource overloads resolve strings and pass them to the String versions, and several
 * public entry points post their work to the UI thread through UiThreadExecutor, which then runs
 * the matching method whose name ends in an underscore. Each dialog builder returns early unless
 * the context is an Activity that is not finishing. It then inflates a layout, shows an
 * AlertDialog and sizes the content by measuring its text against a fixed width. The normal, OK,
 * list and update dialogs share the mNormalDialog slot, so opening one replaces the reference to
 * the previous one, and dismiss listeners clear the slot only when it still points at the dialog
 * being dismissed.
 */
package me.torrenor.mobilecg.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Arrays;
import java.util.Map;

import me.torrenor.mobilecg.MainApp;
import me.torrenor.mobilecg.R;
import me.torrenor.mobilecg.activity.DialogActivity;
import me.torrenor.mobilecg.adapter.DialogListAdapter;
import me.torrenor.mobilecg.call.CallState;
import me.torrenor.mobilecg.handler.SystemStatus;
import me.torrenor.mobilecg.handler.interfaces.ISystemStatus;
import me.torrenor.mobilecg.listener.DialogCallback;
import me.torrenor.mobilecg.listener.DialogListCallback;
import me.torrenor.mobilecg.listener.NormalCallback;
import me.torrenor.mobilecg.util.interfaces.IDialogHandle;
import me.torrenor.mobilecg.util.interfaces.IFaceUtils;
import me.torrenor.mobilecg.util.interfaces.IFileHandler;

/**
 * Singleton that is created lazily; its collaborators come from their own singletons when it is
 * first built.
 */
public class DialogHandle implements IDialogHandle {

    /**
     * The single shared object, assigned only inside the synchronized newInstance_.
     */
    private static DialogHandle instance_;
    MainApp app;
    IFaceUtils faceUtils;
    IFileHandler fileHandler;
    /**
     * At most one progress dialog is tracked; showProgressDialog_ does nothing while this one is
     * still showing.
     */
    private ProgressDialog mProgressDialog;
    /**
     * The most recently shown normal, OK, list or update dialog; closeNormalDialog_ dismisses
     * whichever one this points at.
     */
    private Dialog mNormalDialog;
    ISystemStatus systemStatus;
    /**
     * Share dialog reference that closeShareDialog_ dismisses and resets.
     */
    private Dialog shareDialog;

    private DialogHandle() {
    }

    /**
     * Unsynchronized fast path; when it sees null it defers to newInstance_, which checks again
     * under the lock so racing callers still get the same object.
     */
    public static DialogHandle getInstance_() {
        if (instance_ == null) {
            newInstance_(); // initialized in newInstance_
        }
        return instance_;
    }

    /**
     * Creation and init_ both happen under the class lock, so the instance is wired to its
     * collaborators before another synchronized caller can see it.
     */
    public static synchronized DialogHandle newInstance_() {
        if (instance_ == null) {
            instance_ = new DialogHandle();
            instance_.init_();
            return instance_;
        }
        return instance_;
    }

    /**
     * app must be set before init(), because init passes it to the FileHandler and FaceUtils
     * getters.
     */
    private void init_() {
        app = MainApp.getInstance();
        init();
    }

    void init() {
        fileHandler = FileHandler.getInstance_(app);
        systemStatus = SystemStatus.getInstance_();
        faceUtils = FaceUtils.getInstance_(app);
    }

    @Override
    public void showNormalDialog(final Context context, final int title, final int content, final int btnOk,
            final int btnCancel, final boolean isCanCancel, final DialogCallback callback) {
        // Dialog windows have to be created on the UI thread, so the work is posted there instead
        // of running on the caller's thread.
        UiThreadExecutor.runTask(() -> showNormalDialog_(context, title, content, btnOk, btnCancel, isCanCancel, callback));
    }

    public void showNormalDialog_(final Context context, final int title, final int content, final int btnOk,
            final int btnCancel, final boolean isCanCancel, final DialogCallback callback) {
        // Resolves the content string only after the null check and passes false for blueBtn, so
        // the buttons keep the layout's default color.
        if (context != null) {
            showNormalDialog(context, title, context.getString(content), btnOk, btnCancel, isCanCancel, false, callback);
        }
    }

    @Override
    public void showNormalDialog(final Context context, final int title, final int content, final int btnOk,
            final int btnCancel, final boolean isCanCancel, final boolean blueBtn, final DialogCallback callback) {
        if (context != null) {
            showNormalDialog(context, title, context.getString(content), btnOk, btnCancel, isCanCancel, blueBtn, callback);
        }
    }

    @Override
    public AlertDialog showOkDialog(final Context context, final int title, final int content, final int btnOk,
            final boolean cancelable, final DialogCallback callback) {
        // Resolves all three resource ids with context before the String overload's guard runs, so
        // context must be non-null here.
        return showOkDialog(context, context.getString(title), context.getString(content), context.getString(btnOk), cancelable, callback);
    }

    @Override
    public void showNormalDialog(final Context context, final int title, final String content, final int btnOk,
            final int btnCancel, final boolean isCanCancel, final boolean blueBtn,
            final DialogCallback callback) {
        UiThreadExecutor.runTask(() -> showNormalDialog_(context, title, content, btnOk, btnCancel, isCanCancel,
                blueBtn, callback));
    }

    public void showNormalDialog_(final Context context, final int title, final String content, final int btnOk,
            final int btnCancel, final boolean isCanCancel, final boolean blueBtn,
            final DialogCallback callback) {
        if (context != null) {
            // Converts the title and button ids to strings and passes false for changeOKColor, so
            // only blueBtn can recolor the buttons on this path.
            showNormalDialog(context, context.getString(title), content, context.getString(btnOk), context.getString(btnCancel), false,
                    isCanCancel, blueBtn, callback);
        }
    }

    @Override
    public void showNormalDialog(final Context context, final String title, final String content,
            final String btnOk, final String btnCancel, final boolean changeOKColor, final boolean isCanCancel,
            final boolean blueBtn, final DialogCallback callback) {
        // Only a live Activity can host a dialog window; for any other context the request is
        // dropped silently.
        if (context == null || !(context instanceof Activity) || ((Activity) context).isFinishing()) {
            return;
        }

        View view = LayoutInflater.from(context).inflate(R.layout.solrofen_layout_dialog_normal, null);
        final AlertDialog dialog = new AlertDialog.Builder(context).create();
        mNormalDialog = dialog;
        // The custom view is installed after show(), so it replaces the content AlertDialog sets
        // up when it is first shown.
        dialog.show();

        dialog.getWindow().setContentView(view);
        dialog.setCanceledOnTouchOutside(isCanCancel);
        dialog.setCancelable(isCanCancel);
        removeBackgroundInLollipop(dialog);

        // The check compares identity, so dismissing an older dialog does not clear a newer one
        // that has already taken the slot.
        dialog.setOnDismissListener(di -> {
            if (mNormalDialog == di) {
                mNormalDialog = null;
            }
        });

        TextView txt_title = view.findViewById(R.id.txt_title);
        TextView txt_content = view.findViewById(R.id.txt_content);
        TextView btn_left = view.findViewById(R.id.btn_left);
        TextView btn_right = view.findViewById(R.id.btn_right);

        if (blueBtn) {
            int color = context.getResources().getColor(R.color.solrofen_txt_phone_dialog);
            btn_left.setTextColor(color);
            btn_right.setTextColor(color);
        }
        // Applied after the blueBtn coloring, so when both flags are set the right button ends up
        // with the notice color and the left stays blue.
        if (changeOKColor) {
            int color = context.getResources().getColor(R.color.solrofen_dialog_btn_right_notice);
            btn_right.setTextColor(color);
        }

        // 修改各控件的值
        if (TextUtils.isEmpty(title))
            txt_title.setVisibility(View.GONE);
        else
            txt_title.setText(title);
        txt_content.setText(content);
        btn_right.setText(btnOk);
        btn_left.setText(btnCancel);

        // 修改对话框大小
        int w = app.getPxFromDp(R.dimen.solrofen_dialog_out_w);
        // Title margins only count toward the height when the title is visible; an empty title
        // contributes zero for titleT, titleB and titleH.
        int titleT = (txt_title.getVisibility() == View.VISIBLE) ? app.getPxFromDp(R.dimen.solrofen_dialog_title_t) : 0;
        int titleB = (txt_title.getVisibility() == View.VISIBLE) ? app.getPxFromDp(R.dimen.solrofen_dialog_title_b) : 0;

        // AT_MOST width lets the text wrap inside the dialog width, and UNSPECIFIED height lets it
        // report its full wrapped height.
        int wms = View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.AT_MOST);
        int hms = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

        int titleH = 0;
        if (txt_title.getVisibility() == View.VISIBLE) {
            txt_title.measure(wms, hms);
            titleH = txt_title.getMeasuredHeight();
        } else {
            // Without a title the content gets 20dp padding on every side; this is set before
            // measuring, so the padding is included in contentH.
            int generalPadding = app.getPxFromDp(R.dimen.solrofen_dimen_20);
            txt_content.setPadding(generalPadding,
                    generalPadding,
                    generalPadding,
                    generalPadding);
        }

        txt_content.measure(wms, hms);
        int contentH = txt_content.getMeasuredHeight();
        int buttonH = app.getPxFromDp(R.dimen.solrofen_dialog_btn_h);

        // The bottom title margin is counted twice. For example, titleT 10, titleB 8, titleH 30,
        // buttonH 50 and contentH 60 give 10+16+30+50+60 = 166 px.
        int h = titleT + titleB * 2 + titleH + buttonH + contentH;

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(w, h);
        view.findViewById(R.id.relative_dialog).setLayoutParams(lp);

        // The right button is the OK action. The callback runs before dismiss, so a callback that
        // opens another dialog still sees this one on screen.
        btn_right.setOnClickListener((View v) -> {
            if (callback != null) {
                callback.onOkClick();
            }
            dialog.dismiss();
            mNormalDialog = null;
        });
        // The left button is the cancel action and reports through onCancelClick before
        // dismissing.
        btn_left.setOnClickListener((View v) -> {
            if (callback != null) {
                callback.onCancelClick();
            }
            dialog.dismiss();
            mNormalDialog = null;
        });
    }

    @Override
    public void showListDialog(Context context, String title, String[] datas, DialogListCallback callback) {
        if (context != null) {
            // The default list dialog is the non-small variant.
            showListDialog(context, title, datas, false, callback);
        }
    }

    @Override
    public void showListDialog(final Context context, final String title, final String[] datas, final boolean isSmall,
            final DialogListCallback callback) {
        if (context == null || !(context instanceof Activity) || ((Activity) context).isFinishing()) {
            return;
        }

        // When Utils.isNull reports the title as absent, both the title view and its divider are
        // hidden and take no height.
        boolean needTitle = !Utils.isNull(title);

        View view = LayoutInflater.from(context).inflate(R.layout.solrofen_layout_dialog_list, null);
        final AlertDialog dialog = new AlertDialog.Builder(context).create();
        mNormalDialog = dialog;
        dialog.show();
        dialog.setCanceledOnTouchOutside(true);

        dialog.getWindow().setContentView(view);
        removeBackgroundInLollipop(dialog);

        dialog.setOnDismissListener(di -> {
            if (mNormalDialog == di) {
                mNormalDialog = null;
            }
        });

        // init views
        RelativeLayout container = view.findViewById(R.id.relative_dialog);
        TextView txtTitle = view.findViewById(R.id.txt_title);
        View viewSplit = view.findViewById(R.id.view_split);
        ListView list = view.findViewById(R.id.list_options);

        // adjust sizes and refresh views
        int pxFromDp = app.getPxFromDp(R.dimen.solrofen_dialog_list_title_h);
        int itemH = app.getPxFromDp(R.dimen.solrofen_dialog_list_item_h);

        int iTitleH = !needTitle ? 0 : pxFromDp;
        // Height is fixed from the item count rather than measured. For example, a 50px title and
        // three 48px items give 50+144 = 194 px. A null datas array fails here.
        int totalH = iTitleH + datas.length * itemH;

        txtTitle.setVisibility(needTitle ? View.VISIBLE : View.GONE);
        viewSplit.setVisibility(needTitle ? View.VISIBLE : View.GONE);
        String titleStr = needTitle ? title : "";
        // The title goes through faceUtils so face markup in it is rendered into the TextView;
        // when there is no title, an empty string is passed.
        txtTitle.setText(faceUtils.getFaceTextImage(titleStr, txtTitle));

        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) container.getLayoutParams();
        // Mutates the container's existing layout params in place instead of assigning new ones.
        lp.height = totalH;

        DialogListAdapter adapter = DialogListAdapter.getInstance_(context);
        // The adapter is told whether a title is present before items are added, so it is set up
        // before rendering begins.
        adapter.init(needTitle);
        list.setAdapter(adapter);
        adapter.addAll(Arrays.asList(datas));

        list.setOnItemClickListener((parent, v, pos, id) -> {
            if (callback != null) {
                // pos is the index into datas, so callers map the click back to their own array.
                callback.onItemClick(pos);
            }
            dialog.dismiss();
            mNormalDialog = null;
        });
    }

    @Override
    public AlertDialog showOkDialog(final Context context, final String title, final String content, final String btnOk,
            final boolean cancelable, final DialogCallback callback) {
        // Returns null instead of a dialog when the context cannot host a window, so callers must
        // null-check the result.
        if (context == null || !(context instanceof Activity) || ((Activity) context).isFinishing()) {
            return null;
        }

        View view = LayoutInflater.from(context).inflate(R.layout.solrofen_layout_dialog_ok, null);
        final AlertDialog dialog = new AlertDialog.Builder(context).create();
        mNormalDialog = dialog;
        dialog.show();

        dialog.getWindow().setContentView(view);
        dialog.setCanceledOnTouchOutside(cancelable);
        dialog.setCancelable(cancelable);
        removeBackgroundInLollipop(dialog);

        dialog.setOnDismissListener(di -> {
            if (mNormalDialog == di) {
                mNormalDialog = null;
            }
        });

        TextView txt_title = view.findViewById(R.id.txt_title);
        TextView txt_content = view.findViewById(R.id.txt_content);
        TextView btn_left = view.findViewById(R.id.btn_left);

        // Unlike the two-button dialog, the title is never hidden here, so it is always measured
        // and its margins are always included.
        txt_title.setText(title);
        txt_content.setText(content);
        btn_left.setText(btnOk);

        // 修改对话框大小
        int w = app.getPxFromDp(R.dimen.solrofen_dialog_out_w);
        int titleT = app.getPxFromDp(R.dimen.solrofen_dialog_title_t);
        int titleB = app.getPxFromDp(R.dimen.solrofen_dialog_title_b);

        int wms = View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.AT_MOST);
        int hms = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

        txt_title.measure(wms, hms);
        int titleH = txt_title.getMeasuredHeight();
        txt_content.measure(wms, hms);
        int contentH = txt_content.getMeasuredHeight();
        int buttonH = app.getPxFromDp(R.dimen.solrofen_dialog_btn_h);

        // Same height formula as the two-button dialog, but titleT and titleB are always non-zero
        // here.
        int h = titleT + titleB * 2 + titleH + buttonH + contentH;

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(w, h);
        view.findViewById(R.id.relative_dialog_ok).setLayoutParams(lp);

        btn_left.setOnClickListener((View v) -> {
            if (callback != null) {
                callback.onOkClick();
            }
            dialog.dismiss();
            mNormalDialog = null;
        });

        // The dialog is returned so the caller can dismiss it directly, independent of the shared
        // slot.
        return dialog;
    }

    @Override
    public void showNormalUpdateDialog(Context context, DialogListCallback callback) {
        if (context == null || !(context instanceof Activity) || ((Activity) context).isFinishing()) {
            return;
        }

        // Cancelability is never set here, so the dialog keeps AlertDialog's default behavior for
        // back presses and outside touches.
        View view = LayoutInflater.from(context).inflate(R.layout.solrofen_layout_dialog_update_normal, null);
        final AlertDialog dialog = new AlertDialog.Builder(context).create();
        mNormalDialog = dialog;
        dialog.show();
        dialog.getWindow().setContentView(view);
        removeBackgroundInLollipop(dialog);

        dialog.setOnDismissListener(di -> {
            if (mNormalDialog == di) {
                mNormalDialog = null;
            }
        });

        Button update = (Button) view.findViewById(R.id.btn_update);
        update.setOnClickListener((View v) -> {
            if (callback != null) {
                // The three buttons report fixed indices through the list callback: 0 for update,
                // 1 for later and 2 for ignore.
                callback.onItemClick(0);
            }
            dialog.dismiss();
            mNormalDialog = null;
        });
        Button later = (Button) view.findViewById(R.id.btn_later);
        later.setOnClickListener((View v) -> {
            if (callback != null) {
                callback.onItemClick(1);
            }
            dialog.dismiss();
            mNormalDialog = null;
        });
        Button ignore = (Button) view.findViewById(R.id.btn_ignore);
        ignore.setOnClickListener((View v) -> {
            if (callback != null) {
                callback.onItemClick(2);
            }
            dialog.dismiss();
            mNormalDialog = null;
        });
    }

    @Override
    public void showProgressDialog(final Context context, final String msg) {
        // Progress dialogs are cancelable by default.
        showProgressDialog(context, msg, true);
    }

    @Override
    public void showProgressDialog(final Context context, final String msg, final boolean isCancelable) {
        UiThreadExecutor.runTask(() -> showProgressDialog_(context, msg, isCancelable));
    }

    public void showProgressDialog_(final Context context, final String msg, final boolean isCancelable) {
        // A second request while one is showing is ignored instead of stacking another spinner; an
        // error message passed meanwhile is not shown.
        if (context == null || !(context instanceof Activity) || (mProgressDialog != null && mProgressDialog.isShowing())) {
            return;
        }

        // Shown without a title, with msg as the message text.
        mProgressDialog = ProgressDialog.show(context, null, msg);
        mProgressDialog.setCancelable(isCancelable);

        // As with the normal dialogs, the field is cleared only if it still refers to the dialog
        // being dismissed.
        mProgressDialog.setOnDismissListener(di -> {
            if (mProgressDialog == di) {
                mProgressDialog = null;
            }
        });
    }

    @Override
    public void closeProgressDialog() {
        UiThreadExecutor.runTask(() -> closeProgressDialog_());
    }

    public void closeProgressDialog_() {
        // dismiss can throw if the owning window is already gone; the error is logged and the
        // field is reset either way.
        try {
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
        } catch (Exception e) {
            Utils.debug("closeProgressDialog error : " + e.getMessage());
        }
        mProgressDialog = null;
    }

    @Override
    public void closeNormalDialog() {
        UiThreadExecutor.runTask(() -> closeNormalDialog_());
    }

    public void closeNormalDialog_() {
        try {
            // Closes whichever normal, OK, list or update dialog was shown most recently; any
            // older one that is still open is left alone.
            if (mNormalDialog != null && mNormalDialog.isShowing()) {
                mNormalDialog.dismiss();
            }
        } catch (Exception e) {
            Utils.debug("closeNormalDialog error : " + e.getMessage());
        }
        mNormalDialog = null;
    }

    @Override
    public void closeShareDialog() {
        UiThreadExecutor.runTask(() -> closeShareDialog_());
    }

    public void closeShareDialog_() {
        try {
            // Same pattern as the other close methods: dismiss only if showing, log any failure,
            // then always clear the reference.
            if (shareDialog != null && shareDialog.isShowing()) {
                shareDialog.dismiss();
            }
        } catch (Exception e) {
            Utils.debug("closeShareDialog error : " + e.getMessage());
        }
        shareDialog = null;
    }

    @Override
    public void showProgressDialog(final Context context, final int msgId) {
        // The string is resolved from the application's resources, not from context, so a null
        // context still gets this far before the later guard drops the request.
        String msg = app.getResources().getString(msgId);
        showProgressDialog(context, msg);
    }

    @Override
    public void showProgressDialog(final Context context, final int msgId, final boolean cancelable) {
        String msg = app.getResources().getString(msgId);
        showProgressDialog(context, msg, cancelable);
    }

    private void removeBackgroundInLollipop(Dialog d) {
        // On API 21 and up the window's background drawable is removed, leaving only what the
        // inflated layout draws.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            d.getWindow().setBackgroundDrawable(null);
        }
    }

    void updateDownloadProgress(final ProgressBar pb, final TextView tv, final int value) {
        // Posts to the UI thread so callers on a download thread can report progress; for example,
        // a value of 42 sets the bar and shows "42%".
        UiThreadExecutor.runTask(() -> updateDownloadProgress_(pb, tv, value));
    }

    void updateDownloadProgress_(final ProgressBar pb, final TextView tv, final int value) {
        pb.setProgress(value);
        tv.setText(value + "%");
    }

    void showLoadFailToast(final Context context) {
        UiThreadExecutor.runTask(() -> showLoadFailToast_(context));
    }

    void showLoadFailToast_(final Context context) {
        // The message is shown through app.toast.
        app.toast(R.string.solrofen_update_download_failed);
    }

    // dialog system permission
    // camera permission
    @Override
    public void showCameraPermissionDialog(Context context, final NormalCallback callback, Map<String, String> extras) {
        // Not cancelable, so the only way out is the button. Pressing it runs the callback first,
        // then records the camera as forbidden and clears the DialogActivity flag.
        showOkDialog(context, R.string.solrofen_tip_dialog_title_permission, R.string.solrofen_tip_dialog_content_permission_camera,
                R.string.solrofen_app_get_it,
                false, new DialogCallback() {
                    @Override
                    public void onOkClick() {
                        if (callback != null) {
                            callback.onCallback();
                        }

                        // when permission forbidden
                        systemStatus.setCameraForbidden(true);
                        DialogActivity.showCameraPermission = false;
                    }

                    @Override
                    public void onCancelClick() {
                        // The flag is cleared before the callback, in the opposite order from the
                        // OK path.
                        DialogActivity.showCameraPermission = false;
                        if (callback != null) {
                            callback.onCallback();
                        }
                    }
                });
    }

    // audio permission
    @Override
    public void showAudioPermissionDialog(Context context, final NormalCallback callback, Map<String, String> extras) {
        // During a call, when CallState is not idle, only an acknowledgement dialog is offered;
        // otherwise the user also gets a route to the system settings.
        if (!CallState.getInstance().isIdle()) {
            showOkDialog(context, R.string.solrofen_tip_dialog_title_permission, R.string.solrofen_tip_dialog_content_permission_audio,
                    R.string.solrofen_app_get_it,
                    false, new DialogCallback() {
                        @Override
                        public void onOkClick() {
                            if (callback != null) {
                                callback.onCallback();
                            }

                            // when permission forbidden
                            systemStatus.setAudioForbidden(true);
                        }

                        @Override
                        public void onCancelClick() {
                            DialogActivity.showCameraPermission = false;
                            if (callback != null) {
                                callback.onCallback();
                            }
                        }
                    });
        } else {
            // The button arguments here are cancel in the OK slot and settings in the cancel slot,
            // so the right button reads cancel and the left button reads settings, which opens
            // the app's settings page before the callback.
            showNormalDialog(context, R.string.solrofen_tip_dialog_title_permission, R.string.solrofen_tip_dialog_content_permission_audio,
                    R.string.solrofen_app_cancel, R.string.solrofen_tip_dialog_btn_permission_setting, false, true, new DialogCallback() {
                        @Override
                        public void onOkClick() {
                            // Reached from the right button, which this path labels as cancel, so
                            // it only runs the callback.
                            if (callback != null) {
                                callback.onCallback();
                            }
                        }

                        @Override
                        public void onCancelClick() {
                            // Opens this app's details page in the system settings, identified by
                            // a package URI built from the context's package name.
                            context.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                    Uri.fromParts("package", context.getPackageName(), null)));
                            if (callback != null) {
                                callback.onCallback();
                            }
                        }
                    });
        }
    }
}
