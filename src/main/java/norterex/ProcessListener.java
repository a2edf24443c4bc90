package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Provides the environment extensions for the Git process of one command.
 */
public interface ProcessListener {
    @NotNull
    List<GitEnvironmentExtension> getExtensions();
}
