/*
 * Checks whether a selected patch has text, and applies that text to a repository by running git
 * apply in a background task. The apply method takes the repository from the selected ref, or else
 * from the environment's repository, and hands an ApplyTask to the environment. The task writes
 * the text to a temporary file and runs the apply command on that file. It then notifies the model
 * of a write change and deletes the file.
 */
package norterex;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import com.miratra.norterex.AppContext;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Applies the text of a patch to the working tree of a repository with {@code git apply}.
 */
public final class PatchTool {
    private PatchTool() {
    }

    public static boolean canApply(@NotNull Model repository, @Nullable PatchInfo patchInfo, @Nullable Ref selected) {
        final String content = patchInfo != null ? patchInfo.getContent() : null;
        // Ready only when the patch info exists and its content has a non-whitespace character.
        // The repository and the selected ref are not consulted.
        return content != null && !content.isBlank();
    }

    /** Applies the patch in the background to the repository of the selected ref, or else of the environment. */
    public static void apply(@NotNull AppContext appContext, @NotNull ActionEnvironment environment, @NotNull PatchTarget target,
                             @NotNull PatchSource source, @Nullable Ref selected, @Nullable PatchInfo patchInfo) {
        final String content = patchInfo != null ? patchInfo.getContent() : null;
        // Null content means the patch is not available, so nothing is scheduled. Unlike canApply,
        // blank text is not rejected here.
        if (content == null) {
            return;
        }
        final RepoRef repo = selected != null ? selected.getRepo() : environment.getRepository().getRepo();
        environment.run(new ApplyTask(repo, content), new TaskOptions("Apply Patch"));
    }

    private static final class ApplyTask extends ExecutableTask {
        @NotNull
        private final String content;

        ApplyTask(@NotNull RepoRef repo, @NotNull String content) {
            super(repo);
            this.content = content;
        }

        @Override
        @Nullable
        protected Result execute(@NotNull NodeHandle node, @NotNull GitRepository repository, @NotNull CommandOutputSink output,
                                 @NotNull ModelNotifier notifier, @NotNull Progress progress, @NotNull CancelToken cancelToken) throws GitException {
            LOG.info("Apply patch to " + node);
            Path file = null;
            try {
                // The apply command is given a file path, so the text is first written to a
                // temporary file, encoded as UTF-8.
                file = Files.createTempFile("patch", ".diff");
                Files.writeString(file, content, StandardCharsets.UTF_8);
                new ApplyCommand(repository).apply(file, output.getOutputMode());
            } catch (IOException e) {
                // A failure to create or write the temporary file surfaces as a GitException, the
                // only checked exception the task declares.
                throw new GitException(e);
            } finally {
                // This sits in the finally block, so the node is reported as written whether the
                // apply succeeded or threw.
                notifier.notifyChanged(node, AccessMode.WRITE, false);
                if (file != null) {
                    try {
                        // A failed delete is only logged, so it cannot replace the result or the
                        // exception of the apply.
                        Files.deleteIfExists(file);
                    } catch (IOException e) {
                        LOG.warn("Could not delete " + file);
                    }
                }
            }
            return null;
        }
    }

    private static final class ApplyCommand extends RepoCommand {
        ApplyCommand(@NotNull GitCommandContext context) {
            super(context);
        }

        void apply(@NotNull Path patch, @NotNull OutputMode mode) throws GitException {
            // Runs git apply with the patch file's path as its single argument, in the repository
            // given at construction, with output handled in the given mode.
            runCommand(PathList.of("apply", patch.toString()), mode);
        }
    }
}
