/*
 * Turns an ActionHost into the ActionContext of a log window. The app context, the completion
 * callback and the UI context come from the host, and the refresh sink is the one passed in.
 * Everything tied to a repository is forwarded to the context the host currently shows, so those
 * calls throw IllegalStateException while it shows none. The environment's repository lookup has
 * the one fallback: an optional supplier, used only while no context is shown.
 */
package norterex;

import java.util.function.Supplier;

import com.miratra.norterex.AppContext;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The actions of a log window as one context: they run on the window's refresh worker and show their dialogs in the
 * window; what depends on the repository comes from the context of the one the window shows.
 */
final class LogActionContext implements ActionContext {
	@NotNull
	private final ActionHost host;
	@NotNull
	private final RefreshSink refreshSink;
	@NotNull
	private final ActionEnvironment environment;

	/**
	 * Null when built with the two-argument constructor, so getRepository then always needs a
	 * shown context.
	 */
	@Nullable
	private final Supplier<GitRepository> repository;

	LogActionContext (@NotNull ActionHost host, @NotNull RefreshSink refreshSink) {
		this (host, refreshSink, null);
	}

	/** With a repository, the actions work on it when the host shows none. */
	LogActionContext (@NotNull ActionHost host, @NotNull RefreshSink refreshSink, @Nullable Supplier<GitRepository> repository) {
		this.host = host;
		this.repository = repository;
		this.refreshSink = refreshSink;
		// Built once, but each method reads the host at call time, so it follows whichever
		// repository the host shows later.
		this.environment = new ActionEnvironment () {
			@NotNull
			@Override
			public CompletionCallback getCompletionCallback () {
				return host.getSessionSource ();
			}

			@NotNull
			@Override
			public RefreshSink getRefreshSink () {
				return refreshSink;
			}

			@NotNull
			@Override
			public UiContext getUiContext () {
				return host.getUiContext ();
			}

			@NotNull
			@Override
			public AppContext getAppContext () {
				return host.getAppContext ();
			}

			@NotNull
			@Override
			public GitRepository getRepository () {
				// The supplier is used only while the host shows nothing; once a context is shown,
				// its repository wins even if a supplier was given.
				return repository != null && host.getActionContext () == null ? repository.get () : getShown ().getEnvironment ().getRepository ();
			}
		};
	}

	@NotNull
	private ActionContext getShown () {
		// The single point that fails when nothing is shown, which every repository-bound getter
		// below goes through.
		final ActionContext shown = host.getActionContext ();
		if (shown == null) {
			throw new IllegalStateException ("No repository is shown.");
		}
		return shown;
	}

	@NotNull
	@Override
	public AppContext getAppContext () {
		return host.getAppContext ();
	}

	@NotNull
	@Override
	public CompletionCallback getCompletionCallback () {
		return host.getSessionSource ();
	}

	@NotNull
	@Override
	public ActionEnvironment getEnvironment () {
		return environment;
	}

	@NotNull
	@Override
	public RefreshSink getRefreshSink () {
		return refreshSink;
	}

	@NotNull
	@Override
	public WorktreeContext getRepositoryContext () {
		return getShown ().getRepositoryContext ();
	}

	@NotNull
	@Override
	public RepositoryRefresher getRefresher () {
		return getShown ().getRefresher ();
	}

	@NotNull
	@Override
	public Selection getSelection () {
		return getShown ().getSelection ();
	}

	@NotNull
	@Override
	public RefreshSink getView () {
		// The same sink as getRefreshSink, not taken from the shown context.
		return refreshSink;
	}

	@NotNull
	@Override
	public RepositoryActionHost getRepoView () {
		return getShown ().getRepoView ();
	}

	@NotNull
	@Override
	public CommitList getCommitList () {
		return getShown ().getCommitList ();
	}

	@NotNull
	@Override
	public CommitNavigator getNavigator () {
		return getShown ().getNavigator ();
	}

	@NotNull
	@Override
	public ActionHost getActionGroup () {
		return host;
	}
}
