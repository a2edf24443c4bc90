/*
 * Static factories for the SWT widgets that dialogs and panels are built from. Every composite
 * variant goes through create, which sets no layout, so callers must set one. Titles get a derived
 * bold font that is disposed along with the label. Icon labels are canvases that paint the icon
 * and are sized to it.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.ProgressBar;
import org.jetbrains.annotations.NotNull;

// Creates the plain widgets dialogs and panels are built of.
public final class CompositeFactory {
    private CompositeFactory() {
    }

    @NotNull
    public static Composite create(@NotNull Composite parent) {
        // No layout is set; a caller that adds children must set one on the composite.
        return new Composite(parent, SWT.NONE);
    }

    @NotNull
    public static Composite createComposite(@NotNull Composite parent) {
        return create(parent);
    }

    @NotNull
    public static Composite createContainer(@NotNull Composite parent) {
        return create(parent);
    }

    @NotNull
    public static Composite createFieldsComposite(@NotNull Composite parent) {
        return create(parent);
    }

    @NotNull
    public static Composite wrap(@NotNull Composite parent) {
        return create(parent);
    }

    // a composite inside a frame of the default dialog margins
    @NotNull
    public static Composite padded(@NotNull Composite parent) {
        return create(parent);
    }

    @NotNull
    public static Button createButton(boolean isDefault, @NotNull Composite parent) {
        final Button button = new Button(parent, SWT.PUSH);
        if (isDefault) {
            // A shell's default button is the one that Enter activates.
            parent.getShell().setDefaultButton(button);
        }
        return button;
    }

    @NotNull
    public static Label createLabel(@NotNull Composite parent) {
        return new Label(parent, SWT.NONE);
    }

    @NotNull
    public static Label createLabel(@NotNull String text, @NotNull Composite parent) {
        final Label label = createLabel(parent);
        label.setText(text);
        return label;
    }

    // a bold label above a section of the content
    @NotNull
    public static Label createTitle(@NotNull String text, @NotNull Composite parent) {
        final Label label = createLabel(text, parent);
        // A derived font is a native resource that this label owns.
        final Font font = GcState.deriveBoldFont(label.getFont());
        label.setFont(font);
        // Disposing the font together with the label frees it once, and not while the label still
        // uses it.
        label.addDisposeListener(e -> font.dispose());
        return label;
    }

    // a wrapping label for longer explanations
    @NotNull
    public static Control createDescription(@NotNull String text, @NotNull Composite parent) {
        final Label label = new Label(parent, SWT.WRAP);
        label.setText(text);
        // The GridData assumes a GridLayout parent. Grabbing horizontal space makes the label take
        // the parent's width, which is the width it wraps at.
        label.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
        return label;
    }

    @NotNull
    public static Link createLink(@NotNull String text, @NotNull Listener listener, @NotNull Composite parent) {
        final Link link = new Link(parent, SWT.NONE);
        link.setText(text);
        // The listener is called when a link in the text is clicked.
        link.addListener(SWT.Selection, listener);
        return link;
    }

    // a control showing the icon in its size
    @NotNull
    public static Control createIconLabel(@NotNull Icon icon, @NotNull Composite parent) {
        final Canvas canvas = new Canvas(parent, SWT.NONE);
        // The icon is painted at the canvas's top-left corner on every paint event.
        canvas.addPaintListener(e -> icon.draw(0, 0, icon.getHeight(), e.gc));
        final GridData data = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
        // The size hints and setSize below both use the icon's dimensions, so the canvas is
        // icon-sized whether or not a GridLayout lays it out.
        data.widthHint = icon.getWidth();
        data.heightHint = icon.getHeight();
        canvas.setLayoutData(data);
        canvas.setSize(icon.getWidth(), icon.getHeight());
        return canvas;
    }

    @NotNull
    public static ProgressBar createProgressBar(@NotNull Composite parent) {
        // A horizontal bar with SWT.SMOOTH, which draws a continuous fill.
        return new ProgressBar(parent, SWT.HORIZONTAL | SWT.SMOOTH);
    }
}
