package norterex;

import java.util.Collections;
import java.util.function.BiConsumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Initializes a model manager: hands the not yet loaded model to the GUI and starts the first full refresh.
 */
final class InitializeTask implements ProgressJob {
  private final @NotNull GraphModelManager manager;
  private final @NotNull BiConsumer guiInit;

  InitializeTask(@NotNull GraphModelManager manager, @NotNull ExecutionSettings guiExecutor, @NotNull BiConsumer guiInit) {
    this.manager = manager;
    this.guiInit = guiInit;
  }

  @Override
  public @Nullable Result run(@NotNull Progress progress, @NotNull CancelToken cancelToken) {
    if (cancelToken.isCancelled()) {
      return null;
    }
    return context -> {
      guiInit.accept(manager.getModel(), context);
      manager.refresh(true, Collections.singleton(new PathChange(FilePath.ROOT, ChangeKind.FULL)), NotifyMode.DEFAULT);
    };
  }
}
