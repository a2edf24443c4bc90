/*
 * Forwards each list of directed pull requests passed to it during a project refresh to the
 * owner's result sink, queued to run later on the UI thread, with the flag argument false.
 */
package norterex;

import java.util.List;

class ProjectRefreshCallback implements PullRequestListener {

	final ProjectRefreshTask owner;

	ProjectRefreshCallback(final ProjectRefreshTask owner) {
		this.owner = owner;
	}

	@Override
	public void accept(@org.jetbrains.annotations.NotNull final List pullRequestsDirection) {
		UiThread.runOnUiLater(
				() -> owner.resultSink.setMarkers(owner.project, pullRequestsDirection, false, null, null),
				owner.resultSink);
	}
}
