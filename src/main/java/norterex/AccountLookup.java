package norterex;

import java.util.UUID;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Looks up the configured account a hosting request runs for, while a window waits for it.
 */
public final class AccountLookup {
    @NotNull
    private final UiContext context;

    private AccountLookup(@NotNull UiContext context) {
        this.context = context;
    }

    @NotNull
    public static AccountLookup forCallback(@NotNull UiContext context) {
        return new AccountLookup(context);
    }

    @NotNull
    public UiContext getContext() {
        return context;
    }

    /** The account with the id, {@code null} if it is no longer configured. */
    @Nullable
    public CachedSite find(@NotNull ProviderOptions options, @NotNull UUID id) {
        return options.findSite(id);
    }
}
