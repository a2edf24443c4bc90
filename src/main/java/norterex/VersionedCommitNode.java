/*
 * Tree node holding a versioned commit entry, its parent version text and a thread resolver, with
 * a mutable list of child nodes that add appends to in call order.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * A node of the pull request tree for a pushed version of a pull request; later versions hang below it.
 */
public class VersionedCommitNode {
    @NotNull
    private final VersionedCommitEntry entry;
    @NotNull
    private final String parentVersion;
    @NotNull
    private final ThreadResolver threadResolver;
    /**
     * Grows only through add; duplicates are kept.
     */
    @NotNull
    private final List<VersionedCommitNode> children = new ArrayList<>();

    public VersionedCommitNode(@NotNull VersionedCommitEntry entry, @NotNull String parentVersion,
                               @NotNull ThreadResolver threadResolver) {
        this.entry = entry;
        this.parentVersion = parentVersion;
        this.threadResolver = threadResolver;
    }

    @NotNull
    public VersionedCommitEntry getEntry() {
        return entry;
    }

    public void add(@NotNull VersionedCommitNode child) {
        children.add(child);
    }

    @NotNull
    public List<VersionedCommitNode> getChildren() {
        // Callers get a read-only view: it reflects later add calls but cannot be modified through
        // it.
        return Collections.unmodifiableList(children);
    }
}
