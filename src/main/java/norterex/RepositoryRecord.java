/*
 * Ties a PullRequestActivityBase activity to a Repository, and that value alone decides the
 * record's hash and equality.
 */
package norterex;

import java.util.Date;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An activity that refers to a {@link Repository}.
 */
public class RepositoryRecord extends PullRequestActivityBase implements RepositoryHolder
{
    private final Repository repository;

    public RepositoryRecord(@NotNull BitbucketServerRepoId repositoryRef, long id, long version, @NotNull ObjectId objectId, @NotNull Date date, @NotNull AuthorIdentity author, @NotNull String text, Repository repository, @Nullable PullRequestActivity parent)
    {
        super(repositoryRef, id, version, objectId, date, author, text, parent);

        this.repository = repository;
    }

    @Override
    public @NotNull Repository getRepository()
    {
        return repository;
    }

    @Override
    protected final int activityHashCode()
    {
        // Being final, the hash cannot be changed by subclasses; it ignores the inherited fields,
        // matching isSameActivity.
        return hashOf(repository);
    }

    @Override
    protected boolean isSameActivity(final BaseActivity obj)
    {
        // Unlike ProjectRepository, this does not consult the inherited isSameActivity, so records
        // with equal repositories match. The cast assumes a RepositoryRecord.
        return sameValue(this.repository, ((RepositoryRecord)obj).repository);
    }
}
