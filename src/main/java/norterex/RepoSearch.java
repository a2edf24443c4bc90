/*
 * Wires a filter control to a background search: typing reruns the match, disposing the control
 * cancels the monitor, and the constructor starts with an empty query so the table is filled at
 * once. Each run builds the rows off the UI thread and hands them to the table through a later
 * UI-thread call.
 */
package norterex;

import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;
import org.jetbrains.annotations.NotNull;

/**
 * Filters the repositories of the panel by the text of the filter field: a repository is shown when its name or
 * path contains the text. The matching runs in the background.
 */
final class RepoSearch {
    private final RepoFilterPanel panel;
    private final ExecutionMonitor monitor;
    private final IgnoreRules ignoreRules;

    RepoSearch(@NotNull RepoFilterPanel panel, @NotNull Control filter, @NotNull GitClient git, @NotNull ExecutionMonitor monitor,
               @NotNull IgnoreRules ignoreRules, @NotNull StandardFrame frame, @NotNull RepositoryReader reader) {
        this.panel = panel;
        this.monitor = monitor;
        this.ignoreRules = ignoreRules;
        if (filter instanceof Text text) {
            text.addListener(SWT.Modify, event -> search(text.getText()));
        }
        filter.addListener(SWT.Dispose, event -> monitor.cancel());
        search("");
    }

    /** Searches again with the current text, e.g. after the known repositories changed. */
    void refresh() {
        search(panel.filterField.getText());
    }

    private void search(final String text) {
        // A null text counts as empty. Since every string contains "", the empty query matches
        // every repository that is not ignored.
        final String query = text == null ? "" : text.trim().toLowerCase(Locale.ROOT);
        monitor.execute(() -> {
            final Set<FileStatus> matches = new LinkedHashSet<>();
            for (FileStatus repo : panel.repoRegistry.getRepositories()) {
                if (ignoreRules.isIgnored(repo.getPath())) {
                    continue;
                }
                if (repo.getName().toLowerCase(Locale.ROOT).contains(query)
                    || repo.getPath().toString().toLowerCase(Locale.ROOT).contains(query)) {
                    matches.add(repo);
                }
            }
            final Set<Object> rows = new LinkedHashSet<>();
            for (RepositoryGroup group : panel.repoRegistry.getGroups(Comparator.comparing(RepositoryGroup::getName))) {
                final Set<FileStatus> members = new LinkedHashSet<>();
                for (FileStatus repo : matches) {
                    if (group.equals(panel.repoRegistry.getGroup(repo))) {
                        members.add(repo);
                    }
                }
                // With a query, groups without matching members are left out. With an empty query
                // every group shows, even an empty one.
                if (query.isEmpty() || !members.isEmpty()) {
                    rows.add(group);
                    rows.addAll(members);
                }
            }
            // Repositories already placed under a group keep their position in the LinkedHashSet,
            // so this only appends matches that belong to no listed group.
            rows.addAll(matches);
            UiThread.runLater(() -> {
                // The callback shows the obsolete link only when an obsolete action is set and the
                // set the table passes in is not empty.
                panel.repoTable.setRepos(rows, Set.of(), repos -> panel.obsoleteLink.setVisible(panel.obsoleteAction != null && !repos.isEmpty()));
            }, panel.panel);
        });
    }
}
