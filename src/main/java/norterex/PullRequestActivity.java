/*
 * Holds a pull-request activity with a server version and an optional parent activity on top of
 * the base activity fields. Its id pairs the repository with the numeric activity id. Hashing and
 * sameness add version and parent through the base's hashParent and sameParent helpers. The
 * version is what comment update and delete requests send back.
 */
package norterex;

import java.util.Date;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Abstraction for an activity in a pull request.
 */
public abstract class PullRequestActivity extends BaseActivity {
	private final long version;
	private final PullRequestActivity parent;

	protected PullRequestActivity (@NotNull BitbucketServerRepoId repository,
								   long id,
								   long version,
								   @NotNull ObjectId hash,
								   @NotNull Date date,
								   @NotNull AuthorIdentity identity,
								   @NotNull String message,
								   @Nullable PullRequestActivity parent
	) {
		super(new PullRequestId(repository, id), hash, date, identity, message, false);

		this.version = version;
		this.parent = parent;
	}

	@Override
	protected int computeHashCode() {
		return (int)version ^ hashParent(parent);
	}

	@Override
	protected boolean isSameActivity (BaseActivity o) {
		PullRequestActivity other = (PullRequestActivity)o;

		return version == other.version && sameParent(parent, other.parent);
	}

	public long getVersion () {
		return version;
	}

	@Nullable
	public PullRequestActivity getParent () {
		return parent;
	}
}
