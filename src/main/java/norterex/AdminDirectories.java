package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/**
 * The monitored root of a repository and the admin (Git) directory that belongs to it.
 */
public record AdminDirectories(@NotNull Path root, @NotNull Path adminDir) {
    @NotNull
    public static AdminDirectories create(@NotNull Path root, @NotNull Path adminDir) {
        return new AdminDirectories(root, adminDir);
    }
}
