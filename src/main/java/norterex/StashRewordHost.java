package norterex;

import java.util.Collections;

import org.jetbrains.annotations.NotNull;

/**
 * Shows in the working tree window what the AI features report: refreshes the repository that got new notes and
 * puts their messages into the status bar.
 */
class StashRewordHost implements AiNotesReporter {
    private final WorkingTreeFrame frame;

    StashRewordHost(@NotNull WorkingTreeFrame frame) {
        this.frame = frame;
    }

    @Override
    public void onNote(@NotNull Model model) {
        // Models without a tab in this frame are ignored.
        final ApiPair<RepositoryTab, FileStatus> tab = RepositoryContainer.findTab(model, frame);
        if (tab != null) {
            frame.refreshManager.addMarkers(tab.first, Collections.singleton(new Pair(ContextRef.DEFAULT, AccessMode.FULL)));
        }
    }

    @Override
    public void onMessage(@NotNull String message) {
        frame.outputStatusBar.setText(message);
    }
}
