package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Holds the selection of the log graph and selects what is asked for.
 */
public interface GraphSelectionHolder {
    void select(@NotNull NavigationRequest request);
}
