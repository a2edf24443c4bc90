package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The rewording state of one marked commit: the message generated for it, the error that occurred
 * or the task that is still generating it.
 */
final class MessageCacheEntry {
  @NotNull
  final DiffKey hash;
  @NotNull
  final String currentMessage;
  @Nullable
  final String result;
  @Nullable
  final String error;
  @Nullable
  final MessageGenerator task;

  MessageCacheEntry(@NotNull DiffKey hash, @NotNull String currentMessage, @Nullable String result, @Nullable String error, @Nullable MessageGenerator task) {
    this.hash = hash;
    this.currentMessage = currentMessage;
    this.result = result;
    this.error = error;
    this.task = task;
  }
}
