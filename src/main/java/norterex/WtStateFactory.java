package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Builds the working-tree selection policy for a log state.
 */
public interface WtStateFactory {

    SelectionPolicy createWtState(@NotNull LogState state);

}
