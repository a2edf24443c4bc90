package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The text shown by a text view.
 */
public interface TextModel {
    @NotNull
    String getText();
}
