package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * A path could not be resolved against a repository, e.g. because it lies outside its working tree. Unchecked, like
 * the other failures of locating repositories.
 */
public class GitException2 extends RuntimeException {
    public GitException2(@Nullable String message) {
        super(message);
    }
}
