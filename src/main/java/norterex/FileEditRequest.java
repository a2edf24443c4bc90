package norterex;

import java.nio.file.Path;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * A file to edit: its syntax, the check of the edited text before it is saved and what to do after saving.
 *
 * @param environment the environment of the repository's Git processes, which the edited file belongs to
 */
public record FileEditRequest(@NotNull Path file, @NotNull ParentRef syntax, @NotNull Map<String, String> environment,
                              @NotNull TokenSink<Path> verifier, @NotNull Runnable onSaved) {
    @NotNull
    public static FileEditRequest create(@NotNull Path file, @NotNull ParentRef syntax, @NotNull Map<String, String> environment,
                                         @NotNull TokenSink<Path> verifier, @NotNull Runnable onSaved) {
        return new FileEditRequest(file, syntax, environment, verifier, onSaved);
    }
}
