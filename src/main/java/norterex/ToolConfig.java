package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Settings of one tool view of the working tree window.
 */
public interface ToolConfig {
    @NotNull
    String getName();

    /** The command line of the tool; the paths of the selected files are appended. */
    @NotNull
    List<String> getCommandLine();
}
