/*
 * Bundles the action environment and the application context for pushes started from the UI. It
 * also adds a remote through a dialog. The dialog's name check and its background task share the
 * chosen name through a one-element array. The check writes the name, and the task reads it when
 * it edits and saves the configuration file, queues a refresh and calls the callback.
 */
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
     * Asks for the URL and the name of a remote repository, adds it to the repository's configuration and then tells the
     * callback.
     */
    public void addRemote(@NotNull Model model, @NotNull Consumer<UiContext> onAdded) {
        final UiContext ui = environment.getUiContext();
        final RemoteNameInput nameInput = new RemoteNameInput(model.getRemotes());
        // A one-element array lets the anonymous classes below write the name, since a captured
        // local must stay effectively final.
        final String[] name = new String[1];
        final TextInputDialog dialog = new TextInputDialog(null, "stdPushAddRemote", "Add Remote", "Enter the URL of the remote repository.", null, ui) {
            @Override
            protected LabeledField createField(String text, Composite composite) {
                // The URL field is the one returned to the dialog, and the name field is added
                // next to it in the same composite.
                final LabeledField urlField = LabeledField.create(Translations.translate("URL"), composite);
                urlField.setWidthInChars(50);
                final LabeledField nameField = nameInput.createField(Translations.translate("Name"), composite, null);
                nameField.setWidthInChars(20);
                nameInput.attachSuggester(urlField);
                getPreferencePage().registerCheckingEditor(nameField, editor -> {
                    if (nameInput.isNameFree()) {
                        throw new ValidationException(Translations.translate("Please enter a name."));
                    }
                    // The task uses this value as the remote's section name, and it is written
                    // only when the check throws nothing.
                    name[0] = nameInput.getName();
                });
                return urlField;
            }
        };
        dialog.setTask(new BackgroundTask() {
            @Override
            protected void run() {
                // With no text or no config file the task ends without changes, and the callback
                // is not called.
                final String url = dialog.getText();
                final ConfigFile config = model.getConfigFile();
                if (url == null || config == null) {
                    return;
                }
                try {
                    config.ensureLoaded();
                    config.setValue("remote", name[0], "url", url.trim());
                    config.setValues("remote", name[0], "fetch", List.of("+refs/heads/*:refs/remotes/" + name[0] + "/*"));
                    config.save();
                } catch (ConfigFileException ex) {
                    // On a configuration error the message is shown, the refresh is not queued and
                    // the callback is skipped.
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
                // The callback gets the dialog's UI context once the refresh task has been handed
                // to the environment.
                onAdded.accept(ui);
            }
        });
    }
}
