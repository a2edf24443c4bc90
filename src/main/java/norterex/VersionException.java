package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The version of the Git executable could not be determined, e.g. because Git could not be run.
 */
public class VersionException extends GitException {
    public VersionException(@NotNull Throwable cause) {
        super(cause);
    }
}
