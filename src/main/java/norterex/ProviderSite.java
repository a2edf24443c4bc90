package norterex;

import java.util.UUID;

import org.jetbrains.annotations.NotNull;

/**
 * One configured account of a hosting provider: its id, the name of the provider type and the account's value
 * (e.g. the user or server it connects to).
 */
public interface ProviderSite {

    /**
     * The id for a new site.
     */
    @NotNull
    static UUID defaultSettings() {
        return UUID.randomUUID();
    }

    @NotNull
    Object getTarget();

    @NotNull
    UUID getId();

    /** The name of the provider type. */
    @NotNull
    String getName();

    boolean isEnabled();

    @NotNull
    String getValue();

    @NotNull
    default UUID getUuid() {
        return getId();
    }

    @NotNull
    default String getKind() {
        return getName();
    }

    @NotNull
    default String getProviderType() {
        return getName();
    }

    @NotNull
    default String getDisplayName() {
        return getValue().isEmpty() ? getName() : getName() + " (" + getValue() + ")";
    }
}
