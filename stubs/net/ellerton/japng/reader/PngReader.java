// Stand-in for the outside APNG library's net.ellerton.japng.reader.PngReader.
package net.ellerton.japng.reader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Pair;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.CRC32;

import net.ellerton.japng.error.PngException;

/**
 * Reads a PNG or APNG one chunk at a time (the caller reads each chunk's length and type) and
 * hands every finished frame, decoded with BitmapFactory, to a FrameProcessor. A plain PNG is one
 * frame; in an APNG the default image counts only when an fcTL comes before its IDAT.
 */
public class PngReader {
    /**
     * Receives what the reader finds, in stream order.
     */
    public interface FrameProcessor {
        void processHeader(int width, int height);

        void processAnimationControl(int numFrames);

        /**
         * One frame's own image, to be placed at (x, y) of the full image, shown for delay ms.
         * disposeOp and blendOp are the APNG values (DISPOSE_*, BLEND_*).
         */
        void processFrame(Bitmap frame, int x, int y, int delay, int disposeOp, int blendOp);
    }

    public static final int DISPOSE_NONE = 0;
    public static final int DISPOSE_BACKGROUND = 1;
    public static final int DISPOSE_PREVIOUS = 2;
    public static final int BLEND_SOURCE = 0;
    public static final int BLEND_OVER = 1;

    private static final int IHDR = 0x49484452;
    private static final int IDAT = 0x49444154;
    private static final int IEND = 0x49454E44;
    private static final int ACTL = 0x6163544C;
    private static final int FCTL = 0x6663544C;
    private static final int FDAT = 0x66644154;

    private final FrameProcessor processor;
    private byte[] header;
    private boolean animated;
    private boolean imageDataSeen;
    /**
     * Chunks between IHDR and the first image data (PLTE, tRNS, gAMA...), copied into every frame.
     */
    private final ByteArrayOutputStream sharedChunks = new ByteArrayOutputStream();
    /**
     * IDAT chunks of the frame being read; null while no frame is open.
     */
    private ByteArrayOutputStream frameData;
    private int frameWidth;
    private int frameHeight;
    private int frameX;
    private int frameY;
    private int frameDelay;
    private int frameDispose;
    private int frameBlend;

    public PngReader(FrameProcessor processor) {
        this.processor = processor;
    }

    /**
     * Reads the data and CRC of one chunk whose length and type were already read. Returns
     * (finished, fullImage): finished at IEND, fullImage when this chunk completed a frame, which
     * has then been handed to the processor.
     */
    public Pair<Boolean, Boolean> readChunk(PngSource source, int code, int length) throws IOException, PngException {
        if (length < 0) {
            throw new PngException(2, "Bad chunk length " + length);
        }
        byte[] data = new byte[length];
        source.readFully(data);
        int crc = source.readInt();
        CRC32 check = new CRC32();
        check.update(typeBytes(code));
        check.update(data);
        if ((int) check.getValue() != crc) {
            throw new PngException(3, "Bad CRC in chunk " + new String(typeBytes(code), "ISO-8859-1"));
        }

        boolean finished = false;
        boolean fullImage = false;
        switch (code) {
            case IHDR:
                header = data;
                processor.processHeader(readInt(data, 0), readInt(data, 4));
                break;
            case ACTL:
                animated = true;
                processor.processAnimationControl(readInt(data, 0));
                break;
            case FCTL:
                fullImage = finishFrame();
                // sequence number at 0, then width, height, x, y, delay num/den, dispose, blend
                frameWidth = readInt(data, 4);
                frameHeight = readInt(data, 8);
                frameX = readInt(data, 12);
                frameY = readInt(data, 16);
                int delayNum = readShort(data, 20);
                int delayDen = readShort(data, 22);
                frameDelay = delayNum * 1000 / (delayDen == 0 ? 100 : delayDen);
                frameDispose = data[24];
                frameBlend = data[25];
                frameData = new ByteArrayOutputStream();
                break;
            case IDAT:
                imageDataSeen = true;
                if (!animated && frameData == null) {
                    frameWidth = readInt(header, 0);
                    frameHeight = readInt(header, 4);
                    frameX = 0;
                    frameY = 0;
                    frameDelay = 0;
                    frameDispose = DISPOSE_NONE;
                    frameBlend = BLEND_SOURCE;
                    frameData = new ByteArrayOutputStream();
                }
                if (frameData != null) {
                    writeChunk(frameData, IDAT, data, 0, data.length);
                }
                break;
            case FDAT:
                imageDataSeen = true;
                if (frameData != null) {
                    // skips the sequence number; the rest is IDAT data
                    writeChunk(frameData, IDAT, data, 4, data.length - 4);
                }
                break;
            case IEND:
                fullImage = finishFrame();
                finished = true;
                break;
            default:
                if (!imageDataSeen) {
                    writeChunk(sharedChunks, code, data, 0, data.length);
                }
                break;
        }
        return new Pair<>(finished, fullImage);
    }

    /**
     * Builds a standalone PNG of the open frame, decodes it and hands it on; false when no frame
     * is open or it has no image data yet.
     */
    private boolean finishFrame() throws IOException, PngException {
        if (frameData == null || frameData.size() == 0) {
            return false;
        }
        byte[] ihdr = header.clone();
        writeInt(ihdr, 0, frameWidth);
        writeInt(ihdr, 4, frameHeight);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(PngReadHelper.SIGNATURE);
        writeChunk(png, IHDR, ihdr, 0, ihdr.length);
        sharedChunks.writeTo(png);
        frameData.writeTo(png);
        writeChunk(png, IEND, new byte[0], 0, 0);
        frameData = null;

        byte[] bytes = png.toByteArray();
        Bitmap frame = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        if (frame == null) {
            throw new PngException(4, "Failed to decode frame");
        }
        processor.processFrame(frame, frameX, frameY, frameDelay, frameDispose, frameBlend);
        return true;
    }

    private static void writeChunk(ByteArrayOutputStream out, int code, byte[] data, int offset, int length)
            throws IOException {
        byte[] type = typeBytes(code);
        byte[] number = new byte[4];
        writeInt(number, 0, length);
        out.write(number);
        out.write(type);
        out.write(data, offset, length);
        CRC32 crc = new CRC32();
        crc.update(type);
        crc.update(data, offset, length);
        writeInt(number, 0, (int) crc.getValue());
        out.write(number);
    }

    private static byte[] typeBytes(int code) {
        byte[] type = new byte[4];
        writeInt(type, 0, code);
        return type;
    }

    private static int readInt(byte[] b, int at) {
        return ((b[at] & 0xFF) << 24) | ((b[at + 1] & 0xFF) << 16) | ((b[at + 2] & 0xFF) << 8) | (b[at + 3] & 0xFF);
    }

    private static int readShort(byte[] b, int at) {
        return ((b[at] & 0xFF) << 8) | (b[at + 1] & 0xFF);
    }

    private static void writeInt(byte[] b, int at, int value) {
        b[at] = (byte) (value >>> 24);
        b[at + 1] = (byte) (value >>> 16);
        b[at + 2] = (byte) (value >>> 8);
        b[at + 3] = (byte) value;
    }
}
