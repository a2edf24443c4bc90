/*
 * Defines a mapper that applies itself to a ConsumeFunction and may throw GitException. Static
 * helpers bridge it to IoStreamHandler and to IO-style functions. Each helper that calls IO code
 * turns an IOException into a RefException that carries the original as its cause, so callers deal
 * with one exception family.
 */
package norterex;

import java.io.IOException;
import java.io.InputStream;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@FunctionalInterface
public interface StreamMapper {
    Object apply(@NotNull ConsumeFunction inputStream) throws GitException;

    /**
     * Reads the whole stream. An IOException is rethrown as RefException.
     */
    public static byte[] readBytes(InputStream in) throws RefException {
        try {
            return Streams.readFully(in);
        } catch(IOException ex) {
            throw new RefException(ex);
        }
    }

    static long readLong(InputStream in) throws RefException {
        try {
            return Streams.readLongValue(in);
        } catch(IOException ex) {
            throw new RefException(ex);
        }
    }

    @NotNull
    static StreamMapper adapt(@NotNull IoStreamHandler handler) {
        return new StreamMapperAdapter(handler);
    }

    @NotNull
    static ConsumeFunction fromConsumer(@NotNull IoStreamFunction reader) {
        // The returned lambda turns an IOException from reader into RefException and lets other
        // exceptions pass unchanged.
        return param -> {
            try {
                return reader.consume(param);
            } catch(IOException ex) {
                throw new RefException(ex);
            }
        };
    }

    @NotNull
    static ConsumeFunction fromOperation(@NotNull IoStreamOperation operation) {
        return param -> {
            try {
                return operation.consume(param);
            } catch(IOException ex) {
                throw new RefException(ex);
            }
        };
    }

    @NotNull
    static IoStreamHandler toHandler(@NotNull StreamMapper mapper) {
        return new StreamHandlerAdapter(mapper);
    }

    @Nullable
    static IoStreamHandler toHandlerOrNull(@Nullable StreamMapper mapper) {
        // A null mapper gives a null handler, so an optional mapper can be adapted without a
        // separate check.
        return mapper != null ? toHandler(mapper) : null;
    }
}
