package norterex;

import com.miratra.norterex.graphql.github.SgGitHubClient;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A paged read of GitHub: each {@link #transform} reads the next page of every connection that has more,
 * its tokens holding the cursor of the next page and whether one follows.
 */
abstract class GitHubPagedTask implements Transformer {
    @NotNull
    protected final SgGitHubClient client;
    @Nullable
    private final RetryCounter firstPageRetryCounter;
    @Nullable
    private final Runnable onExecutionError;

    GitHubPagedTask(@NotNull SgGitHubClient client, @Nullable RetryCounter firstPageRetryCounter, @Nullable Runnable onExecutionError) {
        this.client = client;
        this.firstPageRetryCounter = firstPageRetryCounter;
        this.onExecutionError = onExecutionError;
    }

    /** The number of connections read side by side. */
    protected int getConnectionCount() {
        return 1;
    }

    /** Reads the page of connection {@code index} that starts after {@code cursor} and keeps its values. */
    @NotNull
    protected abstract SgGitHubClient.Page readPage(int index, @Nullable String cursor);

    @Override
    public ValueProvider transform(@Nullable ValueProvider source) {
        final List<Token> tokens = new ArrayList<>();
        for (int i = 0; i < getConnectionCount(); i++) {
            final Token previous = source != null ? (Token) source.values().get(i) : null;
            if (previous != null && !previous.flag) {
                tokens.add(previous);
                continue;
            }
            final String cursor = previous != null ? previous.text : null;
            try {
                final SgGitHubClient.Page page = readPage(i, cursor);
                tokens.add(new Token(page.endCursor, page.hasNextPage));
            } catch (AbortException e) {
                if (cursor != null || firstPageRetryCounter == null || !firstPageRetryCounter.tryConsume()) {
                    throw e;
                }
                tokens.add(new Token(null, true));
            }
        }
        return () -> tokens;
    }

    /** Waits for a call of the client; a failure ends the whole read. */
    @NotNull
    protected final SgGitHubClient.Page await(@NotNull Consumer<FutureContinuation<SgGitHubClient.Page>> call) {
        final FutureContinuation<SgGitHubClient.Page> read = new FutureContinuation<>();
        call.accept(read);
        try {
            return read.awaitResult();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new AbortException("Interrupted");
        } catch (ExecutionException e) {
            if (onExecutionError != null) {
                onExecutionError.run();
            }
            throw new AbortException(String.valueOf(e.getCause() != null ? e.getCause().getMessage() : e.getMessage()));
        }
    }
}
