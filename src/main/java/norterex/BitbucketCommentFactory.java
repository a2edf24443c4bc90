/*
 * Builds one comment record from parsed Bitbucket Server comment fields and its parent record or
 * null, and returns the new record.
 */
package norterex;

import java.util.Date;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

interface BitbucketCommentFactory {
	RepositoryHolder createComment(@NotNull BitbucketServerRepoId repository,
								   long id,
								   long version,
								   @NotNull ObjectId hash,
								   @NotNull Date date,
								   @NotNull AuthorIdentity identity,
								   @NotNull String message,
								   @Nullable RepositoryHolder parent);
}
