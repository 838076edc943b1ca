/*
 * Answers storage questions through one shared instance: whether external storage is mounted, and
 * whether the volume chosen by that answer has more than a given number of free bytes.
 */
package me.torrenor.mobilecg.util;

import android.os.Environment;

import java.io.File;

import me.torrenor.mobilecg.util.interfaces.ISDCard;

/**
 * Whether the SD card is mounted and whether there is room on the storage the app writes to.
 */
public class SDCard implements ISDCard {

    private static final SDCard instance = new SDCard();

    private SDCard() {
    }

    public static SDCard getInstance() {
        return instance;
    }

    @Override
    public boolean isAvaiableSpace(long size) {
        // The app's dirs are on the SD card while it is mounted, else in internal storage.
        File storage = isSdcardAvaliable() ? Environment.getExternalStorageDirectory() : Environment.getDataDirectory();
        // The test is strictly greater, so asking for exactly the usable byte count returns false;
        // getUsableSpace counts only bytes this app may write.
        return storage.getUsableSpace() > size;
    }

    @Override
    public boolean isSdcardAvaliable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
