/*
 * Bitmap and YUV work for the app: file I/O, decoding with EXIF-based upright rotation, size
 * arithmetic, cropping and masking, pixel rotation, I420/NV21 conversion, box blur and Fresco
 * setup. Most decoding goes through decode(), which reads the bounds only, picks a power-of-two
 * sample size, decodes, then applies one matrix for rotation and exact scaling. compress,
 * getBitmapFromLocal, resizeBitmap, convertImageToVoipImage and getCombinedAvatarBitmap all build
 * on decode. Web URLs go through Fresco's pipeline and the cache file named by
 * getFrescoImageCacheFileName, and asynchronous results are posted back through UiThreadExecutor.
 * init() must run before any method that uses fileUtils or fileHandler.
 */
package me.torrenor.mobilecg.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.view.View;

import com.facebook.cache.common.CacheKey;
import com.facebook.cache.common.CacheKeyUtil;
import com.facebook.cache.disk.DiskCacheConfig;
import com.facebook.common.internal.Supplier;
import com.facebook.common.memory.PooledByteBuffer;
import com.facebook.common.memory.PooledByteBufferInputStream;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.BaseDataSubscriber;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.cache.DefaultCacheKeyFactory;
import com.facebook.imagepipeline.cache.MemoryCacheParams;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.request.ImageRequest;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.util.Locale;

import me.torrenor.mobilecg.util.interfaces.IFile;
import me.torrenor.mobilecg.util.interfaces.IFileHandler;
import me.torrenor.mobilecg.util.interfaces.IImageUtils;
import me.torrenor.voip.VoipImage;

/**
 * Singleton with the app's bitmap, YUV (I420 frames as the voip engine uses them) and Fresco
 * helpers. Fresco's disk cache lives in the app cache dir, so its file for a URL can be named.
 */
public class ImageUtils implements IImageUtils {

    /**
     * getImagePipelineConfig and getFrescoImageCacheFileName both use this name, so the computed
     * path points into the directory Fresco writes.
     */
    private static final String IMAGE_CACHE_DIR_NAME = "image_cache";
    /**
     * Also part of the version directory name built in getFrescoImageCacheFileName: 1 gives
     * "v2.ols100.1".
     */
    private static final int IMAGE_CACHE_VERSION = 1;
    /**
     * 100 MiB, i.e. 104,857,600 bytes; the L suffix keeps the product in long arithmetic.
     */
    private static final long IMAGE_CACHE_MAX_SIZE = 100L * 1024 * 1024;
    /**
     * Blurs at a quarter of each side: a 1600x1200 bitmap is blurred as 400x300, with sixteen
     * times fewer pixels.
     */
    private static final int BLUR_SAMPLING = 4;

    private static ImageUtils instance_;

    /**
     * Package-private and set by init; methods that use fileUtils or fileHandler depend on init
     * having run.
     */
    Context context;
    IFile fileUtils;
    IFileHandler fileHandler;

    private ImageUtils(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Reads instance_ without the lock; while it is null, newInstance_ creates the instance under
     * the class lock and checks again, so only one is made.
     */
    public static ImageUtils getInstance_(Context context) {
        return instance_ == null ? newInstance_(context) : instance_;
    }

    public static synchronized ImageUtils newInstance_(Context context) {
        if (instance_ == null) {
            instance_ = new ImageUtils(context.getApplicationContext());
            instance_.init();
        }
        return instance_;
    }

    /**
     * Kept apart from the constructor; newInstance_ calls it right after assigning instance_.
     */
    void init() {
        fileUtils = FileUtils.getInstance_(context);
        fileHandler = FileHandler.getInstance_(context);
    }

    // ---------------------------------------------------------------- files

    @Override
    public void saveBitmap(String filePath, Bitmap bitmap, Bitmap.CompressFormat compressFormat) {
        saveBitmap(new File(filePath), bitmap, compressFormat);
    }

    @Override
    public void saveBitmap(File targetFilePath, Bitmap bitmap, Bitmap.CompressFormat compressFormat) {
        // Uses quality 100 and ignores the result; a failed save is only logged by writeBitmap.
        writeBitmap(targetFilePath, bitmap, compressFormat, 100);
    }

    /**
     * Creates missing parent directories, then returns what Bitmap.compress reports. A file that
     * cannot be opened gives false after logging through Utils.debug, and the stream is closed in
     * finally either way.
     */
    private boolean writeBitmap(File target, Bitmap bitmap, Bitmap.CompressFormat format, int quality) {
        File parent = target.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(target);
            return bitmap.compress(format, quality, out);
        } catch (IOException e) {
            Utils.debug("ImageUtils writeBitmap failed: " + e.getMessage());
            return false;
        } finally {
            closeQuietly(out);
        }
    }

    @Override
    public String getImageMD5(String remotePath) {
        InputStream in = null;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            in = new FileInputStream(remotePath);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                md.update(buffer, 0, len);
            }
            return HexUtil.byteArrayToHexString(md.digest());
        } catch (Exception e) {
            Utils.debug("ImageUtils getImageMD5 failed: " + e.getMessage());
            return null;
        } finally {
            closeQuietly(in);
        }
    }

    /**
     * Returns the clockwise rotation, in degrees, that the image's EXIF orientation asks for.
     */
    @Override
    public int isRotatedImage(String imagePath) {
        // A file whose EXIF cannot be read gives 0, the same as an upright one.
        try {
            return exifDegrees(new ExifInterface(imagePath));
        } catch (IOException e) {
            return 0;
        }
    }

    private int exifDegrees(ExifInterface exif) {
        // A missing tag reads as ORIENTATION_NORMAL; mirrored orientations also fall to the
        // default and give 0, so only pure rotations are undone.
        switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return 90;
            case ExifInterface.ORIENTATION_ROTATE_180:
                return 180;
            case ExifInterface.ORIENTATION_ROTATE_270:
                return 270;
            default:
                return 0;
        }
    }

    /**
     * Writes the image, turned upright, as a new JPEG of the given quality in the image cache dir
     * (every caller passes the JPEG quality, 70). The source file is never touched, since the
     * result is later moved into the Fresco cache once uploaded.
     */
    @Override
    public String compress(String sourcePath, int quality) {
        // Decoded at full size (0 means no scaling) and already turned upright, so the pixels
        // written are upright.
        Bitmap bitmap = decode(sourcePath, null, 0);
        if (bitmap == null) {
            return null;
        }
        // Naming the file by the MD5 of the source path plus the current time means compressing
        // the same source twice gives two different files.
        File target = new File(fileHandler.getCacheDirByType(IFileHandler.CacheDir.IMAGE),
                Utils.getMD5(sourcePath) + "_" + System.currentTimeMillis() + ".jpg");
        boolean saved = writeBitmap(target, bitmap, Bitmap.CompressFormat.JPEG, quality);
        // The bitmap is recycled whether or not the write worked; only the path, or null on any
        // failure, is returned.
        bitmap.recycle();
        return saved ? target.getAbsolutePath() : null;
    }

    // ---------------------------------------------------------------- decoding

    @Override
    public void getBitmapFromLocal(final String path, final int scaleSize, final int quality, final BitmapSetter bitmapSetter) {
        // Decoding runs on the IO pool, and the setter is called on the UI thread with the
        // original path, so callers can match results to requests.
        BackgroundExecutor.execute(() -> {
            final Bitmap bitmap = getBitmapFromLocal(path, scaleSize, quality);
            UiThreadExecutor.runTask(() -> bitmapSetter.setBitmap(path, bitmap));
        }, BackgroundExecutor.ThreadType.IO);
    }

    /**
     * Decodes the file upright, its longer side scaled down to scaleSize when that is above 0.
     * A quality from 1 to 99 passes the pixels once through JPEG at that quality.
     */
    @Override
    public Bitmap getBitmapFromLocal(String path, int scaleSize, int quality) {
        // Decodes, then applies the optional JPEG round trip; either step can give null, and null
        // is passed on.
        return withQuality(decode(path, null, scaleSize), quality);
    }

    /**
     * Loads the image through Fresco, so it ends up in Fresco's disk cache under
     * getFrescoImageCacheFileName(url), and hands it to bitmapSetter (null if the load failed)
     * on the UI thread. Local paths and cached URLs are read from their file.
     */
    @Override
    public void getBitmapByUrl(final String url, final int scaleSize, final int quality, final BitmapSetter bitmapSetter) {
        // The prefix test is case-sensitive. Anything else, a plain path or another scheme, is
        // resolved by resolveImageFile, yet the setter still receives the original url.
        if (!(url.startsWith("http://") || url.startsWith("https://"))) {
            getBitmapFromLocal(resolveImageFile(url), scaleSize, quality, (p, bitmap) -> bitmapSetter.setBitmap(url, bitmap));
            return;
        }
        // A URL that is already downloaded is decoded straight from Fresco's disk cache file,
        // skipping the pipeline.
        final File cacheFile = new File(getFrescoImageCacheFileName(url));
        if (cacheFile.exists()) {
            getBitmapFromLocal(cacheFile.getAbsolutePath(), scaleSize, quality, (p, bitmap) -> bitmapSetter.setBitmap(url, bitmap));
            return;
        }
        // Fetches encoded bytes rather than a decoded image, so they can be written to the cache
        // file and decoded here with this class's own sampling, EXIF rotation and quality step.
        DataSource<CloseableReference<PooledByteBuffer>> dataSource =
                Fresco.getImagePipeline().fetchEncodedImage(ImageRequest.fromUri(url), null);
        // The executor passed with the subscriber runs its callbacks on the IO pool, so reading,
        // writing the cache file and decoding stay off the UI thread.
        dataSource.subscribe(new BaseDataSubscriber<CloseableReference<PooledByteBuffer>>() {
            @Override
            protected void onNewResultImpl(DataSource<CloseableReference<PooledByteBuffer>> source) {
                // Only the final result is used; earlier partial results are ignored.
                if (!source.isFinished()) {
                    return;
                }
                // getResult hands out a new reference that the subscriber owns; closeSafely below
                // releases it after the bytes are copied into a plain array.
                CloseableReference<PooledByteBuffer> ref = source.getResult();
                byte[] data = null;
                if (ref != null) {
                    try {
                        data = readAll(new PooledByteBufferInputStream(ref.get()));
                    } catch (IOException e) {
                        Utils.debug("ImageUtils getBitmapByUrl read failed: " + e.getMessage());
                    } finally {
                        CloseableReference.closeSafely(ref);
                    }
                }
                if (data != null) {
                    // Fresco writes its disk cache entry in the background; the same bytes are
                    // put there now, so the file can be read as soon as the setter runs.
                    writeCacheFile(cacheFile, data);
                }
                // Decoded from the byte array with a null path, so EXIF is read from the same
                // bytes.
                Bitmap bitmap = data == null ? null : withQuality(decode(null, data, scaleSize), quality);
                UiThreadExecutor.runTask(() -> bitmapSetter.setBitmap(url, bitmap));
            }

            @Override
            protected void onFailureImpl(DataSource<CloseableReference<PooledByteBuffer>> source) {
                // A failure reaches the setter as a null bitmap, the same as unreadable data in
                // onNewResultImpl.
                Utils.debugFormat("ImageUtils getBitmapByUrl failed %s", url);
                UiThreadExecutor.runTask(() -> bitmapSetter.setBitmap(url, null));
            }
        }, runnable -> BackgroundExecutor.execute(runnable, BackgroundExecutor.ThreadType.IO));
    }

    /**
     * Writes to a temp file named with the thread id, then renames it into place. Readers
     * therefore never see a half-written cache file, and two threads fetching the same url never
     * share a temp file. An existing cache file is left alone; a failed write or rename deletes
     * the temp file.
     */
    private void writeCacheFile(File cacheFile, byte[] data) {
        if (cacheFile.exists()) {
            return;
        }
        cacheFile.getParentFile().mkdirs();
        File tmp = new File(cacheFile.getPath() + "." + Thread.currentThread().getId() + ".tmp");
        OutputStream out = null;
        try {
            out = new FileOutputStream(tmp);
            out.write(data);
            // Closed before the rename so every byte is flushed; setting out to null stops finally
            // from closing it a second time.
            out.close();
            out = null;
            if (!tmp.renameTo(cacheFile)) {
                tmp.delete();
            }
        } catch (IOException e) {
            tmp.delete();
        } finally {
            closeQuietly(out);
        }
    }

    /**
     * A quality outside 1..99 returns the same bitmap. Otherwise, e.g. with 70, the pixels are
     * compressed to JPEG at 70 in memory and decoded back, so the result shows that quality's
     * artifacts. The input is recycled and the decoded copy, possibly null, is returned.
     */
    private Bitmap withQuality(Bitmap bitmap, int quality) {
        if (bitmap == null || quality <= 0 || quality >= 100) {
            return bitmap;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        byte[] jpeg = out.toByteArray();
        Bitmap result = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        bitmap.recycle();
        return result;
    }

    /**
     * Decodes a file (path) or encoded bytes (data), turned upright by its EXIF orientation, with
     * the longer side scaled down to maxLongerSide when that is above 0.
     */
    private Bitmap decode(String path, byte[] data, int maxLongerSide) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Bounds-only pass: no pixels are allocated, only outWidth and outHeight are filled, and
        // both stay at -1 when the data cannot be read.
        options.inJustDecodeBounds = true;
        decodeWith(path, data, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int longer = Math.max(options.outWidth, options.outHeight);
        int sample = 1;
        if (maxLongerSide > 0) {
            // Picks the largest power-of-two sample that keeps the longer side at or above
            // maxLongerSide. Example: 4000 wide with max 900: 2000 >= 900 gives 2, 1000 >= 900
            // gives 4, 500 stops, so the decode is about 1000 wide and the matrix below scales it
            // by 0.9 to 900.
            while (longer / (sample * 2) >= maxLongerSide) {
                sample *= 2;
            }
        }
        // New options, because the first set still has inJustDecodeBounds on.
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap bitmap = decodeWith(path, data, options);
        if (bitmap == null) {
            return null;
        }
        int degrees = 0;
        try {
            // EXIF is read from the file, or from the bytes for a download; if either read fails,
            // degrees stays 0.
            degrees = exifDegrees(path != null ? new ExifInterface(path) : new ExifInterface(new ByteArrayInputStream(data)));
        } catch (IOException e) {
            // no EXIF data: keep the bitmap as decoded
        }
        float scale = 1f;
        // Measured on the sampled bitmap, since the decoder decides its exact size; rotation does
        // not change the longer side.
        longer = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (maxLongerSide > 0 && longer > maxLongerSide) {
            scale = (float) maxLongerSide / longer;
        }
        // Nothing to change, so the decoded bitmap is returned without a copy.
        if (degrees == 0 && scale == 1f) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        // Scales first, then rotates. createBitmap shifts the transformed bounds to start at 0,0,
        // and filter true smooths the scaling.
        matrix.postScale(scale, scale);
        matrix.postRotate(degrees);
        Bitmap result = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        // createBitmap can hand back the source itself, which must then not be recycled.
        if (result != bitmap) {
            bitmap.recycle();
        }
        return result;
    }

    /**
     * A non-null path wins; when path is null, data must not be null.
     */
    private Bitmap decodeWith(String path, byte[] data, BitmapFactory.Options options) {
        return path != null ? BitmapFactory.decodeFile(path, options) : BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }

    /**
     * Closes the stream even when a read fails.
     */
    private byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    /**
     * Ignores close failures and accepts null, as when a stream never opened.
     */
    private void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                // nothing left to do
            }
        }
    }

    // ---------------------------------------------------------------- sizes

    /**
     * The image's size as shown, i.e. with width and height swapped for a 90 or 270 degree EXIF
     * orientation; (0, 0) if it can't be read.
     */
    @Override
    public Point getImageSize(String filePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        // outWidth is -1 for an unreadable file; clamping to 0 turns that case into (0, 0).
        int w = Math.max(options.outWidth, 0);
        int h = Math.max(options.outHeight, 0);
        // Example: a 4000x3000 file tagged to rotate 90 gives (3000, 4000).
        return isRotatedImage(filePath) % 180 == 0 ? new Point(w, h) : new Point(h, w);
    }

    /**
     * Scales srcWidth by srcHeight down, keeping its shape, until the longer side is at most
     * maxMaxSize and the shorter side at most maxMinSize.
     */
    @Override
    public Point getSuitableSize(int maxMaxSize, int maxMinSize, int srcWidth, int srcHeight) {
        int longer = Math.max(srcWidth, srcHeight);
        int shorter = Math.min(srcWidth, srcHeight);
        float scale = 1f;
        if (longer > maxMaxSize) {
            scale = (float) maxMaxSize / longer;
        }
        // Never scales up: scale starts at 1 and this test can only lower it. Example: 4000x3000
        // with 1280 and 720: the longer side gives 0.32, which would make the shorter side 960 >
        // 720, so scale becomes 0.24 and the result is 960x720.
        if (shorter * scale > maxMinSize) {
            scale = (float) maxMinSize / shorter;
        }
        return new Point(Math.round(srcWidth * scale), Math.round(srcHeight * scale));
    }

    @Override
    public Point getScaledSize(String imagePath, int maxLongerLength) {
        // Uses the EXIF-adjusted size, so the result matches the image as shown.
        Point size = getImageSize(imagePath);
        return getScaledSize(size.x, size.y, maxLongerLength);
    }

    /**
     * Scales srcWidth by srcHeight, keeping its shape, so the longer side is maxLongerLength; an
     * unknown size gives a square.
     */
    @Override
    public Point getScaledSize(int srcWidth, int srcHeight, int maxLongerLength) {
        // Unlike getSuitableSize, this also scales up: 400x300 with 200 gives (200, 150), and
        // 100x50 gives (200, 100).
        if (srcWidth <= 0 || srcHeight <= 0) {
            return new Point(maxLongerLength, maxLongerLength);
        }
        if (srcWidth >= srcHeight) {
            // Each side is at least 1, so 1000x1 with 100 gives (100, 1) instead of (100, 0).
            return new Point(maxLongerLength, Math.max(1, Math.round((float) maxLongerLength * srcHeight / srcWidth)));
        }
        return new Point(Math.max(1, Math.round((float) maxLongerLength * srcWidth / srcHeight)), maxLongerLength);
    }

    // ---------------------------------------------------------------- resizing and cropping

    /**
     * Scales the bitmap down until its shorter side is sideLength and cuts the centred square of
     * that side. A bitmap already that small is returned as it is.
     */
    @Override
    public Bitmap resizeDownAndCropCenter(Bitmap bitmap, int sideLength, boolean recycle) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        // Already small enough: the same bitmap comes back, and it is not recycled even when
        // recycle is true.
        if (Math.min(w, h) <= sideLength) {
            return bitmap;
        }
        // The scale brings the shorter side to sideLength. Example: 400x300 to 100: scale 1/3,
        // drawn size 133.3x100, translate x = (100 - 133.3) / 2 = -16.7, so the overhang is cut
        // equally from both sides.
        float scale = (float) sideLength / Math.min(w, h);
        // Keeps the source's config, or ARGB_8888 when the source reports none.
        Bitmap target = Bitmap.createBitmap(sideLength, sideLength, configOf(bitmap));
        Canvas canvas = new Canvas(target);
        canvas.translate((sideLength - w * scale) / 2f, (sideLength - h * scale) / 2f);
        canvas.scale(scale, scale);
        canvas.drawBitmap(bitmap, 0, 0, new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG));
        if (recycle) {
            bitmap.recycle();
        }
        return target;
    }

    /**
     * Scales the bitmap down so its longer side is at most sideLength.
     */
    @Override
    public Bitmap resizeDownBySideLength(Bitmap bitmap, int sideLength, boolean recycle) {
        int longer = Math.max(bitmap.getWidth(), bitmap.getHeight());
        // Never enlarges; only the scale factor is passed on.
        if (longer <= sideLength) {
            return bitmap;
        }
        return resizeBitmapByScale(bitmap, (float) sideLength / longer, recycle);
    }

    @Override
    public Bitmap resizeBitmapByScale(Bitmap bitmap, float scale, boolean recycle) {
        // Sides are rounded and at least 1, and the canvas scale uses the rounded sizes, so the
        // whole source fills the target exactly. A scale that rounds to the same size returns the
        // input, which is then not recycled.
        int w = Math.max(1, Math.round(bitmap.getWidth() * scale));
        int h = Math.max(1, Math.round(bitmap.getHeight() * scale));
        if (w == bitmap.getWidth() && h == bitmap.getHeight()) {
            return bitmap;
        }
        Bitmap target = Bitmap.createBitmap(w, h, configOf(bitmap));
        Canvas canvas = new Canvas(target);
        canvas.scale((float) w / bitmap.getWidth(), (float) h / bitmap.getHeight());
        canvas.drawBitmap(bitmap, 0, 0, new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG));
        if (recycle) {
            bitmap.recycle();
        }
        return target;
    }

    /**
     * Decodes the file upright with its longer side at most maxSize.
     */
    @Override
    public Bitmap resizeBitmap(String sourcePath, int maxSize) {
        return decode(sourcePath, null, maxSize);
    }

    /**
     * Copies the bitmap with its longer side at most maxSize, into the bitmap config that the
     * given android.graphics.PixelFormat stands for (RGB_565, A_8, otherwise ARGB_8888).
     */
    @Override
    public Bitmap resizeBitmap(Bitmap sourceBitmap, int maxSize, int format) {
        // Always returns a new bitmap, even when no scaling is needed, and never recycles the
        // source; any other format value gives ARGB_8888.
        Bitmap.Config config;
        if (format == PixelFormat.RGB_565) {
            config = Bitmap.Config.RGB_565;
        } else if (format == PixelFormat.A_8) {
            config = Bitmap.Config.ALPHA_8;
        } else {
            config = Bitmap.Config.ARGB_8888;
        }
        int longer = Math.max(sourceBitmap.getWidth(), sourceBitmap.getHeight());
        float scale = longer > maxSize ? (float) maxSize / longer : 1f;
        int w = Math.max(1, Math.round(sourceBitmap.getWidth() * scale));
        int h = Math.max(1, Math.round(sourceBitmap.getHeight() * scale));
        Bitmap target = Bitmap.createBitmap(w, h, config);
        Canvas canvas = new Canvas(target);
        // A null source rect draws the whole bitmap, stretched into the destination rectangle.
        canvas.drawBitmap(sourceBitmap, null, new Rect(0, 0, w, h), new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG));
        return target;
    }

    /**
     * Cuts the width by height region at (x, y) of source, transformed by matrix, into target
     * (created when null), the transformed bounds starting at target's top left corner, the way
     * Bitmap.createBitmap places them. Lets callers reuse one target bitmap for every frame.
     */
    @Override
    public Bitmap createBitmap(Bitmap source, Bitmap target, int x, int y, int width, int height, Matrix matrix, boolean filter) {
        if (target == null) {
            return Bitmap.createBitmap(source, x, y, width, height, matrix, filter);
        }
        // These are the region's bounds after the matrix; translating by their negative left and
        // top moves them to the target's origin. Example: rotating a 100x50 region by 90 maps it
        // to (-50, 0, 0, 100), so the canvas shifts 50 to the right.
        RectF bounds = new RectF(0, 0, width, height);
        matrix.mapRect(bounds);
        // Cleared first because a reused target may still hold the previous frame.
        target.eraseColor(Color.TRANSPARENT);
        Canvas canvas = new Canvas(target);
        canvas.translate(-bounds.left, -bounds.top);
        canvas.concat(matrix);
        Paint paint = new Paint();
        paint.setFilterBitmap(filter);
        // The source rect is drawn at 0,0 in pre-matrix space, so the matrix acts on the region,
        // not on its place within source; anything outside target is clipped.
        canvas.drawBitmap(source, new Rect(x, y, x + width, y + height), new RectF(0, 0, width, height), paint);
        // Detaches the canvas from target before returning it.
        canvas.setBitmap(null);
        return target;
    }

    /**
     * Scales the bitmap to cover width by height and cuts out the centre. keepConfig keeps the
     * source's bitmap config instead of ARGB_8888.
     */
    @Override
    public Bitmap cropBitmap(Bitmap bitmap, int width, int height, boolean keepConfig) {
        // The output config is ARGB_8888 unless keepConfig is set.
        Bitmap target = Bitmap.createBitmap(width, height, keepConfig ? configOf(bitmap) : Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(target);
        // The source rect from centerSquareOrCover has the target's aspect ratio, so nothing is
        // stretched.
        canvas.drawBitmap(bitmap, centerSquareOrCover(bitmap, width, height), new Rect(0, 0, width, height),
                new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG));
        return target;
    }

    /**
     * Puts the whole bitmap in the middle of a transparent square whose side is its longer side.
     */
    @Override
    public Bitmap getSquareBitmap(Bitmap bitmap) {
        int side = Math.max(bitmap.getWidth(), bitmap.getHeight());
        Bitmap target = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(target);
        // Drawn unscaled, with the shorter dimension centred and the rest left transparent.
        // Example: 300x200 gives a 300x300 square with the image starting at y = 50.
        canvas.drawBitmap(bitmap, (side - bitmap.getWidth()) / 2f, (side - bitmap.getHeight()) / 2f, null);
        return target;
    }

    /**
     * Cuts the centred square, whose side is the bitmap's shorter side.
     */
    @Override
    public Bitmap centerCropBitmap(Bitmap bitmap) {
        int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
        // createBitmap can return bitmap itself when the square covers the whole bitmap;
        // getCombinedAvatarBitmap checks for that before recycling.
        return Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2, (bitmap.getHeight() - side) / 2, side, side);
    }

    /**
     * The centre of the bitmap as a circle of the given diameter on a transparent square.
     */
    @Override
    public Bitmap getCircleBitmap(Bitmap bitmap, int pixels) {
        Bitmap target = Bitmap.createBitmap(pixels, pixels, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(target);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        // The filled circle marks which pixels are kept; SRC_IN then draws the bitmap only over
        // it, and anti-aliasing softens the edge.
        canvas.drawCircle(pixels / 2f, pixels / 2f, pixels / 2f, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // The source rect from centerSquareOrCover keeps the centre without stretching.
        canvas.drawBitmap(bitmap, centerSquareOrCover(bitmap, pixels, pixels), new Rect(0, 0, pixels, pixels), paint);
        return target;
    }

    /**
     * The bitmap scaled to width by height with corners rounded by radius pixels.
     */
    @Override
    public Bitmap getRoundedCornerBitmap(Bitmap bitmap, int width, int height, float radius) {
        Bitmap target = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(target);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        // Uses the same mask as getCircleBitmap, with a rounded rectangle instead, but the whole
        // bitmap is stretched to width by height, so its aspect ratio is not kept.
        canvas.drawRoundRect(new RectF(0, 0, width, height), radius, radius, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, null, new Rect(0, 0, width, height), paint);
        return target;
    }

    /**
     * The part of bitmap that, scaled, covers a width by height area with its centre kept.
     */
    private Rect centerSquareOrCover(Bitmap bitmap, int width, int height) {
        // Takes the larger of the two scales, so the source covers the target in both directions.
        // Example: 400x300 into 100x100: scale max(0.25, 0.333) = 0.333, a 300x300 source area at
        // left 50, top 0, so Rect(50, 0, 350, 300).
        float scale = Math.max((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        int srcW = Math.round(width / scale);
        int srcH = Math.round(height / scale);
        int left = (bitmap.getWidth() - srcW) / 2;
        int top = (bitmap.getHeight() - srcH) / 2;
        return new Rect(left, top, left + srcW, top + srcH);
    }

    private Bitmap.Config configOf(Bitmap bitmap) {
        // getConfig can be null for a bitmap whose format Bitmap.Config does not name; ARGB_8888
        // is used then.
        return bitmap.getConfig() != null ? bitmap.getConfig() : Bitmap.Config.ARGB_8888;
    }

    // ---------------------------------------------------------------- rotation

    /**
     * Turns the bitmap clockwise by degrees.
     */
    @Override
    public Bitmap rotateBitmap(Bitmap bitmap, int degrees, boolean recycle) {
        // Any multiple of 360, negative ones included, returns the same bitmap; a negative angle
        // turns counter-clockwise.
        if (degrees % 360 == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // Filtering is on; for 90 or 270 the result has width and height swapped.
        Bitmap result = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        if (recycle && result != bitmap) {
            bitmap.recycle();
        }
        return result;
    }

    /**
     * Turns src (h pixels wide, w high) a quarter turn counter-clockwise and mirrors it left to
     * right, into dest, w wide and h high. dest is replaced when null or of another size.
     */
    @Override
    public int[] rotate270AndMirror(int[] dest, int[] src, int w, int h) {
        if (dest == null || dest.length != w * h) {
            dest = new int[w * h];
        }
        // src is read as h pixels wide, so its row stride is h; both arrays hold w * h pixels.
        int srcW = h;
        for (int dy = 0; dy < h; dy++) {
            for (int dx = 0; dx < w; dx++) {
                // Reverses both axes while swapping them: dest (0, 0) takes the source's
                // bottom-right pixel, src[(w - 1) * h + (h - 1)].
                dest[dy * w + dx] = src[(w - 1 - dx) * srcW + (srcW - 1 - dy)];
            }
        }
        return dest;
    }

    /**
     * rotate270AndMirror for bitmaps; dest is replaced when null or of another size.
     */
    @Override
    public Bitmap rotate270AndMirrorBitmap(Bitmap source, Bitmap dest) {
        int w = source.getHeight();
        int h = source.getWidth();
        // The output is source's height wide and width high; a dest of the right size is reused
        // and drawn over without clearing.
        if (dest == null || dest.getWidth() != w || dest.getHeight() != h) {
            dest = Bitmap.createBitmap(w, h, configOf(source));
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(270);
        // Traced on a source point (sx, sy): rotate 270 gives (sy, -sx), this translate gives (sy,
        // h - sx), the mirror gives (-sy, h - sx) and the last translate gives (w - sy, h - sx).
        // The source's top left therefore lands at dest's bottom right, as in rotate270AndMirror.
        matrix.postTranslate(0, h);
        matrix.postScale(-1, 1);
        matrix.postTranslate(w, 0);
        Canvas canvas = new Canvas(dest);
        canvas.drawBitmap(source, matrix, null);
        canvas.setBitmap(null);
        return dest;
    }

    /**
     * Turns src (h pixels wide, w high) a quarter turn clockwise into dest, w wide and h high.
     * dest is replaced when null or of another size.
     */
    @Override
    public int[] rotate90(int[] dest, int[] src, int w, int h) {
        if (dest == null || dest.length != w * h) {
            dest = new int[w * h];
        }
        int srcW = h;
        for (int dy = 0; dy < h; dy++) {
            for (int dx = 0; dx < w; dx++) {
                // dest (dx, dy) takes the source pixel at column dy, row w - 1 - dx; dest (0, 0)
                // gets the source's bottom-left pixel, which a clockwise quarter turn brings to
                // the top left.
                dest[dy * w + dx] = src[(w - 1 - dx) * srcW + dy];
            }
        }
        return dest;
    }

    // ---------------------------------------------------------------- YUV

    /**
     * Turns a w by h I420 frame clockwise by angle degrees (a multiple of 90) into dest, which is
     * replaced when null or of another length.
     */
    @Override
    public byte[] rotateYUV(byte[] yuv, byte[] dest, int w, int h, int angle) {
        // Expects 1.5 bytes per pixel. Example: 640x480 gives 307200 Y bytes plus two 76800-byte
        // chroma planes, 460800 in all.
        int size = w * h * 3 / 2;
        if (dest == null || dest.length != size) {
            dest = new byte[size];
        }
        // Brings any angle into 0..359: -90 becomes 270 and 450 becomes 90. Anything other than
        // 90, 180 or 270 copies the planes unrotated.
        int degrees = ((angle % 360) + 360) % 360;
        // Each chroma plane is half size in both directions, U then V after the Y plane; odd sizes
        // round down.
        int cw = w / 2;
        int ch = h / 2;
        // Each plane is rotated within its own offset; after 90 or 270 the frame is h wide and w
        // high.
        rotatePlane(yuv, 0, w, h, dest, 0, degrees);
        rotatePlane(yuv, w * h, cw, ch, dest, w * h, degrees);
        rotatePlane(yuv, w * h + cw * ch, cw, ch, dest, w * h + cw * ch, degrees);
        return dest;
    }

    private void rotatePlane(byte[] src, int srcOff, int pw, int ph, byte[] dst, int dstOff, int degrees) {
        for (int y = 0; y < ph; y++) {
            for (int x = 0; x < pw; x++) {
                byte value = src[srcOff + y * pw + x];
                switch (degrees) {
                    case 90:
                        // Clockwise quarter turn: the rotated plane is ph wide, and source (x, y)
                        // goes to row x, column ph - 1 - y. Example with pw 4, ph 2: (0, 0) goes
                        // to row 0, column 1, the top right.
                        dst[dstOff + x * ph + (ph - 1 - y)] = value;
                        break;
                    case 180:
                        dst[dstOff + (ph - 1 - y) * pw + (pw - 1 - x)] = value;
                        break;
                    case 270:
                        // Counter-clockwise quarter turn: source (x, y) goes to row pw - 1 - x,
                        // column y.
                        dst[dstOff + (pw - 1 - x) * ph + y] = value;
                        break;
                    default:
                        dst[dstOff + y * pw + x] = value;
                        break;
                }
            }
        }
    }

    /**
     * Mirrors a w by h I420 frame left to right, in place.
     */
    @Override
    public byte[] mirrorYuv(byte[] yuv, int w, int h) {
        // Changes the passed array and returns it; nothing is copied.
        int cw = w / 2;
        int ch = h / 2;
        mirrorPlane(yuv, 0, w, h);
        mirrorPlane(yuv, w * h, cw, ch);
        mirrorPlane(yuv, w * h + cw * ch, cw, ch);
        return yuv;
    }

    private void mirrorPlane(byte[] data, int offset, int pw, int ph) {
        for (int y = 0; y < ph; y++) {
            int left = offset + y * pw;
            int right = left + pw - 1;
            // Swaps bytes from both ends of each row toward the middle; for an odd width the
            // middle byte stays.
            while (left < right) {
                byte tmp = data[left];
                data[left++] = data[right];
                data[right--] = tmp;
            }
        }
    }

    /**
     * Copies the width by height region at (startX, startY) of a rawWidth by rawHeight I420 frame
     * into dstData as a width by height I420 frame.
     */
    @Override
    public void cropYuv(byte[] rawData, byte[] dstData, final int rawWidth, final int rawHeight, final int startX, final int startY, final int width, final int height) {
        // dstData must hold width * height * 3 / 2 bytes. Y rows are copied one at a time.
        // Example: in a 640x480 frame with a 320x240 region at (100, 40), row y starts at (40 + y)
        // * 640 + 100.
        for (int y = 0; y < height; y++) {
            System.arraycopy(rawData, (startY + y) * rawWidth + startX, dstData, y * width, width);
        }
        int rawCw = rawWidth / 2;
        int rawCh = rawHeight / 2;
        int cw = width / 2;
        int ch = height / 2;
        int rawU = rawWidth * rawHeight;
        int rawV = rawU + rawCw * rawCh;
        int dstU = width * height;
        int dstV = dstU + cw * ch;
        for (int y = 0; y < ch; y++) {
            // Chroma uses half coordinates, so an odd startX or startY rounds down by one pixel.
            // In the example above, chroma row y starts at (20 + y) * 320 + 50 in both U and V and
            // is cw = 160 bytes wide.
            int rawRow = (startY / 2 + y) * rawCw + startX / 2;
            System.arraycopy(rawData, rawU + rawRow, dstData, dstU + y * cw, cw);
            System.arraycopy(rawData, rawV + rawRow, dstData, dstV + y * cw, cw);
        }
    }

    /**
     * The bitmap's pixels as bytes, in its own config's layout.
     */
    @Override
    public byte[] getBitmapData(Bitmap bitmap) {
        // getByteCount is row bytes times height; a heap buffer from allocate has a backing array,
        // so array() returns the copied pixels.
        ByteBuffer buffer = ByteBuffer.allocate(bitmap.getByteCount());
        bitmap.copyPixelsToBuffer(buffer);
        return buffer.array();
    }

    /**
     * NV21: the Y plane, then V and U interleaved for each 2x2 block.
     */
    @Override
    public byte[] getYuv420SP(Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] argb = new int[w * h];
        bitmap.getPixels(argb, 0, w, 0, 0, w, h);
        // Rounding up gives odd sizes a chroma sample for the last column or row: 5x3 gives cw 3,
        // ch 2, and 15 + 12 bytes.
        int cw = (w + 1) / 2;
        int ch = (h + 1) / 2;
        byte[] yuv = new byte[w * h + cw * ch * 2];
        for (int j = 0; j < h; j++) {
            for (int i = 0; i < w; i++) {
                int c = argb[j * w + i];
                int r = (c >> 16) & 0xff;
                int g = (c >> 8) & 0xff;
                int b = c & 0xff;
                yuv[j * w + i] = (byte) lumaOf(r, g, b);
                // Each 2x2 block takes its chroma from its top-left pixel only; the other three
                // pixels are not averaged in.
                if (j % 2 == 0 && i % 2 == 0) {
                    // Interleaved chroma rows are cw * 2 bytes long; V, from crOf, is written
                    // first, then U.
                    int uv = w * h + (j / 2) * cw * 2 + (i / 2) * 2;
                    yuv[uv] = (byte) crOf(r, g, b);
                    yuv[uv + 1] = (byte) cbOf(r, g, b);
                }
            }
        }
        return yuv;
    }

    /**
     * Fixed-point arithmetic: adding 128 rounds before >> 8 divides by 256. Example: white (255,
     * 255, 255) gives (56100 + 128) >> 8 = 219, plus 16 = 235; black gives 16.
     */
    private static int lumaOf(int r, int g, int b) {
        return clamp(((66 * r + 129 * g + 25 * b + 128) >> 8) + 16);
    }

    /**
     * The weights sum to 0, so any grey gives 128. Pure blue (0, 0, 255) gives (28560 + 128) >> 8
     * = 112, plus 128 = 240.
     */
    private static int cbOf(int r, int g, int b) {
        return clamp(((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128);
    }

    private static int crOf(int r, int g, int b) {
        return clamp(((112 * r - 94 * g - 18 * b + 128) >> 8) + 128);
    }

    /**
     * Keeps the value in 0..255 before the cast to byte.
     */
    private static int clamp(int v) {
        return v < 0 ? 0 : (v > 255 ? 255 : v);
    }

    /**
     * Makes an I420 frame (rotation 0, not from the front camera) of the image named by filename:
     * its Fresco cache file when it is a cached URL, the file itself otherwise. The width is cut
     * to a multiple of 8 and the height to a multiple of 2, as the YUV renderer needs. An image
     * that can't be read gives an empty frame (no data, size 0).
     */
    @Override
    public VoipImage convertImageToVoipImage(String filename) {
        VoipImage image = new VoipImage();
        image.data = new byte[0];
        // Decoded at full size and upright.
        Bitmap bitmap = decode(resolveImageFile(filename), null, 0);
        if (bitmap == null) {
            return image;
        }
        // Integer division followed by multiplication cuts sizes down: 1003x751 becomes 1000x750.
        int w = bitmap.getWidth() / 8 * 8;
        int h = bitmap.getHeight() / 2 * 2;
        // A bitmap under 8 pixels wide or 2 high gives the empty frame.
        if (w == 0 || h == 0) {
            return image;
        }
        int[] argb = new int[w * h];
        // The kept area is centred: for 1003 wide the crop starts at x = 1.
        bitmap.getPixels(argb, 0, w, (bitmap.getWidth() - w) / 2, (bitmap.getHeight() - h) / 2, w, h);
        // Recycled once its pixels are copied; everything below works on argb.
        bitmap.recycle();
        byte[] yuv = new byte[w * h * 3 / 2];
        int uOffset = w * h;
        // Planar layout: a U plane of w * h / 4 bytes follows Y, then V; w is a multiple of 8, so
        // w / 2 is exact.
        int vOffset = uOffset + w * h / 4;
        for (int j = 0; j < h; j++) {
            for (int i = 0; i < w; i++) {
                int c = argb[j * w + i];
                int r = (c >> 16) & 0xff;
                int g = (c >> 8) & 0xff;
                int b = c & 0xff;
                yuv[j * w + i] = (byte) lumaOf(r, g, b);
                if (j % 2 == 0 && i % 2 == 0) {
                    // Samples chroma from the top-left pixel, as getYuv420SP does, but U from cbOf
                    // goes into its own plane and V into the next.
                    int index = (j / 2) * (w / 2) + i / 2;
                    yuv[uOffset + index] = (byte) cbOf(r, g, b);
                    yuv[vOffset + index] = (byte) crOf(r, g, b);
                }
            }
        }
        image.data = yuv;
        image.width = w;
        image.height = h;
        image.rotation = 0;
        image.isFrontCamera = false;
        return image;
    }

    private String resolveImageFile(String filename) {
        // A web URL maps to its Fresco cache file whether or not that file exists yet; decode then
        // gives null for a missing one.
        if (filename.startsWith("http://") || filename.startsWith("https://")) {
            return getFrescoImageCacheFileName(filename);
        }
        return fileUtils.hasScheme(filename) ? fileUtils.parseUrl(filename).getPath() : filename;
    }

    /**
     * The avatar (resolved as in convertImageToVoipImage) as a circle in the middle of a blurred
     * square of itself; null if it can't be read.
     */
    @Override
    public Bitmap getCombinedAvatarBitmap(String filename) {
        Bitmap avatar = decode(resolveImageFile(filename), null, 0);
        if (avatar == null) {
            return null;
        }
        // A square of the shorter side; it may be avatar itself, hence the check before recycling.
        Bitmap square = centerCropBitmap(avatar);
        int side = square.getWidth();
        // Blur radius is a tenth of the side, at least 1. The blur runs on a quarter-size copy
        // with the radius shrunk to match and is scaled back to side by side. Example: side 400
        // blurs 100x100 at radius 10.
        Bitmap combined = getGaussBlurBitmap(square, true, Math.max(1, side / 10), true);
        // The circle's diameter is half the side and it is drawn centred: for side 400, a 200
        // circle at (100, 100).
        Bitmap circle = getCircleBitmap(square, side / 2);
        Canvas canvas = new Canvas(combined);
        canvas.drawBitmap(circle, (side - circle.getWidth()) / 2f, (side - circle.getHeight()) / 2f, null);
        circle.recycle();
        if (square != avatar) {
            square.recycle();
        }
        avatar.recycle();
        // Intermediates are recycled; the caller owns combined.
        return combined;
    }

    // ---------------------------------------------------------------- blur

    @Override
    public Bitmap getGaussBlurBitmap(final Bitmap bitmap, boolean customSampling, final int radius, boolean adjust) {
        // Calls the five-argument form with resize on, so the result comes back at the source
        // size.
        return getGaussBlurBitmap(bitmap, customSampling, radius, adjust, true);
    }

    @Override
    public Bitmap getGaussBlurBitmap(Bitmap bitmap, boolean customSampling, final int radius, boolean adjust, boolean resize) {
        // The target size is the source's own size.
        return getGaussBlurBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight(), radius, customSampling, adjust, resize);
    }

    /**
     * Blurs a copy of the bitmap (three box blur passes, close to a Gaussian) of the given radius.
     * customSampling blurs a copy shrunk BLUR_SAMPLING times, which is much faster; adjust then
     * shrinks the radius by the same factor so the blur looks as strong as on the full size.
     * resize scales the result to width by height; otherwise it keeps the size it was blurred at.
     */
    @Override
    public Bitmap getGaussBlurBitmap(Bitmap bitmap, int width, int height, final int radius, boolean customSampling, boolean adjust, boolean resize) {
        int sampling = customSampling ? BLUR_SAMPLING : 1;
        // Works on a copy, so the input is never changed or recycled. Example: 400x300 with
        // customSampling becomes 100x75; each side is at least 1 pixel.
        int w = Math.max(1, bitmap.getWidth() / sampling);
        int h = Math.max(1, bitmap.getHeight() / sampling);
        Bitmap work = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(work);
        canvas.drawBitmap(bitmap, null, new Rect(0, 0, w, h), new Paint(Paint.FILTER_BITMAP_FLAG));
        // With adjust, radius 20 on a copy shrunk 4 times becomes 5, and rounding never goes below
        // 1; without adjust, a radius below 1 makes boxBlur do nothing.
        int r = adjust ? Math.max(1, Math.round((float) radius / sampling)) : radius;
        int[] pixels = new int[w * h];
        work.getPixels(pixels, 0, w, 0, 0, w, h);
        // Each round blurs the rows, then the columns, of the same array.
        for (int pass = 0; pass < 3; pass++) {
            boxBlur(pixels, w, h, r, true);
            boxBlur(pixels, w, h, r, false);
        }
        work.setPixels(pixels, 0, w, 0, 0, w, h);
        // With resize false the work size comes back, e.g. 100x75 for 400x300 with sampling.
        if (resize && (w != width || h != height)) {
            Bitmap scaled = Bitmap.createScaledBitmap(work, width, height, true);
            work.recycle();
            return scaled;
        }
        return work;
    }

    /**
     * One box blur pass of radius r along rows (horizontal) or columns, edges repeated.
     */
    private void boxBlur(int[] pixels, int w, int h, int r, boolean horizontal) {
        if (r < 1) {
            return;
        }
        int lines = horizontal ? h : w;
        int length = horizontal ? w : h;
        int step = horizontal ? 1 : w;
        int window = 2 * r + 1;
        // The line is copied out first because results go back into pixels in place while the
        // running sum still needs the original values.
        int[] line = new int[length];
        for (int l = 0; l < lines; l++) {
            int start = horizontal ? l * w : l;
            for (int i = 0; i < length; i++) {
                line[i] = pixels[start + i * step];
            }
            int sa = 0, sr = 0, sg = 0, sb = 0;
            // Starting sum for position 0 over -r..r, with indexes clamped so the edge pixel
            // repeats.
            for (int i = -r; i <= r; i++) {
                int c = line[Math.min(Math.max(i, 0), length - 1)];
                // Alpha uses >>> so it reads as 0..255 rather than as a negative number.
                sa += c >>> 24;
                sr += (c >> 16) & 0xff;
                sg += (c >> 8) & 0xff;
                sb += c & 0xff;
            }
            for (int i = 0; i < length; i++) {
                // Writes the average, then slides the window: drops line[i - r] and adds line[i +
                // r + 1], both clamped. Example with r = 1 over [0, 30, 60]: sums 30, 90, 150 give
                // 10, 30, 50. Divisions truncate.
                pixels[start + i * step] = ((sa / window) << 24) | ((sr / window) << 16) | ((sg / window) << 8) | (sb / window);
                int out = line[Math.max(i - r, 0)];
                int in = line[Math.min(i + r + 1, length - 1)];
                sa += (in >>> 24) - (out >>> 24);
                sr += ((in >> 16) & 0xff) - ((out >> 16) & 0xff);
                sg += ((in >> 8) & 0xff) - ((out >> 8) & 0xff);
                sb += (in & 0xff) - (out & 0xff);
            }
        }
    }

    // ---------------------------------------------------------------- views and drawables

    /**
     * Takes the view's background away and frees its bitmap.
     */
    @Override
    public void destroyBackgroundResource(View view) {
        Drawable background = view.getBackground();
        // Detached before the bitmap is recycled, so the view never draws a recycled bitmap.
        view.setBackground(null);
        releaseDrawable(background);
    }

    /**
     * Sets the resource, decoded into a bitmap of the view's own, as the view's background, so
     * destroyBackgroundResource can free it without touching the shared resource drawable.
     */
    @Override
    public void setBackgroundResBitmap(View view, int resId) {
        Bitmap bitmap = BitmapFactory.decodeResource(view.getResources(), resId);
        // If the resource cannot be decoded, the drawable is built with a null bitmap.
        view.setBackground(new BitmapDrawable(view.getResources(), bitmap));
    }

    /**
     * Sets a shape or selector drawable resource as the view's background.
     */
    @Override
    public void setBackgroundResShape(View view, int resId) {
        // Uses the resource's drawable directly instead of decoding a bitmap of the view's own.
        view.setBackgroundResource(resId);
    }

    @Override
    public void releaseDrawable(Drawable drawable) {
        if (drawable == null) {
            return;
        }
        // Unhooks the drawable from its view first; the isRecycled check makes a second release
        // harmless.
        drawable.setCallback(null);
        if (drawable instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
    }

    // ---------------------------------------------------------------- Fresco

    /**
     * Fresco's setup: the main disk cache under the app cache dir (followed when that dir moves),
     * downsampling on; noMemoryCache gives both memory caches a size of 0.
     */
    @Override
    public ImagePipelineConfig getImagePipelineConfig(Context pContext, boolean noMemoryCache) {
        DiskCacheConfig diskCacheConfig = DiskCacheConfig.newBuilder(pContext)
                .setBaseDirectoryPathSupplier(() -> new File(fileUtils.getCacheDir()))
                .setBaseDirectoryName(IMAGE_CACHE_DIR_NAME)
                .setVersion(IMAGE_CACHE_VERSION)
                .setMaxCacheSize(IMAGE_CACHE_MAX_SIZE)
                .build();
        ImagePipelineConfig.Builder builder = ImagePipelineConfig.newBuilder(pContext)
                .setMainDiskCacheConfig(diskCacheConfig)
                .setDownsampleEnabled(true);
        if (noMemoryCache) {
            // Every limit is 0, and one supplier serves both the bitmap and the encoded memory
            // cache.
            Supplier<MemoryCacheParams> noCache = () -> new MemoryCacheParams(0, 0, 0, 0, 0);
            builder.setBitmapMemoryCacheParamsSupplier(noCache)
                    .setEncodedMemoryCacheParamsSupplier(noCache);
        }
        return builder.build();
    }

    /**
     * The file Fresco's main disk cache keeps (or will keep) the encoded image of url in; it need
     * not exist. Follows Fresco 1.5's disk layout: root/v2.ols100.VERSION/SHARD/RESOURCE_ID.cnt,
     * the resource id being the cache key's hash and the shard that id's hashCode modulo 100.
     */
    @Override
    public String getFrescoImageCacheFileName(String url) {
        // The default factory's encoded cache key for a plain request to url; its first resource
        // id names the file.
        CacheKey cacheKey = DefaultCacheKeyFactory.getInstance().getEncodedCacheKey(ImageRequest.fromUri(url), null);
        String resourceId = CacheKeyUtil.getFirstResourceId(cacheKey);
        // Fresco's default main disk cache lives in the app's internal cache dir, whatever the SD card
        File root = new File(context.getApplicationContext().getCacheDir(), IMAGE_CACHE_DIR_NAME);
        // A null Locale applies no localisation, so the digits stay ASCII: version 1 gives
        // "v2.ols100.1".
        File versionDir = new File(root, String.format((Locale) null, "%s.ols%d.%d", "v2", 100, IMAGE_CACHE_VERSION));
        // hashCode can be negative, so the remainder is taken first and then made positive: -1234
        // gives -34, then shard 34, always within 0..99.
        File shardDir = new File(versionDir, String.valueOf(Math.abs(resourceId.hashCode() % 100)));
        // The file need not exist; callers check exists or let decode return null.
        return new File(shardDir, resourceId + ".cnt").getAbsolutePath();
    }
}
