/*
 * Keeps a RecorderViewPager, its one FacePagerAdapter and a row of tab titles in step with a list
 * of tab types built by configTabs. configTabs needs the layout bound by onFinishInflate and must
 * come before initialize, which indexes tabTypes. Page changes from swipes, title clicks or
 * initialize all reach onTabSelected, which marks the title and, unless the panel is destroyed or
 * initializing, saves the tab to ConfigHandler and shows or hides the camera preview. The destroy
 * flag, cleared by initialize and set by destroy, is shared by onTabSelected and onResume to keep
 * a destroyed panel from touching the camera.
 */
package me.torrenor.uisdk.activity.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import me.torrenor.mobilecg.adapter.FacePagerAdapter;
import me.torrenor.mobilecg.constant.RecorderMode;
import me.torrenor.mobilecg.constant.RecorderStatus;
import me.torrenor.mobilecg.handler.ConfigHandler;
import me.torrenor.mobilecg.handler.interfaces.IConfig;
import me.torrenor.mobilecg.util.Utils;
import me.torrenor.mobilecg.views.RecorderViewPager;
import me.torrenor.uisdk.R;

/**
 * The recorder panel under the send editor: a pager with one page per configured recorder (the
 * video recorder, tab type 0, and the voice recorder, tab type 1) and a row of tab titles below
 * it when there is more than one. The chosen tab is remembered (per recorder mode) and the
 * camera preview runs only while the video tab is shown.
 */
public class VideoAudioRecorderView extends RelativeLayout {

    public static final int TAB_VIDEO = 0;
    public static final int TAB_AUDIO = 1;

    /**
     * Milliseconds a tip stays up after the latest showRecordAlertTips call.
     */
    private static final long TIPS_SHOW_MS = 1500;

    RecorderViewPager recorderPager;
    LinearLayout tabContainer;
    TextView tvRecordAlertTips;

    /**
     * Holds the last selected tab, stored apart for the NORMAL mode and for all other modes.
     */
    IConfig config;

    /**
     * Never null: setRecorderMode maps null to NORMAL.
     */
    private RecorderMode recorderMode = RecorderMode.NORMAL;
    /**
     * Tab types in page order without repeats; index i is page i in pages and title i in
     * tabTitles.
     */
    private final List<Integer> tabTypes = new ArrayList<>();
    private final List<View> pages = new ArrayList<>();
    private final List<TextView> tabTitles = new ArrayList<>();
    private AudioRecordView audioRecordView;
    private VideoRecorderView videoRecorderView;
    private BaseChatView chatView;
    private BaseSendEditorView editView;
    /**
     * Starts true, so page events before the first initialize neither save a tab nor start the
     * preview.
     */
    private boolean destroy = true;
    /**
     * Set while initialize selects the tab, so that selecting it does not start the preview
     * before the panel is shown.
     */
    private boolean initializing = false;

    private boolean alreadyInflated_ = false;

    public VideoAudioRecorderView(Context context) {
        super(context);
        init_();
    }

    public VideoAudioRecorderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    /**
     * For building the view in code: onFinishInflate loads the layout and binds the views.
     */
    public static VideoAudioRecorderView build(Context context) {
        VideoAudioRecorderView instance = new VideoAudioRecorderView(context);
        instance.onFinishInflate();
        return instance;
    }

    private void init_() {
        config = ConfigHandler.getInstance_(getContext());
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.solrofen_view_video_audio_recorder, this);
            onViewChanged(this);
        }
        super.onFinishInflate();
    }

    public void onViewChanged(View view) {
        recorderPager = (RecorderViewPager) view.findViewById(R.id.recorder_pager);
        tabContainer = (LinearLayout) view.findViewById(R.id.recorder_tabs);
        tvRecordAlertTips = (TextView) view.findViewById(R.id.tv_record_alert_tips);
        afterViews();
    }

    void afterViews() {
        // A clickable panel consumes taps on its empty parts, so they do not reach views under it.
        setClickable(true);
        // pagerAdapter is a field initializer, so it already exists here although declared last;
        // it stays empty until configTabs fills it.
        recorderPager.setAdapter(pagerAdapter);
        recorderPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Fires for swipes, title clicks and initialize's setCurrentItem alike; the
                // initializing and destroy flags tell them apart.
                onTabSelected(position);
            }
        });
    }

    public void setRecorderMode(RecorderMode recorderMode) {
        this.recorderMode = recorderMode == null ? RecorderMode.NORMAL : recorderMode;
    }

    /**
     * Builds one page per tab type, in the given order; unknown types and repeats are skipped,
     * and with none left the video recorder is used.
     */
    public void configTabs(int[] tabConfigArray) {
        // The old recorders are released before their references are dropped below, so a running
        // camera or recording does not outlive its page.
        releaseRecorders();
        tabTypes.clear();
        if (tabConfigArray != null) {
            for (int type : tabConfigArray) {
                if ((type == TAB_VIDEO || type == TAB_AUDIO) && !tabTypes.contains(type)) {
                    tabTypes.add(type);
                }
            }
        }
        // Example: {1, 1, 5} becomes [1]; an empty or null array becomes [0].
        if (tabTypes.isEmpty()) {
            tabTypes.add(TAB_VIDEO);
        }

        pages.clear();
        tabTitles.clear();
        tabContainer.removeAllViews();
        // Reset so the getters return null for a type no longer configured.
        audioRecordView = null;
        videoRecorderView = null;
        for (int i = 0; i < tabTypes.size(); i++) {
            int type = tabTypes.get(i);
            View page;
            ColorStateList tabColor;
            int titleRes;
            if (type == TAB_AUDIO) {
                audioRecordView = AudioRecordView.build(getContext());
                audioRecordView.setVideoAudioRecorderView(this);
                audioRecordView.setChatView(chatView);
                page = audioRecordView;
                tabColor = audioRecordView.getTabColor();
                titleRes = R.string.solrofen_recorder_tab_audio;
            } else {
                videoRecorderView = VideoRecorderView.build(getContext());
                videoRecorderView.setVideoAudioRecorderView(this);
                page = videoRecorderView;
                tabColor = videoRecorderView.getTabColor();
                titleRes = R.string.solrofen_recorder_tab_video;
            }
            pages.add(page);
            // Title i switches the pager to page i.
            tabTitles.add(addTabTitle(i, titleRes, tabColor));
        }
        tabContainer.setVisibility(tabTypes.size() > 1 ? VISIBLE : GONE);
        pagerAdapter.removeAll();
        pagerAdapter.addAll(pages);
        // set again so that the pager drops the pages of an earlier configTabs
        recorderPager.setAdapter(pagerAdapter);
        // No animation; updateTabTitles marks title 0 directly, since the pager may not report a
        // selection when it was already on item 0.
        recorderPager.setCurrentItem(0, false);
        updateTabTitles(0);
    }

    private TextView addTabTitle(final int index, int titleRes, ColorStateList color) {
        TextView title = new TextView(getContext());
        title.setText(titleRes);
        title.setGravity(Gravity.CENTER);
        // 14 is in scaled pixels, the unit setTextSize uses with one argument.
        title.setTextSize(14);
        if (color != null) {
            title.setTextColor(color);
        }
        title.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // No switching while something is being recorded.
                if (!isRecording()) {
                    recorderPager.setCurrentItem(index, true);
                }
            }
        });
        // Width 0 with weight 1 gives every title an equal share of the row.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0,
                LinearLayout.LayoutParams.MATCH_PARENT, 1);
        tabContainer.addView(title, lp);
        return title;
    }

    public AudioRecordView getAudioRecordView() {
        return audioRecordView;
    }

    public VideoRecorderView getVideoRecorderView() {
        return videoRecorderView;
    }

    public void setChatView(BaseChatView chatView) {
        this.chatView = chatView;
        if (audioRecordView != null) {
            audioRecordView.setChatView(chatView);
        }
    }

    public void setEditView(BaseSendEditorView editView) {
        this.editView = editView;
    }

    public BaseSendEditorView getEditView() {
        return editView;
    }

    /**
     * Gets the panel ready to be shown: selects preferTab when it is configured, otherwise
     * (preferTab -1 or missing) the tab used last in this recorder mode, or the first one. The
     * selected tab is saved as the last one.
     */
    public void initialize(int preferTab) {
        // Cleared first, so once initializing is false again, later page changes count as real
        // selections.
        destroy = false;
        // Example: tabs [0, 1] with preferTab -1 and a saved 1 select index 1; with tabs [0] the
        // saved 1 is not found and index 0 is used.
        int tab = preferTab >= 0 ? preferTab : getLastTab();
        int index = tabTypes.indexOf(tab);
        if (index < 0) {
            index = 0;
        }
        // The finally clears the flag even if the pager throws, so later user page changes still
        // save the tab.
        initializing = true;
        try {
            if (recorderPager.getCurrentItem() != index) {
                recorderPager.setCurrentItem(index, false);
            }
        } finally {
            initializing = false;
        }
        updateTabTitles(index);
        // tabTypes is never empty after configTabs, so index 0 always exists; the chosen tab is
        // saved here because onTabSelected skips saving while initializing.
        saveLastTab(tabTypes.get(index));
    }

    void onTabSelected(int position) {
        // Ignores positions outside tabTypes, such as page events before configTabs has run.
        if (position < 0 || position >= tabTypes.size()) {
            return;
        }
        updateTabTitles(position);
        // While the panel is being set up or is not in use the tab is not saved here: initialize
        // saves the tab it selects.
        if (initializing || destroy) {
            return;
        }
        int type = tabTypes.get(position);
        saveLastTab(type);
        if (videoRecorderView != null) {
            // The preview is shown only on the video tab while the panel is visible; any other tab
            // or a hidden panel asks it to hide.
            if (type == TAB_VIDEO && getVisibility() == VISIBLE) {
                videoRecorderView.showPreviewView(true, true);
            } else {
                videoRecorderView.showPreviewView(false, true);
            }
        }
    }

    private void updateTabTitles(int selected) {
        for (int i = 0; i < tabTitles.size(); i++) {
            tabTitles.get(i).setSelected(i == selected);
        }
    }

    private int getCurrentTabType() {
        int index = recorderPager.getCurrentItem();
        // Gives -1 when the pager's item has no tab, which matches neither TAB_VIDEO nor
        // TAB_AUDIO.
        return index >= 0 && index < tabTypes.size() ? tabTypes.get(index) : -1;
    }

    private int getLastTab() {
        // Every mode other than NORMAL shares one saved value.
        return recorderMode != RecorderMode.NORMAL ? config.getLastShareRecordTab() : config.getLastRecordTab();
    }

    private void saveLastTab(int tab) {
        if (recorderMode != RecorderMode.NORMAL) {
            config.setLastShareRecordTab(tab);
        } else {
            config.setLastRecordTab(tab);
        }
    }

    public void hidePreviewView() {
        if (videoRecorderView != null) {
            videoRecorderView.showPreviewView(false, true);
        }
    }

    public boolean isShowingPreview() {
        return videoRecorderView != null && videoRecorderView.isShowingPreview();
    }

    public boolean isRecording() {
        // The voice recorder counts as recording in any status but idle.
        boolean audioRecording = audioRecordView != null && !audioRecordView.isStatus(RecorderStatus.idle);
        boolean videoRecording = videoRecorderView != null && videoRecorderView.isRecording();
        return audioRecording || videoRecording;
    }

    /**
     * Drops whatever is being recorded.
     */
    public void cancel() {
        if (audioRecordView != null) {
            audioRecordView.cancelRecord();
        }
        if (videoRecorderView != null) {
            videoRecorderView.cancelRecord();
        }
    }

    /**
     * Releases the recorders: drops any recording, stops the preview and the camera, and removes
     * the voice recorder's overlay from the chat. afterHideAnimation tells that the panel has
     * already been slid out (its preview was hidden first); the pages themselves are kept for the
     * next initialize.
     */
    public void destroy(boolean afterHideAnimation) {
        Utils.debug("[VideoAudioRecorderView] destroy, after hide animation: " + afterHideAnimation);
        destroy = true;
        releaseRecorders();
        // Drops a pending hide and hides the tip at once, so nothing is left posted after destroy.
        removeCallbacks(hideTipsTask);
        tvRecordAlertTips.setVisibility(GONE);
    }

    private void releaseRecorders() {
        if (videoRecorderView != null) {
            videoRecorderView.destroy();
        }
        if (audioRecordView != null) {
            audioRecordView.cancelRecord();
            audioRecordView.destroy();
            audioRecordView.resetRecorderState();
        }
    }

    public boolean isDestroy() {
        return destroy;
    }

    public void onResume() {
        // No preview while destroyed or off the video page, so resuming after destroy, or on the
        // voice tab, leaves the camera off.
        if (!destroy && getCurrentTabType() == TAB_VIDEO && videoRecorderView != null) {
            videoRecorderView.showPreviewView(true, true);
        }
    }

    public void onPause() {
        // Pausing discards the current recording rather than keeping it, then hides the preview.
        cancel();
        hidePreviewView();
    }

    /**
     * Shows a short message over the panel for a moment.
     */
    public void showRecordAlertTips(String tips) {
        // Removing the pending hide first gives a new tip the full 1500 ms instead of letting it
        // vanish on the old timer.
        removeCallbacks(hideTipsTask);
        tvRecordAlertTips.setText(tips);
        tvRecordAlertTips.setVisibility(VISIBLE);
        postDelayed(hideTipsTask, TIPS_SHOW_MS);
    }

    /**
     * Final, so postDelayed and removeCallbacks refer to the same object, which removeCallbacks
     * needs to find the posted task.
     */
    private final Runnable hideTipsTask = new Runnable() {
        @Override
        public void run() {
            tvRecordAlertTips.setVisibility(GONE);
        }
    };

    /**
     * One adapter for the life of the view; configTabs empties and refills it rather than
     * replacing it.
     */
    private final FacePagerAdapter pagerAdapter = new FacePagerAdapter();
}
