/*
 * Describes a commit-graph load as a value with only final fields and a private constructor, so
 * states come from the four static factories alone. Each factory copies the given state and
 * replaces one group of fields, leaving the rest untouched.
 */
package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * How the commit graph is to be loaded: the view, the context that draws it, the refs it shows and its options.
 * Immutable; each change gives a new state.
 */
final class LogViewState {
    @NotNull
    final RepositoryView mode;
    @NotNull
    final GraphContext graphContext;
    /**
     * Set only by initial; every other factory copies it, so it stays fixed across all states
     * derived from one initial state.
     */
    final boolean tagsShown;
    /**
     * Null in the initial state and after reset; withRefs may also pass null.
     */
    @Nullable
    final Set<Branch> visibleRefs;
    final boolean headOnly;
    final boolean internalActions;
    final boolean firstParentDisabled;
    final boolean hardReset;
    // whether the graph was loaded once with this state
    final boolean prepared;

    private LogViewState(@NotNull RepositoryView mode, @NotNull GraphContext graphContext, boolean tagsShown, @Nullable Set<Branch> visibleRefs,
                         boolean headOnly, boolean internalActions, boolean firstParentDisabled, boolean hardReset, boolean prepared) {
        this.mode = mode;
        this.graphContext = graphContext;
        this.tagsShown = tagsShown;
        this.visibleRefs = visibleRefs;
        this.headOnly = headOnly;
        this.internalActions = internalActions;
        this.firstParentDisabled = firstParentDisabled;
        this.hardReset = hardReset;
        this.prepared = prepared;
    }

    @NotNull
    static LogViewState initial(@NotNull RepositoryView mode, @NotNull GraphContext graphContext, boolean tagsShown) {
        // Starts with no chosen refs and every flag off, including prepared.
        return new LogViewState(mode, graphContext, tagsShown, null, false, false, false, false, false);
    }

    /** The state with the refs forgotten, to be prepared again. */
    @NotNull
    static LogViewState reset(@NotNull LogViewState state) {
        // Keeps the view, the context and the tag and action flags; only the ref choice and
        // headOnly are cleared.
        return new LogViewState(state.mode, state.graphContext, state.tagsShown, null, false, state.internalActions,
                                state.firstParentDisabled, state.hardReset, true);
    }

    @NotNull
    static LogViewState withView(@NotNull RepositoryView mode, @NotNull GraphContext graphContext, boolean internalActions, boolean firstParentDisabled,
                                 boolean hardReset, @NotNull LogViewState state) {
        // Replaces the view, the context and the three action flags, and keeps refs, headOnly and
        // prepared as they were.
        return new LogViewState(mode, graphContext, state.tagsShown, state.visibleRefs, state.headOnly, internalActions,
                                firstParentDisabled, hardReset, state.prepared);
    }

    @NotNull
    static LogViewState withRefs(@Nullable Set<Branch> visibleRefs, boolean headOnly, @NotNull LogViewState state) {
        // Replaces only the ref choice and headOnly.
        return new LogViewState(state.mode, state.graphContext, state.tagsShown, visibleRefs, headOnly, state.internalActions,
                                state.firstParentDisabled, state.hardReset, state.prepared);
    }
}
