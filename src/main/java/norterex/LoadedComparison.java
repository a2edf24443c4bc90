/*
 * Reads the two sides of a file comparison into LoadedContent values. The public load runs the
 * same per-side routine for left and right: it reads all bytes, marks unreadable, oversized or
 * binary input as skipped, decodes UTF-8 text and detects its line ending.
 */
package norterex;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The two sides of a file compare, read from their contents.
 */
public final class LoadedComparison {
    @NotNull
    private final LoadedContent left;
    @NotNull
    private final LoadedContent right;

    private LoadedComparison(@NotNull LoadedContent left, @NotNull LoadedContent right) {
        this.left = left;
        this.right = right;
    }

    /**
     * Reads both contents; with options, a side that is binary or larger than their limit is skipped. A side's
     * separator provider gives the line ending of a text that has no line break.
     */
    @NotNull
    public static LoadedComparison load(@Nullable LineSeparatorProvider leftSeparator, @Nullable LineSeparatorProvider rightSeparator, @Nullable IoStreamHandler leftContent, @Nullable IoStreamHandler rightContent, @Nullable CompareOptions options, @NotNull UiContext uiContext) {
        return new LoadedComparison(load(leftSeparator, leftContent, options, uiContext), load(rightSeparator, rightContent, options, uiContext));
    }

    @NotNull
    private static LoadedContent load(@Nullable LineSeparatorProvider separator, @Nullable IoStreamHandler content, @Nullable CompareOptions options, @NotNull UiContext uiContext) {
        // The fallback is CRLF only when the separator provider returns exactly \r\n; any other
        // value or a missing provider means LF.
        final LineEnding fallback = separator != null && "\r\n".equals(separator.getSeparator()) ? LineEnding.CRLF : LineEnding.LF;
        if (content == null) {
            // A missing content stream gives an empty side that is not skipped, not an error.
            return new LoadedContent("", fallback, false);
        }
        final byte[] bytes;
        try {
            bytes = (byte[]) content.read(input -> input.readAllBytes());
        } catch (IOException ex) {
            Dialogs.showError("sgCompareFileRead", Translations.translate("Compare"), Translations.translate("The file could not be read."), ex.getMessage(), false, uiContext);
            // After a read failure the user sees an error dialog and the side is marked skipped.
            return new LoadedContent("", fallback, true);
        }
        // Without options, neither the size limit nor binary detection applies.
        if (options != null && (bytes.length > options.getSizeLimit() || BinaryDetector.isBinary(bytes))) {
            return new LoadedContent("", fallback, true);
        }
        final String text = new String(bytes, StandardCharsets.UTF_8);
        return new LoadedContent(text, lineEnding(text, fallback), false);
    }

    @NotNull
    private static LineEnding lineEnding(@NotNull String text, @NotNull LineEnding fallback) {
        boolean crlf = false;
        boolean lf = false;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '\n') {
                // Each \n is classified by the character before it; a lone \r is never counted.
                if (i > 0 && text.charAt(i - 1) == '\r') {
                    crlf = true;
                } else {
                    lf = true;
                }
            }
        }
        if (crlf && lf) {
            return LineEnding.MIXED;
        }
        // Text with no line break keeps the fallback; e.g. a\r\nb\n sets both flags and gives
        // MIXED.
        return crlf ? LineEnding.CRLF : lf ? LineEnding.LF : fallback;
    }

    @NotNull
    public LoadedContent getLeft() {
        return left;
    }

    @NotNull
    public LoadedContent getRight() {
        return right;
    }
}
