/*
 * Wraps SimpleDraweeView so callers pass a string instead of building Fresco requests. load
 * normalises the url with FileUtils and derives a thumbnail url through Utils. It builds a
 * thumbnail and an original ImageRequest with the same resize options and picks which to send by
 * ImageLoadType. Results come back through one listener field, which forwards final image, failure
 * and release to the ImageStateCallback. The callback is read when events arrive, so it may be set
 * before or after load.
 */
package me.torrenor.mobilecg.views;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import me.torrenor.mobilecg.constant.ImageLoadType;
import me.torrenor.mobilecg.util.FileUtils;
import me.torrenor.mobilecg.util.Utils;

/**
 * The SDK's Fresco image view: loads a url or local path (optionally its "!400" thumbnail first)
 * and reports the result to an ImageStateCallback.
 */
public class CGImageView extends SimpleDraweeView {

    /**
     * Per-load options. thumbRequestLevel limits where the thumbnail may come from (e.g. DISK_CACHE
     * shows it only if it is already cached).
     */
    public static class OptionParams {
        /**
         * FULL_FETCH lets the thumbnail be downloaded like the original when it is not in any
         * cache.
         */
        public ImageRequest.RequestLevel thumbRequestLevel = ImageRequest.RequestLevel.FULL_FETCH;
        /**
         * Passed to the controller builder; with false, an animated image waits for
         * playGifAnimation.
         */
        public boolean autoPlayAnimation = true;
        public boolean tapToRetry = false;
    }

    /**
     * Read when each event fires, so replacing it also affects loads already under way; null
     * silences all events.
     */
    private ImageStateCallback imageStateCallback;

    public CGImageView(Context context) {
        super(context);
    }

    public CGImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CGImageView(Context context, GenericDraweeHierarchy hierarchy) {
        super(context, hierarchy);
    }

    public void setImageStateCallback(ImageStateCallback imageStateCallback) {
        this.imageStateCallback = imageStateCallback;
    }

    public void load(String url) {
        load(url, ImageLoadType.THUMB_AND_ORIGINAL, 0, null, null);
    }

    public void load(String url, ResizeOptions resizeOptions) {
        load(url, ImageLoadType.THUMB_AND_ORIGINAL, 0, resizeOptions, null);
    }

    public void load(String url, ResizeOptions resizeOptions, OptionParams optionParams) {
        load(url, ImageLoadType.THUMB_AND_ORIGINAL, 0, resizeOptions, optionParams);
    }

    /**
     * thumbSize is the thumbnail width put after '!' in an http url; 0 keeps the default (400).
     * With THUMB_AND_ORIGINAL the thumbnail shows until the original arrives. A null or empty url
     * clears the view.
     */
    public void load(String url, ImageLoadType loadType, int thumbSize, ResizeOptions resizeOptions,
                     OptionParams optionParams) {
        // Dropping the controller stops any pending load, and the reset clears the image currently
        // shown.
        if (TextUtils.isEmpty(url)) {
            setController(null);
            getHierarchy().reset();
            return;
        }
        // The defaults are full fetch, auto-play and no tap-to-retry.
        if (optionParams == null) {
            optionParams = new OptionParams();
        }

        FileUtils fileUtils = FileUtils.getInstance_(getContext());
        // A url without a scheme is prefixed with the guessed one. If guessScheme returns null or
        // empty, the url is used unchanged.
        if (!fileUtils.hasScheme(url)) {
            String guessedScheme = fileUtils.guessScheme(url);
            if (!TextUtils.isEmpty(guessedScheme)) {
                url = guessedScheme + url;
            }
        }
        // A custom thumbSize applies only to urls starting with "http"; any other case uses
        // Utils.getThumbUrl(url). When the two urls come out equal, only one request is sent
        // below.
        String thumbUrl = (thumbSize > 0 && url.startsWith("http")) ? Utils.getThumbUrl(url, thumbSize) : Utils.getThumbUrl(url);

        // setOldController lets Fresco reuse the current controller, so a new load replaces the
        // old one in place.
        PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder()
                .setOldController(getController())
                .setAutoPlayAnimations(optionParams.autoPlayAnimation)
                .setTapToRetryEnabled(optionParams.tapToRetry)
                .setControllerListener(controllerListener);

        // The thumbnail is looked up no further than thumbRequestLevel allows, while the original
        // request keeps Fresco's default full fetch.
        ImageRequest thumbRequest = ImageRequestBuilder.newBuilderWithSource(fileUtils.parseUrl(thumbUrl))
                .setResizeOptions(resizeOptions)
                .setLowestPermittedRequestLevel(optionParams.thumbRequestLevel)
                .build();
        ImageRequest originalRequest = ImageRequestBuilder.newBuilderWithSource(fileUtils.parseUrl(url))
                .setResizeOptions(resizeOptions)
                .build();

        // THUMB_ONLY sends only the thumbnail. ORIGINAL, or a url whose thumbnail equals itself,
        // sends one original request. THUMB_AND_ORIGINAL with distinct urls sends both, with the
        // thumbnail as the low-res placeholder.
        if (loadType == ImageLoadType.THUMB_ONLY) {
            builder.setImageRequest(thumbRequest);
        } else if (loadType == ImageLoadType.ORIGINAL || thumbUrl.equals(url)) {
            builder.setImageRequest(originalRequest);
        } else {
            builder.setLowResImageRequest(thumbRequest).setImageRequest(originalRequest);
        }
        setController(builder.build());
    }

    public void playGifAnimation() {
        DraweeController controller = getController();
        // getAnimatable is null until an animated image has been set, so play and stop do nothing
        // before that or for a still image.
        if (controller != null && controller.getAnimatable() != null) {
            controller.getAnimatable().start();
        }
    }

    public void stopGifAnimation() {
        DraweeController controller = getController();
        if (controller != null && controller.getAnimatable() != null) {
            controller.getAnimatable().stop();
        }
    }

    private final BaseControllerListener<ImageInfo> controllerListener = new BaseControllerListener<ImageInfo>() {
        @Override
        public void onFinalImageSet(String id, @Nullable ImageInfo imageInfo, @Nullable Animatable animatable) {
            // onSuccess gets the view's current size followed by the decoded image's size. Nothing
            // is sent when imageInfo is null.
            if (imageStateCallback != null && imageInfo != null) {
                imageStateCallback.onSuccess(getWidth(), getHeight(), imageInfo.getWidth(), imageInfo.getHeight());
            }
        }

        @Override
        public void onFailure(String id, Throwable throwable) {
            // The failure is logged even when no callback is set.
            Utils.debugFormat("CGImageView - onFailure id: %s", id);
            if (imageStateCallback != null) {
                imageStateCallback.onFailure();
            }
        }

        @Override
        public void onRelease(String id) {
            // Forwarded whenever Fresco releases this controller's image.
            if (imageStateCallback != null) {
                imageStateCallback.onRelease();
            }
        }
    };
}
