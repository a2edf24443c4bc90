package norterex;

import java.util.List;
import java.util.function.Consumer;

import com.miratra.norterex.AppContext;
import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What a push started from the user interface needs: the action environment and the application.
 */
public final class PushEnvironment {
    private final ActionEnvironment environment;
    private final AppContext appContext;

    public PushEnvironment(@NotNull ActionEnvironment environment, @NotNull AppContext appContext) {
        this.environment = environment;
        this.appContext = appContext;
    }

    @NotNull
    public ActionEnvironment getEnvironment() {
        return environment;
    }

    @NotNull
    public AppContext getAppContext() {
        return appContext;
    }

    /**
     * Asks for the URL of a remote repository, adds it as {@code origin} to the repository's configuration and then
     * tells the callback.
     */
    public void addRemote(@NotNull Model model, @NotNull Consumer<UiContext> onAdded) {
        final UiContext ui = environment.getUiContext();
        final TextInputDialog dialog = new TextInputDialog(null, "stdPushAddRemote", "Add Remote", "Enter the URL of the remote repository.", null, ui) {
            @Override
            protected LabeledField createField(String text, Composite composite) {
                return LabeledField.create(Translations.translate("URL"), composite);
            }
        };
        dialog.setTask(new BackgroundTask() {
            @Override
            protected void run() {
                final String url = dialog.getText();
                final ConfigFile config = model.getConfigFile();
                if (url == null || config == null) {
                    return;
                }
                try {
                    config.ensureLoaded();
                    config.setValue("remote", "origin", "url", url.trim());
                    config.setValues("remote", "origin", "fetch", List.of("+refs/heads/*:refs/remotes/origin/*"));
                    config.save();
                } catch (ConfigException2 ex) {
                    Dialogs.showError("stdPushAddRemoteFailed", "Add Remote", "The remote could not be added.", ex.getMessage(), false, ui);
                    return;
                }
                // an empty task of the window, which refreshes the repository so that it knows the new remote
                environment.run(new ExecutableTask(model) {
                    @Nullable
                    @Override
                    protected Result execute(@NotNull NodeHandle node, @NotNull GitRepository repository, @NotNull CommandOutputSink output,
                                             @NotNull ModelNotifier notifier, @NotNull Progress progress, @NotNull CancelToken cancelToken) {
                        return null;
                    }
                }, new TaskOptions("Add Remote"));
                onAdded.accept(ui);
            }
        });
    }
}
