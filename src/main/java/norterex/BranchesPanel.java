package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Supplier;

import com.miratra.norterex.AppContext;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The branches tab of the working tree window: the checked out branch of each selected repository; a double click or
 * Enter runs the branch action the preferences choose.
 */
final class BranchesPanel {
    @NotNull
    private final IncomingChangesModel incomingChanges;
    @NotNull
    private final BranchesViewOptions options;
    @NotNull
    private final RepositoryListener repositoryListener;
    @NotNull
    private final Consumer<String> openInLog;
    @NotNull
    private final ChangeSources changeSources;
    private final List<FileStatus> repositories = new ArrayList<>();
    private final List<Command> actions = new ArrayList<>();
    @Nullable
    private ToolbarContributor toolbarContributor;
    @Nullable
    private org.eclipse.swt.widgets.List list;
    @Nullable
    private Runnable doubleClickAction;
    @Nullable
    private Runnable enterAction;

    private BranchesPanel(@NotNull IncomingChangesModel incomingChanges, @NotNull BranchesViewOptions options, @NotNull ChangeSources changeSources,
                          @NotNull RepositoryListener repositoryListener, @NotNull Consumer<String> openInLog) {
        this.changeSources = changeSources;
        this.incomingChanges = incomingChanges;
        this.options = options;
        this.repositoryListener = repositoryListener;
        this.openInLog = openInLog;
    }

    @NotNull
    static BranchesPanel create(@NotNull IncomingChangesModel incomingChanges, @NotNull AppContext appContext, @Nullable FileStatus repository,
                                @NotNull BranchesViewOptions options, @NotNull ChangeSources changeSources, @NotNull RepositoryListener repositoryListener,
                                @NotNull Consumer<String> openInLog, @NotNull WorktreeManager worktrees) {
        final BranchesPanel panel = new BranchesPanel(incomingChanges, options, changeSources, repositoryListener, openInLog);
        if (repository != null) {
            panel.repositories.add(repository);
        }
        return panel;
    }

    @NotNull
    TabView createTab(@NotNull String id, @NotNull TabSelection tabSelection) {
        return new TabView(id, Translations.get("Branches"), tabSelection) {
            @NotNull
            @Override
            protected Control createControl(@NotNull Composite parent) {
                final org.eclipse.swt.widgets.List control = new org.eclipse.swt.widgets.List(parent, SWT.SINGLE | SWT.V_SCROLL);
                control.addListener(SWT.DefaultSelection, event -> run(doubleClickAction));
                control.addListener(SWT.KeyDown, event -> {
                    if (event.keyCode == SWT.CR || event.keyCode == SWT.KEYPAD_CR) {
                        run(enterAction);
                    }
                });
                list = control;
                refresh();
                return control;
            }
        };
    }

    /** Shows the branches of the given repositories. */
    void setRepositories(@NotNull Collection<FileStatus> selected) {
        repositories.clear();
        repositories.addAll(selected);
        refresh();
    }

    void refresh() {
        UiThread.asyncExec(this::update);
    }

    /** Drops repositories that are gone, then shows the rest anew. */
    void updateSelection() {
        if (repositories.removeIf(repository -> !repository.isAvailable())) {
            repositoryListener.repositoryChanged();
        }
        refresh();
    }

    /** Selects the first branch once the window shows its repositories for the first time. */
    void initializeSelection() {
        UiThread.asyncExec(() -> {
            if (list != null && !list.isDisposed() && list.getItemCount() > 0) {
                list.select(0);
            }
        });
    }

    void setToolbarContributor(@NotNull ToolbarContributor toolbarContributor) {
        this.toolbarContributor = toolbarContributor;
    }

    void fillToolbar(@NotNull ControlHolder.Builder toolbar) {
        for (Command action : actions) {
            toolbar.add(action);
        }
    }

    void setActions(@NotNull List<Command> actions) {
        this.actions.clear();
        this.actions.addAll(actions);
    }

    /** A double click runs the primary action, or the default one when the primary one can't run. */
    void bindDoubleClick(@NotNull OptionKey primary, @NotNull OptionKey fallback, @NotNull ActionMap actions, @NotNull Supplier<?> context) {
        doubleClickAction = () -> runFirst(actions, primary, fallback);
    }

    /** Enter runs the first of the actions that can run. */
    void bindEnter(@NotNull OptionKey first, @NotNull OptionKey second, @NotNull OptionKey third, @NotNull ActionMap actions, @NotNull Supplier<?> context) {
        enterAction = () -> runFirst(actions, first, second, third);
    }

    private static void runFirst(@NotNull ActionMap actions, @NotNull OptionKey... keys) {
        for (OptionKey key : keys) {
            final Command command = actions.find(key);
            if (command != null && command.isEnabled()) {
                command.run();
                return;
            }
        }
    }

    private void run(@Nullable Runnable action) {
        final int index = list != null ? list.getSelectionIndex() : -1;
        if (action != null && index >= 0) {
            action.run();
        } else if (index >= 0 && options.isAllRepositories()) {
            openInLog.accept(repositories.get(index).getName());
        }
    }

    private void update() {
        final org.eclipse.swt.widgets.List control = list;
        if (control == null || control.isDisposed()) {
            return;
        }
        control.removeAll();
        for (FileStatus repository : repositories) {
            final boolean reviewed = options.isShowReviews() && changeSources.forRepository(repository::getPath) != null;
            control.add(incomingChanges.describe(repository) + (reviewed ? " [" + Translations.get("Review") + "]" : ""));
        }
    }
}
