// Stand-in for the outside APNG library's net.ellerton.japng.reader.PngReadHelper.
package net.ellerton.japng.reader;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

/**
 * Static helpers for reading PNG streams.
 */
public class PngReadHelper {
    static final byte[] SIGNATURE = {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'};

    /**
     * Consumes exactly the 8 signature bytes and tells whether they are the PNG signature.
     */
    public static boolean readSignature(InputStream is) throws IOException {
        byte[] signature = new byte[SIGNATURE.length];
        new DataInputStream(is).readFully(signature);
        return Arrays.equals(signature, SIGNATURE);
    }
}
