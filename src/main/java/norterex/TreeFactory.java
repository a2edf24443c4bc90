package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Makes the paths of tree entries from their raw bytes.
 */
public interface TreeFactory {
    @NotNull
    ContextRef parse(@NotNull byte[] raw, int length);

    @NotNull
    default ContextRef createPath(@NotNull byte[] raw, int length) {
        return parse(raw, length);
    }
}
