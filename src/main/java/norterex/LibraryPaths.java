/*
 * Collects directories for JNA's native-library search and appends each new one to the
 * jna.library.path system property. One shared instance exists, and add is synchronized so that
 * concurrent calls keep the set and the property in step.
 */
package norterex;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * The directories in which JNA looks for native libraries.
 */
public final class LibraryPaths {
    private static final LibraryPaths INSTANCE = new LibraryPaths();
    private static final String PROPERTY = "jna.library.path";

    private final Set<String> paths = new LinkedHashSet<>();

    private LibraryPaths() {
    }

    @NotNull
    public static LibraryPaths getInstance() {
        return INSTANCE;
    }

    public synchronized void add(@NotNull Path dir) {
        // Paths that are not directories, or whose absolute form is already recorded, are skipped.
        if (!Files.isDirectory(dir) || !paths.add(dir.toAbsolutePath().toString())) {
            return;
        }

        final String added = dir.toAbsolutePath().toString();
        final String existing = System.getProperty(PROPERTY);
        // For example, an existing "/a" plus "/b" gives "/a:/b" on Unix; an unset or empty
        // property becomes just the new path.
        System.setProperty(PROPERTY, existing == null || existing.isEmpty() ? added : existing + File.pathSeparator + added);
    }
}
