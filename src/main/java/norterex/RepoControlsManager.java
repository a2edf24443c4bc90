/*
 * Tracks open repositories and keeps a bounded number of their controllers loaded. openRepo maps
 * the repository's old path to a FilePair and creates a holder whose controller is built lazily.
 * activate switches the active controller, moves the repository to the front of a
 * most-recently-used list and tries to dispose controllers that fall off its end. The worktree
 * callback finds repositories by path to clear or reload their controllers. setDependencies must
 * run before openRepo and before any controller is built, because holders and controllers read
 * those fields.
 */
package norterex;

import com.miratra.q.core.prop.SettingsProvider;
import com.miratra.norterex.AppContext;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Manages repository controls.
 */
final class RepoControlsManager {

    static final Logger LOG = LoggerFactory.getLogger("norterex.std.repoControlsSet");

    private static final SettingsProvider repoLimitProp = new RepoLimitToKeepLoadedProp();

    /**
     * Most recently activated repository first; activate trims it to the configured limit.
     */
    private final List recentRepos;
    private final Map pathToRepo;
    /**
     * Holds one entry per opened repository, whether or not its controller is loaded.
     */
    private final Map repoToControls;

    final WorktreeManager worktreeManager;
    final AppContext context;
    final StandardFrame frame;
    final CommandEnvironment environment;
    final ConnectorPalette palette;
    final ColorTheme theme;
    final @NotNull ProviderRegistry providers;
    final @NotNull OperationsFactory factory;
    final @NotNull ActionGroup group;

    private ToolPanel toolPanel;
    ActionHost host;
    DialogHost dialogs;
    ContextMenu contextMenu;

    private @Nullable RepositoryController activeControls;

    public RepoControlsManager(@NotNull AppContext context, @NotNull StandardFrame frame, @NotNull CommandEnvironment environment, @NotNull ConnectorPalette palette,
                               @NotNull ColorTheme theme, @NotNull ProviderRegistry providers, @NotNull OperationsFactory factory, @NotNull ActionGroup group) {
        recentRepos = new ArrayList<>();
        pathToRepo    = new HashMap<>();
        repoToControls     = new HashMap<>();

        this.context   = context;
        this.frame  = frame;
        this.environment = environment;
        this.palette  = palette;
        this.theme  = theme;
        this.providers  = providers;
        this.factory   = factory;
        this.group   = group;

        worktreeManager = new WorktreeManager(
            new RepoFileListener(this, context, frame),
            environment,
            context.getMonitorSettings(),
            context.getExecutor(),
            frame,
            (oldPath, newPath, closed, refreshed) -> {
                // Events for paths not opened here, or for repositories with no loaded controller,
                // are ignored.
                final FilePair repo = (FilePair)pathToRepo.get(oldPath);
                if (repo == null) {
                    return;
                }
                final RepositoryController controls = Assertions.notNull((RepoControlsHolder)repoToControls.get(repo)).controls;
                if (controls == null) {
                    return;
                }
                // A closed worktree clears the selection without notifying. A refresh only reloads
                // the views, and closed wins when both flags are set.
                if (closed) {
                    controls.applySelection(true, Set.of(), NotifyMode.NONE);
                } else if (refreshed) {
                    controls.reloadViews();
                }
            }
        );
    }

    void setDependencies(@NotNull ToolPanel toolPanel, @NotNull ActionHost host, @NotNull DialogHost dialogs, @NotNull ContextMenu contextMenu) {
        this.toolPanel   = toolPanel;
        this.host  = host;
        this.dialogs          = dialogs;
        this.contextMenu          = contextMenu;
    }

    /**
     * The holder starts with no controller. The worktree root for oldPath is opened so that its
     * events reach the callback set up in the constructor.
     */
    public @NotNull FilePair openRepo(@NotNull Path newPath, @NotNull Path oldPath, @Nullable RepositoryPhase filterState) {
        FilePair repo = new FilePair(oldPath, newPath);
        pathToRepo.put(oldPath, repo);

        final RepoControlsHolder holder = new RepoControlsHolder(this, repo, filterState, toolPanel);
        repoToControls.put(repo, holder);

        worktreeManager.openRoot(oldPath);

        return repo;
    }

    public @Nullable FilePair findRepo(@NotNull Path path) {
        return (FilePair)pathToRepo.get(path);
    }

    public @NotNull Set<FilePair> getRepos() {
        return Collections.unmodifiableSet(repoToControls.keySet());
    }

    @Contract("_, true -> !null")
    public @Nullable RepositoryController getControls(@NotNull FilePair repo, boolean alwaysCreate) {
        final RepoControlsHolder holder = (RepoControlsHolder)repoToControls.get(repo);
        // An unknown repo has no holder and fails here with a NullPointerException. With
        // alwaysCreate false, an unloaded repository yields null.
        return alwaysCreate ? holder.getOrCreateControls() : holder.controls;
    }

    public void forEachControls(@NotNull Consumer<RepositoryController> consumer) {
        for (Map.Entry entry : (Set<Map.Entry>)repoToControls.entrySet()) {
            final RepositoryController controls = ((RepoControlsHolder)entry.getValue()).controls;
            if (controls == null) {
                continue;
            }
            consumer.accept(controls);
        }
    }

    public boolean activate(@Nullable FilePair repo) {
        final RepositoryController newActive = (repo != null)
            ? Assertions.notNull((RepoControlsHolder)repoToControls.get(repo), () -> "repoToControls.get(repo)", () -> repo.getSource().toString()).getOrCreateControls()
            : null;
        // Activating the controller that is already active returns false and skips both the recent
        // list and eviction.
        if (activeControls == newActive) {
            return false;
        }
        if (activeControls != null) {
            activeControls.setActive(false);
        }
        activeControls = newActive;
        if (activeControls != null) {
            activeControls.setActive(true);
        }

        // Removing before addFirst keeps each repository in the list only once, with the newest at
        // the front.
        if (repo != null) {
            recentRepos.remove(repo);
            recentRepos.addFirst(repo);
        }

        // drop the least recently used repositories beyond the configured limit
        final int limit = repoLimitProp.getValue();
        // With limit 5 and six entries, the oldest is removed. Its controller is disposed only if
        // it can update with force allowed and its task runner is enabled. Otherwise it stays
        // loaded but is no longer tracked in the list.
        while (recentRepos.size() > limit) {
            FilePair evicted = (FilePair)recentRepos.removeLast();
            Assertions.isTrue(evicted != repo);

            final RepoControlsHolder holder = (RepoControlsHolder)repoToControls.get(evicted);
            if (canDispose(holder, true)) {
                holder.dispose();
            } else {
                continue;
            }
        }

        return true;
    }

    /**
     * Only reports whether the controller is absent or could be disposed without force; nothing is
     * disposed.
     */
    public boolean unloadControls(@NotNull FilePair repo) {
        return canDispose(Assertions.notNull((RepoControlsHolder)repoToControls.get(repo)), false);
    }

    /**
     * Only reports whether the controller is absent or its task runner is enabled; nothing is
     * disposed.
     */
    public boolean disposeIfIdle(@NotNull FilePair repo) {
        return isIdle(Assertions.notNull((RepoControlsHolder)repoToControls.get(repo)));
    }

    /**
     * Removes the repository from both maps, stops watching its path and drops it from the recent
     * list, and only then disposes any loaded controller.
     */
    public void removeRepo(@NotNull FilePair repo) {
        final RepoControlsHolder holder = Assertions.notNull((RepoControlsHolder)repoToControls.remove(repo));

        final Path path = repo.getSource();
        Assertions.notNull((FilePair)pathToRepo.remove(path));

        worktreeManager.closeRoot(path);

        recentRepos.remove(repo);

        holder.dispose();
    }

    /**
     * A repository without a loaded controller can always be disposed. Otherwise the controller
     * must accept an update under the force flag and be idle.
     */
    private static boolean canDispose(RepoControlsHolder holder, boolean allowForce) {
        return (holder.controls == null) ||
            (holder.controls.canUpdate(allowForce) && isIdle(holder));
    }

    private static boolean isIdle(RepoControlsHolder holder) {
        return (holder.controls == null) ||
            holder.controls.getTaskRunner().isEnabled();
    }
}
