/*
 * Collects crop options as extras on one Intent and launches CropImageActivity with it. of stores
 * the source as the intent data and the destination under MediaStore.EXTRA_OUTPUT. asSquare,
 * withMaxSize and slideCropStart add extras, and start and getIntent set the target class. Each
 * builder method changes the same intent and returns this, so calls can be chained in any order
 * before start.
 */
package me.torrenor.mobilecg.views.crop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;

/**
 * Builder that starts the crop screen (CropImageActivity) for a source image. The result comes
 * back to onActivityResult with REQUEST_CROP; on RESULT_OK, getOutput gives the Uri the cropped
 * JPEG was written to.
 * <p>
 * Example: Crop.of(src, dst).asSquare().withMaxSize(400, 400).start(activity).
 */
public class Crop {

    /**
     * Request code passed to startActivityForResult; callers compare onActivityResult's request
     * code with it.
     */
    public static final int REQUEST_CROP = 6709;

    /**
     * Extra keys shared with CropImageActivity, which reads them with 0 or false as defaults.
     */
    interface Extra {
        String ASPECT_X = "aspect_x";
        String ASPECT_Y = "aspect_y";
        String MAX_X = "max_x";
        String MAX_Y = "max_y";
        /**
         * Set by slideCropStart: the screen also offers to delete the image, which ends it with
         * RESULT_CANCELED and ExtraInfo.IS_FILE_DELETE set to true.
         */
        String IS_SLIDE = "is_slide";
    }

    private final Intent cropIntent;

    private Crop(Uri source, Uri destination) {
        cropIntent = new Intent();
        cropIntent.setData(source);
        cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, destination);
    }

    /**
     * @param source      the image to crop
     * @param destination where the cropped JPEG is written
     */
    public static Crop of(Uri source, Uri destination) {
        return new Crop(source, destination);
    }

    /**
     * Fixes the crop region to a square; without it the region's sides can be changed freely.
     */
    public Crop asSquare() {
        // A 1:1 ratio; CropImageActivity hands the pair to the crop view, and 0,0 when it is not
        // set.
        cropIntent.putExtra(Extra.ASPECT_X, 1);
        cropIntent.putExtra(Extra.ASPECT_Y, 1);
        return this;
    }

    /**
     * Scales the output down, keeping its aspect ratio, until it fits within width x height.
     */
    public Crop withMaxSize(int width, int height) {
        // Both must be positive for scaling to happen; a 0 in either leaves the output at its
        // cropped size.
        cropIntent.putExtra(Extra.MAX_X, width);
        cropIntent.putExtra(Extra.MAX_Y, height);
        return this;
    }

    /**
     * Starts the crop screen; the result goes to the activity's onActivityResult.
     */
    public void start(Activity activity) {
        activity.startActivityForResult(getIntent(activity), REQUEST_CROP);
    }

    /**
     * Starts the crop screen; the result goes to the fragment's onActivityResult.
     */
    public void start(Context context, Fragment fragment) {
        // The context only names the activity class; the result goes to the fragment.
        fragment.startActivityForResult(getIntent(context), REQUEST_CROP);
    }

    /**
     * Starts the crop screen for an image picked as a slide. Besides cropping, the user may drop
     * the image, which is reported as RESULT_CANCELED with ExtraInfo.IS_FILE_DELETE set.
     */
    public void slideCropStart(Context context, Fragment fragment) {
        // The flag stays on this intent, so a later start from the same Crop shows the delete
        // option too.
        cropIntent.putExtra(Extra.IS_SLIDE, true);
        start(context, fragment);
    }

    public Intent getIntent(Context context) {
        // Sets the explicit target each time and returns the builder's own intent, so changes made
        // to it carry into later starts.
        cropIntent.setClass(context, CropImageActivity.class);
        return cropIntent;
    }

    /**
     * The Uri of the cropped image in a RESULT_OK result.
     */
    public static Uri getOutput(Intent result) {
        // Reads the same key the activity puts on its RESULT_OK intent; the result must not be
        // null.
        return result.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
    }
}
