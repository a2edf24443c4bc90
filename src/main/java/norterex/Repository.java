/*
 * Holds the fixed details of one repository as a RefreshAnchor: refs, author, creation date, name
 * and path are returned through the anchor's getters. Identity rests on repositoryId alone. All
 * fields are final and set once in the constructor.
 */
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
    private final long repositoryId;

    private final TargetRef         target;
    private final SourceRef source;
    private final Date         created;
    private final AuthorIdentity         author;

    private final String name;

    private final String path;

    public Repository(final PullRequestId project, final long repositoryId, final @NotNull TargetRef target, final @NotNull SourceRef source, final @NotNull Date created, final @NotNull AuthorIdentity author, final @NotNull String name, final @Nullable String path, final @Nullable String anchorId)
    {
        // anchorId may be null and goes to RefreshAnchor; path may be null and is returned by
        // getDescription.
        super(anchorId);

        this.project = project;
        this.repositoryId     = repositoryId;
        this.target       = target;
        this.source         = source;
        this.created   = created;
        this.author     = author;
        this.name       = name;
        this.path         = path;
    }

    @Override
    public @NotNull TargetRef getRef()
    {
        return target;
    }

    @Override
    public @NotNull PullRequestId getCommitInfo()
    {
        return project;
    }

    @Override
    public @NotNull SourceRef getRepositoryInfo()
    {
        return source;
    }

    @Override
    public @NotNull AuthorIdentity getTag()
    {
        return author;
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
        // The anchor's flags are taken from repositoryId.
        return (int)repositoryId;
    }

    @Override
    protected boolean sameAs(final RefreshAnchor obj)
    {
        // Two repositories count as the same when their repositoryId values are equal, whatever
        // their names, refs or dates; the cast assumes obj is a Repository.
        return Objects.equals(this.repositoryId, ((Repository)obj).repositoryId);
    }

    @Override
    public @NotNull Set getAliases()
    {
        // Set.of() is an immutable empty set, so callers cannot add aliases or labels through it.
        return Set.of();
    }

    @Override
    public @NotNull Set getLabels()
    {
        return Set.of();
    }

    public long getId()
    {
        return repositoryId;
    }

    public long getPullRequestId()
    {
        return getNumber();
    }
}
