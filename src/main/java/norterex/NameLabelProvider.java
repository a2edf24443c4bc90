/*
 * Label column that shows each ConsentStore element's label and throws IllegalStateException when
 * that label is null.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;

class NameLabelProvider extends LabelColumnBase {
    NameLabelProvider(AskAiCommitAction panel, String title, Composite composite) {
        super(title, composite);
    }

    protected @NotNull String labelOf(@NotNull ConsentStore elem) {
        String label = elem.getLabel();
        if (label == null) {
            throw new IllegalStateException();
        }
        return label;
    }

    @Override
    protected @NotNull String getText(@NotNull Object obj) {
        // Elements must be ConsentStore instances; any other type fails with ClassCastException.
        return labelOf((ConsentStore) obj);
    }
}
