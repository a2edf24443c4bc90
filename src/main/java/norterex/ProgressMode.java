package norterex;

import org.jetbrains.annotations.NotNull;

public enum ProgressMode implements ExecutionListener {
    /** Shows no progress for the executed commands. */
    NONE;

    @Override
    public void executeCommand(@NotNull final GitClient client) {
    }
}
