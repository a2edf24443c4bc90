package norterex;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Supplier;

import com.miratra.norterex.ActionIds;
import com.miratra.norterex.AppContext;
import com.miratra.norterex.GitContext;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The commands of the working tree window, by where they show: the main tool bar and menus, the file table, the branches
 * and the outgoing view; and the updater that keeps the tool bar's commands enabled as they can run.
 */
final class FrameActions {
    /** Keeps the commands of a tool bar enabled as they can run. */
    final class ToolbarUpdater {
        @Nullable
        private ControlHolder toolbar;

        void attach(@NotNull ControlHolder toolbar) {
            this.toolbar = toolbar;
            refresh();
        }

        void refresh() {
            if (toolbar == null) {
                return;
            }
            for (Command command : getAllActions()) {
                command.updateEnabled();
            }
        }
    }

    /** A command of the window that runs the given work. */
    private static final class FrameCommand extends Command {
        @NotNull
        private final String key;
        @NotNull
        private final Runnable work;
        @NotNull
        private final Supplier<Boolean> available;

        FrameCommand(@NotNull String key, @NotNull String label, @NotNull Supplier<Boolean> available, @NotNull Runnable work) {
            super(Translations.get(label));
            this.key = key;
            this.available = available;
            this.work = work;
        }

        @NotNull
        @Override
        public String getKey() {
            return key;
        }

        @Override
        protected boolean isAvailable() {
            return available.get();
        }

        @Override
        protected void perform() {
            work.run();
        }
    }

    @NotNull
    private final SelectionModel selectionModel;
    @NotNull
    private final FrameSelectionProvider selection;
    private final ActionMap mainActions = new ActionMap();
    private final ActionMap fileTableActions = new ActionMap();
    private final ActionMap branchesActions = new ActionMap();
    private final ActionMap outgoingActions = new ActionMap();
    private final ToolbarUpdater toolbarUpdater = new ToolbarUpdater();
    private final Set<Command> allActions = new LinkedHashSet<>();

    FrameActions(@NotNull ActionHost2 actionHost, @NotNull AppContext appContext, @NotNull WorkingTreeFrame frame, @NotNull FrameSelectionProvider selection,
                 @NotNull List<ActionKey> commandSet, @NotNull AppContext services, @NotNull RefreshManager refreshManager,
                 @NotNull CommitNetProvider commitNets, @NotNull OutputTab outputPanel, @NotNull SelectionModel selectionModel,
                 @NotNull ChangesHandler changesHandler, @NotNull GitContext gitContext, @NotNull DialogHelper dialogHelper, @NotNull MainTabs mainTabs,
                 @NotNull Supplier<?> toolbarLayout, @NotNull OutgoingPanelController outgoingPanel, @NotNull BranchesPanel branchesPanel,
                 @NotNull SelectionMemory selectionMemory, @NotNull ReviewContributor reviews, @NotNull ToolsHandler tools,
                 @NotNull AiCommitMessageFeature aiCommitMessage, @NotNull FilterRoot filter, @NotNull AppContext settings,
                 @NotNull RepositoryAdder repositoryAdder, @NotNull WorktreeManager worktrees, @NotNull AiStashReworder aiStashReworder) {
        this.selectionModel = selectionModel;
        this.selection = selection;
        final FrameCommand refresh = new FrameCommand("refresh", "Refresh", () -> !selection.getSelectedRepositories().isEmpty(), this::refreshSelected);
        final FrameCommand selectAll = new FrameCommand("selectAll", "Select All Repositories", () -> !selectionModel.getRepositories().isEmpty(),
                () -> selectionModel.selectRepositories(selectionModel.getRepositories()));
        final FrameCommand close = new FrameCommand("closeRepositories", "Close", () -> !selection.getSelectedRepositories().isEmpty(), this::closeSelected);
        final FrameCommand clearOutput = new FrameCommand("clear", "Clear Output", () -> true, outputPanel::clear);
        final FrameCommand refreshBranches = new FrameCommand("refreshBranches", "Refresh Branches", () -> true, branchesPanel::refresh);
        final FrameCommand refreshOutgoing = new FrameCommand("refreshOutgoing", "Refresh Outgoing", () -> true, outgoingPanel::contextChanged);
        final FrameCommand customizeToolbar = new FrameCommand(ActionIds.CUSTOMIZE_TOOLBAR.getKey(), "Customize Toolbar...", () -> true,
                () -> appContext.showPreferences(false, frame.getUiContext()));
        final FrameCommand stashAll = new FrameCommand("stashAll", "Stash All...", () -> selection.getSelectedRepository() != null,
                () -> StashOperations.stashAll(new ClientOptions(selection.getSelectedRepository().getPath()), services.getActionSettings().getGlobalStashSettings(),
                                               services.getSettings().getDialogSettings(), actionHost.getRefreshSink(), aiStashReworder.getExtension(), frame.getUiContext()));
        for (FrameCommand command : List.of(refresh, selectAll, close, clearOutput, customizeToolbar, stashAll)) {
            put(mainActions, command);
        }
        put(fileTableActions, refresh);
        put(fileTableActions, selectAll);
        put(fileTableActions, close);
        put(branchesActions, refreshBranches);
        put(outgoingActions, refreshOutgoing);
    }

    @NotNull
    ToolbarUpdater getToolbarUpdater() {
        return toolbarUpdater;
    }

    @NotNull
    ActionMap getMainActions() {
        return mainActions;
    }

    @NotNull
    ActionMap getFileTableActions() {
        return fileTableActions;
    }

    @NotNull
    ActionMap getBranchesActions() {
        return branchesActions;
    }

    @NotNull
    ActionMap getOutgoingActions() {
        return outgoingActions;
    }

    @NotNull
    List<Command> getAllActions() {
        return new ArrayList<>(allActions);
    }

    void dispose() {
        allActions.clear();
    }

    private void put(@NotNull ActionMap map, @NotNull FrameCommand command) {
        map.put(new ActionKey(command.getKey()), command);
        allActions.add(command);
    }

    private void refreshSelected() {
        for (FileStatus repository : selection.getSelectedRepositories()) {
            if (repository.isAvailable()) {
                FileRefresher.refresh(repository.getPath(), AccessMode.FULL);
            }
        }
    }

    private void closeSelected() {
        final Set<FileStatus> kept = selectionModel.getRepositories();
        kept.removeAll(selection.getSelectedRepositories());
        selectionModel.setRepositories(kept);
    }
}
