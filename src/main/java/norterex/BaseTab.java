package norterex;

import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

/**
 * A tab with a tool bar above its content; subclasses tell which of their keys are selected and which are the default.
 */
public abstract class BaseTab extends TabView {
    protected BaseTab(@NotNull String id, @NotNull String title, @NotNull TabSelection tabSelection) {
        super(id, title, tabSelection);
    }

    @NotNull
    protected abstract Control createToolbar(@NotNull Composite parent);

    @NotNull
    protected abstract Control createContent(@NotNull Composite parent);

    @NotNull
    protected abstract Set getSelectedKeys();

    @NotNull
    protected abstract Set getDefaultKeys();

    /** Whether the content takes the room the tab gets; otherwise it keeps its preferred height. */
    public boolean isResizable() {
        return false;
    }

    /** Whether the selection differs from the default one. */
    public boolean isFiltered() {
        return !getSelectedKeys().equals(getDefaultKeys());
    }

    @NotNull
    @Override
    protected Control createControl(@NotNull Composite parent) {
        final Composite composite = new Composite(parent, SWT.NONE);
        final GridLayout layout = new GridLayout(1, false);
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        composite.setLayout(layout);
        createToolbar(composite).setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        createContent(composite).setLayoutData(new GridData(SWT.FILL, isResizable() ? SWT.FILL : SWT.TOP, true, isResizable()));
        return composite;
    }
}
