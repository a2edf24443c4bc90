/*
 * Describes a repository with many loose refs in a notice and offers one action to pack them.
 * describe writes the repository, the given message and a closing sentence chosen by slowRead,
 * then registers the action under PACK_REFS followed by variant. runAction answers only that same
 * command string and hands the pack-refs task to RepositoryWarningReporter.postNotification with
 * the root, notice, sink and client factory.
 */
package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/**
 * A repository has many loose refs, which makes reading them slow; the fix packs them.
 */
class ManyLooseRefsCallback extends ProblemCallback {
  /**
   * Command prefix; the variant is appended, e.g. variant 3 gives "pack-refs3", the string
   * runAction compares against.
   */
  static final String PACK_REFS = "pack-refs";

  private final String message;
  private final boolean slowRead;
  /**
   * Part of the action command string, so notices built with different variants register different
   * commands.
   */
  private final int variant;
  private final RefreshSink warningSink;
  private final ClientEnvironmentFactory repositoryCallbacks;

  ManyLooseRefsCallback(@NotNull RepositoryWarningReporter reporter, @NotNull FilePath filePath, @NotNull String message, boolean slowRead, int variant,
                        @NotNull RefreshSink warningSink, @NotNull PathDescriber pathDescriber, @NotNull Path root,
                        @NotNull ClientEnvironmentFactory repositoryCallbacks) {
    super(reporter, root, filePath);
    this.message = message;
    this.slowRead = slowRead;
    this.variant = variant;
    this.warningSink = warningSink;
    this.repositoryCallbacks = repositoryCallbacks;
  }

  @Override
  void describe(@NotNull TextBuilder text, @NotNull NoticeActions actions) {
    describeRepository(text, true);
    text.append(message);
    text.append(slowRead ? ". Packing the refs makes reading them fast again." : ". Packing the refs makes refreshing faster.");
    actions.addAction("Pack Refs", PACK_REFS + variant);
  }

  @Override
  boolean runAction(@NotNull String command, @NotNull ActionItem notice) {
    // Any other command, including this class's command with another variant, returns false
    // without posting anything.
    if (!command.equals(PACK_REFS + variant)) {
      return false;
    }
    // the task hides the notice when the refs are packed
    RepositoryWarningReporter.postNotification(PACK_REFS, root, notice, warningSink, repositoryCallbacks);
    return false;
  }
}
