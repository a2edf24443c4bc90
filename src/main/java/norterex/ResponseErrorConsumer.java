/*
 * Accumulates streamed text chunks in a buffer. After each chunk it passes the whole buffer, not
 * the single chunk, to the delegate.
 */
package norterex;

import java.util.function.Consumer;

class ResponseErrorConsumer implements Consumer {
    private final ResponseBuffer buffer;
    final Consumer delegate;

    ResponseErrorConsumer(CommitMessageComposer generateCommitMessageAction, Consumer delegate) {
        this.delegate = delegate;
        this.buffer = new ResponseBuffer();
    }

    public void append(String chunk) {
        this.buffer.append(chunk);
        this.delegate.accept(this.buffer);
    }

    @Override
    public void accept(final Object value) {
        // Values must be Strings, or the cast fails.
        this.append((String)value);
    }
}
