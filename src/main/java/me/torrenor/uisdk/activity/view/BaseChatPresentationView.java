/*
 * Binds a ViewPager of slides to the shared slide scene handler, whose resource count drives the
 * adapter, and keeps the page label, watcher count and danmaku overlay in step. start registers
 * with the event sender and the watcher listener, and end must undo both. Between those calls, the
 * presenter's uploads go out over the network and the others' announced pages are added as
 * resources. View work from any thread is posted through UiThreadExecutor, and page loading runs
 * on a background executor.
 */
package me.torrenor.uisdk.activity.view;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import me.torrenor.mobilecg.actions.SceneActions;
import me.torrenor.mobilecg.actions.interfaces.ISceneActions;
import me.torrenor.mobilecg.adapter.viewholder.SlideImageHolder;
import me.torrenor.mobilecg.bean.Danmaku;
import me.torrenor.mobilecg.bean.SlideSceneResource;
import me.torrenor.mobilecg.constant.MessageType;
import me.torrenor.mobilecg.database.entity.DuduGroupContact;
import me.torrenor.mobilecg.database.entity.DuduMessage;
import me.torrenor.mobilecg.events.SlideResourceUploadEvent;
import me.torrenor.mobilecg.events.SlideSceneInfo;
import me.torrenor.mobilecg.handler.EventSender;
import me.torrenor.mobilecg.handler.GroupVideoContactsHandler;
import me.torrenor.mobilecg.handler.SlideSceneHandler;
import me.torrenor.mobilecg.handler.interfaces.IEventSender;
import me.torrenor.mobilecg.handler.interfaces.IGroupVideoContactsHandler;
import me.torrenor.mobilecg.handler.interfaces.ISlideSceneHandler;
import me.torrenor.mobilecg.listener.GroupVideoMemberChangeListener;
import me.torrenor.mobilecg.model.MemberInfo;
import me.torrenor.mobilecg.model.TextMessageData;
import me.torrenor.mobilecg.net.protocol.VideoSceneInfo;
import me.torrenor.mobilecg.util.BackgroundExecutor;
import me.torrenor.mobilecg.util.UiThreadExecutor;
import me.torrenor.mobilecg.views.DanmakuSurfaceView;
import me.torrenor.uisdk.R;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * A presentation scene in a group's video call: its slides one page at a time (SlideImageHolder:
 * the image with a drawing layer the presenter draws on), the group's text messages flying over
 * them, the page and how many are watching. The presenter (the scene's sponsor) adds slides, which
 * are uploaded and announced to the call page by page; the others get each page's url in the call
 * and show it. The host (the group chat) is told when the presenter wants to add slides or stop.
 */
public class BaseChatPresentationView extends RelativeLayout implements GroupVideoMemberChangeListener {

    /**
     * The host's part: picking the slides to add and stopping the scene.
     */
    public interface PresentationListener {
        void onAddSlides();

        void onStopPresentation();
    }

    /**
     * Bound in onViewChanged and used without null checks, so the layout must be inflated, by
     * build or from XML, before start, end or any update runs.
     */
    ViewPager pagerSlides;
    DanmakuSurfaceView danmakuView;
    TextView txtPageIndex;
    TextView txtWatcherCount;
    View btnAddMore;
    View btnStop;

    ISlideSceneHandler slideSceneHandler;
    ISceneActions sceneActions;
    IEventSender eventSender;
    IGroupVideoContactsHandler groupVideoContactsHandler;

    /**
     * Used to pick this group's watchers and to filter watcher events and broadcasts.
     */
    private String groupId;
    private VideoSceneInfo sceneInfo;
    /**
     * Decides the role: only the presenter uploads, broadcasts, draws and sees the buttons; only
     * the others take announced pages.
     */
    private boolean isStartByMe;
    /**
     * Zero-based; set by the pager and shown one-based by setPageIndexInfo_.
     */
    private int currentPage = 0;
    private PresentationListener presentationListener;
    /**
     * Holds no list of its own; its count comes from slideSceneHandler each time it is asked.
     */
    private final SlidePagerAdapter slidePagerAdapter = new SlidePagerAdapter();
    /**
     * Makes onFinishInflate inflate the layout only once, however many times it is called.
     */
    private boolean alreadyInflated_ = false;

    public BaseChatPresentationView(Context context) {
        super(context);
        init_();
    }

    public BaseChatPresentationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    /**
     * Use build when creating the view in code; a plain constructor does not inflate the layout.
     */
    public static BaseChatPresentationView build(Context context) {
        BaseChatPresentationView instance = new BaseChatPresentationView(context);
        // Called by hand because the framework calls onFinishInflate only after inflating from
        // XML.
        instance.onFinishInflate();
        return instance;
    }

    private void init_() {
        slideSceneHandler = SlideSceneHandler.getInstance_(getContext());
        sceneActions = SceneActions.getInstance_(getContext());
        eventSender = EventSender.getInstance_();
        groupVideoContactsHandler = GroupVideoContactsHandler.getInstance_();
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.solrofen_view_chat_presentation, this);
            onViewChanged(this);
        }
        super.onFinishInflate();
    }

    void onViewChanged(View hasViews) {
        pagerSlides = (ViewPager) hasViews.findViewById(R.id.pager_presentation_slides);
        danmakuView = (DanmakuSurfaceView) hasViews.findViewById(R.id.danmaku_presentation);
        txtPageIndex = (TextView) hasViews.findViewById(R.id.txt_presentation_page);
        txtWatcherCount = (TextView) hasViews.findViewById(R.id.txt_presentation_watchers);
        btnAddMore = hasViews.findViewById(R.id.btn_presentation_add);
        btnStop = hasViews.findViewById(R.id.btn_presentation_stop);
        pagerSlides.setAdapter(slidePagerAdapter);
        pagerSlides.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Stored before the label update, which reads it.
                currentPage = position;
                setPageIndexInfo();
                loadOtherPagerInBackground(position);
            }
        });
        // Clicks before a listener is set do nothing.
        btnAddMore.setOnClickListener(v -> {
            if (presentationListener != null) {
                presentationListener.onAddSlides();
            }
        });
        btnStop.setOnClickListener(v -> {
            if (presentationListener != null) {
                presentationListener.onStopPresentation();
            }
        });
    }

    public void setPresentationListener(PresentationListener presentationListener) {
        this.presentationListener = presentationListener;
    }

    public VideoSceneInfo getSceneInfo() {
        return sceneInfo;
    }

    /**
     * Shows the scene of the group's call; startByMe when the user is its presenter.
     */
    public void start(String groupId, VideoSceneInfo sceneInfo, boolean startByMe) {
        this.groupId = groupId;
        this.sceneInfo = sceneInfo;
        this.isStartByMe = startByMe;
        // The handler is shared, so its images survive a restart with the same scene id, while a
        // different id drops them first. E.g. re-entering scene A keeps A's slides; switching to B
        // clears them.
        if (!TextUtils.equals(slideSceneHandler.getSceneId(), sceneInfo.getSceneId())) {
            slideSceneHandler.clearAllImages();
            slideSceneHandler.setSceneId(sceneInfo.getSceneId());
        }
        // Each start must be matched by end, which undoes both registrations.
        eventSender.register(this);
        groupVideoContactsHandler.addListener(this);
        // The page list, the buttons and the watcher count are all refreshed through posted tasks.
        loadImage();
        showAddMoreBtnOrNot();
        updateGroupWatcherCounts();
    }

    /**
     * The scene is over (or left): its slides and drawings are dropped.
     */
    public void end() {
        eventSender.unregister(this);
        groupVideoContactsHandler.removeListener(this);
        // Clears only if the handler still holds this scene, so a newer scene set by another start
        // keeps its images.
        if (sceneInfo != null && TextUtils.equals(slideSceneHandler.getSceneId(), sceneInfo.getSceneId())) {
            slideSceneHandler.clearAllImages();
            slideSceneHandler.setSceneId(null);
        }
        // Runs even when start was never called, so end needs only the bound views.
        danmakuView.onDestroy();
    }

    /**
     * The presenter's picked images become the next slides; they are uploaded from the first
     * page on, and each uploaded page is announced to the call.
     */
    public void addSlideImages(String[] paths) {
        // Others in the call cannot add slides; null or empty picks are ignored.
        if (!isStartByMe || paths == null || paths.length == 0) {
            return;
        }
        // An empty handler takes the paths as the first batch; otherwise they are appended after
        // the existing slides.
        if (slideSceneHandler.getResourcesSize() == 0) {
            slideSceneHandler.addSlideImages(paths);
        } else {
            slideSceneHandler.addMoreSlideImages(paths);
        }
        loadImage();
    }

    /**
     * A page of the presenter's uploaded: its url goes to the others in the call.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSlideResourceUploaded(SlideResourceUploadEvent event) {
        final SlideSceneResource resource = event != null ? event.getData() : null;
        // Ignores uploads that are not ready, belong to another scene, or reach a viewer; a null
        // sceneInfo means no scene was started.
        if (!isStartByMe || resource == null || !resource.isResourceReady() || sceneInfo == null
                || !TextUtils.equals(resource.getSceneId(), sceneInfo.getSceneId())) {
            return;
        }
        // The scene id is read now, on the main thread, so a later scene change cannot alter what
        // the background broadcast sends.
        final String sceneId = sceneInfo.getSceneId();
        // The broadcast runs on the network thread with the page, the total page count and the url
        // of the uploaded resource.
        BackgroundExecutor.execute(() -> sceneActions.broadcastSceneUrlInfo(groupId, sceneId,
                resource.getPageNumber(), resource.getTotalPageNumber(), resource.getUrl()),
                BackgroundExecutor.ThreadType.NETWORK);
    }

    /**
     * A page the presenter announced in the call.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSlideSceneInfo(SlideSceneInfo info) {
        // The presenter ignores announcements, and an empty url carries nothing to show.
        if (isStartByMe || info == null || sceneInfo == null || !TextUtils.equals(info.getSceneId(), sceneInfo.getSceneId())
                || TextUtils.isEmpty(info.getUrl())) {
            return;
        }
        // The announced page becomes a local resource with the same scene id, page and total.
        showImage(new SlideSceneResource(info.getUrl(), info.getSceneId(), info.getPage(), info.getTotalPage()));
    }

    public void showImage(SlideSceneResource resource) {
        UiThreadExecutor.runTask(ShowPresentationSlideRunnable.lambdaFactory$(this, resource));
    }

    void addSlideResourceAndReloadPages(SlideSceneResource resource) {
        // The pages are rebuilt only when addOneResource returns true; on false the pager is left
        // as it was.
        if (slideSceneHandler.addOneResource(resource)) {
            loadImage_();
        }
    }

    /**
     * The pages are laid out again from the slides known now.
     */
    public void loadImage() {
        UiThreadExecutor.runTask(LoadPresentationImagesRunnable.lambdaFactory$(this));
    }

    void loadImage_() {
        // With getItemPosition returning POSITION_NONE, this makes the pager destroy and rebuild
        // every page it holds.
        slidePagerAdapter.notifyDataSetChanged();
        setPageIndexInfo_();
    }

    /**
     * The page chosen becomes the scene's current page; it (and the next) is fetched or uploaded
     * in the background.
     */
    void loadOtherPagerInBackground(int index) {
        // Handed to the background executor's calculation thread, off the UI thread.
        BackgroundExecutor.execute(LoadPresentationPageRunnable.lambdaFactory$(this, index),
                BackgroundExecutor.ThreadType.CALCULATION);
    }

    void fetchSlideResourceOfPage(int index) {
        slideSceneHandler.getOneResourceByPage(index);
    }

    /**
     * Only the presenter adds slides and stops the scene.
     */
    void showAddMoreBtnOrNot() {
        UiThreadExecutor.runTask(ShowPresentationButtonsRunnable.lambdaFactory$(this));
    }

    void applyPresenterButtonsVisibility() {
        // GONE rather than INVISIBLE, so a viewer's layout reserves no room for the buttons.
        btnAddMore.setVisibility(isStartByMe ? VISIBLE : GONE);
        btnStop.setVisibility(isStartByMe ? VISIBLE : GONE);
    }

    void setPageIndexInfo() {
        UiThreadExecutor.runTask(SetPresentationPageIndexRunnable.lambdaFactory$(this));
    }

    /**
     * "page/total", empty while there is no slide.
     */
    void setPageIndexInfo_() {
        int total = slideSceneHandler.getResourcesSize();
        // Clamped so that a page beyond the list shows as the last one. E.g. currentPage 5 with 3
        // slides gives min(5, 2) + 1 = 3, "3/3"; page 0 of 4 gives "1/4".
        txtPageIndex.setText(total == 0 ? "" : (Math.min(currentPage, total - 1) + 1) + "/" + total);
    }

    /**
     * How many are in the group's call, watching.
     */
    public void updateGroupWatcherCounts() {
        UiThreadExecutor.runTask(UpdatePresentationWatcherCountRunnable.lambdaFactory$(this));
    }

    void updateGroupWatcherCounts_() {
        // A null list counts as zero watchers.
        List<DuduGroupContact> watchers = groupVideoContactsHandler.getAllWatchers(groupId);
        txtWatcherCount.setText(getResources().getString(R.string.solrofen_presentation_watchers,
                watchers == null ? 0 : watchers.size()));
    }

    /**
     * A text message of the group flies over the slides.
     */
    public void asyncAddOneDanmakuMsg(DuduMessage message) {
        UiThreadExecutor.runTask(AddPresentationDanmakuRunnable.lambdaFactory$(this, message));
    }

    void addTextMessageAsDanmaku(DuduMessage message) {
        // Only TEXT messages fly; a null message, or one of any other type, is dropped.
        if (message == null || !MessageType.TEXT.equals(message.getMsgType())) {
            return;
        }
        TextMessageData data = message.getMessageObject(TextMessageData.class);
        // Messages with no decoded data or with empty text add nothing.
        if (data != null && !TextUtils.isEmpty(data.getText())) {
            // Every danmaku is white, whatever the message.
            danmakuView.addDanmaku(new Danmaku(data.getText(), Color.WHITE));
        }
    }

    public int getCurrentPage() {
        return currentPage;
    }

    /**
     * Actors joining or leaving do not change the count shown.
     */
    @Override
    public void addOneActor(MemberInfo memberInfo) {
    }

    @Override
    public void removeOneActor(MemberInfo memberInfo) {
    }

    @Override
    public void addOneWatcher(DuduGroupContact duduGroupContact) {
        // Changes in other groups are ignored; only this view's group refreshes the count.
        if (duduGroupContact != null && TextUtils.equals(duduGroupContact.getGroupId(), groupId)) {
            updateGroupWatcherCounts();
        }
    }

    @Override
    public void removeOneWatcher(DuduGroupContact duduGroupContact) {
        // Leaving needs the same refresh as joining, so it reuses the same group check and
        // recount.
        addOneWatcher(duduGroupContact);
    }

    /**
     * One SlideImageHolder a page; the presenter draws on them.
     */
    private class SlidePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return slideSceneHandler.getResourcesSize();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page object is its own view, the holder.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A new holder is made each time the pager asks for a page; it is bound to its
            // position and has drawing turned on only for the presenter.
            SlideImageHolder holder = SlideImageHolder.build(getContext());
            container.addView(holder);
            holder.bind(position, isStartByMe, true);
            holder.setDrawEnable(isStartByMe);
            return holder;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the holder from the pager; it is not kept for reuse.
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            // pages are made again whenever the slides change
            return POSITION_NONE;
        }
    }
}
