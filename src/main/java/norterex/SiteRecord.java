/*
 * Extends PullRequestActivity with a CodeLocation type, returned by getType, and makes that type
 * part of the activity's hash and equality.
 */
package norterex;

import java.util.Date;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SiteRecord
        extends PullRequestActivity
        implements Taggable
{
    private final CodeLocation type;

    protected SiteRecord(final @NotNull BitbucketServerRepoId repositoryRef, final long id, final long version, final @NotNull ObjectId objectId, final @NotNull Date date, final @NotNull AuthorIdentity author, final @NotNull CodeLocation type, final @NotNull String text, final @Nullable PullRequestActivity parent)
    {
        super(repositoryRef, id, version, objectId, date, author, text, parent);

        this.type = type;
    }

    @Override
    public @NotNull CodeLocation getType()
    {
        return type;
    }

    @Override
    protected int activityHashCode()
    {
        // type must be non-null because hashCode is called on it; equal types give equal hashes,
        // which keeps this in step with isSameActivity.
        return super.activityHashCode() ^ type.hashCode();
    }

    @Override
    protected boolean isSameActivity(final BaseActivity obj)
    {
        // The cast assumes obj is a SiteRecord.
        return super.isSameActivity(obj) && Objects.equals(this.type, ((SiteRecord)obj).type);
    }
}
