/*
 * Builds the commands of the working tree window and files them into four action maps: main, file
 * table, branches and outgoing. Every command filed through put is also kept once in allActions,
 * which the toolbar updater walks to recompute enabled states. Commands read the live selection
 * and the changes handler each time they check availability or run, so they act on what is
 * selected at that moment. Repository work mostly goes to the action host's refresh sink as tasks
 * that report the paths they changed. The constructor fills the maps, attach then runs a first
 * refresh, and dispose empties allActions so later refreshes update nothing.
 */
package norterex;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.function.Supplier;

import com.miratra.norterex.ActionIds;
import com.miratra.norterex.AppContext;
import com.miratra.norterex.CommandIds;
import com.miratra.norterex.GitContext;
import com.miratra.norterex.StartRequest;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The commands of the working tree window, by where they show: the main tool bar and menus, the file table, the branches
 * and the outgoing view; and the updater that keeps the tool bar's commands enabled as they can run.
 */
final class FrameActions {
    /** Keeps the commands of a tool bar enabled as they can run. */
    final class ToolbarUpdater {
        /**
         * Null until attach is called; until then refresh returns without touching any command.
         */
        @Nullable
        private ControlHolder toolbar;

        /**
         * The refresh right after storing the tool bar gives every command a correct enabled state
         * before the tool bar is first used.
         */
        void attach(@NotNull ControlHolder toolbar) {
            this.toolbar = toolbar;
            refresh();
        }

        /**
         * Call this whenever the selection or repository state changes; each command then
         * recomputes its own enabled state from its availability check.
         */
        void refresh() {
            if (toolbar == null) {
                return;
            }
            // getAllActions returns a copy, so this loop does not break if allActions is cleared
            // while it runs. Commands built only for a menu, such as tool and stash items, are not
            // in the set and are never reached here.
            for (Command command : getAllActions()) {
                command.updateEnabled();
            }
        }
    }

    /** A command of the window that runs the given work. */
    private static final class FrameCommand extends Command {
        /**
         * The key that put uses for the ActionKey in the maps; stash menu items reuse the key of
         * their parent command.
         */
        @NotNull
        private final String key;
        @NotNull
        private final Runnable work;
        /**
         * Evaluated on every availability check, never cached, so the enabled state follows the
         * current selection.
         */
        @NotNull
        private final Supplier<Boolean> available;

        /**
         * Unlike ConfigCommand, this passes the label through Translations.get. Stash menu items
         * built from stash messages therefore go through it as well.
         */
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
            // The supplier must not return null: the Boolean is unboxed here and would throw a
            // NullPointerException.
            return available.get();
        }

        @Override
        protected void perform() {
            // Runs on the caller's thread. Repository work inside these runnables is handed to the
            // refresh sink or an executor rather than done here.
            work.run();
        }
    }

    /** The Tools menu: the configured tools as they are when it opens, so that a tool added meanwhile shows up. */
    private static final class ToolsCommand extends Command implements Selectable {
        /**
         * Queried on every menu fill, and each query builds new Command objects, one per
         * configured tool.
         */
        @NotNull
        private final Supplier<List<Command>> tools;

        ToolsCommand(@NotNull Supplier<List<Command>> tools) {
            super(Translations.get("Tools"));
            this.tools = tools;
        }

        @NotNull
        @Override
        public String getKey() {
            // A fixed key, so one FrameActions holds one Tools menu.
            return "tools";
        }

        @Override
        public void fillMenu(@NotNull MenuBuilder menu) {
            // These tool commands are not in allActions, so the toolbar updater never reaches
            // them. Their enabled state is set right here, just before each is added to the menu.
            for (Command tool : tools.get()) {
                tool.updateEnabled();
                menu.add(tool);
            }
        }
    }

    /** A command of the window that runs one of its repository actions on the selected repository and files. */
    private class ConfigCommand extends Command {
        @NotNull
        private final String key;
        /**
         * Most suppliers in the constructor build a new action on each get, so isAvailable and
         * perform each use a separate instance and keep no state between calls.
         */
        @NotNull
        private final Supplier<? extends ConfigAction> action;

        ConfigCommand(@NotNull String key, @NotNull String label, @NotNull Supplier<? extends ConfigAction> action) {
            super(label);
            this.key = key;
            this.action = action;
        }

        @NotNull
        @Override
        public String getKey() {
            return key;
        }

        @Override
        protected boolean isAvailable() {
            // A null event means no repository model is loaded, and the command is then disabled.
            final ActionEvent event = getEvent();
            return event != null && action.get().isEnabled(event);
        }

        @Override
        protected void perform() {
            // The event is rebuilt at run time rather than taken from the last availability check,
            // so it reflects the selection at the moment of the click. A null event makes perform
            // a silent no-op.
            final ActionEvent event = getEvent();
            if (event != null) {
                action.get().perform(event);
            }
        }

        /**
         * Exposed so StashListCommand can build one action instance and share it across all of its
         * menu items.
         */
        @NotNull
        Supplier<? extends ConfigAction> getAction() {
            return action;
        }

        /**
         * Built from the window's selected repository and files. BranchCommand overrides this to
         * use the branches tab instead.
         */
        @Nullable
        ActionEvent getEvent() {
            return createEvent();
        }
    }

    /** A command of the branches tab that runs its action on the branch selected there: the checked out branch of its repository. */
    private final class BranchCommand extends ConfigCommand {
        BranchCommand(@NotNull String key, @NotNull String label, @NotNull Supplier<? extends ConfigAction> action) {
            super(key, label, action);
        }

        @Nullable
        @Override
        ActionEvent getEvent() {
            // The chain runs from the branches tab's selected repository to its registered model,
            // its tab state and its status. Any missing link short of the model still yields an
            // event, but without a change count.
            final FileStatus repository = branchesPanel.getSelectedRepository();
            final Model model = repository != null ? ModelRegistry.find(repository.getPath()) : null;
            final TabState state = repository != null ? TabState.of(repository) : null;
            final RepositoryStatus status = state != null ? state.getStatus() : null;
            // The change count is passed only when the status is loaded. For example, with a
            // repository selected whose status is still loading, the event carries null rather
            // than a stale or zero count. Without a registered model the result is null and the
            // command is disabled.
            return model != null ? FrameActionEvent.forBranch(model, status != null && status.isLoaded() ? status.getChangeCount() : null, repositoryPanel, uiContext,
                    repository) : null;
        }
    }

    /** A stash command whose menu lists the stashes: the action's own list where it offers one, else an item per stash that runs on it. */
    private final class StashListCommand extends ConfigCommand implements Selectable {
        /**
         * The menu is filled from the same action supplier that ConfigCommand uses for its single
         * action.
         */
        StashListCommand(@NotNull String key, @NotNull String label, @NotNull Supplier<? extends ConfigAction> action) {
            super(key, label, action);
        }

        @Override
        public void fillMenu(@NotNull MenuBuilder menu) {
            // Without a model there is no event, and the menu stays completely empty, not even
            // showing the "No stash available" line.
            final ActionEvent event = createEvent();
            if (event == null) {
                return;
            }
            // Built once per menu fill, so every stash item below shares this single action
            // instance.
            final ConfigAction configAction = getAction().get();
            // An action that fills its own menu takes over completely, and no per-stash items are
            // added.
            if (configAction instanceof Selectable selectable) {
                selectable.fillMenu(menu);
                return;
            }
            // Each stash gets its own event in which that stash is the selected ref, captured by
            // the item's lambdas. Clicking an item therefore acts on that stash even if the
            // window's selection changes later.
            for (StashItem stash : event.getCurrentGroup().getStashes()) {
                final ActionEvent chosen = createEvent(stash);
                final Command item = new FrameCommand(getKey(), stash.getMessage(), () -> configAction.isEnabled(chosen), () -> configAction.perform(chosen));
                // Menu items are not in allActions, so their enabled state must be set before they
                // are added.
                item.updateEnabled();
                menu.add(item);
            }
            // The stash list is read again here. With zero stashes the loop adds nothing, and this
            // single disabled line is the whole menu.
            if (event.getCurrentGroup().getStashes().isEmpty()) {
                menu.addDisabled("No stash available");
            }
        }
    }

    /** Adds the files as they are in the working tree to the index. */
    static final class StageTask extends RepositoryListTask {
        /**
         * The nodes are stored in the form the selection had when the command ran, not re-read
         * when the task executes.
         */
        StageTask(@NotNull Collection nodes) {
            super(nodes);
        }

        @Nullable
        @Override
        protected Result execute(@NotNull List paths, @NotNull GitRepository repository, @NotNull CommandOutputSink output,
                                 @NotNull ChangeNotifier notifier, @NotNull Progress progress, @NotNull CancelToken cancel) throws GitException {
            // The files are staged with the output mode of the sink and reported through the
            // task's progress.
            repository.createPackOperations().stage(paths, false, true, output.getOutputMode(), progress);
            // Only these paths are reported, as files and not recursively, so the refresh that
            // follows rereads these entries rather than whole directories.
            notifier.notifyChanged(paths, AccessMode.FILES, false);
            // Returns no result, so there is nothing to hand to the UI beyond the refresh.
            return null;
        }
    }

    /** Takes one side of the conflicts of the files and marks them resolved. */
    private static final class ResolveTask extends RepositoryListTask {
        @NotNull
        private final ConflictSide side;

        ResolveTask(@NotNull Collection nodes, @NotNull ConflictSide side) {
            super(nodes);
            this.side = side;
        }

        @Nullable
        @Override
        protected Result execute(@NotNull List paths, @NotNull GitRepository repository, @NotNull CommandOutputSink output,
                                 @NotNull ChangeNotifier notifier, @NotNull Progress progress, @NotNull CancelToken cancel) throws GitException {
            // Checking out the chosen side must come first. The staging that follows then adds the
            // file as that side left it, which is what marks the conflict resolved.
            repository.createTagOperations().checkoutConflicts(paths, side, output.getOutputMode(), progress);
            repository.createPackOperations().stage(paths, false, true, output.getOutputMode(), progress);
            // Both steps change the same paths, so one notification covers them.
            notifier.notifyChanged(paths, AccessMode.FILES, false);
            return null;
        }
    }

    /** Sets or clears the skip-worktree bit of the files in the index. */
    private static final class SkipWorktreeTask extends RepositoryListTask {
        /**
         * True sets the bit on every file in the list and false clears it; the decision is made
         * once for the whole selection when the command runs.
         */
        private final boolean skip;

        SkipWorktreeTask(@NotNull Collection nodes, boolean skip) {
            super(nodes);
            this.skip = skip;
        }

        @Nullable
        @Override
        protected Result execute(@NotNull List paths, @NotNull GitRepository repository, @NotNull CommandOutputSink output,
                                 @NotNull ChangeNotifier notifier, @NotNull Progress progress, @NotNull CancelToken cancel) throws GitException {
            // This call takes no progress, only the output mode.
            repository.createDescribeOperations().setSkipWorktree(paths, skip, output.getOutputMode());
            notifier.notifyChanged(paths, AccessMode.FILES, false);
            return null;
        }
    }

    @NotNull
    private final SelectionModel selectionModel;
    @NotNull
    private final RefreshManager refreshManager;
    @NotNull
    private final FrameSelectionProvider selection;
    /**
     * The four maps feed different parts of the window, and one command instance may sit in
     * several of them.
     */
    private final ActionMap mainActions = new ActionMap();
    private final ActionMap fileTableActions = new ActionMap();
    private final ActionMap branchesActions = new ActionMap();
    private final ActionMap outgoingActions = new ActionMap();
    private final ToolbarUpdater toolbarUpdater = new ToolbarUpdater();
    /**
     * Insertion ordered and free of duplicates. Pull, for example, is filed into three maps but
     * appears here once, so each refresh updates it once.
     */
    private final Set<Command> allActions = new LinkedHashSet<>();
    /**
     * Handed to each CommitStrategy; its listener, added in the constructor, empties the commit
     * message editor.
     */
    private final CacheStore cacheStore = new CacheStore();
    @NotNull
    private final ChangesHandler changesHandler;
    @NotNull
    private final RepositoryPanel repositoryPanel;
    @NotNull
    private final UiContext uiContext;
    @NotNull
    private final BranchesPanel branchesPanel;

    /**
     * Commands that belong in more than one map are built first as locals, then filed with put.
     * The file table, branches and outgoing maps reuse those same instances.
     */
    FrameActions(@NotNull RepositoryActionHost actionHost, @NotNull AppContext appContext, @NotNull WorkingTreeFrame frame, @NotNull FrameSelectionProvider selection,
                 @NotNull List<ActionKey> commandSet, @NotNull AppContext services, @NotNull RefreshManager refreshManager,
                 @NotNull CommitNetProvider commitNets, @NotNull OutputTab outputPanel, @NotNull SelectionModel selectionModel,
                 @NotNull ChangesHandler changesHandler, @NotNull GitContext gitContext, @NotNull DialogHelper dialogHelper, @NotNull MainTabs mainTabs,
                 @NotNull Supplier<?> toolbarLayout, @NotNull OutgoingPanelController outgoingPanel, @NotNull BranchesPanel branchesPanel,
                 @NotNull SelectionMemory selectionMemory, @NotNull ReviewContributor reviews, @NotNull ToolsHandler tools,
                 @NotNull AiCommitMessageFeature aiCommitMessage, @NotNull FilterRoot filter, @NotNull AppContext settings,
                 @NotNull RepositoryAdder repositoryAdder, @NotNull WorktreeManager worktrees, @NotNull AiStashReworder aiStashReworder) {
        this.selectionModel = selectionModel;
        this.refreshManager = refreshManager;
        this.selection = selection;
        this.changesHandler = changesHandler;
        this.repositoryPanel = frame.getRepositoryPanel();
        this.uiContext = frame.getUiContext();
        this.branchesPanel = branchesPanel;
        // Refresh rereads every selected repository.
        final FrameCommand refresh = new FrameCommand("refresh", "Refresh", () -> !selection.getSelectedRepositories().isEmpty(), this::refreshSelected);
        // Selecting all passes the full repository set of the selection model back to it as the
        // new selection.
        final FrameCommand selectAll = new FrameCommand("selectAll", "Select All Repositories", () -> !selectionModel.getRepositories().isEmpty(),
                () -> selectionModel.selectRepositories(selectionModel.getRepositories()));
        final FrameCommand close = new FrameCommand("closeRepositories", "Close", () -> !selection.getSelectedRepositories().isEmpty(), this::closeSelected);
        final FrameCommand clearOutput = new FrameCommand("clear", "Clear Output", () -> true, outputPanel::clear);
        // The selected repository is read again at run time; availability already requires one to
        // be selected.
        final FrameCommand log = new FrameCommand("log", "Log", () -> selection.getSelectedRepository() != null,
                () -> new OpenLogAction(frame, appContext, selection.getSelectedRepository()).run());
        final FrameCommand findObject = new FrameCommand(CommandIds.FIND_OBJECT, "Find Object...", () -> selection.getSelectedRepository() != null,
                () -> new FindObjectDialog(FindObjectProvider.forWorkingCopy(new BranchHolder<>(), selection, (target, refs, refreshSink, openSink) -> {
                    // The callback opens a log window for the found object's path, starting at the
                    // first ref selected in the dialog.
                    final String path = NodeHandle.getPath(target).toString();
                    final String ref = ((NamedRef) refs.getSelectedItems().iterator().next()).name();
                    // The window is opened through the application's executor rather than directly
                    // inside the callback.
                    appContext.getExecutor().execute(() -> appContext.getWindowManager().openSpecial(path, new StartRequest(StartMode.log, path, ref)));
                }, frame.getRepositoryController(), actionHost, appContext), uiContext).show());
        final FrameCommand refreshBranches = new FrameCommand("refreshBranches", "Refresh Branches", () -> true, branchesPanel::refresh);
        final FrameCommand refreshOutgoing = new FrameCommand("refreshOutgoing", "Refresh Outgoing", () -> true, outgoingPanel::contextChanged);
        // Customize Toolbar and Preferences open the same preferences dialog; they differ only in
        // the boolean they pass.
        final FrameCommand customizeToolbar = new FrameCommand(ActionIds.CUSTOMIZE_TOOLBAR.getKey(), "Customize Toolbar...", () -> true,
                () -> appContext.showPreferences(true, frame.getUiContext()));
        final FrameCommand preferences = new FrameCommand(CommandIds.PREFERENCES, PreferencesStrings.getTitle() + "...", () -> true,
                () -> appContext.showPreferences(false, frame.getUiContext()));
        // The selected nodes are taken when the command runs and then submitted as one task, with
        // the command's title as the task name.
        final FrameCommand stage = new FrameCommand("stage", StageTexts.getTitle(), () -> !changesHandler.getSelectedFiles().isEmpty(),
                () -> actionHost.getRefreshSink().submit(new StageTask(getSelectedNodes()), new TaskOptions(StageTexts.getTitle())));
        final FrameCommand unstage = new FrameCommand("unstage", UnstageTexts.getTitle(), () -> !changesHandler.getSelectedFiles().isEmpty(),
                () -> actionHost.getRefreshSink().submit(new UnstageTask(getSelectedNodes()), new TaskOptions(UnstageTexts.getTitle())));
        // Enabled only for exactly one selected file, which getFirst then takes. The history is
        // opened through the log service, with background work on the application executor and UI
        // work through a UiExecutor.
        final FrameCommand blame = new FrameCommand("blame", BlameTexts.getTitle(), () -> changesHandler.getSelectedFiles().size() == 1,
                () -> appContext.getLogService().openFileHistory(getSelectedNodes().getFirst(), null, appContext.getExecutor()::execute, new UiExecutor(frame, uiContext)));
        final FrameCommand investigate = new FrameCommand("investigate", "Investigate", () -> changesHandler.getSelectedFiles().size() == 1,
                () -> ((MainFrameController) appContext.getRepositoryOpener()).openFolderAt(NodeHandle.getPath(getSelectedNodes().getFirst()).toString(),
                        appContext.getExecutor()::execute, new UiExecutor(frame, uiContext)));
        // Commit and Amend share one path and differ only in the amend flag. An empty message is
        // caught inside commit, not by this availability check.
        final FrameCommand commit = new FrameCommand("commit", CommitTexts.getTitle(), () -> getModel() != null, () -> commit(actionHost, frame, false));
        final FrameCommand amend = new FrameCommand("amend", "Amend Last Commit", () -> getModel() != null, () -> commit(actionHost, frame, true));
        // Whenever the cache store fires, the commit message editor is replaced with empty text
        // and a zero-length range at offset 0.
        cacheStore.addListener(repository -> frame.commitViewer.putEditorText(EditorText.create("", new TextRange(0, 0), "\n"), false));
        final ConfigCommand discard = new ConfigCommand("discard", DiscardTexts.title(),
                () -> new DiscardCommandHandler((path, root, target) -> { }, null, actionHost, appContext));
        final ConfigCommand ignore = new ConfigCommand("ignore", IgnoreTexts.getTitle(), () -> new IgnoreCommand(actionHost, appContext));
        // ConfigCommand passes its label to the Command constructor unchanged, so this label is
        // translated here.
        final ConfigCommand clean = new ConfigCommand("clean", Translations.translate("Clean Working Tree"), () -> new CleanAction(actionHost, appContext));
        // Stashes everything using the global stash settings, the dialog settings and the
        // extension from the AI stash reworder.
        final FrameCommand stash = new FrameCommand("stash", StashStrings.getSaveLabel(), () -> getModel() != null,
                () -> StashOperations.stashAll(getModel(), gitContext.getStashSupport().getGlobalStashSettings(), appContext.getDialogSettings(),
                        actionHost.getRefreshSink(), aiStashReworder.getExtension(), uiContext));
        final ConfigCommand stashSelected = new ConfigCommand("stashSelected", StashStrings.getSaveSelectedLabel(),
                () -> new StashSelectedAction(aiStashReworder, actionHost, appContext));
        // The apply action is given the window's event as it stands when the supplier runs, which
        // is each time the command checks availability, runs or fills its menu.
        final ConfigCommand unstash = new StashListCommand("unstash", StashStrings.getApplyLabel(),
                () -> new StashApplyAction(actionHost, appContext, createEvent()));
        final FrameCommand stashPop = new FrameCommand("stashPop", "Pop Latest Stash", () -> getModel() != null,
                () -> StashPopSupport.pop(getModel(), false, actionHost.getRefreshSink(), uiContext));
        final ConfigCommand stashDrop = new StashListCommand("stashDrop", StashStrings.getDropLabel(), () -> new StashDropAction(actionHost, appContext));
        final ConfigCommand stashRename = new StashListCommand("stashRename", StashStrings.getRenameLabel(),
                () -> new RenameStashAction(actionHost, appContext));
        // Enabled only for a single selected file in a loaded repository, so get(0) always has an
        // entry.
        final FrameCommand showDiff = new FrameCommand("showDiff", "Show Diff", () -> getModel() != null && changesHandler.getSelectedFiles().size() == 1,
                () -> DiffViewer.showFile(getModel(), getSelectedNodes().get(0), actionHost.getExecutor()));
        // Unlike Unstage, this takes every changed file of the repository's loaded status rather
        // than the selection; before the status loads, the list is empty.
        final FrameCommand unstageAll = new FrameCommand("unstageAll", "Unstage All", () -> getModel() != null,
                () -> actionHost.getRefreshSink().submit(new UnstageTask(getRepositoryNodes()), new TaskOptions("Unstage All")));
        // All three conflict commands require every selected file to be conflicted. Mark Resolved
        // only stages the files, while Take Ours and Take Theirs first check out one side.
        final FrameCommand takeOurs = new FrameCommand(ConflictSolverCommands.TAKE_OURS, "Take Ours", this::hasConflicts,
                () -> actionHost.getRefreshSink().submit(new ResolveTask(getSelectedNodes(), ConflictSide.ours), new TaskOptions("Take Ours")));
        final FrameCommand takeTheirs = new FrameCommand(ConflictSolverCommands.TAKE_THEIRS, "Take Theirs", this::hasConflicts,
                () -> actionHost.getRefreshSink().submit(new ResolveTask(getSelectedNodes(), ConflictSide.theirs), new TaskOptions("Take Theirs")));
        final FrameCommand markResolved = new FrameCommand(CommandIds.MARK_RESOLVED, ResolveTexts.getTitle(), this::hasConflicts,
                () -> actionHost.getRefreshSink().submit(new StageTask(getSelectedNodes()), new TaskOptions(ResolveTexts.getTitle())));
        // The nodes are captured before the solver opens, so its completion callback stages the
        // file that was solved even if the selection has moved since.
        final FrameCommand conflictSolver = new FrameCommand(CommandIds.CONFLICT_SOLVER, "Conflict Solver...", () -> hasConflicts() && getSelectedNodes().size() == 1, () -> {
            final List<NodeHandle> nodes = getSelectedNodes();
            ConflictSolverRunner.solve(nodes.getFirst(), appContext,
                    () -> actionHost.getRefreshSink().submit(new StageTask(nodes), new TaskOptions(ResolveTexts.getTitle())), uiContext);
        });
        // The direction is chosen from the whole selection. For example, with two files where one
        // is skip-worktree and one is not, anyMatch is true and the bit is set on both; only when
        // every file already has the bit is it cleared on all.
        final FrameCommand toggleSkipWorktree = new FrameCommand(CommandIds.TOGGLE_SKIP_WORKTREE, "Toggle 'Skip Worktree'", () -> !changesHandler.getSelectedFiles().isEmpty(),
                () -> actionHost.getRefreshSink().submit(new SkipWorktreeTask(getSelectedNodes(), changesHandler.getSelectedFiles().stream()
                        .anyMatch(file -> file.getWtType() != FileState.SKIP_WORKTREE)), new TaskOptions("Toggle 'Skip Worktree'")));
        // Like Show Diff, this requires exactly one selected file and a loaded model.
        final FrameCommand fileHistory = new FrameCommand("fileHistory", "File History", () -> getModel() != null && changesHandler.getSelectedFiles().size() == 1,
                () -> RepositoryHistoryWindow.showFileHistory(getSelectedNodes().get(0), appContext, uiContext));
        final FrameCommand reflog = new FrameCommand("reflog", "Reflog", () -> getModel() != null,
                () -> RepositoryHistoryWindow.showReflog(getModel().getPath(), appContext, uiContext));
        final FrameCommand compareFiles = new FrameCommand("compareFiles", "Compare Files...", () -> true, () -> compareFiles(appContext, frame));
        final FrameCommand applyPatch = new FrameCommand("applyPatch", "Apply Patch...", () -> getModel() != null,
                () -> applyPatch(appContext, actionHost, frame));
        // Once the dialog creates a worktree, its directory is added to the window as a
        // repository; the name the callback receives is not used.
        final FrameCommand worktreeAdd = new FrameCommand("worktreeAdd", "Add Worktree...", () -> getModel() != null, () -> WorktreeAddDialog.show(getModel(),
                actionHost.getExecutor(), appContext, (directory, name) -> repositoryAdder.addFromPath(directory, null, null)));
        final ConfigCommand worktreeRemove = new ConfigCommand("worktreeRemove", "Remove Worktree", () -> new WorktreeRemoveAction(worktrees, actionHost, appContext));
        // The workdirs are copied into a new list before being handed to the dialog.
        final FrameCommand worktreeList = new FrameCommand("worktrees", "Worktrees...", () -> getModel() != null && getModel().getWorktree() != null,
                () -> WorktreeDialog.open(new DialogKey("worktrees", "Worktrees"), new ArrayList<>(getModel().getWorktree().getWorkdirs()), frame.getShell(), new DialogCallback() { }));
        // The order of this list is the order in which these commands enter allActions.
        for (Command command : List.of(refresh, selectAll, close, clearOutput, log, findObject, customizeToolbar, preferences, stage, unstage, blame, investigate, commit, amend, discard, ignore, clean,
                stash, stashSelected, unstash, stashPop, stashDrop, stashRename, applyPatch, showDiff, unstageAll, takeOurs, takeTheirs, markResolved, conflictSolver, toggleSkipWorktree, fileHistory, reflog, compareFiles,
                worktreeAdd, worktreeRemove, worktreeList)) {
            put(mainActions, command);
        }
        // Shown only when the window settings ask for it. It is put into the map directly instead
        // of through put, so it is not in allActions and the toolbar updater never refreshes it.
        if (appContext.getWindowSettings().isShowDiscoverButton()) {
            mainActions.put(new ActionKey(ActionIds.TOOLBAR_EXTRA_ACTION.getKey()), new DiscoverAction(WindowType.wt, (RepositoryAdder) appContext.getRepositoryOpener(), appContext.getRepositoryOpener(),
                    appContext.getPreferencesContext(), uiContext, () -> getModel() != null ? getModel().getPath() : null));
        }
        put(mainActions, new ConfigCommand("fetchMore", Messages.fetchMoreTitle() + "...", () -> new FetchMoreCommand(actionHost, appContext)));
        // After either config edit, the callback refreshes the selected repositories; the
        // directory it receives is ignored.
        put(mainActions, new ConfigCommand("editConfig", "Edit Config...", () -> ConfigEditAction.create(new DialogCallback() { },
                settings.getSettings().getGitSettingsValue(), directory -> refreshSelected(), actionHost, appContext)));
        put(mainActions, new ConfigCommand("editGlobalConfig", "Edit Global Config...", () -> ConfigEditAction.createGlobal(new DialogCallback() { },
                settings.getSettings().getGitSettingsValue(), directory -> refreshSelected(), actionHost, appContext)));
        // Adapts the window's selection to the interface the configured tools expect; each method
        // reads the selection at the moment it is called.
        final WorkingCopyContext workingCopy = new WorkingCopyContext() {
            @NotNull
            @Override
            public List<? extends WorkingTreeEntry> getSelection() {
                // Each node handle is wrapped in a lambda that implements the entry by returning
                // that node.
                return getSelectedNodes().stream().map(node -> (WorkingTreeEntry) () -> node).toList();
            }

            @NotNull
            @Override
            public Model getHandle() {
                return selection.getHandle();
            }

            @NotNull
            @Override
            public RefSelection resolve(@NotNull NamedRef target, @Nullable NamedRef base) {
                return selection.resolve(target, base);
            }
        };
        // The tool list is read from the working tree settings each time the Tools menu opens, and
        // a new ToolView is built for each configured tool.
        put(mainActions, new ToolsCommand(() -> settings.getWorkingTreeSettings().getToolsSettings().getTools().stream()
                .map(tool -> (Command) new ToolView(tool, actionHost, gitContext.getRepositoryProvider(), workingCopy)).toList()));
        for (Command command : List.of(
                new ConfigCommand("submoduleSync", "Synchronize Submodule", () -> new SubmoduleSyncAction(actionHost, appContext)),
                new ConfigCommand("submoduleReset", "Reset Submodule", () -> new SubmoduleResetAction(actionHost, appContext)),
                new ConfigCommand("submoduleUnregister", "Unregister Submodule", () -> new SubmoduleUnregisterAction(actionHost, appContext)),
                new ConfigCommand("submoduleDeinit", "Deinitialize Submodule", () -> new DeinitSubmoduleAction(actionHost, appContext)),
                new ConfigCommand("submoduleDeactivate", "Deactivate Submodule", () -> new DeactivateSubmoduleAction(actionHost, appContext)),
                new ConfigCommand("submoduleInit", "Initialize Submodule", () -> new SubmoduleStashAction(actionHost, appContext, new SubmoduleOptions() { })),
                new ConfigCommand("lfsInstall", "Install LFS", () -> new LfsInstallCommand(actionHost, appContext)),
                new ConfigCommand("lfsTrack", "Track", () -> new LfsTrackCommand(actionHost, appContext)),
                new ConfigCommand("lfsLock", "Lock", () -> new LfsLockCommand(actionHost, appContext, false)),
                new ConfigCommand("lfsUnlock", "Unlock", () -> new LfsLockCommand(actionHost, appContext, true)),
                new ConfigCommand("lfsPrune", "Prune", () -> new LfsPruneCommand(actionHost, appContext)))) {
            put(mainActions, command);
        }
        put(mainActions, new FrameCommand("submoduleAdd", SubmoduleTexts.getAddSubmoduleTitle() + "...", () -> getModel() != null,
                () -> AddSubmoduleDialog.addTo(getModel(), actionHost.getExecutor(), uiContext)));
        // Enabled only when exactly one file is selected and its entry type is among the openable
        // types. That path is then added to the window as a repository.
        put(mainActions, new FrameCommand("submoduleOpen", "Open Submodule", () -> changesHandler.getSelectedFiles().size() == 1
                && EntryType.OPENABLE_TYPES.contains(changesHandler.getSelectedFiles().getFirst().getEntryType()),
                () -> repositoryAdder.addFromPath(NodeHandle.getPath(getSelectedNodes().getFirst()), null, null)));
        // The file table reuses the main map's Refresh, Select All and Close instances and adds
        // Rename, which needs exactly one selected repository.
        put(fileTableActions, refresh);
        put(fileTableActions, selectAll);
        put(fileTableActions, close);
        put(fileTableActions, new FrameCommand(CommandIds.REPOSITORY_RENAME, "Rename...", () -> selection.getSelectedRepositories().size() == 1,
                () -> actionHost.getRepositoryActions().promptRename(selection.getSelectedRepository())));
        final ActionEnvironment env = actionHost.getExecutor();
        // Pull and Fetch need a tracked remote. Push only needs a current branch; a missing push
        // target is handled inside push.
        final FrameCommand pull = new FrameCommand("pull", "Pull", () -> getTrackedRemote() != null, () -> fetch(true, actionHost, appContext));
        final FrameCommand push = new FrameCommand("push", "Push", () -> getModel() != null && getModel().getCurrentBranch() != null, () -> push(env, appContext));
        final FrameCommand fetch = new FrameCommand("fetch", "Fetch", () -> getTrackedRemote() != null, () -> fetch(false, actionHost, appContext));
        // The same three instances go into three maps; allActions still holds each of them once.
        for (Command command : List.of(pull, push, fetch)) {
            put(mainActions, command);
            put(branchesActions, command);
            put(outgoingActions, command);
        }
        put(mainActions, new FrameCommand(CommandIds.OPEN_REPOSITORY, "Open Repository...", () -> true, () -> appContext.getOpener().open(frame, null)));
        put(mainActions, new FrameCommand(CommandIds.REPOSITORY_CLONE, "Clone...", () -> true, () -> appContext.getFallbackOpener().open(null, frame)));
        // The tray handler itself is used as the command's work and runs on Exit.
        put(mainActions, new FrameCommand(CommandIds.EXIT, "Exit", () -> true, appContext.getTrayHandler()));
        // The branch dialog lists only local branches other than the current one; the chosen
        // branch is checked out with empty merge sides.
        final FrameCommand checkout = new FrameCommand("checkout", "Check Out...", () -> getModel() != null, () -> chooseBranch("Check Out", Branch::isLocal,
                (branch, model) -> new CheckoutActions(env, appContext, repositoryAdder).checkoutBranch(branch, MergeSides.EMPTY, model, null)));
        // Merge and Rebase offer both local and remote branches, again excluding the current one.
        final FrameCommand merge = new FrameCommand("merge", "Merge...", () -> getModel() != null, () -> chooseBranch(MergeMessages.getBranchMergeTitle(),
                branch -> branch.isLocal() || branch.isRemote(), (branch, model) -> new MergeActions(env, appContext, null).mergeBranch(branch, model)));
        final FrameCommand rebase = new FrameCommand("rebase", "Rebase...", () -> getModel() != null, () -> chooseBranch("Rebase",
                branch -> branch.isLocal() || branch.isRemote(), (branch, model) -> RebaseRunner.run(branch, model, env, appContext,
                        FlowFactory.create("std.rebase", appContext.getOutput()), (f, x) -> ChangeProvider.provide(f, x))));
        // Requires a head commit. A branch is created by checking out that revision through a
        // consumer built from the current model.
        final FrameCommand createBranch = new FrameCommand("createBranch", BranchTexts.getAddBranchLabel() + "...",
                () -> getModel() != null && getModel().getHeadId() != null,
                () -> CheckoutTarget.checkoutRevision(getModel().getHeadId(), getModel(), createCheckoutConsumer(getModel(), env, appContext), uiContext));
        final FrameCommand renameBranch = new FrameCommand("renameBranch", "Rename Branch...", () -> getModel() != null && getModel().getCurrentBranch() != null,
                () -> renameBranch(env));
        // Only one branch is deleted at a time, passed as a single-entry selection together with
        // the model's worktrees.
        final FrameCommand deleteBranch = new FrameCommand("deleteBranch", "Delete Branch...", () -> getModel() != null, () -> chooseBranch("Delete Branch",
                Branch::isLocal, (branch, model) -> DeleteBranchTagAction.deleteBranches(List.of(BranchSelection.create(branch, null, false, null, null)), model,
                        model.getWorktrees(), null, env)));
        // One reset service is shared by both branch-tab reset commands and submits through the
        // same refresh sink.
        final BranchResetService branchReset = new BranchResetService(actionHost.getRefreshSink());
        for (Command command : List.of(checkout, merge, rebase, createBranch, renameBranch, deleteBranch,
                new BranchCommand("resetToUpstream", "Reset to Upstream", () -> new DiscardStateHandler(branchReset, actionHost, appContext)),
                new BranchCommand("discardOutgoing", "Discard Outgoing Commits", () -> new DiscardRevisionHandler(actionHost, appContext, branchReset, true)))) {
            put(branchesActions, command);
        }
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

    /**
     * A copy, so callers can iterate it while the set changes, and cannot change it themselves.
     */
    @NotNull
    List<Command> getAllActions() {
        return new ArrayList<>(allActions);
    }

    /**
     * Only empties allActions. The maps keep their commands, but toolbar refreshes stop reaching
     * any of them.
     */
    void dispose() {
        allActions.clear();
    }

    /**
     * Both registrations are needed: the map finds the command by key, and allActions lets the
     * toolbar updater refresh it.
     */
    private void put(@NotNull ActionMap map, @NotNull Command command) {
        map.put(new ActionKey(command.getKey()), command);
        allActions.add(command);
    }

    /** The model of the repository selected in the window, null when none is selected or it is not loaded yet. */
    @Nullable
    private Model getModel() {
        // Looked up on every call, so every command always acts on the repository selected now.
        final FileStatus repository = selection.getSelectedRepository();
        return repository != null ? ModelRegistry.find(repository.getPath()) : null;
    }

    @NotNull
    private List<NodeHandle> getSelectedNodes() {
        // The order follows the changes handler's selected files; an empty selection yields an
        // empty list.
        final List<NodeHandle> nodes = new ArrayList<>();
        for (WorkingTreeFile file : changesHandler.getSelectedFiles()) {
            nodes.add(file.getRef());
        }
        return nodes;
    }

    /** Whether files are selected and all of them are in conflict. */
    private boolean hasConflicts() {
        final List<WorkingTreeFile> files = changesHandler.getSelectedFiles();
        // The isEmpty check matters because allMatch on an empty stream returns true; without it,
        // an empty selection would enable the conflict commands. A file counts as conflicted when
        // either its index or its working tree state is conflicted.
        return !files.isEmpty() && files.stream().allMatch(file -> file.getIndexType() == FileState.CONFLICTED || file.getWtType() == FileState.CONFLICTED);
    }

    /** The changed files of the selected repository. */
    @NotNull
    private List<NodeHandle> getRepositoryNodes() {
        final FileStatus repository = selection.getSelectedRepository();
        final TabState state = repository != null ? TabState.of(repository) : null;
        final List<NodeHandle> nodes = new ArrayList<>();
        // Without tab state or a loaded status the list stays empty, so Unstage All then submits a
        // task with no files.
        if (state != null && state.getStatus() != null) {
            for (WorkingTreeFile file : state.getStatus().getFiles()) {
                nodes.add(file.getRef());
            }
        }
        return nodes;
    }

    @Nullable
    private ActionEvent createEvent() {
        return createEvent(null);
    }

    /** The event of the window's selection, with the stash chosen from a stash list as the selected ref. */
    @Nullable
    private ActionEvent createEvent(@Nullable StashItem stash) {
        final Model model = getModel();
        // Index mode is passed when the changes view shows the index; a null model gives a null
        // event, which disables the commands that use it.
        return model != null ? new FrameActionEvent(model, changesHandler.getSelectedFiles(), repositoryPanel,
                changesHandler.getMode() == ChangeMode.INDEX, stash, uiContext, selection.getSelectedRepository(), null) : null;
    }

    /** Commits the index with the message of the commit message tab, or amends the last commit with it. */
    private void commit(@NotNull RepositoryActionHost actionHost, @NotNull WorkingTreeFrame frame, boolean amend) {
        final Model model = getModel();
        final EditorText text = frame.commitViewer.getEditorText();
        // The message is trimmed, so one made only of whitespace counts as missing.
        final String message = text != null ? text.getText().trim() : "";
        // A missing model and a missing message show the same dialog, and nothing is submitted.
        if (model == null || message.isEmpty()) {
            Dialogs.showMessage("sgCommitMessageMissing", CommitTexts.getTitle(), "Please enter a commit message.",
                    "Write the message in the " + CommitMessageTexts.getTabTitle() + " tab.", false, uiContext);
            return;
        }
        final CommitStrategy strategy = new CommitStrategy(message, null, cacheStore);
        // The commit includes no extra paths, and the task runs through the refresh sink, so the
        // window refreshes after it.
        actionHost.getRefreshSink().submit(StageAndCommitOperation.create(model, strategy, List.of(), amend, false, false, false, null),
                new TaskOptions(CommitTexts.getTitle()));
    }

    /** Applies a patch file that the user chooses to the working tree of the selected repository. */
    private void applyPatch(@NotNull AppContext appContext, @NotNull RepositoryActionHost actionHost, @NotNull WorkingTreeFrame frame) {
        final Model model = getModel();
        // The chooser starts in the selected repository's directory when there is one.
        final Path file = FileChooser.create(model != null ? model.getPath() : null, new FileChooserTitle("Apply Patch"), "Patch Files")
                .choose(frame.getShell(), null);
        if (file == null) {
            return;
        }
        try {
            // Files.readString decodes the file as UTF-8. A file that is not valid UTF-8 fails
            // with an IOException, and the error dialog below reports it.
            final String content = Files.readString(file);
            // The patch content is read once here and then supplied through a lambda.
            PatchTool.apply(appContext, actionHost.getExecutor(), new PatchTarget() { }, new PatchSource() { }, null, () -> content);
        } catch (IOException e) {
            ErrorHandler.showError(e, false, uiContext);
        }
    }

    /** Compares two files that the user chooses, starting in the selected repository. */
    private void compareFiles(@NotNull AppContext appContext, @NotNull WorkingTreeFrame frame) {
        final Model model = getModel();
        final FileChooser chooser = FileChooser.create(model != null ? model.getPath() : null, new FileChooserTitle("Compare Files"), "Files");
        final Path left = chooser.choose(frame.getShell(), null);
        // The second chooser starts at the first file, and is not shown at all if the first choice
        // was cancelled. Cancelling either choice compares nothing.
        final Path right = left != null ? chooser.choose(frame.getShell(), left) : null;
        if (right != null) {
            FileCompareDialog.compare(left, right, appContext, uiContext);
        }
    }

    @NotNull
    private static Consumer<?> createCheckoutConsumer(@NotNull Model model, @NotNull ActionEnvironment env, @NotNull AppContext app) {
        // The consumer combines the environment's refresh sink and completion callback with the
        // stash settings and checkout policy from the operation settings.
        return CheckoutTarget.createCheckoutConsumer(model, env.getRefreshSink(), app.getOperationSettings().getStashSettings(), env.getCompletionCallback(), app,
                app.getPreferences(), app.getOperationSettings().getCheckoutPolicy(), null, env.getUiContext());
    }

    /** The remote that the current branch of the selected repository tracks, else origin. */
    @Nullable
    private RefStorage getTrackedRemote() {
        final Model model = getModel();
        return model != null ? model.getRemoteInfo().getTrackedRemote(true) : null;
    }

    /** Fetches the tracked remote of the selected repository, and pulls it into the current branch, as the Standard window's Fetch and Pull do. */
    private void fetch(boolean pull, @NotNull RepositoryActionHost actionHost, @NotNull AppContext appContext) {
        final Model model = getModel();
        final RefStorage remote = getTrackedRemote();
        // A non-null remote also implies a model was found. Fetch and Pull differ only in the pull
        // flag and the task title.
        if (remote != null) {
            actionHost.getRefreshSink().schedule(new PullTask(model, remote, pull, false, false, actionHost.getServices(), appContext, uiContext),
                    new TaskOptions(pull ? "Pull" : "Fetch"));
        }
    }

    /** Pushes the current branch of the selected repository as the Standard window's Push does; without a remote it says so. */
    private void push(@NotNull ActionEnvironment env, @NotNull AppContext appContext) {
        final Model model = getModel();
        final Branch head = model != null ? model.getCurrentBranch() : null;
        // Without a model or a current branch, there is nothing to push and the method returns
        // silently.
        if (head == null) {
            return;
        }
        // The branch is resolved to its commit id before the push is prepared.
        final ObjectId commit = model.getRepoState().resolveObjectId(head);
        final PushTarget target = PushHelper.preparePush(head, commit, model, null, new PushEnvironment(env, appContext), uiContext);
        // When preparePush yields no target, nothing is pushed. The target's upstream decides the
        // flag passed on to doPush.
        if (target != null) {
            PushHelper.doPush(commit, model, head, target.target, target.upstream != null, env, appContext, uiContext);
        }
    }

    /** Asks for a branch of the selected repository of the kind, other than the current one, and hands it to the work. */
    private void chooseBranch(@NotNull String title, @NotNull Predicate<Branch> kind, @NotNull BiConsumer<Branch, Model> work) {
        final Model model = getModel();
        if (model == null) {
            return;
        }
        // The current branch is always excluded, so a repository with only its checked out local
        // branch yields an empty list and the message below.
        final List<Branch> branches = new ArrayList<>(model.getRefState().filterRefNames((Predicate<Branch>) ref -> kind.test(ref) && !ref.equals(model.getCurrentBranch())));
        if (branches.isEmpty()) {
            Dialogs.showMessage("sgBranchesNoOtherBranch", title, "There is no other branch.", null, false, uiContext);
            return;
        }
        // The first matching branch is preselected, and the title is also used as the label of the
        // confirm button.
        final BranchSelectDialog dialog = new BranchSelectDialog(branches.getFirst(), branches, title, title, "Cancel", "Select the branch", uiContext);
        if (dialog.open() == AbstractDialog.OK) {
            // The work receives the model captured before the dialog opened, not the one selected
            // afterwards.
            work.accept(dialog.getSelected(), model);
        }
    }

    /** Asks for the new name of the current branch of the selected repository, then renames it. */
    private void renameBranch(@NotNull ActionEnvironment env) {
        final Model model = getModel();
        final Branch branch = model != null ? model.getCurrentBranch() : null;
        // A repository without a current branch, for example with a detached head, gives the
        // command nothing to rename.
        if (branch == null) {
            return;
        }
        final RenameBranchDialog dialog = new RenameBranchDialog(branch, BranchNameSupport.fromRepo(model), uiContext);
        if (dialog.open() == AbstractDialog.OK) {
            // The rename runs as a task in the action environment, using the name entered in the
            // dialog.
            env.run(new RenameBranchTask(model, branch, dialog.getName()), new TaskOptions("Rename Branch"));
        }
    }

    private void refreshSelected() {
        // Each selected repository is refreshed through its tab, with an empty path set.
        for (RepositoryTab tab : SelectionModel.toTabs(selection.getSelectedRepositories())) {
            refreshManager.refreshRepository(tab, Set.of(), true, false, false, null);
        }
    }

    private void closeSelected() {
        // Removes the selected repositories from the model's repository set and stores what
        // remains; selecting every repository and closing leaves an empty set.
        final Set<FileStatus> kept = selectionModel.getRepositories();
        kept.removeAll(selection.getSelectedRepositories());
        selectionModel.setRepositories(kept);
    }
}
