package norterex;

import org.jetbrains.annotations.NotNull;

public interface ExecutionListener {
    void executeCommand(@NotNull GitClient client);
}
