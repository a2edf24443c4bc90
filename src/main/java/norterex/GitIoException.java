package norterex;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

/**
 * Git could not be run or its repository could not be read because of an I/O error.
 */
public class GitIoException extends VersionException {
    public GitIoException(@NotNull IOException cause) {
        super(cause);
    }
}
