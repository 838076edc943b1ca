/*
 * Checks where FileUtils and FileHandler put files, first with the external card unmounted and
 * then mounted. resetCachedFileDir is called after each storage change so the base directory is
 * looked up again. The audio path for a URL is the cache dir plus audio/, then the URL's MD5 and a
 * .audio suffix, and the same URL always maps to the same path.
 */
package me.torrenor.mobilecg.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import me.torrenor.mobilecg.util.interfaces.IFileHandler;

@RunWith(RobolectricTestRunner.class)
public class FileHandlerTest {

    @Test
    public void filesLandInTheFolderOfTheirTypeOnTheCardOrInsideTheApp() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        FileUtils files = FileUtils.getInstance_(context);
        files.resetCachedFileDir();
        // With the card unmounted, the cache dir is the app's internal cache with a trailing
        // slash.
        assertEquals(context.getCacheDir().getAbsolutePath() + "/", files.getCacheDir());

        IFileHandler handler = FileHandler.getInstance_(context);
        String url = "http://files.example/a.aac";
        String audio = handler.getLocalAudioFilePath(url);
        assertEquals(files.getCacheDir() + "audio/" + Utils.getMD5(url) + ".audio", audio);
        // A second call with the same URL must return the same path, since the name comes only
        // from the URL's MD5.
        assertEquals(audio, handler.getLocalAudioFilePath(url));
        // Opening the file only succeeds if the audio folder already exists, so this also checks
        // that the folder was made.
        new FileOutputStream(audio).close();
        assertTrue(new File(context.getCacheDir(), "audio/" + Utils.getMD5(url) + ".audio").exists());
        // Face decoration folders sit under the file dir, in face/decration/ and then the given
        // id.
        assertEquals(files.getFileDir() + "face/decration/d1/", handler.getFaceDecrationDir("d1"));

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        files.resetCachedFileDir();
        // With the card mounted and the cached dir reset, image files go under the external cache
        // dir.
        assertEquals(context.getExternalCacheDir().getAbsolutePath() + "/image/",
                handler.getCacheDirByType(IFileHandler.CacheDir.IMAGE));
    }
}
