package norterex;

import java.util.ArrayList;
import java.util.List;

import com.miratra.norterex.CommandIds;
import org.jetbrains.annotations.NotNull;

/**
 * The commands of the working tree window by where they show: the main tool bar, the changes, branches, outgoing and
 * output views; and where the window keeps its state.
 */
public final class FrameCommands {
    private static final List<String> MAIN = List.of("commit", "push", "pull", "fetch", "stash", "unstash", "refresh", "openLog");
    private static final List<String> CHANGES = List.of("stage", "unstage", "discard", "ignore", "delete", "copyPath", "showInFileManager");
    private static final List<String> BRANCHES = List.of("checkout", "merge", "rebase", "createBranch", "renameBranch", "deleteBranch", "push", "pull");
    private static final List<String> OUTGOING = List.of("push", "squash", "resetToCommit", "copyId");
    private static final List<String> OUTGOING_TOOLBAR = List.of("push", "refresh");
    private static final List<String> OUTPUT = List.of("copy", "clear");
    private static final List<String> FILE_TABLE = List.of("refresh", "selectAll", "closeRepositories", CommandIds.REPOSITORY_RENAME);

    @NotNull
    private final WindowStateStore windowStateStore;

    public FrameCommands(@NotNull WindowStateStore windowStateStore) {
        this.windowStateStore = windowStateStore;
    }

    /** The tool bar layout the window shows until the user changes it. */
    @NotNull
    public static ToggleModel createDefaultLayout(boolean compact, boolean withTools) {
        final ToggleModel layout = new ToggleModel();
        layout.add("commit");
        layout.addSeparator(false);
        layout.add("pull");
        layout.add("push");
        if (!compact) {
            layout.add("fetch");
            layout.addSeparator(false);
            layout.add("stash");
            layout.add("unstash");
        }
        layout.addSeparator(true);
        if (withTools) {
            layout.add("tools");
        }
        layout.add("refresh");
        return layout;
    }

    /** The keys of the commands of the file table's tool bar. */
    @NotNull
    public static List<ActionKey> getFileTableLocations() {
        return keys(FILE_TABLE);
    }

    @NotNull
    public WindowStateStore getWindowStateStore() {
        return windowStateStore;
    }

    /** The keys of the window's main commands. */
    @NotNull
    public List<ActionKey> getCommandSet() {
        return keys(MAIN);
    }

    @NotNull
    public List<ActionKey> getOutputActions() {
        return keys(OUTPUT);
    }

    @NotNull
    public List<Command> createChangesActions(@NotNull ActionMap actions) {
        return commands(CHANGES, actions);
    }

    @NotNull
    public List<Command> createBranchesActions(@NotNull ActionMap actions) {
        return commands(BRANCHES, actions);
    }

    @NotNull
    public List<Command> createOutgoingActions(@NotNull ActionMap actions) {
        return commands(OUTGOING, actions);
    }

    @NotNull
    public List<Command> createOutgoingToolbar(@NotNull ActionMap actions) {
        return commands(OUTGOING_TOOLBAR, actions);
    }

    @NotNull
    private static List<ActionKey> keys(@NotNull List<String> ids) {
        return ids.stream().map(ActionKey::new).toList();
    }

    /** The commands of the map with the given ids, in their order; those the map lacks are left out. */
    @NotNull
    private static List<Command> commands(@NotNull List<String> ids, @NotNull ActionMap actions) {
        final List<Command> commands = new ArrayList<>();
        for (String id : ids) {
            final Command command = actions.getCommand(id);
            if (command != null) {
                commands.add(command);
            }
        }
        return commands;
    }
}
