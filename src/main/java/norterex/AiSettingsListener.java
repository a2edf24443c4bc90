package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Callbacks for changes of the AI configuration.
 */
interface AiSettingsListener {
  /**
   * Returns a MissingKeyAlert built from the repository and UI context. The app context argument
   * is not used.
   */
  @NotNull
  static AiSettingsListener create(@NotNull Model repository, @NotNull com.miratra.norterex.AppContext app, @NotNull UiContext uiContext) {
    return new MissingKeyAlert(repository, uiContext);
  }

  /**
   * Called when the current repository changes or is reset.
   *
   * @param context   Repository for accessing repository-specific options. May be {@code null}.
   * @param session The API key provider for the repository, or {@code null} if there is no repository.
   * @param usageStats     Usage statistics.
   * @param scope       Provided for convenience, contains the base options names, e.g. 'ai.commitMessageGeneration.'.
   */
  void onConfigChanged(@Nullable RepoFeatureContext context, @Nullable AiSession session, @NotNull UsageStats usageStats,
                       @NotNull String scope);

  /**
   * Called after the usage records of the configured providers have been reset.
   *
   * @param usageStats Usage statistics.
   * @param scope   Option name prefix, e.g. 'config.'.
   */
  void onSettingChanged(@NotNull UsageStats usageStats, @NotNull String scope);

  /**
   * Called when the settings menu is built.
   *
   * @param menu A popup menu to add actions to.
   */
  void onEvent(@NotNull MenuBuilder menu);

  /**
   * Returns the bytes of a diff.
   *
   * @param firstCommit
   *         The revision to use as source ({@code a}) side.
   * @param secondCommit
   *         The revision to use as destination ({@code b}) side.
   * @param pathsToDiff
   *         The files to limit the diff to.
   * @param limit
   *         The maximum number of bytes. If the output exceeds this limit, {@code null} is returned.
   * @param numberOfContextLines
   *         The size of context in lines for the resulting diff.
   * @param diffCommand
   *         The diff command to use.
   *
   * @return The result of the diff command, or {@code null}, if the output is too large.
   *
   * @throws GitException
   *         Thrown on error.
   */
  @Nullable
  static byte[] fetchBytes(@NotNull ObjectId firstCommit,
                                      @Nullable ObjectId secondCommit,
                                      @Nullable List pathsToDiff,
                                      int limit,
                                      @Nullable Integer numberOfContextLines,
                                      @NotNull DiffCommand diffCommand) throws GitException {
    // Requesting limit + 1 bytes lets output of exactly limit bytes through while still detecting
    // anything longer. For example, limit 1000 asks for 1001 bytes and returns null if all 1001
    // arrive. limit must stay below Integer.MAX_VALUE, or limit + 1 overflows.
    try {
      // We read one byte more than the limit to detect, if the output is larger than the limit.
      byte[] out = diffCommand.getDiffBytes(firstCommit, secondCommit, pathsToDiff, limit + 1,
                                            numberOfContextLines);

      if (out.length <= limit) {
        return out;
      }
    } catch (OutputLimitException e) {
      // Output is larger than allowed
    }

    // Reached both when the output was longer than limit and when the command raised
    // OutputLimitException. Both cases mean "too large".
    return null;
  }
}
