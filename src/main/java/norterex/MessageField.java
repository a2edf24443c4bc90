package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/**
 * The commit message field of a repository: shows the message handed over for the repository when told so.
 */
public final class MessageField {
    @NotNull
    private final CommitMessageInput input;
    @NotNull
    private final CommitMessageRepository messages;
    @NotNull
    private final Path root;

    public MessageField(@NotNull CommitMessageInput input, @NotNull CommitMessageRepository messages, @NotNull Path root) {
        this.input = input;
        this.messages = messages;
        this.root = root;
    }

    /** Tells the field that {@code property} changed; on "message" it shows the repository's handed-over message. */
    public void fireChanged(@NotNull String property) {
        final String message = "message".equals(property) ? messages.getMessage(root) : null;
        if (message != null) {
            input.setMessage(message);
        }
    }
}
