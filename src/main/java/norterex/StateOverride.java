package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The state a repository's entries are shown in while a result overrides their registered state.
 */
final class StateOverride extends RefState {
    @NotNull
    private final StateOverrideResult result;

    /**
     * Keeps the result that overrides the registered state.
     */
    StateOverride(@NotNull StateOverrideResult result) {
        this.result = result;
    }
}
