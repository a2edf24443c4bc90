/*
 * Builds an equality key for a commit from its diff text against the first parent and/or its ref.
 * Two commits whose built strings match compare equal, which lets the cache find notes by content.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

class DiffKey {
    private final String key;

    @NotNull
    public static DiffKey of(@NotNull ObjectId id, @NotNull Repository2 repository, boolean includeParent, boolean includeRef) throws GitException {
        CommitInfo4 commit = repository.readTree(id);
        KeyBuilder builder = KeyBuilder.create();
        if (includeParent) {
            List parents = commit.getParents();
            // Only the first parent is used; a commit with no parents is diffed against null.
            ObjectId singleParent = parents.size() >= 1 ? (ObjectId)parents.getFirst() : null;
            String diffString = TreeDiffWalker.diffToString(commit.getId(), singleParent, repository);
            builder.append(diffString);
        }

        if (includeRef) {
            String ref = commit.getRef();
            // A null ref contributes nothing to the key.
            if (ref != null) {
                builder.append(ref);
            }
        }

        return new DiffKey(builder.build());
    }

    private DiffKey(String key) {
        this.key = key;
    }

    /**
     * hashCode and equals both use only the key string, which keeps them consistent for HashMap
     * lookups.
     */
    @Override
    public int hashCode() {
        return this.key.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof DiffKey) {
            DiffKey diffKey = (DiffKey)obj;
            return this.key.equals(diffKey.key);
        } else {
            return false;
        }
    }
}
