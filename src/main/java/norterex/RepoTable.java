/*
 * Keeps an insertion-ordered map from row objects (repositories or groups) to their display text
 * and mirrors it into an SWT table. Every method that changes the map ends with flush, which
 * rebuilds all items and restores the selection through the row objects stored as item data. Until
 * createControl has run, flush does nothing and only the map is kept. Key strokes, default
 * selection and menu requests go to the registered commands and menu provider, and selection
 * changes reach the onChange callback. initialize supplies the resolver and ignore rules that
 * createNode and refresh consult.
 */
package norterex;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The table of the known repositories: one row per repository, with its commands, context menu and empty text.
 */
final class RepoTable {
    private final StyleHolder styleHolder;
    private final RepositoryRegistry registry;
    private final LabelStyle style;
    /**
     * Keys are only FileStatus or RepositoryGroup objects; iteration order is display order, and
     * putting a key that is already present replaces its text but keeps its position.
     */
    private final Map<Object, String> rows = new LinkedHashMap<>();
    /**
     * Searched in registration order on each key press; the first enabled command whose key stroke
     * matches is the only one run.
     */
    private final List<Command> commands = new ArrayList<>();
    @Nullable private Table table;
    @Nullable private AdminRootResolver resolver;
    @Nullable private IgnoreRules ignoreRules;
    @Nullable private Supplier<String> emptyText;
    @Nullable private Runnable onChange;
    @Nullable private Command defaultCommand;
    @Nullable private Consumer<MenuBuilder> menuProvider;

    RepoTable(@NotNull StyleHolder styleHolder, @NotNull RepositoryRegistry registry, @NotNull LabelStyle style) {
        this.styleHolder = styleHolder;
        this.registry = registry;
        this.style = style;
    }

    @NotNull
    Control createControl(@NotNull Composite parent) {
        final Table table = new Table(parent, SWT.MULTI | SWT.FULL_SELECTION | SWT.V_SCROLL);
        this.table = table;
        // Selection by the user reaches onChange here; programmatic selection changes go through
        // changed() directly.
        table.addListener(SWT.Selection, event -> changed());
        // Default selection (double-click or Enter) runs the default command only while it is
        // enabled, and does nothing when none is registered.
        table.addListener(SWT.DefaultSelection, event -> {
            if (defaultCommand != null && defaultCommand.isEnabled()) {
                defaultCommand.run();
            }
        });
        table.addListener(SWT.KeyDown, event -> {
            for (Command command : commands) {
                final KeyStroke keyStroke = command.getKeyStroke();
                if (keyStroke != null && keyStroke.matches(event) && command.isEnabled()) {
                    // Stops the widget from also handling the key once a command has taken it.
                    event.doit = false;
                    command.run();
                    return;
                }
            }
        });
        table.addListener(SWT.MenuDetect, event -> {
            if (menuProvider == null) {
                return;
            }
            // A new menu is built by the provider for every request, so its items reflect the
            // current selection.
            final Menu menu = new Menu(table);
            menuProvider.accept(new MenuBuilder(true, menu));
            menu.setVisible(true);
        });
        table.addListener(SWT.Paint, event -> {
            // The hint is painted only while the table has no items, at offset (4, 4) with a
            // transparent background.
            if (table.getItemCount() == 0 && emptyText != null) {
                event.gc.setForeground(table.getDisplay().getSystemColor(SWT.COLOR_WIDGET_DISABLED_FOREGROUND));
                event.gc.drawText(emptyText.get(), 4, 4, true);
            }
        });
        return table;
    }

    void initialize(@NotNull AdminRootResolver resolver, @NotNull IgnoreRules ignoreRules) {
        this.resolver = resolver;
        this.ignoreRules = ignoreRules;
    }

    /** Fills the table with the known repositories that are not ignored. */
    void refresh() {
        // Group rows and indentation from setRepos are dropped; the table then lists repositories
        // alone.
        rows.clear();
        for (FileStatus repo : registry.getRepositories()) {
            // Before initialize has run, ignoreRules is null and every registered repository is
            // shown.
            if (ignoreRules == null || !ignoreRules.isIgnored(repo.getPath())) {
                rows.put(repo, createNode(repo));
            }
        }
        flush();
    }

    void setEnabled(boolean enabled) {
        if (table != null && !table.isDisposed()) {
            table.setEnabled(enabled);
        }
    }

    /** Lets the command's key stroke trigger it in the table; a missing command is left out. */
    void registerCommand(@Nullable Command command) {
        if (command != null) {
            commands.add(command);
        }
    }

    /**
     * Passing null clears the default command; withKey also puts it in the key stroke list.
     */
    void registerDefaultCommand(@Nullable Command command, boolean withKey) {
        defaultCommand = command;
        if (withKey) {
            registerCommand(command);
        }
    }

    void setMenuProvider(@NotNull Consumer<MenuBuilder> menuProvider) {
        this.menuProvider = menuProvider;
    }

    void setEmptyText(@NotNull Supplier<String> emptyText) {
        this.emptyText = emptyText;
    }

    void setOnChange(@Nullable Runnable onChange) {
        this.onChange = onChange;
    }

    /** Shows the repositories of both sets, the first set first, and hands the shown rows to the consumer. */
    void setRepos(@NotNull Set<?> first, @NotNull Set<?> second, @NotNull Consumer<Set<FileStatus>> consumer) {
        rows.clear();
        // The last group row seen, kept across both sets, so a group closing the first set still
        // applies to repositories opening the second.
        RepositoryGroup current = null;
        for (Set<?> set : List.of(first, second)) {
            for (Object entry : set) {
                if (entry instanceof FileStatus repo) {
                    // A repository is indented by four spaces only when its registry group equals
                    // that last group; e.g. rows G, r1, r2 where only r2 belongs to G give "[G]",
                    // "r1 …", "    r2 …".
                    final boolean member = current != null && current.equals(registry.getGroup(repo));
                    rows.put(repo, (member ? "    " : "") + createNode(repo));
                } else if (entry instanceof RepositoryGroup group) {
                    current = group;
                    rows.put(group, "[" + group.getName() + "]");
                }
            }
        }
        flush();
        // The consumer gets only the repository keys in row order; group rows are left out.
        consumer.accept(getRepos());
    }

    @NotNull
    String createNode(@NotNull FileStatus repo) {
        // The resolver may give null, and is absent before initialize; both cases fall back to the
        // repository's own path. E.g. name "app" and path /src/app give "app  /src/app".
        Path path = resolver != null ? resolver.resolveAdminRoot(repo.getPath()) : null;
        if (path == null) {
            path = repo.getPath();
        }
        return repo.getName() + "  " + path;
    }

    void addRow(@NotNull FileStatus repo, @NotNull String node) {
        rows.put(repo, node);
        flush();
    }

    void removeRow(@NotNull FileStatus repo) {
        rows.remove(repo);
        flush();
    }

    void clear() {
        rows.clear();
        flush();
    }

    @NotNull
    Set<FileStatus> getRepos() {
        final Set<FileStatus> repos = new LinkedHashSet<>();
        for (Object row : rows.keySet()) {
            if (row instanceof FileStatus repo) {
                repos.add(repo);
            }
        }
        return repos;
    }

    /** The selected repositories in table order. */
    @NotNull
    List<FileStatus> getSelectedRepos() {
        return getSelected(FileStatus.class);
    }

    @NotNull
    List<RepositoryGroup> getSelectedGroups() {
        return getSelected(RepositoryGroup.class);
    }

    @NotNull
    private <T> List<T> getSelected(@NotNull Class<T> type) {
        final List<T> selected = new ArrayList<>();
        if (table != null && !table.isDisposed()) {
            // Item data is filtered by class, so Object.class collects every selected row, groups
            // included.
            for (TableItem item : table.getSelection()) {
                if (type.isInstance(item.getData())) {
                    selected.add(type.cast(item.getData()));
                }
            }
        }
        return selected;
    }

    @Nullable
    SelectedRow getSelectedRow() {
        final List<FileStatus> selected = getSelectedRepos();
        // Null when no repository or more than one is selected; selected group rows do not count.
        return selected.size() == 1 ? new SelectedRow(selected.get(0)) : null;
    }

    @NotNull
    Selection getCurrentSelection() {
        return new Selection();
    }

    void select(@NotNull Set<?> repos) {
        if (table == null || table.isDisposed()) {
            return;
        }
        final List<TableItem> items = new ArrayList<>();
        for (TableItem item : table.getItems()) {
            // Matching uses equals on the row objects; setSelection replaces the whole selection,
            // so rows not in the set become unselected.
            if (repos.contains(item.getData())) {
                items.add(item);
            }
        }
        table.setSelection(items.toArray(new TableItem[0]));
        // Programmatic selection in SWT sends no Selection event, so onChange is called here
        // directly, even when the selection is unchanged.
        changed();
    }

    /** Brings the table in line with the rows, keeping the selection. */
    void flush() {
        if (table == null || table.isDisposed()) {
            return;
        }
        // Taken before removeAll, which discards the items and their selection; rows whose keys
        // are gone stay unselected afterwards.
        final List<Object> selected = getSelected(Object.class);
        // Redraw is held off while every item is recreated, and turned back on after the selection
        // is restored.
        table.setRedraw(false);
        table.removeAll();
        for (Map.Entry<Object, String> row : rows.entrySet()) {
            final TableItem item = new TableItem(table, SWT.NONE);
            item.setText(row.getValue());
            item.setData(row.getKey());
        }
        select(new LinkedHashSet<>(selected));
        table.setRedraw(true);
        PanelContainer.reallocate(table);
    }

    private void changed() {
        if (onChange != null) {
            onChange.run();
        }
    }

    /** The selection of the table. */
    final class Selection {
        /**
         * deselectAll sends no Selection event either, hence the explicit changed() call.
         */
        void clear() {
            if (table != null && !table.isDisposed()) {
                table.deselectAll();
                changed();
            }
        }
    }
}
