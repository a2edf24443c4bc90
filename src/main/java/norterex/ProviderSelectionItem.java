package norterex;

import java.util.UUID;

import org.jetbrains.annotations.NotNull;

/**
 * A hosting provider as a row of the provider selection: its id, the provider and its name.
 */
final class ProviderSelectionItem {
    @NotNull
    final UUID id;
    @NotNull
    final ProviderSite site;
    @NotNull
    private final String value;

    ProviderSelectionItem(@NotNull UUID id, @NotNull ProviderSite site, @NotNull String value) {
        this.id = id;
        this.site = site;
        this.value = value;
    }

    /**
     * The provider's name as the text of the row; id and site are read as package fields.
     */
    @NotNull
    public String getValue() {
        return value;
    }
}
