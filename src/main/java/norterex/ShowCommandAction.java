package norterex;

import com.miratra.norterex.SwitchCommandAction;

/**
 * Runs one of two actions, depending on whether the history model has a current entry.
 */
class ShowCommandAction extends Command
{
	final DialogHost dialogHost;
	final RepositoryController controller;

	ShowCommandAction(RepositoryController parmController, DialogHost parmDialogHost) {
		super();
		controller = parmController;
		dialogHost = parmDialogHost;
	}

	@Override
	protected void execute() {
		// If a current entry exists, its action runs; otherwise the default one runs. The return
		// keeps both from running.
		if (controller.getHistoryModel().getCurrentEntry() != null) {
			dialogHost.getAction(SwitchCommandAction.FOR_CURRENT_ENTRY).run();
			return;
		}

		dialogHost.getAction(SwitchCommandAction.DEFAULT).run();
	}
}
