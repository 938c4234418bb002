package com.taltavik.engine2;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.StreamUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public final class FileLoader {

    /**
     * Reads a grid (2d short array) from specified text file.
     * Note: Format should be as follows:
     * Numbers separated by commas, each number followed by a comma.
     *
     * @param path Path of the text file to read from.
     * @param nx   Number of columns in the grid.
     * @param ny   Number of rows in the grid.
     * @return Grid of values
     */
    public static short[][] loadShortGrid(String path, int nx, int ny) {
        if (path.startsWith("/")) {
            path = path.substring(1);
        }
        Log.log("Loading..." + path, (short) 1);

        // Rows come first: result[y][x], with ny rows of nx values.
        short[][] result = new short[ny][nx];
        String word = "";
        int offset = 0;

        InputStream is = Gdx.files.internal(path).read();
        byte[] chunk = readChunk(is);
        char c;

        for (int y = 0; y < ny; y++) {
            for (int x = 0; x < nx; x++) {
                // Every value, the last one included, must end with a comma. Any other byte,
                // spaces and line breaks included, becomes part of the value and makes parseShort
                // throw NumberFormatException. Values outside -32768..32767 throw the same way.
                while (true) {
                    // Each byte is cast to a char on its own, so only ASCII text gives the
                    // intended characters.
                    c = (char) chunk[offset++];
                    // The next chunk is fetched as soon as the current one is used up. Once the
                    // stream is exhausted readChunk returns null, so a file with fewer than nx*ny
                    // values fails with NullPointerException.
                    if (offset >= chunk.length) {
                        chunk = readChunk(is);
                        offset = 0;
                    }
                    if (c == ',') {
                        result[y][x] = Short.parseShort(word);
                        word = "";
                        break;
                    } else {
                        word += c;
                    }
                }
            }
        }

        StreamUtils.closeQuietly(is);
        return result;
    }

    /**
     * Reads and returns the whole content of specified text file.
     *
     * @param path Path of the text file to read from.
     * @return Whole text content
     */
    public static String loadText(String path) {
        if (path.startsWith("/")) {
            path = path.substring(1);
        }
        Log.log("Loading..." + path, (short) 1);
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        InputStream is = Gdx.files.internal(path).read();
        byte[] chunk;
        while ((chunk = readChunk(is)) != null) {
            // The chunks are joined and then decoded once as UTF-8, so a multi-byte character
            // split at a 1000-byte boundary stays whole. An empty file returns an empty string.
            data.write(chunk, 0, chunk.length);
        }
        StreamUtils.closeQuietly(is);
        return new String(data.toByteArray(), StandardCharsets.UTF_8);
    }

    /**
     * Reads a chunk of up to 1000 bytes from the stream and returns them, or null when nothing was read.
     *
     * @param stream Stream to read from.
     * @return Bytes read
     */
    private static byte[] readChunk(InputStream stream) {
        byte[] payload = new byte[1000];
        int dataLength;
        try {
            dataLength = stream.read(payload, 0, payload.length);
        } catch (Throwable t) {
            // The IOException escapes unwrapped even though this method does not declare it.
            throw rethrow(t);
        }
        // A read of 0 bytes is treated like end of stream.
        if (dataLength == 0 || dataLength == -1) {
            return null;
        }
        // Returns a copy trimmed to the bytes actually read.
        byte[] data = new byte[dataLength];
        System.arraycopy(payload, 0, data, 0, dataLength);
        return data;
    }

    // Rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The unchecked cast lets a checked throwable pass without a throws clause. This never
        // returns; the RuntimeException return type only lets callers write throw rethrow(t).
        throw (T) thrown;
    }
}
