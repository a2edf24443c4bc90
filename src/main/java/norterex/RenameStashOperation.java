package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class RenameStashOperation extends ExecutableTask {
   private final ObjectId stashRef;
   private final String newMessage;

   public RenameStashOperation(@Nullable String newMessage, @NotNull RepoRef repository, @NotNull ObjectId stashId) {
      super(repository);
      this.stashRef = stashId;
      this.newMessage = newMessage;
   }

   @Override
   @Nullable
   protected Result execute(@NotNull NodeHandle repos, @NotNull GitRepository client,
                            @NotNull CommandOutputSink outputSink, @NotNull ModelNotifier notifier,
                            @NotNull Progress progress, @NotNull CancelToken cancelToken) throws GitException {
      LOGGER.debug("Stash rename " + repos + " " + this.stashRef);
      OutputMode output = outputSink.getOutputMode();
      client.createMaintenanceOperations().renameStash(this.stashRef, this.newMessage, output);
      notifier.notifyChanged(repos, AccessMode.stashes, false);
      return null;
   }
}
