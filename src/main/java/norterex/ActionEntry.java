package norterex;

import java.util.Date;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class ActionEntry implements LogEntry2 {

	@NotNull
	private final Branch key;
	private final WorkflowRun delegate;

	public ActionEntry( @NotNull Branch key, @NotNull WorkflowRun delegate ) {
		this.key = key;
		this.delegate = delegate;
	}

	@NotNull
	@Override
	public String getName() {
		return delegate.getWorkflowName();
	}

	@NotNull
	@Override
	public String getLabel() {
		return delegate.getNumber();
	}

	@Override
	public ObjectId getIcon() {
		return delegate.getCommit();
	}

	@NotNull
	@Override
	public BranchStatus getState() {
		return GitHubActionsOperations.toActionState( delegate.getStatus() );
	}

	@Nullable
	@Override
	public Date getDate() {
		return delegate.getFinished();
	}

	@NotNull
	@Override
	public String getUrl() {
		return delegate.getWebUrl();
	}
}
