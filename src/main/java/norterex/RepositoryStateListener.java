package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Receives the states of the repositories of the repository list: local changes, branch, ahead/behind counts.
 */
public interface RepositoryStateListener {
    void onChanged(@NotNull Path path);

    void setRemoteDifference(@NotNull Path path, boolean hasDifference);

    void setLocalState(@NotNull Path path, boolean changed, @NotNull String branch, boolean active);

    void setCounts(@NotNull Path path, int ahead, int behind, @Nullable String remote);
}
