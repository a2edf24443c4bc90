package norterex;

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
        return context.getToolsRegistry().getToolSettings();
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
