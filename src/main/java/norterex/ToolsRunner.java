package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The register of the configured tools of the main window.
 */
public interface ToolsRunner {
    @NotNull
    List<ToolsItem> getTools();
}
