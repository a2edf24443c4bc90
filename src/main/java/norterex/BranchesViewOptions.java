package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * How a branches view is set up: whether it shows the branches of all repositories, whether it is read-only, and the
 * changes under review it lists with the branches.
 */
final class BranchesViewOptions {
    private final boolean allRepositories;
    @NotNull
    private final ChangeSources changeSources;
    @NotNull
    private final ChangeSourceOptions changeSourceOptions;

    BranchesViewOptions(boolean allRepositories, boolean readOnly, @NotNull ChangeSources changeSources,
                        @NotNull ChangeSourceOptions changeSourceOptions) {
        this.allRepositories = allRepositories;
        this.changeSources = changeSources;
        this.changeSourceOptions = changeSourceOptions;
    }

    boolean isAllRepositories() {
        return allRepositories;
    }

    /** Whether the view lists changes under review beside the branches. */
    boolean isShowReviews() {
        return changeSourceOptions.isShowReviews() && changeSources.hasProviders();
    }
}
