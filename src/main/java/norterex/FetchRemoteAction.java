/*
 * A command that fetches one remote, titled with its name plus " (current)" when selected is true;
 * execute hands repo, remote, runner and UI context to FetchAction.fetch.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class FetchRemoteAction extends Command {
	@NotNull
	private final RepoRef repo;
	@NotNull
	private final RefStorage remote;
	@NotNull
	private final ActionContext runner;
	@NotNull
	private final UiContext progress;

	public FetchRemoteAction(
			@NotNull RepoRef repo,
			@NotNull RefStorage remote,
			boolean selected,
			@NotNull ActionContext runner,
			@NotNull UiContext progress) {

		this.repo = repo;
		this.remote = remote;
		this.runner = runner;
		this.progress = progress;

		setTitle("Fetch '" + remote.getName() + "'" + (selected ? " (current)" : ""));
	}

	@Override
	protected void execute() {
		FetchAction.fetch(repo, remote, runner, progress);
	}
}
