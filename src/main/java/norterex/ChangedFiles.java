/*
 * Finds the paths a commit changed by walking its tree and its first parent's tree side by side,
 * descending only into subtrees whose ids differ. of picks the two root trees. compare matches
 * entries by name and recurses. read lists one tree level into a name-keyed map. Paths come back
 * sorted, joined with "/".
 */
package norterex;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Lists the files a commit changed, by comparing its tree with the tree of its first parent.
 */
final class ChangedFiles {
    /**
     * Two entries are equal only when both the object id and the object type match, so a changed
     * type alone counts as a change.
     */
    private record Entry(@NotNull ObjectId id, @NotNull ObjectType type) {
    }

    private ChangedFiles() {
    }

    /** The paths (relative to the repository root) of the files the commit added, removed or modified. */
    @NotNull
    static Set<String> of(@NotNull Repository2 repository, @NotNull ObjectId commitId) {
        final CommitStructure commit = repository.getCommit(commitId);
        final List<ObjectId> parents = commit.getParentIds();
        // A root commit has no parent, so the old tree is null and every file of the commit is
        // reported as added.
        final ObjectId parentTree = parents.isEmpty() ? null : repository.getCommit(parents.get(0)).getTreeId();
        final Set<String> result = new TreeSet<>();
        compare(repository, parentTree, commit.getTreeId(), "", result);
        return result;
    }

    private static void compare(@NotNull Repository2 repository, @Nullable ObjectId oldTree, @Nullable ObjectId newTree, @NotNull String prefix,
                                @NotNull Set<String> result) {
        // Identical tree ids mean identical contents, so the whole subtree is skipped; two nulls
        // also end here.
        if (Objects.equals(oldTree, newTree)) {
            return;
        }
        final Map<String, Entry> oldEntries = read(repository, oldTree);
        final Map<String, Entry> newEntries = read(repository, newTree);
        // The TreeSet merges names from both sides and sorts them, so added, deleted and kept
        // names are each visited once.
        final Set<String> names = new TreeSet<>(oldEntries.keySet());
        names.addAll(newEntries.keySet());
        for (String name : names) {
            final Entry before = oldEntries.get(name);
            final Entry after = newEntries.get(name);
            if (Objects.equals(before, after)) {
                continue;
            }
            final boolean treeBefore = before != null && before.type() == ObjectType.TREE;
            final boolean treeAfter = after != null && after.type() == ObjectType.TREE;
            // A name that is a tree on either side is descended into, with null standing for the
            // side where it is no tree; a tree that appears whole reports all of its files.
            if (treeBefore || treeAfter) {
                compare(repository, treeBefore ? before.id() : null, treeAfter ? after.id() : null, prefix + name + "/", result);
            }
            // A name that is a file on at least one side is recorded, so a file replaced by a
            // directory named "src" yields both "src" and every "src/..." path.
            if ((before != null && !treeBefore) || (after != null && !treeAfter)) {
                result.add(prefix + name);
            }
        }
    }

    @NotNull
    private static Map<String, Entry> read(@NotNull Repository2 repository, @Nullable ObjectId treeId) {
        final Map<String, Entry> entries = new LinkedHashMap<>();
        // A null tree gives an empty map, which makes every name on the other side look added or
        // deleted.
        if (treeId != null) {
            final TreeCursor cursor = repository.createTreeWalker(treeId);
            while (cursor.next()) {
                entries.put(cursor.getName(), new Entry(Objects.requireNonNull(cursor.getId()), cursor.getType()));
            }
        }
        return entries;
    }
}
