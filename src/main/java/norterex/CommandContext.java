package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface CommandContext {

    @Nullable
    Operation startOperation(RefreshRequest refreshRequest);

    @NotNull
    ClientEnvironmentFactory getEnvironmentFactory();

    void submit(@NotNull RepositoryTask repositoryTask);

    void setRepository(@NotNull FileStatus fileStatus);

    ExecutionSettings getTitle();
}
