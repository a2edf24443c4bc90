package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The state a repository's entries are shown in while a result overrides their registered state.
 */
final class StateOverride extends RefState {
    @NotNull
    private final Result2 result;

    StateOverride(@NotNull Result2 result) {
        this.result = result;
    }
}
