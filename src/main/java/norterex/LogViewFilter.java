package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What the log window builds a log from: the commit nets of the graphs it has loaded, and the review markers and
 * anchors of the hosting providers.
 */
final class LogViewFilter implements LogFilter {
	private final LogModelState modelState;
	private final ChangeHandler providers;

	LogViewFilter (@NotNull LogModelState modelState, @NotNull ChangeHandler providers) {
		this.modelState = modelState;
		this.providers = providers;
	}

	@Nullable
	@Override
	public CommitNetBuilder getCommitNet (@NotNull RepoRef component) {
		// Null when no graph is loaded for the component, so the caller must handle a missing net.
		final LogGraphRefresher graph = modelState.get (component);
		return graph != null ? graph.getNetBuilder () : null;
	}

	@Override
	public void process (@NotNull CommitId change, @NotNull AnchorMap record) {
		// Review markers and anchors all come from the hosting providers.
		providers.process (change, record);
	}

	@Nullable
	@Override
	public Anchor resolve (@NotNull RepoRef refRef, @NotNull ResolveSpec refQuery) {
		return providers.resolve (refRef, refQuery);
	}

	@Nullable
	@Override
	public LogRefCategory resolveAlt (@NotNull RepoRef refRef, @NotNull RefTreeCategory refSpec) {
		return providers.resolveAlt (refRef, refSpec);
	}
}
