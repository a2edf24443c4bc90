/*
 * Adds a Repository to a SiteRecord activity and makes it part of the activity's hash and
 * equality, on top of the SiteRecord checks.
 */
package norterex;

import java.util.Date;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An activity with information about a specific repository.
 */
public class ProjectRepository
        extends SiteRecord
        implements RepositoryHolder
{
    private final Repository repository;

    public ProjectRepository(final @NotNull BitbucketServerRepoId repositoryRef, final long id, final long version, final @NotNull ObjectId objectId, final @NotNull Date date, final @NotNull AuthorIdentity author, final @NotNull CodeLocation type, final @NotNull String text, final @NotNull Repository repository, final @Nullable PullRequestActivity parent)
    {
        super(repositoryRef, id, version, objectId, date, author, type, text, parent);

        this.repository = repository;
    }

    @Override
    public @NotNull Repository getRepository()
    {
        return repository;
    }

    @Override
    protected int activityHashCode()
    {
        // XOR with the inherited hash means equal repositories and equal SiteRecord state give
        // equal hashes, matching isSameActivity.
        return super.activityHashCode() ^ hashOf(repository);
    }

    @Override
    protected boolean isSameActivity(final BaseActivity obj)
    {
        // The cast assumes obj is a ProjectRepository; the repositories are compared only after
        // the inherited check passes.
        return super.isSameActivity(obj) && sameValue(this.repository, ((ProjectRepository)obj).repository);
    }
}
