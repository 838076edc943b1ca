// Stand-in for the outside GIF library's com.palmwin.gifview.GifDrawable.
package com.palmwin.gifview;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * An animated GIF. Its blocks are walked here; each frame is cut out as a one-frame GIF, decoded
 * with BitmapFactory and composed by the GIF disposal rules into full-size frame bitmaps. Each draw
 * shows the frame for the current clock time, so the same drawable can be shared by several
 * spans; whoever shows it must redraw it to animate it.
 */
public class GifDrawable extends Drawable {
    /**
     * Delay used for frames that ask for less than 20 ms, as browsers do.
     */
    private static final int DEFAULT_DELAY = 100;

    private final List<Bitmap> frames = new ArrayList<Bitmap>();
    private final List<Integer> delays = new ArrayList<Integer>();
    private int duration;
    private int size;
    private final int width;
    private final int height;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

    /**
     * Reads and closes the stream. The intrinsic width is the given width and the height follows
     * the GIF's aspect ratio.
     */
    public GifDrawable(InputStream is, String name, int width) throws IOException {
        byte[] data;
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = is.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            data = out.toByteArray();
        } finally {
            is.close();
        }
        try {
            decode(data);
        } catch (IndexOutOfBoundsException e) {
            // truncated data: keep the frames read so far
        }
        if (frames.isEmpty()) {
            throw new IOException("Cannot decode GIF " + name);
        }
        Bitmap first = frames.get(0);
        this.width = width;
        this.height = width * first.getHeight() / first.getWidth();
    }

    /**
     * Memory held by the decoded frames, in bytes.
     */
    public int getSize() {
        return size;
    }

    private void decode(byte[] data) throws IOException {
        if (data.length < 13 || data[0] != 'G' || data[1] != 'I' || data[2] != 'F') {
            return;
        }
        int screenWidth = readShort(data, 6);
        int screenHeight = readShort(data, 8);
        int screenFlags = data[10] & 0xFF;
        int pos = 13;
        int globalTableEnd = pos;
        if ((screenFlags & 0x80) != 0) {
            globalTableEnd += 3 << ((screenFlags & 7) + 1);
        }
        pos = globalTableEnd;
        if (screenWidth <= 0 || screenHeight <= 0) {
            return;
        }

        Bitmap canvasBitmap = Bitmap.createBitmap(screenWidth, screenHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(canvasBitmap);
        int control = -1; // offset of the pending graphic control extension
        int lastDisposal = 0;
        Rect lastRect = null;
        Bitmap saved = null;

        while (pos < data.length) {
            int block = data[pos] & 0xFF;
            if (block == 0x21) {
                if ((data[pos + 1] & 0xFF) == 0xF9) {
                    control = pos;
                }
                pos = skipSubBlocks(data, pos + 2);
            } else if (block == 0x2C) {
                int left = readShort(data, pos + 1);
                int top = readShort(data, pos + 3);
                int w = readShort(data, pos + 5);
                int h = readShort(data, pos + 7);
                int flags = data[pos + 9] & 0xFF;
                int imageEnd = pos + 10;
                if ((flags & 0x80) != 0) {
                    imageEnd += 3 << ((flags & 7) + 1);
                }
                imageEnd = skipSubBlocks(data, imageEnd + 1); // LZW code size, then the data

                // A one-frame GIF: header, screen of the frame's size with the global table, the
                // frame's control extension, then the image placed at 0,0.
                ByteArrayOutputStream one = new ByteArrayOutputStream();
                one.write(data, 0, 6);
                one.write(new byte[]{(byte) w, (byte) (w >> 8), (byte) h, (byte) (h >> 8),
                        (byte) screenFlags, 0, 0});
                one.write(data, 13, globalTableEnd - 13);
                if (control >= 0) {
                    one.write(data, control, 8);
                }
                one.write(0x2C);
                one.write(new byte[]{0, 0, 0, 0});
                one.write(data, pos + 5, imageEnd - (pos + 5));
                one.write(0x3B);
                byte[] bytes = one.toByteArray();
                Bitmap frame = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);

                int disposal = control >= 0 ? (data[control + 3] >> 2) & 7 : 0;
                int delay = control >= 0 ? readShort(data, control + 4) * 10 : 0;
                control = -1;
                pos = imageEnd;
                if (frame == null) {
                    continue;
                }

                if (lastDisposal == 2) {
                    canvas.save();
                    canvas.clipRect(lastRect);
                    canvas.drawColor(0, PorterDuff.Mode.CLEAR);
                    canvas.restore();
                } else if (lastDisposal == 3 && saved != null) {
                    canvas.drawColor(0, PorterDuff.Mode.CLEAR);
                    canvas.drawBitmap(saved, 0, 0, null);
                }
                saved = disposal == 3 ? canvasBitmap.copy(Bitmap.Config.ARGB_8888, false) : null;
                canvas.drawBitmap(frame, left, top, null);
                frame.recycle();
                lastDisposal = disposal;
                lastRect = new Rect(left, top, left + w, top + h);

                Bitmap composed = canvasBitmap.copy(Bitmap.Config.ARGB_8888, false);
                frames.add(composed);
                delay = delay < 20 ? DEFAULT_DELAY : delay;
                delays.add(delay);
                duration += delay;
                size += composed.getRowBytes() * composed.getHeight();
            } else {
                break; // 0x3B trailer, or anything unknown
            }
        }
    }

    private static int skipSubBlocks(byte[] data, int pos) {
        while ((data[pos] & 0xFF) != 0) {
            pos += (data[pos] & 0xFF) + 1;
        }
        return pos + 1;
    }

    private static int readShort(byte[] data, int pos) {
        return (data[pos] & 0xFF) | ((data[pos + 1] & 0xFF) << 8);
    }

    @Override
    public void draw(Canvas canvas) {
        long time = frames.size() > 1 ? SystemClock.uptimeMillis() % duration : 0;
        int index = 0;
        while (time >= delays.get(index)) {
            time -= delays.get(index);
            index++;
        }
        canvas.drawBitmap(frames.get(index), null, getBounds(), paint);
    }

    @Override
    public int getIntrinsicWidth() {
        return width;
    }

    @Override
    public int getIntrinsicHeight() {
        return height;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
