/*
 * Holds the latest repository model for a refresh, swaps it through updater functions and tells a
 * listener about complete models. Replacement happens under the object's lock; the listener is
 * called outside it, and only once both graph and ref state are set. A recorded failure makes
 * getCurrent throw instead of returning the model. A separate one-permit semaphore lets callers
 * bracket work with acquire and release.
 */
package norterex;

import java.util.concurrent.Semaphore;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class ProgressGate {
  private final Semaphore semaphore;
  @NotNull
  private final StateListener listener;
  private RepositoryModel current;
  private GitException failure;

  ProgressGate(ModelRefresh owner, RepositoryModel current, StateListener listener) {
    if (current == null) {
      reportNull(0);
    }

    if (listener == null) {
      reportNull(1);
    }

    this.current = current;
    this.listener = listener;
    this.semaphore = new Semaphore(1);
  }

  private RepositoryModel updateFor(@Nullable Lane lane) {
    return replaceAndNotify((Function<RepositoryModel, ApiPair>) (model) -> {
      // A null lane keeps the ref state of the current model; the lambda runs inside the lock in
      // replaceAndNotify.
      Lane resolved = lane != null ? lane : current.getRefState();
      return new ApiPair(RepositoryModel.withRefState(model, resolved), false);
    });
  }

  private RepositoryModel replaceAndNotify(Function updater) {
    boolean urgent;
    RepositoryModel proposed;
    synchronized(this) {
      ApiPair stateAndFlag = (ApiPair)updater.apply(this.current);
      proposed = (RepositoryModel)stateAndFlag.first;
      urgent = (Boolean)stateAndFlag.second;
      this.current = proposed;
    }

    if (proposed.getGraph() != null && proposed.getRefState() != null) {
      this.listener.accept(proposed, urgent);
    }

    return this.current;
  }

  private synchronized void fail(@NotNull GitException ex) {
    if (ex == null) {
      reportNull(2);
    }

    this.failure = ex;
  }

  final synchronized RepositoryModel getCurrent() throws GitException {
    if (this.failure != null) {
      throw this.failure;
    }
    return this.current;
  }

  /**
   * If interrupted while waiting, logs, still waits for the permit without interruption, then
   * restores the thread's interrupt flag, so acquire always returns holding the permit.
   */
  final void acquire() {
    try {
      this.semaphore.acquire();
    } catch (InterruptedException e) {
      ModelRefresh.LOG.error(e.getMessage());
      this.semaphore.acquireUninterruptibly();
      Thread.currentThread().interrupt();
    }
  }

  final void release() {
    this.semaphore.release();
  }

  private static void reportNull(int i) {
    Object[] args = new Object[1];
    switch (i) {
      case 1:
        args[0] = "1";
        break;
      default:
        args[0] = "0";
    }

    String msg = String.format("Argument %s for @NotNull parameter must not be null", args);
    throw new IllegalArgumentException(msg);
  }
}
