package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Decides by the path of its file whether the runs of a workflow are of interest.
 */
interface WorkflowFilter {
    boolean accepts(@NotNull String path);
}
