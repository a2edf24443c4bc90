/*
 * Builds the location of a commit from a repository reference and an object id.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface CommitUrlFactory
{

	Location createCommitUrl(@NotNull RepositoryRef repositoryRef, @NotNull ObjectId oid);

}
