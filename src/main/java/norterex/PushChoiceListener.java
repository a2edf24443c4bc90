/*
 * Acts on the answer to a push confirmation. A confirmed answer queues the push task on the
 * refresh sink, labelled with the short branch name and the upstream's name. A ticked checkbox
 * stores the answer as a preference.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Pushes the integrated feature branch when the user agreed, and remembers the choice if asked to.
 */
final class PushChoiceListener extends BackgroundTask {
	@NotNull
	private final FeatureIntegrator integrator;
	@NotNull
	private final RefreshSink refreshSink;
	@NotNull
	private final PushTask pushTask;
	@NotNull
	private final Branch localRef;
	@NotNull
	private final RefStorage upstream;
	@NotNull
	private final GitRepository repository;
	@NotNull
	private final ConfirmDialog dialog;

	PushChoiceListener(@NotNull FeatureIntegrator integrator, @NotNull RefreshSink refreshSink, @NotNull PushTask pushTask, @NotNull Branch localRef,
	                   @NotNull RefStorage upstream, @NotNull GitRepository repository, @NotNull ConfirmDialog dialog) {
		this.integrator = integrator;
		this.refreshSink = refreshSink;
		this.pushTask = pushTask;
		this.localRef = localRef;
		this.upstream = upstream;
		this.repository = repository;
		this.dialog = dialog;
	}

	@Override
	public void handleOption(int option) {
		// Any option other than CONFIRM counts as declining.
		final boolean push = option == ConfirmDialog.CONFIRM;
		if (dialog.isChecked()) {
			// Both true and false are stored, so a remembered decline is kept as well as a
			// remembered push.
			integrator.preferences.setBoolean("stdFeatureIntegratePush", push);
		}
		if (push) {
			refreshSink.execute(pushTask, new TaskOptions("Push " + localRef.getShortName() + " to " + upstream.getName()));
		}
	}
}
