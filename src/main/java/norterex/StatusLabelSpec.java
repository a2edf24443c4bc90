package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The status label of a window's status bar.
 */
final class StatusLabelSpec {
    /**
     * Only holds the static factory and is never instantiated.
     */
    private StatusLabelSpec() {
    }

    /** The text the label is created with and sized for until the first status is shown. */
    @NotNull
    static String create() {
        return "Ready";
    }
}
