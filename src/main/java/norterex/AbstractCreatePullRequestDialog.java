/*
 * Builds a resizable modal dialog with a From label, a To combo of targets, a title field and a
 * description area, followed by a row where subclasses put provider options. The base branch
 * preselects the matching target. showValidationError requires at least one target and a non-blank
 * title. saveSettings copies the chosen target, the title and the description into fields, which
 * are read later through getSelectedTarget and getTitleAndDescription. Subclass hooks run in a
 * fixed order: option controls, then content, at build time; storeOptions, then saveAssignee, on
 * save.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Asks for the target, title and description of a new pull (merge) request from a branch; subclasses add the
 * options of their hosting provider.
 */
public abstract class AbstractCreatePullRequestDialog extends AbstractDialog {
    @NotNull
    private final List<Object> targets;
    @NotNull
    private final Branch sourceBranch;
    @Nullable
    private final Branch baseBranch;
    @NotNull
    private final RepoId repo;
    @Nullable
    private final String defaultTitle;
    @NotNull
    private final String settingsKey;
    @NotNull
    private final Provider provider;
    @NotNull
    private final String helpKey;

    /**
     * The widget fields stay null until createControl has built them.
     */
    @Nullable
    private Combo targetCombo;
    @Nullable
    private Text titleText;
    @Nullable
    private Text descriptionText;
    /**
     * Null until saveSettings runs, and still null afterwards if no combo item was selected.
     */
    @Nullable
    private Object selectedTarget;
    /**
     * Starts as two empty strings so getTitleAndDescription returns non-null values before the
     * dialog was saved.
     */
    @NotNull
    private ApiPair<String, String> titleAndDescription = new ApiPair<>("", "");

    /**
     * @param store       the store of the repository (not used by the base dialog)
     * @param settingsKey the key under which the dialog's choices of the repository are kept
     */
    protected AbstractCreatePullRequestDialog(@NotNull String key, @NotNull String title, @NotNull String message,
                                              @NotNull Set targets, @NotNull Branch sourceBranch, @Nullable Branch baseBranch,
                                              @NotNull RepoId repo, @Nullable String defaultTitle, @Nullable Object store,
                                              @NotNull String settingsKey, @NotNull Provider provider, @NotNull String helpKey,
                                              @NotNull UiContext uiContext) {
        super(SWT.DIALOG_TRIM | SWT.RESIZE | SWT.APPLICATION_MODAL, key, title, message, uiContext);
        // Copied into a list so combo indices map straight to targets; the order is the set's
        // iteration order.
        this.targets = new ArrayList<>(targets);
        this.sourceBranch = sourceBranch;
        this.baseBranch = baseBranch;
        this.repo = repo;
        this.defaultTitle = defaultTitle;
        this.settingsKey = settingsKey;
        this.provider = provider;
        this.helpKey = helpKey;
    }

    @NotNull
    public Provider getProvider() {
        return provider;
    }

    @NotNull
    public RepoId getRepo() {
        return repo;
    }

    /** Shows the dialog; the task runs when the user confirmed it. */
    public void show(@NotNull BackgroundTask onClose) {
        open(onClose);
    }

    @Override
    @NotNull
    protected Control createControl(@NotNull Composite parent) {
        Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayout(new GridLayout(2, false));

        new Label(composite, SWT.NONE).setText("From:");
        new Label(composite, SWT.NONE).setText(sourceBranch.getName());

        new Label(composite, SWT.NONE).setText("To:");
        Combo combo = new Combo(composite, SWT.DROP_DOWN | SWT.READ_ONLY);
        combo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        // Defaults to the first target. The loop keeps the last target whose text contains the
        // base branch's short name, e.g. targets "origin/main" and "fork/main" with base main
        // select index 1.
        int selection = 0;
        for (int i = 0; i < targets.size(); i++) {
            Object target = targets.get(i);
            combo.add(String.valueOf(target));
            if (baseBranch != null && String.valueOf(target).contains(baseBranch.getShortName())) {
                selection = i;
            }
        }
        // With no targets, select is skipped and the combo has no selection, so saveSettings reads
        // index -1.
        if (!targets.isEmpty()) {
            combo.select(selection);
        }
        targetCombo = combo;

        new Label(composite, SWT.NONE).setText("Title:");
        Text title = new Text(composite, SWT.BORDER | SWT.SINGLE);
        title.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        title.setText(defaultTitle != null ? defaultTitle : "");
        titleText = title;

        Label descriptionLabel = new Label(composite, SWT.NONE);
        descriptionLabel.setText("Description:");
        descriptionLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false));
        Text description = new Text(composite, SWT.BORDER | SWT.MULTI | SWT.WRAP | SWT.V_SCROLL);
        GridData descriptionData = new GridData(SWT.FILL, SWT.FILL, true, true);
        // The hints give the description area a starting size; because it grabs space on both
        // axes, it grows with the dialog.
        descriptionData.widthHint = 450;
        descriptionData.heightHint = 120;
        description.setLayoutData(descriptionData);
        descriptionText = description;

        Composite options = new Composite(composite, SWT.NONE);
        // Spans both grid columns so the provider options sit below the labels and fields.
        options.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
        GridBuilder builder = GridBuilder.create(options);
        // Both hooks get the same composite and builder, so their controls share one grid; the
        // base implementations add nothing.
        createOptionControls(options, builder, buttonArgs, null);
        createContent(options, builder, buttonArgs, null);
        return composite;
    }

    /** Adds the provider's options below the common fields. */
    protected void createOptionControls(@NotNull Composite composite, @NotNull GridBuilder builder, @NotNull ButtonArgs args,
                                        @Nullable PreferencePage helpTarget) {
    }

    /** Adds the provider's options below the common fields. */
    protected void createContent(@NotNull Composite composite, @NotNull GridBuilder builder, @NotNull ButtonArgs args,
                                 @Nullable PreferencePage helpTarget) {
    }

    /** Takes the provider's options from their controls when the dialog is confirmed. */
    protected void storeOptions() {
    }

    /** Takes the provider's options from their controls when the dialog is confirmed. */
    protected void saveAssignee() {
    }

    @Override
    protected void focusOrDefault() {
        titleText.setFocus();
    }

    @Override
    protected void showValidationError() {
        // A missing target is reported before a blank title, e.g. a title of only spaces trims to
        // empty and gives "Please enter a title."; when both checks pass, passing null clears the
        // message.
        String title = titleText != null ? titleText.getText().trim() : "";
        if (targets.isEmpty()) {
            setErrorMessage("There is no repository to send the " + provider.getTitle() + " to.");
        } else if (title.isEmpty()) {
            setErrorMessage("Please enter a title.");
        } else {
            setErrorMessage(null);
        }
    }

    @Override
    protected void saveSettings() {
        // The widgets are read at save time; -1, from no combo or no selection, maps to a null
        // target.
        int index = targetCombo != null ? targetCombo.getSelectionIndex() : -1;
        selectedTarget = index >= 0 ? targets.get(index) : null;
        // The title is trimmed, but the description is kept exactly as typed, including leading
        // and trailing whitespace.
        titleAndDescription = new ApiPair<>(titleText != null ? titleText.getText().trim() : "",
                                            descriptionText != null ? descriptionText.getText() : "");
        storeOptions();
        saveAssignee();
    }

    /** The target the user chose: repository and branch. */
    @SuppressWarnings("unchecked")
    public <T> T getSelectedTarget() {
        return (T) selectedTarget;
    }

    @NotNull
    public ApiPair<String, String> getTitleAndDescription() {
        return titleAndDescription;
    }
}
