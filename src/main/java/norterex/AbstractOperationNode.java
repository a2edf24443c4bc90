/*
 * Renders one pull request source as a tree node: a header line with its number followed by a
 * description, and a details block giving direction, author, date and the anchor's title and
 * description. Nearly every value comes from the source's RefreshAnchor, and the source's
 * direction decides which repository and branch names are printed. Subclasses supply
 * writeDescription, which writeHeader calls after the number. The style handed to the entry
 * processor can be replaced through setStyle, so later writeDetails calls use the new style.
 */
package norterex;

import java.util.function.BiConsumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class AbstractOperationNode
    implements DetailNode, OperationDescriptor {

  @NotNull
  private final PullRequestSource source;
  @NotNull
  private final Provider objectType;
  /**
   * Not final because setStyle replaces it; writeDetails reads the current value on each call.
   */
  private ThreadResolver style;

  protected AbstractOperationNode(@NotNull final PullRequestSource source,
                                  @NotNull final ThreadResolver style,
                                  @NotNull final Provider objectType) {
    this.source = source;
    this.style = style;
    this.objectType = objectType;
  }

  @Override
  @Nullable
  public CellLayout getDetail(@NotNull final DetailKey id) {
    // No per-key layout is provided, so every key yields null.
    return null;
  }

  @Override
  public void writeHeader(@NotNull final RenderContext context,
                          @NotNull final LogEntry entry,
                          @NotNull final DateFormats dateFormats) {
    final StringBuilder builder = new StringBuilder();
    // Example: anchor number 42 whose anchor is local gives "#42 (inaccessible): " in heading
    // style, then the subclass description.
    builder.append("#").append(source.getAnchor().getNumber());
    if (RefreshAnchor.isLocal(source.getAnchor())) {
      builder.append(" (inaccessible)");
    }
    builder.append(": ");
    entry.append(builder.toString(),
        com.miratra.norterex.TextStyles.HEADING);
    writeDescription(entry, dateFormats);
  }

  @Override
  public void writeDetails(
      @NotNull final TextBuilder sb,
      @NotNull final DateFormats dateFormats, @NotNull final BiConsumer entryProcessor) {
    final RefreshAnchor anchor = source.getAnchor();
    final SourceRef repositoryInfo = anchor.getRepositoryInfo();
    final TargetRef ref = anchor.getRef();
    final PullRequestDirection direction = source.getDirection();
    // The internal test must come first: an internal source also has direction inout and would
    // otherwise be reported as Incoming.
    if (OperationDescriptor.isInternal(source)) {
      sb.appendBold("Repository-internal");
      sb.append(" from branch ");
      sb.appendBold(repositoryInfo.getBranch().getName());
      sb.append(" to branch ");
      sb.appendBold(ref.getBranch().getName());
    } else if (direction == PullRequestDirection.in || direction == PullRequestDirection.inout) {
      sb.appendBold("Incoming");
      final RepoId targetRepo = repositoryInfo.getRepository();
      // An incoming source with no source repository shows only the word "Incoming", with no
      // repository or branch names.
      if (targetRepo != null) {
        sb.append(" from repository ");
        sb.appendBold(targetRepo.getName());
        sb.append(" branch ");
        sb.appendBold(repositoryInfo.getBranch().getName());
        sb.append(" to branch ");
        sb.appendBold(ref.getBranch().getName());
      }
    } else if (direction == PullRequestDirection.out) {
      sb.appendBold("Outgoing");
      sb.append(" from branch ");
      sb.appendBold(repositoryInfo.getBranch().getName());
      sb.append(" to repository ");
      sb.appendBold(ref.getRepository().getName());
      sb.append(" branch ");
      sb.appendBold(ref.getBranch().getName());
    } else {
      // A direction other than in, inout or out throws GitRuntimeException before anything is
      // written to the builder.
      throw new GitRuntimeException();
    }
    sb.appendLineBreaks(2);
    final AuthorIdentity author = anchor.getTag();
    if (author != null) {
      DetailLabels.appendLabel("Author", sb);
      sb.append(author.getDisplayName());
      sb.appendLineBreaks(1);
    }
    DetailLabels.appendLabel("Date", sb);
    sb.append(dateFormats.getCurrent().getDateTimeFormat().format(anchor.getDate
        ()));
    // Uses the same isLocal test as writeHeader, so a node marked inaccessible in its header also
    // carries this note.
    if (RefreshAnchor.isLocal(source.getAnchor())) {
      sb.appendLineBreaks(2);
      sb.append(
          "Contents of this " + objectType.getName() +
              " are inaccessible, probably due to permission problems.");
    }

    // The wrapped title goes to the entry processor only when it is non-empty, and the description
    // only when it is neither null nor empty; both use the current style.
    final String title = LineWrapper.wrap(source.getAnchor().getName(), 100, 120);
    if (title.length() > 0) {
      entryProcessor.accept(title, style);
    }

    final String description = source.getAnchor().getDescription();
    if (description != null && description.length() > 0) {
      entryProcessor.accept(source.getAnchor().getDescription(), style);
    }
  }

  @Override
  public void writeDetailsTo(@NotNull final RenderContext o,
                             @NotNull final TextBuilder text,
                             @NotNull final DateFormats dateFormats,
                             @NotNull final BiConsumer entryProcessor) {
    // The RenderContext is not used, so the output is the same as a direct writeDetails call.
    writeDetails(text, dateFormats, entryProcessor);
  }

  @Override
  @Nullable
  public String getLabel() {
    return source.getAnchor().getName();
  }

  @Override
  public
  @NotNull
  PullRequestSource getSource() {
    return source;
  }

  public void setStyle(final ThreadResolver style) {
    this.style = style;
  }
}
