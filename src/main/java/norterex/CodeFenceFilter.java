package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Filters out leading/trailing markdown code-fence lines.
 *
 * <p>A {@code ```} line at the very start and at the very end of the content is
 * dropped; everything else is forwarded unchanged.
 */
class CodeFenceFilter implements TextSink {

    private final TextSink next;
    /**
     * Holds the most recent non-empty piece. It is forwarded only after another piece arrives, so
     * the final piece can still be tested at finish.
     */
    private boolean firstLine = true;
    @Nullable
    private String held;

    public CodeFenceFilter(TextSink next) {
        this.next = next;
    }

    @Override
    public void appendContent(@NotNull String content) {
        // Empty pieces neither use up the first-line slot nor replace the held piece.
        if (content.isEmpty()) {
            return;
        }

        if (firstLine) {
            firstLine = false;
            // Only an exact "```" piece is dropped. A tagged fence such as "```java" is forwarded.
            if ("```".equals(content)) {
                /* skip the opening fence line */
                return;
            }
            /* first line is real content — hold it back so we can decide about
             * the last line later */
            this.held = content;
            return;
        }

        /* forward the previously held token and hold the new one */
        if (this.held != null) {
            next.appendContent(this.held);
        }
        this.held = content;
    }

    @Override
    public void appendReasoning(String reasoning) {
        next.appendReasoning(reasoning);
    }

    @Override
    public void finish() {
        if (held != null) {
            // A closing fence is dropped only when it is the last non-empty piece.
            if (!"```".equals(held)) {
                next.appendContent(held);
            }
            held = null;
        }
        next.finish();
    }
}
