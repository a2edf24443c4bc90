package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/**
 * A loose ref file: the ref name (its path relative to the Git directory) and the file.
 */
record RefFileEntry(@NotNull String name, @NotNull Path path) {
}
