package norterex;

import java.nio.charset.StandardCharsets;

import org.jetbrains.annotations.NotNull;

/**
 * Turns the raw paths of the index into file paths.
 */
final class PathDecoder {
    @NotNull
    FilePath decode(@NotNull byte[] buffer, int length) {
        return FilePath.of(new String(buffer, 0, length, StandardCharsets.UTF_8));
    }
}
