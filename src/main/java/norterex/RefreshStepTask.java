/*
 * Carries out one step of a chain of refresh policies. run applies the policy to the model on the
 * current thread, with the manager's stateFilter set to the policy for that time. It then passes
 * the outcome to the manager's execution settings, whose execute calls apply. apply either stores
 * the new model and continues with the remaining policies, or, when the manager's model was
 * replaced meanwhile, restarts from poststates on the newer model with attempts raised by one.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Runs one refresh policy on a model in the background, then stores its result and goes on with the remaining
 * policies; when the model has changed meanwhile, the policies of this round run again.
 */
final class RefreshStepTask implements Runnable {
  private final @NotNull GraphModelManager manager;
  private final @NotNull List<String> names;
  private final int attempts;
  private final @NotNull RefreshPolicy policy;
  private final @NotNull RepositoryModel model;
  private final @NotNull Object userData;
  private final @NotNull List<RefreshPolicy> remaining;
  private final @NotNull List<RefreshPolicy> stickyPoststates;
  private final @NotNull List<RefreshPolicy> poststates;

  RefreshStepTask(@NotNull GraphModelManager manager, @NotNull List<String> names, int attempts, @NotNull RefreshPolicy policy,
                  @NotNull RepositoryModel model, @NotNull Object userData, @NotNull List<RefreshPolicy> remaining,
                  @NotNull List<RefreshPolicy> stickyPoststates, @NotNull List<RefreshPolicy> poststates) {
    this.manager = manager;
    this.names = names;
    this.attempts = attempts;
    this.policy = policy;
    this.model = model;
    this.userData = userData;
    this.remaining = remaining;
    this.stickyPoststates = stickyPoststates;
    this.poststates = poststates;
  }

  @Override
  public void run() {
    ApiPair result;
    // File changes caused by the policy itself are filtered while it runs.
    manager.stateFilter = policy;
    try {
      // The refresher supplier is only evaluated if the policy asks for one; a GitException is
      // logged and treated like an empty result.
      result = policy.refresh(model, userData, () -> manager.createRefresher(manager.executionSettings.getUiContext()), CancelMonitor.NONE);
    }
    catch (GitException e) {
      GraphModelManager.LOG.error(e.getMessage(), e);
      result = null;
    }
    finally {
      manager.stateFilter = null;
    }
    // A null pair counts as no result; otherwise its first element is taken as the new model.
    final RepositoryModel refreshed = result != null ? (RepositoryModel) result.first : null;
    manager.executionSettings.execute(uiContext -> apply(refreshed));
  }

  private void apply(@Nullable RepositoryModel refreshed) {
    // Without a result, the chain goes on from the unchanged model with the same attempt count.
    if (refreshed == null) {
      manager.applyStateFilters(model, remaining, stickyPoststates, attempts);
      return;
    }
    final RepositoryModel current;
    // The comparison and the update happen under the same monitor on manager.state.
    synchronized (manager.state) {
      final GuardSnapshot snapshot = manager.state.getState();
      current = snapshot.model;
      // Identity comparison: the result is stored only if the state still holds the exact model
      // object this step started from.
      if (current == model) {
        manager.state.update(GuardSnapshot.withModel(refreshed, snapshot), null, policy.getName());
      }
    }
    // The refreshed model is discarded, and this round's poststates run again on the newer model.
    if (current != model) {
      GraphModelManager.LOG.debug("Model changed while refreshing " + names + "; running again");
      manager.applyStateFilters(current, poststates, stickyPoststates, attempts + 1);
      return;
    }
    // Listeners are notified only after a result was stored, and before the chain continues from
    // it.
    manager.notifyRevelationListeners(refreshed, RefreshScope.EMPTY, false, true);
    manager.applyStateFilters(refreshed, remaining, stickyPoststates, attempts);
  }
}
