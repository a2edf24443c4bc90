/*
 * Holds one review thread with its reviewers, per-item states, a KeyedListRegistry index, a
 * resolver and attributes, plus a set of dirty object ids. The constructor keeps the passed
 * collections by reference. The states and reviewers getters wrap them read-only, while the index
 * and attributes are returned as they are. Only the dirty set changes here, under this object's
 * lock.
 */
package norterex;

import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class ThreadState extends ThreadBase {
    private final ReviewThread reviewThread;
    private final Set reviewers;
    private final Map states;
    private final KeyedListRegistry index;
    private final ResolverType resolver;
    @NotNull
    private final Map attributes;
    /**
     * Written by markDirty and read by getDirtyItems, both synchronized on this instance.
     */
    private final Set dirtyItems;

    public ThreadState(@NotNull ReviewThread reviewThread, @NotNull Set reviewers, @NotNull Map states, @NotNull KeyedListRegistry index, @NotNull ResolverType resolver, @NotNull Map attributes) {
        this.dirtyItems = new HashSet();
        this.reviewThread = reviewThread;
        this.reviewers = reviewers;
        this.states = states;
        this.index = index;
        this.resolver = resolver;
        this.attributes = attributes;
    }

    @NotNull
    public ReviewThread getThread() {
        return this.reviewThread;
    }

    @NotNull
    public Map getStates() {
        // Read-only view over the caller-supplied map, so changes made through the original map
        // remain visible.
        return Collections.unmodifiableMap(this.states);
    }

    @NotNull
    public KeyedListRegistry getIndex() {
        return this.index;
    }

    @NotNull
    public ResolverType getResolver() {
        return this.resolver;
    }

    public synchronized void markDirty(@NotNull ObjectId id) {
        this.dirtyItems.add(id);
    }

    @NotNull
    public Set getReviewers() {
        return Collections.unmodifiableSet(this.reviewers);
    }

    @NotNull
    public synchronized Set getDirtyItems() {
        // Copies before wrapping, so the caller gets a stable set that later markDirty calls do
        // not change.
        return Collections.unmodifiableSet(new HashSet(this.dirtyItems));
    }

    @NotNull
    Map getAttributes() {
        return this.attributes;
    }
}
