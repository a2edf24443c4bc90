/*
 * Toolbar command that wraps a PromptController for AI commit-message generation. It builds a menu
 * of prompt, manual-intervention and trigger choices, and forwards state and error updates from
 * the UI thread to the controller. The controller reports back through applyState, which sets this
 * command's action, message, running state and visibility. Two submit options, on stage and on
 * focus, are checked in that order, and the first match selects its option in the controller. The
 * runningTrigger flag, set only during runInBackground, is passed to those options when triggers
 * are refreshed.
 */
package norterex;

import com.miratra.q.core.prop.BooleanProperty;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class AiRewordingPanel extends Command implements Selectable, ToolbarItemPainter, CommitMessageListener {
	/**
	 * Experimental flag that decides whether the "Continue with Description" choice appears in the
	 * manual-intervention submenu.
	 */
	private final static BooleanProperty continueOption = new ContinueWithDescriptionOption();
	final static BooleanProperty triggerOptions = new TriggerOptionsProp();

	private final PromptController promptController;
	@NotNull
	private final List<AiSubmitOption> triggers = new ArrayList<>();

	@NotNull
	private final CommitHandler messageHandler;
	@NotNull
	private final Consumer<MenuBuilder> menuListener;

	@NotNull
	final AiPreferences preferences;

	private boolean active;
	private boolean runningTrigger;
	/**
	 * Must be set through setOnChange before attach, which hands it to the prompt controller.
	 */
	Runnable onChange;

	/**
	 * Create AI commit message panel.
	 *
	 * @param messageHandler       The commit state.
	 * @param menuListener Receives the menu to add further items.
	 * @param modelSupplier           LLM config.
	 * @param tracker          Tracker for AI invocations.
	 */
	public AiRewordingPanel(@NotNull CommitHandler messageHandler,
	                        @NotNull Consumer<MenuBuilder> menuListener,
	                        @NotNull ModelSupplier modelSupplier,
	                        @NotNull CommitMessageManager tracker) {
		this.messageHandler = messageHandler;
		this.menuListener = menuListener;
		this.preferences = tracker.getStore();

		this.promptController = new PromptController(messageHandler,
				modelSupplier,
				this::getManualMode,
				this::applyState,
				tracker
		);

		triggers.add(new SubmitOnStageOption(preferences));
		triggers.add(new SubmitOnFocusOption(preferences));
	}

	@Override
	protected void attach() {
		promptController.setOnChange(onChange);
	}

	@Override
	public void fillMenu(@NotNull MenuBuilder menu) {
		// The extra sections are added only when the controller reports that it added its own
		// items.
		if (promptController.addMenuItems(menu)) {
			menu.separator();

			MenuBuilder intervention = menu.submenu("On Manual Intervention");
			ChoiceState state = new ChoiceState();

			if (continueOption.getValue())
				intervention.add(createChoice("Continue with Description", AiConcurrency.DESCRIPTION, state));

			intervention.add(createChoice("Continue in Background", AiConcurrency.BACKGROUND, state));
			intervention.add(createChoice("Stop", AiConcurrency.NONE, state));
			menu.add(intervention);

			menu.separator();

			for (AiSubmitOption option : triggers) {
				Command trigger = option.createAction();
				if (trigger != null)
					menu.add(trigger);
			}

			menu.separator();
		}

		menuListener.accept(menu);

		promptController.onMessage(null);
	}

	@Override
	public void draw(int x, int y, int w, int h, int mouseX, int mouseY, GC gc, Display display) {
	}

	@Override
	public @Nullable String getKey() {
		return null;
	}

	@Override
	public boolean isPrimary() {
		return true;
	}

	@Override
	public void setOnChange(Runnable onChange) {
		this.onChange = onChange;
	}

	@Override
	public boolean isVisible() {
		return active;
	}

	@Override
	public void onStateChanged(boolean running, @Nullable String action) {
		UiThread.checkUiThread();
		promptController.onStateChanged(running, action);
	}

	@Override
	public void onMessage(@Nullable String error) {
		UiThread.checkUiThread();
		promptController.onMessage(error);
	}

	/** Generate a new commit message */
	@Nullable
	public CommitMessageConfig onTrigger(@Nullable CommitContext context, @Nullable AiSession aiSession, @NotNull UsageStats usageStats,
	                                     @NotNull String promptId) {
		UiThread.checkUiThread();

		var fullOptions = promptController.createComposer(context, null, aiSession, usageStats, promptId);

		// Re-apply matching option when requested
		RepoState current = context != null ? context.getState() : null;
		for (AiSubmitOption option : triggers) {
			// The first option in insertion order whose update accepts the state wins, and later
			// options are not consulted.
			if (option.update(current, fullOptions)) {
				promptController.select(option.optionId, false);
				break;
			}
		}

		return fullOptions != null ? fullOptions.getSettings() : null;
	}

	/** Re-apply current option of the 'generate message' action */
	public void refreshTriggers() {
		UiThread.checkUiThread();
		for (AiSubmitOption option : triggers) {
			// runningTrigger is true here only while a runnable passed to runInBackground is
			// executing.
			if (option.shouldSubmit(messageHandler, runningTrigger)) {
				promptController.select(option.optionId, false);
				break;
			}
		}
	}

	public void runInBackground(@NotNull Runnable runnable) {
		runningTrigger = true;
		try {
			runnable.run();
		} finally {
			// Reset in finally so that an exception from the runnable cannot leave the flag set.
			runningTrigger = false;
		}
	}

	public void addFlags(@NotNull UsageStats usageStats, @NotNull String promptId) {
		for (AiSubmitOption trigger : triggers)
			if (trigger.isSettingEnabled())
				usageStats.recordInvocation(promptId + "trigger.enabled." + trigger.optionId);
	}

	public Command createOptionsPanel() {
		return new RunnableAction2(this);
	}

	@NotNull
	private Command createChoice(@NotNull String title, @NotNull AiConcurrency mode,
	                             @NotNull ChoiceState state) {
		return new ToggleItemAction(this, title, state, mode);
	}

	final AiConcurrency getManualMode() {
		return preferences.getConcurrency();
	}

	/**
	 * Callback handed to the PromptController that copies the controller's action, error and
	 * running state onto this command.
	 */
	private void applyState(@NotNull Action action, @Nullable String error, boolean running) {
		UiThread.checkUiThread();

		this.setAction(action);
		this.setMessage(error);
		this.setState(running);

		refreshState();

		// Visibility follows the running state, and listeners are notified only when it actually
		// changes, for example from false to true when generation starts.
		if (active != running) {
			active = running;
			notifyChanged();
		}
	}

	private void refreshState() {
		updateEnabled();
	}
}
