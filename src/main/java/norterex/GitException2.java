package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * A path could not be resolved against a repository, e.g. because it lies outside its working tree.
 */
public class GitException2 extends GitException {
    public GitException2(@Nullable String message) {
        super(message);
    }
}
