/*
 * Maps each branch to its merge sides, either from a ready map or built from a walk state. Lookups
 * of unmapped branches fail loudly.
 */
package norterex;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class ResolutionMap {
    @NotNull
    private final RepoRefState state;
    private final Map resolutions;

    public static ResolutionMap of(@NotNull RepoRefState state, @NotNull Map resolutions) {
        return new ResolutionMap(state, resolutions);
    }

    public static ResolutionMap fromWalkState(@NotNull WalkState state) {
        RepoRefState refState = state.getRefState();

        Map resolutions = new HashMap();
        // Every ref name gets an entry, and a branch without an id maps to EMPTY, so resolutionFor
        // only throws for names outside the ref state.
        for (Branch branchLine : (Set<Branch>) refState.getRefNames()) {
            ObjectId id = state.getBranchId(branchLine);
            MergeSides resolution = id != null ? state.getSides(id) : MergeSides.EMPTY;
            resolutions.put(branchLine, resolution);
        }

        return new ResolutionMap(refState, resolutions);
    }

    private ResolutionMap(@NotNull RepoRefState state, @NotNull Map resolutions) {
        this.state = state;
        this.resolutions = resolutions;
    }

    @NotNull
    public MergeSides resolutionFor(@NotNull Branch branchLine) {
        MergeSides resolution = (MergeSides) this.resolutions.get(branchLine);
        if (resolution == null) {
            // The exception message records whether a head id exists, whether a head ref exists
            // and whether that ref is among the known names. A missing head ref is passed as the
            // text "null".
            Set names = this.state.getRefNames();
            boolean mb_head = state.getHeadId() != null;
            Branch refName = this.state.getHeadRef();
            boolean mb_current = refName != null;
            boolean mb_present1 = mb_current && names.contains(refName);

            throw new ClosedException("head=" + (mb_head ? "true" : "false") + ";currentBranch=" + (mb_current ? "true" : "false") + ";contained=" + (mb_present1 ? "true" : "false"), String.valueOf(refName));
        }

        return resolution;
    }
}
