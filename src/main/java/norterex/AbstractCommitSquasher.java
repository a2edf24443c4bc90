/*
 * Squashes a run of selected log commits into one, and handles the message prefixes that log
 * commands add. findSquashableCommits decides whether a selection qualifies. squash builds a
 * SquashDialog whose SquashCommitAction later calls the subclass's createSquashCommit.
 * buildMessage merges the commits' messages into editable text. The prefix helpers read the three
 * string settings on every call, so a changed setting takes effect at once.
 */
package norterex;

import com.miratra.norterex.AppContext;
import com.miratra.q.core.prop.StringProperty;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class AbstractCommitSquasher {
  /**
   * Comma-separated list of prefixes, split again on each stripAllPrefixes call.
   */
  private final static StringProperty squashPrefixes = new SquashPrefixesProp();
  public final static StringProperty useMessagePrefix = new UseMessagePrefixProp();
  public final static StringProperty splitOffPrefix = new SplitOffPrefixProp();

  /**
   * Package-visible so that SquashCommitAction can hand it to createSquashCommit.
   */
  final TaskContext context;
  private final AppContext appContext;

  /**
   * Called from SquashCommitAction.run with the first and the last commit of the list, the
   * dialog's message, and an authorship that may be null.
   */
  protected abstract Job createSquashCommit(@NotNull GraphCommitInfo first, @NotNull GraphCommitInfo last, @NotNull String message, @Nullable PersonIdent authorship, @NotNull TaskContext context);

  @NotNull
  public static String ensureUsePrefix(@NotNull String message) {
    String prefix = useMessagePrefix.getValue();
    if (!message.startsWith(prefix)) {
      message = prefix + message;
    }

    return message;
  }

  @NotNull
  public static String cleanCommandMessage(@NotNull String message) {
    return StringUtil.normalize(stripCommandPrefixes(message), " ", " \r\n\t");
  }

  @NotNull
  public static String stripAllPrefixes(@NotNull String message) {
    message = stripCommandPrefixes(message);
    // Each prefix is removed at most once, in list order, and only at the very start. With
    // fixup!,squash! the text "fixup! squash! x" loses "fixup!" but keeps " squash!", because the
    // leading space stops the match.
    for (final String prefix : squashPrefixes.getValue().split(",")) {
      message = removePrefix(message, prefix);
    }
    return StringUtil.normalize(message, " ", " \r\n\t");
  }

  @NotNull
  public static String stripCommandPrefixes(@NotNull String message) {
    // The use-message prefix is tried before the split-off prefix, and each is removed once.
    message = removePrefixProp(message, useMessagePrefix);
    message = removePrefixProp(message, splitOffPrefix);
    return message;
  }

  @NotNull
  public static EditorText buildMessage(@NotNull final List commits, @NotNull final MessageFormatter formatter) {
    final StringBuilder builder = new StringBuilder();
    // Messages are compared after cleaning. A repeated message is dropped, but last still tracks
    // the final commit's message.
    final Set seen = new HashSet();
    String last = null;

    for (final Object commitInfo : commits) {
      final String message = cleanCommandMessage(formatter.toString(commitInfo));
      last = message;
      if (seen.add(message)) {
        if (builder.length() > 0 && builder.charAt(builder.length() - 1) != '\n') {
          builder.append('\n');
        }
        builder.append(message);
      }
    }

    final String result = builder.toString();
    // The range covers all text before the final message. Messages a and b give the text a,
    // newline, b and the range 0..2. For b, a, b the final b is dropped, the text ends with a, and
    // the range falls back to 0..0.
    if (last != null && result.endsWith(last)) {
      return EditorText.createNormalized(result, new TextRange(0, result.length() - last.length()), "\n");
    }
    return EditorText.createNormalized(result, new TextRange(0, 0), "\n");
  }

  @Nullable
  public static List findSquashableCommits(@Nullable final SelectedCommits selection,
                                                   final boolean remoteCheck) {
    if (selection == null) {
      return null;
    }

    final List list = selection.getRefs();
    if (list.size() < 2) {
      return null;
    }

    final List squashable = new ArrayList();

    for (final GraphCommitInfo commitInfo : (List<GraphCommitInfo>) list) {
      if (remoteCheck && commitInfo.isRemote()) {
        return null;
      }

      // Each ref after the first must satisfy isSameCommit against the one added just before it.
      // Any break yields null, and so does any remote commit when remoteCheck is set.
      if (squashable.size() > 0 && !((GraphCommitInfo) Lists.getLast(squashable)).isSameCommit(commitInfo)) {
        return null;
      }

      squashable.add(commitInfo);

      if (list.isEmpty()) {
        break;
      }
    }

    // Holds because a list with fewer than two entries returned null above, and every early exit
    // in the loop also returns null.
    Assertions.assertTrue(squashable.size() >= 2);

    return squashable;
  }

  protected AbstractCommitSquasher(@NotNull TaskContext context, @NotNull AppContext appContext) {
    this.context = context;
    this.appContext = appContext;
  }

  public void squash(@NotNull final List commits, @NotNull final RefreshSink refreshSink, @NotNull final UiContext uiContext) {
    // The first commit supplies the repository for the message panel. The whole list, head
    // included, goes to the action registered on the dialog.
    final GraphCommitInfo head = (GraphCommitInfo) commits.getFirst();
    final Model model = head.getRepository();
    final CommitMessagePanel messagePanel = CommitMessagePanel.create(null, model, getTextFactory(model), uiContext);
    final DisplaySettings settings = appContext.getDisplaySettings();
    final DateFormats formats = appContext.getDateFormats();
    final SquashDialog dlg = new SquashDialog(commits, messagePanel, formats, settings, uiContext);
    dlg.addExtraActions(new SquashCommitAction(this, dlg, refreshSink, head, commits));
  }

  @NotNull
  protected DiffCache getTextFactory(Model model) {
    return appContext.getDiffCache();
  }

  @NotNull
  private static String removePrefixProp(@NotNull final String message, @NotNull final StringProperty prop) {
    final String prefix = prop.getValue();
    return removePrefix(message, prefix);
  }

  private static String removePrefix(@NotNull String message, final String prefix) {
    // Empty prefixes, such as those from a trailing comma in the setting, are skipped.
    if (prefix.length() > 0 && message.startsWith(prefix)) {
      message = message.substring(prefix.length());
    }
    return message;
  }
}
