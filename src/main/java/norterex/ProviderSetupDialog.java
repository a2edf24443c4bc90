package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Lets the user add an account of a hosting provider when a repository is accessed for which none is configured;
 * the account is saved with the configured hosting providers.
 */
final class ProviderSetupDialog {
	private final RepositoryCredentialsFactory factory;
	private final HostingProvider provider;
	private final HostingSettings settings;
	private final KeyValueStore preferences;

	ProviderSetupDialog(@NotNull RepositoryCredentialsFactory factory, @NotNull HostingProvider provider, @NotNull HostingSettings settings, @NotNull KeyValueStore preferences) {
		this.factory = factory;
		this.provider = provider;
		this.settings = settings;
		this.preferences = preferences;
	}

	/** Shows the dialog and waits for it; the added account, {@code null} if the user cancelled. */
	@Nullable
	public ProviderConfig showAndGet() {
		// The dialog is built and opened on the UI thread, and this call waits for its result.
		final ProviderConfig config = UiRunner.callOnUi(() -> {
			final AddHostingProviderDialog dialog = new AddHostingProviderDialog(factory.hostingProviders.getAllProviders(), provider, settings, preferences, factory.settingsContext.getCertificateStore(), factory.parent);
			return dialog.open() == AbstractDialog.OK ? dialog.getProvider() : null;
		});
		// Only a ConfiguredProvider is saved. A cancelled dialog gives null, which fails the
		// instanceof, and any other config is returned unsaved.
		if (config instanceof ConfiguredProvider configuredProvider) {
			factory.hostingProviders.saveProvider(configuredProvider);
		}
		return config;
	}
}
