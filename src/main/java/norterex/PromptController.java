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

		final List<CommitMessageConfig> prompts = (List<CommitMessageConfig>) config.getCommitMessages();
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
			for (CommitMessageConfig prompt : (List<CommitMessageConfig>) config.getCommitMessages()) {
				if (prompt.getName().equals(selectedId))
					return prompt;
			}
		}
		return resolve(config, manager.getStore());
	}

	void setOnChange(@Nullable Runnable onChange) {
		this.onChange = onChange;
	}

	/** Adds the settings items; returns whether the AI support is enabled, so further items may follow. */
	boolean addMenuItems(@NotNull MenuBuilder menu) {
		manager.showSettings(menu);
		return manager.isEnabled();
	}

	void handle(@NotNull MenuBuilder menu) {
		addMenuItems(menu);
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

	/** Creates the composer for the given connection with the chosen prompt, or {@code null} if nothing can be generated. */
	@Nullable
	CommitMessageComposer createComposer(@Nullable CommitContext context,
	                                     @Nullable AbstractLlmConnection connection,
	                                     @Nullable AiSession session,
	                                     @NotNull UsageStats usageStats,
	                                     @NotNull String promptId) {
		if (context == null || context.getClient() == null || session == null || connection == null)
			return null;
		final CommitMessageConfig config = this.context != null ? findPrompt(this.context.root().getAiConfig()) : null;
		if (config == null)
			return null;

		return new CommitMessageComposer(connection, config, manager.getEnvironmentFactory(),
				(composer, prompt, task, ui) -> {
					final StringBuilder text = new StringBuilder();
					UiThread.execute(() -> onStateChanged(true, null));
					manager.getExecutor().execute(() -> {
						task.run(chunk -> {
							text.append(chunk);
							final String generated = text.toString();
							UiThread.execute(() -> setCompletion(EditorText.createCaretAtFirstLineEnd(generated, "\n")));
						}, reasoning -> {}, error -> UiThread.execute(() -> onMessage(error.getMessage())), false, CancelToken.NONE);
						UiThread.execute(() -> onStateChanged(false, null));
					});
				},
				usageStats, promptId);
	}

	/** Chooses the prompt with the given id; with {@code persist} it is remembered as the active one. */
	void select(@NotNull String promptId, boolean persist) {
		selectedId = promptId;
		if (persist)
			manager.getStore().setActiveGenerator(promptId);
		update();
	}

	/** Starts working on the commit of the given context, with the current message when it is to be reworded. */
	void start(@NotNull AiRequestContext context,
	           @Nullable EditorText currentMessage,
	           @Nullable AiSettingsListener requiredKeyAlert,
	           @NotNull UiContext scope,
	           @NotNull String template) {
		this.context = context;
		if (requiredKeyAlert != null)
			manager.addObserver(requiredKeyAlert);
		setCompletion(currentMessage);
	}

	/** Sets the generated message into the editor; {@code null} drops a pending one. */
	void setCompletion(@Nullable EditorText completion) {
		if (completion != null)
			messageHandler.setMessage(completion, false);
		update();
	}

	void clear() {
		message = null;
		action = null;
		running = false;
		update();
	}

	private void update() {
		UiThread.checkUiThread();
		final String text = message != null ? message : action;
		stateListener.apply(new DisabledAwareImageSource(Theme.current()), text, running);
		if (onChange != null)
			onChange.run();
	}
}
