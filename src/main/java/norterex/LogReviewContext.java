package norterex;

import com.miratra.norterex.AppContext;
import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;

/**
 * The application as the pull request reviews of a log window see it; the services are those of the repository
 * the window shows.
 */
final class LogReviewContext implements ReviewContext {
	@NotNull
	private final AppContext appContext;
	@NotNull
	private final LogModelState modelState;

	LogReviewContext (@NotNull AppContext appContext, @NotNull LogModelState modelState) {
		this.appContext = appContext;
		this.modelState = modelState;
	}

	@NotNull
	@Override
	public AppContext.OperationSettings getSettings () {
		return appContext.getOperationSettings ();
	}

	@NotNull
	@Override
	public ReviewLicenseChecker getLicenseInfo () {
		return appContext.getReviewSettings ();
	}

	@NotNull
	@Override
	public ServiceContext getServices () {
		// Resolved at each call, so the services follow the repository shown at that moment.
		final LogGraphRefresher graph = modelState.getNodeCache ();
		if (graph == null) {
			// Callers must only ask while a repository is shown.
			throw new IllegalStateException ("No repository is shown.");
		}
		return ServiceContext.wrap (graph.getCurrentLog ().getModel ());
	}

	@NotNull
	@Override
	public ColorLookup getColors () {
		// Each key is looked up on the default display when it is asked for, not when the context
		// is made.
		return key -> UiTheme.getColor (key, Display.getDefault ());
	}
}
