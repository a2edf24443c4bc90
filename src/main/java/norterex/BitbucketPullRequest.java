/*
 * An immutable Bitbucket pull request that maps its fields onto the RefreshAnchor getters. The
 * target is the ref, the id is the commit info, the source is the repository info, the author is
 * the tag and the message is the name. It has no flags, aliases or labels.
 */
package norterex;

import java.util.Date;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class BitbucketPullRequest extends RefreshAnchor {

    private final PullRequestId id;
    private final TargetRef  target;
    private final SourceRef source;
    private final Date     date;
    private final AuthorIdentity author;
    private final String   message;
    private final String   description;

    public BitbucketPullRequest(final PullRequestId id, @NotNull final TargetRef target,
                       @NotNull final SourceRef source,
                       @NotNull final Date date,
                       @NotNull final AuthorIdentity author,
                       @NotNull final String message, @Nullable final String description,
                       @Nullable final String path) {
        // The optional path goes only to the base class; no copy is kept here.
        super(path);
        this.id=id;
        this.target=target;
        this.source=source;
        this.date=date;
        this.author=author;
        this.message=message;
        this.description=description;
    }

    @Override
    @NotNull
    public TargetRef getRef() {
        return target;
    }

    @Override
    @NotNull
    public PullRequestId getCommitInfo() {
        return id;
    }

    @Override
    @NotNull
    public SourceRef getRepositoryInfo() {
        return source;
    }

    @Override
    @NotNull
    public AuthorIdentity getTag() {
        return author;
    }

    @Override
    @NotNull
    public String getName() {
        return message;
    }

    @Override
    @NotNull
    public Date getDate() {
        return date;
    }

    @Override
    @Nullable
    public String getDescription() {
        return description;
    }

    @Override
    protected int getFlags() {
        return 0;
    }

    public long getId() {
        // The number comes from the base class, not from the id field.
        return getNumber();
    }

    @Override
    protected boolean sameAs(final RefreshAnchor other) {
        // Returns true for any other anchor, even one whose fields differ.
        return true;
    }

    @Override
    @NotNull
    public Set getAliases() {
        // Set.of() gives an empty immutable set, so callers cannot add to it.
        return Set.of();
    }

    @Override
    @NotNull
    public Set getLabels() {
        return Set.of();
    }
}
