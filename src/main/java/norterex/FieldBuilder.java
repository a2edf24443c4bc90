/*
 * Collects labeled combos in the order they were added and turns them into one control for a
 * panel. When exactly one field was added, build() returns that field's own control unchanged.
 * Otherwise it creates a single-column grid composite without margins under the parent and moves
 * each field's control into it, so the fields stand one below another. Add all fields before
 * calling build().
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

/**
 * Puts labeled fields of a panel below each other into one control.
 */
public final class FieldBuilder {
    private final Composite parent;
    private final List<LabeledCombo> fields = new ArrayList<>();

    private FieldBuilder(@NotNull Composite parent) {
        this.parent = parent;
    }

    @NotNull
    public static FieldBuilder create(@NotNull Composite parent) {
        return new FieldBuilder(parent);
    }

    @NotNull
    public FieldBuilder add(@NotNull LabeledCombo field) {
        fields.add(field);
        return this;
    }

    @NotNull
    public Control build() {
        // A lone field gets no wrapper, so its control keeps its original parent; with no fields
        // at all an empty composite is returned.
        if (fields.size() == 1) {
            return fields.getFirst().getControl();
        }
        final Composite composite = new Composite(parent, SWT.NONE);
        final GridLayout layout = new GridLayout(1, false);
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        composite.setLayout(layout);
        for (LabeledCombo field : fields) {
            field.getControl().setParent(composite);
        }
        return composite;
    }
}
