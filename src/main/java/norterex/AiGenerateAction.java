/*
 * When run, opens a drop-down menu on the panel's generate button. The menu lists the editor's own
 * items, then a separator, then configuration entries. An owner whose log-writer factory is a
 * CommitMessageManager adds its own settings items. Otherwise the message manager's helper adds
 * config actions for the current model, with a callback that clears the editor.
 */
package norterex;

class AiGenerateAction extends Command {

	final RefConsumer<PromptController> commitHolder;
	final CommitMessageManager aiRunner;
	final AiCommitDialogPanel panel;

	AiGenerateAction(
			AiCommitDialogPanel panel,
			RefConsumer<PromptController> editorHolder,
			CommitMessageManager messageManager) {
		super("AI");
		this.panel = panel;
		this.commitHolder = editorHolder;
		this.aiRunner = messageManager;
	}

	@Override
	protected void performAction() {
		var action = panel.generateButton;
		var holder = commitHolder;
		// This local shadows the field: it holds the panel's model holder, while holder holds the
		// editor.
		var commitHolder = panel.commitHolder;
		var aiRunner = this.aiRunner;

		ButtonMenus.attach(action, new MenuProvider(
				false,
				menu -> {
					var sd = holder.get();
					sd.handle(menu);
					menu.addSeparator();

					var model = commitHolder.get();
					// a window's own manager adds the items of its AI features, e.g. Drop All Notes, and the configuration actions
					if (panel.owner.logWriterFactory instanceof CommitMessageManager window)
						window.showSettings(menu);
					else
						aiRunner
								.createHelper()
								.addConfigActions(model, model.getAiConfig(), menu, () -> {
									sd.clear();
								});
				}));
	}
}
