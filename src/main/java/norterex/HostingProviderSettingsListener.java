/*
 * Reacts to every settings change by re-reading the configured hosting providers; once the watched
 * provider id is among them, it hides its notice and removes itself from the registry, so it fires
 * at most one hide.
 */
package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

class HostingProviderSettingsListener implements SettingsListener {
  final HostingProviders settings;
  final String providerId;
  final ActionItem notification;
  final PreferenceRegistry eventBus;
  HostingProviderSettingsListener(HostingProviders settings, String providerId, ActionItem notification, PreferenceRegistry eventBus) {
    this.settings = settings;
    this.providerId = providerId;
    this.notification = notification;
    this.eventBus = eventBus;
  }

  @Override
  public void event(@NotNull Set keys) {
    Set configuredProviderIds = HostingProviderNotifier.collectConfiguredProviderIds(settings);
    if (configuredProviderIds.contains(providerId)) {
      notification.setVisible(false);
      eventBus.removeSettingsListener(this);
    }
  }
}
