/*
 * Abstract layer over PullRequestActivity that adds no state or behaviour and passes every
 * constructor argument straight through, giving concrete activity types the same constructor
 * shape.
 */
package norterex;

import java.util.Date;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class PullRequestActivityBase extends PullRequestActivity {
	protected PullRequestActivityBase (
			@NotNull BitbucketServerRepoId repository,
			long id,
			long version,
			@NotNull ObjectId hash,
			@NotNull Date date,
			@NotNull AuthorIdentity identity,
			@NotNull String message,
			@Nullable PullRequestActivity parent
			) {
		super(repository, id, version, hash, date, identity, message, parent);
	}
}
