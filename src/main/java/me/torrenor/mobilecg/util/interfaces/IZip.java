/*
 * Declares zip operations: packing a collection of files into one zip file, and extracting an
 * input stream into a destination directory.
 */
package me.torrenor.mobilecg.util.interfaces;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;

public interface IZip {

    void zipFiles(Collection<File> srcFiles, File zipFile) throws IOException;

    void unzipFileCache(InputStream is, String dstDir) throws Exception;

    void extnativeZipFileList(InputStream stream,
                              String dir) throws Exception;
}
