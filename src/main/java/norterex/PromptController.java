package norterex;

import java.util.List;
import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Drives the AI commit message generation of a commit message editor: the chosen prompt, the running state and the
 * messages shown beside the editor.
 */
final class PromptController {

	/** Receives the icon, message and running state to show. */
	interface StateListener {
		void apply(@NotNull Action action, @Nullable String message, boolean running);
	}

	@NotNull
	private final CommitHandler messageHandler;
	@NotNull
	private final ModelSupplier modelSupplier;
	@NotNull
	private final Supplier<AiConcurrency> concurrency;
	@NotNull
	private final StateListener stateListener;
	@NotNull
	private final CommitMessageManager manager;

	@Nullable
	private Runnable onChange;
	@Nullable
	private String message;
	@Nullable
	private String action;
	private boolean running;
	@Nullable
	private String selectedId;
	@Nullable
	private AiRequestContext context;
	@Nullable
	private CommitMessageComposer composer;
	@Nullable
	private AiClient client;

	PromptController(@NotNull CommitHandler messageHandler,
	                 @NotNull ModelSupplier modelSupplier,
	                 @NotNull Supplier<AiConcurrency> concurrency,
	                 @NotNull StateListener stateListener,
	                 @NotNull CommitMessageManager manager) {
		this.messageHandler = messageHandler;
		this.modelSupplier = modelSupplier;
		this.concurrency = concurrency;
		this.stateListener = stateListener;
		this.manager = manager;
	}

	/** The commit message prompt to use: the one chosen in the settings, else the first configured one. */
	@Nullable
	static CommitMessageConfig resolve(@Nullable AiConfig config, @NotNull AiPreferences store) {
		if (config == null)
			return null;

		final List<CommitMessageConfig> prompts = config.getCommitMessages();
		final String active = store.getActiveGenerator();
		for (CommitMessageConfig prompt : prompts) {
			if (prompt.getName().equals(active))
				return prompt;
		}
		return prompts.isEmpty() ? null : prompts.getFirst();
	}

	@Nullable
	private CommitMessageConfig findPrompt(@Nullable AiConfig config) {
		if (config != null && selectedId != null) {
			for (CommitMessageConfig prompt : config.getCommitMessages()) {
				if (prompt.getName().equals(selectedId))
					return prompt;
			}
		}
		return resolve(config, manager.getStore());
	}

	void setOnChange(@Nullable Runnable onChange) {
		this.onChange = onChange;
	}

	/** Adds the item that generates the message; returns whether there is one, so its options may follow. */
	boolean addMenuItems(@NotNull MenuBuilder menu) {
		if (message != null)
			menu.addInfo(message);
		if (composer != null)
			menu.add(new Command("Generate Commit Message") {
				@Override
				protected void performAction() {
					compose();
				}
			});
		return composer != null;
	}

	/**
	 * The message is cleared after the menu is built, so it shows in one menu only.
	 */
	void handle(@NotNull MenuBuilder menu) {
		addMenuItems(menu);
		onMessage(null);
	}

	void onMessage(@Nullable String message) {
		this.message = message;
		update();
	}

	void onStateChanged(boolean running, @Nullable String action) {
		this.running = running;
		this.action = action;
		update();
	}

	/** Creates the composer for the given connection (without one, the chosen prompt's LLM) with the chosen prompt, or {@code null} if nothing can be generated. */
	@Nullable
	CommitMessageComposer createComposer(@Nullable CommitContext context,
	                                     @Nullable AbstractLlmConnection connection,
	                                     @Nullable AiSession session,
	                                     @NotNull UsageStats usageStats,
	                                     @NotNull String promptId) {
		// Without a context, client or session nothing can be generated, and any earlier composer
		// stays as it was.
		if (context == null || context.getClient() == null || session == null)
			return null;
		// A repository's own config is preferred over that of the request context's root. With
		// neither, the config is null and so is the prompt.
		final AiConfig aiConfig = context instanceof RepoFeatureContext repo ? repo.getConfig() : this.context != null ? this.context.root().getAiConfig() : null;
		final CommitMessageConfig config = findPrompt(aiConfig);
		if (config == null) {
			// an AI configuration that could not be read, e.g. for a missing model, says why nothing can be generated
			if (context instanceof RepoFeatureContext repo && repo.getExtension() != null)
				onMessage(repo.getExtension().getMessage());
			return null;
		}
		// A given connection wins over opening the prompt's provider.
		final AbstractLlmConnection output = connection != null ? connection
				: config.getProvider().open(modelSupplier.supply(RewordingPrompt.fromConfig(config), "commit-message"), session);

		// Kept for compose, which does nothing without both client and composer.
		client = context.getClient();
		return composer = new CommitMessageComposer(output, config, manager.getEnvironmentFactory(),
				(composer, prompt, task, ui) -> {
					// State changes and text are posted to the UI thread because update checks it.
					// The task itself runs on the manager's executor.
					UiThread.execute(() -> onStateChanged(true, null));
					manager.getExecutor().execute(() -> {
						task.run(textSoFar -> {
							final String generated = new AiCommitMessageFormatter().formatMessage(textSoFar.toString());
							// Each partial text replaces the editor's message, with the caret at
							// the end of its first line.
							UiThread.execute(() -> setCompletion(EditorText.createCaretAtFirstLineEnd(generated, "\n")));
						}, reasoning -> {}, error -> UiThread.execute(() -> onMessage(error.getMessage())), false, CancelToken.NONE);
						// Reached once the task returns, also after an error was reported.
						UiThread.execute(() -> onStateChanged(false, null));
					});
				},
				usageStats, promptId);
	}

	/** Chooses the prompt with the given id and generates the message; with {@code persist} it is remembered as the active one. */
	void select(@NotNull String promptId, boolean persist) {
		selectedId = promptId;
		// Without persist the choice lives only in this controller, through selectedId.
		if (persist)
			manager.getStore().setActiveGenerator(promptId);
		update();
		compose();
	}

	/** Asks the LLM for a message from the staged diff, with the current message as input. */
	private void compose() {
		if (composer != null && client != null)
			composer.compose(client, messageHandler.getCurrentMessage().getText(), composer.getSettings().getName(), null);
	}

	/** Starts working on the commit of the given context, with the current message when it is to be reworded. */
	void start(@NotNull AiRequestContext context,
	           @Nullable EditorText currentMessage,
	           @Nullable AiSettingsListener requiredKeyAlert,
	           @NotNull UiContext scope,
	           @NotNull String template) {
		this.context = context;
		// The observer is added on every start.
		if (requiredKeyAlert != null)
			manager.addObserver(requiredKeyAlert);
		createComposer(new CommitContext() {
			@Override
			public RepoState getState() {
				return context.getContext() instanceof RepoState state ? state : null;
			}

			@Override
			public AiClient getClient() {
				return context.getContext();
			}
		}, null, manager.getApiKeyProvider(context::root), manager.getContext().getUsageStats(), template);
		// A null message only refreshes the state.
		setCompletion(currentMessage);
	}

	/** Sets the generated message into the editor; {@code null} drops a pending one. */
	void setCompletion(@Nullable EditorText completion) {
		if (completion != null)
			messageHandler.setMessage(completion, false);
		update();
	}

	void clear() {
		// The composer is kept, so the state shown stays active when one exists.
		message = null;
		action = null;
		running = false;
		update();
	}

	private void update() {
		// May only be called on the UI thread.
		UiThread.checkUiThread();
		// A message is shown in preference to the action.
		final String text = message != null ? message : action;
		// The running flag is true while generating, and also whenever a composer exists.
		stateListener.apply(new DisabledAwareImageSource(Theme.current()), text, running || composer != null);
		if (onChange != null)
			onChange.run();
	}
}
