package norterex;

import java.util.Date;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A comment of a Bitbucket pull request held as a branch commit; info is the pull request it
 * belongs to.
 */
public class BitbucketGeneralComment extends AbstractBranchCommit {

	/**
	 * @param repository   The repository id.
	 * @param commit       The commit id.
	 * @param date         The commit date.
	 * @param author       The commit author.
	 * @param message      The commit message.
	 * @param parent       The parent commit.
	 */
	public BitbucketGeneralComment(@NotNull final BitbucketRepository repository,
						 final long number,
						 @NotNull final ObjectId commit,
						 @NotNull final Date date,
						 @NotNull final AuthorIdentity author,
						 @NotNull final String message,
	                     final BitbucketPullRequest info,
	                     @Nullable final AbstractCommit parent)
	{
		super(repository, number, commit, date, author, message, info, parent);
	}

}
