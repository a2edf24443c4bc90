package norterex;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The refs selected in a ref list: the current ref, local branches, tags, remote branches, other refs and remotes.
 */
public class RefSelection {
    @Nullable
    private final Object currentRef;
    @NotNull
    private final List localRefs;
    @NotNull
    private final List tagRefs;
    @NotNull
    private final List remoteRefs;
    @NotNull
    private final List otherRefs;
    @NotNull
    private final List remotes;
    private final boolean tagSelected;
    private final boolean filtered;
    private final boolean filterFocused;

    public RefSelection(@Nullable Object currentRef, @NotNull List localRefs, @NotNull List tagRefs, @NotNull List remoteRefs,
                        @NotNull List otherRefs, @NotNull List remotes, boolean tagSelected, boolean filtered, boolean filterFocused) {
        this.currentRef = currentRef;
        // Copies, so later changes to the caller's lists don't affect the selection; List.copyOf
        // throws on null elements.
        this.localRefs = List.copyOf(localRefs);
        this.tagRefs = List.copyOf(tagRefs);
        this.remoteRefs = List.copyOf(remoteRefs);
        this.otherRefs = List.copyOf(otherRefs);
        this.remotes = List.copyOf(remotes);
        this.tagSelected = tagSelected;
        this.filtered = filtered;
        this.filterFocused = filterFocused;
    }

    public boolean hasSelection() {
        return !isEmpty();
    }

    /** Whether branches, tags or other refs are selected (not only remotes). */
    public boolean hasRefs() {
        // Remotes alone don't count here, unlike in isEmpty().
        return currentRef != null || !localRefs.isEmpty() || !tagRefs.isEmpty() || !remoteRefs.isEmpty() || !otherRefs.isEmpty();
    }

    /** The current ref (HEAD) if it is selected. */
    @Nullable
    public Object getCurrentEntry() {
        return currentRef;
    }

    public boolean isEmpty() {
        // Empty only when nothing is selected, remotes included.
        return currentRef == null && localRefs.isEmpty() && tagRefs.isEmpty() && remoteRefs.isEmpty() && otherRefs.isEmpty() && remotes.isEmpty();
    }
    /** The commits of the selected branches and tags, as nodes of the graph. */
    @NotNull
    public Set<CommitTarget> getNodes() {
        final Set<CommitTarget> nodes = new LinkedHashSet<>();
        // Refs without a commit are skipped. The set keeps selection order and drops repeated
        // targets.
        for (Object item : getSelectedItems()) {
            if (item instanceof RefData ref && ref.getCommit() != null) {
                nodes.add(new CommitTarget(ref.getCommit().getId()));
            }
        }
        return nodes;
    }

    /** All selected refs and remotes. */
    @NotNull
    public Set getSelectedItems() {
        // Ordered current ref, local branches, tags, remote branches, other refs, remotes. Items
        // present in more than one list appear once.
        final Set nodes = new LinkedHashSet();
        if (currentRef != null) {
            nodes.add(currentRef);
        }
        nodes.addAll(localRefs);
        nodes.addAll(tagRefs);
        nodes.addAll(remoteRefs);
        nodes.addAll(otherRefs);
        nodes.addAll(remotes);
        return nodes;
    }

    /** The selected branch or tag when exactly one is selected. */
    @Nullable
    public RefData getBranchData() {
        // Counts items after duplicates have merged, so a ref listed twice still counts as one.
        final Set nodes = getSelectedItems();
        if (nodes.size() != 1) {
            return null;
        }
        final Object node = nodes.iterator().next();
        return node instanceof RefData ? (RefData) node : null;
    }

    @Nullable
    public RefData getRef() {
        return getBranchData();
    }

    /** The one selected branch or tag; the current ref (HEAD) counts only if {@code includeCurrent}. */
    @Nullable
    public NamedRef getSelectedRef(boolean includeCurrent) {
        // getSelectedItems builds a new set, so removing from it leaves the fields unchanged.
        final Set nodes = getSelectedItems();
        if (!includeCurrent && currentRef != null) {
            nodes.remove(currentRef);
        }
        if (nodes.size() != 1) {
            return null;
        }
        final Object node = nodes.iterator().next();
        return node instanceof RefData ref ? ref.getNamedObject() : null;
    }

    /** The selected remote when exactly one is selected. */
    @Nullable
    public RefStorage getRemote() {
        final Set nodes = getSelectedItems();
        if (nodes.size() != 1) {
            return null;
        }
        final Object node = nodes.iterator().next();
        return node instanceof RefStorage ? (RefStorage) node : null;
    }

    /** The selected pull request when exactly one is selected. */
    @Nullable
    public GitHubPullRequest getPullRequest() {
        final Set nodes = getSelectedItems();
        if (nodes.size() != 1) {
            return null;
        }
        final Object node = nodes.iterator().next();
        // A pull request is found only when it is the single item of one of the lists.
        return node instanceof GitHubPullRequest ? (GitHubPullRequest) node : null;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof RefSelection other)) {
            return false;
        }
        // List order matters: the same refs in a different order are not equal.
        return tagSelected == other.tagSelected && filtered == other.filtered && filterFocused == other.filterFocused
               && Objects.equals(currentRef, other.currentRef) && localRefs.equals(other.localRefs) && tagRefs.equals(other.tagRefs)
               && remoteRefs.equals(other.remoteRefs) && otherRefs.equals(other.otherRefs) && remotes.equals(other.remotes);
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals, so equal selections hash alike.
        return Objects.hash(currentRef, localRefs, tagRefs, remoteRefs, otherRefs, remotes, tagSelected, filtered, filterFocused);
    }
}
