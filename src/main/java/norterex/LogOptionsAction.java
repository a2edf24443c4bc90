/*
 * A checkable command that flips tag display in the history graph, stores the choice in the
 * preferences, and rebuilds the panel's view state with it before refreshing.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Shows or hides the tags in the history graph.
 */
final class LogOptionsAction extends Command {
    static final String SHOW_TAGS = "std.graph.history.showTags";

    @NotNull private final CommitViewPanel panel;
    @NotNull private final Preferences logSettings;

    LogOptionsAction(@NotNull CommitViewPanel panel, @NotNull Preferences logSettings) {
        super("Show Tags");
        this.panel = panel;
        this.logSettings = logSettings;
        // Tags count as shown until the preference says otherwise.
        setChecked(logSettings.getBoolean(SHOW_TAGS, true));
    }

    @Override
    protected void performAction() {
        final boolean showTags = !isChecked();
        logSettings.setBoolean(SHOW_TAGS, showTags);
        setChecked(showTags);
        // The view state is rebuilt from its initial form, keeping only mode and graph context,
        // with the new tag setting.
        panel.viewState = LogViewState.initial(panel.viewState.mode, panel.viewState.graphContext, showTags);
        panel.refresh();
    }
}
