/*
 * Builds a one-line description of a file change: the entry name picked by the change mode,
 * whether it is a submodule or a file, where it lives, and where it was renamed from.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class ChangeLabelFormatter extends LabelledControl {

    final ChangeMode mode;

    ChangeLabelFormatter(LabelOwner owner, String text, ParentControl parent, ChangeMode mode) {
        super(text, parent);
        this.mode = mode;
    }

    @Override
    @NotNull
    protected String describeChange(@NotNull FileChange change) {
        final StringBuilder sb = new StringBuilder();

        // Worktree mode names the change by its working-tree name; every other mode uses its index
        // name.
        if (mode == ChangeMode.WORKTREE) {
            sb.append(change.getWorkingName());
        } else {
            sb.append(change.getIndexName());
        }
        sb.append(" ");
        sb.append(change.getKind() == ChangeUtil.SUBMODULE ? "submodule" : "file");
        sb.append(" ");
        appendLocation(change.getPath(), sb);

        final RenameInfo rename = change.getRename();
        if (rename != null) {
            sb.append("(renamed ");
            if (rename.hasOldPath()) {
                sb.append("from ");
                appendLocation(rename.getOldPath(), sb);
            }
            sb.append(")");
        }

        return sb.toString();
    }

    /**
     * Appends the path's name, and adds the parent's display string only when the parent is not
     * the root, so top-level entries show just their name.
     */
    private void appendLocation(FilePath path, StringBuilder sb) {
        sb.append(path.getName());

        final FilePath parent = path.getParent();
        if (!parent.isRoot()) {
            sb.append(" in directory ");
            sb.append(parent.toDisplayString());
        }
    }
}
