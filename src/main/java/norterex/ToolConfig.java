package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Settings of one tool view of the working tree window.
 */
public interface ToolConfig {
    @NotNull
    String getName();
}
