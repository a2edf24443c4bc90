package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Something Git resolves to a commit by name: a branch, a tag or an object id.
 */
public interface NamedRef extends OptionalName {

    /** The full name, e.g. {@code refs/heads/main}. */
    @NotNull
    String getName();

    @NotNull
    String getShortName();

    /** The name to pass to Git on the command line. */
    @NotNull
    String name();
}
