package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The editor of a hosting account's settings: subclasses create and lay out their fields and move the values between
 * the fields and the settings.
 */
public abstract class SettingsEditor implements ProviderOperation {
	@Nullable
	private final Owner owner;
	@Nullable
	private Composite composite;

	protected SettingsEditor(@Nullable Owner owner) {
		this.owner = owner;
	}

	@Nullable
	public Owner getOwner() {
		return owner;
	}

	/** Builds the editor's fields in a new composite below the parent. */
	@NotNull
	public Composite createPanel(@NotNull Composite parent) {
		final Composite panel = new Composite(parent, SWT.NONE);
		composite = panel;
		createControls(panel);
		layoutControls(FieldLayout.createForm(panel), panel);
		return panel;
	}

	@Nullable
	public Composite getComposite() {
		return composite;
	}

	// The hooks below are where subclasses add their fields; the base editor has none of its own.
	protected void createControls(@NotNull Composite composite) {
	}

	protected void layoutControls(FieldLayout layout, Composite composite) {
	}

	public void layoutSettings(@NotNull ButtonArgs args) {
	}

	public void registerEditors(@NotNull PreferencePage page) {
	}

	protected void loadSettings(@NotNull Object settings) {
	}

	public void saveSettings(@NotNull Object settings) {
	}

	@NotNull
	@Override
	public Composite createControl(@NotNull UiContext context, @NotNull PreferencePage page, @NotNull Composite parent) {
		final Composite panel = createPanel(parent);
		registerEditors(page);
		return panel;
	}

	@Override
	public void validate(@NotNull CachedSite site) throws SettingsValidationException {
		saveSettings(site);
	}
}
