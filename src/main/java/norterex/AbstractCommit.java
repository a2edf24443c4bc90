/*
 * Base for commit activities: the repository and number are wrapped into a PullRequestId for the
 * parent activity, and identity here rests only on the parent commit, which may be null for a root
 * commit.
 */
package norterex;

import java.util.Date;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class AbstractCommit extends BaseActivity {

    private final AbstractCommit parent;

    @Override
	protected int computeHash() {
    	return hashOf(parent);
    }

    @Override
	protected boolean sameAs(final BaseActivity p) {
    	// The cast assumes p is an AbstractCommit; any other BaseActivity type throws
    	// ClassCastException.
    	return equalValues(parent, ((AbstractCommit)p).parent);
	}

	protected AbstractCommit(@NotNull final BitbucketRepository repository,
								final long number,
								@NotNull final ObjectId commit,
								@NotNull final Date date,
								@NotNull final AuthorIdentity author,
	                            @NotNull final String message,
								@Nullable final AbstractCommit parent)
	{
    	super(new PullRequestId(repository,number),commit,date,author,message,false);
    	this.parent=parent;
	}

	@Nullable
	public final AbstractCommit getParent() {
		return parent;
	}
}
