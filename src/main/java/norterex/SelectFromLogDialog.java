/*
 * Dialog that lets the user pick a commit from the log and offers that commit's full message as
 * its result. loadInitialData reads the selected commit's message, trims it and runs it through
 * ensureUsePrefix before the base class loads its own data. getMessage returns the stored text,
 * which is null until loadInitialData has run.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

public final class SelectFromLogDialog extends AbstractSelectFromLogDialog {
    public SelectFromLogDialog(final @NotNull RepoRef repository, final @NotNull RemoteInfo remotes, final @NotNull LogModel logModel, final @NotNull Settings overviewSettings, final @NotNull DialogContext dialogContext, final @NotNull UiContext uiContext) {
        super(repository, remotes, "sgCommitSelectMessageFromLog", DialogText.getTitle(), DialogText.getDescription(), null, true, logModel, overviewSettings, dialogContext, uiContext);
        this.setTitle(DialogText.getWindowTitle());
        this.getDescriptionField().setText(DialogText.getLabel());
        this.setHelp("git.commit.selectFromLog", 640, dialogContext.getHelpSettings().getKey());
    }

    @Override
    protected void setDescription(final DescriptionBuilder description) throws ValidationException {
        description.appendLine("Select the commit whose message should be used.");
    }

    @Override
    protected @NotNull
    Control createContents(final @NotNull Composite parent) {
        // The main control is built inside a fresh container and attached to it, then the default
        // buttons are set; the container is what gets returned.
        final Composite composite = CompositeFactory.createContainer(parent);
        final Control control = this.createMainControl(composite);
        ThemeHelper.applyStyles(new String[0]);
        DialogBuilder.forComposite(composite).attach(control);
        this.setButtons(ButtonArgs.defaults());
        return composite;
    }

    @Override
    protected void loadInitialData() {
        this.message = Assertions.notNull(((CommitChange)Assertions.notNull(this.getContentProvider().getSelection())).getCommitInfo()).getFullMessage();
        // Only one trailing newline is dropped: "fix\n\n" becomes "fix\n", and "fix" stays as it
        // is.
        if (this.message.endsWith("\n")) {
            this.message = this.message.substring(0, this.message.length() - 1);
        }
        this.message = AbstractCommitSquasher.ensureUsePrefix(this.message);
        super.loadInitialData();
    }

    public String getMessage() {
        return this.message;
    }

    private String message;
}
