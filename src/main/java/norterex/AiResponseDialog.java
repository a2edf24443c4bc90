/*
 * Shows a response text in a dialog. The dialog has a markdown-styled text area, an optional
 * footer label above it, a copy link below it and a single Cancel button. createContents builds
 * the response area and the button bar into one composite, and disposeContent releases that
 * composite.
 */
package norterex;

import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class AiResponseDialog extends BaseDialog {
    @NotNull
    private final String responseText;
    @Nullable
    private final String footerText;
    private Composite contentComposite;

    /**
     * Footer may be null; then no footer row is added to the layout.
     */
    public AiResponseDialog(@NotNull String title, @NotNull String content, @Nullable String footer, @NotNull HelpSource help, @NotNull UiContext context) {
        super(268437616, "sgAiResponseOutput", context);
        if (title == null) {
            failNull(0);
        }

        if (content == null) {
            failNull(1);
        }

        if (help == null) {
            failNull(2);
        }

        if (context == null) {
            failNull(3);
        }

        this.responseText = content;
        this.footerText = footer;
        this.setTitle(title);
        this.setHelp("ai.responseOutput", help);
    }

    @Override
    protected void disposeContent() {
        // Releases the composite built in createContents.
        GcState.dispose(this.contentComposite);
    }

    @Override
    protected void createContents(@NotNull Shell parent) {
        if (parent == null) {
            failNull(4);
        }

        this.contentComposite = CompositeFactory.create(parent);
        DialogLayout.arrange(this.buildResponseArea(this.contentComposite), this.buildButtonBar(this.contentComposite), this.contentComposite);
    }

    @NotNull
    private Control buildResponseArea(@NotNull Composite parent) {
        if (parent == null) {
            failNull(5);
        }

        // Margins and size limits below are multiplied by this scale, so every pixel value follows
        // the parent's scale.
        int scale = GcState.getScale(parent);
        Composite composite = CompositeFactory.create(parent);
        StyledText styledText = new StyledText(composite, 586);
        styledText.setMargins(2 * scale, 2 * scale, 2 * scale, 2 * scale);
        // Plain text is set before measuring, so the preferred size comes from the raw response;
        // markdown styling is applied afterwards.
        styledText.setText(this.responseText);
        Point preferredSize = TextSizing.measure(styledText);
        // Width is capped at 700 scaled units, and height is kept between 100 and 300. With scale
        // 2 and a preferred size of 1800 by 150, the area gets 1400 by 200.
        int width = Math.min(700 * scale, preferredSize.x);
        int height = Math.min(300 * scale, Math.max(100 * scale, preferredSize.y));
        TextSizing.setSize(styledText, new Point(width, height));
        StyledTextBuilder styledTextBuilder = new StyledTextBuilder();
        // Renders markdown into the builder and applies it to the already filled widget.
        MarkdownRenderer.render(this.responseText, styledTextBuilder, ThreadResolver.DEFAULT);
        styledTextBuilder.applyTo(styledText);
        // Copies the raw response string, not the styled text.
        Link copyLink = CompositeFactory.createLink("<a href=\"click\">Copy to Clipboard</a>", (event) -> {
            UiThread.copyToClipboard(this.responseText);
        }, composite);
        DialogBuilder builder = DialogBuilder.of(composite);
        // Row order: footer if present, then the filling text area, then the copy link aligned to
        // the end.
        if (this.footerText != null) {
            builder.add(LabelFactory.create(this.footerText, UiThread.getFontFactory().get(), 400 * GcState.getScale(composite), composite));
            builder.nextRow();
        }

        builder.addFilling(styledText);
        builder.nextRow();
        builder.add(copyLink, Alignment.END);
        if (composite == null) {
            failNull(6);
        }

        return composite;
    }

    /**
     * Only a Cancel button with id -1 is added, and it is registered as the dialog's cancel
     * button.
     */
    private Control buildButtonBar(Composite parent) {
        ButtonBar buttonBar = new ButtonBar(parent);
        DialogButton cancelButton = new DialogButton(this, Translations.cancel(), -1);
        this.setCancelButton(buttonBar.addButton(cancelButton, ButtonType.CANCEL));
        return buttonBar.build();
    }

    /**
     * Index 6 is the null-return check in buildResponseArea and raises IllegalStateException.
     * Other indices map to argument positions, e.g. index 2 (help) reports 3; unlisted ones such
     * as 0 or 5 report 0.
     */
    private static void failNull(int index) {
        String format;
        switch (index) {
            case 6:
                format = "@NotNull method must not return null";
                break;
            default:
                format = "Argument %s for @NotNull parameter must not be null";
        }

        Object[] args = new Object[index == 6 ? 0 : 1];
        switch (index) {
            default:
                switch (index) {
                    case 1:
                        args[0] = "1";
                        break;
                    case 2:
                        args[0] = "3";
                        break;
                    case 3:
                        args[0] = "4";
                        break;
                    default:
                        args[0] = "0";
                }
            case 6:
                break;
        }

        String message = String.format(format, args);
        RuntimeException exception;
        switch (index) {
            case 6:
                exception = new IllegalStateException(message);
                break;
            default:
                exception = new IllegalArgumentException(message);
        }

        throw exception;
    }
}
