/*
 * Builds the log view's context menu from the current model, the selected commits and the ref or
 * note under the pointer. fillMenu can end early for working-tree or index entries, for review
 * matches, or for placeholder rows; otherwise it appends a fixed sequence of groups. In each
 * group, ref-specific factory actions replace generic global actions when a ref was hit and the
 * model is usable. The actions list is handed to the bisect factories and, with the submenu
 * builder, released in dispose.
 */
package norterex;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.function.BiConsumer;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Menu;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import com.miratra.norterex.AppContext;
import com.miratra.norterex.NorteRexActions;

class LogContextMenuBuilder implements MenuFiller {

    /**
     * Passed to the bisect action factories; dispose casts each entry to AbstractMoveAction,
     * disposes it and empties the list.
     */
    private final List actions;
    private final MenuSink menuSink;
    private final ActionEnvironment actionEnvironment;
    private final AppContext appContext;
    private final RefActionFactory actionFactory;
    private final BiConsumer itemsSink;
    private final SelectionProvider selectionProvider;
    private final ModelView modelView;
    private final ReviewFeature reviewFeature;
    private final SubMenuBuilder subMenuBuilder;

    protected LogContextMenuBuilder(SelectionProvider selectionProvider, ModelView modelView, @Nullable ReviewFeature reviewFeature, MenuSink menuSink, ActionEnvironment actionEnvironment, AppContext appContext, RefActionFactory actionFactory, @NotNull BiConsumer itemsSink) {
        actions = new ArrayList();
        this.selectionProvider = selectionProvider;
        this.modelView = modelView;
        this.reviewFeature = reviewFeature;
        this.menuSink = menuSink;
        this.actionEnvironment = actionEnvironment;
        this.appContext = appContext;
        this.actionFactory = actionFactory;
        this.itemsSink = itemsSink;
        // Created once and reused by every fillMenu call; it is released only in dispose.
        subMenuBuilder = new SubMenuBuilder(modelView, appContext.getRepositoryManager(), actionEnvironment, appContext.getPreferences());
    }

    @Override
    public void fillMenu(@NotNull Menu menu, @Nullable Point point) {
        Model model = modelView.getModel(false);
        // This flag gates bisect, review matching, subtree and ref-specific actions; it is false
        // with no model or when the repository state is not NORMAL.
        boolean modelAddressable = model != null && model.getState() == RepoState.NORMAL;

        MenuBuilder menuBuilder = new MenuBuilder(menu, menuSink);

        List visuallySelectedCommits = modelView.getSelectedCommits(true, true, true, true);
        // The two lists differ only in the first flag. The visual list drives the
        // pointer-dependent items and itemsSink, while this one feeds the single-commit review
        // actions and the submenu.
        List selectedCommits = modelView.getSelectedCommits(false, true, true, true);
        List selectedComplexCommits = new ArrayList();
        Iterator iteratorSelected = selectedCommits.iterator();
        while (iteratorSelected.hasNext()) {
            CommitChange commit = (CommitChange) iteratorSelected.next();
            ObjectId objectId = commit.getCommitId();
            // Entries without a commit id are dropped, so selectedCommit below is set only when
            // exactly one entry has an id; for example, two selected rows of which one lacks an id
            // still yield a selectedCommit.
            if (objectId != null) {
                selectedComplexCommits.add(commit);
            }
        }
        CommitChange visuallySelectedCommit = (CommitChange) Lists.firstOrNull(visuallySelectedCommits);
        if (visuallySelectedCommit != null) {
            NamedState namedState = visuallySelectedCommit.getNamedState();
            // A commit carrying a named state stands for working-tree or index status, so the menu
            // holds only the staging actions and printStatus and ends here.
            if (namedState != null) {
                StatusScope statusScope = namedState.getState();
                if (statusScope.isWorktree() || statusScope.isIndexed()) {
                    menuBuilder.addAction(NorteRexActions.attrChoose);
                }

                if (statusScope.isWorktree()) {
                    menuBuilder.addAction(NorteRexActions.stageWtScopeRef);
                }

                if (statusScope.isIndexed()) {
                    menuBuilder.addAction(NorteRexActions.unstageStagedScopeRef);
                }

                menuBuilder.addSeparator();
                menuBuilder.addAction(NorteRexActions.printStatus);
                return;
            }
        }

        CommitChange selectedCommit = selectedComplexCommits.size() == 1 ? (CommitChange) selectedComplexCommits.getFirst() : null;

        BranchSelection branchSelection = null;
        NoteEntry noteSelection = null;
        // Only a real commit with a model gets bisect, review and placeholder handling and pointer
        // hit-testing; in every other case branchSelection and noteSelection stay null.
        if (visuallySelectedCommit != null && visuallySelectedCommit.getCommitId() != null && model != null) {
            if (modelAddressable) {
                ObjectId objectId = visuallySelectedCommit.getCommitId();
                BisectState bisectInfo = BisectSupport.getState(model);
                // Good and bad marks appear when bisect state is available and either bisect is
                // not running or the commit lies inside the current bisect range.
                if (objectId != null && bisectInfo != null && (!bisectInfo.isActive() || visuallySelectedCommit.isInBisectRange())) {
                    menuBuilder.addItem(BisectActions.createGoodAction(objectId, modelView, actionEnvironment, actions));
                    menuBuilder.addItem(BisectActions.createBadAction(objectId, modelView, actionEnvironment, actions));
                }

                if (reviewFeature != null) {
                    // A null result means there is no review data, so the normal menu follows. An
                    // empty list adds one info line, and a non-empty list adds its actions, with
                    // null entries shown as separators; both non-null cases end the menu.
                    List reviewMenu = reviewFeature.getMatches(ServiceContext.wrap(model), visuallySelectedCommit);
                    if (reviewMenu != null) {
                        if (reviewMenu.isEmpty()) {
                            menuBuilder.getMenuTarget().addInfo("No pull request data available.");
                        } else {
                            Iterator it = reviewMenu.iterator();

                            while (it.hasNext()) {
                                AbstractMenuAction action = (AbstractMenuAction) it.next();
                                if (action == null) {
                                    menuBuilder.addSeparator();
                                } else {
                                    menuBuilder.addItem(action);
                                }
                            }
                        }
                        return;
                    }
                }
            }

            // Placeholder rows get only the load, bundle and dialog actions.
            if (visuallySelectedCommit.getPlaceholder() != null) {
                menuBuilder.addAction(NorteRexActions.load);
                menuBuilder.addAction(NorteRexActions.bundle);
                menuBuilder.addSeparator();
                menuBuilder.addAction(NorteRexActions.spawnDialogAtGlobalPoint);
                menuBuilder.addAction(NorteRexActions.spawnDialog);
                return;
            }

            // Without a point, as for a menu not opened at a pointer position, no ref or note is
            // hit and the generic actions are used below.
            if (point != null) {
                branchSelection = selectionProvider.getGraphView().getRefAt(point, visuallySelectedCommit);
                noteSelection = selectionProvider.getGraphView().getNoteAt(point, visuallySelectedCommit);
            }
        }

        menuBuilder.addAction(NorteRexActions.createTagOnHead);
        menuBuilder.addSeparator();

        RefName refAtPoint = branchSelection != null ? branchSelection.getRef() : null;
        // A non-null refAtPoint implies model and visuallySelectedCommit are non-null, because
        // branchSelection is assigned only inside the block that checks both; that makes this call
        // and the getTargetId call below safe from null.
        boolean refAtPointIsActive = refAtPoint != null && Objects.equals(model.getHeadRef(), refAtPoint);
        CommitLocation location = visuallySelectedCommit != null ? visuallySelectedCommit.getLocation() : CommitLocation.ROOT;
        // A ref other than the current head gets a specific checkout action. Otherwise the generic
        // checkoutAtPoint becomes the default item, if createItem returns one.
        if (modelAddressable && refAtPoint != null && !refAtPointIsActive) {
            menuBuilder.addItem(actionFactory.createCheckoutAction(refAtPoint, location, model));
        } else {
            AbstractMenuAction abstractMenuAction = menuBuilder.createItem(NorteRexActions.checkoutAtPoint);
            if (abstractMenuAction != null) {
                menuBuilder.addDefaultItem(abstractMenuAction);
            }
        }

        // A detached checkout of the commit is offered by name only for a branch or tag that is
        // not the head ref.
        if (modelAddressable && refAtPoint != null && (refAtPoint.isBranch() || refAtPoint.isTag()) && !refAtPointIsActive) {
            menuBuilder.addItem(actionFactory.createCheckoutCommitAction(visuallySelectedCommit.getTargetId(), refAtPoint, location, model));
        } else {
            menuBuilder.addAction(NorteRexActions.checkoutDetachedAtPoint);
        }

        menuBuilder.addAction(NorteRexActions.convertToBranchAtPoint);
        menuBuilder.addAction(NorteRexActions.rebase);
        menuBuilder.addAction(NorteRexActions.cherryPickAtPoint);
        // Finishing a feature is built for the hit ref only when it is a local branch.
        if (refAtPoint != null && refAtPoint.isLocalBranch()) {
            menuBuilder.addItem(actionFactory.createFinishFeatureAction(branchSelection, model));
        } else {
            menuBuilder.addAction(NorteRexActions.pointFinishFeature);
        }

        menuBuilder.addSeparator();
        menuBuilder.addAction(NorteRexActions.cutoffPointCommits);
        menuBuilder.addAction(NorteRexActions.copyPointCommitIds);
        menuBuilder.addAction(NorteRexActions.drawSpaceTime);
        menuBuilder.addAction(NorteRexActions.amendSelectedCommitMessage);
        menuBuilder.addAction(NorteRexActions.duplicateCommitInHeadHistory);
        menuBuilder.addAction(NorteRexActions.transplantPointCommit);
        // The Subtree submenu is always created but gets items only for a usable model and a
        // selected commit whose location path is not the root.
        MenuBuilder subtreeBuilder = menuBuilder.addSubMenu("Subtree");
        FilePath selectionPath = visuallySelectedCommit != null ? visuallySelectedCommit.getLocation().getPath(true) : null;
        if (modelAddressable && visuallySelectedCommit != null && selectionPath != null && !selectionPath.isRoot()) {
            // Only a branch at the point is used as the subtree ref; push is added only when that
            // ref is a remote branch.
            RefName ref = refAtPoint != null && refAtPoint.isBranch() ? refAtPoint : null;
            subtreeBuilder.addItem(actionFactory.createSubtreeRefAction(ref, visuallySelectedCommit, model));
            subtreeBuilder.addItem(actionFactory.createSubtreeCommitAction(visuallySelectedCommit, model));
            if (ref != null && ref.isRemoteBranch()) {
                subtreeBuilder.addSeparator();
                subtreeBuilder.addItem(actionFactory.createSubtreePushAction(ref, visuallySelectedCommit, model));
            }
        }

        menuBuilder.addSeparator();
        menuBuilder.addAction(NorteRexActions.refresh);
        menuBuilder.addAction(NorteRexActions.fetch);
        menuBuilder.addAction(NorteRexActions.fetchKeepExisting);
        menuBuilder.addSeparator();
        menuBuilder.addAction(NorteRexActions.fetchAllForPoint);
        menuBuilder.addAction(NorteRexActions.filesView);
        menuBuilder.addAction(NorteRexActions.bundle);
        menuBuilder.addSeparator();
        // Ref and ref-details actions need a usable model and a hit ref; otherwise the tag list is
        // offered.
        if (modelAddressable && refAtPoint != null) {
            menuBuilder.addItem(actionFactory.createRefAction(refAtPoint, model));
            menuBuilder.addItem(actionFactory.createRefDetailsAction(refAtPoint, model));
        } else {
            menuBuilder.addAction(NorteRexActions.tagList);
        }

        if (modelAddressable && refAtPoint != null && reviewFeature != null) {
            AbstractMenuAction reviewMenu = ReviewMenus.createPullRequestAction(model, refAtPoint, reviewFeature);
            if (reviewMenu != null) {
                menuBuilder.addItem(reviewMenu);
            }
        }

        menuBuilder.addSeparator();
        // Rename and delete are limited to local branches, remote branches and tags, and delete
        // receives the whole selection rather than just the name.
        if (refAtPoint != null && (refAtPoint.isLocalBranch() || refAtPoint.isRemoteBranch() || refAtPoint.isTag())) {
            menuBuilder.addItem(actionFactory.createRenameAction(refAtPoint, model));
            menuBuilder.addItem(actionFactory.createDeleteAction(branchSelection, model));
            menuBuilder.addSeparator();
        }

        if (model != null) {
            // External contributors add their items for the visual selection directly to the menu
            // target.
            itemsSink.accept(visuallySelectedCommits, menuBuilder.getMenuTarget());
            menuBuilder.addSeparator();
        }

        if (noteSelection != null) {
            menuBuilder.addItem(RemoveNoteActions.createRemoveAction(noteSelection, model, actionEnvironment));
        }

        // Adding a note is offered only when the pointer hit neither a ref nor an existing note.
        if (refAtPoint == null && noteSelection == null) {
            menuBuilder.addAction(NorteRexActions.addNote);
        }

        menuBuilder.addSeparator();
        menuBuilder.addAction(NorteRexActions.search);
        if (refAtPoint != null) {
            menuBuilder.addItem(actionFactory.createCopyNameAction(refAtPoint));
        }

        menuBuilder.addAction(NorteRexActions.findInLog);
        menuBuilder.addAction(NorteRexActions.formatPatch);
        menuBuilder.addSeparator();
        menuBuilder.addAction(NorteRexActions.saveLocalPaths);
        if (reviewFeature != null) {
            menuBuilder.addSeparator();
            PullRequestMenu.fill(point, modelView, menuBuilder.getMenuTarget(), reviewFeature, appContext.getSettings());
            PullRequestCommentMenu.fill(point, modelView, menuBuilder.getMenuTarget(), reviewFeature, appContext.getSettings());
            menuBuilder.addSeparator();
            PullRequestReviewMenu.fill(point, modelView, menuBuilder.getMenuTarget(), reviewFeature, appContext.getSettings(), actionEnvironment.getWindow());
            menuBuilder.addSeparator();
            // Review actions for commits need exactly one selected commit with an id.
            if (modelAddressable && selectedCommit != null) {
                List reviewActions = reviewFeature.findMatches(model, selectedCommit);
                Iterator iterator = reviewActions.iterator();

                while (iterator.hasNext()) {
                    AbstractMenuAction reviewAction = (AbstractMenuAction) iterator.next();
                    menuBuilder.addItem(reviewAction);
                }
            }
        }

        menuBuilder.addSeparator();
        // The model is read again here; if it is null the method returns before the submenu is
        // filled and before trimSeparators runs.
        Model currentModel = modelView.getModel(false);
        if (currentModel == null) {
            return;
        }

        Set subDescendants = CommitSelections.collect(selectedCommits);
        subMenuBuilder.fill(subDescendants, currentModel, menuBuilder);
        // Many groups above add separators whether or not any items followed, so the unneeded ones
        // are trimmed at the end.
        menuBuilder.getMenuTarget().trimSeparators();
    }

    @Override
    public void dispose() {
        for (int i = 0; i < actions.size(); i++) {
            AbstractMoveAction action = (AbstractMoveAction) actions.get(i);
            action.dispose();
        }

        actions.clear();
        subMenuBuilder.dispose();
    }

}
