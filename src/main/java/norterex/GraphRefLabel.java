package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A label the lane layout attaches to a commit of the graph: a branch, or a plain text.
 */
public interface GraphRefLabel extends RefLabelInfo {
  /** The branch, null for a text label. */
  @Nullable
  Branch getBranch();

  /** Whether the branch is the main branch, which may be drawn in its own colour. */
  boolean isAuxiliary();

  @NotNull
  static GraphRefLabel of(@NotNull Branch branch, boolean head, boolean auxiliary) {
    // The label shows the branch's full name.
    return new Label(branch, branch.getName(), head, auxiliary);
  }

  @NotNull
  static GraphRefLabel of(@NotNull String text) {
    // A text label is never head, remote or tag, and has no branch.
    return new Label(null, text, false, false);
  }

  record Label(@Nullable Branch branch, @NotNull String text, boolean head, boolean auxiliary) implements GraphRefLabel {
    @Nullable
    @Override
    public Branch getBranch() {
      return branch;
    }

    @Override
    public boolean isAuxiliary() {
      return auxiliary;
    }

    @Override
    public boolean isHead() {
      return head;
    }

    @Override
    public boolean isRemote() {
      // Remote and tag come only from the branch; for a text label both are false.
      return branch != null && branch.isRemote();
    }

    @Nullable
    @Override
    public SignatureType getSignatureType() {
      return null;
    }

    @Override
    public boolean isTag() {
      return branch != null && branch.isTag();
    }

    @NotNull
    @Override
    public String getName() {
      return text;
    }

    @NotNull
    @Override
    public String getShortName() {
      // A text label has no short form and shows its text.
      return branch != null ? branch.getShortName() : text;
    }

    @Nullable
    @Override
    public WorkingFile getWorkingFile() {
      return null;
    }

    @Override
    public boolean matches(@NotNull TextBuilder filter) {
      // A case-sensitive substring match on the full name or text, not on the short name.
      return text.contains(filter.toString());
    }
  }
}
