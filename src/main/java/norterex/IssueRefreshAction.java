/*
 * A menu command that, when executed, runs the selection page's reload action, so the page loads
 * its issues anew.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Loads the issues of the selection page anew.
 */
final class IssueRefreshAction extends Command {
    @NotNull
    private final CommitMessageFromIssuePage page;

    IssueRefreshAction(@NotNull CommitMessageFromIssuePage page, @NotNull String title) {
        super(title);
        this.page = page;
    }

    @Override
    protected void execute() {
        page.reloadAction.run();
    }
}
