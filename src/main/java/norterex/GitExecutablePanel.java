/*
 * Builds and drives the settings panel where the user chooses between a bundled Git and another
 * Git executable, sees the detected Git and LFS versions, and toggles the authentication
 * checkboxes. buildUi must run first, since it creates every widget the other methods use. Callers
 * then fill the picker with updateExecutables, read the choice with getGitPath and trigger checks
 * with refresh. Version checks are queued as VersionCheckTask jobs on a TaskQueue over the given
 * executor, while showVersions turns a Git and LFS version pair into the visible status. The
 * updating, pathChanging and lastCheckedPath fields keep programmatic changes from starting checks
 * or changing the auth box, and stop the same path being checked twice.
 */
package norterex;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.Executor;

import com.miratra.norterex.IconRegistry;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Listener;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class GitExecutablePanel {
    /**
     * Null when no bundled Git was found; the radio buttons are then disabled and only the picker
     * is used.
     */
    private final Path bundledGitPath;
    final Executor executor;
    private final TaskQueue versionTaskRunner;
    private RadioButton bundledGitRadio;
    private RadioButton otherGitRadio;
    private ExecutablePicker executablePicker;
    private StatusIndicator gitVersionIcon;
    Label gitVersionLabel;
    private StatusIndicator lfsVersionIcon;
    private Label lfsVersionLabel;
    private CheckBox useNorteRexAuthBox;
    private CheckBox credentialHelperBox;
    /**
     * True while updateExecutables fills the widgets, so listener-driven version checks are
     * skipped.
     */
    private boolean updating;
    /**
     * Last path submitted or rejected by checkGitVersion; a path equal to it is not checked again.
     */
    private Path lastCheckedPath;
    /**
     * True while updateExecutables selects a radio button, so the change handler does not force
     * the authentication box on.
     */
    private boolean pathChanging;

    public GitExecutablePanel(@NotNull LicenseInfo licenseInfo, @NotNull Executor executor) {
        this.bundledGitPath = GitExecutableConfig.findBundledGit(licenseInfo);
        this.executor = executor;
        this.versionTaskRunner = new TaskQueue(executor);
    }

    public boolean hasBundledGit() {
        return this.bundledGitPath != null;
    }

    /**
     * Lists the alternatives without the bundled path, each normalized and formatted, then selects
     * the bundled radio if current is the bundled path, and otherwise the other radio with
     * current's text, or an empty string when current is null. No version check runs here because
     * updating is set, so versions change only on a later refresh or picker edit.
     */
    public void updateExecutables(@Nullable Path current, List<Path> alternatives) {
        this.updating = true;

        try {
            List<String> items = new ArrayList<>();
            PathFormatter formatter = PathFormatter.getInstance();

            for (Path alternative : alternatives) {
                if (this.bundledGitPath == null || !this.bundledGitPath.equals(alternative)) {
                    items.add(formatter.format(NioFiles.normalize(alternative)));
                }
            }

            String path = null;
            this.pathChanging = true;

            try {
                if (this.bundledGitPath != null && this.bundledGitPath.equals(current)) {
                    this.bundledGitRadio.select();
                } else {
                    this.otherGitRadio.select();
                    // Path stays null when the bundled radio is chosen, and is passed with the
                    // items to the picker's list.
                    path = current != null ? this.executablePicker.getFormatter().format(current) : "";
                }
            } finally {
                this.pathChanging = false;
            }

            ((ListPanel) this.executablePicker.getEditor()).setItems(items, path);
            this.syncSelection();
        } finally {
            this.updating = false;
        }

    }

    /**
     * With the other radio selected, returns the picker's path after checking that it exists and
     * is a regular file, or null when the picker is empty; otherwise returns the bundled path,
     * which may itself be null.
     */
    public @Nullable Path getGitPath() throws SettingsValidationException {
        return this.otherGitRadio.isSelected() ? resolveExecutable(this.executablePicker, "Please specify the 'git' executable.") : this.bundledGitPath;
    }

    public boolean isUseNorteRexAuth() {
        return this.useNorteRexAuthBox.isSelected();
    }

    public void setUseNorteRexAuth(boolean useOwnCredentialHelper) {
        this.useNorteRexAuthBox.setSelected(useOwnCredentialHelper);
    }

    public Editor getEditor() {
        return this.executablePicker.getEditor();
    }

    public boolean isCredentialHelperEnabled() {
        // Short-circuits to false when the authentication box is cleared; otherwise it needs the
        // wizard-only credential helper box from buildUi.
        return this.useNorteRexAuthBox.isSelected() && Assertions.requireNonNull(this.credentialHelperBox).isSelected();
    }

    public void setCredentialHelperEnabled(boolean enabled) {
        Assertions.requireNonNull(this.credentialHelperBox).setSelected(enabled);
    }

    public @NotNull GridBuilder buildUi(boolean isWizard, @NotNull UiContext context, @Nullable Listener openDialogListener, @NotNull Composite parent) {
        ButtonGroup group = new ButtonGroup();
        this.bundledGitRadio = new RadioButton("Bundled Git", group, parent);
        this.otherGitRadio = new RadioButton(Messages.get("Other Git Executable"), group, parent);
        String executableFilterTitle = "Select Git Executable";
        // On Windows the file dialog gets an extra *.exe filter; elsewhere that slot is null.
        this.executablePicker = ExecutablePicker.create(null, FileFilters.of(OsUtil.isWindows() ? new ExtensionFilter("Executables (*.exe)", "*.exe") : null, new NamedFilter(executableFilterTitle), executableFilterTitle), context, parent);
        this.executablePicker.initialize();
        // Every edit in the picker re-runs the version check, which itself ignores unchanged
        // paths.
        this.executablePicker.addListener(editor -> this.checkGitVersion());
        this.gitVersionIcon = new StatusIndicator(IconRegistry.getOutputSuccess(), parent);
        this.gitVersionIcon.setVisible(false);
        this.gitVersionLabel = createLabel("Git Version", parent);
        this.lfsVersionIcon = new StatusIndicator(IconRegistry.getOutputSuccess(), parent);
        this.lfsVersionIcon.setVisible(false);
        this.lfsVersionLabel = createLabel("LFS Version", parent);
        Control dialog = openDialogListener != null ? createLink("<a href=\"search\">Search</a> common installation locations.", openDialogListener, parent) : null;
        this.useNorteRexAuthBox = new CheckBox("Use NorteRex for authentication (ignoring your current credential.helper configuration)", parent);
        FieldRow row = null;
        // Only the wizard variant creates the credential helper checkbox and its help text,
        // grouped under the authentication box.
        if (isWizard) {
            this.credentialHelperBox = new CheckBox(CredentialStrings.getLabel(), parent);
            Control help = TextHelpers.create("norteRexAsCredentialHelper", builder -> {
                DialogAction action = new DialogOptions(false, true, true).withTitle(CredentialStrings.getHelpTitle());
                action.setHandler(new TextSpanHandler(action, builder));
            }, parent);
            ControlGroup.group(this.useNorteRexAuthBox, ControlGroup.wrap(this.credentialHelperBox), ControlGroup.wrap(help));
            row = FieldRow.ofIcons(parent).grow().add(this.credentialHelperBox).spacer().add(help);
        }

        if (this.bundledGitPath != null) {
            // A radio change enables or disables the picker and rechecks the version; when the
            // user, not updateExecutables, picks the bundled Git, it also turns on authentication
            // through NorteRex.
            group.onChange(() -> {
                this.syncSelection();
                this.checkGitVersion();
                if (!this.pathChanging && this.bundledGitRadio.isSelected()) {
                    this.useNorteRexAuthBox.setSelected(true);
                }

            });
        } else {
            // Without a bundled Git the choice is fixed to the picker, so both radios are disabled
            // after the other one is selected.
            this.otherGitRadio.select();
            this.bundledGitRadio.setEnabled(false);
            this.otherGitRadio.setEnabled(false);
        }

        // Rows from top to bottom: bundled radio, other radio with picker, Git version, LFS
        // version, optional search link, authentication box, and in the wizard the credential
        // helper row.
        FieldLayout layout = FieldLayout.createForm(parent);
        layout.add(this.bundledGitRadio);
        layout.newRow();
        layout.addPair(this.otherGitRadio, this.executablePicker);
        layout.newRow();
        layout.add(FieldRow.ofIcons(parent).grow().add(this.gitVersionIcon.getControl()).spacer().addText(this.gitVersionLabel));
        layout.newRow();
        layout.add(FieldRow.ofIcons(parent).grow().add(this.lfsVersionIcon.getControl()).spacer().addText(this.lfsVersionLabel));
        if (dialog != null) {
            layout.newSection();
            layout.add(dialog);
        }

        layout.newSection();
        layout.add(this.useNorteRexAuthBox);
        if (row != null) {
            layout.newRow();
            layout.add(row);
        }

        return layout.build();
    }

    public void applySettings(ButtonArgs buttons) {
        this.bundledGitRadio.applySettings(buttons);
        this.otherGitRadio.applySettings(buttons);
        this.useNorteRexAuthBox.applySettings(buttons);
        if (this.credentialHelperBox != null) {
            this.credentialHelperBox.applySettings(buttons);
        }

    }

    public Control getPanelControl() {
        return this.executablePicker.getControl();
    }

    public void refresh() {
        this.checkGitVersion();
    }

    private void syncSelection() {
        this.executablePicker.setEnabled(this.otherGitRadio.isSelected());
    }

    private void checkGitVersion() {
        if (!this.updating) {
            // Example: with the other radio selected and the picker set to a file named gitk, the
            // path is remembered and the versions are hidden without a task; a file named exactly
            // git, or git.exe on Windows, is queued for checking.
            Path gitExe = this.otherGitRadio.isSelected() ? this.executablePicker.getPath() : this.bundledGitPath;
            if (gitExe == null) {
                this.showVersions((String)null, (String)null);
            } else if (!Objects.equals(gitExe, this.lastCheckedPath)) {
                // Set before the name test, so a rejected path is also not examined again until a
                // different path has been checked.
                this.lastCheckedPath = gitExe;
                String name = Nullables.mapNullable(gitExe.getFileName(), Path::toString);
                String executableName = OsUtil.isWindows() ? "git.exe" : "git";
                if (name != null && name.equals(executableName)) {
                    this.versionTaskRunner.submit(new VersionCheckTask(this, gitExe));
                } else {
                    this.showVersions((String)null, (String)null);
                }

            }
        }
    }

    /**
     * A null Git version hides all four version widgets. Otherwise the Git version is graded
     * against the minimum and then the recommended version, giving a failure, warning or success
     * icon with matching text, and a missing LFS version shows a warning with n/a.
     */
    void showVersions(@Nullable String gitVersion, @Nullable String lfsVersion) {
        if (gitVersion == null) {
            this.setVersionVisible(false);
        } else {
            this.setVersionVisible(true);
            if (GitClient.isVersionLessThan(gitVersion, VersionRequirements.minVersion)) {
                this.gitVersionIcon.setImage(IconRegistry.getOutputFailure());
                this.gitVersionLabel.setText("Git Version: " + gitVersion + " (too old; minimum required version: " + VersionRequirements.minVersion + ")");
            } else if (GitClient.isVersionLessThan(gitVersion, VersionRequirements.recommendedVersion)) {
                this.gitVersionIcon.setImage(IconRegistry.getOutputWarning());
                this.gitVersionLabel.setText("Git Version: " + gitVersion + " (does not support all features; recommended version: " + VersionRequirements.recommendedVersion + ")");
            } else {
                this.gitVersionIcon.setImage(IconRegistry.getOutputSuccess());
                this.gitVersionLabel.setText("Git Version: " + gitVersion);
            }

            if (lfsVersion != null) {
                this.lfsVersionIcon.setImage(IconRegistry.getOutputSuccess());
                this.lfsVersionLabel.setText("LFS Version: " + lfsVersion);
            } else {
                this.lfsVersionIcon.setImage(IconRegistry.getOutputWarning());
                this.lfsVersionLabel.setText("LFS Version: n/a");
            }

        }
    }

    private void setVersionVisible(boolean visible) {
        this.gitVersionIcon.setVisible(visible);
        this.gitVersionLabel.setVisible(visible);
        this.lfsVersionIcon.setVisible(visible);
        this.lfsVersionLabel.setVisible(visible);
    }

    private Control createLink(String text, Listener listener, Composite parent) {
        Link link = CompositeFactory.createLink(text, listener, parent);
        link.setFont(UiThread.getFonts().getDefaultFont());
        return link;
    }

    /**
     * Labels start hidden and become visible only through showVersions.
     */
    private static @NotNull Label createLabel(String text, @NotNull Composite parent) {
        Label label = new Label(parent, SWT.LEFT);
        label.setText(text);
        label.setFont(UiThread.getFonts().getDefaultFont());
        label.setVisible(false);
        return label;
    }

    /**
     * An empty picker yields null rather than an error; a missing path, or one that is not a
     * regular file, throws with the picker's editor and a message key.
     */
    private static @Nullable Path resolveExecutable(ExecutablePicker panel, String label) throws SettingsValidationException {
        Path path = panel.getPath();
        if (path == null) {
            return null;
        } else if (!Files.exists(path)) {
            throw new SettingsValidationException(panel.getEditor(), "sgExecutablesPathDoesNotExist", label, "The specified path does not exist.");
        } else if (!Files.isRegularFile(path)) {
            throw new SettingsValidationException(panel.getEditor(), "sgExecutablesPathDoesNotPointToFile", label, "The specified path does not point to a file.");
        } else {
            return path;
        }
    }
}
