/*
 * Adds a submodule in two steps. addTo opens a text dialog for the URL or path of the repository
 * and parses it into a Location, then opens this dialog, whose SubmodulePathPage is filled with
 * that location and the origin remote's location. saveSettings copies the page's chosen
 * repository, URL and branch into fields. After OK, addTo reads those fields into an AddTask run
 * by the environment's UI runner. The task calls addSubmodule on the repository's bundle
 * operations and reports the node as added.
 */
package norterex;

import java.util.List;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Adds a submodule to a repository: asks for the repository to add, then for the path, branch and URL on the path page.
 */
final class AddSubmoduleDialog extends AbstractDialog implements PageHost {
    @NotNull
    private final Model model;
    @NotNull
    private final Location location;
    private SubmodulePathPage page;
    private NodeHandle submodule;
    private String url;
    @Nullable
    private Branch branch;

    private AddSubmoduleDialog(@NotNull Model model, @NotNull Location location, @NotNull UiContext context) {
        super(268437600, "sgSubmoduleAdd", SubmoduleTexts.getAddSubmoduleTitle(), null, context);
        this.model = model;
        this.location = location;
        getOkAction().setLabel(SubmoduleTexts.getAddLabel());
    }

    /** Asks for the repository and the path of the new submodule of the model, then adds it. */
    static void addTo(@NotNull Model model, @NotNull ActionEnvironment environment, @NotNull UiContext uiContext) {
        // The anonymous subclass overrides createField so that the input is labelled as a URL.
        final TextInputDialog urlDialog = new TextInputDialog(null, "sgSubmoduleAddUrl", SubmoduleTexts.getAddSubmoduleTitle(), null,
                "Enter the URL or path of the repository to add as submodule.", uiContext) {
            @Override
            protected LabeledField createField(String text, Composite composite) {
                return LabeledField.create(SubmoduleTexts.getUrlLabel(), composite);
            }
        };
        // A cancel or a null text ends the flow; blank text is not rejected here and reaches
        // Location.parse after trimming.
        if (urlDialog.open() != AbstractDialog.OK || urlDialog.getText() == null) {
            return;
        }
        final Location location = Location.parse(urlDialog.getText().trim());
        final AddSubmoduleDialog dialog = new AddSubmoduleDialog(model, location, uiContext);
        if (dialog.open() == AbstractDialog.OK) {
            // The URL chosen on the page is parsed again here, while the location from the first
            // dialog is passed as the source.
            environment.getUiRunner().execute(new AddTask(model, dialog.submodule.getPath(), Location.parse(dialog.url), location, dialog.branch),
                                              new TaskOptions(SubmoduleTexts.getAddSubmoduleTitle()));
        }
    }

    @NotNull
    @Override
    public PreferencePage getPreferencePage() {
        return getEditorRegistry();
    }

    @NotNull
    @Override
    protected Control createControl(@NotNull Composite parent) {
        final RefStorage origin = model.getRemoteInfo().getOriginEntry();
        // Null is passed when the model has no origin entry.
        page = new SubmodulePathPage(new NodeInfo(model, ContextRef.ROOT), origin != null ? origin.getLocation() : null, this);
        final Control control = page.createControl(parent);
        // The page starts from the entered location and an empty list.
        page.populate(location, List.of());
        return control;
    }

    @Override
    protected void saveSettings() {
        // page is assigned only in createControl, so this must run after the control has been
        // created, or page is null.
        super.saveSettings();
        submodule = page.getSubmoduleRepository();
        url = page.getUrl();
        branch = page.getSelectedBranch();
    }

    /** Runs {@code git submodule add} for the chosen repository and path. */
    private static final class AddTask extends ExecutableTask {
        @NotNull
        private final ContextRef path;
        @NotNull
        private final Location url;
        @NotNull
        private final Location source;
        @Nullable
        private final Branch branch;

        AddTask(@NotNull Model model, @NotNull ContextRef path, @NotNull Location url, @NotNull Location source, @Nullable Branch branch) {
            super(model);
            this.path = path;
            this.url = url;
            this.source = source;
            this.branch = branch;
        }

        @Nullable
        @Override
        protected Result execute(@NotNull NodeHandle handle, @NotNull GitRepository repository, @NotNull CommandOutputSink output,
                                 @NotNull ModelNotifier notifier, @NotNull Progress progress, @NotNull CancelToken cancel) throws GitException {
            // The output mode of the sink decides how git output is shown for this call.
            repository.createBundleOperations().addSubmodule(path, url, source, branch, output.getOutputMode());
            // The handle is reported as changed with AccessMode.ADDED, and the task returns no
            // result.
            notifier.notifyChanged(handle, AccessMode.ADDED, true);
            return null;
        }
    }
}
