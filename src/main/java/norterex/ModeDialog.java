/*
 * Shows a confirm dialog whose question is followed by one radio button per option, and reports
 * the index the user left selected. Instances come from show, which copies the option list so
 * later changes to the caller's list do not reach the dialog. onChoice opens the dialog.
 * createContents nests the base content above the radio buttons. The buttons' listeners write the
 * shared selection field, so onChoice hands on the latest pick once open returns CONFIRM.
 */
package norterex;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

/**
 * Asks how an operation is to be done: one of several options, shown as radio buttons below the question.
 */
public final class ModeDialog extends ConfirmDialog {
    @NotNull
    private final List<String> options;
    /**
     * Index of the picked option; it starts as the given one and changes as the user clicks. An
     * index outside the options leaves no button checked at first.
     */
    private int selection;

    private ModeDialog(@NotNull String key, @NotNull String title, @NotNull String message, @NotNull String details,
                       @NotNull List<String> options, int selection, @NotNull UiContext ui) {
        super(key, title, message, details, title, true, ui);
        this.options = List.copyOf(options);
        this.selection = selection;
    }

    @NotNull
    public static ModeDialog show(@NotNull String key, @NotNull String title, @NotNull String message, @NotNull String details,
                                  @NotNull List<String> options, int selection, @NotNull UiContext ui) {
        return new ModeDialog(key, title, message, details, options, selection, ui);
    }

    /** Opens the dialog; the listener gets the chosen option, -1 if the dialog was cancelled. */
    public void onChoice(@NotNull SelectListener listener) {
        listener.selected(open() == CONFIRM ? selection : -1);
    }

    @Override
    protected Control createContents(@NotNull Composite parent, int columns, @NotNull ButtonArgs args) {
        final Composite composite = new Composite(parent, SWT.NONE);
        final GridLayout layout = new GridLayout(1, false);
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        composite.setLayout(layout);
        // The base content fills the single grid column, with the radio buttons stacked under it
        // in option order.
        super.createContents(composite, columns, args).setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        for (int i = 0; i < options.size(); i++) {
            final int index = i;
            final Button radio = new Button(composite, SWT.RADIO);
            radio.setText(options.get(i));
            radio.setSelection(i == selection);
            radio.addListener(SWT.Selection, event -> {
                // SWT sends Selection both to the radio button being checked and to the one losing
                // its check, so only the checked one may write the index.
                if (radio.getSelection()) {
                    selection = index;
                }
            });
        }
        return composite;
    }
}
