package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

// What locating and opening repositories depends on: the directory searches for repositories start from.
public interface RepositoryOptions extends ConfigContext {
    @NotNull
    Path getPath();

    @Override
    @NotNull
    default Path getIncludeBase() {
        return getPath();
    }
}
