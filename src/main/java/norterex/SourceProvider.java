package norterex;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Supplies the content a side of a diff is loaded from.
 */
interface SourceProvider {
    /** The content of the stream to load with the given reader, null if there is none. */
    @Nullable
    StreamSource getConverter(@NotNull WriteOptions reference, @Nullable StreamSource io) throws IOException;
}
