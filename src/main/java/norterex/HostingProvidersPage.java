/*
 * Shows the configured hosting accounts in a list and, below it, a combo of the enabled providers
 * with an Add button. The button opens the configurer for the chosen provider and then refills the
 * list, so a saved account appears at once.
 */
package norterex;

import java.util.List;
import java.util.concurrent.Executor;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.jetbrains.annotations.NotNull;

/**
 * The accounts of the hosting providers: lists the configured ones and adds an account of the chosen provider.
 */
final class HostingProvidersPage implements SettingsPage
{
	public static final String KEY = "settings.preferences.hostingProviders";

	private final HostingProviders hostingProviders;
	private final PreferenceRegistry preferenceRegistry;
	private final Executor executor;
	/**
	 * Set by createControl; fillAccounts uses it, so it may only run after the control exists.
	 */
	private org.eclipse.swt.widgets.List accountList;

	HostingProvidersPage(@NotNull final HostingProviders hostingProviders, @NotNull final PreferenceRegistry preferenceRegistry,
						 @NotNull final Executor executor)
	{
		this.hostingProviders = hostingProviders;
		this.preferenceRegistry = preferenceRegistry;
		this.executor = executor;
	}

	@Override
	public String getTitle()
	{
		return "Hosting Providers";
	}

	@Override
	@NotNull
	public Control createControl(@NotNull final Composite parent)
	{
		final Composite panel = new Composite(parent, SWT.NONE);
		// Three columns hold the label, the combo and the button; the list spans all three.
		panel.setLayout(new GridLayout(3, false));

		accountList = new org.eclipse.swt.widgets.List(panel, SWT.BORDER | SWT.SINGLE | SWT.V_SCROLL);
		accountList.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1));
		fillAccounts();

		new Label(panel, SWT.NONE).setText("Provider:");
		final Combo providerCombo = new Combo(panel, SWT.READ_ONLY);
		// Combo items are added in this list's order, so a combo index picks the same provider
		// from this list.
		final List<HostingProvider> providers = HostingProviders.getEnabled();
		for (HostingProvider provider : providers) {
			providerCombo.add(provider.getLabel(true));
		}
		if (!providers.isEmpty()) {
			providerCombo.select(0);
		}
		final Button addButton = new Button(panel, SWT.PUSH);
		addButton.setText("Add...");
		// With no enabled provider there is nothing to add, so the button stays disabled.
		addButton.setEnabled(!providers.isEmpty());
		addButton.addListener(SWT.Selection, e -> {
			final int index = providerCombo.getSelectionIndex();
			// A negative index means nothing is selected, and the click does nothing.
			if (index < 0) {
				return;
			}
			HostingProviderConfigurer.configure(providers.get(index), hostingProviders, preferenceRegistry, executor, (Callback) panel::getShell);
			// Refilled after configure returns so that an account it saved is listed.
			fillAccounts();
		});
		return panel;
	}

	private void fillAccounts()
	{
		accountList.removeAll();
		for (Object provider : hostingProviders.getAllProviders()) {
			// Each provider is cast to ProviderConfig; an account named work is listed as "work ("
			// plus its provider type's label plus ")".
			final ProviderConfig config = (ProviderConfig)provider;
			accountList.add(config.getName() + " (" + HostingProviders.getById(config.getType()).getLabel(true) + ")");
		}
	}
}
