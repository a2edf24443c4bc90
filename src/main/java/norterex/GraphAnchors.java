/*
 * Tracks which log root anchors (refs, commits, stashes, remotes and ref categories) a bound
 * LogRootManager shows, and turns UI specs into those anchors. Binding goes through selectWith,
 * which stores the refresher and registers two listeners on the view: a roots change reapplies the
 * roots to the settings and then re-saves state, while an additional-roots change only re-saves.
 * Queries read the view's current RefSet. applyChanges and showAll build a new anchor set and push
 * it to the view's setRoots through publish. Before selectWith or after detach, most methods
 * return false or null, or do nothing.
 */
package norterex;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class GraphAnchors {

    private static final Logger LOG = LoggerFactory.getLogger("norterex.log.root");

    public static GraphAnchors create(boolean overlapEnabled, @NotNull LogRootsTarget settings, @NotNull ChangeHandler anchorFactory, @NotNull RepositoryPreferences store, @NotNull LogModelProvider settingsSource, boolean includeEmptyRef, @NotNull Lifecycle lifecycle) {
        return new GraphAnchors(overlapEnabled, settings, anchorFactory, store, settingsSource, includeEmptyRef, lifecycle);
    }

    /**
     * Passed through to LogRootManager.applyRootsToSettings whenever the selection is reapplied.
     */
    private final boolean overlapEnabled;
    private final LogRootsTarget settings;
    private final ChangeHandler anchorFactory;
    private final RepositoryPreferences store;
    private final SourceChangeListener onStateChanged;
    private final LogModelProvider settingsSource;
    /**
     * When set, publish adds RefAnchor.EMPTY to every anchor set it pushes.
     */
    private final boolean includeEmptyRef;
    private final SourceChangeListener onViewChanged;
    /**
     * Registered listeners. updateView fires them on the calling thread, and notifyChanged defers
     * the firing to the UI thread.
     */
    private final ChoiceState listeners;

    @Nullable
    private LogRootManager view;

    @Nullable
    private LogGraphRefresher refresher;

    private GraphAnchors(boolean overlapEnabled, @NotNull LogRootsTarget settings, @NotNull ChangeHandler anchorFactory, @NotNull RepositoryPreferences store, @NotNull LogModelProvider settingsSource, boolean includeEmptyRef, @NotNull Lifecycle lifecycle) {
        this.listeners = new ChoiceState();
        // Roots changed: the roots are written back to the settings first, so the state saved by
        // updateView reflects them.
        this.onViewChanged = sd -> {
            this.applySelection();
            this.updateView();
        };
        // Additional roots changed: only the saved state and the listeners are refreshed.
        this.onStateChanged = sd -> this.updateView();

        this.overlapEnabled = overlapEnabled;
        this.settings = settings;
        this.anchorFactory = anchorFactory;
        this.store = store;
        this.settingsSource = settingsSource;
        this.includeEmptyRef = includeEmptyRef;
        // on dispose, drop transient ref anchors from the current roots
        lifecycle.addOnDispose(() -> {
            // Yields null when no refresher is set, so the cleanup is skipped entirely.
            CommitId upstream = getCurrentCommit();
            if (upstream == null) return;

            LogRootManager root = Assertions.notNull(this.view);
            RefSet refSet = root.getCurrentRoots();

            // Only RefAnchors whose ref reports isTransient are collected, and other anchor kinds
            // stay. If none are found, setRoots is not called.
            Set<Anchor> removal = new HashSet<>();
            for (Anchor elem : refSet.getAnchors()) {
                if (elem instanceof RefAnchor ref &&
                        ref.getRef().isTransient()) {
                    removal.add(elem);
                }
            }
            if (removal.isEmpty()) return;

            // The current set is passed unchanged, with the transient anchors as setRoots' third
            // argument.
            root.setRoots(refSet, upstream, removal);
        });
    }

    public boolean isAttached() {
        return this.view != null;
    }

    @Nullable
    public Anchor anchorFor(@NotNull AnchorSpec spec) {
        // Branch badges, commit entries and stashes map directly. ResolveSpec needs a refresher
        // for its repository. Any other spec type throws.
        return switch (spec) {
            case BadgeRenderer br -> RefAnchor.of(br.getBranch());
            case CommitEntryItem ci -> CommitAnchor.of(ci.getCommit());
            case StashSpec ss -> StashRef.fromStash(ss.getStash());
            case ResolveSpec rs -> {
                // With no refresher bound, resolution is skipped and the null result is logged
                // below.
                @Nullable Anchor value = this.refresher != null
                        ? this.anchorFactory.resolve(this.refresher.getRepository(), rs)
                        : null;

                if (value == null) {
                    LOG.warn("Could not create anchor for '" + spec + "'");
                }
                yield value;
            }
            default -> throw new GitRuntimeException();
        };
    }

    public void applySelection() {
        LogRootManager view = this.view;
        // Both the refresher and the view are required, because the settings are applied against
        // the refresher.
        if (this.refresher == null || view == null) return;
        LogRootManager.applyRootsToSettings(this.refresher, view, this.settingsSource, this.overlapEnabled);
    }

    public void selectWith(@NotNull LogGraphRefresher refresher, @NotNull LogRootManager view) {
        this.refresher = refresher;
        // bindView also saves state and fires the listeners immediately.
        bindView(view);
    }

    public void detach() {
        // The view's listeners stay registered. Only the references are dropped.
        this.view = null;
        this.refresher = null;
    }

    public void dispose() {
        detach();
    }

    public void update() {
        updateView();
    }

    public void clearSelection() {
        // The view stays bound, but getCurrentCommit now yields null, so commit-dependent queries
        // return false and publish passes a null commit.
        this.refresher = null;
    }

    public boolean isStoreReady() {
        return this.store.getIncludeTrackedBranches();
    }

    public void setStoreEnabled(boolean value) {
        // With no view bound, the preference is left untouched.
        if (this.view == null) return;
        this.store.setIncludeTrackedBranches(value);
        updateView();
    }

    public void refresh(@Nullable CommitId upstream) {
        LogRootManager view = this.view;
        if (view == null || upstream == null) return;
        // Recomputes the roots from the settings of the commit's repository, with null as the
        // third argument.
        view.updateRoots(upstream, this.settingsSource.getLogRootSettings(upstream.getRepo()), null);
    }

    public boolean isSelected(@NotNull AnchorSpec spec) {
        RefSet refSet = getRefSet();
        if (refSet == null) return false;

        // An unresolvable spec counts as not selected.
        Anchor anchor = anchorFor(spec);
        return anchor != null
                && refSet.getAnchors().contains(anchor);
    }

    @Nullable
    public Boolean getSelectionState(@NotNull RefTreeCategory spec) {
        RefSet refSet = getRefSet();
        if (refSet == null) return null;

        Anchor anchor = anchorOf(spec);
        if (anchor == null) return null;

        Set<Anchor> anchors = refSet.getAnchors();
        if (anchors.contains(anchor)) {
            return true;
        }

        // explicitly excluded
        if (anchors.contains(new NegatedRef(anchor))) {
            return false;
        }

        // hidden remotes count as excluded
        if (isHidden(spec)) {
            return false;
        }

        // neither included nor excluded
        return null;
    }

    /**
     * For example, if relatedAnchors lists a and b for the category and only a is in the set, the
     * result is true. If both or neither are in the set, or the category has no anchor, the result
     * is false.
     */
    public boolean isPartiallySelected(@NotNull RefTreeCategory spec) {
        RefSet refSet = getRefSet();
        if (refSet == null) return false;

        Set<Anchor> anchors = refSet.getAnchors();
        CommitId upstream = getCurrentCommit();
        if (upstream == null) return false;

        LogRootManager view = this.view;
        if (view == null) return false;

        // The ref map is rebuilt for the current commit on each call.
        RefMap refs = view.buildRefMap(upstream);
        boolean inSelection = false;
        boolean notInSelection = false;
        Anchor anchor = anchorOf(spec);
        if (anchor != null) {
            for (Anchor relatedAnchor : refs.relatedAnchors(anchor)) {
                if (anchors.contains(relatedAnchor)) {
                    inSelection = true;
                } else {
                    notInSelection = true;
                }
            }
        }
        // true only if some related anchors are selected and others are not
        return inSelection && notInSelection;
    }

    public void applyChanges(@NotNull ValueOverrides overrides) {
        RefSet refSet = getRefSet();
        if (refSet == null) return;

        // A copy is edited, so the view's current set is never mutated in place.
        Set<Anchor> anchors = new HashSet<>(refSet.getAnchors());
        // what is turned on shows even where a category leaves it out
        Set<Anchor> shown = new HashSet<>();
        {
            // Individual specs are applied before the category states, so a category change in the
            // same call has the final say over its own anchor and its negation.
            Map<AnchorSpec, Boolean> flags = overrides.getFlags();
            for (AnchorSpec spec : flags.keySet()) {
                Boolean requestedState = flags.get(spec);
                Anchor anchor = anchorFor(spec);
                if (anchor == null) continue;

                // true -> in, false -> out
                if (requestedState != null && requestedState) {
                    anchors.add(anchor);
                    shown.add(anchor);
                } else {
                    anchors.remove(anchor);
                    // Turning an anchor off also breaks up any selected category that would still
                    // show it.
                    hideFromCategories(anchor, anchors);
                }
            }
        }
        {
            Map<RefTreeCategory, Boolean> flags = overrides.getStates();
            for (RefTreeCategory spec : flags.keySet()) {
                Anchor anchor = anchorOf(spec);
                if (anchor == null) continue;

                Boolean requestedState = flags.get(spec);
                Anchor negatedAnchor = new NegatedRef(anchor);
                // null -> remove in and out
                if (requestedState == null) {
                    anchors.remove(anchor);
                    anchors.remove(negatedAnchor);
                    continue;
                }
                // true -> in, false -> out
                if (requestedState) {
                    anchors.add(anchor);
                    anchors.remove(negatedAnchor);
                } else {
                    anchors.remove(anchor);
                    anchors.add(negatedAnchor);
                }
            }
        }
        publish(RefSet.of(anchors), shown);
    }

    /** What is turned off is hidden also where a category of the roots shows it: the category gives way to its other refs. */
    private void hideFromCategories(@NotNull Anchor anchor, @NotNull Set<Anchor> anchors) {
        // Without a current commit or a bound view, nothing beyond the plain removal takes effect.
        CommitId upstream = getCurrentCommit();
        LogRootManager view = this.view;
        if (upstream == null || view == null) return;

        RefMap refs = view.buildRefMap(upstream);
        // For example, if LOCAL_BRANCHES is in the set and relatedAnchors lists a, b and c for it,
        // turning off b replaces the category with a, b and c, then drops b, leaving a and c.
        for (Anchor category : refs.relatedAnchors(anchor)) {
            if (anchors.remove(category)) {
                anchors.addAll(refs.relatedAnchors(category));
                anchors.remove(anchor);
            }
        }
    }

    /** Shows every ref of the roots: what they leave out is taken in, but for the recyclable commits that no ref reaches. */
    public void showAll() {
        RefSet refSet = getRefSet();
        if (refSet == null) return;

        Set<Anchor> anchors = new HashSet<>();
        for (Anchor anchor : refSet.getAnchors()) {
            // For example, {X, NegatedRef(LOCAL_BRANCHES), NegatedRef(RECYCLABLE_COMMITS)} becomes
            // {X, LOCAL_BRANCHES, NegatedRef(RECYCLABLE_COMMITS)}.
            anchors.add(anchor instanceof NegatedRef negated && negated.getAnchor() != LogRefCategory.RECYCLABLE_COMMITS ? negated.getAnchor() : anchor);
        }
        // No anchors are passed as the third argument to setRoots.
        publish(RefSet.of(anchors), Collections.emptySet());
    }

    public void addListener(@NotNull SourceChangeListener listener) {
        this.listeners.add(listener);
    }

    public void notifyChanged() {
        UiThread.runLater(() -> this.listeners.fire(this));
    }

    @Nullable
    public RefSet getRefSet() {
        LogRootManager view = this.view;
        return view != null
                ? view.getCurrentRoots()
                : null;
    }

    private void storeState(LogContent state, LogRootManager view) {
        // Always saved with an empty second argument, plus whether the view has recyclable
        // commits.
        this.settings.saveState(state, Collections.emptySet(), view.hasRecyclableCommits());
    }

    @Nullable
    private Anchor anchorOf(@NotNull RefTreeCategory spec) {
        // Remote specs are matched first and keyed by their remote. The remaining specs are
        // matched by exact display name, and "Tags" maps to LOCAL_TAGS.
        if (spec instanceof RemoteRefSpec rrs) {
            return new RemoteAnchor(rrs.getRemoteRef().getRemote());
        }

        String key = spec.getName();
        if ("Commits".equals(key)) {
            return LogRefCategory.COMMITS;
        } else if ("Local Branches".equals(key)) {
            return LogRefCategory.LOCAL_BRANCHES;
        } else if ("Other Refs".equals(key)) {
            return LogRefCategory.OTHER_REFS;
        } else if ("Meta Refs".equals(key)) {
            return LogRefCategory.META_REFS;
        } else if ("Recyclable Commits".equals(key)) {
            return LogRefCategory.RECYCLABLE_COMMITS;
        } else if ("Stashes".equals(key)) {
            return LogRefCategory.STASHES;
        } else if ("Tags".equals(key)) {
            return LogRefCategory.LOCAL_TAGS;
        } else if ("Features".equals(key)) {
            return LogRefCategory.FEATURES;
        } else if ("Hotfixes".equals(key)) {
            return LogRefCategory.HOTFIXES;
        } else if ("Releases".equals(key)) {
            return LogRefCategory.RELEASES;
        } else if ("Supports".equals(key)) {
            return LogRefCategory.SUPPORTS;
        } else if ("Subtrees".equals(key)) {
            return LogRefCategory.SUBTREES;
        }

        // Names not in the list above are resolved through the factory, which needs a bound
        // refresher. A null result is logged and returned.
        @Nullable LogRefCategory value = this.refresher != null
                ? this.anchorFactory.resolveAlt(this.refresher.getRepository(), spec)
                : null;

        if (value == null) {
            LOG.warn("Could not create anchor for '" + spec + "'");
        }
        return value;
    }

    private boolean isHidden(RefTreeCategory spec) {
        if (spec instanceof RemoteRefSpec remote) {
            return remote.isHidden();
        }
        return false;
    }

    @Nullable
    private CommitId getCurrentCommit() {
        return this.refresher != null
                ? this.refresher.getCurrentLog()
                : null;
    }

    private boolean publish(@NotNull RefSet refSet, @NotNull Set< Anchor> removal) {
        if (this.includeEmptyRef) {
            // EMPTY is appended to the published set, not to the view's current one.
            refSet = RefSet.of(Lists.concat(new Collection[]{refSet.getAnchors(), Collections.singleton(RefAnchor.EMPTY)}));
        }

        LogRootManager view = this.view;
        if (view == null) return false;

        CommitId upstream = getCurrentCommit();
        // setRoots is called even when the commit is null.
        view.setRoots(refSet, upstream, removal);

        // true if a current commit was available
        return upstream != null;
    }

    private void bindView(LogRootManager view) {
        // The old view's listeners are detached first, so a replaced view no longer triggers this
        // object.
        if (this.view != null) {
            this.view.removeRootsListener(this.onViewChanged);
            this.view.removeAdditionalRootsListener(this.onStateChanged);
        }
        this.view = view;
        view.addRootsListener(this.onViewChanged);
        view.addAdditionalRootsListener(this.onStateChanged);
        updateView();
    }

    private void updateView() {
        // No view is bound, so there is nothing to save and the listeners are not fired.
        if (this.view == null) return;

        CommitId upstream = getCurrentCommit();
        // The log model is computed for the current commit, which may be null, then saved through
        // the settings target.
        storeState(this.view.computeLogModel(upstream), this.view);
        this.listeners.fire(this);
    }
}
