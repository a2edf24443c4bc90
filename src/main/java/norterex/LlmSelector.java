/*
 * Selection list that labels each provider panel with its name field; getText casts every item to
 * AbstractProviderPanel, so only panels can be added.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;

/**
 * Selection of the LLM configurations.
 */
class LlmSelector extends LabelColumnBase {
    LlmSelector(AiSetupPage aiSetupPage, String name, Composite parent) {
        super(name, parent);
    }

    @NotNull
    protected String labelOf(@NotNull AbstractProviderPanel element) {
        return element.name;
    }

    @Override
    @NotNull
    protected String getText(@NotNull Object element) {
        return labelOf((AbstractProviderPanel) element);
    }
}
