/*
 * Offers file name suggestions under the caret of a text field once attach has hooked it up. Each
 * edit takes the word before the caret and collects the supplier's names that start with it. It
 * then opens or refreshes a popup listing them with the first one selected; when nothing matches,
 * the popup closes. Keys in the field move the selection, insert it over the word, or close the
 * popup. Losing focus closes it unless focus went to the list.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.TreeSet;
import java.util.function.Supplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Offers the names of files while the user types a word into a text field: a popup lists the matches,
 * Enter or a double click inserts the chosen one, Escape closes the popup.
 */
final class FileNameCompletion {
    /**
     * Shorter words get no suggestions, so a single typed letter never opens the popup.
     */
    private static final int MIN_PREFIX = 2;

    private final boolean nameOnly;
    @NotNull
    private final Supplier<? extends Collection<?>> files;
    @Nullable
    private Shell popup;
    @Nullable
    private org.eclipse.swt.widgets.List list;

    /** With nameOnly the last segments of the paths are offered, else the whole paths. */
    FileNameCompletion(boolean nameOnly, @NotNull Supplier<? extends Collection<?>> files) {
        this.nameOnly = nameOnly;
        this.files = files;
    }

    void attach(@NotNull Text text) {
        text.addListener(SWT.Modify, event -> update(text));
        text.addListener(SWT.KeyDown, event -> onKey(text, event));
        // The focus check is posted to run later, once the new focus control is known, so a click
        // into the list does not close the popup.
        text.addListener(SWT.FocusOut, event -> text.getDisplay().asyncExec(() -> closeUnlessFocused(text)));
        text.addListener(SWT.Dispose, event -> close());
    }

    private void onKey(@NotNull Text text, @NotNull Event event) {
        final org.eclipse.swt.widgets.List list = this.list;
        if (popup == null || list == null) {
            return;
        }
        switch (event.keyCode) {
            case SWT.ESC -> {
                close();
                event.doit = false;
            }
            case SWT.ARROW_DOWN, SWT.ARROW_UP -> {
                final int step = event.keyCode == SWT.ARROW_DOWN ? 1 : -1;
                // floorMod wraps at both ends. With 5 items, up from 0 gives 4 and down from 4
                // gives 0; with no selection (-1), down gives 0.
                list.select(Math.floorMod(list.getSelectionIndex() + step, list.getItemCount()));
                event.doit = false;
            }
            case SWT.CR, SWT.KEYPAD_CR -> {
                insert(text);
                event.doit = false;
            }
            default -> {
            }
        }
    }

    private void update(@NotNull Text text) {
        final String prefix = currentWord(text);
        final List<String> matches = prefix.length() < MIN_PREFIX ? List.of() : findMatches(prefix);
        if (matches.isEmpty()) {
            close();
            return;
        }
        if (popup == null) {
            final Shell shell = new Shell(text.getShell(), SWT.ON_TOP | SWT.TOOL);
            shell.setLayout(new FillLayout());
            final org.eclipse.swt.widgets.List newList = new org.eclipse.swt.widgets.List(shell, SWT.SINGLE | SWT.V_SCROLL);
            newList.addListener(SWT.DefaultSelection, event -> insert(text));
            newList.addListener(SWT.FocusOut, event -> text.getDisplay().asyncExec(() -> closeUnlessFocused(text)));
            popup = shell;
            list = newList;
        }
        list.setItems(matches.toArray(new String[0]));
        list.select(0);
        final Point caret = text.toDisplay(text.getCaretLocation());
        // The popup sits one line below the caret, 300 wide, and tall enough for at most eight
        // items plus a small margin.
        popup.setBounds(caret.x, caret.y + text.getLineHeight(), 300, Math.min(matches.size(), 8) * list.getItemHeight() + 4);
        popup.setVisible(true);
    }

    @NotNull
    private List<String> findMatches(@NotNull String prefix) {
        // The case-insensitive sorted set keeps one of the names that differ only in case and
        // keeps them in alphabetical order.
        final TreeSet<String> result = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
        for (Object file : files.get()) {
            String candidate = String.valueOf(file).replace('\\', '/');
            if (nameOnly) {
                candidate = candidate.substring(candidate.lastIndexOf('/') + 1);
            }
            // The prefix test ignores case. A name exactly equal to the typed word is left out,
            // since choosing it would change nothing.
            if (candidate.regionMatches(true, 0, prefix, 0, prefix.length()) && !candidate.equals(prefix)) {
                result.add(candidate);
            }
        }
        return new ArrayList<>(result);
    }

    private void insert(@NotNull Text text) {
        final org.eclipse.swt.widgets.List list = this.list;
        if (list == null || list.getSelectionIndex() < 0) {
            return;
        }
        final String choice = list.getItem(list.getSelectionIndex());
        final int caret = text.getCaretPosition();
        // Selecting the typed word makes the insert replace it. For example, with the caret at 10
        // after a four-letter word, characters 6 to 10 are replaced.
        text.setSelection(caret - currentWord(text).length(), caret);
        close();
        text.insert(choice);
    }

    // the characters before the caret up to the last white space
    @NotNull
    private static String currentWord(@NotNull Text text) {
        final String content = text.getText();
        final int end = Math.min(text.getCaretPosition(), content.length());
        int start = end;
        while (start > 0 && !Character.isWhitespace(content.charAt(start - 1))) {
            start--;
        }
        return content.substring(start, end);
    }

    private void closeUnlessFocused(@NotNull Text text) {
        final Control focus = text.isDisposed() ? null : text.getDisplay().getFocusControl();
        // The popup closes when no control of the display has focus, the field is disposed, or
        // focus went anywhere but the field or the list.
        if (focus == null || (focus != text && focus != list)) {
            close();
        }
    }

    private void close() {
        if (popup != null && !popup.isDisposed()) {
            popup.dispose();
        }
        // Both fields are cleared even if the shell was already disposed, so the next update
        // builds a fresh popup.
        popup = null;
        list = null;
    }
}
