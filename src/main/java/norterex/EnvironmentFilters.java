package norterex;

import java.util.function.Predicate;

/**
 * Filters for the names of environment variables to log.
 */
public final class EnvironmentFilters {
    public static final Predicate<String> ALL = name -> true;

    private EnvironmentFilters() {
    }
}
