package norterex;

import org.jetbrains.annotations.NotNull;

public final class ProxyFactory {
    private ProxyFactory() {
    }

    /**
     * The proxy settings of the section; the password is kept in {@code passwordStore} under
     * {@code passwordKey}. Reading them needs no interaction, so the callback is not asked.
     */
    @NotNull
    public static ProxySettings create(@NotNull SettingsStore section, @NotNull SettingsStore passwordStore,
                                       @NotNull String passwordKey, @NotNull SettingsCallback callback) {
        return new ProxySettings(section, passwordStore, passwordKey);
    }
}
