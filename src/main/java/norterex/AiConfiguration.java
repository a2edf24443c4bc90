/*
 * Immutable holder of a required primary ConsentStore, an optional secondary one and an enabled
 * flag. primary() and getPrimary() return the same store, and secondary() and getReasoning()
 * return the same store, which may be null. No fallback is applied here.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class AiConfiguration {
    private final @NotNull ConsentStore primary;
    private final @Nullable ConsentStore secondary;
    private final boolean enabled;

    public AiConfiguration(@NotNull ConsentStore primary, @Nullable ConsentStore secondary, boolean enabled) {
        this.primary = primary;
        this.secondary = secondary;
        this.enabled = enabled;
    }

    public @NotNull ConsentStore primary() {
        return primary;
    }

    public @Nullable ConsentStore secondary() {
        return secondary;
    }

    public @NotNull ConsentStore getPrimary() {
        return primary;
    }

    /** The model for reasoning tasks, null to use the primary one. */
    public @Nullable ConsentStore getReasoning() {
        return secondary;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
