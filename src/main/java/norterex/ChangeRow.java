package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A row of the table of remotes whose hosting provider changes: the remote, its provider before and after.
 */
final class ChangeRow {
    @NotNull
    final RefStorage item;
    @Nullable
    final ProviderSiteInfo oldProvider;
    @Nullable
    final ProviderSite newProvider;
    final boolean unchanged;

    ChangeRow(@NotNull RefStorage item, @Nullable ProviderSiteInfo oldProvider, @Nullable ProviderSite newProvider, boolean unchanged) {
        this.item = item;
        this.oldProvider = oldProvider;
        this.newProvider = newProvider;
        this.unchanged = unchanged;
    }
}
