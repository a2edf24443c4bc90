package norterex;

import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

/**
 * Escapes text for the place of a control it is shown in.
 */
final class TextEscaper {
    private TextEscaper() {
    }

    /** In labels and links an ampersand marks the mnemonic, so it is doubled to be shown. */
    @NotNull
    public static String escape(@NotNull String text, @NotNull ArgumentItem kind, @NotNull Control control) {
        return kind == ArgumentItem.label ? text.replace("&", "&&") : text;
    }
}
