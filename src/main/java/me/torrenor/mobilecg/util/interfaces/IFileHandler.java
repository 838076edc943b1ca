/*
 * The contract for finding typed folders and local media files under the cache and file dirs. The
 * three enums name the folders, and their toString gives the path segment. For example,
 * CacheDir.IMAGE becomes "image/", so a root of "/x/cache/" plus it gives "/x/cache/image/".
 */
package me.torrenor.mobilecg.util.interfaces;

import java.io.File;
import java.util.Locale;

/**
 * Typed folders under the app's cache and file dirs. Each folder's toString() is its name plus
 * "/", so paths can be built by concatenation.
 */
public interface IFileHandler {

    enum CacheDir {
        AUDIO, AVATAR, IMAGE, LOG, VIDEO;

        @Override
        public String toString() {
            // Locale.US fixes the lowercasing whatever the device language. In a Turkish locale,
            // the "I" in "IMAGE" would otherwise lower to a dotless i.
            return name().toLowerCase(Locale.US) + "/";
        }
    }

    enum DataDir {
        /**
         * LOG appears in both enums, giving a "log/" folder under either root.
         */
        COSTUM, EMOJI, FACE, GAME, LOG;

        @Override
        public String toString() {
            return name().toLowerCase(Locale.US) + "/";
        }
    }

    /**
     * Folders inside DataDir.FACE.
     */
    enum FaceDir {
        /**
         * Used as it stands: the folder on disk is "decration/".
         */
        DECRATION;

        @Override
        public String toString() {
            return name().toLowerCase(Locale.US) + "/";
        }
    }

    String getCacheDirByType(CacheDir type);

    String getFileDirByType(DataDir type);

    String getDataFileDirByType(DataDir type);

    String getFaceFileDirByType(FaceDir type);

    File getFilePathByType(DataDir type, String filename);

    void scanImageFile(String path);

    String getCameraAlbumFolder();

    void deleteFile(File file);

    String getLocalAudioFilePath(String audioFileUrl);

    String getLocalVideoFilePath(String videoFileUrl);

    String getLocalImageFilePath(String duduUrl);

    String getGameDir(String gameId);

    String getFaceDecrationDir(String decrationID);

    String getShortVideoCostumeDir(String avatarName);
}
