package norterex;

import java.util.concurrent.Executor;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class IssueFetcher {
   static final Logger LOGGER = LoggerFactory.getLogger("norterex.github.loader");
   @NotNull
   final RepositoryRef config;
   @NotNull
   final AppServices storage;
   @NotNull
   final ObjectIdFactory settings;
   @NotNull
   final UsageStats usageTracker;
   @NotNull
   final UiContext errorReporter;
   @NotNull
   private final TaskQueue taskQueue;
   @Nullable
   private ProgressTask currentTask;

   public IssueFetcher(@NotNull RepositoryRef config, @NotNull AppServices storage, @NotNull ObjectIdFactory settings, @NotNull UsageStats usageTracker, @NotNull Executor executor, @NotNull UiContext errorReporter) {
      this.config = config;
      this.storage = storage;
      this.settings = settings;
      this.usageTracker = usageTracker;
      this.errorReporter = errorReporter;
      this.taskQueue = new TaskQueue(executor);
   }

   public void fetch(Consumer issueConsumer, @Nullable Runnable onFailure) {
      if (this.currentTask != null) {
         this.taskQueue.remove(this.currentTask);
      }

      this.currentTask = new IssueFetchTask(this, onFailure, issueConsumer);
      this.taskQueue.submit(this.currentTask);
   }

}
