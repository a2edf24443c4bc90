package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * A ref selection of branches only, e.g. the branches picked in the refs view.
 */
public final class BranchRefSelection extends RefSelection {
    @NotNull private final List<Branch> branches;

    public BranchRefSelection(@NotNull List<Branch> branches, boolean filtered) {
        super(null, branches, List.of(), List.of(), List.of(), List.of(), false, filtered, false);
        this.branches = List.copyOf(branches);
    }

    @NotNull
    public List<Branch> getBranches() {
        return branches;
    }
}
