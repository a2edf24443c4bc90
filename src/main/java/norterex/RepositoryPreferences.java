/*
 * Exposes per-repository preferences backed by one settings store. Each boolean preference is a
 * BooleanSetting bound to its key with a fixed default, so its getter and setter go straight to
 * that setting. The commit sort order and subtree follow mode are read once at construction,
 * cached in fields, and written back to the store on each set. The filter configuration wraps the
 * store's filterConfiguration section and is built once, while branch scope preferences are built
 * anew on every call.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class RepositoryPreferences {

    private final SettingsStore store;
    private final FilterConfig filterConfig;
    private final BooleanSetting includeTrackedBranches;
    private final BooleanSetting loadGravatars;
    private final BooleanSetting allowCommandsOnSpecialCommits;
    private final BooleanSetting enableHostingProvider;
    private final BooleanSetting allowMultipleWindowsForSameLocation;
    private final BooleanSetting showOnlyFirstParents;
    private final BooleanSetting topoFiltering;
    private CommitSortOrder commitSortOrder;
    private SubtreeFollowMode subtreeFollowMode;

    public RepositoryPreferences(SettingsStore store) {
        this.store = store;
        this.filterConfig = new FilterConfig(store.getSection("filterConfiguration"));
        this.includeTrackedBranches = new BooleanSetting("includeTrackedBranches", true, store);
        this.loadGravatars = new BooleanSetting("loadGravatars", true, store);
        this.allowCommandsOnSpecialCommits = new BooleanSetting("allowCommandsOnSpecialCommits", false, store);
        this.enableHostingProvider = new BooleanSetting("enableHostingProvider", true, store);
        this.allowMultipleWindowsForSameLocation = new BooleanSetting("allowMultipleWindowsForSameLocation", false, store);
        this.showOnlyFirstParents = new BooleanSetting("showOnlyFirstParents", false, store);
        this.topoFiltering = new BooleanSetting("topoFiltering", true, store);
        // The legacy groupCommitsByBranch value only picks the default for commitSortOrder: an
        // explicit false gives UNGROUPED, while true or a missing value gives GROUPED_BY_BRANCH.
        // That order is then passed as the default when commitSortOrder is read.
        Boolean groupByBranch = SettingsHelper.readBoolean("groupCommitsByBranch", store);
        this.commitSortOrder = SettingsHelper.read("commitSortOrder", Boolean.FALSE.equals(groupByBranch) ? CommitSortOrder.UNGROUPED : CommitSortOrder.GROUPED_BY_BRANCH, CommitSortOrder.class, store);
        // The default comes from SubtreeFollowModeDefaults; this read applies no UNSUPPORTED check
        // of its own, unlike setSubtreeFollowMode.
        this.subtreeFollowMode = SettingsHelper.read("subtreeFollowMode", SubtreeFollowModeDefaults.DEFAULT, SubtreeFollowMode.class, store);
    }

    /**
     * Each call returns a new object over the same store, so two results are never the same
     * instance.
     */
    @NotNull
    public BranchScopePrefs getBranchScopePrefs() {
        return new BranchScopePrefs(this.store);
    }

    public boolean getIncludeTrackedBranches() {
        return this.includeTrackedBranches.get();
    }

    public void setIncludeTrackedBranches(boolean v) {
        this.includeTrackedBranches.set(v);
    }

    @NotNull
    public CommitSortOrder getCommitSortOrder() {
        return this.commitSortOrder;
    }

    /** The type of the graph: how its commits are ordered. */
    @NotNull
    public CommitSortOrder getType() {
        return getCommitSortOrder();
    }

    /**
     * The cached field is updated before the write, so getCommitSortOrder and getType return the
     * new order at once.
     */
    public void setCommitSortOrder(@NotNull CommitSortOrder order) {
        this.commitSortOrder = order;
        SettingsHelper.write("commitSortOrder", order, this.store);
    }

    @NotNull
    public SubtreeFollowMode getSubtreeFollowMode() {
        return this.subtreeFollowMode;
    }

    /**
     * For UNSUPPORTED neither the cached field nor the store changes, so the getter keeps
     * returning the previous mode.
     */
    public void setSubtreeFollowMode(@NotNull SubtreeFollowMode mode) {
        // this mode is never stored
        if (mode != SubtreeFollowMode.UNSUPPORTED) {
            this.subtreeFollowMode = mode;
            SettingsHelper.write("subtreeFollowMode", mode, this.store);
        }
    }

    public boolean getLoadGravatars() {
        return this.loadGravatars.get();
    }

    public void setLoadGravatars(boolean v) {
        this.loadGravatars.set(v);
    }

    public boolean getAllowCommandsOnSpecialCommits() {
        return this.allowCommandsOnSpecialCommits.get();
    }

    public void setAllowCommandsOnSpecialCommits(boolean v) {
        this.allowCommandsOnSpecialCommits.set(v);
    }

    /**
     * Only this pair of accessors synchronizes on the instance; the other settings are read and
     * written without a lock.
     */
    public synchronized boolean getEnableHostingProvider() {
        return this.enableHostingProvider.get();
    }

    public synchronized void setEnableHostingProvider(boolean v) {
        this.enableHostingProvider.set(v);
    }

    public boolean getAllowMultipleWindowsForSameLocation() {
        return this.allowMultipleWindowsForSameLocation.get();
    }

    public void setAllowMultipleWindowsForSameLocation(boolean v) {
        this.allowMultipleWindowsForSameLocation.set(v);
    }

    public boolean getShowOnlyFirstParents() {
        return this.showOnlyFirstParents.get();
    }

    public void setShowOnlyFirstParents(boolean v) {
        this.showOnlyFirstParents.set(v);
    }

    public boolean getTopoFiltering() {
        return this.topoFiltering.get();
    }

    public void setTopoFiltering(boolean v) {
        this.topoFiltering.set(v);
    }

    public FilterConfig getFilterConfiguration() {
        return this.filterConfig;
    }
}
