package norterex;

import java.nio.file.Path;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public enum EnvMode implements EnvironmentFactory {
    /** The process gets the extensions of its listener, if any. */
    DEFAULT;

    @NotNull
    @Override
    public ProcessEnvironment create(@NotNull Path directory, @Nullable ProcessListener listener, boolean verbose) {
        return new ProcessEnvironment(listener != null ? listener.getExtensions() : List.of());
    }
}
