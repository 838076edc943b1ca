/*
 * Renders one chat image message. bind parses the message's raw JSON into an ImageMsgBody and
 * picks a URL, preferring the origin URL and falling back to the thumb. It sizes the bubble to at
 * most half the screen width, sets a status overlay, and starts the load through CGImageView. The
 * holder registers itself as the view's ImageStateCallback, so onSuccess and onFailure run after
 * the load and redo the size and overlay from the fields bind stored. Taps resend a failed message
 * of the user's own or open a preview. Long presses go to chatListAdapterUtils, with a menu title
 * that subclasses can supply.
 */
package me.torrenor.mobilecg.adapter.viewholder;

import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.common.util.UriUtil;
import com.facebook.drawee.generic.RoundingParams;
import com.palmwin.proxy.JsonProxy;

import java.io.File;

import me.torrenor.mobilecg.R;
import me.torrenor.mobilecg.activity.ImagePreviewActivity;
import me.torrenor.mobilecg.constant.PreviewType;
import me.torrenor.mobilecg.database.entity.DuduMessage;
import me.torrenor.mobilecg.model.ImageMsgBody;
import me.torrenor.mobilecg.util.ImageUtils;
import me.torrenor.mobilecg.util.Utils;
import me.torrenor.mobilecg.util.interfaces.IImageUtils;
import me.torrenor.mobilecg.views.CGImageView;
import me.torrenor.mobilecg.views.ImageStateCallback;

public class ImageViewHolder extends AvatarViewHolder implements ImageStateCallback {
    /**
     * Message from the latest bind; the load callbacks read this field and change its status, so
     * they act on whichever message is bound when they fire.
     */
    private DuduMessage duduMessage;
    TextView txtTip;
    RelativeLayout relativeImage;
    CGImageView imgPicture;
    ImageView imgUpload;
    TextView txtTime;
    LinearLayout linearUpload;

    /**
     * Set in bind from the chosen URL; only network loads let onFailure and resetImageViewSize
     * change the message status.
     */
    boolean isNetworkUrl = false;
    boolean isMine;

    /**
     * Overlay size: bind stores the estimated bubble size, and onSuccess replaces it with the
     * loaded image's own pixel size.
     */
    int imgWidth;
    int imgHeight;

    /**
     * Same view as linearUpload; setImageRounding swaps its background drawable to match the
     * bubble side.
     */
    View areaUpload;

    IImageUtils imageUtils;

    public ImageViewHolder(View viewItem) {
        super(viewItem);
        txtTip = (TextView) viewItem.findViewById(R.id.txt_tip);
        imgPicture = (CGImageView) viewItem.findViewById(R.id.img_picture);
        imgUpload = (ImageView) viewItem.findViewById(R.id.img_upload);
        relativeImage = (RelativeLayout) viewItem.findViewById(R.id.relative_image);
        txtTime = (TextView) viewItem.findViewById(R.id.txt_time);
        linearUpload = (LinearLayout) viewItem.findViewById(R.id.linear_upload);
        areaUpload = linearUpload;


        imageUtils = ImageUtils.getInstance_(context);

    }

    @Override
    public void bind(final DuduMessage data) {
        super.bind(data);
        if ( (duduMessage != null && data != null) && (TextUtils.equals(duduMessage.getMsgUUID(), data.getMsgUUID())) ){
        }
        duduMessage = data;
        chatListAdapterUtils.setTimeText(txtTime, data);

        // Own message means the sender equals the configured user id; this choice drives the
        // corner rounding, the overlay icons and the tap behaviour.
        final boolean mine = data.getSender().equals(config.getUid());
        isMine = mine;

        // If the JSON does not parse, only the time text is updated and nothing below runs.
        final ImageMsgBody imageMsgBody = JsonProxy.fromJson(data.getMsgRaw(), ImageMsgBody.class);
        if (imageMsgBody != null) {

            String url = imageMsgBody.getOriginUrl();
            if (Utils.isNull(url)) {
                url = imageMsgBody.getThumbUrl();
            }

            // An empty string keeps Uri.parse and startsWith from receiving null.
            if (url == null) {
                url = "";
            }
            // decide which kind of loading, local or network
            Uri uri = Uri.parse(url);
            // Fresco's network check on the scheme decides whether the load callbacks may later
            // change the message status.
            isNetworkUrl = UriUtil.isNetworkUri(uri);


            // decide imageView height and width
            int maxSize = config.getScreenWidth() / 2;
            int width = maxSize;
            int height = maxSize;

            // decide cache key
            String cacheKey = imageUtils.getFrescoImageCacheFileName(url);

            // A file already in the Fresco disk cache gives real dimensions; otherwise a URL
            // without an http or https prefix is measured as a local path. An uncached remote URL
            // keeps the square default.
            if (new File(cacheKey).exists()) {
                Point size = imageUtils.getScaledSize(cacheKey, maxSize);
                width = size.x;
                height = size.y;
            } else if (!(url.startsWith("http://") || url.startsWith("https://"))){
                Point size = imageUtils.getScaledSize(url, maxSize);
                width = size.x;
                height = size.y;
            }
            // Stored so onFailure can redraw the overlay at the same size after the load.
            imgWidth = width;
            imgHeight = height;
            // The overlay is set before the load starts; the load's callbacks can revise the size
            // and overlay afterwards.
            changeImageUI(relativeImage, linearUpload, imgUpload, txtTip, mine, data, width, height);
            showMsgImage(data);

            imgPicture.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Repeated taps under this key in quick succession are ignored.
                    if (Utils.isFastDoubleClick("chat.image.item.click")) {
                        return;
                    }

                    // Status 4 is the failed state handled in changeImageUI.
                    boolean isUploadFail = data.getMsgStatus() == 4 ? true : false;
                    // A failed message of the user's own is resent instead of previewed; any other
                    // message opens the preview only when data.isSend() is true.
                    if (mine && isUploadFail)
                    {
                        chatListAdapterUtils.reSendOneTalkData(data);
                    } else if (data.isSend()) {
                        // The preview gets the same origin-else-thumb URL, plus the message id and
                        // conversation id as extras.
                        Intent intent = new Intent(context, ImagePreviewActivity.class);
                        String url = imageMsgBody.getOriginUrl();
                        if (Utils.isNull(url)) {
                            url = imageMsgBody.getThumbUrl();
                        }
                        intent.putExtra("pic_url", url);
                        intent.putExtra("preview_type", PreviewType.TALK);
                        intent.putExtra("msg_uuid", data.getMsgUUID());
                        intent.putExtra("from", data.getConversationId());
                        intent.putExtra("allow_start_in_live", true);

                        context.startActivity(intent);
                    }
                }
            });



            processLongClick(imgPicture, data);
            setImageRounding(mine);
        }
    }

    /**
     * The corner set to 0 marks the sender's side, mirrored for right-to-left layouts. Fresco's
     * setCornersRadii order is top-left, top-right, bottom-right, bottom-left, so (radius, 0,
     * radius, radius) squares the top-right corner. The overlay background drawable flips with it.
     */
    private void setImageRounding(final boolean mine) {
        int radius = app.getPxFromDp(R.dimen.solrofen_dimen_10);
        if (Utils.getLayoutDirectionisRTL(imgPicture)) {
            // right-to-left layout
            if (mine) {
                imgPicture.getHierarchy().setRoundingParams(new RoundingParams().setCornersRadii(0, radius, radius, radius));
                areaUpload.setBackgroundResource(R.drawable.solrofen_shape_image_upload_bg_l);
            } else {
                imgPicture.getHierarchy().setRoundingParams(new RoundingParams().setCornersRadii(radius, 0, radius, radius));
                areaUpload.setBackgroundResource(R.drawable.solrofen_shape_image_upload_bg_r);
            }
        } else {
            // left-to-right layout
            if (mine) {
                imgPicture.getHierarchy().setRoundingParams(new RoundingParams().setCornersRadii(radius, 0, radius, radius));
                areaUpload.setBackgroundResource(R.drawable.solrofen_shape_image_upload_bg_r);
            } else {
                imgPicture.getHierarchy().setRoundingParams(new RoundingParams().setCornersRadii(0, radius, radius, radius));
                areaUpload.setBackgroundResource(R.drawable.solrofen_shape_image_upload_bg_l);
            }
        }
    }

    /**
     * Messages still sending (status -1) get the plain view menu; every other status gets the
     * media menu.
     */
    protected void processLongClick(View layout, DuduMessage finalData) {
        if (finalData.getMsgStatus() == -1) {
            chatListAdapterUtils.viewLongClick(layout, finalData, getPopMenuTitle(finalData));
        } else {
            chatListAdapterUtils.mediaLongClick(layout, finalData, getPopMenuTitle(finalData));
        }
    }

    /**
     * Base title is null; subclasses may override this to title the long-press menu.
     */
    protected String getPopMenuTitle(DuduMessage data) {
        return null;
    }

    /**
     * Unlike bind, display prefers the thumb URL over the origin URL. The JSON is parsed again so
     * the retry click can call this with only the message.
     */
    private void showMsgImage(DuduMessage data) {
        ImageMsgBody imageMsgBody = JsonProxy.fromJson(data.getMsgRaw(), ImageMsgBody.class);
        if (imageMsgBody != null) {
            String imageUrl = !Utils.isNull(imageMsgBody.getThumbUrl()) ?
                    imageMsgBody.getThumbUrl() : imageMsgBody.getOriginUrl();
            // Routes this load's results to onSuccess and onFailure below.
            imgPicture.setImageStateCallback(this);
            CGImageView.OptionParams params = new CGImageView.OptionParams();
            params.tapToRetry = true;
            imgPicture.load(imageUrl, null, params);
        }
    }

    /**
     * Maps message status to the overlay; statuses not listed leave the overlay as it was.
     * Downloading shows an overlay only for network URLs, and the retry click is attached only to
     * failed messages from others.
     */
    private void changeImageUI(RelativeLayout relativeImage, LinearLayout linearUpload,
                               ImageView imgUpload, TextView txtTip, boolean mine,
                               final DuduMessage data, int width, int height) {

        Utils.debug("ImageViewHolder - changeImageUI msg status " + data.getMsgStatus());
        switch (data.getMsgStatus()) {
            case -1://sending
                showImageMsgSendingUI(linearUpload, imgUpload, txtTip, data, width, height);
                break;
            case 4://failed
                showImageMsgErrorUI(linearUpload, imgUpload, txtTip, width, height);

                if (!mine) {
                    clickImageToReDownload(relativeImage, data);
                }
                break;
            case 3://downloading
                if (isNetworkUrl) {
                    showImageMsgDownloadingUI(linearUpload, imgUpload, txtTip, data, width, height);
                }
                break;
            case 1://sent or downloaded
                linearUpload.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * upload fail，display
     */
    private void showImageMsgErrorUI(LinearLayout linearUpload, ImageView imgUpload, TextView txtTip, int width, int height) {
        // The overlay takes the image's size so it covers the whole bubble.
        RelativeLayout.LayoutParams linearUploadParams = (RelativeLayout.LayoutParams) linearUpload.getLayoutParams();
        linearUploadParams.width = width;
        linearUploadParams.height = height;
        linearUpload.setLayoutParams(linearUploadParams);
        linearUpload.setVisibility(View.VISIBLE);

        imageUtils.setBackgroundResShape(imgUpload, R.drawable.solrofen_chat_image_upload_failed);
        imgUpload.setVisibility(View.VISIBLE);
        txtTip.setVisibility(View.VISIBLE);
        txtTip.setTextColor(context.getResources().getColor(R.color.solrofen_txt_progress_fail));
        txtTip.setText(R.string.solrofen_chat_img_upload_failed);
    }

    /**
     * upload ,display uploading
     * @param linearUpload
     * @param imgUpload
     * @param txtTip
     */
    private void showImageMsgSendingUI(LinearLayout linearUpload, ImageView imgUpload, TextView txtTip, final DuduMessage data, int width, int height) {
        RelativeLayout.LayoutParams linearUploadParams = (RelativeLayout.LayoutParams) linearUpload.getLayoutParams();
        linearUploadParams.width = width;
        linearUploadParams.height = height;
        linearUpload.setLayoutParams(linearUploadParams);

        // Negative progress shows the failure look, and exactly 200 hides the overlay. Any other
        // value shows a percentage: progress 37 prints "37%".
        if (data.getProgress() < 0) {
            linearUpload.setVisibility(View.VISIBLE);
            imageUtils.setBackgroundResBitmap(imgUpload, R.drawable.solrofen_chat_image_upload_failed);
            txtTip.setVisibility(View.VISIBLE);
            txtTip.setTextColor(context.getResources().getColor(R.color.solrofen_txt_progress_fail));
            txtTip.setText(R.string.solrofen_chat_img_upload_failed);
        } else if (data.getProgress() == 200) {
            linearUpload.setVisibility(View.GONE);
        } else {
            // The icon depends on direction: upload for the user's own messages, download for
            // received ones.
            final boolean mine = data.getSender().equals(config.getUid());
            linearUpload.setVisibility(View.VISIBLE);
            imageUtils.setBackgroundResBitmap(imgUpload, mine ? R.drawable.solrofen_chat_image_uploading : R.drawable.solrofen_chat_image_downloading);
            txtTip.setTextColor(context.getResources().getColor(R.color.solrofen_txt_progress_ing));
            txtTip.setText(data.getProgress() + "%");
        }
    }

    private void showImageMsgDownloadingUI(LinearLayout linearUpload, ImageView imgUpload, TextView txtTip, final DuduMessage data, int width, int height) {
        RelativeLayout.LayoutParams linearUploadParams = (RelativeLayout.LayoutParams) linearUpload.getLayoutParams();
        linearUploadParams.width = width;
        linearUploadParams.height = height;
        linearUpload.setLayoutParams(linearUploadParams);

        final boolean mine = data.getSender().equals(config.getUid());
        linearUpload.setVisibility(View.VISIBLE);
        imageUtils.setBackgroundResBitmap(imgUpload, mine ? R.drawable.solrofen_chat_image_uploading : R.drawable.solrofen_chat_image_downloading);
        // Text is cleared because no percentage is shown while downloading; onProgress does
        // nothing.
        txtTip.setText("");
    }

    /**
     * The listener goes on the view passed in, which is relativeImage from changeImageUI, not the
     * field of the same name. It reloads through showMsgImage.
     */
    private void clickImageToReDownload(View areaUpload, final DuduMessage data) {
        // tapping the failed image loads it again
        areaUpload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMsgImage(data);
            }
        });
    }

    @Override
    public void onFailure() {
        // Only network loads of received images mark the message failed; this changes the shared
        // message object, not just the view.
        if (isNetworkUrl && !isMine) {
            duduMessage.setMsgStatus(4);
            // Redrawing with status 4 shows the error overlay and adds the retry click at the
            // stored size.
            changeImageUI(relativeImage, linearUpload, imgUpload, txtTip, isMine, duduMessage, imgWidth, imgHeight);
        }
    }

    @Override
    public void onSuccess(int displayWidth, int displayHeight, int imageWidth, int imageHeight) {
        // The decoded pixel size replaces the estimate from bind before it is scaled down for
        // display.
        imgWidth = imageWidth;
        imgHeight = imageHeight;
        resetImageViewSize(imgWidth, imgHeight);
    }

    private void resetImageViewSize(int width, int height) {
        // Bounded by half the screen width, the same limit bind uses.
        Point size = imageUtils.getScaledSize(width, height, (config.getScreenWidth() / 2));
        int displayWidth = size.x;
        int displayHeight = size.y;

        changeViewWidthHeight(linearUpload, displayWidth, displayHeight);
        changeViewWidthHeight(imgPicture, displayWidth, displayHeight);

        // A successful network load sets status 1 (sent or downloaded), which hides the overlay.
        if (isNetworkUrl) {
            duduMessage.setMsgStatus(1);
            changeImageUI(relativeImage, linearUpload, imgUpload, txtTip, isMine, duduMessage, imgWidth, imgHeight);
        }
    }

    /**
     * Changes the view's existing LayoutParams object in place; requestLayout makes the new size
     * take effect.
     */
    private void changeViewWidthHeight(View view, int width, int height) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = width;
        params.height = height;
        view.requestLayout();
    }

    /**
     * Load progress is not shown in this holder.
     */
    @Override
    public void onProgress(int progress) {

    }

    @Override
    public void onRelease() {
    }
}
