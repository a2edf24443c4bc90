package norterex;

import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Puts a control of the partial clone options into a small panel, optionally with a help sign whose tooltip explains
 * the option.
 */
final class PartialCloneHelper {
    private final boolean withHelp;
    @Nullable
    private Label helpLabel;

    PartialCloneHelper(boolean withHelp) {
        this.withHelp = withHelp;
    }

    @NotNull
    Composite createPanel(@NotNull Composite parent) {
        final RowLayout layout = new RowLayout(SWT.HORIZONTAL);
        layout.marginLeft = layout.marginRight = layout.marginTop = layout.marginBottom = 0;
        layout.center = true;
        final Composite panel = new Composite(parent, SWT.NONE);
        panel.setLayout(layout);
        return panel;
    }

    /** Adds the help sign after the control and returns the panel that holds both. */
    @NotNull
    Control wrap(@NotNull Control control) {
        if (withHelp) {
            helpLabel = new Label(control.getParent(), SWT.NONE);
            helpLabel.setText("(?)");
        }
        return control.getParent();
    }

    void setHelpText(@NotNull String key, @NotNull Consumer<HelpText> content) {
        final HelpText text = new HelpText();
        content.accept(text);
        if (helpLabel != null) {
            helpLabel.setData("helpKey", key);
            helpLabel.setToolTipText(text.toString());
        }
    }

    /** The text of the help: a title and paragraphs, each paragraph after the given number of line breaks. */
    static final class HelpText {
        private final StringBuilder text = new StringBuilder();
        private int size = 1;

        void appendTitle(@NotNull String title) {
            text.append(title);
        }

        void setSize(int size) {
            this.size = size;
        }

        void append(@NotNull String paragraph) {
            if (text.length() > 0) {
                text.append("\n".repeat(Math.max(1, size)));
            }
            text.append(paragraph);
        }

        @Override
        public String toString() {
            return text.toString();
        }
    }
}
