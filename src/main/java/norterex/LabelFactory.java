/*
 * Turns texts written in a small markup into SWT controls: a "[target text]" pair becomes a link
 * in a Link widget, "*text*" loses its asterisks, and "\_" becomes "_". createWithStyle chooses
 * between a Link and a Label, and most of the overloads delegate to it. applyStyle then sets a
 * font, a color, or both from a TextStyle, and a width other than SWT.DEFAULT becomes a grid width
 * hint. applyStyle ignores a style of any other type.
 */
package norterex;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.TextStyle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

// Creates labels from texts with a light markup: [url text] for links, *text* for emphasis.
public final class LabelFactory {
    /**
     * Group 1 is the link target up to the first white-space and group 2 the text up to the
     * closing bracket, so "[target some text]" gives target "target" and text "some text".
     */
    private static final Pattern LINK = Pattern.compile("\\[(\\S+)\\s+([^\\]]+)]");

    private LabelFactory() {
    }

    @NotNull
    public static Label createLabel(@NotNull Composite parent) {
        return new Label(parent, SWT.NONE);
    }

    @NotNull
    public static Label create(@NotNull String text, @Nullable Object style, @NotNull Composite parent) {
        final Label label = new Label(parent, SWT.NONE);
        label.setText(plainText(text));
        applyStyle(label, style);
        return label;
    }

    @NotNull
    public static Control create(@NotNull String text, @Nullable Object style, int width, @NotNull Composite parent) {
        return createWithStyle(text, style, width, parent, null);
    }

    @NotNull
    public static Control create(@NotNull String text, @Nullable Object style, int width, @NotNull Composite parent, @Nullable Object labelStyle) {
        return createWithStyle(text, style, width, parent, labelStyle);
    }

    @NotNull
    public static Control create(@NotNull String text, @Nullable Object font, @Nullable Object labelStyle, @NotNull Composite parent) {
        // labelStyle serves as the link handling here.
        final Control control = createWithStyle(text, font, SWT.DEFAULT, parent, labelStyle);
        // It is then applied as a style after font, so a Font, Color or TextStyle given here
        // overrides the style that font set.
        applyStyle(control, labelStyle);
        return control;
    }

    @NotNull
    public static Label createLabel(@NotNull String text, @Nullable Object style, @NotNull Composite parent) {
        return create(text, style, parent);
    }

    @NotNull
    public static Control createLabel(@NotNull String text, @Nullable Object style, int width, @NotNull Composite parent) {
        return createWithStyle(text, style, width, parent, null);
    }

    @NotNull
    public static Control createLabel(@NotNull String text, @Nullable Object style, int width, @NotNull Composite parent, @Nullable Object labelStyle) {
        return createWithStyle(text, style, width, parent, labelStyle);
    }

    @NotNull
    public static Control createWrappingLabel(@NotNull String text, @Nullable Object style, int width, @NotNull Composite parent) {
        return createWithStyle(text, style, width, parent, null);
    }

    @NotNull
    public static Control createLink(@NotNull String text, @Nullable Object style, int width, @NotNull Composite parent, @Nullable Object linkHandler) {
        return createWithStyle(text, style, width, parent, linkHandler);
    }

    // a wrapping label, or a link widget if the text contains links; width is the wrap width or SWT.DEFAULT
    @NotNull
    public static Control createWithStyle(@NotNull String text, @Nullable Object style, int width, @NotNull Composite parent, @Nullable Object labelStyle) {
        final Control control;
        final Matcher matcher = LINK.matcher(text);
        // The first match decides that a Link is used, and its target is kept for the context
        // menu.
        if (matcher.find()) {
            final String firstHref = matcher.group(1);
            final Link link = new Link(parent, SWT.WRAP);
            // Each match becomes an anchor element. The '$' is escaped because replaceAll treats
            // '$' in the replacement as a group reference. plainText then strips emphasis markers
            // from the whole result.
            link.setText(plainText(matcher.replaceAll(m -> "<a href=\"" + m.group(1).replace("$", "\\$") + "\">" + m.group(2).replace("$", "\\$") + "</a>")));
            // A Listener receives the link's selection events directly. A LinkActivationHandler
            // gets the activated target and builds a context menu. Otherwise the target is opened
            // with the system's default program.
            if (labelStyle instanceof Listener listener) {
                link.addListener(SWT.Selection, listener);
            } else if (labelStyle instanceof LinkActivationHandler handler) {
                link.addListener(SWT.Selection, e -> handler.onLinkActivated(e.text, null));
                link.addListener(SWT.MenuDetect, e -> {
                    final Menu menu = new Menu(link);
                    // The menu is built for the first link's target, whichever link the pointer is
                    // over.
                    handler.populateLinkMenu(firstHref, null, new MenuBuilder(false, menu), link);
                    menu.setVisible(true);
                });
            } else {
                link.addListener(SWT.Selection, e -> Program.launch(e.text));
            }
            control = link;
        } else {
            // Without a width the label does not wrap; with one it wraps at the width hint set
            // below.
            final Label label = new Label(parent, width == SWT.DEFAULT ? SWT.NONE : SWT.WRAP);
            label.setText(plainText(text));
            control = label;
        }
        applyStyle(control, style);
        if (width != SWT.DEFAULT) {
            // The width hint fixes the preferred width, so a wrapping label or link computes its
            // height for that width.
            final GridData data = new GridData(SWT.FILL, SWT.BEGINNING, false, false);
            data.widthHint = width;
            control.setLayoutData(data);
        }
        return control;
    }

    @NotNull
    public static StyledText createStyledText(@NotNull Composite parent, @Nullable Object style) {
        // The text is read-only, and copying the parent's background makes it look like a label
        // while it still allows selecting text.
        final StyledText text = new StyledText(parent, SWT.READ_ONLY | SWT.WRAP);
        text.setEditable(false);
        text.setBackground(parent.getBackground());
        applyStyle(text, style);
        return text;
    }

    private static String plainText(@NotNull String text) {
        // Removes the asterisks around each run of text that has no asterisk in it, so "a *b* c"
        // becomes "a b c", and then unescapes "\_" to "_".
        return text.replaceAll("\\*([^*]+)\\*", "$1").replace("\\_", "_");
    }

    // styles are fonts, colors or text styles combining both
    private static void applyStyle(@NotNull Control control, @Nullable Object style) {
        if (style instanceof Font font) {
            control.setFont(font);
        } else if (style instanceof Color color) {
            control.setForeground(color);
        } else if (style instanceof TextStyle textStyle) {
            // Only the non-null parts of a TextStyle are applied, so a style with just a color
            // keeps the control's font.
            if (textStyle.font != null) {
                control.setFont(textStyle.font);
            }
            if (textStyle.foreground != null) {
                control.setForeground(textStyle.foreground);
            }
        }
    }
}
