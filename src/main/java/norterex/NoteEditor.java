/*
 * Builds a bordered StyledText inside a container whose own layout sizes and fills it. It adds a
 * translated Cut, Copy, Paste and Select All menu, and hands out the text trimmed or not as the
 * commit options say.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ST;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.jetbrains.annotations.NotNull;

/**
 * The multi-line editor of the text of a note, with a context menu for the clipboard; the text is trimmed as the commit
 * options say for messages.
 */
final class NoteEditor {
    @NotNull
    private final Composite container;
    @NotNull
    private final StyledText text;
    @NotNull
    private final CommitOptions options;

    NoteEditor(boolean wrap, @NotNull Point minimumSize, @NotNull CommitOptions options, @NotNull UiContext uiContext, @NotNull Composite parent) {
        this.options = options;
        container = new Composite(parent, SWT.NONE);
        // Wrapped text gets only a vertical scroll bar; without wrapping a horizontal one is
        // added.
        text = new StyledText(container, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL | (wrap ? SWT.WRAP : SWT.H_SCROLL));
        // the editor is at least as large as the minimum size
        container.setLayout(new Layout() {
            @Override
            protected Point computeSize(Composite composite, int wHint, int hHint, boolean flushCache) {
                // Each side is the larger of the text's preferred size and the minimum, e.g. a
                // preferred 120x40 with a minimum of 300x100 gives 300x100.
                final Point size = text.computeSize(wHint, hHint, flushCache);
                return new Point(Math.max(size.x, minimumSize.x), Math.max(size.y, minimumSize.y));
            }

            @Override
            protected void layout(Composite composite, boolean flushCache) {
                // On each layout the text takes the whole client area of the container.
                text.setBounds(composite.getClientArea());
            }
        });
        final Menu menu = new Menu(text);
        addItem(menu, "Cut", ST.CUT);
        addItem(menu, "Copy", ST.COPY);
        addItem(menu, "Paste", ST.PASTE);
        new MenuItem(menu, SWT.SEPARATOR);
        addItem(menu, "Select All", ST.SELECT_ALL);
        text.setMenu(menu);
    }

    private void addItem(@NotNull Menu menu, @NotNull String label, int action) {
        final MenuItem item = new MenuItem(menu, SWT.PUSH);
        item.setText(Translations.translate(label));
        // Each item runs the StyledText action given, so it acts on the current selection and
        // caret.
        item.addListener(SWT.Selection, event -> text.invokeAction(action));
    }

    @NotNull
    public Control getControl() {
        return container;
    }

    @NotNull
    public String getText() {
        final String value = text.getText();
        // strip removes leading and trailing white space, line breaks included, only when trimming
        // is on.
        return options.isTrimMessage() ? value.strip() : value;
    }

    /** Focuses the editor and shows its context menu. */
    public void openEditorMenu() {
        text.setFocus();
        final Menu menu = text.getMenu();
        // The caret offset becomes a point in the widget and then in display coordinates, so the
        // menu opens at the caret and not at the mouse.
        menu.setLocation(text.toDisplay(text.getLocationAtOffset(text.getCaretOffset())));
        menu.setVisible(true);
    }
}
