/*
 * Adds an AI-message checkbox to the stash dialog and checks the user's consent. When AI is chosen
 * and no message was typed, it substitutes the "@ai" marker that AiStashReworder later replaces
 * with a generated message. configure sets up the checkbox, runWithSession reads it into the
 * aiEnabled field, and transformMessage acts on that field.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class AiMessageAction implements StashDialogExtension {
	final AiStashReworder owner;
	private CheckBox messageDialog;
	private boolean aiEnabled;

	AiMessageAction(AiStashReworder owner) {
		this.owner = owner;
	}

	@Override
	public void configure(@NotNull DialogBuilder builder,
	                      @NotNull TextPanel messagePanel,
	                      @NotNull Composite composite) {
		// Register message dialog
		messageDialog = new CheckBox("Create AI-generated stash message", composite);
		builder.newLine();
		builder.add(messageDialog);

		// Prefill intented state and listen to changes
		final BooleanFlag ignoreEvents = new BooleanFlag(false);
		// This local flag shadows the field and remembers the user's choice while a typed message
		// forces the box unchecked.
		final BooleanFlag aiEnabled = new BooleanFlag(owner.isEnabled());

		messageDialog.setChecked(aiEnabled.get());
		messageDialog.addListener(e -> {
			if (ignoreEvents.get())
				return;

			aiEnabled.set(messageDialog.isChecked());
		});

		// Disable the option while a message has been entered
		messagePanel.notifyChanged();
		messagePanel.addListener(e -> {
			// Blocks the checkbox listener so that unchecking the box from code does not overwrite
			// the remembered choice.
			ignoreEvents.set(true);
			try {
				if (messagePanel.getText() != null) {
					messageDialog.setEnabled(false);
					messageDialog.setChecked(false);
				} else {
					messageDialog.setEnabled(true);
					messageDialog.setChecked(aiEnabled.get());
				}
			} finally {
				ignoreEvents.set(false);
			}
		});
	}

	@Override
	public void runWithSession(@NotNull Runnable onWorking, @NotNull UiContext ctx) {
		boolean checked = messageDialog.isChecked();

		if (owner.consentChecker == null) {
			onWorking.run();
			return;
		} else if (!checked) {
			// !checked
			owner.context.getStore().setStashRewording(false);
			onWorking.run();
			return;
		}

		owner.consentChecker.requestConsent(ctx, consent -> {
			switch (consent) {
				// On cancellation onWorking is not run.
				case cancelled -> {
				}
				case denied -> {
					this.aiEnabled = false;
					onWorking.run();
				}
				default -> {
					this.aiEnabled = checked;
					owner.context.getStore().setStashRewording(this.aiEnabled);
					onWorking.run();
				}
			}
		});
	}

	@Override
	public @Nullable String transformMessage(@Nullable String msg) {
		// For example, with AI enabled a null message becomes "@ai", while a typed message is
		// passed through unchanged.
		return aiEnabled && msg == null ? "@ai" : msg;
	}
}
