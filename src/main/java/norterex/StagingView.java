/*
 * Builds and drives the commit panel below the working tree: a selection summary, an error line,
 * the message editor owned by a CommitController, and a button row to which commands and an AI
 * message panel are added later. Callers feed it context, change set and selection. setContext
 * also triggers the one-time creation of the AI panel once a repository context is available. The
 * runner created here is closed in dispose, together with the controller and the widgets.
 */
package norterex;

import com.miratra.norterex.AppContext;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The commit part of the working tree view: the message to commit the staged changes with and the commands that commit.
 */
public final class StagingView implements CommitDialogHost {
    @NotNull
    private final Composite composite;
    @NotNull
    private final CommitController controller;
    @NotNull
    private final GitRepository runner;
    @NotNull
    private final StyledText message;
    @NotNull
    private final Label summary;
    @NotNull
    private final Label error;
    @NotNull
    private final Composite buttons;
    @NotNull
    private final ActionHost actionHost;
    @NotNull
    private final Runnable aiPanelFactory;
    /**
     * Created at most once by aiPanelFactory. It stays null while there is no repository context
     * or while the feature returns no panel, and in that case each later setContext tries again.
     */
    @Nullable
    private CommitPanelHost aiPanel;

    public StagingView(@NotNull AppContext context, @NotNull ActionHost actionHost, @NotNull RepositoryRefresher refresher, @NotNull Runnable emptyStateAction,
                       @NotNull CommitMessageManager messageManager, @NotNull UiContext uiContext, @NotNull ViewHost host) {
        this.actionHost = actionHost;
        composite = new Composite(host.getParent(), SWT.NONE);
        composite.setLayout(new GridLayout(1, false));
        summary = new Label(composite, SWT.WRAP);
        summary.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        error = new Label(composite, SWT.WRAP);
        error.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        // the commit panel: the message, Amend, Push and Commit, committing through the repository's queue
        final CommandEnvironment environment = new CommandEnvironment(context, false, uiContext);
        runner = environment.createClientEnvironment(refresher::getRoot);
        controller = new CommitController(new CacheStore(), environment, null, context.getUsageStats(), "commit.std", actionHost, runner, context.getExecutor(),
                new CommitUtils(refresher, context.getRefreshOptions(), CommitFilter.DEFAULT), context.getPreferences(), context.getCommitSettings(), uiContext);
        // The controller builds the message editor inside composite; only the first element of the
        // returned pair, the text widget, is kept.
        message = (StyledText) controller.createPanel(composite).first;
        controller.installFocusListener();
        // an error stays while the selection is refreshed, until the message is edited
        message.addListener(SWT.Modify, e -> showError(""));
        buttons = new Composite(composite, SWT.NONE);
        buttons.setLayout(new RowLayout());
        final Button history = new Button(buttons, SWT.PUSH);
        history.setText("Message History");
        history.addListener(SWT.Selection, e -> PopupMenus.showMenu(history, controller::fillMenu));
        // the AI commit message panel of the repository, generating from its staged changes
        aiPanelFactory = () -> {
            final RepositoryViewState repo = actionHost.getContext();
            // This guard makes repeated setContext calls cheap and keeps a second panel from being
            // added to the button row.
            if (aiPanel == null && repo != null) {
                final Model model = repo.getModel();
                aiPanel = AiCommitMessageFeature.createCommitPanel(model, () -> new ActionSettingsHolder(model).getState(), messageManager, context,
                        messageManager.getEnvironmentFactory(), uiContext);
                if (aiPanel != null) {
                    final ButtonBar bar = new ButtonBar(buttons);
                    aiPanel.createPanel(this, bar, buttons);
                    bar.build();
                    // Both flags re-measure all descendants, so the buttons just added get room in
                    // the row and in the column.
                    composite.layout(true, true);
                }
            }
        };
        host.layout(builder -> {
        }, composite);
    }

    public void addFocusListener(@NotNull Runnable listener) {
        message.addListener(SWT.FocusIn, e -> listener.run());
    }

    /** The context menu of the message, filled anew each time it opens. */
    public void setMessageMenu(@NotNull PopupMenuProvider provider) {
        message.setMenu(new Menu(message));
        // Each menu request fills a fresh MenuBuilder from the provider and shows it at the
        // event's coordinates.
        message.addListener(SWT.MenuDetect, e -> {
            PopupMenus.showMenuAt((menu, at) -> provider.fillMenu(new MenuBuilder(false, menu)), new Point(e.x, e.y), message);
        });
    }

    public void insertMessage(@NotNull String text) {
        message.insert(text);
    }

    public void addCommand(@NotNull Command command) {
        ButtonFactory.create(command, buttons);
        composite.layout(true, true);
    }

    /** Commits are possible only in the context of a repository. */
    public void setContext(@Nullable ActionContext actionContext, @Nullable ActionTarget actionTarget) {
        // The editor is enabled only when both context and target are present. The controller,
        // however, gets the host's repository context whenever actionContext alone is non-null.
        message.setEnabled(actionContext != null && actionTarget != null);
        controller.setSelection(actionContext != null ? actionHost.getContext() : null, actionContext);
        // This may create the AI panel now that a repository context can exist; once the panel
        // exists, the call does nothing.
        aiPanelFactory.run();
    }

    public void setWorkingTreeSelection(@Nullable WorkingTreeSelection selection) {
        // Example: a selection of 3 shows "3 selected"; a null selection clears the label.
        summary.setText(selection != null ? selection.getCount() + " selected" : "");
    }

    /** The files that Commit commits: those of the working tree view. */
    public void setChangeSet(@NotNull CommitChangeSet changeSet) {
        controller.setChangeSet(changeSet);
    }

    @NotNull
    @Override
    public Shell getShell() {
        return composite.getShell();
    }

    @NotNull
    @Override
    public EditorText getEditor() {
        return controller.getCurrentMessage();
    }

    @Override
    public void setEditor(@NotNull EditorText text) {
        controller.applyMessage(text, true);
    }

    public void showError(@NotNull String error) {
        // The text is compared first, so the frequent clearing from the Modify listener costs a
        // relayout only when an error was actually shown.
        if (!this.error.getText().equals(error)) {
            this.error.setText(error);
            composite.layout(true, true);
        }
    }

    public void setFocus() {
        message.setFocus();
    }

    @NotNull
    public Control getControl() {
        return composite;
    }

    /**
     * The controller goes first, then the runner it was given, then the widgets, including the
     * message editor the controller created.
     */
    public void dispose() {
        controller.dispose();
        runner.close();
        composite.dispose();
    }
}
