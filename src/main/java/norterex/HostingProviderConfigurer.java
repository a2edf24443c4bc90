package norterex;

import java.util.concurrent.Executor;

import org.jetbrains.annotations.NotNull;

/**
 * Lets the user add an account of a hosting provider for which none is configured yet and saves it with the hosting providers.
 */
final class HostingProviderConfigurer {
  private HostingProviderConfigurer() {
  }

  static void configure(@NotNull HostingProvider provider, @NotNull HostingProviders providers, @NotNull PreferenceRegistry preferenceRegistry, @NotNull Executor executor, @NotNull UiContext uiContext) {
    final HostingSettings settings = providers.getSettings();
    final ProviderConfig config = UiRunner.callOnUi(() -> {
      final AddHostingProviderDialog dialog = new AddHostingProviderDialog(providers.getAllProviders(), provider, settings, settings.getPreferences(PasswordStoreScope.DEFAULT), executor, uiContext);
      return dialog.open() == AbstractDialog.OK ? dialog.getProvider() : null;
    });
    if (config instanceof ConfiguredProvider configuredProvider) {
      providers.saveProvider(configuredProvider);
    }
  }
}
