/*
 * Screen that shows a bitmap, takes the crop rectangle from CropImageView and saves it. onCreate
 * reads the intent extras, sets the layout, wires the three buttons and then loads the image,
 * ending the screen at once when loading fails. saveCrop cuts the rectangle from the loaded
 * bitmap, scales it to the maximum size and writes it, and finishes only when the write succeeds.
 * The loaded bitmap belongs to this activity and is recycled in onDestroy after the view lets go
 * of it.
 */
package me.torrenor.mobilecg.views.crop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import me.torrenor.mobilecg.R;
import me.torrenor.mobilecg.activity.BaseActivity;
import me.torrenor.mobilecg.constant.ExtraInfo;
import me.torrenor.mobilecg.util.ImageUtils;
import me.torrenor.mobilecg.util.Utils;
import me.torrenor.mobilecg.util.interfaces.IImageUtils;

/**
 * Crop screen started through Crop. Loads the source image (the intent's data), lets the user
 * place the crop region, and writes the region as a JPEG to the Uri in MediaStore.EXTRA_OUTPUT,
 * scaled down to the maximum size when one was given. Ends with RESULT_OK and the output Uri, or
 * RESULT_CANCELED when the user backs out or the image can't be read or written. Started as a
 * slide crop, it also offers to delete the image: RESULT_CANCELED with ExtraInfo.IS_FILE_DELETE.
 */
public class CropImageActivity extends BaseActivity {
    // the longer side of the bitmap shown and cropped from
    private static final int MAX_DECODE_SIZE = 2048;
    /**
     * Quality on Bitmap.compress's 0 to 100 scale.
     */
    private static final int JPEG_QUALITY = 90;

    private Uri sourceUri;
    private Uri outputUri;
    /**
     * 0 when not given; passed as they are to CropImageView.setAspect.
     */
    private int aspectX;
    private int aspectY;
    /**
     * Maximum output size in px; 0 when not given means no scaling.
     */
    private int maxX;
    private int maxY;
    private boolean isSlide;

    private Bitmap bitmap;
    /**
     * True while a save runs, so repeated taps on the save icon don't write twice; cleared again
     * only when writing fails.
     */
    private boolean saving = false;

    CropImageView cropImageView;
    View btnDelete;

    IImageUtils imageUtils;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set first because afterViews uses it to load file images.
        imageUtils = ImageUtils.getInstance_(this);
        // Extras are read before the views are wired, since afterViews depends on them.
        injectExtras_();
        setContentView(R.layout.solrofen_activity_crop_image);
        onViewChanged();
    }

    private void injectExtras_() {
        Intent intent = getIntent();
        sourceUri = intent.getData();
        outputUri = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        aspectX = intent.getIntExtra(Crop.Extra.ASPECT_X, 0);
        aspectY = intent.getIntExtra(Crop.Extra.ASPECT_Y, 0);
        maxX = intent.getIntExtra(Crop.Extra.MAX_X, 0);
        maxY = intent.getIntExtra(Crop.Extra.MAX_Y, 0);
        isSlide = intent.getBooleanExtra(Crop.Extra.IS_SLIDE, false);
    }

    private void onViewChanged() {
        cropImageView = (CropImageView) findViewById(R.id.crop_image);
        btnDelete = findViewById(R.id.btn_crop_delete);
        findViewById(R.id.txt_icon_back).setOnClickListener(view -> cancel());
        // The menu icon in the title bar saves the crop.
        findViewById(R.id.txt_icon_menu).setOnClickListener(view -> saveCrop());
        btnDelete.setOnClickListener(view -> deleteImage());
        afterViews();
    }

    void afterViews() {
        setDefaultStatusBarColor();
        setTitleText(R.string.solrofen_crop_title);
        // The delete button is shown only for slide crops.
        btnDelete.setVisibility(isSlide ? View.VISIBLE : View.GONE);

        // Without a source or an output there is nothing to do, so that is handled like a failed
        // load.
        bitmap = sourceUri == null || outputUri == null ? null : loadBitmap(sourceUri);
        if (bitmap == null) {
            mApp.toast(R.string.solrofen_crop_load_fail);
            // Ends with RESULT_CANCELED after the toast; the return keeps the view from getting a
            // null bitmap.
            cancel();
            return;
        }
        cropImageView.setAspect(aspectX, aspectY);
        cropImageView.setImageBitmap(bitmap);
    }

    /**
     * Decodes the source upright (file Uris honour the EXIF orientation) with its longer side at
     * most MAX_DECODE_SIZE; null when it can't be read.
     */
    private Bitmap loadBitmap(Uri uri) {
        // A Uri with no scheme is taken as a plain file path.
        if ("file".equals(uri.getScheme()) || uri.getScheme() == null) {
            return imageUtils.resizeBitmap(uri.getPath(), MAX_DECODE_SIZE);
        }
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only the size, without allocating pixels.
            options.inJustDecodeBounds = true;
            decodeStream(uri, options);
            if (options.outWidth <= 0 || options.outHeight <= 0) {
                return null;
            }
            int longer = Math.max(options.outWidth, options.outHeight);
            int sample = 1;
            // Doubles the sample until the longer side divided by it, rounded up, fits; e.g. 5000
            // px goes 5000, 2500, 1250, giving a sample of 4.
            while ((longer + sample - 1) / sample > MAX_DECODE_SIZE) {
                sample *= 2;
            }
            // Fresh options, so inJustDecodeBounds is off for the real decode.
            options = new BitmapFactory.Options();
            options.inSampleSize = sample;
            return decodeStream(uri, options);
        } catch (IOException | SecurityException e) {
            Utils.debug("CropImageActivity loadBitmap : " + e.toString());
            return null;
        }
    }

    private Bitmap decodeStream(Uri uri, BitmapFactory.Options options) throws IOException {
        // openInputStream can return null, which is passed on as a null bitmap.
        InputStream in = getContentResolver().openInputStream(uri);
        if (in == null) {
            return null;
        }
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            // Closed in finally so the stream is released even when decoding throws.
            in.close();
        }
    }

    void saveCrop() {
        if (saving || bitmap == null) {
            return;
        }
        // The rectangle is used directly as pixel coordinates in the loaded bitmap.
        Rect rect = cropImageView.getCropRect();
        if (rect == null || rect.width() <= 0 || rect.height() <= 0) {
            return;
        }
        saving = true;

        // createBitmap may hand back the source itself when the rectangle covers the whole bitmap,
        // which is why the recycles below compare against bitmap.
        Bitmap cropped = Bitmap.createBitmap(bitmap, rect.left, rect.top, rect.width(), rect.height());
        Bitmap output = scaleToMaxSize(cropped);
        // The intermediate crop is freed once a scaled copy exists, unless it is the loaded bitmap
        // itself.
        if (output != cropped && cropped != bitmap) {
            cropped.recycle();
        }

        boolean written = writeJpeg(output, outputUri);
        // The written output is freed unless it is the loaded bitmap, which the view still shows.
        if (output != bitmap) {
            output.recycle();
        }
        if (written) {
            // The result intent carries the output Uri that Crop.getOutput reads.
            setResult(Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, outputUri));
            finish();
        } else {
            // Unlocked so the user can try saving again.
            saving = false;
            mApp.toast(R.string.solrofen_crop_save_fail);
        }
    }

    /**
     * Scales down, keeping the ratio, until the bitmap fits maxX x maxY; e.g. 1000 x 1000 with a
     * maximum of 400 x 400 gives 400 x 400. Without a maximum, or when it already fits, the
     * bitmap is returned as it is.
     */
    private Bitmap scaleToMaxSize(Bitmap source) {
        if (maxX <= 0 || maxY <= 0) {
            return source;
        }
        // The smaller ratio wins so both sides fit; e.g. 1200 x 600 into 400 x 400 takes min(0.33,
        // 0.67) and gives 400 x 200.
        float scale = Math.min((float) maxX / source.getWidth(), (float) maxY / source.getHeight());
        if (scale >= 1f) {
            return source;
        }
        // Rounded and kept at 1 px or more, since createScaledBitmap needs positive sizes.
        int w = Math.max(1, Math.round(source.getWidth() * scale));
        int h = Math.max(1, Math.round(source.getHeight() * scale));
        return Bitmap.createScaledBitmap(source, w, h, true);
    }

    private boolean writeJpeg(Bitmap output, Uri uri) {
        OutputStream out = null;
        try {
            // Same scheme rule as loadBitmap.
            if ("file".equals(uri.getScheme()) || uri.getScheme() == null) {
                File file = new File(uri.getPath());
                File parent = file.getParentFile();
                // Missing parent folders are created; if that fails, opening the stream throws and
                // the write counts as failed.
                if (parent != null && !parent.exists()) {
                    parent.mkdirs();
                }
                out = new FileOutputStream(file);
            } else {
                out = getContentResolver().openOutputStream(uri);
            }
            // A null stream or a failed compress both count as not written.
            return out != null && output.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
        } catch (IOException | SecurityException e) {
            Utils.debug("CropImageActivity writeJpeg : " + e.toString());
            return false;
        } finally {
            // Closed in every case; a close error is ignored because the result is already
            // decided.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    // nothing left to do
                }
            }
        }
    }

    void deleteImage() {
        // Sent as a cancel with a flag, so the caller can tell a deletion from backing out.
        setResult(Activity.RESULT_CANCELED, new Intent().putExtra(ExtraInfo.IS_FILE_DELETE, true));
        finish();
    }

    void cancel() {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back acts like the back icon and ends with RESULT_CANCELED.
        cancel();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The bitmap is null after a failed load, so there is nothing to free then.
        if (bitmap != null) {
            // The view drops the bitmap before it is recycled, so it doesn't draw a recycled
            // bitmap.
            cropImageView.setImageBitmap(null);
            bitmap.recycle();
            bitmap = null;
        }
    }
}
