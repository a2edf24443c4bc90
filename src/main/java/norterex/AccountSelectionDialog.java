/*
 * Shows a modal dialog that lists the names of the given provider configurations and records the
 * selected one. The dialog is opened inside the constructor. runAsk reads the selection into
 * provider before calling the base runAsk, and any result other than OK clears it again.
 */
package norterex;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Asks which of several configured accounts of a hosting provider is to supply the credentials of a repository;
 * the dialog is shown when it is created, the chosen account is then in {@link #provider}.
 */
final class AccountSelectionDialog extends BaseDialog {
    @NotNull
    private final List configs;
    private org.eclipse.swt.widgets.List list;
    @Nullable
    ProviderConfig provider;

    AccountSelectionDialog(@NotNull Location location, @NotNull String typeName, @NotNull List configs, boolean remember, @NotNull UiContext parent) {
        super(SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL | SWT.RESIZE, "sgCredentialsAccountSelection", "Select Account",
              "Multiple " + typeName + " accounts match " + location.asString() + ". Select the one to authenticate with."
              + (remember ? " The choice is remembered for this URL." : ""), parent);
        this.configs = configs;
        if (open() != OK) {
            provider = null;
        }
    }

    @NotNull
    @Override
    protected Control createContents(@NotNull Composite parent) {
        final Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayout(new GridLayout(1, false));
        super.createContents(composite).setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));

        list = new org.eclipse.swt.widgets.List(composite, SWT.SINGLE | SWT.BORDER | SWT.V_SCROLL);
        for (Object config : configs) {
            list.add(((ProviderConfig) config).getName());
        }
        // The first account is preselected, so confirming without a click picks configs.get(0).
        list.select(0);
        final GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
        // Tall enough for at most eight rows: three accounts give three rows, while twelve give
        // eight and the rest scroll.
        data.heightHint = list.getItemHeight() * Math.min(configs.size(), 8);
        list.setLayoutData(data);
        return composite;
    }

    @Override
    protected void runAsk() {
        final int index = list.getSelectionIndex();
        // The indexes of list and configs match because the names were added in configs order; no
        // selection yields null.
        provider = index >= 0 ? (ProviderConfig) configs.get(index) : null;
        super.runAsk();
    }
}
