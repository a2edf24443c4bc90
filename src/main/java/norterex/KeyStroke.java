/*
 * Holds a key and its modifier state in a normalized form, so that it can be matched against SWT
 * key events, used as a map key and shown to the user. The constructor masks the modifiers to
 * SWT.MODIFIER_MASK and lowercases letters. matches applies the same normalization to an event, so
 * a stored stroke and an incoming one compare equal whatever the case. format builds the display
 * text from the modifier flags and keyName, and toString delegates to it.
 */
package norterex;

import java.util.Objects;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.jetbrains.annotations.NotNull;

/**
 * A key with its modifiers, as SWT reports them in key events; letters match in either case.
 */
public final class KeyStroke {
    private final int modifiers;
    private final int key;

    private KeyStroke(int modifiers, int key) {
        // Masking drops every state bit that is not a modifier key, so equals, hashCode and
        // matches compare only the modifiers.
        this.modifiers = modifiers & SWT.MODIFIER_MASK;
        // Letters are stored in lowercase, so a stroke built with 'F' equals one built with 'f'.
        this.key = Character.isLetter(key) ? Character.toLowerCase(key) : key;
    }

    @NotNull
    public static KeyStroke of(int modifiers, int key) {
        return new KeyStroke(modifiers, key);
    }

    @NotNull
    public static KeyStroke create(int modifiers, int key) {
        return of(modifiers, key);
    }

    public int getModifiers() {
        return modifiers;
    }

    public int getKey() {
        return key;
    }

    public boolean matches(@NotNull Event event) {
        // The event's key code is normalized the same way the constructor normalizes, otherwise an
        // uppercase key code could never match.
        final int eventKey = Character.isLetter(event.keyCode) ? Character.toLowerCase(event.keyCode) : event.keyCode;
        return (event.stateMask & SWT.MODIFIER_MASK) == modifiers && eventKey == key;
    }

    /** The key stroke as the user reads it, for example "Ctrl+Shift+F". */
    @NotNull
    public String format() {
        final boolean mac = OsUtil.isMac();
        final StringBuilder text = new StringBuilder();
        appendModifier(text, SWT.MOD1, mac ? "\u2318" : "Ctrl");
        appendModifier(text, SWT.MOD2, mac ? "\u21E7" : "Shift");
        appendModifier(text, SWT.MOD3, mac ? "\u2325" : "Alt");
        appendModifier(text, SWT.MOD4, mac ? "\u2303" : "Win");
        // On macOS the symbols are joined with no separator; elsewhere a '+' also separates the
        // modifiers from the key, giving for example "Ctrl+Shift+F".
        if (text.length() > 0 && !mac) {
            text.append('+');
        }
        return text.append(keyName()).toString();
    }

    private void appendModifier(@NotNull StringBuilder text, int modifier, @NotNull String name) {
        if ((modifiers & modifier) != 0) {
            if (text.length() > 0 && !OsUtil.isMac()) {
                text.append('+');
            }
            text.append(name);
        }
    }

    @NotNull
    private String keyName() {
        // Function keys are named by their offset from SWT.F1, so SWT.F1 + 4 gives "F5".
        if (key >= SWT.F1 && key <= SWT.F20) {
            return "F" + (key - SWT.F1 + 1);
        }
        return switch (key) {
            case SWT.CR, SWT.KEYPAD_CR -> "Enter";
            case SWT.DEL -> "Delete";
            case SWT.BS -> "Backspace";
            case SWT.ESC -> "Esc";
            case SWT.TAB -> "Tab";
            case ' ' -> "Space";
            case SWT.INSERT -> "Insert";
            case SWT.HOME -> "Home";
            case SWT.END -> "End";
            case SWT.PAGE_UP -> "Page Up";
            case SWT.PAGE_DOWN -> "Page Down";
            case SWT.ARROW_UP -> "Up";
            case SWT.ARROW_DOWN -> "Down";
            case SWT.ARROW_LEFT -> "Left";
            case SWT.ARROW_RIGHT -> "Right";
            // Any other key is shown as its uppercase character, so 'a' is shown as "A".
            default -> String.valueOf((char) Character.toUpperCase(key));
        };
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof KeyStroke other && other.modifiers == modifiers && other.key == key;
    }

    @Override
    public int hashCode() {
        // The hash uses the same two normalized fields as equals, so equal strokes land in the
        // same bucket.
        return Objects.hash(modifiers, key);
    }

    @NotNull
    @Override
    public String toString() {
        return format();
    }
}
