/*
 * A singleton IZip built on java.util.zip. zipFiles writes a flat archive from a collection of
 * files. Both extract methods hand the stream to one private unzip, which walks the entries and
 * writes each one under a directory. Both directions share copy, which streams bytes through an 8
 * KB buffer until the end of input.
 */
package me.torrenor.mobilecg.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collection;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import me.torrenor.mobilecg.util.interfaces.IZip;

/**
 * Packs files into a zip archive and extracts zip streams, with java.util.zip.
 */
public class ZipUtils implements IZip {

    private static final ZipUtils instance = new ZipUtils();

    private ZipUtils() {
    }

    public static ZipUtils getInstance() {
        return instance;
    }

    @Override
    public void zipFiles(Collection<File> srcFiles, File zipFile) throws IOException {
        // Closed in the outer finally, which also finishes the archive. If one source fails to
        // open, the archive written so far is still closed and the exception propagates.
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFile));
        try {
            // Each file goes in at the top of the archive under its own name.
            for (File src : srcFiles) {
                InputStream in = new FileInputStream(src);
                try {
                    // Only the base name is kept, so the source's own directories are not
                    // reproduced in the archive.
                    out.putNextEntry(new ZipEntry(src.getName()));
                    copy(in, out);
                    out.closeEntry();
                } finally {
                    in.close();
                }
            }
        } finally {
            out.close();
        }
    }

    @Override
    public void unzipFileCache(InputStream is, String dstDir) throws Exception {
        unzip(is, dstDir);
    }

    @Override
    public void extnativeZipFileList(InputStream stream, String dir) throws Exception {
        // Identical to unzipFileCache: both hand the stream straight to unzip.
        unzip(stream, dir);
    }

    /**
     * Writes every entry of the stream under dir, keeping the entry paths. The stream is left open.
     */
    private void unzip(InputStream is, String dir) throws IOException {
        File root = new File(dir);
        ZipInputStream zin = new ZipInputStream(is);
        ZipEntry entry;
        while ((entry = zin.getNextEntry()) != null) {
            File target = new File(root, entry.getName());
            // Canonical paths resolve "..", "." and symlinks. For example, with root "/data/c" an
            // entry "../x" resolves to "/data/x" and is rejected below.
            String rootPath = root.getCanonicalPath();
            String targetPath = target.getCanonicalPath();
            // Appending the separator stops a sibling such as "/data/c2" from passing as inside
            // "/data/c". A target equal to root itself, such as an entry "./", is allowed.
            if (!targetPath.equals(rootPath) && !targetPath.startsWith(rootPath + File.separator)) {
                throw new IOException("Zip entry outside target directory: " + entry.getName());
            }
            if (entry.isDirectory()) {
                target.mkdirs();
            } else {
                // An entry may arrive without a directory entry before it, so its parent folders
                // are made on demand.
                target.getParentFile().mkdirs();
                OutputStream out = new FileOutputStream(target);
                try {
                    // ZipInputStream returns -1 at the end of the current entry, so copy writes
                    // just this entry's bytes.
                    copy(zin, out);
                } finally {
                    out.close();
                }
            }
            // Skips any unread rest of the entry so that getNextEntry starts at the following one.
            zin.closeEntry();
        }
    }

    private void copy(InputStream in, OutputStream out) throws IOException {
        // Each read may return fewer than 8192 bytes, so only len bytes are written per pass.
        byte[] buffer = new byte[8192];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
    }
}
