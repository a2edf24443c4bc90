package norterex;

import java.util.concurrent.Executor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What the commit panel and its dialogs need of the application: preferences, settings and services.
 */
public interface CommitSettings extends DialogContext, RepoModel {
    @NotNull
    Preferences getPreferences();

    /** The options of the commit message editor. */
    @NotNull
    CommitOptions getEditorSettings();

    /** The store of the repository settings. */
    @NotNull
    SettingsStore getRepository();

    @NotNull
    AppServices getServices();

    @NotNull
    AppServices getAuthenticationContext();

    /** The executor for background work. */
    @NotNull
    Executor getExecutor();

    /** The executor that loads from and stores to the issue trackers. */
    @NotNull
    Executor getStorage();

    @NotNull
    LogModel getLogModel();

    /** The options of the message inputs of dialogs. */
    @NotNull
    default CommitOptions getMessageSettings() {
        return getEditorSettings();
    }

    /** Where the dialogs keep their state. */
    @NotNull
    default DialogStateStore getSettings() {
        return getGlobalSettings();
    }

    /** The pattern of the issue ids in commit messages; null for the default one. */
    @Nullable
    default String getMessagePattern() {
        return getPreferences().getString("commit.issuePattern", null);
    }

    /** Creates the diff cache that the commit message inputs draw on. */
    @NotNull
    CacheFactory getCacheFactory();

    /** Where the selection pages of the commit keep their state. */
    @NotNull
    default PageContext getPageContext() {
        return new PageContext("commit");
    }

    /** The Jira server the commit messages can be taken from. */
    @NotNull
    default JiraSettings getJiraConfig() {
        return JiraSettings.of(getPreferences());
    }
}
