/*
 * Shows at most one "integration not yet configured" notice per hosting provider type name for as
 * long as the static shownProviderIds set lives. It first gathers enabled providers whose type
 * name is neither configured nor already announced, then walks the model's remote branches and
 * announces a provider the first time a branch URL maps to it. Each notice gets a settings
 * listener that hides it once the provider appears in the configuration. A license setting read at
 * class load can turn the whole check off.
 */
package norterex;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executor;

import org.jetbrains.annotations.NotNull;

public class HostingProviderNotifier {

  /**
   * Type names already announced; static, so it spans every repository and every call.
   */
  private static final Set shownProviderIds = new HashSet();

  /**
   * Read once when the class loads; true makes notifyUnconfiguredProviders return immediately.
   */
  private static final boolean skipHostingProviderCheck = LicenseSettings.getBoolean("hostingProvider.skipCheckForConfigurations", false);

  public static void notifyUnconfiguredProviders(@NotNull Model model,
                                                 @NotNull NotificationManager notificationManager,
                                                 @NotNull ActionGroup actionGroup,
                                                 @NotNull HostingProviders hostingProviders,
                                                 @NotNull PreferenceRegistry preferenceRegistry,
                                                 @NotNull Executor executor,
                                                 @NotNull UiContext uiContext) {
    if (skipHostingProviderCheck) return;

    Set configuredProviderIds = collectConfiguredProviderIds(hostingProviders);

    // Holds provider objects, while the configured and shown sets hold type names; removal below
    // therefore relies on the same provider object being returned by findEnabledByUrl.
    Set fallbackEnabledProviders = new HashSet();
    for (HostingProvider provider : HostingProviders.getEnabled()) {
      String typeName = provider.getTypeName();
      // Configured provider ids are compared with type names, so a provider counts as configured
      // only when its stored provider id equals its type name.
      if (!configuredProviderIds.contains(typeName) && !shownProviderIds.contains(typeName)) {
        fallbackEnabledProviders.add(provider);
      }
    }

    List branches = model.getRemoteRefs().getBranches();
    for (Object aBranch : branches) {
      RefStorage branch = (RefStorage)aBranch;
      Location url = branch.getUrl();
      HostingProvider hostingProvider = null;
      if (url != null) {
        hostingProvider = HostingProviders.findEnabledByUrl(url);
      }
      // Branches without a URL, or whose URL matches no enabled provider, are skipped.
      if (hostingProvider == null) continue;
      String typeName = hostingProvider.getTypeName();
      // remove returns true only for the first branch of a provider, so two remotes on the same
      // host yield one notice, and providers with no matching branch get none.
      if (fallbackEnabledProviders.remove(hostingProvider)) {
        // The type name is marked before showing, so later calls skip it even if the notice is
        // dismissed without configuring.
        shownProviderIds.add(typeName);

        String itemId = "hosting-provider-could-be-configured-" + hostingProvider.getTypeName();

        ActionItem notification = new HostingProviderNotification("hostingProviderIntegrationNotYetConfigured", itemId, null,
                                                                          hostingProvider.getLabel(false) + "-integration is not yet configured.",
                                                                          NotificationLevel.INFO, actionGroup, true, notificationManager,
                                                                          hostingProvider, hostingProviders, typeName, preferenceRegistry,
                                                                          executor, uiContext);
        notification.show();
        // The listener closes the notice and unregisters itself once the type name shows up in the
        // configured providers.
        preferenceRegistry.addSettingsListener("settings.preferences.hostingProviders", new HostingProviderSettingsListener(hostingProviders, typeName, notification, preferenceRegistry));
      }
    }
  }

  @NotNull
  static Set collectConfiguredProviderIds(@NotNull HostingProviders hostingProviders) {
    Set result = new HashSet();
    List allProviders = hostingProviders.getAllProviders();
    for (Object allProvider : allProviders) {
      ProviderConfig providerConfig = (ProviderConfig)allProvider;
      result.add(providerConfig.getProviderId());
    }
    return result;
  }
}
