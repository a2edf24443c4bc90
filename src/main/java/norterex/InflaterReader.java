/*
 * Inflates one zlib-wrapped object at a time, pulling compressed bytes from an InflaterInput and
 * writing output into an InflateBuffer. begin must run before inflateInto. It resets the single
 * reused Inflater and attaches the new input, so one reader can serve many objects in turn.
 */
package norterex;

import java.io.IOException;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

import org.jetbrains.annotations.NotNull;

class InflaterReader {
    private final Inflater inflater;
    private InflaterInput source;
    private InflateBuffer buffer;

    public static Inflater createInflater() {
        return new Inflater(false);
    }

    public InflaterReader() {
        inflater = createInflater();
    }

    public void begin(InflaterInput src, InflateBuffer buf) {
        source = src;
        buffer = buf;
        inflater.reset();
        src.setInput(inflater);
    }

    /**
     * Loops until the stream finishes or declaredSize bytes are produced. When the input runs dry,
     * it returns the count only if that count equals the buffer's available space, and throws
     * CorruptObjectException otherwise. Format errors are also wrapped in CorruptObjectException
     * for this id.
     */
    public int inflateInto(@NotNull ObjectId id, int declaredSize) throws IOException, CorruptObjectException {
        int total = 0;
        long n = inflater.getBytesRead();

        while (!inflater.finished() && total < declaredSize) {
            if (!source.fillInput(inflater)) {
                if (total == buffer.available()) {
                    return total;
                }

                throw new CorruptObjectException(id, "Premature end of inflater stream");
            }

            try {
                total += buffer.inflateInto(this.inflater);
                // Report how many compressed bytes this step consumed
                long k = inflater.getBytesRead();
                source.onBytesConsumed(k - n);
                n = k;
            } catch (DataFormatException e) {
                throw new CorruptObjectException(id, e.getMessage(), e);
            }
        }

        return total;
    }
}
