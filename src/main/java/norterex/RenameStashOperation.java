/*
 * Background task that renames one stash. It passes the stash id and the new message to the
 * repository's maintenance operations, then notifies that the node's stashes changed, and it
 * returns no result.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class RenameStashOperation extends ExecutableTask {
   private final ObjectId stashId;
   private final String newMessage;

   public RenameStashOperation(@Nullable String newMessage, @NotNull RepoRef repository, @NotNull ObjectId stashId) {
      super(repository);
      this.stashId = stashId;
      this.newMessage = newMessage;
   }

   @Override
   @Nullable
   protected Result execute(@NotNull NodeHandle node, @NotNull GitRepository repository,
                            @NotNull CommandOutputSink outputSink, @NotNull ModelNotifier notifier,
                            @NotNull Progress progress, @NotNull CancelToken cancelToken) throws GitException {
      LOGGER.debug("Stash rename " + node + " " + this.stashId);
      // Forwards the sink's output mode to the rename command.
      OutputMode output = outputSink.getOutputMode();
      repository.createMaintenanceOperations().renameStash(this.stashId, this.newMessage, output);
      // Runs only after renameStash returns, so a GitException skips the notification.
      notifier.notifyChanged(node, AccessMode.stashes, false);
      return null;
   }
}
