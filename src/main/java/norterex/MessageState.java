/*
 * Holds one snapshot of an AI reword of a commit message: the starting and current messages, the
 * edited answer with its source and span, an I/O error, a configuration failure and two flags.
 * Each with-method returns a new state that copies all fields but the one it sets, or two in the
 * case of withResponse, so holders replace a state as a whole instead of changing it. Some methods
 * forward to others: withText to withMessage, the two-argument withResult to withResponse, and
 * withSpan to the one-argument withResult.
 */
package norterex;

import java.io.IOException;

import org.jetbrains.annotations.Nullable;

/**
 * What an AI rewording of a commit message has reached: the messages, the answer and its errors. Immutable.
 */
public final class MessageState extends EditContext {
    @Nullable
    public final EditorText initialMessage;
    @Nullable
    public final EditorText message;
    /**
     * Never set on its own, because the constructor always copies initialMessage into it.
     */
    @Nullable
    public final EditorText previous;
    @Nullable
    public final EditorText editedMessage;
    @Nullable
    public final TextSpan result;
    @Nullable
    public final Object source;
    @Nullable
    public final IOException error;
    @Nullable
    public final ConfigException failure;
    public final boolean loading;
    public final boolean flag;

    private MessageState(@Nullable EditorText initialMessage, @Nullable EditorText message, @Nullable EditorText editedMessage,
                         @Nullable TextSpan result, @Nullable Object source, @Nullable IOException error,
                         @Nullable ConfigException failure, boolean loading, boolean flag) {
        // The superclass gets the initial and the current message, so its view matches these two
        // fields.
        super(initialMessage, message);
        this.initialMessage = initialMessage;
        this.previous = initialMessage;
        this.message = message;
        this.editedMessage = editedMessage;
        this.result = result;
        this.source = source;
        this.error = error;
        this.failure = failure;
        this.loading = loading;
        this.flag = flag;
    }

    public static MessageState initial() {
        // Starts with every reference null and both flags false.
        return new MessageState(null, null, null, null, null, null, null, false, false);
    }

    public MessageState withInitialMessage(@Nullable EditorText value) {
        return new MessageState(value, message, editedMessage, result, source, error, failure, loading, flag);
    }

    public MessageState withMessage(@Nullable EditorText value) {
        return new MessageState(initialMessage, value, editedMessage, result, source, error, failure, loading, flag);
    }

    public MessageState withText(@Nullable EditorText value) {
        return withMessage(value);
    }

    public MessageState withEditedMessage(@Nullable EditorText value) {
        return new MessageState(initialMessage, message, value, result, source, error, failure, loading, flag);
    }

    /**
     * Sets the edited message and its source together and leaves the TextSpan result as it was.
     */
    public MessageState withResponse(@Nullable EditorText edited, @Nullable Object source) {
        return new MessageState(initialMessage, message, edited, result, source, error, failure, loading, flag);
    }

    /**
     * With two arguments this forwards to withResponse, while the one-argument overload below
     * replaces the TextSpan result instead.
     */
    public MessageState withResult(@Nullable EditorText edited, @Nullable Object source) {
        return withResponse(edited, source);
    }

    public MessageState withResult(@Nullable TextSpan value) {
        return new MessageState(initialMessage, message, editedMessage, value, source, error, failure, loading, flag);
    }

    public MessageState withSpan(@Nullable TextSpan value) {
        return withResult(value);
    }

    /**
     * Setting an error leaves the configuration failure and the loading flag unchanged, so
     * clearing them needs further calls.
     */
    public MessageState withError(@Nullable IOException value) {
        return new MessageState(initialMessage, message, editedMessage, result, source, value, failure, loading, flag);
    }

    public MessageState withFailure(@Nullable ConfigException value) {
        return new MessageState(initialMessage, message, editedMessage, result, source, error, value, loading, flag);
    }

    public MessageState withLoading(boolean value) {
        return new MessageState(initialMessage, message, editedMessage, result, source, error, failure, value, flag);
    }

    public MessageState withFlag(boolean value) {
        return new MessageState(initialMessage, message, editedMessage, result, source, error, failure, loading, value);
    }
}
