/*
 * Builds the AI panel for a commit dialog from four dependencies, which the panel later reads back
 * through its owner reference. createPanel returns null while the AI feature reports disabled.
 * Otherwise it wraps the given model in a mutable holder, so the panel can later store a
 * re-resolved model in it.
 */
package norterex;

import com.miratra.norterex.AppContext;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Creates the AI commit message panel for the commit dialog.
 */
class AiCommitDialogFactory {

	static final Logger LOG = LoggerFactory.getLogger("norterex.ai.commitMessageDialogChooser");

	@NotNull
	final ModelSupplier logWriterFactory;
	@NotNull
	final AppContext services;
	@NotNull
	final ClientEnvironmentFactory options;
	@NotNull
	final String messageTemplate;

	public AiCommitDialogFactory(
			@NotNull ModelSupplier logWriterFactory,
			@NotNull AppContext services,
			@NotNull ClientEnvironmentFactory options,
			@NotNull String messageTemplate) {
		this.logWriterFactory = logWriterFactory;
		this.services = services;
		this.options = options;
		this.messageTemplate = messageTemplate;
	}

	@Nullable
	public CommitPanelHost createPanel(
			@NotNull Model model,
			@NotNull AiClientFactory factory,
			UiContext uiContext) {
		if (services.getAiFeature().isDisabled()) {
			return null;
		}

		var commitHolder = new RefConsumer<>(model);

		return new AiCommitDialogPanel(this, commitHolder, uiContext, factory);
	}
}
