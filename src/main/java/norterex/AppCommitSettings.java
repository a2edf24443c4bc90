/*
 * Adapts the application context to the CommitSettings used by commit message inputs and their
 * dialogs. Nearly every getter forwards to one context accessor; the log model is the only state
 * kept here.
 */
package norterex;

import java.util.concurrent.Executor;

import com.miratra.norterex.AppContext;

import org.jetbrains.annotations.NotNull;

/**
 * What commit message inputs and their dialogs need, as the application context holds it.
 */
public final class AppCommitSettings implements CommitSettings {
    @NotNull
    private final AppContext context;
    @NotNull
    private final LogModel logModel;

    public AppCommitSettings(@NotNull AppContext context, @NotNull LogModel logModel) {
        this.context = context;
        this.logModel = logModel;
    }

    /** Settings for dialogs opened outside of a log view; their log starts empty. */
    @NotNull
    public static CommitSettings of(@NotNull AppContext context) {
        // A new, empty LogModel on each call, so dialogs opened this way never share a log.
        return new AppCommitSettings(context, new LogModel());
    }

    @NotNull
    @Override
    public Preferences getPreferences() {
        return context.getPreferences();
    }

    @NotNull
    @Override
    public CommitOptions getEditorSettings() {
        return context.getCommitOptions();
    }

    @NotNull
    @Override
    public SettingsStore getRepository() {
        return context.getSettingsStore();
    }

    @NotNull
    @Override
    public AppServices getServices() {
        // Builds a new wrapper on each call; it keeps nothing but the context.
        return AppContextServices.of(context);
    }

    @NotNull
    @Override
    public AppServices getAuthenticationContext() {
        return getServices();
    }

    @NotNull
    @Override
    public Executor getExecutor() {
        return context.getExecutor();
    }

    @NotNull
    @Override
    public Executor getStorage() {
        // The same executor as getExecutor.
        return context.getExecutor();
    }

    @NotNull
    @Override
    public LogModel getLogModel() {
        return logModel;
    }

    @NotNull
    @Override
    public CacheFactory getCacheFactory() {
        // The factory ignores its repository, store and settings and always returns the context's
        // single diff cache.
        return (repository, store, settings) -> context.getDiffCache();
    }

    @NotNull
    @Override
    public DialogStateStore getGlobalSettings() {
        return context.getDialogSettings();
    }

    @NotNull
    @Override
    public HelpKey getHelpSettings() {
        // A fixed help key, the same for every dialog.
        return () -> "dialogs";
    }
}
