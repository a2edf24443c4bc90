package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/**
 * The callback of the clone that fills a repository window, which is also the session the window's clone runs as.
 */
final class CloneCallback extends ForwardingTaskCallback implements SessionHandle {
    CloneCallback(@NotNull RepositoryController controller, @NotNull RepositoryPhase phase, @NotNull Runnable onCancel) {
        super(controller, phase, onCancel, controller);
    }

    @NotNull
    @Override
    public String getLabel() {
        final Path target = controller.getRepository().getTarget();
        return String.valueOf(target.getFileName() != null ? target.getFileName() : target);
    }
}
