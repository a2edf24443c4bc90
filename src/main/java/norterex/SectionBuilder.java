package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.jetbrains.annotations.NotNull;

/**
 * Builds a page of titled sections, one tab each.
 */
final class SectionBuilder {
    @NotNull
    private final TabFolder folder;

    private SectionBuilder(@NotNull TabFolder folder) {
        this.folder = folder;
    }

    @NotNull
    static SectionBuilder of(@NotNull Composite parent) {
        return new SectionBuilder(new TabFolder(parent, SWT.TOP));
    }

    /** A new section with the title; its contents go into the returned composite. */
    @NotNull
    Composite section(@NotNull String title) {
        final Composite holder = new Composite(folder, SWT.NONE);
        holder.setLayout(new FillLayout());
        final TabItem item = new TabItem(folder, SWT.NONE);
        item.setText(title);
        item.setControl(holder);
        return holder;
    }

    @NotNull
    Control build() {
        return folder;
    }
}
