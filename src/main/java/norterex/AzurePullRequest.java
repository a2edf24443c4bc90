/*
 * Holds one Azure DevOps pull request as a refresh anchor. The constructor passes the anchor id to
 * the base class and keeps the other values in final fields. Each getter the base type declares
 * returns one of those stored values unchanged.
 */
package norterex;

import java.util.Date;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class AzurePullRequest extends RefreshAnchor {
  /**
   * The anchor id and the note may be null. A null note makes getDescription return null.
   */
  public AzurePullRequest(PullRequestId context, @NotNull TargetRef status, @NotNull SourceRef kind, @NotNull Date timestamp, @NotNull AuthorIdentity author, @NotNull String title, @Nullable String note, @Nullable String anchorId) {
    super(anchorId);
    this.context = context;
    this.status = status;
    this.kind = kind;
    this.timestamp = timestamp;
    this.author = author;
    this.title = title;
    this.note = note;
  }

  @Override
  @NotNull
  public TargetRef getRef() {
    return status;
  }

  @Override
  @NotNull
  public PullRequestId getCommitInfo() {
    return context;
  }

  @Override
  @NotNull
  public SourceRef getRepositoryInfo() {
    return kind;
  }

  @Override
  @NotNull
  public AuthorIdentity getTag() {
    return author;
  }

  @Override
  @NotNull
  public String getName() {
    return title;
  }

  @Override
  @NotNull
  public Date getDate() {
    return timestamp;
  }

  @Override
  @Nullable
  public String getDescription() {
    return note;
  }

  @Override
  protected int getFlags() {
    return 0;
  }

  /**
   * Returns true for any other anchor, whatever its values.
   */
  @Override
  protected boolean sameAs(RefreshAnchor other) {
    return true;
  }

  @Override
  @NotNull
  public Set getAliases() {
    // Set.of() gives an empty immutable set, so no aliases or labels can be added through this
    // result.
    return Set.of();
  }

  @Override
  @NotNull
  public Set getLabels() {
    return Set.of();
  }

  private final PullRequestId context;
  private final TargetRef status;
  private final SourceRef kind;
  private final Date timestamp;
  private final AuthorIdentity author;
  private final String title;
  private final String note;
}
