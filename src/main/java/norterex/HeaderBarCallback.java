package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * What the header bar of the commit graph does: widens the scope to all branches.
 */
final class HeaderBarCallback {
    @NotNull private final CommitViewPanel panel;
    @NotNull private final CommitToolbar toolbar;

    HeaderBarCallback(@NotNull CommitViewPanel panel, @NotNull CommitToolbar toolbar) {
        this.panel = panel;
        this.toolbar = toolbar;
    }

    void showAllBranches() {
        toolbar.setCurrentOnly(false);
        panel.refresh();
    }
}
