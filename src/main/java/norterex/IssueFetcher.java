/*
 * Keeps the dependencies that each IssueFetchTask reads through the package-private fields, and
 * runs those tasks on a TaskQueue built over the given executor. Each fetch call replaces the last
 * submitted task.
 */
package norterex;

import java.util.concurrent.Executor;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class IssueFetcher {
   static final Logger LOGGER = LoggerFactory.getLogger("norterex.github.loader");
   @NotNull
   final RepositoryRef repositoryRef;
   @NotNull
   final AppServices services;
   @NotNull
   final ObjectIdFactory idFactory;
   @NotNull
   final UsageStats usageTracker;
   @NotNull
   final UiContext uiContext;
   @NotNull
   private final TaskQueue taskQueue;
   /**
    * This holds the last submitted task and is never reset to null, so it may point to a task that
    * has already finished.
    */
   @Nullable
   private ProgressTask currentTask;

   public IssueFetcher(@NotNull RepositoryRef repositoryRef, @NotNull AppServices services, @NotNull ObjectIdFactory idFactory, @NotNull UsageStats usageTracker, @NotNull Executor executor, @NotNull UiContext uiContext) {
      this.repositoryRef = repositoryRef;
      this.services = services;
      this.idFactory = idFactory;
      this.usageTracker = usageTracker;
      this.uiContext = uiContext;
      this.taskQueue = new TaskQueue(executor);
   }

   public void fetch(Consumer issueConsumer, @Nullable Runnable onFailure) {
      // The previous task is withdrawn from the queue before its replacement is submitted, so a
      // new fetch supersedes a still-queued one.
      if (this.currentTask != null) {
         this.taskQueue.remove(this.currentTask);
      }

      this.currentTask = new IssueFetchTask(this, onFailure, issueConsumer);
      this.taskQueue.submit(this.currentTask);
   }

}
