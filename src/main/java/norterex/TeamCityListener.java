/*
 * Starts every request at once as a CompletableFuture on the executor, then waits for them in list
 * order, so the results keep the order of the requests. The first failure met while waiting ends
 * runAll: an IOException thrown by a request is rethrown as it is, while other exceptions and
 * interruption come out wrapped in AzureHttpException.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Runs the requests for the builds of several commits side by side on the background executor.
 */
final class TeamCityListener {
  @NotNull
  private final Executor executor;
  @Nullable
  private final UiContext uiContext;

  TeamCityListener(@NotNull Executor executor, @Nullable UiContext uiContext) {
    this.executor = executor;
    this.uiContext = uiContext;
  }

  @NotNull
  <T> List<T> runAll(@NotNull List<Callable<T>> requests) throws java.io.IOException {
    final List<CompletableFuture<T>> futures = new ArrayList<>();
    for (Callable<T> request : requests) {
      futures.add(CompletableFuture.supplyAsync(() -> {
        try {
          return request.call();
        } catch (Exception e) {
          // A Callable may throw checked exceptions, which a supplier cannot; the wrapper carries
          // them so runAll can unwrap an IOException later.
          throw new AzureHttpException(e);
        }
      }, executor));
    }
    final List<T> results = new ArrayList<>();
    try {
      for (CompletableFuture<T> future : futures) {
        results.add(future.get());
      }
    } catch (InterruptedException e) {
      // Restores the interrupt flag before throwing, so callers further up still see the
      // interruption.
      Thread.currentThread().interrupt();
      throw new AzureHttpException(e);
    } catch (ExecutionException e) {
      // A failed future gives an ExecutionException whose cause is the wrapper made above; an
      // IOException inside it is rethrown unwrapped.
      if (e.getCause() instanceof AzureHttpException ex && ex.getCause() instanceof java.io.IOException io) {
        throw io;
      }
      throw new AzureHttpException(e.getCause() != null ? e.getCause() : e);
    }
    return results;
  }
}
