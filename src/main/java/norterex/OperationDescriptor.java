/*
 * Describes a pull request source for display, along with static helpers that turn its direction
 * and repositories into text. isInternal marks inout sources whose source and target repositories
 * are equal. writeSummary chooses one of three layouts from that test and from the direction,
 * using describeRepository so that only the differing path segments are shown, and finally appends
 * the anchor name.
 */
package norterex;

import java.util.Objects;
import java.util.function.BiConsumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface OperationDescriptor {

  @NotNull PullRequestSource getSource();

  void writeDescription(@NotNull TextBuilder builder,
                        @NotNull DateFormats dateFormats);

  void writeDetails(
      @NotNull final TextBuilder sb,
      @NotNull final DateFormats instance,
      @NotNull final BiConsumer entryProcessor);

  @Nullable
  String getLabel();

  static boolean isInternal(@NotNull final PullRequestSource source) {
    final RefreshAnchor pr = source.getAnchor();
    final SourceRef from = pr.getRepositoryInfo();
    final TargetRef to = pr.getRef();
    // Objects.equals makes two null repositories count as equal, so such an inout source is also
    // treated as internal.
    return source.getDirection() == PullRequestDirection.inout &&
        Objects.equals(from.getRepository(), to.getRepository());
  }

  /**
   * Returns the path segments in which the first repository differs from the second one,
   * followed by the branch name.
   */
  static String describeRepository(@Nullable final RepoId ax,
                                   @Nullable final RepoId bx,
                                   @NotNull final Branch branch) {
    // If either repository is null, the result is just "?" without the branch.
    if (ax != null && bx != null) {
      final String[] ax_name = ax.getCanonicalPath().getSegments();
      final String[] bx_name = bx.getCanonicalPath().getSegments();
      // When the segment counts differ, the full canonical path of the first repository is
      // returned and the branch is left out.
      if (ax_name.length == bx_name.length) {
        final StringBuilder sb = new StringBuilder();
        // Example: paths a/b/c and a/x/c give "[b] " plus the branch's display name; identical
        // paths leave sb empty, giving just the branch name.
        for (int i = 0; i < ax_name.length; ++i) {
          if (!Objects.equals(ax_name[i], bx_name[i])) {
            if (sb.length() > 0) {
              sb.append('/');
            }
            sb.append(ax_name[i]);
          }
        }
        final String repoInfo = sb.toString();
        return (repoInfo.length() > 0 ? "[" + repoInfo + "] " : "") +
            branch.getDisplayName();
      } else {
        return ax.getCanonicalPath().asString();
      }
    } else {
      return "?";
    }
  }

  static void writeSummary(
      @NotNull final PullRequestSource source,
      @NotNull final TextBuilder text) {
    final PullRequestDirection direction = source.getDirection();
    final RefreshAnchor anchor = source.getAnchor();
    final TargetRef targetRef = anchor.getRef();
    // An internal source names only the two branches, for example "feature ⇒ main".
    if (OperationDescriptor.isInternal(source)) {
      text.append(anchor.getRepositoryInfo().getBranch().getDisplayName() + " ⇒ " +
          targetRef.getBranch().getDisplayName(), com.miratra.norterex.TextStyles.HEADING);
    } else if (direction == PullRequestDirection.in || direction == PullRequestDirection.inout) {
      final SourceRef sourceRef = anchor.getRepositoryInfo();
      text.append(describeRepository(
          sourceRef.getRepository(),
          targetRef.getRepository(),
          sourceRef.getBranch()) + " ⇒ " + targetRef.getBranch().getDisplayName(),
          com.miratra.norterex.TextStyles.HEADING);
    } else if (direction == PullRequestDirection.out) {
      final SourceRef sourceRef = anchor.getRepositoryInfo();
      // For outgoing sources the target repository is passed first, so its differing segments and
      // the target branch are shown after "to".
      text.append("to " + describeRepository(
          targetRef.getRepository(),
          sourceRef.getRepository(),
          targetRef.getBranch()), com.miratra.norterex.TextStyles.HEADING);
    } else {
      throw new GitRuntimeException();
    }
    // Only the separator is in heading style; the anchor name goes in the default style.
    text.append(": ", com.miratra.norterex.TextStyles.HEADING);
    text.append(TextUtil.toDisplayText(anchor.getName()));
  }
}
