/*
 * Pulls frames out of a PNG stream one at a time instead of decoding it whole. createDecoder
 * checks the signature and wraps the rest of the stream. Each fetchNextFrame call then feeds
 * chunks to the reader until it reports a whole image or the end. FrameDecoder owns the source and
 * closes it at the end of the stream or on close.
 */
package me.torrenor.mobilecg.utilscore.apng;

import android.util.Pair;

import java.io.IOException;
import java.io.InputStream;

import net.ellerton.japng.error.PngException;
import net.ellerton.japng.reader.PngReadHelper;
import net.ellerton.japng.reader.PngReader;
import net.ellerton.japng.reader.PngSource;
import net.ellerton.japng.reader.PngStreamSource;

public class PngFrameReadHelper
{
    public static class FrameDecoder
    {
        private PngSource source;
        private PngReader reader;
        boolean finished = false;

        FrameDecoder(PngSource source, PngReader reader)
        {
            this.source = source;
            this.reader = reader;
        }

        /**
         * Returns true only once the stream has ended, not when a frame is ready. It is
         * synchronized with close, so a close cannot fall between the reads of one chunk.
         */
        public synchronized boolean fetchNextFrame() throws IOException, PngException
        {
            while (!finished)
            {
                int size = source.readInt();
                int chunkTypeInt = source.readInt();

                final Pair<Boolean, Boolean> result = reader.readChunk(source, chunkTypeInt, size);
                finished = result.first;
                boolean fullImage = result.second;
                if (fullImage)
                {
                    // if we got a full-image (i.e. everything apart from the animation control) then we have a frame to return.
                    break;
                }
            }

            if (finished)
            {
                source.close();
            }
            return finished;
        }

        public synchronized void close()
        {
            source.close();
        }
    }

    public static FrameDecoder createDecoder(InputStream is, PngReader reader) throws PngException, IOException
    {
        if (!PngReadHelper.readSignature(is))
        {
            throw new PngException(1, "Failed to read PNG signature");
        }
        // The signature is checked first so that the wrapped source starts at the first chunk.
        PngSource source = new PngStreamSource(is);
        FrameDecoder decoder = new FrameDecoder(source, reader);
        return decoder;
    }
}
