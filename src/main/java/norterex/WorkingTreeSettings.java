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

    /** The settings the views of the window read their display options from. */
    @NotNull
    public AppSettings getSettingsModel() {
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

    /** The tools configured for the window, one a line: the name, a tab and the command line. */
    @NotNull
    public ToolsSettings getToolsSettings() {
        return () -> {
            final List<ToolConfig> tools = new ArrayList<>();
            for (String line : getPreferences().getString("tools", "").split("\n")) {
                if (line.isBlank()) {
                    continue;
                }
                final String[] parts = line.split("\t", 2);
                final String name = parts[0].trim();
                final List<String> command = parts.length > 1 ? List.of(parts[1].trim().split("\\s+")) : List.of();
                tools.add(new ToolConfig() {
                    @NotNull
                    @Override
                    public String getName() {
                        return name;
                    }

                    @NotNull
                    @Override
                    public List<String> getCommandLine() {
                        return command;
                    }
                });
            }
            return tools;
        };
    }

    @NotNull
    public WorkingTreeViewSettings getViewSettings() {
        return new WorkingTreeViewSettings(getPreferences());
    }

    /** The kept state of the file table. */
    @NotNull
    public FileTableState getLogState() {
        return new FileTableState(getPreferences().getSection("table"));
    }

    @NotNull
    private Preferences getPreferences() {
        return context.getPreferences().getSection("wt");
    }
}
