// Stand-in for the outside APNG library's net.ellerton.japng.reader.PngStreamSource.
package net.ellerton.japng.reader;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A PngSource over an InputStream; the end of the stream inside a chunk is an EOFException.
 */
public class PngStreamSource implements PngSource {
    private final DataInputStream in;

    public PngStreamSource(InputStream is) {
        this.in = new DataInputStream(new BufferedInputStream(is));
    }

    @Override
    public int readInt() throws IOException {
        return in.readInt();
    }

    @Override
    public void readFully(byte[] buffer) throws IOException {
        in.readFully(buffer);
    }

    @Override
    public void close() {
        try {
            in.close();
        } catch (IOException ignored) {
        }
    }
}
