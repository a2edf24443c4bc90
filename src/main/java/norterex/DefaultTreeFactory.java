/*
 * Decodes only the first length bytes of the raw buffer as UTF-8, so any bytes past length are
 * ignored.
 */
package norterex;

import java.nio.charset.StandardCharsets;

import org.jetbrains.annotations.NotNull;

/**
 * Reads tree entry paths as UTF-8.
 */
final class DefaultTreeFactory implements TreeFactory {
    @NotNull
    @Override
    public ContextRef parse(@NotNull byte[] raw, int length) {
        return ContextRef.of(new String(raw, 0, length, StandardCharsets.UTF_8));
    }
}
