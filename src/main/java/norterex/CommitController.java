/*
 * Connects a commit-message panel to the selected repository model. It tracks the current root,
 * the message text and the change set, and enables the commit button only when all three allow a
 * commit. Message text is saved per root in the cache store. It is reloaded when the root changes,
 * or when the store reports a change for the same repository. A commit passes through template
 * choice, a conflict check, the choice of files, an email check, a merge-conversion prompt and a
 * direct-commit prompt before the commit runner runs and an optional push follows. createPanel
 * must run before any method that touches the panel.
 */
package norterex;

import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Listener;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CommitController
{
    private static final Logger LOG = LoggerFactory.getLogger("commit.notes");
    private final CommandEnvironment environment;
    private final WorkingTree workingTree;
    /**
     * Recorded once per commit, keyed by workingDir. workingDir is also handed to the message
     * chooser and the issue selector.
     */
    final UsageStats usageStats;
    final String workingDir;
    private final ActionHost selectionHolder;
    private final CommandRunner commandRunner;
    private final Executor executor;
    private final CommitUtils commitRunner;
    private final Preferences preferences;
    private final CommitSettings commitSettings;

    final UiContext uiContext;

    private final CacheStore cacheStore;

    /**
     * Kept in a field so that dispose removes the same listener instance the constructor
     * registered.
     */
    private final SourceChangeListener changeListener;
    private final MessageTemplates messageTemplates;
    private CommitPanel panel;
    private CommitChangeSet changeSet;
    /**
     * Null when nothing is selected. Most message, menu and commit paths return early on null.
     */
    @Nullable
    Model currentRoot;
    /**
     * Set by setSelection only when a pushable commit ref is found. doCommit asks it for a push
     * target when the push box is active.
     */
    @Nullable
    private PushOption amendAction;
    /**
     * Mirrors the editor text. It is null rather than empty after a cache load, so blank checks
     * and equality treat the two cases alike.
     */
    @Nullable
    String currentMessage;
    private boolean messageUntouched;
    /**
     * Last reported focus state. Focus moving between the panel's controls fires FocusOut and
     * FocusIn, so only real changes update the default button.
     */
    private boolean focusState;
    /**
     * True while the controller writes into the editor itself. The commit-action callback then
     * skips syncMessageFromTree, so it does not reapply the same text.
     */
    private boolean updatingMessage;
    /**
     * Set after commitMessageText and cleared when the message box is toggled. While it is set, a
     * user edit unticks the message box.
     */
    private boolean messageSet;
    /**
     * Guards the programmatic setMessageEnabled in commitMessageText. If the message-change action
     * fires during that call, it returns without clearing messageSet.
     */
    private boolean committing;
    /**
     * Assigned in createPanel and bound to the panel's composite. runCommit passes it to the
     * identity guard.
     */
    private UiExecutor uiExecutor;

    /**
     * Starts with an empty change set and registers the cache listener at once. The listener stays
     * registered until dispose.
     */
    public CommitController(@NotNull CacheStore cacheStore, CommandEnvironment environment, @NotNull WorkingTree workingTree,
                            UsageStats usageStats, String workingDir, ActionHost selectionHolder,
                            CommandRunner commandRunner, Executor executor, CommitUtils commitRunner, Preferences preferences,
                            CommitSettings commitSettings, @NotNull UiContext uiContext)
    {
        this.changeSet = CommitChangeSet.EMPTY;
        this.cacheStore = cacheStore;
        this.environment = environment;
        this.workingTree = workingTree;
        this.usageStats = usageStats;
        this.workingDir = workingDir;
        this.selectionHolder = selectionHolder;
        this.commandRunner = commandRunner;
        this.executor = executor;
        this.commitRunner = commitRunner;
        this.preferences = preferences;
        this.commitSettings = commitSettings;
        this.uiContext = uiContext;
        this.changeListener = (ref) -> onRootChanged((RepoRef) ref);
        cacheStore.addListener(this.changeListener);
        this.messageTemplates = new MessageTemplates(commitSettings);
    }

    /**
     * Builds the panel, wires every callback back into this controller, and returns the message
     * control together with the panel composite.
     */
    public ApiPair createPanel(Composite composite) {
        this.panel = new CommitPanel(this.commitSettings, this.workingTree, this.messageTemplates, this.uiContext, composite);
        // Reads changeSet when the editor asks rather than when the panel is built, so the
        // snapshot reflects the latest setChangeSet.
        this.panel.setMessageSupplier((Supplier<CommitSnapshot>) () -> {
            Set staged = this.changeSet.getStagedFiles();
            Set unstaged = this.changeSet.getUnstagedFiles();
            StatusEntry entry = this.changeSet.getSelectedEntry();
            return new CommitSnapshot(staged, unstaged, entry != null ? entry.getPath() : null);
        });
        this.panel.setCommitAction((Runnable) () -> {
            if (!this.updatingMessage) {
                syncMessageFromTree();
            }
            updateCommitState();
        });
        // The coordinator receives a UI executor for the outer composite, while uiExecutor below
        // is bound to the panel's own composite.
        CommitCoordinator coordinator = new CommitCoordinator(this, this.commitSettings.getPreferences(),
                this.executor, this.environment, UiExecutor.forControl(composite), this.uiContext);
        this.panel.setCancelAction(() -> coordinator.loadHeadMessage());
        // A user toggle of the message box forgets the messageSet mark. Ticking an enabled box
        // loads the head message through the coordinator.
        this.panel.setMessageChangeAction(() -> {
            if (this.committing) {
                return;
            }
            this.messageSet = false;
            if (this.panel.isMessageActive()) {
                coordinator.loadHeadMessage();
            }
        });
        // Persists the push box state. setSelection reads the same key back to preselect the box.
        this.panel.setPushAction(() -> this.preferences.setBoolean("std.commit.push", this.panel.isPushSelected()));
        this.panel.setCommitClickAction(() -> commitCurrent());
        this.uiExecutor = UiExecutor.forControl(this.panel.getComposite());
        return new ApiPair(this.panel.getMessageControl(), this.panel.getComposite());
    }

    public void runInPanel(Runnable runnable) {
        this.panel.setSubmitAction(runnable);
    }

    public void addItem(Command command) {
        this.panel.addHistoryEntry(command);
    }

    public void refresh() {
        this.panel.clearMessage();
    }

    /**
     * Must run after createPanel. The listener only changes the default button when the focus
     * state actually flips.
     */
    public void installFocusListener() {
        Listener listener = (event) -> {
            boolean focused = event.type == SWT.FocusIn;
            if (focused == this.focusState) {
                return;
            }
            this.focusState = focused;
            this.panel.setDefaultButtonState(focused);
        };
        this.panel.addFocusListener(listener);
    }

    public void setChangeSet(@NotNull CommitChangeSet changeSet) {
        this.changeSet = changeSet;
        updateCommitState();
    }

    /**
     * Both arguments are needed to set a root. With either one null, the root is cleared and both
     * boxes are disabled. When no command is running, the message box is enabled only if
     * CommitUtils.getCommitMessage returns null, and the push box only if canAmend is true.
     */
    public void setSelection(@Nullable RepositoryViewState selection, @Nullable ActionContext actionContext) {
        if (selection != null && actionContext != null) {
            Model root = selection.getModel();
            setRoot(root);
            RefSnapshot refs = selection.getRefSnapshot();
            BranchMatch commitRef = findCommitRef(root, refs);
            String message = CommitUtils.getCommitMessage(root);
            boolean noMessage = message == null;
            // For example, a head ref found with storage that is not up to date gives canAmend
            // true. A head ref with up-to-date storage gives false and no push option.
            boolean canAmend = commitRef != null && (commitRef.storage == null || !commitRef.storage.isUpToDate());
            this.amendAction = canAmend ? new RemotePushOption(this, commitRef, root, refs, root, actionContext) : null;
            this.panel.setMessageText(!this.commandRunner.isProcessingCommand() && noMessage, message);
            this.panel.setCommitEnabled(!this.commandRunner.isProcessingCommand() && canAmend);
            this.panel.setPushSelected(canAmend && this.preferences.getBoolean("std.commit.push", false));
            updateCommitState();
            return;
        }
        setRoot(null);
        this.panel.setMessageText(false, null);
        this.panel.setCommitEnabled(false);
        updateCommitState();
    }

    /**
     * Detaches from the cache store and drops the change set. The panel widgets are left as they
     * are.
     */
    public void dispose() {
        this.cacheStore.removeListener(this.changeListener);
        this.changeSet = CommitChangeSet.EMPTY;
    }

    /**
     * Asks before replacing only when a message already exists, differs from s, and the
     * "commit.std.replaceWarning" option is unset. Otherwise s is applied directly. The dialog
     * path continues in ReplaceConfirmation.
     */
    public void commitWithWarning(String s, boolean selectMessage, OptionStore options) {
        String warningKey = "commit.std.replaceWarning";
        if (this.currentMessage != null && !options.getBoolean("commit.std.replaceWarning", false) && !Objects.equals(this.currentMessage, s)) {
            ConfirmDialog dialog =
                new ConfirmDialog(AbstractDialog.QUESTION, "commit.replaceMessage",
                    "Replace Message",
                    "Replace the existing message?",
                    "After replacing you can find the previous message when clicking the history button.",
                    "Replace", Translations.defaultCancel(), true, this.uiContext);
            dialog.addCheckBox("Always replace", false);
            dialog.setCallback(new ReplaceConfirmation(this, options, dialog, s, selectMessage));
            return;
        }
        commitMessageText(s, selectMessage);
    }

    /**
     * Builds the menu in this order: an optional JIRA item, message chooser entries, GitLab issue
     * entries, a separator, then ref-based entries. Only the ref-based callback applies text
     * without storing the previous message in history.
     */
    public void fillMenu(MenuBuilder menu) {
        if (this.currentRoot == null) {
            menu.addDisabledItem("No history available");
            return;
        }
        Command jiraItem = buildHistoryItem();
        if (jiraItem != null) {
            menu.addItem(jiraItem);
        }
        List<Command> items = CommitMessageChooser.createSelectors(
            this.workingDir,
            (Consumer<String>) s -> applyMessageText(s, true),
            this.currentRoot,
            this.commitSettings,
            this.usageStats,
            this.uiContext);
        for (Command item : items) {
            menu.addItem(item);
        }
        List<Command> selectors = GitLabIssueSelector.selectIssues(
            this.workingDir,
            (Consumer<String>) s -> applyMessageText(s, true),
            this.currentRoot,
            this.commitSettings,
            this.usageStats,
            this.uiContext);
        for (Command selector : selectors) {
            menu.addItem(selector);
        }
        menu.addSeparator();
        RefMenuPopulator.populateRefMenu(
            this.cacheStore,
            this.currentRoot,
            this.currentMessage,
            menu,
            this.messageTemplates,
            (Consumer<String>) s -> applyMessageText(s, false)
        );
    }

    public void runWhenFocused(Runnable runnable) {
        this.panel.setRefreshAction(runnable);
    }

    public int getSelectionIndex() {
        return this.panel.getSelectionStart();
    }

    public EditorText getCurrentMessage() {
        return this.panel.getCommitMessage();
    }

    /**
     * The try/finally resets updatingMessage even if the panel throws. Persisting happens only
     * with a root. The old message is stored as history when keepPrevious is set and there was
     * one, then the new text is stored as current.
     */
    public void applyMessage(EditorText text, boolean keepPrevious) {
        this.updatingMessage = true;
        String previousMessage;
        try {
            previousMessage = this.currentMessage;
            this.currentMessage = text.getText();
            this.panel.setCommitMessage(text);
            this.panel.focusMessage();
        } finally {
            this.updatingMessage = false;
        }
        if (this.currentRoot != null) {
            if (previousMessage != null && keepPrevious) {
                String s = this.messageTemplates.formatForHistory(previousMessage);
                this.cacheStore.storePrevious(this.currentRoot, s);
            }
            this.cacheStore.storeCurrent(this.currentRoot, this.currentMessage);
        }
    }

    /**
     * Inserts s at the start of the current editor text rather than replacing it.
     */
    private void applyMessageText(String s, boolean keepPrevious) {
        applyMessage(EditorText.withTextAtStart(getCurrentMessage(), s), keepPrevious);
    }

    /**
     * Applies s with history, sets the message box to selectMessage under the committing guard,
     * then marks messageSet.
     */
    final void commitMessageText(String s, boolean selectMessage) {
        applyMessageText(s, true);
        this.committing = true;
        try {
            this.panel.setMessageEnabled(selectMessage);
        } finally {
            this.committing = false;
        }
        this.messageSet = true;
    }

    /**
     * Enabled only with a holder, no running command, a root and a non-blank message, plus staged
     * files, unstaged files or a merging root. For example, message "fix" with empty staged and
     * unstaged sets is enabled only while the root is MERGING.
     */
    private void updateCommitState() {
        boolean enabled = this.selectionHolder != null && !this.commandRunner.isProcessingCommand()
            && this.currentRoot != null
            && !StringUtil.isBlank(this.currentMessage)
            && (this.changeSet.getStagedFiles().size() > 0 || this.changeSet.getUnstagedFiles().size() > 0 || isRootConflicted(this.currentRoot));
        this.panel.setCommitButtonEnabled(enabled);
    }

    private boolean isRootConflicted(@Nullable Model model) {
        return model != null && model.getSelectionKind() == OperationState.MERGING;
    }

    /**
     * Unmerged files block the commit with a notice. Otherwise the template callback reads
     * currentRoot when it runs, not when this method started.
     */
    private void commitCurrent() {
        String s = StringUtil.nullIfBlank(this.currentMessage);
        if (this.currentRoot == null || s == null) {
            return;
        }
        if (hasConflicts()) {
            Dialogs.showNotice("sgCommitNotPossibleWithConflicts", DialogText.defaultBundle(), "Committing is not possible because you have unmerged files.", "You have to resolve conflicts in your working tree before committing.", false, this.uiContext);
        } else {
            this.messageTemplates.pickTemplate(s, this.uiContext, (Consumer<String>) message -> commitWithChoice(message, this.currentRoot));
        }
    }

    /**
     * With nothing staged, entries are scanned for UNMERGED status. With staged files, the change
     * set's own hasUnmerged decides.
     */
    private boolean hasConflicts() {
        if (this.changeSet.getStagedFiles().isEmpty()) {
            for (StatusEntry entry : this.changeSet.getEntries()) {
                if (entry.getStatus() == StatusCode.UNMERGED) {
                    return true;
                }
            }
            return false;
        }
        return this.changeSet.hasUnmerged();
    }

    /**
     * messageActive is read once, before any dialog, so toggling the box while a dialog is open
     * does not change the commit.
     */
    private void commitWithChoice(String s, Model root) {
        final boolean messageActive = this.panel.isMessageActive();
        // An empty path list is passed whenever something is already staged.
        if (this.changeSet.getStagedFiles().size() > 0) {
            runCommit(List.of(), s, root, messageActive);
            return;
        }
        // Matches entries that are unmerged or modified in either the index or the working tree.
        // collection holds the index-area matches and unstagedSet the working-tree matches.
        StatusPredicate predicate = (status, indexChange, treeChange) -> StatusCode.isUnmerged(status) || ChangeFlags.isModified(indexChange) || ChangeFlags.isModified(treeChange);
        Collection<NodeInfo> collection = this.changeSet.filter(predicate, ChangeArea.INDEX);
        Set<StatusEntry> unstagedSet = NodeInfo.toSet(this.changeSet.filter(predicate, ChangeArea.WORKING_TREE));
        Set<StatusEntry> unstagedFiles = this.changeSet.getUnstagedFiles();
        // A head commit with two or more parents counts as a merge. With no unstaged files, only
        // the detached-head confirmation stands between here and the commit.
        boolean isMerge = root.getCommit().getParents().size() >= 2;
        if (unstagedFiles.isEmpty() && isMerge) {
            CommitUtils.confirmDetachedHead(true, this.uiContext, () -> runCommit(List.of(), s, root, messageActive));
            return;
        }
        if (collection.isEmpty()) {
            runCommit(unstagedFiles, s, root, messageActive);
            return;
        }
        // With exactly one index match and a non-empty Lists.intersection of unstagedFiles and
        // unstagedSet, the user chooses between that file and all changes. Otherwise the
        // working-tree matches are committed.
        if (collection.size() == 1 && Lists.intersection(unstagedFiles, unstagedSet).size() > 0) {
            new ChoiceDialog("sgCommitSingleOrAllWorkingTreeChanges", DialogText.defaultBundle(), "What do you want to commit?", "You either can commit the single selected file or all (visible) changed files.", "Commit File", "Commit All Changes", false, this.uiContext).setCallback(new CommitChoiceHandler(this, unstagedSet, s, root, messageActive, unstagedFiles));
            return;
        }
        runCommit(unstagedSet, s, root, messageActive);
    }

    /**
     * Each step runs the next only through its callback: email check, then merge-conversion
     * prompt, then doCommit.
     */
    final void runCommit(Collection collection, String s, Model root, boolean messageActive) {
        new CommitIdentityGuard(
            this.commitSettings.getRepository(),
            this.commitSettings.getPreferences(),
            this.environment,
            this.executor,
            this.uiExecutor,
            this.uiContext)
            .ensureEmailConfigured(root, () -> CommitUtils.confirmMergeConversion(root, messageActive, this.commitSettings.getPreferences(), this.uiContext, () -> doCommit(collection, s, root, messageActive)));
    }

    private void doCommit(Collection collection, String s, Model root, boolean messageActive) {
        int first = 0;
        int second = 0;
        int third = 0;
        PushTarget pushTarget;
        // If push is wanted but the option yields no target, the method returns before committing
        // anything.
        if (this.panel.isPushSelected() && this.amendAction != null) {
            pushTarget = this.amendAction.getPushTarget();
            if (pushTarget == null) {
                return;
            }
        } else {
            pushTarget = null;
        }
        // Runs with the new commit id. If the panel was disposed meanwhile it does nothing.
        // Otherwise it unticks the message box and pushes when a target was chosen.
        Consumer consumer = (Consumer<ObjectId>) commitId -> {
            if (this.panel.getComposite().isDisposed()) {
                return;
            } else {
                this.panel.setMessageEnabled(false);
                if (pushTarget != null) {
                    pushTarget.push(commitId);
                    return;
                } else {
                    return;
                }
            }
        };
        RebaseState rebase = root.getRebaseState();
        // A target ref is passed only during a rebase in split mode. In every other case it is
        // null.
        String targetRef = rebase != null && rebase.getMode() == RebaseMode.split ? rebase.getTargetRef() : null;
        // The usage count and the commit happen only after the direct-commit confirmation. The
        // entries are reduced to their paths first.
        CommitUtils.confirmDirectCommit(root.getSelectedFiles(), this.uiContext, () -> {
            this.usageStats.recordInvocation(this.workingDir);
            CommitStrategy strategy = new CommitStrategy(s, targetRef, this.cacheStore);
            this.commitRunner.commit(((Collection<StatusEntry>) collection).stream().map(StatusEntry::getPath).toList(), root, strategy, messageActive, false, false, false, false, consumer);
        });
    }

    /**
     * Equal text is ignored. Changed text is applied without history. A message placed by
     * commitMessageText loses its ticked box once the user edits it.
     */
    private void syncMessageFromTree() {
        final EditorText fromTree = this.panel.getCommitMessage();
        if (Objects.equals(fromTree.getText(), this.currentMessage)) {
            return;
        }
        applyMessage(fromTree, false);
        if (this.messageSet && this.panel.isMessageActive()) {
            this.panel.setMessageEnabled(false);
        }
    }

    /**
     * Returns null without a root, or when the JIRA lookup for the root's repo info has no issue.
     */
    @Nullable
    private Command buildHistoryItem() {
        Model model = this.currentRoot;
        if (model == null) {
            return null;
        }
        Model root = model;
        JiraState jira = JiraLookup.lookup(root.getRepoInfo());
        JiraIssue issue = jira.issue;
        if (issue == null) {
            return null;
        }
        JiraIssue item = issue;
        JiraSettings jiraSettings = this.commitSettings.getJiraConfig();
        JiraIssueSelector selector = JiraIssueSelector.create(item.getKey(), item.getSummary(), jiraSettings, this.uiContext);
        return new JiraItem(this, Translations.translate("Select from JIRA"), selector);
    }

    /**
     * Must run on the UI thread. The message for the new root is loaded only when the root is
     * non-null and its state is not READY. The previous root's message is saved first when
     * messageUntouched is set.
     */
    private void setRoot(@Nullable Model root) {
        UiThread.checkThread();
        if (root == this.currentRoot) {
            return;
        }
        Model previousRoot = this.currentRoot;
        this.currentRoot = root;
        LOG.debug("root changed " + previousRoot + " -> " + root);
        this.messageTemplates.setRoot(root);
        if (previousRoot != null && this.messageUntouched) {
            this.cacheStore.storeCurrent(previousRoot, this.currentMessage);
        }
        if (root == null || root.getState() == RepoState.READY) {
            return;
        }
        this.currentMessage = StringUtil.emptyToNull(CacheStore.load(root, this.cacheStore));
        this.messageUntouched = false;
        setMessageFromText(this.currentMessage);
    }

    /**
     * Called by the cache store and re-posted to the UI thread through the panel composite.
     * Changes for other repositories, or text equal to the current message, leave the editor
     * alone.
     */
    private void onRootChanged(@NotNull RepoRef ref) {
        UiThread.execute(() -> {
                if (this.currentRoot == null || !ClientOptions.isSameRepo(this.currentRoot, ref)) {
                    return;
                }
                String s = StringUtil.emptyToNull(CacheStore.load(this.currentRoot, this.cacheStore));
                if (Objects.equals(s, this.currentMessage)) {
                    return;
                }
                this.currentMessage = s;
                this.messageUntouched = false;
                setMessageFromText(s);
            },
            this.panel.getComposite());
    }

    /**
     * A null message is shown as an empty string. The guard flag keeps the commit-action callback
     * from syncing during the write.
     */
    private void setMessageFromText(@Nullable String s) {
        this.updatingMessage = true;
        try {
            this.panel.setMessage(StringUtil.orEmpty(s));
        } finally {
            this.updatingMessage = false;
        }
    }

    /**
     * Returns the given storage if present. Otherwise a push setup is created through PushHelper,
     * and null comes back when that returns null.
     */
    @Nullable
    static RefStorage findHistoryItem(@NotNull Branch branch, @NotNull Model root, @NotNull RefSnapshot refs, @Nullable RefStorage storage, @NotNull UiContext dialogParent) {
        if (storage != null) {
            return storage;
        }
        PushSetup result = PushHelper.createPush(branch, root, refs, null, dialogParent);
        if (result == null) {
            return null;
        }
        return result.getStorage();
    }

    /**
     * Only REGULAR and MERGING states qualify. A head missing from the ref table gives a match
     * with null storage and the true flag. An entry lacking storage or a peeled branch gives null.
     */
    @Nullable
    private static BranchMatch findCommitRef(@NotNull Model root, @Nullable RefSnapshot refs) {
        if (refs == null) {
            return null;
        }
        OperationState kind = root.getSelectionKind();
        if (kind != OperationState.REGULAR && kind != OperationState.MERGING) {
            return null;
        }
        Branch currentHead = refs.getHead();
        RefEntry entry = root.getRefState().getRefTable().findBranchEntry(currentHead);
        if (entry == null) {
            return new BranchMatch(currentHead, null, true);
        }
        RefStorage currentStorage = entry.getStorage();
        Branch headRef = entry.getPeeled();
        if (currentStorage == null || headRef == null) {
            return null;
        }
        UserIdentity identity = currentStorage.getIdentity();
        // match the stored ref against the snapshot's refs by identity
        for (RefStorage ref : refs.getRefList()) {
            if (identity.equals(ref.getIdentity())) {
                return new BranchMatch(currentHead, ref, false);
            }
        }
        return null;
    }
}
