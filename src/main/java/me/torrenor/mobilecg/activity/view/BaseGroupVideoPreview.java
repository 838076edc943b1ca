/*
 * Shows the tiles of a group video call on one GLSurfaceView and keeps them in step with who is in
 * the call. Member changes come in through the contacts listener, the event bus and the leave and
 * refresh methods. Each edits the members list under its lock and sets the invalidate flag, and
 * the next onDrawFrame on the GL thread rebuilds up to six tiles, reusing tiles by member id and
 * animating them to their new rects. Camera callbacks pass frames to render, which finds the tile
 * by userId, caches remote frames per member and draws through previewHelper. showPreview wires
 * the surface, renderer and listeners; end undoes that and stops the timeout polling.
 */
package me.torrenor.mobilecg.activity.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;
import android.view.ViewGroup;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import me.torrenor.mobilecg.R;
import me.torrenor.mobilecg.activity.view.interfaces.IGroupVideoPreview;
import me.torrenor.mobilecg.call.CallService;
import me.torrenor.mobilecg.call.ICallService;
import me.torrenor.mobilecg.database.entity.DuduGroupContact;
import me.torrenor.mobilecg.events.OnCreateGroupVideoResult;
import me.torrenor.mobilecg.gameengine.opengl.GLAnimator;
import me.torrenor.mobilecg.gameengine.opengl.GLBaseRenderer;
import me.torrenor.mobilecg.gameengine.opengl.GLBaseView;
import me.torrenor.mobilecg.gameengine.opengl.GLSolidRectFrame;
import me.torrenor.mobilecg.handler.CameraHandler;
import me.torrenor.mobilecg.handler.DBHandler;
import me.torrenor.mobilecg.handler.EventSender;
import me.torrenor.mobilecg.handler.GroupVideoContactsHandler;
import me.torrenor.mobilecg.handler.PreviewHelper;
import me.torrenor.mobilecg.handler.SystemStatus;
import me.torrenor.mobilecg.handler.VoipAndroidManager;
import me.torrenor.mobilecg.handler.interfaces.ICamera;
import me.torrenor.mobilecg.handler.interfaces.ICameraVoipDataCallback;
import me.torrenor.mobilecg.handler.interfaces.IDBHandler;
import me.torrenor.mobilecg.handler.interfaces.IEventSender;
import me.torrenor.mobilecg.handler.interfaces.IGroupVideoContactsHandler;
import me.torrenor.mobilecg.handler.interfaces.IPreviewHelper;
import me.torrenor.mobilecg.handler.interfaces.ISystemStatus;
import me.torrenor.mobilecg.handler.interfaces.IVoipAndroidManager;
import me.torrenor.mobilecg.listener.GroupVideoMemberChangeListener;
import me.torrenor.mobilecg.model.MemberInfo;
import me.torrenor.mobilecg.util.BackgroundExecutor;
import me.torrenor.mobilecg.util.FuncList;
import me.torrenor.mobilecg.util.ImageUtils;
import me.torrenor.mobilecg.util.Utils;
import me.torrenor.mobilecg.util.UtilsImpl;
import me.torrenor.mobilecg.util.interfaces.IImageUtils;
import me.torrenor.mobilecg.util.interfaces.IUtils;
import me.torrenor.voip.VoipImage;

import org.greenrobot.eventbus.Subscribe;

/**
 * Acts as camera frame sink, group member listener and event bus subscriber at once, so every
 * registration done in showPreview has to be undone in end.
 */
public class BaseGroupVideoPreview implements IGroupVideoPreview, ICameraVoipDataCallback,
        GroupVideoMemberChangeListener
{

    protected BaseGroupVideoPreview(Context context)
    {
        this.context = context;
        init();
    }

    /**
     * Builds a new instance on each call; nothing here is shared between instances except the
     * static frame cache.
     */
    public static BaseGroupVideoPreview getInstance_(Context context)
    {
        return new BaseGroupVideoPreview(context);
    }

    /**
     * VIDEO_TIMEOUT is the longest gap allowed since a tile's last drawn frame before its video is
     * hidden, and VIDEO_TIMEOUT_CHECK_INTERVAL is the delay between two connection checks, both
     * measured against utils.getCurrentTime.
     */
    public static final int VIDEO_TIMEOUT = 5000;
    public static final int VIDEO_TIMEOUT_CHECK_INTERVAL = 1000;

    /**
     * Static, so cached frames are shared by all instances. It is keyed by member id, and the soft
     * references let memory pressure reclaim frame buffers. render and showLastVideo synchronize
     * on the map itself before reading or writing it.
     */
    private static Map<Integer, SoftReference<VoipImage>> lastVoipImages = new WeakHashMap<>();

    @Override
    public void setGroupVideoPreviewClickListener(GroupVideoPreviewClickListener groupVideoPreviewClickListener)
    {
        this.groupVideoPreviewClickListener = groupVideoPreviewClickListener;
    }

    GLSurfaceView glsPreview;
    Context context;
    GLBaseRenderer videoRenderer;
    GLSolidRectFrame background;

    IVoipAndroidManager voipAndroidManager;
    ISystemStatus systemStatus;
    IUtils utils;
    public IEventSender eventSender;
    ICamera cameraHandler;
    IImageUtils imageUtils;
    IGroupVideoContactsHandler groupVideoContactsHandler;
    ICallService callService;
    IPreviewHelper previewHelper;

    /**
     * Replaced as a whole by initVideoObjets, which assigns the new array before filling it.
     * Readers therefore copy the field to a local and null-check each element.
     */
    private GroupVideoPreviewObject[] videoObjects = new GroupVideoPreviewObject[0];
    int surfaceWidth;
    int surfaceHeight;
    int surfaceVideoHeight;
    private GroupVideoPreviewClickListener groupVideoPreviewClickListener;

    protected List<MemberInfo> members = new ArrayList<>();

    int paddingHorizontal = 2;
    int paddingVertical = 2;

    /**
     * Index into videoObjects recorded on ACTION_DOWN and read by the click listener; -1 means no
     * tile was hit.
     */
    int clickRectPosition = -1;

    /**
     * Written from listener, event and UI threads, and read and cleared only in onDrawFrame, so
     * all tile rebuilding happens on the GL thread.
     */
    protected boolean invalidate = false;
    boolean surfaceChanged = false;

    /**
     * Id of the local user, taken from the member flagged as self in refreshAllMembers; -1 until
     * one is seen.
     */
    protected int myInnnerId = -1;

    /**
     * Cleared by end so that the connection poll stops scheduling itself again.
     */
    private boolean running = true;
    IDBHandler dbHandler;

    void init()
    {
        this.voipAndroidManager = VoipAndroidManager.getInstance_(context);
        this.systemStatus = SystemStatus.getInstance_();
        this.eventSender = EventSender.getInstance_();
        this.cameraHandler = CameraHandler.getInstance_(context);
        this.imageUtils = ImageUtils.getInstance_(context);
        this.utils = UtilsImpl.getInstance_(context);
        this.groupVideoContactsHandler = GroupVideoContactsHandler.getInstance_();
        this.callService = CallService.getInstance();
        this.dbHandler = DBHandler.getInstance_(context);
        this.previewHelper = PreviewHelper.getInstance_(context, this);
    }

    @Override
    public void onResume()
    {

    }

    /**
     * Detaches from the camera, contacts handler and event bus, then drops all cached frames,
     * which also affects any other instance since the map is static.
     */
    @Override
    public void end()
    {
        cameraHandler.removeListener(this);
        callService.resetRender();
        groupVideoContactsHandler.removeListener(this);
        eventSender.unregister(this);
        this.lastVoipImages.clear();

        // An already scheduled checkUserConnection_ still runs once, but it will not schedule
        // another.
        running = false;
    }

    @Override
    public void repaint()
    {

    }

    @Override
    public void onPause()
    {

    }

    /**
     * Local preview frames do not carry the member id, so it is stamped with the self id before
     * rendering with firstRender set to true.
     */
    @Override
    public void onVoipPreviewDataCallback(VoipImage out)
    {
        out.userId = myInnnerId;
        render(out, true);
    }

    /**
     * Decoded remote frames go through render with firstRender false, which caches a copy of each
     * before drawing.
     */
    @Override
    public void onVoipDecodedDataCallback(VoipImage out)
    {
        render(out, false);
    }

    @Override
    public void remoteVideoChanged(boolean hasVideo)
    {
    }

    int globalPaddingBottom;

    /**
     * Must run before frames or member changes can be drawn: it stores the surface and renderer,
     * hooks the GL life cycle, installs touch and click handling, registers the listeners and
     * loads the current members.
     */
    @Override
    public void showPreview(ViewGroup container, final GLBaseRenderer renderer, GLSurfaceView glSurfaceView)
    {
        this.glsPreview = glSurfaceView;
        this.videoRenderer = renderer;

        // Pixel sizes from resources; globalPaddingBottom is taken off the surface height to leave
        // room below the videos.
        this.padding = context.getResources().getDimensionPixelOffset(R.dimen.solrofen_group_video_member_border);
        this.globalPaddingBottom = context.getResources()
                .getDimensionPixelOffset(R.dimen.solrofen_group_video_btn_h);

        Utils.debug("BaseGroupVideoPreview addView");
        renderer.setListener(new GLBaseRenderer.StateListener()
        {
            @Override
            public void onSurfaceCreated(GL10 gl, EGLConfig config)
            {
            }

            @Override
            public void onDestroyed()
            {

            }

            @Override
            public void onSurfaceChanged(GL10 gl, int width, int height)
            {
                surfaceWidth = width;
                surfaceHeight = height;

                // Height left for video: with a 1920 high surface and a 144 pixel bottom strip
                // this gives 1776.
                surfaceVideoHeight = surfaceHeight - globalPaddingBottom;

                surfaceChanged = true;
                invalidate = true;
                Utils.debugFormat("BaseGroupVideoPreview onSurfaceChanged width %d, height %d" + this, width, height);
            }

            // Runs on the GL thread every frame; tiles are rebuilt only when some earlier change
            // set invalidate.
            @Override
            public void onDrawFrame(GL10 gl)
            {
                if (invalidate)
                {
                    invalidate = false;
                    // Works on an array snapshot of members, so later list edits do not disturb a
                    // rebuild in progress.
                    initViews(members.toArray(new MemberInfo[0]));
                }
            }
        });
        container.addView(glsPreview);

        // Only records which tile was pressed; returning false leaves the event to the view's own
        // handling, which is what later fires the click listener below.
        glsPreview.setOnTouchListener((v, event) ->
        {
            if (event.getAction() == MotionEvent.ACTION_DOWN)
            {
                GroupVideoPreviewObject[] groupVideoPreviewObjects = videoObjects;
                if (groupVideoPreviewObjects != null)
                {
                    for (int i = 0; i < groupVideoPreviewObjects.length; i++)
                    {
                        GroupVideoPreviewObject previewObject = groupVideoPreviewObjects[i];
                        if (previewObject != null)
                        {
                            Rect rect = previewObject.getOriginRect();
                            if (rect != null && rect.contains((int) event.getX(), (int) event.getY()))
                            {
                                clickRectPosition = i;
                                // First tile in array order whose origin rect holds the touch
                                // point wins.
                                return false;
                            }
                        }
                    }
                }
            }
            return false;
        });

        // Turns the position saved on ACTION_DOWN into a callback. The bounds check is needed
        // because videoObjects may have been rebuilt with fewer tiles between press and click.
        glsPreview.setOnClickListener(v ->
        {
            if (clickRectPosition >= 0 && groupVideoPreviewClickListener != null)
            {
                GroupVideoPreviewObject[] videoObjects = this.videoObjects;
                if (videoObjects != null && clickRectPosition < videoObjects.length)
                {
                    GroupVideoPreviewObject videoObject = videoObjects[clickRectPosition];
                    if (videoObject != null)
                    {
                        MemberInfo memberInfo = videoObject.getMemberInfo();
                        if (memberInfo != null)
                            groupVideoPreviewClickListener.onPreviewClick(clickRectPosition, memberInfo);
                    }
                }
            }
            // Reset on every click so that a later click without a hit tile reports nothing.
            clickRectPosition = -1;
        });

        cameraHandler.addListener(this);
        groupVideoContactsHandler.addListener(this);

        // Loads the actors already in the current chatting group, so tiles appear without waiting
        // for the first change event.
        List<MemberInfo> memberInfos = groupVideoContactsHandler.getAllActors(systemStatus.getChattingGroup());
        if (memberInfos != null)
            refreshAllMembers(memberInfos);

        // Registered last, so OnCreateGroupVideoResult events only arrive once the view and
        // listeners are in place.
        eventSender.register(this);
    }

    /**
     * Rebuild order: clear the renderer, add the full surface background, lay out the member
     * tiles, then replay the last cached frames so tiles are not blank until new frames arrive.
     */
    private void initViews(MemberInfo[] members)
    {
        Utils.debugFormat("BaseGroupVideoPreview initViews members:%d", members.length);
        videoRenderer.clear(false);
        // The background is recreated only on the first build or after a surface size change;
        // otherwise the same frame is added to the renderer again.
        if (background == null || surfaceChanged)
        {
            background = new GLSolidRectFrame(videoRenderer, surfaceWidth, surfaceHeight,
                    new Rect(0, 0, surfaceWidth, surfaceHeight), getColor());
        }

        background.addToRenderer(videoRenderer);

        // getReuseObjectById reads surfaceChanged here, so the flag must stay set until the tiles
        // are built.
        initVideoObjets(members);

        showLastVideo(members);

        // Cleared only after tile building, so one size change forces exactly one full rebuild
        // without reuse.
        surfaceChanged = false;
    }

    protected int getColor()
    {
        return context.getResources().getColor(R.color.solrofen_group_video_background);
    }

    /**
     * Holds the cache lock while replaying, so render calls from other threads cannot swap a
     * member's cached frame midway.
     */
    void showLastVideo(final MemberInfo[] members)
    {
        synchronized (lastVoipImages)
        {
            FuncList.from(members).iterate((MemberInfo memberInfo) ->
            {
                if (memberInfo.isCameraOpen())
                {
                    SoftReference<VoipImage> softReference = lastVoipImages.get(memberInfo.getId());
                    if (softReference != null)
                    {
                        VoipImage image = softReference.get();
                        if (image != null)
                        {
                            Utils.debugFormat("BaseGroupVideoPreview showLastVideo %d", memberInfo.getId());
                            render(image, false);
                        }
                    }
                    // The local user's frames are never cached in lastVoipImages, because render
                    // returns early for the self id on non-preview frames; the last camera frame
                    // is fetched from systemStatus instead.
                    if (memberInfo.isSelf())
                    {
                        systemStatus.getLastFrame(f ->
                        {
                            render(f, true);
                        });
                    }
                }
            });
        }
    }

    /**
     * Builds at most six tiles. Each member's tile is either an old tile with the same id moved to
     * its new rect, or a new one. Old tiles not matched are dropped, and after the renderer clear
     * in initViews only tiles added again are drawn.
     */
    private void initVideoObjets(MemberInfo[] mems)
    {
        List<GroupVideoPreviewObject> oldVideoObjects = new ArrayList<>();
        oldVideoObjects.addAll(Arrays.asList(videoObjects));
        // Same as Math.min(mems.length, 6): nine members give six slots, four members give four.
        videoObjects = new GroupVideoPreviewObject[(mems.length <= 6) ? mems.length : 6];
        //获取包含边框的区域
        Rect[] rects = getVideoRects(mems);

        Rect scaledRect;
        for (int i = 0; i < rects.length; i++)
        {
            MemberInfo mi = mems[i];
            Utils.debugFormat("BaseGroupVideoPreview bringTop %d", mi.getId());
            scaledRect = rects[i];

            // rects[i] is passed as both the origin and the scaled rect.
            GroupVideoPreviewObject videoObject = tryFindReuseVideoObject(mi, rects[i], scaledRect, oldVideoObjects);
            if (videoObject != null)
            {
                videoObjects[i] = videoObject;
            } else
            {
                videoObjects[i] = newVideoObject(mi, rects[i], scaledRect);
            }
        }
    }

    /**
     * Any animation still running on a reused tile is ended and removed first, so two animators
     * never move the same tile. The tile is then animated to the new rects, added back to the
     * renderer and given the fresh MemberInfo.
     */
    public GroupVideoPreviewObject tryFindReuseVideoObject(MemberInfo mi, Rect originRect, Rect scaledRect,
                                                           List<GroupVideoPreviewObject> oldVideoObjects)
    {
        GroupVideoPreviewObject videoObject = getReuseObjectById(oldVideoObjects, mi.getId());
        if (videoObject != null)
        {
            Utils.debugFormat("BaseGroupVideoPreview reuse view %d", videoObject.getMemberInfo().getId());
            if (videoObject.getAnimator() != null)
            {
                videoObject.getAnimator().onEnd();
                videoRenderer.removeAnimator(videoObject.getAnimator());
            }
            // Scheduled before setMemberInfo and addToRenderer, but it only moves rects when the
            // renderer advances it.
            playVideoObjectRectChangeAnimator(videoObject, originRect, scaledRect);
            videoObject.addToRenderer(videoRenderer);
            videoObject.setMemberInfo(mi);
        }
        return videoObject;
    }

    private void bringViewsToTop(List<GLBaseView> views)
    {
        for (int i = 0; i < views.size(); i++)
        {
            videoRenderer.bringViewToTop(views.get(i));
        }
    }

    /**
     * Animates from the tile's current rects to the target rects, with the animator value read as
     * a percentage of the way. onEnd sets the final rects and clears the tile's animator
     * reference, which is how tryFindReuseVideoObject can tell whether one is running.
     */
    public void playVideoObjectRectChangeAnimator(final GroupVideoPreviewObject videoPreviewObject, final Rect originRect, final Rect scaledRect)
    {
        GLAnimator animator = GLAnimator.ofFloats(200, 1, 0, 100);

        videoPreviewObject.setAnimator(animator);

        animator.setUpdateListener(new GLAnimator.AnimatorUpdateListener()
        {
            @Override
            public void onDuration(int timeInDuration, float value)
            {
                setVideoAnimatorRect(videoPreviewObject, originRect, scaledRect, value);
            }

            @Override
            public void onEnd()
            {
                // Forcing 100 on end puts the tile exactly on the target rects, even if the last
                // update stopped short.
                setVideoAnimatorRect(videoPreviewObject, originRect, scaledRect, 100);
                videoPreviewObject.setAnimator(null);
            }
        });
        videoRenderer.addAnimator(animator);
    }

    private void setVideoAnimatorRect(GroupVideoPreviewObject videoPreviewObject, Rect originRectEnd, Rect scaledRectEnd, float value)
    {
        Utils.debugFormat("setVideoAnimatorRect ");
        // The start rects are read from the tile, and the result is written back below, so each
        // update moves on from the previous step's rect, not from the rect at the start of the
        // animation.
        Rect originRectStart = videoPreviewObject.getOriginRect();
        Rect scaledRectStart = videoPreviewObject.getScaledRect();

        Rect rect1 = getAnimatorRect(originRectStart, originRectEnd, value);
        Rect rect2 = getAnimatorRect(scaledRectStart, scaledRectEnd, value);

        videoPreviewObject.setViewsBorderRect(rect1, rect2);
        videoPreviewObject.setOriginRect(rect1);
        videoPreviewObject.setScaledRect(rect2);
    }

    private Rect getAnimatorRect(Rect rectStart, Rect rectEnd, float value)
    {
        int left, top, right, bottom;
        // Linear blend per edge, truncated toward zero: start left 0, end left 100 and value 50
        // give 0 + 100 * 50 / 100 = 50.
        left = (int) (rectStart.left * 1f + (rectEnd.left - rectStart.left) * value / 100);
        top = (int) (rectStart.top * 1f + (rectEnd.top - rectStart.top) * value / 100);
        right = (int) (rectStart.right * 1f + (rectEnd.right - rectStart.right) * value / 100);
        bottom = (int) (rectStart.bottom * 1f + (rectEnd.bottom - rectStart.bottom) * value / 100);
        Rect rect = new Rect(left, top, right, bottom);
        return rect;
    }

    /**
     * Finds an old tile for the id and takes it out of the list, so each old tile can be reused
     * only once. After a surface size change nothing is reused and every tile is built again at
     * the new size.
     */
    public GroupVideoPreviewObject getReuseObjectById(List<GroupVideoPreviewObject> oldVideoObjects, int id)
    {
        if (!surfaceChanged)
        {
            for (Iterator<GroupVideoPreviewObject> iterator = oldVideoObjects.iterator(); iterator.hasNext(); )
            {
                GroupVideoPreviewObject object = iterator.next();
                if (object.getMemberInfo().getId() == id)
                {
                    iterator.remove();
                    return object;
                }
            }
        }
        return null;
    }

    /**
     * The tile gets its own MemberInfo holding only the id and self flag, so camera state is
     * tracked separately from the members list through memberCameraStateChanged.
     */
    public GroupVideoPreviewObject newVideoObject(MemberInfo mi, Rect originRect, Rect scaledRect)
    {
        GroupVideoPreviewObject videoObject = new GroupVideoPreviewObject();
        videoObject.setOriginRect(originRect);
        videoObject.setScaledRect(scaledRect);
        videoObject.setMemberInfo(new MemberInfo(mi.getId(), mi.isSelf()));
        Utils.debugFormat("BaseGroupVideoPreview newVideoObject %s", mi.toString());

        loadBackground(videoObject);
        loadBigVideo(videoObject, originRect);
        return videoObject;
    }

    int padding = 0;

    protected void loadBackground(GroupVideoPreviewObject videoPreviewObject)
    {
        videoPreviewObject.setBackground(new GLSolidRectFrame(videoRenderer, surfaceWidth, surfaceHeight,
                videoPreviewObject.getOriginRect(), Color.TRANSPARENT));
        videoPreviewObject.getBackground().addToRenderer(videoRenderer);
    }

    protected void loadBigVideo(GroupVideoPreviewObject videoObject, Rect rect)
    {
        videoObject.setVideoFrame(new YUVVideoDisplayItemImp(videoRenderer, surfaceWidth, surfaceHeight,
                rect, Color.TRANSPARENT));
        videoObject.getVideoFrame().setActive(true);
        videoObject.getVideoFrame().addToRenderer(videoRenderer);
        // New tiles start with their video hidden and marked as having a bad connection; the first
        // frame drawn in render clears the mark and starts the timeout poll.
        videoObject.getVideoFrame().setHasVideo(false);
        videoObject.setConnectionBad(true);
    }

    /**
     * initVideoObjets builds one tile per returned rect, indexing mems and the tile array by the
     * same position. The array therefore has to have a length no larger than either the member
     * count or six.
     */
    public Rect[] getVideoRects(MemberInfo[] mems)
    {
        return null;
    }

    @Override
    public void groupCallFinish()
    {
        members.clear();
    }

    private long lastLogRender = System.currentTimeMillis();

    /**
     * Draws one frame into the tile whose member id matches image.userId; firstRender is true for
     * local preview frames and false for decoded ones. Frames for ids without a tile are dropped
     * before any work is done.
     */
    @Override
    public void render(VoipImage image, boolean firstRender)
    {
        if (image == null)
            return;

        GroupVideoPreviewObject videoPreviewObject = getVideoObject(image.userId);

        if (videoPreviewObject == null)
            return;

        // The size check compares against the cached frame before it is overwritten below, so a
        // change in frame size is still noticed.
        checkVideoSize(image, videoPreviewObject);
        checkVideoCameraChange(image, videoPreviewObject);

        // Limits the render log to about one line per second across all members.
        if (utils.getCurrentTime() - lastLogRender > 1000)
        {
            Utils.debugFormat("GroupVideoRender %d,%s", image.userId, firstRender);
            lastLogRender = utils.getCurrentTime();
        }

        if (!firstRender)
        {
            // Local frames reach render only through the preview callback; a decoded frame
            // carrying the self id is ignored.
            if (myInnnerId == image.userId)
            {
                return;
            }
            synchronized (lastVoipImages)
            {
                VoipImage voipImage;
                // Reuses the member's cached frame buffer while the soft reference still holds it,
                // and otherwise creates a new one and caches it before copying.
                SoftReference<VoipImage> voipImageSoftReference = lastVoipImages.get(image.userId);
                if (voipImageSoftReference != null && voipImageSoftReference.get() != null)
                {
                    voipImage = voipImageSoftReference.get();
                } else
                {
                    voipImage = systemStatus.newNullFrame();
                    lastVoipImages.put(image.userId, new SoftReference<>(voipImage));
                }

                try
                {
                    systemStatus.copyFrame(image, voipImage);
                } catch (OutOfMemoryError e)
                {
                    //复制失败，跳过此帧
                    e.printStackTrace();
                    return;
                }
            }
        }

        // Paused tiles (during a camera flip) skip drawing, but the frame has still been copied
        // into the cache above.
        GroupVideoPreviewObject[] videoObjects = this.videoObjects;
        if (videoObjects != null && videoPreviewObject != null && !videoPreviewObject.isVideoPause())
        {
            videoPreviewObject.setLastRender(utils.getCurrentTime());
            previewHelper.render(glsPreview, videoPreviewObject.getVideoFrame(), image, firstRender, false);

            videoPreviewObject.setLastFrameIsFront(image.isFrontCamera);

            // The first frame after a bad state, including a tile's very first frame, shows the
            // video again and starts the timeout poll. Starting the poll only here means at most
            // one poll chain runs per bad-to-good change.
            if (videoPreviewObject.isConnectionBad())
            {
                videoPreviewObject.setConnectionBad(false);
                handleCameraChange(videoPreviewObject);
                checkUserConnection(videoPreviewObject.getMemberInfo().getId());
            }
        }
    }

    /**
     * getFrontCamera is -1 until a frame has been seen, so the first frame only records the side.
     * Each later change of side pauses drawing and plays a flip animation, and its listener clears
     * the pause.
     */
    private void checkVideoCameraChange(VoipImage image, GroupVideoPreviewObject videoPreviewObject)
    {
        if (videoPreviewObject == null || videoPreviewObject.getVideoFrame() == null)
            return;

        if (videoPreviewObject.getFrontCamera() != -1)
        {
            if (videoPreviewObject.getFrontCamera() != (image.isFrontCamera ? 1 : 0))
            {
                videoPreviewObject.setVideoPause(true);
                previewHelper.playFlipAnimator(videoPreviewObject.getVideoFrame().getView(), ((angle, timeInDuration, duration) ->
                {
                    videoPreviewObject.setVideoPause(false);
                }));
            }
        }
        // Recorded on every frame, so the next frame is compared with this one.
        videoPreviewObject.setFrontCamera(image.isFrontCamera ? 1 : 0);
    }

    /**
     * Skips frames that previewHelper considers equal to the cached one. Otherwise it fits the
     * frame into the tile's origin rect, and if the fitted rect differs, applies it on the GL
     * thread through queueEvent, since the video frame is drawn there.
     */
    private void checkVideoSize(VoipImage image, GroupVideoPreviewObject videoPreviewObject)
    {
        if (videoPreviewObject == null || videoPreviewObject.getVideoFrame() == null)
            return;

        VoipImage lastImage = getLastVoipImage(image.userId);
        if (previewHelper.voipImageEquals(lastImage, image))
            return;

        Rect realRect = previewHelper.checkVideoSize(image, videoPreviewObject.getOriginRect(), videoPreviewObject.getRealRect(), true);
        if (!realRect.equals(videoPreviewObject.getRealRect()))
        {

            glsPreview.queueEvent(() ->
            {
                videoPreviewObject.getVideoFrame().setBorderRect(realRect);
            });
        }
    }

    private VoipImage getLastVoipImage(int userId)
    {
        SoftReference<VoipImage> voipImageSoftReference = lastVoipImages.get(userId);
        return voipImageSoftReference == null ? null : voipImageSoftReference.get();
    }

    /**
     * Linear search under the members lock; returns null when no member has the id.
     */
    @Override
    public MemberInfo getMemberInfo(int id)
    {
        synchronized (members)
        {
            MemberInfo info;
            for (int i = 0; i < members.size(); i++)
            {
                info = members.get(i);
                if (info.getId() == id)
                {
                    return info;
                }
            }
            info = null;
            return info;
        }
    }

    /**
     * Reads the tile array once through a local, so a rebuild on the GL thread cannot swap it
     * midway through the loop.
     */
    private GroupVideoPreviewObject getVideoObject(int userid)
    {
        GroupVideoPreviewObject[] groupVideoPreviewObjects = this.videoObjects;
        if (groupVideoPreviewObjects != null)
            for (GroupVideoPreviewObject videoObject : groupVideoPreviewObjects)
            {
                if (videoObject != null && videoObject.getMemberInfo() != null && videoObject.getMemberInfo().getId() == userid)
                    return videoObject;
            }
        return null;
    }


    /**
     * Updates the camera flag on the tile's own MemberInfo copy, which is what handleCameraChange
     * and the timeout poll read, then shows or hides the video to match.
     */
    @Override
    public void memberCameraStateChanged(int id, boolean cameraOpen)
    {
        GroupVideoPreviewObject videoObject = getVideoObject(id);
        if (videoObject != null)
        {
            videoObject.getMemberInfo().setCameraOpen(cameraOpen);
            if (videoObject != null && videoObject.getVideoFrame() != null)
            {
                handleCameraChange(videoObject);
            }
        }
    }

    @Override
    public boolean memberJoin(int id, boolean self, String uid)
    {
        return false;
    }

    /**
     * Two-way containment through MemberInfo.equals: each list must contain every element of the
     * other. Duplicates are not counted, so [A, A] and [A] compare equal.
     */
    private boolean memberEquals(List<MemberInfo> newMembers)
    {

        for (MemberInfo member : newMembers)
        {
            if (!members.contains(member))
                return false;
        }
        for (MemberInfo member : members)
        {
            if (!newMembers.contains(member))
                return false;
        }
        return true;
    }

    /**
     * Merges a full member list into members. Entries whose id is still present keep their
     * existing object, entries missing from the new list are removed, and new ones are appended;
     * then self is found and moved to the front. Members [A1, B2] and a new list [B2, C3] give
     * [B2, C3], with B2 being the old object.
     */
    @Override
    public void refreshAllMembers(List<MemberInfo> allMembers)
    {
        synchronized (members)
        {
            // An unchanged list returns before the invalidate flag is set, so repeated identical
            // updates cause no rebuild.
            if (memberEquals(allMembers))
                return;

            if (allMembers == null || allMembers.isEmpty())
            {
                members.clear();
                invalidate = true;
                return;
            }
            // Matched entries are removed from allMembers while looping, so what is left
            // afterwards is exactly the new members. That is why callers pass a list they own.
            Iterator<MemberInfo> iterOld;
            MemberInfo memberOld;
            iterOld = members.iterator();
            while (iterOld.hasNext())
            {
                memberOld = iterOld.next();
                boolean memberFound = false;
                Iterator<MemberInfo> iterNew = allMembers.iterator();
                while (iterNew.hasNext())
                {
                    MemberInfo memberNew = iterNew.next();
                    if (memberOld.getId() == memberNew.getId())
                    {
                        iterNew.remove();
                        memberFound = true;
                        break;
                    }
                }
                if (!memberFound)
                    iterOld.remove();
            }
            members.addAll(allMembers);
            findMyInnnerId(members);
            // Sorting after appending lets self move to the front while other members keep their
            // relative order, since Collections.sort is stable.
            membersOrder(members);
            invalidate = true;
        }
    }

    /**
     * If several entries are flagged self, the last one wins; with none, myInnnerId keeps its
     * earlier value.
     */
    private void findMyInnnerId(List<MemberInfo> members)
    {
        for (Iterator<MemberInfo> iterator = members.iterator(); iterator.hasNext(); )
        {
            MemberInfo memberInfo = iterator.next();
            if (memberInfo.isSelf())
                myInnnerId = memberInfo.getId();
        }
    }

    public void membersOrder(List<MemberInfo> list)
    {
        // Puts any self member before the others and treats every other pair as equal.
        Collections.sort(list, (o1, o2) -> o1.isSelf() ? -1 : (o2.isSelf() ? 1 : 0));
    }

    /**
     * Removes the first member with the id, drops that member's cached frame and schedules a
     * rebuild. Returns false if no member has the id.
     */
    @Override
    public boolean memberLeave(int id)
    {
        Utils.debugFormat("BaseGroupVideoPreview member leave %d", id);
        synchronized (members)
        {
            MemberInfo mi;
            for (int i = 0; i < members.size(); i++)
            {
                mi = members.get(i);
                if (mi.getId() == id)
                {
                    lastVoipImages.remove(id);
                    members.remove(i);
                    invalidate = true;
                    Utils.debugFormat("BaseGroupVideoPreview member leave size %d", members.size());
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * The call's actors as last read from the server (StateGroupLivingHandler, every few seconds
     * while living); the list is copied, since refreshAllMembers takes members out of it.
     */
    @Subscribe
    public void onReadGroupVideoResult(OnCreateGroupVideoResult event)
    {
        if (event != null && event.getData() != null)
        {
            refreshAllMembers(new ArrayList<>(event.getData()));
        }
    }

    /**
     * Returns true only when there was someone to remove; the rebuild then draws the background
     * with no tiles.
     */
    @Override
    public boolean allMembersLeave()
    {
        Utils.debugFormat("BaseGroupVideoPreview all members leave ");
        synchronized (members)
        {
            if (members.size() > 0)
            {
                members.clear();
                invalidate = true;
                return true;
            } else
                return false;
        }
    }


    /**
     * Reads the size without taking the members lock.
     */
    @Override
    public int getCurrentActorCount()
    {
        return members != null ? members.size() : 0;
    }

    @Override
    public void setPadding(int horizontal, int vertical)
    {
        this.paddingHorizontal = horizontal;
        this.paddingVertical = vertical;
    }

    /**
     * Schedules one connection check for the user after the check interval, on the calculation
     * thread pool.
     */
    void checkUserConnection(int userId)
    {
        BackgroundExecutor.execute(() -> checkUserConnection_(userId), VIDEO_TIMEOUT_CHECK_INTERVAL, BackgroundExecutor.ThreadType.CALCULATION);
    }

    /**
     * Gives up when the member no longer has a tile. A tile whose camera is open and whose last
     * frame is older than VIDEO_TIMEOUT is marked bad, which stops the chain until render sees a
     * frame again. For example, a last frame at 10000 and a check at 15001 gives 5001, over 5000.
     */
    void checkUserConnection_(int userId)
    {
        GroupVideoPreviewObject videoPreviewObject = getVideoObject(userId);
        if (videoPreviewObject == null)
        {
            return;
        }

        if (videoPreviewObject.getMemberInfo().isCameraOpen()
                && utils.getCurrentTime() - videoPreviewObject.getLastRender() > VIDEO_TIMEOUT)
        {
            Utils.debugFormat("CallService groupVideo memberTimeout " + userId);
            videoPreviewObject.setConnectionBad(true);
            handleCameraChange(videoPreviewObject);
        } else if (running)
        {
            // While no timeout is found, including while the camera is closed, the check schedules
            // itself again, once per interval.
            checkUserConnection(userId);
        }
    }

    /**
     * Video is shown only when the member's camera is open and the tile has no bad connection
     * mark; either condition alone hides it.
     */
    private void handleCameraChange(GroupVideoPreviewObject videoPreviewObject)
    {
        videoPreviewObject.getVideoFrame().setHasVideo(videoPreviewObject.getMemberInfo().isCameraOpen()
                && !videoPreviewObject.isConnectionBad());
    }

    /**
     * Forwards to memberLeave by id; addOneActor below forwards to memberJoin the same way.
     */
    @Override
    public void removeOneActor(MemberInfo memberInfo)
    {
        memberLeave(memberInfo.getId());
    }

    @Override
    public void addOneActor(MemberInfo memberInfo)
    {
        memberJoin(memberInfo.getId(), memberInfo.isSelf(), memberInfo.getUid());
    }

    @Override
    public void addOneWatcher(DuduGroupContact duduGroupContact)
    {
    }

    @Override
    public void removeOneWatcher(DuduGroupContact duduGroupContact)
    {
    }

}
