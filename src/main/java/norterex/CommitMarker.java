package norterex;

import java.util.regex.Matcher;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The place in a commit message that marks it for rewording by AI: the generated message replaces the marker.
 */
final class CommitMarker {
  @NotNull
  private final String message;
  private final int start;
  private final int end;
  @NotNull
  private final String prefix;

  private CommitMarker(@NotNull String message, int start, int end, @NotNull String prefix) {
    this.message = message;
    this.start = start;
    this.end = end;
    this.prefix = prefix;
  }

  /**
   * The marker of the message as the configured pattern finds it, null for an unmarked message.
   *
   * @param prefix put in front of the reworded message
   */
  @Nullable
  static CommitMarker parse(@NotNull String message, @NotNull String prefix) {
    final Matcher matcher = AiRewordingState.configuredPattern().matcher(message);
    if (!matcher.find()) {
      return null;
    }
    return new CommitMarker(message, matcher.start(), matcher.end(), prefix);
  }

  /** The message with the marker replaced by the generated text. */
  @NotNull
  String apply(@NotNull String generated) {
    return (prefix + message.substring(0, start) + generated + message.substring(end)).trim();
  }
}
