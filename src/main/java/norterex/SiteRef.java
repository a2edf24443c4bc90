package norterex;

import java.util.Locale;

import org.jetbrains.annotations.Nullable;

/**
 * A configured hosting site as far as it identifies a place: the server and the path below it.
 */
public interface SiteRef {
    @Nullable
    String getHost();

    @Nullable
    String getPath();

    /** The path without surrounding slashes and in lower case, as the server compares it; null if empty. */
    @Nullable
    static String normalizedPath(@Nullable SiteRef ref) {
        final String path = ref != null ? ref.getPath() : null;
        if (path == null) {
            return null;
        }
        // For example, "/Team/Repo/" gives "team/repo", and "///" gives null. Locale.ROOT keeps
        // the lower-casing independent of the default locale.
        int start = 0;
        int end = path.length();
        while (start < end && path.charAt(start) == '/') {
            start++;
        }
        while (end > start && path.charAt(end - 1) == '/') {
            end--;
        }
        return start < end ? path.substring(start, end).toLowerCase(Locale.ROOT) : null;
    }
}
