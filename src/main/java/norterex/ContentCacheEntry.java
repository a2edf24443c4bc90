package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The filtered content of a file as read from a tree, kept to serve the next read of the same file.
 */
final class ContentCacheEntry {
    @NotNull
    final ContextRef path;
    @NotNull
    final TreeRef ref;
    @NotNull
    final ObjectId id;
    @NotNull
    final byte[] data;

    ContentCacheEntry(@NotNull ContextRef path, @NotNull TreeRef ref, @NotNull ObjectId id, @NotNull byte[] data) {
        this.path = path;
        this.ref = ref;
        this.id = id;
        this.data = data;
    }
}
