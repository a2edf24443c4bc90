package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Runs the stash-related git work for the chosen ProceedOption and may throw GitException.
 */
public interface StashOperationRunner {
   void runOperation(ProceedOption option, @NotNull GitRepository client, OutputMode outputMode, Progress progress) throws GitException;
}
