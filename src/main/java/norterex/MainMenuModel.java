/*
 * Collects commands under menu names behind one lock. add appends to a menu's list, creating the
 * list on first use, and getCommands returns an unmodifiable copy, empty for an unknown menu.
 */
package norterex;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.miratra.norterex.AppContext;

import org.jetbrains.annotations.NotNull;

/**
 * The commands of the main menu by menu name, in the order in which the features added them.
 */
public final class MainMenuModel {
    private final AppContext appContext;
    private final boolean applicationMenu;
    private final UiContext uiContext;
    /**
     * Keeps menus in the order of their first add.
     */
    private final Map<String, List<Command>> menus = new LinkedHashMap<>();

    public MainMenuModel(@NotNull AppContext appContext, boolean applicationMenu, @NotNull UiContext uiContext) {
        this.appContext = appContext;
        this.applicationMenu = applicationMenu;
        this.uiContext = uiContext;
    }

    public synchronized void add(@NotNull String menu, @NotNull Command command) {
        menus.computeIfAbsent(menu, name -> new ArrayList<>()).add(command);
    }

    @NotNull
    public synchronized List<Command> getCommands(@NotNull String menu) {
        // The copy lets callers iterate while other threads keep adding.
        return List.copyOf(menus.getOrDefault(menu, List.of()));
    }
}
