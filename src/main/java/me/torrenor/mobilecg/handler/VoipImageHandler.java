/*
 * Stores VoipImage frames as gzip files, reads them back, and renders a frame as a rotated JPEG.
 * writeToFile writes a header of four name/value string pairs and then a length-prefixed data
 * block, using writeString and writeInt. readFromFile undoes this with readString and readInt, so
 * the byte widths used on both sides must stay equal. convertToImage draws through
 * voipAndroidManager, which the constructor sets up by calling init_.
 */
package me.torrenor.mobilecg.handler;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import me.torrenor.mobilecg.handler.interfaces.IVoipAndroidManager;
import me.torrenor.mobilecg.handler.interfaces.IVoipImageHandler;
import me.torrenor.mobilecg.util.ImageUtils;
import me.torrenor.mobilecg.util.Utils;
import me.torrenor.mobilecg.util.interfaces.IImageUtils;
import me.torrenor.voip.VoipImage;

public class VoipImageHandler implements IVoipImageHandler {

    IVoipAndroidManager voipAndroidManager;

    IImageUtils imageUtils;

    private Context context_;

    private VoipImageHandler(Context context) {
        this.context_ = context;
        init_();
    }

    /**
     * Each call constructs and returns a new handler; no instance is kept here.
     */
    public static VoipImageHandler getInstance_(Context context) {
        return new VoipImageHandler(context);
    }

    private void init_() {
        voipAndroidManager = VoipAndroidManager.getInstance_(context_);
        imageUtils = ImageUtils.getInstance_(context_);
    }

    /**
     * After gzip the file holds a 2-byte pair count, the pairs, a 4-byte data length and then the
     * data. Exceptions are only printed, so the method returns normally whether or not the file is
     * complete.
     */
    @Override
    public void writeToFile(String path, VoipImage voipImage) {
        OutputStream fos = null;
        try {
            File file = new File(path);
            file.createNewFile();
            fos = new FileOutputStream(path);
            GZIPOutputStream zos = new GZIPOutputStream(fos);
            // This count must equal the number of pairs written below, because readFromFile reads
            // exactly that many.
            writeInt(zos, 4, 2);
            writeString(zos, "w");
            writeString(zos, String.valueOf(voipImage.width));
            writeString(zos, "h");
            writeString(zos, String.valueOf(voipImage.height));
            writeString(zos, "rotate");
            writeString(zos, String.valueOf(voipImage.rotation));
            writeString(zos, "front");
            writeString(zos, voipImage.isFrontCamera ? "t" : "f");
            // The data length is 1.5 bytes per pixel, so 640x480 gives 460800, stored in 4 bytes.
            // voipImage.data must hold at least that many bytes.
            writeInt(zos, voipImage.width * voipImage.height * 3 / 2, 4);
            zos.write(voipImage.data, 0, voipImage.height * voipImage.width * 3 / 2);
            zos.flush();
            zos.close();
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Writes big-endian and keeps only the low len bytes: writeInt(640, 2) emits 0x02 then 0x80,
     * and len 2 holds at most 65535.
     */
    private void writeInt(OutputStream output, int value, int len) throws IOException {
        for (int i = 0; i < len; i++) {
            output.write((value >> ((len - i - 1) * 8)) & 0xFF);
        }
    }

    /**
     * Writes a 2-byte char count, then each char as 2 bytes, so every Java char survives the round
     * trip.
     */
    private void writeString(OutputStream outputStream, String value) throws IOException {
        writeInt(outputStream, value.length(), 2);
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            writeInt(outputStream, c, 2);
        }
    }

    private String readString(InputStream input) throws Exception {
        int len = readInt(input, 2);
        StringBuffer rlt = new StringBuffer();
        for (int i = 0; i < len; i++) {
            rlt.append((char) readInt(input, 2));
        }
        return rlt.toString();
    }

    /**
     * Inverse of writeInt: bytes 0x02, 0x80 with len 2 give (2 << 8) + 128 = 640.
     */
    private int readInt(InputStream inputStream, int len) throws IOException {
        int ret = 0;
        for (int i = 0; i < len; i++) {
            int value = inputStream.read();
            ret += (value << (8 * (len - i - 1)));
        }
        return ret;
    }

    /**
     * Any exception, including data that ends before the stored length, yields null instead of a
     * partial image.
     */
    @Override
    public VoipImage readFromFile(String inputPath) {
        FileInputStream fileIn = null;
        try {
            VoipImage rlt = new VoipImage();
            fileIn = new FileInputStream(inputPath);
            GZIPInputStream in = new GZIPInputStream(fileIn);
            int len = readInt(in, 2);
            for (int i = 0; i < len; i++) {
                //读取属性名
                String attr = readString(in);
                String value = readString(in);
                Utils.debugFormat("VoipImageHandler %s %s", attr, value);
                // Names that match none of these are read and skipped, so pair order does not
                // matter.
                if ("w".equals(attr)) {
                    rlt.width = Integer.parseInt(value);
                } else if ("h".equals(attr)) {
                    rlt.height = Integer.parseInt(value);
                } else if ("rotate".equals(attr)) {
                    rlt.rotation = Integer.parseInt(value);
                } else if ("front".equals(attr)) {
                    rlt.isFrontCamera = "t".equals(value);
                }
            }
            int readLen = readInt(in, 4);
            //读取数据
            rlt.data = new byte[readLen];
            int tmp = 0;
            // read may return fewer bytes than requested, so the loop fills from offset tmp until
            // readLen bytes arrive. A negative count means the stream ended early.
            while (tmp < readLen) {
                int count = in.read(rlt.data, tmp, readLen - tmp);
                if (count < 0) {
                    throw new EOFException();
                }
                tmp += count;
            }
            in.close();
            return rlt;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fileIn != null) {
                try {
                    fileIn.close();
                } catch (IOException ioException) {
                    ioException.printStackTrace();
                }
            }
        }
        return null;
    }


    /**
     * Unlike the file methods, IO errors from creating or opening targetPath propagate to the
     * caller.
     */
    @Override
    public void convertToImage(String targetPath, VoipImage voipImage) throws IOException {
        int width = voipImage.width;
        int height = voipImage.height;
        Bitmap videoImage = voipAndroidManager.createBitmapWithVoipImage(voipImage);
        File fileLong = new File(targetPath);
        fileLong.createNewFile();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas();
        canvas.setBitmap(bitmap);
        // The whole manager bitmap is scaled into width x height, whatever its own size.
        canvas.drawBitmap(videoImage,
                new Rect(0, 0, videoImage.getWidth(), videoImage.getHeight()),
                new Rect(0, 0, width, height), null);
        canvas.save();
        canvas.restore();

        //图像数据的方向
        Matrix matrix = new Matrix();
        // rotation counts quarter turns, so 1 means 90 degrees, and createBitmap with this matrix
        // turns a 640x480 frame into 480x640. The result is saved as a JPEG at quality 80.
        matrix.postRotate(voipImage.rotation * 90);
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, new FileOutputStream(new File(targetPath)));
    }
}
