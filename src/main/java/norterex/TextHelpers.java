/*
 * Builds a "(?)" label whose tooltip is help text written by the caller's Consumer into a
 * TextBuilder, and stores the help key on the label under "help". PlainTextBuilder turns that text
 * into plain characters, dropping bold, italic, underline and link formatting.
 */
package norterex;

import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.jetbrains.annotations.NotNull;

/**
 * Small help marks beside options: a "?" whose tooltip shows the built help text.
 */
final class TextHelpers {
    private TextHelpers() {
    }

    @NotNull
    static Control create(@NotNull String helpKey, @NotNull Consumer<TextBuilder> content, @NotNull Composite parent) {
        // The builder runs to completion before the label exists, so the tooltip receives the full
        // text at once.
        final PlainTextBuilder builder = new PlainTextBuilder();
        content.accept(builder);
        final Label label = new Label(parent, SWT.NONE);
        label.setText("(?)");
        label.setData("help", helpKey);
        label.setToolTipText(builder.text.toString());
        return label;
    }

    static final class PlainTextBuilder implements TextBuilder {
        final StringBuilder text = new StringBuilder();

        @NotNull
        @Override
        public TextBuilder append(@NotNull String s) {
            text.append(s);
            return this;
        }

        @NotNull
        @Override
        public TextBuilder appendBold(@NotNull String s) {
            // Bold, italic, underline and links all reduce to the plain text; a link's target is
            // dropped.
            return append(s);
        }

        @NotNull
        @Override
        public TextBuilder appendItalic(@NotNull String s) {
            return append(s);
        }

        @NotNull
        @Override
        public TextBuilder appendUnderlined(@NotNull String s) {
            return append(s);
        }

        @NotNull
        @Override
        public TextBuilder appendLink(@NotNull String s, @NotNull String target) {
            return append(s);
        }

        @NotNull
        @Override
        public TextBuilder appendLines(int count) {
            // A negative count is clamped to 0 and adds no line break; each line break is a single
            // \n.
            return append("\n".repeat(Math.max(0, count)));
        }
    }
}
