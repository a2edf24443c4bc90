package norterex;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The tree of a repository's working tree: the root directory and its directories; the files are in the {@link FilesView}.
 */
public final class TreeView {
    @Nullable
    private Tree tree;
    @Nullable
    private ActionMap actions;

    @NotNull
    public Control create(@NotNull Composite parent) {
        tree = new Tree(parent, SWT.MULTI);
        tree.addListener(SWT.Selection, event -> updateActions());
        return tree;
    }

    /** Shows the working tree of the repository, nothing for null. */
    public void setModel(@Nullable Model model) {
        if (tree == null || tree.isDisposed()) {
            return;
        }
        tree.removeAll();
        if (model == null) {
            return;
        }
        final Path root = model.getPath();
        final TreeItem rootItem = new TreeItem(tree, SWT.NONE);
        rootItem.setText(root.getFileName() != null ? root.getFileName().toString() : root.toString());
        try (Stream<Path> entries = Files.list(root)) {
            entries.filter(path -> Files.isDirectory(path) && !path.getFileName().toString().equals(".git")).sorted().forEach(path -> {
                final TreeItem item = new TreeItem(rootItem, SWT.NONE);
                item.setText(path.getFileName().toString());
            });
        } catch (IOException ignored) {
            // a working tree that can't be read shows just its root
        }
        rootItem.setExpanded(true);
        updateActions();
    }

    /** The actions whose enabled state follows the selection of the tree. */
    public void setSelection(@NotNull ActionMap actions) {
        this.actions = actions;
        updateActions();
    }

    private void updateActions() {
        if (actions == null) {
            return;
        }
        for (String location : actions.getLocations()) {
            final Command command = actions.getCommand(location);
            if (command != null) {
                command.updateEnabled();
            }
        }
    }
}
