package norterex;

import java.util.ArrayList;
import java.util.List;

import com.miratra.norterex.AppContext;
import org.jetbrains.annotations.NotNull;

/**
 * The settings that the working tree window reads and keeps.
 */
public final class WorkingTreeSettings {
    @NotNull
    private final AppContext context;

    public WorkingTreeSettings(@NotNull AppContext context) {
        this.context = context;
    }

    /** The settings whose listeners are told about changes of the preferences. */
    @NotNull
    public AppSettings getSettingsBus() {
        return context.getSettings();
    }

    @NotNull
    public AppSettings getAppSettings() {
        return context.getSettings();
    }

    @NotNull
    public RepositoryRegistry getRepositoryRegistry() {
        return context.getRepositoryRegistry();
    }

    @NotNull
    public PanelConfig getPanelConfig() {
        return new PanelConfig(getPreferences());
    }

    /** The tool views configured for the window, kept as their names, one a line. */
    @NotNull
    public ToolsSettings getToolsSettings() {
        return () -> {
            final List<ToolConfig> tools = new ArrayList<>();
            for (String name : getPreferences().getString("tools", "").split("\n")) {
                if (!name.isBlank()) {
                    tools.add(() -> name.trim());
                }
            }
            return tools;
        };
    }

    @NotNull
    public WorkingTreeViewSettings getViewSettings() {
        return new WorkingTreeViewSettings(getPreferences());
    }

    @NotNull
    private Preferences getPreferences() {
        return context.getPreferences().getSection("wt");
    }
}
