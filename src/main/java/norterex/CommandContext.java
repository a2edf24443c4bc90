package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface CommandContext {

    /**
     * May return null when no operation can be started; InitCommand then returns without doing
     * anything.
     */
    @Nullable
    Operation startOperation(RefreshRequest refreshRequest);

    @NotNull
    ClientEnvironmentFactory getEnvironmentFactory();

    void submit(@NotNull RepositoryTask repositoryTask);

    void setRepository(@NotNull FileStatus fileStatus);

    ExecutionSettings getTitle();

    /** Whether a command is in progress here; a context that queues no commands of its own has none. */
    default boolean isProcessingCommand() {
        return false;
    }
}
