/*
 * Works out and caches the app's cache and files directory paths, each ending in a slash. It uses
 * external storage when SDCard reports it available and falls back to internal storage when the
 * external directory is unavailable. The cached paths stay fixed until resetCachedFileDir clears
 * them. The remaining methods keep no state: they copy and rename files after creating parent
 * directories, split names, and turn a bare path or web URL into an android Uri by guessing its
 * scheme.
 */
package me.torrenor.mobilecg.util;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.regex.Pattern;

import me.torrenor.mobilecg.constant.Constant;
import me.torrenor.mobilecg.constant.Scheme;
import me.torrenor.mobilecg.util.interfaces.IFile;

/**
 * The app's base directories (external while the SD card is mounted, else internal) and plain
 * file operations.
 */
public class FileUtils implements IFile {

    private static final Pattern SCHEME_PREFIX = Pattern.compile("^[a-zA-Z][a-zA-Z0-9+.\\-]*://.*", Pattern.DOTALL);

    private static FileUtils instance_;

    private Context context;
    private String cacheDir;
    private String fileDir;

    private FileUtils(Context context) {
        this.context = context;
    }

    /**
     * Stores the application context rather than the caller's, so the singleton holds no Activity;
     * the first call creates the instance and later contexts are ignored.
     */
    public static synchronized FileUtils getInstance_(Context context) {
        if (instance_ == null) {
            instance_ = new FileUtils(context.getApplicationContext());
        }
        return instance_;
    }

    @Override
    public synchronized String getCacheDir() {
        if (cacheDir == null) {
            // getExternalCacheDir can return null when external storage cannot be used, hence the
            // second check.
            File dir = SDCard.getInstance().isSdcardAvaliable() ? context.getExternalCacheDir() : null;
            if (dir == null) {
                dir = context.getCacheDir();
            }
            // The trailing slash lets callers append a file name directly, e.g. getCacheDir() +
            // "a.jpg".
            cacheDir = dir.getAbsolutePath() + "/";
        }
        return cacheDir;
    }

    @Override
    public synchronized String getFileDir() {
        if (fileDir == null) {
            File dir = SDCard.getInstance().isSdcardAvaliable() ? context.getExternalFilesDir(null) : null;
            if (dir == null) {
                dir = context.getFilesDir();
            }
            fileDir = dir.getAbsolutePath() + "/";
        }
        return fileDir;
    }

    @Override
    public String getDataFileDir() {
        // Always internal storage and recomputed on every call, unlike getFileDir, so it does not
        // follow the SD card's state.
        return context.getFilesDir().getAbsolutePath() + "/";
    }

    @Override
    public synchronized void resetCachedFileDir() {
        // Clears both cached paths, so the next getter call checks SD card availability again.
        cacheDir = null;
        fileDir = null;
    }

    @Override
    public boolean isFileExists(String path) {
        // A null path gives false instead of throwing.
        return path != null && new File(path).exists();
    }

    @Override
    public void copyFile(File src, File dst) throws IOException {
        // Missing parent directories are created first; a parent that cannot be created shows up
        // as the FileNotFoundException thrown when the output stream opens.
        File parent = dst.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        InputStream in = new FileInputStream(src);
        try {
            // Opened inside the outer try, so the input stream is closed even when the destination
            // cannot be opened; an existing dst is overwritten.
            OutputStream out = new FileOutputStream(dst);
            try {
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }

    @Override
    public void copyFile(String src, String dst) {
        try {
            copyFile(new File(src), new File(dst));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void deleteFile(String path) {
        // The result of delete is ignored, so a missing file raises no error.
        new File(path).delete();
    }

    @Override
    public void renameFile(String src, String dst) {
        File from = new File(src);
        File to = new File(dst);
        File parent = to.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        // A rename fails across file systems (e.g. SD card to internal storage), so copy instead.
        if (!from.renameTo(to)) {
            try {
                copyFile(from, to);
                // The source is deleted only after the copy returned without throwing.
                from.delete();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public String getFileNameWithoutSuffix(String path) {
        // Example: "/a/b/photo.tar.gz" gives "photo.tar"; ".nomedia" keeps its leading dot because
        // dot > 0 fails; a path ending in "/" gives an empty string.
        String name = path.substring(path.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    @Override
    public boolean hasScheme(String url) {
        return SCHEME_PREFIX.matcher(url).matches();
    }

    @Override
    public String guessScheme(String url) {
        // A leading slash is taken as a local file path.
        if (url.startsWith("/")) {
            return Scheme.FILE.toString();
        }
        // Otherwise anything matching Constant.PATTERN_WEB_URLS is treated as a web address; null
        // means no scheme could be guessed.
        if (Constant.PATTERN_WEB_URLS.matcher(url).matches()) {
            return Scheme.HTTP.toString();
        }
        return null;
    }

    @Override
    public Uri parseUrl(String url) {
        if (!hasScheme(url)) {
            String scheme = guessScheme(url);
            if (scheme != null) {
                // The guessed scheme string is prefixed exactly as returned; a url whose scheme
                // cannot be guessed is parsed unchanged.
                url = scheme + url;
            }
        }
        return Uri.parse(url);
    }

    @Override
    public boolean isFromInternal(String path) {
        // The parent of the files dir is the app's private data directory, so any path under it
        // counts as internal; the test is a plain string prefix.
        return path.startsWith(context.getFilesDir().getParent());
    }
}
