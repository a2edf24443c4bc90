package norterex;

import java.util.function.Predicate;

/**
 * Filters of file and directory names.
 */
public final class PathFilters {
    public static final Predicate<String> ALL = name -> true;

    private PathFilters() {
    }
}
