/*
 * Settings page for the user's Git config file. It loads the user, system and super config
 * locations, shows the user config in a RepositorySettingsPanel, and writes edits back through a
 * SettingsWriter holding the given user config and a second copy opened through ConfigLoader. When
 * no writer exists the page only displays the file. create returns null when no user config is
 * given or the second copy can't be opened. save validates, writes and, where needed, flushes
 * before calling onSuccess.
 */
package norterex;

import java.nio.file.Path;
import java.util.Objects;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class UserConfigPage implements SettingsPage {
    private final PreferenceSource configSource;
    private final SettingsWriter userConfigs;
    private final ConfigSet repoConfig;
    private final int labelStyle;
    private final RepositorySettingsPanel editor;

    public static @Nullable UserConfigPage create(@Nullable ConfigFile userConfig, @NotNull GitConfigLocations systemConfig, int labelStyle, UiContext context) {
        if (userConfig == null) {
            return null;
        } else {
            // The configs are loaded before the second copy is opened, and any ConfigException
            // while opening it drops the page entirely after a debug log.
            ConfigSet repoConfig = GitClient.loadConfigs(systemConfig);

            ConfigFile fallbackConfig;
            try {
                fallbackConfig = ConfigLoader.openUserConfig(systemConfig);
            } catch (ConfigException e) {
                LoggerFactory.getLogger("preferences.userconfig").debug("failed to read user config", e);
                return null;
            }

            PreferenceSource source = createConfigSource(userConfig);
            SettingsWriter userConfigs = createPair(userConfig, fallbackConfig);
            return new UserConfigPage(source, userConfigs, repoConfig, labelStyle, context);
        }
    }

    private UserConfigPage(PreferenceSource source, @Nullable SettingsWriter userConfigs, ConfigSet repoConfig, int labelsStyle, UiContext context) {
        this.configSource = source;
        this.userConfigs = userConfigs;
        this.repoConfig = repoConfig;
        this.labelStyle = labelsStyle;
        this.editor = new RepositorySettingsPanel(context);
    }

    @Override
    public String getTitle() {
        return "Git Config";
    }

    @Override
    public @NotNull Control createContent(@NotNull Composite parent) {
        Composite content = CompositeFactory.createComposite(parent);
        // With no writer the message tells the user to edit the file by hand, and the editor is
        // cleared before the values are loaded.
        String message = this.userConfigs != null ? "Here you can edit your user config file which contains the defaults for all repositories." : "Here you can view your user config file. Because it contains 'include'-sections you need to edit it manually.";
        Control infoLabel = LabelFactory.create(message, UiThread.getFonts().getHeadingFont(), this.labelStyle, content);
        Control editorContent = this.editor.createControl((o, e) -> {
        }, content);
        if (this.userConfigs == null) {
            this.editor.clear();
        }

        this.editor.loadFrom(this.configSource, k -> null);
        FieldLayout layout = FieldLayout.create(content);
        layout.add(infoLabel);
        layout.newSection();
        layout.addFull(editorContent);
        layout.newSection();
        // The user config path is required here; the system and super config rows appear only when
        // such a file with a path exists.
        layout.add(LabelField.create("User Config File", PathFormatter.display(Objects.requireNonNull(this.repoConfig.getUserConfig().getPath())), content));
        String system = this.getConfigPath(this.repoConfig.getSystemConfig());
        if (system != null) {
            layout.newRow();
            layout.add(LabelField.create("System Config File", system, content));
        }

        String superConfig = this.getConfigPath(this.repoConfig.getSuperConfig());
        if (superConfig != null) {
            layout.newRow();
            layout.add(LabelField.create("Super Config File", superConfig, content));
        }

        layout.newSection();
        return content;
    }

    @Override
    public void applySettings(@NotNull ButtonArgs buttons) {
        this.editor.setContext(buttons);
    }

    public void save(@NotNull UiContext context, @NotNull Runnable onSuccess) {
        // Without a writer there is nothing to save, so onSuccess runs straight away.
        if (this.userConfigs == null) {
            onSuccess.run();
        } else {
            // A validation message stops the save before anything is written; save and flush
            // errors are shown to the user, and onSuccess is then not run.
            final String error = this.editor.validate();
            if (error != null) {
                GitConfigException.withMessage(error).showError(context);
                return;
            }
            try {
                this.editor.saveTo(this.userConfigs);
            } catch (GitConfigException e) {
                e.showError(context);
                return;
            }

            // When both stores are the same file, no flush is done before onSuccess; otherwise the
            // primary store is flushed first.
            if (this.userConfigs.primaryStore.isSameAs(this.userConfigs.fallbackStore)) {
                onSuccess.run();
            } else {
                try {
                    this.userConfigs.primaryStore.flush();
                    onSuccess.run();
                } catch (GitException e) {
                    ErrorReporter.report(e, false, context);
                }
            }
        }
    }

    private @Nullable String getConfigPath(@Nullable ConfigFile config) {
        if (config == null) {
            return null;
        } else {
            Path path = config.getPath();
            return path == null ? null : PathFormatter.display(path);
        }
    }

    private static PreferenceSource createConfigSource(@Nullable ConfigFile config) {
        return new UserConfigSource(config);
    }

    private static @Nullable SettingsWriter createPair(@Nullable ConfigFile primary, @Nullable ConfigFile fallback) {
        // A writer exists only when both files are present; if either is null the result is null
        // and the page is read-only.
        return primary != null && fallback != null ? new SettingsWriter(primary, fallback) : null;
    }
}
