/*
 * Builds the chat input bar: text editing, an emoji panel, a function menu panel and an
 * audio/video recorder panel, with subclasses supplying the bound views and the actual sending
 * through empty hooks. The constructors fetch singleton handlers, then the host must call
 * afterViews once the view fields are bound; panels are created lazily, laid out below the edit
 * region and slid in or out by animatePanel. Keyboard visibility is inferred in onGlobalLayout and
 * drives onKeyBoardShow/onKeyBoardHide, which close panels and switch between the edit region and
 * the function bar. A text message is built in sendTextMessage and handed to duduMessageAction;
 * the setMessageExtraResp callback moves to the UI thread, notifies messageAddListener and sends
 * messages of type "text". Cursor and delete handling treat spans (at-tags, images, emoji) as
 * units, and onExit cancels pending work and detaches listeners and panels.
 */
package me.torrenor.uisdk.activity.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ReplacementSpan;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import me.torrenor.mobilecg.MainApp;
import me.torrenor.mobilecg.actions.DuduMessageActions;
import me.torrenor.mobilecg.actions.InitializeAction;
import me.torrenor.mobilecg.actions.interfaces.IDuduMessageActions;
import me.torrenor.mobilecg.actions.interfaces.IInitializeAction;
import me.torrenor.mobilecg.activity.ImageChooseActivity;
import me.torrenor.mobilecg.activity.view.BaseRelativeLayout;
import me.torrenor.mobilecg.activity.view.interfaces.KeyboardStateListener;
import me.torrenor.mobilecg.bean.FunctionMenuData;
import me.torrenor.mobilecg.call.CallState;
import me.torrenor.mobilecg.constant.RecorderMode;
import me.torrenor.mobilecg.database.entity.ConversationType;
import me.torrenor.mobilecg.database.entity.DuduContact;
import me.torrenor.mobilecg.database.entity.DuduMessage;
import me.torrenor.mobilecg.handler.ConfigHandler;
import me.torrenor.mobilecg.handler.DBHandler;
import me.torrenor.mobilecg.handler.GroupVideoHandler;
import me.torrenor.mobilecg.handler.interfaces.IConfig;
import me.torrenor.mobilecg.handler.interfaces.IDBHandler;
import me.torrenor.mobilecg.handler.interfaces.IGroupVideoHandler;
import me.torrenor.mobilecg.listener.ItemClickListener;
import me.torrenor.mobilecg.listener.OnAudioRecordedListener;
import me.torrenor.mobilecg.listener.OnVideoRecorderListener;
import me.torrenor.mobilecg.listener.SceneStatusListener;
import me.torrenor.mobilecg.model.TextMessageData;
import me.torrenor.mobilecg.richedit.TagAt;
import me.torrenor.mobilecg.richedit.spans.AtSpan;
import me.torrenor.mobilecg.sdk.EmoticonHandler;
import me.torrenor.mobilecg.spans.SizableImageSpan;
import me.torrenor.mobilecg.util.AudioRecordHelper;
import me.torrenor.mobilecg.util.BackgroundExecutor;
import me.torrenor.mobilecg.util.FaceUtils;
import me.torrenor.mobilecg.util.FuncList;
import me.torrenor.mobilecg.util.HexUtil;
import me.torrenor.mobilecg.util.SequenceGenerator;
import me.torrenor.mobilecg.util.UiThreadExecutor;
import me.torrenor.mobilecg.util.Utils;
import me.torrenor.mobilecg.util.interfaces.IAudioRecordHelper;
import me.torrenor.mobilecg.util.interfaces.IFaceUtils;
import me.torrenor.mobilecg.util.interfaces.ISequenceGenerator;
import me.torrenor.mobilecg.viewinterfaces.IMessageView;
import me.torrenor.mobilecg.views.IconFontTextView;
import me.torrenor.mobilecg.views.MonitoringEditText;
import me.torrenor.uisdk.R;

/*
 * 负责录音、拍视频、图片、表情、视频通话等
 */
public abstract class BaseSendEditorView extends BaseRelativeLayout implements OnAudioRecordedListener, EmojiPanel.DynamicEmojiSelectListener, OnVideoRecorderListener,
    MonitoringEditText.OnKeyPreImeListener, MonitoringEditText.OnSelectionChangeListener,
    ItemClickListener<FunctionMenuData>, IMessageView {

    /**
     * App singleton from init, used for toasts and for turning the panel height dimension into
     * pixels.
     */
    MainApp app;
    /**
     * Optional listeners set through the setters; every call site checks them for null, so leaving
     * one unset just skips that notification.
     */
    protected EmojiPanelListener emojiPnanelListener;
    protected KeyboardStateListener keyboardStateListener;
    protected SceneStatusListener sceneStatusListener;
    protected MessageAddListener messageAddListener;
    protected FunctionMenuViewListener functionMenuViewListener;

    /**
     * Cast from the context in afterViews, so it stays null until then; used to close the keyboard
     * and to start the image chooser.
     */
    protected Activity activity;
    /**
     * Built lazily by initVideoAudioRecorderView and set back to null in onExit, so a later show
     * builds a fresh panel.
     */
    protected VideoAudioRecorderView videoAudioRecorderView;
    // 点击此按钮发送消息
    protected TextView baseBtnSend;

    // 录音按钮
    protected TextView audioRecordBtn;
    // 点击在录音状态和输入状态切换
    protected IconFontTextView audioOrInputBtn;
    // 输入框
    protected MonitoringEditText baseEditChat;

    // 表情面板
    protected EmojiPanel baseEmojiPanel;
    // 表情按钮
    protected TextView baseBtnEmoji;

    /**
     * Shown in place of baseEditRegion when the function bar is on; showFunctionBar keeps exactly
     * one of the two visible.
     */
    protected View baseFunctionRegion;
    // 更多按钮， 功能菜单
    protected View baseBtnFunctionMenu;
    // 输入框显示部分
    protected View baseEditRegion;
    /**
     * Handed to the recorder panel either when that panel is built or later through setChatView,
     * whichever comes second.
     */
    protected BaseChatView chatView;

    /**
     * Created by initFunctionMenuView, which afterViews calls, so it exists for every later call
     * that goes through that method.
     */
    protected FunctionMenuView functionMenuView;
    View funcPptView;
    View funcInputSwitchView;
    /**
     * Restyled by showPptOngoingProgress; a null button is skipped there.
     */
    TextView startPptBtn;

    /**
     * When true the recorder and camera menu codes are disabled and the audio/input toggle is
     * greyed out.
     */
    private boolean videoChatMode = false;
    /**
     * Starts true and is recomputed once when the menu is built; while true the send and menu
     * buttons take turns, while false the send button stays visible.
     */
    private boolean hasFunctionMenuData = true;
    /**
     * The requested emoji state, set even when the panel is not visible yet (during the delayed
     * show), so onKeyBoardHide can keep the function bar hidden and multi-line on.
     */
    private boolean isAddEmoji = false;
    private boolean isAddRecorderView = false;
    /**
     * Requested function menu state, kept separately from the panel's visibility for the same
     * reason as isAddEmoji.
     */
    private boolean isAddFunctionMenuView = false;
    /**
     * Pixel height read in afterViews and applied only when the editor switches to multi-line.
     */
    protected int editChatMaxHeight;
    /**
     * Updated only by onKeyBoardShow and onKeyBoardHide, which onGlobalLayout calls when the
     * inferred state changes.
     */
    protected boolean isKeyboardShow = false;
    /**
     * Read when the recorder panel is first built and again to choose between the normal and the
     * share record tab remembered in config.
     */
    protected RecorderMode recorderMode = RecorderMode.NORMAL;
    /**
     * When true, an Enter key-up in the editor sends the text (see the key listener in
     * initEditText).
     */
    private boolean isHardKeyboard;
    /**
     * Set when the view leaves its window; the background batch loop checks it after each message
     * and stops.
     */
    protected boolean cancelBatch = false;
    /**
     * Set by onExit; the delayed show runnables and the recorder animation end check it so nothing
     * reopens after teardown.
     */
    private boolean exit = false;
    /**
     * Passed to configTabs only when the recorder panel is created, so configRecorderTabs has to
     * run before the first show to take effect.
     */
    private int[] recorderTabConfigArray = {0};
    /**
     * Tallest root height seen so far; it never shrinks and serves as the no-keyboard baseline in
     * onGlobalLayout.
     */
    protected int rootHeight = 0;
    /**
     * Kept so onExit can remove exactly this watcher from the editor.
     */
    private TextWatcher textWatcher;
    /**
     * Kept in a field so showOrHideRecorderView and onExit can cancel a pending delayed show.
     */
    Runnable showRecorderViewRunable;
    IFaceUtils faceUtils;
    /**
     * Created only when a record button exists; stopRecord and dismissAudioRecordStateWindow use
     * it first and fall back to the recorder panel.
     */
    IAudioRecordHelper audioRecordHelper;
    /**
     * Input method service fetched in init; used to toggle the soft keyboard and to restart input
     * after a send.
     */
    InputMethodManager imm;
    /**
     * Cleared in afterViews, in onExit and when a non-empty draft is restored; onShowUnsendMsg
     * sets it only for an empty draft.
     */
    protected boolean isEditTextReady = false;

    /**
     * Singleton handlers filled in by init, which every constructor runs, so they are available
     * before afterViews.
     */
    IConfig config;
    IInitializeAction mInitializeAction;
    IDuduMessageActions duduMessageAction;
    ISequenceGenerator sequenceGenerator;
    IGroupVideoHandler groupVideoHandler;
    IDBHandler dbHandler;

    /**
     * Duration in milliseconds shared by every panel animation started through animatePanel.
     */
    private static final int DUR_ANIM_OPEN = 200;

    /**
     * Each constructor ends in init, so the handlers and imm are in place whichever inflation path
     * created the view.
     */
    public BaseSendEditorView(Context context) {
        super(context);
        init();
    }

    public BaseSendEditorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BaseSendEditorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * A null button skips the helper entirely; otherwise this view registers as its listener, so
     * recorded clips reach onAudioRecorded.
     */
    protected void initAudioRecorderButton(View button) {
        if (button != null) {
            audioRecordHelper = new AudioRecordHelper(getContext());
            audioRecordHelper.initAudioRecorderButton(button);
            audioRecordHelper.setOnAudioRecordedListener(this);
        }
    }

    public void setKeyboardStateListener(KeyboardStateListener keyboardStateListener) {
        this.keyboardStateListener = keyboardStateListener;
    }

    public void setEmojiPanelStateListener(EmojiPanelListener emojiPnanelListener) {
        this.emojiPnanelListener = emojiPnanelListener;
    }

    public void setSceneStatusListener(SceneStatusListener sceneStatusListener) {
        this.sceneStatusListener = sceneStatusListener;
    }

    public void setFunctionMenuViewListener(FunctionMenuViewListener functionMenuViewListener) {
        this.functionMenuViewListener = functionMenuViewListener;
    }

    /**
     * function:afterViews
     * Describe:One of lifecycle function, call after views have been created. And before views accessing
     */
    public void afterViews() {
        // Precondition: the subclass has already bound the view fields, because baseEditChat gets
        // its selection listener without a null check; the max height is read first so later
        // multi-line switches can use it.
        editChatMaxHeight = getResources().getDimensionPixelSize(R.dimen.solrofen_chat_bottom_edit_h_max);
        initEditText(baseEditChat);
        initAudioRecorderButton(audioRecordBtn);
        initAudioOrInputButton(audioOrInputBtn, audioRecordBtn, baseEditChat);
        enableEditTextMultiLine(false);
        setClickable(true);
        // The cast assumes the view was inflated with an Activity context; any other context type
        // throws here.
        activity = (Activity) getContext();
        // At this point the function menu is not built yet, so this call only sets the audio
        // toggle and the function bar; menu enabling is skipped.
        setVideoChatMode(false);
        isEditTextReady = false;
        baseEditChat.setSelectionChangeListener(this);
        // Runs after setVideoChatMode so the toggle ends up enabled only when no call is in
        // progress.
        setAudioRecordEnable(CallState.getInstance().isIdle());
        // Building the menu here also decides, from the menu data, whether the send button or the
        // menu button shows by default.
        initFunctionMenuView();
    }

    /**
     * Wires the toggle only when all three views exist; the click decides the current mode from
     * the record button's visibility rather than from a flag.
     */
    private void initAudioOrInputButton(IconFontTextView audioOrInputBtn, TextView audioRecordBtn, MonitoringEditText baseEditChat) {
        if (audioOrInputBtn != null && audioRecordBtn != null && baseEditChat != null) {
            //默认显示输入框
            audioOrInputBtn.setText(R.string.solrofen_font_img_audio);
            audioRecordBtn.setVisibility(GONE);
            baseEditChat.setVisibility(VISIBLE);
            audioOrInputBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isButtonInAudioState()) {
                        showInputUI();
                    } else {
                        showAudioUI();
                    }
                }
            });
        }
    }

    /**
     * Closes at most one panel, menu first; the panel hide keeps the default of reopening the
     * keyboard at the end of its animation, and the send button returns only if the editor already
     * holds text.
     */
    private void showInputUI() {
        // 关闭功能菜单或表情面板
        if (isFunctionMenuViewShow()) {
            showOrHideFunctionMenuView(false, true);
        } else if (isFaceShow()) {
            showOrHideFacesView(false);
        }
        // 打开软键盘
        openKeyboard(baseEditChat);
        if (!TextUtils.isEmpty(baseEditChat.getText())) {
            showTextSendButton(true, false);
        }
        showInputEditViewDirectly();
    }

    /**
     * The record button's visibility is the only record of audio mode; showInputEditViewDirectly
     * and showAudioRecordViewDirectly flip it.
     */
    private boolean isButtonInAudioState() {
        return audioRecordBtn != null && audioRecordBtn.getVisibility() == VISIBLE;
    }

    /**
     * Closes whichever of keyboard, menu or emoji panel is up without reopening the keyboard, then
     * shows the menu button (send hidden) and the record button.
     */
    private void showAudioUI() {
        if (isKeyboardShow) {
            Utils.autoCloseKeyboard(activity, baseEditChat);
        } else if (isFunctionMenuViewShow()) {
            showOrHideFunctionMenuView(false, true, false);
        } else if (isFaceShow()) {
            showOrHideFacesView(false, true, false);
        }
        showTextSendButton(false, false);
        showAudioRecordViewDirectly();
    }

    /**
     * Swaps the visible widgets directly; the toggle's text is an icon-font glyph showing the mode
     * the next click switches to.
     */
    private void showInputEditViewDirectly() {
        audioOrInputBtn.setText(R.string.solrofen_font_img_audio);
        audioRecordBtn.setVisibility(GONE);
        baseEditChat.setVisibility(VISIBLE);
    }

    private void showAudioRecordViewDirectly() {
        audioOrInputBtn.setText(R.string.solrofen_font_img_keyboard);
        audioRecordBtn.setVisibility(VISIBLE);
        baseEditChat.setVisibility(GONE);
    }

    /**
     * Fetches every shared handler; the message action receives this view as its IMessageView, so
     * its callbacks arrive in the overrides below.
     */
    private void init() {
        app = MainApp.getInstance();
        config = ConfigHandler.getInstance_(getContext());
        mInitializeAction = InitializeAction.getInstance_(getContext());
        duduMessageAction = DuduMessageActions.getInstance_(getContext(), this);
        faceUtils = FaceUtils.getInstance_(getContext());
        sequenceGenerator = SequenceGenerator.getInstance_();
        groupVideoHandler = GroupVideoHandler.getInstance_();
        dbHandler = DBHandler.getInstance_(getContext());
        imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    /**
     * Empty hook for subclasses.
     */
    protected void configFuncButtons() {
    }

    /**
     * Debounced under its own key so a fast second tap is dropped before any keyboard or chooser
     * work.
     */
    void btnImageClick() {
        if (Utils.isFastDoubleClick("ChatActivity_image_add_click")) {
            return;
        }
        onChooseImageButtonClick();
    }

    /**
     * Asks the scene listener to prepare scene 1; without a listener the click does nothing.
     */
    void btnStartPpt() {
        CallState.getInstance();
        if (sceneStatusListener != null) {
            sceneStatusListener.onPrepareScene(1);
        }
    }

    /**
     * Built once; the panel is bound to the editor so picked emoji go into it, sized from a
     * dimension, placed below the edit region and left hidden until shown.
     */
    protected void createEmojiPanel() {
        if (baseEmojiPanel == null) {
            baseEmojiPanel = EmojiPanel.build(getContext());
            baseEmojiPanel.setEditText(baseEditChat);
            baseEmojiPanel.setDynamicEmojiSelectListener(this);

            int height = getResources().getDimensionPixelSize(R.dimen.solrofen_chat_face_out_h);
            LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, height);
            lp.addRule(RelativeLayout.BELOW, R.id.id_edit_region);
            addView(baseEmojiPanel, lp);
            baseEmojiPanel.setVisibility(GONE);
        }
    }

    /**
     * Built once, so the recorder mode and tab configuration in effect at that moment stay with
     * the panel; this view receives both audio and video results, and chatView is passed now if
     * already set.
     */
    protected void initVideoAudioRecorderView() {
        if (videoAudioRecorderView == null) {
            videoAudioRecorderView = VideoAudioRecorderView.build(getContext());
            videoAudioRecorderView.setRecorderMode(recorderMode);

            int h = getResources().getDimensionPixelSize(R.dimen.solrofen_video_audio_recorder_view_h);
            LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, h);
            lp.addRule(RelativeLayout.BELOW, R.id.id_edit_region);
            addView(videoAudioRecorderView, lp);
            videoAudioRecorderView.setVisibility(GONE);
            videoAudioRecorderView.configTabs(recorderTabConfigArray);
            AudioRecordView audioRecordView = videoAudioRecorderView.getAudioRecordView();
            if (audioRecordView != null) {
                audioRecordView.setOnAudioRecordedListener(this);
            }
            VideoRecorderView videoRecorderView = videoAudioRecorderView.getVideoRecorderView();
            if (videoRecorderView != null) {
                videoRecorderView.setOnVideoRecordeListener(this);
            }
            if (chatView != null) {
                videoAudioRecorderView.setChatView(chatView);
            }
            videoAudioRecorderView.setEditView(this);
        }
    }

    protected void onVideoButtonPressed(View btnVideo) {
    }

    protected void onVideoButtonBeNormal(View btnVideo) {
    }

    /**
     * Calls the onVideoButtonBeNormal hook 800 ms later on the UI thread.
     */
    void delayRestoreVideoButtonState(final View btnVideo) {
        UiThreadExecutor.runTask(() -> delayRestoreVideoButtonState_(btnVideo), 800);
    }

    void delayRestoreVideoButtonState_(View btnVideo) {
        onVideoButtonBeNormal(btnVideo);
    }

    /**
     * Only logs the duration and path; subclasses override it to send the clip.
     */
    @Override
    public void onAudioRecorded(int dur, String localPath) {
        Utils.debugFormat("onAudioRecorded duration: %d audio path: %s", dur, localPath);
    }

    /**
     * Debounced, then opens the keyboard with the cursor moved to the end of the text.
     */
    void btnMoreItemInputClick() {
        if (Utils.isFastDoubleClick("open_keyboard")) return;
        openKeyboard(baseEditChat);
    }

    /**
     * The keyboard reopens after 600 ms in video chat mode or 500 ms otherwise, whatever the
     * result; on RESULT_OK each contact in the serialized list is inserted, and a missing list
     * inserts nothing.
     */
    public void onAtContactsSelected(int resultCode, Intent data) {
        delayOpenKeyboard(isVideoChatMode() ? 600 : 500);
        if (resultCode == Activity.RESULT_OK) {
            List<DuduContact> selectedContacts = (List<DuduContact>) data.getSerializableExtra("selected_contacts");
            if (selectedContacts != null) {
              FuncList.from(selectedContacts).iterate(contact -> addAtContactInEditText(contact));
            }
        }
    }



    /**
     * Posted on this view's queue, so it runs on the UI thread after the delay.
     */
    protected void delayOpenKeyboard(long delayTime) {

      postDelayed(() -> openKeyboard(), delayTime);

    }

    /**
     * Unlike openKeyboard(EditText), this variant keeps the cursor where it was instead of moving
     * it to the end.
     */
    protected void openKeyboard() {
        if (baseEditChat != null) {
            imm.toggleSoftInputFromWindow(baseEditChat.getWindowToken(), InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_NOT_ALWAYS);
            delayToRequestEditFocusAndSetSelectionCursor(baseEditChat);
        }
    }

    /**
     * Posting the focus request lets the keyboard toggle above go first.
     */
    void delayToRequestEditFocusAndSetSelectionCursor(final EditText editText) {
       UiThreadExecutor.runTask(new Runnable() {
            public void run() {
                delayToRequestEditFocusAndSetSelectionCursor_(editText);
            }
        });
    }

    /**
     * Reads the selection before requestFocus and sets it back afterwards, so focusing does not
     * move the cursor.
     */
    void delayToRequestEditFocusAndSetSelectionCursor_(EditText editText) {
        int selection = editText.getSelectionStart();
        editText.requestFocus();
        editText.setSelection(selection);
    }

    /**
     * A '@' just before the cursor is replaced by the tag, otherwise the tag is inserted at the
     * cursor. Example: text "hi @" with cursor at 4 has '@' at index 3, so range 3..4 becomes the
     * tag's XML.
     */
    protected void addAtContactInEditText(DuduContact contact) {
        int currIndex = baseEditChat.getSelectionStart();
        String content = baseEditChat.getText().toString();
        Editable editable = baseEditChat.getEditableText();
        String atStr = new TagAt().setContact(contact).getXml();
        if (currIndex > 0) {
            int atIndex = currIndex - 1;
            if (content.charAt(atIndex) == '@') {
                editable.replace(atIndex, currIndex, atStr);
            } else {
                editable.insert(currIndex, atStr);
            }
        } else {
            editable.insert(currIndex, atStr);
        }
    }

    /**
     * Same keyboard toggle as openKeyboard(), but the posted focus step moves the cursor to the
     * end of the text.
     */
    protected void openKeyboard(EditText editText) {
        if (editText != null) {
            imm.toggleSoftInputFromWindow(editText.getWindowToken(), InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_NOT_ALWAYS);
            delayToRequestFocus(editText);
        }
    }

    void delayToRequestFocus(final EditText editText) {
       UiThreadExecutor.runTask(new Runnable() {
            public void run() {
                delayToRequestFocus_(editText);
            }
        });
    }

    /**
     * Runs after the keyboard toggle; setSelection(length) puts the cursor after the last
     * character.
     */
    void delayToRequestFocus_(EditText editText) {
        editText.requestFocus();
        editText.setSelection(editText.length());
    }

    /**
     * Empty default; subclasses handle dynamic emoji picked in the panel.
     */
    @Override
    public void onDynamicEmojiSelected(EmoticonHandler.GifEmotionData item) {
    }

    /**
     * Caps input at 5000 characters through faceUtils, routes pre-IME keys to onEditTextKeyPreIme,
     * sends on a hardware Enter key-up, and forwards every text change to onTextChange and
     * afterTextChange.
     */
    protected void initEditText(final MonitoringEditText editText) {
        faceUtils.filterEditTextWithLength(editText, 5000);
        editText.setKeyPreImeListener(this);
        editText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only key-up with a hardware keyboard sends, so one press sends one message;
                // other keys return false for normal handling.
                if (isHardKeyboard && keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
                    sendOneTextMessage(editText);
                    return true;
                }
                return false;
            }
        });
        editText.setCopyPasteListener(new MonitoringEditText.CopyPasteListener() {
            @Override
            public void onTextCopy() {
                //Do nothing
            }

            @Override
            public void onTextPaste() {
                // The whole text is re-decoded after a paste so pasted emoji codes become spans;
                // the cursor then goes to the end regardless of where the paste happened.
                editText.setText(faceUtils.decodeTextInEditText(editText.getText(), editText, true));
                editText.setSelection(editText.getText().length());
            }

            @Override
            public void onTextCut() {
                //Do nothing
            }
        });

        // Kept in a field so onExit can remove it.
        textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                onTextChange(editText);
            }

            @Override
            public void afterTextChanged(Editable s) {
                BaseSendEditorView.this.afterTextChange(editText);
            }
        };

        editText.addTextChangedListener(textWatcher);
    }

    public void setHardKeyboard(boolean isHardKeyboard) {
        this.isHardKeyboard = isHardKeyboard;
    }

    /**
     * Empty text only shows a toast; otherwise the string goes to the sendTextMessage hook, the
     * editor is cleared and the input method is restarted on it.
     */
    protected void sendOneTextMessage(EditText editText) {
        if (editText == null) {
            return;
        }
        String str = editText.getText().toString();
        if (TextUtils.isEmpty(str)) {
            app.toast(R.string.solrofen_need_content);
        } else {
            sendTextMessage(str);
            editText.getText().clear();
            imm.restartInput(editText);
        }
    }

    /**
     * Debounced under its own key before sending the editor's text.
     */
    void btnSendMsgClick() {
        if (Utils.isFastDoubleClick("ChatActivity_audio_add_click")) {
            return;
        }
        sendOneTextMessage(baseEditChat);
    }

    void btnEmojiClick() {
        if (Utils.isFastDoubleClick("ChatActivity_emoji_add_click")) {
            return;
        }
        onEmojiButtonClick();
    }

    protected void btnFunctionMenuEntryClick() {
        if (Utils.isFastDoubleClick("ChatActivity_function_menu_btn_click")) {
            return;
        }
        onFunctionMenuEntryButtonClick();
    }

    /**
     * Runs the batch loop on a background NETWORK thread so the 50 ms sleeps do not block the UI.
     */
    void testBatchSendMessage() {
        BackgroundExecutor.execute(BaseSendEditorView.this::testBatchSendMessage_, BackgroundExecutor.ThreadType.NETWORK);
    }

    /**
     * Sends up to 1000 numbered messages 50 ms apart (at least 50 seconds in total) through the
     * sendTextMessage hook on the background thread, and stops after the current message once
     * cancelBatch is set.
     */
    void testBatchSendMessage_() {
        for (int i = 0; i < 1000; i++) {
            Utils.debug("debug:sendMessage testBatchSendMessage : " + i);
            sendTextMessage(i + "[smile][video]");
            Utils.sleep(50);
            if (cancelBatch) {
                Utils.debug("debug:sendMessage testBatchSendMessage cancel : " + i);
                break;
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops a running batch loop once the view is detached.
        cancelBatch = true;
    }

    /**
     * Empty hook; subclasses build and send the message, for example through the five-argument
     * overload.
     */
    protected void sendTextMessage(String str) {
    }

    /**
     * Shortcut with animation on and keyboard reopening on hide.
     */
    public void showOrHideFacesView(boolean bShow) {
        showOrHideFacesView(bShow, true);
    }

    public void showOrHideFacesView(boolean show, boolean needAnim) {
        showOrHideFacesView(show, needAnim, true);
    }

    /**
     * Creates the panel if needed, leaves audio mode and stores the requested state before
     * returning early when the panel is already in that state, so the request is recorded even
     * without a visual change. Animated: show runs 0 to h and hide h to 0, and the default updater
     * sets bottomMargin to -(h - y); with h = 250 and y = 100 the margin is -150.
     */
    public void showOrHideFacesView(final boolean show, boolean needAnim, final boolean openKeyboardOnFaceHide) {
        createEmojiPanel();
        // The record button is hidden for both show and hide, so opening or closing the emoji
        // panel always leaves audio mode.
        showOrHideAudioButton(false);
        mInitializeAction.checkEmoji();
        isAddEmoji = show;
        baseEmojiPanel.initEmojiPanel();
        final boolean isFaceVisible = isFaceShow();
        if ((show && isFaceVisible) || (!show && !isFaceVisible)) {
            return;
        }
        doMoreWorkOnEmojiPanelShowOrHide(show);
        if (show && emojiPnanelListener != null) {
            emojiPnanelListener.onEmojiPannelShow();
        } else if (!show && emojiPnanelListener != null) {
            emojiPnanelListener.onEmojiPannelHide();
        }
        if (!needAnim) {
            setTranslationY(0F);
            baseEmojiPanel.setVisibility(show ? View.VISIBLE : View.GONE);
        } else {
            int h = app.getPxFromDp(R.dimen.solrofen_chat_face_out_h);
            int tStart = show ? 0 : h;
            int tEnd = show ? h : 0;
            animatePanel(tStart, tEnd, h,
                new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        baseEmojiPanel.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Only a hide clears up at the end: panel gone, margin and translation
                        // reset, and the keyboard reopened when requested.
                        if (!show) {
                            baseEmojiPanel.setVisibility(View.GONE);
                            setChatMenuBottomMargin(0);
                            setTranslationY(0F);
                            if (openKeyboardOnFaceHide) {
                                openKeyboard(baseEditChat);
                            }
                        }
                    }
                },
                null
            );
        }
    }

    /**
     * Expects audioRecordBtn to be bound; it is dereferenced without a check.
     */
    public void showOrHideAudioButton(boolean bShow) {
        audioRecordBtn.setVisibility(bShow ? VISIBLE : GONE);
    }

    /**
     * @param start                  起始高度
     * @param end                    结束高度
     * @param height                 面板的高度
     * @param listener               动画监听
     * @param animatorUpdateListener 监听变化，为null时调整底部边距
     */
    private void animatePanel(int start, int end, final int height, Animator.AnimatorListener listener, ValueAnimator.AnimatorUpdateListener animatorUpdateListener) {
        // Animates an integer from start to end over 200 ms with deceleration; when no updater is
        // given, each frame sets this view's bottom margin to -(height - value), so it reaches 0
        // when value equals height.
        ValueAnimator anim = ValueAnimator.ofInt(start, end);
        anim.setDuration(DUR_ANIM_OPEN);
        anim.setInterpolator(new DecelerateInterpolator());
        if (animatorUpdateListener != null) {
            anim.addUpdateListener(animatorUpdateListener);
        } else {
            anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator value) {
                    int y = (Integer) value.getAnimatedValue();
                    int bottom = -(height - y);
                    setChatMenuBottomMargin(bottom);
                }
            });
        }
        anim.addListener(listener);
        anim.start();
    }

    /**
     * Casts this view's own layout params, so the parent must hand out this LayoutParams type;
     * otherwise the cast throws.
     */
    private void setChatMenuBottomMargin(int bottom) {
        LayoutParams lp = (LayoutParams) getLayoutParams();
        lp.bottomMargin = bottom;
        setLayoutParams(lp);
    }

    /**
     * The selection start is saved and set back because switching single-line mode can move the
     * cursor; the max height applies only in multi-line mode.
     */
    protected void enableEditTextMultiLine(boolean enable) {
        EditText editText = baseEditChat;
        if (editText != null) {
            int selection = editText.getSelectionStart();
            if (enable) {
                editText.setSingleLine(false);
                editText.setMaxHeight(editChatMaxHeight);
            } else {
                editText.setSingleLine(true);
            }
            editText.setSelection(selection);
        }
    }

    /**
     * The emoji button shows the keyboard glyph while the panel is open and the smile glyph
     * otherwise; showing also turns on multi-line and hides the function bar, while hiding changes
     * nothing else here.
     */
    protected void doMoreWorkOnEmojiPanelShowOrHide(boolean show) {
        if (baseBtnEmoji != null) {
            int textRes = show ? R.string.solrofen_font_img_keyboard : R.string.solrofen_font_img_smile_face_inner;
            baseBtnEmoji.setText(textRes);
        }
        if (show) {
            enableEditTextMultiLine(true);
            showFunctionBar(false);
        }
    }

    /**
     * Posted to the UI thread because the draft may be restored from another thread.
     */
    public void showUnsendMsg(final String unSendMsg) {
       UiThreadExecutor.runTask(new Runnable() {
            @Override
            public void run() {
                showUnsendMsg_(unSendMsg);
            }
        });
    }

    /**
     * Calls the hook first; an empty draft disables send and clears the editor, a non-empty one
     * replaces the text by clear plus append, so the text watcher runs and send is enabled.
     */
    public void showUnsendMsg_(String unSendMsg) {
        onShowUnsendMsg(unSendMsg);
        TextView btnSend = baseBtnSend;
        EditText editChat = baseEditChat;
        if (btnSend != null && editChat != null) {
            if (TextUtils.isEmpty(unSendMsg)) {
                btnSend.setEnabled(false);
                editChat.setText("");
            } else {
                editChat.getText().clear();
                isEditTextReady = false;
                editChat.getText().append(unSendMsg);
                btnSend.setEnabled(unSendMsg.length() > 0);
            }
        }
    }

    /**
     * Only an empty draft marks the editor ready; non-empty drafts leave that to subclasses.
     */
    protected void onShowUnsendMsg(String unSendMsg) {
        if (TextUtils.isEmpty(unSendMsg)) isEditTextReady = true;
    }

    /**
     * Debounced; the activity is preferred over the fragment, both use request code 505 with
     * multi-pick on, and the camera option is offered only when no call is in progress. With both
     * null nothing starts.
     */
    protected void openImageChoose(Activity activity, Fragment fragment) {
        if (Utils.isFastDoubleClick("openImageChoose")) return;
        Intent intent = new Intent();
        intent.putExtra("image_pick_multi", true);
        intent.putExtra("need_camera", needCameraInImageChoose());
        if (activity != null) {
            try {
                intent.setClass(activity, ImageChooseActivity.class);
                activity.startActivityForResult(intent, 505);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        } else if (fragment != null) {
            try {
                intent.setClass(fragment.getActivity(), ImageChooseActivity.class);
                fragment.startActivityForResult(intent, 505);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * True only while the call state is Idle.
     */
    private boolean needCameraInImageChoose() {
        return CallState.getInstance().isStatus(CallState.Status.Idle);
    }

    /**
     * RESULT_OK with at least one path calls sendImage; OK with no paths and any unknown code show
     * the failure toast; cancel is silent. data is read without a null check on OK.
     */
    public void onImageChooseResult(int resultCode, Intent data) {
        switch (resultCode) {
            case Activity.RESULT_OK:
                String[] allPath = data.getStringArrayExtra("all_path");
                if (allPath != null && allPath.length >= 1) {
                    sendImage(allPath);
                } else {
                    app.toast(R.string.solrofen_tips_image_capture_save_fail);
                }
                break;
            case Activity.RESULT_CANCELED:
                //什么都不做
                break;
            default:
                app.toast(R.string.solrofen_tips_image_capture_save_fail);
                break;
        }
    }

    /**
     * Empty hook; subclasses send the chosen files.
     */
    protected void sendImage(String[] filePaths) {

    }

    /**
     * Only the helper created for a record button has a state window; without it this does
     * nothing.
     */
    public void dismissAudioRecordStateWindow() {
        if (audioRecordHelper != null) {
            audioRecordHelper.dismissAudioRecordStateWindow();
        }
    }


    /**
     * function:stopRecord
     * param:cancel   是否取消录音
     * Describe:首先尝试调用本View中的录音组件，如果未找到相应的组件，尝试调用录制面板中的录音组件
     */
    public void stopRecord(boolean cancel) {
        if (audioRecordHelper != null) {
            audioRecordHelper.stopRecord(cancel);
            audioRecordHelper.dismissAudioRecordStateWindow();
        } else if (videoAudioRecorderView != null) {
            // The panel's audio view may be absent, in which case nothing is stopped.
            AudioRecordView audioRecordView = videoAudioRecorderView.getAudioRecordView();
            if (audioRecordView != null) audioRecordView.stopRecord(cancel);
        }
    }

    public boolean isAddEmoji() {
        return isAddEmoji;
    }

    protected void setIsAddEmoji(boolean isAddEmoji) {
        this.isAddEmoji = isAddEmoji;
    }

    public EditText getEditText() {
        return baseEditChat;
    }

    /**
     * Looks only at the recorder panel's audio view and returns false when the panel or that view
     * is absent; the record-button helper is not consulted.
     */
    public boolean isAudioRecording() {
        if (videoAudioRecorderView != null) {
            AudioRecordView audioRecordView = videoAudioRecorderView.getAudioRecordView();
            if (audioRecordView != null) return audioRecordView.isAudioRecording();
        }
        return false;
    }

    public void setMessageAddListener(MessageAddListener messageAddListener) {
        this.messageAddListener = messageAddListener;
    }

    /**
     * False while the panel has not been created.
     */
    public boolean isFaceShow() {
        return baseEmojiPanel != null && baseEmojiPanel.getVisibility() == VISIBLE;
    }

    /**
     * The keyboard counts as shown when the current root height is more than 300 px below the
     * tallest seen. Example: tallest 1920, current 1200 gives 720, so shown; callbacks fire only
     * when that result differs from isKeyboardShow and the hook allows it.
     */
    public void onGlobalLayout(View rootView) {
        if (rootView.getHeight() > rootHeight) {
            rootHeight = rootView.getHeight();
        }
        boolean show = (rootHeight - rootView.getHeight()) > 300;
        if (show != isKeyboardShow && isProcessKeyboardShowOrHide()) {
            if (show) {
                onKeyBoardShow();
            } else {
                onKeyBoardHide();
            }
        }
    }

    /**
     * Hook that lets subclasses stop keyboard changes from being handled.
     */
    protected boolean isProcessKeyboardShowOrHide() {
        return true;
    }

    /**
     * All three panels close without animation, so the non-animated branch never reopens the
     * keyboard; then the function bar hides and the editor goes multi-line.
     */
    public void onKeyBoardShow() {
        Utils.debug("Keyboard -----------> show");
        isKeyboardShow = true;
        if (isFaceShow()) showOrHideFacesView(false, false);
        if (isRecorderViewShow()) showOrHideRecorderView(false, false);
        if (isFunctionMenuViewShow()) showOrHideFunctionMenuView(false, false);
        if (keyboardStateListener != null) {
            keyboardStateListener.onKeyboardShow();
        }
        showFunctionBar(false);
        enableEditTextMultiLine(true);
    }

    /**
     * The function bar comes back only when no emoji or menu panel is pending; multi-line stays on
     * only if the emoji panel is requested.
     */
    public void onKeyBoardHide() {
        Utils.debug("Keyboard -----------> hide");
        isKeyboardShow = false;
        if (keyboardStateListener != null) {
            keyboardStateListener.onKeyboardHide();
        }
        if (!isAddEmoji() && !isAddFunctionMenuView()) {
            showFunctionBar(isFunctionBarShow());
        } else {
            showFunctionBar(false);
        }
        enableEditTextMultiLine(isAddEmoji());
    }

    /**
     * Waits 200 ms so the keyboard can close before the panel opens.
     */
    void delayToShowEmojiView() {
       UiThreadExecutor.runTask(BaseSendEditorView.this::delayToShowEmojiView_, 200);
    }

    void delayToShowEmojiView_() {
        showOrHideFacesView(true);
    }

    /**
     * Keyboard up: close it, mark emoji requested and open the panel 200 ms later, so the
     * keyboard-hide callback keeps the bar hidden. Menu open: swap panels without animation.
     * Otherwise toggle the emoji panel with animation.
     */
    protected void onEmojiButtonClick() {
        showInputEditViewDirectly();
        if (isKeyboardShow) {
            Utils.autoCloseKeyboard(activity, baseEditChat);
            setIsAddEmoji(true);
            delayToShowEmojiView();
        } else if (isFunctionMenuViewShow()) {
            showOrHideFunctionMenuView(false, false);
            setIsAddEmoji(true);
            showOrHideFacesView(true, false);
        } else {
            showOrHideFacesView(!isFaceShow(), true);
        }
    }

    /**
     * With the keyboard up, it is closed first and the chooser opens 500 ms later; otherwise the
     * chooser opens at once.
     */
    protected void onChooseImageButtonClick() {
        if (isKeyboardShow) {
            Utils.autoCloseKeyboard(activity, baseEditChat);
            delayToOpenImageChoose();
        } else {
            openImageChoose(activity, null);
        }
    }

    /**
     * Runs delayToOpenImageChoose_ 500 ms later on the UI thread.
     */
    void delayToOpenImageChoose() {
       UiThreadExecutor.runTask(BaseSendEditorView.this::delayToOpenImageChoose_, 500);
    }

    void delayToOpenImageChoose_() {
        openImageChoose(activity, null);
    }

    //=================================================================================
    //More function
    //=================================================================================

    public boolean isKeyboardShow() {
        return isKeyboardShow;
    }

    //发送文字消息
    protected void sendTextMessage(String msg, String cid, int currentExtraMessageSetting, ConversationType conversationType, int chatType) {
        long e_sendTime = System.currentTimeMillis();
        long e_index = sequenceGenerator.getSequence();
        DuduMessage duduMessage = new DuduMessage()
            .setMsgUUID(Utils.getUUID())
            .setSendTime(e_sendTime)
            .setMsgType("text")
            .setSender(config.getUid())
            .setConversationId(cid)
            .setMessageObject(new TextMessageData(msg))
            .setMsgId(e_index)
            .setConversationType(conversationType)
            .setMsgStatus(-1)
            .setNickname(config.getNickname())
            .setAvatarUrl(config.getAvatarUrl())
            .setExtraType(chatType);

        duduMessageAction.setMessageExtra(duduMessage, currentExtraMessageSetting);

    }

    /**
     * The response may come from another thread, so it is posted to the UI thread.
     */
    @Override
    public void setMessageExtraResp(DuduMessage duduMessage) {
        UiThreadExecutor.runTask(new Runnable() {
            @Override
            public void run() {
                setMessageExtraResp_(duduMessage);
            }
        });
    }

    /**
     * The listener sees the message first, then only messages whose type is "text" are sent
     * through the message action.
     */
    public void setMessageExtraResp_(DuduMessage duduMessage) {
        if (messageAddListener != null) {
            messageAddListener.onAddOneMessage(duduMessage);
        }
        if (duduMessage.getMsgType().equals("text")) {
            duduMessageAction.sendMessage(duduMessage);
        }
    }


    /**
     * Closes the first open panel in the order emoji, recorder, menu and returns true, or returns
     * false when none is open. The emoji panel closes animated with keyboard reopen and focus back
     * on the editor; the menu closes without reopening the keyboard.
     */
    public boolean isSpecialViewExist() {
        if (isFaceShow()) {
            showOrHideFacesView(false);
            if (baseEditChat != null) baseEditChat.requestFocus();
        } else if (isRecorderViewShow()) {
            showOrHideRecorderView(false, true);
        } else if (isFunctionMenuViewShow()) {
            showOrHideFunctionMenuView(false, true, false);
        } else {
            return false;
        }
        return true;
    }


    /**
     * Empty; subclasses handle send results.
     */
    @Override
    public void sendMessageResponse(DuduMessage message) {

    }


    /**
     * function:onExit
     * Describe:One of lifecycles function, generally called before finished.
     */

    public void onExit() {
        // exit is set first so runnables that are already queued and check it do nothing; the
        // pending recorder show is cancelled, the editor's listeners and watcher are removed and
        // the editor leaves its parent; the panels are removed and nulled, and the recorder is
        // destroyed unless that already happened.
        exit = true;
        isEditTextReady = false;
        removeCallbacks(showRecorderViewRunable);
        if (baseEditChat != null) {
            baseEditChat.setCopyPasteListener(null);
            baseEditChat.setOnKeyListener(null);
            baseEditChat.setOnClickListener(null);
            baseEditChat.setKeyPreImeListener(null);
            baseEditChat.setSelectionChangeListener(null);
            if (textWatcher != null) {
                baseEditChat.removeTextChangedListener(textWatcher);
                textWatcher = null;
            }
            ViewGroup parent = (ViewGroup) baseEditChat.getParent();
            if (parent != null) parent.removeView(baseEditChat);
        }
        if (baseEmojiPanel != null) {
            removeView(baseEmojiPanel);
            baseEmojiPanel = null;
        }
        if (videoAudioRecorderView != null) {
            if (!videoAudioRecorderView.isDestroy()) videoAudioRecorderView.destroy(false);
            removeView(videoAudioRecorderView);
            videoAudioRecorderView = null;
        }
    }

    /**
     * False while the menu has not been built.
     */
    public boolean isFunctionMenuViewShow() {
        return functionMenuView != null && functionMenuView.getVisibility() == VISIBLE;
    }

    /**
     * Mirrors onEmojiButtonClick: keyboard up means close it and show the menu 200 ms later; emoji
     * open means swap panels without animation; otherwise toggle the menu with animation.
     */
    protected void onFunctionMenuEntryButtonClick() {
        showInputEditViewDirectly();
        if (isKeyboardShow) {
            Utils.autoCloseKeyboard(activity, baseEditChat);
            setAddFunctionMenuView(true);
            delayToShowFunctionMenuView();
        } else if (isFaceShow()) {
            showOrHideFacesView(false, false);
            setAddFunctionMenuView(true);
            showOrHideFunctionMenuView(true, false);
        } else {
            showOrHideFunctionMenuView(!isFunctionMenuViewShow(), true);
        }
    }

    void setAddFunctionMenuView(boolean isAddFunctionMenuView) {
        this.isAddFunctionMenuView = isAddFunctionMenuView;
    }

    public boolean isAddFunctionMenuView() {
        return isAddFunctionMenuView;
    }

    /**
     * Posts the shared runnable so showOrHideFunctionMenuView can cancel it with removeCallbacks.
     */
    void delayToShowFunctionMenuView() {
        postDelayed(showFunctionMenuViewRunable, 200);
    }

    /**
     * One shared instance, which lets removeCallbacks match it; after onExit it does nothing.
     */
    Runnable showFunctionMenuViewRunable = new Runnable() {
        @Override
        public void run() {
            if (!exit) showOrHideFunctionMenuView(true, false);
        }
    };


    /*
     * 切换功能菜单的视图（输入框<-->功能菜单）
     */
    protected void showOrHideFunctionMenuView(boolean show, boolean needAnimation) {
        // Shortcut that reopens the keyboard when an animated hide finishes.
        showOrHideFunctionMenuView(show, needAnimation, true);
    }

    /**
     * A queued delayed show is cancelled first, so an explicit call wins over it; the menu is
     * built if needed, the request stored and the data refreshed before the early return for an
     * unchanged state.
     */
    protected void showOrHideFunctionMenuView(final boolean show, boolean needAnimation, boolean openKeyboardOnFaceHide) {
        removeCallbacks(showFunctionMenuViewRunable);
        initFunctionMenuView();
        setAddFunctionMenuView(show);
        if (show) functionMenuView.refreshUI();
        final boolean isShow = isFunctionMenuViewShow();
        if ((show && isShow) || (!show && !isShow)) {
            return;
        }
        if (show && functionMenuViewListener != null) {
            functionMenuViewListener.onFunctionMenuViewShow();
        } else if (!show && functionMenuViewListener != null) {
            functionMenuViewListener.onFunctionMenuViewHide();
        }
        if (!needAnimation) {
            setTranslationY(0F);
            // Without animation the visibility flips at once and the bottom margin is left
            // untouched.
            functionMenuView.setVisibility(show ? VISIBLE : GONE);
        } else {
            int h = app.getPxFromDp(R.dimen.solrofen_chat_face_out_h);
            int startHeight = show ? 0 : h;
            int endHeight = show ? h : 0;
            // Same slide as the emoji panel: the default updater moves the bottom margin from -h
            // to 0 when showing and back on hide.
            animatePanel(startHeight, endHeight, h, new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    functionMenuView.setVisibility(VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (!show) {
                        functionMenuView.setVisibility(GONE);
                        setChatMenuBottomMargin(0);
                        setTranslationY(0F);
                        if (openKeyboardOnFaceHide) {
                            openKeyboard(baseEditChat);
                        }
                    }
                }
            }, null);
        }
    }

    /**
     * Built once. An empty data list makes the menu button invisible and the send button visible,
     * a non-empty one does the reverse; the panel has the emoji panel's height, sits below the
     * edit region and starts hidden.
     */
    private void initFunctionMenuView() {
        if (functionMenuView == null) {
            functionMenuView = new FunctionMenuView(getContext());
            List<FunctionMenuData> menuDatas = createFunctionMenuDatas();
            hasFunctionMenuData = menuDatas.size() > 0;
            if (baseBtnFunctionMenu != null) baseBtnFunctionMenu.setVisibility(hasFunctionMenuData ? VISIBLE : INVISIBLE);
            if (baseBtnSend != null) baseBtnSend.setVisibility(!hasFunctionMenuData ? VISIBLE : INVISIBLE);
            functionMenuView.configMenuDatas(menuDatas, this);

            functionMenuView.setVisibility(GONE);
            int height = getResources().getDimensionPixelSize(R.dimen.solrofen_chat_face_out_h);

            LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, height);
            lp.addRule(RelativeLayout.BELOW, R.id.id_edit_region);
            addView(functionMenuView, lp);
        }
    }

    /**
     * Default entries: choose image with code -3 and capture image with code -4; subclasses
     * override it to add entries such as the recorder codes.
     */
    protected List<FunctionMenuData> createFunctionMenuDatas() {
        List<FunctionMenuData> menuDatas = new ArrayList<>();
        menuDatas.add(new FunctionMenuData(getResources().getString(R.string.solrofen_image_choose),
            getResources().getString(R.string.solrofen_font_img_background), -3, true));
        menuDatas.add(new FunctionMenuData(getResources().getString(R.string.solrofen_image_capture),
            getResources().getString(R.string.solrofen_font_img_camera), -4, false));
        return menuDatas;
    }


    @Override
    public boolean onItemClick(FunctionMenuData data) {
        // -2 opens the recorder on tab 0, -1 on tab 1, -3 the image chooser, -4 the camera; any
        // other code returns false and is left to the caller.
        switch (data.getCode()) {
            case -2:
                onRecorderButtonClick(0);
                return true;
            case -1:
                onRecorderButtonClick(1);
                return true;
            case -3:
                btnImageClick();
                return true;
            case -4:
                captureImageFromCamera();
                return true;
            default:
                return false;
        }
    }

    /**
     * Opens the same chooser with capture_photo set and the same request code 505 as
     * openImageChoose, so both results come back under one code.
     */
    protected void captureImageFromCamera() {
        try {
            if (activity != null) {
                Intent intent = new Intent();
                intent.setClass(activity, ImageChooseActivity.class);
                intent.putExtra("image_pick_multi", true);
                intent.putExtra("capture_photo", true);
                activity.startActivityForResult(intent, 505);
            }
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Four cases: keyboard up closes it and shows the recorder 200 ms later; an open emoji or menu
     * panel is swapped out without animation; otherwise the recorder toggles with animation on the
     * requested tab.
     */
    protected void onRecorderButtonClick(int tabType) {
        if (isKeyboardShow) {
            Utils.autoCloseKeyboard(activity, baseEditChat);
            setIsAddRecorderView(true);
            delayToShowRecorderView(tabType);
        } else if (isFaceShow()) {
            showOrHideFacesView(false, false);
            setIsAddRecorderView(true);
            showOrHideRecorderView(true, false, tabType);
        } else if (isFunctionMenuViewShow()) {
            showOrHideFunctionMenuView(false, false);
            setIsAddRecorderView(true);
            showOrHideRecorderView(true, false, tabType);
        } else {
            showOrHideRecorderView(!isRecorderViewShow(), true, tabType);
        }
    }

    void delayToShowRecorderView(final int tabType) {
        // A new runnable replaces the field each time so it can be cancelled; after onExit it does
        // nothing.
        showRecorderViewRunable = new Runnable() {
            @Override
            public void run() {
                if (!exit) {
                    showOrHideRecorderView(true, false, tabType);
                }
            }
        };
        postDelayed(showRecorderViewRunable, 200);
    }

    /**
     * Only stores the flag; showOrHideRecorderView overwrites it with the requested state.
     */
    public void setIsAddRecorderView(boolean isAddRecorderView) {
        this.isAddRecorderView = isAddRecorderView;
    }

    public void showOrHideRecorderView(boolean show, boolean needAnimation) {
        // Passes -1 as the preferred tab, so the remembered tab decides the preview below.
        showOrHideRecorderView(show, needAnimation, -1);
    }

    /**
     * Cancels a pending delayed show, builds the panel if needed and returns early when the
     * visibility already matches; a hide also calls cancel on the panel before any visual change.
     */
    public void showOrHideRecorderView(final boolean show, boolean needAnimation, final int preferRecordTab) {
        removeCallbacks(showRecorderViewRunable);
        initVideoAudioRecorderView();
        isAddRecorderView = show;
        final boolean isShow = isRecorderViewShow();
        if ((show && isShow) || (!show && !isShow)) {
            return;
        }
        doMoreWorkOnRecorderViewShowOrHide(show, needAnimation, preferRecordTab);
        final VideoAudioRecorderView videoAudioRecorderView = this.videoAudioRecorderView;
        if (!show && videoAudioRecorderView != null) {
            videoAudioRecorderView.cancel();
        }
        if (!needAnimation) {
            setTranslationY(0F);
            if (videoAudioRecorderView != null) videoAudioRecorderView.setVisibility(show ? VISIBLE : GONE);
            // In function-bar mode the function region takes turns with the panel and the edit
            // region stays hidden; otherwise the edit region takes turns and the function region
            // stays hidden.
            if (isFunctionBarShow()) {
                if (baseFunctionRegion != null) baseFunctionRegion.setVisibility(show ? GONE : VISIBLE);
                if (baseEditRegion != null) baseEditRegion.setVisibility(GONE);
            } else {
                if (baseEditRegion != null) baseEditRegion.setVisibility(show ? GONE : VISIBLE);
                if (baseFunctionRegion != null) baseFunctionRegion.setVisibility(GONE);
            }
            // 显示预览界面
            int currentTab = recorderMode != RecorderMode.NORMAL ? config.getLastShareRecordTab() : config.getLastRecordTab();
            // The preview starts when tab 0 was asked for, or when no tab was asked for (-1) and
            // the remembered tab is 0; it is posted so it runs after the panel has been laid out.
            if (show && videoAudioRecorderView != null && (preferRecordTab == 0
                || preferRecordTab == -1 && currentTab == 0)) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        VideoRecorderView videoRecorderView = videoAudioRecorderView.getVideoRecorderView();
                        if (videoRecorderView != null) videoRecorderView.showPreviewView(true, true);
                    }
                });
            }
        } else {
            // A show uses the dimension height; a hide uses the panel's measured height so the
            // slide matches what is on screen.
            int th = getResources().getDimensionPixelSize(R.dimen.solrofen_video_audio_recorder_view_h);
            if (!show && videoAudioRecorderView != null) th = videoAudioRecorderView.getHeight();
            final int h = th;
            int tStart = show ? 0 : h;
            int tEnd = show ? h : 0;
            // Here the updater sets translationY to h - y instead of the bottom margin: with h =
            // 300, a show at y = 120 gives 180, sliding the bar up to 0.
            animatePanel(tStart, tEnd, h,
                new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        if (videoAudioRecorderView != null) videoAudioRecorderView.setVisibility(VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The preview starts when either the preferred tab or the remembered tab
                        // is 0; a hide, or a show that ends after onExit, destroys the panel,
                        // hides it and resets the function bar, translation and margin.
                        if (show && !exit) {
                            int lastTab = recorderMode != RecorderMode.NORMAL ? config.getLastShareRecordTab() : config.getLastRecordTab();
                            if (videoAudioRecorderView != null && (preferRecordTab == 0
                                || lastTab == 0)) {
                                VideoRecorderView videoRecorderView = videoAudioRecorderView.getVideoRecorderView();
                                if (videoRecorderView != null) videoRecorderView.showPreviewView(true, true);
                            }
                        } else {
                            if (videoAudioRecorderView != null) {
                                videoAudioRecorderView.destroy(true);
                                videoAudioRecorderView.setVisibility(GONE);
                            }
                            showFunctionBar(isFunctionBarShow());
                            setTranslationY(0F);
                            setChatMenuBottomMargin(0);
                        }
                    }
                },
                new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator value) {
                        int y = (Integer) value.getAnimatedValue();
                        int translateY = h - y;
                        setTranslationY(translateY);
                    }
                }
            );
        }
    }

    /**
     * Showing hides both regions and opens the panel on the preferred tab; an animated hide only
     * hides the preview (the animation end destroys it later), while a non-animated hide destroys
     * it at once. The editor always goes back to single-line.
     */
    protected void doMoreWorkOnRecorderViewShowOrHide(boolean show, boolean needAnimation, int preferRecordTab) {
        final VideoAudioRecorderView videoAudioRecorderView = this.videoAudioRecorderView;
        if (videoAudioRecorderView != null) {
            if (show) {
                if (baseEditRegion != null) {
                    baseEditRegion.setVisibility(GONE);
                }
                if (baseFunctionRegion != null) {
                    baseFunctionRegion.setVisibility(GONE);
                }
            }
            if (show) { // 显示界面定位上次tab
                videoAudioRecorderView.initialize(preferRecordTab);
            } else {
                if (needAnimation) { // 点击其他按钮,如分享、更多菜单等,隐藏数据只需隐藏预览界面
                    videoAudioRecorderView.hidePreviewView();
                } else { // 完全还原到初始状态,释放录制组件和预览组件，内存回收
                    videoAudioRecorderView.destroy(false);
                }
            }
            enableEditTextMultiLine(false);
        }
    }

    /**
     * False while the panel has not been built.
     */
    public boolean isRecorderViewShow() {
        return videoAudioRecorderView != null && videoAudioRecorderView.getVisibility() == VideoAudioRecorderView.VISIBLE;
    }

    public boolean isRecording() {
        return videoAudioRecorderView == null ? false : videoAudioRecorderView.isRecording();
    }

    public boolean isShowingVideoPreview() {
        return videoAudioRecorderView == null ? false : videoAudioRecorderView.isShowingPreview();
    }

    /**
     * Also forwards to an existing panel; a panel built later picks the field up itself.
     */
    public void setChatView(BaseChatView chatView) {
        this.chatView = chatView;
        if (videoAudioRecorderView != null) videoAudioRecorderView.setChatView(chatView);
    }

    @Override
    public void onVideoRecorded(String filePath, String thumbFilePath, int dur, boolean isReadDestroyVideo, int selectedBusinessType, boolean isBackCamera) {
    }


    @Override
    public void onResume() {
        // Only a visible recorder panel gets the lifecycle call; hidden or unbuilt panels are
        // skipped.
        if (isRecorderViewShow()) {
            videoAudioRecorderView.onResume();
        }
    }

    @Override
    public void onPause() {
        if (isRecorderViewShow()) {
            videoAudioRecorderView.onPause();
        }
    }

    /**
     * Stores the array as given; it only reaches a panel built after this call.
     */
    public void configRecorderTabs(int... tabConfigArray) {
        this.recorderTabConfigArray = tabConfigArray;
    }

    /**
     * Only the field changes; an existing panel keeps the mode it was built with, while tab
     * selection reads the new value.
     */
    public void setRecorderMode(RecorderMode recorderMode) {
        this.recorderMode = recorderMode;
    }

    /**
     * Text over 5000 characters is cut to 5000, and setText runs the watcher again so the second
     * pass takes the else branch. Otherwise send is enabled only when there is text and audio mode
     * is off; an empty editor shows the menu button unless the hook says otherwise.
     */
    void onTextChange(EditText editText) {
        String str = editText.getText().toString();
        if (str.length() > 5000) {
            editText.setText(str.substring(0, 5000));
        } else {
            boolean enabled = str.length() > 0 && !isButtonInAudioState();
            if (enabled) {
                // 输入框有内容显示发送按钮
                showTextSendButton(true);
            } else if (needShowRecordButtonOnTextChange()) {
                // 输入框没有内容或处于录音状态，显示功能菜单按钮
                showTextSendButton(false, !isButtonInAudioState());
            }
            if (baseBtnSend != null) baseBtnSend.setEnabled(enabled);
        }
    }

    /**
     * A null contact inserts nothing; the keyboard is opened only in video chat mode.
     */
    public void atOneContact(DuduContact contact) {
        if (contact != null) addAtContactInEditText(contact);
        if (isVideoChatMode()) {
            openKeyboard();
        }
    }

    /**
     * Hook; returning false leaves the buttons as they are when the text becomes empty.
     */
    protected boolean needShowRecordButtonOnTextChange() {
        return true;
    }

    /*
     * 更新发送或下拉菜单按钮的状态
     */
    public void showTextSendButton(boolean hasTextContent) {
        // Shortcut that also takes the editor's text into account.
        showTextSendButton(hasTextContent, true);
    }

    /*
     * 根据输入框内容，显示发送按钮或功能菜单按钮
     */
    public void showTextSendButton(boolean showSendButton, boolean careEditText) {
        EditText editChat = baseEditChat;
        if (editChat != null) {
            int textLen = editChat.getText().toString().length();
            boolean show = careEditText && textLen > 0 && !showSendButton || showSendButton;
            if (hasFunctionMenuData) {
                if (baseBtnSend != null) baseBtnSend.setVisibility(show ? VISIBLE : INVISIBLE);
                if (baseBtnFunctionMenu != null) baseBtnFunctionMenu.setVisibility(!show ? VISIBLE : INVISIBLE);
            } else {
                if (baseBtnSend != null) baseBtnSend.setVisibility(VISIBLE);
            }
        }
    }

    /**
     * Empty hook called after each text change.
     */
    void afterTextChange(EditText editText) {
    }

    /**
     * True when the character before the cursor is '@' and it is either the first character or
     * follows something outside 0-9, A-Z, a-z, '_', '.', '-'. Example: "hi @" at 4 gives true,
     * "a@" at 2 gives false.
     */
    protected boolean needShowAtSelectPage(String content, int selection) {
        if (selection != 0) {
            int atIndex = selection - 1;
            if (content.charAt(atIndex) == '@') {
                if (atIndex == 0) {
                    return true;
                } else {
                    char beforeAtChar = content.charAt(atIndex - 1);
                    if ((beforeAtChar < '0' || beforeAtChar > '9') && (beforeAtChar < 'A' || beforeAtChar > 'Z') && (beforeAtChar < 'a' || beforeAtChar > 'z') && beforeAtChar != '_' && beforeAtChar != '.' && beforeAtChar != '-') {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Keeps the cursor and selection edges off the inside of span-backed tokens; each setSelection
     * here fires this listener again, which stops once no step is needed.
     */
    @Override
    public void onSelectionChanged(int selStart, int selEnd) {
        String text = baseEditChat.getText().toString();
        if (Utils.BUILD_CONFIG_DEBUG_MODE) {
            Utils.debugFormat("[CGTEST] onSelectionChanged selStart %d, selEnd: %d, text len: %d", selStart, selEnd, text.length());
            Utils.debugFormat("[CGTEST] onSelectionChanged text: %s", text);
        }
        // A collapsed cursor strictly inside the text moves one character right when it sits
        // between the last two characters of such a token.
        if (selStart == selEnd && selStart > 0 && selStart < text.length()) {
            char c1 = text.charAt(selStart - 1);
            char c2 = text.charAt(selStart);
            ReplacementSpan[] spanArr = baseEditChat.getText().getSpans(selStart, selEnd, ReplacementSpan.class);
            if (needStepCursor(c1, c2, spanArr)) {
                baseEditChat.setSelection(selStart + 1);
            }
        } else if (selStart < selEnd) {
            if (Utils.BUILD_CONFIG_DEBUG_MODE)
                Utils.debugFormat("[CGTEST] onSelectionChanged selectedText: %s", text.substring(selStart, selEnd));
            // checkAndStepCursor handles the general case; the branches below run only when it
            // changed nothing.
            boolean mark = checkAndStepCursor(baseEditChat, selStart, selEnd);
            if (!mark) {
                if (selEnd == text.length()) {
                    // For a selection reaching the end, leftStr includes the character at
                    // selStart; ending in "/>" or a lone "]" with a span there moves the start one
                    // character right.
                    if (selStart > 2) {
                        String leftStr = text.substring(0, selStart + 1);
                        if (Utils.BUILD_CONFIG_DEBUG_MODE)
                            Utils.debugFormat("[CGTEST] onSelectionChanged leftText: %s len: %d", leftStr, leftStr.length());

                        ReplacementSpan[] spans = baseEditChat.getEditableText().getSpans(selStart, selStart, ReplacementSpan.class);
                        boolean needStep = (leftStr.endsWith("/>") || (leftStr.endsWith("]") && !leftStr.endsWith("/>]") && !leftStr.endsWith("]]"))) && spans != null && spans.length > 0;
                        if (needStep) {
                            if (Utils.BUILD_CONFIG_DEBUG_MODE) Utils.debug("[CGTEST] onSelectionChanged find span " + spans[0]);
                            baseEditChat.setSelection(selStart + 1, selEnd);
                        }
                    }
                } else if (selEnd - selStart == 1) {
                    char sc = text.charAt(selEnd);
                    if (Utils.BUILD_CONFIG_DEBUG_MODE) {
                        Utils.debugFormat("[CGTEST] onSelectionChanged char selEnd: %s", sc);
                    }
                    String rightStr = text.substring(selStart);
                    ReplacementSpan[] spans = baseEditChat.getEditableText().getSpans(selStart, selStart, ReplacementSpan.class);
                    boolean needStep = (rightStr.startsWith("<") || (rightStr.startsWith("[") && !rightStr.startsWith("[<") && !rightStr.startsWith("[["))) && spans != null && spans.length > 0;
                    if (needStep) {
                        if (Utils.BUILD_CONFIG_DEBUG_MODE) Utils.debug("[CGTEST] onSelectionChanged find span: " + spans[0]);
                        baseEditChat.setSelection(selStart);
                    }
                }
            }
        }
    }

    /**
     * True when the pair ends an at-tag ("/>" with an AtSpan), ends an image code ("]" with a
     * SizableImageSpan), or when faceUtils recognizes the two characters' hex form as an emoji.
     */
    private boolean needStepCursor(char c1, char c2, ReplacementSpan[] spanArr) {
        boolean needStep = false;
        if (Utils.BUILD_CONFIG_DEBUG_MODE)
            Utils.debugFormat("[CGTEST] needStepCursor char at cursor: %s, %s", c1, c2);
        if (Utils.BUILD_CONFIG_DEBUG_MODE && spanArr != null) {
            for (ReplacementSpan s : spanArr) {
                Utils.debugFormat("[cgtest] needStepCursor span: %s", s);
            }
        }
        if ((c1 == '/' && c2 == '>' && hasSpecifiedSpan(AtSpan.class, spanArr))
            || (c2 == ']' && hasSpecifiedSpan(SizableImageSpan.class, spanArr))
            || faceUtils.containEmoji(HexUtil.charArrayToHexString(new char[]{c1, c2}))
            ) {
            needStep = true;
        }
        return needStep;
    }

    /**
     * Compares only the first span's exact class, so subclasses of the given class do not match.
     */
    private boolean hasSpecifiedSpan(Class spanClass, ReplacementSpan[] spanArr) {
        return spanArr != null && spanArr.length != 0 && spanArr[0].getClass() == spanClass;
    }

    /**
     * Runs only when selEnd is at most length - 2. The end moves one right when the pair ending at
     * selEnd needs a step, and the start likewise unless it is 0; returns true only when it
     * changed the selection.
     */
    private boolean checkAndStepCursor(EditText editText, int selStart, int selEnd) {
        if (Utils.BUILD_CONFIG_DEBUG_MODE) {
            Utils.debugFormat("[cgtest] checkAndStepCursor selstart: %d selend: %d", selStart, selEnd);
        }
        String str = editText.getText().toString();
        if (selEnd < str.length() - 1) {
            char cStart = str.charAt(selStart);
            char cEnd = str.charAt(selEnd);
            if (Utils.BUILD_CONFIG_DEBUG_MODE) {
                Utils.debugFormat("[cgtest] checkAndStepCursor cStart: %s cEnd: %s", cStart, cEnd);
            }
            ReplacementSpan[] spansEnd = editText.getText().getSpans(selEnd, selEnd, ReplacementSpan.class);
            char c1 = str.charAt(selEnd - 1);
            boolean needStepEnd = needStepCursor(c1, cEnd, spansEnd);
            if (Utils.BUILD_CONFIG_DEBUG_MODE) {
                Utils.debugFormat("[cgtest] checkAndStepCursor needStepEnd: %s", needStepEnd);
            }
            if (selStart == 0) {
                if (needStepEnd) {
                    editText.setSelection(selStart, selEnd + 1);
                    return true;
                }
            } else {
                char cStart1 = str.charAt(selStart - 1);
                ReplacementSpan[] spansStart = editText.getText().getSpans(selStart, selStart, ReplacementSpan.class);
                boolean needStepStart = needStepCursor(cStart1, cStart, spansStart);
                if (Utils.BUILD_CONFIG_DEBUG_MODE)
                    Utils.debugFormat("[cgtest] checkAndStepCursor needStepStart: %s", needStepStart);
                if (needStepStart || needStepEnd) {
                    int start = needStepStart ? selStart + 1 : selStart;
                    editText.setSelection(start, needStepEnd ? selEnd + 1 : selEnd);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Del and Enter key-down are handled here before the input method sees them (span-aware
     * delete, newline insert); their key-ups are consumed too, so the default handling does not
     * repeat the action.
     */
    @Override
    public boolean onEditTextKeyPreIme(int keyCode, KeyEvent event) {
        boolean handled = false;
        EditText editText = baseEditChat;
        if (editText != null) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_DEL:
                        deleteEmojiOrCharInEditText(editText);
                        handled = true;
                        break;
                    case KeyEvent.KEYCODE_ENTER:
                        addEnterInText(editText);
                        handled = true;
                        break;
                }
            } else if (event.getAction() == KeyEvent.ACTION_UP) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_DEL:
                    case KeyEvent.KEYCODE_ENTER:
                        handled = true;
                        break;
                }
            }
        }
        return handled;
    }

    /**
     * Replaces any selection with a newline; a collapsed cursor just gets the newline inserted.
     */
    private void addEnterInText(EditText editText) {
        Editable editable = editText.getText();
        int start = editText.getSelectionStart();
        int end = editText.getSelectionEnd();
        editable.replace(start, end, "\n");
    }

    /**
     * Video chat mode disables the menu codes -2, -1 and -4 and the audio toggle; unless the
     * recorder is showing, the function bar is hidden while a panel or the keyboard is up, and
     * otherwise follows isFunctionBarShow.
     */
    public void setVideoChatMode(boolean videoChatMode) {
        this.videoChatMode = videoChatMode;
        if (functionMenuView != null) {
            if (videoChatMode) {
                functionMenuView.disableMenus(-2, -1, -4);
            } else {
                functionMenuView.enableMenus(-2, -1, -4);
            }
        }
        setAudioRecordEnable(!videoChatMode);

        if (!isRecorderViewShow()) {
            if (isAddEmoji() || isFaceShow() || isAddFunctionMenuView() || isFunctionMenuViewShow()) {
                showFunctionBar(false);
            } else if (isKeyboardShow()) {
                showFunctionBar(false);
            } else {
                showFunctionBar(isFunctionBarShow());
            }
        }
    }

    /**
     * Hook; the default false keeps the edit region in place of the function bar.
     */
    protected boolean isFunctionBarShow() {
        return false;
    }

    public boolean isVideoChatMode() {
        return videoChatMode;
    }


    /**
     * The two regions are never visible together: the function region shows when true, the edit
     * region otherwise.
     */
    protected void showFunctionBar(boolean show) {
        if (baseEditRegion != null) baseEditRegion.setVisibility(show ? GONE : VISIBLE);
        if (baseFunctionRegion != null) baseFunctionRegion.setVisibility(show ? VISIBLE : GONE);

    }

    /**
     * Swaps background and text colour to show whether the scene is running, then re-applies the
     * function bar state.
     */
    public void showPptOngoingProgress(boolean show) {
        if (startPptBtn != null) {
            startPptBtn.setBackgroundResource(show ? R.drawable.solrofen_selector_func_btn_bg_going : R.drawable.solrofen_selector_font_background_chat_more);
            startPptBtn.setTextColor(getResources().getColor(show ? R.color.solrofen_bg_white : R.color.solrofen_G1));
        }
        showFunctionBar(isFunctionBarShow());
    }

    @Override
    public void batchSendMessageResponse(DuduMessage duduMessage, String tip, String createGroupTip, Runnable acceptTask) {

    }


    @Override
    public void compressImagesResp(boolean isUpdateMsgSuccess) {

    }





    /**
     * Told when the emoji panel starts to show or hide, before any animation runs.
     */
    public interface EmojiPanelListener {
        void onEmojiPannelShow();

        void onEmojiPannelHide();
    }

    /**
     * Told when the function menu starts to show or hide, before any animation runs.
     */
    public interface FunctionMenuViewListener {
        void onFunctionMenuViewShow();

        void onFunctionMenuViewHide();
    }



    /**
     * Receives each message before it is sent, on the UI thread.
     */
    public interface MessageAddListener {
        void onAddOneMessage(DuduMessage DuduMessage);
    }

    /**
     * Static, so it uses the FaceUtils singleton. A range is deleted as is; otherwise, with the
     * cursor past 0, a span whose text ends just before the cursor in "/>" or a lone "]" is
     * removed whole, a two-character emoji is removed as a pair (cursor at 6 with one at 4..5
     * deletes 4..6), else one character.
     */
    public  static   void deleteEmojiOrCharInEditText(EditText editText) {
        if (Utils.BUILD_CONFIG_DEBUG_MODE) {
            Utils.debug("[CGTEST] deleteEmojiOrCharInEditText");
        }
        int start = editText.getSelectionStart();
        int end = editText.getSelectionEnd();
        String str = editText.getText().toString();
        if (end - start > 0) {
            if (Utils.BUILD_CONFIG_DEBUG_MODE) {
                String s = str.substring(start, end);
                Utils.debugFormat("[CGTEST] deleteEmojiOrCharInEditText - selection start: %d end: %d section: %s", start, end, s);
            }
            editText.getText().delete(start, end);
        } else if (start > 0 && !TextUtils.isEmpty(str)) {
            String leftStr = str.substring(0, start);
            int deleteStart = leftStr.length() - 1;
            int deleteEnd = start;
            Editable editable = editText.getText();
            ReplacementSpan[] spans = editable.getSpans(deleteStart, deleteStart, ReplacementSpan.class);
            boolean deleteEmoji = (leftStr.endsWith("/>") || (leftStr.endsWith("]") && !leftStr.endsWith("/>]") && !leftStr.endsWith("]]"))) && spans != null && spans.length > 0;
            if (deleteEmoji) {
                if (Utils.BUILD_CONFIG_DEBUG_MODE) {
                    Utils.debugFormat("[CGTEST] deleteEmojiOrCharInEditText obj at cursor : %s", spans[0]);
                }
                deleteStart = editable.getSpanStart(spans[0]);
                deleteEnd = editable.getSpanEnd(spans[0]);
            } else {
                if (leftStr.length() >= 2) {//检测2个char是否是emoji
                    char c1 = leftStr.charAt(leftStr.length() - 2);
                    char c2 = leftStr.charAt(leftStr.length() - 1);
                    String hex = HexUtil.charArrayToHexString(new char[]{c1, c2});
                    if (Utils.BUILD_CONFIG_DEBUG_MODE) {
                        Utils.debug("emoji code: " + hex);
                    }
                    if (FaceUtils.getInstance_(MainApp.getInstance()).containEmoji(hex)) {
                        deleteStart = leftStr.length() - 2;
                    }
                }
            }
            editable.delete(deleteStart, deleteEnd);
        }
    }

    /**
     * A disabled toggle is also drawn at half opacity; without the toggle this does nothing.
     */
    public void setAudioRecordEnable(boolean enable) {
        if (audioOrInputBtn != null) {
            audioOrInputBtn.setEnabled(enable);
            audioOrInputBtn.setAlpha(enable ? 1.0f : 0.5f);
        }
    }
}
