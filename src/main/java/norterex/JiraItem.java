package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The menu item that puts the message of the branch's Jira issue at the start of the commit message.
 */
final class JiraItem extends Command {
    @NotNull
    private final CommitController controller;
    @NotNull
    private final JiraIssueSelector selector;

    JiraItem(@NotNull CommitController controller, @NotNull String label, @NotNull JiraIssueSelector selector) {
        super(label);
        this.controller = controller;
        this.selector = selector;
    }

    @Override
    protected void performAction() {
        selector.select(message -> controller.applyMessage(EditorText.withTextAtStart(controller.getCurrentMessage(), message), true));
    }
}
