/*
 * Extends the commit activity with a pull-request record, so identity covers the parent chain plus
 * that record; subclasses can add their own fields on top in the same way.
 */
package norterex;

import java.util.Date;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class AbstractBranchCommit extends AbstractCommit {

	private final BitbucketPullRequest info;

	@Override
	protected int computeHash() {
		// XOR folds the record's hash into the parent-based hash, so objects that compare equal
		// here keep equal hashes.
		return super.computeHash()^hashOf(info);
	}

	@Override
	protected boolean sameAs(final BaseActivity p) {
		return (super.sameAs(p) && equalValues(info,((AbstractBranchCommit)p).info));
	}

	protected AbstractBranchCommit(@NotNull final BitbucketRepository repository,
								   final long number,
								   @NotNull final ObjectId commit,
								   @NotNull final Date date,
								   @NotNull final AuthorIdentity author,
								   @NotNull final String message,
								   final BitbucketPullRequest info,
	                               @Nullable final AbstractCommit parent)
	{
		super(repository,number,commit,date,author,message,parent);
		this.info=info;
	}

	@NotNull
	public final BitbucketPullRequest getInfo() {
		return info;
	}

}
