/*
 * Asks a list of image header parsers for an orientation (a, b, c) or an image type (e, f, g),
 * from a file descriptor, an InputStream or a ByteBuffer. Each entry point wraps its source in a
 * g_2 or h_2 callback and hands it to d or h. Those loops try the parsers in list order and stop
 * at the first real answer. Every callback restores or reopens the source in a finally block, so
 * the next parser starts from the same bytes even after a failed attempt.
 */
package com.bumptech.glide.load;

import com.bumptech.glide.load.data.ParcelFileDescriptorRewinder;
import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;
import com.bumptech.glide.load.resource.bitmap.RecyclableBufferedInputStream;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;

import util.ByteBuffers;

public final class a {

    /**
     * For each parser, a new buffered stream is opened over the descriptor from rewinder.a().
     * rewinder.a() is called again in finally, before the next parser gets its own stream.
     */
    public static int a(final List<ImageHeaderParser> parsers,
                        final ParcelFileDescriptorRewinder rewinder,
                        final ArrayPool byteArrayPool) throws IOException {
        return d(parsers, new g_2() {
            @Override
            public int a(ImageHeaderParser parser) throws IOException {
                RecyclableBufferedInputStream bufferedInputStream = null;
                try {
                    bufferedInputStream = new RecyclableBufferedInputStream(
                            new FileInputStream(rewinder.a().getFileDescriptor()), byteArrayPool);
                    return parser.d(bufferedInputStream, byteArrayPool);
                } finally {
                    if (bufferedInputStream != null) {
                        bufferedInputStream.g();
                    }
                    rewinder.a();
                }
            }
        });
    }

    /**
     * A null stream gives -1, the same value as when no parser recognizes the data.
     */
    public static int b(final List<ImageHeaderParser> parsers,
                        final InputStream is,
                        final ArrayPool byteArrayPool) throws IOException {
        if (is == null) {
            return -1;
        }
        InputStream toUse;
        // Streams without mark support are wrapped so that reset can return to the start after
        // each parser.
        if (is.markSupported()) {
            toUse = is;
        } else {
            toUse = new RecyclableBufferedInputStream(is, byteArrayPool);
        }
        // The mark limit is 5242880 bytes (5 × 1024 × 1024). If a parser reads past it, reset may
        // throw IOException, which ends the loop and reaches the caller.
        toUse.mark(5242880);
        final InputStream finalIs = toUse;
        return d(parsers, new g_2() {
            @Override
            public int a(ImageHeaderParser parser) throws IOException {
                try {
                    return parser.d(finalIs, byteArrayPool);
                } finally {
                    // Reset runs even when the parser throws, so the next parser starts at the
                    // mark.
                    finalIs.reset();
                }
            }
        });
    }

    public static int c(final List<ImageHeaderParser> parsers,
                        final ByteBuffer buffer,
                        final ArrayPool byteArrayPool) throws IOException {
        // A null buffer gives -1 without calling any parser.
        if (buffer == null) {
            return -1;
        }
        return d(parsers, new g_2() {
            @Override
            public int a(ImageHeaderParser parser) throws IOException {
                try {
                    return parser.b(buffer, byteArrayPool);
                } finally {
                    // ByteBuffers.rewind runs after every attempt, including one that throws, so
                    // each parser gets the same buffer.
                    ByteBuffers.rewind(buffer);
                }
            }
        });
    }

    /**
     * Calls the callback on each parser in order and returns the first result other than -1,
     * skipping the rest. Results -1, 6, 3 return 6 after two calls. An empty list, or all -1,
     * gives -1. An IOException from any attempt stops the loop.
     */
    public static int d(List<ImageHeaderParser> parsers,
                        g_2 callback) throws IOException {
        for (int i = 0, size = parsers.size(); i < size; i++) {
            final ImageHeaderParser parser = parsers.get(i);
            final int orientation = callback.a(parser);
            if (orientation != -1) {
                return orientation;
            }
        }
        return -1;
    }

    /**
     * Same descriptor handling as a, but it asks each parser for the image type through c.
     */
    public static ImageHeaderParser.ImageType e(
            final List<ImageHeaderParser> parsers, final ParcelFileDescriptorRewinder rewinder,
            final ArrayPool byteArrayPool) throws IOException {
        return h(parsers, new h_2() {
            @Override
            public ImageHeaderParser.ImageType a(ImageHeaderParser parser) throws IOException {
                RecyclableBufferedInputStream bufferedInputStream = null;
                try {
                    bufferedInputStream = new RecyclableBufferedInputStream(
                            new FileInputStream(rewinder.a().getFileDescriptor()), byteArrayPool);
                    return parser.c(bufferedInputStream);
                } finally {
                    if (bufferedInputStream != null) {
                        bufferedInputStream.g();
                    }
                    rewinder.a();
                }
            }
        });
    }

    /**
     * A null stream gives UNKNOWN. The mark and reset steps match b, with the same 5242880-byte
     * limit.
     */
    public static ImageHeaderParser.ImageType f(
            final List<ImageHeaderParser> parsers, final InputStream is, final ArrayPool byteArrayPool)
            throws IOException {
        if (is == null) {
            return ImageHeaderParser.ImageType.UNKNOWN;
        }
        InputStream toUse;
        if (is.markSupported()) {
            toUse = is;
        } else {
            toUse = new RecyclableBufferedInputStream(is, byteArrayPool);
        }
        toUse.mark(5242880);
        final InputStream finalIs = toUse;
        return h(parsers, new h_2() {
            @Override
            public ImageHeaderParser.ImageType a(ImageHeaderParser parser) throws IOException {
                try {
                    return parser.c(finalIs);
                } finally {
                    finalIs.reset();
                }
            }
        });
    }

    /**
     * Unlike c, no ArrayPool is passed here; parser.a gets only the buffer.
     */
    public static ImageHeaderParser.ImageType g(
            final List<ImageHeaderParser> parsers, final ByteBuffer buffer) throws IOException {
        if (buffer == null) {
            return ImageHeaderParser.ImageType.UNKNOWN;
        }
        return h(parsers, new h_2() {
            @Override
            public ImageHeaderParser.ImageType a(ImageHeaderParser parser) throws IOException {
                try {
                    return parser.a(buffer);
                } finally {
                    ByteBuffers.rewind(buffer);
                }
            }
        });
    }

    /**
     * Same first-hit loop as d, with UNKNOWN as the no-answer value. Types X and Y from the first
     * two parsers return X; an empty list gives UNKNOWN.
     */
    public static ImageHeaderParser.ImageType h(List<ImageHeaderParser> parsers,
                                                h_2 callback) throws IOException {
        for (int i = 0, size = parsers.size(); i < size; i++) {
            final ImageHeaderParser parser = parsers.get(i);
            final ImageHeaderParser.ImageType type = callback.a(parser);
            if (type != ImageHeaderParser.ImageType.UNKNOWN) {
                return type;
            }
        }
        return ImageHeaderParser.ImageType.UNKNOWN;
    }

    /**
     * Callback for d; returning -1 means this parser had no answer.
     */
    public interface g_2 {

        int a(ImageHeaderParser parser) throws IOException;
    }

    /**
     * Callback for h; returning UNKNOWN means this parser had no answer.
     */
    public interface h_2 {

        ImageHeaderParser.ImageType a(ImageHeaderParser parser) throws IOException;
    }
}
