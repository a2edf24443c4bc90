package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface ExecutionListener extends ProcessListener {
    void executeCommand(@NotNull GitClient client);

    /** By default the commands run without environment extensions. */
    @NotNull
    @Override
    default List<GitEnvironmentExtension> getExtensions() {
        return List.of();
    }
}
