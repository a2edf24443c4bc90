/*
 * Edits the settings of a GitHub account. createControls builds a token field and, only for
 * Enterprise, a server URL field. layoutControls places them with a help label, registerEditors
 * wires them to checkEditor, and validate and saveSettings use the same fields. The other methods
 * read the fields that createControls sets, so it has to run first. Because urlField stays null
 * outside Enterprise, each later step tests it before use.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The settings of a GitHub account: the server of a GitHub Enterprise account and the personal access token.
 */
final class GitHubSettingsPanel extends SettingsEditor implements RepositoryListSource, EditorValidator {
	private final boolean enterprise;

	private LabeledField urlField;
	private PasswordField tokenField;

	GitHubSettingsPanel(@Nullable Owner owner, boolean enterprise) {
		super(owner);
		this.enterprise = enterprise;
	}

	@Override
	public void checkEditor(@NotNull Editor editor) throws ValidationException {
		// A blank token is rejected only when the token field itself is being checked.
		if (editor == tokenField && tokenField.isBlank()) {
			throw new ValidationException("Please enter a Personal Access Token for your GitHub account.");
		}

		if (editor == urlField) {
			final String url = urlField.getText();
			final Location location = url != null ? Location.parse(url) : null;
			if (location == null || !"http".equals(location.getScheme()) && !"https".equals(location.getScheme()) || location.getHost(false) == null) {
				throw new ValidationException("The entered URL is invalid - it should look like https://server");
			}
		}
	}

	@Override
	protected void createControls(@NotNull Composite composite) {
		super.createControls(composite);
		if (enterprise) {
			urlField = new LabeledField("Server URL", false, composite);
		}
		tokenField = new PasswordField("Token", composite);
		tokenField.initialize();
	}

	@Override
	protected void layoutControls(FieldLayout layout, Composite composite) {
		super.layoutControls(layout, composite);
		if (urlField != null) {
			layout.addField(urlField);
			layout.nextRow();
		}
		layout.addField(tokenField);
		layout.nextRow();
		// The help label is wrapped at 400 average character widths of the composite.
		layout.addControl(LabelFactory.createLabel("Provide a 'personal access token' which you can generate in your GitHub account settings (Developer settings). Required scopes are repo and read:org.", UiThread.getTheme().getLabelColor(), 400 * GcState.averageCharWidth(composite), composite), Alignment.BEGIN);
		layout.endRow();
	}

	@Override
	public void registerEditors(@NotNull PreferencePage page) {
		super.registerEditors(page);
		if (urlField != null) {
			page.registerCheckingEditor(urlField, this);
		}
		page.registerCheckingEditor(tokenField, this);
	}

	@Override
	public void validate(@NotNull CachedSite site) throws SettingsValidationException {
		try {
			if (urlField != null) {
				checkEditor(urlField);
			}
			checkEditor(tokenField);
		} catch (ValidationException ex) {
			// A failure in either field is turned into a single settings error, attached to the
			// token field.
			throw new SettingsValidationException(tokenField, "sgGitHubSettingsInvalid", ex.getMessage(), "Use a Personal Access Token from your GitHub account.");
		}
		// The superclass checks run only after both field checks have passed.
		super.validate(site);
	}

	@Override
	public void saveSettings(@NotNull Object settings) {
		super.saveSettings(settings);
		// The settings object is cast after the superclass has saved its part, so it must be a
		// GitHubCredentials.
		final GitHubCredentials credentials = (GitHubCredentials) settings;
		credentials.setToken(tokenField.getValue());
		if (urlField != null) {
			// The URL text was already checked in validate, where it had to parse with an http or
			// https scheme and a host.
			credentials.setServer(Location.parse(urlField.getText()));
		}
	}
}
