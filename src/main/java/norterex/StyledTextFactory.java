package norterex;

import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;

/**
 * Creates read-only styled text areas and fills them through a renderer.
 */
final class StyledTextFactory {
    private StyledTextFactory() {
    }

    /** A read-only, scrollable text area in the font, twenty lines of the given line height high, filled by the renderer. */
    @NotNull
    static StyledText create(int lineHeight, @NotNull FontSettings font, @NotNull Composite parent, @NotNull Consumer<StyledText> renderer) {
        final StyledText text = new StyledText(parent, SWT.BORDER | SWT.MULTI | SWT.READ_ONLY | SWT.H_SCROLL | SWT.V_SCROLL);
        text.setFont(font.getFont());
        final GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
        data.heightHint = lineHeight * 20;
        text.setLayoutData(data);
        renderer.accept(text);
        return text;
    }
}
