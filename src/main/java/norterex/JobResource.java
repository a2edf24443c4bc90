package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A resource jobs can name as their target when they work on no repository; jobs with the same target don't run
 * at the same time.
 */
final class JobResource {
    private static final JobResource DEFAULT = new JobResource("default");

    @NotNull
    private final String name;

    private JobResource(@NotNull String name) {
        this.name = name;
    }

    @NotNull
    public static JobResource getDefault() {
        return DEFAULT;
    }

    @NotNull
    public String getName() {
        return name;
    }
}
