/*
 * Checked exception for failed Git work. Beside the message and cause, it carries optional details
 * text and flags. Every constructor ends in the three-argument one, which stores the details.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

public class GitException extends Exception {
    @Nullable
    private final String details;
    private boolean detailed;
    private boolean expected;

    public GitException() {
        this((String) null, null, null);
    }

    public GitException(@Nullable String message) {
        this(message, null, null);
    }

    /**
     * The message is taken from the cause, so a null cause gives both a null message and a null
     * cause.
     */
    public GitException(@Nullable Throwable cause) {
        this(cause != null ? cause.getMessage() : null, null, cause);
    }

    public GitException(@Nullable String message, @Nullable Throwable cause) {
        this(message, null, cause);
    }

    public GitException(@Nullable String message, @Nullable String details) {
        this(message, details, null);
    }

    public GitException(@Nullable Throwable cause, @Nullable String details) {
        this(cause != null ? cause.getMessage() : null, details, cause);
    }

    /**
     * Details are kept apart from the message, so callers can show a short message and the longer
     * text on their own.
     */
    public GitException(@Nullable String message, @Nullable String details, @Nullable Throwable cause) {
        super(message, cause);
        this.details = details;
    }

    @Nullable
    public String getDetails() {
        return details;
    }

    @Nullable
    public String getDetail() {
        return details;
    }

    // the details are formatted text with links rather than plain text
    public boolean isDetailed() {
        return detailed;
    }

    /**
     * Once set, the flag cannot be cleared, so isDetailed stays true for this exception.
     */
    public void markDetailed() {
        detailed = true;
    }

    /**
     * Returns this, so the call can be chained onto a new exception in a throw expression.
     */
    public GitException markExpected() {
        expected = true;
        return this;
    }
}
