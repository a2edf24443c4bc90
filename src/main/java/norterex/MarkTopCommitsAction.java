/*
 * A command that starts a background task putting the @ai marker on top commits. Both suppliers
 * are read only when the command runs and are cast to Model and RefreshSink; if either returns
 * null, nothing happens.
 */
package norterex;

import java.util.function.Supplier;

public class MarkTopCommitsAction extends Command {
	private final Supplier modelSupplier;
	private final Supplier taskRunnerSupplier;

	public MarkTopCommitsAction(Supplier modelSupplier, Supplier taskRunnerSupplier) {
		this.modelSupplier = modelSupplier;
		this.taskRunnerSupplier = taskRunnerSupplier;
		setDescription("Mark top commits with @ai marker");
	}

	@Override
	protected void performAction() {
		var model = (Model) modelSupplier.get();
		var taskRunner = (RefreshSink) taskRunnerSupplier.get();
		if (model == null || taskRunner == null) return;
		taskRunner.run(new MarkTopCommitsTask(this, model), new TaskOptions("Mark top commits with @ai marker"));
	}
}
