package norterex;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The command of a configured tool of the working tree window: runs the tool's command line on the selected files,
 * in the root of their repository.
 */
class ToolView extends AbstractMoveAction<WorkingCopyContext> {
    @NotNull
    private final ToolConfig config;
    @NotNull
    private final ActionHost2 host;
    @NotNull
    private final RepositoryRegistry repositories;

    ToolView(@NotNull ToolConfig config, @NotNull ActionHost2 host, @NotNull RepositoryRegistry repositories, @NotNull WorkingCopyContext selection) {
        super(selection);
        this.config = config;
        this.host = host;
        this.repositories = repositories;
    }

    @Override
    protected boolean canEnable(@NotNull WorkingCopyContext context) {
        final List<? extends WorkingTreeEntry> entries = context.getSelection();
        return !config.getCommandLine().isEmpty() && !entries.isEmpty() && repositories.find(NodeHandle.getRoot(entries.get(0).getNode())) != null;
    }

    @Override
    protected void moveSelected(@NotNull WorkingCopyContext context) {
        final List<? extends WorkingTreeEntry> entries = context.getSelection();
        final List<String> command = new ArrayList<>(config.getCommandLine());
        for (WorkingTreeEntry entry : entries) {
            command.add(NodeHandle.getPath(entry.getNode()).toString());
        }
        try {
            new ProcessBuilder(command).directory(NodeHandle.getRoot(entries.get(0).getNode()).toFile()).inheritIO().start();
        } catch (IOException ex) {
            ErrorHandler.showError(ex, false, host.getMessageSupport());
        }
    }
}
