package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Entries that a view adds to its context menu when it opens.
 */
public final class MenuContribution {
    @NotNull
    private final PopupMenuProvider provider;

    public MenuContribution(@NotNull PopupMenuProvider provider) {
        this.provider = provider;
    }

    @NotNull
    public PopupMenuProvider getProvider() {
        return provider;
    }
}
