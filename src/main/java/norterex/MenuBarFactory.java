package norterex;

import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;

/**
 * Builds the menu of a working tree window from its commands.
 */
final class MenuBarFactory {
    private MenuBarFactory() {
    }

    @NotNull
    static Consumer<MenuBuilder> create(@NotNull ActionMap actions, @NotNull RepositoryController2 repositories) {
        return menu -> {
            for (String location : actions.getLocations()) {
                final Command command = actions.getCommand(location);
                if (command != null && command.isVisible()) {
                    menu.add(command);
                }
            }
        };
    }
}
