package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Settings of the tool views of the working tree window.
 */
public interface ToolsSettings {
    /** The configured tool views in their order. */
    @NotNull
    List<ToolConfig> getTools();
}
