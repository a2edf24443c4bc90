/*
 * Collects the chunks of an LLM answer as they arrive and exposes the text received so far as a
 * CharSequence. Every read delegates to a single StringBuilder.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The text of an LLM answer received so far.
 */
final class ResponseBuffer implements CharSequence {
    private final StringBuilder text = new StringBuilder();

    /**
     * Chunks are appended in arrival order, and length, charAt and subSequence reflect every chunk
     * appended up to that point.
     */
    void append(@NotNull String chunk) {
        text.append(chunk);
    }

    @Override
    public int length() {
        return text.length();
    }

    @Override
    public char charAt(int index) {
        return text.charAt(index);
    }

    @Override
    public @NotNull CharSequence subSequence(int start, int end) {
        return text.subSequence(start, end);
    }

    @Override
    public @NotNull String toString() {
        return text.toString();
    }
}
