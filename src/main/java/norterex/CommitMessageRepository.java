package norterex;

import java.nio.file.Path;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The commit messages that commands hand over to the commit message fields, per repository.
 */
public final class CommitMessageRepository {
    private final Map<Path, String> messages = new ConcurrentHashMap<>();

    @NotNull
    public Operations createReflogOperations() {
        return new Operations();
    }

    /** The message handed over for the repository at {@code root}, null if none. */
    @Nullable
    public String getMessage(@NotNull Path root) {
        return messages.get(root);
    }

    public final class Operations {
        /** Adds {@code message} to the message of the repository of {@code ref}, after a blank line. */
        public void appendMessage(@NotNull Ref ref, @NotNull String message) {
            messages.merge(ref.getRepo().getPath(), message, (old, added) -> old.isEmpty() ? added : old + "\n\n" + added);
        }
    }
}
