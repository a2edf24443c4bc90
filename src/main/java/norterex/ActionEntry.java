/*
 * Wraps one workflow run, with the branch it is listed under, as a build entry; every getter reads
 * from the run, and the status is translated through GitHubActionsOperations.toActionState.
 */
package norterex;

import java.util.Date;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class ActionEntry implements BuildEntry {

	@NotNull
	private final Branch key;
	private final WorkflowRun delegate;

	public ActionEntry( @NotNull Branch key, @NotNull WorkflowRun delegate ) {
		this.key = key;
		this.delegate = delegate;
	}

	@NotNull
	@Override
	public String getSummary() {
		return delegate.getWorkflowName();
	}

	@NotNull
	@Override
	public String getAuthor() {
		// The author slot is filled with the run's number, not with a person.
		return delegate.getNumber();
	}

	@Override
	public ObjectId getParentId() {
		return delegate.getCommit();
	}

	@NotNull
	@Override
	public BranchStatus getStatus() {
		return GitHubActionsOperations.toActionState( delegate.getStatus() );
	}

	@Nullable
	@Override
	public Date getDate() {
		return delegate.getFinished();
	}

	@NotNull
	@Override
	public String getHash() {
		// The hash slot is filled with the run's web URL.
		return delegate.getWebUrl();
	}
}
