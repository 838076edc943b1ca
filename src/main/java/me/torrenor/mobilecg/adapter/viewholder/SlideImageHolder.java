/*
 * Shows one slide page's image with a drawing overlay (PenView) sized to the rectangle the image
 * fills, and exchanges strokes for that page with the chat. bind stores the page and role, then
 * loads the image: the starter shows a local compressed copy and uploads the resource in the
 * background if needed, while a receiver shows a spinner and loads from the resource URL. The
 * image callbacks and layout changes record the image and display sizes, and the overlay is
 * resized once both are known. Finished strokes are converted to image coordinates and sent;
 * incoming paint events for this page and scene are drawn, others are saved.
 */
package me.torrenor.mobilecg.adapter.viewholder;

import android.content.Context;
import android.graphics.Point;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.imagepipeline.common.ResizeOptions;

import me.torrenor.mobilecg.R;
import me.torrenor.mobilecg.bean.SlideSceneResource;
import me.torrenor.mobilecg.events.PaintEvent;
import me.torrenor.mobilecg.events.SlideResourceUploadEvent;
import me.torrenor.mobilecg.handler.EventSender;
import me.torrenor.mobilecg.handler.PaintHandler;
import me.torrenor.mobilecg.handler.SlideSceneHandler;
import me.torrenor.mobilecg.handler.SystemStatus;
import me.torrenor.mobilecg.handler.interfaces.IEventSender;
import me.torrenor.mobilecg.handler.interfaces.IPaintHandler;
import me.torrenor.mobilecg.handler.interfaces.ISlideSceneHandler;
import me.torrenor.mobilecg.handler.interfaces.ISystemStatus;
import me.torrenor.mobilecg.util.BackgroundExecutor;
import me.torrenor.mobilecg.util.FileUtils;
import me.torrenor.mobilecg.util.UiThreadExecutor;
import me.torrenor.mobilecg.util.Utils;
import me.torrenor.mobilecg.util.interfaces.IFile;
import me.torrenor.mobilecg.views.ImageStateCallback;
import me.torrenor.mobilecg.views.painter.PaintLine;
import me.torrenor.mobilecg.views.painter.PenView;
import me.torrenor.mobilecg.views.photoview.PhotoView;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SlideImageHolder extends RelativeLayout implements ImageStateCallback, PenView.PenCallback, View.OnLayoutChangeListener {

    TextView btnRetry;

    RelativeLayout rlLoading;

    ProgressBar pbarLoading;

    PhotoView imgPreview;

    View viewUploadingBackground;

    RelativeLayout rlLoadFail;

    PenView penView;

    // 是否可以涂鸦
    private boolean canDraw = false;

    /**
     * Handler singletons fetched in init_; they are available from construction, before any child
     * view exists.
     */
    IFile fileUtils;
    ISystemStatus systemStatus;
    IEventSender eventSender;
    IPaintHandler paintHandler;
    ISlideSceneHandler slideSceneHandler;

    // 页面index,content变化时要更新
    private int page;
    // 是不是自己发起的
    private boolean isStartByMe;
    // 是不是群聊
    private boolean isGroupChat;
    // 上一幅图资源
    private SlideSceneResource previousResource;
    // 是否正在从服务器下载,不加载
    private boolean isLoading = false;
    // 是否已经加载成功
    private boolean isLoaded = false;

    /**
     * Pixel size of the decoded image; zero until onSuccess, and reset to zero on each fresh load
     * so drawing and sending wait for the new image.
     */
    private int imageWidth;
    private int imageHeight;
    /**
     * Size of the preview view, set by onSuccess and onLayoutChange.
     */
    private int displayWidth;
    private int displayHeight;
    /**
     * Image pixels per overlay pixel, recomputed in changePenViewShowSize; stays 1 until both
     * sizes are known.
     */
    private float scale = 1;

    public SlideImageHolder(Context context) {
        super(context);
        isLoading = false;
        init_();
    }

    /**
     * A view created in code does not get onFinishInflate from the framework, so build calls it to
     * inflate the layout and look up the children; without it every child view field stays null
     * and bind would fail.
     */
    public static SlideImageHolder build(Context context) {
        SlideImageHolder view = new SlideImageHolder(context);
        view.onFinishInflate();
        return view;
    }

    private void init_() {
        fileUtils = FileUtils.getInstance_(getContext());
        this.systemStatus = SystemStatus.getInstance_();
        this.eventSender = EventSender.getInstance_();
        this.paintHandler = PaintHandler.getInstance_(getContext());
        this.slideSceneHandler = SlideSceneHandler.getInstance_(getContext());
    }

    /**
     * Keeps the layout from being inflated twice if onFinishInflate runs more than once.
     */
    private boolean alreadyInflated_ = false;

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.solrofen_slide_img_preview, this);
        }
        super.onFinishInflate();
        onViewChanged(this);
    }

    /**
     * Looks up the child views and attaches the retry click listener.
     */
    public void onViewChanged(View hasViews) {
        btnRetry = (TextView) hasViews.findViewById(R.id.btn_retry);
        rlLoading = (RelativeLayout) hasViews.findViewById(R.id.rl_loading);
        pbarLoading = (ProgressBar) hasViews.findViewById(R.id.pbar_loading);
        imgPreview = (PhotoView) hasViews.findViewById(R.id.img_preview);
        viewUploadingBackground = hasViews.findViewById(R.id.view_uploading_background);
        rlLoadFail = (RelativeLayout) hasViews.findViewById(R.id.rl_load_fail);
        penView = (PenView) hasViews.findViewById(R.id.pen_view);
        if (btnRetry != null) {
            btnRetry.setOnClickListener(view -> downloadClick());
        }
    }

    /**
     * Needs the child views from build. The overlay gets this holder as its callback before the
     * image loads, and the holder registers for upload results on every bind; detaching
     * unregisters it.
     */
    public void bind(int page, boolean isStartByMe, boolean isGroupChat) {
        Utils.debugFormat("SlideImageHolder bind : %s, %s, %s", page, isStartByMe, isGroupChat);
        this.page = page;
        this.isStartByMe = isStartByMe;
        this.isGroupChat = isGroupChat;

        penView.setPenCallback(this);
        penView.setPage(page);

        loadImage();
        eventSender.register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Removes the layout listener added in loadImage so a detached holder stops resizing its
        // overlay.
        if (imgPreview != null) imgPreview.removeOnLayoutChangeListener(this);
        eventSender.unregister(this);
    }

    private void loadImage() {
        SlideSceneResource currentResource = slideSceneHandler.getOneResourceByPage(page);
        // 网络图，重新加载;
        // </br> 本地图重新进入直接显示
        if (isLoaded && !isStartByMe && hasSameResourceImage(currentResource, previousResource)) {
            if (isLoaded) {
                changePenViewShowSize();
            }
        } else {
            //  列表复用，需要重置
            imageWidth = 0;
            imageHeight = 0;
            showFailView(false);
            isLoading = true;
            Utils.debugFormat("CallSceneResource path %s, url %s, page %d", currentResource.getPath(), currentResource.getUrl(), page);
            //  监听视图变化
            imgPreview.setImageStateCallback(this);
            imgPreview.addOnLayoutChangeListener(this);
            // The starter already has the file, so it shows the compressed local copy at once
            // while a non-forced upload runs on a network thread; no spinner is shown on this
            // path.
            if (isStartByMe) {
                if (!currentResource.isResourceReady()) {
                    uploadResource(currentResource, false);
                }
                loadCompressImage(currentResource);
            } else {
                //  接收者无任何图片，默认加载进度条
                showProgressView(true);
                loadImageFromNet(currentResource);
            }
        }
    }

    /**
     * Returns false when either URL is empty, so two resources without URLs never count as the
     * same image.
     */
    private boolean hasSameResourceImage(SlideSceneResource resource, SlideSceneResource previousResource) {
        boolean isSameUrl = false;
        if (!TextUtils.isEmpty(resource.getUrl()) && !TextUtils.isEmpty(previousResource.getUrl())) {
            isSameUrl = resource.getUrl().equals(previousResource.getUrl());
        }
        return isSameUrl;
    }

    /**
     * Reads the compressed path on a calculation thread, then posts the actual load to the UI
     * thread.
     */
    void loadCompressImage(SlideSceneResource slideSceneResource) {
        BackgroundExecutor.execute(() -> loadCompressImage_(slideSceneResource), BackgroundExecutor.ThreadType.CALCULATION);
    }

    void loadCompressImage_(SlideSceneResource slideSceneResource) {
        String compressPath = slideSceneResource.getCompressPath();
        loadImage(compressPath);
    }

    void loadImage(String path) {
        UiThreadExecutor.runTask(() -> loadImage_(path));
    }

    void loadImage_(String path) {
        Utils.debugFormat("CallSceneResource loadImage %s", path);
        // Decodes at this holder's size when it is laid out; before the first layout both are 0,
        // so no resize options are passed.
        ResizeOptions resizeOptions = getWidth() > 0 && getHeight() > 0 ? new ResizeOptions(getWidth(), getHeight()) : null;
        imgPreview.load(path, resizeOptions);
    }

    void uploadResource(SlideSceneResource resource, boolean isForceUpload) {
        BackgroundExecutor.execute(() -> uploadResource_(resource, isForceUpload), BackgroundExecutor.ThreadType.NETWORK);
    }

    void uploadResource_(SlideSceneResource resource, boolean isForceUpload) {
        resource.uploadFile(isForceUpload);
    }

    //  从网络加载图片
    private void loadImageFromNet(SlideSceneResource resource) {
        String url = getUrl(resource);
        // Remembered before loading so the next bind can compare URLs and skip the reload.
        previousResource = resource;
        ResizeOptions resizeOptions = getWidth() > 0 && getHeight() > 0 ? new ResizeOptions(getWidth(), getHeight()) : null;
        imgPreview.load(url, resizeOptions);
    }

    private String getUrl(SlideSceneResource resource) {
        return resource == null ? "" : resource.getUrl();
    }

    private String getCid() {
        return isGroupChat ? systemStatus.getChattingGroup() : systemStatus.getChatting();
    }

    private String getSceneId() {
        String sceneId = slideSceneHandler.getSceneId();
        return sceneId == null ? "" : sceneId;
    }

    /**
     * Returns 0 when the page has no resource; callers reject only -1.
     */
    private int getPageNumber() {
        SlideSceneResource resource = slideSceneHandler.getOneResourceByPage(page);
        return resource == null ? 0 : resource.getPageNumber();
    }

    public float getScale() {
        return scale;
    }

    /**
     * Only a receiver gets the failure view here; the starter still shows its local image, and its
     * failure state comes from updateUploadResult.
     */
    @Override
    public void onFailure() {
        Utils.debugFormat("CallSceneResource load image fail page %d", page);
        isLoading = false;
        if (!isStartByMe) {
            showProgressView(false);
            showFailView(true);
        }
    }

    /**
     * The retry label depends on the role: upload for the starter, download for a receiver.
     */
    private void showFailView(boolean isShow) {
        rlLoadFail.setVisibility(isShow ? View.VISIBLE : View.GONE);
        if (isShow) {
            btnRetry.setText(isStartByMe ? R.string.solrofen_retry_upload : R.string.solrofen_retry_download);
        }
    }

    @Override
    public void onSuccess(int width, int height, int imageWidth, int imageHeight) {
        isLoading = false;
        isLoaded = true;
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
        this.displayWidth = width;
        this.displayHeight = height;
        changePenViewShowSize();
        if (!isStartByMe) {
            showProgressView(false);
            showFailView(false);
        }
    }

    @Override
    public void onRelease() {

    }

    @Override
    public void onProgress(int progress) {

    }

    /**
     * Fits the overlay to the image's aspect-fit rectangle. Image 1000x500 in display 1080x1920:
     * ratio 2.0 is at least 0.5625, so width fills, scale = 1000/1080 ≈ 0.926, overlay 1080x540.
     * Image 500x1000 in the same display: ratio 0.5 is below 0.5625, so height fills, scale =
     * 1000/1920 ≈ 0.521, overlay 960x1920.
     */
    private void changePenViewShowSize() {
        // Called from onSuccess, onLayoutChange and the reuse path; whichever runs once both sizes
        // are known does the work.
        if (displayHeight <= 0 || displayWidth <= 0 || imageWidth <= 0 || imageHeight <= 0) return;
        boolean isWidthFill = imageWidth * 1.0f / imageHeight >= displayWidth * 1.0f / displayHeight;
        scale = isWidthFill ? imageWidth * 1.0f / displayWidth : imageHeight * 1.0f / displayHeight;
        float imageScale = imageWidth * 1.0f / imageHeight;
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) penView.getLayoutParams();
        lp.width = isWidthFill ? displayWidth : (int) (displayHeight * imageScale);
        lp.height = isWidthFill ? (int) (displayWidth / imageScale) : displayHeight;
        Utils.debugFormat("changePenViewShowSize page:%d display:%d*%d,image:%d*%d layout:%d*%d", page, displayWidth, displayHeight, imageWidth, imageHeight, lp.width, lp.height);
        penView.setLayoutParams(lp);
        // Reapplies the stored draw flag after each resize.
        penView.setDrawEnable(canDraw);
        penView.setScale(scale);
        penView.setImageWidth(imageWidth);
        penView.setImageHeight(imageHeight);
        penView.refreshAll();
    }

    //  是否显示进度条
    private void showProgressView(boolean isShow) {
        rlLoading.setVisibility(isShow ? View.VISIBLE : View.GONE);
        pbarLoading.setVisibility(isShow ? View.VISIBLE : View.GONE);
        if (isStartByMe) {
            viewUploadingBackground.setVisibility(isShow ? View.VISIBLE : View.GONE);
        } else {
            viewUploadingBackground.setVisibility(View.GONE);
        }
    }

    /**
     * Retry reruns the whole load. For the starter that re-uploads only if the resource is still
     * not ready, and the upload is not forced.
     */
    void downloadClick() {
        showFailView(false);
        loadImage();
    }

    @Override
    public void onDown() {
        // do nothing
    }

    /**
     * Sends only when the chat and scene ids are set, the page is not -1, the image size is known
     * and the line has at least 2 points that are not all the same. Screen points are scaled back
     * to image coordinates, then sent with the image size.
     */
    @Override
    public void onUp(PaintLine line) {
        String cid = getCid();
        String sceneId = getSceneId();
        int pageNumber = getPageNumber();
        if (!Utils.isNull(cid) && !Utils.isNull(sceneId) && pageNumber != -1 && line != null && line.getPoints() != null && line.getPointsSize() >= 2 && imageWidth != 0 && imageHeight != 0 && !isAllInOnePoint(line)) {
            PaintLine result = paintHandler.getPaintLineOnImage(line, scale);
            paintHandler.sendPaintLine(cid, sceneId, pageNumber, imageWidth, imageHeight, result);
        }
    }

    /**
     * Null lines and lines under 2 points count as one point. Otherwise every point is compared
     * with the first, e.g. (5,5),(5,5) gives true and (5,5),(6,5) gives false.
     */
    private boolean isAllInOnePoint(PaintLine line) {
        boolean isAllInOnePoint = true;
        if (line != null && line.getPointsSize() >= 2) {
            int mX = line.getOnePoint(0).x;
            int mY = line.getOnePoint(0).y;
            for (Point p : line.getPoints()) {
                if (p.x != mX || p.y != mY) {
                    isAllInOnePoint = false;
                    break;
                }
            }
        }
        return isAllInOnePoint;
    }

    @Override
    public void onMove(float x, float y) {
        // do nothing
    }

    @Override
    public void onRevoke(int revokeIndex) {
        String cid = getCid();
        String sceneId = getSceneId();
        int pageNumber = getPageNumber();
        if (!Utils.isNull(cid) && !Utils.isNull(sceneId) && pageNumber != -1) {
            paintHandler.revokeOneLine(cid, sceneId, pageNumber, revokeIndex);
        }
    }

    @Override
    public void onRedo(int index) {
        // do nothing
    }

    public void revokeOneStep() {
        penView.revokeOneStepLocal();
    }

    /**
     * Stored so a later overlay resize reapplies the same setting.
     */
    public void setDrawEnable(boolean canDraw) {
        this.canDraw = canDraw;
        penView.setDrawEnable(canDraw);
    }

    //  处理与这页或大文图有任何关系的画笔:自己发送确认消息,接收消息
    public void handlePaintEvent(final PaintEvent paintEvent) {
        // Posts to the UI thread because the overlay is changed.
        UiThreadExecutor.runTask(() -> handlePaintEvent_(paintEvent));
    }

    void handlePaintEvent_(final PaintEvent paintEvent) {
        int page = paintEvent.getPage();
        int sceneIdHashCode = paintEvent.getSceneIdMd5Hash();
        Utils.debug("PaintDebug SlideImageHolder handlePaintEvent");
        // An event is applied here only if its page number and its scene-id MD5 hash match this
        // holder, the overlay is visible with a paint, and the image size is known; otherwise
        // paintHandler keeps it. Types other than the two cases are ignored once matched.
        if (page == getPageNumber() && sceneIdHashCode == Utils.getMD5Hash(getSceneId()) &&
                penView != null && penView.getPaint() != null && penView.getVisibility() != View.GONE &&
                imageHeight != 0 && imageWidth != 0) {
            int paintType = paintEvent.getType();
            Utils.debugFormat("PaintDebug SlideImageHolder type %d, index %d", paintType, paintEvent.getIndex());
            switch (paintType) {
                case 18:
                    // Turns the line from image coordinates into overlay coordinates using scale
                    // and the image size.
                    PaintLine paintLine = paintHandler.getPaintLineOnScreen(paintEvent.getPaintLine(), scale, imageWidth, imageHeight);
                    // 这里的画笔最终要设置为imageView的坐标系
                    penView.drawFromServer(paintLine, false, null);
                    break;
                case 19:
                    penView.revokeOneStepFromServer(paintEvent.getIndex());
                    break;
            }
        } else {
            Utils.debug("PaintDebug SlideImageHolder save directly");
            paintHandler.savePaintEvent(paintEvent);
        }
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        int width = right - left;
        int height = bottom - top;
        if (displayWidth <= 0 || displayHeight <= 0 || displayWidth != width || displayHeight != height) {
            displayWidth = width;
            displayHeight = height;
            changePenViewShowSize();
        }
    }

    /**
     * Delivered on the main thread. It acts only if the uploaded resource equals this page's
     * resource.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateUploadResult(final SlideResourceUploadEvent slideResourceUploadEvent) {
        Utils.debugFormat("CallSceneResource updateUploadResult page %d", slideResourceUploadEvent.getData().getPageNumber());
        SlideSceneResource resource = slideResourceUploadEvent.getData();
        if (resource != null && resource.equals(slideSceneHandler.getOneResourceByPage(page))) {
            showProgressView(false);
            // An empty URL after upload means failure: show retry-upload and turn off drawing on
            // the overlay.
            if (TextUtils.isEmpty(resource.getUrl())) {
                showFailView(true);
                penView.setDrawEnable(false);
            } else {
                showFailView(false);
            }
        }
    }
}
