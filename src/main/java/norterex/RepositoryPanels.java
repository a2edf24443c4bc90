/*
 * Builds repository-chooser panels whose choice lists come from the paths of a registry's entries.
 * createPanel offers the entry paths themselves, filters nodes through the ignore rules and can
 * preselect a path. createSimplePanel offers the entries' parent directories with nothing
 * preselected.
 */
package norterex;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Function;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RepositoryPanels {

    public static RepositoryPanel createPanel(
            String title,
            @Nullable Path initialPath,
            RepositoryRegistry repos,
            String description,
            IgnoreRules ignoreRules,
            UiContext context,
            Composite parent) {
        RepositoryPanel panel = RepositoryPanel.createWithFilter(
                title, true, description, context,
                (Function<FileNode, PathFilter>)(node) ->
                        createFilter(ignoreRules, node), parent);

        // The initial path goes through the panel's own formatter so it can equal one of the
        // display strings among the choices; with no initial path, the empty string selects
        // nothing.
        String selected = initialPath != null ?
                (panel.getPathFormatter().format(initialPath)) : "";
        List choices = collectPaths(repos, false);
        panel.getChooser().setChoices(choices, selected);
        return panel;
    }

    public static @NotNull PathFilter createFilter(IgnoreRules ignoreRules, FileNode node) {
        return new IgnoreFilter(node, true, ignoreRules);
    }

    public static RepositoryPanel createSimplePanel(
            String title,
            String description,
            RepositoryRegistry repos,
            UiContext context,
            Composite parent) {
        RepositoryPanel panel = RepositoryPanel.create(
                title, true, description, context, parent);

        List choices = collectPaths(repos, true);
        panel.getChooser().setChoices(choices, "");
        return panel;
    }

    // Distinct entry paths (or their parents), as sorted display strings.
    private static List collectPaths(RepositoryRegistry repos, boolean parents) {
        // The set drops duplicates, so entries sharing a parent give a single choice; for example,
        // /r/a and /r/b with parents true both yield /r.
        Set<Path> uniqueRoots = new HashSet<>();
        for (FileStatus entry : repos.getEntries()) {
            Path candidate = entry.getPath();
            if (parents) {
                candidate = candidate.getParent();
                // A path with no parent, such as a filesystem root, is skipped rather than adding
                // null.
                if (candidate == null)
                    continue;
            }
            uniqueRoots.add(candidate);
        }
        List result = new ArrayList<>(uniqueRoots.size());
        for (Path root : uniqueRoots) {
            result.add(NioFiles.toDisplayString(root));
        }
        // Sorting runs after conversion, so the order follows Comparators.PATHS on the display
        // strings rather than HashSet iteration order.
        result.sort(Comparators.PATHS);
        return result;
    }
}
