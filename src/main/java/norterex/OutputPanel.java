/*
 * A window that shows the output of the latest command: a result header, a hint, and a styled text
 * area filled from CommandLogState, plus a checkbox and a close button. The checkbox stores
 * whether the window should open automatically when a command fails, and isShowForFailedCommand
 * reads that flag with true as the default. Refreshes go through getUpdateAction, which hands the
 * scheduling of an OutputRefreshTask to UiThread.runLater. The task writes into outputText only
 * after createContent has created it.
 */
package norterex;

import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;

final class OutputPanel extends ViewWindow {
    private final CommandLogState context;
    private final FontSettings font;
    private final Preferences prefs;
    private final UiUpdater updater;
    StyledText outputText;

    /**
     * Defaults to true, so the window opens for failed commands until the user unchecks the box.
     */
    public static boolean isShowForFailedCommand(@NotNull Preferences prefs) {
        return prefs.getBoolean("std.output.showForFailedCommand", true);
    }

    public OutputPanel(@NotNull CommandLogState context, @NotNull ViewContext viewContext, @NotNull UiContext uiContext) {
        super(268437616, "sgOutput", uiContext);
        this.context = context;
        this.font = viewContext.getFontSettings();
        this.prefs = viewContext.getPreferences();
        // The task keeps a reference to this panel so it can reach outputText once the window is
        // built.
        this.updater = new OutputRefreshTask(this, 300, false, false, context);
        this.setTitle("Output");
        // Window bounds are saved and restored under the std.output key in the bounds store.
        this.restoreBounds("std.output", viewContext.getWindowSettings().getBoundsStore());
    }

    @Override
    protected void createContents(@NotNull Shell shell) {
        Composite dialog = CompositeFactory.create(shell);
        Control content = this.createContent(dialog);
        Control buttons = this.createButtons(dialog);
        DialogLayout.layout(content, buttons, dialog);
    }

    public Runnable getUpdateAction() {
        return () -> {
            // The schedule call is passed to UiThread.runLater together with this window, rather
            // than being run directly by the caller.
            UiThread.runLater(()
                    -> updater.schedule(), this);
        };
    }

    @NotNull
    private Control createContent(@NotNull Composite composite) {
        int height = GcState.getTextHeight(composite);
        Composite container = CompositeFactory.create(composite);
        // The header control comes from the latest command result.
        Control header = this.context.getResult().createControl(container);

        Control info = LabelFactory.createLabel("Review the output of the latest command.", UiThread.getStyles().getHintStyle(), container);
        // The callback renders the log into the text widget, the same call OutputRefreshTask makes
        // on later updates.
        this.outputText = StyledTextFactory.create(height, this.font, container, (text) -> {
            this.context.renderInto(text);
        });
        GridBuilder grid = GridBuilder.create(container);
        grid.withoutMargins();
        grid.withoutSpacing();
        grid.grabVertical();
        grid.add(header, grid.preferredSize(), 0);
        grid.addAligned(info, grid.fillWidth(), 2, Alignment.FILL, Alignment.BEGIN);
        grid.nextRow();
        grid.addSpanning(this.outputText, grid.fillBoth(), 0, 1, 3);
        return container;
    }

    private Control createButtons(Composite composite) {
        ButtonBar bar = new ButtonBar(composite);
        Button showFailed = bar.addCheckBox("Show automatically for failed command");
        // The initial state comes from the stored preference.
        showFailed.setSelection(isShowForFailedCommand(this.prefs));
        // Each toggle writes the preference at once, with no separate save step.
        showFailed.addListener(13, (event) -> {
            this.prefs.setBoolean("std.output.showForFailedCommand", showFailed.getSelection());
        });
        // The close button is registered as the cancel button.
        this.setCloseButton(bar.addButton(new CloseAction(this, Translations.close(), -1), ButtonType.CANCEL));
        return bar.getControl();
    }
}
