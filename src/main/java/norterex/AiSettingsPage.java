/*
 * Builds the AI Integration settings page in one of four layouts, chosen from the per-user
 * disabled flag and the availability reported by the AI config read from Git config. create loads
 * that config once; a read failure is logged and treated as having no config. createControl may
 * add a checkbox whose meaning depends on the layout, and records in toggleValue what ticking it
 * should set the disabled flag to. applyChanges, run afterwards, writes that value and, for a
 * generated config, deletes the generated config. The updated callback runs on every path except a
 * failed deletion, which shows an error instead.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Settings page for the AI integration.
 */
public final class AiSettingsPage implements SettingsPage {

	@NotNull private final AiPreferences preferences;
	/**
	 * Null when there is no Git config or it failed to load; the page then shows the "not yet
	 * configured" layout unless AI is disabled.
	 */
	private final AiAvailability state;
	@Nullable private final GitConfig gitConfig;
	@NotNull private final ConfigContext context;
	private final int maxWidth;
	/**
	 * Stays null in the "manually configured" layout, which offers no checkbox, and applyChanges
	 * treats null as "no change".
	 */
	private CheckBox toggle;
	/**
	 * The value passed to setDisabled when the box is ticked: false re-enables in the disabled
	 * layout, and true disables in the other layouts.
	 */
	private boolean toggleValue;

	public static AiSettingsPage create(@NotNull AiPreferences preferences, @Nullable GitConfig gitConfig, @NotNull ConfigContext context, int maxWidth) {
		AiConfig config;
		try {
			// Without a Git config no load is attempted and config stays null.
			config = gitConfig != null ? AiConfig.load(gitConfig, context) : null;
		} catch(ConfigException e) {
			Loggers.get("preferences.ai").warn("failed to read AI config", e);
			config = null;
		}
		
		AiAvailability state = config != null ? config.getAvailability() : null;
		return new AiSettingsPage(preferences, state, gitConfig, context, maxWidth);
	}

	private AiSettingsPage(@NotNull AiPreferences preferences, @Nullable AiAvailability state, @Nullable GitConfig gitConfig, @NotNull ConfigContext context, int maxWidth) {
		this.preferences = preferences;
		this.state = state;
		this.gitConfig = gitConfig;
		this.context = context;
		this.maxWidth = maxWidth;
	}
	
	@Override
	public String getTitle() {
		return "AI Integration";
	}

	@Override
	public @NotNull Control createControl(@NotNull Composite parent) {
		Composite root = CompositeFactory.createComposite(parent);
		ButtonArgs buttonArgs = ButtonArgs.create();
		DialogBuilder builder = DialogBuilder.create(root);

		// The disabled check comes before any availability check, so a generated or present config
		// still shows the disabled layout.
		if(this.preferences.isDisabled()) {
			this.showStatus("disabled globally", "", root, builder);
			
			builder.addSpace();
			this.toggle = new CheckBox("Enable AI integration", root);
			this.toggleValue = false;
			builder.add(this.toggle.getControl());
			builder.addSmallSpace();
			builder.add(
				LabelFactory.create(
					"When enabled, the AI button appears in the Commit Message view and the Commit dialog. Click it to complete the initial setup.",
					UiThread.getInstance().getDefaultStyle(),
					this.maxWidth,
					root
				)
			);
		} else if(this.state == AiAvailability.generated) {
			// Ticking the box in this layout also deletes the generated config in applyChanges.
			this.showStatus("configured globally", ". Change it via AI button > *Reconfigure*", root, builder);

			builder.addSpace();
			this.toggle = new CheckBox("Disable AI integration (globally)", root);
			this.toggleValue = true;
			builder.add(this.toggle.getControl());

			builder.addSpace();
			this.showDocsLink(root, builder);
		} else if(this.state == AiAvailability.present) {
			this.showStatus("manually configured", "", root, builder);
			
			builder.addSpace();
			builder.add(LabelFactory.create("To change it, edit your Git config files directly.", UiThread.getInstance().getDefaultStyle(), this.maxWidth, root));
			builder.addSmallSpace();

			this.showDocsLink(root, builder);
		} else {
			this.showStatus("not yet configured", " (globally)", root, builder);
			
			builder.addSpace();
			builder.add(
				LabelFactory.create(
					"To configure, click the AI button in the Commit Message view or the Commit dialog.",
					UiThread.getInstance().getDefaultStyle(),
					this.maxWidth,
					root
				)
			);
	
			this.toggle = new CheckBox("Force disabling AI integration (globally)", root);
			this.toggleValue = true;
			builder.addSpace();
			builder.add(this.toggle.getControl());
			builder.addSmallSpace();
			builder.add(
				LabelFactory.create(
					"Note: Some repositories may already have per-repository AI settings.",
					UiThread.getInstance().getDefaultStyle(), this.maxWidth, root
				)
			);
		}
		
		// Only the three layouts that created a checkbox reach this; the button arguments are
		// applied to it here.
		if (this.toggle != null) {
			this.toggle.apply(buttonArgs);
		}
		return root;
	}
	
	@Override
	public void configure(@NotNull ButtonArgs args) {}
	
	public void applyChanges(@NotNull UiContext uiContext, @NotNull Runnable updated) {
		// An unticked checkbox, or none at all, writes nothing and just reports completion.
		if(this.toggle == null || !this.toggle.isSelected()) {
			updated.run();
		} else {
			// The flag is written before the deletion is attempted, so a failed deletion leaves
			// the flag changed while updated never runs.
			this.preferences.setDisabled(this.toggleValue);
			// Deletion happens only when the page was built from a generated config.
			if(this.gitConfig != null && this.state == AiAvailability.generated) {
				try {
					AiSetupWizard.deleteGeneratedConfig(this.gitConfig, this.context);
					updated.run();
				} catch(GitException e) {
					ErrorHandler.showError(e, false, uiContext);
				}
			} else {
				updated.run();
			}
		}
	}

	private void showStatus(@NotNull String status, @NotNull String statusPrologue, @NotNull Composite root, @NotNull DialogBuilder builder) {

		// For example, status "not yet configured" with prologue " (globally)" renders as "The AI
		// integration is *not yet configured* (globally).", because the prologue text is appended
		// after the status.
		builder.add(
			LabelFactory.createWithStyle(
				"The AI integration is *" + status + "*" + statusPrologue + ".",
				UiThread.getInstance().getEmphasizedStyle(),
				this.maxWidth,
				root,
				StatusLabelStyle.INSTANCE
			)
		);
	}

	private void showDocsLink(@NotNull Composite root, @NotNull DialogBuilder builder) {
		builder.add(
			LabelFactory.createWithStyle("Learn how to tailor AI for your projects with the complete [https://docs.vendor.example/Manual/Integrations/AI NorteRex AI Integration documentation].",
							UiThread.getInstance().getDefaultStyle(), this.maxWidth, root, LinkLabelStyle.INSTANCE)
		);
	}
}
