/*
 * Wizard dialog that adds one hosting provider account. performFinish loads a site from the stored
 * account settings and lets the panel validate it. It then rejects a duplicate, gives the site a
 * name no existing entry uses, and passes it with the onSaved callback to a connectivity check run
 * through TaskRunner. That callback repeats the duplicate check with error reporting, creates the
 * provider entry from the site, copies the site data into it, clears the site's cache and moves
 * the wizard to step 2. getProvider returns that entry.
 */
package norterex;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.function.Consumer;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

final class AddHostingProviderDialog extends WizardDialog {
	private final Collection existingSettings;
	private final HostingProvider providerType;
	private final Consumer onSaved;
	private final UiContext parent;
	private final ProviderOperation panel;
	@NotNull
	private final KeyValueStore accountSettings;
	private final Executor executor;

	private ProviderConfig provider;

	public AddHostingProviderDialog(@NotNull Collection existingSettings, @NotNull HostingProvider providerType, @NotNull HostingSettings settingsContext, @NotNull KeyValueStore accountSettings, @NotNull Executor executor, @NotNull UiContext parent) {
		super(268437600, "sgHostingProviderAdd", "Add " + providerType.getLabel(true) + " account", "Set or select the options according to your account.", parent);
		this.accountSettings = accountSettings;
		this.executor = executor;
		// If the duplicate check with error reporting fails, the callback stops before creating an
		// entry, so provider and the wizard step stay unchanged.
		Consumer<CachedSite> onSaved = (cachedSite -> {
			if (!HostingProviderDuplicateCheck.checkDuplicateReportingErrors(existingSettings, providerType, cachedSite, parent)) {
				return;
			}

			provider = providerType.createEntry(cachedSite.getId(), settingsContext);
			provider.applyData(cachedSite);
			cachedSite.clearCache();

			setStep(2);
		});

		this.existingSettings = existingSettings;
		this.providerType = providerType;
		this.onSaved = onSaved;
		this.parent = parent;
		panel = providerType.createOperation(null, existingSettings, executor, parent);

		setTitle("Add Hosting Provider");
		getButtons().setPrimaryText("Add");
	}

	@NotNull
	@Override
	protected Control createControl(@NotNull Composite parent) {
		PreferencePage pg = getPreferencePage();
		Control control = panel.createControl(context, pg, parent);
		return control;
	}

	@Override
	protected void performFinish() {
		CachedSite site = providerType.loadCachedSite(new Object(), ProviderSite.defaultSettings(), accountSettings);
		try {
			panel.validate(site);
			HostingProviderDuplicateCheck.checkDuplicate(existingSettings, providerType, site);

			Set names = collectNames(existingSettings);
			String name = providerType.getUrlFor(site);
			// Example: with existing names x and x (1), a name x is tried as x, then x (1), and
			// ends as x (2).
			String uniqueName = name;
			int i = 1;
			// append a counter until the name is not used yet
			while ((i < Integer.MAX_VALUE) && names.contains(uniqueName)) {
				uniqueName = name + " (" + i + ")";
				i++;
			}
			site.setValue(uniqueName);
		} catch (SettingsValidationException e) {
			ErrorReporter.report(e, parent);
			return;
		}

		TaskRunner.run(new ConnectivityCheck(providerType, site, onSaved, new ConnectivityCallback(parent), executor), executor, "Checking connectivity", false, true, parent);
	}

	@NotNull
	public ProviderConfig getProvider() {
		return this.provider;
	}

	/**
	 * Each element of the collection is read as a ProviderSite, and duplicate names collapse into
	 * one entry of the set.
	 */
	private static Set<String> collectNames(@NotNull Collection collection) {
		Set<String> names = new HashSet<>();
		for (Iterator<ProviderSite> iterator = collection.iterator(); iterator.hasNext(); ) {
			ProviderSite site = iterator.next();
			names.add(site.getName());
		}
		return names;
	}
}
