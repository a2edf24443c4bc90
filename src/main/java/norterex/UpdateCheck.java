package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The settings of the check for updates of one product.
 */
public final class UpdateCheck {
    private final SettingsStore store;
    private final String product;

    public UpdateCheck(@NotNull final SettingsStore store, @NotNull final String product) {
        this.store = store;
        this.product = product;
    }

    @NotNull
    public SettingsStore getStore() {
        return store;
    }

    public void execute(@NotNull final SubscriptionCommand command) {
        command.run();
    }
}
