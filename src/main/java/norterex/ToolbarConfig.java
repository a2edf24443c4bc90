/*
 * Loads the user-interface settings file from a directory and exposes its "toolbar" section as an
 * action list model, built once in the constructor from the store that the base class sets up.
 */
package norterex;

import java.nio.file.Path;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * The configuration of the user interface (ui-config.yml), among it the actions of the toolbar.
 */
public final class ToolbarConfig extends SettingsBase {

    private final ActionListModel actions;

    private ToolbarConfig(@NotNull Path file, @NotNull SettingsBackendFactory backendFactory, @NotNull Set<Path> imported) {
        super(file, backendFactory, "ui-config.xml", imported);
        // The store is set up by the superclass constructor, so the section can only be read here,
        // after super has run.
        actions = new ActionListModel(store.getSection("toolbar"));
    }

    @NotNull
    public static ToolbarConfig load(@NotNull Path dir, @NotNull SettingsBackendFactory backendFactory, @NotNull Set<Path> imported) {
        // The file name is fixed, so callers pass only the directory; the imported set is handed
        // on to the base class.
        return new ToolbarConfig(dir.resolve("ui-config.yml"), backendFactory, imported);
    }

    @NotNull
    public ActionListModel getActions() {
        return actions;
    }
}
