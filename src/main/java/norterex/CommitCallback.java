package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Stores the outcome of generating the message of one marked commit with the commit's pending entry.
 */
final class CommitCallback {
  @NotNull
  private final CommitMessageReworder reworder;
  @NotNull
  private final ObjectId commitId;

  CommitCallback(@NotNull CommitMessageReworder reworder, @NotNull ObjectId commitId) {
    this.reworder = reworder;
    this.commitId = commitId;
  }

  /**
   * @param message the generated message, null if it failed or was cancelled
   * @param error   why it failed; with neither message nor error the commit is dropped from the pending ones
   */
  void finished(@Nullable String message, @Nullable String error) {
    synchronized (reworder.cacheLock) {
      final MessageCacheEntry entry = (MessageCacheEntry) reworder.pendingCommits.get(commitId);
      if (entry == null) {
        return;
      }
      if (message == null && error == null) {
        reworder.pendingCommits.remove(commitId);
        return;
      }
      reworder.pendingCommits.put(commitId, new MessageCacheEntry(entry.hash, entry.currentMessage, message, error, null));
      if (message != null) {
        reworder.messageCache.put(entry.hash, message);
      }
    }
  }
}
