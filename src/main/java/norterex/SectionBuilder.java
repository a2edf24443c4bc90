package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.jetbrains.annotations.NotNull;

/**
 * Builds a page of titled sections, one below the other.
 */
final class SectionBuilder {
    @NotNull
    private final Composite composite;

    private SectionBuilder(@NotNull Composite composite) {
        this.composite = composite;
    }

    @NotNull
    static SectionBuilder of(@NotNull Composite parent) {
        final Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayout(new GridLayout(1, false));
        return new SectionBuilder(composite);
    }

    /** A new section with the title; its contents go into the returned composite. */
    @NotNull
    Composite section(@NotNull String title) {
        final Group group = new Group(composite, SWT.NONE);
        group.setText(title);
        group.setLayout(new GridLayout(1, false));
        group.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
        return group;
    }

    @NotNull
    Control build() {
        return composite;
    }
}
