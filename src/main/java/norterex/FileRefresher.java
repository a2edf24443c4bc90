package norterex;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.Executor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Collects the changed files below a monitored root and has them processed on an executor.
 */
public abstract class FileRefresher {
  private static final Logger LOG = LoggerFactory.getLogger("norterex.refresh.files");
  private static final Set<FileRefresher> started = new CopyOnWriteArraySet<>();

  @NotNull private final Path root;
  @NotNull private final MonitorConfig config;
  @NotNull private final Executor executor;
  private final Set<Path> pending = new LinkedHashSet<>();
  private boolean paused;
  private boolean scheduled;
  private int running;
  @Nullable private MonitorHandle monitor;

  protected FileRefresher(@NotNull Path root, @NotNull MonitorConfig config, @NotNull RefreshCallbacks callbacks, @NotNull Executor executor) {
    this.root = root;
    this.config = config;
    this.executor = executor;
  }

  @Nullable
  protected abstract MonitorHandle openAdminDirectory(@NotNull Path root, @NotNull MonitorConfig config, @NotNull AdminChangeListener options) throws IOException;

  /** Handles the changed files (paths) of one batch. */
  protected abstract void process(Set actions);

  @NotNull
  public Path getRoot() {
    return root;
  }

  public void start() {
    started.add(this);
    if (!config.isEnabled()) {
      return;
    }
    try {
      monitor = openAdminDirectory(root, config, (changedRoot, adminDir, path) -> {
        record(path);
        refreshNow();
      });
    }
    catch (IOException e) {
      LOG.error("Could not monitor " + root + ": " + e.getMessage());
    }
  }

  public void dispose() {
    started.remove(this);
    synchronized (pending) {
      pending.clear();
    }
    final MonitorHandle m = monitor;
    monitor = null;
    if (m != null) {
      try {
        m.stop();
      }
      catch (IOException e) {
        LOG.error(e.getMessage());
      }
    }
  }

  /** Keeps recording changes without processing them until the recorded changes are taken. */
  public void pause() {
    synchronized (pending) {
      paused = true;
    }
  }

  /** Takes the recorded changes; processing continues with the changes after them. */
  @NotNull
  public Set pendingPaths() {
    synchronized (pending) {
      final Set<Path> paths = new HashSet<>(pending);
      pending.clear();
      paused = false;
      return paths;
    }
  }

  public boolean hasPendingPaths() {
    synchronized (pending) {
      return !pending.isEmpty();
    }
  }

  void record(@NotNull Path path) {
    synchronized (pending) {
      pending.add(path);
    }
  }

  /** Has the recorded changes processed: one batch at a time, the changes recorded meanwhile in the next one. */
  public void refreshNow() {
    synchronized (pending) {
      if (scheduled) {
        return;
      }
      scheduled = true;
    }
    executor.execute(() -> {
      while (true) {
        final Set<Path> batch;
        synchronized (pending) {
          if (paused || pending.isEmpty()) {
            scheduled = false;
            return;
          }
          batch = new LinkedHashSet<>(pending);
          pending.clear();
          running++;
        }
        try {
          process(batch);
        }
        catch (RuntimeException | Error e) {
          synchronized (pending) {
            scheduled = false;
          }
          throw e;
        }
        finally {
          synchronized (pending) {
            running--;
          }
        }
      }
    });
  }

  /** Whether no recorded change waits for or is in processing; fails when the monitored root is gone. */
  public boolean isIdle() throws IOException {
    if (monitor != null && !Files.isDirectory(root)) {
      throw new IOException(root + " does not exist any more.");
    }
    synchronized (pending) {
      return running == 0 && (paused || pending.isEmpty());
    }
  }

  /**
   * Has the started refreshers that cover the path process it as changed.
   */
  public static void refresh(@NotNull Path path, @NotNull AccessMode mode) {
    for (FileRefresher refresher : started) {
      if (path.startsWith(refresher.root) || mode == AccessMode.RECURSIVE && refresher.root.startsWith(path)) {
        refresher.record(path.startsWith(refresher.root) ? path : refresher.root);
        refresher.refreshNow();
      }
    }
  }

  /** Pauses the started refreshers of the repository at the root, those of every window, e.g. while a job rewrites it. */
  public static void pause(@NotNull Path root) {
    for (FileRefresher refresher : started) {
      if (refresher.root.startsWith(root)) {
        refresher.pause();
      }
    }
  }

  /** Has the started refreshers of the repository at the root process what they recorded while paused. */
  public static void resume(@NotNull Path root) {
    for (FileRefresher refresher : started) {
      if (refresher.root.startsWith(root)) {
        synchronized (refresher.pending) {
          refresher.paused = false;
        }
        refresher.refreshNow();
      }
    }
  }

  /** Has all started refreshers process their whole root. */
  public static void refresh() {
    for (FileRefresher refresher : started) {
      refresher.record(refresher.root);
      refresher.refreshNow();
    }
  }

  /** Whether a started refresher is watching its root for changes. */
  public static boolean isMonitoring() {
    for (FileRefresher refresher : started) {
      if (refresher.monitor != null) {
        return true;
      }
    }
    return false;
  }

  /** Drops the changes not yet processed. */
  public static void reset() {
    for (FileRefresher refresher : started) {
      synchronized (refresher.pending) {
        refresher.pending.clear();
      }
    }
  }
}
