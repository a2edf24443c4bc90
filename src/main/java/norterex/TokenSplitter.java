/*
 * Re-chunks streamed content so the next sink gets whole runs of non-whitespace and whitespace
 * characters, in alternation, instead of arbitrary fragments. Reasoning text passes straight
 * through. appendContent buffers text and flushes each run that a character of the other class has
 * ended. finish forces out the last run, then finishes the next sink.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class TokenSplitter implements TextSink {

    private final TextSink next;
    private final StringBuilder buffer = new StringBuilder();
    /**
     * The mode starts as NOTHING; scanned counts the buffered characters already known to match
     * the current mode.
     */
    private CharPredicate mode = CharPredicate.NOTHING;
    private int scanned;

    public TokenSplitter(TextSink next) {
        this.next = next;
    }

    @Override
    public void appendContent(@NotNull String text) {
        if (text.isEmpty()) {
            return;
        }
        this.buffer.append(text);
        this.flush(false);
    }

    @Override
    public void appendReasoning(String text) {
        next.appendReasoning(text);
    }

    @Override
    public void finish() {
        this.flush(true);
        this.next.finish();
    }

    /**
     * Repeats while a run is emitted or the mode changes. Example "ab c": NOTHING matches nothing,
     * so the mode moves to NON_WHITESPACE and the loop retries. "ab" is then emitted when the
     * space stops it, and " " is emitted when 'c' stops it. "c" reaches the buffer end and is held
     * until more text or finish.
     */
    private void flush(boolean forceAll) {
        CharPredicate previous;
        do {
            previous = this.mode;
            /* see whether tokens can be found */
            boolean foundTokens = this.flushTokens(forceAll);
            if (foundTokens || this.mode != previous) {
                /* tokens flushed or mode changed, try again */
                continue;
            }
            break;
        } while (true);
    }

    private boolean flushTokens(boolean forceAll) {
        if (this.buffer.isEmpty()) {
            return false;
        }

        /* search the end of the current token */
        while (this.scanned < this.buffer.length()) {
            if (!this.mode.matches(this.buffer.charAt(this.scanned))) {
                break;
            }
            this.scanned++;
        }
        // A run that reaches the buffer end could still grow with later input, so it stays
        // buffered unless finish forces it out.
        if (this.scanned >= this.buffer.length() && !forceAll) {
            /* undecisive */
            return false;
        }

        this.advanceMode();

        /* flush */
        if (this.scanned == 0) {
            // Only the mode advanced, e.g. the buffer starts with whitespace while in
            // NON_WHITESPACE; flush retries because the mode changed.
            return false;
        }
        this.next.appendContent(this.buffer.substring(0, this.scanned));
        this.buffer.delete(0, this.scanned);
        this.scanned = 0;
        return true;
    }

    private void advanceMode() {
        if (this.mode == CharPredicate.NOTHING) {
            this.mode = CharPredicate.NON_WHITESPACE;
        } else if (this.mode == CharPredicate.NON_WHITESPACE) {
            this.mode = CharPredicate.WHITESPACE;
        } else if (this.mode == CharPredicate.WHITESPACE) {
            this.mode = CharPredicate.NON_WHITESPACE;
        } else {
            // There are just three modes, so this branch is reached only if mode holds some other
            // predicate.
            throw new GitRuntimeException();
        }
    }
}
