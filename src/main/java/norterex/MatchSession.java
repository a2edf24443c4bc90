/*
 * Applies streamed model output to a commit message being reworded and keeps the shared
 * AiRewordingState up to date. Each piece of incoming text is offered to an ordered list of
 * strategies, and the first non-null match decides the new text. The list is the path matcher
 * built from the pattern and mode, then the description merge, replace and prefix-selection
 * strategies. Every mutating method checks that it runs on the rewording thread and that this
 * session is the one registered on the rewording state. Callers feed in text and spans, may report
 * a failure, and then call finish. Finish writes the final text, an error or a pending result into
 * the state.
 */
package norterex;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class MatchSession {
    @NotNull
    private final EditorText text;
    @NotNull
    private final Object source;
    @NotNull
    private final AiRewordingState rewording;
    @NotNull
    private final AiConcurrency concurrency;
    @NotNull
    private final List<ReplacementStrategy> matchers = new ArrayList<>();
    /**
     * Always the first strategy in matchers; it also answers isMatched.
     */
    @NotNull
    private final PathMatcher primaryMatcher;
    /**
     * Text to apply at finish; null means there is nothing to apply.
     */
    @Nullable
    private EditorText result;
    /**
     * True when the last accepted text came from a strategy that asked for direct replacement.
     */
    private boolean applied;
    private IOException failure;
    /**
     * Set when the message changed under a session running with AiConcurrency.NONE; it is read
     * through isDone.
     */
    private boolean done;

    MatchSession(@NotNull EditorText text, @NotNull Object source, @NotNull AiRewordingState rewording, @NotNull AiConcurrency concurrency, @NotNull AiMergeMode mergeMode, @NotNull Pattern pattern, @NotNull AiRewordMode rewordMode) {
        this.text = text;
        this.source = source;
        this.rewording = rewording;
        this.concurrency = concurrency;
        this.primaryMatcher = PathMatcher.create(text, pattern, rewordMode);
        // Order matters, because strategies are tried in insertion order and the first match wins.
        this.matchers.add(this.primaryMatcher);
        MessageState state = rewording.state;
        this.matchers.add(DescriptionMergeStrategy.create(text, concurrency, mergeMode));
        this.matchers.add(ReplaceStrategy.create(text, state, mergeMode));
        this.matchers.add(PrefixSelectionStrategy.create(text, mergeMode));
    }

    public void acceptText(@NotNull String input) {
        this.rewording.assertOnThread();
        AssertUtil.assertTrue(this.rewording.session == this);
        MessageState state = this.rewording.state;
        // Precondition: the state must already hold text, and requireNonNull enforces this.
        EditorText current = AssertUtil.requireNonNull(state.text);
        EditorText target = null;
        boolean replace = false;
        boolean flag = false;
        // For example, if the path matcher returns null because it is inactive, the merge strategy
        // is tried next, and so on down the list.
        for (ReplacementStrategy strategy : this.matchers) {
            MatchResult match = strategy.apply(input, state);
            if (match != null) {
                target = match.text;
                replace = match.replace;
                flag = match.flag;
                break;
            }
        }
        // No strategy matched, so the fallback places the input at the start of the session's
        // original text.
        if (target == null) {
            target = EditorText.withTextAtStart(this.text, input);
        }
        if (replace) {
            // A replacement equal to what is already shown leaves result null, so finish has
            // nothing to apply.
            if (target.equals(current)) {
                this.result = null;
                this.applied = true;
                this.rewording.state = state.withText((EditorText) null);
            } else {
                this.result = target;
                this.applied = true;
                this.rewording.state = state.withText(target).withFlag(flag);
            }
        } else if (!Objects.equals(this.text, state.text) && this.concurrency == AiConcurrency.NONE) {
            // The message changed since the session began and concurrency is NONE, so the output
            // is dropped and the session is marked done.
            this.result = null;
            this.applied = false;
            this.done = true;
            this.rewording.state = state.withText((EditorText) null);
        } else {
            // Otherwise the text is kept as a pending result, and the state's text is cleared.
            this.result = target;
            this.applied = false;
            this.rewording.state = state.withText((EditorText) null);
        }
    }

    public void acceptSpan(@NotNull TextSpan span) {
        this.rewording.assertOnThread();
        AssertUtil.assertTrue(this.rewording.session == this);
        MessageState state = this.rewording.state;
        // This is the same stale check as in acceptText. A span on a changed message ends the
        // session without touching the state.
        if (!Objects.equals(this.text, state.text) && this.concurrency == AiConcurrency.NONE) {
            this.done = true;
            this.result = null;
            this.applied = false;
            return;
        }
        this.rewording.state = state.withSpan(span);
    }

    public void fail(IOException failure) {
        this.rewording.assertOnThread();
        AssertUtil.assertTrue(this.rewording.session == this);
        // The failure is only stored here; finish turns it into an error state.
        this.failure = failure;
    }

    public void finish() {
        this.rewording.assertOnThread();
        AssertUtil.assertTrue(this.rewording.session == this);
        MessageState state = this.rewording.state;
        // A failure takes priority: the text, span and result are cleared and the error is
        // recorded.
        if (this.failure != null) {
            this.rewording.state = state.withText((EditorText) null).withSpan((TextSpan) null).withResult((EditorText) null, null).withError(this.failure);
        } else if (this.result == null) {
            // nothing to apply
        } else if (this.applied && (Objects.equals(state.text, state.previous) || Objects.equals(state.text, this.text))) {
            // A direct replacement is written into the text only while the message still equals
            // the previous text or the original text.
            this.rewording.state = state.withText(this.result);
        } else {
            // Otherwise the text is offered as a pending result tagged with the source.
            this.rewording.state = state.withText((EditorText) null).withResult(this.result, this.source);
        }
    }

    public boolean isMatched() {
        return this.primaryMatcher.isMatched();
    }

    public boolean isDone() {
        this.rewording.assertOnThread();
        return this.done;
    }
}
