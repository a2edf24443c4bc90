package norterex;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.concurrent.Executor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Runs background tasks one after another on an executor; pending tasks can be dropped and the running one cancelled.
 */
public final class TaskQueue {
  private static final Logger LOG = LoggerFactory.getLogger("norterex.taskQueue");

  private final Executor executor;
  private final Deque<ProgressTask> pending = new ArrayDeque<>();
  @Nullable
  private ProgressTask running;
  @Nullable
  private Token runningToken;

  public TaskQueue(@NotNull Executor executor) {
    this.executor = executor;
  }

  /**
   * Starts at once only when idle; otherwise the task starts after the ones before it finish.
   */
  public synchronized void submit(@NotNull ProgressTask task) {
    pending.addLast(task);
    if (running == null) {
      startNext();
    }
  }

  public void add(@NotNull ProgressTask task) {
    submit(task);
  }

  public void enqueue(@NotNull ProgressTask task) {
    submit(task);
  }

  /** Drops the task if it is still pending, or asks it to stop if it is running. */
  public synchronized void cancel(@NotNull ProgressTask task) {
    // A pending task is removed. A running task is only flagged and stops only if it checks its
    // token. Any other task is ignored.
    if (!pending.remove(task) && task == running && runningToken != null) {
      runningToken.cancelled = true;
    }
  }

  public void remove(@NotNull ProgressTask task) {
    cancel(task);
  }

  public synchronized void cancelPending() {
    pending.clear();
  }

  /** Drops the pending tasks and asks the running one to stop; for a queue that is no longer used. */
  public synchronized void dispose() {
    // New tasks submitted afterwards still run.
    pending.clear();
    if (runningToken != null) {
      runningToken.cancelled = true;
    }
  }

  /** Whether a task runs or waits. */
  public synchronized boolean isBusy() {
    return running != null || !pending.isEmpty();
  }

  public boolean isRunning() {
    return isBusy();
  }

  public boolean hasPending() {
    return isBusy();
  }

  /**
   * Must be called while holding this queue's lock; both callers hold it. Clearing running on an
   * empty queue is what makes isBusy false.
   */
  private void startNext() {
    final ProgressTask task = pending.pollFirst();
    running = task;
    runningToken = task != null ? new Token() : null;
    if (task == null) {
      return;
    }
    // Captured so the worker keeps the token of its own task after runningToken changes.
    final Token token = runningToken;
    executor.execute(() -> {
      try {
        task.execute(token);
      } catch (RequestCancelledException e) {
        LOG.debug("Cancelled: " + task.getName());
      } catch (RuntimeException e) {
        LOG.error(task.getName() + " failed", e);
      } finally {
        // Runs even after an Error, so the queue always moves on. In the lambda, this is the
        // queue.
        synchronized (this) {
          startNext();
        }
      }
    });
  }

  private static final class Token implements CancelToken {
    /**
     * Volatile because it is set by the caller's thread and read by the worker.
     */
    private volatile boolean cancelled;

    @Override
    public boolean isCancelled() {
      return cancelled;
    }

    @Override
    public boolean isFinished() {
      return cancelled;
    }

    @Override
    public void setCancelled(boolean cancelled) {
      this.cancelled = cancelled;
    }
  }
}
