package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * How an action that starts a feature runs: the question the user confirms first, if any.
 */
public final class FeatureOptions {
    @Nullable
    private final String confirmation;

    /**
     * @param confirmation the question asked before the feature starts, null to start right away
     */
    public FeatureOptions(@Nullable String confirmation) {
        this.confirmation = confirmation;
    }

    @Nullable
    public String getConfirmation() {
        return confirmation;
    }
}
