package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A step of a git-flow command, run once local changes have been stashed as needed.
 */
public interface FlowOperation {
    void runOperation(@NotNull OutputMode output, @NotNull Progress progress) throws GitException;
}
