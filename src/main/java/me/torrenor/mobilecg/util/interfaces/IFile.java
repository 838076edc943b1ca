/*
 * The contract for resolving the app's storage roots and for basic file and url handling. The
 * directory getters hand back resolved results that resetCachedFileDir discards. hasScheme,
 * guessScheme and parseUrl form the chain that turns a bare path or host into a Uri.
 */
package me.torrenor.mobilecg.util.interfaces;

import android.net.Uri;

import java.io.File;
import java.io.IOException;

/**
 * The app's base directories and plain file operations. Directory paths end with "/".
 */
public interface IFile {

    /**
     * External cache dir of the app while the SD card is mounted, else the internal one.
     */
    String getCacheDir();

    /**
     * External files dir of the app while the SD card is mounted, else the internal one.
     */
    String getFileDir();

    /**
     * The internal files dir (under /data/data), whatever the SD card state.
     */
    String getDataFileDir();

    /**
     * Forgets the resolved dirs, so the next call resolves them against the storage now present.
     */
    void resetCachedFileDir();

    /**
     * Takes a plain path string.
     */
    boolean isFileExists(String path);

    /**
     * Reports failure by throwing, whereas the String overload only logs it.
     */
    void copyFile(File src, File dst) throws IOException;

    /**
     * Like copyFile(File, File), but a failure is only logged.
     */
    void copyFile(String src, String dst);

    /**
     * Takes a path string; IFileHandler declares a File-based deleteFile of its own.
     */
    void deleteFile(String path);

    /**
     * Moves src to dst, copying and deleting when a plain rename is not possible.
     */
    void renameFile(String src, String dst);

    /**
     * Last path segment without its extension, e.g. "/sdcard/DCIM/a.jpg" gives "a".
     */
    String getFileNameWithoutSuffix(String path);

    /**
     * True when the url starts with a scheme such as "http://" or "file://".
     */
    boolean hasScheme(String url);

    /**
     * The Scheme prefix a bare path or host should get (FILE for an absolute path, HTTP for a web
     * address), or null when none fits.
     */
    String guessScheme(String url);

    /**
     * The url as a Uri, with the guessed scheme put in front when it has none.
     */
    Uri parseUrl(String url);

    /**
     * True when the path lies in the app's internal storage.
     */
    boolean isFromInternal(String path);
}
