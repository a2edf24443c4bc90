/*
 * Keeps three maps: registered graph entries keyed by the scope's key, plus per-ClientOptions
 * states and overrides. Every method is synchronized on the store, so all reads and writes of the
 * three maps are serialized. stateFor reads only the overrides map and falls back to
 * RefState.EMPTY; values stored with setState come back only through getState.
 */
package norterex;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Thread-safe store of registered entries, states and state overrides.
 */
public class RefStateStore implements StateSource {

    /**
     * Each value pairs the registered GraphScope (first) with its RefGraph (second); findEntry
     * casts them back in that order.
     */
    private final Map<RefPolicy,         ApiPair> entriesByRef;
    private final Map<ClientOptions, Merger>         statesByRepo;
    private final Map<ClientOptions, StateOverride>  overridesByRepo;


    public RefStateStore() {
        this.entriesByRef     = new HashMap<>();
        this.statesByRepo     = new HashMap<>();
        this.overridesByRepo  = new HashMap<>();
    }


    @Override
    @NotNull
    public synchronized RefState stateFor(@Nullable ClientOptions options) {

        StateOverride override   = (options != null) ? overridesByRepo.get(options) : null;
        RefState        base     = (override != null) ? override : RefState.EMPTY;

        return base;
    }


    /**
     * Returns a copy so callers can iterate the keys after the lock is released.
     */
    public synchronized Set<RefPolicy> refs() {
        return new HashSet<>(entriesByRef.keySet());
    }


    /**
     * A later registration with the same key replaces the earlier entry.
     */
    public synchronized void register(@NotNull GraphScope use, @NotNull RefGraph graph) {

        this.entriesByRef.put(use.getKey(), new ApiPair(use, graph));
    }


    public synchronized void setState(@NotNull ClientOptions options, @NotNull Merger view) {

        statesByRepo.put(options, view);
    }


    /**
     * A null result removes the override, so stateFor returns RefState.EMPTY again for these
     * options.
     */
    public synchronized void setOverride(@NotNull ClientOptions options, @Nullable StateOverrideResult care) {

        if (care != null) {
            this.overridesByRepo.put(options, new StateOverride(care));
        }
        else {
            this.overridesByRepo.remove(options);
        }
    }


    @Nullable
    public synchronized ApiPair getEntry(@NotNull RefPolicy ref) {

        return this.entriesByRef.get(ref);
    }


    @Nullable
    public synchronized Merger getState(@NotNull ClientOptions options) {

        return this.statesByRepo.get(options);
    }


    /**
     * Same matching as findEntry, returning only the scope part.
     */
    @Nullable
    public synchronized GraphScope findBranch(
            @NotNull RefPolicy ref, @NotNull Label label, @NotNull TagGrouping role) {

        ApiPair dv = findEntry(ref, label, role);
        return (dv != null) ? (GraphScope) dv.first : null;
    }


    /**
     * Returns the entry only if the stored scope's label equals the given label (Objects.equals,
     * so two null labels match) and the graph's kind matches the role by TagGrouping.sameAs;
     * otherwise null.
     */
    @SuppressWarnings("RedundantIfStatement")
    @Nullable
    public synchronized ApiPair findEntry(
            @NotNull RefPolicy ref, @NotNull Label label, @NotNull TagGrouping role) {

        ApiPair dv = this.entriesByRef.get(ref);
        if (dv == null) {
            return null;
        }

        GraphScope        use = (GraphScope) dv.first;
        RefGraph view = (RefGraph) dv.second;
        if (!Objects.equals(use.getLabel(), label)) {
            return null;
        }
        if (!TagGrouping.sameAs(role, view.getKind())) {
            return null;
        }
        return dv;
    }


    /**
     * Clears registered entries only; states and overrides stay.
     */
    public synchronized void clearEntries() {

        this.entriesByRef.clear();
    }
}
