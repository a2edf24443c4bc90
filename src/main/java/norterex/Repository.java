package norterex;

import java.util.Date;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The details of a single Stash or Bitbucket Server repository.
 */
public class Repository extends RefreshAnchor
{
    private final PullRequestId project;
    /** Note: this is the repository ID. */
    private final long owner;

    private final TargetRef         credentials;
    private final SourceRef remoteInfo;
    private final Date         created;
    private final AuthorIdentity         state;

    private final String name;

    private final String path;

    public Repository(final PullRequestId project, final long repositoryId, final @NotNull TargetRef credentials, final @NotNull SourceRef remoteInfo, final @NotNull Date created, final @NotNull AuthorIdentity state, final @NotNull String name, final @Nullable String path, final @Nullable String anchorId)
    {
        super(anchorId);

        this.project = project;
        this.owner     = repositoryId;
        this.credentials       = credentials;
        this.remoteInfo         = remoteInfo;
        this.created   = created;
        this.state     = state;
        this.name       = name;
        this.path         = path;
    }

    @Override
    public @NotNull TargetRef getRef()
    {
        return credentials;
    }

    @Override
    public @NotNull PullRequestId getCommitInfo()
    {
        return project;
    }

    @Override
    public @NotNull SourceRef getRepositoryInfo()
    {
        return remoteInfo;
    }

    @Override
    public @NotNull AuthorIdentity getTag()
    {
        return state;
    }

    @Override
    public @NotNull String getName()
    {
        return name;
    }

    @Override
    public @NotNull Date getDate()
    {
        return created;
    }

    @Override
    public @Nullable String getDescription()
    {
        return path;
    }

    @Override
    protected int getFlags()
    {
        return (int)owner;
    }

    @Override
    protected boolean sameAs(final RefreshAnchor obj)
    {
        return Objects.equals(this.owner, ((Repository)obj).owner);
    }

    @Override
    public @NotNull Set getAliases()
    {
        return Set.of();
    }

    @Override
    public @NotNull Set getLabels()
    {
        return Set.of();
    }

    public long getId()
    {
        return owner;
    }

    public long getPullRequestId()
    {
        return getNumber();
    }
}
