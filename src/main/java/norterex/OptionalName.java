package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A ref or commit as Git takes it on the command line.
 */
public interface OptionalName {
    /**
     * Passed to Git as is, so it must be a name Git accepts.
     */
    @NotNull
    String getName();
}
