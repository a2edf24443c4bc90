package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A repository operation that was started: where its output goes and how it ends.
 */
public interface Operation {
    /**
     * Where the Git commands of the operation write their output.
     */
    @NotNull
    CommandOutputSink getOutput();

    /** Ends the operation; returns what is to be shown to the user, if anything. */
    @Nullable
    Result finish(@Nullable String message, @Nullable GitException exception);
}
