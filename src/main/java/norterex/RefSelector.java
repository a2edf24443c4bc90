/*
 * Builds a two-column panel with a label and a combo, and keeps the branches behind the combo's
 * items in the same order. It maps the picked or typed text back to a branch by name, not by
 * index. setRemoteRefs rebuilds the list and the items together.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A labeled combo to choose one of the remote branches; an editable one also takes a typed branch name.
 */
final class RefSelector {
    @NotNull
    private final Label label;
    @NotNull
    private final Input input;
    private final List<Branch> branches = new ArrayList<>();

    RefSelector(@NotNull String name, @NotNull Composite parent, boolean editable) {
        final Composite panel = new Composite(parent, SWT.NONE);
        panel.setLayout(new GridLayout(2, false));
        label = new Label(panel, SWT.NONE);
        label.setText(name + ":");
        // A combo that is not editable is read-only, so only listed names can be chosen.
        input = new Input(new Combo(panel, editable ? SWT.DROP_DOWN : SWT.DROP_DOWN | SWT.READ_ONLY));
    }

    @NotNull
    Input getControl() {
        return input;
    }

    /** Starts without branches until the remote refs are known. */
    void init() {
        setRemoteRefs(List.of(), null);
    }

    void setArgs(@NotNull ButtonArgs args) {
        args.register(label);
    }

    void setRemoteRefs(@NotNull Collection<Branch> refs, @Nullable Branch preferred) {
        // The list and the combo items are rebuilt in the same order, so combo item i shows
        // branches.get(i).
        branches.clear();
        branches.addAll(refs);
        final Combo combo = input.combo;
        combo.removeAll();
        for (Branch branch : branches) {
            combo.add(branch.getShortName());
        }
        // The preferred branch is found with equals. When it is absent, a read-only combo that has
        // branches falls back to the first one, while an editable combo selects nothing.
        final int index = preferred != null ? branches.indexOf(preferred) : -1;
        if (index >= 0) {
            combo.select(index);
        } else if (!branches.isEmpty() && (combo.getStyle() & SWT.READ_ONLY) != 0) {
            combo.select(0);
        }
    }

    /** The chosen branch; null when none is chosen or the typed name is no known branch. */
    @Nullable
    Branch getSelection() {
        // The text is stripped and compared with both the short and the full name, so typing
        // either finds the branch; the first match in list order wins.
        final String text = input.combo.getText().strip();
        for (Branch branch : branches) {
            if (branch.getShortName().equals(text) || branch.getName().equals(text)) {
                return branch;
            }
        }
        return null;
    }

    boolean hasSelection() {
        return getSelection() != null;
    }

    int getItemCount() {
        return input.combo.getItemCount();
    }

    void setEnabled(boolean enabled) {
        label.setEnabled(enabled);
        input.combo.setEnabled(enabled);
    }

    /** The combo, as the editor that a page validates. */
    static final class Input extends Editor implements ControlProvider {
        @NotNull
        private final Combo combo;

        private Input(@NotNull Combo combo) {
            this.combo = combo;
        }

        @Override
        public Control getControl() {
            return combo;
        }

        @Override
        public boolean setFocus() {
            return combo.setFocus();
        }
    }
}
