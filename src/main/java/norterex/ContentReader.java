package norterex;

import java.io.IOException;

import org.jetbrains.annotations.Nullable;

/**
 * Reads the input of a changes view, null when there is nothing to compare.
 */
@FunctionalInterface
interface ContentReader {
    /**
     * Cancellation is signalled by the exception, never by returning null.
     */
    @Nullable
    DiffInput read(boolean refresh) throws IOException, RequestCancelledException;
}
