/*
 * Writes ignore patterns to disk per repository. execute looks up this repository's
 * file-to-pattern map and picks the target ignore file for each entry from the chosen
 * IgnoreLocation. It appends the pattern through append and then reports the task's paths as
 * changed. A repository without a map entry is left untouched and is not notified.
 */
package norterex;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Adds ignore patterns for files to the ignore file chosen by the user.
 */
public class IgnoreTask extends RepositoryListTask {
    /** Per repository, the pattern to add for each file. */
    @NotNull
    private final Map patternsByRepository;
    @NotNull
    private final IgnoreLocation location;

    public IgnoreTask(@NotNull Collection files, @NotNull Map patternsByRepository, @NotNull IgnoreLocation location) {
        super(files);
        this.patternsByRepository = patternsByRepository;
        this.location = location;
    }

    @Nullable
    @Override
    protected Result execute(@NotNull List paths, @NotNull GitRepository repository, @NotNull CommandOutputSink output,
                             @NotNull ChangeNotifier notifier, @NotNull Progress progress, @NotNull CancelToken cancel) throws GitException {
        final Map patterns = (Map) patternsByRepository.get(repository.getRepo());
        if (patterns == null) {
            return null;
        }
        final Path root = repository.getPath();
        for (Object entry : patterns.entrySet()) {
            final Map.Entry fileAndPattern = (Map.Entry) entry;
            final Path ignoreFile = switch (location) {
                // The exclude file is resolved from the repository handle's git directory, not
                // from the working tree root.
                case excludesFile -> repository.openHandle().getGitDir().resolve("info").resolve("exclude");
                case rootDir -> root.resolve(".gitignore");
                // Falls back to the root .gitignore when the key is not a ContextRef or the file
                // has no parent directory.
                case parentDir -> fileAndPattern.getKey() instanceof ContextRef file && file.getParent() != null
                        ? ContextRef.resolve(root, file.getParent()).resolve(".gitignore") : root.resolve(".gitignore");
            };
            append(ignoreFile, String.valueOf(fileAndPattern.getValue()));
        }
        notifier.notifyChanged(paths, AccessMode.FILES, false);
        return null;
    }

    private static void append(@NotNull Path file, @NotNull String pattern) throws GitException {
        try {
            // Creates missing parent directories first, such as info under the git directory.
            Files.createDirectories(file.getParent());
            String prefix = "";
            if (Files.exists(file)) {
                final byte[] content = Files.readAllBytes(file);
                // Without a final newline, one is written first so the pattern starts its own
                // line: content "*.log" plus pattern "/build" gives "*.log\n/build\n".
                if (content.length > 0 && content[content.length - 1] != '\n') {
                    prefix = "\n";
                }
            }
            Files.writeString(file, prefix + pattern + "\n", StandardCharsets.UTF_8, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        } catch (IOException e) {
            throw new GitException(e);
        }
    }
}
