/*
 * Records, for each log anchor, the commit ids and refs it stands for and which anchors are
 * linked. The four-argument add stores the commit and ref under both the anchor and a distinct
 * satellite, and links the two in both directions. The getters return the map's own sets, or an
 * immutable empty set for unknown anchors. Anchors come back in the order they were first added.
 */
package norterex;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The commits and refs each anchor of the log stands for, and the anchors related to each other
 * (a ref and the category or remote it belongs to).
 */
public final class AnchorMap implements RefMap {
    private final Map<Anchor, Set<ObjectId>> commits = new LinkedHashMap<>();
    private final Map<Anchor, Set<Branch>> refs = new LinkedHashMap<>();
    private final Map<Anchor, Set<Anchor>> related = new LinkedHashMap<>();

    public void add(@NotNull Anchor anchor) {
        // Lists the anchor in getAnchors even with no commits; an anchor already present keeps its
        // entry.
        commits.computeIfAbsent(anchor, a -> new HashSet<>());
    }

    public void add(@NotNull Anchor anchor, @NotNull ObjectId commitId, @Nullable Branch ref) {
        add(anchor, commitId, null, ref);
    }

    public void add(@NotNull Anchor anchor, @NotNull ObjectId commitId, @Nullable Anchor satellite, @Nullable Branch ref) {
        put(anchor, commitId, ref);
        // A satellite equal to the anchor is skipped, so an anchor is never related to itself.
        if (satellite != null && !satellite.equals(anchor)) {
            put(satellite, commitId, ref);
            related.computeIfAbsent(anchor, a -> new HashSet<>()).add(satellite);
            related.computeIfAbsent(satellite, a -> new HashSet<>()).add(anchor);
        }
    }

    private void put(@NotNull Anchor anchor, @NotNull ObjectId commitId, @Nullable Branch ref) {
        commits.computeIfAbsent(anchor, a -> new HashSet<>()).add(commitId);
        if (ref != null) {
            refs.computeIfAbsent(anchor, a -> new HashSet<>()).add(ref);
        }
    }

    @NotNull
    public Set<Anchor> getAnchors() {
        // This is a live view of the commits map; each anchor with refs or relations is also a key
        // here, because put always adds to commits.
        return commits.keySet();
    }

    @NotNull
    public Set<ObjectId> getCommits(@NotNull Anchor anchor) {
        return commits.getOrDefault(anchor, Set.of());
    }

    @NotNull
    public Set<Branch> getRefs(@NotNull Anchor anchor) {
        return refs.getOrDefault(anchor, Set.of());
    }

    @NotNull
    public Set<Anchor> getRelated(@NotNull Anchor anchor) {
        return related.getOrDefault(anchor, Set.of());
    }

    @Override
    @Nullable
    public ObjectId resolve(@NotNull Anchor anchor) {
        final Set<ObjectId> ids = getCommits(anchor);
        // When an anchor has several commits, the one returned is the first in HashSet iteration,
        // whose order is not defined.
        return ids.isEmpty() ? null : ids.iterator().next();
    }

    @Override
    @NotNull
    public Set<Anchor> relatedAnchors(@NotNull Anchor anchor) {
        return getRelated(anchor);
    }
}
