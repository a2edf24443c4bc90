/*
 * Describes the window's menu bar as a fixed, ordered table that maps group names to command
 * locations, and returns a filler that builds one cascade per group from the commands the action
 * map has. A Tools cascade follows when the tools command is selectable. Every location the action
 * map knows but no group lists goes into a final Other cascade, and listed locations the map lacks
 * are left out.
 */
package norterex;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import com.miratra.norterex.ActionIds;
import com.miratra.norterex.CommandIds;
import org.jetbrains.annotations.NotNull;

/**
 * Builds the menu of a working tree window from its commands: a menu bar holds only cascade menus, one per group.
 */
final class MenuBarFactory {
    /**
     * LinkedHashMap keeps insertion order, which gives the order of the cascades on the bar.
     */
    private static final Map<String, List<String>> MENUS = new LinkedHashMap<>();

    static {
        MENUS.put("Repository", List.of(CommandIds.OPEN_REPOSITORY, CommandIds.REPOSITORY_CLONE, "refresh", "selectAll", "closeRepositories", "clean", "reflog", CommandIds.FIND_OBJECT, "fetchMore", "editConfig", "editGlobalConfig", "worktreeAdd", "worktreeRemove", "worktrees", CommandIds.EXIT));
        MENUS.put("Remote", List.of("pull", "push", "fetch"));
        MENUS.put("Local", List.of("stage", "unstage", "blame", "investigate", "commit", "amend", "discard", "ignore", "applyPatch", "showDiff", "unstageAll", "fileHistory", "compareFiles", CommandIds.TOGGLE_SKIP_WORKTREE));
        MENUS.put("Conflicts", List.of(ConflictSolverCommands.TAKE_OURS, ConflictSolverCommands.TAKE_THEIRS, CommandIds.CONFLICT_SOLVER, CommandIds.MARK_RESOLVED));
        MENUS.put("Stash", List.of("stash", "stashSelected", "unstash", "stashPop", "stashDrop", "stashRename"));
        MENUS.put("Submodule", List.of("submoduleAdd", "submoduleSync", "submoduleReset", "submoduleUnregister", "submoduleDeinit", "submoduleDeactivate", "submoduleInit", "submoduleOpen"));
        MENUS.put("LFS", List.of("lfsInstall", "lfsTrack", "lfsLock", "lfsUnlock", "lfsPrune"));
        MENUS.put("Window", List.of("log", "clear", ActionIds.CUSTOMIZE_TOOLBAR.getKey(), CommandIds.PREFERENCES));
    }

    private MenuBarFactory() {
    }

    @NotNull
    static Consumer<MenuBuilder> create(@NotNull ActionMap actions, @NotNull OpenRepositoriesController repositories) {
        return menu -> {
            // Collects every location that a group lists so Other gets only the rest; it starts
            // empty each time the filler runs.
            final List<String> placed = new ArrayList<>();
            for (Map.Entry<String, List<String>> group : MENUS.entrySet()) {
                placed.addAll(group.getValue());
                // The group's items are built by fill each time the cascade is shown, because
                // MenuBuilder's addSubmenu refills it on every show.
                menu.addSubmenu(Translations.translate(group.getKey()), subMenu -> fill(subMenu, actions, group.getValue()));
            }
            if (actions.getCommand("tools") instanceof Selectable tools) {
                placed.add("tools");
                menu.addSubmenu(Translations.translate("Tools"), tools::fillMenu);
            }
            // Keeps the action map's order of locations; placed is a list, so each contains check
            // scans it.
            final List<String> others = actions.getLocations().stream().filter(location -> !placed.contains(location)).toList();
            if (!others.isEmpty()) {
                menu.addSubmenu(Translations.translate("Other"), subMenu -> fill(subMenu, actions, others));
            }
        };
    }

    private static void fill(@NotNull MenuBuilder menu, @NotNull ActionMap actions, @NotNull List<String> locations) {
        for (String location : locations) {
            final Command command = actions.getCommand(location);
            // A selectable command becomes a cascade that the command fills itself, instead of a
            // single item.
            if (command instanceof Selectable selectable) {
                selectable.fillMenu(menu.addSubmenu(command.getLabel()));
            } else if (command != null) {
                // Updates the enabled state right before adding, since MenuBuilder reads isEnabled
                // when it creates the item.
                command.updateEnabled();
                menu.add(command);
            }
        }
    }
}
