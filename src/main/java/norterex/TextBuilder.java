package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Builds a text with simple styles and links, for notices, tooltips and descriptions.
 */
public interface TextBuilder {
    @NotNull
    TextBuilder append(@NotNull String text);

    @NotNull
    TextBuilder appendBold(@NotNull String text);

    @NotNull
    TextBuilder appendItalic(@NotNull String text);

    @NotNull
    TextBuilder appendUnderlined(@NotNull String text);

    /** Appends a text that, when clicked, opens the target or runs the action of that id. */
    @NotNull
    TextBuilder appendLink(@NotNull String text, @NotNull String target);

    /** Ends the current line and adds {@code count - 1} empty lines. */
    @NotNull
    TextBuilder appendLines(int count);

    @NotNull
    default TextBuilder append(@NotNull String text, @NotNull String target) {
        return appendLink(text, target);
    }

    /** Appends the text in the style; builders without styles append it plainly. */
    default TextBuilder append(@NotNull String text, @Nullable TextStyle style) {
        return append(text);
    }

    @NotNull
    default TextBuilder appendEmphasis(@NotNull String text) {
        return appendItalic(text);
    }

    @NotNull
    default TextBuilder appendEmphasized(@NotNull String text) {
        return appendItalic(text);
    }

    @NotNull
    default TextBuilder appendHighlight(@NotNull String text) {
        return appendBold(text);
    }

    @NotNull
    default TextBuilder appendLabel(@NotNull String text) {
        return appendBold(text);
    }

    @NotNull
    default TextBuilder appendLine(@NotNull String text) {
        append(text);
        return appendLines(1);
    }

    @NotNull
    default TextBuilder appendLineBreaks(int count) {
        return appendLines(count);
    }

    @NotNull
    default TextBuilder appendNewlines(int count) {
        return appendLines(count);
    }

    @NotNull
    default TextBuilder newLines(int count) {
        return appendLines(count);
    }

    /** Starts an item of a list: numbered lists are not supported, so both show a bullet. */
    @NotNull
    default TextBuilder appendBullet(@Nullable Boolean numbered) {
        return append("\u2022 ");
    }
}
