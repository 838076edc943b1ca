/*
 * Maps the app's cache and data directory kinds to filesystem paths, creating the directories on
 * demand. It also derives paths for cached media and for game, face-decoration and costume data.
 * Each path is a base string from the IFile helper followed by the string form of an enum
 * constant, with no separator added. One shared instance is built lazily with the application
 * context.
 */
package me.torrenor.mobilecg.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import java.io.File;

import me.torrenor.mobilecg.util.interfaces.IDevice;
import me.torrenor.mobilecg.util.interfaces.IFile;
import me.torrenor.mobilecg.util.interfaces.IFileHandler;
import me.torrenor.mobilecg.utilscore.Constant;

public class FileHandler implements IFileHandler {

    Context context;

    private static volatile FileHandler instance_;

    IDevice device;
    IFile file;

    private FileHandler(Context context) {
        this.context = context.getApplicationContext();
    }

    public static FileHandler getInstance_(Context context) {
        // The volatile field is read without locking. Only when it is empty does the call enter
        // the synchronized newInstance_, which rechecks and runs init before publishing.
        return instance_ == null ? newInstance_(context) : instance_;
    }

    public static synchronized FileHandler newInstance_(Context context) {
        if (instance_ == null) {
            FileHandler handler = new FileHandler(context.getApplicationContext());
            handler.init();
            instance_ = handler;
        }
        return instance_;
    }

    void init() {
        device = Device.getInstance(context);
        file = FileUtils.getInstance_(context);
    }

    public String getCacheDirByType(CacheDir type) {
        // The result of mkdirs is ignored, so the returned path may name a directory that could
        // not be created.
        String path = file.getCacheDir() + type;
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }
        return path;
    }

    public String getFileDirByType(DataDir type) {
        String path = file.getFileDir() + type;
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }
        return path;
    }
    
    public String getDataFileDirByType(DataDir type) {
        String path = file.getDataFileDir() + type;
        File file = new File(path);
        if (!file.exists()) {
            // Unlike the other lookups, this one never creates the directory and returns null when
            // it is absent, so callers must handle null.
            Utils.debugFormat("Costum costume form data/data not exist path:%s", file.getAbsolutePath());
            path = null;
        }
        return path;
    }

    public String getFaceFileDirByType(FaceDir type) {
        // Face directories nest inside the DataDir.FACE directory, which is created first.
        String path = getFileDirByType(DataDir.FACE) + type;
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }
        return path;
    }

    public File getFilePathByType(DataDir type, String filename) {
        // Only the parent directory is created; the file itself is not.
        return new File(getFileDirByType(type), filename);
    }

    public void scanImageFile(String path) {
        // Tell the media scanner about the new file so that it is
        // immediately available to the user.

        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        File f = new File(path);
        Uri contentUri = Uri.fromFile(f);
        mediaScanIntent.setData(contentUri);
        context.sendBroadcast(mediaScanIntent);
    }

    public String getCameraAlbumFolder() {
        String cameraAlbumFolder = null;

        // 先找一遍
        File camDir = new File(Constant.SD_CARD, Environment.DIRECTORY_DCIM);
        // The DCIM directory is used when it exists. Otherwise DCIM/Camera is created, and null is
        // returned if that fails.
        if (camDir.exists()) {
            return camDir.getAbsolutePath();
        }

        camDir = new File(Constant.SD_CARD + "/DCIM/Camera/");
        if (camDir.exists() || camDir.mkdirs()) {
            cameraAlbumFolder = camDir.getAbsolutePath();
        }
        return cameraAlbumFolder;
    }

    public void deleteFile(File file) {
        if (file == null) {
            return;
        }
        // Children are deleted before their directory because File.delete fails on a non-empty
        // one. listFiles returns null on an I/O error, in which case only the directory delete is
        // tried. The results of delete are ignored.
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files != null) {
                for (File f : files) {
                    deleteFile(f);
                }
            }
            file.delete();
        } else {
            file.delete();
        }
    }

    public String getLocalAudioFilePath(String audioFileUrl) {
        // Hashing the URL with MD5 gives each URL one stable name, so the same URL always maps to
        // the same cached file.
        return (getCacheDirByType(CacheDir.AUDIO) + Utils.getMD5(audioFileUrl) + ".audio");
    }
    public String getLocalVideoFilePath(String videoFileUrl) {
        return (getCacheDirByType(CacheDir.VIDEO) + Utils.getMD5(videoFileUrl) + ".video");
    }

    public String getLocalImageFilePath(String duduUrl) {
        return (getCacheDirByType(CacheDir.IMAGE) + Utils.getMD5(duduUrl) + ".jpg");
    }

    public String getGameDir(String gameId) {
        String gameDir = getFileDirByType(DataDir.GAME) + gameId + "/";
        File file = new File(gameDir);
        if (!file.exists()) {
            file.mkdirs();
        }
        return gameDir;
    }

    @Override
    public String getFaceDecrationDir(String decrationID) {
        // Creates the face directories but not the decoration's own subfolder.
        return getFaceFileDirByType(FaceDir.DECRATION) + decrationID + "/";
    }

    @Override
    public String getShortVideoCostumeDir(String avatarName) {
        // Only the DataDir.COSTUM directory is created; the roles subpath is returned without
        // being created.
        String dataDir = getFileDirByType(DataDir.COSTUM) + "roles/" + avatarName + "/ShortVideo/";
        return dataDir;
    }
}
