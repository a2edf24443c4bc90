/*
 * Splits a streamed response into reasoning and content. Text that starts with the open tag goes
 * to reasoning up to and including the close tag, and what follows goes to content. Text is
 * buffered until enough has arrived to compare with the open tag. Once no tag is found, or the
 * close tag has been seen, the buffer is dropped and later text passes straight through as
 * content.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class ThinkTagFilter implements TextSink {
    @NotNull
    private final String openTag;
    @NotNull
    private final String closeTag;
    private final TextSink downstream;
    /**
     * Non-null until the tag decision is final; null means pass-through mode.
     */
    @Nullable
    private StringBuilder buffer;
    private boolean inThink;

    public static ThinkTagFilter create(@NotNull TextSink downstream) {
        if (downstream == null) {
            failNull(0);
        }

        return new ThinkTagFilter("<think>\n", "\n</think>\n", downstream);
    }

    private ThinkTagFilter(@NotNull String openTag, @NotNull String closeTag, @NotNull TextSink downstream) {
        if (openTag == null) {
            failNull(1);
        }

        if (closeTag == null) {
            failNull(2);
        }

        if (downstream == null) {
            failNull(3);
        }
        this.buffer = new StringBuilder();
        this.openTag = openTag;
        this.closeTag = closeTag;
        this.downstream = downstream;
    }

    @Override
    public void appendContent(@NotNull String data) {
        if (data == null) {
            failNull(4);
        }

        if (this.buffer != null) {
            int previousLength = this.buffer.length();
            this.buffer.append(data);
            String chunk;
            // Decided only once the buffer holds the open tag's 8 characters; shorter input waits.
            // If the prefix differs, the whole buffer goes out as content.
            if (!this.inThink && this.buffer.length() >= this.openTag.length()) {
                if (!this.buffer.substring(0, this.openTag.length()).equals(this.openTag)) {
                    this.downstream.appendContent(this.buffer.toString());
                    this.buffer = null;
                    return;
                }

                this.inThink = true;
                // Text buffered by earlier calls is still unsent and goes out as reasoning now.
                // E.g. chunks "<th" then "ink>\nhi" send "<th" here and "ink>\nhi" just below.
                chunk = this.buffer.substring(0, previousLength);
                if (chunk.length() > 0) {
                    this.downstream.appendReasoning(chunk);
                }
            }

            if (this.inThink) {
                // Searching from one tag length before the new data finds a close tag split across
                // two chunks.
                if (this.buffer.indexOf(this.closeTag, Math.max(0, previousLength - this.closeTag.length())) >= 0) {
                    int closeIndex = this.buffer.toString().lastIndexOf(this.closeTag);
                    // Only reasoning from this call up to the tag's end is still unsent; the text
                    // after the tag, possibly empty, goes out as content.
                    if (previousLength < closeIndex + this.closeTag.length()) {
                        chunk = this.buffer.substring(previousLength, closeIndex + this.closeTag.length());
                        if (chunk.length() > 0) {
                            this.downstream.appendReasoning(chunk);
                        }
                    }

                    chunk = this.buffer.substring(closeIndex + this.closeTag.length());
                    this.downstream.appendContent(chunk);
                    this.buffer = null;
                    return;
                }

                // No close tag yet: this call's new text goes out as reasoning, and the buffer
                // keeps growing for the next search.
                chunk = this.buffer.substring(previousLength);
                if (chunk.length() > 0) {
                    this.downstream.appendReasoning(chunk);
                }
            }
        } else if (data.length() > 0) {
            this.downstream.appendContent(data);
        }

    }

    @Override
    public void appendReasoning(String data) {
        this.downstream.appendReasoning(data);
    }

    @Override
    public void finish() {
        // Flushes a short start that never reached the open tag's length; reasoning was already
        // sent as it arrived.
        if (!this.inThink && this.buffer != null && this.buffer.length() > 0) {
            this.downstream.appendContent(this.buffer.toString());
        }

        this.downstream.finish();
    }

    private static void failNull(int index) {
        Object[] args = new Object[1];
        switch (index) {
            default:
                args[0] = "0";
                break;
            case 2:
                args[0] = "1";
                break;
            case 3:
                args[0] = "2";
        }

        IllegalArgumentException exception = new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", args));
        throw exception;
    }
}
