/*
 * Shows a zoomable image with SubsamplingScaleImageView, loaded from a file, an asset or HTTP(S).
 * Remote images are not drawn through Fresco's drawee. Instead, a DraweeHolder drives a Fresco
 * controller that downloads into Fresco's cache and shows a progress drawable, and the cached file
 * path is then given to the subsampling view. Results from every path go to an optional
 * ImageStateCallback. The holder must follow the view's attach and detach lifecycle for its
 * controller to run. Single taps are mapped to source-image coordinates for an OnPhotoTapListener.
 */
package me.torrenor.mobilecg.views;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.DraweeHolder;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import me.torrenor.mobilecg.R;
import me.torrenor.mobilecg.constant.Scheme;
import me.torrenor.mobilecg.listener.OnPhotoTapListener;
import me.torrenor.mobilecg.util.FileUtils;
import me.torrenor.mobilecg.util.ImageUtils;
import me.torrenor.mobilecg.util.Utils;

public class ScaleImageView extends SubsamplingScaleImageView implements ImageStateCallback {
    /**
     * Created lazily in init; its hierarchy carries a 300 ms fade and a progress drawable bound to
     * this view.
     */
    DraweeHolder<GenericDraweeHierarchy> mDraweeHolder;
    private ImageStateCallback imageStateCallback = null;

    public ScaleImageView(Context context) {
        super(context);
        init();
    }

    public ScaleImageView(Context context, AttributeSet attr) {
        super(context, attr);
        init();
    }


    private void init() {
        // init runs from each constructor and again from onAttachedToWindow, and this null check
        // stops the holder and listeners being rebuilt on every attach.
        if (mDraweeHolder == null) {

            final GenericDraweeHierarchy hierarchy = new GenericDraweeHierarchyBuilder(
                    getResources())
                    .setFadeDuration(300)
                    .setProgressBarImage(new CustomProgressbarDrawable(this))
                    .build();
            mDraweeHolder = DraweeHolder.create(hierarchy,
                    getContext());

            // Every touch goes to the tap detector first; when that call returns true, the zoom
            // view's own touch handling is skipped for that event.
            setOnTouchListener((view, motionEvent) -> gestureDetector.onTouchEvent(motionEvent));
            setOnImageEventListener(onImageEventListener);
        }
    }

    public void load(String url) {
        // An empty or null url shows a transparent placeholder and drops any pending Fresco
        // controller.
        if (TextUtils.isEmpty(url)) {
            setImage(ImageSource.resource(R.drawable.solrofen_shape_transparent));
            mDraweeHolder.setController(null);
        } else {
            FileUtils fileUtils = FileUtils.getInstance_(getContext());
            // Bare paths get a scheme guessed by FileUtils so the prefix checks below can match;
            // if nothing is guessed and no branch matches, the current image is left unchanged.
            if (!fileUtils.hasScheme(url)) {
                String guessedScheme = fileUtils.guessScheme(url);
                if (!TextUtils.isEmpty(guessedScheme)) {
                    url = guessedScheme + url;
                }
            }
            Uri uri = fileUtils.parseUrl(url);
            // EXIF orientation is applied whichever source branch is taken below.
            setOrientation(SubsamplingScaleImageView.ORIENTATION_USE_EXIF);
            if (url.startsWith(Scheme.FILE.toString())) {
                ImageSource imageSource = ImageSource.uri(uri);
                setImage(imageSource);
            } else if (url.startsWith(Scheme.ASSET.toString())) {
                setImage(ImageSource.asset(uri.getPath()));
            } else if (url.startsWith(Scheme.HTTP.toString()) || url.startsWith(Scheme.HTTPS.toString())) {
                String finalUrl = url;
                ImageUtils imageUtils = ImageUtils.getInstance_(getContext());
                // Fresco's disk-cache file for this url; if it already exists, it is shown at once
                // and no request is made.
                String filePath = imageUtils.getFrescoImageCacheFileName(finalUrl);
                if (fileUtils.isFileExists(filePath)) {
                    setImage(ImageSource.uri(filePath));
                } else {
                    // Let Fresco download the image into its cache, then show the cached file
                    ImageRequest imageRequest = ImageRequestBuilder
                            .newBuilderWithSource(fileUtils.parseUrl(url))
                            .build();
                    ImagePipeline imagePipeline = Fresco.getImagePipeline();
                    // The data source comes from a separate pipeline fetch. It is closed when the
                    // final image is set, when the load fails, or when the controller is released.
                    DataSource<CloseableReference<CloseableImage>> dataSource = imagePipeline.fetchDecodedImage(imageRequest, this);
                    PipelineDraweeControllerBuilder controllerBuilder = Fresco.newDraweeControllerBuilder()
                            .setImageRequest(imageRequest)
                            .setOldController(mDraweeHolder.getController());
                    DraweeController controller = controllerBuilder.setControllerListener(
                            new BaseControllerListener<ImageInfo>() {
                                @Override
                                public void onFinalImageSet(
                                        String id,
                                        @Nullable ImageInfo imageInfo,
                                        @Nullable Animatable animatable) {
                                    try {
                                        // A final image only means Fresco finished; the cache file
                                        // is checked again, and if it is not on disk the failure
                                        // callback fires instead.
                                        if (fileUtils.isFileExists(filePath)) {
                                            setImage(ImageSource.uri(filePath));
                                        } else {
                                            ScaleImageView.this.onFailure();
                                        }
                                    } finally {
                                        // Closing in finally releases the separate fetch even if
                                        // setImage throws.
                                        dataSource.close();
                                    }
                                }

                                @Override
                                public void onFailure(String id, Throwable throwable) {
                                    Utils.debugFormat("##### PhotoView - onFailure id: %s", id);
                                    dataSource.close();
                                    ScaleImageView.this.onFailure();
                                }

                                @Override
                                public void onRelease(String id) {
                                    Utils.debugFormat("##### PhotoView - onRelease id: %s", id);
                                    dataSource.close();
                                    ScaleImageView.this.onRelease();
                                }

                            }
                    ).build();
                    mDraweeHolder.setController(controller);
                }


            }
        }
    }


    /**
     * Uses the source size from getSWidth and getSHeight rather than the image-size arguments,
     * which onReady passes as 0. Height holds the height-to-width ratio truncated to an int. For
     * example, 1000x2500 gives 2 and is left alone, while 1000x3000 gives 3 and is scaled by
     * displayWidth/1000.
     */
    private void audoScaleToFullWidth(int displayWidth, int displayHeight, int imageWidth, int imageHeight) {
        int sWidth = this.getSWidth();
        int sHeight = this.getSHeight();
        int Width = sWidth;
        int Height = sHeight / sWidth;
        // Very tall images are scaled to fill the view width
        if (Height > 2) {
            float scale = displayWidth * 1.0f / Width;
            // Centering on source point (0,0) aims the view at the image's top-left corner.
            setScaleAndCenter(scale, new PointF(0, 0));
        }

    }

    public void setImageStateCallback(ImageStateCallback imageStateCallback) {
        this.imageStateCallback = imageStateCallback;
    }

    /**
     * Reached both from the Fresco listener and from the subsampling view's load error.
     */
    @Override
    public void onFailure() {
        if (imageStateCallback != null) {
            imageStateCallback.onFailure();
        }
    }

    @Override
    public void onSuccess(int displayWidth, int displayHeight, int imageWidth, int imageHeight) {
        if (imageStateCallback != null) {
            imageStateCallback.onSuccess(displayWidth, displayHeight, imageWidth, imageHeight);
            // Auto-scaling runs only when a callback is registered, and only after that callback
            // has been notified.
            audoScaleToFullWidth(displayWidth, displayHeight, imageWidth, imageHeight);
        }
    }

    @Override
    public void onRelease() {
        if (imageStateCallback != null) {
            imageStateCallback.onRelease();
        }
    }

    @Override
    public void onProgress(int progress) {
        if (imageStateCallback != null) {
            imageStateCallback.onProgress(progress);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        init();
        // init first, so the holder exists before it is attached.
        mDraweeHolder.onAttach();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mDraweeHolder.onDetach();

    }

    @Override
    public void onStartTemporaryDetach() {
        super.onStartTemporaryDetach();
        // Temporary detaches, such as those made by recycling parents, pause the Fresco controller
        // the same way a full detach does.
        mDraweeHolder.onDetach();
    }

    @Override
    public void onFinishTemporaryDetach() {
        super.onFinishTemporaryDetach();
        mDraweeHolder.onAttach();
    }


    private OnPhotoTapListener photoTapListener;

    public void setOnPhotoTapListener(OnPhotoTapListener photoTapListener) {
        this.photoTapListener = photoTapListener;
    }

    /**
     * Built in a field initializer, which runs after the super constructor, so getContext is
     * already valid.
     */
    GestureDetector gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            final float x;
            final float y;
            // Before the image is ready there is no mapping from view to source, so taps report
            // (0,0).
            if (isReady()) {
                PointF sCoord = viewToSourceCoord(e.getX(), e.getY());
                x = sCoord.x;
                y = sCoord.y;
            } else {
                x = 0;
                y = 0;
            }
            if (photoTapListener != null) {
                photoTapListener.onPhotoTap(ScaleImageView.this, x, y);
            }
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {

        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            return false;
        }
    });

    private OnImageEventListener onImageEventListener = new DefaultOnImageEventListener() {

        @Override
        public void onReady() {
            // Passes the view size and zeros for the image size; the real source size is read
            // later in audoScaleToFullWidth.
            onSuccess(getWidth(), getHeight(), 0, 0);
        }

        @Override
        public void onImageLoadError(Exception e) {
            onFailure();
        }
    };
}
