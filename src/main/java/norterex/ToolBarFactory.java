/*
 * Builds a row of links for the notices that an action manager reports for one area, and keeps the
 * row current by polling: a timer task compares the manager's list with the one last shown and
 * rebuilds the links only when they differ, then schedules itself again. Clicking a link opens a
 * modal dialog in which the notice renders its text and buttons. A button closes the dialog,
 * passes its command to the notice and reports the notice as changed to the manager; the next poll
 * then picks up any change in the list.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;

/**
 * The notification area of a window: a link per notice that the area shows; clicking it shows the notice with its buttons.
 */
public final class ToolBarFactory {
    /**
     * Milliseconds between two polls of the manager.
     */
    private static final int UPDATE_DELAY = 1000;

    private ToolBarFactory() {
    }

    @NotNull
    public static Control create(@NotNull ActionGroup area, @NotNull ActionManager manager, @NotNull Composite parent) {
        final Composite composite = new Composite(parent, SWT.NONE);
        final RowLayout layout = new RowLayout(SWT.HORIZONTAL);
        layout.marginTop = layout.marginBottom = 0;
        composite.setLayout(layout);
        final List<ActionItem> shown = new ArrayList<>();
        // A one-element array, so the lambda can refer to itself when it reschedules.
        final Runnable[] update = new Runnable[1];
        update[0] = () -> {
            // Ends the polling for good: once the row is disposed, the task returns without
            // scheduling itself again.
            if (composite.isDisposed()) {
                return;
            }
            final List<ActionItem> notices = manager.getNotices(area);
            // The old links are disposed and new ones created only when the list differs from the
            // one last shown, not on every poll.
            if (!notices.equals(shown)) {
                shown.clear();
                shown.addAll(notices);
                for (Control child : composite.getChildren()) {
                    child.dispose();
                }
                for (ActionItem notice : notices) {
                    final Link link = new Link(composite, SWT.NONE);
                    // A notice without a title is labelled by its id.
                    link.setText("<a>" + (notice.getTitle() != null ? notice.getTitle() : notice.getId()) + "</a>");
                    link.addListener(SWT.Selection, e -> show(notice, manager, composite.getShell()));
                }
                // Lays out the parent as well as the row, since the row's size changes with the
                // number and length of its links.
                composite.getParent().layout(true, true);
            }
            // Scheduled at the end of every run, including the first direct call below, so polls
            // follow one another about UPDATE_DELAY ms apart.
            composite.getDisplay().timerExec(UPDATE_DELAY, update[0]);
        };
        update[0].run();
        return composite;
    }

    private static void show(@NotNull ActionItem notice, @NotNull ActionManager manager, @NotNull Shell parent) {
        final Shell shell = new Shell(parent, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
        shell.setText(notice.getTitle() != null ? notice.getTitle() : notice.getId());
        shell.setLayout(new GridLayout(1, false));
        final Label label = new Label(shell, SWT.WRAP);
        final GridData labelData = new GridData(SWT.FILL, SWT.FILL, true, true);
        // A fixed preferred width makes the wrapping label break long notice text into lines
        // instead of widening the dialog.
        labelData.widthHint = 480;
        label.setLayoutData(labelData);
        final Composite buttons = new Composite(shell, SWT.NONE);
        buttons.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
        buttons.setLayout(new RowLayout(SWT.HORIZONTAL));
        final TextHelpers.PlainTextBuilder text = new TextHelpers.PlainTextBuilder();
        final NoticeActions actions = new NoticeActions() {
            @Override
            public void addAction(@NotNull String label, @NotNull String command) {
                final Button button = new Button(buttons, SWT.PUSH);
                button.setText(label);
                button.addListener(SWT.Selection, e -> {
                    shell.close();
                    notice.handleAction(command);
                    manager.noticeChanged(notice);
                });
            }

            @Override
            public void addDismiss() {
                addAction("Dismiss", ActionItem.DISMISS);
            }

            @Override
            public void addGap() {
            }

            @Override
            public void addSpacer() {
            }

            @Override
            public void addBreak() {
            }
        };
        notice.render(text, actions);
        // A notice that rendered no buttons gets the button from addCloseButton instead.
        if (buttons.getChildren().length == 0) {
            actions.addCloseButton();
        }
        label.setText(text.text.toString().strip());
        // Sizes the dialog to the wrapped text and the buttons before it opens.
        shell.pack();
        shell.open();
    }
}
