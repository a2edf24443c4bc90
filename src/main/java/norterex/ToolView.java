/*
 * Offers a configured tool as a working tree command labelled with the tool's name. It is enabled
 * only when the tool has a command line, the selection is not empty and the root of the first
 * selected entry is a registered repository. Running it starts the command line with the path of
 * each selected entry appended, in that root. The public constructor takes its UI context from the
 * host's message support, while createState passes one in through the private constructor.
 */
package norterex;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The command of a configured tool of the working tree window: runs the tool's command line on the selected files,
 * in the root of their repository.
 */
class ToolView extends AbstractMoveAction<WorkingCopyContext> {
    @NotNull
    private final ToolConfig config;
    @NotNull
    private final UiContext uiContext;
    @NotNull
    private final RepositoryRegistry repositories;

    ToolView(@NotNull ToolConfig config, @NotNull RepositoryActionHost host, @NotNull RepositoryRegistry repositories, @NotNull WorkingCopyContext selection) {
        this(config, host.getMessageSupport(), repositories, selection);
    }

    private ToolView(@NotNull ToolConfig config, @NotNull UiContext uiContext, @NotNull RepositoryRegistry repositories, @NotNull WorkingCopyContext selection) {
        super(selection);
        this.config = config;
        this.uiContext = uiContext;
        this.repositories = repositories;
        setLabel(config.getName());
    }

    /** The view of the configured tool on the selection; null for a tool without a command line. */
    @Nullable
    static ToolViewState createState(@NotNull ToolConfig config, @NotNull WorkingCopyContext selection, @NotNull HostingProviders hostingProviders,
                                     @NotNull RepositoryActions repositoryActions, @NotNull UiContext uiContext) {
        // A tool with an empty command line gets no state and so no command at all.
        if (config.getCommandLine().isEmpty()) {
            return null;
        }
        return new ToolViewState(new ToolView(config, uiContext, repositoryActions.repositories, selection));
    }

    @Override
    protected boolean canEnable(@NotNull WorkingCopyContext context) {
        final List<? extends WorkingTreeEntry> entries = context.getSelection();
        // The emptiness check must come before get(0); only the first entry's root is looked up,
        // so entries of other repositories are not checked.
        return !config.getCommandLine().isEmpty() && !entries.isEmpty() && repositories.find(NodeHandle.getRoot(entries.get(0).getNode())) != null;
    }

    @Override
    protected void moveSelected(@NotNull WorkingCopyContext context) {
        final List<? extends WorkingTreeEntry> entries = context.getSelection();
        // A copy, so the appended paths stay out of the configured list; e.g. the command line
        // [tool, -x] with two selected files gives [tool, -x, pathA, pathB].
        final List<String> command = new ArrayList<>(config.getCommandLine());
        for (WorkingTreeEntry entry : entries) {
            command.add(NodeHandle.getPath(entry.getNode()).toString());
        }
        try {
            // The process runs in the root of the first entry, shares the application's standard
            // streams and is not waited for.
            new ProcessBuilder(command).directory(NodeHandle.getRoot(entries.get(0).getNode()).toFile()).inheritIO().start();
        } catch (IOException ex) {
            // A failure to start, such as a program that cannot be found, is shown in the UI
            // context instead of being thrown.
            ErrorHandler.showError(ex, false, uiContext);
        }
    }
}
