/*
 * Static file helpers for the Git commands, delegating path formatting to NioFiles and recursive
 * deletion to Streams.
 */
package norterex;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;

/**
 * File helpers of the git commands.
 */
public final class FileUtil {
    private FileUtil() {
    }

    @NotNull
    public static String toPathString(@NotNull Path path) {
        return NioFiles.toPathString(path);
    }

    /**
     * @return whether the file is gone afterwards
     */
    public static boolean deleteFile(@NotNull Path path) {
        try {
            // deleteIfExists returns normally for a missing file, so a path that never existed
            // yields true; an IOException, such as a non-empty directory, yields false.
            Files.deleteIfExists(path);
            return true;
        } catch (IOException ex) {
            return false;
        }
    }

    public static void deleteRecursively(@NotNull Path directory, boolean logFailures,
                                         @NotNull Predicate<String> fileFilter, @NotNull Predicate<String> directoryFilter) {
        // The two predicates receive names as strings and select which files and directories are
        // deleted.
        Streams.deleteRecursively(directory, logFailures, fileFilter, directoryFilter);
    }
}
