/*
 * Wraps one FieldLayout built on the composite and forwards every call to it. Many methods are
 * aliases: the three static factories are identical, and addControl, addCheckBox and setFirst all
 * call add. attach, addLast, addFill and addFilling call addFull, all spacing methods and endGroup
 * call addGap, and nextRow, newRow and newLine call nextRow.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

// Lays out the content of a dialog: rows of controls separated by spaces.
public final class DialogBuilder {
    @NotNull
    private final FieldLayout layout;

    private DialogBuilder(@NotNull Composite composite) {
        // The builder owns this single layout for its whole life; each call below appends to it.
        this.layout = FieldLayout.create(composite);
    }

    @NotNull
    public static DialogBuilder create(@NotNull Composite composite) {
        return new DialogBuilder(composite);
    }

    @NotNull
    public static DialogBuilder of(@NotNull Composite composite) {
        return new DialogBuilder(composite);
    }

    @NotNull
    public static DialogBuilder forComposite(@NotNull Composite composite) {
        return new DialogBuilder(composite);
    }

    public void add(@NotNull Object item) {
        layout.add(item);
    }

    public void add(@NotNull Object item, @Nullable Alignment horizontal) {
        layout.add(item, horizontal);
    }

    public void addLabel(@NotNull Object label) {
        // Passes a null alignment, so the label is placed however FieldLayout handles no
        // horizontal alignment.
        add(label, null);
    }

    public void addLabel(@NotNull Object label, @Nullable Alignment horizontal) {
        add(label, horizontal);
    }

    public void addControl(@NotNull Object item) {
        layout.add(item);
    }

    public void addCheckBox(@NotNull Object item) {
        layout.add(item);
    }

    /**
     * Appends like add; it does not move the item ahead of items already added.
     */
    public void setFirst(@NotNull Object item) {
        layout.add(item);
    }

    public void attach(@NotNull Object item) {
        layout.addFull(item);
    }

    public void addLast(@NotNull Object item) {
        layout.addFull(item);
    }

    // an item taking all remaining height
    public void addFill(@NotNull Object item) {
        layout.addFull(item);
    }

    public void addFilling(@NotNull Object item) {
        layout.addFull(item);
    }

    public void addGap() {
        layout.addGap();
    }

    public void addSpace() {
        layout.addGap();
    }

    public void addSmallSpace() {
        layout.addGap();
    }

    public void addSpacer() {
        layout.addGap();
    }

    public void addSpacing() {
        layout.addGap();
    }

    /**
     * Only adds a gap, the same as the spacing methods; the builder keeps no group state.
     */
    public void endGroup() {
        layout.addGap();
    }

    public void nextColumn() {
        layout.nextColumn();
    }

    public void nextRow() {
        layout.nextRow();
    }

    public void newRow() {
        layout.nextRow();
    }

    public void newLine() {
        layout.nextRow();
    }
}
