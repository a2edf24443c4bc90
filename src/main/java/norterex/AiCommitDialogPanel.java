/*
 * Adds the AI run and generate buttons to a commit dialog's button bar and connects them to a
 * PromptController. createPanel must run once, before setReadOnly or setModel; it builds the
 * message manager, both actions and the editor, then starts the editor. Through its callback, the
 * editor updates the run action and a visibility flag that shows or hides both buttons together.
 */
package norterex;

import java.util.Set;
import java.util.function.Consumer;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;

class AiCommitDialogPanel implements CommitPanelHost {

	final AiCommitDialogFactory owner;
	final RefConsumer<Model> commitHolder;
	final UiContext uiContext;
	final AiClientFactory contextFactory;
	private PromptController editor;
	private Button runButton;
	Button generateButton;
	private boolean visible;
	private CommitDialogHost dialogHost;

	AiCommitDialogPanel(
			AiCommitDialogFactory owner,
			RefConsumer<Model> commitHolder,
			UiContext uiContext,
			AiClientFactory contextFactory) {
		this.owner = owner;
		this.commitHolder = commitHolder;
		this.uiContext = uiContext;
		this.contextFactory = contextFactory;
	}

	@Override
	public void createPanel(@NotNull CommitDialogHost dialogHost, @NotNull ButtonBar buttonBar, @NotNull Composite parent) {
		this.dialogHost = dialogHost;

		Assert.assertTrue(editor == null && runButton == null);

		var messageManager = new CommitMessageManager(
				owner.options,
				owner.services,
				(Consumer<Model>) (Model m) -> {
					owner.services.getExecutor().execute(()  -> {
						try {
							// A model chosen in the message manager is resolved on the services
							// executor, and exactly one result is expected for the one input. The
							// holder is updated only on the UI thread, and a GitException is only
							// logged, so the previous model stays in the holder.
							var commits = Model.resolveAll(Set.of(m), owner.options);
							Assert.assertTrue(commits.size() == 1);
							UiThread.runOnUiThread(() -> {
										commitHolder.set(commits.iterator().next());
									},
									runButton
							);
						} catch (GitException e) {
							AiCommitDialogFactory.LOG.error(e.getMessage(), e);
						}
					});
				},
				() -> dialogHost.getShell().isDisposed(),
				uiContext);

		// The generate action needs the editor before the editor exists, so it gets this holder,
		// which is filled right after the editor is built.
		var ai = new RefConsumer<PromptController>();
		var generateAction = new AiGenerateAction(this, ai, messageManager);
		generateAction.setIcon(new DisabledAwareImageSource(
				Theme.current()));

		var runAction = new AiRunnableAction(() -> {
			setReadOnly(false);
		});

		editor = new PromptController(
			new AiMessageAccessor(this, dialogHost),
			owner.logWriterFactory,
			() -> AiConcurrency.NONE,
			(@NotNull Action action, String s, boolean b) -> {
			// The run button takes the action and its label, and the generate toggle and both
			// buttons follow the flag b.
			runAction.applyResult(action, s);

			generateAction.setSelected(b);
			visible = b;
			updateVisibility();
		}, messageManager);

		ai.set(editor);

		runAction.editor = editor;

		// This starts the editor before the buttons exist. updateVisibility returns early while
		// runButton is null, and the call after the buttons are created applies the stored flag.
		setReadOnly(false);

		runButton = ButtonFactory.create(runAction, parent);
		generateButton = ButtonFactory.create(generateAction, parent);

		updateVisibility();

		buttonBar.add(runButton);
		buttonBar.add(generateButton);
	}

	@Override
	public void setModel(@NotNull ButtonArgs args) {
		args.add(this.runButton);
	}

	@Override
	public void setReadOnly(boolean readOnly) {
		// Requires createPanel to have run, and does nothing when the factory yields no client.
		// With readOnly true, the dialog's current editor text is passed to the editor; otherwise
		// null is passed.
		Assert.assertNotNull(editor);

		var client = contextFactory.create();
		if (client == null) {
			return;
		}

		var context = AiRequestContext.create(commitHolder.get(), client);

		var requiredKeyAlert = AiSettingsListener.create(
				context.root(),
				owner.services,
				uiContext);

		var currentMessage = readOnly ? dialogHost.getEditor() : null;

		editor.start(
				context,
				currentMessage,
				requiredKeyAlert,
				owner.services.getScope(),
				owner.messageTemplate);
	}

	private void updateVisibility() {
		if (runButton == null) {
			return;
		}
		runButton.setVisible(visible);
		generateButton.setVisible(visible);
	}
}
