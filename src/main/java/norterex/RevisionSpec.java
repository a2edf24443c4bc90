/*
 * Options for one model refresh: a revision number, whether to include the commit, worktree path
 * changes, a notify mode, an optional selected object, a silent flag and optional notes. toString
 * builds a short label through describe, which leaves out the silent flag and notes.
 */
package norterex;

import java.util.Collection;
import java.util.Collections;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class RevisionSpec implements ModelOptions {
  final int revision;
  final boolean includeCommit;
  final Set worktrees;
  final NotifyMode devOpsMode;
  @Nullable
  final ObjectId selection;
  final boolean silent;
  @Nullable
  final RepositoryView notes;

  /**
   * Everything but the revision is off, empty or null.
   */
  public static RevisionSpec forRevision(int revision) {
    return new RevisionSpec(false, Collections.emptySet(), NotifyMode.NONE, revision, null, false, null);
  }

  /**
   * Example: revision 7, commit included, SILENT mode, two non-root worktrees one of them FULL, no
   * selection gives (R7,commit,devops(s),wt-2-recursive); an empty worktree set adds nothing.
   */
  public static String describe(int revision, boolean includeCommit, NotifyMode devOpsMode, Collection worktrees, @Nullable ObjectId selection) {
    StringBuilder builder = new StringBuilder();
    builder.append("(");
    builder.append("R");
    builder.append(revision);
    if (includeCommit) {
      builder.append(",");
      builder.append("commit");
    }

    if (devOpsMode != NotifyMode.NONE) {
      builder.append(",");
      builder.append("devops");
      if (devOpsMode == NotifyMode.SILENT) {
        builder.append("(s)");
      }
    }

    // Each element must be a PathChange. Only root paths print wt-root, or wt-full if any is FULL;
    // any non-root path prints wt- and the count, plus -recursive if any is FULL.
    int n = worktrees.size();
    if (n > 0) {
      boolean hasRoot = false;
      boolean hasRestricted = false;
      boolean hasFull = false;

      for (Object obj : worktrees) {
        PathChange spec = (PathChange) obj;
        boolean root = spec.getPath().isRoot();
        hasRoot |= root;
        hasRestricted |= !root;
        hasFull |= ChangeKind.FULL == spec.getKind();
      }

      builder.append(",");
      if (!hasRoot || hasRestricted) {
        builder.append("wt-");
        builder.append(n);
        if (hasFull) {
          builder.append("-recursive");
        }
      } else {
        builder.append(hasFull ? "wt-full" : "wt-root");
      }
    }

    if (selection != null) {
      builder.append(",select=");
      builder.append(ObjectIdFactory.abbreviate(selection));
    }

    builder.append(")");
    return builder.toString();
  }

  public RevisionSpec(boolean includeCommit, @NotNull Set worktrees, NotifyMode devOpsMode, int revision, @Nullable ObjectId selection, boolean silent, @Nullable RepositoryView notes) {
    if (worktrees == null) {
      reportNull(0);
    }

    this.revision = revision;
    this.includeCommit = includeCommit;
    // The set is stored as passed, not copied.
    this.worktrees = worktrees;
    this.devOpsMode = devOpsMode;
    this.selection = selection;
    this.silent = silent;
    this.notes = notes;
  }

  @Override
  public String toString() {
    return describe(this.revision, this.includeCommit, this.devOpsMode, this.worktrees, this.selection);
  }

  private static void reportNull(int i) {
    String msg = String.format("Argument %s for @NotNull parameter must not be null", "1");
    throw new IllegalArgumentException(msg);
  }
}
