// Stand-in for the outside APNG library's net.ellerton.japng.reader.PngSource.
package net.ellerton.japng.reader;

import java.io.IOException;

/**
 * Where a PngReader takes chunk bytes from (PNG integers are big-endian).
 */
public interface PngSource {
    int readInt() throws IOException;

    void readFully(byte[] buffer) throws IOException;

    /**
     * Closes the underlying data; errors while closing are ignored.
     */
    void close();
}
