package norterex;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Keeps the raw bytes of the contents a diff has read, so that loading a side again does not read it again.
 */
public final class ContentCache implements SourceProvider {
    private final Map<StreamSource, byte[]> contents = Collections.synchronizedMap(new WeakHashMap<>());

    @Nullable
    @Override
    public StreamSource getConverter(@NotNull WriteOptions reference, @Nullable StreamSource io) throws IOException {
        if (io == null) {
            return null;
        }
        byte[] bytes = contents.get(io);
        if (bytes == null) {
            try (InputStream in = io.openStream()) {
                bytes = in.readAllBytes();
            }
            contents.put(io, bytes);
        }
        final byte[] data = bytes;
        return () -> new ByteArrayInputStream(data);
    }
}
