/*
 * Static helpers that write diagnostic listings, one line each: environment variables filtered and
 * sorted by name, and class path entries under a "Class path:" header.
 */
package norterex;

import java.io.File;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Consumer;
import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;

public final class ShellEnvironment {
    private ShellEnvironment() {
    }

    /**
     * Logs the variables whose names the filter accepts, sorted by name.
     */
    public static void logEnvironment(@NotNull final Map<String, String> env, @NotNull final Logger logger, @NotNull final Predicate<String> filter) {
        // Copying into a TreeMap sorts the entries by name without changing the caller's map.
        for (final Map.Entry<String, String> entry : new TreeMap<>(env).entrySet()) {
            if (filter.test(entry.getKey())) {
                logger.info(entry.getKey() + "=" + entry.getValue());
            }
        }
    }

    public static void logClassPath(@NotNull final ClassLoader classLoader, @NotNull final Logger logger) {
        // The cast gives the method reference its Consumer target type and so selects the private
        // overload. Both public overloads feed the same listing.
        logClassPath(classLoader, (Consumer<String>) logger::info);
    }

    public static void logClassPath(@NotNull final ClassLoader classLoader, @NotNull final PrintStream out) {
        logClassPath(classLoader, (Consumer<String>) out::println);
    }

    private static void logClassPath(@NotNull final ClassLoader classLoader, @NotNull final Consumer<String> out) {
        final List<String> entries = new ArrayList<>();
        // The URLs of a URLClassLoader come first, then the entries of java.class.path. An entry
        // found in both is listed twice.
        if (classLoader instanceof URLClassLoader urlClassLoader) {
            for (final URL url : urlClassLoader.getURLs()) {
                entries.add(url.toString());
            }
        }
        final String classPath = System.getProperty("java.class.path", "");
        // Splits on the platform separator. Empty segments, such as those from an unset property,
        // are skipped.
        for (final String entry : classPath.split(File.pathSeparator)) {
            if (!entry.isEmpty()) {
                entries.add(entry);
            }
        }

        out.accept("Class path:");
        for (final String entry : entries) {
            out.accept("  " + entry);
        }
    }
}
