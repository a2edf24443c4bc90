/*
 * An informational notice telling the user that the product has special support for one hosting
 * provider, with a "Configure Now" action. Pressing that action hides the notice and starts
 * provider configuration, but only if the provider id is still missing from the configured ids at
 * that moment. Any other action id goes to the base class, and dismissal is forwarded to the base
 * class's dismiss with the argument 1. The provider, settings, registry, executor and UI context
 * are held only so they can be handed to the configurer.
 */
package norterex;

import java.util.Set;
import java.util.concurrent.Executor;

import org.jetbrains.annotations.NotNull;

class HostingProviderNotification extends ActionItem {
  /**
   * The same id is registered as the button's action in render and matched in runAction; the two
   * must agree or the button does nothing special.
   */
  private final String configureActionId = "configure";

  final HostingProvider provider;
  final HostingProviders settings;
  final String providerId;
  final PreferenceRegistry eventBus;
  final Executor executor;
  final UiContext taskContext;

  HostingProviderNotification(String id,
                              String tag,
                              String version,
                              String text,
                              NotificationLevel level,
                              ActionGroup actionGroup,
                              boolean autoHide,
                              NotificationManager notificationManager,
                              HostingProvider provider,
                              HostingProviders settings,
                              String providerId,
                              PreferenceRegistry eventBus,
                              Executor executor,
                              UiContext taskContext) {
    super(id, tag, version, text, level, actionGroup, autoHide, notificationManager);
    this.provider = provider;
    this.settings = settings;
    this.providerId = providerId;
    this.eventBus = eventBus;
    this.executor = executor;
    this.taskContext = taskContext;
  }

  @Override
  public void render(@NotNull TextBuilder text, @NotNull NoticeActions actions) {
    // The message is the product name, the provider's label and a pointer to the Preferences,
    // joined into one sentence.
    text.append(ProductInfo.getName() + " provides special support for ");
    text.append(provider.getLabel(false));
    text.append(". The integration can be configured in the Preferences.");
    actions.addAction("Configure Now", configureActionId);
    actions.addBreak();
    actions.addGap();
    actions.addBreak();
    actions.addSpacer();
  }

  @Override
  public void runAction(@NotNull String id) {
    if (id.equals(configureActionId)) {
      // The notice is hidden before the check, so it goes away even when the provider was
      // configured in the meantime and no configuration is started.
      setVisible(false);
      Set configuredProviderIds = HostingProviderNotifier.collectConfiguredProviderIds(settings);
      // Configured ids are re-read here rather than cached, so a configuration added after the
      // notice appeared prevents a second configuration.
      if (!configuredProviderIds.contains(providerId)) {
        HostingProviderConfigurer.configure(provider, settings, eventBus, executor, taskContext);
      }
    }
    else {
      super.runAction(id);
    }
  }

  @Override
  protected void onDismiss() {
    dismiss(1);
  }
}
